/*
 * Builds the Swing panel for joining stories: a thumbnail strip the user reorders, an arrow, a
 * well for the target record, an editor for the joined text, a hidden delete checkbox and Join and
 * Cancel buttons, all placed in one GridBagLayout. The constructor stores the realm, window
 * controller and supplied strip, then addDefaultComponents pulls each widget through a lazy getter
 * and pairs it with a constraints method that fixes its grid cell. Each getter creates, localizes
 * and caches its widget on first use. Key bindings go onto the root pane when the panel joins a
 * window and come off when it leaves. A delegate object is stored for outside code.
 */
package com.dalnefen.merlin.client.m5JoinStoriesUI;

import com.dalnefen.app.MOLocalizer;
import com.dalnefen.app.MOMutableDelegateInterface;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCDatabaseViewWindowControllerInterface;
import com.dalnefen.merlin.client.views.MOMCTextView;
import com.dalnefen.merlin.client.views.MOMCThumbnailList;
import com.dalnefen.merlin.client.views.MOMCThumbnailListScrollPane;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * Implements the delegate contract through delegate() and setDelegate(), which only hold the
 * object; nothing in this class calls it.
 */
public class MOMCJoinStoriesPanel extends JPanel implements MOMutableDelegateInterface
{
    /**
     * Constructs a join stories panel in the given realm and window.
     */
    public MOMCJoinStoriesPanel(MOUIRealm uiRealm,
                                MOMCDatabaseViewWindowControllerInterface winController,
                                MOMCThumbnailList thumbStrip)
    {
        super();

        // Stores the arguments before building any widgets, because the lazy getters read
        // uiRealm() and getWindowController().
        _init(uiRealm, winController, thumbStrip);
    }

    /**
     * Returns the ui realm.
     */
    public MOUIRealm uiRealm()
    { return _realm; }

    /**
     * Returns the window controller.
     */
    public MOMCDatabaseViewWindowControllerInterface getWindowController()
    { return _winController; }

    /**
     * Returns the arrow icon label.
     */
    public JLabel getArrowIconLabel()
    {
        // Created on first call with an empty, localized text, so the label shows only the arrow
        // image.
        if (_arrowIconLabel == null) {
            _arrowIconLabel = createLabel("");
            _arrowIconLabel.setIcon(createArrowIcon());
        }
        return _arrowIconLabel;
    }

    /**
     * Returns the cancel button.
     */
    public AbstractButton getCancelButton()
    {
        // The field is set before makeItemsSameSize runs, so the nested getCancelButton() call
        // returns this same button instead of recursing. If the join button does not exist yet,
        // _joinButton is null and the sizing is skipped until getJoinButton does it.
        if (_cancelButton == null) {
            _cancelButton = createButton(CANCEL_BUTTON_TEXT);
            makeItemsSameSize(_joinButton, getCancelButton());
        }
        return _cancelButton;
    }

    /**
     * Returns the delete checkbox.
     */
    public AbstractButton getDeleteButton()
    {
        if (_deleteFollowingJoinButton == null) {
            // The label text is localized with this panel, like the labels and buttons.
            _deleteFollowingJoinButton =
                new JCheckBox(uiRealm().localizer().localize(this, DELETE_FOLLOWING_JOIN_TEXT));
            // Starts hidden and unselected, so the join runs without deleting anything until other
            // code shows and ticks the box.
            _deleteFollowingJoinButton.setVisible(false);
            _deleteFollowingJoinButton.setSelected(false);
            // A missing or bad style only prints a stack trace, and the checkbox is still returned
            // without that style.
            try {
                MOStyleInterface style =
                    MOStyleManager.sharedStyleManager().getStyleForPath("checkbox.smalltext");
                style.addComponent(_deleteFollowingJoinButton);
            }
            catch (MOStyleException exception) {
                exception.printStackTrace();
            }
        }
        return _deleteFollowingJoinButton;
    }

    /**
     * Returns the join button.
     */
    public AbstractButton getJoinButton()
    {
        if (_joinButton == null) {
            // The field is set first so that getCancelButton, which may be created inside this
            // call, sees a non-null join button and sizes both to match. Because createButtonPanel
            // asks for Join first, this is where Cancel is normally created.
            _joinButton = createButton(JOIN_BUTTON_TEXT);
            makeItemsSameSize(_joinButton, getCancelButton());
        }
        return _joinButton;
    }

