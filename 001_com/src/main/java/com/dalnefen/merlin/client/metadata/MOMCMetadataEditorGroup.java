package com.dalnefen.merlin.client.metadata;

import com.dalnefen.views.MOExpandableTextComponentInterface;
import com.dalnefen.views.MOTextComponentCustomViewGroup;
import com.dalnefen.views.MOTextComponentGroup;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class MOMCMetadataEditorGroup extends MOTextComponentCustomViewGroup {
  private static final MOMCAbstractFieldResources[] _EMPTY_FIELD_RESOURCES_ARRAY = new MOMCAbstractFieldResources[0];

  private List _orderedFieldEditorsList;

 // (List <JComponent>)

  private MOMCAbstractFieldResources[] _orderedFieldResources;

 // (MOMCAbstractFieldResources[])

  private List _orderedFieldResourcesList;

 // (List <MOMCAbstractFieldResources>) defined lazily from orderedFieldResources()

  private Map _resourcesByFieldName;

 /** (Map of key=String [fieldName], value=MOMCAbstractFieldResources) */


  public MOMCMetadataEditorGroup(String groupName, MOMCAbstractFieldResources[] orderedResources) {
    super(groupName);

    _init(orderedResources);

  } // end of constructor

  /** Returns the array of MOMCAbstractFieldResources with fields displayed in this view */
  public MOMCAbstractFieldResources[] orderedFieldResources() {
    // Returns a fresh array on each call, so callers changing it do not change the group's order.
    return (MOMCAbstractFieldResources[]) orderedFieldResourcesList().toArray(_EMPTY_FIELD_RESOURCES_ARRAY);
  }

  /** Returns the MOMCAbstractFieldResources instance corresponding to the specified (String) fieldName */
  public MOMCAbstractFieldResources getFieldResourcesForField(String fieldName) {
    return (MOMCAbstractFieldResources) resourcesByFieldNameMap().get(fieldName);
  }

  /** Returns the field editor component corresponding to the specified (String) fieldName */
  public JComponent getFieldEditorForField(String fieldName) {
    JComponent retVal = null;
    MOMCAbstractFieldResources resources = getFieldResourcesForField(fieldName);

    if (resources != null)
      retVal = resources.fieldEditorController().getFieldEditor();

    return retVal;
  }

///////////////////////////////////////////////////////////////////////////////
///////////////////             Group Component Management          ///////////
///////////////////////////////////////////////////////////////////////////////

  /** Adds each editor in editor list */
  protected void addDefaultEditors() {
    List fieldEditors = orderedFieldEditorsList();
    int size = fieldEditors.size();

    for (int i = 0; i < size; i++)
      add((Component) fieldEditors.get(i));

    validate();

  } // end of addDefaultEditors()

  /** Callback from addImpl method indicating that component comp was added.
   * If comp is a metadata field editor with an optional editor control, that
   * control is set as the custom view for comp.
   */
  protected void addOptionalComponent(Component comp) {
    if (comp instanceof MOMCMetadataFieldEditorInterface) {
      MOMCMetadataFieldEditorInterface editor = (MOMCMetadataFieldEditorInterface) comp;
      Component customView = editor.getOptionalEditorControl();

      if (customView != null)
        setCustomViewForComponent(customView, comp);
    }

  } // end of addOptionalComponent(Component)

  /** Returns a list of the editors managed by this group. */
  protected List createOrderedFieldEditorsList() {
    // Each resource must have a non-null fieldEditorController(), otherwise this throws while the
    // constructor is running.
    MOMCAbstractFieldResources[] resources = orderedFieldResources();
    List orderedFieldEditorsList = new ArrayList(resources.length);

    for (int i = 0; i < resources.length; i++) {
      MOMCAbstractFieldResources fieldResources = resources[i];
      orderedFieldEditorsList.add(fieldResources.fieldEditorController().getFieldEditor());
    }

    return orderedFieldEditorsList;
  }

  /**
   * Test if the Component argument is the name Component in this TextComponentGroup.
   * If comp has label requirements, returns whether it should always display its label.
   * Otherwise returns true if comp is a MOMCMetadataFieldEditorInterface that is not
   * a MOExpandableTextComponentInterface, and false otherwise.
   */
  protected boolean isDisplayedNameComponent(Component comp) {
    // A label-requirements editor decides on its own, even if it is expandable; otherwise
    // expandable editors never count as name components.
    if (comp instanceof MOMCMetadataFieldEditorLabelRequirementsInterface) {
      boolean alwaysDisplay = ((MOMCMetadataFieldEditorLabelRequirementsInterface) comp).shouldAlwaysDisplayLabel();
      return alwaysDisplay;
    } else if (!(comp instanceof MOExpandableTextComponentInterface))
      return (comp instanceof MOMCMetadataFieldEditorInterface);
    else
      return false;
  }

  /** Returns ordered list of field editor components for this view

      @return List of field editor components
    */
  protected List orderedFieldEditorsList() {
    // Built once and cached, so resources added later are not picked up; addImpl orders against
    // this same list.
    if (_orderedFieldEditorsList == null)
      _orderedFieldEditorsList = createOrderedFieldEditorsList();

    return _orderedFieldEditorsList;
  }

  /** Returns an List of the MOMCAbstractFieldResources elements from the array */
  protected List orderedFieldResourcesList() {
    if (_orderedFieldResourcesList == null) {
      // A null constructor array yields an empty list, so the group starts with no editors instead
      // of failing.
      if (_orderedFieldResources != null) {
        _orderedFieldResourcesList = new ArrayList(_orderedFieldResources.length);

        for (int i = 0; i < _orderedFieldResources.length; i++)
          _orderedFieldResourcesList.add(_orderedFieldResources[i]);
      }
      else
        _orderedFieldResourcesList = new ArrayList(1);

    }

    return _orderedFieldResourcesList;
  }

  /** Returns map of key=(String) fieldName, value=MOMCAbstractFieldResources */
  protected Map resourcesByFieldNameMap() {
    // Keyed by schema name; when two resources share a name the later one in the order wins the
    // lookup.
    if (_resourcesByFieldName == null) {
      MOMCAbstractFieldResources[] resources = orderedFieldResources();
      _resourcesByFieldName = new HashMap(resources.length);

      for (int i = 0; i < resources.length; i++)
        _resourcesByFieldName.put(resources[i].fieldSchema().getName(), resources[i]);

    }

    return _resourcesByFieldName;
  }

/* **************              Overridden Methods                ********* */
  /** Overridden to support our custom TextComponentInfo. */
  protected MOTextComponentGroup.TextComponentInfo createTextComponentInfo(Component comp, String name) {
    return new MetadataComponentInfo(comp, name, SwingConstants.RIGHT);

  } // end of createTextComponentInfo(Component,String)

  /**
   * Places a managed editor in the order of orderedFieldEditorsList() rather than at the requested
   * index, so editors keep the constructor's resource order however they are added. Components
   * already parented here are ignored, so a second add never duplicates a component or
   * re-registers its custom view.
   */
  protected void addImpl(Component comp, Object constraints, int index) {
    if (comp.getParent() != this) {
      List editorList = orderedFieldEditorsList();

      int pos = editorList.indexOf(comp);

      if (pos >= 0) {
        int count = getComponentCount();
        // Starts at -1 so that if no child sorts at or after comp, super.addImpl gets -1 and
        // appends at the end. Example: editor order [A,B,C] with children [A,C]; adding B stops at
        // C (position 2 >= 1) and inserts at index 1.
        index = -1;

        for (int i = 0; ((index < 0) && (i < count)); i++) {
          Component curComp = getComponent(i);
          // Children not in the editor list give -1 and are never chosen as the insertion point,
          // so unmanaged components stay where they are.
          int curCompPos = editorList.indexOf(curComp);

          if (pos <= curCompPos)
            index = i;

        }

      }

      super.addImpl(comp, constraints, index);
      // Runs after super.addImpl so the component is already a child when its custom view is
      // attached.
      addOptionalComponent(comp);
    }

  } // end of addImpl(Component,Object,int)

  protected void configureStyle() {
    // Font and color are set before super.configureStyle() so the superclass styling can still
    // override them.
    setFont(getFont().deriveFont(10f));
    setForeground(Color.darkGray);

    super.configureStyle();

  } // end of configureStyle()

  protected void showFieldLabelIfNeeded(Component fieldComp) {
    super.showFieldLabelIfNeeded(fieldComp);

    // Forces labels on for non-expandable metadata editors after the superclass has decided;
    // expandable editors keep the superclass result.
    if (!(fieldComp instanceof MOExpandableTextComponentInterface) && (fieldComp instanceof MOMCMetadataFieldEditorInterface)) {
      MOTextComponentGroup.TextComponentInfo info = getInfoForComponent(fieldComp);
      if (info != null)
        info.setLabelVisible(true);
    }

  } // end of showFieldLabelIfNeeded(Component)

/* **************             Private Methods                   ********* */
  private void _init(MOMCAbstractFieldResources[] orderedResources) {
    // Must be assigned before addDefaultEditors(), because the editor list is built lazily from
    // these resources while the constructor runs.
    _orderedFieldResources = orderedResources;
    addDefaultEditors();

  } // end of _init(MOMCAbstractFieldResources[])


/* **************          Cel Formatting              ********* */
  /** TextComponentInfo inner class specialized to this TextComponentGroup. */
  protected class MetadataComponentInfo extends MOTextComponentGroup.TextComponentInfo {
    public MetadataComponentInfo(Component textComp, String name, int alignment) {
      super(textComp, name, alignment);

    } // end of constructor

    public void setLabelVisible(boolean flag) {
      if ( flag ) {
        Component textComp = textComponent();
        // The cast below holds only when isDisplayedNameComponent returned true through its
        // metadata-editor branch; the label-requirements branch can be true without comp being a
        // MOMCMetadataFieldEditorInterface.
        if (isDisplayedNameComponent(textComponent()))
          setName(((MOMCMetadataFieldEditorInterface) textComp).getDisplayName());

      }

      super.setLabelVisible(flag);

    } // end of setLabelVisible(boolean)

    public void setShouldAlwaysDisplayLabel(boolean flag) {
      super.setShouldAlwaysDisplayLabel(flag);

      if ( flag ) {
        // Labels are shown only for name components, so turning the flag on for other components
        // leaves their label state as it is.
        if ( isDisplayedNameComponent(textComponent()) )
          setLabelVisible(true);

      }

    } // end of setShouldAlwaysDisplayLabel(boolean)

  } // end of MetadataComponentInfo class

} // end of MOMCMetadataEditorGroup class
