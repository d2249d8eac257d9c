package com.dalnefen.merlin.client.m5ListUI;

import com.dalnefen.merlin.core.MOMCRecordFieldValueAuthorityInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;
import javax.swing.text.Document;

/**
 * Wrapper for a single table cell  editor for a specific type of field
 * value; used to setup editor for use in the tables.
 */
public class MOMCRecordTableCellEditor implements TableCellEditor {

    // Instance Variables
    private DefaultCellEditor _wrappedEditor;
    private Border _editableCellBorder;

    /**
     * Private base-class implementation of a cell editor for
     * editor component sub-classes of
     * MOMCAbstractEditorWithPopup; this class is
     * used for setup of the outer-most component being used in
     * the editing process to get semi-consistent behavior.
     *
     * @see MOMCAbstractEditorWithPopup
     */
    private static class _FieldWithPopupCellEditor
          extends DefaultCellEditor {

        // Instance Variables
        private boolean _didCommitValue;
        private MOMCAbstractEditorWithPopup _fieldEditor;
        private Object _intialValue;

        /**
         * Init the component for the given popup editor.
         *
         * @exception NullPointerException if popupEditor is null.
         */
        public _FieldWithPopupCellEditor(
              final MOMCAbstractEditorWithPopup popupEditor) {
            // The text field only satisfies the superclass constructor; editorComponent and
            // delegate are replaced right after, so it is never shown.
            super(new JTextField());
            _fieldEditor = popupEditor;

            // Hookup editor
            editorComponent = popupEditor;
            // Editing starts on a double click, matching the other wrappers here.
            clickCountToStart = 2;
            delegate = new EditorDelegate() {

                public void setValue(Object value) {
                    _fieldEditor.setValue(value);
                }

                public Object getCellEditorValue() {
                    return _fieldEditor.getValue();
                }

                // Marks that the popup editor committed by firing an action, which lets subclasses
                // skip a second commit in stopCellEditing.
                public void actionPerformed(ActionEvent ae) {
                    _didCommitValue = true;
                    super.actionPerformed(ae);
                }
            };
            popupEditor.addActionListener(delegate);
        }

    // Overridden/Super Methods
        /**
         * Overridden to remember the initial value and to reset the
         * commit flag for the new editing session.
         */
        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int column) {
            // Reset commit flag for the new editing session
            _intialValue = value;
            // The flag is cleared for each new editing session so an earlier commit does not carry
            // over.
            _didCommitValue = false;
            return super.getTableCellEditorComponent(table,  value,
                                                     isSelected, row,
                                                     column);
        }

        /**
         * Return a flag to indicate whether the current value
         * has been committed yet.
         */
        public boolean didCommitValue() {
            return _didCommitValue;
        }

        /**
         * Overridden to also set the cell-editor's value to null
         * in order to release any object references.
         */
        public boolean stopCellEditing() {
            boolean retVal = super.stopCellEditing();
            // The value is cleared only after the superclass has stopped editing and read the
            // final value; clearing first would lose the edit.
            delegate.setValue(null);
            return retVal;
        }

