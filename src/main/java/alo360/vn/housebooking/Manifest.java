/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package alo360.vn.housebooking;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="alo360.vn.housebooking.permission.C2D_MESSAGE";
  }
}
