/*
 * Shows a list of project nodes under a prompt label, with Open and Cancel buttons below, and can
 * swap the list for a centred message label in the same spot. Child components are built lazily by
 * their getters, and _init then wraps the list renderer, lays everything out in a GridBagLayout,
 * binds Enter and sets the first button state. Double-clicking a row or pressing Enter both go
 * through the Open button, and only while it is enabled. A selection listener keeps Open enabled
 * exactly when a project is selected. The realm must be set before any button is built, because
 * button titles are localized through it.
 */
package com.dalnefen.merlin.client.projectsui;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.merlin.core.MOMCProjectNodeInterface;
import com.dalnefen.views.MOButtonPanel;
import com.dalnefen.views.MOTranslucentPaletteButton;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.AbstractListModel;
import javax.swing.ActionMap;
import javax.swing.DefaultListSelectionModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel displays a list of project nodes and a prompt asking the 
 * user to choose from the list.  
 */
public class MOMCProjectMembershipPanel extends JPanel
{
    /**
     * The title for the 'cancel' button
     */
    public static final String CANCEL_TEXT = "Cancel";

    /**
     * The title for the 'open' button
     */
    public static final String OPEN_TEXT = "Open";

    /**
     * The title for the prompt label
     */
    public static final String PROMPT_TEXT = "Related projects:";

    /**
     * The cancel button
     */
    private AbstractButton _cancelButton;

    /**
     * The button panel
     */
    private MOButtonPanel _buttonPanel;

    /**
     * True if the membership panel should display the message label
     * instead of the scroller with the projects list.
     */
    private boolean _isShowingMessage;

    /**
     * The message (shown inplace of the scroller if _isShowingMessage 
     * is true)
     */
    private JLabel _messageLabel;

    /**
     * The open button
     */
    private AbstractButton _openButton;

    /**
     * The prompt label
     */
    private JLabel _prompt;

    /**
     * The project list
     */
    private JList _projectList;

    /**
     * Scroller for the project list
     */
    private JScrollPane _projectScrollPane;

    /**
     * The realm for the UI
     */
    private MOUIRealm _realm;

    public MOMCProjectMembershipPanel(MOUIRealm uiRealm)
    {
        super();
        _init(uiRealm);
    }

    public MOUIRealm uiRealm()
    {
        return _realm;
    }

    /**
     * Builds the list on first call and attaches the double-click and selection listeners only
     * then, so repeated calls never add duplicate listeners.
     */
    public JList getProjectList()
    {
        if (_projectList == null) {
            _projectList = createList();
            _projectList.addMouseListener(new ProjectListMouseListener());
            _projectList.addListSelectionListener
                (new ProjectListSelectionListener());
        }
        return _projectList;
    }

    public JScrollPane getProjectListScrollPane()
    {
        if (_projectScrollPane == null) {
            _projectScrollPane = createScrollPane(getProjectList());
            // Takes its first visibility from the current message flag, so it matches
            // setShowingMessage whether it is created before or after that call.
            _projectScrollPane.setVisible(!isShowingMessage());
        }
        return _projectScrollPane;
    }

    public JLabel getPromptLabel()
    {
        if (_prompt == null) {
            _prompt = createLabel(SwingConstants.LEADING);
        }
        return _prompt;
    }

    public JLabel getMessageLabel()
    {
        if (_messageLabel == null) {
            _messageLabel = createLabel(SwingConstants.CENTER);
            // Starts out as the opposite of the scroll pane, so exactly one of the two is visible
            // in their shared grid cell.
            _messageLabel.setVisible(isShowingMessage());
        }
        return _messageLabel;
    }

    public boolean isShowingMessage()
    {
        return _isShowingMessage;
    }

    /**
     * Stores the flag and then flips both components, creating them if they do not exist yet; for
     * example, passing true hides the list and shows the message.
     */
    public void setShowingMessage(boolean isShowingMessage)
    {
        _isShowingMessage = isShowingMessage;
        getMessageLabel().setVisible(isShowingMessage);
        getProjectListScrollPane().setVisible(!isShowingMessage);
    }

