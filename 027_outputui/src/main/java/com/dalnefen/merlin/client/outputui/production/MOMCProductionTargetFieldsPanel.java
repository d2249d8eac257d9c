/*
 * Fields panel that shows production data fields in a metadata editor group, placed either
 * directly in a BorderLayout or inside a linear scroll pane. setParameterFieldResources builds a
 * new group for the given field resources, or none for null. setFieldGroupingPanel swaps that
 * group into the current container: the scroll pane's viewport when embedding, otherwise the panel
 * itself. setShouldEmbedScrollPane moves the existing group between these containers when the mode
 * flips. The no-argument constructor embeds a scroll pane, and MOMCProductionServicePanel's
 * default uses false.
 */
package com.dalnefen.merlin.client.outputui.production;

import com.dalnefen.merlin.client.metadata.MOMCMetadataEditorGroup;
import com.dalnefen.merlin.client.outputui.MOMCAbstractProductionTargetFieldsPanel;
import com.dalnefen.merlin.client.outputui.MOMCEmbeddableOutputFieldsInterface;
import com.dalnefen.views.MOExpandableTextArea;
import com.dalnefen.views.MOLinearScrollPane;
import com.dalnefen.views.MOTextComponentGroup;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 *
 * This class represents a collection of fields that can be used to fill in the
 * values for a production task's production data.
 *
 */
