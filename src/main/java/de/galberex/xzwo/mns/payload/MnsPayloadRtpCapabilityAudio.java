package de.galberex.xzwo.mns.payload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.media.audio.MediaAudioCapability;

/** A MNS payload RTP capability for audio.
 **/
public final class MnsPayloadRtpCapabilityAudio extends MnsPayloadRtpCapability {
  
  /**
   * Returns empty rather than throwing when the audio format has no matching RTP audio format, so
   * callers can skip unsupported codecs.
   */
  public static PbOptional<MnsPayloadRtpCapabilityAudio> newInstance(MediaAudioCapability<?> mediaAudioCapability) {
    PbArguments.checkNotNull(mediaAudioCapability, "mediaAudioCapability");
    
    final PbOptional<MnsPayloadRtpFormatAudio> format = MnsPayloadRtpFormatAudio.newInstance(mediaAudioCapability.getFormat());
    
    if (!format.isPresent()) {
      return PbOptional.empty();
    }
    
    return PbOptional.of(new MnsPayloadRtpCapabilityAudio(format.get(), mediaAudioCapability));
  }
  
  /** Restore a {@code MnsPayloadRtpCapabilityAudio} from a store.
   *
   * @param store the store, not {@code null}
   * @return the restored instance, not {@code null}
   * @throws IllegalArgumentException if {@code store} is {@code null}
   * @throws PbRestorationException if {@code store} does not contain all mandatory
   *         non-null values or contains invalid values
   **/
  public static MnsPayloadRtpCapabilityAudio restore(PbStore store) throws PbRestorationException {
    final MnsPayloadRtpType type = restoreType(store);
    
    // Guards against a store written for another capability type being restored through this
    // subclass directly.
    if (type != MnsPayloadRtpType.AUDIO) {
      throw PbRestorationException.newInstance("Invalid type: " + type);
    }
    
    final PbOptional<PbStore> mediaAudioCapabilityStore = store.getStore(Stores.AUDIO.getAddress());

    if (!mediaAudioCapabilityStore.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Stores.AUDIO.getAddress());
    }
    
    // The nested capability is passed back through newInstance so a restored instance obeys the
    // same format rule as a newly created one.
    final MediaAudioCapability<?> mediaAudioCapability = MediaAudioCapability.restore(mediaAudioCapabilityStore.get());
    
    final PbOptional<MnsPayloadRtpCapabilityAudio> result = newInstance(mediaAudioCapability);
    
    if (!result.isPresent()) {
      // Reached when the stored capability is itself valid but has no RTP audio format.
      throw PbRestorationException.newInstance("Invalid media audio capability: " + mediaAudioCapability);
    }
    
    return result.get();
  }
  
  /**
   * Field names.
   */
  private static enum Stores implements PbStoreField {
    AUDIO("audio");
    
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
  
  /**
   * Derived from the media audio capability, so it is left out of hashCode, equals and the stored
   * form.
   */
  private final MnsPayloadRtpFormatAudio format;
  
  /**
   * The media audio capability.
   */
  private final MediaAudioCapability<?> mediaAudioCapability;
  
  /**
   * The hash value or zero, if not yet computed.
   */
  private int hash;
  
  /**
   * Constructs a {@code MnsPayloadRtpCapabilityAudio} object.
   *
   * @param format the RTP audio format, not {@code null}
   * @param mediaAudioCapability the media audio capability, not {@code null}
   * @throws IllegalArgumentException if either {@code format} or {@code mediaAudioCapability} is {@code null}
   */
  private MnsPayloadRtpCapabilityAudio(MnsPayloadRtpFormatAudio format, MediaAudioCapability<?> mediaAudioCapability) {
    super();
    
    PbArguments.checkNotNull(format, "format");
    PbArguments.checkNotNull(mediaAudioCapability, "mediaAudioCapability");
    
    this.format = format;
    this.mediaAudioCapability = mediaAudioCapability;
  }
  
  @Override
  protected MnsPayloadRtpFormatAudio getFormat() {
    return format;
  }

  /** Returns the media audio capability.
   * 
   * @return the media audio capability, not {@code null}
   **/
  public MediaAudioCapability<?> getMediaAudioCapability() {
    return mediaAudioCapability;
  }
  @Override
  public PbStore store(PbStoreOptions storeOptions) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeType(storeBuilder);
    
    // Only the nested capability is stored; the format is rebuilt from it on restore.
    storeBuilder.setStore(Stores.AUDIO.getAddress(), mediaAudioCapability.store(storeOptions));
    
    return storeBuilder.build();
  }

  @Override
  public int hashCode() {

    // on-demand
    //
    int result = hash;

    if (result == 0) {
      final int prime = 31;
      result = 1;

      // Mixing in the class hash keeps instances of different capability subclasses from colliding
      // on the same nested value.
      result = prime * result + MnsPayloadRtpCapabilityAudio.class.hashCode();

      result = prime * result + mediaAudioCapability.hashCode();

      // A computed hash of zero is never cached, so it is recomputed each call; the result is
      // still correct.
      hash = result;
    }

    return result;
  }

  @Override
  public boolean equals(Object obj) {
    // handle same instance
    //
    if (this == obj) {
      return true;
    }

    // handle other type
    //
    if (!(obj instanceof MnsPayloadRtpCapabilityAudio)) {
      return false;
    }

    // compare optimized
    //
    final MnsPayloadRtpCapabilityAudio other = (MnsPayloadRtpCapabilityAudio) obj;

    // Cached hashes are compared only when both are already computed, because zero means not yet
    // known.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    
    if (!mediaAudioCapability.equals(other.mediaAudioCapability)) {
      return false;
    }

    return true;
  }
}
