/*
 * Models the capic module's configuration as an immutable value that carries nothing but a store
 * of unknown options. Restoring copies the given store and removes the addresses listed in the
 * nested Values and Stores enums before keeping the rest. Storing merges the unknown options into
 * a newly built store. Construction is possible only via the nested Builder, and each instance
 * caches its hash on first request.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CapicModuleConfig {

  private static final CapicModuleConfig DEFAULT_INSTANCE = Builder.newInstance().build();

  public static CapicModuleConfig getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static CapicModuleConfig restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final PbStore unknownOptions;

  /**
   * Zero marks an uncomputed hash; a real result of zero is never kept and is worked out again on
   * each call.
   */
  private int hash;

  private CapicModuleConfig(final Builder builder) {
    checkNotNull(builder, "builder");
    this.unknownOptions = builder.unknownOptions;
  }

  public PbStore getUnknownOptions() {
    return this.unknownOptions;
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.merge(this.unknownOptions, true);

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // E.g. an options hash of 100 gives 31 * 1 + 100 = 131; int arithmetic wraps silently on
      // overflow.
      result = prime * result + unknownOptions.hashCode();
      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof CapicModuleConfig)) {
      return false;
    }
    final CapicModuleConfig other = (CapicModuleConfig) obj;

    // Differing cached hashes settle inequality without touching the stores; if either hash is
    // still zero the store comparison runs.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }

    if (!unknownOptions.equals(other.unknownOptions)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // The text form is the stored form, so a new store is built on every call.
    return store().toString();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final CapicModuleConfig source) {
      return new Builder(source);
    }

    /**
     * A null store is rejected by checkNotNull before anything is read.
     */
    public static Builder restore(final PbStore store) {
      checkNotNull(store, "store");

      final Builder builder = Builder.newInstance();

      final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

      // Both enums are empty, so no address is deleted and every entry of the input survives as an
      // unknown option.
      for (final Values field : Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }
      for (final Stores field : Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }

      builder.setUnknownOptions(unknownOptionsBuilder.build());

      return builder;
    }

    private PbStore unknownOptions = PbStore.getEmptyInstance();

    private Builder() {
    }

    private Builder(final CapicModuleConfig source) {
      checkNotNull(source, "source");

      // Shares the source's store reference rather than building a new store.
      this.unknownOptions = source.unknownOptions;
    }

    public PbStore getUnknownOptions() {
      return this.unknownOptions;
    }

    public Builder setUnknownOptions(final PbStore unknownOptions) {
      checkNotNull(unknownOptions, "unknownOptions");

      this.unknownOptions = unknownOptions;
      return this;
    }

    public CapicModuleConfig build() {
      return new CapicModuleConfig(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Hashing and equality on the builder go through a freshly built instance, so no cached hash
      // carries over between calls.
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

  public enum Values implements PbStoreField {

    ;

    private final PbStoreAddress address;

    private Values(final String address) {
      checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }

  public enum Stores implements PbStoreField {

    ;

    private final PbStoreAddress address;

    private Stores(final String address) {
      checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return this.address;
    }
  }
}
