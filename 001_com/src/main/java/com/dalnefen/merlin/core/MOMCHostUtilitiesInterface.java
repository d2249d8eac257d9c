/*
 * Finds the application support directories for all users and for the current user.
 */
package com.dalnefen.merlin.core;

import java.io.File;

public interface MOMCHostUtilitiesInterface {

    public File getApplicationSupportDirectoryForAllUsers();
    public File getApplicationSupportDirectoryForThisUser();
}
