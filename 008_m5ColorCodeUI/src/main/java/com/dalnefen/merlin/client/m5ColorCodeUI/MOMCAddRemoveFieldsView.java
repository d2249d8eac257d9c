package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemAddRemovePanel;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemList;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

public class MOMCAddRemoveFieldsView extends MOMCReorderableItemAddRemovePanel {

    //*************************  Class Variables  ****************************

    public static final String ADD_TOOLTIP = "Add color code field";

    public static final String COLOR_CODE_FIELDS_HEADER = "Color Code Fields";

    public static final String REMOVE_TOOLTIP = "Remove color code field";


    //*****************************  Constructors  ***************************

    /**
     * Constructs an instance of MOMCAddRemoveFieldsView.
     * @param uiRealm
     * @param model
     **/
    public MOMCAddRemoveFieldsView(MOUIRealm uiRealm, MOMCColorCodeFieldModel model) {
        super(uiRealm);
        this._init(model);

    }

    //******************************  Methods  *******************************


    
    /**
     * @return the model managed by this view.
     **/
    public MOMCColorCodeFieldModel getFieldModel() {
        return _model;
    }


    /**
     * @see com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemAddRemovePanel#getAddButtonResponderAction()
     **/
    public MOResponderAction getAddButtonResponderAction() {
        // A null action means the add button has no responder action supplied by this view.
        return null;
    }


    /**
     * @see com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemAddRemovePanel#getAddButtonToolTip()
     **/
    public String getAddButtonToolTip() {

        // Each tooltip and header constant is the English text and also serves as the localization
        // key.
        return this.uiRealm().localizer().localize(this, ADD_TOOLTIP);
    }


    /**
     * @see com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemAddRemovePanel#getRemoveButtonResponderAction()
     **/
    public MOResponderAction getRemoveButtonResponderAction() {
        // The remove button likewise gets no responder action from this view.
        return null;
    }


    /**
     * @see com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemAddRemovePanel#getRemoveButtonToolTip()
     **/
    public String getRemoveButtonToolTip() {

        return this.uiRealm().localizer().localize(this, REMOVE_TOOLTIP);
    }


    /**
     * @see com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemAddRemovePanel#getHeaderLabelText()
     **/
    public String getHeaderLabelText() {

        return this.uiRealm().localizer().localize(this, COLOR_CODE_FIELDS_HEADER);
    }


    /**
     * Creates and returns the list view  to be managed by this view.
     * @return the list view  to be managed by this view.
     **/
    public MOMCReorderableItemList createList() {
        MOMCReorderableItemList retVal =
            new MOMCReorderableItemList(this.uiRealm(), this.getFieldModel());

        // The list uses 24 by 24 cells.
        retVal.setCellSize(new Dimension(24, 24));
        return retVal;
    }

    /**
     * @see MOMCAddRemoveFieldsView#createList
     **/
    public MOMCReorderableItemList getListView() {
        // The cast assumes the editor view is still the list that _init installed through
        // createList.
        return (MOMCReorderableItemList) this.getEditorView();
    }


    /**
     * Requests that focus be set to the receiver.  If the receiver cannot be
     * made focused, the request is ignored.
     **/
    public void requestFocus() {
        // Focus goes to the list, because this panel itself is not focusable.
        final Component c = this.getEditorView();

        if (c != null) {
            c.requestFocus();
        }
    }

    /**
     * Returns the insets to be used for the titled border
     * for this view.
     * @return the insets to be used for the titled border.
     **/
    protected Insets createTitledBorderInsets() {

        // The insets are top 0, left 4, bottom 2, right 0. This view does not apply them as a
        // border in _init.
        return new Insets(0, 4, 2, 0);

    }


    /**
     * Initializes this view.
     * @param model
     **/
    private void _init(MOMCColorCodeFieldModel model) {
        this._model = model;

        this.setFocusable(false);
        // The model must be assigned first, because createList reads it through getFieldModel.
        this.setEditorView(this.createList());
    }

    

    //****************************  Instance Variables  *************************

    private MOMCColorCodeFieldModel _model;

}
