/*
 * Drives an editable list: the constructor builds and configures a panel unless one is given, then
 * hooks its add and remove buttons to addNewItem and removeSelectedItems. Renderer and cell editor
 * are built from the field editors that subclasses supply. Both button actions end any edit in
 * progress before changing the model. getModel, getEditItemJList and the actions assume the list
 * is a MOMCEditItemJList whose model implements MOMCEditItemListModelInterface.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

/*
    Controller for an edit item panel: wires the panel's add and remove buttons to the list model,
    and installs renderers and editors built from the field editors supplied by subclasses.
 */

public abstract class MOMCEditItemAbstractListController extends MOUIRealmOwner {

    public MOMCEditItemAbstractListController(MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface winController) {
        this(uiRealm, winController, null);
    }

    public MOMCEditItemAbstractListController(MOUIRealm uiRealm, MOMCDatabaseViewWindowControllerInterface winController, MOMCEditItemPanel listPanel) {
        super(uiRealm);

        _winController = winController;
        // Both actions are created before setEditItemPanel runs, since it registers them on the
        // panel's buttons; keeping the same instances lets them be removed later.
        _addActionListener
            = new AbstractAction() {
                    public void actionPerformed(ActionEvent ae) {
                        addNewItem(ae.getSource());
                    }
                };
        _removeActionListener
            = new AbstractAction() {
                    public void actionPerformed(ActionEvent ae) {
                        removeSelectedItems(ae.getSource());
                    }
                };
        // A supplied panel is used as is and skips configureEditItemPanel, so its renderer and
        // editor are the caller's job.
        if (listPanel == null) {
            listPanel = configureEditItemPanel(createEditItemPanel());
        }
        setEditItemPanel(listPanel);
    }

    // Subclasses supply the field editors shown for each list element.
    public abstract MOMCEditItemFieldEditorInterface[] createEditItemFieldEditors();

    public MOMCDatabaseViewWindowControllerInterface getWindowController() {
        return _winController;
    }

    public MOMCEditItemPanel getEditItemPanel() {
        return _editItemPanel;
    }

    public MOMCEditItemListModelInterface getModel() {
        ListModel model = getEditItemPanel().getList().getModel();
        if (model instanceof MOMCEditItemListModelInterface) {
            return (MOMCEditItemListModelInterface) model;
        }
        // With any other model type the callers that dereference this result, such as
        // createNewItem and removeSelectedItems, throw a NullPointerException.
        return null;
    }

    public void setModel(MOMCEditItemListModelInterface model) {
        getEditItemPanel().getList().setModel(model);
    }

    public Object[] getSelectedItems() {
        JList list = getEditItemPanel().getList();
        return list.getSelectedValues();
    }

    public Object createNewItem(Map initialValuesOrNull, boolean shouldStartEditing) {
        MOMCEditItemJList list = getEditItemJList();
        // Pending edits are committed before adding, so the edited row keeps its changes;
        // removeSelectedItems stops editing without committing.
        if (list.isEditing()) {
            list.commitEdits();
            list.stopEditing();
        }
        MOMCEditItemListModelInterface model = getModel();
        Object newItem = model.createNewElement(initialValuesOrNull);
        // A null element means nothing was added, so no editing starts.
        if (newItem == null) {
            return null;
        }
        if (shouldStartEditing) {
            // Search from the end because the new item is usually the last one.
            int size = model.getSize();
            int editIndex = -1;
            for (int i = size - 1; i >= 0; i--) {
                Object val = model.getElementAt(i);
                // Matched by reference, not equals; with five elements and the new one appended,
                // the loop finds it at index 4 on its first step.
                if (val == newItem) {
                    editIndex = i;
                    break;
                }
            }
            // When the model holds the item at no index, no editing starts, yet the item is still
            // returned.
            if (editIndex >= 0) {
                list.startEditingAt(editIndex, -1);
            }
            return newItem;
        }
        return newItem;
    }

    public void addNewItem(Object sender) {
        // The sender is ignored; the item starts with no initial values and opens for editing.
        createNewItem(null, true);
    }

    public void removeSelectedItems(Object sender) {
        MOMCEditItemJList list = getEditItemJList();
        if (list.isEditing()) {
            list.stopEditing();
        }
        // The model decides per element whether it can be deleted.
        getModel().removeElements(getSelectedItems());
    }

    // Builds an editors panel from the field editors of createEditItemFieldEditors().
    protected ListCellRenderer createEditItemEditorsPanel() {
        // configureEditItemPanel calls this twice, so renderer and editor each get their own panel
        // and their own field editors.
        MOMCEditItemEditorsPanel panel = new MOMCEditItemEditorsPanel(uiRealm());
        panel.setFieldEditors(createEditItemFieldEditors());
        return panel;
    }

    protected MOMCEditItemPanel createEditItemPanel() {
        return new MOMCEditItemPanel(uiRealm());
    }

    protected MOMCEditItemPanel configureEditItemPanel(MOMCEditItemPanel panel) {
        MOMCEditItemJList editItemList = null;
        JList list = panel.getList();

        list.setCellRenderer(createEditItemEditorsPanel());  /* Sets list's renderer */
        // Only a MOMCEditItemJList takes a cell editor; a plain JList keeps just the renderer.
        if (list instanceof MOMCEditItemJList) {
            editItemList = (MOMCEditItemJList) list;
        }
        if (editItemList != null) {
            editItemList.setCellEditor(createEditItemEditorsPanel()); /* If so, sets cell editor */
        }
        return panel;
    }

    // Callback that commits and stops the current edit of the list.
    protected Object getCallbackObject() {
        // A new callback is made on each call; it goes through getEditItemJList, so it needs a
        // MOMCEditItemJList.
        MOMCEditItemAbstractFieldEditor.CommitEditsCallback callback
            = new MOMCEditItemAbstractFieldEditor.CommitEditsCallback() {
                    public void commitEdits(MOMCEditItemFieldEditorInterface editor) {
                        getEditItemJList().commitEdits();
                        getEditItemJList().stopEditing();
                    }
        };
        return callback;
    }

    protected MOMCEditItemJList getEditItemJList() {
        // Throws ClassCastException when the panel's list is a plain JList.
        return (MOMCEditItemJList) getEditItemPanel().getList();
    }

    protected void setEditItemPanel(MOMCEditItemPanel listPanel) {
        // Passing the current panel does nothing, so listeners are never added twice; switching
        // moves both listeners from the old buttons to the new ones.
        if (listPanel != _editItemPanel) {
            if (_editItemPanel != null) {
                _editItemPanel.getRemoveButton().removeActionListener(_removeActionListener);
                _editItemPanel.getAddButton().removeActionListener(_addActionListener);
            }
            _editItemPanel = listPanel;
            if (listPanel != null) {
                listPanel.getRemoveButton().addActionListener(_removeActionListener);
                listPanel.getAddButton().addActionListener(_addActionListener);
            }
        }
    }

    private ActionListener _addActionListener;
    private MOMCEditItemPanel _editItemPanel;
    private ActionListener _removeActionListener;
    private MOMCDatabaseViewWindowControllerInterface _winController;
}