    /**
     * Returns the target thumb label.
     */
    public JLabel getTargetThumbLabel()
    {
        if (_targetThumbLabel == null) {
            _targetThumbLabel = createLabel(TARGET_THUMB_LABEL_TEXT);
        }
        return _targetThumbLabel;
    }

    /**
     * Returns the target thumb well.
     */
    public MOMCThumbnailWell getTargetThumbWell()
    {
        if (_targetThumbWell == null) {
            // Needs the realm and window controller, so it must not be called before _init has
            // stored them.
            _targetThumbWell = new MOMCThumbnailWell(uiRealm(), getWindowController());
        }
        return _targetThumbWell;
    }

    /**
     * Returns the text editor container.
     */
    public MOMCTextView getTextEditorContainer()
    {
        if (_textEditorContainer == null) {
            _textEditorContainer = new MOMCTextView(uiRealm());
            // Lets long lines of joined text scroll sideways instead of being squeezed.
            _textEditorContainer.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        }
        return _textEditorContainer;
    }

    /**
     * Returns the text editor.
     */
    public JTextComponent getTextEditor()
    { return getTextEditorContainer().getTextEditor(); }

    /**
     * Returns the text editor label.
     */
    public JLabel getTextEditorLabel()
    {
        if (_textEditorLabel == null) {
            _textEditorLabel = createLabel(TEXT_EDITOR_LABEL_TEXT);
        }
        return _textEditorLabel;
    }

    /**
     * Returns the thumbnail strip view.
     */
    public MOMCThumbnailList getThumbStrip()
    {
        // Not lazy: the strip comes from the constructor and may be null.
        return _thumbStripView;
    }
    /**
     * Returns a scroll pane that contains the thumbnail strip.  This method
     * attempts to find an existing scroll pane whose viewport's view is the
     * thumbnail strip list. If there is already a scroll pane, then the
     * existing scroll pane is returned.  Otherwise, we create a scroll
     * pane to contain the thumbnail strip.
     */
    public JScrollPane getThumbStripScrollPane()
    {
        // Looks for an existing scroll pane by walking up from the strip: its parent must be a
        // JViewport, whose parent must be a JScrollPane. Once the strip sits in such a pane, later
        // calls return that pane rather than building a second one.
        JScrollPane retVal = null;
        MOMCThumbnailList thumbList = getThumbStrip();

        if (thumbList != null) {
            Container parent = thumbList.getParent();

            if (parent instanceof JViewport) {
                parent = parent.getParent();
                if (parent instanceof JScrollPane) {
                    retVal = (JScrollPane)parent;
                }
            }
        }
        // Reached when the strip is null or not yet inside a scroll pane; a new pane is built
        // around it each time this happens.
        if (retVal == null) {
            // Subclass the scroll pane so that, unless a minimum size is set,
            // the minimum height equals the preferred height, to make sure
            // that the thumbnail strip does not become too short.
            retVal = new MOMCThumbnailListScrollPane(thumbList) {
                // With no explicit minimum size, the minimum height is raised to the preferred
                // height. For example, if the preferred height is 90 and the inherited minimum is
                // 20, the layout may not shrink the strip below 90.
                public Dimension getMinimumSize()
                {
                    Dimension sz = super.getMinimumSize();
                    if (!isMinimumSizeSet()) {
                        sz.height = getPreferredSize().height;
                    }
                    return sz;
                }
            };
            // Keeping the horizontal bar always shown stops the pane's height from jumping when
            // the bar would otherwise appear.
            retVal.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        }
        return retVal;
    }

    /**
     * Returns the thumbnail strip label.
     */
    public JLabel getThumbStripLabel()
    {
        if (_thumbStripLabel == null) {
            _thumbStripLabel = createLabel(THUMB_STRIP_LABEL_TEXT);
        }
        return _thumbStripLabel;
    }

    /**
     * Returns the delegate.
     */
    public Object delegate()
    { return _delegate; }

    /**
     * Sets the delegate.
     */
    public void setDelegate(Object delegate)
    {
        // Replaces any earlier delegate; null is accepted and clears it.
        _delegate = delegate;
    }

