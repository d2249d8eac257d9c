/*
 * Supplies the host's application support folders, for all users and for the current user, as File
 * objects built from the path strings MOMerUtils returns; it holds no state.
 */
package com.dalnefen.merlin.core.jni;

import com.dalnefen.merlin.core.MOMCHostUtilitiesInterface;

import java.io.File;

/**
 * MOMCHostUtilitiesInterface implementation.
 *
 */
public class MOMerHostUtilitiesImpl
                        implements MOMCHostUtilitiesInterface {

  public MOMerHostUtilitiesImpl() {
    _init();
  }

  public File getApplicationSupportDirectoryForAllUsers() {
    return new File(MOMerUtils.getAllUsersApplicationSupportDir());
  }

  public File getApplicationSupportDirectoryForThisUser() {
    return new File(MOMerUtils.getApplicationSupportDir());
  }

  private void _init() { }

}
