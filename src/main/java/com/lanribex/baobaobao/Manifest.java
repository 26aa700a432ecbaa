/*
 * Holds the app's custom permission name for JPush messages as a string constant.
 */
package com.lanribex.baobaobao;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.lanribex.baobaobao.permission.JPUSH_MESSAGE";
  }
}