    /**
     * Adds the key bindings.
     */
    public void addNotify()
    {
        // Bindings are installed after super.addNotify because the root pane is only reachable
        // once the panel sits in a window hierarchy.
        super.addNotify();
        configureKeyBindings();
    }

    /**
     * Removes the key bindings.
     */
    public void removeNotify()
    {
        // Bindings are removed before super.removeNotify, while getRootPane() can still find the
        // window's root pane.
        removeKeyBindings();
        super.removeNotify();
    }

    /**
     * Requests focus for the text editor.
     */
    public void requestFocus()
    {
        // The panel itself is not focusable, so a focus request is passed on to the editor where
        // the joined text is typed.
        getTextEditor().requestFocus();
    }

    protected void addDefaultComponents()
    {
        // The scroll pane wraps the supplied thumbnail strip.
        Component scrollPane = getThumbStripScrollPane();

        if (scrollPane != null) {
            add(scrollPane, getThumbStripConstraints());
        }

        // Grid layout: row 0 holds the strip label and target label, row 1 the strip, arrow and
        // target well, row 2 the delete checkbox, row 3 the editor label, row 4 the editor and row
        // 5 the buttons. Rows 4 and 5 span all three columns.
        add(getArrowIconLabel(), getArrowIconConstraints());
        add(getThumbStripLabel(), getThumbStripLabelConstraints());
        add(getTargetThumbLabel(), getTargetThumbLabelConstraints());
        add(getTargetThumbWell(), getTargetThumbWellConstraints());
        add(getTextEditorLabel(), getTextEditorLabelConstraints());
        add(getTextEditorContainer(), getTextEditorContainerConstraints());
        add(createButtonPanel(), getButtonPanelConstraints());
        add(getDeleteButton(), getDeleteButtonConstraints());
    }

