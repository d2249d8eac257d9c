/*
 * Shows a selected parameter as a label on the left and that parameter's value editor on the
 * right, laid out side by side. Selecting a parameter posts a will-change notification through the
 * realm's notification manager, asks the parameter's value description for an editor, swaps that
 * editor in, points the label at the new parameter, then posts a did-change notification and fires
 * a property change. A shared inner listener re-fires certain property changes from the current
 * editor as this component's own. getParameterSpecifier turns the editor's value description map
 * into a specifier, supplying a custom value or a default qualifier when the editor gives none.
 */
package com.dalnefen.views.parameter;

import com.dalnefen.app.MODelegateInterface;
import com.dalnefen.app.MONotification;
import com.dalnefen.app.MONotificationManager;
import com.dalnefen.app.MOUIRealm;
import com.dalnefen.views.MOComponentPropertiesConstants;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The parameter display component contains a label showing the name of a
 * selected parameter and an editor component.  The label gets at least its
 * minimum width; unused width is given to the label up to its preferred
 * width, and the rest goes to the editor component.
 **/
@SuppressWarnings("serial")
public class MOParameterDisplayComponent extends JComponent implements MODelegateInterface, MOParameterNotificationConstants, ActionListener, MOEditableParameterViewInterface, MOComponentPropertiesConstants {

	/***** Constants *****/

	protected static final int MIN_SIZE_TYPE = 0;
	/**
	 * Any size type other than MIN_SIZE_TYPE makes computeComponentSizeOfType return the preferred
	 * size.
	 */
	protected static final int PREF_SIZE_TYPE = 2;
	
	/***** Variables *****/

	private Object _delegate;						// The view controller of this component.
	private JComponent _editorComponent;			// The current parameter value editor component.
	private MOParameterSetController _paramSetController;
	private JComponent _parameterDisplayComp;		// The current parameter display component.
	/**
	 * One listener is moved from editor to editor; _init creates it before any editor can be set,
	 * so setEditorComponent can always attach it.
	 */
	private PropertyChangeListener _propChangeListener;
	private MOUIRealm _realm;						// The UI realm.
	private MOParameterInterface _selectedParam;	// The selected parameter.

	/**
	 * Lets the anonymous Runnable in componentGainedFocus refer to this component, since this
	 * inside the Runnable is the Runnable itself.
	 */
	private MOParameterDisplayComponent _self = this;

	/***** Constructors *****/

	public MOParameterDisplayComponent(MOUIRealm uiRealm) {
		super();
		_init(uiRealm, null);
	}

	public MOParameterDisplayComponent(MOUIRealm uiRealm, MOParameterSetController paramSetController) {
		super();
		_init(uiRealm, paramSetController);
	}

	/***** Accessing *****/

	public MOUIRealm uiRealm() {
		return _realm;
	}
	
	public MOParameterSetController parameterSetController() {
		return _paramSetController;
	}
	
	public void setParameterSetController(MOParameterSetController controller) {
		_paramSetController = controller;
	}
	
	public MOParameterSpecifierInterface getParameterSpecifier() {
		MOParameterSpecifierInterface retVal = null;
		JComponent editorComp = editorComponent();
		MOParameterInterface param = selectedParameter();
		MOParameterQualifierInterface qualifier = null;
		MOParameterValueInterface value = null;
		
		// The interface Class is looked up by name once and cached in a static field; a failed
		// load surfaces as NoClassDefFoundError from classForName. The editor's description map is
		// read under the keys "qualifier" and "value".
		if (editorComp != null && (paramValueEditorInterfaceClass != null ? paramValueEditorInterfaceClass : (paramValueEditorInterfaceClass = classForName("com.dalnefen.views.parameter.MOParameterValueEditorInterface"))).isInstance(editorComp)) {
			MOParameterValueEditorInterface valueEditor = (MOParameterValueEditorInterface)editorComp;
			Map info = valueEditor.getValueDescription();
			
			qualifier = (MOParameterQualifierInterface)info.get("qualifier");
			Object obj = info.get("value");
			
			// A value that is not already a parameter value object is wrapped by the overridable
			// createCustomValueObjectForParameterValue hook.
			if ((paramValueInterfaceClass != null ? paramValueInterfaceClass : (paramValueInterfaceClass = classForName("com.dalnefen.views.parameter.MOParameterValueInterface"))).isInstance(obj))
				value = (MOParameterValueInterface)obj;
			else
				value = createCustomValueObjectForParameterValue(param, obj);
		}

		// The result is null when no parameter is selected or when the editor is missing or is not
		// a value editor.
		if (param != null && value != null) {
			if (qualifier == null)
				qualifier = createDefaultQualifierForParameterValue(param, value);

			retVal = new MOParameterSpecifier(param, qualifier, value);
		}

		return retVal;
	}

