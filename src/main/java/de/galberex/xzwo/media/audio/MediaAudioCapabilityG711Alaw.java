package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;

/**
 * Definition of a MediaAudioCapabilityG711Alaw.
 * <p>
 * Immutable value class, providing a thread-safe
 * and sound class concept with no further requirements for any synchronization.
 * The implementation does not use Java Bean conventions, instead it is
 * optimized for usage through a fluent API.
 */
public final class MediaAudioCapabilityG711Alaw
extends MediaAudioCapability<MediaAudioFormatG711Alaw> {
  /**
   * Constructs a MediaAudioCapabilityG711Alaw object with given values.
   * 
   * @param framerate the framerate of the audio stream
   * @param channels the channels of the audio stream
   * 
   * @return the new MediaAudioCapabilityG711Alaw object
   */
  public static MediaAudioCapabilityG711Alaw newInstance(MediaAudioFrameRate framerate,
      MediaAudioChannels channels) {
    // Without a packet duration, the stored form carries no packetDuration value.
    return newInstance(framerate, channels, PbOptional.<PbLongPositive> empty());
  }
  
  /**
   * Constructs a MediaAudioCapabilityG711Alaw object with given values.
   * 
   * @param framerate the framerate of the audio stream
   * @param channels the channels of the audio stream
   * @param packetDuration desired duration of an audio packet
   * 
   * @return the new MediaAudioCapabilityG711Alaw object
   */
  public static MediaAudioCapabilityG711Alaw newInstance(MediaAudioFrameRate framerate,
      MediaAudioChannels channels, PbOptional<PbLongPositive> packetDuration) {
    return newInstance(
        MediaAudioFormatG711Alaw.newInstance(
            framerate, channels), packetDuration);
  }
  
  /**
   * Constructs a MediaAudioCapabilityG711Alaw object with a format and an optional
   * packet duration.
   * 
   * @param format the format of the audio stream, not {@code null}
   * @param packetDuration the optional packet duration of the audio stream
   * 
   * @return the new MediaAudioCapabilityG711Alaw object, not {@code null}
   */
  public static MediaAudioCapabilityG711Alaw newInstance(
      MediaAudioFormatG711Alaw format,
      PbOptional<PbLongPositive> packetDuration) {
    return new MediaAudioCapabilityG711Alaw(format, packetDuration);
  }
  
  /**
   * Restores a MediaAudioCapabilityG711Alaw from a store.
   * 
   * @param store the store to restore the MediaAudioCapabilityG711Alaw from
   * @param format the MediaAudioFormat
   * @param packetDuration the duration of a packet in the stream
   * 
   * @return a new immutable MediaAudioCapabilityG711Alaw restored from the given store
   * 
   * @throws PbRestorationException if store has invalid fields
   */
  static MediaAudioCapabilityG711Alaw restore(PbStore store,
      MediaAudioFormat format, PbOptional<PbLongPositive> packetDuration) throws PbRestorationException {
    // The codec switch in the base class should route only A-law formats here. This check turns
    // any mismatch into a restoration error instead of a ClassCastException.
    if (!(format instanceof MediaAudioFormatG711Alaw)) {
      throw PbRestorationException.newInstance("Invalid audio format: " + format);
    }
    return newInstance((MediaAudioFormatG711Alaw)format, packetDuration);
  }

  private MediaAudioCapabilityG711Alaw(
      MediaAudioFormatG711Alaw format,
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
    // Matching on the exact final class keeps an A-law capability from ever equalling a mu-law one
    // with identical fields.
    if (!(obj instanceof MediaAudioCapabilityG711Alaw)) {
      return false;
    }
    MediaAudioCapabilityG711Alaw other = (MediaAudioCapabilityG711Alaw)obj;
    if (!equalsImpl(other)) {
      return false;
    }
    return true;
  }
}
