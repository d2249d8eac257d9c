/*
 * Renders one record history entry as a row of four grid cells: a published-or-scheduled icon, a
 * cropped icon, the published date and the output date. updateStateForElement first blanks all
 * four cells and then fills them from the element, so a component reused for many rows carries
 * nothing over from the previous one. Labels are created on first access and placed by
 * addDefaultComponents; the three icons stay null until set, leaving their cells empty. The same
 * class also serves as the list header, with its date labels holding column titles.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Domain-specific list-item component for a record history entry.
 *
 */
public class MOMCRecordHistoryEntryComponent extends MOMCAbstractPicuseEntryComponent {

    // The column names
    public static final String CROPSPEC_FIELD = "cropspec";
    /**
     * Column keys on history entries; "printed" and "printwhen" match the keys
     * MOMCPublicationInfoController writes.
     */
    public static final String IS_SCHEDULED_FIELD = "scheduled";
    public static final String IS_PUBLISHED_FIELD = "printed";
    public static final String OUTPUT_FIELD = "exportdate";
    public static final String PUBLISHED_FIELD = "printwhen";
    
    /**
     * Each label is created and configured on first access by its getter.
     */
    private JLabel _outDateLabel;
    private JLabel _pubDateLabel;
    private JLabel _pubIconLabel;
    private JLabel _croppedIconLabel;
    
    /**
     * Icons drawn for published, cropped and scheduled entries; each stays null until its setter
     * is called.
     */
    private Icon _pubIcon;
    private Icon _croppedIcon;
    private Icon _scheduledIcon;
    
   
    /*--------------------------------------------------------------------*
            C o n s t r u c t o r s
            
     *--------------------------------------------------------------------*/
    public MOMCRecordHistoryEntryComponent(MOUIRealm uiRealm) {
        super(uiRealm);
    }
    
    
    public void updateStateForElement(final MOMCAbstractPicuseEntriesModel.ElementInterface element) {
        // Cleared before the null check, so a null element leaves an empty row rather than the
        // values of the last entry drawn.
        getCroppedIconLabel().setIcon(null);
        getPublishedOrScheduledIconLabel().setIcon(null);
        getPublishedDateLabel().setText("");
        getOutputDateLabel().setText("");
       
        if (element == null) {
            return;
        }

        updateDates(element);
        updatePublishedOrScheduledIcon(element);
        updateCroppedIcon(element);
    }
    
    
    /*--------------------------------------------------------------------*
    
                A c c e s s o r s
            
     *--------------------------------------------------------------------*/
    public JLabel getPublishedDateLabel() {
        if (_pubDateLabel == null) {
            // Both date labels are DateLabel instances configured the same way by configureLabel.
            _pubDateLabel = new DateLabel();
            configureLabel(_pubDateLabel);
        }
        return _pubDateLabel;
    }
    
    
    public JLabel getOutputDateLabel() {
        if (_outDateLabel == null) {
            _outDateLabel = new DateLabel();
            configureLabel(_outDateLabel);
        }
        return _outDateLabel;
    }
    
    
    public JLabel getPublishedOrScheduledIconLabel() {
        if (_pubIconLabel == null) {
            _pubIconLabel = new JLabel();
            configureIconLabel(_pubIconLabel);
        }
        return _pubIconLabel;
    }
    
    
    public JLabel getCroppedIconLabel() {
        if (_croppedIconLabel == null) {
            _croppedIconLabel = new JLabel();
            configureIconLabel(_croppedIconLabel);
        }
        return _croppedIconLabel;
    }
    
    
    public Icon getCroppedIcon() {
        return _croppedIcon;
    }
    
    
    public void setCroppedIcon(Icon icon) {
        _croppedIcon = icon;
    }
    

    public Icon getPublishedIcon() {
        return _pubIcon;
    }
    
    
    public void setPublishedIcon(Icon icon) {
        _pubIcon = icon;
    }
    
    
    public Icon getScheduledIcon() {
        return _scheduledIcon;
    }
    
    
    public void setScheduledIcon(Icon icon) {
        _scheduledIcon = icon;
    }
    
    
    
    /*--------------------------------------------------------------------*
    
                MOMCAbstractPicuseEntryComponent Overrides
            
     *--------------------------------------------------------------------*/
    public void configureStyle() {
        try {
            // Registers this component with the shared style at this path; if the lookup throws,
            // the stack trace is printed and the component is not added to any style.
            MOStyleInterface style = MOStyleManager.sharedStyleManager().getStyleForPath("panel.reorderableitem.historyentry");
            style.addComponent(this);
        } catch (MOStyleException se) {
            se.printStackTrace();
        }
    }
    
    
    
