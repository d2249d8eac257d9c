package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOAddRemoveButtonPanel;
import com.dalnefen.views.MODiscreteLineBorder;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * Panel with a title label, a header, the edit item list and add/remove buttons, stacked in a
 * GridBag in that row order.
 */
public class MOMCEditItemPanel extends JPanel {
	protected static final int ROUND_CORNER_RADIUS = 5;
 	
	// Instance vars
	private JMenuItem[] _contextMenuItems;
	private JComponent _headerPanel;
	private JList _list;
	private MOAddRemoveButtonPanel _addRemovePanel;
	private Color _panelBackgroundColor;
	private MOUIRealm _realm;
	private JLabel _titleLabel;
	private Color _underlineColor;

	// Constructors
	public MOMCEditItemPanel(MOUIRealm uiRealm) {
		this(uiRealm, null);
	}
	
	/**
	 * Creates a MOMCEditItemPanel with the given parameters.
	 * @param uiRealm The realm (MOUIRealm) of this panel
	 * @param contextMenuItems an optional array of JMenuItems that shows up in
	 * the context menu. See {@link #getContextMenuItems} for details.
	 */
	public MOMCEditItemPanel(MOUIRealm uiRealm, JMenuItem[] contextMenuItems) {
		super();

		// The realm must be set before addDefaultComponents, because createList passes uiRealm()
		// to the list.
		_realm = uiRealm;
		_contextMenuItems = contextMenuItems;
		setLayout(new GridBagLayout());
		setFocusable(false);
		// Components must exist before the background color is set, because
		// setPanelBackgroundColor reaches the list and the header panel.
		addDefaultComponents();
		configureStyle();
		
		// Panel background color initialization
		Color panelBg = Color.black;
		setPanelBackgroundColor(panelBg);
		setBorder(new EmptyBorder(4, 4, 4, 4));
		// Cmd/Ctrl+= and Cmd/Ctrl+- are bound on this panel, so they act while any descendant has
		// focus.
		configureKeyBindings();
	}
	
	// Accessors
	
	public MOUIRealm uiRealm() {
		return _realm;
	}
	
	/**
	 * Returns the header panel, or null if none is set.
	 */
	public JComponent getHeaderPanel() {
		return _headerPanel;
	}
	
	/**
	 * Sets the panel that is the "header" section of the panel. This
	 * configures the layout constraints of the header panel and is
	 * somewhat inflexible. If you need complete control over the header
	 * panel, you can simply add() your header panel directly to this
	 * instance.
	 */
	public void setHeaderPanel(JComponent headerPanel) {
		// Setting the same panel again does nothing; a new panel replaces the old one in the
		// layout.
		if (headerPanel != _headerPanel) {
			if (_headerPanel != null) {
				remove(_headerPanel);
			}
			
			_headerPanel = headerPanel;
			if (headerPanel != null) {
				// The header takes grid row 2, between the title (row 0) and the list (row 49).
				add(headerPanel, getHeaderPanelConstraints());
			}
		}
	}
	
	/**
	 * Returns the JList instance that holds the edit items.
	 */
	public JList getList() {
		// Created lazily, so subclasses can override createList and have it run from the
		// constructor.
		if (_list == null) {
			_list = createList();
		}
		return _list;
	}
	
	/** Returns the label for the edit item.
	 */
	public JLabel getTitleComponent() {
		if (_titleLabel == null) {
			_titleLabel = createTitleLabel();
		}
		return _titleLabel;
	}
	
	/**
	 * Returns the "add" button in this panel. For more convenient access
	 * to the addRemovePanel, use {@link #getAddRemovePanel}.
	 * @return The add button
	 */
	public AbstractButton getAddButton() {
		return getAddRemovePanel().getAddButton();
	}
	
	/**
	 * Returns the "remove" button in this panel. For more convenient access
	 * to the addRemovePanel, use {@link #getAddRemovePanel}.
	 * @return The remove button
	 */
	public AbstractButton getRemoveButton() {
		return getAddRemovePanel().getRemoveButton();
	}
	
	/**
	 * Returns the background color for this panel.
	 * @return The background color for this panel.
	 */
	public Color getPanelBackgroundColor() {
		// Falls back to the component background while no panel color has been set.
		if (_panelBackgroundColor == null) {
			return getBackground();
		}
		else {
			return _panelBackgroundColor;
		}
	}
	
	/**
	 * Sets the background color for this panel. This method sets the
	 * background color of the list and the "short" style separator.
	 */
	public void setPanelBackgroundColor(Color c) {
		_panelBackgroundColor = c;
		
		// Propagate to children components
		JList list = getList();
		if (list instanceof MOMCEditItemJList) {
			((MOMCEditItemJList)list).setPanelBackgroundColor(c);
		}
		
		// The underline color always follows the panel color; with no header panel it is cleared.
		setUnderlineColor(c);
	}
	
