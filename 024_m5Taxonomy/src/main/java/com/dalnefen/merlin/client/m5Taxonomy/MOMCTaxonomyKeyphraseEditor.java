package com.dalnefen.merlin.client.m5Taxonomy;

import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.metadata.MOMCKeyphraseFieldEditor;
import com.dalnefen.merlin.core.MOMCCoercionUtilities;
import com.dalnefen.merlin.core.MOMCConnectionInterface;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyHierarchyInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyManagerInterface;
import com.dalnefen.merlin.core.MOMCTaxonomyTagInterface;
import com.dalnefen.views.keyphrase.MOKeyPhraseDataSourceInterface;
import com.dalnefen.views.keyphrase.MOKeyPhraseEditorController;
import com.dalnefen.views.keyphrase.MOKeyPhraseEditorDocument;
import com.dalnefen.views.keyphrase.MOKeyPhraseListModelAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.text.Document;

/**
 * Field editor that stores taxonomy tag strings. The editor text holds one tag per line, and each
 * tag is checked against the taxonomy hierarchy named by the field schema.
 */
public class MOMCTaxonomyKeyphraseEditor extends MOMCKeyphraseFieldEditor
{
   /**
    * We embed the tag strings with newlines. Change this if you have a 
    * different parsing method.
    */
   public static final char END_OF_TAG_CHAR = '\012';

   private MOMCTaxonomyResourcesInterface _taxonomyResources;


   public MOMCTaxonomyKeyphraseEditor()
   {
      _init();
   }


   /**
    * Returns only the recognized tags, as strings. Unrecognized text is dropped. Returns null when
    * there is no hierarchy or the conversion yields nothing.
    */
   public Object getValue()
   {
      // Because this editor uses a taxonomy schema, we have to transform
      // the tokens from the keyphrase editor into taxonomy objects.
      String txt = getKeyphraseFieldEditorComponent().getKeyPhraseEditor().getText();
      MOMCTaxonomyHierarchyInterface hierarchy = getTaxonomyHierarchy();
      if (hierarchy == null) {
         return null;
      }

      // Tag string collection to taxonomy tag objects
      Collection value = createStringCollectionFromText(txt);
      // Each token in the editor text becomes one string in the collection passed in here.
      MOMCTaxonomyHierarchyInterface.TagConversionInterface 
         conversion = hierarchy.convertTagStringsToTaxonomyTags(value);

      if (conversion != null) {
         MOMCTaxonomyTagInterface[] tags = conversion.getRecognizedTags();

         // taxonomy tag objects to Strings
         List retVal = new ArrayList(tags.length);
         for (int i = 0; i < tags.length; i++) {
            retVal.add(tags[i].toString());
         }
         return retVal;
      }

      return null;
   }