        /**
         * Overridden to release the value's references when editing is cancelled too.
         */
        public void cancelCellEditing() {
            super.cancelCellEditing();
            delegate.setValue(null);
        }
    }

    /**
     * Wrapper class for editor components of class,
     * MOMCKeywordEditorWithPopup.
     */
    private static class _KeywordCellEditor
          extends _FieldWithPopupCellEditor {
        /**
         * Init the receiver for editing of the given
         * kwEditor.
         *
         * @exception NullPointerException if kwEditor is null.
         */
        public _KeywordCellEditor(MOMCKeywordEditorWithPopup kwEditor) {
            super(kwEditor);
        }
    }

    /**
     * Specialized cell editor wrapper for auto-completion table
     * editors.
     */
    private static class _AutoCompleteCellEditor extends
          _FieldWithPopupCellEditor {
        /**
         * Init the receiver for editing of the given
         * auto-complete editor.
         *
         * @exception NullPointerException if editor is null.
         */
        public _AutoCompleteCellEditor(MOMCAutoCompleteEditorWithPopup
                                       editor) {
            super(editor);
        }

        /**
         * Overridden to ensure that changes made with
         * table/cell editors make it into the auto-complete editors
         * current selection value.
         * <p>
         * The only way to do this is to access the
         * internal editor component and commit its
         * values, if it hasn't been automatically set
         * at the time of the call.
         */
        public boolean stopCellEditing() {
            // Commit pending edits if the value hasn't been committed yet
            if ( ! didCommitValue() ) {
                ((MOMCAutoCompleteEditorWithPopup)
                      getComponent()).commitEdits();
            }
            return super.stopCellEditing();
        }
    }

    /**
     * Specialized cell editor wrapper for date-time table editors.
     */
    private static class _SubjectDateCellEditor
          extends DefaultCellEditor {

        /**
         * Init the receiver for editing of the given
         * subject date editor.
         *
         * @exception NullPointerException if editor is null.
         */
        public _SubjectDateCellEditor(
              final MOMCTableSubjectDateEditor editor) {
            super(new JTextField());

            // Remove renderer customization
            editor.setForeground(null);
            editor.setBackground(null);
            editor.setFont(null);

            // Hookup editor
            editorComponent = editor;
            clickCountToStart = 2;
            delegate = new EditorDelegate() {
                public void setValue(final Object value) {
                    // The value is applied on a later event-queue pass, after the editor component
                    // has been installed in the table; getCellEditorValue read before then still
                    // returns the previous value.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            editor.setValue(value);
                        }
                    });
                }

                public Object getCellEditorValue() {
                    return editor.getValue();
                }
            };
            editor.addActionListener(delegate);
        }
    }

    /**
     * Specialized cell editor wrapper for table editors
     * of class, MOMCAbstractTableFormattedValueEditor.
     */
    private static class _FormattedValueCellEditor
          extends DefaultCellEditor {

        /**
         * Init the receiver for editing of the given
         * field value.
         *
         * @exception NullPointerException if editor is null.
         */
        public _FormattedValueCellEditor(final
                                         MOMCAbstractTableFormattedValueEditor editor) {
            super(new JTextField());

            // Remove renderer customization
            editor.setForeground(null);
            editor.setBackground(null);
            editor.setFont(null);

            // Hookup editor
            editorComponent = editor;
            clickCountToStart = 2;
            delegate = new EditorDelegate() {
                public void setValue(final Object value) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            editor.setValue(value);
                        }
                    });
                }

                public Object getCellEditorValue() {
                    return editor.getValue();
                }
            };
            editor.addActionListener(delegate);
        }
    }

    /**
     * Specialized cell editor for editor components of class,
     * MOMCTableTextEditor.
     */
    private static class _TextComponentCellEditor
          extends DefaultCellEditor {
        
        /**
         * Init the receiver to edit with the given text
         * area; wrap the editor in a scroll pane that never
         * shows scroll bars.
         */
        public _TextComponentCellEditor(
              final MOMCTableTextEditor textArea) {
            super(new JTextField());

            // Remove renderer customization
            textArea.setForeground(null);
            textArea.setBackground(null);
            textArea.setFont(null);

            /* Wrap in scroll pane to make sure the table
            cell is editable but does not have a scroll
            bar
            */
            // Get scroller to forward requestFocus()
            // to our editor; this is part of the single-click
            // editing mechanism declared in
            // BasicTableUI::typeAheadKeyEventBindings
            JScrollPane scrollPane = new JScrollPane(textArea) {
                public void requestFocus() {
                    JViewport vp = getViewport();
                    if ( vp != null ) {
                        Component view = vp.getView();
                        if ( view != null ) {
                            view.requestFocus();
                        }
                    }
                }
            };
            // Scroll bars are never shown; the cell stays editable while the text area scrolls
            // only by caret movement.
            scrollPane.setHorizontalScrollBarPolicy(
                  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setVerticalScrollBarPolicy(
                  ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

            /* Eliminate rendered view properties from display
            */
            JViewport vp = scrollPane.getViewport();
            vp.setForeground(null);
            vp.setBackground(null);
            vp.setFont(null);

            // Hook scroller into editor container
            editorComponent = scrollPane;
            clickCountToStart = 2;
            delegate = new EditorDelegate() {

                private Document _stockDocument;
                private MOMCRecordFieldValueAuthorityInterface
                      _fva;

                public void setValue(Object value) {
                    // A field-value authority value means the text area edits the authority's
                    // document directly and is registered as its displayer.
                    if ( value instanceof
                          MOMCRecordFieldValueAuthorityInterface ) {
                        // Store fva; show its document in the
                        // text area; add display as FVA observer
                        _fva=
                              (MOMCRecordFieldValueAuthorityInterface)
                              value;
                        // The text area's own document is saved once, before the first swap, so it
                        // can be restored later.
                        if ( _stockDocument == null ) {
                            _stockDocument = textArea.getDocument();
                        }
                        textArea.setDocument(
                              _fva.getFieldValueDocument());
                        _fva.addFieldDisplayer(textArea);
                    }
                    else {
                        // Reset text area to stock document;
                        // remove display as FVA observer;
                        // set value to ""
                        if ( _fva != null ) {
                            _fva.removeFieldDisplayer(textArea);
                            textArea.setDocument(_stockDocument);
                            value = null;
                        }

                        _fva = null;
                        String valueStr = "";
                        if ( value != null ) {
                            valueStr = value.toString();
                        }
                        textArea.setText(valueStr);
                    }
                }

                /**
                 * Overridden to return the
                 * field-value-authority when editing is in
                 * progress.
                 */
                public Object getCellEditorValue() {
                    // While an authority is active its object is the cell value; otherwise the
                    // plain text is.
                    return (_fva != null) ? _fva
                          : textArea.getText();
                }
            };
            textArea.addActionListener(delegate);
        }

        /**
         * Overridden to reset the receiver's fva.
         */
        public boolean stopCellEditing() {
            boolean retVal = super.stopCellEditing();
            // Resetting with null after stopping detaches the text area from the authority and
            // empties it for the next session.
            delegate.setValue(null);
            return retVal;
        }

        /**
         * Overridden to reset the receiver's fva.
         */
        public void cancelCellEditing() {
            super.cancelCellEditing();
            delegate.setValue(null);
        }
    }

// Initing
    /**
     * Init the receiver to wrap a cell editor suited to the given
     * editor component; the editor component is given the table's
     * font and colors and an editable-cell border while editing.
     *
     * @exception IllegalArgumentException for unsupported editor
     * component classes.
     */
    public MOMCRecordTableCellEditor(JComponent editorComp)
          throws IllegalArgumentException {
        _init(editorComp);
    }

    /**
     * Return the value of the editable cell border property.
     *
     * @see #_init
     */
    public Border getEditableCellBorder() {
        if (_editableCellBorder == null) {
            // The default border is a dark grey line, RGB 64,64,64, created once and cached
            // through the setter.
            setEditableCellBorder(new LineBorder(new Color(64, 64, 64)));
        }
        return _editableCellBorder;
    }

    /**
     * Set the value of the editable cell border property.
     *
     * @see #getEditableCellBorder
     */
    public void setEditableCellBorder(Border border) {
        _editableCellBorder = border;
    }

// Wrapper implementation of TableCellEditor
    public void addCellEditorListener(CellEditorListener l) {
        getCellEditor().addCellEditorListener(l);
    }

    public void cancelCellEditing() {
        getCellEditor().cancelCellEditing();
    }

    public Object getCellEditorValue() {
        return getCellEditor().getCellEditorValue();
    }

    public boolean isCellEditable(EventObject anEvent) {
        boolean retVal = getCellEditor().isCellEditable(anEvent);
        return retVal;
    }

    public void removeCellEditorListener(CellEditorListener l) {
        getCellEditor().removeCellEditorListener(l);
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return getCellEditor().shouldSelectCell(anEvent);
    }

    public boolean stopCellEditing() {
        return getCellEditor().stopCellEditing();
    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column) {

        // Just pass everything along to our cell editor
        JComponent retVal =
              (JComponent)
              getCellEditor().getTableCellEditorComponent(table,
                                                          value,
                                                          isSelected,
                                                          row,
                                                          column);

        // Make sure font, and colors match table
        retVal.setFont(table.getFont());
        retVal.setForeground(table.getForeground());
        retVal.setBackground(table.getBackground());

        // Make sure a border exists so that we can tell we're editing
        retVal.setBorder(getEditableCellBorder());

        // Check-boxes use the table's selection background
        if (JCheckBox.class.isInstance(retVal)) {
            // Check boxes override the plain background set above with the selection background.
            retVal.setBackground(table.getSelectionBackground());
        }

        return retVal;
    }

// Factory Methods
    /**
     * Create and return the type of (wrapped) cell editor used to
     * edit the given component subclass; editor components of
     * unsupported classes cause an exception.
     * <p>
     * This method is called from _init; its functionality
     * could easily be changed if a custom component
     * required on-the-table-editing support.
     *
     * @exception IllegalArgumentException for unsupported editor
     * component classes.
     */
    protected DefaultCellEditor createCellEditorForComponent(
          JComponent editorComp)
          throws IllegalArgumentException {

        // Order matters: more specific editor classes are tested before the generic Swing ones,
        // and a subclass must come before any class it extends.
        if ( MOMCAutoCompleteEditorWithPopup.class
              .isInstance(editorComp) ) {
            return new _AutoCompleteCellEditor(
                  (MOMCAutoCompleteEditorWithPopup) editorComp);
        }
        else if (MOMCKeywordEditorWithPopup.class
              .isInstance(editorComp) ) {
            return new _KeywordCellEditor(
                  (MOMCKeywordEditorWithPopup)
                  editorComp);
        }
        else if ( MOMCTableSubjectDateEditor.class
              .isInstance(editorComp) ) {
            return new _SubjectDateCellEditor(
                  (MOMCTableSubjectDateEditor) editorComp);
        }
        else if ( MOMCAbstractTableFormattedValueEditor.class
              .isInstance(editorComp) ) {
            return new _FormattedValueCellEditor(
                  (MOMCAbstractTableFormattedValueEditor) editorComp);
        }
        else if ( MOMCTableTextEditor.class.isInstance(editorComp) ) {
            return new _TextComponentCellEditor(
                  (MOMCTableTextEditor) editorComp);
        }
        else if ( JCheckBox.class.isInstance(editorComp) ) {
            return new DefaultCellEditor((JCheckBox) editorComp);
        }
        else if ( JComboBox.class.isInstance(editorComp) ) {
            return new DefaultCellEditor((JComboBox) editorComp);
        }
        else if ( JTextField.class.isInstance(editorComp) ) {
            return new DefaultCellEditor((JTextField) editorComp);
        }
        else {
            // A null component also reaches this branch and is reported as class null.
            String className = null;
            if ( editorComp != null ) {
                className = editorComp.getClass().getName();
            }
            throw new IllegalArgumentException(
                  "Editors of class, " + className +
                  ", are not supported.");
        }
    }

// Accessing
    /**
     * Return the wrapped cell editor.
     */
    protected DefaultCellEditor getCellEditor() {
        return _wrappedEditor;
    }

    /**
     * Set the wrapped cell editor.
     */
    protected void setCellEditor(DefaultCellEditor wrappedEditor) {
        _wrappedEditor = wrappedEditor;
    }

    /**
     * Initialize  the cell  editor with  the appropriate  component
     * editor for  the wrapped  cell editor;  throw an  exception for
     * unsupported editorComps.
     *
     * @exception IllegalArgumentException for unsupported editor
     * component classes.
     *
     * @see #createCellEditorForComponent
     */
    private void _init(JComponent editorComp)
          throws IllegalArgumentException {

        setCellEditor(createCellEditorForComponent(editorComp));
    }
}
