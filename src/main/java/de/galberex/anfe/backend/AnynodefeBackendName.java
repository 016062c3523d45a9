package de.galberex.anfe.backend;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreAddress;

import java.util.UUID;

/**
 * Anynodefe backend name.
 */
public final class AnynodefeBackendName
    implements Comparable<AnynodefeBackendName> {

  /**
   * Creates new instance.
   *
   * @param name backend name.
   * @return instance.
   * @throws IllegalArgumentException if given name is invalid.
   */
  public static AnynodefeBackendName newInstance(final String name)
      throws IllegalArgumentException {
    // The same rule as isOk, so every name accepted here is also a valid store address.
    if (!AnynodefeBackendName.isOk(name)) {
      throw new IllegalArgumentException("Invalid name: " + name);
    }
    return new AnynodefeBackendName(name);
  }

  /**
   * Creates new random instance.
   *
   * @return instance.
   */
  public static AnynodefeBackendName newRandomInstance() {
    // A random UUID string; it must also pass isOk, or newInstance throws
    // IllegalArgumentException.
    return AnynodefeBackendName.newInstance(UUID.randomUUID().toString());
  }

  /**
   * Creates optional instance from given name string.
   *
   * @param name string.
   * @return optional instance from given name string.
   */
  public static PbOptional<AnynodefeBackendName> fromString(final String name) {
    // A null name is rejected through the argument check, while a name that is present but invalid
    // gives an empty result.
    PbArguments.checkNotNull(name, "name");

    if (AnynodefeBackendName.isOk(name)) {
      return PbOptional.of(new AnynodefeBackendName(name));
    } else {
      return PbOptional.empty();
    }
  }

  /**
   * Creates optional instance from given name string.
   *
   * @param name optional string.
   * @return optional instance from given name string.
   */
  public static PbOptional<AnynodefeBackendName> fromString(final PbOptional<String> name) {
    PbArguments.checkNotNull(name, "name");

    // An empty input gives an empty result; a present string goes through the same check as the
    // string overload.
    if (name.isPresent()) {
      return AnynodefeBackendName.fromString(name.get());
    } else {
      return PbOptional.empty();
    }
  }

  /**
   * Indicates whether given name is ok.
   *
   * @param name to check.
   * @return <code>true</code>, if given name is ok; <code>false</code> otherwise.
   */
  public static boolean isOk(final String name) {
    PbArguments.checkNotNull(name, "name");

    // Names are valid exactly when they are valid store addresses, so a name can be used as a
    // store key.
    return PbStoreAddress.isOk(name);
  }

  private final String name;

  private AnynodefeBackendName(final String name) {
    super();
    this.name = name;
  }

  @Override
  public int hashCode() {
    return this.name.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if ( !(obj instanceof AnynodefeBackendName)) {
      return false;
    }
    final AnynodefeBackendName other = (AnynodefeBackendName) obj;
    if ( !this.name.equals(other.name)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return this.name;
  }

  @Override
  public int compareTo(
      final AnynodefeBackendName other) {
    // Plain String order, so it is case-sensitive and agrees with equals.
    return this.name.compareTo(other.name);
  }
}
