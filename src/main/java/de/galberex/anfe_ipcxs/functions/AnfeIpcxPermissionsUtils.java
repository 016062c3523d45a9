/*
 * Defines fixed permission sets that request handlers pass to the user management permission
 * check. Each set is built once, at class initialization, with the Permissions builder and shared
 * as a static final by all callers. Every set grants API access plus at most one further area:
 * monitoring, configuration, backends, administration, tracing, user management or web server.
 * Each READ and WRITE pair differs only in READ_ACCESS versus READ_WRITE_ACCESS for its area.
 */
package de.galberex.anfe_ipcxs.functions;

import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;

public class AnfeIpcxPermissionsUtils {
  /**
   * API access with no other area set, for functions that need nothing beyond reaching the API.
   */
  public static final Permissions API_PERMISSIONS = Permissions.Builder
      .newInstance()
      .setApi(AccessPrivilege.ACCESS)
      .build();
  
  /**
   * Both active-session handlers check this set before they read any backend data.
   */
  public static final Permissions MONITOR_READ_PERMISSIONS = Permissions.Builder
      .newInstance()
      .setApi(AccessPrivilege.ACCESS)
      .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
      .build();
  
  /**
   * Same as the read set except that monitoring mode is READ_WRITE_ACCESS.
   */
  public static final Permissions MONITOR_WRITE_PERMISSIONS = Permissions.Builder
      .newInstance()
      .setApi(AccessPrivilege.ACCESS)
      .setMonitoringMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
      .build();
  
  public static final Permissions CONFIGURATION_READ_PERMISSIONS = Permissions.Builder
      .newInstance()
      .setApi(AccessPrivilege.ACCESS)
      .setConfigurationMode(ReadWriteAccessPrivilege.READ_ACCESS)
      .build();
  
  public static final Permissions CONFIGURATION_WRITE_PERMISSIONS = Permissions.Builder
      .newInstance()
      .setApi(AccessPrivilege.ACCESS)
      .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
      .build();
  
  public static final Permissions BACKENDS_READ_PERMISSIONS = Permissions.Builder
      .newInstance()
      .setApi(AccessPrivilege.ACCESS)
      .setBackends(ReadWriteAccessPrivilege.READ_ACCESS)
      .build();
  
  public static final Permissions BACKENDS_WRITE_PERMISSIONS = Permissions.Builder
      .newInstance()
      .setApi(AccessPrivilege.ACCESS)
      .setBackends(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
      .build();
  
  /**
   * Administration and tracing take an AccessPrivilege rather than a read/write level, so they
   * have no READ and WRITE pair.
   */
  public static final Permissions ADMINISTRATION_PERMISSIONS = Permissions.Builder
      .newInstance()
      .setApi(AccessPrivilege.ACCESS)
      .setAdministration(AccessPrivilege.ACCESS)
      .build();
  
  public static final Permissions TRACING_PERMISSIONS = Permissions.Builder
      .newInstance()
      .setApi(AccessPrivilege.ACCESS)
      .setTracing(AccessPrivilege.ACCESS)
      .build();
  
  /**
   * User management is granted at READ_ACCESS here and at READ_WRITE_ACCESS in the next constant.
   */
  public static final Permissions USERMANAGEMENT_READ_PERMISSIONS = Permissions.Builder
      .newInstance()
      .setApi(AccessPrivilege.ACCESS)
      .setUserManagement(ReadWriteAccessPrivilege.READ_ACCESS)
      .build();
  
  public static final Permissions USERMANAGEMENT_WRITE_PERMISSIONS = Permissions.Builder
      .newInstance()
      .setApi(AccessPrivilege.ACCESS)
      .setUserManagement(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
      .build();
  
  public static final Permissions WEBSERVER_READ_PERMISSIONS = Permissions.Builder
      .newInstance()
      .setApi(AccessPrivilege.ACCESS)
      .setWebServer(ReadWriteAccessPrivilege.READ_ACCESS)
      .build();
  
  public static final Permissions WEBSERVER_WRITE_PERMISSIONS = Permissions.Builder
      .newInstance()
      .setApi(AccessPrivilege.ACCESS)
      .setWebServer(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
      .build();
}