	/**
	 * Adds the default components by invoking
	 * add(Component,InitialConstraints) to add the title label, list
	 * region, the add/remove panel and, if none is set, a default header
	 * panel. Subclasses can override this method to add additional
	 * components required per their needs.
	 */
	protected void addDefaultComponents() {
		add(getTitleComponent(), getTitlePanelConstraints());
		add(getListRegion(), getListRegionConstraints());
		add(getAddRemovePanel(), getAddRemovePanelConstraints());
		
		// Header panel
		if (getHeaderPanel() == null)
		{
			// A default header is added only if none is set, so a subclass that sets its own
			// header keeps it.
			setHeaderPanel(createDefaultHeaderPanel());
		}
	}
	
	/**
	 * Creates the title label.
	 */
	protected JLabel createTitleLabel() {
		JLabel retVal = new JLabel();
		retVal.setBackground(null);
		retVal.setForeground(null);
		
		// A style lookup failure is printed and ignored; the label still works, just without the
		// style.
		try {
			MOStyleInterface style;
			style = MOStyleManager.sharedStyleManager().getStyleForPath("label.smalltext.dimmed");
			style.addComponent(retVal);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Configures the keybindings for this panel + list.
	 */
	protected void configureKeyBindings() {
		// Key bindings for add and remove
		final String addItemCmd = "_addItem";
		final String removeItemCmd = "_removeItem";
		
		// Command on macOS and Ctrl elsewhere, taken from the platform menu shortcut mask.
		int menuShortcutKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		
		InputMap iMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, menuShortcutKeyMask), addItemCmd);
		iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, menuShortcutKeyMask), removeItemCmd);

		ActionMap aMap = getActionMap();
		aMap.put(addItemCmd, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				// doClick runs the button's own listeners, so the shortcut does exactly what
				// clicking the button does.
				getAddButton().doClick();
			}
		});
		aMap.put(removeItemCmd, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				getRemoveButton().doClick();
			}
		});
		
	}
	
	protected void configureStyle() {
		try {
			MOStyleInterface style;
			style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.editlist");
			style.addComponent(this);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
	}
	
	/**
	 * Creates the default header panel. Note that this method sets the
	 * background and foreground color of the panel to NULL which have their
	 * default style assigned.
	 */
	protected JComponent createDefaultHeaderPanel() {
		JPanel retVal = new JPanel() {
			/** Override maximum size to limit size. */
			public Dimension getMaximumSize() {
				// An explicit maximum size is returned unchanged; otherwise the height is capped
				// at the preferred height so the header never stretches vertically.
				Dimension sz = super.getMaximumSize();
				if (isMaximumSizeSet()) { return sz; }
				
				// Fix the size at the preferred height
				Dimension prefSize = getPreferredSize();
				if (sz.height > prefSize.height) {
					sz.height = prefSize.height;
				}
				return sz;
			}
		};
		retVal.setBackground(null);
		retVal.setForeground(null);
		retVal.setFocusable(false);
		
		// Zero preferred width with 8 pixels of height; fill=HORIZONTAL in the header constraints
		// still stretches it to the full width.
		retVal.setPreferredSize(new Dimension(0, 8));
		
		return retVal;
	}
	
	/**
	 * Creates the main list for this panel.
	 */
	protected JList createList() {
		MOMCEditItemJList retVal = new MOMCEditItemJList(uiRealm());
		retVal.setBackground(null);
		retVal.setForeground(null);
		retVal.setFont(null);
		return retVal;
	}
	
	/**
	 * <p>Returns the add/remove panel for this list.</p>
	 * 
	 * <p>To facilitate subclasses that implement add/delete buttons to the list,
	 * it is not recommended that you replace this panel entirely. Rather, you
	 * should replace the add/remove button components that are exposed by
	 * {@link MOAddRemoveButtonPanel}.
	 */
	protected MOAddRemoveButtonPanel getAddRemovePanel() {
		if (_addRemovePanel == null) {
			_addRemovePanel = new MOAddRemoveButtonPanel();
		}
		return _addRemovePanel;
	}
	
	/**
	 * Returns the GridBagConstraints for the add/remove panel. To change
	 * the insets for this component, please override
	 * {@link #getInsetsForPositioningChildren} instead.
	 * 
	 * @return The layout constraints for positioning the add/remove button panel.
	 */
	protected Object getAddRemovePanelConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		// Row 99 keeps the buttons below the list (row 49) and leaves room for subclasses to add
		// rows in between.
		gbc.gridx = 0; gbc.gridy = 99; gbc.gridwidth = 1; gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.top = 0;
		gbc.insets.left = getInsetsForPositioningChildren().left;
		gbc.insets.right = getInsetsForPositioningChildren().right;
		// Only this bottom row takes the bottom inset, so the bottom margin is applied once.
		gbc.insets.bottom = getInsetsForPositioningChildren().bottom;
		
		gbc.ipadx = 0;
		gbc.ipady = 0;
		
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		return gbc;
	}
	
	/**
	 * Returns the context menu items for the overall panel.
	 */
	protected JMenuItem[] getContextMenuItems() {
		return _contextMenuItems;
	}
	
	/**
	 * Returns the insets to use for positioning header, add/remove panel,
	 * and other child components of this panel.
	 */
	protected Insets getInsetsForPositioningChildren() {
		return new Insets(5,5,5,5);
	}
	
	/**
	 * Returns the GridBagConstraints for the header panel. To change
	 * the insets for this component, please override
	 * {@link #getInsetsForPositioningChildren} instead.
	 * 
	 * @return The layout constraints for positioning the header panel.
	 */
	protected Object getHeaderPanelConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = 2; gbc.gridwidth = 1; gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.top = 0;
		gbc.insets.left = getInsetsForPositioningChildren().left;
		gbc.insets.right = getInsetsForPositioningChildren().right;
		gbc.insets.bottom = 0;
		
		gbc.ipadx = 0;
		gbc.ipady = 0;
		
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		return gbc;
	}
	
	protected JComponent getListRegion() {
		return getList();
	}
	
	/**
	 * Returns the GridBagConstraints for positioning the component returned
	 * by {@link #getListRegion} region.
	 * 
	 * @return The layout constraints for positioning the list region.
	 */
	protected Object getListRegionConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = 49; gbc.gridwidth = 1; gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets.top = 0;
		gbc.insets.left = getInsetsForPositioningChildren().left;
		gbc.insets.right = getInsetsForPositioningChildren().right;
		gbc.insets.bottom = 0;
		
		gbc.ipadx = 0;
		gbc.ipady = 0;
		
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx=1.0;
		// The list is the only child with a nonzero weighty, so it takes all extra vertical space.
		gbc.weighty=10.0;
		return gbc;
	}
	
	/**
	 * Returns the GridBagConstraints for the title label. To change
	 * the insets for this component, please override
	 * {@link #getInsetsForPositioningChildren} instead.
	 * 
	 * @return The layout constraints for positioning the title label.
	 */
	protected Object getTitlePanelConstraints() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets.top = getInsetsForPositioningChildren().top;
		gbc.insets.left = getInsetsForPositioningChildren().left;
		gbc.insets.right = getInsetsForPositioningChildren().right;
		gbc.insets.bottom = 0;
		
		gbc.ipadx = 0;
		gbc.ipady = 0;
		
		// Anchored SOUTHWEST, so the title sits on the edge next to the header below it.
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		return gbc;
	}
	
	protected void setUnderlineColor(Color c) {
		JComponent headerPanel = getHeaderPanel();
		if (headerPanel == null) {
			_underlineColor = null;
			return;
		}
		// Set the color
		if (_underlineColor == null || !_underlineColor.equals(c)) {
			_underlineColor = c;
			if (c != null) {
				headerPanel.setBorder(new MODiscreteLineBorder(c, 1.0f, 2));
			}
			else {
				headerPanel.setBorder(null);
			}
		}
	}
	
	/**
	 * Fills a round-cornered rect in the background color below the title label.
	 */
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		Dimension size = getSize();
		
		if (isOpaque()) {
			g.setColor(getPanelBackgroundColor());
			g.fillRect(0, 0, size.width, size.height);
		}
		
		// The neat roundrect to describe the bounds
		Insets insets = getInsets();
		Rectangle labelCompBounds = getTitleComponent().getBounds();
		// The round rect starts below the title label, so the title sits outside the filled area.
		insets.top = labelCompBounds.y + labelCompBounds.height;
		Point loc = new Point(insets.left, insets.top);
		// With the default 4-pixel border on a 200-wide panel, the width becomes 192, and the rect
		// is drawn 191 wide because of the -1 below.
		size.width -= insets.left + insets.right;
		size.height -= insets.top + insets.bottom;
		
		Stroke stroke = g2d.getStroke();
		g.setColor(getBackground());
		
		// Without Quartz rendering, use a 1.5 unit wide stroke
		if (!Boolean.valueOf(System.getProperty("apple.awt.graphics.UseQuartz", "false")).booleanValue()) {
			g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_SQUARE,
										  BasicStroke.JOIN_BEVEL));
		}
		
		// Create and fill the round rectangle
		RoundRectangle2D roundRect = new RoundRectangle2D.Float(loc.x, loc.y,
																size.width-1, size.height-1,
																2*ROUND_CORNER_RADIUS, 2*ROUND_CORNER_RADIUS);
		g2d.fill(roundRect);
		g2d.setStroke(stroke);
	}
}
