/*
 * Declares two shared string constants for untitled and preferences labels.
 */
package com.dalnefen.app;

public interface MOLocalizableConstants {
public static final String UNTITLED = "untitled";
public static final String PREFERENCES = "Preferences";
}
