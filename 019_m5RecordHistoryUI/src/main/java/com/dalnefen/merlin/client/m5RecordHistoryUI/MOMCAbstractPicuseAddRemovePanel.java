package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.m5AncillaryRecordData.MOMCAncillaryDataAddRemovePanel;
import com.dalnefen.views.MODiscreteLineBorder;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * <p>
 * This abstract class extends the MOMCAncillaryDataAddRemovePanel class, providing the panel that represents the
 * column headers for each table config.
 * </p>
 *
 */

public abstract class MOMCAbstractPicuseAddRemovePanel extends MOMCAncillaryDataAddRemovePanel {
    private JComponent _header;

    /**
     * <p>
     * This inner class represents the "Published/Output" listings header.
     * </p>
     *
     */
    public static class ListHeaderPanel extends JPanel {
	public static final int PADDING = 8;

	private MOUIRealm _realm;
	private MOStyleInterface _style;

	/**
	 * <p>
	 * C'tor that init the instance. This method builds a layout where each of the two labels are instantiated and
	 * added. Both text strings are localized as they are added to the screen.
	 * </p>
	 */
	public ListHeaderPanel(MOUIRealm realm) {
	    // On a style lookup failure the stack trace is printed and the child labels are added
	    // without the heading style.
	    try {
		// Setup the realm...
		this._realm = realm;

		// Figure out the style...
		this._style = MOStyleManager.sharedStyleManager().getStyleForPath("label.heading.historyentries");
	    } catch (MOStyleException se) {
		se.printStackTrace();
	    }

	    // Basic configuration...
	    this.setBackground(null);
	    this.setOpaque(false);
	    this.setLayout(null);
	    this.setFocusable(false);
	    this.setEnabled(false);
	    // Null layout: children are placed only by the doLayout override below.
	    this.setBorder(new MODiscreteLineBorder(null, 1.0F, 2));

	    // Add my child components...
	    this.setupChildComponents();

	    // Clean up...
	    this._style = null;
	}

	/**
	 * <p>
	 * Adds the header labels and sets the preferred size to fit both of them plus the padding between them.
	 * </p>
	 */
	public void setupChildComponents() {
	    // Configure our lead-in "Published" label...
	    JLabel label = new JLabel(this.localize("published"));
	    // Component order matters: doLayout places children left to right in the order they were
	    // added.
	    this.add(this.configureComponent(label));

	    // Stash the preferred size as our *mininum* width to start with...
	    Dimension prefSize = label.getPreferredSize();

	    // Configure our "Output" label
	    label = new JLabel(this.localize("output"));

	    // Add a padding between them and try to get them centered...
	    label.setBorder(new EmptyBorder(0, 0, 0, PADDING));
	    // The "output" label's empty border adds PADDING on its trailing side, inside its own
	    // preferred width.
	    this.add(this.configureComponent(label));

	    // Again, check the preferred size of this label...
	    Dimension ps = label.getPreferredSize();

	    // Let's choose the "tallest" (i.e. largest preferred height) for
	    // our one and only desired layout dimension height...
	    if (ps.height > prefSize.height) {
		// Height is the taller of the two labels.
		prefSize.height = ps.height;
	    }

	    // Add the labels' widths together w/our padding between them...
	    prefSize.width += ps.width + PADDING;

	    // Width is both label widths plus PADDING, e.g. 60 + 50 + 8 = 118; the leading offset used
	    // in doLayout is not included.
	    this.setPreferredSize(prefSize);
	}

	/**
	 * <p>
	 * This method is invoked during doLayout(). The offset determines where to start laying out the components at
	 * the leading edge of the panel.
	 * </p>
	 *
	 * <p>
	 * Subclasses can override this method to return a different offset based on their components.
	 * </p>
	 *
	 * @return int value
	 */
	public int getLeadingOffset() {
	    // Fixed leading inset in pixels, applied before the width is split among the children.
	    return 48;
	}

