/*
 * Extends the Swing combo box so that an editable field can be held to a character limit and a
 * value type, and so that each action event first passes through a pluggable validator. The combo
 * box also tracks which popup row is highlighted, so Enter can select it. Construction runs _init,
 * which installs a limiting document in the editor, wraps the renderer so rows drawn as selected
 * are recorded as the highlighted value, applies shared styles and rebinds Tab. Focus and key
 * listeners are reattached whenever the editor is configured. Losing editor focus fires a
 * validated action event, and Enter commits either the highlighted row or the typed text.
 */
package com.dalnefen.views;

import com.dalnefen.app.MOMessageRejectionInterface;
import com.dalnefen.views.style.MOStyleException;
import com.dalnefen.views.style.MOStyleInterface;
import com.dalnefen.views.style.MOStyleManager;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

@SuppressWarnings("rawtypes")
public class MOComboBox extends JComboBox implements MOMessageRejectionInterface {

	// Constants
	public static final int NO_CHARACTER_LIMIT = -1;
	/**
	 * Key looked up in the editor's action map; the action found there runs before focus moves on
	 * Tab.
	 */
	public static final String NOTIFY_FIELD_ACCEPT_CMD = "notify-field-accept";
	/**
	 * Action-map key the combo box binds to Tab; its action runs the editor's accept action and
	 * then moves focus forward.
	 */
	public static final String NOTIFY_FIELD_ACCEPT_AND_ADVANCE_CMD = "notify-field-accept-and-advance";

	// Ivars
	private int _charLimit;
	private JComboBox _self;
	private KeyListener _keyListener;
	private FocusListener _focusListener;
	/**
	 * Last value the renderer drew as selected in the popup list; Enter typed in the editor
	 * selects it, and setSelectedItem clears it.
	 */
	private Object _highlightedValue;
	private boolean _autoSelectFlag;
	private boolean _consumeEnterEvents;
	/**
	 * Set while fireActionEvent runs, so that the setSelectedItem calls made during validation,
	 * which can fire action events themselves, don't start validation again.
	 */
	private boolean _isFiringActionEvent;
	private ValueValidator _validator;
	private Class _editableValueType;
	/**
	 * Static valueOf(String) of the editable type, or null when the type is null or has none; it
	 * is passed with the type to the check run after each insertion.
	 */
	private Method _valueOfMethod;

	/**
	 * All three constructors set the same defaults and then call _init, which needs the editor the
	 * superclass has already created.
	 */
	@SuppressWarnings({ "unchecked" })
	public MOComboBox() {
		_charLimit = NO_CHARACTER_LIMIT;
		_self = this;
		_consumeEnterEvents = false;
		_autoSelectFlag = false;
		_init();
	}

	@SuppressWarnings({ "unchecked" })
	public MOComboBox(ComboBoxModel model) {
		super(model);
		_charLimit = NO_CHARACTER_LIMIT;
		_self = this;
		_consumeEnterEvents = false;
		_autoSelectFlag = false;
		_init();
	}

	@SuppressWarnings({ "unchecked" })
	public MOComboBox(Object[] items) {
		super(items);
		_charLimit = NO_CHARACTER_LIMIT;
		_self = this;
		_consumeEnterEvents = false;
		_autoSelectFlag = false;
		_init();
	}

	public boolean shouldAutoSelectFirstItem() {
		return _autoSelectFlag;
	}

	/**
	 * Turning the flag on selects the first model item at once; turning it off keeps the current
	 * selection, and setting the same value again does nothing.
	 */
	public void setShouldAutoSelectFirstItem(boolean flag) {
		if (flag != _autoSelectFlag) {
			_autoSelectFlag = flag;
			if (flag) selectFirstItem();
		}
	}

	public ValueValidator getValueValidator() {
		return _validator;
	}

	public void setValueValidator(
			ValueValidator validator) {
		_validator = validator;
	}

	/**
	 * These editor accessors reach through getEditor() each time, so they act on whichever editor
	 * is installed at call time.
	 */
	public Color getEditorBackground() {
		return getEditor().getEditorComponent().getBackground();
	}

	public void setEditorBackground(Color color) {
		getEditor().getEditorComponent().setBackground(color);
	}

	public Color getEditorForeground() {
		return getEditor().getEditorComponent().getForeground();
	}

	public void setEditorForeground(Color color) {
		getEditor().getEditorComponent().setForeground(color);
	}

