/*
 * Holds the options of a directory: a list of backends plus a store with any other fields found
 * when restoring. Restoring splits the incoming store into the "backends" sub-store, which becomes
 * the list, and everything else, which is kept as unknown options. Storing writes the backends and
 * merges the unknown options back in, so fields this class does not model survive a restore and
 * store. The hash is cached lazily, and the builder's equals, hashCode and toString delegate to a
 * freshly built instance.
 */
package de.galberex.xzwo.usragg;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class UsraggOptions {
  private final static UsraggOptions DEFAULT_INSTANCE = new UsraggOptions(Builder.newInstance());

  public static UsraggOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static UsraggOptions restore(final PbStore store) {
    return UsraggOptions.Builder.restore(store).build();
  }

  // *** instance ***

  private final UsraggBackendList backends;
  /**
   * Contains the restored store minus every address listed in Stores, and is empty for options
   * built from scratch.
   */
  private final PbStore unknownOptions;

  private UsraggOptions(final Builder builder) {
    checkNotNull(builder, "builder");

    this.backends = builder.backends;
    this.unknownOptions = builder.unknownOptions;
  }

  public UsraggBackendList getBackends() {
    return this.backends;
  }

  public PbStore getUnknownOptions() {
    return this.unknownOptions;
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // The backends sub-store is written even when the list is empty, and the unknown options are
    // merged in only after it is set.
    storeBuilder.setStore(Stores.BACKENDS.getAddress(), this.backends.store());
    storeBuilder.merge(this.unknownOptions, true);

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = this.hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // Combines both fields in order. For example, with backend hash b and unknown hash u, the
      // result is 31 * (31 * 1 + b) + u.
      result = prime * result + this.backends.hashCode();
      result = prime * result + this.unknownOptions.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof UsraggOptions)) {
      return false;
    }

    final UsraggOptions other = (UsraggOptions) obj;

    // important: this check uses an optimized form for hash-comparison!
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      // Different cached hashes prove inequality, and a zero on either side means not yet
      // computed, so the field comparison below runs instead.
      return false;
    }
    if (!this.backends.equals(other.backends)) {
      return false;
    }
    if (!this.unknownOptions.equals(other.unknownOptions)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * Zero means the hash has not been computed yet.
   */
  private int hash;

  // *** nested classes ***

  private static enum Stores implements PbStoreField {
    /**
     * Each entry here is deleted from the unknown options on restore, so a field added here stops
     * appearing in unknownOptions.
     */
    BACKENDS("backends");
  
    private final PbStoreAddress address;
  
    Stores(final String address) {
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

    public static Builder copyOf(final UsraggOptions source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      checkNotNull(store, "store");

      final Builder builder = newInstance();

      // The unknown options start from a builder of the whole incoming store, and each known
      // address is then deleted from it.
      final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

      for (final PbStoreField field : Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }

      final PbOptional<PbStore> backendsStore = store.getStore(Stores.BACKENDS.getAddress());
      // When there is no backends sub-store, the builder keeps its empty default list.
      if (backendsStore.isPresent()) {
        builder.setBackends(UsraggBackendList.restore(backendsStore.get()));
      }

      // Set only after the known addresses have been deleted, so the backends are not kept twice.
      builder.setUnknownOptions(unknownOptionsBuilder.build());

      return builder;
    }

    // *** instance ***

    private UsraggBackendList backends;
    private PbStore unknownOptions;

    private Builder() {
      // A new builder starts with no backends and no unknown options, which is also what the
      // default instance holds.
      this.backends = UsraggBackendList.getEmptyInstance();
      this.unknownOptions = PbStore.getEmptyInstance();
    }

    private Builder(final UsraggOptions source) {
      checkNotNull(source, "source");

      this.backends = source.backends;
      this.unknownOptions = source.unknownOptions;
    }

    public UsraggBackendList getBackends() {
      return this.backends;
    }

    public Builder setBackends(final UsraggBackendList backends) {
      checkNotNull(backends, "backends");

      this.backends = backends;
      return this;
    }

    public PbStore getUnknownOptions() {
      return this.unknownOptions;
    }

    public Builder setUnknownOptions(final PbStore unknownOptions) {
      checkNotNull(unknownOptions, "unknownOptions");

      this.unknownOptions = unknownOptions;
      return this;
    }

    public UsraggOptions build() {
      return new UsraggOptions(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Built anew on each call, so the result changes if the builder is changed later.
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
