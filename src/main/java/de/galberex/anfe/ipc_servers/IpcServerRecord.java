/*
 * Holds one IPC server entry as a fixed pair of option objects, common and xzwoSystem, which can
 * be changed only through the nested Builder. The Builder starts either from each option class's
 * default instance or from an existing record, and build() copies its current references into a
 * new record. store() writes each option object as a nested store under the address given by
 * Stores, and restore() reads those nested stores back. Any nested store that is absent keeps its
 * default. The record caches its hash code, and equals uses two cached values to reject a mismatch
 * early.
 */
package de.galberex.anfe.ipc_servers;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * @summary entry for the IPC servers store
 */
public final class IpcServerRecord {

  /**
   * Gets the default IPC server record.
   * @return the default record
   */
  public static IpcServerRecord getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Restores an IPC server record from a store.
   * @param store the store
   * @return the restored record
   */
  public static IpcServerRecord restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /* --- fields --- */

  private final static IpcServerRecord DEFAULT_INSTANCE = new IpcServerRecord(Builder.newInstance());

  /**
   * Never null, because every Builder path sets it from a default instance, from an existing
   * record, or through setCommon, which rejects null.
   */
  private final IpcServerCommonOptions common;

  private final IpcServerXzwoSystemOptions xzwoSystem;

  /**
   * Cached hash code, where 0 means not computed yet, so a record whose real hash is 0 recomputes
   * it on every call.
   */
  private int hash;

  private IpcServerRecord(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.common = builder.common;
    this.xzwoSystem = builder.xzwoSystem;
  }

  public IpcServerCommonOptions getCommon() {
    return this.common;
  }

  public IpcServerXzwoSystemOptions getXzwoSystem() {
    return this.xzwoSystem;
  }

  /**
   * Builds a fresh store that holds one nested store per option object. includeDefaults is passed
   * to both option objects, but includePrivateData is passed only to xzwoSystem, because common's
   * store takes just the one flag.
   */
  public PbStore store(boolean includeDefaults, boolean includePrivateData) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // common
    storeBuilder.setStore(Stores.COMMON.getAddress(), this.common.store(includeDefaults));

    // xzwoSystem
    storeBuilder.setStore(Stores.XZWO_SYSTEM.getAddress(), this.xzwoSystem.store(includeDefaults, includePrivateData));

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Computes 31 * (31 * 1 + common hash) + xzwoSystem hash, wrapping on int overflow. For
    // example, hashes 2 and 5 give 31 * 33 + 5 = 1028.
    int h = this.hash;
    if (h == 0) {
      final int prime = 31;
      h = 1;

      // common
      h = prime * h + this.common.hashCode();

      // xzwoSystem
      h = prime * h + this.xzwoSystem.hashCode();

      this.hash = h;
    }

    return h;
  }

  @Override
  public boolean equals(Object obj) {

    if (this == obj) {
      return true;
    }

    if (!(obj instanceof IpcServerRecord)) {
      return false;
    }

    IpcServerRecord other = (IpcServerRecord)obj;

    // A hash mismatch can end the check early only when both records have already cached their
    // hashes. Equal hashes still fall through to the field comparisons.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }

    if (!this.common.equals(other.common)) {
      return false;
    }

    if (!this.xzwoSystem.equals(other.xzwoSystem)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // Renders the store form with both flags false, so the text follows whatever store() writes
    // under those settings.
    return store(false, false).toString();
  }

  /**
   * Describes the data of an IPC server record and offers methods to modify it.
   */
  public final static class Builder {

    /**
     * Creates a new IPC server record builder.
     * @return the new builder
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Creates an IPC server record builder which equals the specified record.
     * @param source the record
     * @return the new builder
     */
    public static Builder copyOf(IpcServerRecord source) {
      return new Builder(source);
    }

    /**
     * Restores an IPC server record builder from a store.
     * @param store the store
     * @return the restored builder
     */
    public static Builder restore(PbStore store) {
      // A store without a "common" or "xzwoSystem" entry leaves that option at the default set by
      // newInstance. Restoring an empty store therefore yields a builder equal to the default
      // record.
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();

      // common
      PbOptional<PbStore> commonStore = store.getStore(Stores.COMMON.getAddress());
      if (commonStore.isPresent()) {
        builder.setCommon(IpcServerCommonOptions.restore(commonStore.get()));
      }

      // xzwoSystem
      PbOptional<PbStore> xzwoSystemStore = store.getStore(Stores.XZWO_SYSTEM.getAddress());
      if (xzwoSystemStore.isPresent()) {
        builder.setXzwoSystem(IpcServerXzwoSystemOptions.restore(xzwoSystemStore.get()));
      }

      return builder;
    }

    /* --- fields --- */

    private IpcServerCommonOptions common;

    private IpcServerXzwoSystemOptions xzwoSystem;

    private Builder() {
      this.common = IpcServerCommonOptions.getDefaultInstance();
      this.xzwoSystem = IpcServerXzwoSystemOptions.getDefaultInstance();
    }

    private Builder(IpcServerRecord source) {
      PbArguments.checkNotNull(source, "source");
      // Shares the source's option objects instead of copying them, and a later set call replaces
      // only the builder's own reference.
      this.common = source.common;
      this.xzwoSystem = source.xzwoSystem;
    }

    public IpcServerCommonOptions getCommon() {
      return this.common;
    }

    public Builder setCommon(IpcServerCommonOptions common) {
      PbArguments.checkNotNull(common, "common");
      this.common = common;
      return this;
    }

    public IpcServerXzwoSystemOptions getXzwoSystem() {
      return this.xzwoSystem;
    }

    public Builder setXzwoSystem(IpcServerXzwoSystemOptions xzwoSystem) {
      PbArguments.checkNotNull(xzwoSystem, "xzwoSystem");
      this.xzwoSystem = xzwoSystem;
      return this;
    }

    public IpcServerRecord build() {
      return new IpcServerRecord(this);
    }

    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
      return build().store(includeDefaults, includePrivateData);
    }

    @Override
    public int hashCode() {
      // Hashes a freshly built record, so the value is never cached and reflects later set calls.
      // It stays consistent with equals, which also compares built records.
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

  private enum Stores implements PbStoreField {

    /**
     * This key is the address each nested store is written under in store() and looked up by in
     * restore().
     */
    COMMON("common"),
    XZWO_SYSTEM("xzwoSystem");

    private final PbStoreAddress address;

    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
