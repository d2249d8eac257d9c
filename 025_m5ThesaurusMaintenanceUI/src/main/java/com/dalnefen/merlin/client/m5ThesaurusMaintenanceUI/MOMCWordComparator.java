/*
 * Orders words case-insensitively by comparing the lowercased text of each object, whether it is a
 * String or not. A null word sorts after any non-null word, and two null words compare equal.
 */
package com.dalnefen.merlin.client.m5ThesaurusMaintenanceUI;

import java.util.Comparator;

public class MOMCWordComparator implements Comparator
{

/////////////////////////////
// Comparator Implementation
/////////////////////////////
public int compare(Object o1, Object o2)
{
	int retVal = -1;
	String word1 = _getWordFromObject(o1);
	String word2 = _getWordFromObject(o2);
	// For example, "apple" against "Banana" compares "apple" with "banana" and gives a negative
	// result.
	if (word1 != null)
	{
		if (word2 != null)
			retVal = word1.compareTo(word2);
	}
	else
	{
		if (word2 == null)
			retVal = 0;
		else
			retVal = 1;
	}
		
	return retVal;
}



private String _getWordFromObject(Object obj)
{
	String word = null;
	if (obj instanceof String)
		word = (String)obj;
	else
		word = obj.toString();
	if (word != null)
		word = word.toLowerCase();
	return word;
}
}
