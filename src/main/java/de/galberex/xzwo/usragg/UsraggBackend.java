/*
 * Holds one backend entry whose only data is an optional directory record name, and converts it to
 * and from a PbStore under the "directoryName" address. Restoring reads that address and parses it
 * with CsObjectRecordName.fromString, and storing writes it back only when a name is present, so
 * an empty name gives a store without the field. Equality and the hash code depend on the name
 * alone, and the hash is computed on first use and kept in a field. The builder's equals, hashCode
 * and toString build a fresh instance on each call and delegate to it.
 */
package de.galberex.xzwo.usragg;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class UsraggBackend {
  /**
   * Built from a fresh builder, so the default instance has an empty directory name.
   */
  private final static UsraggBackend DEFAULT_INSTANCE = new UsraggBackend(Builder.newInstance());

  public static UsraggBackend getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static UsraggBackend restore(final PbStore store) {
    return UsraggBackend.Builder.restore(store).build();
  }

  // *** instance ***

  private final PbOptional<CsObjectRecordName> directoryName;

  private UsraggBackend(final Builder builder) {
    checkNotNull(builder, "builder");

    this.directoryName = builder.directoryName;
  }

  public PbOptional<CsObjectRecordName> getDirectoryName() {
    return this.directoryName;
  }

  /**
   * Produces a new store on each call from the current name, and toString also uses it.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // The field is skipped when the name is empty rather than written as an empty value.
    if (this.directoryName.isPresent()) {
      storeBuilder.setValue(Values.DIRECTORY_NAME.getAddress(), this.directoryName.get());
    }

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Zero means not yet computed, so a hash that really is zero is recomputed on each call, with
    // the same result. For example, a name with hash h gives 31 * 1 + h.
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + this.directoryName.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof UsraggBackend)) {
      return false;
    }

    final UsraggBackend other = (UsraggBackend) obj;

    // important: this check uses an optimized form for hash-comparison!
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      // Equal names give equal hashes, so two cached, different hashes prove inequality without
      // comparing names; a zero on either side skips this shortcut.
      return false;
    }
    if (!this.directoryName.equals(other.directoryName)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * Lazily filled cache for hashCode; racing threads would compute and store the same value.
   */
  private int hash;

  // *** nested classes ***

  public enum Values implements PbStoreField {
    /**
     * The address string under which store writes the name and from which restore reads it.
     */
    DIRECTORY_NAME("directoryName");
  
    private final PbStoreAddress address;
  
    Values(final String address) {
      checkNotNull(address, "address");
  
      this.address = PbStoreAddress.newInstance(address);
    }
  
    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final UsraggBackend source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      checkNotNull(store, "store");

      final Builder builder = newInstance();

      // The name is set only when parsing yields one, so otherwise the builder keeps its empty
      // default.
      final PbOptional<CsObjectRecordName> directoryName = CsObjectRecordName.fromString(store.getValue(Values.DIRECTORY_NAME.getAddress()));
      if (directoryName.isPresent()) {
        builder.setDirectoryName(directoryName);
      }

      return builder;
    }

    // *** instance ***

    private PbOptional<CsObjectRecordName> directoryName;

    private Builder() {
      this.directoryName = PbOptional.empty();
    }

    private Builder(final UsraggBackend source) {
      checkNotNull(source, "source");

      this.directoryName = source.directoryName;
    }

    public PbOptional<CsObjectRecordName> getDirectoryName() {
      return this.directoryName;
    }

    public Builder setDirectoryName(final PbOptional<CsObjectRecordName> directoryName) {
      checkNotNull(directoryName, "directoryName");

      this.directoryName = directoryName;
      return this;
    }

    public Builder setDirectoryName(final CsObjectRecordName directoryName) {
      return setDirectoryName(PbOptional.of(directoryName));
    }

    /**
     * The string goes through CsObjectRecordName.newInstance and is then wrapped with
     * PbOptional.of, so it ends in the optional overload.
     */
    public Builder setDirectoryName(final String directoryName) {
      return setDirectoryName(CsObjectRecordName.newInstance(directoryName));
    }

    public UsraggBackend build() {
      return new UsraggBackend(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // A new instance is built on each call, so the value follows the builder's current state and
      // changes if the builder is changed afterwards.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      if (!(obj instanceof Builder)) {
        return false;
      }

      final Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }
}
