/*
 * Presents the "Fields" preferences pane, whose panel is a custom metadata editor view. It holds
 * the connection and field preferences state passed in at construction, plus an edit id that the
 * controller sets. Focus requests go to the editor view's custom metadata editor.
 */
package com.dalnefen.merlin.client.metadata.custom;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCApplyCancelOkPreferencesPane;
import com.dalnefen.merlin.client.kernel.MOMCPreferencesStateInterface;
import com.dalnefen.merlin.client.kernel.MOMCUnitPreferencesPane;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class MOMCFieldPreferencesPane extends MOMCApplyCancelOkPreferencesPane
{
    //  Constants
    public static final String      PANE_TITLE = "Fields";

    public MOMCFieldPreferencesPane(MOUIRealm realm, MOMCConnectionInterface connection, MOMCFieldPreferencesState state)
    {
        super(realm);

        _init(connection, state);
    }

    /*=====
    Instance Methods : Accessing
    ======*/
    public MOMCConnectionInterface connection()
    {
        return(_connection);
    }

    public MOMCCustomMetadataEditorView getMetadataEditorView()
    {
        // The cast relies on createPanel having built a MOMCCustomMetadataEditorView.
        return((MOMCCustomMetadataEditorView)getPreferencesPanel());
    }

    public Object getIdentifierOfConfigurationToEdit()
    {
        return(_editId);
    }

    public void setIdentifierOfConfigurationToEdit(Object editId)
    {
        _editId = editId;
    }

    /*=====
    Instance Methods : Overridden
    ======*/
    public Icon createIcon()
    {
        ImageIcon   retVal;

        // The path is absolute, so the MOMCUnitPreferencesPane class only supplies the class
        // loader that finds the resource.
        retVal = new ImageIcon(MOMCUnitPreferencesPane.class.getResource("/com/dalnefen/merlin/client/metadata/FieldPrefsIcon.png"));

        return(retVal);
    }


    public JPanel createPanel()
    {
        MOMCCustomMetadataEditorView    retVal;

        retVal = new MOMCCustomMetadataEditorView(uiRealm(), connection());

        return(retVal);
    }

    public MOMCPreferencesStateInterface getState()
    {
        return(_state);
    }

    public void synchronizeState() {}

    public String getName()
    {
        // PANE_TITLE serves as the lookup key for the realm's localizer, with this pane as
        // context.
        return(uiRealm().localizer().localize(this, PANE_TITLE));
    }


    public int getPreferredPosition()
    {
        return(20);
    }


    public Component getInitialFocusComponent()
    {
        // This is the editor inside the panel, not the panel itself.
        return(getMetadataEditorView().customMetadataEditor());
    }


    public void requestFocus()
    {
        // Focus goes straight to the editor inside the panel rather than to the pane.
        getInitialFocusComponent().requestFocus();
    }

    public boolean isResizable()
    {
        return(true);
    }

    private void _init(MOMCConnectionInterface connection, MOMCFieldPreferencesState state)
    {
        _connection = connection;
        // getState returns this object, so the pane and its controller share one state.
        _state = state;
    }

    private MOMCFieldPreferencesState   _state;
    private MOMCConnectionInterface     _connection;
    private Object                      _editId;
}