	/**
	 * <p>
	 * Invoked by the view when laying out. Splits the width after the leading offset evenly among the components
	 * and centers each vertically.
	 * </p>
	 */
	@Override
	public void doLayout() {
	    // Get the computed leading edge offset value...
	    int leadingOffset = this.getLeadingOffset();

	    // Get our dimensions...
	    Dimension size = this.getSize();
	    Insets insets = this.getInsets();
	    Rectangle unusedSpace = new Rectangle(insets.left, insets.top, size.width - (insets.left + insets.right),
		    size.height - (insets.top + insets.bottom));

	    // Offset it...
	    unusedSpace.x += leadingOffset;
	    // If the panel is narrower than the offset, the width goes negative and each portion
	    // becomes negative too.
	    unusedSpace.width -= leadingOffset;

	    // With no children, the portion calculation below divides by zero; it needs at least one
	    // component.
	    Component[] comps = this.getComponents();

	    // Get each component's potential portioned width based on my remaining width...
	    int portion = (unusedSpace.width - ((comps.length - 1) * PADDING)) / comps.length;

	    // Now layout each of them...
	    for (int i = 0; i < comps.length; i++) {
		Component comp = comps[i];
		Dimension pSize = comp.getPreferredSize();

		// Set the bounds...
		comp.setBounds(unusedSpace.x, unusedSpace.y + ((unusedSpace.height / 2) - (pSize.height / 2)), portion,
			pSize.height);

		// Worked example: width 200 after the offset with two children gives (200 - 8) / 2 = 96
		// each, the second starting at x + 104.
		int inc = portion;

		// Only add padding if we're not on the last item...
		if (i + 1 < comps.length) {
		    inc += PADDING;
		}

		// Increment X...
		unusedSpace.x += inc;
		unusedSpace.width -= inc;
	    }
	}

	/**
	 * <p>
	 * Subclasses override this method as necessary to add their components to the panel. Does nothing by default.
	 * </p>
	 */
	protected void addDefaultComponents() {
	}

	/**
	 * <p>
	 * Configures a label when being added to the panel. Subclasses can override this method to provide custom
	 * configuration of their components as needed.
	 * </p>
	 *
	 * @return JComponent object
	 */
	protected JComponent configureComponent(JLabel comp) {
	    // Common configuration...
	    comp.setFocusable(false);
	    // Disabled labels are not interactive; the heading style, when present, decides their
	    // look.
	    comp.setEnabled(false);
	    comp.setHorizontalAlignment(SwingConstants.TRAILING);

	    if (this._style != null) {
		this._style.addComponent(comp);
	    }

	    return comp;
	}

	/**
	 * <p>
	 * My convenience method that sends a localize message to my realm, asking it to localize the given string.
	 * </p>
	 * <p>
	 * Note that the string passed in becomes the key value used when looking up the loc'd string.
	 * </p>
	 *
	 * @param s
	 *            String value to loc
	 * @return String object value, loc'd
	 */
	protected String localize(String s) {
	    // The string passed in is used as the localization key, with this panel as the lookup
	    // context.
	    return this._realm.localizer().localize(this, s);
	}

    }



    /**
     * <p>
     * C'tor
     * </p>
     *
     * @param uiRealm
     */
    public MOMCAbstractPicuseAddRemovePanel(MOUIRealm uiRealm) {
	super(uiRealm);
	// _init is empty; subclass setup has to happen elsewhere.
	this._init();
    }

    /**
     * <p>
     * Returns the responder action for the "add" button in this view.
     * </p>
     * <p>
     * By default null is returned. Subclasses can override this method as necessary.
     * </p>
     *
     * @return MOResponderAction object. This could be null.
     */
    public MOResponderAction getAddButtonResponderAction() {
	return null;
    }

    /**
     * <p>
     * Returns the tool tip text associated with the "add" button in this view.
     * </p>
     *
     * @return String object. This could be null
     */
    public abstract String getAddButtonToolTip();

    /**
     * <p>
     * Returns the responder action for the "remove" button in this view.
     * </p>
     * <p>
     * By default null is returned. Subclasses can override this method as necessary.
     * </p>
     *
     * @return MOResponderAction object. This could be null.
     */
    public MOResponderAction getRemoveButtonResponderAction() {
	return null;
    }

    /**
     * <p>
     * Returns the tool tip text associated with the "remove" button in this view.
     * </p>
     *
     * @return String object. This could be null
     */
    public abstract String getRemoveButtonToolTip();

    /**
     * <p>
     * Returns the String to use to label the header panel.
     * </p>
     *
     * @return String object.
     */
    public abstract String getHeaderLabelText();

    /**
     * <p>
     * "Factory" method that creates, configures, and returns a panel that represents the header for this pic'use
     * table configuration.
     * </p>
     *
     * @return JComponent object.
     */
    public abstract JComponent createPicuseHeaderPanel();

    /**
     * <p>
     * Returns the header panel instance for this class. If one has not yet been created, createPicuseHeaderPanel() is
     * invoked to create it.
     * </p>
     *
     * @return JComponent object.
     */
    public JComponent headerPanel() {
	if (this._header == null) {
	    // Lazy creation: createPicuseHeaderPanel runs only once, and the same instance is returned
	    // after that unless it returned null.
	    this._header = this.createPicuseHeaderPanel();
	}

	return this._header;
    }

    /*
     =========================================================================
     PRIVATE METHODS
     =========================================================================
    */
    /**
     * <p>
     * My class-specific private initializer method.
     * </p>
     */
    private void _init() {
    }

}