	public JComponent parameterDisplayComponent() {
		// Created lazily on first call; index 0 keeps the label ahead of the editor in the child
		// list.
		if (_parameterDisplayComp == null) {
			_parameterDisplayComp = createParameterDisplayComponent();

			add(_parameterDisplayComp, 0);

			invalidate();
			revalidate();
		}

		return _parameterDisplayComp;
	}

	/**
	 * Returns the value editor for the selected parameter.
	 */
	public JComponent editorComponent() {
		return _editorComponent;
	}

	public void setEditorComponent(JComponent editor) {
		// Setting the same editor again does nothing. The old qualifier view is read before the
		// swap so the event below carries both old and new views.
		if (editor != _editorComponent) {
			JComponent oldControl = getValueQualifierView();

			if (_editorComponent != null) {
				// The listener is detached first so the outgoing editor stops forwarding its
				// changes through this component.
				_editorComponent.removePropertyChangeListener(_propChangeListener);
				remove(_editorComponent);
			}

			_editorComponent = editor;
		
			if (editor != null) {
				editor.addPropertyChangeListener(_propChangeListener);
				add(editor);
			}

			// The qualifier view is derived from the editor, so any editor swap may change it.
			firePropertyChange("valueQualifierView", oldControl, getValueQualifierView());
		
			revalidate();
			repaint();
		}
	}

	/**
	 * Returns the selected parameter in this component.
	 */
	public MOParameterInterface selectedParameter() {
		return _selectedParam;
	}

	public void setSelectedParameter(MOParameterInterface parameter) {
		if (parameter != _selectedParam) {
			MOParameterInterface oldParam = _selectedParam;
			JComponent editor;
			// uiRealm() must not be null here; a null notification manager only skips both
			// notifications.
			MONotificationManager notMgr = uiRealm().notificationManager();

			if (notMgr != null) {
				Map info = new HashMap();
				JComponent paramEditor = editorComponent();

				if (paramEditor != null)
					info.put(EDITOR_COMPONENT_KEY, paramEditor);

				// The will-change info carries the outgoing parameter, which may be null.
				info.put(PARAMETER_KEY, _selectedParam);
				notMgr.postNotification(new MONotification(this, nSelectedParameterWillChangeNotification, info));
			}

			if (_selectedParam != null) {
			}

			_selectedParam = parameter;

			// This component is passed as the editor's action listener, but actionPerformed
			// ignores the events.
			if (parameter != null)
				editor = parameter.getValueDescription().getEditorComponentForActionListener(this);
			else
				editor = null;

			setEditorComponent(editor);
			
			// Runs after the editor swap so the label shows the new parameter, or null when the
			// selection is cleared.
			configureParameterDisplayComponent();

			if (notMgr != null) {
				Map info = new HashMap();

				if (editor != null)
					info.put(EDITOR_COMPONENT_KEY, editorComponent());

				info.put(PARAMETER_KEY, parameter);
				notMgr.postNotification(new MONotification(this, nSelectedParameterDidChangeNotification, info));
			}

			firePropertyChange("selectedParameter", oldParam, parameter);
		}
	}

	public void actionPerformed(ActionEvent evt) {
	}
	
	/***** Delegate methods *****/
	
	/**
	 * Returns this component's delegate.
	 */
	public Object delegate() {
		return _delegate;
	}

	/**
	 * Sets the delegate for this component.
	 */
	public void setDelegate(Object delegate) {
		_delegate = delegate;
	}

	/***** Property accessing *****/

	public MOParameterInterface getSelectedParameter() {
		return this.selectedParameter();
	}
	
