/*
 * Wraps each rule the base style sheet returns in a cached mutable style keyed by rule name, so
 * attributes added to a rule are kept in a sheet-wide map and outlive later refreshes of that
 * rule. Both getRule methods pass the base result to getMutableRuleForRule, which creates or
 * refreshes the wrapper. The wrapper's addAttribute and removeAttribute write to
 * _storedAttributesByKey, and its getAttribute reads that map from the most specific rule name
 * down to the most general before falling back to its own copied attributes. Access to the maps is
 * synchronized, with both rule maps under the lock of _rulesByElement.
 */
package com.dalnefen.util;

import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
 * A {@link StyleSheet} whose rules can be changed. Attributes set on a rule
 * are stored by rule name and are also seen by the more specific rules whose
 * names extend that name with further space-separated selectors.
 */
public class MOMutableStyleSheet
	extends StyleSheet
{
	public MOMutableStyleSheet()
	{
		_init();
	} // ctor
	
	/***************
	 * Public Methods
	 * ***************/
	
	public Style getRule(HTML.Tag t, Element e)
	{ return(getMutableRuleForRule(super.getRule(t, e))); }

	public Style getRule(String rule)
	{ return(getMutableRuleForRule(super.getRule(rule))); }

	/***************
	 * Protected Methods
	 * ***************/

	protected Style getMutableRuleForRule(Style immutableRule)
	{
		MutableStyle retVal = null;
		
		synchronized(_rulesByElement) {
			String name = immutableRule.getName();
	
			retVal = (MutableStyle)_rulesByElement.get(name);
			// A wrapper is refreshed when the base sheet hands back a rule not equal to the one
			// last seen for that name; the same wrapper object is reused, so callers already
			// holding it see the new base attributes.
			if(retVal == null || !immutableRule.equals(_recentImmutableRulesByName.get(name))) {
				if(retVal == null) {
					retVal = new MutableStyle(immutableRule);
				} else {
					retVal.setImmutableRule(immutableRule);
				}
				_rulesByElement.put(name, retVal);
				_recentImmutableRulesByName.put(name, immutableRule);
			}
		}
		
		return(retVal);
	} // getMutableRuleForRule()
	
	/***************
	 * Private Methods
	 * ***************/
	
	private void _init()
	{
		
	} // _init()
	
	private Object _getMutableAttribute(_AttributeKey key)
	{
		Object obj;
		
		synchronized(_storedAttributesByKey) {
			obj = _storedAttributesByKey.get(key);
		}
		
		return(obj);
	} // _getMutableAttribute()
	
	/**
	 * A null value removes the key, so removeAttribute on a wrapper becomes a deletion here rather
	 * than a stored null.
	 */
	private void _storeMutableAttribute(_AttributeKey key, Object value)
	{
		synchronized(_storedAttributesByKey) {
			if(value != null) {
				_storedAttributesByKey.put(key, value);
			} else {
				_storedAttributesByKey.remove(key);
			}
		}
	} // _storeMutableAttribute()
	
	/***************
	 * Private Types
	 * ***************/
	
	private class MutableStyle
		extends StyleContext.NamedStyle
	{
		public MutableStyle(Style immutableRule)
		{
			super();
			_init(immutableRule);
		} // MutableStyle()
		
		/***************
		 * Overridden Methods
		 * ***************/
		
		public void addAttribute(Object key, Object value)
		{ 
			// Writes go both to the shared map under this rule's own name and to the local
			// attribute set; getAttribute prefers the shared map.
			String name = getName();
			
			//
			// Only specific rule names are stored!
			if(name != null) MOMutableStyleSheet.this._storeMutableAttribute(new _AttributeKey(name, key), value);
			super.addAttribute(key, value);
		} // addAttribute()
		
		public Object getAttribute(Object attrName)
		{
			Object retVal = null;
			String[] rules = _getRuleHierarchy();
			
			//
			// Walk the hierarchy looking for values...
			if(rules != null) {
				// For the rule "div p.note" the search order is "div p.note" then "div", so a
				// value added to "div" is seen by the more specific rule unless that rule stored
				// its own.
				for(int i=0; retVal == null && i<rules.length; i++) {
					retVal = MOMutableStyleSheet.this._getMutableAttribute(new _AttributeKey(rules[i], attrName));
				}
			}
			
			//
			// Try to retrieve as a regular attribute if we couldn't cache it.
			if(retVal == null) retVal = super.getAttribute(attrName);
			
			return(retVal);
		} // getAttribute()
		
		public void removeAttribute(Object key)
		{ 
			String name = getName();
			
			//
			// Only specific rule names are stored!
			if(name != null) MOMutableStyleSheet.this._storeMutableAttribute(new _AttributeKey(name, key), null);
			super.removeAttribute(key);
		} // removeAttribute()
	
		/**
		 * Removes only the locally copied attributes; values in the shared map are kept, which is
		 * what lets them survive setImmutableRule.
		 */
		public void clear()
		{
			synchronized(this) {
				super.removeAttributes(super.getAttributeNames());
			}
		} // clear()
		
		public void setImmutableRule(Style immutableRule)
		{
			synchronized(this) {
				//
				// Release any existing attributes.
				clear();
				
				_immutableRule = immutableRule;
				if(immutableRule != null) {
					super.addAttributes(immutableRule);
				}
			}
		} // setImmutableRule()
		
		public String getName()
		{ return(_name); }
		
		public void setName(String name)
		{
			_name = name;
			
			synchronized(this) {
				_specificToGeneralRules = _createSpecificToGeneralRules(getName());
			}
		} // setName()
		
		/***************
		 * Private Methods
		 * ***************/
		
		private String[] _createSpecificToGeneralRules(String name)
		{
			LinkedList rules = new LinkedList();
			
			if(name != null) {
				int spaceIndex;
				
				// Each pass adds the current name, then cuts it at its last space; for example "a
				// b c" gives ["a b c", "a b", "a"], a name without spaces gives one entry, and
				// null gives an empty array.
				do {
					rules.add(name);
					
					spaceIndex = name.lastIndexOf(' ');
					if(spaceIndex >= 0) name = name.substring(0,spaceIndex);
				} while(spaceIndex >= 0);
			}
			
			return((String[])rules.toArray(new String[rules.size()]));
		} // _createSpecificToGeneralRules
		
		private String[] _getRuleHierarchy()
		{ return(_specificToGeneralRules); }
		
		private void _init(Style immutableRule)
		{
			// The name is still null while the base attributes are copied in, and the copy goes
			// through super.addAttributes, so none of the base rule's values land in the shared
			// map.
			setImmutableRule(immutableRule);
			setName(immutableRule.getName());
		} // _init()
		
		/***************
		 * Private Members
		 * ***************/
		
		private HashMap _attrByName = new HashMap();
		private Style _immutableRule;
		private String _name;
		private String[] _specificToGeneralRules;
	} // class MutableStyle
	
	private static class _AttributeKey
	{
		public _AttributeKey(String name, Object attrName)
		{
			_name = name;
			_attr = attrName;
		} // _AttributeKey()
	
		/***************
		 * Public Methods
		 * ***************/
		
		public String getName()
		{ return(_name); }
		
		public Object getAttribute()
		{ return(_attr); }
		
		/***************
		 * Overridden Methods
		 * ***************/
		
		public int hashCode()
		{ return(getName().hashCode() ^ getAttribute().hashCode()); }
		
		/**
		 * Keys match on rule name and attribute key together, consistent with hashCode, so the
		 * same attribute under two rule names is stored twice.
		 */
		public boolean equals(Object other)
		{
			boolean retVal = (other == this);
			
			if(!retVal && _AttributeKey.class.isInstance(other)) {
				_AttributeKey oAttr = (_AttributeKey)other;
				
				retVal = getName().equals(oAttr.getName()) && getAttribute().equals(oAttr.getAttribute());
			}
			
			return(retVal);
		} // equals()
	
		/***************
		 * Private Members
		 * ***************/
		
		private String _name;
		private Object _attr;
	} // class _AttributeKey
	
	/***************
	 * Private Members
	 * ***************/
	
	private HashMap _recentImmutableRulesByName = new HashMap(10);
	private HashMap _rulesByElement = new HashMap(10);	
	private HashMap _storedAttributesByKey = new HashMap();
}
