/*
 * Holds a protocol name with major and minor version numbers as an immutable value that
 * round-trips through a PbStore. store() writes the three fields under the addresses held by the
 * nested Values enum, and restore() reads those same addresses back, throwing on the first one
 * that is missing. Equality compares all three fields. The hash is computed lazily and cached in a
 * mutable field, and equals uses two cached hashes as a quick rejection.
 */
package de.galberex.http.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class HttpProtocolVersion {

  private final String protocol;
  private final int major;
  private final int minor;

  /**
   * Cached result of hashCode, where 0 means not yet computed; a value whose real hash is 0 gets
   * recomputed on every call.
   */
  private int hash;

  public static HttpProtocolVersion newInstance(String protocol, int major, int minor) {
    return new HttpProtocolVersion(protocol, major, minor);
  }

  /**
   * Reads protocol, then major, then minor, and throws a missing-address exception naming the
   * first absent one, so a store lacking both numbers reports only MAJOR.
   */
  public static HttpProtocolVersion restore(PbStore store) throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");
    PbOptional<String> protocol = store.getValue(Values.PROTOCOL.getAddress());
    if (!protocol.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Values.PROTOCOL.getAddress());
    }
    PbOptional<Integer> major = store.getValueInt(Values.MAJOR.getAddress());
    if (!major.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Values.MAJOR.getAddress());
    }
    PbOptional<Integer> minor = store.getValueInt(Values.MINOR.getAddress());
    if (!minor.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Values.MINOR.getAddress());
    }
    return newInstance(protocol.get(), major.get(), minor.get());
  }

  /**
   * Only protocol is checked for null; major and minor take any int, negatives included.
   */
  private HttpProtocolVersion(String protocol, int major, int minor) {
    super();
    PbArguments.checkNotNull(protocol, "protocol");
    this.protocol = protocol;
    this.major = major;
    this.minor = minor;
  }

  public String getProtocol() {
    return this.protocol;
  }

  public int getMajor() {
    return this.major;
  }

  public int getMinor() {
    return this.minor;
  }

  /**
   * Writes exactly the addresses restore() reads, so restore(v.store()) yields an object equal to
   * v.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.PROTOCOL.getAddress(), this.protocol);
    storeBuilder.setValueInt(Values.MAJOR.getAddress(), this.major);
    storeBuilder.setValueInt(Values.MINOR.getAddress(), this.minor);
    return storeBuilder.build();
  }

  @Override
  public int hashCode() {
    int result = this.hash;
    if (result == 0) {
      // For protocol p, major 1 and minor 1 the result is 31*(31*(31+p.hashCode())+1)+1, with int
      // overflow simply wrapping.
      final int prime = 31;
      result = 1;
      result = prime * result + this.protocol.hashCode();
      result = prime * result + this.major;
      result = prime * result + this.minor;
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof HttpProtocolVersion)) {
      return false;
    }
    HttpProtocolVersion other = (HttpProtocolVersion) obj;
    // When both hashes are cached and differ, the objects cannot be equal; if either is still 0
    // the fields decide.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }
    if (!this.protocol.equals(other.protocol)) {
      return false;
    }
    if (this.major != other.major) {
      return false;
    }
    if (this.minor != other.minor) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Text form is the store's text form, so it lists the same three addresses and values.
    return store().toString();
  }

  /**
   * Each constant builds its store address once, when the enum is initialised.
   */
  private static enum Values implements PbStoreField {
    PROTOCOL("protocol"),
    MAJOR("major"),
    MINOR("minor");

    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
