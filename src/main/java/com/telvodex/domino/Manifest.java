/*
 * Permission name constants; PULPA and cubanDominoes hold the same text as Util.PERMISSION and
 * Util.ACTION.
 */
package com.telvodex.domino;

public final class Manifest {
   public static final class permission {
     public static final String C2D_MESSAGE="com.telvodex.domino.permission.C2D_MESSAGE";
     public static final String PULPA="com.telvodex.domino.permission.PULPA";
     public static final String cubanDominoes="com.telvodex.domino.permission.cubanDominoes";
  }
}
