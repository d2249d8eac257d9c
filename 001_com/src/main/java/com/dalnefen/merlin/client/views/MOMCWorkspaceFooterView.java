/*
 * Builds the footer strip for a workspace. On the left, a fixed-width panel holds a stop button
 * and a progress bar, both hidden at first; a summary text area sits in the middle, and a
 * replaceable custom component sits on the right. Each part comes from a protected factory method
 * that attaches a named style from the shared style manager, so subclasses can swap parts. The
 * controller reaches the button, bar and label through the getters here.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOGlassButtonContainer;
import com.dalnefen.views.MOIconButton;
import com.dalnefen.views.MOProgressArrows;
import com.dalnefen.views.MOTrimPanel;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

public class MOMCWorkspaceFooterView extends MOTrimPanel {
    public static final String STOP_BUTTON_TOOLTIP = "Stop loading";

    /**
     * Lives in grid column 3 of the footer, placed with getCustomComponentConstraints.
     */
    private JComponent _customComponent;
    private JTextComponent _itemSummaryLabel;
    private JProgressBar _progressBar;
    private MOUIRealm _realm;
    private JButton _stopButton;

    public MOMCWorkspaceFooterView(MOUIRealm uiRealm) {
        super();
        _init(uiRealm);
    }

    /**
     * The hosting UI realm.
     */
    public MOUIRealm uiRealm() {
        return _realm;
    }

    public JProgressBar getProgressBar() {
        return _progressBar;
    }

    public JTextComponent getItemSummaryLabel() {
        return _itemSummaryLabel;
    }

    public JButton getStopButton() {
        return _stopButton;
    }

    public JComponent getCustomComponent() {
        return _customComponent;
    }

    /**
     * The old component is removed before the new one is added, so only one ever occupies column
     * 3; null simply empties the slot.
     */
    public void setCustomComponent(JComponent comp) {
        if (comp != _customComponent) {
            if (_customComponent != null) {
                remove(_customComponent);
            }

            _customComponent = comp;

            if (comp != null) {
                add(comp, getCustomComponentConstraints());
            }
        }
    }

    @Override
    public void doLayout() {
        super.doLayout();
    }

    protected void addDefaultComponents() {
        // Outer columns: 0 holds the progress panel, 2 the summary and 3 the custom component;
        // column 1 holds nothing, so it takes no width.
        setLayout(new GridBagLayout());        // Create progress bar and stop button ...
        JPanel progressContainer = new JPanel();
        progressContainer.setLayout(new GridBagLayout());
        progressContainer.setOpaque(false);

        _stopButton = createStopButton();

        // A single constraints object is reused for every add, which is possible because
        // GridBagLayout copies constraints on add; each field is reset before each use so no value
        // leaks from the last one.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.insets.top = 0;
        gbc.insets.left = 0;
        gbc.insets.bottom = 0;
        gbc.insets.right = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor= GridBagConstraints.LINE_START;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        progressContainer.add(_stopButton, gbc);

        _progressBar = createProgressBar();

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.insets.top = 0;
        gbc.insets.left = 3;
        gbc.insets.bottom = 0;
        gbc.insets.right = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor= GridBagConstraints.LINE_START;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        progressContainer.add(_progressBar, gbc);

        // Sizes are fixed while the button and bar are still visible. GridBagLayout skips hidden
        // children, so without this the panel would collapse once they are hidden. The preferred
        // width is then forced to 128 and the height kept.
        progressContainer.setMinimumSize(progressContainer.getMinimumSize());

        Dimension prefSize = progressContainer.getPreferredSize();

        prefSize.width = 128;
        progressContainer.setPreferredSize(prefSize);
        // Add the progress bar-button container ...
        _progressBar.setVisible(false);
        _stopButton.setVisible(false);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        // With no fill and no horizontal weight, the progress panel keeps its fixed size at the
        // left edge.
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 3;
        gbc.insets.left = 3;
        gbc.insets.bottom = 3;
        gbc.insets.right = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor= GridBagConstraints.LINE_START;
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        add(progressContainer, gbc); // Label for number of items ...
        _itemSummaryLabel = createStatusLabel();

        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.top = 3;
        gbc.insets.left = 10;
        gbc.insets.bottom = 3;
        gbc.insets.right = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor= GridBagConstraints.CENTER;
        // The summary alone takes a horizontal weight in this row, so it absorbs the spare width
        // and stays centered in it.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        add(_itemSummaryLabel, gbc);
        setCustomComponent(createCustomComponent());
    }

    protected JComponent createCustomComponent() {
        JPanel retVal = new JPanel();
        // A transparent placeholder of 200 by 19 pixels that reserves the right-hand slot.
        retVal.setPreferredSize(new Dimension(200, 19));
        retVal.setOpaque(false);
        return retVal;
    }

    /**
     * The tooltip text is localized through the realm, and the button takes no focus.
     */
    protected JButton createGlassButton(Icon icon, String tooltipText) {
        JButton retVal = (JButton) MOGlassButtonContainer.createIconButton(MOIconButton.class, icon);

        retVal.setToolTipText(uiRealm().localizer().localize(this, tooltipText));
        retVal.setFocusable(false);

        return retVal;
    }

    protected JProgressBar createProgressBar() {
        JProgressBar retVal = new MOProgressArrows();
        retVal.setOpaque(false);

        return retVal;
    }

    /**
     * The text area is read-only yet still focusable, so its text can be selected. If styling
     * fails, the error is printed and the label is returned unstyled.
     */
    protected JTextComponent createStatusLabel() {
        JTextArea retVal = new JTextArea();
        retVal.setOpaque(false);
        retVal.setEditable(false);
        retVal.setFocusable(true);
        retVal.setFont(retVal.getFont().deriveFont(11.0f));
        retVal.setForeground(uiRealm().hostContext().colorProfile().alternateBackgroundTextColor());

        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("textfield.viewfooter");

            style.addComponent(retVal);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }

        return retVal;
    }

    /**
     * Its icons are loaded from a resource prefix plus an image type. As with the label, a style
     * failure is printed and the unstyled button is returned.
     */
    protected JButton createStopButton() {
        MOIconButton retVal = new MOIconButton();
        retVal.setFocusable(false);
        retVal.loadIconsForResourcePrefixAndType("/com/dalnefen/merlin/client/views/DarkStopIcon", "png");

        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("button.iconbutton.stop");

            style.addComponent(retVal);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }

        return retVal;
    }

    protected Icon createStopIcon() {
        return new ImageIcon(uiRealm().resourceManager().getImageResourceWithName(this, "/com/dalnefen/merlin/client/views/StopIcon"));
    }

    /**
     * A fresh object on each call. With fill BOTH and no horizontal weight, the component keeps
     * its preferred width, and there is an 18-pixel gap on the right.
     */
    protected GridBagConstraints getCustomComponentConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 3;
        gbc.insets.left = 10;
        gbc.insets.bottom = 3;
        gbc.insets.right = 18;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.weightx = 0;
        gbc.weighty = 1.0;

        return gbc;
    }

    /**
     * The realm is stored first, because the factory methods read the localizer and the color
     * profile from it.
     */
    private void _init(MOUIRealm realm) {
        _realm = realm;
        addDefaultComponents();
    }

}
