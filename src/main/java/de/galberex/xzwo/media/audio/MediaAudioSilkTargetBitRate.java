/*
 * Wraps a target bit rate that must lie between 5000 and 100000 inclusive, and the constructor
 * throws otherwise. valueOf creates a new checked instance on each call, while the fromInt
 * overloads check the range first and return an empty optional instead of throwing. Instances
 * compare, hash and print by the int value alone.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

public final class MediaAudioSilkTargetBitRate implements Comparable<MediaAudioSilkTargetBitRate>
{
  public static MediaAudioSilkTargetBitRate valueOf(int targetBitRate)
  {
    return new MediaAudioSilkTargetBitRate(targetBitRate);
  }

  public static PbOptional<MediaAudioSilkTargetBitRate> fromInt(PbOptional<Integer> intValue)
  {
    PbArguments.checkNotNull(intValue, "intValue");

    if (!intValue.isPresent())
    {
      return PbOptional.empty();
    }

    return fromInt(intValue.get());
  }

  public static PbOptional<MediaAudioSilkTargetBitRate> fromInt(Integer intValue)
  {
    PbArguments.checkNotNull(intValue, "intValue");

    // For example, 4999 and 100001 give empty while 5000 and 100000 give a value, so valueOf is
    // never reached with a rejected int.
    if (isOk(intValue.intValue()))
    {
      return PbOptional.of(valueOf(intValue.intValue()));
    }

    return PbOptional.empty();
  }

  public static boolean isOk(int targetBitRate)
  {
    return (5000 <= targetBitRate) && (targetBitRate <= 100000);
  }

  private final int value;

  private MediaAudioSilkTargetBitRate(int targetBitRate)
  {
    if (!isOk(targetBitRate))
    {
      throw new IllegalArgumentException("Invalid targetBitRate: " + targetBitRate);
    }

    this.value = targetBitRate;
  }

  public boolean isOne()
  {
    return value == 1;
  }

  public int intValue()
  {
    return value;
  }

  @Override
  public int hashCode()
  {
    return value;
  }

  /**
   * Equality is by value, and valueOf makes a new object each time, so compare instances with
   * equals rather than ==.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }

    if (!(obj instanceof MediaAudioSilkTargetBitRate))
    {
      return false;
    }

    MediaAudioSilkTargetBitRate other = (MediaAudioSilkTargetBitRate) obj;
    if (value != other.value)
    {
      return false;
    }

    return true;
  }

  @Override
  public String toString()
  {
    return Integer.toString(value);
  }

  @Override
  public int compareTo(MediaAudioSilkTargetBitRate o)
  {
    return PbIntegers.compare(value, o.value);
  }
}
