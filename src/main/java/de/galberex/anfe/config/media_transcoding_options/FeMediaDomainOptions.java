/*
 * Holds the options for one media domain: an optional domain record name, optional
 * silence-processing options, optional queue options, and a store of entries that none of these
 * recognize. Instances are immutable and are created only through the nested Builder, which starts
 * empty, copies an instance, parses a PbStore in restore, or converts a MediaDomainOptions in
 * fromXzwo. store writes an instance back to a PbStore, and toXzwo converts it back without the
 * domain name. Unrecognized entries survive a restore-then-store round trip, because restore
 * collects them into unknownOptions and store merges them back in. Equality and hashing cover all
 * four fields, and the hash is cached after its first computation.
 */
package de.galberex.anfe.config.media_transcoding_options;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.media.MediaQueueOptions;
import de.galberex.xzwo.media.domain.MediaDomainOptions;
import de.galberex.xzwo.media.process.MediaProcessSilenceOptions;

public final class FeMediaDomainOptions {
  /**
   * Built from an empty builder, so every optional is empty and unknownOptions is the empty store.
   */
  private static final FeMediaDomainOptions DEFAULT_INSTANCE = new FeMediaDomainOptions(Builder.newInstance());

  /**
   * Addresses that hold plain values. restore deletes each of them from the unknown-options copy,
   * so any new scalar field needs an entry here or it would also appear as an unknown option.
   */
  private static enum Values implements PbStoreField {
    XZWO_MEDIA_DOMAIN_NAME("xzwoMediaDomainName");

    private final PbStoreAddress address;

