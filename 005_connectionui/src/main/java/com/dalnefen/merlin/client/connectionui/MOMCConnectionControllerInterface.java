package com.dalnefen.merlin.client.connectionui;

/**
 * Package-private contract between MOMCConnectionUIPlugin and its controller. The plugin calls
 * terminate() once, when the plugin itself terminates, and then drops its reference.
 */
interface MOMCConnectionControllerInterface {
    /** Presents the connection window.<i>See Also:
terminate()</i>*/
    void presentConnectionWindow();

    /** Clears all state and references from this object, so that it can be
cleanly garbage collected.<i>See Also: presentConnectionWindow()</i>*/
    void terminate();
}
