/*
 * Shows a translucent spinning progress wheel centered over a chosen component, hosted in that
 * component's layered pane one layer above the default content. showAboveComponent records the
 * target and listens for its moves and resizes, each of which re-centers the panel through
 * doShowAboveComponent. The wheel spins only while the panel is visible inside a hierarchy; hiding
 * stops it, drops the target listener and removes the panel from its parent.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.views.MOProgressWheel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

@SuppressWarnings("serial")
public class MOMCProgressOverlayView extends JPanel {
	public MOMCProgressOverlayView() {
		_init();
	}
	
	public void showAboveComponent(JComponent aboveComp) {
		if (aboveComp == null) return;
		setPositionRelativeTo(aboveComp);
		
		doShowAboveComponent(aboveComp);
	}
	
	/**
	 * Created once and cached; the 20-pixel border in the same translucent color as the background
	 * insets the wheel inside its 112 by 112 square.
	 */
	public JProgressBar getProgressView() {
		if (_progressView == null) {
			MOProgressWheel wheel = new MOProgressWheel(0, 100);
			wheel.setForeground(new Color(128, 128, 128));
			wheel.setHighlight(Color.white);
			wheel.setPreferredSize(new Dimension(112, 112));
			wheel.setMaximumSize(wheel.getPreferredSize());
			wheel.setBackground(new Color(0, 0, 0, 64));
			wheel.setBorder(
					new LineBorder(wheel.getBackground(), 20)
					);
			
			_progressView = wheel;
		}
		return _progressView;
	}
	
	@Override
	public void addNotify() {
		super.addNotify();
		if (isVisible()) {
			activateProgressView();
		}
	}

	@Override
	public void setVisible(boolean flag) {
		super.setVisible(flag);
		
		Container parent = getParent();
		// Any call that is not a show with a parent, including setVisible(true) while unparented,
		// takes the teardown path: it stops tracking, stops the wheel and removes the panel.
		if (flag && (parent != null)) {
			activateProgressView();
		} else {
			setPositionRelativeTo(null);
			
			deactivateProgressView();
			if (parent != null) {
				parent.remove(this);
				// The bounds still hold the last position in the old parent's coordinates, so this
				// repaint clears the area the overlay covered.
				Rectangle b = getBounds();
				parent.repaint(b.x, b.y, b.width, b.height);
			}
		}
		
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		deactivateProgressView();
	}
	
	protected void activateProgressView() {
		getProgressView().setIndeterminate(true);
	}
	
	protected void addDefaultComponents() {
		add(getProgressView(), getProgressViewConstraints(), 0);
	}

	protected void deactivateProgressView() {
		getProgressView().setIndeterminate(false);
	}
	
	protected void doShowAboveComponent(JComponent aboveComp) {
		if (aboveComp == null) return;
		
		Container oldParent = getParent();

		JRootPane rootPane = aboveComp.getRootPane();
		JLayeredPane layeredPane = rootPane.getLayeredPane();
		// The target's bounds are converted into layered pane coordinates, then shrunk to the
		// preferred size around the same center; a 400 by 300 target at (100, 50) with a 112 by
		// 112 preferred size puts the overlay at (244, 144).
		Rectangle bounds = SwingUtilities.convertRectangle(aboveComp.getParent(),
															aboveComp.getBounds(),
															layeredPane);
		Dimension prefSize = getPreferredSize();
		bounds.x += ((bounds.width / 2) - (prefSize.width / 2));
		bounds.y += ((bounds.height / 2) - (prefSize.height / 2));
		bounds.width = prefSize.width;
		bounds.height = prefSize.height;
		setBounds(bounds);
		invalidate();
		validate();
		
		// Reparenting happens only when needed; the layer one above DEFAULT_LAYER keeps the
		// overlay above ordinary content.
		if (oldParent != layeredPane) {
			if (oldParent != null) oldParent.remove(this);
			layeredPane.add(this, new Integer(JLayeredPane.DEFAULT_LAYER.intValue() + 1));
			
		}
		setVisible(true);
	}
	
	protected Object getProgressViewConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = 0;
		gbc.gridwidth = 1; gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets.top = 0; gbc.insets.left = 0; gbc.insets.bottom = 0; gbc.insets.right = 0;
		gbc.ipadx = 0; gbc.ipady = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		return gbc;
	}
	
	protected void setPositionRelativeTo(JComponent relativeTo) {
		// The identity check keeps repeated calls with the same target from registering the
		// listener twice; passing null only detaches.
		if (relativeTo != _relativeTo) {
			if (_relativeTo != null) _relativeTo.removeComponentListener(_componentListener);
			_relativeTo = relativeTo;
			if (relativeTo != null) relativeTo.addComponentListener(_componentListener);
		}
	}
	
	private ComponentListener _componentListener;
	private JProgressBar _progressView;
	private JComponent _relativeTo;

	private class _ComponentListener extends ComponentAdapter {
		public void componentMoved(ComponentEvent ce) {
			doShowAboveComponent(_relativeTo);
		}

		public void componentResized(ComponentEvent ce) {
			doShowAboveComponent(_relativeTo);
		}		
	}
	
	private void _init() {
		_componentListener = new _ComponentListener();
		setFocusable(false);
		setOpaque(false);
		
		setLayout(new GridBagLayout());
		addDefaultComponents();
		setVisible(false);
	}
}
