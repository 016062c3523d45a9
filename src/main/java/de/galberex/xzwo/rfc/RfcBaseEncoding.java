package de.galberex.xzwo.rfc;

import de.galberex.pb.PbArguments;

/**
 * The base encodings of RFC 4648. Each constant carries a native-style name for toString, its
 * alphabet and the number of bits one character stands for. Encodings of six bits per character
 * are padded with '=' to quanta of four characters; base 16 needs no padding.
 */
public enum RfcBaseEncoding {
  /**
   * Shared by all encodings; in base 16 data the decoder treats it as a non-alphabet character.
   */
  BASE16("RFC_BASE_ENCODING_BASE16", "0123456789ABCDEF", 4),
  BASE64("RFC_BASE_ENCODING_BASE64",
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/", 6),
  BASE64URL("RFC_BASE_ENCODING_BASE64URL",
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_", 6);

  static final char PAD = '=';

  private final String name;

  private final String alphabet;

  private final int bitsPerChar;

  private RfcBaseEncoding(final String name, final String alphabet, final int bitsPerChar) {
    PbArguments.checkNotNull(name, "name");
    PbArguments.checkNotNull(alphabet, "alphabet");
    this.name = name;
    this.alphabet = alphabet;
    this.bitsPerChar = bitsPerChar;
  }

  @Override
  public String toString() {
    return name;
  }

  int bitsPerChar() {
    return bitsPerChar;
  }

  /**
   * The value must be in 0 to 2^bitsPerChar - 1, else charAt throws; callers mask it first.
   */
  char charOf(final int value) {
    return alphabet.charAt(value);
  }

  /**
   * Returns the value of an alphabet character, or -1 if the character is not in the alphabet.
   * Base 16 also takes the small hex digits.
   */
  int valueOf(final char c) {
    return alphabet.indexOf(this == BASE16 ? Character.toUpperCase(c) : c);
  }

  /**
   * Characters per padded quantum: 4 for base 64 (24 bits), 2 for base 16 (8 bits).
   */
  int quantumChars() {
    return bitsPerChar == 4 ? 2 : 4;
  }

  boolean isPadded() {
    // Depends on bitsPerChar alone, so any width other than 4 bits is padded to quanta of four.
    return bitsPerChar != 4;
  }
}
