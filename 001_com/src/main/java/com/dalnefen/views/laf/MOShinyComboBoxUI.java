/*
 * A Swing combo box delegate built on the Metal one that paints the current value over a shiny
 * background, shows an icon-only arrow button and drives the popup from the keyboard. The
 * constructor stores the combo box, sets default colors and joins a style. installUI then binds
 * Down, Up and Enter to actions that open the popup, move its list selection and commit the
 * highlighted item. The arrow button and the shiny renderer are built on first use and cached, so
 * the button the superclass lays out is the same one that paint recolors. Editing goes through a
 * plain text field whose text follows the popup selection as it moves.
 */
package com.dalnefen.views.laf;

import com.dalnefen.views.MOComboBoxCellRenderer;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.CellRendererPane;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxButton;
import javax.swing.plaf.metal.MetalComboBoxUI;
import javax.swing.text.JTextComponent;

public class MOShinyComboBoxUI extends MetalComboBoxUI
{
    /**
     * Action-map key and keystroke for Down; the same keystroke is also removed from the editor's
     * text field maps so the combo box's own binding receives it.
     */
    public static final String NEXT_VALUE_COMMAND = "nextValue";
    public static final KeyStroke NEXT_VALUE_KEYSTROKE =
        KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
    public static final String PREV_VALUE_COMMAND = "prevValue";
    public static final KeyStroke PREV_VALUE_KEYSTROKE =
        KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
    public static final String SELECT_VALUE_COMMAND = "selectValue";
    public static final KeyStroke SELECT_VALUE_KEYSTROKE =
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

    /**
     * Builds a separate delegate per component, because the arrow button, colors and renderer held
     * below belong to one combo box.
     */
    public static ComponentUI createUI(JComponent c)
    {
        return new MOShinyComboBoxUI((JComboBox)c);
    }

    public static void useAsDefault()
    {
        MOShinyLafIntegration.registerComponentUI
            ("ComboBoxUI", MOShinyComboBoxUI.class.getName());
    }

    /**
     * Built once by getArrowButton and also handed to the superclass through createArrowButton, so
     * both always refer to the same button.
     */
    private JButton _arrowButton;
    /**
     * Only updateArrowBackground sets this, and only to a non-null color; paint pushes it onto the
     * arrow button each time.
     */
    private Color _arrowButtonBg;
    private Color _bgColor;
    private JComboBox _comboBox;
    private Color _fgColor;
    private MOShinyButtonRenderer _renderer;

    /**
     * The delegate is bound to its combo box here rather than in installUI, so installUI can use
     * the stored field.
     */
    public MOShinyComboBoxUI(JComboBox c)
    {
        this._init(c);
    }

    public JComboBox comboBox()
    {
        return this._comboBox;
    }

    public Color getForeground()
    {
        return this._fgColor;
    }

    public void setForeground(Color color)
    {
        this._fgColor = color;
    }

    public Color getBackground()
    {
        return this._bgColor;
    }

    /**
     * Also refreshes the cached arrow color; a null color is stored as the background but leaves
     * the previous arrow color in place.
     */
    public void setBackground(Color color)
    {
        this._bgColor = color;
        this.updateArrowBackground();
    }

    /**
     * Width is arrow width plus display width plus left and right insets; height is the taller of
     * the two plus top and bottom insets. Example: arrow 20x18, display 80x16, insets of 2 on
     * every side give 104 by 22.
     */
    public Dimension getMinimumSize(JComponent c)
    {
        Dimension retVal = new Dimension(this.getArrowButton().getPreferredSize());
        Dimension dSize = this.getDisplaySize();
        Insets insets = c.getInsets();

        retVal.width += dSize.width;
        if (dSize.height > retVal.height)
        {
            retVal.height = dSize.height;
        }
        retVal.width += insets.left + insets.right;
        retVal.height += insets.top + insets.bottom;

        return retVal;
    }

