/*
 * Keeps one field's display and editing settings as string entries in a property node, paired with
 * a field schema that supplies defaults when a setting is absent. Each getter reads its key and
 * parses it, falling back to the schema or to a fixed default. Each setter writes only when the
 * effective value changes, then calls setDirtyIfValidProperty for that key. editorClass picks an
 * editor class from a configured class name or, failing that, from the schema's data type, caching
 * resolved Class objects in static fields. Copies keep the source's schema or take a given one,
 * but never the custom class loader.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.util.MOPropertyNode;

import java.util.List;

/**
 * clone() goes through the copy constructor, so the clone shares the same schema object.
 */
public class MOMCMetadataFieldConfig extends MOMCMetadataConfig
    implements MOMCMetadataCloneable {

  // Instance Variables
  ///////////////////////////////////////////////////////////////////////////

  private ClassLoader _classLoader;
  /**
   * isEditable, setEditable, isKeyword and editorClass (when no class name is configured) call
   * methods on this directly, so it must be non-null there; isHidden and defaultName check for
   * null and fall back.
   */
  private MOMCFieldSchemaInterface _fieldSchema;

  // Class Constants
  ///////////////////////////////////////////////////////////////////////////

  public static final String COMMIT_VALUE_IMMEDIATELY_PROP = "commitValueImmediately";
  public static final String GROUP_PROP = "metadataGroup";
  public static final String HIDDEN_BY_USER_PROP = "hiddenByUser";
  public static final String EDITABLE_PROP = "editable";
  public static final String EDITOR_CLASS_PROP = "editorClass";
  public static final String SEARCHABLE_PROP = "searchable";
  public static final String SHOULD_DISPLAY_PROP = "shouldDisplay";
  public static final String HAS_FIELD_SHORTCUTS_PROP = "hasFieldShortcuts";

  ///////////////////////////////////////////////////////////////////////////

  public MOMCMetadataFieldConfig(MOMCFieldSchemaInterface schema, MOPropertyNode property) {
    super(property);
    _init(schema);
  }

  /**
   * Builds a fresh node named after the field and stores the display name under the "name" key
   * before binding the schema.
   */
  public MOMCMetadataFieldConfig(MOMCFieldSchemaInterface schema, String fieldName, String displayName) {
    super(new MOPropertyNode(fieldName));
    this.property().put("name", displayName);
    _init(schema);
  }

  /**
   * _classLoader is not copied, so the copy resolves editor classes with its own class's loader
   * until setClassLoader is called.
   */
  public MOMCMetadataFieldConfig(MOMCMetadataFieldConfig copyFrom) {
    super(copyFrom);
    _fieldSchema = copyFrom.fieldSchema();
  }

  public MOMCMetadataFieldConfig(MOMCMetadataFieldConfig copyFrom, MOMCFieldSchemaInterface schema) {
    super(copyFrom);
    _fieldSchema = schema;
  }

  ///////////////////////////////////////////////////////////////////////////

  public MOMCFieldSchemaInterface fieldSchema() {
    return _fieldSchema;
  }

  public String fieldName() {
    // The node name is lowercased with the default locale, e.g. "Title" becomes "title".
    return this.property().name().toLowerCase();
  }

  public ClassLoader getClassLoader() {
    // An explicitly set loader wins; otherwise the loader that loaded this class is used.
    if (_classLoader != null) return _classLoader;

    return this.getClass().getClassLoader();
  }

  public void setClassLoader(ClassLoader loader) {
    _classLoader = loader;
  }

  ///////////////////////////////////////////////////////////////////////////

  public Class editorClass() {
    // Default is the text pane editor; a configured class name overrides it, and only when no name
    // is configured does the schema's data type choose.
    Class retVal;
    
    //
    // Start with MOMCExpandableTextPaneFieldEditor
    //
    retVal = expandableTextPaneFieldEditorClass == null ? (expandableTextPaneFieldEditorClass = classForName("com.dalnefen.merlin.client.metadata.MOMCExpandableTextPaneFieldEditor")) : expandableTextPaneFieldEditorClass;

    //
    // See if the property has been set in the config file
    //
    String className = this.property().get(EDITOR_CLASS_PROP);
    // The configured name is loaded and initialized through getClassLoader(); if it can't be
    // found, the stack trace is printed and the text pane default is returned.
    if (className != null) {
      try {
        retVal = Class.forName(className, true, getClassLoader());
      }
      catch (ClassNotFoundException cnfe) {
        cnfe.printStackTrace();
      }
    }
    else {
      //
      // See if we can get one based on schema type
      //
      MOMCFieldSchemaInterface schema = this.fieldSchema();
      // The data type is compared by identity with lazily resolved classes; a type with no match,
      // such as String, keeps the text pane editor.
      Class dataType = schema.getDataType();

      //
      // Date Editor based on field schema type
      //
      if (dataType == (dateClass == null ? (dateClass = classForName("com.dalnefen.merlin.core.MOMCDate")) : dateClass)) {
        retVal = expandableDateFieldEditorClass == null ? (expandableDateFieldEditorClass = classForName("com.dalnefen.merlin.client.metadata.MOMCExpandableDateFieldEditor")) : expandableDateFieldEditorClass;
      }
      //
      // Timestamp Editor based on field schema type
      //
      else if (dataType == (dateTimeClass == null ? (dateTimeClass = classForName("com.dalnefen.merlin.core.MOMCDateTime")) : dateTimeClass)) {
        retVal = expandableTimestampFieldEditorClass == null ? (expandableTimestampFieldEditorClass = classForName("com.dalnefen.merlin.client.metadata.MOMCExpandableTimestampFieldEditor")) : expandableTimestampFieldEditorClass;
      }
      //
      // Julian Timestamp Editor based on field schema type
      //
      else if (dataType == (julianDateClass == null ? (julianDateClass = classForName("com.dalnefen.merlin.core.MOMCJulianDate")) : julianDateClass)) {
        // Julian dates share the timestamp editor with MOMCDateTime.
        retVal = expandableTimestampFieldEditorClass == null ? (expandableTimestampFieldEditorClass = classForName("com.dalnefen.merlin.client.metadata.MOMCExpandableTimestampFieldEditor")) : expandableTimestampFieldEditorClass;
      }
      //
      // Boolean field editor based on field schema type
      //
      else if (dataType == (booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass)) {
        retVal = booleanFieldEditorClass == null ? (booleanFieldEditorClass = classForName("com.dalnefen.merlin.client.metadata.MOMCBooleanFieldEditor")) : booleanFieldEditorClass;
      }
      //
      // Integer field editor based on field schema type
      //
      else if (dataType == (integerClass == null ? (integerClass = classForName("java.lang.Integer")) : integerClass)) {
        retVal = expandableIntegerFieldEditorClass == null ? (expandableIntegerFieldEditorClass = classForName("com.dalnefen.merlin.client.metadata.MOMCExpandableIntegerFieldEditor")) : expandableIntegerFieldEditorClass;
      }
    }

    return retVal;
  }

  public void setEditorClass(Class editorClass) {
    // Compares against the effective class, defaults included: for a Boolean field, passing
    // MOMCBooleanFieldEditor's class writes nothing. Passing null stores null, so the next
    // editorClass() call falls back to the data type.
    Class curClass = editorClass();
    if ((curClass == null) || !curClass.equals(editorClass)) {
      String className = null;
      if (editorClass != null) {
        className = editorClass.getName();
      }
      this.property().put(EDITOR_CLASS_PROP, className);
      this.setDirtyIfValidProperty(EDITOR_CLASS_PROP, true);
    }
  }
  
  public Boolean isEditable() {
    // Three states: the stored value; FALSE when nothing is stored and the schema can't commit;
    // otherwise null, meaning no setting. Boolean.valueOf gives TRUE only for "true", ignoring
    // case.
    Boolean retVal = null;
    String value = this.property().get(EDITABLE_PROP);
    if (value != null) {
      retVal = Boolean.valueOf(value);
    }
    else if (!fieldSchema().canCommitToDatabase()) {
      // if field schema is not editable, we default to not editable
      retVal = Boolean.FALSE;
    }
    return retVal;
  }
  
  public void setEditable(Boolean flag) {
    // Read before the schema is changed, because isEditable falls back to the schema when nothing
    // is stored.
    Boolean wasEditable = isEditable();
    // reset schema 'editable'
    MOMCFieldSchemaInterface schema = fieldSchema();
    schema.setCanCommitToDatabase(flag);
    if ((wasEditable == null) || !wasEditable.equals(flag)) {
      // A null flag clears the stored value and the schema's flag, so later reads depend on the
      // schema alone.
      if (flag != null) {
        this.property().put(EDITABLE_PROP, flag.toString());
        schema.setCanCommitToDatabase(flag);
      }
      else {
        // let the schema decide
        schema.setCanCommitToDatabase(null);
        this.property().put(EDITABLE_PROP, null);
      }
      this.setDirtyIfValidProperty(EDITABLE_PROP, true);
    }
  }

  public Boolean isSearchable() {
    Boolean retVal = null;
    String value = this.property().get(SEARCHABLE_PROP);
    if (value != null) {
      retVal = Boolean.valueOf(value);
    }
    return retVal;
  }

  public void setSearchable(Boolean flag) {
    if (flag != isSearchable()) {
      // A null flag removes the stored value, after which isSearchable returns null.
      if (flag != null) {
        this.property().put(SEARCHABLE_PROP, flag.toString());
      }
      else {
        this.property().put(SEARCHABLE_PROP, null);
      }
      this.setDirtyIfValidProperty(SEARCHABLE_PROP, true);
    }
  }
  
  public boolean isKeyword() {
    // No stored override exists for this; the schema alone decides.
    return fieldSchema().isKeyword();
  }

  ///////////////////////////////////////////////////////////////////////////

  public Boolean shouldCommitImmediately() {
      // Null when unset; unlike isEditable, there is no schema fallback.
      Boolean retVal = null;
      String value = this.property().get(COMMIT_VALUE_IMMEDIATELY_PROP);
      if (value != null) {
        retVal = Boolean.valueOf(value);
      }
      return retVal;
    }

    public void setShouldCommitImmediately(Boolean flag) {
      if (shouldCommitImmediately() != flag) {
        if (flag != null) {
          this.property().put(COMMIT_VALUE_IMMEDIATELY_PROP, flag.toString());
        }
        else {
          this.property().put(COMMIT_VALUE_IMMEDIATELY_PROP, null);
        }
        this.setDirtyIfValidProperty(COMMIT_VALUE_IMMEDIATELY_PROP, true);
      }
    }

    /**
     * Used to determine if field is viewable and is not hidden by the user
     */
    public boolean shouldDisplay() {
      return !isHidden() && !isHiddenByUser();
    }

    /**
     * determines whether the field should be hidden from the user by the application: 
     * ie. if the field schema says not viewable, or if SHOULD_DISPLAY_PROP is set to false.
     */
    public boolean isHidden() {
      boolean retVal = false;
      MOMCFieldSchemaInterface schema = this.fieldSchema();
      if (schema != null) {
        retVal = !schema.isViewable();
      }

      // A stored shouldDisplay value overrides the schema: a schema that is not viewable plus
      // "true" stored gives false, so the field shows.
      String value = this.property().get(SHOULD_DISPLAY_PROP);
      if (value != null) {
        retVal = !(Boolean.valueOf(value)).booleanValue();
      }
      
      return retVal;
    }

    /**
     * Hides or shows the field by storing the inverse of the flag in SHOULD_DISPLAY_PROP.
     */
    public void setHidden(boolean flag) {
      if (flag != isHidden()) {
        // The stored key holds the inverse: setHidden(true) writes "false".
        this.property().put(SHOULD_DISPLAY_PROP, new Boolean(!flag).toString()); 
        this.setDirtyIfValidProperty(SHOULD_DISPLAY_PROP, true);
      }
    }

    public boolean isHiddenByUser() {
      boolean retVal = false;
      String value = this.property().get(HIDDEN_BY_USER_PROP);
      if (value != null) {
        // Absent means not hidden; only "true" (any case) counts as hidden.
        retVal = Boolean.valueOf(value).booleanValue();
      }
      return retVal;
    }

    public void setHiddenByUser(boolean flag) {
      if (flag != isHiddenByUser()) {
        this.property().put(HIDDEN_BY_USER_PROP, new Boolean(flag).toString());
        this.setDirtyIfValidProperty(HIDDEN_BY_USER_PROP, true);
      }
    }
    
    /**
     * Used to determine if field (column) has field shortcuts. (This has nothing to do
     * with whether a field is hidden). Default is 'true'.
     */
    public boolean hasFieldShortcuts() {
      // Defaults to true when unset; any stored value other than "true" (any case), e.g. "yes",
      // gives false.
      boolean retVal = true;
      String value = this.property().get(HAS_FIELD_SHORTCUTS_PROP);
      if (value != null) {
        retVal = Boolean.valueOf(value).booleanValue();
      }
      return retVal;
    }
    
    /**
     * Used to set/determine if field (column) has field shortcuts. 
     */
    public void setHasFieldShortcuts(boolean flag) {
      if (flag != hasFieldShortcuts()) {
        this.property().put(HAS_FIELD_SHORTCUTS_PROP, new Boolean(flag).toString()); 
        this.setDirtyIfValidProperty(HAS_FIELD_SHORTCUTS_PROP, true);
      }
    }

  ///////////////////////////////////////////////////////////////////////////

  public String groupName() {
    // Raw stored value, or null when unset.
    return this.property().get(GROUP_PROP);
  }

  public void setGroupName(String nodeName) {
    String oldname = this.groupName();
    // A null old name always writes, even when the new name is also null.
    if ( (oldname == null) ||
         !oldname.equals(nodeName) ) {
      if (nodeName != null) {
        this.property().put(GROUP_PROP, nodeName);
      }
      else {
        this.property().put(GROUP_PROP, null);
      }
      this.setDirtyIfValidProperty(GROUP_PROP, true);
    }
  }

  ///////////////////////////////////////////////////////////////////////////

  public Object clone()
    throws CloneNotSupportedException {
    return new MOMCMetadataFieldConfig(this);
  }

  ///////////////////////////////////////////////////////////////////////////
  
  public String toString() {
    return this.displayName();
  }

  ///////////////////////////////////////////////////////////////////////////

  protected String defaultName() {
    // Prefers the schema's text; falls back to the lowercased field name when there is no schema
    // or its text is null.
    String retVal = null;

    MOMCFieldSchemaInterface schema = this.fieldSchema();
    if (schema != null) {
      retVal = schema.getText();
    }

    if (retVal == null) {
      retVal = this.fieldName();
    }

    return retVal;
  }

  protected List getValidPropertiesList() {
    // Adds this class's keys to the parent's list; HAS_FIELD_SHORTCUTS_PROP is not among them.
    List retVal = super.getValidPropertiesList();

    retVal.add(COMMIT_VALUE_IMMEDIATELY_PROP);
    retVal.add(GROUP_PROP);
    retVal.add(HIDDEN_BY_USER_PROP);
    retVal.add(EDITOR_CLASS_PROP);
    retVal.add(SHOULD_DISPLAY_PROP);
    retVal.add(EDITABLE_PROP);
    retVal.add(SEARCHABLE_PROP);

    return retVal;
  }

  // Private Methods
  ///////////////////////////////////////////////////////////////////////////

  private void _init(MOMCFieldSchemaInterface schema) {
    _fieldSchema = schema;
  }

  /**
   * Uses the default Class.forName loader, not getClassLoader(), and rethrows a missing class as
   * NoClassDefFoundError with the original as cause, so callers need no checked-exception
   * handling.
   */
  static Class classForName(final String className) throws NoClassDefFoundError {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * Caches filled on first use inside editorClass; each is resolved at most once per load of this
   * class unless two threads race to fill it.
   */
  static Class expandableTextPaneFieldEditorClass;
  static Class dateClass;
  static Class expandableDateFieldEditorClass;
  static Class dateTimeClass;
  static Class expandableTimestampFieldEditorClass;
  static Class julianDateClass;
  static Class booleanClass;
  static Class booleanFieldEditorClass;
  static Class integerClass;
  static Class expandableIntegerFieldEditorClass;
}
