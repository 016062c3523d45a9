/*
 * Wraps an identifier string whose validity is decided by PbStoreAddress.isOk, so every RoleId
 * also passes that address check. newInstance throws IllegalArgumentException on invalid input.
 * fromString returns an empty optional instead of throwing. newRandomInstance uses a random UUID
 * string.
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreAddress;

import java.util.UUID;

public final class RoleId implements Comparable<RoleId> {
  public static RoleId newRandomInstance() {
    return newInstance(UUID.randomUUID().toString());
  }

  public static RoleId newInstance(String id) {
    if (!isOk(id)) {
      throw new IllegalArgumentException("Invalid id: " + id);
    }

    return new RoleId(id);
  }

  public static PbOptional<RoleId> fromString(String id) {
    PbArguments.checkNotNull(id, "id");

    if (isOk(id)) {
      return PbOptional.of(new RoleId(id));
    } else {
      return PbOptional.empty();
    }
  }

  /**
   * An empty input gives an empty result; a present string goes through the single-string overload
   * and its validity check.
   */
  public static PbOptional<RoleId> fromString(PbOptional<String> id) {
    PbArguments.checkNotNull(id, "id");

    if (id.isPresent()) {
      return fromString(id.get());
    } else {
      return PbOptional.empty();
    }
  }

  public static boolean isOk(String id) {
    return PbStoreAddress.isOk(id);
  }

  private final String id;

  private RoleId(String id) {
    this.id = id;
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof RoleId)) {
      return false;
    }

    final RoleId other = (RoleId) obj;

    if (!id.equals(other.id)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    return id;
  }

  /**
   * Plain case-sensitive String order, consistent with equals. For example, "B" sorts before "a"
   * because uppercase letters have lower code values.
   */
  @Override
  public int compareTo(RoleId other) {
    return id.compareTo(other.id);
  }
}
