/*
 * Paints a lock badge over a thumbnail only when the record's selectp field is false, and declares
 * selectp as the one field it needs from the record. The icon is loaded once from a class
 * resource, and the badge joins the shared style at thumbnail.enhancement.protected during
 * construction; it supplies no key or mouse handlers.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorImpl;
import com.dalnefen.merlin.client.fetchers.MOMCFieldUseDescriptorInterface;
import com.dalnefen.merlin.client.fetchers.MOMCRenderableRecord;
import com.dalnefen.merlin.core.MOMCInvalidFieldException;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Graphics;
import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;

@SuppressWarnings("serial")
public class MOMCProtectedBadgeThumbnailEnhancement
		extends
			MOMCThumbnailBadgeEnhancement {

	public static final int		ICON_POSITION	= 0;
	public static final String	SELECTP_FIELD	= "selectp";

	public MOMCProtectedBadgeThumbnailEnhancement() {
		// The badge is placed at ICON_POSITION in the top right corner.
		super(NORTH_EAST, ICON_POSITION);
		_init();
	}

	@Override
	public MOMCFieldUseDescriptorInterface getFieldUseDescriptor() {
		return new MOMCFieldUseDescriptorImpl(new String[]{SELECTP_FIELD});
	}

	/**
	 * Loaded lazily from a resource beside this class; setIcon receives this value only in _init,
	 * so setProtectedIcon after construction does not reach the badge.
	 */
	public Icon getProtectedIcon() {
		if (_protectedIcon == null) {
			_protectedIcon = new ImageIcon(
					MOMCProtectedBadgeThumbnailEnhancement.class.getResource("DarkLockIconEnabled.png"));
		}
		return _protectedIcon;
	}

	public void setProtectedIcon(Icon icon) {
		_protectedIcon = icon;
	}

	/**
	 * A true selectp means not protected, so the badge shows only for false; a null renderable or
	 * an invalid-field error gives false, the error being printed.
	 */
	public boolean shouldDrawIconForRenderable(MOMCRenderableRecord renderable) {
		boolean isNotProtected;
		boolean retVal = false;
		try {
			MOMCRecordInterface rec;

			if (renderable != null) {
				rec = renderable.record();
				isNotProtected = (Boolean) rec.valueForField("selectp");
				retVal = !isNotProtected;
			}
		} catch (MOMCInvalidFieldException ivfe) {
			ivfe.printStackTrace();
		}
		return retVal;
	}

	public KeyListener getKeyEventHandler() {
		return null;
	}

	public Object getMouseEventHandler() {
		return null;
	}

	public void paintEnhancementOnTopOfComponent(
			MOMCThumbnailComponentInterface comp, Graphics g) {
		MOMCRenderableRecord renderable = null;

		if (comp != null) {
			renderable = comp.renderableRecord();
		}

		if ((renderable != null) && shouldDrawIconForRenderable(renderable)) {
			super.paintEnhancementOnTopOfComponent(comp, g);
		}
	}

	private Icon	_protectedIcon;

	private void _init() {
		// A missing style is printed and construction goes on, with the icon still set.
		_configureStyle();
		setIcon(getProtectedIcon());
	}

	private void _configureStyle() {
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath(
					"thumbnail.enhancement.protected");
			style.addComponent(this);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
	}
}
