package com.weldevo.metronomedemo;

/**
 * Constant holding the app's C2D_MESSAGE permission name string.
 */
public final class Manifest {
  public static final class permission {
    /*
      * The permission that allows for the registration and messaging
      * to a specific product
     */
    public static final String C2D_MESSAGE ="com.weldevo.metronomedemo.permission.C2D_MESSAGE";
  }
}
