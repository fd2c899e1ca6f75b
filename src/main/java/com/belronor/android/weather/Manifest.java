package com.belronor.android.weather;

/** Class contains android manifest permissions. */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name for receiving push messages; it must match the permission declared in the
     * manifest or registration for those messages fails.
     */
    public static final String C2D_MESSAGE = "com.kxtx.android.weather.permission.C2D_MESSAGE";
  }
}
