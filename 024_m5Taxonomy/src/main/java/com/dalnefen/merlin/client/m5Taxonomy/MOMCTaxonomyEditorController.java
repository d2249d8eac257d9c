/*
 * Binds one taxonomy-backed metadata field to the key phrase editing classes. Setting the field
 * configuration installs MOMCTaxonomyKeyphraseEditor as its editor class.
 * configureEditorInParameterSetController makes the parameter of the same name use
 * MOParameterValueEditorKeyPhrase. getKeyPhraseDataSource builds, on first use, a data source over
 * the taxonomy hierarchy that the connection's taxonomy manager returns for the field name. The
 * field name therefore serves as parameter name and taxonomy key at once. Both editor classes are
 * loaded by name once and cached in static fields shared by all instances.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyHierarchyInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyManagerInterface;
import com.dalnefen.views.keyphrase.MOKeyPhraseDataSourceInterface;
import com.dalnefen.views.keyphrase.MOKeyPhraseStringData;
import com.dalnefen.views.keyphrase.hierarchy.MODefaultKeyPhraseHierarchyNode;
import com.dalnefen.views.keyphrase.hierarchy.MOKeyPhraseHierarchyDataSource;
import com.dalnefen.views.keyphrase.hierarchy.MOKeyPhraseHierarchyNodeInterface;
import com.dalnefen.views.parameter.MOParameterInterface;
import com.dalnefen.views.parameter.MOParameterSetController;
import com.dalnefen.views.parameter.MOParameterValueDescriptionInterface;

public class MOMCTaxonomyEditorController extends MOUIRealmOwner {

    public MOMCTaxonomyEditorController(MOUIRealm uiRealm, MOMCConnectionInterface connection, MOMCMetadataFieldConfig fieldConfig) {
        super(uiRealm);
        _init(connection, fieldConfig);
    }

    public MOMCConnectionInterface connection() {
        return _connection;
    }

    public MOMCMetadataFieldConfig getFieldConfig() {
        return _fieldConfig;
    }

    public MOKeyPhraseDataSourceInterface getKeyPhraseDataSource() {
        // A null from createDataSource is not cached, so each later call tries the lookup again
        // until a hierarchy exists.
        if (_dataSource == null) {
            _dataSource = createDataSource();
        }
        return  _dataSource;
    }

    public void configureEditorInParameterSetController(MOParameterSetController psetController) {
        // Needs a non-null field config, since the parameter is found by the field's name.
        MOMCMetadataFieldConfig fieldConfig = getFieldConfig();
        String paramName = fieldConfig.fieldName();
        MOParameterInterface param = psetController.getParameterWithName(paramName);
        // Configure the MOParameterValueDescription of the param with attribute "editorClass" = "...MOParameterValueEditorKeyPhrase"
        if (param != null) {
            // When no parameter has that name, the parameter set is left unchanged.
            MOParameterValueDescriptionInterface valueDesc = param.getValueDescription();
            Class editorClass;
            // The class is loaded by name on first use and cached in
            // parameterValueEditorKeyPhraseClass. Only its name is stored in the attribute.
            String editorClassName = (editorClass = parameterValueEditorKeyPhraseClass) != null ?
                              editorClass.getName()
                            : (parameterValueEditorKeyPhraseClass = classForName("com.dalnefen.views.parameter.MOParameterValueEditorKeyPhrase")).getName();
            valueDesc.setAttribute("editorClass", editorClassName);
        }
    }

    protected  MOKeyPhraseDataSourceInterface createDataSource() {
        MOMCConnectionInterface connection = connection();
        MOMCTaxonomyManagerInterface tMgr = connection.taxonomyManager();
        MOMCMetadataFieldConfig fieldConfig = getFieldConfig();
        String taxoKey = fieldConfig.fieldName();
        // The taxonomy manager is asked again on every call, but this method only runs while the
        // cached data source is still null.
        MOMCTaxonomyHierarchyInterface taxoHierarchy = tMgr.getTaxonomyHierarchyForKey(taxoKey);
        // When the manager has no hierarchy for the key, null is returned and
        // getKeyPhraseDataSource leaves its cache empty.
        if (taxoHierarchy != null) {
            return new MOMCTaxonomyKeyPhraseDataSource(uiRealm(), taxoHierarchy);
        }
        return null;
    }

    protected void setFieldConfig(MOMCMetadataFieldConfig fieldConfig) {
        // Configs are compared by identity, so passing the current config again does not reset its
        // editor class. Null clears the reference and leaves the old config as it was.
        if (_fieldConfig != fieldConfig) {
            _fieldConfig = fieldConfig;
            if (fieldConfig != null) {
                Class loadedClass;
                // The loader set here is the one that defined this controller, matching the loader
                // Class.forName uses in classForName.
                fieldConfig.setClassLoader(this.getClass().getClassLoader());
                fieldConfig.setEditorClass((loadedClass = taxonomyKeyphraseEditorClass) == null ?
                                (taxonomyKeyphraseEditorClass = classForName("com.dalnefen.merlin.client.m5Taxonomy.MOMCTaxonomyKeyphraseEditor"))
                              : loadedClass);
            }
        }
    }

    private void _init(MOMCConnectionInterface connection, MOMCMetadataFieldConfig fieldConfig) {
        _connection = connection;
        // _fieldConfig starts out null, so any non-null config passed to the constructor gets its
        // class loader and editor class set.
        setFieldConfig(fieldConfig);
    }

    // Fixed sample hierarchy of key phrases
    private class _HierarchyKeyPhraseDataSource extends MOKeyPhraseHierarchyDataSource {
        /**
         * Each node or string entry is passed to addKeyPhraseData right after it is created. Child
         * nodes are therefore registered one by one, as well as their parents.
         */
        public _HierarchyKeyPhraseDataSource() {
            MOKeyPhraseHierarchyNodeInterface kpHierNode;
            kpHierNode = new MODefaultKeyPhraseHierarchyNode("auto");
            addKeyPhraseData(kpHierNode);


            // automobile gets four direct children, each created with this node as its parent.
            kpHierNode = new MODefaultKeyPhraseHierarchyNode("automobile");
            addKeyPhraseData(kpHierNode);
            MOKeyPhraseHierarchyNodeInterface kpChildNode;
            kpChildNode = new MODefaultKeyPhraseHierarchyNode(kpHierNode, "economy");
            addKeyPhraseData(kpChildNode);
            kpChildNode = new MODefaultKeyPhraseHierarchyNode(kpHierNode, "electric");
            addKeyPhraseData(kpChildNode);
            kpChildNode = new MODefaultKeyPhraseHierarchyNode(kpHierNode, "factories");
            addKeyPhraseData(kpChildNode);
            kpChildNode = new MODefaultKeyPhraseHierarchyNode(kpHierNode, "models");
            addKeyPhraseData(kpChildNode);

            kpHierNode = new MODefaultKeyPhraseHierarchyNode("motion pictures");
            addKeyPhraseData(kpHierNode);
            // kpChildNode now holds general, so the next two cat entries become grandchildren of
            // motion pictures, under general.
            kpChildNode = new MODefaultKeyPhraseHierarchyNode(kpHierNode, "general");
            addKeyPhraseData(kpChildNode);

            MOKeyPhraseHierarchyNodeInterface kpCatNode;
            kpCatNode = new MODefaultKeyPhraseHierarchyNode(kpChildNode, "cat balloo");
            addKeyPhraseData(kpCatNode);

            kpCatNode = new MODefaultKeyPhraseHierarchyNode(kpChildNode, "cat on a hot tin roof");
            addKeyPhraseData(kpCatNode);

            // kpChildNode is reassigned to gangster, which then becomes the parent of goodfellas.
            kpChildNode = new MODefaultKeyPhraseHierarchyNode(kpHierNode, "gangster");
            addKeyPhraseData(kpChildNode);
            kpCatNode = new MODefaultKeyPhraseHierarchyNode(kpChildNode, "goodfellas");
            addKeyPhraseData(kpCatNode);

            MOKeyPhraseStringData kpsData;
            // Each string entry is made from one hyphenated string, with no parent node passed.
            kpsData = new MOKeyPhraseStringData("motion pictures-scifi-matrix");
            addKeyPhraseData(kpsData);


            // Three more top-level nodes with no parent.
            MOKeyPhraseHierarchyNodeInterface lhsNode = new MODefaultKeyPhraseHierarchyNode("this");
            addKeyPhraseData(lhsNode);
            lhsNode = new MODefaultKeyPhraseHierarchyNode("test");
            addKeyPhraseData(lhsNode);
            lhsNode = new MODefaultKeyPhraseHierarchyNode("system");
            addKeyPhraseData(lhsNode);

            // The remaining entries are string data sharing the automobile prefix, one per
            // manufacturer name.
            kpsData = new MOKeyPhraseStringData("automobile-general");
            addKeyPhraseData(kpsData);
            kpsData = new MOKeyPhraseStringData("automobile-manufacturers-audi");
            addKeyPhraseData(kpsData);
            kpsData = new MOKeyPhraseStringData("automobile-manufacturers-acura");
            addKeyPhraseData(kpsData);
            kpsData = new MOKeyPhraseStringData("automobile-manufacturers-bmw");
            addKeyPhraseData(kpsData);
            kpsData = new MOKeyPhraseStringData("automobile-manufacturers-chevrolet");
            addKeyPhraseData(kpsData);
            kpsData = new MOKeyPhraseStringData("automobile-manufacturers-chrysler");
            addKeyPhraseData(kpsData);
            kpsData = new MOKeyPhraseStringData("automobile-manufacturers-dodge");
            addKeyPhraseData(kpsData);
            kpsData = new MOKeyPhraseStringData("automobile-manufacturers-ferrari");
            addKeyPhraseData(kpsData);
            kpsData = new MOKeyPhraseStringData("automobile-manufacturers-fiat");
            addKeyPhraseData(kpsData);
            kpsData = new MOKeyPhraseStringData("automobile-manufacturers-ford");
            addKeyPhraseData(kpsData);
            kpsData = new MOKeyPhraseStringData("automobile-manufacturers-hyundai");
            addKeyPhraseData(kpsData);
            kpsData = new MOKeyPhraseStringData("automobile-manufacturers-kia");
            addKeyPhraseData(kpsData);
            kpsData = new MOKeyPhraseStringData("automobile-manufacturers-lamborghini");
            addKeyPhraseData(kpsData);
            kpsData = new MOKeyPhraseStringData("automobile-manufacturers-mazerati");
            addKeyPhraseData(kpsData);
            kpsData = new MOKeyPhraseStringData("automobile-manufacturers-nissan");
            addKeyPhraseData(kpsData);
            kpsData = new MOKeyPhraseStringData("automobile-manufacturers-subaru");
            addKeyPhraseData(kpsData);
            kpsData = new MOKeyPhraseStringData("automobile-manufacturers-suzuki");
            addKeyPhraseData(kpsData);
            kpsData = new MOKeyPhraseStringData("automobile-manufacturers-toyota");
            addKeyPhraseData(kpsData);
            kpsData = new MOKeyPhraseStringData("automobile-manufacturers-volkswagen");
            addKeyPhraseData(kpsData);

        }
    }

    /**
     * Same conversion as in the subject date controller: a missing class becomes an unchecked
     * NoClassDefFoundError whose cause is the ClassNotFoundException.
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
    /**
     * Filled lazily by getKeyPhraseDataSource, and stays null while no hierarchy is found.
     */
    private MOKeyPhraseDataSourceInterface _dataSource;
    private MOMCMetadataFieldConfig _fieldConfig;

    /**
     * Static caches for the two editor classes, filled on the first lookup and shared by every
     * controller.
     */
    static Class parameterValueEditorKeyPhraseClass;
    static Class taxonomyKeyphraseEditorClass;

}
