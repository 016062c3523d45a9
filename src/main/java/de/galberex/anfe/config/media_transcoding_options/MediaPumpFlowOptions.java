/*
 * Holds one flow's audio options plus a store of entries it does not recognise, and converts
 * between that pair, a PbStore and the xzwo MediaPumpFlowOptions. Builder gathers the two fields
 * and build() creates the instance, whose fields are final except for a lazily cached hash.
 * restore splits a store into the known audioOptions sub-store and the leftover entries. It also
 * keeps the audio sub-store's own unknown entries under the audioOptions address. store() writes
 * the audio options back and then merges the leftovers in. restoreUnknownOptions repeats the
 * unknown-entry part of Builder.restore, so the two must change together.
 */
package de.galberex.anfe.config.media_transcoding_options;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;

public final class MediaPumpFlowOptions {

  /**
   * Built from a fresh Builder, so it carries the default audio options and the empty
   * unknown-options store.
   */
  private static final MediaPumpFlowOptions DEFAULT_INSTANCE = new MediaPumpFlowOptions(Builder.newInstance());

  public static MediaPumpFlowOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static MediaPumpFlowOptions restore(PbStore store) {
    return Builder.restore(store).build();
  }

  public static MediaPumpFlowOptions fromXzwo(de.galberex.xzwo.media.pump.MediaPumpFlowOptions options,
      CsObjectTable objectTable) {
    return Builder.fromXzwo(options, objectTable).build();
  }

  /**
   * Returns exactly the unknown store that Builder.restore would compute for the same input, using
   * the same steps without restoring the audio options themselves.
   */
  public static PbStore restoreUnknownOptions(PbStore store) {
    PbArguments.checkNotNull(store, "store");

    PbStore.Builder unknownOptionsBuilder = store.newBuilder();

    // Values declares no constants, so this loop removes nothing.
    for (PbStoreField field : Values.values()) {
      unknownOptionsBuilder.delValue(field.getAddress());
    }

    // Drops the audioOptions sub-store so the known part is not reported again as unknown at this
    // level.
    for (PbStoreField field : Stores.values()) {
      unknownOptionsBuilder.delStore(field.getAddress());
    }

    {
      /* AUDIO_OPTIONS */

      PbOptional<PbStore> audioOptionsStore = store.getStore(Stores.AUDIO_OPTIONS.getAddress());

      if (audioOptionsStore.isPresent()) {
        PbStore audioOptionsUnknownOptionsStore =
            MediaPumpFlowAudioOptions.restoreUnknownOptions(audioOptionsStore.get());

        // An empty nested result adds no key, so a store whose audio sub-store is fully recognised
        // yields no audioOptions entry here.
        if (!audioOptionsUnknownOptionsStore.isEmpty()) {
          unknownOptionsBuilder.setStore(Stores.AUDIO_OPTIONS.getAddress(), audioOptionsUnknownOptionsStore);
        }
      }
    }

    return unknownOptionsBuilder.build();
  }

  private final MediaPumpFlowAudioOptions audioOptions;
  private final PbStore unknownOptions;

  /**
   * Cached hash code where 0 means not yet computed; an instance whose computed hash is 0
   * recomputes it on every call.
   */
  private int hash;

  private MediaPumpFlowOptions(Builder builder) {
    /* constructor shall not be public */

    PbArguments.checkNotNull(builder, "builder");

    this.audioOptions = builder.audioOptions;
    this.unknownOptions = builder.unknownOptions;
  }

  public MediaPumpFlowAudioOptions getAudioOptions() {
    return audioOptions;
  }

  public PbStore getUnknownOptions() {
    return unknownOptions;
  }

  public PbStore store(boolean includeDefaults) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeBuilder.setStore(Stores.AUDIO_OPTIONS.getAddress(), audioOptions.store(includeDefaults));
    // Unknown options are merged after the known audio store is set, so restore followed by store
    // carries both the recognised and the leftover entries.
    storeBuilder.merge(unknownOptions, true);

    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // The field is read once into a local, and the local is what gets returned.
    int result = hash;

