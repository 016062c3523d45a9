package de.galberex.xzwo.rfc;

import java.nio.charset.StandardCharsets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbNlfFlag;
import de.galberex.pb.PbOptional;
import de.galberex.rfc.RfcBaseFlag;

/**
 * Encodes binary data in one of the RFC 4648 base encodings. The output is ASCII text; line
 * breaks are inserted only when the options give an output line length.
 */
public final class RfcBaseEncode {
  private RfcBaseEncode() {
  }

  public static PbBuffer encode(final PbBuffer data, final RfcBaseEncoding encoding) {
    return encodeWithOptions(data, encoding, RfcBaseOptions.getDefaultInstance());
  }

  public static String encodeToString(final PbBuffer data, final RfcBaseEncoding encoding) {
    return encodeToStringWithOptions(data, encoding, RfcBaseOptions.getDefaultInstance());
  }

  public static PbBuffer encodeWithOptions(final PbBuffer data, final RfcBaseEncoding encoding,
      final RfcBaseOptions options) {
    return PbBuffer.copyOf(encodeToStringWithOptions(data, encoding, options)
        .getBytes(StandardCharsets.UTF_8));
  }

  public static String encodeToStringWithOptions(final PbBuffer data,
      final RfcBaseEncoding encoding, final RfcBaseOptions options) {
    PbArguments.checkNotNull(data, "data");
    PbArguments.checkNotNull(encoding, "encoding");
    PbArguments.checkNotNull(options, "options");

    final PbFlagSet<RfcBaseFlag> flags = options.getFlags().orDefault(RfcBaseOptions.getFlagsDefault());
    final String nlf = nlfString(options.getOutputNlf().orDefault(RfcBaseOptions.getOutputNlfDefault()));
    final PbOptional<PbIntPositive> lineLength =
        options.getOutputLineLength().orDefault(RfcBaseOptions.getOutputLineLengthDefault());

    final String encoded = encodeChars(data.toByteArray(), encoding,
        !flags.getKnownFlags().contains(RfcBaseFlag.ENCODE_OMIT_PADDING));

    final StringBuilder result = new StringBuilder(encoded.length() + 16);

    if (lineLength.isPresent()) {
      // Lines are separated, not terminated; the trailing line break comes from the flag below.
      final int length = lineLength.get().intValue();

      for (int offset = 0; offset < encoded.length(); offset += length) {
        if (offset > 0) {
          result.append(nlf);
        }
        result.append(encoded, offset, Math.min(encoded.length(), offset + length));
      }
    } else {
      result.append(encoded);
    }

    if (flags.getKnownFlags().contains(RfcBaseFlag.ENCODE_ENSURE_TRAILING_NLF)
        && result.length() > 0 && !endsWith(result, nlf)) {
      result.append(nlf);
    }

    return result.toString();
  }

  static String encodeChars(final byte[] bytes, final RfcBaseEncoding encoding,
      final boolean pad) {
    final int bitsPerChar = encoding.bitsPerChar();
    final int mask = (1 << bitsPerChar) - 1;
    final StringBuilder out = new StringBuilder((bytes.length * 8 + bitsPerChar - 1) / bitsPerChar + 4);
    int buffer = 0;
    int bits = 0;

    for (final byte b : bytes) {
      buffer = (buffer << 8) | (b & 0xff);
      bits += 8;

      while (bits >= bitsPerChar) {
        bits -= bitsPerChar;
        out.append(encoding.charOf((buffer >> bits) & mask));
      }
      buffer &= (1 << bits) - 1;
    }

    if (bits > 0) {
      // The last character carries the remaining bits, filled up with zero bits.
      out.append(encoding.charOf((buffer << (bitsPerChar - bits)) & mask));
    }

    if (pad && encoding.isPadded()) {
      while (out.length() % encoding.quantumChars() != 0) {
        out.append(RfcBaseEncoding.PAD);
      }
    }

    return out.toString();
  }

  /**
   * The newline written between output lines. Of several flags the first in declaration order
   * counts; an empty set falls back to CRLF.
   */
  static String nlfString(final PbFlagSet<PbNlfFlag> nlf) {
    for (final PbNlfFlag flag : PbNlfFlag.values()) {
      if (nlf.getKnownFlags().contains(flag)) {
        switch (flag) {
          case LF:
            return "\n";
          case CR:
            return "\r";
          case CRLF:
            return "\r\n";
          case NEL:
            return "\u0085";
          case VT:
            return "\u000b";
          case FF:
            return "\f";
          case LS:
            return "\u2028";
          case PS:
            return "\u2029";
          default:
            break;
        }
      }
    }
    return "\r\n";
  }

  private static boolean endsWith(final StringBuilder builder, final String suffix) {
    final int start = builder.length() - suffix.length();
    return start >= 0 && builder.indexOf(suffix, start) == start;
  }
}
