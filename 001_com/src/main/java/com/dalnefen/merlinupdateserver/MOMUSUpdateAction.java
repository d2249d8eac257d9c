/*
 * Serializable update step made of a command and its argument strings, implementing the RMI action
 * interface. A null argument array is replaced by an empty one, so getArguments never returns
 * null.
 */
package com.dalnefen.merlinupdateserver;

import com.dalnefen.updater.MORmiUpdateActionInterface;

public class MOMUSUpdateAction implements MORmiUpdateActionInterface {
    public MOMUSUpdateAction(String command, String[] args) {
        _init(command, args);
    }

    public String getCommand()
    {
        return _command;
    }

    public String[] getArguments()
    {
        return _args;
    }

    protected void finalize() throws Throwable
    {
        super.finalize();
    }

    private void _init(String command, String[] args)
    {
        if (args == null) {
            args = new String[0];
        }
        _command = command;
        _args = args;
    }

    private String   _command;
    private String[] _args;
}
