/*
 * Keeps a collections container's tree and a filter combo box in step in both directions. Choosing
 * a group in the combo box makes the view controller switch to the tree model for that group, and
 * any property change on the view controller makes the combo box select the root group of the
 * current tree model. The combo box sits in a padded panel that replaces the first child of the
 * view's editor container. The round trip between the two listeners stops because
 * setSelectedCollectionsGroup does nothing when the group is unchanged.
 */
package com.dalnefen.merlin.client.m5Collections;

import com.dalnefen.app.MOUIRealmOwner;
import com.dalnefen.merlin.core.MOMCCollectionsGroupInterface;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class MOMCAbstractFilteredTreeController extends MOUIRealmOwner {
    private JComponent _comboBoxContainer;
    private MOMCAbstractFilterComboBoxController _filterController;
    private _SelectedCollectionsGroupListener _selectedCollectionsGroupListener;
    private MOMCAbstractCollectionsContainerController _viewController;
    private _ViewControllerPropertyListener _viewControllerListener;
    
    public MOMCAbstractFilteredTreeController(
            MOMCAbstractCollectionsContainerController viewController,
            MOMCAbstractFilterComboBoxController filterController) {
        super(viewController.uiRealm());
        _init(viewController, filterController);
    }
    
    public MOMCAbstractCollectionsContainerController getViewController() {
        return _viewController;
    }
    
    public MOMCAbstractFilterComboBoxController getFilterController() {
        return _filterController;
    }
    
    /**
     * Precondition: the editor view has at least one child, because its first child is removed and
     * the selector panel takes index 0; the selector goes into the centre of the panel's
     * BorderLayout.
     */
    protected void addSelectorToView(JComponent selector,
            MOMCAbstractCollectionsContainer editorView) {
        
        JComponent selectorContainer = getComboBoxContainer();
        selectorContainer.add(selector);
        editorView.remove(0);
        editorView.add(selectorContainer, 0);
    }
    
    protected JComponent getComboBoxContainer() {
        if (_comboBoxContainer == null) {
            _comboBoxContainer = new JPanel();
            
            //This allows the filtered tree to inherit whatever colors it is set in its container.
            _comboBoxContainer.setBackground(null);
            _comboBoxContainer.setForeground(null);
            _comboBoxContainer.setFont(null);
            
            _comboBoxContainer.setBorder(new EmptyBorder(2,24,2,24));
            _comboBoxContainer.setLayout(new BorderLayout());
        }
        return _comboBoxContainer;
    }
    
    protected void removeSelectorFromView(JComponent selector,
            MOMCAbstractCollectionsContainer editorView) {
        
        // Only the selector leaves the panel, which stays at index 0 of the editor view;
        // addSelectorToView later removes that same panel and re-inserts it there.
        getComboBoxContainer().remove(selector);
    }
    
    protected void setFilterController(
            MOMCAbstractFilterComboBoxController filterController) {
        // The view controller must already be set, because the selector is placed in its editor
        // container and the initial selection comes from its current tree model.
        if (filterController != _filterController) {
            if (_filterController != null) {
                _filterController.removePropertyChangeListener(
                        _selectedCollectionsGroupListener);
                
                removeSelectorFromView(
                        _filterController.getCollectionsGroupComboBox(),
                        getViewController().getEditorContainer());
            }
            _filterController = filterController;
            if (filterController != null) {
                addSelectorToView(
                        filterController.getCollectionsGroupComboBox(),
                        getViewController().getEditorContainer());

                /* AS SOON AS THE FILTER CONTROLLER IS SET, WE MUST SET THE VIEW TO CONTAIN
                 * EXACTLY WHAT THE FILTER IS SET TO DISPLAY.
                 */
                filterController.setSelectedCollectionsGroup(
                        getViewController().getCurrentTreeModel().getRootCollectionsGroup());

                // The listener is added only after the initial sync, so that sync does not make
                // the view controller reload its tree model.
                filterController.addPropertyChangeListener(
                        _selectedCollectionsGroupListener);
            }
        }
    }
    
    protected void setViewController(
            MOMCAbstractCollectionsContainerController viewController) {
        // Only the listener moves; the filter listener looks up the view controller at each event,
        // so it follows the new one without registering again.
        if (viewController != _viewController) {
            if (_viewController != null) {
                _viewController.removePropertyChangeListener(
                        _viewControllerListener);
            }
            _viewController = viewController;
            if (viewController != null) {
                viewController.addPropertyChangeListener(
                        _viewControllerListener);
            }
        }
    }
    
    private class _SelectedCollectionsGroupListener
            implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent pe) {
            // Reacts to every property the filter controller fires and takes the new value as the
            // chosen group.
            MOMCCollectionsGroupInterface collectionsGroup =
                    (MOMCCollectionsGroupInterface) pe.getNewValue();
            MOMCAbstractCollectionsContainerController viewController =
                    getViewController();
            
            viewController.setCurrentTreeModel(
                    viewController.getTreeModelResources().
                        getTreeModelForCollectionsGroup(collectionsGroup));
        }
    }
    
    /* WHEN A PROPERTY OF THE VIEW CONTROLLER CHANGES, THE FILTER COMBO BOX
     * MUST SHOW THE ROOT GROUP OF THE CURRENT TREE MODEL.
     */
    private class _ViewControllerPropertyListener
            implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent pe) {
            // Because the filter ignores an unchanged group, this call does nothing when the root
            // already matches, which ends a round trip started by the filter listener.
            getFilterController().setSelectedCollectionsGroup(
                    getViewController().getCurrentTreeModel().getRootCollectionsGroup());
        }
    }
    
    private void _init(
            MOMCAbstractCollectionsContainerController viewController,
            MOMCAbstractFilterComboBoxController filterController) {
        // Both listeners must exist before the setters run, since each setter registers one, and
        // the view controller is set first because setFilterController reads it.
        _viewControllerListener = new _ViewControllerPropertyListener();
        _selectedCollectionsGroupListener =
                new _SelectedCollectionsGroupListener();
        setViewController(viewController);
        setFilterController(filterController);
    }
}
