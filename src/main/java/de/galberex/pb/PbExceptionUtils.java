package de.galberex.pb;

/**
 * Utility methods providing common use cases for exceptions.
 *
 */
public final class PbExceptionUtils {
  private static final String ELLIPSIS = "\u2026";

  /**
   * Converts the given PbBuffer to a {@link String} in hex format but shortened to the given maximum length with {@code
   * "…"} at the end to indicate the cutting.
   *
   * @param buffer The {@link PbBuffer} instance.
   * @param maxLength The maximum length of the result.
   * @return The shortened output.
   * @see PbBuffer#toHexString(int)
   */
  public static String bufferToString(PbBuffer buffer, int maxLength) {
    PbArguments.checkNotNull(buffer, "buffer");
    // The hex output is already cut to maxLength; the ellipsis is added only when the buffer was
    // longer than that.
    String result = buffer.toHexString(maxLength);
    if (maxLength < buffer.size()) {
      result = result + ELLIPSIS;
    }
    return result;
  }
}
