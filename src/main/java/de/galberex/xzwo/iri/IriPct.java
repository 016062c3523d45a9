/*
 * Percent-encoding helpers that work on the UTF-8 bytes of a string. encode keeps bytes that
 * IriChar.isUnreserved accepts, can write '+' for a space, and writes every other byte as '%' and
 * two hex digits. encodeWithClassifier lets a caller-supplied predicate choose which ASCII bytes
 * stay literal. decode turns each well-formed %XX triple back into a byte and then reads the whole
 * buffer as UTF-8.
 */
package de.galberex.xzwo.iri;

import de.galberex.pb.PbArguments;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.pb.deprecated.PbDeprecatedStrings;

@SuppressWarnings("deprecation")
public final class IriPct {

    public interface ClassifierFunction {
        boolean isClassifier(int codePoint);
    }

    public static String encode(String src, boolean plusSignForSpace) {
        PbArguments.checkNotNull(src, "src");
        byte[] utf8 = PbDeprecatedChars.convertToUtf8(src);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < utf8.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so a byte of -61 becomes 195
            // before it is classified.
            int value = (utf8[i] & 0xFF);
            if (IriChar.isUnreserved(value)) {
                result.append((char) value);
            } else if (plusSignForSpace && (value == 0x20)) {
                result.append('+');
            } else {
                result.append('%');
                result.append(PbDeprecatedStrings.byteToHex(value));
            }
        }
        return result.toString();
    }

    public static String encode(String src) {
        final boolean plusSignForSpace = false;
        return encode(src, plusSignForSpace);
    }

    public static String encodeWithClassifier(String src, ClassifierFunction classifierFunction) {
        PbArguments.checkNotNull(classifierFunction, "classifierFunction");
        byte[] utf8 = PbDeprecatedChars.convertToUtf8(src);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < utf8.length; i++) {
            int value = (utf8[i] & 0xFF);
            // only ascii bytes may be kept as they are
            if ((value < 0x80) && classifierFunction.isClassifier(value)) {
                result.appendCodePoint(value);
            } else {
                result.append('%');
                result.append(PbDeprecatedStrings.byteToHex(value));
            }
        }
        return result.toString();
    }

    public static String decode(String src) {
        PbArguments.checkNotNull(src, "src");
        byte[] utf8 = PbDeprecatedChars.convertToUtf8(src);
        // Decoded output can never be longer than the input, because a triple shrinks to one byte
        // and every other byte is copied one for one.
        byte[] convBuf = new byte[utf8.length];
        int convBufLength = 0;
        int i = 0;
        while (i < utf8.length) {
            // if the current value represents a percent character
            if (((utf8[i] & 0xFF) == 0x25) && (i <= (utf8.length - 3))) {
                int digit1 = IriChar.getHexdig(utf8[i+1] & 0xFF);
                int digit2 = IriChar.getHexdig(utf8[i+2] & 0xFF);
                if ((digit1 != -1) && (digit2 != -1)) {
                    // Joins the two hex digit values, e.g. "%2F" gives 2*16+15 = 47.
                    int ch = (digit1 * 0x10) + digit2;
                    convBuf[convBufLength++] = (byte) ch;
                    i += 3;
                    continue;
                }
            }
            // A percent sign without two hex digits after it, as in "%zz", is kept as a literal
            // byte like any other byte.
            convBuf[convBufLength++] = utf8[i++];
        }
        return PbDeprecatedChars.convertFromUtf8(convBuf, 0, convBufLength);
    }

    private IriPct() {}
}
