/*
 * Holds a frame rate as an immutable positive int, sharing pre-built instances for 1 to 255 and
 * creating new ones above that. fromInt turns optional or boxed integers into an optional rate and
 * returns empty for values below 1 instead of throwing. valueOf and the constructor reject those
 * values with IllegalArgumentException.
 */
package de.galberex.xzwo.media.audio;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

public final class MediaAudioFrameRate implements Comparable<MediaAudioFrameRate> {

  /**
   * Index i holds the rate i + 1, so valueOf(44) returns CACHE[43] while valueOf(8000) builds a
   * fresh object; identical rates can therefore be different objects and must be compared with
   * equals.
   */
  private static final MediaAudioFrameRate CACHE[] = new MediaAudioFrameRate[255];
  static {
    for (int i = 0; i < CACHE.length; ++i) {
      CACHE[i] = new MediaAudioFrameRate(i + 1);
    }
  }

  public static MediaAudioFrameRate valueOf(int frameRate) {
    if (0 < frameRate && frameRate <= CACHE.length) {
      return CACHE[frameRate - 1];
    }
    // Values of 0 or less reach here and are rejected by the constructor.
    return new MediaAudioFrameRate(frameRate);
  }

  public static PbOptional<MediaAudioFrameRate> fromInt(PbOptional<Integer> intValue) {
    PbArguments.checkNotNull(intValue, "intValue");
    if (!intValue.isPresent()) {
      return PbOptional.empty();
    }
    return fromInt(intValue.get());
  }

  public static PbOptional<MediaAudioFrameRate> fromInt(Integer intValue) {
    PbArguments.checkNotNull(intValue, "intValue");
    if (isOk(intValue)) {
      return PbOptional.of(valueOf(intValue));
    }
    return PbOptional.empty();
  }

  public static boolean isOk(int frameRate) {
    return (frameRate >= 1);
  }

  private final int value;

  private MediaAudioFrameRate(int frameRate) {
    if (!isOk(frameRate)) {
      throw new IllegalArgumentException("Invalid frameRate: " + frameRate);
    }
    value = frameRate;
  }

  public boolean isOne() {
    return value == 1;
  }

  public int intValue() {
    return value;
  }

  @Override
  public int hashCode() {
    return value;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof MediaAudioFrameRate)) {
      return false;
    }
    final MediaAudioFrameRate other = (MediaAudioFrameRate) obj;
    if (value != other.value) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return Integer.toString(value);
  }

  @Override
  public int compareTo(MediaAudioFrameRate o) {
    return PbIntegers.compare(value, o.value);
  }

}
