/*
 * Supplies one shared auth backend name, created once from "." at class load and returned by
 * getInstance.
 */
package de.galberex.usr.local;

import de.galberex.usr.auth.UsrAuthBackendName;

/**
 * This class belongs to the module UsrModule.
 */
public final class UsrLocalAuthBackendName {

  private static UsrAuthBackendName INSTANCE = UsrAuthBackendName.newInstance(".");


  public static UsrAuthBackendName getInstance() {
    return INSTANCE;
  }


  private UsrLocalAuthBackendName() {
  }
}
