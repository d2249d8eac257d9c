package com.dalnefen.merlin.client.views;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
	MOMCOneToManyPreferences is a class that uses a root Preferences object
	to store a set of collection nodes. Each collection node is a child of
	the root, identified by a unique identifier derived from the collection's
	name, and stores that name under NAME_KEY.
*/
public class MOMCOneToManyPreferences
{
	public static final String NAME_KEY = "name";
	
	/**
		Create an MOMCOneToManyPreferences instance using the specified
		preferences node as its root.
		@param Preferences The root node for the hierarchy setup by the
			receiving MOMCOneToManyPreferences.
	*/
	public MOMCOneToManyPreferences(Preferences collectionRoot)
	{
		_init(collectionRoot);
	}
	
	/**
		Returns the root that represents the top of the
		preferences tree for the one-to-many relationships contained
		by the receiver.
		@return Preferences The collection root node.
	*/
	public Preferences getCollectionRoot()
	{
		return _collectionRoot;
	}
	
	/**
		Gets an array of all existing collection nodes.
		@return Preferences[] The collection nodes.
	*/
	public Preferences[] getCollectionNodes()
	{
		try
		{
			Preferences prefs = getCollectionRoot();
			// Only direct children of the root are returned. A failure reading the store gives an
			// empty array.
			String[] childrenNames = prefs.childrenNames();
			Preferences[] retVal = new Preferences[childrenNames.length];
			for (int i = 0; i < childrenNames.length; i++)
				retVal[i] = prefs.node(childrenNames[i]);
			return retVal;
		}
		catch (BackingStoreException bse)
		{
			bse.printStackTrace();
		}
		return new Preferences[0];
	}
	
	/**
		Creates a collection node with the specified name. A node whose name
		matches case-insensitively is reused.
		@return Preferences The collection node. Returns null if a failure
			has occurred during the node construction/storage process. 
	*/
	public Preferences createCollectionNodeWithName(String name)
	{
		Preferences retVal = null;
		Preferences prefs = getCollectionRoot();
		// Names that differ only in case map to the same node, so that node is reused and its
		// stored name is overwritten.
		String identifier = uniqueIdentifierForNodeName(name).toString();
		try
		{ 
			Preferences newNode = prefs.node(identifier);
			newNode.put(NAME_KEY, name);
			// Flushed so the node and name are persisted right away. A failure returns null.
			newNode.flush();
			retVal = newNode;
		}
		catch (BackingStoreException bse)
		{
			bse.printStackTrace();
		}
		return retVal;
	}
		
	/**
		Delete an existing collection node.
		@param Preferences An existing collection node.
	*/
	public void deleteCollectionNode(Preferences node)
	{
		Preferences prefs = getCollectionRoot();
		try
		{
			node.removeNode();
			// The root is flushed so the removal is persisted.
			prefs.flush();
		}
		catch (BackingStoreException bse)
		{
			bse.printStackTrace();
		}
	}
		
	/**
		uniqueIdentifierForNodeName is used to obtain a string that may be used
		as an identifier for the named node in the collection root. Starting from
		the hash code of the lower-cased name, the identifier is incremented until
		it refers to a node that has no name or whose name matches the given name
		case-insensitively.
		
		@param String The soon-to-be name of the node identified by this unique identifier.
		@return Object A unique identifier.
	*/
	public Object uniqueIdentifierForNodeName(String name)
	{
		Preferences prefs = getCollectionRoot();
		// The start is the lower-cased hash. If the node at hash h holds another name, h+1 is
		// tried, then h+2, and so on. Preferences.node creates each probed node that is absent.
		int hashCode = name.toLowerCase().hashCode();
		Object retVal = null;
		boolean notUnique = false;
		do
		{
			notUnique = false;
			retVal = new Integer(hashCode).toString();
			Preferences node = prefs.node(retVal.toString());
			String otherName = node.get(NAME_KEY, null);
			if (otherName != null)
				if (!otherName.equalsIgnoreCase(name))
				{
					notUnique = true;
					hashCode++;
				}
		} while (notUnique); 
		return retVal;
	}
				
	private void _init(Preferences collectionRoot)
	{		
		_collectionRoot = collectionRoot;
	}
	
	private Preferences _collectionRoot;
}
