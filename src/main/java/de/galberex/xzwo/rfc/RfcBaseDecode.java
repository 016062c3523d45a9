package de.galberex.xzwo.rfc;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbParsingException;
import de.galberex.rfc.RfcBaseFlag;

/**
 * Decodes text in one of the RFC 4648 base encodings. Without flags the input must be exactly
 * what RfcBaseEncode writes without line breaks: alphabet characters only, correct padding,
 * a complete length and zero pad bits. Each DECODE_* flag relaxes one of these rules.
 */
public final class RfcBaseDecode {
  private RfcBaseDecode() {
  }

  public static PbBuffer decode_(final PbBuffer data, final RfcBaseEncoding encoding)
      throws PbParsingException {
    PbArguments.checkNotNull(data, "data");
    // Every byte maps to one char, so bytes outside ASCII reach the decoder as non-alphabet.
    return decodeString_(data.readString(StandardCharsets.ISO_8859_1), encoding);
  }

  public static PbBuffer decodeString_(final String str, final RfcBaseEncoding encoding)
      throws PbParsingException {
    return decodeStringWithFlags_(str, encoding, RfcBaseOptions.getFlagsDefault());
  }

  public static PbBuffer decodeStringWithFlags_(final String str, final RfcBaseEncoding encoding,
      final PbFlagSet<RfcBaseFlag> flags) throws PbParsingException {
    PbArguments.checkNotNull(str, "str");
    PbArguments.checkNotNull(encoding, "encoding");
    PbArguments.checkNotNull(flags, "flags");

    final boolean ignoreNlf = flags.getKnownFlags().contains(RfcBaseFlag.DECODE_IGNORE_NLF);
    final boolean ignoreWhiteSpace =
        flags.getKnownFlags().contains(RfcBaseFlag.DECODE_IGNORE_WHITE_SPACE);
    final boolean ignoreNonAlphabet =
        flags.getKnownFlags().contains(RfcBaseFlag.DECODE_IGNORE_NON_ALPHABET);
    final boolean ignorePadding =
        flags.getKnownFlags().contains(RfcBaseFlag.DECODE_IGNORE_PADDING);
    final boolean acceptInvalidPadding =
        flags.getKnownFlags().contains(RfcBaseFlag.DECODE_ACCEPT_INVALID_PADDING);
    final boolean acceptInvalidLength =
        flags.getKnownFlags().contains(RfcBaseFlag.DECODE_ACCEPT_INVALID_LENGTH);
    final boolean acceptInvalidPadBits =
        flags.getKnownFlags().contains(RfcBaseFlag.DECODE_ACCEPT_INVALID_PAD_BITS);

    final int bitsPerChar = encoding.bitsPerChar();
    final ByteArrayOutputStream out = new ByteArrayOutputStream(str.length() * bitsPerChar / 8 + 1);
    int buffer = 0;
    int bits = 0;
    int chars = 0;
    int pads = 0;

    for (int i = 0; i < str.length(); i++) {
      final char c = str.charAt(i);

      if (isNlf(c)) {
        if (ignoreNlf) {
          continue;
        }
        throw PbParsingException.newInstance("Line break in " + encoding + " data at offset " + i);
      }

      if (isWhiteSpace(c)) {
        if (ignoreWhiteSpace) {
          continue;
        }
        throw PbParsingException.newInstance("White space in " + encoding + " data at offset " + i);
      }

      if (c == RfcBaseEncoding.PAD && encoding.isPadded()) {
        if (!ignorePadding) {
          pads++;
        }
        continue;
      }

      final int value = encoding.valueOf(c);

      if (value < 0) {
        if (ignoreNonAlphabet) {
          continue;
        }
        throw PbParsingException.newInstance("Character outside the " + encoding + " alphabet at offset " + i);
      }

      if (pads > 0 && !ignorePadding) {
        if (!acceptInvalidPadding) {
          throw PbParsingException.newInstance("Padding inside " + encoding + " data at offset " + i);
        }
        // The padding seen so far is dropped; the data goes on.
        pads = 0;
      }

      chars++;
      buffer = (buffer << bitsPerChar) | value;
      bits += bitsPerChar;

      if (bits >= 8) {
        bits -= 8;
        out.write((buffer >> bits) & 0xff);
        buffer &= (1 << bits) - 1;
      }
    }

    final int quantumChars = encoding.quantumChars();
    final int rest = chars % quantumChars;

    // A last quantum of one character (base 64) or one hex digit (base 16) holds no full byte.
    if (bits >= bitsPerChar) {
      if (!acceptInvalidLength) {
        throw PbParsingException.newInstance("Incomplete " + encoding + " data: " + chars + " characters");
      }
      bits -= bitsPerChar;
      buffer >>= bitsPerChar;
    }

    if (encoding.isPadded() && !ignorePadding && !acceptInvalidPadding) {
      final int expected = rest == 0 ? 0 : quantumChars - rest;

      if (pads != expected) {
        throw PbParsingException.newInstance("Invalid " + encoding + " padding: " + pads + " instead of " + expected);
      }
    }

    if (bits > 0 && buffer != 0 && !acceptInvalidPadBits) {
      throw PbParsingException.newInstance("Non-zero pad bits at the end of " + encoding + " data");
    }

    return PbBuffer.copyOf(out.toByteArray());
  }

  private static boolean isNlf(final char c) {
    return c == '\n' || c == '\r' || c == '\u0085' || c == '\u2028' || c == '\u2029';
  }

  private static boolean isWhiteSpace(final char c) {
    return c == ' ' || c == '\t' || c == '\u000b' || c == '\f';
  }
}