	public JComponent getSelectedParameterView() {
		return this.parameterDisplayComponent();
	}

	public JComponent getValueQualifierView() {
		JComponent retVal = null;
		JComponent editorComp = editorComponent();

		if (editorComp instanceof MOParameterValueContainer)
			retVal = ((MOParameterValueContainer)editorComp).qualifierSelectorControl();

		return retVal;
	}

	public JComponent getValueEditorView() {
		JComponent retVal = null;
		JComponent editorComp = editorComponent();

		if (editorComp instanceof MOParameterValueContainer)
			retVal = ((MOParameterValueContainer)editorComp).childComponent();

		return retVal;
	}

	/***** Layout *****/

	public void doLayout() {
		// The selector starts at its minimum width and preferred height, and the editor at its
		// preferred width with the full inner height. Example with zero insets, width 300,
		// selector min 50 and preferred 80, editor preferred 150: length 200 leaves 100 spare, the
		// selector grows to 150, is capped at 80, and the editor gets the extra 70 for 220. At
		// width 180 the editor instead shrinks by 20 to 130.
		Dimension size = getSize();
		Component selector = parameterDisplayComponent();
		Component editor = editorComponent();
		Insets insets = getInsets();
		int maxWidth = size.width - (insets.right + insets.left), maxHeight = size.height - (insets.top + insets.bottom);
		Dimension selMin = selector.getMinimumSize(), selPref = selector.getPreferredSize();
		Rectangle selectorBounds = new Rectangle(0, 0, selMin.width, selPref.height);
		Rectangle editorBounds;

		if (editor != null) {
			editorBounds = new Rectangle(new Point(0, 0), editor.getPreferredSize());
			editorBounds.height = maxHeight;
			editorBounds.y = insets.top;
		}
		else
			editorBounds = new Rectangle(0, 0, 0, 0);

		int length = insets.left + insets.right + selectorBounds.width + editorBounds.width;

		if (length > maxWidth)
			editorBounds.width -= (length - maxWidth);
		else if (length < maxWidth) {
			Dimension prefSize = selector.getPreferredSize();

			selectorBounds.width += (maxWidth - length);

			if (selectorBounds.width > prefSize.width) {
				editorBounds.width += (selectorBounds.width - prefSize.width);
				selectorBounds.width = prefSize.width;
			}
		}

		selectorBounds.x = insets.left;
		editorBounds.x = selectorBounds.x + selectorBounds.width;
		// Centres the selector vertically; with inner height 40 and selector height 20, y becomes
		// insets.top + 10.
		selectorBounds.y = insets.top + (maxHeight / 2 - selectorBounds.height / 2);
		selector.setBounds(selectorBounds);

		if (editor != null)
			editor.setBounds(editorBounds);
	}

	public Dimension getMinimumSize() {
		return computeComponentSizeOfType(MIN_SIZE_TYPE);
	}

	public Dimension getPreferredSize() {
		return computeComponentSizeOfType(PREF_SIZE_TYPE);
	}

	public void requestFocus() {
		JComponent displayComp = parameterDisplayComponent();
		JComponent editorComp = editorComponent();

		// The label is made unfocusable in createParameterDisplayComponent, so focus normally goes
		// to the editor; with no editor the request goes to the label anyway.
		if ((displayComp != null && displayComp.isFocusable()) || editorComp == null)
			displayComp.requestFocus();
		else
			editorComp.requestFocus();
	}

	/***** Callbacks *****/

	protected void componentGainedFocus(FocusEvent fe) {
		// Focus arriving from outside this component moves on to the next component. Focus
		// arriving from one of its children, as when tabbing backwards out of the editor, is moved
		// to the component before this one, deferred with invokeLater until the current focus
		// change is done.
		if (!isAncestorOf(fe.getOppositeComponent()))	// We're gaining focus in from the outer window.
			KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
		else	// We've gotten focus in from within, and need to back up the focus.
			SwingUtilities.invokeLater(new Runnable(){public void run() {KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent(_self);}});

	}

	/***** Others *****/