    /*--------------------------------------------------------------------*
    
                p r o t e c t e d    M e t h o d s
            
     *--------------------------------------------------------------------*/
    
    /**
     * @see MOMCAbstractPicuseEntryComponent#addDefaultComponents()
     */
    protected void addDefaultComponents() {
        // Adding order does not decide position; each label's cell comes from its constraints:
        // column 0 published-or-scheduled icon, 1 cropped icon, 2 published date, 3 output date.
        add(getPublishedOrScheduledIconLabel(), getPublishedOrScheduledIconConstraints());
        add(getCroppedIconLabel(), getCroppedIconConstraints());
        add(getPublishedDateLabel(), getPublishedDateConstraints());
        add(getOutputDateLabel(), getOutputDateConstraints());        
    }



    /**
     * Column 1 has an 8-pixel gap on its left; every cell in the row has weightx 1.0, so spare
     * width is shared equally among the four columns.
     */
    protected Object getCroppedIconConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;      // column 1
        gbc.gridy = 0;
        gbc.gridwidth = 1;      // takes a single column
        gbc.gridheight = 1;     // takes a single row
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 8;
        gbc.insets.right = 0;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;  // no vertical weight

        return gbc;
    }
    
    
    /**
     * Column 3 is the last cell in the row and has the same 8-pixel left gap as every cell after
     * the first.
     */
    protected Object getOutputDateConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 3;      // column 3
        gbc.gridy = 0;
        gbc.gridwidth = 1;      // takes a single column
        gbc.gridheight = 1;     // takes a single row
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 8;
        gbc.insets.right = 0;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;  // no vertical weight

        return gbc;    
    }
    
    
    /**
     * Column 2 sits between the cropped icon and the output date, with an 8-pixel left gap.
     */
    protected Object getPublishedDateConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 2;      // column 2
        gbc.gridy = 0;
        gbc.gridwidth = 1;      // takes a single column
        gbc.gridheight = 1;     // takes a single row
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 8;
        gbc.insets.right = 0;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;  // no vertical weight

        return gbc;        
    }
    
    
    /**
     * Column 0 has no left inset, so the first icon sits flush with the row's leading edge.
     */
    protected Object getPublishedOrScheduledIconConstraints() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;      // column 0
        gbc.gridy = 0;
        gbc.gridwidth = 1;      // takes a single column
        gbc.gridheight = 1;     // takes a single row
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets.top = 0;
        gbc.insets.left = 0;
        gbc.insets.right = 0;
        gbc.insets.bottom = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;  // no vertical weight

        return gbc;
    }
    
    
    protected void updateCroppedIcon(final MOMCAbstractPicuseEntriesModel.ElementInterface element) {
        Icon icon = null;
        
        // If no cropped icon has been set, the cell stays blank even for a cropped entry.
        if (element.isCropped()) {
            icon = getCroppedIcon();
        }
        getCroppedIconLabel().setIcon(icon);
    }
    
    
    protected void updateDates(final MOMCAbstractPicuseEntriesModel.ElementInterface element) {
        String pubText = "";
        String outText = pubText;
        
        // A null element gives blank text for both dates; otherwise formatDate turns each date
        // into its text.
        if (element != null) {
            pubText = formatDate(element.getDate());
            outText = formatDate(element.getOutputDate());
        }
        
        getPublishedDateLabel().setText(pubText);
        getOutputDateLabel().setText(outText);
    }
    
    
    protected void updatePublishedOrScheduledIcon(final MOMCAbstractPicuseEntriesModel.ElementInterface element) {
        Icon icon = null;
        int fontStyle = Font.PLAIN;
        boolean isPublished = element.isPublished();
        
        // Published takes priority, and the scheduled flag is read only for unpublished entries;
        // for example, published and scheduled shows the published icon with a plain date,
        // scheduled only shows the scheduled icon with an italic date, and neither shows no icon.
        if (isPublished) {
            icon = getPublishedIcon();
        } else {
            boolean isScheduled = element.isScheduled();
            
            if (isScheduled) {
                icon = getScheduledIcon();
                fontStyle = Font.ITALIC;
            }
        }
        
        JLabel dateLabel = getPublishedDateLabel();
        // The font style is re-derived on every update, including back to plain, so a component
        // reused across rows does not keep the italics of an earlier scheduled row.
        dateLabel.setFont(dateLabel.getFont().deriveFont(fontStyle));
        JLabel iconLabel = getPublishedOrScheduledIconLabel();
        iconLabel.setIcon(icon);
    }


}
