package com.dalnefen.app;

import java.net.URL;

/**
 * An interface for classes that can create new documents.
 */

public interface MODocFactoryInterface
{
  /**
   * Method to create a new document of given type.
   */
  public MOUIRealm newDocumentOfType(String type, String name, URL location, MOUIRealm parentUIRealm);
}