    public AbstractButton getCancelButton()
    {
        if (_cancelButton == null) {
            _cancelButton = createButton(CANCEL_TEXT);
        }
        return _cancelButton;
    }

    public AbstractButton getOpenButton()
    {
        if (_openButton == null)
            _openButton = createButton(OPEN_TEXT);
        return _openButton;
    }

    /**
     * Installs a new model for every call rather than editing the old one. Replacing the model
     * drops any earlier selection. Selecting the first project then fires the selection listener,
     * which enables Open, and the true argument scrolls that row into view. An empty array leaves
     * nothing selected.
     */
    public void showProjects(MOMCProjectNodeInterface[] projects)
    {
        JList projList = getProjectList();
        projList.setModel(new RelatedProjectsListModel(projects));
        if (projects != null && projects.length > 0)
            projList.setSelectedValue(projects[0], true); // default selection
    }

    /**
     * Sends focus to the list, so arrow keys move the selection and the Enter binding, which
     * listens on this panel's descendants, takes effect.
     */
    public void requestFocus()
    {
        getProjectList().requestFocus();
    }

    protected class ProjectListMouseListener extends MouseAdapter
    {
        public void mouseClicked(MouseEvent me)
        {
            // Only a left-button click with a count of exactly 2 counts; a triple click reports 3
            // and is ignored. doClick runs whatever listeners are registered on the Open button.
            if (me.getButton() == MouseEvent.BUTTON1
                && me.getClickCount() == 2) {
                AbstractButton b = getOpenButton();
                if (b.isEnabled())
                    b.doClick();
            }
        }
    }

