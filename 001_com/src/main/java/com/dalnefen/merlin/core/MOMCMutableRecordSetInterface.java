/*
 * A record set whose fetch direction and size can also be set.
 */
package com.dalnefen.merlin.core;

public interface MOMCMutableRecordSetInterface extends MOMCRecordSetInterface {

    public void setFetchDirection(int direction);

    public void setSize(Number size);


}