   public void setValue(Object value)
   {
      // The value needs to be a collection.
      if (!(value instanceof Collection)) {
         // A non-collection value is treated like null, so a bad value clears the editor.
         value = null;
      }
      // If the value is null, then we actually need to inject an empty
      // collection to clear the fields of data. 
      if (value == null) {
         value = new ArrayList(0);
      }

      // The superclass gets the collection before any text is set here. Without a hierarchy, the
      // text shown is the collection's toString(), not one tag per line.
      super.setValue(value);

      // Disable the document validator
      MOMCKeyphraseFieldEditor.ChangedDocumentListener docListener = getDocumentListener();
      // The enabled state is saved so that it can be put back afterward. Setting text below would
      // otherwise fire the validator on programmatic changes.
      boolean wasEnabled = docListener.isEnabled();
      docListener.setEnabled(false);

      // If there is no hierarchy associated with this taxonomy field, then
      // we just do the Keyphrase behavior.
      MOMCTaxonomyHierarchyInterface hierarchy = getTaxonomyHierarchy();
      if (hierarchy == null) {
         getKeyphraseFieldEditorComponent().getKeyPhraseEditor().setText(value.toString());

      } else {

         // Look up the value to get the TagConversionInterface, if possible.
         MOMCTaxonomyHierarchyInterface.TagConversionInterface
            conversion = hierarchy.convertTagStringsToTaxonomyTags((Collection)value);

         if (conversion != null) {

            // There needs to be a list of taxonomy objects that will get
            // set into the Keyphrase document.
            // Both the recognized and unrecognized tags need to be used.
            MOMCTaxonomyTagInterface[] recog = conversion.getRecognizedTags();
            Object[] unrecog = conversion.getUnrecognizedTags();

            // Add the new tags to the taxonomy hierarchy
            addHierarchyTags(getTaxonomyHierarchy(), getDataSource(), unrecog, true);

            // Recognized tags go first, then unrecognized ones. For example, 2 recognized and 1
            // new gives three lines in that order.
            List tagsList = new ArrayList(recog.length + unrecog.length);
            tagsList.addAll(Arrays.asList(recog));
            tagsList.addAll(Arrays.asList(unrecog));

            String txt = convertTaxonomyTagsToEditorText(tagsList);
            getKeyphraseFieldEditorComponent().getKeyPhraseEditor().setText(txt);
         }
      }

      // Restore Document Validator
      docListener.setEnabled(wasEnabled);
   }

   
   public void setFieldSchema(MOMCFieldSchemaInterface schema)
   {
      // Reconfigure the editor only when the schema actually changes.
      MOMCFieldSchemaInterface lastSchema = getFieldSchema();
      super.setFieldSchema(schema);
      // Comparison is by reference, so setting the same schema object twice does not configure it
      // again.
      if (lastSchema != schema) {
         configureEditorWithResources(getTaxonomyResources());
      }
   }


   public void setWindowController(MOMCDatabaseViewWindowControllerInterface winController)
   {
      super.setWindowController(winController);
      
      // A few simple things to do.
      // 1) Set Keyphrase Data Source, if appropriate. 
      // 2) Configure Accept/Reject options and User Taxonomy Stuff.

      MOMCTaxonomyResourcesInterface resources = null;
      if (winController != null) {
         // The resources come from the UI realm property "m5TaxonomyResources". They are null when
         // there is no window controller.
         resources = (MOMCTaxonomyResourcesInterface)winController.uiRealm().getProperty("m5TaxonomyResources");
      }

      setTaxonomyResources(resources);
      // This runs on every window controller change, and each run adds new listeners to the
      // document and list.
      configureEditorWithResources(resources);
   }


   // *********************** PROTECTED   ***********************


   protected void addHierarchyTags(MOMCTaxonomyHierarchyInterface hierarchy, MOMCTaxonomyKeyPhraseDataSource ds, Object[] tags, boolean isAccepted)
   {
      // A dataSource is needed; its begin/end calls group the
      // Keyphrase data modifications.
      if (ds == null || tags == null || tags.length == 0) {
         return;
      }
      
      ds.beginChangeKeyPhraseData();

      for (int i = 0; i < tags.length; i++) {
         hierarchy.addTagPath(tags[i].toString(), isAccepted);
      }

      ds.endChangeKeyPhraseData();
   }


   protected MOMCConnectionInterface connection()
   {
      // Needs a window controller to be set; with none it fails.
      return getWindowController().connection();
   }


   /**
    * Joins the tags into editor text, one tag per line.
    */
   protected String convertTaxonomyTagsToEditorText(Collection tags)
   {
      if (tags == null) {
         return null;
      }

      // Now, go through each tag in the collection and append it.
      StringBuffer buff = new StringBuffer(1024);

      Iterator iter = tags.iterator();
      while (iter.hasNext()) {
         buff.append(iter.next().toString());
         buff.append(END_OF_TAG_CHAR);
      }

      return buff.toString();
   }


