package com.dalnefen.views;

import com.dalnefen.app.MOResponderAction;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** A previous/next navigation control component.  This consists of 
"previous" and "next" buttons and an optional positional indicator.
This is suitable for paging through items in a sequence; for example, a series 
of pages in a book. */

public class MOPreviousOrNextControl extends JPanel {

/** Standard action command for sequence value change */
public static final String DEFAULT_ACTION_COMMAND = "sequenceValueChanged";

/** Default string for separating the current sequence value from max sequence value. */
public static final String SEQUENCE_DIVIDER_TEXT = " of ";


/** Creates and returns a new instance of MOPreviousOrNextControl. */
public MOPreviousOrNextControl() {
    this._init(null);
}

/** Creates and returns a new instance of MOPreviousOrNextControl, with the specified UI realm. */
public MOPreviousOrNextControl(MOUIRealm uiRealm) {
    this._init(uiRealm);
}

/** Returns the UI realm of this component.  May be null. */
public MOUIRealm uiRealm() {
    return this._realm;
}

/** Sets the UI realm of this component.  May be null. */
public void setUIRealm(MOUIRealm realm) {
    this._realm = realm;
}

/** Returns the maximum sequence size. */
public int getSequenceSize() {
    return this._maxSequenceCount;
}

/** Sets the maximum sequence size. */
public void setSequenceSize(int count) {
    // The new size is stored before the value is adjusted, so updateDisplay sees the new maximum
    // when it enables the buttons.
    if (count != this._maxSequenceCount) {
        boolean didUpdate = false;

        this._maxSequenceCount = count;
        
        // Raising the size from zero lifts an unset value of 0 to 1, so the control starts on the
        // first item; setSequenceValue then refreshes the display itself.
        if (count > 0 && this.getSequenceValue() <= 0) {
            this.setSequenceValue(1);
            didUpdate = true;
        }
        
        // If still neither value has changed, then need to
        // update the display ourself.
        if (!didUpdate)
            this.updateDisplay();
    }
}

/** Returns the current sequence value. */
public int getSequenceValue() {
    return this._sequenceValue;
}


/** Sets the current sequence value. */
public void setSequenceValue(int value) {
    // Only a real change repaints; nothing here clamps the value to the range 1 to the sequence
    // size, so callers keep it in range.
    if (value != this._sequenceValue) {
        this._sequenceValue = value;
        this.updateDisplay();
    }
}

/** Returns true if should display the current sequence value and max sequence value. */
public boolean shouldDisplaySequence() {
    return this._displaySequence;
}

/** Sets whether or not the sequence value is displayed. */
public void setShouldDisplaySequence(boolean flag) {
    if (flag != this._displaySequence) {
        this._displaySequence = flag;
        // The children are rebuilt so the label is added to or dropped from the middle grid
        // column.
        this.addDefaultComponents();
    }
}


/** Returns the action command for this component. */
public String getActionCommand() {
    return this._actionCommand;
}

/** Sets the action command for this component. */
public void setActionCommand(String command) {
    this._actionCommand = command;
}

/** Returns the arrays of action listeners for this component. */
public ActionListener[] getActionListeners() {
    return (ActionListener[])(_actionListeners.toArray(new ActionListener[_actionListeners.size()]));
}

/** Adds an action listener to this component. */
public void addActionListener(ActionListener listener) {
    // Null listeners are ignored, so dispatch never calls a null entry; the same listener added
    // twice is called twice.
    if (listener != null)
        this._actionListeners.add(listener);
}

/** Removes an action listener from this component. */
public void removeActionListener(ActionListener listener) {
    if (listener != null)
        this._actionListeners.remove(listener);
}


/** Returns the "next" navigation button. */
public AbstractButton nextButton() {
	if (this._nextButton == null) {
		// The action names "doNext" on this control; renaming that method would break the button.
		MOIconButton button = new MOIconButton(new MOResponderAction("doNext", this));
		button.loadIconsForResourcePrefixAndType("/com/dalnefen/views/DarkRightArrow", "png");
		this._nextButton = button;
	}
    
    return this._nextButton;
}

/** Returns the "previous" navigation button. */
public AbstractButton previousButton() {
	if (this._prevButton == null) {
		// The action names "doPrevious" on this control, so that method's name must stay as it is.
		MOIconButton button = new MOIconButton(new MOResponderAction("doPrevious", this));
		button.loadIconsForResourcePrefixAndType("/com/dalnefen/views/DarkLeftArrow", "png");
		this._prevButton = button;
	}
    
    return this._prevButton;
}

/** Returns a label for displaying the sequence value. */
public JLabel sequenceLabel() {
    if (this._sequenceLabel == null) {
        this._sequenceLabel = new MOLabel();
        this._sequenceLabel.setFont(this._sequenceLabel.getFont().deriveFont(11.0f));
        this._sequenceLabel.setHorizontalAlignment(SwingConstants.CENTER);
    }
    
    return this._sequenceLabel;
}

/** Called in response to a next button event. */
public void doNext(Object sender) {
	int seqNum = this.getSequenceValue();
	
	// Nothing moves and no event is sent when the value is already at the sequence size.
	if (seqNum + 1 <= this.getSequenceSize()) {
		seqNum++;
		this.setSequenceValue(seqNum);
		// Listeners are told only after the new value is stored, so a listener reading
		// getSequenceValue sees the new position.
		this.dispatchActionEvent();
	}
}

/** Called in response to a previous button event. */
public void doPrevious(Object sender) {
	int seqNum = this.getSequenceValue();
	
	// The value never goes below 1 through this button, and no event is sent at the first item.
	if (seqNum > 1) {
		seqNum--;
		this.setSequenceValue(seqNum);
		this.dispatchActionEvent();
	}
}

/** Reconfigures the style of this component. */
public void configureStyle() {
	try {
		MOStyleManager styleMgr = MOStyleManager.sharedStyleManager();
		
		styleMgr.getStyleForPath("button.iconbutton.previousInSequence").addComponent(
			this.previousButton()
		);

		styleMgr.getStyleForPath("button.iconbutton.nextInSequence").addComponent(
			this.nextButton()
		);
		
	} catch (MOStyleException se) {
		se.printStackTrace();
	}
}

/** Adds all default subcomponents. */
protected void addDefaultComponents() {
    // All children are removed first, so calling this again never adds a button twice.
    this.removeAll();
	this.add(this.previousButton(), this.getPreviousButtonConstraints());
    
    if (shouldDisplaySequence())
        this.add(this.sequenceLabel(), this.getSequenceLabelConstraints());
	this.add(this.nextButton(), this.getNextButtonConstraints());
}

/** Dispatches an action event to all listeners. */
protected void dispatchActionEvent() {
	// Listeners are copied to an array first, so one that adds or removes listeners during
	// dispatch does not disturb this loop.
	ActionListener[] listeners = this.getActionListeners();
	ActionEvent event = new ActionEvent(
		this, 
		ActionEvent.ACTION_PERFORMED, 
		this.getActionCommand());

	for (int i=0; i < listeners.length; i++) {
		listeners[i].actionPerformed(event);
	}
}

protected Object getNextButtonConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();
    
