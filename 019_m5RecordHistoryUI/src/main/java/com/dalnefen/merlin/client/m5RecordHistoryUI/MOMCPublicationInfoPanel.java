/*
 * Builds the publication detail panel, whose title area is a checkbox followed by a localized
 * "Published" label; MOMCPublicationInfoController reads that checkbox and listens to it. The
 * title panel is created once, on first request, through createTitlePanel, and the checkbox and
 * label are likewise created on first access inside CheckboxTitlePanel.
 */
package com.dalnefen.merlin.client.m5RecordHistoryUI;

import com.dalnefen.app.MOUIRealm;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MOMCPublicationInfoPanel extends MOMCAbstractDetailInfoPanel {

    public static final String PUBLISHED_TITLE = "Published";


    private JComponent _titlePanel;


    public MOMCPublicationInfoPanel(MOUIRealm uiRealm) {
        super(uiRealm);
        _init();
    }



    public JComponent getTitlePanel() {
        if (_titlePanel == null) {
            _titlePanel = createTitlePanel();
        }
        return _titlePanel;
    }


    /**
     * Casts the title panel, so any override of createTitlePanel must return a CheckboxTitlePanel
     * or this throws ClassCastException.
     */
    public JCheckBox getTitleCheckBox() {
        return ((CheckboxTitlePanel)getTitlePanel()).getCheckBox();
    }

    
    /*--------------------------------------------------------------------*
    
                p r o t e c t e d    C l a s s e s
            
     *--------------------------------------------------------------------*/
    protected static class CheckboxTitlePanel extends JPanel {
        
        private JCheckBox _checkbox;
        private JLabel _titleLabel;
               
        public CheckboxTitlePanel(String title) {
            getTitleLabel().setText(title);
            // Leading-aligned flow with a 1-pixel horizontal and 2-pixel vertical gap keeps the
            // checkbox right beside its label; the panel is made non-opaque so the parent's
            // background shows through.
            FlowLayout layout = new FlowLayout(FlowLayout.LEADING, 1, 2);
            setLayout(layout);
            setOpaque(false);
            setFocusable(false);
            add(getCheckBox());
            add(getTitleLabel());
        }
        
        
        public JCheckBox getCheckBox() {
            if (_checkbox == null) {
                _checkbox = new JCheckBox();
                // Starts unchecked and disabled; the publication controller's updateState sets
                // both once an entry is shown.
                _checkbox.setSelected(false);
                _checkbox.setEnabled(false);
                _checkbox.setOpaque(false);
            }
            return _checkbox;            
        }
        
        
        public JLabel getTitleLabel() {
            if (_titleLabel == null) {
                _titleLabel = new JLabel();
                _titleLabel.setFocusable(false);
            }
            return _titleLabel;            
        }
        
    }
    
    
    /*--------------------------------------------------------------------*
            p r o t e c t e d    M e t h o d s
            
     *--------------------------------------------------------------------*/
    protected JComponent createTitlePanel() {
        // The title text is looked up through the realm's localizer, using PUBLISHED_TITLE as the
        // key.
        return new CheckboxTitlePanel(uiRealm().localizer().localize(this, PUBLISHED_TITLE));
   }



    /*--------------------------------------------------------------------*
            p r i v a t e    M e t h o d s
            
     *--------------------------------------------------------------------*/
    private void _init() {
    }

}