   protected Collection createStringCollectionFromText(String txt)
   {
      return MOMCCoercionUtilities.createTagStringCollectionFromText(txt);
   }

   
   /**
    * The hierarchy is looked up by the field schema's name. Returns null if the schema, its name
    * or the taxonomy manager is missing.
    */
   protected MOMCTaxonomyHierarchyInterface getTaxonomyHierarchy()
   {
      MOMCFieldSchemaInterface schema = getFieldSchema();
      if (schema == null) {
         return null;
      }

      String fieldName = schema.getName();
      if (fieldName == null) {
         return null;
      }

      MOMCTaxonomyManagerInterface mgr = connection().taxonomyManager();
      if (mgr == null) {
         return null;
      }

      return mgr.getTaxonomyHierarchyForKey(fieldName);
   }


   protected void configureEditorWithResources(MOMCTaxonomyResourcesInterface resources)
   {
      // Configure the taxonomy. 
      // We need to ask the resources for an TaxonomyEditorController.
      // The controller's dataSource will be set on our Keyphrase editor.
      MOKeyPhraseDataSourceInterface dataSource = null;
      MOMCFieldSchemaInterface schema = getFieldSchema();
      // Does nothing unless both a schema and resources are present. The casts below expect the
      // controller's data source to be a MOMCTaxonomyKeyPhraseDataSource, or null.
      if (schema != null && resources != null) {
         MOMCTaxonomyEditorController controller = resources.getTaxonomyEditorControllerForField(schema.getName());

         // SEt the dataSource on the editor controller.
         if (controller != null) {
            dataSource = controller.getKeyPhraseDataSource();
         }

         MOKeyPhraseEditorController editorController = getKeyphraseEditorController();
         Document doc = editorController.getKeyPhraseEditorComponent().getKeyPhraseEditor().getDocument();
         doc.addDocumentListener(new MOMCTaxonomyEntryDocumentListener((MOMCTaxonomyKeyPhraseDataSource)dataSource));
         // Here, force a fixed text case on the editor document.
         ((MOKeyPhraseEditorDocument)doc).setTextCase(MOKeyPhraseEditorDocument.UPPER_TEXT_CASE_CODE);
         editorController.setDataSource(dataSource);

         // We need to reconnect the itemList's listener
         JList list = editorController.getPickerPanelController().getPickerPanel().getItemList();
         list.addListSelectionListener(new MOMCTaxonomyListSelectionListener((MOMCTaxonomyKeyPhraseDataSource)dataSource));

         // take each list model and register it to send us notifications for the
         // filtering board.
         ListModel model = list.getModel();
         if (model instanceof MOKeyPhraseListModelAdapter) {
            ((MOKeyPhraseListModelAdapter)model).addPropertyChangeListener(new MOMCTaxonomyFilterPropertyChangeListener());
         }

         // The enhancement controller is created each time and is not kept; admin and editable
         // modes come from the connection's privileges.
         MOMCTaxonomyPickerEnhancementController enhancementController = new MOMCTaxonomyPickerEnhancementController(uiRealm(), editorController.getPickerPanelController());
         enhancementController.setAdminMode(isAdministrator());
         enhancementController.setUserEditableMode(isUserEditable());
      }
   }


   protected MOMCTaxonomyKeyPhraseDataSource getDataSource()
   {
      MOKeyPhraseEditorController editorController = getKeyphraseEditorController();
      Object ds = editorController.getDataSource();
      // Returns null when the editor has some other kind of data source, so callers skip hierarchy
      // updates.
      if (ds instanceof MOMCTaxonomyKeyPhraseDataSource) {
         return (MOMCTaxonomyKeyPhraseDataSource)ds;
      } else {
         return null;
      }
   }

   
   protected MOMCTaxonomyResourcesInterface getTaxonomyResources()
   {
      return _taxonomyResources;
   }


   protected boolean isAdministrator()
   {
      return connection().privileges().isAdministrator();
   }


   protected boolean isUserEditable()
   {
      return connection().privileges().canEdit();
   }
   

   protected void setTaxonomyResources(MOMCTaxonomyResourcesInterface resources)
   {
      _taxonomyResources = resources;
   }


   // *********************** PRIVATE    ***********************


   private void _init()
   {
   }

}
