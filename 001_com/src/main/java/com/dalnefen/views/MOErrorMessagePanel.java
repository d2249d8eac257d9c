/*
 * Shows an error message with the look-and-feel error icon and a single OK button whose label goes
 * through the realm's localizer. Both constructors run _init, which installs the button and binds
 * Escape to it. The second constructor also localizes the title and message before setting them.
 */
package com.dalnefen.views;

import com.dalnefen.app.MOUIRealm;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class MOErrorMessagePanel extends MOMessagePanel {
    
    /**
     * The default text for the OK button; it is passed through the localizer.
     */
    public static final String OK_BUTTON_TEXT = "OK";
    
    public MOErrorMessagePanel(MOUIRealm uiRealm) {
	super("OptionPane.errorIcon",null);
	_init(uiRealm);
    }// end MOErrorMessagePanel:Constructor

    public MOErrorMessagePanel(MOUIRealm uiRealm,String title,String message) {
	super("OptionPane.errorIcon",null);
	_init(uiRealm);
	setTitleText(uiRealm.localizer().localize(this,title));
	setMessageText(uiRealm.localizer().localize(this,message));
    }// end MOErrorMessagePanel:Constructor

    /**
     * The first action button is the OK button that _init installs, as long as setActionButtons is
     * not called again.
     */
    public AbstractButton getOkButton() { return (AbstractButton)getActionButtons()[0]; }
    public void configureKeyBindings() {
	getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
	    put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),
		"dismiss");
	// Escape anywhere inside the panel clicks OK through doClick, so it fires the same listeners
	// as pressing the button.
	getActionMap().put("dismiss",new AbstractAction() {
		public void actionPerformed(ActionEvent ae) {
		    getOkButton().doClick();
		}// end dialog:dismiss:actionPerformed()
		
	    });
    }// end configureKeyBindings()

    private void _init(MOUIRealm uiRealm) {
	setActionButtons(new AbstractButton[] {
	    new JButton(uiRealm.localizer().localize(this, OK_BUTTON_TEXT))});
	configureKeyBindings();
    }// end MOErrorMessagePanel:_init()

}// end MOErrorMessagePanel class
