package de.galberex.xzwo.mns.payload;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.media.audio_event.MediaAudioEventSetup;

/** A MNS payload RTP capability for telephone event.
 **/
public final class MnsPayloadRtpCapabilityTelephoneEvent extends MnsPayloadRtpCapability {
  
  /**
   * Built directly with the constructor, so this shared instance does not go through the checks in
   * newInstance.
   */
  private static final MnsPayloadRtpCapabilityTelephoneEvent ALL_DTMFS_INSTANCE = new MnsPayloadRtpCapabilityTelephoneEvent(MnsPayloadRtpFormatTelephoneEvent.getInstance(), MediaAudioEventSetup.getAllDtmfsInstance());
  
  /** Returns a RTP telephone event capability for all DTMFs.
   * 
   * @return the RTP telephone event capability, not {@code null}
   **/
  public static MnsPayloadRtpCapabilityTelephoneEvent getAllDtmfsInstance() {
    return ALL_DTMFS_INSTANCE;
  }
  
  public static PbOptional<MnsPayloadRtpCapabilityTelephoneEvent> newInstance(MediaAudioEventSetup mediaAudioEventSetup) {
    PbArguments.checkNotNull(mediaAudioEventSetup, "mediaAudioEventSetup");

    // Accepts only a non-empty set of known events, none of them unknown, all within the all-DTMF
    // set; for example an empty setup or one holding an unknown event returns empty.
    if (mediaAudioEventSetup.getEvents().getKnownFlags().isEmpty()
        || !mediaAudioEventSetup.getEvents().getUnknownFlags().isEmpty()
        || !MediaAudioEventSetup.getAllDtmfsInstance().getEvents().getKnownFlags().containsAll(mediaAudioEventSetup.getEvents().getKnownFlags()))
    {
      return PbOptional.empty();
    }

    return PbOptional.of(new MnsPayloadRtpCapabilityTelephoneEvent(MnsPayloadRtpFormatTelephoneEvent.getInstance(), mediaAudioEventSetup));
  }
  
  /** Restore a {@code MnsPayloadRtpCapabilityTelephoneEvent} from a store.
   *
   * @param store the store, not {@code null}
   * @return the restored instance, not {@code null}
   * @throws IllegalArgumentException if {@code store} is {@code null}
   * @throws PbRestorationException if {@code store} does not contain all mandatory
   *         non-null values or contains invalid values
   **/
  public static MnsPayloadRtpCapabilityTelephoneEvent restore(PbStore store) throws PbRestorationException {
    final MnsPayloadRtpType type = restoreType(store);
    
    if (type != MnsPayloadRtpType.TELEPHONE_EVENT) {
      throw PbRestorationException.newInstance("Invalid type: " + type);
    }
    
    final PbOptional<PbStore> mediaAudioEventSetupStore = store.getStore(Stores.TELEPHONE_EVENT.getAddress());
    
    if (!mediaAudioEventSetupStore.isPresent()) {
      throw PbRestorationException.newMissingAddressInstance(Stores.TELEPHONE_EVENT.getAddress());
    }
    
    // The restored setup goes back through newInstance so the same event rules apply to stored
    // data.
    final MediaAudioEventSetup mediaAudioEventSetup = MediaAudioEventSetup.restore(mediaAudioEventSetupStore.get());
    
    final PbOptional<MnsPayloadRtpCapabilityTelephoneEvent> result = newInstance(mediaAudioEventSetup);
    
    if (!result.isPresent()) {
      throw PbRestorationException.newInstance("Invalid media audio event setup: " + mediaAudioEventSetup);
    }
    
    return result.get();
  }
  
  /**
   * Field names.
   */
  private static enum Stores implements PbStoreField {
    TELEPHONE_EVENT("telephoneEvent");
    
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
   * Always the single telephone event format, so it is left out of hashCode, equals and the stored
   * form.
   */
  private final MnsPayloadRtpFormatTelephoneEvent format;
  
  /**
   * The media audio event setup.
   */
  private final MediaAudioEventSetup mediaAudioEventSetup;
  
  /**
   * The hash value or zero, if not yet computed.
   */
  private int hash;
  
  /**
   * Constructs a {@code MnsPayloadRtpCapabilityTelephoneEvent} object.
   *
   * @param format the RTP telephone event format, not {@code null}
   * @param mediaAudioEventSetup the media audio event setup, not {@code null}
   * @throws IllegalArgumentException if either {@code format} or {@code mediaAudioEventSetup} is {@code null}
   */
  private MnsPayloadRtpCapabilityTelephoneEvent(MnsPayloadRtpFormatTelephoneEvent format, MediaAudioEventSetup mediaAudioEventSetup) {
    super();
    
    PbArguments.checkNotNull(format, "format");
    PbArguments.checkNotNull(mediaAudioEventSetup, "mediaAudioEventSetup");
    
    this.format = format;
    this.mediaAudioEventSetup = mediaAudioEventSetup;
  }
  
  @Override
  protected MnsPayloadRtpFormatTelephoneEvent getFormat() {
    return format;
  }

  /** Returns the media audio event setup.
   * 
   * @return the media audio event setup, not {@code null}
   **/
  public MediaAudioEventSetup getMediaAudioEventSetup() {
    return mediaAudioEventSetup;
  }
  @Override
  public PbStore store(PbStoreOptions storeOptions) {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeType(storeBuilder);
    
    // Unlike audio, the nested setup is stored without the store options.
    storeBuilder.setStore(Stores.TELEPHONE_EVENT.getAddress(), mediaAudioEventSetup.store());
    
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

      // The class hash separates this subclass from other capabilities that might have an equal
      // nested value.
      result = prime * result + MnsPayloadRtpCapabilityTelephoneEvent.class.hashCode();

      result = prime * result + mediaAudioEventSetup.hashCode();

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
    if (!(obj instanceof MnsPayloadRtpCapabilityTelephoneEvent)) {
      return false;
    }

    // compare optimized
    //
    final MnsPayloadRtpCapabilityTelephoneEvent other = (MnsPayloadRtpCapabilityTelephoneEvent) obj;

    // Cached hashes are compared only when both are already computed, because zero means not yet
    // known.
    if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
      return false;
    }
    
    if (!mediaAudioEventSetup.equals(other.mediaAudioEventSetup)) {
      return false;
    }

    return true;
  }
}
