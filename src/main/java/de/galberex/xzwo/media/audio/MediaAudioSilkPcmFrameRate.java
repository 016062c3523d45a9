/*
 * Maps seven PCM sample rates, 8000 to 48000 Hz including 44100, to constants and back. fromInt
 * returns the constant whose value equals the input exactly, or an empty optional.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum MediaAudioSilkPcmFrameRate
{
  HZ_8000(8000),

  HZ_12000(12000),

  HZ_16000(16000),

  HZ_24000(24000),

  HZ_32000(32000),

  HZ_44100(44100),

  HZ_48000(48000);

  private final int value;

  private MediaAudioSilkPcmFrameRate(int value)
  {
    this.value = value;
  }

  public int intValue()
  {
    return value;
  }

  public static PbOptional<MediaAudioSilkPcmFrameRate> fromInt(int value)
  {
    for (MediaAudioSilkPcmFrameRate frameDuration : values())
    {
      if (frameDuration.intValue() == value)
      {
        return PbOptional.of(frameDuration);
      }
    }

    return PbOptional.empty();
  }

  /**
   * An empty input short-circuits to empty, and a present Integer is unboxed and passed to the int
   * overload.
   */
  public static PbOptional<MediaAudioSilkPcmFrameRate> fromInt(PbOptional<Integer> value)
  {
    PbArguments.checkNotNull(value, "value");

    if (value.isPresent())
    {
      return fromInt(value.get().intValue());
    }

    return PbOptional.empty();
  }
}
