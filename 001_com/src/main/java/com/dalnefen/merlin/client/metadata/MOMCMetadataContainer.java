/*
 * A Swing panel that holds one metadata editor view in a BorderLayout. The editor is built lazily
 * on first request and added during construction, so the container's focus handling and every
 * caller of metadataEditor share that same instance.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.app.MOUIRealm;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

public class MOMCMetadataContainer extends JPanel  {

public MOMCMetadataContainer(MOUIRealm realm) {
    super();
    _init(realm);
}
/** Fetches the UI realm this container belongs to. **/
public MOUIRealm uiRealm() {
    return _realm;
}

public MOMCMetadataEditorView metadataEditor() {
    if ( _metadataEditor == null ) {
	_metadataEditor = new MOMCMetadataEditorView(uiRealm());
    }
    return _metadataEditor;
}

public void requestFocus() {
    metadataEditor().requestFocus();
}
public Dimension getPreferredSize() {
    Dimension retVal = super.getPreferredSize();
    return retVal;
}
public Dimension getMinimumSize() {
    Dimension retVal = super.getMinimumSize();
    return retVal;
}
/** Always adds any components specified as part of the default layout. **/
protected void addDefaultComponents() {
    add(metadataEditor());
}

private void _init(MOUIRealm realm) {
    _realm = realm;
    setOpaque(true);
    // The realm must be set before this call, because adding the default components builds the
    // editor view from uiRealm().
    setLayout(new BorderLayout());
    addDefaultComponents();
}
private MOUIRealm _realm;
private MOMCMetadataEditorView _metadataEditor;

}
