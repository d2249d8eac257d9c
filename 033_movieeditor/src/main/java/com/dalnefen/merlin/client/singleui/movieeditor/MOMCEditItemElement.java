/*
 * A typed read-only view over a Map describing one edit item, read under fixed string keys. Times
 * are stored as Numbers and returned as new MOMCTimeCode objects, and the in point is the edit
 * time. Equality and hash code defer to the wrapped Map.
 */
package com.dalnefen.merlin.client.singleui.movieeditor;

import com.dalnefen.merlin.core.MOMCEditCategoryInterface;
import com.dalnefen.merlin.core.MOMCTimeCode;
import com.dalnefen.merlin.core.MOMCTimeCodeInterface;

import java.util.Map;

public class MOMCEditItemElement
{
    public MOMCEditItemElement(Map element) {
        super();
        
        _element = element;
        // Rejecting null here lets every getter use the Map without checks.
        if (_element == null) {
            throw new IllegalArgumentException("The given element cannot be null.");
        }
    }

    public Map getElement() {
        return _element;
    }
    
    public MOMCEditCategoryInterface getEditCategory() {
        return (MOMCEditCategoryInterface) getElement().get("CATEGORY");
    }

    public MOMCTimeCodeInterface getEditTime() {
        // A missing key gives null; any Number is narrowed to float before it becomes a time code.
        Number timeObj = (Number) getElement().get("EDITTIME");
        if (timeObj != null) {
            return new MOMCTimeCode( timeObj.floatValue() );
        } else {
            return null;
        }
    }

    public MOMCTimeCodeInterface getInPoint() {
        // The in point is the edit time, built as a new object on each call.
        return getEditTime();
    }

    public MOMCTimeCodeInterface getOutPoint() {
        Number timeObj = (Number) getElement().get("OUTPOINT");
        if (timeObj != null) {
            return new MOMCTimeCode( timeObj.floatValue() );
        } else {
            return null;
        }
    }

    public String getTitle() {
        return (String) getElement().get("TITLE");
    }

    public String getAnnotation() {
        return (String) getElement().get("ANNOTATION");
    }

    public int hashCode() {
        // Mutating the Map changes this hash, so a wrapper used as a hash key must not have its
        // Map changed.
        return getElement().hashCode();
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (! (other instanceof MOMCEditItemElement)) {
            return false;
        }

        Map thisElement = getElement();
        Map otherElement = ((MOMCEditItemElement) other).getElement();

        // Two wrappers are equal whenever their Maps are equal under Map.equals, even if they are
        // distinct objects.
        return thisElement.equals(otherElement);
    }
    
    private Map _element;
}