    public Dimension getPreferredSize(JComponent c)
    {
        Dimension retVal = super.getPreferredSize(c);

        // Only a non-editable combo with no explicitly set preferred size gets 6 extra pixels of
        // height; an editable one keeps the Metal size.
        if (!c.isPreferredSizeSet() &&
            !((JComboBox)c).isEditable())
        {
            retVal.height += 6;
        }

        return retVal;
    }
    
    @Override
    public void installUI(JComponent c) 
    {
        // The colors come from this delegate's fields, set in _init or later through the setters.
        // They are pushed before super.installUI, and since they are not UIResource instances,
        // Swing's default color installation leaves them alone.
        MOShinyComboBoxUI.this.configureKeyboardShortcuts(this._comboBox);
        c.setForeground(this.getForeground());
        c.setBackground(this.getBackground());
        super.installUI(c);

        // Wraps the installed renderer in MOComboBoxCellRenderer unless it already is one, so
        // installing again does not nest wrappers; a null renderer is left as it is.
        ListCellRenderer renderer = this._comboBox.getRenderer();
        if (renderer != null)
        {
            if (!MOComboBoxCellRenderer.class.isInstance(renderer))
            {
                this._comboBox.setRenderer(new MOComboBoxCellRenderer(this._comboBox, renderer));
            }
        }

        // A style lookup failure only prints the stack trace and installation still completes.
        // listBox is filled in by super.installUI, so this block must come after that call.
        try
        {
            MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
            MOStyleInterface style = sMgr.getStyleForPath("combobox");

            style.addComponent(c);

            style = sMgr.getStyleForPath("list.control.jlist.popup");
            style.addComponent(this.listBox);
        }
        catch (MOStyleException se)
        {
            se.printStackTrace();
        }
    }

    @Override
    public void paint(Graphics g, JComponent c) 
    {
        // The cached color is applied on every paint because setBackground on the delegate only
        // updates the cached field, not the button itself.
        this.getArrowButton().setBackground(this.getArrowButtonBackground());
        super.paint(g, c);
    }

    @Override
    public void paintCurrentValueBackground(Graphics g, Rectangle b, boolean hasFocus)
    {
        // The whole value area gets the shiny renderer instead of the Metal fill, whether or not
        // the combo has focus.
        this.getShinyRenderer().renderTo((Graphics2D)g, b);
    }

    @Override
    public void paintCurrentValue(Graphics g, Rectangle b, boolean hasFocus)
    {
        JComboBox c = this.comboBox();
        ListCellRenderer renderer = c.getRenderer();
        // Fetches the renderer component for the selected item ahead of the superclass call to
        // make it transparent, so the shiny background shows through. With a renderer that returns
        // one reused component, as Swing's default renderers do, the superclass paints that same
        // transparent component.
        Component comp =
            renderer.getListCellRendererComponent
            (MOShinyComboBoxUI.super.listBox,
             c.getSelectedItem(), c.getSelectedIndex(), false, hasFocus);

        boolean wasOpaque = false;
        boolean isJcomp = JComponent.class.isInstance(comp);
        if (isJcomp)
        {
            wasOpaque = ((JComponent)comp).isOpaque();
            ((JComponent)comp).setOpaque(false);
        }

        comp.setEnabled(c.isEnabled());

        if (!c.isEditable())
        {
            // Non-editable values are shifted 4 pixels right, but only when the area is wider than
            // 4: a box at x=2 with width 100 becomes x=6, width 96, while a 4-pixel box is left
            // unchanged.
            int indent = 4;
            if (b.width > indent)
            {
                b.x += indent;
                b.width -= indent;
            }
        }

        // Passes false for focus so the superclass never paints its focus highlight over the shiny
        // background.
        super.paintCurrentValue(g, b, false);

        // Opacity is restored so the shared renderer component looks as before when it is used in
        // the popup list.
        if (isJcomp)
        {
            ((JComponent)comp).setOpaque(wasOpaque);
        }
    }