    protected class ProjectListSelectionListener
        implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent e)
        {
            updateButtonState();
        }
    }

    /**
     * Draws each row by asking the list's original renderer to draw the project name, then placing
     * that component in a panel that adds the owner on the right. One panel instance is reused for
     * every row.
     */
    protected static class RelatedProjectsListCellRenderer
        implements ListCellRenderer
    {
        private ListCellRenderer _wrappedRenderer;
        private RelatedProjectRendererComponent _renderer;

        public RelatedProjectsListCellRenderer(ListCellRenderer renderer)
        {
            super();
            _wrappedRenderer = renderer;
        }

        public Component getListCellRendererComponent(JList list, Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus)
        {
            // The cast relies on the model holding only MOMCProjectNodeInterface values.
            MOMCProjectNodeInterface projNode = (MOMCProjectNodeInterface)value;
            String valueStr = projNode.getName();
            
            JComponent wrappedComp = (JComponent)_wrappedRenderer
                .getListCellRendererComponent
                (list, valueStr, index, isSelected, cellHasFocus);
            // Only a selected row paints its own background; unselected rows let the non-opaque
            // list show through.
            wrappedComp.setOpaque(isSelected);
            
            // The panel is built around the component from the first call. Later calls rely on the
            // wrapped renderer returning that same component, which is already inside the panel.
            if (_renderer == null)
                _renderer = new RelatedProjectRendererComponent(wrappedComp);
            _renderer.setOpaque(isSelected);
            // Moves the selection background and the border (such as a focus border) from the name
            // component to the whole row, then clears the inner border so it is not drawn twice.
            _renderer.setBackground(wrappedComp.getBackground());
            _renderer.setBorder(wrappedComp.getBorder());
            _renderer.setOwner(projNode.getOwner());
            wrappedComp.setBorder(null);
            return _renderer;
        }
    }

    /**
     * Read-only model over the caller's array, which is stored as given; its size is the array
     * length.
     */
    protected class RelatedProjectsListModel extends AbstractListModel
    {
        private MOMCProjectNodeInterface[] _projects;

        public RelatedProjectsListModel(MOMCProjectNodeInterface[] projects)
        {
            super();
            _projects = projects;
        }

        public MOMCProjectNodeInterface[] getProjects()
        {
            return _projects;
        }

        public Object getElementAt(int index)
        {
            return getProjects()[index];
        }

        public int getSize()
        {
            return getProjects().length;
        }
    }

    /**
     * Row container with the name component in column 0 and the owner label in column 1.
     */
    protected static class RelatedProjectRendererComponent extends JPanel
    {
        private JLabel _ownerLabel;
        private JComponent _wrappedRenderer;

        public RelatedProjectRendererComponent(JComponent wrappedRenderer)
        {
            super();
            _wrappedRenderer = wrappedRenderer;
            setLayout(new GridBagLayout());
            setFocusable(false);
            setOpaque(false);
            // Null colours and font are inherited from the enclosing container instead of being
            // fixed here.
            setBackground(null);
            setForeground(null);
            setFont(null);
            add(getOwnerLabel(), getOwnerLabelConstraints());
            add(_wrappedRenderer, getWrappedConstraints());
        }

        public void setOwner(String owner)
        {
            // The owner must not be null, because toLowerCase is called on it; an owner of "ADMIN"
            // shows as "(admin)".
            getOwnerLabel().setText("(" + owner.toLowerCase() + ")");
        }

        public JLabel getOwnerLabel()
        {
            if (_ownerLabel == null) {
                _ownerLabel = new JLabel();
                _ownerLabel.setHorizontalAlignment(SwingConstants.TRAILING);
                _ownerLabel.setFont(null);
                _ownerLabel.setForeground(null);
                _ownerLabel.setBackground(null);
            }
            return _ownerLabel;
        }

        /**
         * Weight x 1.0 gives all extra row width to the name, which fills its cell from the
         * leading edge.
         */
        private Object getWrappedConstraints()
        {
            GridBagConstraints gbc = new GridBagConstraints();
            
            gbc.gridx = 0;
            gbc.gridy = 0;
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
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            
            return gbc;
        }
        
        /**
         * Weight x 0.0 keeps the owner label at its preferred width at the trailing end of the
         * row.
         */
        private Object getOwnerLabelConstraints()
        {
            GridBagConstraints gbc = new GridBagConstraints();
            
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets.top = 0;
            gbc.insets.left = 0;
            gbc.insets.right = 0;
            gbc.insets.bottom = 0;
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.weightx = 0.0;
            gbc.weighty = 1.0;
            
            return gbc;
        }
    }

    /**
     * The scroll pane and the message label use the same constraints and so share one cell, which
     * is why setShowingMessage keeps only one of them visible. The prompt goes in row 0, the list
     * in row 1 and the buttons in row 9; GridBagLayout gives the empty rows between them no
     * height.
     */
    protected void addDefaultComponents()
    {
        add(getProjectListScrollPane(), getProjectListConstraints());
        add(getMessageLabel(), getProjectListConstraints());
        add(getButtonPanel(), getButtonPanelConstraints());
        add(getPromptLabel(), getPromptConstraints());
    }

    protected void configureKeyBindings()
    {
        String openCmd = "openProject";
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Enter work while focus is in the list or any
        // other child of this panel.
        InputMap iMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), openCmd);

        ActionMap aMap = getActionMap();
        aMap.put(openCmd, new AbstractAction()
                 {
                     public void actionPerformed(ActionEvent ae) {
                         AbstractButton b = getOpenButton();
                         if (b.isEnabled())
                             b.doClick();
                     }
                 });
    }

    /**
     * Localizes the title with this panel as context before building the button, so uiRealm() must
     * already be set.
     */
    protected AbstractButton createButton(String text)
    {
        text = uiRealm().localizer().localize(this, text);
        AbstractButton retVal = new MOTranslucentPaletteButton(text);
        return retVal;
    }

    protected JLabel createLabel(int horizAlignment)
    {
        JLabel retVal = new JLabel();
        retVal.setHorizontalAlignment(horizAlignment);
        retVal.setVerticalAlignment(SwingConstants.CENTER);
        
        // If the style cannot be applied, the label is still returned without styling after the
        // stack trace is printed.
        try {
            // Style the component
            MOStyleInterface style = MOStyleManager.sharedStyleManager()
                .getStyleForPath("label.hud");
            style.addComponent(retVal);
        }
        catch (MOStyleException se) {
            // Style failure is benign
            se.printStackTrace();
        }
        return retVal;
    }

    protected JList createList()
    {
        JList retVal = new JList();
        retVal.setForeground(null);
        retVal.setBackground(null);
        retVal.setOpaque(false);
        // Single selection makes getSelectedValue the whole selection, which updateButtonState
        // depends on.
        retVal.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        
        try {
            // Style the component
            MOStyleInterface style = MOStyleManager
                    .sharedStyleManager().getStyleForPath
                ("list.control.jlist.hud");
            style.addComponent(retVal);
        }
        catch (MOStyleException se) {
            // Style failure is benign
            se.printStackTrace();
        }       
        return retVal;
    }

    protected JScrollPane createScrollPane(JComponent childView)
    {
        JScrollPane retVal = new JScrollPane(childView);
        retVal.setHorizontalScrollBarPolicy
            (ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        retVal.setVerticalScrollBarPolicy
            (ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        retVal.setOpaque(false);
        
        // The viewport is made non-opaque as well as the scroll pane, so the transparent list
        // shows the panel's background rather than a solid viewport fill.
        JViewport vp = retVal.getViewport();
        vp.setForeground(null);
        vp.setBackground(null);
        vp.setOpaque(false);
        try {
            // Style the component
            MOStyleInterface style = MOStyleManager.sharedStyleManager()
                .getStyleForPath("scrollpane.floatingpanel");
            style.addComponent(retVal);
        }
        catch (MOStyleException se) {
            // Style failure is benign
            se.printStackTrace();
        }
        return retVal;
    }

    /**
     * Open comes before Cancel in the array given to the button panel, and both buttons are
     * created here if needed.
     */
    protected MOButtonPanel getButtonPanel()
    {
        if (_buttonPanel == null) {
            _buttonPanel = new MOButtonPanel
                (new JComponent[] {getOpenButton(), getCancelButton()});
            _buttonPanel.setOpaque(false);
        }
        
        return _buttonPanel;
    }

    /**
     * Weight y 0.0 keeps the button row at its preferred height, with an 8-pixel inset on each
     * side.
     */
    protected Object getButtonPanelConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 9;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 8;
        gbc.insets.right = 8;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;

        return gbc;
    }
    
    /**
     * Weight y 1.0 gives this cell all extra vertical space, with 4 pixels of spacing above and
     * below.
     */
    protected Object getProjectListConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 4;
        gbc.insets.left = 0;
        gbc.insets.right = 0;
        gbc.insets.bottom = 4;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;

        return gbc;
    }

    /**
     * Prompt row across the top, with weight y 0.0 so it keeps its natural height.
     */
    protected Object getPromptConstraints()
    {
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 0;
        gbc.insets.right = 0;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;

        return gbc;
    }

    /**
     * Called at the end of _init, when the list is empty and Open is disabled, and again on every
     * selection change.
     */
    protected void updateButtonState()
    {
        boolean hasSelection = getProjectList().getSelectedValue() != null;
        getOpenButton().setEnabled(hasSelection);
    }

    /**
     * Sets _realm first because addDefaultComponents builds the buttons, and their titles are
     * localized through the realm.
     */
    private void _init(MOUIRealm realm)
    {
        _realm = realm;
        
        // Wraps whatever renderer the list had before, so the name keeps the look-and-feel's
        // colours and selection painting.
        ListCellRenderer renderer = new RelatedProjectsListCellRenderer
            (getProjectList().getCellRenderer());
        getProjectList().setCellRenderer(renderer);
        
        setFocusable(false);
        setLayout(new GridBagLayout());
        setBorder(new EmptyBorder(4, 4, 4, 4));
        setOpaque(false);
        setForeground(null);
        setBackground(null);

        addDefaultComponents();
        configureKeyBindings();
        updateButtonState();
    }
    
}
