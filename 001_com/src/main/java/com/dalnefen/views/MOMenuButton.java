/*
 * Toggle button that drops a popup menu below itself while selected and paints an arrow icon to
 * the right of its label. A change listener sees selection changes and calls setPopupVisible on a
 * later event-dispatch turn; a popup listener calls setPopupVisible(false) when the menu hides,
 * which also deselects the button, so _isShowingPopup and the selected state follow each other.
 * The button starts with a three-item placeholder menu and is enabled only while it holds a popup
 * menu.
 */
package com.dalnefen.views;

import com.dalnefen.app.MOMenuIntegrationInterface;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

  public class MOMenuButton extends JToggleButton {
    public MOMenuButton() {
        super();
        _init();
    }
    
    public MOMenuButton(Action action) {
        super(action);
        _init();
    }
    
    public MOMenuButton(String text) {
        super(text);
        _init();
    }
    
    public boolean isPopupVisible() {
        return _isShowingPopup;
    }
    
    public void setPopupVisible(boolean flag) {
        // _isShowingPopup is updated before setSelected, so the change event fired by setSelected
        // finds the two states equal and does not schedule another call.
        if (flag != _isShowingPopup) {
            _isShowingPopup = flag;
            setSelected(flag);
            JPopupMenu popup = getPopupMenu();
            
            // The location is in parent coordinates, so the menu opens relative to the parent;
            // with y 10, height 24 and bottom inset 3 it opens at y 31, overlapping the bottom
            // inset.
            if (popup != null && flag) {
                validateMenuItems(popup);
                Point p = getLocation();
                Dimension size = getSize();
                Insets insets = getInsets();
                
                p.y += size.height - insets.bottom;
                popup.show(getParent(), p.x, p.y);
            }
        }
    }
    
    public JPopupMenu getPopupMenu() {
        return _popupMenu;
    }
    
    public void setPopupMenu(JPopupMenu popup) {
        // Moves the hide listener from the old menu to the new one; a null menu disables the
        // button.
        if (popup != _popupMenu) {
            boolean enabled = false;
            
            if (_popupMenu != null) {
                _popupMenu.removePopupMenuListener(
                    _popupMenuListener);
            }
            
            _popupMenu = popup;
            
            if (popup != null) {
                popup.addPopupMenuListener(_popupMenuListener);
                enabled = true;
            }
            
            setEnabled(enabled);
        }
    }
  /*
   * Use this to set the popup menu from an existing menu.
   */
    public void setMenu(JMenu menu) {
        // Components are captured before the JMenu is emptied, then moved to the new popup, which
        // leaves the JMenu with no items.
        Component[] menuComps = menu.getMenuComponents();
        JPopupMenu popup = createPopupMenu();
        
        menu.removeAll();
        
        for (int i = 0; i < menuComps.length; i++) {
            popup.add(menuComps[i]);
        }
        
        setPopupMenu(popup);
    }
    
    public Icon getIcon() {
        return super.getIcon();
    }
    
    /**
     * The built-in arrow's size is only known after downArrowIcon has loaded it, usually at first
     * paint, so before that the width excludes the arrow unless a custom icon is set.
     */
    public Dimension getPreferredSize() {
        if (_prefSize != null) {
            return new Dimension(_prefSize);
        } else {
            Dimension size = super.getPreferredSize();
            Dimension iconSize = downArrowIconSize();
            
            if (iconSize != null) {
                size.width += iconSize.width;
            }
            
            return size;
        }
    }
    
    /**
     * The icon replaces the arrow, not the label icon: super.setIcon is never called, so getIcon
     * does not return this value.
     */
    public void setIcon(Icon icon) {
        _customIcon = icon;
        _downArrowIcon = null;
    }
    
    public void setPreferredSize(Dimension prefSize) {
        // Stored as a copy, and returned as a new copy, so callers cannot change it afterwards.
        _prefSize = new Dimension(prefSize);
    }
    
    protected JPopupMenu createDefaultPopupMenu() {
        JPopupMenu retVal = createPopupMenu();
        retVal.add(new JMenuItem("Item 1"));
        retVal.add(new JMenuItem("Item 2"));
        retVal.add(new JMenuItem("Item 3"));
        return retVal;
    }
    
    protected JPopupMenu createPopupMenu() {
        JPopupMenu retVal = new JPopupMenu();
        
        // Heavyweight popup windows are used instead of lightweight ones.
        retVal.setLightWeightPopupEnabled( false );
        
        return retVal;
    }
    
    protected Icon downArrowIcon() {
        if (_customIcon != null) {
            return _customIcon;
        } else {
            if (_downArrowIcon == null) {
                // The resource name can be overridden through UIDefaults under
                // MENU_BUTTON_ARROW_ICON_KEY and is loaded relative to this class; the icon and
                // its size are cached together.
                UIDefaults defs = UIManager.getDefaults();
                String rscName = defs.getString(
                    MENU_BUTTON_ARROW_ICON_KEY);
                if (rscName == null) {
                    rscName = "MenuButtonArrow.png";
                }
                _downArrowIcon = new ImageIcon(
                        MOMenuButton.class.getResource(rscName));
                _downArrowIconSize = new Dimension(
                    _downArrowIcon.getIconWidth(),
                    _downArrowIcon.getIconHeight());
            }
            
            return _downArrowIcon;
        }
    }
    
    protected Dimension downArrowIconSize() {
        if (_customIcon != null) {
            return new Dimension(_customIcon.getIconWidth(),
                _customIcon.getIconHeight());
        } else {
            if (_downArrowIconSize != null) {
                return _downArrowIconSize;
            } else {
                return null;
            }
        }
    }
    
    protected Rectangle getLabelBounds() {
        Dimension size = getSize();
        // Centers the button's natural size in the inner area: a 100x30 button with insets of 2
        // and natural size 60x20 gives a 56x16 label at x 22, y 7.
        Dimension natSize = super.getMinimumSize();
        Insets insets = getInsets();
        
        if (natSize.width > size.width) {
            natSize.width = size.width;
        }
        
        if (natSize.height > size.height) {
            natSize.height = size.height;
        }
        
        natSize.width -= (insets.left + insets.right);
        natSize.height -= (insets.top + insets.bottom);
        size.width -= (insets.left + insets.right);
        size.height -= (insets.top + insets.bottom);
        
        Rectangle retVal = new Rectangle(insets.left + size.width / 2 -
            natSize.width / 2, insets.top + size.height / 2 - natSize.height / 2,
            natSize.width, natSize.height);
        
        return retVal;
    }
    
    protected void paintDownArrow(Graphics g) {
      /*
       * If you mess with this, make sure to test it with large/small/medium
       * fonts and with a cell renderer that uses large and small fonts
       */
        
        Icon icon = downArrowIcon();
        if (icon != null) {
            Dimension iconSize = downArrowIconSize();
            Rectangle bounds = getLabelBounds();
            Dimension size = getSize();
            Insets insets = getInsets();
            
            // Places the arrow right after the label and centers it vertically; if its midpoint
            // would pass the inner right edge, it is pulled back so the midpoint sits on that
            // edge.
            bounds.x += bounds.width;
            bounds.y += bounds.height / 2 - iconSize.height / 2;
            size.width -= insets.right;
            
            if (bounds.x + iconSize.width / 2 > size.width) {
                bounds.x = size.width - iconSize.width / 2;
            }
            
            icon.paintIcon(this, g, bounds.x, bounds.y);
        }
    }
    
    protected void validateMenuItems(JPopupMenu popup) {
        Component[] comps = popup.getComponents();
        
        for (int i = 0; i < comps.length; i++) {
            // Only items implementing MOMenuIntegrationInterface are asked to update themselves
            // before showing.
            if (MOMenuIntegrationInterface.class.isInstance(comps[i])) {
                ((MOMenuIntegrationInterface)comps[i]).validateMenuItem();
            }
        }
    }
    
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        paintDownArrow(g);
    }
    
    public static final String MENU_BUTTON_ARROW_ICON_KEY =
        "com.dalnefen.views.MOMenuButton.arrowIcon";
    
    private Dimension _prefSize;
    private Icon _customIcon;
    private Icon _downArrowIcon;
    private Dimension _downArrowIconSize;
    private PopupMenuListener _popupMenuListener;
    private JPopupMenu _popupMenu;
    private boolean _isShowingPopup;
    
    private class _ChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
          // Synch internal ivar with the state of this component,
          // deferred to the event dispatch thread.
            if (isPopupVisible() != isSelected()) {
                // Reads isSelected again when it runs, so the latest selection decides.
                SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                    setPopupVisible(isSelected());
                  }
                }
                );
            }
        }
    }
    
    private class _PopupMenuListener implements PopupMenuListener {
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }
        
        public void popupMenuCanceled(PopupMenuEvent e) {
        }
        
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            // Any hiding, including a click elsewhere, clears the state and deselects the button.
            setPopupVisible(false);
        }
    }
    
    private void _init() {
        // Created before setPopupMenu, which attaches it to the default menu.
        _popupMenuListener = new _PopupMenuListener();
        setVerticalAlignment(CENTER);
        setHorizontalAlignment(CENTER);
        setVerticalTextPosition(CENTER);
        setHorizontalTextPosition(LEADING);
        setIconTextGap(4);
        // Disabled first; setPopupMenu with the default menu then enables it.
        setEnabled(false);
        addChangeListener(new _ChangeListener());
        setPopupMenu(createDefaultPopupMenu());
    }
}
