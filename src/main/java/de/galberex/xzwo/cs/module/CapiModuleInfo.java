/*
 * Holds an immutable value whose only content is a store of unknown options, and converts it to
 * and from a PbStore. restore copies the given store, strips the addresses named by the nested
 * Values and Stores enums, and keeps what remains as unknown options. store merges those options
 * back into a newly built store. Instances come only from the nested Builder, and the hash is
 * computed on first use and cached in the instance.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CapiModuleInfo {

  /**
   * Built during class initialization from a builder with nothing set, so it holds the empty
   * store; getDefaultInstance always hands out this one shared object.
   */
  private static final CapiModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();

  public static CapiModuleInfo getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static CapiModuleInfo restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final PbStore unknownOptions;

  /**
   * Lazily cached hash where zero means not yet computed, so a hash that really comes out as zero
   * is recomputed on every call.
   */
  private int hash;

  private CapiModuleInfo(final Builder builder) {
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
      // With one field the result is 31 plus the options' hash, e.g. 31 + 7 = 38; an options hash
      // of -31 gives 0, which is never kept.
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

    if (!(obj instanceof CapiModuleInfo)) {
      return false;
    }
    final CapiModuleInfo other = (CapiModuleInfo) obj;

    // Two cached, differing hashes prove inequality without comparing stores; a zero on either
    // side forces the full comparison.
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
    return store().toString();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final CapiModuleInfo source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      checkNotNull(store, "store");

      final Builder builder = Builder.newInstance();

      final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

      // Values and Stores declare no constants, so both loops run zero times and the whole input
      // store is kept as unknown options.
      for (final Values field : Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }
      for (final Stores field : Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }

      builder.setUnknownOptions(unknownOptionsBuilder.build());

      return builder;
    }

    /**
     * Starts as the empty store, so a fresh builder builds the same content as the default
     * instance.
     */
    private PbStore unknownOptions = PbStore.getEmptyInstance();

    private Builder() {
    }

    private Builder(final CapiModuleInfo source) {
      checkNotNull(source, "source");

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

    public CapiModuleInfo build() {
      return new CapiModuleInfo(this);
    }

    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      // Builder hashCode, equals and toString each build a new instance per call, so they follow
      // the current settings but pay for a full construction every time.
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