    if (result == 0) {
      final int prime = 31;
      
      result = 1;
      result = prime * result + audioOptions.hashCode();
      result = prime * result + unknownOptions.hashCode();
      
      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof MediaPumpFlowOptions)) {
      return false;
    }

    MediaPumpFlowOptions other = (MediaPumpFlowOptions) obj;
    // Quick rejection only when both hashes are already cached; a 0 on either side falls through
    // to the field comparison.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    if (!this.audioOptions.equals(other.audioOptions)) {
      return false;
    }
    if (!this.unknownOptions.equals(other.unknownOptions)) {
      return false;
    }

    return true;
  }

  @Override
  public String toString() {
    // Uses store(false), so the text follows the stored form with includeDefaults off.
    return store(false).toString();
  }

  /**
   * Both optional names go only to the audio options conversion, and the unknown options are
   * handed over as they are.
   */
  public de.galberex.xzwo.media.pump.MediaPumpFlowOptions toXzwo(
      PbOptional<CsObjectRecordName> processSilenceMediaDomainName,
      PbOptional<CsObjectRecordName> processPacketDurationMediaDomainName) {
    return de.galberex.xzwo.media.pump.MediaPumpFlowOptions.Builder.newInstance()
        .setAudioOptions(audioOptions.toXzwo(processSilenceMediaDomainName, processPacketDurationMediaDomainName))
        .setUnknownOptions(unknownOptions)
        .build();
  }

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(MediaPumpFlowOptions source) {
      return new Builder(source);
    }

    /**
     * Starts from default values, so when the audioOptions sub-store is missing, the default audio
     * options and only the leftover entries remain.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      Builder builder = Builder.newInstance();

      PbStore.Builder unknownOptionsBuilder = store.newBuilder();

      for (PbStoreField field : Values.values()) {
        unknownOptionsBuilder.delValue(field.getAddress());
      }

      for (PbStoreField field : Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }

      {
        /* AUDIO_OPTIONS */

        PbOptional<PbStore> audioOptionsStore = store.getStore(Stores.AUDIO_OPTIONS.getAddress());

        if (audioOptionsStore.isPresent()) {
          // The audio options are restored from the sub-store, and the sub-store's own
          // unrecognised entries are computed separately and kept under the same address in this
          // level's unknown options.
          builder.setAudioOptions(MediaPumpFlowAudioOptions.restore(audioOptionsStore.get()));

          PbStore audioOptionsUnknownOptionsStore =
              MediaPumpFlowAudioOptions.restoreUnknownOptions(audioOptionsStore.get());

          if (!audioOptionsUnknownOptionsStore.isEmpty()) {
            unknownOptionsBuilder.setStore(Stores.AUDIO_OPTIONS.getAddress(), audioOptionsUnknownOptionsStore);
          }
        }
      }

      builder.setUnknownOptions(unknownOptionsBuilder.build());

      return builder;
    }

    public static Builder fromXzwo(de.galberex.xzwo.media.pump.MediaPumpFlowOptions options,
        CsObjectTable objectTable) {
      // Only options is null-checked here; objectTable is passed on unchecked to the audio
      // conversion.
      PbArguments.checkNotNull(options, "options");

      Builder builder = Builder.newInstance()
          .setAudioOptions(MediaPumpFlowAudioOptions.fromXzwo(options.getAudioOptions(), objectTable))
          .setUnknownOptions(options.getUnknownOptions());

      return builder;
    }

    /**
     * Defaults used by newInstance and by restore when no audio sub-store exists.
     */
    private MediaPumpFlowAudioOptions audioOptions = MediaPumpFlowAudioOptions.getDefaultInstance();
    private PbStore unknownOptions = PbStore.getEmptyInstance();

    private Builder() {
    }

    private Builder(MediaPumpFlowOptions source) {
      PbArguments.checkNotNull(source, "source");

      // Copies the references from an existing instance, so a builder from newBuilder starts equal
      // to its source.
      this.audioOptions = source.audioOptions;
      this.unknownOptions = source.unknownOptions;
    }

    public MediaPumpFlowAudioOptions getAudioOptions() {
      return audioOptions;
    }

    public Builder setAudioOptions(MediaPumpFlowAudioOptions audioOptions) {
      PbArguments.checkNotNull(audioOptions, "audioOptions");
      this.audioOptions = audioOptions;
      return this;
    }

    public PbStore getUnknownOptions() {
      return unknownOptions;
    }

    public Builder setUnknownOptions(PbStore unknownOptions) {
      PbArguments.checkNotNull(unknownOptions, "unknownOptions");
      this.unknownOptions = unknownOptions;
      return this;
    }

    public MediaPumpFlowOptions build() {
      return new MediaPumpFlowOptions(this);
    }

    /**
     * Each call builds a new instance, so the builder's store, hashCode, equals and toString all
     * work on a fresh snapshot and cache nothing.
     */
    public PbStore store(boolean includeDefaults) {
      return build().store(includeDefaults);
    }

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
      // Two builders are equal when the instances they would build are equal, whatever other state
      // they hold.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Enum with no constants, used only for the value-field removal loops.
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

  public static enum Stores implements PbStoreField {
    /**
     * Its address string is the key under which the audio options sub-store is written and read.
     */
    AUDIO_OPTIONS("audioOptions");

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
