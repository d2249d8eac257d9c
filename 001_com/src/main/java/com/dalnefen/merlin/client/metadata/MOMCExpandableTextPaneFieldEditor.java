package com.dalnefen.merlin.client.metadata;

import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCEditabilityAuthorityOwnerInterface;
import com.dalnefen.merlin.client.views.MOMCFieldAutoCompleteDatabase;
import com.dalnefen.merlin.core.MOMCFieldSchemaInterface;
import com.dalnefen.views.MOPopupTriggerButton;

import java.awt.Component;

/**   MOMCExpandableTextPaneFieldEditor extends the behaviour of
      <MOMCExpandableFieldEditor>.  The most notable differences
      are that:
 
      -- User entry is not normalized to upper case, like keyword fields
         which extend MOMCExpandableFieldEditor.
      -- An auto-complete popup controller offers existing values
         for the field.

*/
public class MOMCExpandableTextPaneFieldEditor
    extends MOMCExpandableFieldEditor
    implements MOMCMetadataFieldEditorInterface, MOMCEditabilityAuthorityOwnerInterface, MOMCAutoCompleteProviderInterface
{

	/**************************  Public methods *************************/

    /**
        Constructs a new <code>MOMCExpandableTextPaneFieldEditor</code>.
    */
    public MOMCExpandableTextPaneFieldEditor()
    {
        _init();
    }
    
    /**
        @see MOMCEditabilityAuthorityOwnerInterface
    */
    public void setWindowController(MOMCDatabaseViewWindowControllerInterface winController)
    {
        MOMCDatabaseViewWindowControllerInterface oldWinController = getWindowController();
        super.setWindowController(winController);
        // A new auto-complete controller is created only on a real window-controller change and
        // takes the current field schema.
        if (oldWinController == null || oldWinController.equals(winController) == false) {
            if (oldWinController != null) {
                _popupController = null;
            }
            if (winController != null) {
                _popupController = new MOMCMetadataAutoCompletePopupController(winController.uiRealm(), this);
                _popupController.setFieldSchema(getFieldSchema());
            }
        }
    }

    /**
        Returns the <MOPopupTriggerButton> associated with the
        receiver.
    */
    public MOPopupTriggerButton getAutoCompletePopupTrigger()
    {
        // Throws NullPointerException until a window controller has been set.
        return getPopupController().getPopupTrigger();
    }

    /**
        @see MOMCMetadataFieldEditorInterface
    */
    public boolean hasOptionalEditorControl()
    {
        return _hasPopupTrigger;
    }

    /**
        @see MOMCMetadataFieldEditorInterface
    */
    public void setHasOptionalEditorControl(boolean hasControl)
    {
        _hasPopupTrigger = hasControl;
        updatePopupTriggerState();
    }

    /**
        Returns the field autocomplete database associated with the receiver,
        which holds the values offered as choices when editing the field.
    */
    public MOMCFieldAutoCompleteDatabase getFieldAutoCompleteDatabase()
    {
        return getPopupController().getFieldAutoCompleteDatabase();
    }

    /**
        Sets the field autocomplete database assocated with
        the receiver, see getFieldAutoCompleteDatabase documentation for more.
        @see #getFieldAutoCompleteDatabase
    */
    public void setFieldAutoCompleteDatabase(MOMCFieldAutoCompleteDatabase db)
    {
        getPopupController().setFieldAutoCompleteDatabase(db);
    }

    /**
       @see MOMCMetadataFieldEditorInterface
    */
    public void setFieldSchema(MOMCFieldSchemaInterface schema)
    {
        MOMCFieldSchemaInterface oldSchema = getFieldSchema();

        super.setFieldSchema(schema);

        if (oldSchema == null || oldSchema.equals(schema) == false) {
            MOMCMetadataAutoCompletePopupController pc = getPopupController();

            // Before a window controller is set there is no popup controller, and
            // setWindowController applies the schema later.
            if (pc != null) {
                pc.setFieldSchema(schema);
            }
        }
    }

    /**
        @see MOMCMetadataFieldEditorInterface
    */
    public void setValueIsEditable(boolean flag)
    {
        super.setValueIsEditable(flag);
        updatePopupTriggerState();
    }

    /**
        @see MOMCMetadataFieldEditorInterface
    */
    public Component getOptionalEditorControl()
    {
        return getPopupController().getPopupTrigger();
    }

    /**
        Returns the popup controller which is responsible for
        showing the drop down window containing values which are already
        associated with the text field.
    */
    protected MOMCMetadataAutoCompletePopupController getPopupController()
    {
        return _popupController;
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
        Updates the visibility and enabled state of the drop down window
        trigger button.
    */
    protected void updatePopupTriggerState()
    {
        MOMCMetadataAutoCompletePopupController pc = getPopupController();
        MOPopupTriggerButton popupTrigger = (pc != null) ? pc.getPopupTrigger() : null;
        if (popupTrigger != null) {
            // The trigger is shown only for editable values and enabled only when the authority
            // permits editing, both subject to hasOptionalEditorControl.
            popupTrigger.setVisible(isValueEditable() && hasOptionalEditorControl());
            popupTrigger.setEnabled(shouldEnablePopupTrigger() && hasOptionalEditorControl());
        }        
    }
    /***********************  Private methods ***************************/

    private void _init()
    {
    }
    
    /*************************  Data members ****************************/

    private boolean                            _hasPopupTrigger = true;
    private MOMCMetadataAutoCompletePopupController _popupController;

}
