package com.dalnefen.merlin.client.views;

import com.dalnefen.app.MOUIRealm;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.tree.DefaultTreeModel;

/**
 * Keeps the identifiers of the expanded nodes of a collections tree in a preferences node, under
 * EXPANDED_NODE_IDS_PROP, as a comma-delimited list of decimal identifiers in the order the nodes
 * were expanded (e.g. "12,40,41"). Parents are normally expanded before their children, so the
 * stored order lets a restore open each parent before its children.
 * <p>
 * The list is read once, when the state is created, and written back on every change. Without a
 * preferences node the state is only kept in memory.
 */
public class MOMCCollectionsTreeExpandedState implements MOMCCollectionsTreeExpandedStateInterface
{
	public static final String EXPANDED_NODE_IDS_PROP = "expandedNodeIDs";

	private static final String ID_DELIMITER = ",";

	/* ----------------------- constructors ------------------------------ */

	public MOMCCollectionsTreeExpandedState(MOUIRealm uiRealm, DefaultTreeModel treeModel, Preferences prefsNode)
	{
		_init(uiRealm, treeModel, prefsNode);
	}

	/* ----------------------- accessors ------------------------------ */

	public MOUIRealm uiRealm()
	{
		return _realm;
	}

	public Preferences getPreferences()
	{
		return _prefsNode;
	}

	/* ----------------------- MOMCCollectionsTreeExpandedStateInterface ------------------------------ */

	public DefaultTreeModel getTreeModel()
	{
		return _treeModel;
	}

	/**
	 * Returns a copy, so callers may add or remove identifiers while walking the array.
	 */
	public synchronized long[] getExpandedNodeIDs()
	{
		long[] retVal = new long[_expandedIDs.size()];
		int i = 0;
		for (Iterator iter = _expandedIDs.iterator(); iter.hasNext(); i++)
			retVal[i] = ((Long)iter.next()).longValue();
		return retVal;
	}

	/**
	 * An identifier already recorded keeps its place in the order.
	 */
	public synchronized void addExpandedNodeID(long nodeID)
	{
		// Only a newly added identifier triggers a write. Adding one already recorded changes
		// neither the order nor the stored value.
		if (_expandedIDs.add(Long.valueOf(nodeID)))
			storeExpandedNodeIDs();
	}

	public synchronized void removeExpandedNodeID(long nodeID)
	{
		if (_expandedIDs.remove(Long.valueOf(nodeID)))
			storeExpandedNodeIDs();
	}

	/* ---------------------- protected methods --------------------------- */

	/**
	 * Reads the stored list. Tokens that are not numbers are skipped, so a damaged value loses
	 * only the bad entries.
	 */
	protected void loadExpandedNodeIDs()
	{
		Preferences prefs = getPreferences();
		if (prefs == null)
			return;

		String idList = prefs.get(EXPANDED_NODE_IDS_PROP, null);
		if (idList == null)
			return;

		StringTokenizer tokenizer = new StringTokenizer(idList, ID_DELIMITER);
		while (tokenizer.hasMoreTokens())
		{
			// Trimming lets entries such as " 40" parse. StringTokenizer treats consecutive
			// delimiters as one, so "12,,40" gives no empty token.
			String token = tokenizer.nextToken().trim();
			try
			{
				_expandedIDs.add(Long.valueOf(token));
			}
			catch (NumberFormatException nfe)
			{
				// skip the damaged entry
			}
		}
	}

	/**
	 * Writes the list back; an empty list removes the key. A preferences value is limited to
	 * Preferences.MAX_VALUE_LENGTH characters, so when the list grows past it the oldest
	 * identifiers are dropped from the state until it fits.
	 */
	protected void storeExpandedNodeIDs()
	{
		Preferences prefs = getPreferences();
		if (prefs == null)
			return;

		String idList = _createIDList();
		// Each pass drops the oldest identifier from the state itself, not only from the stored
		// value, so getExpandedNodeIDs no longer returns it either. The isEmpty test ends the loop
		// even if the list cannot be made to fit.
		while (idList.length() > Preferences.MAX_VALUE_LENGTH && !_expandedIDs.isEmpty())
		{
			Iterator iter = _expandedIDs.iterator();
			iter.next();
			iter.remove();
			idList = _createIDList();
		}

		// Removing the key, instead of storing "", makes a later load read null and start with no
		// identifiers.
		if (idList.length() == 0)
			prefs.remove(EXPANDED_NODE_IDS_PROP);
		else
			prefs.put(EXPANDED_NODE_IDS_PROP, idList);
	}

	/* ---------------------- private methods --------------------------- */

	private String _createIDList()
	{
		StringBuffer retVal = new StringBuffer();
		for (Iterator iter = _expandedIDs.iterator(); iter.hasNext();)
		{
			// A delimiter goes before every identifier but the first, so identifiers 12, 40, 41
			// give "12,40,41".
			if (retVal.length() > 0)
				retVal.append(ID_DELIMITER);
			retVal.append(iter.next());
		}
		return retVal.toString();
	}

	private void _init(MOUIRealm uiRealm, DefaultTreeModel treeModel, Preferences prefsNode)
	{
		_realm = uiRealm;
		_treeModel = treeModel;
		_prefsNode = prefsNode;
		// This runs last because loading reads the preferences node through getPreferences().
		loadExpandedNodeIDs();
	}

	/* ------------------ private instance variables ------------------------ */

	private MOUIRealm _realm;
	private DefaultTreeModel _treeModel;
	private Preferences _prefsNode;
	/** Long identifiers in the order they were expanded. */
	private LinkedHashSet _expandedIDs = new LinkedHashSet();
}
