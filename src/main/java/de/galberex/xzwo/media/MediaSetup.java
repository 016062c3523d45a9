package de.galberex.xzwo.media;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.media.audio.MediaAudioSetup;
import de.galberex.xzwo.media.audio_event.MediaAudioEventSetup;
import de.galberex.xzwo.media.fax.MediaFaxSetup;

/**
 * Definition of a MediaSetup.
 * <p>
 * Immutable value class, providing a thread-safe
 * and sound class concept with no further requirements for any synchronization.
 * The implementation does not use Java Bean conventions, instead it is
 * optimized for usage through a fluent API.
 */
public final class MediaSetup {
  /** The enumeration of value fields to store. */
  private enum Values implements PbStoreField {
    /** The flags definition. */
    FLAGS("flags");

    /**
     * Parsed once when the enum constant is created, so every store and restore reuses the same
     * address object.
     */
    private final PbStoreAddress address;

    /**
     * Constructor.
     * 
     * @param address the store address
     */
    Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /** The enumeration of store fields to store. */
  private enum Stores implements PbStoreField {
    /** The audio setup. */
    AUDIO("audio"),
    /** The audio event setup. */
    AUDIO_EVENT("audioEvent"),
    /** The fax setup. */
    FAX("fax");

    private final PbStoreAddress address;

    /**
     * Constructor.
     * 
     * @param address the store address
     */
    Stores(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
  
  /**
   * Built from a fresh default builder: empty flags and no audio, audio event or fax setup.
   * Because the class is immutable, one shared instance is enough.
   */
  private static final MediaSetup DEFAULT_INSTANCE = new MediaSetup(Builder.newInstance());
  
  /**
   * Gets an immutable default instance.
   * <p>
   * The returned default instance is immutable and has all default values.
   * It is shared between all callers.
   * 
   * @return an immutable default instance
   */
  public static MediaSetup getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  
  /**
   * Restores a MediaSetup from a store.
   * 
   * @param store the store to restore the MediaSetup from
   * 
   * @return a new immutable MediaSetup restored from the given store
   */
  public static MediaSetup restore(PbStore store) {
    return Builder.restore(store).build();
  }
  
  /**
   * Restores the "unknown options" only from the given store.
   * <p>
   * All values and stores known to MediaSetup are removed from a copy of the
   * given store. The unknown options of a contained fax setup are kept nested
   * under the fax address, if there are any.
   * 
   * @param store the store to restore unknown options from
   * 
   * @return a store with only all valid unknown root members of the MediaSetup
   * store
   */
  public static PbStore restoreUnknownOptions(PbStore store) {
    // The copy starts from every member of the given store, so anything not deleted below counts
    // as unknown.
    PbArguments.checkNotNull(store, "store");
    PbStore.Builder unknownOptionsBuilder = store.newBuilder();
    // Every known address must be listed in Values or Stores. A field missing from these enums
    // would be reported as an unknown option.
    for (PbStoreField field : Values.values()) {
      unknownOptionsBuilder.delValue(field.getAddress());
    }
    for (PbStoreField field : Stores.values()) {
      unknownOptionsBuilder.delStore(field.getAddress());
    }

    // The fax entry was just deleted along with the other known stores. Only its unknown part is
    // put back here, so a caller can still keep options that MediaFaxSetup does not understand.
    PbOptional<PbStore> faxStore = store.getStore(
        Stores.FAX.getAddress());
    if (faxStore.isPresent()) {
      PbStore faxUnknownOptionsStore = MediaFaxSetup.restoreUnknownOptions(
          faxStore.get());
      // An empty fax remainder is left out, so a store whose fax part is fully known leaves no
      // empty fax entry behind.
      if (!faxUnknownOptionsStore.isEmpty()) {
        unknownOptionsBuilder.setStore(Stores.FAX.getAddress(),
            faxUnknownOptionsStore);
      }
    }

    return unknownOptionsBuilder.build();
  }

  private final PbFlagSet<MediaSetupFlag> flags;

  private final PbOptional<MediaAudioSetup> audio;
  private final PbOptional<MediaAudioEventSetup> audioEvent;
  private final PbOptional<MediaFaxSetup> fax;

  /**
   * Lazily cached hash code, where 0 means "not yet computed". An instance whose real hash is 0 is
   * recomputed on every call. The unsynchronized write is harmless because every thread computes
   * the same value from final fields.
   */
  private int hash;
  
  /**
   * Constructs a MediaSetup object.
   * 
   * @param builder the builder to build from, not {@code null}
   */
  private MediaSetup(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    flags = builder.flags;
    audio = builder.audio;
    audioEvent = builder.audioEvent;
    fax = builder.fax;
  }

  /**
   * Gets the flags.
   * 
   * @return the flags
   */
  public PbFlagSet<MediaSetupFlag> getFlags() {
    return flags;
  }

  public PbOptional<MediaAudioSetup> getAudio() {
    return audio;
  }

  public PbOptional<MediaAudioEventSetup> getAudioEvent() {
    return audioEvent;
  }

  public PbOptional<MediaFaxSetup> getFax() {
    return fax;

  }

  /**
   * Flags are always written, even when empty. The optional setups are written only when present,
   * so restore() sees a missing address as an absent setup. Only the audio setup receives
   * storeOptions.
   */
  public PbStore store(PbStoreOptions storeOptions) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.FLAGS.getAddress(), flags);

