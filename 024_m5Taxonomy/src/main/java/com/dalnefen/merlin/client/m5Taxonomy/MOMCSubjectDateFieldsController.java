/*
 * Each field configuration is looked up by name from the config manager and changed in place when
 * the manager is set. That happens first from the constructor and again whenever a different
 * manager replaces it. The editor class for the combined field is loaded by name once and kept in
 * a static field shared by every instance. Each configure step skips a null configuration, so
 * fields the manager does not return are left alone.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

// Configures the subject date field, hides its day/month/year elements and makes the circa flag editable
public class MOMCSubjectDateFieldsController  extends MOUIRealmOwner {

    public MOMCSubjectDateFieldsController(MOUIRealm uiRealm, MOMCConnectionInterface connection, MOMCMetadataConfigManager configMgr) {
        super(uiRealm);
        _init(connection, configMgr);
    }

    public MOMCConnectionInterface connection() {
        return _connection;
    }

    public MOMCMetadataConfigManager getMetadataConfigManager() {
        return _configMgr;
    }

    public void setMetadataConfigurationManager(MOMCMetadataConfigManager configMgr) {
        // Managers are compared by identity, so setting the same manager again does nothing. Null
        // only clears the reference and does not undo earlier changes to configurations.
        if (configMgr != _configMgr) {
            _configMgr = configMgr;
            if (configMgr != null) {
                MOMCMetadataFieldConfig subjConfig = configMgr.configurationForField("_SUBJDATE");
                configureSubjectDateField(subjConfig);
                MOMCMetadataFieldConfig subjDayConfig = configMgr.configurationForField("SUBJDAY");
                configureSubjectDateElement(subjDayConfig);
                MOMCMetadataFieldConfig subjMonthConfig = configMgr.configurationForField("SUBJMONTH");
                configureSubjectDateElement(subjMonthConfig);
                MOMCMetadataFieldConfig subjYearConfig = configMgr.configurationForField("SUBJYEAR");
                configureSubjectDateElement(subjYearConfig);
                MOMCMetadataFieldConfig subjCircaConfig = configMgr.configurationForField("UD_FLG_2");
                configureCircaFlag(subjCircaConfig);
            }
        }
    }

    protected void configureCircaFlag(MOMCMetadataFieldConfig circaConfig) {
        if (circaConfig == null)
            return ;
        circaConfig.setEditable(Boolean.TRUE);
    }

    protected void configureSubjectDateField(MOMCMetadataFieldConfig subjConfig) {
        if (subjConfig == null)
            return;

        // The loader set here is the one that defined this controller, which is also the loader
        // Class.forName in classForName resolves against.
        subjConfig.setClassLoader(this.getClass().getClassLoader());
        // The first call loads the editor class and stores it in the static field; later calls
        // reuse the stored class.
        subjConfig.setEditorClass(subjectDateFieldEditorClass != null ? subjectDateFieldEditorClass :
                (subjectDateFieldEditorClass = classForName("com.dalnefen.merlin.client.m5Taxonomy.MOMCExpandableSubjectDateFieldEditor")));
    }

    protected void configureSubjectDateElement(MOMCMetadataFieldConfig elementConfig) {
        if (elementConfig == null)
            return;
        elementConfig.setHidden(true);
        elementConfig.setEditable(Boolean.FALSE);
    }

    private void _init(MOMCConnectionInterface connection, MOMCMetadataConfigManager configMgr) {
        _connection = connection;
        setMetadataConfigurationManager(configMgr);
    }

    /**
     * A missing class becomes an unchecked NoClassDefFoundError that carries the
     * ClassNotFoundException as its cause, so callers need no checked exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
        }
    }

    private MOMCConnectionInterface _connection;
    private MOMCMetadataConfigManager _configMgr;

    static Class subjectDateFieldEditorClass;
}
