package com.dalnefen.merlin.client.connectionui.window;

import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Overlays a field-name label on a target component in the same grid cell, so the label shows as a
 * placeholder behind the target while the target is painted transparent.
 */
class MOMCFieldLabelOverlayer extends JPanel {
    private JLabel _labelComp;
    private JComponent _targetComp;
    private boolean _wasTargetOpaque;

    public MOMCFieldLabelOverlayer(JComponent targetComp) {
        this(targetComp, null);
    }

    public MOMCFieldLabelOverlayer(JComponent targetComp, String labelText) {
        _targetComp = targetComp;

        // Text components are forced opaque first so that the saved state is true and the
        // background is painted on every repaint.
        if (targetComp instanceof JTextComponent) {
            ((JTextComponent) targetComp).setOpaque(true);
        }
        _wasTargetOpaque = _targetComp.isOpaque();

        // This component promises never to accept the input focus
        setFocusable(false);

        // wrap the text field
        setLayout(new GridBagLayout());

        // The label is added before the target, so it sits above the target in z-order but is
        // painted after it, which lets it draw on top of the transparent field.
        add(getLabelComponent(), getLabelConstraints());
        add(targetComp, getTargetConstraints());

        // A null label text is turned into an empty string, so getLabelText never returns null.
        setLabelText((labelText != null ? labelText : ""));
    }

    public String getLabelText() {
        return getLabelComponent().getText();
    }

    /**
     * Set the label text.
     */
    public void setLabelText(String text) {
        getLabelComponent().setText(text);
    }

    /**
     * Create the label component.
     */
    protected JLabel createLabel() {
        JLabel retVal = new JLabel();
        retVal.setFocusable(false);
        try {
            // If the style lookup fails, the trace is printed and the label is still returned,
            // just without the field-name style.
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("label.fieldname");
            style.addComponent(retVal);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
        return retVal;
    }

    /**
     * Get the label component.  The label component is created
     * the first time this method is invoked.
     *
     * @see createLabel()
     */
    protected JLabel getLabelComponent() {
        // The label is created lazily so the constructor and subclasses overriding createLabel
        // share one instance.
        if (_labelComp == null) {
            _labelComp = createLabel();
        }
        return _labelComp;
    }

    /**
     * Get the GridBagLayout constraints to use when adding the
     * label component to the container.
     */
    protected Object getLabelConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        // The 8-pixel left inset keeps the placeholder text off the field's left edge. The label
        // shares cell (0,0) with the target.
        gbc.insets.left = 8;
        gbc.insets.right = 0;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        return gbc;
    }

    /**
     * Get the GridBagLayout constraints to use when adding the
     * target component to the container.
     */
    protected Object getTargetConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        // This is the same cell as the label. Both fill BOTH, so they overlap exactly and the
        // label acts as an overlay.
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
        gbc.weighty = 1.0;
        return gbc;
    }

    /**
     * Paints all child components.
     */
    protected void paintChildren(Graphics g) {
        // Restore the target component's opaque state
        _targetComp.setOpaque(_wasTargetOpaque);

        // Hide/show the label as appropriate
        boolean shouldPaintLabel = shouldPaintLabel();
        // The visibility is changed only when it differs, so each paint does not trigger extra
        // revalidation or repaint requests.
        JComponent labelComp = getLabelComponent();
        if (labelComp.isVisible() != shouldPaintLabel) {
            labelComp.setVisible(shouldPaintLabel);
        }

        // The target is opaque only during this call, so its background paints under the label. It
        // is left transparent afterwards so the target's own repaints do not hide the label.
        super.paintChildren(g);

        // Make the target component transparent again
        _targetComp.setOpaque(false);
    }

    /**
     * Determine whether to paint the label
     * or not.
     */
    protected boolean shouldPaintLabel() {
        JComponent targetComp = _targetComp;

        if (targetComp == null) {
            return false;
        } else if (targetComp instanceof JTextComponent) {
            JTextComponent textComp = (JTextComponent) targetComp;
            // The label shows only while the text field's document is empty. Any typed character
            // hides it on the next paint.
            return (textComp.getDocument().getLength() == 0);
        } else {
            return true;
        }
    }
}