    protected void configureButton(MetalComboBoxButton button, int direction)
    {
        // The visible arrow is a 12 by 7 MOShinyArrowIcon in the foreground color. Metal's combo
        // icon is swapped for a blank 8 by 6 placeholder so it draws nothing.
        MOShinyArrowIcon icon = new MOShinyArrowIcon(direction, this.getForeground());
        icon.setSize(new Dimension(12, 7));
        button.setIcon(icon);
        button.setComboIcon(new _PlaceholderIcon());
        button.setIconOnly(true);
        button.setMargin(new Insets(0, 0, 0, 0));
    }

    protected void configureKeyboardShortcuts(JComboBox c)
    {
        // Uses the ancestor map so the keys fire while a child such as the editor text field has
        // focus, not only the combo itself; calling again replaces earlier entries for the same
        // keys.
        int mapType = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;

        c.getInputMap(mapType).put(NEXT_VALUE_KEYSTROKE, NEXT_VALUE_COMMAND);
        c.getActionMap().put(NEXT_VALUE_COMMAND, new _DownArrowAction(c));

        c.getInputMap(mapType).put(PREV_VALUE_KEYSTROKE, PREV_VALUE_COMMAND);
        c.getActionMap().put(PREV_VALUE_COMMAND, new _UpArrowAction(c));

        c.getInputMap(mapType).put(SELECT_VALUE_KEYSTROKE, SELECT_VALUE_COMMAND);
        c.getActionMap().put(SELECT_VALUE_COMMAND, new _SelectValueAction(c));
    }

    protected void configureStyle()
    {
        try
        {
            // Registers the delegate object rather than the component with the "laf.combobox"
            // style; _init calls this after the default colors are set.
            MOStyleInterface style =
                MOStyleManager.sharedStyleManager().getStyleForPath
                ("laf.combobox");

            style.addComponent(this);
        }
        catch (MOStyleException se)
        {
            se.printStackTrace();
        }
    }

    protected JButton getArrowButton()
    {
        if (this._arrowButton == null)
        {
            // The cast relies on Metal's createArrowButton returning a MetalComboBoxButton; the
            // south direction makes the icon point down.
            MetalComboBoxButton button =
                (MetalComboBoxButton)super.createArrowButton();
            this.configureButton(button, SwingConstants.SOUTH);
            this._arrowButton = button;
        }

        return this._arrowButton;
    }

    protected Color getArrowButtonBackground()
    {
        return this._arrowButtonBg;
    }

    protected JComboBox getComboBox()
    {
        return this._comboBox;
    }

    protected JTextComponent getEditor()
    {
        // The cast holds for the text field supplied by createEditor's editor.
        return (JTextComponent)super.editor;
    }

    protected JList getPopupList()
    {
        return super.popup.getList();
    }

    protected MOShinyButtonRenderer getShinyRenderer()
    {
        if (this._renderer == null)
        {
            this._renderer = new MOShinyButtonRenderer();
        }

        return this._renderer;
    }
    
    protected void updateArrowBackground()
    {
        Color bg = this.getBackground();
        if (bg != null)
        {
            this._arrowButtonBg = bg;
        }
    }

    @Override
    protected ComboBoxEditor createEditor()
    {
        return new _ComboBoxEditor();
    }

    @Override
    protected Dimension getDefaultSize()
    {
        Dimension retVal = super.getDefaultSize();

        return retVal;
    }

    @Override
    protected Dimension getDisplaySize()
    {
        Dimension retVal = super.getDisplaySize();
        Component[] comps = this._comboBox.getComponents();

        for (int i = 0; i < comps.length; i++)
        {
            Dimension prefSize = comps[i].getPreferredSize();
            Dimension minSize = comps[i].getMinimumSize();

            prefSize.width *= 1;
        }

        return retVal;
    }

    @Override
    protected JButton createArrowButton()
    {
        // Returns the cached button, so every call yields the same configured instance instead of
        // a new one.
        return this.getArrowButton();
    }
    
    @Override
    protected ComboPopup createPopup()
    {
        return new _ComboPopup(this.comboBox());
    }