    // The three columns run previous (0), label (1), next (2); the 2 pixel insets put 4 pixels
    // between neighbours.
    gbc.gridx = 2;
    gbc.gridy = 0;
    gbc.gridwidth = 1; 
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.top = 0; 
    gbc.insets.left = 2; 
    gbc.insets.right = 0; 
    gbc.insets.bottom = 0;
    gbc.ipadx = 0; 
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    
    return gbc;
}

protected Object getPreviousButtonConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();
    
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1; 
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.top = 0; 
    gbc.insets.left = 0; 
    gbc.insets.right = 2; 
    gbc.insets.bottom = 0;
    gbc.ipadx = 0; 
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    
    return gbc;
}

protected Object getSequenceLabelConstraints() {
    GridBagConstraints gbc = new GridBagConstraints();
    
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1; 
    gbc.gridheight = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets.top = 0; 
    gbc.insets.left = 2; 
    gbc.insets.right = 2; 
    gbc.insets.bottom = 0;
    gbc.ipadx = 0; 
    gbc.ipady = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    
    return gbc;
}

protected void updateDisplay() {
    int seqNum = this.getSequenceValue();
    int max = this.getSequenceSize();
    
    // With value 3 of 3, next is disabled (4 > 3) and previous stays enabled (2 > 0); with size 0
    // both are disabled.
    this.nextButton().setEnabled(seqNum + 1 <= max);
    this.previousButton().setEnabled(seqNum - 1 > 0);
    
    String dividerText = SEQUENCE_DIVIDER_TEXT;
    
    // Without a realm the divider stays the plain " of ", so the label reads, say, "2 of 5".
    if (this.uiRealm() != null)
        dividerText = this.uiRealm().localizer().localize(this, dividerText);
    
    this.sequenceLabel().setText(
        new StringBuffer()
            .append(seqNum)
            .append(dividerText)
            .append(max)
            .toString()
    );
}

private void _init(MOUIRealm realm) {
    this.setLayout(new GridBagLayout());

	// Styling runs before the children are added, and before the realm is set, so the first
	// display refresh shows the plain divider text.
	this.configureStyle();
	this.addDefaultComponents();
    this.setUIRealm(realm);
}


private boolean _displaySequence = true;
private String _actionCommand = MOPreviousOrNextControl.DEFAULT_ACTION_COMMAND;
private LinkedList _actionListeners = new LinkedList();
private int _maxSequenceCount;
private AbstractButton _nextButton;
private AbstractButton _prevButton;
private MOUIRealm _realm;
private JLabel _sequenceLabel;
private int _sequenceValue;
}
