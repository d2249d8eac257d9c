/*
 * Update step passed by value over RMI: a command name and its argument strings.
 */
package com.dalnefen.updater;

import java.io.Serializable;

public interface MORmiUpdateActionInterface extends Serializable {
    public String   getCommand();
    public String[] getArguments();
}
