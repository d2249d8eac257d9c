package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.util.event.MOEventListenerTracker;
import com.dalnefen.views.MOAbstractAddRemoveBulkScrollModel;
import com.dalnefen.views.MOAddRemoveContainer;
import com.dalnefen.views.MOItemUnavailableException;

import java.awt.Component;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;

/** An extension of the MOAbstractAddRemoveBulkScrollModel class which manages one or more parameter
* views. A parameter view consists of one or more editable parameter views associated with a
* MOParameterSetController instance.  This class contains several methods specific to working
* with Parameter data models.
*/

public class MOParameterAddRemoveBulkScrollModel 
	extends MOAbstractAddRemoveBulkScrollModel
	implements MOEditableParameterModelInterface 
{
	/*
	** Class Constants
	*/

	/** An empty MOParameterSpecifierInterface array used as the type argument when converting
	* the collected specifiers to an array.
	*/

	private static final MOParameterSpecifierInterface[] _EMPTY_SPECIFIER_ARRAY = new MOParameterSpecifierInterface[0];

	/*
	** Instance Variables
	*/

	/** The MOEventListenerTracker instance used by this auto-generating parameter model to
	* keep track of its listeners. This MOEventListenerTracker instance will allow and
	* typically only expects listeners which conform to the MOEditableParameterModelListenerInterface
	* protocol.
	*/

	private MOEventListenerTracker _listenerTracker;

	/** The MOParameterSetController instance which serves as the "source" of the parameter editing
	* user interface model provided by this auto-generating parameter model.
	*/

	private MOParameterSetController _paramSet;

	/** An array of MOParameterDisplayComponent instances which represent this auto-generating
	* parameter model's "required" parameters.
	*/

	private MOParameterDisplayComponent[] _requiredParamComponents;

	/** A list of parameter components which represent this auto-generating parameter model's
	* "user-defined" (e.g. non-required, possibly arbitrary) parameters.
	*/

	private List _userParamList;

	/*
	** Initialization and Deallocation
	*/

    /** Constructs a new MOParameterAddRemoveBulkScrollModel instance without a
	* MOParameterSetController instance.
     */
	
    public MOParameterAddRemoveBulkScrollModel (MOUIRealm aUiRealm) 
	{
		super(aUiRealm);
		this._init(null);
	}

    /** Constructs a new MOParameterAddRemoveBulkScrollModel instance with the MOParameterSetController
	* instance specified.
     */
	
    public MOParameterAddRemoveBulkScrollModel (MOUIRealm aUiRealm, MOParameterSetController aParamSet) 
	{
		super(aUiRealm);
		this._init(aParamSet);
	}


	
	/*
	** Accessor Methods
	*/

	/// Accessing the Parameter Set Controller

	/** Returns the MOParameterSetController instance being used by this auto-generating
	* parameter model to manage its parameter component views.
	*/
	
	public MOParameterSetController	parameterSetController ()
	{
		return this._paramSet;
	}

	/** Sets the MOParameterSetController instance being used by this auto-generating
	* parameter model to manage its parameter component views.
	*/
	
	public void setParameterSetController (MOParameterSetController AparamSet)
	{
		if (this._paramSet != AparamSet)
		{
			// Both caches are dropped so they are rebuilt lazily against the new controller.
			// Components built for the old controller must not survive the swap.
			this._requiredParamComponents = null;
			this._userParamList = null;
			this._paramSet = AparamSet;
		}
	}

	
	/*
	** Parameter Specifier Functionality
	*/
	
	/** Returns the non-null MOParameterSpecifierInterface instances of all components of this
	* auto-generating parameter model as an array.
	*/

	public MOParameterSpecifierInterface[] getParameterSpecifiers ()
	{
		// Components whose specifier is null are skipped, so the array can be shorter than
		// getItemCount().
		List specList = new LinkedList();
		int count, i;
		
		count = this.getItemCount();
		
		try 
		{
			for (i = 0; i < count; i++)
			{
				MOParameterDisplayComponent comp;
				MOParameterSpecifierInterface spec;
				
				comp = (MOParameterDisplayComponent) this.componentAtIndex(i);
				
				if ((spec = comp.getParameterSpecifier()) != null)
					specList.add(spec);
			}
		} 	catch 	(MOItemUnavailableException iue) 
		{
			// As a precondition, the above method ASSUMES view count = model count, hence exception
			// thrown is unexpected.
			iue.printStackTrace();
		}
		
		// The empty constant only supplies the array type; toArray allocates a correctly sized
		// array when the list is not empty.
		return (MOParameterSpecifierInterface[]) 
			       specList.toArray(_EMPTY_SPECIFIER_ARRAY);
	}
	
	/** Sets the parameter specifiers used by this auto-generating parameter model.  Review implementation 
	* comments for a description of implementation specifics.
	*/

	public void setParameterSpecifiers (MOParameterSpecifierInterface[] specs)
	{
		int i;
		List reqList;
		List userList;
		HashSet activeReqParams;
		
		// A null array is ignored entirely: nothing is cleared and no events fire.
		if (specs != null)
		{
			MOParameterInterface[] allReqParams;
			int oldCount, count;
			
			reqList = Arrays.asList(this.requiredParameterComponents());
			userList = this.userParameterComponentsList();
			// The old count is taken before the lists change so the update range below can cover
			// rows that disappear.
			oldCount = this.getItemCount();

			// Discard the current user components and check all parameters back in
			// before rebuilding the component lists.
			userList.clear();
			// Parameters are checked in before the new components check them out again, so the
			// controller does not keep stale assignments.
			this.parameterSetController().checkInAllParameters();
			// This replaces the view of the old array; the old required components are discarded,
			// not reused.
			reqList = new LinkedList();
			activeReqParams = new HashSet();

			for (i = 0; i < specs.length; i++)
			{
				MOParameterDisplayComponent comp;
				MOParameterInterface param;
				
				param = specs[i].getParameter();
				
				// Only the first specifier for a given required parameter becomes its required
				// component. A repeat of that parameter, or any non-required one, becomes a user
				// component. For example, specifiers for A, A and B, with A required, give one
				// required A and user components for A and B.
				if (param.isRequired() && !activeReqParams.contains(param))
				{
					activeReqParams.add(param);
					comp = this.createComponentForParameter(param);
					reqList.add(comp);
				}
				else
				{
					comp = this.createUserParameterComponent();
					
					userList.add(comp);
				}
				
				this.configureParameterComponentFromSpecifier(comp, specs[i]);
			}
			
			// Retrieve all required parameters from the controller
			
			allReqParams = this.parameterSetController().requiredParameters();
			
			// From the list of all "required parameters" determined by the controller,
			// make sure that we've added all of them to the required parameters list.
			
			for (i = 0; i < allReqParams.length; i++)
			{
				MOParameterDisplayComponent comp;
				MOParameterInterface param;
				
				// Any required parameter that no specifier mentioned still gets a default
				// component, so every required parameter is shown.
				param = allReqParams[i];
				
				if (activeReqParams.contains(param))
					continue;
					
				comp = this.createComponentForParameter(param);
				reqList.add(comp);
				activeReqParams.add(param);
			}
			
			// Set the required parameter view list to the newly constructed list; this list may
			// contain new "required parameters" not previously existing or it may contain views
			// which contain "updates" for user provided "required parameters".

			_requiredParamComponents = 
				(MOParameterDisplayComponent[])
				    reqList.toArray(new MOParameterDisplayComponent[0]);

			// Retrieve the number of "old" views and the number of "new" views; in order to correctly
			// "update" the view display, we will need to update all views up to the "greater" of these
			// two numbers.
			
			count = this.getItemCount();
			
			// The range covers the larger of the old and new counts. For example, 7 rows becoming
			// 4 updates rows 0 to 6, so the three rows that vanished get refreshed too.
			if (count < oldCount)
				count = oldCount;

			// Notify our listeners that the component views have been "replaced"; however, instead of
			// receiving notification of batch component additions and removals, listeners will receive
			// a batch item update notification (which should result in sensible updating of any 
			// visible user interfaces).
			
			this.fireEditableParameterViewsWereReplaced();
			// With both counts at 0 this passes the range 0 to -1.
			this.fireItemsUpdated(0, count-1);
					
		}

	}

	
	/*
	** Protocol Implementation : MOEditableParameterModelInterface
	*/

	public int getCountOfRequiredViews()
	{
		return this.parameterSetController().requiredParameters().length;		
	}
	
	
	public boolean isRequiredView(MOEditableParameterViewInterface paramView)
	{
		MOParameterInterface selectedParam;
		MOParameterInterface[] reqParams;
		
		// A view with no selected parameter is never treated as required.
		if ((selectedParam = paramView.getSelectedParameter()) == null)
			return false;

		reqParams = this.parameterSetController().requiredParameters();
		
		for (int i = 0; i < reqParams.length; i++)
		{
			// The match uses equals against the controller's current required list, not identity
			// with the cached components.
			if (selectedParam.equals(reqParams[i]))
				return true;
		}
		
		return false;
	}



	public int getCountOfViews()
	{
		return this.getItemCount();
	}



	public MOEditableParameterViewInterface	getViewAtIndex (int aRow)
	{
		try
		{
			// This returns null for an out-of-range row instead of throwing.
			return (MOParameterDisplayComponent) this.componentAtIndex(aRow);
		}
		catch (MOItemUnavailableException iue)
		{
			return null;
		}
	}




	public  MOEditableParameterViewInterface	createViewAtIndex (int aRow)
	{
		MOParameterDisplayComponent[] reqParams;
		List userParamList;

		try
		{
			MOParameterDisplayComponent	retVal;

			// Compute the index of the "user parameter" (this list EXCLUDES required 
			// parameters) that will precede the views of this parameter models view
			// array.  Note that the following, -1, is done in order to account for
			// the fact that the view at aRow in the views list is BEFORE the view at 
			// aRow in the views list managed by this controller.
			
			reqParams = this.requiredParameterComponents();
			
			// The index is shifted to the preceding row, then converted from an overall row into a
			// user-list index. For example, with 2 required components and aRow 4, the result is
			// user index 1.
			aRow--;
			aRow -= reqParams.length;
			
			// A row falling inside or before the required block is clamped to the start of the
			// user list.
			if (aRow < 0)
				aRow = 0;

			// Insert a new parameter selector after the user parameter at aRow and return it.
			
			userParamList = this.userParameterComponentsList();
			
			if (aRow > userParamList.size())
				aRow = userParamList.size();

			{

				Component insertAfter = null;

				// A null insertAfter is not found by indexOf, so the new component goes to user
				// index 0.
				if (aRow < userParamList.size())
					insertAfter = (Component) userParamList.get(aRow);

				retVal = (MOParameterDisplayComponent) this.addNewComponentAfterComponent(insertAfter);
			}

			return retVal;
		}	
		
		catch (MOItemUnavailableException iue)
		{
			// As a precondition, the above method assumes that the views list is <= controllers views list
			// hence iue should have never been thrown
			
			iue.printStackTrace();
		}
		
		return null;
	}


	public void	insertViewAtIndex (MOEditableParameterViewInterface aParamView, int aRow)
	{
		MOParameterDisplayComponent[] reqParams;
		List userParamList;
		int userParamIndex;
		
		reqParams = this.requiredParameterComponents();
		
		// Unlike createViewAtIndex, no -1 shift is applied here: aRow is the position the view
		// will occupy. For example, with 3 required components, aRow 5 gives user index 2.
		aRow -= reqParams.length;
		
		if (aRow < 0)
			aRow = 0;
		
		userParamList = this.userParameterComponentsList();
		
		if (aRow > userParamList.size())
			aRow = userParamList.size();
		
		userParamIndex = aRow;
		
		// Insert the given parameter view into the user parameters list
		// and notify the view insertion.
		
		userParamList.add(userParamIndex, aParamView);
		// Only the listeners of this model are notified here; the item update notification of the
		// superclass is not fired.
		this.fireEditableParameterViewWasInserted(aParamView, reqParams.length + userParamIndex);
	}
	


	public void	removeView (MOEditableParameterViewInterface aParamView)
	{
		try
		{
			// A view that is not a Component causes a ClassCastException, which is not caught
			// here.
			this.removeComponent((Component) aParamView);
		}
		catch (MOItemUnavailableException iue)
		{
			// As a precondition, the given paramview must exist in the model.
			
			iue.printStackTrace();
		}
	}

	/*
	** Listener Management Functionality
	*/

    /** Adds a MOEditableParameterModelListenerInterface instance to the list of listeners to be notified
	* on changes to the parameter model.
     */
	
	public void	addEditableParameterModelListener (MOEditableParameterModelListenerInterface aListener)
	{
		_listenerTracker.addListener(aListener);
	}
	
    /** Removes a MOEditableParameterModelListenerInterface instance from the list of listeners to be notified
	* on changes to the parameter model.
     */
	
	public void	removeEditableParameterModelListener (MOEditableParameterModelListenerInterface aListener)
	{
		_listenerTracker.removeListener(aListener);
	}
	
	
	/*
	** Overridden Methods : MOAbstractAddRemoveBulkScrollModel
	*/
	
	
	/** Creates a new user parameter component and inserts it after the given component (or at
	* the start of the user parameters if the component is not found), notifying listeners.
	*/
	
	public Component	addNewComponentAfterComponent (Component comp)
		throws MOItemUnavailableException
	{
		MOParameterDisplayComponent	retVal = null;
		List userParamList;
		
		userParamList = this.userParameterComponentsList();
		
		retVal = this.createUserParameterComponent();
			
		// Compute the index of the user parameters list at which the new parameter view
		// would be inserted.
		
		{
			int userParamIndex;
			
			// If comp is absent, indexOf gives -1, and the increment makes that 0, which inserts
			// at the head of the user list.
			userParamIndex = userParamList.indexOf(comp);
			userParamIndex++;
			
			// Insert the newly constructed parameter selector component into the user parameters list
			// and notify the view insertion.
			
			userParamList.add(userParamIndex, retVal);
			{
				MOParameterDisplayComponent[] reqParams;
				
				reqParams = this.requiredParameterComponents();
				this.fireEditableParameterViewWasInserted(retVal, reqParams.length + userParamIndex);
			}
		}
		
		return retVal;
	}
	
	
	/** Semantically equivalent to the superclass method except that we make sure and acknowledge
	* the removal of the view to listeners of changes to this param model.
	*/
	
    public void	removeComponent (Component comp)
    	throws MOItemUnavailableException
    {
    	List userParamList;
    	int index;
    	
    	userParamList = this.userParameterComponentsList();

        // Only user components can be removed; a required component throws.
        if ((index = userParamList.indexOf(comp)) >= 0)
		{
			MOParameterDisplayComponent[] reqParams;

			((MOParameterDisplayComponent)comp).setSelectedParameter(null);
			
			userParamList.remove(index);
			reqParams = this.requiredParameterComponents();
			// The row is computed before the superclass removal, matching the index the view held.
			this.fireEditableParameterViewWasRemoved((MOParameterDisplayComponent)comp, (reqParams.length + index));	
			super.removeComponent(comp);
		}
        else
        	throw new MOItemUnavailableException("Could not remove the component: " + comp);
    }
	
	
	/** An override of the superclass method which attempts to retrieve the component at
	* the index specified, throwing a MOItemUnavailableException if there is none.
	*/
	
	public Component componentAtIndex (int i) 
		throws MOItemUnavailableException 
	{
		int uListIndex;
		MOParameterDisplayComponent[] reqParams;
		
		reqParams = this.requiredParameterComponents();
		
		// Indexes run over the required components first, then the user list; a negative index
		// returns a required component or throws ArrayIndexOutOfBoundsException.
		if (i < reqParams.length)
			return reqParams[i];
		
		uListIndex = i - reqParams.length;
		{
			List uList;
			
			uList = this.userParameterComponentsList();
			
			if (uListIndex < uList.size())
				return (Component) uList.get(uListIndex);
		}
		
		throw new MOItemUnavailableException("This is no component available at index: " + i);
	}
	
	
	/** An override of the superclass method which attempts to retrieve the index of the
	* view specified.
	*/
	
	public int indexOfComponent (Component comp) 
		throws MOItemUnavailableException 
	{
		int index;
		MOParameterDisplayComponent[] reqParams;

		reqParams = this.requiredParameterComponents();
		{
			List uList;

			uList = this.userParameterComponentsList();
			// The user list is searched first. Its positions are offset past all required
			// components.
			index = uList.indexOf(comp);

			if (index >= 0)
				return (index + reqParams.length);
		}
		
		index = this.findIndexOfComponentInArray(comp, reqParams);
		
		if (index >= 0)
			return index;
		else
			throw new MOItemUnavailableException("Could not find the index of the component: " + comp);
	}
	
	
	/** An override of the superclass method which returns the total number of views managed
	* by this particular model, the required components plus the user parameter components.
	*/	
	
	public int getItemCount () 
	{
		// Reading the count builds both caches lazily, which can create components.
		int rCount, uCount;	
		MOParameterDisplayComponent[] rList;
		List uList;
		
		rList = this.requiredParameterComponents();	
		rCount = rList.length;
		uList = this.userParameterComponentsList();
		uCount = uList.size();
		
		return (rCount + uCount);
	}



	/** An override of the superclass method; this model does not need to prepare its items
	* for display, so it does nothing.
	*/

	public void prepareItemsForDisplay(int startIndex, int endIndex, int pageSize, int cacheSize)
	{
	}




	/** An override of the superclass method which can use particular info about parameter
	* components to support initial display of add/remove components for
	* <code>MOParameterDisplayComponent</code> objects representing required components with no
	* add or remove functionality.
	*/
	
	public Object getItem(int i) throws MOItemUnavailableException
	{
		// This is the container of the superclass, adjusted afterwards: required rows hide both
		// buttons, and only the last required row shows the add button again.
		MOAddRemoveContainer addRemoveObj = (MOAddRemoveContainer)super.getItem(i);

		{		

			if (addRemoveObj != null)
			{
				MOParameterDisplayComponent[] reqParams;
				
				reqParams = this.requiredParameterComponents();

				if (i < reqParams.length)
				{
					this.configureRequiredParameterAddRemoveContainer(addRemoveObj);
					
					if (i == reqParams.length - 1)
						this.configureLastRequiredParameterAddRemoveContainer(addRemoveObj);
				}
			}
		}
		return addRemoveObj;
	}
	

	
	
	/*
	** Firing Parameter Event Methods
	*/
	
	/** Fires a MOEditableParameterModelEvent object representing a change on the parameter model. The
	* source is the model object; view is the view that was inserted; and row is
	* the index (in the views list) at which the view was inserted.
	*/
	
	public void	fireEditableParameterViewWasInserted (MOEditableParameterViewInterface aParamView, int aRow)
	{
		MOEditableParameterModelEvent evt;
		
		evt = new MOEditableParameterModelEvent(this, 
												MOEditableParameterModelEvent.EDITABLE_PARAMETER_VIEW_WAS_INSERTED_EVENT,
												aParamView, 
												aRow);
												
		_listenerTracker.dispatchEvent(evt);
	}


	/** Fires a MOEditableParameterModelEvent object representing a change on the parameter model. The
	* source is the model object; view is the view that was removed; and row is
	* the index (in the views list) from which the view was removed.
	*/
	
	public void	fireEditableParameterViewWasRemoved (MOEditableParameterViewInterface aParamView, int aRow)
	{
		MOEditableParameterModelEvent evt;
		
		evt = new MOEditableParameterModelEvent(this, 
												MOEditableParameterModelEvent.EDITABLE_PARAMETER_VIEW_WAS_REMOVED_EVENT,
												aParamView, 
												aRow);
												
		_listenerTracker.dispatchEvent(evt);
	}
	



	public void fireEditableParameterViewsWereReplaced()
	{
		MOEditableParameterModelEvent evt;

		evt = new MOEditableParameterModelEvent(this,
			MOEditableParameterModelEvent.EDITABLE_PARAMETER_VIEWS_WERE_REPLACED_EVENT, null, -1);

		_listenerTracker.dispatchEvent(evt);
	}




	/*
	** Custom Value Functionality
	*/

	/** Determines whether it is appropriate to allow "custom" values for the given parameter. See the
	 * MOParameterValueDescriptionInterface for more information.
	 */

	public boolean shouldAllowCustomValues(MOParameterInterface param)
	{

		// A null parameter, or one with no value description, allows custom values by default.
		if (param == null)
			return true;


		MOParameterValueDescriptionInterface valueDesc;

		valueDesc = param.getValueDescription();
		if (valueDesc != null)
			return valueDesc.shouldAllowCustomValues();

		return true;
	}




	/*
	** Protected Methods
	*/
	
	/** Adds to the list of user parameter components any parameters managed by the param
	* controller that are "visible" (e.g. have their MOParameterInterface.isInitiallyVisible() set
	* to true and are not "required").
	*/
	
	protected void addInitiallyVisibleParameters (List aUserParamList)
	{
		MOParameterSetController pSet;
		MOParameterInterface[] params;
		
		pSet = this.parameterSetController();
		params = pSet.allParameters();
		
		for (int i = 0; i < params.length; i++)
		{
			MOParameterSelectorComponent comp = 
				(params[i].isInitiallyVisible() && !params[i].isRequired()) ?
					this.createUserParameterComponent() :
					null;
					
			if (comp != null)
			{
				comp.setSelectedParameter(params[i]);
				aUserParamList.add(comp);
			}
		}
	}



	/** Initializes the component view provided to represent the parameter specifier
	* provided. This method sets the view's selected parameter to the specifier's parameter
	* and, if the view's editor is a parameter value editor, initializes it with the
	* specifier's qualifier and value.
	*/
	
	protected void configureParameterComponentFromSpecifier (MOParameterDisplayComponent comp, MOParameterSpecifierInterface spec)
	{
		Component editorComp;
		
		comp.setSelectedParameter(spec.getParameter());
		editorComp = comp.editorComponent();
		// The class object is resolved once by name and cached in a static field.
		if ((parameterValueEditorInterfaceClass != null ?  parameterValueEditorInterfaceClass : (parameterValueEditorInterfaceClass = classForName("com.dalnefen.views.parameter.MOParameterValueEditorInterface")))
		.isInstance(editorComp))
		{
			MOParameterValueEditorInterface editor;
			Map valueDescription;
			
			editor = (MOParameterValueEditorInterface) editorComp;
			valueDescription = this.createValueDescriptionMapForSpecifier(spec);	
			editor.setValueDescription(valueDescription);
		}
	}
	
	
	/** Configures the given add/remove container so that it appears as a representation of
	* a required parameter, with neither add nor remove button.
	*/
	
	protected void configureRequiredParameterAddRemoveContainer (MOAddRemoveContainer arContainer)
	{
		AbstractButton button;
		
		button = arContainer.getAddButton();
		button.setVisible(false);
		button.setEnabled(false);

		button = arContainer.getRemoveButton();
		button.setVisible(false);
		button.setEnabled(false);
	}



	/** Configures the given add/remove container of the last required parameter so that it
	* enables adding.
	*/

	protected void configureLastRequiredParameterAddRemoveContainer (MOAddRemoveContainer arContainer)
	{
		AbstractButton button;

		button = arContainer.getAddButton();
		button.setVisible(true);
		button.setEnabled(true);
	}

	
	
	protected MOParameterDisplayComponent createComponentForParameter (MOParameterInterface param)
	{
		MOParameterDisplayComponent	retVal = null;
		MOParameterSetController pSet;

		pSet = this.parameterSetController();
		retVal = new MOParameterDisplayComponent(this.uiRealm(), pSet);
		retVal.setSelectedParameter(param);

		return retVal;
	}




	protected MOParameterDisplayComponent[] createRequiredParameterComponents()
	{
		MOParameterSetController pSet;
		MOParameterInterface[] reqParams;
		MOParameterDisplayComponent[] retVal;
		
		pSet = this.parameterSetController();
		reqParams = pSet.requiredParameters();
		
		if (reqParams != null)
		{
			retVal = new MOParameterDisplayComponent[reqParams.length];
			
			for (int i = 0; i < reqParams.length; i++)
				retVal[i] = this.createComponentForParameter(reqParams[i]);
		}
		else
			retVal = new MOParameterDisplayComponent[0];
		
		return retVal;
	}


	protected MOParameterSelectorComponent createUserParameterComponent()
	{
		MOParameterSelectorComponent retVal;
		retVal = new MOParameterSelectorComponent(this.uiRealm(), this.parameterSetController());

		return retVal;
	}

	/** Generates a map which can be used to initialize a parameter value editor using the
	* specified parameter specifier.
	*/
	
	protected Map createValueDescriptionMapForSpecifier (MOParameterSpecifierInterface spec)
	{
		Map retVal;
		
		retVal = new HashMap();
		
		{	
			MOParameterInterface param;
			Object specValue;
			Object value;

			param = spec.getParameter();
			specValue = spec.getValue();
			value = specValue;
			
			if (!this.shouldAllowCustomValues(param))
			{
				MOParameterValueDescriptionInterface valueDesc;
				MOParameterValueInterface[] allowedValues;
								
				// This is reached only when the value description is non-null, because
				// shouldAllowCustomValues returns true for a null one.
				valueDesc = param.getValueDescription();
				allowedValues = valueDesc.getValues();				
				// The match uses equals through List.indexOf; a null specValue matches only a null
				// entry.
				if (Arrays.asList(allowedValues).indexOf(specValue) >= 0)
				{
					// specified value is OK!
					value = specValue;
				}
				else	
				{
					// A value that is not allowed falls back to the first allowed value, or to
					// null when auto-select is off or the list is empty.
					if (valueDesc.shouldAutoSelectFirstValue() && allowedValues.length > 0)
						value = allowedValues[0];
					else
						value = null;
				}
			}
			
			retVal.put("qualifier", spec.getQualifier());
			retVal.put("value", value);
		}
		
		return retVal;
	}




	protected int findIndexOfComponentInArray (Component comp, MOParameterDisplayComponent[] array)
	{
		int retVal = -1;
		
		// The search stops at the first identity match; -1 means not found.
		for (int i = 0; retVal < 0 && i < array.length; i++)
		{
			if (array[i] == comp)
				retVal = i;
		}
			
		return retVal;
	}




	protected MOParameterDisplayComponent[] requiredParameterComponents()
	{
		// Built on first use and cached until the controller changes or the specifiers are reset.
		if (this._requiredParamComponents == null)
			this._requiredParamComponents = this.createRequiredParameterComponents();
			
		return this._requiredParamComponents;
	}




	protected List userParameterComponentsList()
	{
		// On first use the list is seeded with the initially visible, non-required parameters.
		if (this._userParamList == null)
		{
			this._userParamList = new LinkedList();
			this.addInitiallyVisibleParameters(this._userParamList);
		}
		
		return this._userParamList;
	}



	protected void configureAddRemoveContainer (MOAddRemoveContainer comp)
	{
		super.configureAddRemoveContainer(comp);
		comp.setFocusable(false);
	}


	/*
	** Initialization
	*/
	
	private	void _init (MOParameterSetController aParamSet) 
	{
		this._paramSet = aParamSet;
		_listenerTracker = new MOEventListenerTracker(
			editableParameterModelListenerInterfaceClass != null ?  editableParameterModelListenerInterfaceClass : (editableParameterModelListenerInterfaceClass = classForName("com.dalnefen.views.parameter.MOEditableParameterModelListenerInterface")));
	}


    static Class parameterValueEditorInterfaceClass;
    static Class editableParameterModelListenerInterfaceClass;

	static Class classForName(String className)
	{
		try
		{
			try
			{
				return Class.forName(className);
			}
			catch(ClassNotFoundException e)
			{
				// A missing class becomes a NoClassDefFoundError that wraps the
				// ClassNotFoundException as its cause.
				throw new NoClassDefFoundError().initCause(e);
			}
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}

	/**
	 * The unchecked cast lets any Throwable be thrown without a throws clause; the declared return
	 * type only lets callers write "throw rethrow(...)".
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
