package de.galberex.tr_ipcx;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;

/**
 * A valid file size.
 */
public final class TrIpcxFileSize implements Comparable<TrIpcxFileSize> {

  /**
   * The minimum value of a file size.
   */
  public static TrIpcxFileSize MIN_VALUE = valueOf(10 * 1024 * 1024);

  /**
   * Returns a new instance that describes a file size value.
   * @param size The file size value for the new instance.
   * @return A new instance that describes the specified available file size.
   */
  public static TrIpcxFileSize valueOf(final long size) {
    // Throws IllegalArgumentException for any value below 10,485,760, whereas fromLong returns an
    // empty optional instead.
    return new TrIpcxFileSize(size);
  }

  /**
   * Returns a new instance that describes a file size value that is derived from a long value.
   * @param longValue The long value that contains the file size value.
   * @return A new instance that describes the file size value or an empty instance if the long
   * value is empty or does not describe a valid file size value.
   */
  public static PbOptional<TrIpcxFileSize> fromLong(final PbOptional<Long> longValue) {
    checkNotNull(longValue, "longValue");

    if (!longValue.isPresent()) {
      return PbOptional.empty();
    }

    // Unboxes the present value, which then gets the same validation as a raw long.
    return fromLong(longValue.get().longValue());
  }

  /**
   * Returns a new instance that describes a file size value that is derived from a long value.
   * @param longValue The long value that contains the file size value.
   * @return A new instance that describes the file size value or an empty instance if the long
   * value does not describe a valid file size value.
   */
  public static PbOptional<TrIpcxFileSize> fromLong(final long longValue) {
    // Invalid input becomes an empty optional here instead of the exception the constructor would
    // throw.
    if (!isOk(longValue)) {
      return PbOptional.empty();
    }

    return PbOptional.of(valueOf(longValue));
  }

  /**
   * Checks if a file size value is ok.
   * @param size The file size value that is to check.
   * @return {@code true} if the specified file size value is ok, {@code false} otherwise.
   */
  public static boolean isOk(final long size) {
    // 10 * 1024 * 1024 = 10,485,760 is computed in int without overflow, then widened to long.
    // Every long passes the upper comparison, so only the lower bound rejects values.
    return 10 * 1024 * 1024 <= size && size <= Long.MAX_VALUE;
  }

  /**
   * Always at least 10,485,760; the constructor enforces this.
   */
  private final long value;

  private TrIpcxFileSize(final long size) {
    if (!isOk(size)) {
      throw new IllegalArgumentException("Invalid size: " + size);
    }

    this.value = size;
  }

  /**
   * Returns the long value of the file size.
   * @return The long value of the file size.
   */
  public long longValue() {
    return this.value;
  }

  /**
   * Returns the hash code value for this instance.
   * @return The hash code value for this instance.
   * @see Object#hashCode()
   *      Object.hashCode
   */
  @Override
  public int hashCode() {
    return Long.hashCode(this.value);
  }

  /**
   * Checks if this object is equal to another object.
   * @see Object#equals
   *      Object.equals
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof TrIpcxFileSize)) {
      return false;
    }
    final TrIpcxFileSize other = (TrIpcxFileSize) obj;
    if (this.value != other.value) {
      return false;
    }
    return true;
  }

  /**
   * Returns a string representation of the object.
   * @return a string representation of the object.
   * @see Object#toString()
   *      Object.toString
   */
  @Override
  public String toString() {
    return Long.toString(this.value);
  }

  /**
   * Compares this file size with another file size.
   * @param o The other object to compare with.
   * @return The result of comparing both long values.
   * @see Comparable#compareTo(Object)
   *      Comparable.compareTo
   */
  @Override
  public int compareTo(final TrIpcxFileSize o) {
    // A null argument throws NullPointerException on o.value.
    return PbLongs.compare(this.value, o.value);
  }

}
