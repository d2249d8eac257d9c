package com.dalnefen.merlin.core;

/**
 * Base for objects identified by a name; equality and hash code follow the name when one is set.
 */
public class MOMCNamedObject {

/************************************************************/

  /**
   * <!-- MOMCNamedObject -->
   *  Constructs an arbitrary named object.
   * <!-- /MOMCNamedObject -->
   *
   * @param name an arbitrary name
   */
  public MOMCNamedObject(String name) {
    _init(name);
  }

/************************************************************/

  /**
   * <!-- getName -->
   *  Returns the name of the object.
   * <!-- /getName -->
   *
   * @return the name of the object
   */
  public String getName() {
    return _name;
  }

/************************************************************/

  /**
   * <!-- hashCode -->
   *  The hashCode returned will be the same as that generated
   *  for the object's name, if known.  If a name has not been
   *  specified the SuperClass hashCode will be returned.
   * <!-- /hashCode -->
   *
   * @return the hashCode representing this object
   */
  public int hashCode() {
    int retVal;

    // A null name falls back to identity hashing, yet equals treats two null-named objects as
    // equal, so such objects can be equal while their hash codes differ.
    if( _name != null )
      retVal = _name.hashCode();
    else
      retVal = super.hashCode();

    return retVal;
  }

/************************************************************/

  /**
   * <!-- isEqual -->
   *  Specifies whether two objects are equal.  They are equal if
   *  the SuperClass considers them equal, or if <code>object</code>
   *  is a MOMCNamedObject whose name equals the name of this
   *  object (two null names count as equal).
   * <!-- /isEqual -->
   *
   * @param object the object to compare with this
   * @return true if the object is equal to this instance, else false
   */
  public boolean equals(Object object) {
    boolean retVal = super.equals(object);

    // Any MOMCNamedObject subclass with the same name is equal, regardless of its concrete type.
    if( !retVal && MOMCNamedObject.class.isInstance(object) ) {
      String otherName = ((MOMCNamedObject)object).getName();

      if( _name!=null )
        retVal = _name.equals(otherName);
      else
        retVal = otherName==null;
    }

    return retVal;
  }

/************************************************************/

  public String toString() {
    // Returns null when no name was given.
    return getName();
  }

/************************************************************/

  private void _init(String name) {
    _name = name;
  }

/************************************************************/

  private String _name;
}