    if (audio.isPresent()) {
      storeBuilder.setStore(Stores.AUDIO.getAddress(),
          audio.get().store(storeOptions));
    }
    if (audioEvent.isPresent()) {
      storeBuilder.setStore(Stores.AUDIO_EVENT.getAddress(),
          audioEvent.get().store());
    }
    if (fax.isPresent()) {
      storeBuilder.setStore(Stores.FAX.getAddress(),
          fax.get().store());
    }
    
    return storeBuilder.build();
  }
  
  /**
   * Provides a Builder copying all information from this MediaSetup.
   * 
   * @return a Builder with all information of this MediaSetup
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;
    // Example: an empty flag set with no setups gives ((((1*31+f)*31+a)*31+e)*31+x), where f, a, e
    // and x are the hash codes of the four fields.
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + flags.hashCode();
      result = prime * result + audio.hashCode();
      result = prime * result + audioEvent.hashCode();
      result = prime * result + fax.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof MediaSetup)) {
      return false;
    }
    MediaSetup other = (MediaSetup)obj;
    // The cached hashes are compared only when both sides have already computed theirs. A cached 0
    // means "unknown" and cannot be used to rule out equality.
    if (hash != 0 && other.hash != 0) {
      if (hash != other.hash) {
        return false;
      }
    }
    if (!(flags.equals(other.flags))) {
      return false;
    }
    if (!(audio.equals(other.audio))) {
      return false;
    }
    if (!(audioEvent.equals(other.audioEvent))) {
      return false;
    }
    if (!(fax.equals(other.fax))) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // toString renders the same store structure used for persistence, using the options meant for
    // display.
    return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
  }
  
  /**
   * Builder of MediaSetup object.
   * <p>
   * Builder is the better option if you just want to set a few options.
   */
  public static final class Builder {
    /**
     * Constructs a Builder object with all default values.
     * 
     * @return a Builder object with all default values
     */
    public static Builder newInstance() {
      return new Builder();
    }
    
    /**
     * Constructs a Builder object with all values set from the source.
     * <p>
     * No information of the source is retained and any user changes does
     * not affect it.
     * 
     * @param source the source to get all values from, not {@code null}
     * 
     * @return a Builder object with all values of the source
     */
    public static Builder copyOf(MediaSetup source) {
      return new Builder(source);
    }
    
