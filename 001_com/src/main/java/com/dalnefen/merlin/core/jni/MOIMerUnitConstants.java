/*
 * Integer codes for measurement units: the six real units take 0 through 5, kNumUnits counts them,
 * and the two negatives mark special cases.
 */
package com.dalnefen.merlin.core.jni;

interface MOIMerUnitConstants {
  public static final int kUnitInches = 0;
  public static final int kUnitPoints = 1;
  public static final int kUnitPicas = 2;
  public static final int kUnitPixels = 3;
  public static final int kUnitCentimeters = 4;
  public static final int kUnitColumns = 5;
  public static final int kNumUnits = 6;
  public static final int kUnitUnknown = -2;
  public static final int kUnitCurrent = -1;
 
}
