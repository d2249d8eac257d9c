/*
 * Adds taxonomy support to one document window. On construction it requires the connection to
 * offer a taxonomy manager unless it is a MOMCNullConnection, then registers itself as a responder
 * and as a window property, ensures a preferences controller exists, and builds editor controllers
 * for the "person" and "taxonomy" fields. Two manager objects hook the taxonomy parameter editor
 * creator into the window's batch-edit and query parameter set controllers, and a property change
 * listener moves them to new set controllers. A TaxonomyResources object is stored on the document
 * realm and shared by all windows of the document. terminate undoes the window-level
 * registrations, and only the last remaining controller clears the shared state.
 */
package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOResponderInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocRealm;
import com.dalnefen.merlin.client.kernel.MOMCConnectionDocWindow;
import com.dalnefen.merlin.client.kernel.MOMCUnsupportedFeatureException;
import com.dalnefen.merlin.client.kernel.MOMCWindowBasedController;
import com.dalnefen.merlin.client.metadata.MOMCMetadataConfigManager;
import com.dalnefen.merlin.client.metadata.MOMCMetadataFieldConfig;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCNullConnection;
import com.dalnefen.util.MOPositionablePropertyNode;
import com.dalnefen.views.parameter.MOParameterSetController;
import com.dalnefen.views.parameter.MOParameterValueEditorCreatorInterface;
import com.dalnefen.views.parameter.MOParameterValueEditorKeyPhrase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
Controller for the m5 Taxonomy feature, one instance per window.
*/
public class m5TaxonomyController extends MOMCWindowBasedController
            implements MOResponderInterface
{
    /**
     * Document realm key for the shared TaxonomyResources; getTaxonomyResources sets it on first
     * use and terminate clears it only for the last remaining window-based controller.
     */
    public static final String M5TAXONOMY_CONTROLLER_RESOURCES_PROP
                                    = "m5TaxonomyControllerResources";

    /**
     * Window realm key whose value is this controller; TaxonomyResources reads it from the main
     * window to reach that window's editor controllers.
     */
    public static final String M5TAXONOMY_CONTROLLER_WINDOW_PROP
                                    = "m5TaxonomyController";
    /**
     * Realm property names watched by the listener and read in _init; their values must be
     * MOParameterSetController instances or null, since they are cast without a check.
     */
    public static final String BATCHEDITUI_PARAMETER_SET_CONTROLLER_PROP
                                    = "batchEditParamSetController";
    public static final String QUERYUI_PARAMETER_SET_CONTROLLER_PROP
                                    = "searchParamSetController";

    /**
     * Field names passed to the metadata config manager; a field with no configuration gets no
     * editor controller.
     */
    public static final String PERSONALITIES_FIELD_NAME  = "person";
    public static final String SUBJECTS_FIELD_NAME      = "taxonomy";

    /**
     * Responder chain link, only stored and returned here.
     */
    private Object _nextResponder;
    /**
     * Cached preferences controller, either found in the preferences window or created in _init.
     */
    private MOMCTaxonomyPreferencesController _prefsController = null;
    /**
     * Created in _init and removed in terminate through this same reference, so it must not be
     * replaced in between.
     */
    private PropertyChangeListener _docPropChangeListener;

    /**
    Maps the editor controllers by the field name. The key value (field name)
    is all lowercase.
    */
    private Map _editorControllersByField = new HashMap();

    /**
     * Window realm key under which _init publishes the shared resources and terminate clears them.
     */
    public static final String TAXONOMY_RESOURCES_PROP = "m5TaxonomyResources";

    /**
     * Cached copy of the document-level resources object.
     */
    private TaxonomyResources _taxonomyResources ;

    /**
     * Both managers are created lazily by their getters; use the getters rather than these fields.
     */
    private PluginParameterSetControllerManager _batchEditSetControllerManager;

    private PluginParameterSetControllerManager _querySetControllerManager;

    /**
    Parameter set controller manager for the query sets (by
    <code>MOParameterSetController</code>).
    <p>Extends <code>PluginParameterSetControllerManager</code> to
    read additional parameter properties for query parameter set controllers.
    */
    protected class QueryPluginParameterSetControllerManager
                    extends PluginParameterSetControllerManager
    {
        protected QueryPluginParameterSetControllerManager() {
            super();
        }

        /**
         * Loads the properties resource beside this class and walks to its "query" then
         * "parameter" child; it returns null if either child is absent, and a failure to find or
         * read the resource surfaces as an exception to setParameterSetController.
         */
        public MOPositionablePropertyNode loadAdditionalParameterProperties()
                            throws IOException
        {
            Properties props = new Properties();
            props.load(this.getClass().getResourceAsStream(
                                "m5TaxonomyQueryParameters.properties"));
            MOPositionablePropertyNode propNode
                                = new MOPositionablePropertyNode(props);

            propNode = (MOPositionablePropertyNode) propNode.childWithName(
                                                            "query");
            if (propNode != null) {
                propNode = (MOPositionablePropertyNode)
                                propNode.childWithName("parameter");
            }

            return propNode;
        }

        public void setParameterSetController(
                        MOParameterSetController pSetController)
        {
            // Read before the superclass call, because that call replaces the stored controller
            // and a later read would always equal the argument.
            MOParameterSetController oldController = getParameterSetController();

            super.setParameterSetController(pSetController);

            // Extra parameters are added only on a real change to a non-null controller, after the
            // superclass has registered the creator and configured the editors.
            if (oldController != pSetController && pSetController != null) {
                try {
                    MOPositionablePropertyNode propNode
                                = loadAdditionalParameterProperties();
                    if (propNode != null) {
                        pSetController.addParametersFromPropertyNode(propNode);
                    }
                } catch (Exception e) {
                    // Failures are reported as a general error notification in this controller's
                    // realm instead of propagating, so the creator registration done by the
                    // superclass stays in place.
                    e.printStackTrace();

                    MOUIRealm uiRealm = uiRealm();

                    MONotificationManager.postGeneralErrorNotification(
                                    uiRealm, uiRealm, e.getMessage());
                }
            }
        }
    }

    /**
    Listens for changes to the window's parameter set controllers to reset the
    batch edit and query parameter set controller managers.
    */
    private class _DocPropertyChangeListener implements PropertyChangeListener
    {
        /**
         * Names match case-insensitively and other properties are ignored; a null new value
         * detaches the matching manager from its old controller.
         */
        public void propertyChange(PropertyChangeEvent event) {
            String prop = event.getPropertyName();

            if (prop.equalsIgnoreCase(QUERYUI_PARAMETER_SET_CONTROLLER_PROP)) {
                getQueryParameterSetControllerManager()
                            .setParameterSetController(
                                (MOParameterSetController) event.getNewValue());

            } else if (prop.equalsIgnoreCase(BATCHEDITUI_PARAMETER_SET_CONTROLLER_PROP)) {
                getBatchEditParameterSetControllerManager()
                            .setParameterSetController(
                                (MOParameterSetController) event.getNewValue());
            }
        }
    }

    /**
    Wrapper class for everything relating to taxonomy resources.
    */
    protected static class TaxonomyResources extends MOUIRealmOwner
                                    implements MOMCTaxonomyResourcesInterface
    {
        /**
         * Created on the first request and then reused; since this object is shared per document,
         * every window gets the same creator.
         */
        private MOMCTaxonomyParameterEditorCreator _paramEditorCreator;

        public TaxonomyResources(MOMCConnectionDocRealm docRealm) {
            super(docRealm);
        }

        /**
         * The cast holds because the only constructor takes a MOMCConnectionDocRealm.
         */
        public MOMCConnectionDocRealm connectionDocRealm() {
            return (MOMCConnectionDocRealm) uiRealm();
        }

        public MOMCTaxonomyParameterEditorCreator getTaxonomyParameterEditorCreator() {
            if (_paramEditorCreator == null) {
                _paramEditorCreator = createTaxonomyParameterEditorCreator();
            }
            return _paramEditorCreator;
        }

        /**
         * Always answers from the main window's controller, not the calling window's, so every
         * window sees the main window's editor controllers.
         */
        public MOMCTaxonomyEditorController getTaxonomyEditorControllerForField(
                                                String fieldName)
        {
            return _getTaxonomyController().getTaxonomyEditorControllerForField(
                                                fieldName);
        }

        private MOMCTaxonomyParameterEditorCreator createTaxonomyParameterEditorCreator()
        {
            return new MOMCTaxonomyParameterEditorCreator(
                            connectionDocRealm(), this);
        }

        /**
         * Throws AssertionError when the document has no main window, and yields null if that
         * window's realm no longer holds a controller, for example after its terminate.
         */
        private m5TaxonomyController _getTaxonomyController() {
            MOMCConnectionDocWindow mainWin = connectionDocRealm().mainWindow();

            if (mainWin == null) {
                throw new AssertionError("The main window cannot be null.");
            }

            return (m5TaxonomyController) mainWin.uiRealm().getProperty(
                                M5TAXONOMY_CONTROLLER_WINDOW_PROP);
        }

    }

    /**
    Registers the taxonomy parameter editor creator with a parameter set
    controller.
    <p>Subclass to provide custom configurations of parameter property loading
    for different types of parameter sets such as the Batch Edit parameter set
    and Query parameter set.
    */
    protected class PluginParameterSetControllerManager
    {
        /**
         * Set controller currently hooked, or null when none is.
         */
        private MOParameterSetController _paramSetController;

        public PluginParameterSetControllerManager() {
        }

        public MOParameterSetController getParameterSetController() {
            return _paramSetController;
        }

        /**
         * Does nothing when the same controller is passed again. Otherwise the old controller gets
         * back the parent creator the taxonomy creator was wrapping, or is left with none. The new
         * controller's existing key-phrase creator becomes the taxonomy creator's parent, the
         * taxonomy creator is registered in its place, and the stored editors are configured.
         */
        public void setParameterSetController(
                            MOParameterSetController pSetController)
        {
            if (pSetController != _paramSetController) {
                if (_paramSetController != null) {
                    // tear down the old controller before setting the new...
                    _paramSetController.unregisterCreatorForEditorClassName(
                                        MOParameterValueEditorKeyPhrase.class.getName());

                    // The parent is the creator that was registered before the taxonomy creator
                    // took over, so restoring it returns the old controller to its earlier state.
                    MOParameterValueEditorCreatorInterface parent
                                = getTaxonomyParameterEditorCreator()
                                        .getParentCreator();
                    if (parent != null) {
                        _paramSetController.registerCreatorForEditorClassName(
                                            parent,
                                            MOParameterValueEditorKeyPhrase.class.getName());
                    }
                }

                _paramSetController = pSetController;

                if (pSetController != null) {
                    MOParameterValueEditorCreatorInterface parent
                            = pSetController.getCreatorForEditorClassName(
                                            MOParameterValueEditorKeyPhrase.class.getName());

                    MOMCTaxonomyParameterEditorCreator creator
                                    = getTaxonomyParameterEditorCreator();
                    // Skipped when the controller already holds the taxonomy creator, which would
                    // otherwise become its own parent and loop the chain.
                    if (creator != parent) {
                        creator.setParentCreator(parent);
                    }

                    pSetController.registerCreatorForEditorClassName(
                                        creator,
                                        MOParameterValueEditorKeyPhrase.class.getName());

                    // Runs after the creator is registered, once per stored field editor.
                    _configureEditorsInParameterSetController(pSetController);
                }
            }
        }
    }

    /**
     * All setup happens in _init; construction fails with MOMCUnsupportedFeatureException when the
     * server lacks taxonomy support.
     */
    public m5TaxonomyController(MOMCConnectionDocWindow window) throws Exception {
        super(window);
        _init();
    }

    /**
     * Returns the lowercased map keys in HashMap order, which is unspecified.
     */
    public String[] getTaxonomyFieldNames() {
        return (String[]) _editorControllersByField.keySet().toArray(
                                                new String[_editorControllersByField.size()]);
    }

    /**
     * The name is lowercased before lookup, so "Person" and "person" find the same controller; a
     * null name gives null.
     */
    public MOMCTaxonomyEditorController getTaxonomyEditorControllerForField(
                                        String fieldName)
    {
        if (fieldName == null) {
            return null;
        }

        return ((MOMCTaxonomyEditorController)
                _editorControllersByField.get(fieldName.toLowerCase()));
    }

    public MOMCTaxonomyParameterEditorCreator getTaxonomyParameterEditorCreator() {
        return getTaxonomyResources().getTaxonomyParameterEditorCreator();
    }

    public MOMCTaxonomyPreferencesPane getTaxonomyPrefsPane() {
        return getTaxonomyPrefsController().getTaxonomyPreferencesPane();
    }

    /**
     * Returns the cached controller if set. Otherwise it asks the document's preferences window
     * for a taxonomy pane and caches that pane's controller, and returns null when no pane exists,
     * which _init handles by creating one.
     */
    public MOMCTaxonomyPreferencesController getTaxonomyPrefsController() {
        if (_prefsController != null) {
            return _prefsController;
        }
        // find pane in window (if any)...
        MOMCTaxonomyPreferencesPane prefsPane
                = (MOMCTaxonomyPreferencesPane)
                    MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm())
                        .preferencesWindowController().getPreferencesPaneOfClass(
                                MOMCTaxonomyPreferencesPane.class);

        if (prefsPane != null) {
            _prefsController = prefsPane.getTaxonomyPreferencesController();
        }

        return _prefsController;
    }

    /**
     * Acts only if this window's realm descends from the document realm of the notification's
     * "target". It then rebuilds the editors, reapplies them to both parameter set controllers (a
     * null one is skipped), and recreates the subject date controller.
     */
    public void metadataConfigurationDidChange(MONotification notification) {
        MOUIRealm target = MOMCConnectionDocRealm.connectionDocRealmForRealm(
                            (MOUIRealm) notification.info().get("target"));

        if (uiRealm().isDescendantOf(target)) {
            createAllTaxonomyEditorControllers();
            _configureEditorsInParameterSetController(
                getBatchEditParameterSetControllerManager().getParameterSetController());
            _configureEditorsInParameterSetController(
                getQueryParameterSetControllerManager().getParameterSetController());
            configureSubjectDate();
        }
    }

    public Object nextResponder() {
        return _nextResponder;
    }

    public void setNextResponder(Object responder) {
        _nextResponder = responder;
    }

    /**
     * Window-level hooks (responder, window property, listener, resources key) are always removed,
     * while the preferences pane and document-level resources go only with the last controller;
     * super.terminate runs last.
     */
    public void terminate() {
        if (isLastRemainingWindowBasedController()) {
            // Passing null removes the current pane from the preferences window.
            setTaxonomyPrefsController(null);

            MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm())
                .setProperty(M5TAXONOMY_CONTROLLER_RESOURCES_PROP, null);
        }

        connectionDocWindow().removeResponder(this);
        connectionDocWindow().uiRealm().setProperty(
                M5TAXONOMY_CONTROLLER_WINDOW_PROP, null);

        MOUIRealm uiRealm = uiRealm();

        uiRealm.removePropertyChangeListener(_docPropChangeListener);
        uiRealm.setProperty(TAXONOMY_RESOURCES_PROP, null);

        super.terminate();
    }

    //protected

    protected void configureSubjectDate() {
        // Builds a new subject date fields controller on each call, from _init and on every
        // matching metadata change; no reference is kept here.
        MOMCMetadataConfigManager configMgr
                    = MOMCMetadataConfigManager.getMetadataConfigManagerForRealm(
                                        uiRealm());
        new MOMCSubjectDateFieldsController(uiRealm(), connection(),
                                        configMgr);
    }

    /**
     * Clears the preferences controller's editors, then creates, stores and adds the person editor
     * followed by the taxonomy editor. It expects getTaxonomyPrefsController to be non-null, which
     * _init ensures before the first call.
     */
    protected void createAllTaxonomyEditorControllers() {
        MOMCTaxonomyEditorController editorController = null;
        MOMCTaxonomyPreferencesController prefsController
                                = getTaxonomyPrefsController();

        prefsController.clearTaxonomyEditorControllers();

        editorController = createTaxonomyEditorController(
                                        PERSONALITIES_FIELD_NAME);
        storeTaxonomyEditorController(editorController);
        prefsController.addTaxonomyEditorController(editorController);

        editorController = createTaxonomyEditorController(
                                        SUBJECTS_FIELD_NAME);
        storeTaxonomyEditorController(editorController);
        prefsController.addTaxonomyEditorController(editorController);
    }

    /**
     * Returns null when the metadata configuration has no entry for the field name.
     */
    protected MOMCTaxonomyEditorController createTaxonomyEditorController(
                                        String fieldName)
    {
        MOMCMetadataConfigManager configMgr
                    = MOMCMetadataConfigManager.getMetadataConfigManagerForRealm(
                                        uiRealm());

        MOMCMetadataFieldConfig fieldConfig
                        = configMgr.configurationForField(fieldName);
        if (fieldConfig != null) {
            return new MOMCTaxonomyEditorController(
                        MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm()),
                        connection(), fieldConfig);
        }

        return null;
    }

    protected MOMCTaxonomyPreferencesController createTaxonomyPrefsController() {
        return new MOMCTaxonomyPreferencesController(uiRealm(), connection());
    }

    /**
     * Plain manager for batch edit: it registers the creator and configures editors without
     * loading extra parameters.
     */
    protected PluginParameterSetControllerManager getBatchEditParameterSetControllerManager()
    {
        if (_batchEditSetControllerManager == null) {
            _batchEditSetControllerManager = new PluginParameterSetControllerManager();
        }
        return _batchEditSetControllerManager;
    }

    /**
     * Uses the query subclass so query set controllers also receive the parameters from the query
     * properties file.
     */
    protected PluginParameterSetControllerManager getQueryParameterSetControllerManager() {
        if (_querySetControllerManager == null) {
            _querySetControllerManager = new QueryPluginParameterSetControllerManager();
        }
        return _querySetControllerManager;
    }

    /**
     * Tries the cached field first, then the document realm property, and creates and publishes a
     * new object only when both are empty, so later windows of the same document reuse it.
     */
    protected TaxonomyResources getTaxonomyResources() {
        if (_taxonomyResources != null) {
            return _taxonomyResources;
        }

        MOMCConnectionDocRealm docRealm = MOMCConnectionDocRealm.connectionDocRealmForRealm(
                                            uiRealm());

        //NOTE: The resources are stored at the document level so that they are
        //      shared by all windows of the document.
        _taxonomyResources = (TaxonomyResources) docRealm.getProperty(
                                        M5TAXONOMY_CONTROLLER_RESOURCES_PROP);
        if (_taxonomyResources == null) {
            _taxonomyResources = new TaxonomyResources(docRealm);

            docRealm.setProperty(M5TAXONOMY_CONTROLLER_RESOURCES_PROP,
                                    _taxonomyResources);
        }

        return _taxonomyResources;
    }

    /**
     * When the value changes, the old pane is removed from the document's preferences window and
     * the new one added; passing the current value does nothing.
     */
    protected void setTaxonomyPrefsController(
                    MOMCTaxonomyPreferencesController prefsController)
    {
        if (prefsController != _prefsController) {
            if (_prefsController != null) {
                MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm())
                                .preferencesWindowController()
                                        .removePreferencesPane(
                                                    _prefsController
                                                        .getTaxonomyPreferencesPane());
            }

            _prefsController = prefsController;

            if (prefsController != null) {
                MOMCConnectionDocRealm.connectionDocRealmForRealm(uiRealm())
                                .preferencesWindowController()
                                        .addPreferencesPane(
                                                prefsController.getTaxonomyPreferencesPane());
            }
        }
    }

    /**
     * Keyed by the lowercased field name from the controller's own field config, replacing any
     * earlier entry for that name; a null controller is ignored.
     */
    protected void storeTaxonomyEditorController(
                MOMCTaxonomyEditorController controller)
    {
        if (controller == null) {
            return;
        }
        String fieldName = controller.getFieldConfig().fieldName();

        _editorControllersByField.put(fieldName.toLowerCase(), controller);
    }

    //private

    private void _configureEditorsInParameterSetController(
                    MOParameterSetController pSetController)
    {
        if (pSetController == null) {
            return;
        }
        String[] fields = getTaxonomyFieldNames();

        for (int i = 0; i < fields.length; i++) {
            MOMCTaxonomyEditorController controller
                        = getTaxonomyEditorControllerForField(fields[i]);
            if (controller != null) {
                controller.configureEditorInParameterSetController(pSetController);
            }
        }
    }

    /**
     * The feature check comes first so nothing is registered when it throws. The window property
     * is set before the resources are used so they can find this controller, and the preferences
     * controller exists before the editors are built. Editors exist before the managers configure
     * them, and the listener is added last.
     */
    private void _init() throws Exception {
        MOMCConnectionInterface connection = connection();

        // A MOMCNullConnection is exempt from the taxonomy manager check.
        if (!(connection instanceof MOMCNullConnection)
                    && connection.taxonomyManager() == null)
        {
            throw new MOMCUnsupportedFeatureException(
                            "The Taxonomy feature is not supportd by this Merlin server.");
        }

        connectionDocWindow().addResponder(this);
        connectionDocWindow().uiRealm().setProperty(
                                M5TAXONOMY_CONTROLLER_WINDOW_PROP, this);

        _docPropChangeListener = new _DocPropertyChangeListener();

        if (getTaxonomyPrefsController() == null) {
            setTaxonomyPrefsController(createTaxonomyPrefsController());
        }

        createAllTaxonomyEditorControllers();

        configureSubjectDate();

        MOUIRealm uiRealm = uiRealm();

        // set the current parameter set controllers...
        getBatchEditParameterSetControllerManager().setParameterSetController(
            (MOParameterSetController) uiRealm.getProperty(
                                BATCHEDITUI_PARAMETER_SET_CONTROLLER_PROP));

        getQueryParameterSetControllerManager().setParameterSetController(
            (MOParameterSetController) uiRealm.getProperty(
                                QUERYUI_PARAMETER_SET_CONTROLLER_PROP));

        // Publishes the shared document resources on this window's realm as well.
        uiRealm.setProperty(TAXONOMY_RESOURCES_PROP, getTaxonomyResources());

        // listen for changes...
        uiRealm.addPropertyChangeListener(_docPropChangeListener);
    }
}
