package com.dalnefen.merlin.client.metadata.custom;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;

/**
 * A UI panel with a label and a combo box used to select the group whose
 * settings are edited.
 */
public class MOMCCustomMetadataEditorConfigSelector extends JPanel {
    /**
     * Text used in the UI to present the local user as a group
     */
    public static final String CURRENT_USER_TEXT = "this user";

    /**
     * Text used in the UI to present the local server as a group
     */
    public static final String SERVER_TEXT = "this server";

    /**
     * Text for the label which appears on the left of the group selector.
     */
    public static final String SELECTOR_LABEL_TEXT = "Settings for: ";

    private MOUIRealm _realm;
    private JComboBox _groupSelector;
    private JLabel _groupSelectorLabel;

    public MOMCCustomMetadataEditorConfigSelector(MOUIRealm uiRealm) {
	super();
	_init(uiRealm); }

    /**
     * The MOUIRealm
     */
    public MOUIRealm uiRealm() { 
	return _realm; }
    
    /**
     * Returns the group selector combo box, creating it on first use.
     */
    public JComboBox groupSelector() {
	if (_groupSelector == null) {
	    _groupSelector = new _Selector();
	    // The default combo box renderer is wrapped so that the special group keys show the
	    // localized user and server texts.
	    _groupSelector.setRenderer(new _CellRenderer(_groupSelector.getRenderer(), uiRealm().localizer().localize(this, CURRENT_USER_TEXT), uiRealm().localizer().localize(this, SERVER_TEXT))); }
	return _groupSelector; }

    /**
     * Returns the label associated with the groupSelector
     */
    public JLabel groupSelectorLabel() {
	if (_groupSelectorLabel == null) {
	    _groupSelectorLabel = new JLabel(uiRealm().localizer().localize(this, SELECTOR_LABEL_TEXT));
	    _groupSelectorLabel.setFocusable(false);
	    _groupSelectorLabel.setHorizontalAlignment(JLabel.LEFT); }
	return _groupSelectorLabel; }

    /**
     * Adds the default UI components to this container. Just adds the groupSelectorLabel()
     * and groupSelector() components.
     */
    protected void addDefaultComponents() {
	add(groupSelectorLabel());
	add(groupSelector()); }

    /**
     * Configures the style for this component.
     */
    protected void configureStyle() {
	try {
	    MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel");
	    style.addComponent(this); }
	catch (MOStyleException se) {se.printStackTrace();} }

    private void _init(MOUIRealm realm) {
	_realm = realm;
	setFocusable(false);
	setLayout(new FlowLayout(FlowLayout.LEFT));
	// The style is configured before the label and combo box are added to the panel.
	configureStyle();
	addDefaultComponents(); }

    private static class _Selector extends JComboBox {
	public _Selector() {
	    super();
	}

    public Dimension getPreferredSize() {
	Dimension retVal = super.getPreferredSize();
	// Adds 40 pixels to the computed width only when no explicit preferred size was set, so a size
	// set by a caller is kept as it is.
	if (!isPreferredSizeSet())
	    retVal.width += 40;
	return retVal;
    }

}

private static class _CellRenderer implements ListCellRenderer {
    private String _currentUserText;
    private String _serverText;
    private ListCellRenderer _defaultRenderer;
    private Font _standardFont, _italicFont;

    public _CellRenderer(ListCellRenderer defaultRenderer, String currentUserText, String serverText) {
	super();
	_currentUserText = currentUserText;
	_defaultRenderer = defaultRenderer;
	_serverText = serverText; }

    public Font getItalicFont() {
	return _italicFont; }

    public Font getStandardFont() {
	return _standardFont; }
    /**
     * Returns separators as they are. The current user and server keys are
     * shown with their texts in italics; other values are rendered by the
     * default renderer with the standard font.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
	Component retVal;
	// A separator item is returned as the cell component itself, bypassing the default renderer
	// and the font changes.
	if ((jSeparatorClass == null ? (jSeparatorClass = classForName("javax.swing.JSeparator")) : jSeparatorClass).isInstance(value))
	    retVal = (JSeparator)value;
	else {
	    // The keys are compared by reference, so only these exact string instances are swapped for
	    // their localized texts. An equal string built elsewhere is shown as it is.
	    if (value == "__current_user")
		value = _currentUserText;
	    else if (value == "__server")
		value = _serverText; 
	    retVal = _defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
	    _setupFontsIfNeeded(retVal);
	    // This is also a reference check on the localized texts, so only substituted keys are
	    // shown in italics.
	    if (value == _currentUserText || value == _serverText)
		retVal.setFont(getItalicFont());
	    else
		retVal.setFont(getStandardFont()); }
	return retVal; }

    /**
     * The fonts are taken from the component that was just rendered, on every call, so the italic
     * font always follows the default renderer's current font.
     */
    private void _setupFontsIfNeeded(Component c) {
	_standardFont = c.getFont();
	_italicFont = _standardFont.deriveFont(Font.ITALIC); }
}

static Class jSeparatorClass;

/**
 * The class is looked up by name; a ClassNotFoundException surfaces as NoClassDefFoundError.
 */
static Class classForName(String className) {
    try {
	try {
	    return Class.forName(className); }
	catch (ClassNotFoundException ex) {
	    throw new NoClassDefFoundError().initCause(ex); }}
    catch (Throwable t) {
	throw rethrow(t);
	}
}

private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
    throw (T)ex;
}

}
