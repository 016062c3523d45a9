/*
 * Holds the options of an ms provider as an immutable value: an optional backend provider name
 * plus a PbStore of every option it does not recognise. restore reads a store, takes out the known
 * backend name and keeps the remaining entries as unknown options. store writes the name back and
 * merges those entries in again, so keys outside Values survive a restore/store round trip. The
 * mutable Builder collects both fields, and build() snapshots them; the Builder's own equality,
 * hash and text all go through a freshly built instance.
 */
package de.galberex.xzwo.ms;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Options of an ms provider.
 */
public final class MsOptions {

  /**
   * Returns the default options.
   */
  public static MsOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Built from an empty Builder, so it has no backend provider name and the empty unknown-options
   * store; MsProvider.restoreConfig falls back to it when no config store exists.
   */
  private final static MsOptions DEFAULT_INSTANCE =
      new MsOptions(Builder.newInstance());

  /**
   * Restores the options from a store.
   * 
   * @param store
   *          The object store.
   *          Must not be {@code null}.
   */
  public static MsOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }


  private MsOptions(final Builder builder) {
    PbArguments.checkNotNull(builder,"builder");
    this.backendProviderName = builder.backendProviderName;
    this.unknownOptions = builder.unknownOptions;
  }


  public PbOptional<CsObjectRecordName> getBackendProviderName() {
    return backendProviderName;
  }

  
  public PbStore getUnknownOptions() {
    return unknownOptions;
  }
  

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // The known key is written only when a name is set, so default options produce a store holding
    // just the unknown entries.
    if (backendProviderName.isPresent()) {
      storeBuilder.setValue(Values.BACKEND_PROVIDER_NAME.getAddress(),
          backendProviderName.get());
    }
    storeBuilder.merge(unknownOptions,true);
    return storeBuilder.build();
  }


  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // hash caches the result, and 0 means not yet computed; an instance whose real hash is 0
    // recomputes it on every call but still returns the same value.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result =
          prime * result + backendProviderName.hashCode();
      result =
          prime * result + unknownOptions.hashCode();
      hash = result;
    }
    return result;
  }


  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof MsOptions)) {
      return false;
    }
    final MsOptions other = (MsOptions) obj;
    // Equal objects always have equal hashes, so two cached hashes that differ prove inequality
    // without comparing fields; if either side is uncached this shortcut is skipped.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!backendProviderName.equals(other.backendProviderName)) {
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

  private final PbOptional<CsObjectRecordName> backendProviderName;
  private final PbStore unknownOptions;
  private int hash;


  /**
   * Special builder for immutable options.
   */
  public static final class Builder
    {


    public static Builder newInstance()
    {
      return new Builder();
    }


    public static Builder copyOf(final MsOptions source)
    {
      return new Builder(source);
    }


    public static Builder restore(final PbStore store)
    {
      PbArguments.checkNotNull(store,"store");
      final Builder builder = newInstance();
      
      // Starts from a copy of the whole input store and removes every address in Values and
      // Stores, leaving only the unknown options; for example a store with backendProviderName and
      // an extra key foo leaves just foo here.
      final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
      for (final PbStoreField field: Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }
      // Stores has no constants, so this loop removes nothing and every nested store is kept as an
      // unknown option.
      for (final PbStoreField field: Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }
      final PbOptional<CsObjectRecordName> backendProviderName =
          CsObjectRecordName.fromString(

              store.getValue(Values.BACKEND_PROVIDER_NAME.getAddress()));
      // When the stored value yields no name, the builder keeps its empty default.
      if (backendProviderName.isPresent()) {
        builder.setBackendProviderName(backendProviderName);
      }
      builder.setUnknownOptions(unknownOptionsBuilder.build());
      return builder;
    }


    private Builder()
      {
      backendProviderName = PbOptional.empty();
      unknownOptions = PbStore.getEmptyInstance();
    }


    private Builder(final MsOptions source)
    {
      PbArguments.checkNotNull(source,"source");
      this.backendProviderName = source.backendProviderName;
      this.unknownOptions = source.unknownOptions;

    }


    public PbOptional<CsObjectRecordName> getBackendProviderName() {
      return backendProviderName;
    }


    public Builder setBackendProviderName(
        final PbOptional<CsObjectRecordName> backendProviderName) {
      PbArguments.checkNotNull(
          backendProviderName,"backendProviderName");
      this.backendProviderName = backendProviderName;
      return this;
    }


    /**
     * The String and CsObjectRecordName overloads both funnel into the PbOptional setter, where
     * the null check is applied.
     */
    public Builder setBackendProviderName(
        final CsObjectRecordName backendProviderName) {
      return setBackendProviderName(PbOptional.of(backendProviderName));
    }


    public Builder setBackendProviderName(
        final String backendProviderName) {
      return setBackendProviderName(
          CsObjectRecordName.newInstance(backendProviderName));
    }
    
    
    public PbStore getUnknownOptions() {
      return unknownOptions;
    }


    public Builder setUnknownOptions(
        final PbStore unknownOptions) {
      PbArguments.checkNotNull(
          unknownOptions,"unknownOptions");
      this.unknownOptions = unknownOptions;
      return this;
    }


    public MsOptions build()
    {
      return new MsOptions(this);
    }


    public PbStore store()
    {
      return build().store();
    }


    @Override
    public int hashCode()
    {
      // Builds a new MsOptions on each call, so the result follows the builder's current fields
      // and changes whenever a setter runs; a builder mutated while it sits in a hash-based
      // collection cannot be found there afterward.
      return build().hashCode();
    }


    @Override
    public boolean equals(final Object obj)
    {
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
    public String toString()
    {
      return build().toString();
    }

    private PbOptional<CsObjectRecordName> backendProviderName;
    private PbStore unknownOptions;

  }


  private enum Values implements PbStoreField
    {
    /**
     * The address string names the stored key; restore strips it from the unknown options, and
     * store writes it back.
     */
    BACKEND_PROVIDER_NAME ("backendProviderName");
    

    private Values(final String address)
    {
      PbArguments.checkNotNull(address,"address");
      this.address = PbStoreAddress.newInstance(address);
    }


    @Override
    public PbStoreAddress getAddress()
    {
      return address;
    }


    private final PbStoreAddress address;

  }
  
  private enum Stores implements PbStoreField
    {
    ;
    private Stores(final String address)
    {
      PbArguments.checkNotNull(address,"address");
      this.address = PbStoreAddress.newInstance(address);
    }


    @Override
    public PbStoreAddress getAddress()
    {
      return address;
    }


    private final PbStoreAddress address;

  }
}
