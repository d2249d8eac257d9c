/*
 * Shows a left-aligned row with a label and a combo box for choosing whose settings to edit. The
 * combo box can show a current-user entry and a server entry under localized display text.
 * Construction runs `_init`, which stores the realm, keys and optional model, applies the "panel"
 * style, then adds the label and combo box. Both widgets are created lazily by their accessors on
 * first use. The combo box uses `_CellRenderer`, which wraps the combo's own renderer and shows
 * the two special keys in italic under their localized text.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOComboBox;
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
import javax.swing.SwingConstants;

public class MOMCConfigSelectorControl extends JPanel
{
    /**
     * English source strings; `groupSelector` and `groupSelectorLabel` pass them through the
     * realm's localizer before display.
     */
    public static final String CURRENT_USER_TEXT =	        "this user";
    public static final String SERVER_TEXT =                "this server";
    public static final String SELECTOR_LABEL_TEXT =        "Settings for: ";

    private MOUIRealm                   _realm;

    private JLabel                      _groupSelectorLabel;
    private JComboBox                   _groupSelector;

    /**
     * Keys that `_CellRenderer` matches by identity and replaces with their localized text; either
     * may be null, and then no item gets that treatment.
     */
    private Object _currentServerValue;
    private Object _currentUserValue;
    /**
     * Optional list model; when it is null, the combo box keeps the model it was created with.
     */
    private MOMCConfigSelectorModel _model;

    public MOMCConfigSelectorControl(MOUIRealm uiRealm, Object currentUserValue, Object currentServerValue)
    {
        _init(uiRealm, currentUserValue, currentServerValue, null);
    }

    public MOMCConfigSelectorControl(MOUIRealm uiRealm, Object currentUserValue, Object currentServerValue, MOMCConfigSelectorModel model)
    {
        _init(uiRealm, currentUserValue, currentServerValue, model);
    }

    public MOUIRealm uiRealm()
    {
        return _realm;
    }

    /**
     * Created on first call, which happens during construction through `addDefaultComponents`. The
     * realm and both keys must therefore already be set when this first runs.
     */
    public JComboBox groupSelector()
    {
        if (_groupSelector == null)
        {
            _groupSelector = new _Selector();
            // The renderer wraps the combo's current renderer, so the normal look is kept and only
            // the text and font of the special entries change.
            _groupSelector.setRenderer(new _CellRenderer(_groupSelector.getRenderer(), _currentUserValue, uiRealm().localizer().localize(this, CURRENT_USER_TEXT), _currentServerValue, uiRealm().localizer().localize(this,SERVER_TEXT)));
            if (_model!=null) {
                _groupSelector.setModel(_model);
            }
        }
        return _groupSelector;
    }

    public JLabel groupSelectorLabel()
    {
        if (_groupSelectorLabel == null)
        {
            _groupSelectorLabel = new JLabel(uiRealm().localizer().localize(this, SELECTOR_LABEL_TEXT));
            _groupSelectorLabel.setFocusable(false);
            _groupSelectorLabel.setHorizontalAlignment(SwingConstants.LEFT);
        }
        return _groupSelectorLabel;
    }

    /**
     * Runs from `_init` while the object is still being constructed, so an override runs before
     * any subclass field initializers have run.
     */
    protected void addDefaultComponents()
    {
        add(groupSelectorLabel());
        add(groupSelector());
    }

    /**
     * A style lookup failure is printed and then ignored, so the panel is still built, just
     * without the "panel" style.
     */
    protected void configureStyle() {
		try {
			MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel");
			style.addComponent(this);
		} catch (MOStyleException se) {
			se.printStackTrace();
		}
    }

    /**
     * Order matters here: the fields must be assigned before `addDefaultComponents`, because that
     * call builds the combo box from `_currentUserValue`, `_currentServerValue` and `_model`.
     */
    private void _init(MOUIRealm realm, Object currentUserValue, Object currentServerValue, MOMCConfigSelectorModel model)
    {
        _realm = realm;
        _currentServerValue = currentServerValue;
        _currentUserValue = currentUserValue;
        _model = model;

        setFocusable(false);
        setLayout(new FlowLayout(FlowLayout.LEFT));
        configureStyle();
        addDefaultComponents();
    }

    /**
     * Delegates painting to the wrapped renderer. Separators are returned as the component to
     * draw, and the two special keys are shown as display text in italic.
     */
    private static class _CellRenderer implements ListCellRenderer
    {
        private Font _italicFont;
        private Font _standardFont;

        private Object _currentUserKey;
        private String _currentUserText;

        private ListCellRenderer _defaultRenderer;

        private Object _serverKey;
        private String _serverText;

        public _CellRenderer(ListCellRenderer defaultRenderer, Object currentUserKey, String currentUserText, Object currentServerKey, String serverText)
        {
            super();
            _currentUserKey = currentUserKey;
            _currentUserText = currentUserText;
            _defaultRenderer = defaultRenderer;
            _serverKey = currentServerKey;
            _serverText = serverText;
        }

        public Font getItalicFont()
        {
            return _italicFont;
        }

        public Font getStandardFont()
        {
            return _standardFont;
        }

        /**
         * Keys are compared with `==`, not `equals`. An item that only equals the user key,
         * without being the same object, is drawn as ordinary text in the standard font.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus)
        {
            Component retVal;

            // Separators placed in the model by `MOMCConfigSelectorModel` are themselves
            // components, so they are returned unchanged and skip font handling.
            if (JSeparator.class.isInstance(value))
            {
                retVal = (JSeparator)value;
            }
            else
            {
                // show the user and server keys by their display text
                if (_currentUserKey != null && value == _currentUserKey)  {
                    value = _currentUserText;
                }
                else if ( _serverKey != null && value == _serverKey) {
                    value = _serverText;
                }

                // `value` may now be the display String. The italic test below relies on that
                // exact String object.
                retVal = _defaultRenderer.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
                _setupFontsIfNeeded(retVal);

				if (value == _currentUserText || value == _serverText) {
				    retVal.setFont(getItalicFont());
                }
				else {
				    retVal.setFont(getStandardFont());
                }
            }

            return retVal;
        }

        /**
         * Despite its name, this runs on every call. It captures the font the delegate just set
         * and derives an italic form from it, so both fonts follow whatever the list currently
         * uses.
         */
        private void _setupFontsIfNeeded(Component c)
        {
            // need to set up our custom fonts
            _standardFont = c.getFont();
            _italicFont = _standardFont.deriveFont(Font.ITALIC);
        }
    }

    private static class _Selector extends MOComboBox
    {
        public _Selector()
        {
        }

        /**
         * Adds 40 pixels of width on top of the computed size, unless a preferred size was set
         * explicitly. For example, a computed 120×24 becomes 160×24.
         */
        public Dimension getPreferredSize()
        {
            Dimension retVal = super.getPreferredSize();

            if (  ! isPreferredSizeSet()  )
            {
                retVal.width += 40;
            }
            return retVal;
        }
    }


}
