/*
 * Describes an edit category with a numeric identifier, name, colour and active flag. Renaming and
 * recolouring can fail on the connection or be cancelled, but toggling the active flag declares no
 * exceptions.
 */
package com.dalnefen.merlin.core;

import java.awt.Color;

public interface MOMCEditCategoryInterface 
        extends MOMCCancelOperationInterface {

    public long getIdentifier();

    public String getName();
    public void setName(String newName) 
            throws MOMCConnectionException, MOMCCanceledException;

    public boolean isActive();
    public void setActive(boolean active);

    public Color getColor();
    public void setColor(Color newColor)
            throws MOMCConnectionException, MOMCCanceledException;

    public int hashCode();
    public boolean equals(Object other);
}
