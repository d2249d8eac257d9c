package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCCanceledException;
import com.dalnefen.merlin.core.MOMCConnectionException;
import com.dalnefen.merlin.core.MOMCEditCategoryInterface;
import com.dalnefen.merlin.core.MOMCEditInterface;
import com.dalnefen.merlin.core.MOMCRecordInterface;
import com.dalnefen.merlin.core.MOMCUserInfo;

/**
 * Base class for edits attached to a record through an edit manager; edits are equal when their
 * identifiers are equal.
 */
abstract class MOMerEdit
    extends MOMerCancelableObject
    implements MOMCEditInterface
{

//  I N S T A N C E   I N I T I A L I Z A T I O N


    /**
    * Initializes a new instance for the specified edit manager.
    */
    public MOMerEdit(MOMerEditManager editManager)
    {
        super(editManager.connection());
        _init(editManager);
    }
    

 //  A B S T R A C T   M E T H O D S


    /**
    * Subclasses override to return the Java subclass of MOMCEditInterface that 
    * this class implements, which can serve as the class handle for that 
    * class for matching, selecting or identification purposes.
    */
    public abstract Class getTypeOfEdit();
    

///  P R O P E R T Y   A C C E S S


    public MOMerEditManager editManager()
    {
        return _editManager;
    }
    
    
//  I M P L E M E N T S   MOMCEditInterface
    
    
    /** Returns the parent record for this edit, as held by the edit manager.
      */
    public MOMCRecordInterface record() 
    {
        return editManager().record();
    }

    
    public abstract int getIdentifier();

    
    /** Returns the edit category for this edit.
      */
    public abstract MOMCEditCategoryInterface getEditCategory();


    /** Clears the edit manager's cached edits of this edit's type.
      */
    public void setEditCategory(MOMCEditCategoryInterface category)
    throws MOMCConnectionException, MOMCCanceledException
    {
        editManager().clearCachedEditsOfType(getTypeOfEdit());
    }


    public abstract MOMCUserInfo getUser();


    public abstract void setUser(MOMCUserInfo user)
    throws MOMCConnectionException, MOMCCanceledException;

    
    /**
     * Matches equals, which compares identifiers only, so equal edits share a hash code.
     */
    public int hashCode()
    {
        return getIdentifier();
    }
       
    public boolean equals(Object other)
    {
        boolean retVal = (this == other);
        // Any MOMCEditInterface with the same identifier counts as equal, whatever its edit type
        // or record.
        if (!retVal && MOMCEditInterface.class.isInstance(other) )
        {
            retVal = getIdentifier() == ((MOMCEditInterface)other).getIdentifier();
        }
        
        return retVal;
    }
    
    
//  P R I V A T E   M E T H O D S 


    /**
    * Performs initialization tasks for an instance of MOMerEdit.
    */
    private void _init(MOMerEditManager editManager)
    {
        _editManager = editManager;
    }
   
    
    
//  P R I V A T E   D A T A 

    
    private MOMerEditManager _editManager;

}
