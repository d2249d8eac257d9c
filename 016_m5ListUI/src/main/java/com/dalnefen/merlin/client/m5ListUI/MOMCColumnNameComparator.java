/*
 * Orders objects case-insensitively by their toString text, lowercasing both sides before a plain
 * String comparison, so "apple" sorts before "Banana".
 */
package com.dalnefen.merlin.client.m5ListUI;

import java.util.Comparator;

public class MOMCColumnNameComparator
	implements Comparator {
	
	public int compare(Object first, Object second) {
	
		int retVal = -1;
		
		if (first != null) {
			String secondStr = null;
			
			if (second != null) {
				secondStr = second.toString().toLowerCase();
			}
			if (secondStr != null) {
				String firstStr = first.toString().toLowerCase();
				retVal = firstStr.compareTo(secondStr);
			}
		} else {
			retVal = 1;
		}
		return retVal;
	}
}
