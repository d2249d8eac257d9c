/*
 * Swing panel that holds a form of output-field editors and ties each one to a production data
 * field's editor controller. Setting the field resources replaces the form, registers its editors
 * under lowercase field names, and gives each resource's controller its matching editor. The form
 * sits either directly in this BorderLayout panel or in a scroll pane's viewport, and changing the
 * embed setting moves it between the two. Pressing Enter in the panel or in any of the eight
 * standard editors clicks the Output button of the nearest enclosing MOMCProductionServicePanel.
 * The controller reads and writes the pub-date and platform "default to" combo boxes to keep
 * defaults across task switches.
 */
package com.dalnefen.merlin.client.outputui.production.nyt;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.metadata.MOMCAbstractFieldEditorController;
import com.dalnefen.merlin.client.outputui.MOMCAbstractProductionTargetFieldsPanel;
import com.dalnefen.merlin.client.outputui.MOMCDefaultToItemsComboBoxModel;
import com.dalnefen.merlin.client.outputui.MOMCEmbeddableOutputFieldsInterface;
import com.dalnefen.merlin.client.outputui.MOMCFieldShortcutsComboBoxModel;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionDataConfigManager;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionDataFieldEditorController;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionDataFieldResources;
import com.dalnefen.merlin.client.outputui.production.MOMCProductionServicePanel;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

/**
 * This class defines a panel for the output of production
 * NYT-specific fields.
 */
