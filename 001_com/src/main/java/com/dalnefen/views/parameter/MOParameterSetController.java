package com.dalnefen.views.parameter;

import com.dalnefen.app.MOUIRealm;
import com.dalnefen.util.MOPositionablePropertyNode;
import com.dalnefen.util.MOPropertyNode;
import com.dalnefen.util.MOPropertyParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;

/**
 * Controller object for parameter sets.
 */
public class MOParameterSetController
   extends AbstractListModel
   implements MOParameterValueEditorCreatorDatabaseInterface
{
   public MOParameterSetController(MOUIRealm uiRealm,
         MOPositionablePropertyNode paramSetRoot)
   throws MOPropertyParseException
   {
      _init(uiRealm, paramSetRoot);
   }
   
   public MOUIRealm uiRealm()
   {
      return _realm;
   }
   
   public void addParametersFromPropertyNode(
         MOPositionablePropertyNode paramSetRoot)
   throws MOPropertyParseException
   {
      if (paramSetRoot != null) {
         MOPropertyNode[] children = paramSetRoot.orderedChildren();
         addParametersForProperties(children);
         updateAvailableList();
      }
   }
   
   /**
    * Adds the parameter to the receiver
    */
   public void addParameter(MOParameterInterface parameter)
   {
      if ((parameter != null) &&
            (_paramList.indexOf(parameter) < 0))
      {
         _paramList.add(parameter);
         // Add by name
         _paramsByName.put(parameter.getName().toLowerCase(), parameter);
         // Before the first updateAvailableList the available list is null, so additions are then
         // only picked up by the next rebuild.
         if ((_availableList != null) &&
               (isParameterAvailable(parameter)) )
         {
            _availableList.add(parameter);
         }
      }
   }
   
   /**
    * Removes the parameter from the receiver
    */
   public void removeParameter(MOParameterInterface parameter)
   {
      if (parameter != null) {
         _paramsByName.remove(parameter.getName().toLowerCase());
         _paramList.remove(parameter);
         _paramUsageMap.remove(parameter);
         if (_availableList != null) {
            _availableList.remove(parameter);
         }
      }
   }
   
   /**
    * Returns all the parameters for the receiver
    */
   public MOParameterInterface[] allParameters()
   {
      // The parameters come back in the order they were added. A fresh array is returned each
      // time, so callers may change it.
      return (MOParameterInterface[])
         _paramList.toArray(EMPTY_PARAM_ARRAY);
   }
   
   /**
    * Returns all the required parameters for the receiver
    */
   public MOParameterInterface[] requiredParameters()
   {
      return (MOParameterInterface[])
         buildRequiredList().toArray(EMPTY_PARAM_ARRAY);
   }
   
   /**
    * Returns all the available parameters for the receiver
    */
   public MOParameterInterface[] availableParameters()
   {
      return (MOParameterInterface[])
         _availableList.toArray(EMPTY_PARAM_ARRAY);
   }
   
   /**
    * Returns the parameter with the following name, or
    * null if no parameter exists with the following name
    */
   public MOParameterInterface getParameterWithName(
         String name)
   {
      // Name must not be null; it is lower-cased to match how the keys are stored.
      return (MOParameterInterface)_paramsByName.get(
         name.toLowerCase());
   }
   
   /**
    * Returns true if the parameter is visible and
    * still has available slots
    */
   public boolean isParameterAvailable(MOParameterInterface param)
   {
      List usage = usageListForParameter(param, false);
      String name = param.getName();
      if (name.equalsIgnoreCase("cimageid")) {
         name = null;
      }
      boolean retVal = false;
      // An extent of MANY means unlimited. Otherwise the parameter is available while fewer owners
      // than its extent hold it, e.g. extent 2 with one owner is available. Hidden parameters are
      // never available.
      if ( param.isVisible()  && (
            (usage == null) ||
            (param.getExtent() == MOParameterInterface.MANY) ||
            (param.getExtent() > usage.size()) ) )
      {
         retVal = true;
      }
      return retVal;
   }
   
   /**
    * Attempts to check the parameter out to the owner.
    * Returns true if the parameter was available
    */
   public boolean checkOutParameterForObject(MOParameterInterface param,
         Object owner)
   {
      boolean retVal = false;
      // The usage list is created before the availability test, so an empty list can stay in the
      // map even when check-out fails.
      List usage = usageListForParameter(param, true);
      if (isParameterAvailable(param)) {
         // The index is read before rebuilding, so the removal event reports where the parameter
         // was in the list that listeners last saw.
         int index = _availableList.indexOf(param);
         // The same owner may be added more than once, with each entry using one slot of the
         // extent.
         usage.add(owner);
         updateAvailableList();
         // Fire removal event if the parameter is no longer
         // available
         if (_availableList.indexOf(param) < 0) {
            fireIntervalRemoved(this, index, index);
         }
         retVal = true;
      }
      return retVal;
   }
   
   /**
    * Checks in all parameters for the receiver 
    */
   public void checkInAllParameters()
   {
      // This rebuilds the list without firing events, so list models bound to the receiver are not
      // notified.
      _paramUsageMap.clear();
      updateAvailableList();
   }
   
   /**
    * Checks in all parameters used by the following object
    * with the receiver
    */
   public void checkInAllParametersForObject(Object owner)
   {
      MOParameterInterface[] params = allParameters();
      for (int i = 0; i < params.length; i++) {
         checkInParameterForObject(params[i], owner);
      }
   }
   
   /**
    * Checks in the parameter for the given owner only
    */
   public void checkInParameterForObject(MOParameterInterface param,
         Object owner)
   {
      List usage = usageListForParameter(param, false);
      if (usage != null) {
         // Removes only one entry for this owner. The addition event fires only if the parameter
         // has just become available.
         boolean wasAvailable = (_availableList.indexOf(param) >= 0);
         usage.remove(owner);
         updateAvailableList();
         int index = _availableList.indexOf(param);
         // Fire addition event
         if (!wasAvailable && (index >= 0)) {
            fireIntervalAdded(this, index, index);
         }
      }
   }
   
   //
   // ListModel implementation
   // (Delegated to the available list)
   //
   public Object getElementAt(int index)
   {
      // Backed by the list rebuilt on every check-out and check-in, so indexes are only valid
      // until the next change.
      return _availableList.get(index);
   }
   
   public int getSize()
   {
      return _availableList.size();
   }
   
   //
   // MOParameterValueEditorCreatorDatabaseInterface implementation
   //
   /**
    * Returns a creator object for the following editor class name.
    */
   public MOParameterValueEditorCreatorInterface getCreatorForEditorClassName(
         String editorClassName)
   {
      return (MOParameterValueEditorCreatorInterface)
         _creatorsByClassName.get(editorClassName);
   }
   
   /**
    * Registers the following creator with the following editor class name.
    */
   public void registerCreatorForEditorClassName(
         MOParameterValueEditorCreatorInterface creator,
         String editorClassName)
   {
      _creatorsByClassName.put(editorClassName, creator);
   }
   
   /**
    * Unregisters the creator registered with the following editor class name.
    */
   public void unregisterCreatorForEditorClassName(
         String editorClassName)
   {
      _creatorsByClassName.remove(editorClassName);
   }
   
   protected void addParametersForProperties(
         MOPropertyNode[] properties)
   {
      if (properties != null) {
         for (int i = 0; i < properties.length; i++) {
            MOParameterInterface param = createParameter(properties[i]);
            if (param != null) {
               addParameter(param);
            }
         }
      }
   }
   
   protected List buildAvailableList()
   {
      List retVal = new LinkedList();
      MOParameterInterface[] params = allParameters();
      for (int i = 0; i < params.length; i++) {
         if (isParameterAvailable(params[i])) {
            retVal.add(params[i]);
         }
      }
      return retVal;
   }
   
   protected List buildRequiredList()
   {
      List retVal = new LinkedList();
      MOParameterInterface[] params = allParameters();
      for (int i = 0; i < params.length; i++) {
         if (params[i].isRequired()) {
            retVal.add(params[i]);
         }
      }
      return retVal;
   }
   
   protected void clearAllParameters()
   {
      _availableList.clear();
      _creatorsByClassName.clear();
      _paramList.clear();
      _paramsByName.clear();
      _paramUsageMap.clear();
   }
   
   protected List createListFromArray(Object[] array)
   {
      List retVal = new LinkedList();
      for (int i = 0; i < array.length; i++) {
         retVal.add(array[i]);
      }
      return retVal;
   }
   
   protected MOParameterInterface createParameter(
         MOPropertyNode node)
   {
      return new MOParameterPropertyNode(uiRealm(), this, node);
   }
   
   protected void updateAvailableList()
   {
      // The list is replaced, not changed in place, so references taken earlier go stale.
      _availableList = buildAvailableList();
   }
   
   /**
    * Returns the usage list for the following parameter
    */
   protected List usageListForParameter(MOParameterInterface param,
         boolean createFlag)
   {
      // With createFlag false this returns null for a parameter that was never checked out, and
      // callers treat null as unused.
      List retVal = (List)_paramUsageMap.get(param);
      if ((retVal == null) &&
            createFlag)
      {
         retVal = new LinkedList();
         _paramUsageMap.put(param, retVal);
      }
      return retVal;
   }
   
   // Class variable implementations
   protected static final MOParameterInterface[] EMPTY_PARAM_ARRAY =
      new MOParameterInterface[0];
   
   
   private void _init(MOUIRealm realm,
         MOPositionablePropertyNode paramSetRoot)
   throws MOPropertyParseException
   {
      _realm = realm;
      addParametersFromPropertyNode(paramSetRoot);
      if (_availableList == null) {
         updateAvailableList();
      }
   }
   
   // Member variable implementations
   private HashMap _creatorsByClassName = new HashMap();
   private List _paramList = new ArrayList();
   private Map _paramsByName = new HashMap();
   private Map _paramUsageMap = new HashMap();
   private MOUIRealm _realm;
   private List _availableList;
}
