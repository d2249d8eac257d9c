// Small replacement for the unavailable commercial spelling library (com.wintertree.ssce):
// only what the spell-check plugin uses, written from its calls.
package com.wintertree.ssce;

/**
 * The comparator the plugin hands to SpellingSession.suggest when it is given none; suggest is
 * refused with the licence, so nothing is compared.
 */
public class TypographicalComparator implements WordComparator
{
	public TypographicalComparator()
	{
	}
}
