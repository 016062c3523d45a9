package de.galberex.rfc.rfc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbScanner;

/**
 * RFC 4512 - Lightweight Directory Access Protocol (LDAP): Directory Information Models.
 */
public final class Rfc4512 {

    /**
     * Skip descr.
     *
     * <pre>
     * descr          = keystring
     * </pre>
     *
     * @return the number of successfully proceeded characters
     */
    public static int skipDescr(final PbScanner scanner) {
        return skipKeyString(scanner);
    }

    /**
     * Skip keystring.
     *
     * <pre>
     * keystring      = leadkeychar *keychar
     * leadkeychar    = ALPHA
     * keychar        = ALPHA / DIGIT / HYPHEN
     * </pre>
     *
     * @return the number of successfully proceeded characters
     */
    public static int skipKeyString(final PbScanner scanner) {
        PbArguments.checkNotNull(scanner, "scanner");
        final int startPosition = scanner.getPosition();

        // leadkeychar
        if (scanner.hasChar()) {
            final char ch = scanner.getChar();
            if (!isLeadKeyChar(ch)) {
                // Stops without consuming when the first character is not a letter, returning 0.
                return (scanner.getProceededCount(startPosition));
            }
            scanner.proceed();
        }

        // *keychar
        while (scanner.hasChar()) {
            final char ch = scanner.getChar();
            if (!isKeyChar(ch)) {
                break;
            }
            scanner.proceed();
        }

        // Example: "cn-1 x" proceeds over "cn-1" and returns 4.
        return (scanner.getProceededCount(startPosition));
    }

    public static boolean isLeadKeyChar(final char ch) {
        return isAlpha(ch);
    }

    public static boolean isKeyChar(final char ch) {
        return (false
                || isAlpha(ch)
                || isDigit(ch)
                || isHypen(ch));
    }

    public static boolean isAlpha(final char ch) {
        return ('A' <= ch && ch <= 'Z' || 'a' <= ch && ch <= 'z');
    }

    public static boolean isDigit(final char ch) {
        // Only ASCII digits count; other Unicode digits are rejected.
        return ('0' == ch || isLDigit(ch));
    }

    public static boolean isLDigit(final char ch) {
        return ('1' <= ch && ch <= '9');
    }

    /**
     * Accepts both letter cases, unlike RfcAbnf.isHexDig which takes only upper case.
     */
    public static boolean isHex(final char ch) {
        return (false
                || isDigit(ch)
                || 'A' <= ch && ch <= 'F'
                || 'a' <= ch && ch <= 'f');
    }

    public static boolean isHypen(final char ch) {
        return ('-' == ch);
    }

    // ------------------------------------------------------------------------
    // CONSTRUCTORS & INITIALIZATION

    private Rfc4512() {
        // Disable standard constructor
    }
}