    private Values(String address) {
      checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Kept apart from Values because restore removes these addresses with delStore rather than
   * delValue.
   */
  private static enum Stores implements PbStoreField {
    PROCESS_SILENCE_OPTIONS("processSilenceOptions"),
    QUEUE_OPTIONS("queueOptions");

    private final PbStoreAddress address;

    private Stores(String address) {
      checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  private final PbOptional<CsObjectRecordName> xzwoMediaDomainName;
  private final PbOptional<MediaProcessSilenceOptions> processSilenceOptions;
  private final PbOptional<MediaQueueOptions> queueOptions;
  private final PbStore unknownOptions;
  /**
   * Lazily computed hash, where 0 means not yet computed, so a content hash that is exactly 0 is
   * recomputed on every call.
   */
  private int hash;

  public static FeMediaDomainOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static FeMediaDomainOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  public static FeMediaDomainOptions fromXzwo(final MediaDomainOptions options, final CsObjectRecordName xzwoMediaDomainName) {
    return Builder.fromXzwo(options, xzwoMediaDomainName).build();
  }

  /**
   * The builder's setters reassign its fields rather than mutate them, so later builder changes do
   * not reach an instance that has already been built.
   */
  private FeMediaDomainOptions(final Builder builder) {
    checkNotNull(builder, "builder");

    xzwoMediaDomainName = builder.xzwoMediaDomainName;
    processSilenceOptions = builder.processSilenceOptions;
    queueOptions = builder.queueOptions;
    unknownOptions = builder.unknownOptions;
  }

  public PbOptional<CsObjectRecordName> getXzwoMediaDomainName() {
    return xzwoMediaDomainName;
  }

  public PbOptional<MediaProcessSilenceOptions> getProcessSilenceOptions() {
    return processSilenceOptions;
  }

  public PbOptional<MediaQueueOptions> getQueueOptions() {
    return queueOptions;
  }

  public PbStore getUnknownOptions() {
    return unknownOptions;
  }

  /**
   * An absent optional writes no entry at all. includeDefaults reaches only the silence options,
   * because the queue options' store takes no flag.
   */
  public PbStore store(final boolean includeDefaults) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    if (xzwoMediaDomainName.isPresent()) {
      storeBuilder.setValue(Values.XZWO_MEDIA_DOMAIN_NAME.getAddress(), xzwoMediaDomainName.get());
    }

    if (processSilenceOptions.isPresent()) {
      storeBuilder.setStore(Stores.PROCESS_SILENCE_OPTIONS.getAddress(), processSilenceOptions.get().store(includeDefaults));
    }

    if (queueOptions.isPresent()) {
      storeBuilder.setStore(Stores.QUEUE_OPTIONS.getAddress(), queueOptions.get().store());
    }

    // Merged after the known fields because restore may have placed the nested unrecognized
    // entries under the same addresses as the processSilenceOptions and queueOptions stores
    // written above.
    storeBuilder.merge(unknownOptions, true);

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;

    // The cache is filled on the first call; the value stays valid because every field is final.
    if (result == 0) {
      final int prime = 31;

      result = 1;
      result = prime * result + xzwoMediaDomainName.hashCode();
      result = prime * result + processSilenceOptions.hashCode();
      result = prime * result + queueOptions.hashCode();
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

    if (!(obj instanceof FeMediaDomainOptions)) {
      return false;
    }

    final FeMediaDomainOptions other = (FeMediaDomainOptions) obj;

    // A quick reject is possible only when both hashes are already cached and differ; equal or
    // uncached hashes still fall through to the field-by-field comparison.
    if (hash != 0 && other.hash != 0) {
      if (hash != other.hash) {
        return false;
      }
    }

    if (!xzwoMediaDomainName.equals(other.xzwoMediaDomainName)) {
      return false;
    }

    if (!processSilenceOptions.equals(other.processSilenceOptions)) {
      return false;
    }

    if (!queueOptions.equals(other.queueOptions)) {
      return false;
    }

    if (!unknownOptions.equals(other.unknownOptions)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // Uses the stored form with includeDefaults false, so the silence options show only what
    // store(false) emits.
    return store(false).toString();
  }

  /**
   * The domain name has no place in MediaDomainOptions and is dropped; fromXzwo needs it passed
   * back separately to rebuild an equal instance.
   */
  public MediaDomainOptions toXzwo() {
    return MediaDomainOptions.Builder.newInstance()
      .setProcessSilenceOptions(processSilenceOptions)
      .setQueueOptions(queueOptions)
      .setUnknownOptions(unknownOptions)
      .build();
  }

  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final FeMediaDomainOptions source) {
      return new Builder(source);
    }

    /**
     * Starts from a full copy of the store and deletes every known address, so the copy ends up
     * holding only unrecognized entries. The known fields are then parsed from the original store.
     */
    public static Builder restore(final PbStore store) {
      checkNotNull(store, "store");

      final Builder builder = newInstance();
      final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

      for (final PbStoreField field : Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }

      for (final PbStoreField field : Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }

      // xzwoMediaDomainName
      final PbOptional<CsObjectRecordName> xzwoMediaDomainName = CsObjectRecordName.fromString(
            store.getValue(Values.XZWO_MEDIA_DOMAIN_NAME.getAddress()));
      // When the name is absent or does not parse to a record name, the builder keeps its empty
      // default.
      if (xzwoMediaDomainName.isPresent()) {
        builder.setXzwoMediaDomainName(xzwoMediaDomainName);
      }

      // processSilenceOptions
      final PbOptional<PbStore> processSilenceOptionsStore = store.getStore(Stores.PROCESS_SILENCE_OPTIONS.getAddress());
      if (processSilenceOptionsStore.isPresent()) {
        // For example, if processSilenceOptions holds a field that MediaProcessSilenceOptions does
        // not know, the builder gets the restored options. Whatever restoreUnknownOptions returns
        // for that store is then filed under processSilenceOptions in the unknown options.
        builder.setProcessSilenceOptions(MediaProcessSilenceOptions.restore(processSilenceOptionsStore.get()));

        final PbStore processSilenceOptionsUnknownOptionsStore =
            MediaProcessSilenceOptions.restoreUnknownOptions(processSilenceOptionsStore.get());

        // Skipping an empty result means that a fully recognized nested store leaves no empty
        // processSilenceOptions entry in unknownOptions.
        if (!processSilenceOptionsUnknownOptionsStore.isEmpty()) {
          unknownOptionsBuilder.setStore(Stores.PROCESS_SILENCE_OPTIONS.getAddress(), processSilenceOptionsUnknownOptionsStore);
        }
      }

      // queueOptions
      final PbOptional<PbStore> queueOptionsStore = store.getStore(Stores.QUEUE_OPTIONS.getAddress());
      if (queueOptionsStore.isPresent()) {
        builder.setQueueOptions(MediaQueueOptions.restore(queueOptionsStore.get()));

        final PbStore queueOptionsUnknownOptionsStore = MediaQueueOptions.restoreUnknownOptions(queueOptionsStore.get());

        // Same handling as for the silence options: unrecognized queue entries are kept under the
        // queueOptions address.
        if (!queueOptionsUnknownOptionsStore.isEmpty()) {
          unknownOptionsBuilder.setStore(Stores.QUEUE_OPTIONS.getAddress(), queueOptionsUnknownOptionsStore);
        }
      }

      builder.setUnknownOptions(unknownOptionsBuilder.build());

      return builder;
    }

    /**
     * Takes all three option values from options, including its unknown options, and attaches the
     * given name, which options does not carry.
     */
    public static Builder fromXzwo(final MediaDomainOptions options, final CsObjectRecordName xzwoMediaDomainName) {
      checkNotNull(options, "options");

      final Builder builder = newInstance()
          .setXzwoMediaDomainName(xzwoMediaDomainName)
          .setProcessSilenceOptions(options.getProcessSilenceOptions())
          .setQueueOptions(options.getQueueOptions())
          .setUnknownOptions(options.getUnknownOptions());

      return builder;
    }

    private PbOptional<CsObjectRecordName> xzwoMediaDomainName = PbOptional.empty();
    private PbOptional<MediaProcessSilenceOptions> processSilenceOptions = PbOptional.empty();
    private PbOptional<MediaQueueOptions> queueOptions = PbOptional.empty();
    private PbStore unknownOptions = PbStore.getEmptyInstance();

    private Builder() {
    }

    /**
     * Starts equal to source, so building without changes yields an instance equal to it.
     */
    private Builder(final FeMediaDomainOptions source) {
      checkNotNull(source, "source");

      xzwoMediaDomainName = source.xzwoMediaDomainName;
      processSilenceOptions = source.processSilenceOptions;
      queueOptions = source.queueOptions;

      unknownOptions = source.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getXzwoMediaDomainName() {
      return xzwoMediaDomainName;
    }

    public Builder setXzwoMediaDomainName(final PbOptional<CsObjectRecordName> xzwoMediaDomainName) {
      checkNotNull(xzwoMediaDomainName, "xzwoMediaDomainName");
      this.xzwoMediaDomainName = xzwoMediaDomainName;
      return this;
    }

    /**
     * A convenience overload that wraps a present name, the same way the other single-value
     * setters do.
     */
    public Builder setXzwoMediaDomainName(final CsObjectRecordName xzwoMediaDomainName) {
      return setXzwoMediaDomainName(PbOptional.of(xzwoMediaDomainName));
    }

    /**
     * Goes through CsObjectRecordName.newInstance, so any checks on the raw string happen there.
     */
    public Builder setXzwoMediaDomainName(final String xzwoMediaDomainName) {
      return setXzwoMediaDomainName(CsObjectRecordName.newInstance(xzwoMediaDomainName));
    }

    public PbOptional<MediaProcessSilenceOptions> getProcessSilenceOptions() {
      return processSilenceOptions;
    }

    public Builder setProcessSilenceOptions(final PbOptional<MediaProcessSilenceOptions> processSilenceOptions) {
      checkNotNull(processSilenceOptions, "processSilenceOptions");
      this.processSilenceOptions = processSilenceOptions;
      return this;
    }

    public Builder setProcessSilenceOptions(final MediaProcessSilenceOptions processSilenceOptions) {
      return setProcessSilenceOptions(PbOptional.of(processSilenceOptions));
    }

    public PbOptional<MediaQueueOptions> getQueueOptions() {
      return queueOptions;
    }

    public Builder setQueueOptions(final PbOptional<MediaQueueOptions> queueOptions) {
      checkNotNull(queueOptions, "queueOptions");
      this.queueOptions = queueOptions;
      return this;
    }

    public Builder setQueueOptions(final MediaQueueOptions queueOptions) {
      return setQueueOptions(PbOptional.of(queueOptions));
    }

    public PbStore getUnknownOptions() {
      return unknownOptions;
    }

    public Builder setUnknownOptions(final PbStore unknownOptions) {
      checkNotNull(unknownOptions, "unknownOptions");
      this.unknownOptions = unknownOptions;
      return this;
    }



    /**
     * Can be called repeatedly; each call yields a new instance that holds the builder's current
     * values.
     */
    public FeMediaDomainOptions build() {
      return new FeMediaDomainOptions(this);
    }

    /**
     * This method and the builder's hashCode, equals and toString each build a fresh instance per
     * call. Two builders are therefore equal exactly when the instances they build are equal, and
     * no hash is cached across calls.
     */
    public PbStore store(final boolean includeDefaults) {
      return build().store(includeDefaults);
    }

    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      // A built FeMediaDomainOptions is never equal to a Builder, even when they hold the same
      // values.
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