	/**
	 * Returns null when the editor component is not a JComponent, since only Swing components
	 * carry a border.
	 */
	public Border getEditorBorder() {
		Border retVal = null;
		Component comp = getEditor().getEditorComponent();
		if (JComponent.class.isInstance(comp)) {
			retVal = ((JComponent) comp).getBorder();
		}
		return retVal;
	}

	public void setEditorBorder(Border border) {
		Border retVal = null;
		Component comp = getEditor().getEditorComponent();
		if (JComponent.class.isInstance(comp)) {
			((JComponent) comp).setBorder(border);
		}
	}

	public boolean shouldConsumeEnterEvents() {
		return _consumeEnterEvents;
	}

	public void setShouldConsumeEnterEvents(boolean flag) {
		_consumeEnterEvents = flag;
	}

	public int getCharacterLimit() {
		return _charLimit;
	}

	/**
	 * NO_CHARACTER_LIMIT (-1) turns the check off; the limit is read on each insertion, so a
	 * change applies to later typing but doesn't trim text already present.
	 */
	public void setCharacterLimit(int limit) {
		_charLimit = limit;
	}

	public Class getEditableValueType() {
		return _editableValueType;
	}

	/**
	 * Looks up a public static valueOf(String) on the new type, swallowing any lookup failure;
	 * Integer.class, for example, finds Integer.valueOf(String). Passing the current type again
	 * skips the lookup.
	 */
	@SuppressWarnings("unchecked")
	public void setEditableValueType(Class type) {
		if (type != _editableValueType) {
			// Clearing first means a failed lookup for the new type leaves null rather than the
			// previous type's method.
			if (_editableValueType != null) _valueOfMethod = null;
			_editableValueType = type;
			if (type != null) {
				try {
					_valueOfMethod = type.getMethod("valueOf", String.class);
				}
				catch (Exception e) {
				}
			}
		}
	}

	// MOMessageRejectionInterface

	public boolean isRejectedMessage(Object sender, String message) {
		boolean retVal = false;
		// True only for the exact texts addItem and removeItem; any other message, including a
		// different case, is accepted, and a null message throws.
		if (message.equals("addItem") || message.equals("removeItem")) {
			retVal = true;
		}
		return retVal;
	}

	// JComboBox overrides

	public void configureEditor(ComboBoxEditor editor, Object newItem) {
		super.configureEditor(editor, newItem);
		Component editorComp = editor.getEditorComponent();
		// Removing before adding keeps one copy of each listener when the same editor component is
		// configured repeatedly.
		editorComp.removeFocusListener(_focusListener);
		editorComp.addFocusListener(_focusListener);
		editorComp.removeKeyListener(_keyListener);
		editorComp.addKeyListener(_keyListener);
	}

	public void setFont(Font font) {
		super.setFont(font);
		// The editor font is set later on the event thread and reads getFont() then, so it gets
		// the font in effect when the runnable runs; the null check covers a moment with no editor
		// installed.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				ComboBoxEditor editor = getEditor();
				if (editor != null) {
					editor.getEditorComponent().setFont(getFont());
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void setModel(@SuppressWarnings("rawtypes") ComboBoxModel model) {
		super.setModel(model);
		// The first item is selected before the size hook runs; with auto-select off the model's
		// own selection is kept, and a null model skips the hook.
		if (shouldAutoSelectFirstItem()) {
			selectFirstItem();
		}
		if (model != null) {
			adjustPreferredSizeForModel(model);
		}
	}

	/**
	 * Swaps the stored item for the model element whose text matches it, so typed "apple" comes
	 * back as the model's own object when an element prints as "Apple"; text with no match is
	 * returned unchanged.
	 */
	public Object getSelectedItem() {
		Object retVal = super.getSelectedItem();
		if (retVal != null) {
			Object fromModel = findModelItemMatching(retVal.toString());
			if (fromModel != null)
				retVal = fromModel;
		}
		return retVal;
	}

	// Component overrides

	public void requestFocus() {
		// When editable, focus goes straight to the editor component, where typing happens.
		if (isEditable()) {
			getEditor().getEditorComponent().requestFocus();
		}
		else {
			super.requestFocus();
		}
	}

	public void setSelectedItem(Object item) {
		// The item goes into the editor first and the highlighted value is cleared, so a later
		// Enter won't reselect an old popup row; then the superclass updates the model.
		getEditor().setItem(item);
		setHighlightedValue(null);
		super.setSelectedItem(item);
	}

	// **********************************************************************
	// ************************* Protected Methods **************************
	// **********************************************************************

	protected void adjustPreferredSizeForModel(
			@SuppressWarnings("rawtypes") ComboBoxModel model) {

		// This method is intended to be overridden by subclasses

	}

	/**
	 * Takes Tab away from the editor's focus traversal and its input map, then binds Tab at the
	 * combo box level, active while the editor has focus, to the accept-and-advance action.
	 */
	protected void configureKeyBindings() {
		InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		KeyStroke tabKeystroke = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0,
				false);
		JComponent editor = (JComponent) getEditor().getEditorComponent();
		// Emptying the forward traversal keys stops the focus manager from using Tab before the
		// key binding sees it.
		editor.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
				Collections.EMPTY_SET);
		editor.getInputMap().remove(tabKeystroke);
		
		inputMap.put(tabKeystroke, NOTIFY_FIELD_ACCEPT_AND_ADVANCE_CMD);

		ActionMap aMap = getActionMap();
		// The action present under this key at this moment is captured; later changes to the
		// editor's action map are not seen.
		Action fieldAcceptAction = editor.getActionMap().get(NOTIFY_FIELD_ACCEPT_CMD);
		aMap.put(NOTIFY_FIELD_ACCEPT_AND_ADVANCE_CMD, 
				new _AcceptAndFocusForwardAction(fieldAcceptAction));
	}

