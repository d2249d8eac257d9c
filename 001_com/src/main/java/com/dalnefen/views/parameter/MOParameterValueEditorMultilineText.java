package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOComponentPropertiesConstants;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Descendant of MOParameterValueContainer for use with editing multi-line text. 
 * This class creates a scrollable text component to use as the child 
 * component in the parameter area.
 *
*/
public class MOParameterValueEditorMultilineText extends MOParameterValueContainer {

	// Preferred width in pixels of the text field.
	public static final int CUSTOM_VALUE_PREF_WIDTH = 400;
	
	//// IVARS
	// =================================================================
	
	/** The multiline text editor. */
	private JTextComponent _textComp;
	
	/** The scroll pane that contains the multiline text editor. */
	private JScrollPane _scrollPane;

	//// METHODS
	// =================================================================
	
	/**
	 * Creates and returns an instance of MOParameterValueEditorMultilineText.
	 *
	 * @param uiRealm The UI realm to which this editor's associated 
	 *        controller instance belongs.
	 * @param param The MOParameterInterface instance to whose 
	 *        value this editor will display and allow the user to edit.
	 */
	public MOParameterValueEditorMultilineText(MOUIRealm uiRealm, 
               MOParameterInterface param) {
		super(uiRealm, param);
		_init();
	}

	/**
	 * Returns the current string value from the multiline text component.
     */
	public Object getValueFromEditor() {
		JTextComponent editor = getTextEditor();
		if (editor != null) {
			return editor.getText();
		} else {						  
			return null;
		}
	}
	
	/**
	 * Sets a parameter whose value this editor will subsequently
     * operate on. The editor is configured from the parameter's
     * value description whenever a different, non-null parameter is set.
     */
	public void setParameter(MOParameterInterface param) {
		MOParameterInterface oldParam = parameter();
		super.setParameter(param);
		// Reconfiguring only when the parameter really changes avoids resetting the Enter key
		// binding when the same parameter is set again; for a null parameter the previous
		// configuration stays in place.
		if (param != oldParam) {
			if (param != null) {
				MOParameterValueDescriptionInterface valueDesc = 
                     param.getValueDescription();
				configureEditorForValueDescription(valueDesc);
			}
		}
	}	
	
	/**
     * This method extends the superclass implementation 
	 * so that the string value from the editor is put
	 * in the value description when the text component is shown.
     */
	public Map getValueDescription() {
		Map retVal = super.getValueDescription();
		// The stored value is overwritten only while the text editor is shown; with another
		// qualifier the superclass description stays as it is, and a null text leaves its "value"
		// entry untouched.
		if (childComponent() == getScrollPane()) {
			Object valueObj = getValueFromEditor();
			if (valueObj != null) {
				retVal.put("value", valueObj);
			}
		}               
		return retVal;
	}

	/**
	 * This method extends the superclass implementation of this method
     * so that the receiver changes its child component to this
     * class' multiline text component if the specified qualifier is
     * a specific value qualifier.
     */
	public void setSelectedQualifier(Object qualifier) {
		super.setSelectedQualifier(qualifier);
		if (MOParameterQualifierInterface.class.isInstance(qualifier)) {
			MOParameterQualifierInterface q = (MOParameterQualifierInterface)qualifier;
			// Only the "Equals" qualifier shows the text editor; any other qualifier leaves the
			// child component as the superclass set it.
			if (isSpecificValueQualifier(q)) {
				setChildComponent(getScrollPane());
			}	
		}
	}
	
	/**
     * Sets the value description and, if the text component is shown,
     * puts the description's value into the text component.
     */
	public void setValueDescription(Map valueDesc) {
		super.setValueDescription(valueDesc);
		if (childComponent() == getScrollPane()) {
			JTextComponent child = getTextEditor();
			// A null description leaves the current text unchanged, but a description with no
			// value clears the field to an empty string.
			if (valueDesc != null) {
				if (child != null) {
					String text = "";
					Object value = getValueFromValueDescription(valueDesc);
					if (value != null) {
						text = value.toString();
					}
					child.setText(text);
				}
			}
		}               
	}
	