public class MOMCProductionTargetFieldsPanel extends MOMCAbstractProductionTargetFieldsPanel
                implements MOMCEmbeddableOutputFieldsInterface {

    public MOMCProductionTargetFieldsPanel() {
        _init(true);
    }

    public MOMCProductionTargetFieldsPanel(boolean shouldEmbedScrollPane) {
        _init(shouldEmbedScrollPane);
    }


    public MOMCProductionDataFieldResources[] getParameterFieldResources() {
        return _fieldResources;
    }

    public void setParameterFieldResources(
                    MOMCProductionDataFieldResources[] fieldResources) {
        // Identity check: passing the same array again does not rebuild the group, even if its
        // contents changed.
        if (fieldResources != _fieldResources) {
            MOMCMetadataEditorGroup groupingPanel = null;
            _fieldResources = fieldResources;

            if (fieldResources != null) {
                // A new group is built for every new array, and the old group is emptied in
                // setFieldGroupingPanel.
                groupingPanel = new MOMCMetadataEditorGroup(null, fieldResources);
                groupingPanel.setBackground(null);
                // EmptyBorder arguments are top, left, bottom, right: 4 above, 6 below, none at
                // the sides.
                groupingPanel.setBorder(new EmptyBorder(4, 0, 6, 0));
            }

            // With null resources this removes the current group and leaves no fields shown.
            setFieldGroupingPanel(groupingPanel);
        }
    }

    /**
     * Implements MOMCEmbeddableOutputFieldsInterface.shouldEmbedScrollPane
     *
     * @return boolean
     */
    public boolean shouldEmbedScrollPane() {
        return _shouldEmbedScrollPane;
    }

    /**
     * @param shouldEmbed boolean
     */
    public void setShouldEmbedScrollPane(boolean shouldEmbed) {

        // Clean up old state, if necessary:
        if (shouldEmbed != _shouldEmbedScrollPane) {
            // Updated first, and nothing happens at all unless the mode actually changes.
            _shouldEmbedScrollPane = shouldEmbed;

            MOTextComponentGroup groupingPanel = getFieldGroupingPanel();

            if (shouldEmbed) {
                // A new scroll pane is built each time embedding is switched on.
                _scrollPane = createScrollPane();
                if (groupingPanel != null) {
                    remove(groupingPanel);
                    _scrollPane.getViewport().add(groupingPanel);
                }
                // BorderLayout places a component added without a constraint in CENTER, so it
                // fills the panel.
                add(_scrollPane);
            }else if (_scrollPane != null) {
                remove(_scrollPane);
                if (groupingPanel != null) {
                    _scrollPane.getViewport().remove(groupingPanel);
                    add(groupingPanel);
                }
                // Cleared so getScrollPane returns null and later groups are added to the panel
                // directly.
                _scrollPane = null;
            }
        }
    }


    public void requestFocus() {
        MOTextComponentGroup groupingPanel = getFieldGroupingPanel();
        if (groupingPanel != null) {
            // Focus goes to the field group; the panel itself is not focusable.
            groupingPanel.requestFocus();
        }else {
            super.requestFocus();
        }
    }

    /**
     * adds default keyboard enabled components
     */
    protected void addDefaultComponents() {
        /*
         * no default keyboard enabled components are added to this implementation
         */
    }

    /**
     * @return javax.swing.text.JTextComponent
     */
    protected JTextComponent createFieldEditor() {
        return new MOExpandableTextArea();
    }

    /**
     * create scroll pane
     *
     * @return javax.swing.JScrollPane
     */
    protected JScrollPane createScrollPane() {
        // The current grouping panel, possibly null, is given as the scroll pane's view.
        JScrollPane sp = new MOLinearScrollPane(getFieldGroupingPanel(), 1);
        // As a focus cycle root, the pane keeps Tab inside its fields, and the non-focusable
        // scroll bar is skipped.
        sp.setFocusCycleRoot(true);
        sp.getVerticalScrollBar().setFocusable(false);
        sp.setBackground(null);
        sp.getViewport().setBackground(null);

        try {
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath(
                            "scrollpane.interiorpanel");
            style.addComponent(sp);
        } catch (MOStyleException se) {
            // A missing or failing style only prints the trace, and the pane is still returned.
            se.printStackTrace();
        }

        sp.setBorder(new EmptyBorder(0, 8, 0, 8));
        // Non-opaque, together with the null backgrounds, so the surrounding panel shows through.
        sp.setOpaque(false);
        return sp;
    }


    /**
     * Return the value of the subcomponent that the
     * MOMCProductionTargetFieldsPanel uses to display and edit metadata object
     * values.
     *
     * @return MOTextComponentGroup
     */
    protected MOTextComponentGroup getFieldGroupingPanel() {
        return _groupingPanel;
    }


    protected JScrollPane getScrollPane() {
        return this._scrollPane;
    }
    /*
     * Sets the value of the grouping panel used to group the text component
     * fields for this editor.
     *
     * @param panel com.dalnefen.merlin.client.metadata.MOMCMetadataEditorGroup
     */
    protected void setFieldGroupingPanel(MOMCMetadataEditorGroup panel) {
        if (panel != _groupingPanel) {
            // The scroll pane decides which container the group lives in: its viewport when
            // present, otherwise this panel.
            JScrollPane sp = getScrollPane();
            if (_groupingPanel != null) {
                if (sp != null) {
                    sp.getViewport().remove(_groupingPanel);
                }else {
                    remove(_groupingPanel);
                }
                // Empties the old group after it is taken out of its container.
                _groupingPanel.removeAll();
            }
            _groupingPanel = panel;
            if (panel != null) {
                // The name column gets a third of this panel's preferred width at swap time; for
                // example, a preferred width of 600 gives 200. It is not recalculated on later
                // resizes.
                panel.setWidthOfGroupNameColumn(new Integer(getPreferredSize().width/3));
                if (sp != null) {
                    sp.getViewport().add(panel);
                }else {
                    add(panel);
                }
            }
        }
    }

    /**
     * init
     */
    private void _init(boolean shouldEmbedScrollPane) {
        setLayout(new BorderLayout());
        setFocusable(false);
        addDefaultComponents();
        // _shouldEmbedScrollPane starts false, so passing false changes nothing and creates no
        // scroll pane, while true builds and adds one.
        setShouldEmbedScrollPane(shouldEmbedScrollPane);
    }

    /*
     * Instance Variables
     */
    private MOMCProductionDataFieldResources[] _fieldResources;
    /**
     * Changed only through setFieldGroupingPanel, which also keeps the container contents in step.
     */
    private MOTextComponentGroup _groupingPanel;
    /**
     * Non-null only while embedding is on.
     */
    private JScrollPane _scrollPane;
    private boolean _shouldEmbedScrollPane;

}
