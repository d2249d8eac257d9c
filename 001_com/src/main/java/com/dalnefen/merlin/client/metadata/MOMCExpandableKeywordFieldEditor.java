package com.dalnefen.merlin.client.metadata;

import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.util.MOStringUtilities;
import com.dalnefen.views.MOPopupTriggerButton;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
    MOMCExpandableKeywordFieldEditor is the 'correct' editor to use
    for keyword fields.  It automatically converts input to upper
    case (using a text document instance to filter events), and
    is able to show a keyword editor drop down window.
*/
public class MOMCExpandableKeywordFieldEditor extends MOMCExpandableFieldEditor
{
	/***********************  Public Methods ********************/
    /**
        Constructs a new <code>MOMCExpandableKeywordFieldEditor</code>.
    */
    public MOMCExpandableKeywordFieldEditor()
    {
        _init();
    }
    
    /**
        Returns the <MOPopupTriggerButton> associated with the
        receiver.
    */
    public MOPopupTriggerButton getPopupTrigger()
    {
        if (_popupTrigger == null) {
            _popupTrigger = createPopupTrigger();
        }
        return _popupTrigger;
    }    

    /**
        @see MOMCEditabilityAuthorityOwnerInterface
    */
    public void setWindowController(MOMCDatabaseViewWindowControllerInterface winController)
    {
        MOMCDatabaseViewWindowControllerInterface oldWinController = this.getWindowController();
        super.setWindowController(winController);
        // A new controller is built only when the window controller actually changes.
        if (oldWinController == null || oldWinController.equals(winController) == false) {
            if (oldWinController != null) {
                _keywordFieldController = null;
            }
            if (winController != null) {
                _keywordFieldController = new _KeywordFieldController(winController,
                                                                 this,
                                                                 getPopupTrigger());
            }
        }
    }

    /**
        @see MOMCMetadataFieldEditorInterface
    */
    public Component getOptionalEditorControl()
    {
        return getPopupTrigger();
    }

    /**
       Overridden so that returned value is homogonous to what is displayed
       on screen (any leading/trailing white space is trimmed).
       
    */
    public Object getValue()
    {
        Object retVal = super.getValue();

        if (retVal instanceof String) {
            retVal = (Object)MOStringUtilities.trim(((String)retVal));
        }
        return retVal;
    }

    /**
       Overriden to convert the value to trimmed upper case before it is
       stored.
    */
    public void setValue(Object value)
    {
        // Upper-cases and trims before storing, so getValue returns what the document shows.
        if (value != null) {
            value = value.toString().toUpperCase();
            value = (Object )MOStringUtilities.trim((String)value);
        }
        // Throws NullPointerException if no window controller has been set, because the keyword
        // controller is only created in setWindowController.
        _keywordFieldController.setInitialValue(value);
        super.setValue(value);
    }

    /**
        @see MOMCMetadataFieldEditorInterface
    */
    public void setValueIsEditable(boolean flag)
    {
        super.setValueIsEditable(flag);
        MOPopupTriggerButton popupTrigger = getPopupTrigger();

        if (popupTrigger != null) {
            popupTrigger.setVisible(flag);
            popupTrigger.setEnabled(shouldEnablePopupTrigger());
        }
    }

    /**
        Performs configureKeyBindings processing.
        @see javax.swing.text.JTextComponent
    */
    protected void configureKeyBindings()
    {
        super.configureKeyBindings();
        int  mapType            = JComponent.WHEN_FOCUSED;
        String transferFocusCmd = "transferFocus";
        // Enter moves focus to the next component instead of inserting a newline, which also
        // triggers the focus-loss commit.
        getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
                                 transferFocusCmd);
        getActionMap().put(transferFocusCmd, 
                           new AbstractAction()
                            {
                                public void actionPerformed(ActionEvent ae)
                                {
                                    MOMCExpandableKeywordFieldEditor.this.transferFocus();
                                }
                            });
    }

    /**
        Creates an instance of <MOPopupTriggerButton> to be associated
        with the receiver.
    */
    protected  MOPopupTriggerButton createPopupTrigger()
    {
        MOPopupTriggerButton retVal = new MOPopupTriggerButton();
        return retVal;
    }

    /**
        Returns <code>true</code> if the receiver should unhide it's
        trigger button popup.
    */
    protected boolean shouldEnablePopupTrigger()
    {
        return confirmEditability(isValueEditable());
    }

    /**
        Returns <code>true</code> of the value in the receiver
        varies from the original value which was put in by the
        client.
    */
    protected boolean didChange()
    {
        return _didChange;
    }

    /**
        Records whether the value in the receiver varies from the
        original value.
    */
    protected void setDidChange(boolean flag)
    {
        // Unlike the superclass, a change only revalidates the menus and fires no action event.
        if (flag != _didChange) {
            _didChange = flag;
            if (flag) {
                validateMenuItems();
            }
        }
    }

    /*************************** Private EventListener class definitions ***********************/

    private class _EditorDocument extends javax.swing.text.DefaultStyledDocument
    {
        public _EditorDocument()
        {
        }

        public void insertString(int offs, String text, AttributeSet attrs)
            throws BadLocationException
        {
            String name = MOMCExpandableKeywordFieldEditor.this.getName();
            // Text identical to the component name by reference is inserted as is; everything else
            // is upper-cased.
            if (text != null && text != name) {
                text = text.toUpperCase();
            }
            super.insertString(offs, text, attrs);
        }
    }

    private class _KeywordFieldController extends MOMCAbstractKeywordFieldController
    {
        public _KeywordFieldController(MOMCDatabaseViewWindowControllerInterface winController,
                                       JTextComponent                              editor,
                                       MOPopupTriggerButton popupTrigger)
        {
            super(winController, editor, popupTrigger);
        }
        public Object getValue()
        {
            return MOMCExpandableKeywordFieldEditor.this.getValue();
        }
        public void setValue(Object value)
        {
            MOMCExpandableKeywordFieldEditor.this.setValue(value);
        }
    }

    /**************************  Private Methods **************************/

    private void _init()
    {
        // Replacing the document makes all typed and inserted text pass through the upper-casing
        // insertString.
        setDocument(new _EditorDocument());
        configureKeyBindings();
    }

    

    /************************************** Data Members **************************/
    private _KeywordFieldController   _keywordFieldController;
    private MOPopupTriggerButton _popupTrigger;
    private boolean           	 _didChange;
    
    
}
