/*
 * Draws a link badge in the north-east corner of thumbnails whose records have a museage value and
 * at least one link, and turns clicks on that badge into a popup menu or a browse message. When
 * painting, it chooses between the enabled and pressed icons; the pressed icon shows while the
 * popup is open for that thumbnail's record. A single click selects the thumbnail and opens the
 * popup at the badge centre. A double click closes the popup and passes browseLinkedRecords to the
 * responder context. The popup's renderable and view are shared state: they are set when the menu
 * opens and cleared by a popup listener when it closes.
 */
package com.dalnefen.merlin.client.recordlinkui;

import com.dalnefen.app.MOMenuPropertyNode;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorImpl;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCArchiveSelectionManager;
import com.dalnefen.merlin.client.views.MOMCThumbnailBadgeEnhancement;
import com.dalnefen.merlin.client.views.MOMCThumbnailBadgeMouseEventHandler;
import com.dalnefen.merlin.client.views.MOMCThumbnailComponentInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.util.MOPropertyParseException;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class MOMCRecordLinkThumbnailEnhancement extends MOMCThumbnailBadgeEnhancement implements MOMCLinkResponderMessageConstants, MOMCDatabaseConstants {

	public static final int ICON_POSITION = 1;
	
	/**
	 * Set once by _init; uiRealm, selectionManager and the responder messages all reach the
	 * application through it.
	 */
	private MOMCDatabaseViewWindowControllerInterface _winController;
	private Icon _linkEnabledIcon;
	private Icon _linkPressedIcon;
	private MouseEventHandler _mouseEventHandler;
	private JPopupMenu _linkPopup;
	private MOMCRenderableRecord _linkPopupRenderable;
	private JComponent _linkPopupView;

	//// public constructors ////

	public MOMCRecordLinkThumbnailEnhancement(MOMCDatabaseViewWindowControllerInterface winController) {
		// The record-link badge uses ICON_POSITION among the badge slots.
		super(NORTH_EAST,ICON_POSITION);
		_init(winController);
	}
	
	//// public access methods ////
	
	public MOUIRealm uiRealm() {
		return getWindowController().uiRealm();
	}
	
	public MOMCDatabaseViewWindowControllerInterface getWindowController() {
		return _winController;
	}

	/**
	 * Builds a fresh descriptor on each call, naming the museage field, which is the same field
	 * shouldDrawIconForRenderable requires a value for.
	 */
	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
		return new MOMCFieldUseDescriptorImpl(new String[] { MUSEAGE_FIELD });
	}
	
	public MOMCArchiveSelectionManager selectionManager() {
		return getWindowController().archiveSelectionManager();
	}
	
	public Icon getLinkEnabledIcon() {
		// Loaded lazily from a resource beside this class. A value given to the setter is used
		// instead, and setting null makes the next call load the resource again.
		if(_linkEnabledIcon == null) {
			_linkEnabledIcon = new ImageIcon(MOMCRecordLinkThumbnailEnhancement.class.getResource("DarkLinkIconEnabled.png"));
		}
		return _linkEnabledIcon;
	}

	public void setLinkEnabledIcon(Icon icon) {
		_linkEnabledIcon = icon;
	}

	public Icon getLinkPressedIcon() {
		if(_linkPressedIcon == null) {
			_linkPressedIcon = new ImageIcon(MOMCRecordLinkThumbnailEnhancement.class.getResource("DarkLinkIconPressed.png"));
		}
		return _linkPressedIcon;
	}

	public void setLinkPressedIcon(Icon icon) {
		_linkPressedIcon = icon;
	}

	
	//// public derived access methods ////

	public boolean shouldDrawIconForRenderable(MOMCRenderableRecord renderable) {
		// A null renderable, or a record with no museage value, gets no badge. Otherwise the badge
		// shows only when the record's link descriptor reports links.
		boolean retVal = false;
		if(renderable != null) {
			MOMCRecordInterface rec = renderable.record();
			if(!rec.hasValuesForFields(new String[] { MUSEAGE_FIELD })) return false;
			retVal = rec.getLinkDescriptor().hasLinks();
		}
		return retVal;
	}
	
	public JPopupMenu getLinkPopupMenu() {
		// Built once and reused, so the listener that clears the popup state is added only once.
		if(_linkPopup == null) {
			_linkPopup = createLinkPopupMenu();
			_linkPopup.addPopupMenuListener(new _PopupMenuListener());
		}
		return _linkPopup;
	}
	
	public MOMCRenderableRecord getRenderableWithLinkPopupMenu() {
		return _linkPopupRenderable;
	}
	
	public JComponent getViewWithLinkPopupMenu() {
		return _linkPopupView;
	}
	
	//// public auxillary methods ////
	
	public void showPopupMenuForRenderableInView(MOMCRenderableRecord renderable, JComponent view) {
		// The renderable is set before the view so that the repaint of a previously pressed badge
		// happens in the view it was drawn in.
		setRenderableWithLinkPopupMenu(renderable);
		setViewWithLinkPopupMenu(view);
		JPopupMenu menu = getLinkPopupMenu();
		// Example: thumbnail bounds at (100, 50) and badge bounds at (80, 4), sized 16 by 16, give
		// menu coordinates 188, 62 in the view.
		Rectangle rBounds = renderable.getBounds(view);
		Rectangle badgeBounds = getIconBoundsForComponentSize(rBounds.getSize());
		// open the menu at the centre of the badge
		int menuX = rBounds.x + badgeBounds.x + badgeBounds.width/2;
		int menuY = rBounds.y + badgeBounds.y + badgeBounds.height/2;
		menu.show(view,menuX,menuY); 
	}

	public void browseLinkedRecords(Object sender) {
		uiRealm().responderContext().passMessageFrom(BROWSE_LINKED_RECORDS_MESSAGE,sender);
	}

	//// public utility methods ////

	public KeyListener getKeyEventHandler() {
		// Returns null; the badge reacts to mouse events only.
		return null;
	}

	public Object getMouseEventHandler() {
		if(_mouseEventHandler == null) {
			_mouseEventHandler = new MouseEventHandler(this);
		}
		return _mouseEventHandler;
	}

	public void paintEnhancementOnTopOfComponent(MOMCThumbnailComponentInterface comp, Graphics g) {
		MOMCRenderableRecord renderable = null;
		if(comp != null) renderable = comp.renderableRecord();
		// Nothing is painted for a missing component or renderable, or for a record that gets no
		// badge. The icon is set on every paint because it depends on the renderable being drawn.
		if(renderable != null && shouldDrawIconForRenderable(renderable)) {
			setIcon(getAppropriateIconForRenderable(renderable));
			super.paintEnhancementOnTopOfComponent(comp,g);
		}
	}

	//// protected methods ////
	
	protected JPopupMenu createLinkPopupMenu(){
		JPopupMenu retVal = null;
		try {
			MOMenuPropertyNode menuProps = createLinkPopupMenuProperties();
			JMenu menu = (JMenu)menuProps.menuItem();
			retVal = new JPopupMenu();
			// The components are read into an array first. Adding a component to the popup removes
			// it from the JMenu, so walking the menu's live children would skip items. A property
			// parse failure leaves the result null.
			Component[] menuComps = menu.getMenuComponents();
			for(int i = 0 ; i < menuComps.length ; i++) {
				retVal.add(menuComps[i]);
			}
		} catch(MOPropertyParseException pe) {
			pe.printStackTrace();
		}
		return retVal;
	}
	
	protected MOMenuPropertyNode createLinkPopupMenuProperties() {
		MOMenuPropertyNode retVal = null;
		try {
			Properties properties = new Properties();
			// Reads the menu definition from linkPopupMenu.properties beside this class and
			// returns its "linkpopup" node, with items wired to the UI realm's host and responder
			// contexts. On any failure the error is printed and null is returned.
			properties.load(MOMCRecordLinkThumbnailEnhancement.class.getResourceAsStream("linkPopupMenu.properties"));
			MOMenuPropertyNode propNode = new MOMenuPropertyNode(uiRealm().hostContext(),uiRealm().responderContext());
			propNode.load(properties);
			retVal = (MOMenuPropertyNode)propNode.childWithName("linkpopup");
		} catch(Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}
	
	protected Icon getAppropriateIconForRenderable(MOMCRenderableRecord renderable) {
		Icon retVal = null;
		MOMCRenderableRecord linkMenuRenderable = getRenderableWithLinkPopupMenu();
		// Equality is checked on the records, not the renderables, so another renderable for the
		// same record also shows the pressed icon. Calling getLinkPopupMenu here creates the popup
		// if it does not yet exist.
		if(linkMenuRenderable != null && renderable.record().equals(linkMenuRenderable.record()) && getLinkPopupMenu().isVisible()) {
			retVal = getLinkPressedIcon();
		}
		if(retVal != null) return retVal;
		return getLinkEnabledIcon();
	}

	protected void setRenderableWithLinkPopupMenu(MOMCRenderableRecord renderable) {
		// Compared by identity. The old badge region is repainted in the current popup view before
		// the field changes, which is why the view must be cleared after the renderable, as the
		// popup listener does.
		if(renderable != _linkPopupRenderable) {
			if(_linkPopupRenderable != null) {
				// repaint the previous renderable so its badge loses the pressed look
				Component view = getViewWithLinkPopupMenu();
				Rectangle b = _linkPopupRenderable.getBounds(view);
				if(b != null) view.repaint(b.x,b.y,b.width,b.height);
			}
			_linkPopupRenderable = renderable;
		}
	}

	protected void setViewWithLinkPopupMenu(JComponent comp) {
		_linkPopupView = comp;
	}
	
	//// inner classes ////
	
	protected class MouseEventHandler extends MOMCThumbnailBadgeMouseEventHandler {

		public MouseEventHandler(MOMCThumbnailBadgeEnhancement e) {
			super(e);
		}
		public void mouseClickedInBadge(MouseEvent me, MOMCRenderableRecord renderable) {
			if(shouldDrawIconForRenderable(renderable)) {
				// Clicks on thumbnails without a badge are left unconsumed. A single click adds
				// the renderable to the selection before opening the popup. A double click hides
				// the popup opened by its first click, then asks to browse the linked records.
				if(me.getClickCount() == 1) {
					me.consume();
					selectionManager().addSelectedItem(renderable);
					showPopupMenuForRenderableInView(renderable,(JComponent)me.getComponent());
				} else if(me.getClickCount() == 2) {
					me.consume();
					getLinkPopupMenu().setVisible(false);
					browseLinkedRecords(this);
				}
			}
		}
		
		public void mousePressedInBadge(MouseEvent me, MOMCRenderableRecord renderable) {
		}
		public void mouseReleasedInBadge(MouseEvent me, MOMCRenderableRecord renderable) {
			// Marks the release consumed for badge-bearing records, as the clicks are.
			if(shouldDrawIconForRenderable(renderable)) {
				me.consume();
			}
		}
	}
	
	private class _PopupMenuListener implements PopupMenuListener {

		public void popupMenuCanceled(PopupMenuEvent e) {
		}

		/**
		 * Clears the shared popup state only for this enhancement's popup. Clearing the renderable
		 * repaints its badge, which then draws with the enabled icon.
		 */
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			if(e.getSource() == getLinkPopupMenu()) {
				setRenderableWithLinkPopupMenu(null);
				setViewWithLinkPopupMenu(null);
			}
		}

		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		}
	}
	
	//// private methods ////
	
	private void _init(MOMCDatabaseViewWindowControllerInterface winController) {
		_winController = winController;
		// The style is attached before the first icon is set. A style lookup failure is printed
		// and construction continues.
		_configureStyle();
		setIcon(getLinkEnabledIcon());
	}

	private void _configureStyle() {
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("thumbnail.enhancement.recordlinkui");
			style.addComponent(this);
		} catch(MOStyleException se) {
			se.printStackTrace();
		}
	}

}