    /**
     * Constructs a Builder object with the given store.
     * 
     * @param store the store to restore the MediaSetup from
     * 
     * @return a new Builder restored from the given store
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = Builder.newInstance();
      // A missing or unparsable flags value leaves the builder's empty default in place.
      PbOptional<PbFlagSet<MediaSetupFlag>> flags = PbFlagSet.parseOptional(
          store.getValue(Values.FLAGS.getAddress()),
          MediaSetupFlag.values(), MediaSetupFlag.class);
      if (flags.isPresent()) {
        builder.setFlags(flags.get());
      }
      
      PbOptional<PbStore> audioStore = store.getStore(
          Stores.AUDIO.getAddress());
      // An address missing from the store leaves that setup empty. This mirrors store(), which
      // omits setups that are absent.
      if (audioStore.isPresent()) {
        builder.setAudio(MediaAudioSetup.restore(audioStore.get()));
      }
      PbOptional<PbStore> audioEventStore = store.getStore(
          Stores.AUDIO_EVENT.getAddress());
      if (audioEventStore.isPresent()) {
        builder.setAudioEvent(MediaAudioEventSetup.restore(audioEventStore.get()));
      }
      PbOptional<PbStore> faxStore = store.getStore(
          Stores.FAX.getAddress());
      if (faxStore.isPresent()) {
        builder.setFax(MediaFaxSetup.restore(faxStore.get()));
      }
      return builder;
    }
    
    private PbFlagSet<MediaSetupFlag> flags;
    
    private PbOptional<MediaAudioSetup> audio;
    private PbOptional<MediaAudioEventSetup> audioEvent;
    private PbOptional<MediaFaxSetup> fax;
    
    /**
     * Constructs a Builder object with all default values.
     */
    private Builder() {
      flags = PbFlagSet.getEmptyInstance();
      
      audio = PbOptional.empty();
      audioEvent = PbOptional.empty();
      fax = PbOptional.empty();
    }
    
    /**
     * Constructs a Builder object with all values set from the source.
     * <p>
     * No information of the source is retained and any user changes does
     * not affect it.
     * 
     * @param source the source to get all values from, not {@code null}
     */
    private Builder(MediaSetup source) {
      PbArguments.checkNotNull(source, "source");
      // The fields are immutable values and optionals, so sharing the references keeps the source
      // unaffected by later builder changes.
      flags = source.flags;
      
      audio = source.audio;
      audioEvent = source.audioEvent;
      fax = source.fax;
    }

    /**
     * Gets the flags.
     * 
     * @return the flags
     */
    public PbFlagSet<MediaSetupFlag> getFlags() {
      return flags;
    }

    /**
     * Sets the flags.
     * 
     * @param flags the flags to set, not {@code null}
     * 
     * @return this Builder object, not {@code null}
     */
    public Builder setFlags(PbFlagSet<MediaSetupFlag> flags) {
      PbArguments.checkNotNull(flags, "flags");
      this.flags = flags;
      return this;
    }
    
    /**
     * Sets the flags.
     * 
     * @param first the first flags bit to set
     * @param flags the remaining flags bits to set
     * 
     * @return this Builder object, not {@code null}
     */
    public Builder setFlags(MediaSetupFlag first, MediaSetupFlag...flags) {
      // Builds the set from at least one flag. To clear the flags, pass an empty set to
      // setFlags(PbFlagSet) instead.
      return setFlags(PbFlagSet.of(first, flags));
    }

    public PbOptional<MediaAudioSetup> getAudio() {
      return audio;
    }
    
    public Builder setAudio(PbOptional<MediaAudioSetup> audio) {
      PbArguments.checkNotNull(audio, "audio");
      this.audio = audio;
      return this;
    }

    public Builder setAudio(MediaAudioSetup audio) {
      return setAudio(PbOptional.of(audio));
    }
    
    public PbOptional<MediaAudioEventSetup> getAudioEvent() {
      return audioEvent;
    }
    
    public Builder setAudioEvent(PbOptional<MediaAudioEventSetup> audioEvent) {
      PbArguments.checkNotNull(audioEvent, "audioEvent");
      this.audioEvent = audioEvent;
      return this;
    }

    public Builder setAudioEvent(MediaAudioEventSetup audioEvent) {
      return setAudioEvent(PbOptional.of(audioEvent));
    }
    
    public PbOptional<MediaFaxSetup> getFax() {
      return fax;
    }
    
    public Builder setFax(PbOptional<MediaFaxSetup> fax) {
      PbArguments.checkNotNull(fax, "fax");
      this.fax = fax;
      return this;
    }

    public Builder setFax(MediaFaxSetup fax) {
      return setFax(PbOptional.of(fax));
    }

    public MediaSetup build() {
      return new MediaSetup(this);
    }

    public PbStore store(PbStoreOptions storeOptions) {
      return build().store(storeOptions);
    }
    
    /**
     * Hashing and equality build a snapshot each time, so two builders are equal exactly when the
     * setups they would build are equal. The result changes as setters are called.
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
      Builder other = (Builder)obj;
      return build().equals(other.build());
    }
    
    @Override
    public String toString() {
      return build().toString();
    }
  }
}
