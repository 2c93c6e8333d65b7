package com.vallevan.player;

/**
 * Accessor of the permission element of AndroidManifest.xml
 */
public final class Manifest {

  public static final class permission {

    public static final String C2D_MESSAGE = "com.vallevan.player.gcm.permission.C2D_MESSAGE";
  }
}
