/*
 * Base class for metadata configuration objects that keep their state as string entries in a
 * property node: a display name, an order weight and a validity flag. Each setter writes only when
 * the value changes, then marks the object dirty if that key is in the valid-properties list,
 * which subclasses extend. Equality compares the property nodes, hash codes use only the node's
 * name, and ordering uses the order weight. The copy constructor copies the node's name, every
 * entry and the dirty flag.
 */
package com.dalnefen.merlin.client.metadata;

import com.dalnefen.util.MOPropertyNode;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class MOMCMetadataConfig implements Comparable {
/* statics */

  public static final String DISPLAY_NAME_PROP = "name";
  public static final String IS_VALID_PROP = "isValid";
  public static final String ORDER_WEIGHT_PROP = "orderWeight";


/* members */

  private boolean _dirty;
  private MOPropertyNode _property;
  /**
   * Built lazily by getValidPropertiesList, where subclasses add their own keys.
   */
  private LinkedList _validProperties; //list of valid propertyKeys


/* constructors */

  public MOMCMetadataConfig() {
    super();
    // A new node is named by the current time in hex, so 1000 ms gives "3e8", and two objects made
    // in the same millisecond get the same name.
    long time = System.currentTimeMillis();
    MOPropertyNode property = new MOPropertyNode(Long.toHexString (time));
    this._init (property);
  } //default constructor

  public MOMCMetadataConfig(MOPropertyNode property) {
    super();
    this._init(property);
  } //constructor()


/* accessors */

  public MOPropertyNode property() {
    return this._property;
  } //property()


/* public */

  public String[] getValidPropertyKeys() {
    // getValidPropertiesList runs before the array argument is evaluated, so the list already
    // exists when its size is read.
    return (String[])this.getValidPropertiesList().toArray
      (new String[this._validProperties.size()]);
  } //getValidPropertyKeys()
  public boolean hasDisplayName() {
    boolean retVal = (this.property().get(DISPLAY_NAME_PROP) != null);
    return retVal;
  } //hasDisplayName()
  public String displayName() {
    String retVal = this.property().get(DISPLAY_NAME_PROP);
    if (retVal == null) {
      // Falls back to the subclass's defaultName when no name entry exists; hasDisplayName tells
      // the two cases apart.
      retVal = this.defaultName();
    }
    return retVal;
  } //displayName()
  public void setDisplayName(String name) {
    // Compares against the effective name, so setting a name equal to defaultName on an unnamed
    // object stores nothing and leaves it unnamed.
    String oldName = this.displayName();
    if ( (oldName == null) ||
         !oldName.equals(name) ) {
      if (name != null) {
        this.property().put (DISPLAY_NAME_PROP, name);
      } else {
        this.property().put (DISPLAY_NAME_PROP, null); //remove it
      }
      this.setDirtyIfValidProperty (DISPLAY_NAME_PROP, true);
    }
  } //setDisplayName()
  public int orderWeight() {
    int retVal = -1; //default (no weight enforced)
    String weight = this.property().get (ORDER_WEIGHT_PROP);
    if (weight != null) {
      try {
        // Text that does not parse, such as "x", is printed and leaves -1, the same result as
        // having no weight.
        retVal = Integer.valueOf (weight);
      } catch (NumberFormatException nfe) {
        nfe.printStackTrace (); //DEBUG
      }
    }
    return retVal;
  } //orderWeight()
  public void setOrderWeight(int weight) {
    // Only -1 matches an unset weight: setting -5 on an unset object still writes the removal and
    // marks the object dirty.
    if (weight != this.orderWeight () ) {
      if (weight >= 0) {
        this.property().put (ORDER_WEIGHT_PROP,
          new Integer(weight).toString() );
      } else { //set it to default (do not enforce weight)
        this.property().put (ORDER_WEIGHT_PROP, null); //remove it
      }
      this.setDirtyIfValidProperty (ORDER_WEIGHT_PROP, true);
    }
  } //setOrderWeight()
  public boolean isValid() {
    boolean retVal = true; //default
    String value = this.property().get (IS_VALID_PROP);
    if (value != null) {
      // Boolean.valueOf gives true only for "true", ignoring case; any other stored text reads as
      // false, while a missing entry reads as true.
      retVal = Boolean.valueOf(value);
    }
    return retVal;
  } //isValid()
  public void setValid(boolean flag) {
    if (flag != this.isValid()) {
      this.property().put (IS_VALID_PROP, new Boolean(flag).toString() );
      this.setDirtyIfValidProperty (IS_VALID_PROP, true);
    }
  } //setValid()
  public boolean isDirty() {
    return this._dirty;
  } //isDirty()
  public void setDirty(boolean flag) {
    this._dirty = flag;
  } //setDirty()


/* comparable interface */

  public int compareTo(Object other) {
    int retVal = -1; //default --
    // Returns -1 for null and for any object that is not an instance of this object's class.
    if ( (other != null) &&
         this.getClass().isInstance(other) ) {
      int weight = this.orderWeight();
      if (weight >= 0) { //this weight enforced
        int otherWeight = ((MOMCMetadataConfig)other).orderWeight();
        // Weighted against weighted gives the difference, so 3 and 5 give -2; weighted against
        // unweighted leaves -1, so weighted objects come first.
        if (otherWeight >= 0) //only care if other also enforced
          retVal = weight - otherWeight;
      } else { //no weight enforced
        // An unweighted object always reports itself greater, whatever the other object is.
        retVal = 1;
      }
    }    
    return retVal;
  } //compareTo()


/* overrides */

  ///compares the underlying property nodes
  public boolean equalsWithDeepCompare(Object other) {
    boolean retVal = this == other;
    if ( !retVal &&
         (other instanceof MOMCMetadataConfig) ) {
      MOMCMetadataConfig otherConfig = (MOMCMetadataConfig)other;
      // Relies on the property node's own equals, so configs of different subclasses with equal
      // nodes count as equal.
      return this.property().equals (otherConfig.property());
    }
    return retVal;
  } //equalsWithDeepCompare()
  public boolean equals(Object other) {
    return this.equalsWithDeepCompare(other);
  } //equals()
  public int hashCode() {
	// Uses only the node's name, not its entries.
	return this.property().name().hashCode();
  } //hashCode()


/* protected */

  ///NOTE: copy constructor; copies all property entries
  protected MOMCMetadataConfig (MOMCMetadataConfig copyFrom) {
	MOPropertyNode otherProp = copyFrom.property();
    // The dirty flag is copied too, so a copy of a changed config is still dirty; _validProperties
    // stays null and is rebuilt on first use.
    this._dirty = copyFrom.isDirty();
	this._property = new MOPropertyNode (otherProp.name());
	Iterator iter = otherProp.keySet().iterator();
	while (iter.hasNext()) {
	  String key = (String) iter.next();
	  this._property.put (key, otherProp.get(key));
	}
  } //default copy constructor


  ///NOTE: subclasses should override this to add own valid property keys
  protected List getValidPropertiesList() {
    if (this._validProperties == null) {
      this._validProperties = new LinkedList();
      this._validProperties.add (DISPLAY_NAME_PROP);
      this._validProperties.add (ORDER_WEIGHT_PROP);
      this._validProperties.add (IS_VALID_PROP);
    }
    return this._validProperties;
  } //getValidPropertiesList()
  protected abstract String defaultName();
  protected void setDirtyIfValidProperty(
    String propName, boolean dirtyFlag) {
    // Keys outside the list change the node without marking the object dirty.
    if (this.getValidPropertiesList().indexOf (propName) >= 0) {
      this.setDirty (dirtyFlag);
    }
  } //setDirtyIfValidProperty()


/* private */

  private void _init(MOPropertyNode node) {
    this._property = node;
  } //_init()


} //MOMCMetadataConfig
