/*
 * Builds a panel that edits one video edit's title and annotation in two stacked text areas, with
 * the annotation inside a scroll pane that has no scroll bars. Each area shows its localized label
 * in place of empty text and commits on focus loss, firing TITLE_CHANGED or ANNOTATION_CHANGED to
 * the panel's action listeners. refresh copies the edit's values into the fields. The panel also
 * records which field a mouse press or Tab is sending focus to, and clears that record once the
 * field gains focus, so isTransferringFocus reports a move still under way. Layout is manual,
 * stacking the children at full width with MARGIN between them.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.AbstractBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class MOMCEditAnnotationPanel extends JPanel
{
    public MOMCEditAnnotationPanel(MOUIRealm realm, MOMCEditItemElement videoEdit)
    {
        _init(realm, videoEdit);
    }

    public MOUIRealm uiRealm() { return _realm; }

    public MOMCEditItemElement getVideoEdit()
    {
        return _videoEdit;
    }

    /**
     * Built lazily. It is assigned before the annotation field is fetched, so when the annotation
     * getter looks back for the title field it finds it already set and does not recurse.
     */
    public JTextComponent getTitleField()
    {
        if (_titleField == null)
        {
            _titleField = new LabeledTextField(uiRealm().localizer().localize(
                    this, TITLE_LABEL), TITLE_CHANGED);
            _titleField.setFont(getFont().deriveFont(Font.BOLD));
            _titleField.setLineWrap(false);

            // A null foreground makes the field fall back to its parent's colour, so the label and
            // text colours inherit the panel's translucent grey.
            _titleField.setForeground(null);
            _titleField.setBackground(Color.black);

            _titleField.setBorder(new UnderlineBorder(getForeground()));
            _titleField.setCaretColor(getForeground());

            if (_annotationField == null)
                ((LabeledTextField)_titleField).setFocusNext(getAnnotationField());
            else
                ((LabeledTextField)_titleField).setFocusNext(_annotationField);

            // Enter is bound to the same "transferFocus" action that the field installs for Tab,
            // so Enter in the title jumps to the annotation instead of inserting a newline.
            _titleField.getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "transferFocus");

            configureTextFieldStyle(_titleField);
        }

        return _titleField;
    }

    /**
     * Mirrors the title getter: the two fields point at each other as their next focus target, so
     * Tab cycles between them.
     */
    public JTextComponent getAnnotationField()
    {
        if (_annotationField == null)
        {
            _annotationField = new LabeledTextField(uiRealm().localizer().localize(
                    this, ANNOTATION_LABEL), ANNOTATION_CHANGED);
            _annotationField.setColumns(20);
            // A null font inherits the panel's 11-point font, while the title uses a bold version
            // of it.
            _annotationField.setFont(null);
            _annotationField.setLineWrap(true);
            _annotationField.setWrapStyleWord(true);

            _annotationField.setForeground(null);
            _annotationField.setBackground(Color.black);

            _annotationField.setBorder(null);
            _annotationField.setCaretColor(getForeground());

            if (_titleField == null)
                ((LabeledTextField)_annotationField).setFocusNext(getTitleField());
            else
                ((LabeledTextField)_annotationField).setFocusNext(_titleField);

            configureTextFieldStyle(_annotationField);
        }

        return _annotationField;
    }

    /**
     * Non-null while a mouse press or Tab has started moving focus to a field that has not yet
     * received it.
     */
    public boolean isTransferringFocus()
    {
        return getExpectingFocusTransferToComponent() != null;
    }

    /**
     * Copies the edit's title and annotation into the fields, treating null values as empty text.
     * It returns true if either field changed, and does nothing when there is no edit.
     */
    public boolean refresh()
    {
        boolean retVal = false;

        MOMCEditItemElement edit = getVideoEdit();
        if (edit != null)
        {
            JTextComponent tc = null;
            String value = null;
            String newText = null;

            tc = getTitleField();
            value = tc.getText();
            newText = edit.getTitle();
            if (newText == null)
                newText = "";

            if (value == null || !value.equals(newText))
            {
                tc.setText(newText);
                retVal = true;
            }

            tc = getAnnotationField();
            value = tc.getText();
            newText = edit.getAnnotation();
            if (newText == null)
                newText = "";

            if (value == null || !value.equals(newText))
            {
                tc.setText(newText);
                retVal = true;
            }
        }

        return retVal;
    }

    /**
     * Only fields the user has edited fire an action event.
     */
    public void commit()
    {
        commitDataForComponent(getTitleField());
        commitDataForComponent(getAnnotationField());
    }

    public ActionListener[] getActionListeners()
    {
        // Returns a copy of the listener list, so adding or removing listeners during dispatch
        // does not affect the loop already running.
        return (ActionListener[])_actionListeners.toArray(
            new ActionListener[_actionListeners.size()]);
    }

    public void addActionListener(ActionListener a)
    {
        if (a != null)
            _actionListeners.add(a);
    }

    public void removeActionListener(ActionListener a)
    {
        if (a != null)
            _actionListeners.remove(a);
    }

    /**
     * Delivers the event to this panel's own listeners with the panel as source, not through the
     * AWT event queue.
     */
    public void fireActionPerformed(String actionCommand)
    {
        dispatchEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand));
    }

    /**
     * A text area whose empty value is shown as its label. The real value lives in a private
     * field, while the displayed document may hold the label. The foreground switches between a
     * label colour and a text colour to match.
     */
    protected class LabeledTextField extends JTextArea
    {
        public LabeledTextField(String label, String actionCommand)
        {
            _actionCommand = actionCommand;
            _label = label;

            // Initialize text...
            setText("");

            _configureKeyboardShortcuts();

            getDocument().addDocumentListener(new _DocumentListener());

            addFocusListener(new _FocusListener());

            addKeyListener(new _KeyListener());

            addMouseListener(new _MouseListener());
        }

        /**
         * Reads what is on screen and, only if the user changed it, stores it through setText,
         * which shows the label again if the text is now empty. It then fires the action command
         * and always clears the edited flag.
         */
        public void commit()
        {
            String t = _getDisplayedText();
            if (_getUserEdited())
            {
                setText(t);

                fireActionPerformed(getActionCommand());
            }

            _setUserEdited(false);
        }

        public String getActionCommand() { return _actionCommand; }

        public boolean shouldConsumeEnter() { return _shouldConsumeEnter; }
        public void setShouldConsumeEnter(boolean flag) { _shouldConsumeEnter = flag; }

        public Component getFocusNext() { return _focusNext; }
        public void setFocusNext(Component comp) { _focusNext = comp; }

        /**
         * With no colour set, this falls back to the inherited component foreground, and so does
         * getTextColor.
         */
        public Color getLabelColor()
        {
            if (_labelColor != null)
                return _labelColor;
            return super.getForeground();
        }

        public void setLabelColor(Color color)
        {
            _labelColor = color;
        }

        public Color getTextColor()
        {
            if (_textColor != null)
                return _textColor;
            return super.getForeground();
        }

        /**
         * Overridden so painting picks the label or the text colour according to what the document
         * currently shows.
         */
        public Color getForeground()
        {
            if (_isShowingText)
                return getTextColor();

            return getLabelColor();
        }

        public void setTextColor(Color color)
        {
            _textColor = color;
        }

        public String getLabel() { return _label; }
        public void setLabel(String label) { _label = label; }

        /**
         * Returns the stored value, which is empty while the label is displayed, not the document
         * contents.
         */
        public String getText() { return _text; }
        /**
         * Null becomes empty text. Empty text puts the label into the document; any other text is
         * displayed as it is.
         */
        public void setText(String text)
        {
            if (text == null)
                text = "";

            _text = text;
            if (text.length() == 0)
                _showLabel();
            else
                _showText();
        }

        private String _actionCommand;
        private Color _labelColor;
        private Color _textColor;
        private String _label;
        private String _text = "";
        private boolean _isShowingText;
        private boolean _isEdited;
        private Component _focusNext;
        private boolean _shouldConsumeEnter;

        private class _DocumentListener implements DocumentListener
        {
            public void changedUpdate(DocumentEvent e)
            {
                _updateTextAppearance();
            }

            public void insertUpdate(DocumentEvent e)
            {
                _updateTextAppearance();
            }

            public void removeUpdate(DocumentEvent e)
            {
                _updateTextAppearance();
            }

            /**
             * Document changes made by setText while the field has focus also pass this check and
             * mark the field as edited.
             */
            private void _updateTextAppearance()
            {
                // Only changes made while the field has focus count as user edits.
                if (hasFocus())
                {
                    _setUserEdited(true);
                    // Switches to the text colour as soon as the user types over the displayed
                    // label.
                    _setTextAppearance();
                }
            }
        }

        private class _FocusListener implements FocusListener
        {
            public void focusGained(FocusEvent fe)
            {
                // Clears the pending transfer only if this field is the component that was
                // expected.
                if (fe.getComponent() == getExpectingFocusTransferToComponent())
                    setExpectingFocusTransferToComponent(null);

                // Selecting everything, including a displayed label, means the first keystroke
                // replaces it.
                selectAll();
            }

            public void focusLost(FocusEvent fe)
            {
                // Leaving the field is the point where edits are committed and listeners are told.
                commit();
                select(0, 0);
            }
        }

        private class _KeyListener extends KeyAdapter
        {
            public void keyPressed(KeyEvent ke)
            {
                if (ke.getKeyCode() == KeyEvent.VK_ENTER && shouldConsumeEnter())
                    ke.consume();
            }
        }

        private class _MouseListener extends MouseAdapter
        {
            public _MouseListener()
            {
            }

            public void mousePressed(MouseEvent me)
            {
                // Records this field as the focus target before the press gives it focus, so
                // isTransferringFocus is true in between.
                if (!hasFocus() && isFocusable())
                    setExpectingFocusTransferToComponent(me.getComponent());
            }
        }

        private void _configureKeyboardShortcuts()
        {
            final int mapType = WHEN_FOCUSED;

            String command = null;

            // With this, you can use [Tab] to move to another field while editing.
            command = "transferFocus";
            getInputMap(mapType).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), command);
            getActionMap().put(command, new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Moves to the paired field when one is set, otherwise uses the default focus
                    // traversal. The target is recorded afterwards, and it is null when there was
                    // no paired field.
                    Component comp = getFocusNext();
                    if (comp != null)
                        comp.requestFocus();
                    else
                        transferFocus();

                    setExpectingFocusTransferToComponent(comp);
                }
            });
        }

        private void _showLabel()
        {
            _setLabelAppearance();
            _showText(getLabel());
        }

        private void _showText()
        {
            _setTextAppearance();
            _showText(_text);
        }

        private void _setLabelAppearance()
        {
            setForeground(getLabelColor());
            _isShowingText = false;
        }

        private void _setTextAppearance()
        {
            setForeground(getTextColor());
            _isShowingText = true;
        }

        private boolean _getUserEdited() { return _isEdited; }

        private void _setUserEdited(boolean flag)
        {
            if (flag != _isEdited)
                _isEdited = flag;
        }

        private String _getDisplayedText()
        {
            return super.getText();
        }

        /**
         * Writes straight to the document, skipping the override, so the stored value stays
         * unchanged while the label is displayed.
         */
        private void _showText(String text)
        {
            super.setText(text);
        }
    }

    /**
     * Reserves one pixel at the bottom and draws a single line there in its own colour.
     */
    protected class UnderlineBorder extends AbstractBorder
    {
        public UnderlineBorder(Color fgColor)
        {
            _fgColor = fgColor;
        }

        public Color getForeground() { return _fgColor; }
        public void setForeground(Color color) { _fgColor = color; }

        public Insets getBorderInsets(Component c)
        {
            return getBorderInsets(c, new Insets(0, 0, 0, 0));
        }

        public Insets getBorderInsets(Component c, Insets insets)
        {
            insets.top = 0;
            insets.bottom = 1;
            insets.left = 0;
            insets.right = 0;

            return insets;
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
        {
            g.setColor(getForeground());

            // The last row inside the border's height; with y 0 and h 20 the line is drawn at y
            // 19.
            int by = y + h - 1;
            g.drawLine(x, by, x + w, by);
        }

        private Color _fgColor;
    }

    protected void addComponents()
    {
        add(getTitleField());
        // Only the annotation gets a scroll pane; getSizeOfType and the layout measure it through
        // its view.
        add(createScrollPaneFor(getAnnotationField()));
    }

    protected void commitDataForComponent(Component comp)
    {
        if (LabeledTextField.class.isInstance(comp))
            ((LabeledTextField)comp).commit();
    }

    protected void configureTextFieldStyle(JTextComponent field)
    {
        try
        {
            // Registers the field with the shared style for the video edit panel's text fields. If
            // the style cannot be found, the stack trace is printed and the field keeps the
            // settings made above.
            MOStyleInterface style = MOStyleManager.sharedStyleManager().
                getStyleForPath("textfield.videoeditpanel");
            style.addComponent(field);
        } catch (MOStyleException se)
        {
            se.printStackTrace();
        }
    }

    protected JScrollPane createScrollPaneFor(JComponent comp)
    {
        JScrollPane retVal = new JScrollPane();

        // With both scroll bars off, the pane only clips; its height comes from the layout.
        retVal.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        retVal.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        retVal.setBorder(null);
        retVal.setFont(null);
        retVal.setForeground(null);
        retVal.setBackground(null);

        JViewport vp = retVal.getViewport();
        vp.setFont(null);
        vp.setForeground(null);
        vp.setBackground(null);

        // Done before the view is set, so the viewport and scroll bars become unfocusable while
        // the text area keeps its own focusability.
        setFocusableStateOfTree(retVal, false);
        retVal.setViewportView(comp);

        return retVal;
    }

    protected void dispatchEvent(ActionEvent e)
    {
        ActionListener[] listeners = getActionListeners();
        int eventID = e.getID(), i;

        // Every listener gets the event only when its ID is ACTION_PERFORMED, the only ID
        // fireActionPerformed creates.
        for (i = 0; i < listeners.length; i++)
            if (eventID == ActionEvent.ACTION_PERFORMED)
                listeners[i].actionPerformed(e);
    }

    protected Component getExpectingFocusTransferToComponent()
    {
        return _expectingFocusComp;
    }

    protected Rectangle getInteriorBounds()
    {
        Dimension size = getSize();
        Insets insets = getInsets();

        return new Rectangle(
            insets.left, insets.top,
            size.width - (insets.left + insets.right),
            size.height - (insets.top + insets.bottom));
    }

    /**
     * The width is the widest child and the height is the sum of the children with MARGIN between
     * them, plus insets. For example, a title of 100 by 16 and an annotation of 150 by 40 with
     * zero insets give 150 by 58. Any type other than MIN_SIZE uses preferred sizes.
     */
    protected Dimension getSizeOfType(int type)
    {
        Dimension retVal = new Dimension(0, 0);

        Component[] comps = getComponents();
        int i, margin = MARGIN;

        for (i = 0; i < comps.length; i++)
        {
            Component comp = comps[i];
            Dimension size;

            if (JScrollPane.class.isInstance(comp))
                comp = ((JScrollPane)comp).getViewport().getView();

            if (type == MIN_SIZE)
                size = comp.getMinimumSize();
            else
                size = comp.getPreferredSize();

            if (size.width > retVal.width)
                retVal.width = size.width;

            retVal.height += size.height;
            if (i + 1 < comps.length)
                retVal.height += margin;
        }

        Insets insets = getInsets();
        retVal.width += insets.left + insets.right;
        retVal.height += insets.top + insets.bottom;

        return retVal;
    }

    protected void setExpectingFocusTransferToComponent(Component comp)
    {
        _expectingFocusComp = comp;
    }

    /**
     * Recurses through containers and sets every component it reaches, including the parent
     * itself.
     */
    protected void setFocusableStateOfTree(Container parent, boolean state)
    {
        Component[] comps = parent.getComponents();
        int i;

        for (i = 0; i < comps.length; i++)
        {
            if (Container.class.isInstance(comps[i]))
                setFocusableStateOfTree((Container)comps[i], state);
            else
                comps[i].setFocusable(state);
        }

        parent.setFocusable(state);
    }

    /**
     * Stacks the children from the top at full interior width, cutting each one down to the height
     * that is left. For example, with 50 pixels inside, a 16-pixel title goes at 0, the next child
     * starts at 18, and an annotation preferring 40 gets 32.
     */
    public void doLayout()
    {
        super.doLayout();

        Rectangle innerBounds = getInteriorBounds();
        int i, margin = MARGIN;

        Component[] comps = getComponents();
        for (i = 0; i < comps.length; i++)
        {
            Dimension prefSize = comps[i].getPreferredSize();

            if (prefSize.height > innerBounds.height)
                prefSize.height = innerBounds.height;

            comps[i].setBounds(innerBounds.x, innerBounds.y, innerBounds.width, prefSize.height);
            prefSize.height += margin;

            innerBounds.y += prefSize.height;
            innerBounds.height -= prefSize.height;
        }
    }

    public Dimension getMinimumSize()
    {
        return getSizeOfType(MIN_SIZE);
    }

    public Dimension getPreferredSize()
    {
        return getSizeOfType(PREF_SIZE);
    }

    /**
     * The panel itself is not focusable, so focus requests go to the title field.
     */
    public void requestFocus()
    {
        getTitleField().requestFocus();
    }

    public static final int MARGIN = 2;
    public static final String TITLE_CHANGED = "titleChanged";
    public static final String ANNOTATION_CHANGED = "annotationChanged";
    public static final String TITLE_LABEL = "title";
    public static final String ANNOTATION_LABEL = "description";
    public static final String CANCEL = "cancel";

    /**
     * Selector values for getSizeOfType; any value other than MIN_SIZE means preferred size.
     */
    protected static final int MIN_SIZE = 0;
    protected static final int PREF_SIZE = 2;

    private MOMCEditItemElement _videoEdit;
    private MOUIRealm _realm;
    private JTextArea _titleField;
    private JTextArea _annotationField;
    /**
     * Holds action listeners in the order they were added; null listeners are never stored.
     */
    private LinkedList _actionListeners = new LinkedList();
    private Component _expectingFocusComp;

    private void _init(MOUIRealm realm, MOMCEditItemElement edit)
    {
        _realm = realm;
        _videoEdit = edit;

        // Uses a null layout, so doLayout alone positions the children.
        setLayout(null);
        setBackground(null);
        // Grey with alpha 192, partly translucent, inherited by both fields and used for the
        // title's underline and the carets.
        setForeground(new Color(132, 141, 142, 192));
        setFont(getFont().deriveFont(11.0f));
        setOpaque(false);
        setFocusable(false);

        // The components must exist before refresh, which reads and writes their text.
        addComponents();
        refresh();
    }
}