    @Override
    protected void installDefaults()
    {
        super.installDefaults();

        // Drops the border installed by the Metal defaults, so only the shiny background and arrow
        // frame the value.
        this.comboBox().setBorder(null);
    }
    
    protected void selectNextPossibleValue()
    {
        // Down and Up map to steps of +1 and -1 through _activatePopupItemInDirection.
        this._activatePopupItemInDirection(1);
    }

    protected void selectPreviousPossibleValue()
    {
        this._activatePopupItemInDirection(-1);
    }

    private void _init(JComboBox c)
    {
        this._comboBox = c;
        // The pane is replaced before installUI runs, so the superclass paints current values
        // through it.
        super.currentValuePane = new _CellRendererPane();

        // setBackground here also seeds the arrow color; the defaults are a black background with
        // light grey text.
        this.setBackground(Color.black);
        this.setForeground(new Color(200, 200, 200));
    
        this.configureStyle();
    }

    /**
     * Moves the popup list selection by dir and scrolls to it; the model's selection stays
     * unchanged until Enter. A step past either end is ignored: with 5 items at index 4, Down does
     * nothing; with nothing selected (index -1), Down goes to 0 and Up stays put.
     */
    private void _activatePopupItemInDirection(int dir)
    {
        JComboBox c = this.getComboBox();
        ComboBoxModel model = c.getModel();
        JList list = this.getPopupList();
        int size = model.getSize();
        int selected = list.getSelectedIndex();
        if (selected + dir < size && selected + dir >= 0)
        {
            selected += dir;
            list.setSelectedIndex(selected);
            list.ensureIndexIsVisible(selected);

            JTextComponent editor = this.getEditor();
            // When an editor component exists, its text is set from the element's toString so
            // typing starts from the highlighted item.
            if (editor != null)
            {
                editor.setText(model.getElementAt(selected).toString());
            }
        }
    }

    private static class _CellRendererPane extends CellRendererPane
    {
        @Override
        public void paintComponent
            (Graphics g, Component c, Container p,
             int x, int y, int w, int h, boolean shouldValidate)
        {
            super.paintComponent(g, c, p, x, y, w, h, shouldValidate);
        }
    }

    /**
     * Up acts only while the popup is open; with the popup closed it does nothing.
     */
    private class _UpArrowAction extends AbstractAction
    {
        private JComboBox _comboBox;

        public _UpArrowAction(JComboBox c)
        {
            super();
            this._comboBox = c;
        }

        public void actionPerformed(ActionEvent e)
        {
            JComboBox _comboBox = MOShinyComboBoxUI.this.getComboBox();
            if (MOShinyComboBoxUI.this.isPopupVisible(_comboBox))
            {
                MOShinyComboBoxUI.this.selectPreviousPossibleValue();
            }
        }
    }

    /**
     * Enter commits the highlighted list value to the model and closes the popup; with the popup
     * closed Enter is ignored. With no highlighted row, getSelectedValue yields null and that null
     * goes to the model.
     */
    private class _SelectValueAction extends AbstractAction
    {
        private JComboBox _comboBox;

        public _SelectValueAction(JComboBox c)
        {
            super();
            this._comboBox = c;
        }

        public void actionPerformed(ActionEvent e)
        {
            JComboBox _comboBox = MOShinyComboBoxUI.this.getComboBox();
            if (MOShinyComboBoxUI.this.isPopupVisible(_comboBox))
            {
                ComboBoxModel model = _comboBox.getModel();
                JList list = MOShinyComboBoxUI.this.getPopupList();
                Object selected = list.getSelectedValue();
                model.setSelectedItem(selected);
                MOShinyComboBoxUI.this.setPopupVisible(_comboBox, false);
            }
        }
    }

    /**
     * Down opens a closed popup first and then steps, so a single press from the closed state both
     * shows the list and moves one row.
     */
    private class _DownArrowAction extends AbstractAction
    {
        private JComboBox _comboBox;

        public _DownArrowAction(JComboBox c)
        {
            super();
            this._comboBox = c;
        }

