/*
 * Describes a PCM audio format with a caller-chosen frame rate and channel count, each held as a
 * present PbOptional. The constructor and restore both run isChannelsOk, so no instance can hold a
 * channel count that fails the check against the sample size of 4. store writes codec, frame rate
 * and channels through the inherited helpers. restore reads them back in that same order, first
 * rejecting any store whose codec is not PCM.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

public final class MediaAudioFormatPcm extends MediaAudioFormat {

  private static final MediaAudioCodec CODEC = MediaAudioCodec.PCM;
  private static final int PCM_SAMPLE_SIZE = 4;

  /**
   * Accepts a channel count only when PbIntegers.isMulOk approves multiplying it by
   * PCM_SAMPLE_SIZE; a null argument fails in checkNotNull before that.
   */
  public static boolean isChannelsOk(MediaAudioChannels channels) {
    PbArguments.checkNotNull(channels, "channels");
    return PbIntegers.isMulOk(channels.intValue(), PCM_SAMPLE_SIZE);
  }

  public static MediaAudioFormatPcm newInstance(MediaAudioFrameRate frameRate,
      MediaAudioChannels channels) {
    return new MediaAudioFormatPcm(frameRate, channels);
  }

  public static MediaAudioFormatPcm restore(PbStore store)
      throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");
    MediaAudioCodec codec = restoreCodec(store);
    // Checking the codec before reading the other values stops a store written by another format
    // from being taken as PCM.
    if (codec != CODEC) {
      throw PbRestorationException.newInstance("Invalid PCM codec: " + codec);
    }
    MediaAudioFrameRate frameRate = restoreFrameRate(store);
    MediaAudioChannels channels = restoreChannels(store);
    // Rechecked here so that bad stored data surfaces as PbRestorationException rather than as the
    // constructor's IllegalArgumentException.
    if (!isChannelsOk(channels)) {
      throw PbRestorationException.newInstance("Invalid PCM channels: " + channels);
    }
    return newInstance(frameRate, channels);
  }

  private final PbOptional<MediaAudioFrameRate> frameRate;
  private final PbOptional<MediaAudioChannels> channels;

  private MediaAudioFormatPcm(MediaAudioFrameRate frameRate,
      MediaAudioChannels channels) {
    PbArguments.checkNotNull(frameRate, "frameRate");
    if (!isChannelsOk(channels)) {
      throw new IllegalArgumentException("Invalid aud channels: " + channels);
    }
    this.frameRate = PbOptional.of(frameRate);
    this.channels = PbOptional.of(channels);
  }

  @Override
  public MediaAudioCodec getCodec() {
    return CODEC;
  }

  @Override
  public PbOptional<MediaAudioFrameRate> getFrameRate() {
    return frameRate;
  }

  @Override
  public PbOptional<MediaAudioChannels> getChannels() {
    return channels;
  }

  @Override
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeCodec(storeBuilder, CODEC);
    storeFrameRate(storeBuilder, frameRate);
    storeChannels(storeBuilder, channels);
    return storeBuilder.build();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + CODEC.hashCode();
    result = prime * result + frameRate.hashCode();
    result = prime * result + channels.hashCode();
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // The codec is a shared constant, so only frame rate and channels need comparing; hashCode
    // folds in that same constant and stays consistent with this.
    if (!(obj instanceof MediaAudioFormatPcm)) {
      return false;
    }
    final MediaAudioFormatPcm other = (MediaAudioFormatPcm) obj;
    if (!frameRate.equals(other.getFrameRate())) {
      return false;
    }
    if (!channels.equals(other.getChannels())) {
      return false;
    }
    return true;
  }

}
