/*
 * Models a two-level access privilege in which ACCESS ranks above NO_ACCESS. The or method
 * combines two privileges into the higher one, and includes checks whether a privilege meets a
 * required minimum.
 */
package de.galberex.anfe_ipcx.roles;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxAccessPrivilege {

  NO_ACCESS("NO_ACCESS") {

    // NO_ACCESS adds nothing, so the combined result is whatever the other privilege is.
    @Override
    public AnfeIpcxAccessPrivilege or(AnfeIpcxAccessPrivilege other) {
      return other;
    }

    @Override
    public boolean includes(AnfeIpcxAccessPrivilege minimumPrivilege) {
      return (minimumPrivilege == NO_ACCESS);
    }

  },

  ACCESS("ACCESS") {

    @Override
    public AnfeIpcxAccessPrivilege or(AnfeIpcxAccessPrivilege other) {
      return ACCESS;
    }

    // ACCESS meets either minimum, while NO_ACCESS meets only NO_ACCESS.
    @Override
    public boolean includes(AnfeIpcxAccessPrivilege minimumPrivilege) {
      return (minimumPrivilege == NO_ACCESS) || (minimumPrivilege == ACCESS);
    }

  };

  private final String name;

  private AnfeIpcxAccessPrivilege(String name) {
    this.name = name;
  }

  public abstract AnfeIpcxAccessPrivilege or(AnfeIpcxAccessPrivilege other);

  public abstract boolean includes(AnfeIpcxAccessPrivilege minimumPrivilege);

  @Override
  public String toString() {
    return name;
  }

  /**
   * Looks up the privilege among values() via Enums.fromString and returns the match as a
   * PbOptional.
   */
  public static PbOptional<AnfeIpcxAccessPrivilege> fromString(String value) {
    PbArguments.checkNotNull(value, "value");
    return Enums.fromString(value, values());
  }

  public static PbOptional<AnfeIpcxAccessPrivilege> fromString(PbOptional<String> value) {
    PbArguments.checkNotNull(value, "value");
    return Enums.fromString(value, values());
  }

}
