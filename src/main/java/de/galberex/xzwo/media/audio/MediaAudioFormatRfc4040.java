/*
 * Represents the RFC4040 audio format as one shared instance whose frame rate of 8000 and single
 * channel are fixed constants. restore only verifies the stored codec and then hands back that
 * instance, so stored frame rate and channel values are never read. store still writes all three
 * entries, as the PCM and SILK formats do.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

public final class MediaAudioFormatRfc4040 extends MediaAudioFormat {

  private static final MediaAudioCodec CODEC = MediaAudioCodec.RFC4040;
  private static final PbOptional<MediaAudioFrameRate> FRAME_RATE = PbOptional.of(MediaAudioFrameRate.valueOf(8000));
  private static final PbOptional<MediaAudioChannels> CHANNELS = PbOptional.of(MediaAudioChannels.valueOf(1));

  /**
   * The private constructor leaves this as the only instance, and getInstance and restore both
   * return it.
   */
  private static final MediaAudioFormatRfc4040 INSTANCE = new MediaAudioFormatRfc4040();

  public static MediaAudioFormatRfc4040 getInstance() {
    return INSTANCE;
  }

  public static MediaAudioFormatRfc4040 restore(PbStore store)
      throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");
    MediaAudioCodec codec = restoreCodec(store);
    if (codec != CODEC) {
      throw PbRestorationException.newInstance("Invalid RFC4040 codec: " + codec);
    }
    return getInstance();
  }

  private MediaAudioFormatRfc4040() {
  }

  @Override
  public MediaAudioCodec getCodec() {
    return CODEC;
  }

  @Override
  public PbOptional<MediaAudioFrameRate> getFrameRate() {
    return FRAME_RATE;
  }

  @Override
  public PbOptional<MediaAudioChannels> getChannels() {
    return CHANNELS;
  }

  @Override
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeCodec(storeBuilder, CODEC);
    storeFrameRate(storeBuilder, FRAME_RATE);
    storeChannels(storeBuilder, CHANNELS);
    return storeBuilder.build();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + CODEC.hashCode();
    result = prime * result + FRAME_RATE.hashCode();
    result = prime * result + CHANNELS.hashCode();
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Any instance of this class is equal to any other, which holds because codec, frame rate and
    // channels are all class constants.
    if (!(obj instanceof MediaAudioFormatRfc4040)) {
      return false;
    }
    final MediaAudioFormatRfc4040 other = (MediaAudioFormatRfc4040) obj;
    return true;
  }

}
