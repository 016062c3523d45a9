/*
 * Fixed set of predefined roles, each carrying its own permissions and a name string that matches
 * its constant name. Each constant overrides getPermissions. Four of them keep a Permissions
 * object built once in a field of the constant's body, while ADMINISTRATOR and ONLY_USER_INTERFACE
 * build a new one on each call. Names are parsed back through the shared Enums helper over
 * values().
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum RoleBuiltIn {

  ADMINISTRATOR("ADMINISTRATOR") {
    @Override
    public Permissions getPermissions() {
      // Starts from the full permission set and takes away only media recording, so ADMINISTRATOR
      // holds every privilege of that set except recording.
      return Permissions.getFullInstance().newBuilder()
          .setMediaRecording(AccessPrivilege.NO_ACCESS)
          .build();
    }
  },

  CALL_HISTORY_EXPORTER("CALL_HISTORY_EXPORTER") {
    // Privileges not set here keep whatever the builder starts with.
    private Permissions permissions = Permissions.Builder.newInstance()
        .setApi(AccessPrivilege.ACCESS)
        .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
        .build();

    @Override
    public Permissions getPermissions() {
      return permissions;
    }
  },

  CONFIGURATOR("CONFIGURATOR") {
    private Permissions permissions = Permissions.Builder.newInstance()
        .setUserInterface(AccessPrivilege.ACCESS)
        .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
        .setMonitoringMode(ReadWriteAccessPrivilege.READ_ACCESS)
        .setTracing(AccessPrivilege.ACCESS)
        .build();

    @Override
    public Permissions getPermissions() {
      return permissions;
    }
  },

  MEDIA_RECORDER("MEDIA_RECORDER") {
    private Permissions permissions = Permissions.Builder.newInstance()
        .setMediaRecording(AccessPrivilege.ACCESS)
        .build();

    @Override
    public Permissions getPermissions() {
      return permissions;
    }
  },

  MONITOR("MONITOR") {
    private Permissions permissions = Permissions.Builder.newInstance()
        .setUserInterface(AccessPrivilege.ACCESS)
        .setMonitoringMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
        .build();

    @Override
    public Permissions getPermissions() {
      return permissions;
    }
  },

  ONLY_USER_INTERFACE("ONLY_USER_INTERFACE") {
    @Override
    public Permissions getPermissions() {
      return Permissions.Builder.newInstance()
          .setUserInterface(AccessPrivilege.ACCESS)
          .build();
    }
  };

  private final String name;

  private RoleBuiltIn(final String name) {
    this.name = name;
  }

  public abstract Permissions getPermissions();

  /**
   * Returns the name given to the constructor, which is the same text as the constant name.
   */
  @Override
  public String toString() {
    return name;
  }

  /**
   * Both overloads reject a null argument and hand the lookup over all constants to
   * Enums.fromString.
   */
  public static PbOptional<RoleBuiltIn> fromString(final String value) {
    PbArguments.checkNotNull(value, "value");
    return Enums.fromString(value, values());
  }

  public static PbOptional<RoleBuiltIn> fromString(final PbOptional<String> value) {
    PbArguments.checkNotNull(value, "value");
    return Enums.fromString(value, values());
  }
}
