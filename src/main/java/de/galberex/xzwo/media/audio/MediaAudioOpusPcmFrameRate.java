/*
 * Maps the five supported PCM sample rates, 8000 to 48000 Hz, to enum constants and back. fromInt
 * scans the constants for an exact int match and returns an empty optional when none matches.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum MediaAudioOpusPcmFrameRate
{
  HZ_8000(8000),

  HZ_12000(12000),

  HZ_16000(16000),

  HZ_24000(24000),

  HZ_48000(48000);

  private final int value;

  private MediaAudioOpusPcmFrameRate(int value)
  {
    this.value = value;
  }

  public int intValue()
  {
    return value;
  }

  /**
   * Only an exact match counts: 44100 yields empty here, because no constant holds it.
   */
  public static PbOptional<MediaAudioOpusPcmFrameRate> fromInt(int value)
  {
    for (MediaAudioOpusPcmFrameRate frameDuration : values())
    {
      if (frameDuration.intValue() == value)
      {
        return PbOptional.of(frameDuration);
      }
    }

    return PbOptional.empty();
  }

  public static PbOptional<MediaAudioOpusPcmFrameRate> fromInt(PbOptional<Integer> value)
  {
    PbArguments.checkNotNull(value, "value");

    if (value.isPresent())
    {
      return fromInt(value.get().intValue());
    }

    return PbOptional.empty();
  }
}
