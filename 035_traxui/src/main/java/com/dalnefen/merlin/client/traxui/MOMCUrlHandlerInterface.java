package com.dalnefen.merlin.client.traxui;

import java.net.URL;

/**
 * Lets the panel hand off links to whatever code opens a browser.
 */
public interface MOMCUrlHandlerInterface
{
   /** Opens the given URL in a browser. */
   void openURLInBrowser( URL url );
}