    protected void configureKeyBindings()
    {
        JComponent panel = getRootPane();
        // Bound on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the keys work
        // whichever component in the window has focus.
        InputMap inputMap = panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Escape, without modifiers, is mapped on key press to the cancel action.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
                          "cancel");
        // The platform's menu shortcut key plus Enter triggers Join, so a plain Enter can still
        // add a new line in the text editor.
        int menuShortCutMask =
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, menuShortCutMask, false),
                          "join");

        // doClick fires the button's own listeners, so the keys do exactly what a mouse click on
        // Cancel would.
        panel.getActionMap().put("cancel", new AbstractAction() {
                public void actionPerformed(ActionEvent event) {
                    getCancelButton().doClick();
                }
            });

        // Clicks the join button the same way, sending the same event as a mouse click on Join.
        panel.getActionMap().put("join", new AbstractAction() {
                public void actionPerformed(ActionEvent event) {
                    getJoinButton().doClick();
                }
            });
    }

    protected Icon createArrowIcon()
    {
        // The image is found relative to this class's package on the classpath.
        ImageIcon retVal =
            new ImageIcon(MOMCJoinStoriesPanel.class.getResource("LightJoinStoriesArrow.png"));

        return retVal;
    }

    protected AbstractButton createButton(String text)
    {
        MOUIRealm realm = uiRealm();
        // The text goes through the localizer with this panel before it becomes the button label.
        JButton retVal = new JButton(realm.localizer().localize(this, text));

        // Padding of 4 above and below and 16 at the sides gives both buttons their base size
        // before makeItemsSameSize evens them out.
        retVal.setMargin(new Insets(4, 16, 4, 16));
        return retVal;
    }

    protected JPanel createButtonPanel()
    {
        JPanel retVal = new JPanel();

        // The container takes no focus and has no colors of its own, so Tab moves straight to the
        // buttons and the panel style shows through.
        retVal.setFocusable(false);
        retVal.setBackground(null);
        retVal.setForeground(null);

        retVal.setLayout(new GridBagLayout());

        // Join is requested first; that call also creates Cancel and makes the two the same size.
        retVal.add(getJoinButton(), getJoinButtonConstraints());
        retVal.add(getCancelButton(), getCancelButtonConstraints());

        return retVal;
    }

    protected JLabel createLabel(String text)
    {
        // A null text is treated as empty, so the localizer is never passed null.
        if (text == null) {
            text = "";
        }
        MOLocalizer localizer = uiRealm().localizer();
        // Labels take no focus, so keyboard focus moves only between input widgets.
        JLabel retVal = new JLabel(localizer.localize(this, text));
        retVal.setFocusable(false);
        return retVal;
    }

    protected void configureStyle()
    {
        try {
            MOStyleInterface style =
                MOStyleManager.sharedStyleManager().getStyleForPath("panel.sheet");
            // On a style error the panel keeps its default look and the stack trace is printed.
            style.addComponent(this);
        }
        catch (MOStyleException exception) {
            exception.printStackTrace();
        }
    }

    protected GridBagConstraints getArrowIconConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        // Column 1 of row 1 puts the arrow between the strip and the target well; the 22-pixel
        // side insets keep them apart.
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 0;
        gbc.insets.left = 22;
        gbc.insets.bottom = 0;
        gbc.insets.right = 22;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0;
        gbc.weighty = 0;

        return gbc;
    }

    protected GridBagConstraints getButtonPanelConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        // Spans all three columns on the last row; zero weights give it no extra space when the
        // panel grows.
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = 3;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 0;
        gbc.insets.bottom = 0;
        gbc.insets.right = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0;
        gbc.weighty = 0;

        return gbc;
    }

    protected GridBagConstraints getCancelButtonConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        // Column 0 has weightx 1 and anchor EAST, so the spare width goes to the left of Cancel
        // and pushes both buttons to the right edge, in the order Cancel then Join.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.insets.top = BUTTON_TOP_PADDING;
        gbc.insets.left = 4;
        gbc.insets.bottom = BUTTON_BOTTOM_PADDING;
        gbc.insets.right = 4;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1;
        gbc.weighty = 0;

        return gbc;
    }

    protected GridBagConstraints getDeleteButtonConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        // Shares column 0 of row 2 with nothing else, indented 16 pixels to line up with the
        // labels.
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 0;
        gbc.insets.left = 16;
        gbc.insets.bottom = 0;
        gbc.insets.right = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        gbc.weighty = 0;

        return gbc;
    }

    protected GridBagConstraints getJoinButtonConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        // Column 1 with a 16-pixel right inset keeps Join off the panel's right edge; zero weight
        // means it never grows.
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = BUTTON_TOP_PADDING;
        gbc.insets.left = 4;
        gbc.insets.bottom = BUTTON_BOTTOM_PADDING;
        gbc.insets.right = 16;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0;
        gbc.weighty = 0;

        return gbc;
    }

    protected GridBagConstraints getTargetThumbLabelConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        // Sits above the target well in column 2, with 16 pixels on each side.
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = LABEL_TOP_PADDING;
        gbc.insets.left = 16;
        gbc.insets.bottom = LABEL_BOTTOM_PADDING;
        gbc.insets.right = 16;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0;
        gbc.weighty = 0;

        return gbc;
    }

    protected GridBagConstraints getTargetThumbWellConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        // Anchored NORTH with no weight, the well keeps its preferred size at the top of its cell.
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 0;
        gbc.insets.bottom = 0;
        gbc.insets.right = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.weightx = 0;
        gbc.weighty = 0;

        return gbc;
    }

    protected GridBagConstraints getTextEditorContainerConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        // Only this cell has a vertical weight, so every extra pixel of height goes to the text
        // editor; the value 10 acts only as that share.
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 3;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 0;
        gbc.insets.bottom = 0;
        gbc.insets.right = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1;
        gbc.weighty = 10;

        return gbc;
    }

    protected GridBagConstraints getTextEditorLabelConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        // The 16-pixel top inset separates the editor heading from the row of controls above it.
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 16;
        gbc.insets.left = 16;
        gbc.insets.bottom = LABEL_BOTTOM_PADDING;
        gbc.insets.right = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1;
        gbc.weighty = 0;

        return gbc;
    }

    protected GridBagConstraints getThumbStripConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        // weightx 1 lets the strip take the spare width in row 1, while the arrow and well keep
        // their preferred widths.
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 0;
        gbc.insets.bottom = 0;
        gbc.insets.right = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1;
        gbc.weighty = 0;

        return gbc;
    }

    protected GridBagConstraints getThumbStripLabelConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        // Heads column 0 above the strip, indented 16 pixels from the left.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = LABEL_TOP_PADDING;
        gbc.insets.left = 16;
        gbc.insets.bottom = LABEL_BOTTOM_PADDING;
        gbc.insets.right = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1;
        gbc.weighty = 0;

        return gbc;
    }

    /**
     * Ensures that the preferred sizes of first and second are the same by increasing
     * the smaller preferred size.  For each axis, we use the larger of the two
     * preferred sizes.
     */
    protected void makeItemsSameSize(Component first, Component second)
    {
        // Does nothing if either argument is null. Each axis takes the larger value: for example
        // 60x25 and 70x23 both become 70x25. Fixed preferred sizes are set, so later text changes
        // will not resize the buttons by themselves.
        if (first != null && second != null) {
            Dimension firstSize = first.getPreferredSize();
            Dimension secondSize = second.getPreferredSize();

            if (firstSize.width > secondSize.width) {
                secondSize.width = firstSize.width;
            }
            else {
                firstSize.width = secondSize.width;
            }

            if (firstSize.height > secondSize.height) {
                secondSize.height = firstSize.height;
            }
            else {
                firstSize.height = secondSize.height;
            }

            // Both preferred sizes are set, including the one that was already larger.
            first.setPreferredSize(firstSize);
            second.setPreferredSize(secondSize);
        }
    }

    protected void removeKeyBindings()
    {
        JComponent panel = getRootPane();

        // Putting null clears each action-map entry, so the keystrokes stay mapped but have no
        // action to run.
        panel.getActionMap().put("cancel", null);
        panel.getActionMap().put("join", null);
    }

    private void _init(MOUIRealm uiRealm,
                       MOMCDatabaseViewWindowControllerInterface winController,
                       MOMCThumbnailList thumbStrip)
    {
        _realm = uiRealm;
        _winController = winController;
        // The supplied strip is used as given, never copied or replaced.
        _thumbStripView = thumbStrip;

        // The panel takes no focus itself, and 400x300 is its starting preferred size before the
        // layout adjusts it.
        setFocusable(false);
        setLayout(new GridBagLayout());
        setPreferredSize(new Dimension(400, 300));

        // Components are added before the style is applied, so the style is applied to a panel
        // that already holds all its children.
        addDefaultComponents();
        configureStyle();
    }

    /**
     * The widget fields below stay null until their getters first run and then hold the same
     * instance for the panel's life.
     */
    private JLabel _arrowIconLabel;
    private AbstractButton _cancelButton;
    private JCheckBox _deleteFollowingJoinButton;
    private JLabel _targetThumbLabel;
    private MOMCThumbnailWell _targetThumbWell;
    private MOMCTextView _textEditorContainer;
    private JLabel _textEditorLabel;
    private AbstractButton _joinButton;
    /**
     * Set once by the constructor; there is no setter, and getThumbStrip returns it as is.
     */
    private MOMCThumbnailList _thumbStripView;
    private JLabel _thumbStripLabel;
    private JComponent _targetThumbView;
    private MOUIRealm _realm;
    private MOMCDatabaseViewWindowControllerInterface _winController;
    private Object _delegate;

    // constants --------------------
    public static final String CANCEL_BUTTON_TEXT           = "Cancel";
    /**
     * These strings are passed to the localizer, which chooses the text the user sees.
     */
    public static final String DELETE_FOLLOWING_JOIN_TEXT   = "Delete unused records after joining";
    public static final String JOIN_BUTTON_TEXT             = "Join";
    public static final String TARGET_THUMB_LABEL_TEXT      = "Store joined text in:";
    public static final String TEXT_EDITOR_LABEL_TEXT       = "Joined text:";
    public static final String THUMB_STRIP_LABEL_TEXT       = "Order the stories by dragging their icons";

    // private data members --------------------
    private static final int LABEL_TOP_PADDING      = 6;
    /**
     * Gaps in pixels above and below labels and buttons, used by the constraints methods.
     */
    private static final int LABEL_BOTTOM_PADDING   = 6;
    private static final int BUTTON_TOP_PADDING     = 6;
    private static final int BUTTON_BOTTOM_PADDING  = 6;
}