        public void actionPerformed(ActionEvent e)
        {
            if (!MOShinyComboBoxUI.this.isPopupVisible(_comboBox))
            {
                MOShinyComboBoxUI.this.setPopupVisible(_comboBox, true);
            }
            MOShinyComboBoxUI.this.selectNextPossibleValue();
        }
    }

    /**
     * Blank 8 by 6 icon that paints nothing, taking the place of Metal's arrow in the button.
     */
    private static class _PlaceholderIcon implements Icon
    {
        public int getIconHeight()
        {
            return 6;
        }

        public int getIconWidth()
        {
            return 8;
        }

        public void paintIcon(Component c, Graphics g, int x, int y)
        {
        }
    }

    private class _ComboPopup extends BasicComboPopup
    {
        public _ComboPopup(JComboBox comboBox)
        {
            super(comboBox);
        }

        @Override
        public void show()
        {
            // At every show the scroller takes the combo's current background, so color changes
            // made after creation still show in the popup.
            super.scroller.setBackground(super.comboBox.getBackground());

            JList l = this.getList();
            // Wraps the list renderer so each popup cell is made opaque and fills its own
            // background.
            l.setCellRenderer
                (new _CellRendererWrapper
                    (l.getCellRenderer(),
                     null));

            super.show();
        }

        protected void configureList()
        {
            super.configureList();
        }

        protected JScrollPane createScroller()
        {
            JScrollPane retVal = super.createScroller();
            JViewport vp = retVal.getViewport();
            // A null background makes the viewport inherit its parent's color, which is the
            // scroller color set in show.
            vp.setBackground(null);

            return retVal;
        }
    }

    /**
     * Editor backed by one lazily created text field; getItem always returns that field's text as
     * a String, never the original item object.
     */
    private static class _ComboBoxEditor implements ComboBoxEditor
    {
        private JTextField _editor;

        private Action _nextValueAction;

        public _ComboBoxEditor()
        {
        }

        public void addActionListener(ActionListener l)
        {
            this._getTextField().addActionListener(l);
        }

        public Component getEditorComponent()
        {
            return this._getTextField();
        }

        public Object getItem()
        {
            return this._getTextField().getText();
        }

        public void removeActionListener(ActionListener l)
        {
            this._getTextField().removeActionListener(l);
        }

        public void selectAll()
        {
            this._getTextField().selectAll();
        }

        public void setItem(Object obj)
        {
            // A null item shows as empty text instead of failing on toString.
            if (obj == null)
            {
                obj = "";
            }

            this._getTextField().setText(obj.toString());
        }

        private JTextField _getTextField()
        {
            if (this._editor == null)
            {
                this._editor = new JTextField();

                // Down is removed from both the focused and the ancestor maps of the field, so the
                // combo box's ancestor binding for Down handles it.
                this._editor.getInputMap(JComponent.WHEN_FOCUSED).remove(NEXT_VALUE_KEYSTROKE);
                this._editor.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(NEXT_VALUE_KEYSTROKE);
            }

            return this._editor;
        }
    }

    /**
     * Delegates rendering, then forces the component opaque and, when a style is given, registers
     * it with that style on each render.
     */
    private static class _CellRendererWrapper implements ListCellRenderer
    {
        private ListCellRenderer _renderer;
        private MOStyleInterface _style;

        public _CellRendererWrapper
            (ListCellRenderer renderer, MOStyleInterface style)
        {
            super();
            this._renderer = renderer;
            this._style = style;
        }

        public Component getListCellRendererComponent
            (JList list, Object value, int index,
             boolean isSelected, boolean cellHasFocus)
        {
            Component retVal =
                this._renderer.getListCellRendererComponent
                     (list, value, index, isSelected, cellHasFocus);

            if (JComponent.class.isInstance(retVal))
            {
                ((JComponent)retVal).setOpaque(true);
            }
            if (this._style != null)
            {
                this._style.addComponent(retVal);
            }

            return retVal;
        }
    }
}
