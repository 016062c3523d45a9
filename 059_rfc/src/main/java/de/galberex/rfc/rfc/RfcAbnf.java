package de.galberex.rfc.rfc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbChars;
import de.galberex.pb.PbScanner;

/**
 * RFC 5234 - Augmented BNF for Syntax Specifications: ABNF.
 */
public final class RfcAbnf {

    public static boolean isAlpha(final char ch) {
        return ('A' <= ch && ch <= 'Z' || 'a' <= ch && ch <= 'z');
    }

    public static boolean isAlpha(final int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        return isAlpha((char) codePoint);
    }

    public static boolean isChar(final char ch) {
        return (ch >= '\u0001' && ch <= '\u007F');
    }

    public static boolean isChar(final int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        return isChar((char) codePoint);
    }

    public static boolean isCr(final char ch) {
        return ('\r' == ch);
    }

    public static boolean isCr(final int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        return isCr((char) codePoint);
    }

    public static boolean isDigit(final char ch) {
        return ('0' <= ch && ch <= '9');
    }

    public static boolean isDigit(final int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        return isDigit((char) codePoint);
    }

    public static boolean isDQuote(final char ch) {
        return (ch == '"');
    }

    public static boolean isDQuote(final int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        return isDQuote((char) codePoint);
    }

    public static boolean isHexDig(final char ch) {
        return (false
                || isDigit(ch)
                || ('A' <= ch && ch <= 'F'));
    }

    public static boolean isHexDig(final int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        return isHexDig((char) codePoint);
    }

    public static boolean isCtl(final char ch) {
        return (false
                || (ch >= '\u0000' && ch <= '\u001F')
                || ch == '\u007F');
    }

    public static boolean isCtl(final int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        return isCtl((char) codePoint);
    }

    public static boolean isSp(final char ch) {
        return (ch == ' ');
    }

    public static boolean isSp(final int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        return isSp((char) codePoint);
    }

    public static boolean isHTab(final char ch) {
        return (ch == '\t');
    }

    public static boolean isHTab(final int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        return isHTab((char) codePoint);
    }

    public static boolean isLf(final char ch) {
        return ('\n' == ch);
    }

    public static boolean isLf(final int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        return isLf((char) codePoint);
    }

    public static boolean isVChar(final char ch) {
        return ch >= '\u0021' && ch <= '\u007E';
    }

    public static boolean isVChar(final int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        return isVChar((char) codePoint);
    }

    public static boolean isWsp(final char ch) {
        return (false
                || isSp(ch)
                || isHTab(ch));
    }

    public static boolean isWsp(final int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");
        if (!PbChars.isOk(codePoint)) {
            return false;
        }
        return isWsp((char) codePoint);
    }

    public static int skipLws(final PbScanner scanner) {
        PbArguments.checkNotNull(scanner, "scanner");
        final int startPosition = scanner.getPosition();

        loop:
        while (scanner.hasChar()) {
            if ('\r' == scanner.getChar()) {
                if (scanner.getCharCount() >= 3
                        && scanner.getChar(1) == '\n'
                        && isWsp(scanner.getChar(2))) {
                    scanner.proceed(3);

                } else {
                    break loop;
                }
            } else if (isWsp(scanner.getChar())) {
                scanner.proceed();

            } else {
                break loop;
            }
        }

        return (scanner.getProceededCount(startPosition));
    }

    // ------------------------------------------------------------------------
    // CONSTRUCTORS & INITIALIZATION

    private RfcAbnf() {
        // Disable standard constructor
    }
}
