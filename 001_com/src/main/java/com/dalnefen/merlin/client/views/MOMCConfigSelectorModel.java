/*
 * Supplies the combo box entries: an optional current-user key, then an optional server key, then
 * a separator, then the user groups. Group keys are fetched once from the connection's
 * administrator access and cached. Every index lookup is derived from whether each key is null and
 * whether any groups exist. `setSelectedItem` ignores separators, so choosing one leaves the
 * selection unchanged.
 */
package com.dalnefen.merlin.client.views;

import com.dalnefen.merlin.core.MOMCAdministratorAccessInterface;
import com.dalnefen.merlin.core.MOMCConnectionInterface;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JSeparator;

public class MOMCConfigSelectorModel extends AbstractListModel implements ComboBoxModel
{
    public static final int             CURRENT_USER_INDEX =    0;

    private Object _currentUserKey;
    private Object[] _groupKeys;
    private MOMCConnectionInterface _connection;
    private Object _selected;
    /**
     * A single separator instance is returned each time the separator index is asked for.
     */
    private JSeparator _separator;
    private Object _serverwideKey;

    public MOMCConfigSelectorModel(MOMCConnectionInterface connection, Object currentUserKey, Object serverwideKey)
    {
        super();
        _connection = connection;
        _currentUserKey = currentUserKey;
        _serverwideKey = serverwideKey;
        _separator = new JSeparator();
    }

    public MOMCConnectionInterface connection()
    {
        return _connection;
    }

    /**
     * Once this has run, `_groupKeys` is never null again. If there is no admin access, or it
     * returns null, an empty array is cached, and the groups are never requested again.
     */
    public Object[] getGroupKeys()
    {
        if (_groupKeys == null)
        {
            MOMCAdministratorAccessInterface adminAccess = connection().getAdministratorAccess();
            if (adminAccess != null)
            {
                _groupKeys = adminAccess.getAllUserGroups();
            }
        }

        if (_groupKeys == null)
        {
            _groupKeys = new Object[0];
        }

        return _groupKeys;
    }

    public Object getCurrentUserKey()
    {
        return _currentUserKey;
    }

    public int getIndexOfCurrentUser()
    {
        if  (  getCurrentUserKey()  !=  null  )
        {
            return CURRENT_USER_INDEX;
        }

        return - 1;
    }

    public Object getCurrentServerKey() {
        return _serverwideKey;
    }

    /**
     * Follows the user entry when there is one. With a null user key, the server entry moves to
     * index 0, because -1 + 1 is 0.
     */
    public int getIndexOfCurrentServer() {
        if (  getCurrentServerKey()  !=  null  ) {
            return getIndexOfCurrentUser() + 1;
        }
        return -1;
    }

    public int getCountOfConfigGroups()
    {
        return getGroupKeys().length;
    }

    public Object getConfigGroupAtIndex(int index)
    {
        return getGroupKeys()[index];
    }

    /**
     * The result is 0 or 1. A separator exists only when there are groups and at least one key
     * above them, which matches `getIndexOfFirstSeparator`.
     */
    public int getCountOfSeparators()
    {
        int retVal = 0;

        if  (   getCountOfConfigGroups() > 0   )
        {
            if  (   (   getIndexOfCurrentUser() >= 0   )   ||  (   getIndexOfCurrentServer() >= 0   )   )
            {
                retVal = 1;
            }
        }

        return retVal;
    }

    /**
     * The separator sits right after the reserved entries. For example, with both keys set it is
     * at index 2, and with only one key it is at index 1.
     */
    public int getIndexOfFirstSeparator()
    {
        int retVal = -1;
        if  (   getCountOfConfigGroups() > 0   )
        {
            int reservedCount = getCountOfReservedIndices();
            if  (   reservedCount > 0   )
            {
                retVal = reservedCount;
            }
        }
        return retVal;
    }

    /**
     * Example with both keys and 3 groups: index 0 is the user, 1 the server, 2 the separator, and
     * 3 to 5 map to groups 0 to 2 through `index - 3`. With no separator, the offset is -1 + 1 =
     * 0, so group indices pass straight through. An index past the end throws from the array
     * access.
     */
    public Object getElementAt(int index)
    {
        if  (   index == getIndexOfFirstSeparator()   )
        {
            return _separator;
        }

        if  (   index == getIndexOfCurrentUser()   )
        {
            return getCurrentUserKey();
        }

        if  (   index == getIndexOfCurrentServer()   )
        {
            return getCurrentServerKey();
        }

        return getConfigGroupAtIndex(index  -  (  getIndexOfFirstSeparator()  +  1  )   );
    }

    /**
     * Example: both keys and 3 groups give 1 + 3 + 2 = 6. Both keys and no groups give 0 + 0 + 2 =
     * 2.
     */
    public int getSize()
    {
        return getCountOfSeparators() + getCountOfConfigGroups() + getCountOfReservedIndices();
    }

    public Object getSelectedItem()
    {
        return _selected;
    }

    public void setSelectedItem(Object item)
    {
        if  (    !  JSeparator.class.isInstance(item)   )
        {
            _selected  =  item;
        }
    }

    /**
     * Counts the non-null keys, so the result is 0, 1 or 2.
     */
    protected int getCountOfReservedIndices()
    {
        int reservedCount = 0;

        if  (  getIndexOfCurrentUser()  >=  0  )
        {
            reservedCount  +=  1;
        }

        if  (  getIndexOfCurrentServer()  >=  0  ) {
            reservedCount  +=  1;
        }

        return reservedCount;
    }
}
