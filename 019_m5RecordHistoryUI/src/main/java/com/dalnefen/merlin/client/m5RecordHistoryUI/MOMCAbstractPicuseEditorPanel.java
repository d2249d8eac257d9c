package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5AncillaryRecordData.MOMCAncillaryDataEditorPanel;

import javax.swing.JComponent;

/** <p>This is an abstract class. Instances of its subclasses provide a panel
 * for editing PICUSE entries, made of a <code>MOMCAbstractPicuseEntriesPanel</code>
 * and a detail panel supplied by the subclass.</p>
 */
public abstract
class MOMCAbstractPicuseEditorPanel
	extends MOMCAncillaryDataEditorPanel
{
	public
	MOMCAbstractPicuseEditorPanel(MOUIRealm uiRealm)
	{ super(uiRealm);
	  _init();
	}
	
	/** <p>In fact, this is not an ancillary data panel, but its behavior is
	 * quite similar to that of its near relative. Hence the reuse.</p>
	 *
	 * <p>Returns a new <code>MOMCAbstractPicuseEntriesPanel</code> for
	 * the list display of the entries.</p>
	 */
	public JComponent	createAncillaryDataAddRemovePanel()
	{ return new MOMCAbstractPicuseEntriesPanel(uiRealm()); }
	
	/**
	 * Returns a panel suitable for displaying the details of the
	 * selected entry.
	 */
	public abstract JComponent	createDetailPanel();
	
	/** Returns the add/remove panel typed as a
	 * <code>MOMCAbstractPicuseEntriesPanel</code>.
	 */
	public MOMCAbstractPicuseEntriesPanel	getEntriesPanel()
	{ return (MOMCAbstractPicuseEntriesPanel) getAddRemovePanel(); }
	
	///////////////////////////////////////////////////////////////////////
	
	private void	_init()
	{
	}
}