	/**
	 * Callback method to signal that the receiver should
     * commit the value that the user edited in the field.
     * For this editor, the text field's contents is just
     * left in the text field.
	 *
	 */
	protected void commitFieldValue() {
	
	}
	
	/**
     * Receives a value description that contains constraints
     * and configures the receiver appropriately. This
     * method is called from setParameter if the receiver's
     * parameter changes.
     *
     */
	protected void configureEditorForValueDescription(
                              MOParameterValueDescriptionInterface valueDesc) {
		boolean shouldConsumeEnter = false;
	
		// If value description specifies, consumes enter
		Object shouldConsumeEnterObj = 
			valueDesc.getAttributeForKey("consumesEnter");
		if (shouldConsumeEnterObj != null) {
			// Only a string that reads as "true", ignoring case, turns Enter into a newline; any
			// other value, or no attribute at all, makes plain Enter do nothing.
			shouldConsumeEnter = (new Boolean(shouldConsumeEnterObj.toString())).
				booleanValue();
		}
		
		JComponent editor = getTextEditor();
		if (editor instanceof TextView) {
			((TextView)editor).setConsumesEnter(shouldConsumeEnter);
		}
	}
	
	/**
	 * Sets up the ui and attributes of the receiver. This 
	 * method is called from the class' init method.
	 * 
	 */
	protected void configureView() {
		// Create text editor
		createTextEditorIfNeeded();
	}

	/**
   	 * Creates the scrollpane and multi-line text editor. 
	 *
 	 * @return The text component that the receiver uses for the editable
     *         value field.
	 */
	protected JTextComponent createTextEditorIfNeeded() {
		if (_textComp == null) {
			// The field must be set before getScrollPane runs, because getScrollPane reaches back
			// through getTextEditor; assigning it afterwards would recurse without end.
			_textComp = new TextView();		
			// Create the scroll pane and install the text view in it.
			getScrollPane();
		}
		return _textComp;
	}
	
	/**
	 * Returns the scroll pane that contains the text editor, creating
     * it if needed.
     */
	protected JScrollPane getScrollPane() {
		if (_scrollPane == null) {
			// Setup the scrollpane
			final JTextArea textComp = (JTextArea)getTextEditor();
			_scrollPane = new TextComponentScrollPane();

			_scrollPane.setViewportView(textComp);
			_scrollPane.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			_scrollPane.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			TextComponentScrollPane contScrollPane = 
				(TextComponentScrollPane)_scrollPane;
			Dimension prefSize;
			prefSize = contScrollPane.getPreferredSize();

			// Only the width is fixed here; the height is left to the content, and
			// setPreferredSize keeps only the width of this value, so later preferred sizes still
			// track the text height.
			prefSize.width = CUSTOM_VALUE_PREF_WIDTH;
			contScrollPane.setPreferredSize(prefSize);
			// Fill the text component with seven empty lines so the
			// maximum size below covers that many rows.
			textComp.setText("\n\n\n\n\n\n\n");		
	
			// A maximum size needs to be set so the text component
			// doesn't grow beyond a certain size.
			prefSize = contScrollPane.getPreferredSize();
			// The width is unbounded so the pane can stretch horizontally, while the height is
			// capped at the seven-row height measured just above; getPreferredSize clamps to this
			// height, so content taller than seven rows scrolls instead of growing the pane.
			prefSize.width = Integer.MAX_VALUE;
			contScrollPane.setMaximumSize(prefSize);
			// Setup the textEditor back so that it is empty
			// for user interaction
			textComp.setText("");
		}
		return _scrollPane;
	}	

	/**
     * Returns the text editor that is used by the receiver.
	 * For this class, the text editor is the created by 
	 * createTextEditorIfNeeded if the text editor has not 
	 * been initialized.
     */
	protected JTextComponent getTextEditor() {
		return createTextEditorIfNeeded();
	}
	
	/**
     * Returns the value from the specified value description.
     *
     */
	protected Object getValueFromValueDescription(Map valueDesc) {
		return valueDesc.get("value");	
	}
	