	@SuppressWarnings("unchecked")
	protected void configureRenderer() {
		// An existing MOComboBoxCellRenderer, including this class's own wrapper, is unwrapped to
		// its inner renderer, so repeated configuration doesn't nest wrappers.
		ListCellRenderer renderer = getRenderer();
		if (MOComboBoxCellRenderer.class.isInstance(renderer)) {
			renderer = ((MOComboBoxCellRenderer) renderer).defaultRenderer();
		}
		setRenderer(new _CellRenderer(this, renderer));
	}

	protected void configureStyle() {
		try {
			// The combobox style goes to the box and a text-field style to its editor component;
			// on a style exception the trace is printed and any remaining step is skipped.
			MOStyleManager sMgr = MOStyleManager.sharedStyleManager();
			MOStyleInterface style = sMgr.getStyleForPath("combobox");
			style.addComponent(this);
			style = sMgr.getStyleForPath("textfield.control.combobox");
			style.addComponent(getEditor().getEditorComponent());
		}
		catch (MOStyleException se) {
			se.printStackTrace();
		}
	}

	protected void comboBoxGainedFocus(FocusEvent fe) {
		Component target = fe.getComponent();
		// Only focus landing on the combo box itself is handed to the editor; focus events from
		// other components pass through.
		if (target == this && isEditable()) {
			getEditor().getEditorComponent().requestFocus();
		}
	}

	/**
	 * Compares each element's toString, with a null element as empty text, ignoring case. An
	 * exact-case match stops the walk; otherwise the last case-insensitive match wins. With model
	 * [Red, RED, red], "Red" returns the first element and "rEd" returns the last.
	 */
	protected Object findModelItemMatching(String itemName) {
		Object retVal = null;
		ComboBoxModel model = getModel();
		if (model != null) {
			int count = model.getSize();
			for (int i = 0; i < count; i++) {
				Object element = model.getElementAt(i);
				String elementName;
				if (element != null)
					elementName = element.toString();
				else
					elementName = "";
				if (elementName.equalsIgnoreCase(itemName)) {
					retVal = element;
					if (elementName.equals(itemName))
						break;
				}
			}
		}
		return retVal;
	}

