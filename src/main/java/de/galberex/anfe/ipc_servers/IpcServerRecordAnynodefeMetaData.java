/*
 * Holds a single backend purpose for an IPC server entry and converts it to and from a PbStore.
 * The nested Builder starts at IpcBackendPurpose.NONE or at an existing instance's purpose, and
 * build() copies that purpose into a new fixed instance. store() writes the purpose only when it
 * is not NONE. restore() keeps NONE unless fromString yields a purpose, so the default needs no
 * stored value.
 */
package de.galberex.anfe.ipc_servers;

import de.galberex.anfe.backend.IpcBackendPurpose;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * @summary Any node FE definitions
 */
public final class IpcServerRecordAnynodefeMetaData {

  /**
   * Gets the default instance of it.
   * @return the default instance
   */
  public static IpcServerRecordAnynodefeMetaData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores an instance from a store.
   * @param store the store
   * @return the restored instance
   */
  public static IpcServerRecordAnynodefeMetaData restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /* --- fields --- */

  private final static IpcServerRecordAnynodefeMetaData DEFAULT_INSTANCE =
      new IpcServerRecordAnynodefeMetaData(Builder.newInstance());

  /**
   * Never null, because the builder starts at NONE, copies from a built instance, or goes through
   * setPurpose, which rejects null.
   */
  private final IpcBackendPurpose purpose;

  /**
   * Cached hash code, where 0 means not computed yet; a real hash of 0 is recomputed on each call.
   */
  private int hash;

  private IpcServerRecordAnynodefeMetaData(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.purpose = builder.purpose;
  }

  public IpcBackendPurpose getPurpose() {
    return this.purpose;
  }

  /**
   * Leaving NONE out keeps the default from being written. Restoring that empty store leaves the
   * builder at its NONE default, so the rebuilt instance equals the stored one.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // purpose
    if (this.purpose != IpcBackendPurpose.NONE) {
      storeBuilder.setValue(Values.PURPOSE.getAddress(), this.purpose);
    }

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int h = this.hash;
    if (h == 0) {
      final int prime = 31;
      h = 1;

      // purpose
      h = prime * h + this.purpose.hashCode();

      this.hash = h;
    }

    return h;
  }

  @Override
  public boolean equals(Object obj) {

    if (this == obj) {
      return true;
    }

    if (!(obj instanceof IpcServerRecordAnynodefeMetaData)) {
      return false;
    }

    IpcServerRecordAnynodefeMetaData other = (IpcServerRecordAnynodefeMetaData)obj;

    // Rejects early only when both instances have already cached their hashes and those hashes
    // differ.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }

    if (!this.purpose.equals(other.purpose)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // Renders exactly what store() writes, so an instance with purpose NONE prints as an empty
    // store.
    return store().toString();
  }

  /**
   * Describes the data of an instance and offers methods to modify it.
   */
  public final static class Builder {

    /**
     * Creates a new instance.
     * @return the new builder
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Creates an instance of this class which equals the specified one.
     * @param source the model instance
     * @return the new builder
     */
    public static Builder copyOf(IpcServerRecordAnynodefeMetaData source) {
      return new Builder(source);
    }

    /**
     * Restores an instance from a store.
     * @param store the store
     * @return the restored builder
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();

      // purpose
      PbOptional<IpcBackendPurpose> purpose =
          IpcBackendPurpose.fromString(store.getValue(Values.PURPOSE.getAddress()));
      if (purpose.isPresent()) {
        builder.setPurpose(purpose.get());
      }

      return builder;
    }

    /* --- fields --- */

    private IpcBackendPurpose purpose;

    private Builder() {
      // NONE is the default that store() omits, and it is what DEFAULT_INSTANCE carries.
      this.purpose = IpcBackendPurpose.NONE;
    }

    private Builder(IpcServerRecordAnynodefeMetaData source) {
      PbArguments.checkNotNull(source, "source");
      this.purpose = source.purpose;
    }

    public IpcBackendPurpose getPurpose() {
      return this.purpose;
    }

    public Builder setPurpose(IpcBackendPurpose purpose) {
      PbArguments.checkNotNull(purpose, "purpose");
      this.purpose = purpose;
      return this;
    }

    public IpcServerRecordAnynodefeMetaData build() {
      return new IpcServerRecordAnynodefeMetaData(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Builds a new instance on every call, so the hash follows later setPurpose calls and
      // matches equals, which also compares built instances.
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {

      if (this == obj) {
        return true;
      }

      if (!(obj instanceof Builder)) {
        return false;
      }

      Builder other = (Builder)obj;

      return this.build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  private enum Values implements PbStoreField {

    COMMENT("comment"),
    /**
     * "purpose" is the single address that store() writes and restore() reads.
     */
    PURPOSE("purpose");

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