	/**
	 * Returns whether the specified qualifier compares against a
     * specific value, i.e. is the "Equals" qualifier.
     */
	protected boolean isSpecificValueQualifier(MOParameterQualifierInterface qualifier) {
		// The comparison ignores case, and a qualifier with a null name throws here.
		return qualifier.getName().equalsIgnoreCase("Equals");
	}

		//////////////////////////////////////////////////////////////
		// Initialization 
		//////////////////////////////////////////////////////////////

	/**
	 * Initializes the receiver. This method is called from the receiver's
     * constructor. For this object, the text view is configured. 
	 */
	private void _init() {
		// The editor and scroll pane are built eagerly so that the getters used by the superclass
		// always find them.
		configureView();
	}

    //// INNER CLASSES
    // =================================================================
    
    /**
	 * A subclass of JTextArea that is used as the container class's
	 * multiline text editor.
	 *
 	*/
	protected static class TextView extends JTextArea 
                                    implements MOComponentPropertiesConstants {
                                    
		/** 
		 * Basic initializer for this class.
		 */
	   	public TextView() {
	    	// Configure the flavor of the key bindings
			_configureKeyBindings();
			// The custom document has to be installed so that every edit reports a new preferred
			// size to the enclosing scroll pane.
			setDocument(new _TextViewDocument());	
			setWrapStyleWord(true);
			setLineWrap(true);
			// This listener selects all the text on focus, so typing after tabbing in replaces the
			// whole value.
			addFocusListener(new _FocusListener());
			_configureStyle();
		}
	
		/**
		 * Called to set whether the receiver should consume the enter key, which
		 * means that it is inserted into the text stream.
		 */
		public void setConsumesEnter(boolean shouldConsume) {
			InputMap inputMap = getInputMap(JComponent.WHEN_FOCUSED);
			if (shouldConsume) {
				// insert-break is the newline action JTextArea inherits; mapping to it restores
				// normal Enter, while the nop mapping makes processKeyBinding drop the key.
				inputMap.put(_ENTER_KEYSTROKE, "insert-break");
			} else {
				inputMap.put(_ENTER_KEYSTROKE, _NOP_MESSAGE);
			}
		}
		
		/**
		 * Adds an action listener to the receiver.
		 *
		 * @param l The event listener to add.
		 */
		public void addActionListener(ActionListener l) {
			_listenerList.add(ActionListener.class, l);
		}

		/**
		 * Removes an action listener from the receiver.
		 *
		 * @param l The event listener to remove.
		 */
		public void removeActionListener(ActionListener l) {
			_listenerList.remove(ActionListener.class, l);
		}	

		/**
		 * Fires an ActionEvent to all receivers of this ActionEvent.
		 * This method creates the ActionEvent that is fired for this 
		 * class.
		 */
		public void fireActionPerformed() {
			Object[] listeners = _listenerList.getListenerList();
	        ActionEvent event = null;
    	    // Listeners are stored as class and listener pairs, so the loop steps by two from the
    	    // end and calls them in reverse order of registration; one event object is shared by
    	    // all of them and is only built when at least one listener exists.
    	    for (int i = listeners.length-2; i>=0; i-=2) {
        	    if (listeners[i]==ActionListener.class) {
            	    if(event == null)
                	event = new ActionEvent(this,
                    			ActionEvent.ACTION_FIRST,
							 "notify-field-accept");

	                ((ActionListener)listeners[i+1]).actionPerformed(event);
    	        }          
			}
		}
		
		/**
		 * Returns the row height, so that the scrollpane can use this
		 * to size itself.
		 */
		public int getRowHeight() {
			return super.getRowHeight();
		}
		
		/**
		 * Override of superclass method to trap the return key being pressed
		 * while focused: if the enter key is unbound or bound to the nop
		 * command, the key stroke is not processed, so no newline is inserted.
		 */
		protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
											int condition, boolean pressed) {
			// The input map alone does not stop the key: a nop binding or a missing binding still
			// lets the event reach other handlers, so returning false here means plain Enter
			// neither inserts a newline nor counts as consumed by this text view.
			if (_ENTER_KEYSTROKE.equals(ks) && 
																condition == JComponent.WHEN_FOCUSED) {
				String message = 
					(String)getInputMap(condition).get(_ENTER_KEYSTROKE);
				if (message == null || _NOP_MESSAGE.equals(message)) {
					return false;	
				}

			}
			return super.processKeyBinding(ks, e, condition, pressed);
		}
	
	
		//////////////////////////////////////////////////////////////
		// Inner classes
		//////////////////////////////////////////////////////////////