	/**
	 * Returns the minimum or the preferred size of this component.
	 */
	protected Dimension computeComponentSizeOfType(int sizeType) {
		// Child widths are summed and the tallest child height is kept, then insets are added. In
		// minimum mode the label uses its preferred height, as doLayout gives it. Example: label
		// min 50x16 with preferred height 20 and editor min 100x24 give 150x24 before insets.
		Dimension retVal = new Dimension(0, 0), size;
		Component comps[] = getComponents();
		Insets insets = getInsets();
		Component dispComp = parameterDisplayComponent();

		for (int i=0; i<comps.length; i++) {
			if (sizeType == MIN_SIZE_TYPE) {
				size = new Dimension(comps[i].getMinimumSize());

				if (comps[i] == dispComp)
					size.height = dispComp.getPreferredSize().height;
			}
			else
				size = comps[i].getPreferredSize();

			retVal.width += size.width;

			if (size.height > retVal.height)
				retVal.height = size.height;
		}

		retVal.width += (insets.left + insets.right);
		retVal.height += (insets.top + insets.bottom);
		return retVal;
	}

	/**
	 * Configures this component.
	 */
	protected void configureComponent() {
		setBackground(Color.white);
		setOpaque(true);
	}

	protected void configureParameterDisplayComponent() {
		JComponent comp = parameterDisplayComponent();
		
		// Only a MOParameterSetLabel receives the active parameter; a subclass that creates
		// another display component skips this step.
		if ((paramSetLabelClass != null ? paramSetLabelClass : (paramSetLabelClass = classForName("com.dalnefen.views.parameter.MOParameterSetLabel"))).isInstance(comp)) {
			MOParameterInterface param = selectedParameter();
		
			((MOParameterSetLabel)comp).setActiveParameter(param);
		}
	}

    /**
     * Overridable hook; the default ignores the parameter and wraps the raw editor value.
     */
    protected MOParameterValueInterface createCustomValueObjectForParameterValue(MOParameterInterface param, Object value) {
    	return new MOCustomParameterValue(uiRealm(), value);
    }

    /**
     * Used only when the editor's description supplies no qualifier.
     */
    protected MOParameterQualifierInterface createDefaultQualifierForParameterValue(MOParameterInterface param, MOParameterValueInterface value) {
   		return new MOEquivalenceParameterQualifier(uiRealm());
    }

	protected JComponent createParameterDisplayComponent() {
		// Uses the controller current at creation time; a later setParameterSetController does not
		// rebuild the label.
		JComponent retVal = new  MOParameterSetLabel(parameterSetController());

		retVal.setFocusable(false);
		return retVal;
	}

	protected void processFocusEvent(FocusEvent fe) {
		int code = fe.getID();

		if (code == FocusEvent.FOCUS_GAINED)
			componentGainedFocus(fe);

		// The superclass call still runs so registered focus listeners are notified after the
		// custom handling.
		super.processFocusEvent(fe);
	}

	private void _init(MOUIRealm uiRealm, MOParameterSetController paramSetController) {
		_realm = uiRealm;
		_propChangeListener = new _PropertyChangeListener();
		// The controller must be stored before the display component is created below, because the
		// label is built from it.
		setParameterSetController(paramSetController);
		parameterDisplayComponent();
		// Enabling the mask delivers focus events to processFocusEvent even when no focus listener
		// is registered.
		enableEvents(AWTEvent.FOCUS_EVENT_MASK);
		setFocusable(false);
	}

	/***** Inner classes *****/

	private class _PropertyChangeListener implements PropertyChangeListener {
		
		public void propertyChange(PropertyChangeEvent pce) {
			String prop = pce.getPropertyName();
			
			// Only these four property names are forwarded, with the editor's old and new values
			// unchanged.
			if (prop.equals("valueQualifierView") || prop.equals("valueEditorView") || prop.equals("selectedValueQualifier") || prop.equals("preferredSize"))
					firePropertyChange(prop, pce.getOldValue(), pce.getNewValue());
		}
	}
	
	/***** Special methods *****/

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} 
		catch (ClassNotFoundException exception) {
			// A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException
			// as its cause.
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(exception);
		}
	}

	/**
	 * These static caches are shared by all instances and filled on first use by the lookups
	 * above.
	 */
	private static Class paramValueEditorInterfaceClass;
	private static Class paramValueInterfaceClass;
	private static Class paramSetLabelClass;
	
}
