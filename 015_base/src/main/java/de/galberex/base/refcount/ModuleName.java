/*
 * Wraps a StoreAddress as a module name, checking text with StoreAddress.isOk and passing
 * equality, hashing, ordering and string form straight to the wrapped address, so two names are
 * equal exactly when their addresses are.
 */
package de.galberex.base.refcount;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.StoreAddress;

public final class ModuleName implements Comparable<ModuleName> {
  /**
   * Text that isOk rejects ends in IllegalArgumentException here, whereas fromString returns an
   * empty result for the same input.
   */
  public static ModuleName newInstance(String name) {
    if (!isOk(name)) {
      throw new IllegalArgumentException("Invalid name: " + name);
    }
    return newInstance(StoreAddress.newInstance(name));
  }

  /**
   * Skips the isOk check because the address is already built; a null address is still refused by
   * the constructor.
   */
  public static ModuleName newInstance(StoreAddress name) {
    return new ModuleName(name);
  }

  public static Optional<ModuleName> fromString(String name) {
    Arguments.checkNotNull(name, "name");
    if (isOk(name)) {
      return Optional.of(newInstance(name));
    } else {
      return Optional.empty();
    }
  }

  /**
   * An empty input gives an empty result, and a present one goes through the same check as the
   * String overload.
   */
  public static Optional<ModuleName> fromString(Optional<String> name) {
    Arguments.checkNotNull(name, "name");
    if (name.isPresent()) {
      return fromString(name.get());
    } else {
      return Optional.empty();
    }
  }

  public static boolean isOk(String name) {
    return StoreAddress.isOk(name);
  }

  private final StoreAddress name;

  private ModuleName(StoreAddress name) {
    Arguments.checkNotNull(name, "name");
    this.name = name;
  }

  public StoreAddress asStoreAddress() {
    return name;
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ModuleName)) {
      return false;
    }
    ModuleName other = (ModuleName)obj;
    if (!name.equals(other.name)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return name.toString();
  }

  /**
   * Names sort in the order of their store addresses.
   */
  @Override
  public int compareTo(ModuleName other) {
    return name.compareTo(other.name);
  }
}
