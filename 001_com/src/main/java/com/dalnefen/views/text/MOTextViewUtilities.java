package com.dalnefen.views.text;

import javax.swing.text.Element;

/**
 * Some utility functions for javax.swing.text.View stuff.
 */
public class MOTextViewUtilities {
/**
 * Descends from <code>eInput</code> through the first children as long as the first child is
 * not a leaf, covers the same range as its parent and itself has a first child that is not a
 * leaf. The deepest element reached this way is returned.
 *
 * @param eInput Usually the default root element of a document or another element...
 * @return the paragraph owner element
 */
public static Element getParagraphOwnerElement(Element eInput) {
// Monitoring-Variablen
Element thisParent = eInput;
Element thisChildParent = null;
Element thisChild = null;

// Ends once no first child and first grandchild qualify, so at worst it stops at a leaf or
// childless element. eInput must not be null.
for (;;) {
	if (thisParent.getElementCount() > 0) {
		thisChildParent = thisParent.getElement(0);

		// Nur weiter absteigen, wenn das erste Kind kein Blatt ist, denselben
		// Bereich abdeckt und selbst noch Kinder hat.
		if (!thisChildParent.isLeaf() && _areElementsCoveringSameRange(thisParent, thisChildParent)
				&& thisChildParent.getElementCount() > 0) {
			// A descent step needs two levels: a non-leaf first child covering the same range, and
			// that child's own first child being non-leaf.
			thisChild = thisChildParent.getElement(0);

			// Ein Blatt als Enkel beendet den Abstieg.
			if (thisChild.isLeaf())
				thisChild = null;
		}
	}

	if (thisChild == null)
		return thisParent;

	// Move down one level; the grandchild becomes the next child candidate.
	thisParent = thisChildParent;
	thisChildParent = thisChild;
	thisChild = null;
}
}

/**
 * Checks whether the elements eOwner and eChild are covering the same range.
 * 
 * @param eOwner
 * @param eChild
 * @return true if both are the same element or have equal start and end offsets
 */
private static boolean _areElementsCoveringSameRange(Element eOwner, Element eChild) {
// The same element always covers its own range, even if null.
if (eOwner == eChild) return true;

if ((eOwner == null) || (eChild == null))
	return false;
else
	return ((eOwner.getStartOffset() == eChild.getStartOffset()) && (eOwner.getEndOffset() == eChild.getEndOffset()));
}
}
