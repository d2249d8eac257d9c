/*
 * Puts editing commands in front of the keywords when the connection's privileges allow keyword
 * maintenance. The model then lists the editor items (by default Remove and Replace buttons), then
 * one separator, then the superclass's keywords. getSize and getFirstKeywordIndex both add the
 * editor item count plus one for the separator, and getElementAt shifts keyword indices back by
 * that offset. If editing is not allowed, or the editor list is empty, the model behaves like its
 * superclass.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JSeparator;

public class MOMCKeywordEditorListModel extends MOMCKeywordListModel {

  ///////////////////////////////  Constants   ///////////////////////////////
  public static final String REMOVE_KEYWORD_TEXT  = "Remove Keyword";
  public static final String REPLACE_KEYWORD_TEXT = "Replace Keyword...";
  
  ///////////////////////////////  Ivars  ///////////////////////////////
  private MOUIRealm _realm;
  /**
   * Holds the editor items in display order; initial capacity 3.
   */
  private ArrayList _editorListItems = new ArrayList(3);
  private AbstractButton _removeKeywordItem;
  private AbstractButton _replaceKeywordItem;
  private JSeparator _separator;
  
  ///////////////////////////////  Initializers & Constructors  ///////////////////////////////
  public MOMCKeywordEditorListModel(MOUIRealm uiRealm, MOMCConnectionInterface connection) {
    super(connection);
    _init(uiRealm);
  }
  
  ///////////////////////////////  Accessors  ///////////////////////////////
  public MOUIRealm uiRealm()
    { return _realm;}
  /**
   * Checked again on every call, so size and indices follow the connection's current privileges.
   */
  public boolean isKeywordEditingEnabledForUser()
    { return connection().privileges().canMaintainKeywordList();}
  public AbstractButton getRemoveKeywordListItem()
    { return _removeKeywordItem;}
  public AbstractButton getReplaceKeywordListItem()
    {return _replaceKeywordItem;}
  
  ///////////////////////////////  Utilitiy methods  ///////////////////////////////
  /**Adds <code>item</code> to the editor list at <code>insertAtIndex</code>, or at its end if the index is out of range.*/
  public void addEditorListItem(Object item, int insertAtIndex) {
    if (item != null) {
      List  list = getEditorItemList();
      // A negative or too-large index appends: with 2 items, index -1 or 5 inserts at 2.
      if (insertAtIndex < 0 || insertAtIndex > list.size()) insertAtIndex = list.size();
      list.add(insertAtIndex, item);
    }
  }
  
  public void removeEditorListItem(Object item) {
    // List.remove(Object) removes only the first equal element, and does nothing if there is none.
    if (item != null) getEditorItemList().remove(item);
  }
  
  ///////////////////////////////  Overrides  ///////////////////////////////
  /**Returns the keyword or editor list element at <code>index</code>.*/
  public Object getElementAt(int index) {
    // Example: superclass offset 0 and two editor items give offset 3. Indices 0 and 1 return the
    // buttons, 2 returns the separator, and 3 returns keyword 0.
    int   firstKeywordIndex = getFirstKeywordIndex();
    if (index < firstKeywordIndex) {
      // Return an element from the editor list.
      List editorList = getEditorItemList();
      // The slot just after the editor items, equal to the list's size, is the separator.
      if (index < editorList.size()) return editorList.get(index);
      else return this.getSeparator();
      
    } else return super.getElementAt(index - firstKeywordIndex);
  }

  // Returns the number of items in the list.
  public int getSize() {
    int retVal = super.getSize();
    
    // This must add exactly what getFirstKeywordIndex adds, or the last keywords would fall
    // outside the reported size.
    if (isKeywordEditingEnabledForUser()) {
      List  list = getEditorItemList();
      int size = list.size();
      if (size > 0) {
        retVal += size;
        retVal += 1;  //separator
      }
    }
    return retVal;
  }
  
  protected void addDefaultListItems() {
    MOUIRealm     realm = uiRealm();

    // The button labels are localized through the realm, so _realm must be set before this runs.
    _removeKeywordItem = new JButton(realm.localizer().localize(this, REMOVE_KEYWORD_TEXT));
    _replaceKeywordItem = new JButton(realm.localizer().localize(this, REPLACE_KEYWORD_TEXT));
    
    // Index -1 appends, so Remove is placed before Replace.
    this.addEditorListItem(_removeKeywordItem, -1);
    this.addEditorListItem(_replaceKeywordItem, -1);
  }
  
  protected List getEditorItemList()
    { return _editorListItems;}
  
  protected JSeparator getSeparator() {
    // One separator instance is created lazily and reused for every lookup.
    if (_separator == null) {
      _separator = new JSeparator();
    }
    return _separator;
  }
  
  /**
   * Overrides superclass method.
   * @see MOMCKeywordListModel#getFirstKeywordIndex()
   */
  protected int getFirstKeywordIndex() {
    int retVal = super.getFirstKeywordIndex();
    if (isKeywordEditingEnabledForUser()) {
      List  list = getEditorItemList();
      int size = list.size();
      if (size > 0) {
        retVal += size;
        retVal += 1;  //separator
      }
    }
    return retVal;
  }
  
  private void _init(MOUIRealm realm) {
    // Set before addDefaultListItems, which reads uiRealm() to localize the button labels.
    _realm = realm;
    this.addDefaultListItems();
  }
}
