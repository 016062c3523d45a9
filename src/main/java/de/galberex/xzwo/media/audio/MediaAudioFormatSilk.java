/*
 * Represents the SILK audio format, fixed at one channel, with a frame rate limited to the values
 * MediaAudioSilkFrameRate can represent. The frame rate is kept as that type and converted to a
 * plain MediaAudioFrameRate only when getFrameRate or store asks for it. restore checks the codec,
 * then maps the stored frame rate through MediaAudioSilkFrameRate.fromInt and fails when no SILK
 * value matches.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

public final class MediaAudioFormatSilk extends MediaAudioFormat {

  private static final MediaAudioCodec CODEC = MediaAudioCodec.SILK;
  private static final PbOptional<MediaAudioChannels> CHANNELS = PbOptional.of(MediaAudioChannels.valueOf(1));

  public static MediaAudioFormatSilk newInstance(
      MediaAudioSilkFrameRate silkFrameRate) {
    return new MediaAudioFormatSilk(silkFrameRate);
  }

  public static MediaAudioFormatSilk restore(PbStore store)
      throws PbRestorationException {
    PbArguments.checkNotNull(store, "store");
    MediaAudioCodec codec = restoreCodec(store);
    if (codec != CODEC) {
      throw PbRestorationException.newInstance("Invalid SILK codec: " + codec);
    }
    // The stored rate is read as a general integer and must map to a SILK value; when it does not,
    // the error message reads the stored rate again to show the rejected number.
    PbOptional<MediaAudioSilkFrameRate> silkFrameRate = MediaAudioSilkFrameRate.fromInt(
        restoreFrameRate(store).intValue());
    if (!silkFrameRate.isPresent()) {
      throw PbRestorationException.newInstance("Invalid value for SILK frame rate: "
          + restoreFrameRate(store).intValue());
    }
    return newInstance(silkFrameRate.get());
  }

  private final MediaAudioSilkFrameRate silkFrameRate;

  private MediaAudioFormatSilk(MediaAudioSilkFrameRate silkFrameRate) {
    PbArguments.checkNotNull(silkFrameRate, "silkFrameRate");
    this.silkFrameRate = silkFrameRate;
  }

  @Override
  public MediaAudioCodec getCodec() {
    return CODEC;
  }

  @Override
  public PbOptional<MediaAudioFrameRate> getFrameRate() {
    // Converts through fromInt, which yields empty for values below 1, so the result depends on
    // the int the SILK rate reports.
    return MediaAudioFrameRate.fromInt(Integer.valueOf(silkFrameRate.intValue()));
  }

  @Override
  public PbOptional<MediaAudioChannels> getChannels() {
    return CHANNELS;
  }

  @Override
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeCodec(storeBuilder, CODEC);
    storeFrameRate(storeBuilder, getFrameRate());
    storeChannels(storeBuilder, CHANNELS);
    return storeBuilder.build();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + CODEC.hashCode();
    result = prime * result + silkFrameRate.hashCode();
    result = prime * result + CHANNELS.hashCode();
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Only silkFrameRate is compared, since codec and channels are constants; hashCode adds those
    // same constants and so agrees with this.
    if (!(obj instanceof MediaAudioFormatSilk)) {
      return false;
    }
    final MediaAudioFormatSilk other = (MediaAudioFormatSilk) obj;
    if (!silkFrameRate.equals(other.silkFrameRate)) {
      return false;
    }
    return true;
  }

}
