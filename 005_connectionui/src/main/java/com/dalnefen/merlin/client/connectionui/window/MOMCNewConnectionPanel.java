/*
 * Builds the form for choosing a server and entering credentials: a server list in a scroll pane,
 * add and remove buttons, user and password fields wrapped by MOMCFieldLabelOverlayer, Connect and
 * Cancel buttons, and a version label. Each component is created on first request by its getter
 * and cached in a field, so later calls return the same instance. The constructor runs
 * configureFields, addDefaultComponents, configureStyle and configureKeyBindings in that order,
 * after setting the OS height adjustment. Keyboard and mouse input in the list is routed to button
 * clicks (remove, edit), and Enter anywhere in the panel clicks Connect.
 */
package com.dalnefen.merlin.client.connectionui.window;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.client.kernel.MOMCCliProgram;
import com.dalnefen.merlin.core.MOMCServerInfo;
import com.dalnefen.views.MOAddRemoveButtonPanel;
import com.dalnefen.views.MOButtonPanel;
import com.dalnefen.views.MODragToReorderJListHandler;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * Panel to collect information on what data source the user wants to connect to.
 */
public class MOMCNewConnectionPanel extends JPanel {
    private MOAddRemoveButtonPanel _addRemoveButtonPanel;
    private AbstractButton _cancelButton;
    private AbstractButton _connectButton;
    private MOButtonPanel _bottomButtonPanel;
    private JTextComponent _passwordField;
    private MOUIRealm _realm;
    private JList _serverList;
    private JScrollPane _serverListScrollPane;
    /**
     * Extra pixels added to the preferred height of the user and password fields. It is 4 on a
     * host whose short OS name is "win" and 0 elsewhere.
     */
    private int _textFieldHeightAdjust = 0;
    private JLabel _titleLabel;
    private JTextComponent _userField;
    private JLabel _versionLabel;
    /**
     * Used as the localization key for the title label text, as well as its fallback value.
     */
    public static final String MERLIN_SERVERS_TITLE = "Merlin Servers";

    public MOMCNewConnectionPanel(MOUIRealm uiRealm) {
        // This must run before configureFields, because the size that method measures and then
        // fixes on the fields already includes this adjustment.
        if (uiRealm.hostContext().osShortName().equals("win")) {
            _textFieldHeightAdjust = 4;
        }
        _realm = uiRealm;
        setLayout(new GridBagLayout());
        setFocusable(true);
        // Being a focus cycle root keeps Tab traversal inside this panel's components.
        setFocusCycleRoot(true);

        configureFields(getUserField(), getPasswordField());

        addDefaultComponents();

        // Styling runs after the components are added. It reads the styled scroll pane background
        // so the add/remove panel can be given the same colour.
        configureStyle();
        configureKeyBindings();
    }

    public MOUIRealm uiRealm() {
        return _realm;
    }

    public AbstractButton getAddButton() {
        return getAddRemoveButtonPanel().getAddButton();
    }

    /**
     * Created once with a localized label; getBottomButtonPanel and the Enter key binding both
     * rely on getting this same instance.
     */
    public AbstractButton getCancelButton() {
        if (_cancelButton == null) {
            _cancelButton = createPushButton("Cancel");
        }
        return _cancelButton;
    }

    public AbstractButton getConnectButton() {
        if (_connectButton == null) {
            _connectButton = createPushButton("Connect");
        }
        return _connectButton;
    }

    /**
     * Relies on the list still using the MOMCServerInfoCellRenderer installed by getServerList. If
     * another renderer is set on the list, this cast throws ClassCastException.
     */
    public AbstractButton getEditButton() {
        return ((MOMCServerInfoCellRenderer) getServerList().getCellRenderer()).getEditButton();
    }

    public AbstractButton getRemoveButton() {
        return getAddRemoveButtonPanel().getRemoveButton();
    }

