/*
 * Parses and prints memory sizes written as a plain long or as a long followed by a binary unit
 * suffix k, m or g in either case, meaning 1024, 1024 squared and 1024 cubed. The value is held as
 * a byte count, so "1k" and "1024" are equal, hash alike and compare as the same size. toString
 * picks the largest unit that divides the count exactly, so its output parses back to an equal
 * size.
 */
package de.galberex.base.java;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;

public final class JavaMemorySize implements Comparable<JavaMemorySize> {

  public static JavaMemorySize newInstance(String str) {
    try {
      return fromStringOrFail(str);
    } catch (JavaMemorySizeInvalidException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * @param str not null.
   * @return not null.
   */
  public static PbOptional<JavaMemorySize> fromString(String str) {
    PbArguments.checkNotNull(str, "str");
    try {
      return PbOptional.of(fromStringOrFail(str));
    } catch (JavaMemorySizeInvalidException e) {
      return PbOptional.empty();
    }
  }

  /**
   * @param str not null.
   * @return not null.
   */
  public static PbOptional<JavaMemorySize> fromString(PbOptional<String> str) {
    PbArguments.checkNotNull(str, "str");
    try {
      return fromStringOrFail(str);
    } catch (JavaMemorySizeInvalidException e) {
      return PbOptional.empty();
    }
  }

  /**
   * @param str not null.
   * @return not null.
   */
  public static JavaMemorySize fromStringOrFail(String str) throws JavaMemorySizeInvalidException {
    PbArguments.checkNotNull(str, "str");
    // Rejected before charAt, which would otherwise be called with the index -1.
    if (str.length() == 0) {
      throw JavaMemorySizeInvalidException.newInstance(str);
    }
    long value;
    char last = str.charAt(str.length() - 1);
    // A final digit means there is no suffix, so the whole string goes to Long.parseLong, which
    // also accepts a leading sign.
    if ('0' <= last && last <= '9') {
      try {
        value = Long.parseLong(str);
      } catch (NumberFormatException e) {
        throw JavaMemorySizeInvalidException.newInstance(str);
      }
    } else {
      try {
        // A lone suffix such as "k" leaves an empty number string, which fails here and is
        // reported as invalid.
        value = Long.parseLong(str.substring(0, str.length() - 1));
      } catch (NumberFormatException e) {
        throw JavaMemorySizeInvalidException.newInstance(str);
      }
      // reject values whose unit multiplication would overflow
      switch (last) {
        case 'g':
        case 'G':
          // Dividing the limits by the factor keeps the check itself from overflowing; any value
          // that passes still fits after multiplying, e.g. the smallest allowed input
          // "-8589934592g" yields exactly Long.MIN_VALUE.
          if (value > Long.MAX_VALUE / (1024 * 1024 * 1024)
              || value < Long.MIN_VALUE / (1024 * 1024 * 1024)) {
            throw JavaMemorySizeInvalidException.newInstance(str);
          }
          value = value * (1024 * 1024 * 1024);
          break;
        case 'm':
        case 'M':
          if (value > Long.MAX_VALUE / (1024 * 1024) || value < Long.MIN_VALUE / (1024 * 1024)) {
            throw JavaMemorySizeInvalidException.newInstance(str);
          }
          value = value * (1024 * 1024);
          break;
        case 'k':
        case 'K':
          if (value > Long.MAX_VALUE / 1024 || value < Long.MIN_VALUE / 1024) {
            throw JavaMemorySizeInvalidException.newInstance(str);
          }
          value = value * 1024;
          break;
        default:
          throw JavaMemorySizeInvalidException.newInstance(str);
      }
    }
    return new JavaMemorySize(value);
  }

  /**
   * @param str not null.
   * @return not null.
   */
  public static PbOptional<JavaMemorySize> fromStringOrFail(PbOptional<String> str)
      throws JavaMemorySizeInvalidException {
    PbArguments.checkNotNull(str, "str");
    if (!str.isPresent()) {
      return PbOptional.empty();
    } else {
      return PbOptional.of(fromStringOrFail(str.get()));
    }
  }

  private final long size;

  private JavaMemorySize(long size) {
    this.size = size;
  }

  @Override
  public final int hashCode() {
    return Long.hashCode(this.size);
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof JavaMemorySize)) {
      return false;
    }
    JavaMemorySize rhs = (JavaMemorySize) obj;
    if (this.size != rhs.size) {
      return false;
    }
    return true;
  }

  @Override
  public final String toString() {
    // Worked example: 1572864 divides by 1024 to 1536, which is not a multiple of 1024, so the
    // result is "1536k". Zero passes every test and prints "0g", and -1024 prints "-1k" because
    // Java's remainder is zero there too.
    if (this.size % 1024 == 0) {
      long kilobyteSize = this.size / 1024;
      if (kilobyteSize % 1024 == 0) {
        long megabyteSize = kilobyteSize / 1024;
        if (megabyteSize % 1024 == 0) {
          long gigabyteSize = megabyteSize / 1024;
          return Long.toString(gigabyteSize) + "g";
        } else {
          return Long.toString(megabyteSize) + "m";
        }
      } else {
        return Long.toString(kilobyteSize) + "k";
      }
    } else {
      return Long.toString(this.size);
    }
  }

  @Override
  public final int compareTo(JavaMemorySize rhs) {
    return PbLongs.compare(this.size, rhs.size);
  }

}
