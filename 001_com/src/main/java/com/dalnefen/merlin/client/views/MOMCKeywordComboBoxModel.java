/*
 * Adds a single selected item to the keyword list model so that it can back a combo box. The
 * selection is stored as given, is not checked against the list, and may be null.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.core.MOMCConnectionInterface;

import javax.swing.ComboBoxModel;

public class MOMCKeywordComboBoxModel extends MOMCKeywordListModel implements ComboBoxModel {
  ///////////////////////////////  Ivars  ///////////////////////////////
  private Object    _selection;

  public MOMCKeywordComboBoxModel(MOMCConnectionInterface connection) {
    super(connection);
    _init();
  }
  ///////////////////////////////  Accessing  ///////////////////////////////
  public Object getSelectedItem() {return _selection;}
  public void setSelectedItem(Object item) {
    _selection = item;
    // An index range of -1 to -1 tells Swing combo boxes that the selection changed, not a list
    // element.
    fireContentsChanged(-1, -1);
  }

  ///////////////////////////////  Privates  ///////////////////////////////
  private void _init() {
  }
}
