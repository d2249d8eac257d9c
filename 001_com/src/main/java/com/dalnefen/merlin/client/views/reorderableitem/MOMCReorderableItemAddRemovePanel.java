/*
 * Draws a bordered panel that holds an editor view, expected to be a reorderable item list, above
 * a footer with add and remove buttons. The panel forwards add, remove and validation messages to
 * that list. The title comes from a lazily created titled border. The body is painted as a rounded
 * rectangle in the component background, on top of a panel colour that the first layout takes from
 * the parent unless one was set explicitly. A selection listener on a bulk-scroll editor calls
 * updateButtonStates on every selection or deselection.
 */
package com.dalnefen.merlin.client.views.reorderableitem;

import com.dalnefen.app.MOMessageValidationInterface;
import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.views.MOMCAbstractAddRemoveView;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.views.MOBulkScrollView;
import com.dalnefen.views.MODiscreteLineBorder;
import com.dalnefen.views.selection.MOSelectionEvent;
import com.dalnefen.views.selection.MOSelectionListenerInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public abstract class MOMCReorderableItemAddRemovePanel extends MOMCAbstractAddRemoveView
	implements MOMessageValidationInterface
{	
	public MOMCReorderableItemAddRemovePanel(MOUIRealm realm)
	{
		super(realm);
		_init();
	}

	public String getTitle()
	{
		return(getTitledBorder().getTitle());
	}
	
	public void setTitle(String title)
	{
		getTitledBorder().setTitle(title);
	}
	
	public MOResponderAction getAddButtonResponderAction()
	{
		// These message names match the ones validateMessage and addItem/removeItem forward to the
		// list.
		return(new MOResponderAction("addItem",this));
	}
	
	public MOResponderAction getRemoveButtonResponderAction()
	{
		return(new MOResponderAction("removeItem",this));
	}

	public Color getPanelBackgroundColor()
	{
		Color retVal = _panelColor;
		return(retVal);
	}
	
	public void setPanelBackgroundColor(Color color)
	{
		// Setting this flag stops doLayout from replacing the colour with the parent's background.
		_didSetPanelBg = true;
		_panelColor = color;
		JComponent header = headerPanel();
		// The header border is replaced only when headerPanel returns a component whose border is
		// an MODiscreteLineBorder; in this class headerPanel returns null.
		if (header != null && MODiscreteLineBorder.class.isInstance(header.getBorder())) {
			header.setBorder(new MODiscreteLineBorder(color,1.1f,2));
		}
	}

	public boolean validateMessage(String message)
	{
		boolean retVal = true;
		MOMCReorderableItemList list = (MOMCReorderableItemList)getEditorView();
		if (list != null) {
			// With no editor view every message is reported valid.
			retVal = list.validateMessage(message);
		}
		return(retVal);
	}

	public void addItem(Object sender)
	{
		MOMCReorderableItemList list = (MOMCReorderableItemList)getEditorView();
		if (list != null) {
			list.addItem(sender);
		}
	}

	public void removeItem(Object sender)
	{
		MOMCReorderableItemList list = (MOMCReorderableItemList)getEditorView();
		if (list != null) {
			list.removeItem(sender);
		}
	}

	public void configureStyle()
	{
		try {
			// If the style lookup fails, the error is printed and the panel keeps its default
			// look.
			MOStyleInterface style = MOStyleManager.sharedStyleManager().
				getStyleForPath("panel.reorderableitem.addremove");
			style.addComponent(this);
		}
		catch (MOStyleException se) {
			se.printStackTrace();
		}
	}

	public JComponent createFooterPanel()
	{
		JPanel retVal = new JPanel();
		retVal.setFocusable(false);
		retVal.setBackground(null);
		retVal.setForeground(null);
		retVal.setOpaque(false);
		retVal.setLayout(new GridBagLayout());
		JButton addButton = createAddButton();
		retVal.add(addButton,createAddButtonConstraints());
		JButton removeButton = createRemoveButton();
		retVal.add(removeButton,createRemoveButtonConstraints());
		Insets insets = CONTROL_PANEL_INSETS;
		// The minimum height is the add button's preferred height plus the vertical control
		// insets, which keeps the buttons from being squeezed.
		retVal.setMinimumSize(new Dimension(0,addButton.getPreferredSize().height + insets.top + insets.bottom));
		// Registering the buttons lets getAddButton and getRemoveButton return them, which the
		// controller uses to enable them and attach actions.
		setAddButton(addButton);
		setRemoveButton(removeButton);
		return(retVal);
	}

	public void doLayout()
	{
		super.doLayout();
		// Runs only until a colour is stored, because setPanelBackgroundColor sets _didSetPanelBg;
		// the parent's colour is taken on the first layout only.
		if (!_didSetPanelBg) {
			Container parent = getParent();
			Color bgColor = null;
			bgColor = parent.getBackground();
			if (bgColor == null) {
				bgColor = UIManager.getDefaults().getColor("Panel.background");
			}
			setPanelBackgroundColor(bgColor);
		}
	}

	public String getHeaderLabelText()
	{
		return(null);
	}
	
	protected TitledBorder createTitledBorder()
	{
		Insets i = createTitledBorderInsets();
		// Placeholder text that setTitle replaces.
		String title = "Default Title";
		TitledBorder retVal = new TitledBorder(new EmptyBorder(i.top,i.left,i.bottom,i.right),title);
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("border.titled");
			style.addComponent(retVal);
		}
		catch (MOStyleException se) {
			se.printStackTrace();
		}
		return(retVal);
	}
	
	protected Insets createTitledBorderInsets()
	{
		// Left and right padding of 4 and bottom padding of 2, wrapped inside the titled border.
		return(new Insets(0,4,2,4));
	}
	
	protected TitledBorder getTitledBorder()
	{
		if (_border == null) {
			_border = createTitledBorder();
		}
		return(_border);
	}
	
	public JComponent headerPanel()
	{
		return(null);
	}
	
	public void setEditorView(JComponent editor)
	{
		// Only bulk-scroll editors get a selection listener, and each call adds a new one.
		if (MOBulkScrollView.class.isInstance(editor)) {
			((MOBulkScrollView)editor).selectionManager().addSelectionListener(new _SelectionListener());
		}
		super.setEditorView(editor);
	}	
	
	protected Object createAddButtonConstraints()
	{
		GridBagConstraints gbc = (GridBagConstraints)super.createAddButtonConstraints();
		// Pins both buttons to the bottom-left of their grid cells.
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		return(gbc);
	}
	
	protected Object createRemoveButtonConstraints()
	{
		GridBagConstraints gbc = (GridBagConstraints)super.createRemoveButtonConstraints();
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		return(gbc);
	}
	
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D)g;
		Dimension size = getSize();
		// The whole area, insets included, gets the panel colour first, so the rounded body's
		// corners show it.
		if (isOpaque()) {
			Color c = getPanelBackgroundColor();
			if (c != null) {
				g.setColor(c);
				g.fillRect(0,0,size.width,size.height);
			}
		}
		
		// Keep things relative to padding
		Insets insets = getInsets();
		Point loc = new Point(insets.left,insets.top);
		// Shrinks the drawing area to the space inside the insets.
		size.width -= insets.left + insets.right;
		size.height -= insets.top + insets.bottom;

		Stroke stroke = g2d.getStroke();
		g.setColor(getBackground());
		// The wider stroke is used unless the UseQuartz system property is "true".
		if (!Boolean.valueOf(System.getProperty("apple.awt.graphics.UseQuartz","false")).booleanValue()) {
			g2d.setStroke(new BasicStroke(1.5f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_BEVEL));
		}
		// The arc diameter is twice ROUND_CORNER_RADIUS, which is 10. For a panel 200 wide with 8
		// pixels of horizontal insets, the width becomes 192 and the rectangle is drawn 191 wide
		// from x equal to the left inset.
		RoundRectangle2D roundRect = new RoundRectangle2D.Float(loc.x,loc.y,size.width - 1,
			 size.height - 1,ROUND_CORNER_RADIUS * 2,ROUND_CORNER_RADIUS * 2);
		g2d.fill(roundRect);
		// Restores the original stroke so later painting is not affected by it.
		g2d.setStroke(stroke);
	}

	private class _SelectionListener implements MOSelectionListenerInterface
	{
		public void componentSelectionDidUpdate(MOSelectionEvent se)
		{
			// ignore
		}
		
		public void componentWasDeselected(MOSelectionEvent se)
		{
			// updateButtonStates is inherited; selection and deselection both trigger it, and
			// selection updates are ignored.
			updateButtonStates();
		}
		
		public void componentWasSelected(MOSelectionEvent se)
		{
			updateButtonStates();
		}
	}
			
	private void _init()
	{
		// The titled border shows the title and its insets keep the rounded body clear of it.
		setBorder(getTitledBorder());
		configureStyle();
	}

	/**
	 * Used as half the corner arc size in paintComponent.
	 */
	public final static int ROUND_CORNER_RADIUS = 5;
	private boolean _didSetPanelBg;
	private TitledBorder _border;
	private Color _panelColor;
	private MOMCRecordInterface _record;
}