		/**
		 * FocusListener that selects all text when the text view
		 * gains focus.
		 */
		private class _FocusListener implements FocusListener {
			public void focusGained(FocusEvent fe) {
				selectAll();
			}
			public void focusLost(FocusEvent fe) {
			}
		}
	
		/**
		 * A subclass of PlainDocument that is used for the default
		 * document for the TextView. The only reason this is used is
 		 * so that the text view posts a property change notification
		 * whenever the document changes. The preferred size for the
		 * text component is posted when the document changes.  
		 */
		private class _TextViewDocument extends PlainDocument {
			public void remove(int offs, int len) 
									throws BadLocationException {
				super.remove(offs, len);	 
                _updatedPreferredSize();
			}

			public void replace(int offset, int length, String text, 
								AttributeSet attrs) 
									throws BadLocationException {
				super.replace(offset, length, text, attrs);
                _updatedPreferredSize();
			}

			public void insertString(int offs, String str, AttributeSet attrs) 
												throws BadLocationException {
				super.insertString(offs, str, attrs);	
				
                _updatedPreferredSize();
			}
		} 


		//////////////////////////////////////////////////////////////
	   // Initialization
		//////////////////////////////////////////////////////////////
		
		/**
		 * Configures the receiver's key bindings, which include mapping
		 * the tab key to an action that notifies listeners.
		 */		
		private void _configureKeyBindings() {
			InputMap inputMap = getInputMap(JComponent.WHEN_FOCUSED);
			String insertNewlineCmd = "insert-break";
			String insertTabCmd = "insert-tab";
			String editCompletedCmd = "notify-field-accept";
			String focusBackward = "focusBackward";
			
			// Map ctrl-F to a nop action command
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, 
												   KeyEvent.CTRL_MASK), 
						 _NOP_MESSAGE);
			// Store the enter key as a nop action command
			inputMap.put(_ENTER_KEYSTROKE, _NOP_MESSAGE);
			
			// Remap ctrl-tab to perform the default tab insertion behavior.
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 
								KeyEvent.CTRL_MASK,
								false), insertTabCmd);
			// Alt-return inserts a newline (512 is the alt down mask).
			int modifierMask = 512;
			// Alt-Enter still inserts a newline even when plain Enter is set to do nothing.
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, modifierMask, 
																	false), insertNewlineCmd);
			// Tab notifies action listeners and moves focus forward,
			// shift-tab notifies them and moves focus backward.
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), 
							editCompletedCmd);
			// Shift-Tab notifies listeners just like Tab does, so moving focus in either direction
			// counts as accepting the field.
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 
												   KeyEvent.SHIFT_DOWN_MASK, false), 
							focusBackward);
			
			// Add actions that notify listeners and transfer focus
			ActionMap aMap = getActionMap();
			aMap.put(editCompletedCmd, 
				 new AbstractAction() {
					 public void actionPerformed(ActionEvent ae) {
					 	fireActionPerformed();
					 	// Listeners are notified before focus moves, so they see the edit before
					 	// any focus handling runs.
					 	transferFocus();
					 }
				 });	
			aMap.put(focusBackward, 
				 new AbstractAction() {
					 public void actionPerformed(ActionEvent ae) {
					 	fireActionPerformed();
					 	transferFocusBackward();
					 }
				 });	
				 
			// The insert-break action is inherited from JTextArea.
		}
	
		
		/**
		 * Configures the receiver using the default style.
		 */
		private void _configureStyle() {
			try {
				MOStyleInterface style = 
						MOStyleManager.sharedStyleManager().
							getStyleForPath("textfield.editableparameter.multilinetext");
				style.addComponent(this);
			} catch (MOStyleException se) {
				// This exception is unexpected and means there is some 
				// type of programming error
				se.printStackTrace();
			}
		}

		/**
		 * Posts a property change notification so that the
		 * scrollpane knows that the preferred size of the
		 * text view has been changed.
		 */
		private void _updatedPreferredSize() {
			Dimension prefSize = getPreferredSize();
			// The old value is null so the event always fires; the scroll pane's listener decides
			// whether the size really changed.
			firePropertyChange("preferredSize", null, prefSize);
		}
	
		//////////////////////////////////////////////////////////////
		// Ivars
		//////////////////////////////////////////////////////////////
		
		/** Action command that does nothing. */
		private String _NOP_MESSAGE = "nop";
	
		/** The text view's enter key stroke. */
		private static KeyStroke _ENTER_KEYSTROKE = 
									KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 
																				 0, 
																				 false);
		/** Listener list to support action listener behavior. */
		private EventListenerList _listenerList = new EventListenerList();
	} /* TextView */

	
	/**
	 * A subclass of JScrollPane that contains the container class's
	 * multiline text editor.
	 *
 	*/
	protected static class TextComponentScrollPane extends JScrollPane 
									implements MOComponentPropertiesConstants {

		/** Compnent property that is the custom preferred size.*/
		private Dimension _customPrefSize;
		/** Listener for preferred size changes of the viewport view. */
		private _PropertyChangeListener _propChangeListener;
		/** Last preferred size. */
		private Dimension _lastPrefSize;
		

		/** 
		 * Basic initializer for this class.
		 */
	   	public TextComponentScrollPane() {
			super();
			
			// Clearing the colours here lets the style applied in _configureStyle and the parent
			// decide them.
			setBackground(null);
			setForeground(null);

			// Focus given to the scroll pane is passed on to the text view, so tab traversal lands
			// in the editable area.
			addFocusListener(new _FocusListener());

			// Prevent the vertical scrollbar and horizontal scrollbar
			// from taking focus.
			getVerticalScrollBar().setFocusable(false);
			getHorizontalScrollBar().setFocusable(false);
			_configureStyle();
		}

		/**
		 * Returns the TextView instance that this scroll pane contains.
		 */
		public TextView getTextView() {
			// This cast fails if the viewport holds anything other than a TextView;
			// addActionListener and removeActionListener depend on it.
			return (TextView)getViewport().getView();
		}

		/**
		 * Adds an action listener to the receiver.
		 *
		 * @param l The event listener to add.
		 */
		public void addActionListener(ActionListener l) {
			getTextView().addActionListener(l);
		}

		/**
		 * Removes an action listener from the receiver.
		 *
		 * @param l The event listener to remove.
		 */
		public void removeActionListener(ActionListener l) {
			getTextView().removeActionListener(l);
		}	
	
		/**
		 * Overriden requestFocus method that redirects a focus request
		 * to the viewport's view if such a view exists. Otherwise,
		 * the normal focus request behavior is used.
		 */
		public void requestFocus() {
			// Before any view is installed the pane takes focus itself.
			Component view = getViewport().getView();
			if (view != null) {
				view.requestFocus();
			} else {
				super.requestFocus();
			}
		}
	
		/** 
		 * Overridden viewport method. Moves the property change
		 * listener from the old view to the new view, so that
		 * the preferred size can be kept up to date.
		 */
		public void setViewportView(Component view) {
			Component oldView = getViewport().getView();
			super.setViewportView(view);
			// The listener is moved only when the view really changes, so setting the same view
			// twice does not register the listener twice.
			if (view != oldView) {
				// Hook up a listener to the viewport view, so that the
				// preferred size can be kept up to date
				if (oldView != null) {
					oldView.removePropertyChangeListener(_getPropertyChangeListener());
				}
				if (view != null) {			
					// Establish a link between the two objects via a property change
					// listener
					view.addPropertyChangeListener(_getPropertyChangeListener());
				}
			}
		}

		/**
	  	 * Returns the minimum size: the preferred height with a
		 * fixed minimum width.
		 */
		public Dimension getMinimumSize() {
			// Set the minimum width to 32 so the parent doesn't have any
			// trouble sizing
			Dimension size = getPreferredSize();
			// Only the width is lowered; the minimum height equals the preferred, clamped height,
			// so the pane never shrinks below its content up to seven rows.
			size.width = 32;
			return size;
		}

		/**
		 * Returns the preferred size of the receiver.
		 */
		public Dimension getPreferredSize() {
			Dimension prefSize = super.getPreferredSize();
			if (_customPrefSize != null) {
				prefSize.width = _customPrefSize.width;
			}
			// If the preferred height is greater than the maximum height,
			// use the maximum height.
			Dimension maxSize = getMaximumSize();
			// getMaximumSize returns the seven-row cap set at creation; before that cap is set,
			// the default maximum is used, which does not clamp in practice.
			if (prefSize.height > maxSize.height) {
				prefSize.height = maxSize.height;				
			}
			return prefSize;
		}
		
		/**
		 * Called to set the receiver's preferred size.
		 */
		public void setPreferredSize(Dimension prefSize) {
			if (prefSize != null) {
				// A copy is kept so that later changes to the caller's Dimension do not move this
				// width; a null argument reverts to the default width.
				_customPrefSize = new Dimension(prefSize);
			} else {
				_customPrefSize = null;
			}
		}

		//////////////////////////////////////////////////////////////
		// Inner classes
		//////////////////////////////////////////////////////////////
	
		/**
		 * FocusListener that redirects focus gained by the scroll pane
		 * to its viewport view.
		 */
		private class _FocusListener implements FocusListener {
			public void focusGained(FocusEvent fe) {
				requestFocus();
			}
			public void focusLost(FocusEvent fe) {
			}
		}

		/**
		 * Subclass of PropertyChange listener that updates the
		 * receiver when the preferred size of the viewport view
		 * changes. 
	 	*/	
		private class _PropertyChangeListener implements PropertyChangeListener {
			public void propertyChange(PropertyChangeEvent pe) {
				String propName = pe.getPropertyName();
				// The identity test is a quick path for the interned literal; the equals call
				// still matches names built at run time. A null property name would throw here.
				if ((propName == "preferredSize") || 
					propName.equals("preferredSize")) {
					_updatedPreferredSize();
				}
			}
		} /* _PropertyChangeListener */


		//////////////////////////////////////////////////////////////
	   // Initialization
		//////////////////////////////////////////////////////////////
		
		/**
		 * Configures the receiver using the default style.
		 */
		private void _configureStyle() {
			try {
				MOStyleInterface style = 
						MOStyleManager.sharedStyleManager().
							getStyleForPath("scrollpane.editableparameter.multilinetext");
				style.addComponent(this);
			} catch (MOStyleException se) {
				// This exception is unexpected and means there is some 
				// type of programming error
				se.printStackTrace();
			}
		}

		/**
		 * Returns the PropertyChangeListener and creates it if it
 		 * does not yet exist.
		 */
		private PropertyChangeListener _getPropertyChangeListener() {
			if (_propChangeListener == null) {
				_propChangeListener = new _PropertyChangeListener();	
			} 
			return _propChangeListener;
		}
	
		/**
		 * Called when the preferred size of the viewport view may have
         * changed. It invalidates the component and posts a property
		 * change if the receiver's preferred size has changed.
		 */
		private void _updatedPreferredSize() {
			Dimension prefSize = getPreferredSize();
			// Comparing with the last size stops repeated invalidation and events on every
			// keystroke that does not change the size, such as typing within a line that is
			// already wrapped.
			if ((_lastPrefSize == null) || (!_lastPrefSize.equals(prefSize))) {
				invalidate();
				// Post a property change notification so that layouts have
				// a chance to know that the preferred size has been changed.
				firePropertyChange("preferredSize", 
								_lastPrefSize, prefSize);
				// The stored dimension is the one returned by getPreferredSize, which builds a new
				// object on each call, so later changes to it elsewhere do not alter this record.
				_lastPrefSize = prefSize;
			}
		}


	
	} /* TextComponentScrollPane */
	
}