public class MOMCNytProductionTargetFieldsPanel
    extends MOMCAbstractProductionTargetFieldsPanel
    implements MOMCEmbeddableOutputFieldsInterface, MOMCNytFieldConstants {

  private MOMCFieldAutoCompleteDatabase _autoCompleteDb;

  public MOMCNytProductionTargetFieldsPanel(MOUIRealm uiRealm,
            MOMCFieldAutoCompleteDatabase autoCompleteDb) {
    // Embeds the form in a scroll pane by default.
    _init(uiRealm, autoCompleteDb, true);
  }

  public MOMCNytProductionTargetFieldsPanel(MOUIRealm uiRealm,
            MOMCFieldAutoCompleteDatabase autoCompleteDb,
            boolean shouldEmbedScrollPane) {
    _init(uiRealm, autoCompleteDb, shouldEmbedScrollPane);
  }

  public MOUIRealm uiRealm() {
    return _uiRealm;
  }

  public MOMCFieldAutoCompleteDatabase getFieldAutoCompleteDatabase() {
    return _autoCompleteDb;
  }

  public MOMCProductionDataFieldResources[] getParameterFieldResources() {
    return _fieldResources;
  }

  public void setParameterFieldResources(
      MOMCProductionDataFieldResources[] resources) {
    // Identity check: the same array changes nothing, but a new array rebuilds the whole form,
    // even if its contents match.
    if (resources != _fieldResources) {
      _fieldResources = resources;
      // The form is installed first, so that getEditorForField looks up editors in the new form's
      // map.
      setFormPanel(createOutputFieldsForm());
      activateEditorsForFields(resources);
    }
  }

  public String getPubDateDefault() {
    // Needs a form to have been installed by setParameterFieldResources.
    Object val = getFormPanel().getPubDateDefaultToControl().
      getSelectedItem();
    if (val != null) {
      return val.toString();
    }
    return null;
  }
  
  public void setPubDateDefault(String val) {
    // This also lets the controller pass a missing cache entry straight through.
    if (val == null) {
      // Ignore null, so we don't inadvertently erase the current default.
      return;
    }
    getFormPanel().getPubDateDefaultToControl().setSelectedItem(val);
  }
  
  public String getPlatformDefault() {
    Object val = getFormPanel().getPlatformDefaultToControl().
      getSelectedItem();
    if (val != null) {
      return val.toString();
    }
    return null;
  }
  
  public void setPlatformDefault(String val) {
    if (val == null) {
      // Ignore null, so we don't inadvertently erase the current default.
      return;
    }
    getFormPanel().getPlatformDefaultToControl().setSelectedItem(val);
  }
  
  public boolean shouldEmbedScrollPane() {
    return _shouldEmbedScrollPane;
  }

  public void setShouldEmbedScrollPane(boolean shouldEmbed) {
    // Turning embedding on makes a new scroll pane and moves the form into its viewport; turning
    // it off moves the form back onto this panel and drops the scroll pane.
    if (shouldEmbed != _shouldEmbedScrollPane) {
      _shouldEmbedScrollPane = shouldEmbed;
      JComponent formPanel = getFormPanel();
      if (shouldEmbed) {
        _scrollPane = createScrollPane();
        if (formPanel != null) {
          remove(formPanel);
          _scrollPane.getViewport().add(formPanel);
        }
        add(_scrollPane);
      } else {
        if (_scrollPane != null) {
          remove(_scrollPane);
          if (formPanel != null) {
            _scrollPane.getViewport().remove(formPanel);
            add(formPanel);
          }
          _scrollPane = null;
        }
      }
    }
  }

  public void requestFocus() {
    getFormPanel().requestFocus();
  }

  protected void activateEditorsForFields(
    MOMCProductionDataFieldResources[] resources) {
    // A null array leaves all editors and controllers as they were.
    if (resources == null) {
      return;
    }

    MOMCFieldAutoCompleteDatabase autoCompleteDb =
      getFieldAutoCompleteDatabase();
    for (int i = 0; i < resources.length; i++) {
      MOMCProductionDataFieldResources fieldResources = resources[i];
      String fieldName = fieldResources.fieldConfig().fieldName();
      JComponent editor = getEditorForField(fieldName);
      // Fields with no editor in the form, such as custom fields whose control is disabled, keep
      // their current controller setup.
      if (editor != null) {
        if (editor instanceof JComboBox) {
          MOMCFieldShortcutsComboBoxModel model =
            new MOMCFieldShortcutsComboBoxModel(uiRealm(),
                              autoCompleteDb, fieldResources.fieldSchema());
          ((JComboBox)editor).setModel(model);
          
          // The platform "default to" combo is built from the zone editor's shortcuts model, so
          // its choices come from the same source.
          if ("zone".equalsIgnoreCase(fieldName)) {
            getFormPanel().getPlatformDefaultToControl().setModel(
              new MOMCDefaultToItemsComboBoxModel(model));
          }
        }

        // Activate the field with this editor.
        // (Detach the data source while swapping editors, then reattach it)
        MOMCProductionDataFieldEditorController fieldEditorController =
          (MOMCProductionDataFieldEditorController)
          (fieldResources.fieldEditorController());
        MOMCAbstractFieldEditorController.FieldDataSource dataSource =
          fieldEditorController.getDataSource();
        // The same data source is put back after the editor and auto-complete database change, so
        // the controller ends up bound to the new editor.
        fieldEditorController.setDataSource(null);
        fieldEditorController.setFieldEditor(editor);
        fieldEditorController.setFieldAutoCompleteDatabase(autoCompleteDb);
        fieldEditorController.setDataSource(dataSource);
      }
    }
  }

  /**
   * Generally, no components are installed in the front panel.  This hook
   * method is provided for subclasses, if they should so desire.
   */
  protected void addDefaultComponents() {
    // Do nothing...
  }

  protected void configureKeyBindings() {
    // Enter triggers performOutput
    String outputCmd = "perform-output";
    // Ancestor-of-focused scope makes Enter anywhere inside this panel trigger output, unless the
    // focused component uses the key itself.
    InputMap inMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
              outputCmd);
    getActionMap().put(outputCmd, _performOutputAction);
  }

  protected void configureKeyBindingsForComponent(JComponent comp) {
    if (comp instanceof JComboBox) {
      // For a combo box, the binding goes on its editor component, which is what holds focus while
      // typing.
      comp = (JComponent)(((JComboBox)comp).getEditor().
                          getEditorComponent());
    }
    // Enter triggers performOutput
    String outputCmd = "perform-output";
    InputMap inMap = comp.getInputMap(WHEN_FOCUSED);
    inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
              outputCmd);
    comp.getActionMap().put(outputCmd, _performOutputAction);
  }

  protected MOMCNytProductionTargetOutputForm createOutputFieldsForm() {
    return new MOMCNytProductionTargetOutputForm(uiRealm());
  }

  protected JScrollPane createScrollPane() {
    // Vertical scrolling is shown only as needed and horizontal scrolling never. The pane is a
    // focus cycle root with unfocusable scroll bars, so Tab stays on the form's editors.
    JScrollPane sp = new JScrollPane(getFormPanel());
    sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.
                                    HORIZONTAL_SCROLLBAR_NEVER);
    sp.setFocusCycleRoot(true);
    sp.getVerticalScrollBar().setFocusable(false);
    sp.getHorizontalScrollBar().setFocusable(false);

    sp.setBackground(null);
    sp.getViewport().setBackground(null);
    try {
      MOStyleInterface style =
        MOStyleManager.sharedStyleManager().getStyleForPath(
          "scrollpane.interiorpanel");
      style.addComponent(sp);
    }
    catch (MOStyleException se) {
      // If the style lookup fails, the error is printed and the pane is still returned, unstyled.
      se.printStackTrace();
    }
    sp.setBorder(new EmptyBorder(0, 8, 0, 8));
    sp.setOpaque(false);
    return sp;
  }

  protected JComponent getEditorForField(String fieldName) {
    if (fieldName == null) {
      return null;
    }
    // Ensure the lowercase version is used for the lookup key.
    fieldName = fieldName.toLowerCase();
    return (JComponent) _formEditorsByField.get(fieldName);
  }

  protected MOMCNytProductionTargetOutputForm getFormPanel() {
    return _formPanel;
  }

  protected void performOutput() {
    // Look for the enclosing MOMCProductionServicePanel and click
    // its output button.
    Component comp = this;
    // Walks up the parent chain; if no service panel encloses this one, Enter does nothing.
    while ((comp != null) && (!(comp instanceof MOMCProductionServicePanel))) {
      comp = comp.getParent();
    }

    if (comp != null) {
      MOMCProductionServicePanel servicePanel =
        ((MOMCProductionServicePanel) comp);
      servicePanel.getOutputButton().doClick();
    }
  }

  /**
   * Registers the bindings of field names to the corresponding editors
   * of the given form, so that an editor can be found and associated
   * with the corresponding MOMCProductionDataFieldEditorController.
   * Custom fields are only bound when their control is enabled.
   *
   * %%% Called by setFormPanel(), for example
   */
  protected void registerEditorsFromPanel(MOMCNytProductionTargetOutputForm panel){

    // A fresh map replaces the old one, so editors from a previous form are not kept.
    Map editorMap = new HashMap();
    
    if (panel != null) {
      editorMap.put("imagename", panel.getSlugField());
      editorMap.put("pub_date", panel.getPubDateControl());
      editorMap.put("page_name", panel.getCropControl());
      editorMap.put("layout_desk", panel.getLayoutDeskControl());
      editorMap.put("article_name", panel.getSenderField());
      editorMap.put("zone", panel.getPlatformControl());
      editorMap.put("edition", panel.getRightsControl());
      editorMap.put("pub_caption", panel.getInstructionsField());
  
      // Map "custom" fields that are enabled.
      if (panel.isCustomControlEnabled(1)) {
        // Custom fields get an editor only when their control is enabled, so a disabled custom
        // field is skipped by activateEditorsForFields.
        editorMap.put("custom1", panel.getCustomControl(1));
      }
      if (panel.isCustomControlEnabled(2)) {
        editorMap.put("custom2", panel.getCustomControl(2));
      }
      if (panel.isCustomControlEnabled(3)) {
        editorMap.put("custom3", panel.getCustomControl(3));
      }
      if (panel.isCustomControlEnabled(4)) {
        editorMap.put("custom4", panel.getCustomControl(4));
      }
    }
    
    _formEditorsByField = editorMap;
  }

  protected JScrollPane getScrollPane() {
    return _scrollPane;
  }
  
  protected void setFormPanel(MOMCNytProductionTargetOutputForm panel) {
    // The same form instance is a no-op; otherwise the old form is removed from whichever
    // container holds it, the viewport or this panel.
    if (panel != _formPanel) {
      JScrollPane sp = getScrollPane();
      if (_formPanel != null) {
        if (sp != null) {
          sp.getViewport().remove(_formPanel);
        }
        else {
          remove(_formPanel);
        }
      }

      _formPanel = panel;

      if (panel != null) {
        registerEditorsFromPanel(panel);
        // Only these eight standard editors get the Enter binding; custom controls do not.
        configureKeyBindingsForComponent(panel.getSlugField());
        configureKeyBindingsForComponent(panel.getSenderField());
        configureKeyBindingsForComponent(panel.getInstructionsField());
        configureKeyBindingsForComponent(panel.getLayoutDeskControl());
        configureKeyBindingsForComponent(panel.getPubDateControl());
        configureKeyBindingsForComponent(panel.getCropControl());
        configureKeyBindingsForComponent(panel.getPlatformControl());
        configureKeyBindingsForComponent(panel.getRightsControl());
        if (sp != null) {
          sp.getViewport().add(panel);
        }
        else {
          add(panel);
        }
      }
    }
  }

  private void
  _init(MOUIRealm uiRealm,
        MOMCFieldAutoCompleteDatabase autoCompleteDb,
        boolean shouldEmbedScrollPane) {
    // Create a reusable Cmd/Action for the output "effect".
    _performOutputAction = new AbstractAction() {
      public void actionPerformed(ActionEvent ae) {
        performOutput();
      }
    };

    _uiRealm = uiRealm;
    _autoCompleteDb = autoCompleteDb;

    setBackground(null);
    setLayout(new BorderLayout());
    setFocusable(false);
    addDefaultComponents();
    // The flag starts false, so passing false does nothing here, and passing true creates the
    // scroll pane before any form exists.
    setShouldEmbedScrollPane(shouldEmbedScrollPane);
    configureKeyBindings();
  }

  /**
   * Maps lowercase field names to form editors; it is rebuilt by registerEditorsFromPanel.
   */
  private Map _formEditorsByField = new HashMap();
  private MOMCProductionDataFieldResources[] _fieldResources;
  private MOMCNytProductionTargetOutputForm _formPanel;
  private Action _performOutputAction;
  private MOMCProductionDataConfigManager _prodDataCfgMgr;
  private JScrollPane _scrollPane;
  private boolean _shouldEmbedScrollPane;
  private MOUIRealm _uiRealm;
}