    public JList getServerList() {
        if (_serverList == null) {
            JList list = new JList();
            list.setBorder(null);

            // The new renderer wraps the list's default renderer, which it receives as its
            // constructor argument.
            MOMCServerInfoCellRenderer renderer = new MOMCServerInfoCellRenderer(list.getCellRenderer());
            list.setCellRenderer(renderer);
            // Sample entry used to size the list cells
            MOMCServerInfo dummy = new MOMCServerInfo("Bogus Merlin Hosted Server Name", "bogus.host.example", new Integer(80), "");
            list.setPrototypeCellValue(dummy);

            // One measured row height is applied to every cell, so the list does not ask the
            // renderer for each row's size. The sample entry also sets the prototype width.
            list.setFixedCellHeight(renderer.getListCellRendererComponent(list, dummy, 0, false, false).getPreferredSize().height);

            String removeItem = "removeItem";
            InputMap iMap = list.getInputMap();
            iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), removeItem);
            // Delete and Backspace share one action name, so both keys trigger the same removal.
            iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), removeItem);

            ActionMap aMap = list.getActionMap();
            aMap.put(removeItem, new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // Clicking the remove button routes keyboard removal through whatever
                    // listeners are attached to that button.
                    getRemoveButton().doClick();
                }
            });

            list.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent me) {
                    // Only the primary mouse button can open the editor.
                    if (me.getButton() != MouseEvent.BUTTON1
                            ) {
                        return;
                    }
                    JList list = (JList) me.getSource();
                    int selectedIdx = list.getSelectedIndex();
                    if (selectedIdx < 0) {
                        return;
                    }

                    Rectangle selectedRect = list.getCellBounds(selectedIdx, selectedIdx);
                    // Clicks outside the selected row are ignored, even if they land on another
                    // row or on empty list space.
                    if (!selectedRect.contains(me.getPoint())) {
                        return;
                    }

                    // The edit button's bounds are relative to the rendered cell, so the click is
                    // shifted into cell coordinates. For example, a cell at y=40 and a click at
                    // (370, 52) give (370, 12).
                    Point clickLoc = new Point(
                            me.getPoint().x - selectedRect.x,
                            me.getPoint().y - selectedRect.y
                    );
                    // A double-click anywhere in the selected cell opens the editor, as does a
                    // single click on the painted edit button.
                    if (me.getClickCount() == 2
                            || renderer.getEditButton().getBounds().contains(clickLoc)) {
                        renderer.getEditButton().doClick();
                    }
                }
            });

            new MODragToReorderJListHandler(list);

            _serverList = list;
        }
        return _serverList;
    }

    public JLabel getTitleLabel() {
        if (_titleLabel == null) {
            _titleLabel = createTitleLabel();
        }
        return _titleLabel;
    }

    public JTextComponent getUserField() {
        if (_userField == null) {
            // Only the password and user fields get this override. The adjustment applies only
            // while no preferred size is set. Once configureFields sets one, that stored value,
            // which was measured with the adjustment, is returned unchanged.
            _userField = new JTextField() {
                public Dimension getPreferredSize() {
                    Dimension retVal = super.getPreferredSize();
                    if (isPreferredSizeSet()) {
                        return retVal;
                    }

                    retVal.height += _textFieldHeightAdjust;

                    return retVal;
                }
            };
        }
        return _userField;
    }

    public JTextComponent getPasswordField() {
        if (_passwordField == null) {
            _passwordField = new JPasswordField() {
                public Dimension getPreferredSize() {
                    Dimension retVal = super.getPreferredSize();
                    if (isPreferredSizeSet()) {
                        return retVal;
                    }

                    retVal.height += _textFieldHeightAdjust;

                    return retVal;
                }
            };
        }
        return _passwordField;
    }

    public void requestFocus() {
        // With zero or one saved server, focus goes to the name field; with two or more, it goes
        // to the list so the user can choose a server.
        if (getServerList().getModel().getSize() > 1) {
            getServerList().requestFocus();
        } else {
            getUserField().requestFocus();
        }
    }

    /**
     * Add the default user interface components.
     */
    protected void addDefaultComponents() {
        // These localized strings are shown by the overlayers on top of the fields only while a
        // field's document is empty.
        String usernameLabel = uiRealm().localizer().localize(this, "Name");
        String passwordLabel = uiRealm().localizer().localize(this, "Password");

        // Rows are stacked in gridy order: list 50, add/remove 51, name 70, password 71, buttons
        // 90, version 101. Only their relative order matters to GridBagLayout.
        add(getServerListScrollPane(), getServerListScrollPaneConstraints());
        add(getAddRemoveButtonPanel(), getAddRemoveButtonPanelConstraints());
        add(new MOMCFieldLabelOverlayer(getUserField(), usernameLabel), getUserFieldConstraints());
        add(new MOMCFieldLabelOverlayer(getPasswordField(), passwordLabel), getPasswordFieldConstraints());
        add(getBottomButtonPanel(), getBottomButtonBarConstraints());
        add(getVersionLabel(), getVersionLabelConstraints());
    }

    /**
     * Set the width and height the two fields should be set at.
     */
    protected void configureFields(JTextComponent username, JTextComponent password) {
        // Sixteen wide glyphs give the width the fields are sized to. The current text is restored
        // right after the measurement, so existing content is kept.
        String sample = "WWWWWWWWWWWWWWWW";
        String oldVal = username.getText();
        username.setText(sample);
        Dimension prefSize = username.getPreferredSize();
        username.setText(oldVal);
        // Setting both the minimum and preferred size keeps GridBagLayout from shrinking the field
        // when space is tight.
        username.setMinimumSize(prefSize);

        username.setPreferredSize(prefSize);

        // The password field is given the size measured on the name field, so both fields line up.
        password.setMinimumSize(prefSize);
        password.setPreferredSize(prefSize);
    }

    protected void configureKeyBindings() {
        String connectToServer = "connectToServer";
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Enter fire while focus is in any child, such as
        // either text field or the list.
        InputMap iMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), connectToServer);

        ActionMap aMap = getActionMap();
        aMap.put(connectToServer, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getConnectButton().doClick();
            }
        });
    }

    protected void configureStyle() {
        try {
            MOStyleManager styleMgr = MOStyleManager.sharedStyleManager();
            MOStyleInterface style = styleMgr.getStyleForPath("panel");
            style.addComponent(this);

            style = styleMgr.getStyleForPath("list.control.jlist.noborder");
            style.addComponent(getServerList());

            style = styleMgr.getStyleForPath("textfield.control");
            style.addComponent(getUserField());
            style.addComponent(getPasswordField());

            JScrollPane sp = getServerListScrollPane();
            style = styleMgr.getStyleForPath("scrollpane.noborder");
            style.addComponent(sp);

            JLabel label = getVersionLabel();
            style = styleMgr.getStyleForPath("label.smalltext.dimmed");
            style.addComponent(label);

            // The add/remove panel sits directly under the borderless scroll pane, so its
            // background is copied to make the two look like one block. If any earlier style
            // lookup throws, this step and every later one in the block are skipped.
            getAddRemoveButtonPanel().setBackground(sp.getBackground());
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }

    protected JButton createPushButton(String text) {
        // The minimum size falls back to the preferred size, so the layout never squeezes a button
        // below the width of its label.
        JButton retVal = new JButton(uiRealm().localizer().localize(this, text)) {
            public Dimension getMinimumSize() {
                if (isMinimumSizeSet()) {
                    return super.getMinimumSize();
                }
                return getPreferredSize();
            }
        };

        return retVal;
    }

    protected JLabel createTitleLabel() {
        JLabel retVal = new JLabel(uiRealm().localizer().localize(this,MERLIN_SERVERS_TITLE));
        retVal.setFocusable(false);
        return retVal;
    }

    protected MOAddRemoveButtonPanel getAddRemoveButtonPanel() {
        if (_addRemoveButtonPanel == null) {
            _addRemoveButtonPanel = new MOAddRemoveButtonPanel();
            // Four pixels of space above and to the left of the buttons.
            _addRemoveButtonPanel.setBorder(new EmptyBorder(4, 4, 0, 0));
        }
        return _addRemoveButtonPanel;
    }

    protected Object getAddRemoveButtonPanelConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 51;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        // Stretches across the column width and hugs the leading edge, leaving extra space to the
        // list above.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 0;
        gbc.insets.left = 0;
        gbc.insets.right = 0;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 0;
        gbc.weighty = 0;
        return gbc;
    }

    protected MOButtonPanel getBottomButtonPanel() {
        if (_bottomButtonPanel == null) {
            // Connect comes before Cancel in the button array passed to MOButtonPanel.
            _bottomButtonPanel = new MOButtonPanel(
                    new JComponent[]{
                            getConnectButton(),
                            getCancelButton()
                    }
            );
        }
        return _bottomButtonPanel;
    }

    protected Object getBottomButtonBarConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 90;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        // Kept at its natural size and centred, with 16-pixel space above and on the sides and 4
        // below.
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 16;
        gbc.insets.left = 16;
        gbc.insets.right = 16;
        gbc.insets.bottom = 4;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0;
        gbc.weighty = 0;
        return gbc;
    }

    protected Object getPasswordFieldConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 71;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        // A 4-pixel gap separates the password field from the name field at row 70.
        gbc.insets.top = 4;
        gbc.insets.left = 0;
        gbc.insets.right = 0;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0;
        gbc.weighty = 0;
        return gbc;
    }

    /**
     * Get the scroll pane for the available server list.
     */
    protected JScrollPane getServerListScrollPane() {
        if (_serverListScrollPane == null) {
            JScrollPane sp = new JScrollPane(getServerList()) {
                public Dimension getPreferredSize() {
                    // The width is raised to at least 400 unless a preferred size was set
                    // explicitly. For example, a natural width of 250 becomes 400, while 520 is
                    // kept.
                    Dimension retVal = super.getPreferredSize();

                    if (isPreferredSizeSet()) {
                        return retVal;
                    }

                    if (retVal.width < 400) {
                        retVal.width = 400;
                    }
                    return retVal;
                }
            };
            // The scroll pane, its bars and its viewport are kept out of focus traversal, so Tab
            // moves straight to the list itself.
            sp.setFocusable(false);
            sp.getHorizontalScrollBar().setFocusable(false);
            sp.getVerticalScrollBar().setFocusable(false);
            sp.getViewport().setFocusable(false);
            _serverListScrollPane = sp;
        }

        return _serverListScrollPane;
    }

    protected Object getServerListScrollPaneConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 50;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 0;
        gbc.insets.right = 0;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 1;
        // The only weighty in the panel, so the list area takes all extra vertical space when the
        // window grows.
        gbc.weighty = 1;
        return gbc;
    }

    protected Object getTitleConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        // Row 0 would place the title above every row that addDefaultComponents adds.
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 16;
        gbc.insets.left = 4;
        gbc.insets.right = 4;
        gbc.insets.bottom = 4;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1;
        gbc.weighty = 0;
        return gbc;
    }

    protected Object getUserFieldConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 70;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        // The 16-pixel top inset separates the credential fields from the list controls.
        gbc.insets.top = 16;
        gbc.insets.left = 0;
        gbc.insets.right = 0;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0;
        gbc.weighty = 0;
        return gbc;
    }

    protected JLabel getVersionLabel() {
        if (_versionLabel == null) {
            // The text is "v" followed by the identifier from MOMCCliProgram. Disabling the label
            // makes it paint greyed, in line with its dimmed style.
            _versionLabel = new JLabel(new StringBuffer().append("v").append(MOMCCliProgram.createVersionIdentifier()).toString());
            _versionLabel.setEnabled(false);
            _versionLabel.setFocusable(false);
        }
        return _versionLabel;
    }

    protected Object getVersionLabelConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        // Row 101 is the highest gridy in use, so the version label is the bottom row.
        gbc.gridy = 101;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.top = 0;
        gbc.insets.left = 4;
        gbc.insets.right = 0;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1;
        gbc.weighty = 0;
        return gbc;
    }
}
