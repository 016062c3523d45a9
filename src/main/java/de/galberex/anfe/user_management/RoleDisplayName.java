/*
 * Immutable, validated role display name that compares, hashes and sorts by its exact text.
 * newInstance throws on text that fails isOk, while fromString returns an empty optional instead.
 * Both keep the text as given, without trimming.
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class RoleDisplayName implements Comparable<RoleDisplayName> {

  private final String displayName;

  public static RoleDisplayName newInstance(final String displayName) {
    if (!isOk(displayName)) {
      throw new IllegalArgumentException("Invalid displayName: " + displayName);
    }
    return new RoleDisplayName(displayName);
  }

  public static PbOptional<RoleDisplayName> fromString(final String displayName) {
    PbArguments.checkNotNull(displayName, "displayName");
    if (isOk(displayName)) {
      return PbOptional.of(new RoleDisplayName(displayName));
    }
    return PbOptional.empty();
  }

  public static PbOptional<RoleDisplayName> fromString(final PbOptional<String> displayName) {
    PbArguments.checkNotNull(displayName, "displayName");
    if (displayName.isPresent()) {
      return fromString(displayName.get());
    }
    return PbOptional.empty();
  }

  /**
   * Blank text is rejected. trim strips leading and trailing characters up to the space character,
   * so "" and "  " fail while " Admin " passes and keeps its spaces.
   */
  public static boolean isOk(final String displayName) {
    PbArguments.checkNotNull(displayName, "displayName");
    if (displayName.trim().isEmpty()) {
      return false;
    }
    return true;
  }

  private RoleDisplayName(final String displayName) {
    this.displayName = displayName;
  }

  @Override
  public int hashCode() {
    return displayName.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof RoleDisplayName)) {
      return false;
    }
    final RoleDisplayName other = (RoleDisplayName) obj;
    // The comparison is exact and case-sensitive, so "Admin" and "admin" are different names.
    if (!this.displayName.equals(other.displayName)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return displayName;
  }

  @Override
  public int compareTo(final RoleDisplayName other) {
    // Orders by String.compareTo, so uppercase letters sort before lowercase ones: "Zed" comes
    // before "abc".
    return displayName.compareTo(other.displayName);
  }
}
