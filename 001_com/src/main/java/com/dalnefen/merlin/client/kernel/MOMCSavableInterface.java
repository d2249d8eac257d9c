package com.dalnefen.merlin.client.kernel;

import java.util.Map;

/**
  * Interface for responding to save requests posted by <code>MOMCSaveController</code> instances.
  * @see MOMCSaveController
  * @see MOMCDirtyMarkController
  */

public interface MOMCSavableInterface {

	/**
	  * Option key in <code>Map</code> passed as the only argument to <code>save</code>.
	  * Controls whether save operation is performed asynchronously.
	  * @see #save
	  */
	public static final String ASYNC_OPT = "async";

	/**
	  * Indicate whether the object can be saved.  This is typically called prior to attempting a save.
	  * If false is returned, the save should not occur.
	  * @see #save
	  */
	public boolean canSave();

	/**
	  * Save the object, if possible.
	  * @see #canSave
	  */
	public void save(Map options) throws Exception;

	/**
	  * The receiver must implement this method according to the the <code>equals</code>
	  * contract (see <code>Object</code>).  Two <code>MOMCSavableInterface</code> objects
	  * that do not have the same <code>hashCode()</code> and the <code>equals()</code> method
	  * returns true, will not function properly when collected in a set such as
	  * <code>HashSet</code> or a map such as <code>HashMap</code>.  Since objects are not
	  * removed from the <code>MOMCSaveController</code> instances until processing of a save
	  * has occurred, not having the correct <code>hashCode</code> behavior could result in
	  * a scenario where equal objects are processed in different operations.  This is most
	  * likely what you don't want.
	  */
	public int hashCode();

	/**
	  * The receiver must implement this method according to the the <code>equals</code>
	  * contract (see <code>Object</code>).  Two <code>MOMCSavableInterface</code> objects
	  * that do not have the same <code>hashCode()</code> and the <code>equals()</code> method
	  * returns true, will not function properly when collected in a set such as
	  * <code>HashSet</code> or a map such as <code>HashMap</code>.  Since objects are not
	  * removed from the <code>MOMCSaveController</code> instances until processing of a save
	  * has occurred, not having the correct <code>equals</code> behavior could result in
	  * a scenario where equal objects are processed in different operations.  This is most
	  * likely what you don't want.
	  * @param other Another object that has an implementation <code>Object.equals()</code>.  Must
	  * be non-null.
	  */
	public boolean equals(Object other);
	

}
