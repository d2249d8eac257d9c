package com.dalnefen.app;

/**
 ** Defined to easily access a specified URL.
 **/
public interface MOUrlSpecifierInterface
{
  /**
   ** A specified URL
   **
   ** @return URL
   **/
  public String specifiedURL();
}
