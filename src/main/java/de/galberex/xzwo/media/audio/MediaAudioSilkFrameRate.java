/*
 * Maps four frame rates, 8000 to 24000 Hz, to constants and back by exact int match, with an empty
 * optional for anything else.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum MediaAudioSilkFrameRate
{
  HZ_8000(8000),

  HZ_12000(12000),

  HZ_16000(16000),

  HZ_24000(24000);

  private final int value;

  private MediaAudioSilkFrameRate(int value)
  {
    this.value = value;
  }

  public int intValue()
  {
    return value;
  }

  /**
   * Unlike the PCM rate enums, this one has no constant for 48000, so fromInt(48000) is empty.
   */
  public static PbOptional<MediaAudioSilkFrameRate> fromInt(int value)
  {
    for (MediaAudioSilkFrameRate frameDuration : values())
    {
      if (frameDuration.intValue() == value)
      {
        return PbOptional.of(frameDuration);
      }
    }

    return PbOptional.empty();
  }

  public static PbOptional<MediaAudioSilkFrameRate> fromInt(PbOptional<Integer> value)
  {
    PbArguments.checkNotNull(value, "value");

    if (value.isPresent())
    {
      return fromInt(value.get().intValue());
    }

    return PbOptional.empty();
  }
}
