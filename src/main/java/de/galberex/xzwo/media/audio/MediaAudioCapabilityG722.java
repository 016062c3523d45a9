package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;

/**
 * Definition of a MediaAudioCapabilityG722.
 * <p>
 * Immutable value class, providing a thread-safe
 * and sound class concept with no further requirements for any synchronization.
 * The implementation does not use Java Bean conventions, instead it is
 * optimized for usage through a fluent API.
 */
public final class MediaAudioCapabilityG722
extends MediaAudioCapability<MediaAudioFormatG722> {
  /**
   * Constructs a MediaAudioCapabilityG722 object with given values.
   * 
   * @param channels the channels of the audio stream
   * 
   * @return the new MediaAudioCapabilityG722 object
   */
  public static MediaAudioCapabilityG722 newInstance(MediaAudioChannels channels) {
    // Only channels are taken. The G722 format is built from channels alone, with no frame rate
    // parameter.
    return newInstance(channels, PbOptional.<PbLongPositive> empty());
  }
  
  /**
   * Constructs a MediaAudioCapabilityG722 object with given values.
   * 
   * @param channels the channels of the audio stream
   * @param packetDuration desired duration of an audio packet
   * 
   * @return the new MediaAudioCapabilityG722 object
   */
  public static MediaAudioCapabilityG722 newInstance(MediaAudioChannels channels,
      PbOptional<PbLongPositive> packetDuration) {
    return newInstance(
        MediaAudioFormatG722.newInstance(
            channels), packetDuration);
  }
  
  /**
   * Constructs a MediaAudioCapabilityG722 object with a format and an optional
   * packet duration.
   * 
   * @param format the format of the audio stream, not {@code null}
   * @param packetDuration the optional packet duration of the audio stream
   * 
   * @return the new MediaAudioCapabilityG722 object, not {@code null}
   */
  public static MediaAudioCapabilityG722 newInstance(
      MediaAudioFormatG722 format,
      PbOptional<PbLongPositive> packetDuration) {
    return new MediaAudioCapabilityG722(format, packetDuration);
  }
  
  /**
   * Restores a MediaAudioCapabilityG722 from a store.
   * 
   * @param store the store to restore the MediaAudioCapabilityG722 from
   * @param format the MediaAudioFormat
   * @param packetDuration the duration of a packet in the stream
   * 
   * @return a new immutable MediaAudioCapabilityG722 restored from the given store
   * 
   * @throws PbRestorationException if store has invalid fields
   */
  static MediaAudioCapabilityG722 restore(PbStore store,
      MediaAudioFormat format, PbOptional<PbLongPositive> packetDuration) throws PbRestorationException {
    // The codec switch in the base class should route only G722 formats here. This check turns any
    // mismatch into a restoration error instead of a ClassCastException.
    if (!(format instanceof MediaAudioFormatG722)) {
      throw PbRestorationException.newInstance("Invalid audio format: " + format);
    }
    return newInstance((MediaAudioFormatG722)format, packetDuration);
  }

  private MediaAudioCapabilityG722(
      MediaAudioFormatG722 format,
      PbOptional<PbLongPositive> packetDuration) {
    super(format, packetDuration);
  }

  @Override
  public PbStore store(PbStoreOptions storeOptions) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeImpl(storeBuilder);

    return storeBuilder.build();
  }
  
  @Override
  public int hashCode() {
    // Uses the same seed and prime as the other capabilities. Because equals() also requires the
    // exact class, equal hashes across codecs do not make objects equal.
    final int prime = 31;
    int result = 1;
    result = hashCodeImpl(prime, result);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Matching on the exact final class keeps capabilities of different codecs from being equal.
    if (!(obj instanceof MediaAudioCapabilityG722)) {
      return false;
    }
    MediaAudioCapabilityG722 other = (MediaAudioCapabilityG722)obj;
    if (!equalsImpl(other)) {
      return false;
    }
    return true;
  }
}
