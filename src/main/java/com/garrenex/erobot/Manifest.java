/*
 * Holds the push message permission name as a constant.
 */
package com.garrenex.erobot;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.garrenex.erobot.learnInSchool.permission.JPUSH_MESSAGE";
  }
}
