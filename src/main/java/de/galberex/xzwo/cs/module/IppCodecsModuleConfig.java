package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class IppCodecsModuleConfig {

  private final static IppCodecsModuleConfig DEFAULT_INSTANCE =
      Builder.newInstance().build();

  public static IppCodecsModuleConfig getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static IppCodecsModuleConfig restore(PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Non-null by construction: the empty builder, copyOf and setUnknownOptions all supply a
   * non-null store.
   */
  private final PbStore unknownOptions;

  private IppCodecsModuleConfig(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.unknownOptions = builder.unknownOptions; // XXX do we need a copy here?
  }

  public PbStore getUnknownOptions() {
    return unknownOptions;
  }

  /**
   * Merges the options into a newly built store instead of handing out the field itself.
   */
  public PbStore store() {
    PbStore.Builder builder = PbStore.Builder.newInstance();
    builder.merge(unknownOptions, true);
    return builder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Holds the computed hash, with 0 meaning not computed yet; a genuine hash of 0 therefore gets
   * recomputed on each call.
   */
  private int hash;

  @Override
  public int hashCode() {
    int h = hash;
    if (h == 0) {
      final int prime = 31;
      h = 1;
      // For example, an options hash of 12 yields 31 * 1 + 12 = 43; larger values wrap around in
      // int arithmetic.
      h = prime * h + unknownOptions.hashCode(); // XXX do we really need to perform deep equality?
      hash = h;
    }
    return h;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof IppCodecsModuleConfig)) {
      return false;
    }
    IppCodecsModuleConfig other = (IppCodecsModuleConfig) obj;
    // The early exit applies only when both hashes are cached and nonzero; in every other case the
    // options are compared in full.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!unknownOptions.equals(other.unknownOptions)) { // XXX do we really need to perform deep equality?
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  public final static class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(IppCodecsModuleConfig source) {
      return new Builder(source);
    }

    /**
     * The given store is turned into a builder, each declared Values and Stores address is deleted
     * from it, and the built remainder becomes the new builder's unknown options.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      Builder builder = Builder.newInstance();

      PbStore.Builder optionsBuilder = store.newBuilder();
      for (Values values : Values.values()) {
        optionsBuilder.delValue(values.getAddress());
      }
      for (Stores stores : Stores.values()) {
        optionsBuilder.delStore(stores.getAddress());
      }
      builder.setUnknownOptions(optionsBuilder.build());

      return builder;
    }

    private PbStore unknownOptions;

    private Builder() {
      this.unknownOptions = PbStore.getEmptyInstance();
    }

    private Builder(IppCodecsModuleConfig source) {
      PbArguments.checkNotNull(source, "source");
      this.unknownOptions = source.unknownOptions; // XXX do we need a copy here?
    }

    public PbStore getUnknownOptions() {
      return unknownOptions;
    }

    public Builder setUnknownOptions(PbStore unknownOptions) {
      PbArguments.checkNotNull(unknownOptions, "unknownOptions");
      this.unknownOptions = unknownOptions;
      return this;
    }

    public IppCodecsModuleConfig build() {
      return new IppCodecsModuleConfig(this);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * A new instance is built for every call, so the hash always reflects the builder's current
     * options and nothing is cached between calls.
     */
    @Override
    public int hashCode() {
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
      Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  /**
   * Single-value addresses this config understands; restore strips each of them from the unknown
   * options.
   */
  public static enum Values implements PbStoreField {

    ;

    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

  }

  /**
   * Nested-store addresses this config understands; restore removes each with delStore.
   */
  public static enum Stores implements PbStoreField {

    ;

    private final PbStoreAddress address;

    private Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

  }

}
