/*
 * Lists five packet sizes whose int values equal the numbers in their names, from 20_000_000 to
 * 100_000_000 in steps of 20_000_000, and converts ints to constants by exact match.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public enum MediaAudioSilkPacketSize
{
  NANOSECONDS_20_000_000(20_000_000),

  NANOSECONDS_40_000_000(40_000_000),

  NANOSECONDS_60_000_000(60_000_000),

  NANOSECONDS_80_000_000(80_000_000),

  NANOSECONDS_100_000_000(100_000_000);

  private final int value;

  private MediaAudioSilkPacketSize(int value)
  {
    this.value = value;
  }

  public int intValue()
  {
    return value;
  }

  /**
   * The input must be in the same units as the values: 20 returns empty, while 20000000 returns
   * the first constant.
   */
  public static PbOptional<MediaAudioSilkPacketSize> fromInt(int value)
  {
    for (MediaAudioSilkPacketSize frameDuration : values())
    {
      if (frameDuration.intValue() == value)
      {
        return PbOptional.of(frameDuration);
      }
    }

    return PbOptional.empty();
  }

  public static PbOptional<MediaAudioSilkPacketSize> fromInt(PbOptional<Integer> value)
  {
    PbArguments.checkNotNull(value, "value");

    if (value.isPresent())
    {
      return fromInt(value.get().intValue());
    }

    return PbOptional.empty();
  }
}