	@SuppressWarnings("unchecked")
	protected String getEditorText() {
		String retVal = null;
		Component editor = getEditor().getEditorComponent();
		if (editor != null) {
			try {
				Class classObj = editor.getClass();
				Method method = classObj.getMethod("getText");
				if (method != null) {
					Object value = method.invoke(editor);
					if (value != null) retVal = value.toString();
				}
			}
			catch (NoSuchMethodException e) {
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	protected Object highlightedValue() {
		return _highlightedValue;
	}

	protected void setHighlightedValue(Object value) {
		_highlightedValue = value;
	}

	/**
	 * Selects all editor text so typing replaces it; the cast requires a JTextComponent editor,
	 * the same type _init relies on.
	 */
	protected void performEditorFocusGainedTasks(FocusEvent fe) {
		ComboBoxEditor editor = getEditor();
		JTextComponent editorComp = (JTextComponent) editor.getEditorComponent();
		editorComp.selectAll();
	}

	protected void performEditorFocusLostTasks(FocusEvent fe) {
		// Firing on focus loss runs the validator over the typed text even when Enter was never
		// pressed.
		fireActionEvent();
	}

	/**
	 * Enter, as its key char or a carriage return, selects the row last highlighted in the popup;
	 * with no highlight nothing happens here.
	 */
	protected void processKeyTyped(KeyEvent ke) {
		int keyChar = ke.getKeyChar();
		if (keyChar == KeyEvent.VK_ENTER || keyChar == '\r') {
			Object value = highlightedValue();
			if (value != null) {
				setSelectedItem(value);
			}
		}
	}

	/**
	 * An empty model leaves the selection unchanged.
	 */
	protected void selectFirstItem() {
		ComboBoxModel model = getModel();
		int count = model.getSize();
		if (count > 0) {
			setSelectedItem(model.getElementAt(0));
		}
	}

	/**
	 * True whenever any action listener is registered, whatever the shouldConsumeEnterEvents
	 * setting.
	 */
	protected boolean willConsumeEnterEvents() {
		ActionListener[] listeners = getActionListeners();
		return listeners.length > 0;
	}

	// JComboBox overrides

	protected void configurePropertiesFromAction(Action action) {
		// Also copies the action's ACTION_COMMAND_KEY value as the action command; a missing value
		// sets a null command.
		super.configurePropertiesFromAction(action);
		setActionCommand((String) action.getValue(Action.ACTION_COMMAND_KEY));
	}

	/**
	 * An invalid selection is replaced by makeValidValue's result and then sent to listeners. If
	 * that result is null, the box beeps, resets to the default and sends nothing. With
	 * IntegerValueValidator, "12abc" parses to "12", which is selected and fired, while "abc"
	 * cannot parse, so the box beeps and resets to 0.
	 */
	protected void fireActionEvent() {
		if (!_isFiringActionEvent) {
			_isFiringActionEvent = true;
			ValueValidator validator = getValueValidator();
			Object value = getSelectedItem();
			boolean shouldUseValue = true;
			if (validator != null && !validator.isValidValue(value)) {
				value = validator.makeValidValue(value);
				if (value != null) {
					setSelectedItem(value);
				}
				else {
					Toolkit.getDefaultToolkit().beep();
					setSelectedItem(validator.getDefaultValue());
					shouldUseValue = false;
				}
			}
			if (shouldUseValue) {
				super.fireActionEvent();
			}
			_isFiringActionEvent = false;
		}
	}

	protected void processFocusEvent(FocusEvent fe) {
		// Focus gained is redirected to the editor before the usual processing; enableEvents in
		// _init makes these events arrive here even with no focus listeners.
		int code = fe.getID();
		if (code == FocusEvent.FOCUS_GAINED) {
			comboBoxGainedFocus(fe);
		}
		super.processFocusEvent(fe);
	}

	// **********************************************************************
	// ************************** Private Methods ***************************
	// **********************************************************************

	private void _init() {
		// Listeners are created first so later configureEditor calls attach real objects, and the
		// document is replaced so every insertion passes the limit and type check. Key bindings
		// run last and read the editor's action map as it is then.
		_focusListener = new _MOCBFocusListener();
		_keyListener = new _MOCBKeyListener();
		((JTextComponent) getEditor().getEditorComponent()).setDocument(new _EditorDocument());
		setOpaque(false);
		configureRenderer();
		enableEvents(AWTEvent.FOCUS_EVENT_MASK);
		configureStyle();
		configureKeyBindings();
	}

	// **********************************************************************
	// ************************** MOComboBox._MOCBKeyListener ***************
	// **********************************************************************

	/**
	 * Handles ENTER key presses and typed characters in the editor.
	 * 
	 */
	private class _MOCBKeyListener implements KeyListener {

		public _MOCBKeyListener() {
			super();
		}

		/**
		 * Does nothing while the popup is open. With action listeners present and consuming off,
		 * Enter commits the editor text and is re-sent to the parent. With no listeners and
		 * consuming on, Enter commits the text and is consumed. The other two combinations leave
		 * Enter alone here.
		 */
		public void keyPressed(KeyEvent ke) {
			boolean popupVisible = isPopupVisible();

			if (!popupVisible) {
				boolean shouldConsume = shouldConsumeEnterEvents();
				boolean willConsume = willConsumeEnterEvents();
				if (willConsume) {
					if (!shouldConsume) {
						int keyCode = ke.getKeyCode();
						if (keyCode == KeyEvent.VK_ENTER) {
							setSelectedItem(getEditorText());
							getParent().dispatchEvent(ke);
						}
					}
				}
				else {
					if (shouldConsume && ke.getKeyCode() == KeyEvent.VK_ENTER) {
						setSelectedItem(getEditorText());
						ke.consume();
					}
				}
			}
		}

		public void keyReleased(KeyEvent ke) {
		}

		public void keyTyped(KeyEvent ke) {
			processKeyTyped(ke);
		}
	}

	/**
	 * Forwards editor focus changes to the two protected hooks, which subclasses may override.
	 */
	private class _MOCBFocusListener implements FocusListener {

		public _MOCBFocusListener() {
			super();
		}

		public void focusGained(FocusEvent fe) {
			performEditorFocusGainedTasks(fe);
		}

		public void focusLost(FocusEvent fe) {
			performEditorFocusLostTasks(fe);
		}
	}

	private class _EditorDocument extends PlainDocument {

		public _EditorDocument() {
			super();
		}

		public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
			int limit = getCharacterLimit();
			// Each insertion is allowed only while the current length is below the limit; a pasted
			// string longer than the remaining room is cut to fit.
			if (limit == NO_CHARACTER_LIMIT || getLength() < limit) {
				// With limit 5, current length 3 and a pasted "abcd", 4 exceeds the 2 characters
				// of room, so only "ab" is inserted; once the length reaches 5, further insertions
				// are dropped without notice.
				if (limit != NO_CHARACTER_LIMIT && text != null && text.length() > limit - getLength()) {
					text = text.substring(0, limit - getLength());
				}
				super.insertString(offs, text, attributes);
				// Runs after the text is in the document, receiving the insertion offset and the
				// possibly shortened text.
				MODocumentModelUtilities.validateEditableValueTypeFollowingInsertion(
						this, getEditableValueType(), _valueOfMethod, offs, text);
			}
		}
	}

	private class _CellRenderer extends MOComboBoxCellRenderer {

		public _CellRenderer(JComboBox cb, ListCellRenderer defaultRenderer) {
			super(cb, defaultRenderer);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			Component retVal = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			// Each row drawn as selected becomes the highlighted value, so moving through the
			// popup sets what Enter will select.
			if (isSelected) setHighlightedValue(value);

			return retVal;
		}
	}

	private class _AcceptAndFocusForwardAction extends AbstractAction {
		private Action _acceptAction;

		public _AcceptAndFocusForwardAction(Action acceptAction) {
			_acceptAction = acceptAction;
		}

		public void actionPerformed(ActionEvent ae) {
			// The accept action runs first, committing the value before focus leaves the event's
			// source component.
			_acceptAction.actionPerformed(ae);
			((Component) ae.getSource()).transferFocus();
		}
	}

	// **********************************************************************
	// ************************** MOComboBox.ValueValidator *****************
	// **********************************************************************

	public static interface ValueValidator {

		/**
		 * The value fireActionEvent falls back to when makeValidValue returns null.
		 */
		public Object getDefaultValue();

		/**
		 * Returns a corrected value, or null when none can be made; null makes fireActionEvent
		 * beep and reset to the default.
		 */
		public Object makeValidValue(Object value);

		public boolean isValidValue(Object value);
	}

	// **********************************************************************
	// ************* MOComboBox.IntegerValueValidator ***********************
	// **********************************************************************

	public static class IntegerValueValidator implements ValueValidator {

		public IntegerValueValidator() {
			super();
		}

		public Object getDefaultValue() {
			return new Integer(0);
		}

		/**
		 * Parses the leading integer with the default locale's integer format and returns it as a
		 * String, or null when no number can be read; fraction digits are dropped, so "7.9" gives
		 * "7".
		 */
		public Object makeValidValue(Object value) {
			Object retVal = null;
			try {
				NumberFormat format = NumberFormat.getIntegerInstance();
				Number newVal = format.parse(value.toString());
				retVal = newVal.toString();
			}
			catch (ParseException pe) {
			}
			return retVal;
		}

		/**
		 * Null and empty text count as valid; otherwise the text must pass Integer.valueOf, so
		 * "42" passes while "4.2" or a value beyond the int range fails.
		 */
		public boolean isValidValue(Object value) {
			if (value == null) return true;
			String strVal = value.toString();
			if (strVal.length() == 0) return true;
			try {
				Integer.valueOf(strVal);
				return true;
			}
			catch (NumberFormatException nfe) {

			}
			return false;
		}
	}
}
