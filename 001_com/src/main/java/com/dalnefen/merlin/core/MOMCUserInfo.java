package com.dalnefen.merlin.core;

/**
 * Provides the name string for a user (i.e., user id).
 */
public class MOMCUserInfo
        extends MOMCNamedObject  {

  /**
   * Creates a new user information object with the given user name.
   *
   */
  public MOMCUserInfo(String username) {
    // The user name is held by MOMCNamedObject; this class adds no state.
    super(username);
    _init();
  }

  private void _init() {
  }
}
