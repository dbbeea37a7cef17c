/*
 * Exposes the app's custom permission name as a string constant.
 */
package pl.privozo.pogoda;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="pl.privozo.pogoda.permission.C2D_MESSAGE";
  }
}
