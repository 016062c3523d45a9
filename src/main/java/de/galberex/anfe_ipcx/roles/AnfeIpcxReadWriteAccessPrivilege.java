/*
 * Models a three-level access privilege whose constants each override or() to join with another
 * privilege into the higher of the two, and includes() to test whether they meet a required
 * minimum. Two fromString overloads turn stored text, plain or optional, back into a constant
 * through the shared Enums helper.
 */
package de.galberex.anfe_ipcx.roles;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * A three-level privilege ordered NO_ACCESS < READ_ACCESS < READ_WRITE_ACCESS.
 */
public enum AnfeIpcxReadWriteAccessPrivilege {

  /**
   * The constant names passed to the constructor are the store text that fromString() matches.
   */
  NO_ACCESS("NO_ACCESS") {

    @Override
    public AnfeIpcxReadWriteAccessPrivilege or(final AnfeIpcxReadWriteAccessPrivilege other) {
      // NO_ACCESS is the lowest level, so the join is just the other side, e.g.
      // NO_ACCESS.or(READ_ACCESS) gives READ_ACCESS.
      return other;
    }

    @Override
    public boolean includes(final AnfeIpcxReadWriteAccessPrivilege minimumPrivilege) {
      return minimumPrivilege == NO_ACCESS;
    }
  },
  READ_ACCESS("READ_ACCESS") {

    @Override
    public AnfeIpcxReadWriteAccessPrivilege or(final AnfeIpcxReadWriteAccessPrivilege other) {
      // Only the write level outranks read, so NO_ACCESS or READ_ACCESS as the argument keeps
      // READ_ACCESS.
      if (other == READ_WRITE_ACCESS) {
        return READ_WRITE_ACCESS;
      }
      return READ_ACCESS;
    }

    @Override
    public boolean includes(final AnfeIpcxReadWriteAccessPrivilege minimumPrivilege) {
      return minimumPrivilege == NO_ACCESS || minimumPrivilege == READ_ACCESS;
    }
  },
  READ_WRITE_ACCESS("READ_WRITE_ACCESS") {

    @Override
    public AnfeIpcxReadWriteAccessPrivilege or(final AnfeIpcxReadWriteAccessPrivilege other) {
      return READ_WRITE_ACCESS;
    }

    @Override
    public boolean includes(final AnfeIpcxReadWriteAccessPrivilege minimumPrivilege) {
      // Every constant is listed, so any non-null minimum is met, while null gives false.
      return minimumPrivilege == NO_ACCESS || minimumPrivilege == READ_ACCESS || minimumPrivilege == READ_WRITE_ACCESS;
    }
  };

  /**
   * toString() returns this text instead of relying on the built-in constant name.
   */
  private final String name;

  private AnfeIpcxReadWriteAccessPrivilege(final String name) {
    this.name = name;
  }

  public abstract AnfeIpcxReadWriteAccessPrivilege or(final AnfeIpcxReadWriteAccessPrivilege other);

  public abstract boolean includes(final AnfeIpcxReadWriteAccessPrivilege minimumPrivilege);

  @Override
  public String toString() {
    return this.name;
  }

  /**
   * An unknown text yields empty rather than an exception, while null text is refused.
   */
  public static PbOptional<AnfeIpcxReadWriteAccessPrivilege> fromString(final String value) {
    checkNotNull(value, "value");

    return Enums.fromString(value, values());
  }

  public static PbOptional<AnfeIpcxReadWriteAccessPrivilege> fromString(final PbOptional<String> value) {
    checkNotNull(value, "value");

    return Enums.fromString(value, values());
  }
}
