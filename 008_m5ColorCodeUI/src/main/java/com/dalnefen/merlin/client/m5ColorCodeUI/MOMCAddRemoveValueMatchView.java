/*
 * Builds the add/remove panel for the value-match conditions of a color code field. The
 * constructor stores the MOMCValueMatchModel, makes a MOMCReorderableItemList over that model the
 * editor view, and wraps the panel in an empty border. The header text and the button tooltips
 * pass through the realm's localizer. headerPanel lazily supplies a ListHeaderPanel whose three
 * column headings use the same grid columns as the item rows: shape in column 0, matched value in
 * column 1 and the whole-word flag in column 2.
 */
package com.dalnefen.merlin.client.m5ColorCodeUI;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemAddRemovePanel;
import com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemList;
import com.dalnefen.views.MODiscreteLineBorder;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class MOMCAddRemoveValueMatchView extends MOMCReorderableItemAddRemovePanel {

    //*************************  Class Variables  ****************************

    public static final String ADD_TOOLTIP = "Add condition";

    public static final String MATCH_WHOLE_WORDS_TOOLTIP = "Match only whole words when checked.";

    public static final String VALUE_MATCH_HEADER = "Colors for Field";

    public static final String VALUE_MATCH_TOOLTIP = "Value to match in order to display color.";

    public static final String REMOVE_TOOLTIP = "Remove condition";

    //*****************************  Constructors  ***************************

    /**
     * Constructs an instance of MOMCAddRemoveValueMatchView.
     * 
     * @param uiRealm a UI realm for this view.
     * @param valueMatchModel a value macth model to be managed by this view.
     **/
    public MOMCAddRemoveValueMatchView(MOUIRealm uiRealm, MOMCValueMatchModel valueMatchModel) {
        super(uiRealm);
        // _init runs after super(uiRealm) so that uiRealm() is already available when the list is
        // created and when text is localized.
        this._init(valueMatchModel);

    }

    //******************************  Methods  *******************************


    /**
     * @return the model managed by this view.
     **/
    public MOMCValueMatchModel getValueMatchModel() {
        return _model;
    }


    /**
     * @see com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemAddRemovePanel#getAddButtonResponderAction()
     **/
    public MOResponderAction getAddButtonResponderAction() {
        return null;
    }


    /**
     * @see com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemAddRemovePanel#getAddButtonToolTip()
     **/
    public String getAddButtonToolTip() {

        return this.uiRealm().localizer().localize(this, ADD_TOOLTIP);
    }


    /**
     * @see com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemAddRemovePanel#getRemoveButtonResponderAction()
     **/
    public MOResponderAction getRemoveButtonResponderAction() {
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

        return this.uiRealm().localizer().localize(this, VALUE_MATCH_HEADER);
    }


    /**
     * Creates and returns the list view  to be managed by this view.
     * @return the list view  to be managed by this view.
     **/
    public MOMCReorderableItemList createList() {
        // Reads getValueMatchModel(), so _model must already be set, which _init does before
        // calling this. Every row cell is sized 24 by 24.
        MOMCReorderableItemList retVal =
            new MOMCReorderableItemList(this.uiRealm(), this.getValueMatchModel());

        retVal.setCellSize(new Dimension(24, 24));
        return retVal;
    }


    /**
     * @see MOMCAddRemoveValueMatchView#createList
     **/
    public MOMCReorderableItemList getListView() {
        return (MOMCReorderableItemList) this.getEditorView();
    }


    /**
     * @see com.dalnefen.merlin.client.views.reorderableitem.MOMCReorderableItemAddRemovePanel#headerPanel()
     **/
    public JComponent headerPanel() {
        // Built on the first call and cached in _header, so every later call returns the same
        // header instance.
        if (_header == null) {
            _header = new ListHeaderPanel(this.uiRealm());
        }
        return _header;
    }

    
    /**
     * Requests that focus be set to the receiver.  If the receiver cannot be
     * made focused, the request is ignored.
     **/
    public void requestFocus() {
        // The panel itself is made non-focusable in _init, so focus is handed to the list view.
        // The null check covers a call made before _init has set the editor view.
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

        // The insets are 0 at the top, 2 on the left, 6 at the bottom and 8 on the right. _init
        // applies them as a plain EmptyBorder around the whole panel.
        return new Insets(0, 2, 6, 8);

    }


    /**
     * Initializes this view.
     * @param valueMatchModel
     **/
    private void _init(MOMCValueMatchModel valueMatchModel) {
        // The model must be stored before createList runs on the next lines, because createList
        // builds the list from getValueMatchModel().
        this._model = valueMatchModel;

        this.setFocusable(false);
        this.setEditorView(this.createList());
        this.setBorder(new EmptyBorder(this.createTitledBorderInsets()));
    }

    
    //****************************  Instance Variables  *************************

    private MOMCValueMatchModel _model;

    /**
     * Stays null until headerPanel is first called.
     */
    private ListHeaderPanel  _header;

    /**
     * A panel for displaying list headings above the list.
     *
     **/
    public static class ListHeaderPanel extends JPanel {

        public ListHeaderPanel(MOUIRealm uiRealm) {
            super();

            // All three labels are added inside this try. If getStyleForPath throws
            // MOStyleException, the stack trace is printed and the panel keeps only its border,
            // with no headings.
            try {
                _realm = uiRealm;
                _style = MOStyleManager.sharedStyleManager().
                            getStyleForPath("label.heading.valuematch");

                this.setBackground(null);
                this.setOpaque(false);

                this.setLayout(new GridBagLayout());
                this.setFocusable(false);
                // The header is disabled and non-focusable so it shows column titles without
                // taking input or focus.
                this.setEnabled(false);

                this.setBorder(new MODiscreteLineBorder(null, 1.0f, 2));

                // Blank placeholder above the shape column
                JLabel label = new JLabel();

                // The blank label reserves a 16 by 16 cell above the shape column, so the text
                // headings start where the item names start.
                label.setPreferredSize(new Dimension(16, 16));

                this.add(this.configureComponent(label), this.getConstraintsForShape());
                label = new JLabel(this.localize("value match"));
                label.setToolTipText(MOMCAddRemoveValueMatchView.VALUE_MATCH_TOOLTIP);
                this.add(this.configureComponent(label), this.getConstraintsForName());

                label = new JLabel(this.localize("whole?"));
                label.setToolTipText(MOMCAddRemoveValueMatchView.MATCH_WHOLE_WORDS_TOOLTIP);
                this.add(this.configureComponent(label), this.getConstraintsForMatchWholeWords());
            }
            catch (MOStyleException se) {
                se.printStackTrace();
            }
            // _style is only needed while the three labels are configured above. Clearing it means
            // any later configureComponent call skips style registration.
            _style = null;
        }


        /**
         * Every heading component is made non-focusable and disabled. It is added to the style
         * only while _style is set, which happens only during construction.
         */
        protected JComponent configureComponent(JComponent comp) {
            comp.setFocusable(false);
            comp.setEnabled(false);
            if (_style != null) {
                _style.addComponent(comp);
            }
            return comp;
        }

        protected String localize(String text) {
            return this._realm.localizer().localize(this, text);
        }

        protected Object getConstraintsForName() {
            GridBagConstraints retVal = new GridBagConstraints();

            // These values match MOMCAbstractModelItemContainer.getNameConstraints: column 1, an
            // 8-pixel left inset and weight 1.0. The heading therefore lines up over the item
            // names and this column takes up any extra width.
            retVal.gridx = 1;
            retVal.gridy = 0;
            retVal.gridwidth = 1;
            retVal.gridheight = 1;
            retVal.fill = GridBagConstraints.BOTH;
            retVal.insets.top = 0;
            retVal.insets.left = 8;
            retVal.insets.bottom = 0;
            retVal.insets.right = 0;
            retVal.ipadx = 0;
            retVal.ipady = 0;
            retVal.anchor = GridBagConstraints.LINE_START;
            retVal.weightx = 1.0;
            retVal.weighty = 1.0;
            return retVal;
        }

        protected Object getConstraintsForMatchWholeWords() {
            GridBagConstraints retVal = new GridBagConstraints();

            // The third column has 4-pixel insets on each side and zero weight, so it keeps the
            // preferred width of the "whole?" label.
            retVal.gridx = 2;
            retVal.gridy = 0;
            retVal.gridwidth = 1;
            retVal.gridheight = 1;
            retVal.fill = GridBagConstraints.BOTH;
            retVal.insets.top = 0;
            retVal.insets.left = 4;
            retVal.insets.bottom = 0;
            retVal.insets.right = 4;
            retVal.ipadx = 0;
            retVal.ipady = 0;
            retVal.anchor = GridBagConstraints.LINE_START;
            retVal.weightx = 0.0;
            retVal.weighty = 0.0;
            return retVal;
        }

        protected GridBagConstraints getConstraintsForShape() {
            GridBagConstraints retVal = new GridBagConstraints();

            // These values match MOMCAbstractModelItemContainer.getShapeSelectorConstraints:
            // column 0, a 4-pixel left inset and no weight, so the placeholder sits directly above
            // each row's shape selector.
            retVal.gridx = 0;
            retVal.gridy = 0;
            retVal.gridwidth = 1;
            retVal.gridheight = 1;
            retVal.fill = GridBagConstraints.BOTH;
            retVal.insets.top = 0;
            retVal.insets.left = 4;
            retVal.insets.bottom = 0;
            retVal.insets.right = 0;
            retVal.ipadx = 0;
            retVal.ipady = 0;
            retVal.anchor = GridBagConstraints.LINE_START;
            retVal.weightx = 0.0;
            retVal.weighty = 0.0;
            return retVal;
        }

        private MOUIRealm _realm;

        private MOStyleInterface _style;
    }


}
