/*
 * Holds named char constants for each code from 0x0000 to 0x007f plus the replacement character,
 * together with small predicates built on them for range checks, code point validation and ASCII,
 * hex-digit and decimal-digit classification. The range tests compare against these constants
 * rather than literals, so they rely on the digit, capital-letter and small-letter blocks being
 * contiguous and in ascending order. Each check method wraps an is-predicate and turns a false
 * result into an IllegalArgumentException whose message names the offending variable through
 * Objects.variableToString. Of the classifiers, only isAscii validates its input first; isHexChar
 * and isLatinDigit accept any int and simply return false outside their ranges.
 */
package de.galberex.base;

/**
 * The class <code>Chars</code> provides utility methods that operate on <b>chars</b> or are other helperfunctions that
 * are for <b>chars</b> only.
 *
 */
public final class Chars {

    /**
     * The constants from here through INFORMATION_SEPARATOR_ONE are the 32 control codes 0x0000 to
     * 0x001f, declared as char so they can be compared directly with an int code point without a
     * cast.
     */
    public static final char NULL = 0x0000;

    public static final char START_OF_HEADING = 0x0001;

    public static final char START_OF_TEXT = 0x0002;

    public static final char END_OF_TEXT = 0x0003;

    public static final char END_OF_TRANSMISSION = 0x0004;

    public static final char ENQUIRY = 0x0005;

    public static final char ACKNOWLEDGE = 0x0006;

    public static final char BELL = 0x0007;

    public static final char BACKSPACE = 0x0008;

    public static final char CHARACTER_TABULATION = 0x0009;

    public static final char LINE_FEED = 0x000a;

    public static final char LINE_TABULATION = 0x000b;

    public static final char FORM_FEED = 0x000c;

    public static final char CARRIAGE_RETURN = 0x000d;

    public static final char SHIFT_OUT = 0x000e;

    public static final char SHIFT_IN = 0x000f;

    public static final char DATA_LINK_ESCAPE = 0x0010;

    public static final char DEVICE_CONTROL_ONE = 0x0011;

    public static final char DEVICE_CONTROL_TWO = 0x0012;

    public static final char DEVICE_CONTROL_THREE = 0x0013;

    public static final char DEVICE_CONTROL_FOUR = 0x0014;

    public static final char NEGATIVE_ACKNOWLEDGE = 0x0015;

    public static final char SYNCHRONOUS_IDLE = 0x0016;

    public static final char END_OF_TRANSMISSION_BLOCK = 0x0017;

    public static final char CANCEL = 0x0018;

    public static final char END_OF_MEDIUM = 0x0019;

    public static final char SUBSTITUTE = 0x001a;

    public static final char ESCAPE = 0x001b;

    public static final char INFORMATION_SEPARATOR_FOUR = 0x001c;

    public static final char INFORMATION_SEPARATOR_THREE = 0x001d;

    public static final char INFORMATION_SEPARATOR_TWO = 0x001e;

    public static final char INFORMATION_SEPARATOR_ONE = 0x001f;


    /**
     * Printable punctuation starts here at SPACE (0x0020); the block runs up to SOLIDUS (0x002f)
     * and sits directly below the digits.
     */
    public static final char SPACE = 0x0020;

    public static final char EXCLAMATION_MARK = 0x0021;

    public static final char QUOTATION_MARK = 0x0022;

    public static final char NUMBER_SIGN = 0x0023;

    public static final char DOLLAR_SIGN = 0x0024;

    public static final char PERCENT_SIGN = 0x0025;

    public static final char AMPERSAND = 0x0026;

    public static final char APOSTROPHE = 0x0027;

    public static final char LEFT_PARENTHESIS = 0x0028;

    public static final char RIGHT_PARENTHESIS = 0x0029;

    public static final char ASTERISK = 0x002a;

    public static final char PLUS_SIGN = 0x002b;

    public static final char COMMA = 0x002c;

    public static final char HYPHEN_MINUS = 0x002d;

    public static final char FULL_STOP = 0x002e;

    public static final char SOLIDUS = 0x002f;


    /**
     * DIGIT_ZERO to DIGIT_NINE are contiguous from 0x0030 to 0x0039, which is why isLatinDigit and
     * isHexChar can test digits with a single pair of bounds.
     */
    public static final char DIGIT_ZERO = 0x0030;

    public static final char DIGIT_ONE = 0x0031;

    public static final char DIGIT_TWO = 0x0032;

    public static final char DIGIT_THREE = 0x0033;

    public static final char DIGIT_FOUR = 0x0034;

    public static final char DIGIT_FIVE = 0x0035;

    public static final char DIGIT_SIX = 0x0036;

    public static final char DIGIT_SEVEN = 0x0037;

    public static final char DIGIT_EIGHT = 0x0038;

    public static final char DIGIT_NINE = 0x0039;

    public static final char COLON = 0x003a;

    public static final char SEMICOLON = 0x003b;

    public static final char LESS_THAN_SIGN = 0x003c;

    public static final char EQUALS_SIGN = 0x003d;

    public static final char GREATER_THAN_SIGN = 0x003e;

    public static final char QUESTION_MARK = 0x003f;


    public static final char COMMERCIAL_AT = 0x0040;

    /**
     * The capital letters are contiguous from 0x0041 to 0x005a; isHexChar uses the slice from
     * LATIN_CAPITAL_LETTER_A to LATIN_CAPITAL_LETTER_F as its upper-case hex range.
     */
    public static final char LATIN_CAPITAL_LETTER_A = 0x0041;

    public static final char LATIN_CAPITAL_LETTER_B = 0x0042;

    public static final char LATIN_CAPITAL_LETTER_C = 0x0043;

    public static final char LATIN_CAPITAL_LETTER_D = 0x0044;

    public static final char LATIN_CAPITAL_LETTER_E = 0x0045;

    public static final char LATIN_CAPITAL_LETTER_F = 0x0046;

    public static final char LATIN_CAPITAL_LETTER_G = 0x0047;

    public static final char LATIN_CAPITAL_LETTER_H = 0x0048;

    public static final char LATIN_CAPITAL_LETTER_I = 0x0049;

    public static final char LATIN_CAPITAL_LETTER_J = 0x004a;

    public static final char LATIN_CAPITAL_LETTER_K = 0x004b;

    public static final char LATIN_CAPITAL_LETTER_L = 0x004c;

    public static final char LATIN_CAPITAL_LETTER_M = 0x004d;

    public static final char LATIN_CAPITAL_LETTER_N = 0x004e;

    public static final char LATIN_CAPITAL_LETTER_O = 0x004f;

    public static final char LATIN_CAPITAL_LETTER_P = 0x0050;

    public static final char LATIN_CAPITAL_LETTER_Q = 0x0051;

    public static final char LATIN_CAPITAL_LETTER_R = 0x0052;

    public static final char LATIN_CAPITAL_LETTER_S = 0x0053;

    public static final char LATIN_CAPITAL_LETTER_T = 0x0054;

    public static final char LATIN_CAPITAL_LETTER_U = 0x0055;

    public static final char LATIN_CAPITAL_LETTER_V = 0x0056;

    public static final char LATIN_CAPITAL_LETTER_W = 0x0057;

    public static final char LATIN_CAPITAL_LETTER_X = 0x0058;

    public static final char LATIN_CAPITAL_LETTER_Y = 0x0059;

    public static final char LATIN_CAPITAL_LETTER_Z = 0x005a;

    public static final char LEFT_SQUARE_BRACKET = 0x005b;

    public static final char REVERSE_SOLIDUS = 0x005c;

    public static final char RIGHT_SQUARE_BRACKET = 0x005d;

    public static final char CIRCUMFLEX_ACCENT = 0x005e;

    public static final char LOW_LINE = 0x005f;


    public static final char GRAVE_ACCENT = 0x0060;

    /**
     * The small letters are contiguous from 0x0061 to 0x007a and lie exactly 0x20 above the
     * matching capitals; isHexChar takes the slice from a to f as its lower-case hex range.
     */
    public static final char LATIN_SMALL_LETTER_A = 0x0061;

    public static final char LATIN_SMALL_LETTER_B = 0x0062;

    public static final char LATIN_SMALL_LETTER_C = 0x0063;

    public static final char LATIN_SMALL_LETTER_D = 0x0064;

    public static final char LATIN_SMALL_LETTER_E = 0x0065;

    public static final char LATIN_SMALL_LETTER_F = 0x0066;

    public static final char LATIN_SMALL_LETTER_G = 0x0067;

    public static final char LATIN_SMALL_LETTER_H = 0x0068;

    public static final char LATIN_SMALL_LETTER_I = 0x0069;

    public static final char LATIN_SMALL_LETTER_J = 0x006a;

    public static final char LATIN_SMALL_LETTER_K = 0x006b;

    public static final char LATIN_SMALL_LETTER_L = 0x006c;

    public static final char LATIN_SMALL_LETTER_M = 0x006d;

    public static final char LATIN_SMALL_LETTER_N = 0x006e;

    public static final char LATIN_SMALL_LETTER_O = 0x006f;

    public static final char LATIN_SMALL_LETTER_P = 0x0070;

    public static final char LATIN_SMALL_LETTER_Q = 0x0071;

    public static final char LATIN_SMALL_LETTER_R = 0x0072;

    public static final char LATIN_SMALL_LETTER_S = 0x0073;

    public static final char LATIN_SMALL_LETTER_T = 0x0074;

    public static final char LATIN_SMALL_LETTER_U = 0x0075;

    public static final char LATIN_SMALL_LETTER_V = 0x0076;

    public static final char LATIN_SMALL_LETTER_W = 0x0077;

    public static final char LATIN_SMALL_LETTER_X = 0x0078;

    public static final char LATIN_SMALL_LETTER_Y = 0x0079;

    public static final char LATIN_SMALL_LETTER_Z = 0x007a;

    public static final char LEFT_CURLY_BRACKET = 0x007b;

    public static final char VERTICAL_LINE = 0x007c;

    public static final char RIGHT_CURLY_BRACKET = 0x007d;

    public static final char TILDE = 0x007e;

    /**
     * DELETE is the highest ASCII code and serves as the inclusive upper bound in isAscii, so
     * 0x007f counts as ASCII and 0x0080 does not.
     */
    public static final char DELETE = 0x007f;

    /**
     * The Unicode replacement character lies far outside the ASCII range, so isAscii returns false
     * for it.
     */
    public static final char REPLACEMENT = 0xfffd;


    /**
     * Checks if a value would fit in a <b>char</b>.
     */
    public static boolean isOk(long value) {
        // The char bounds are widened to long for the comparison, so the test admits 0 to 65535;
        // for example 65535 gives true, while 65536 and -1 give false.
        return (Character.MIN_VALUE <= value) && (value <= Character.MAX_VALUE);
    }

    /**
     * Checks if a value would fit in a <b>char</b>.
     */
    public static boolean isOk(int value) {
        // Same range test on int: any value from 0 to 65535 can be cast to char without losing
        // bits, and anything outside that range cannot.
        return (Character.MIN_VALUE <= value) && (value <= Character.MAX_VALUE);
    }

    /**
     * Checks if a codePoint is a valid UTF16 character.
     */
    public static boolean isCodePointOk(int codePoint) {
        // Character.isValidCodePoint accepts exactly the range 0 to 0x10FFFF, so for example
        // 0x10FFFF passes, while -1 and 0x110000 fail.
        return Character.isValidCodePoint(codePoint);
    }

    /**
     * Checks if a codePoint is a valid UTF16 character.<br/>
     *
     * @param codePoint to be checked.
     * @param codePointName is the name of the {@code codePoint} variable, shown in the exception-Message.
     * @throws IllegalArgumentException if {@code codePoint} is not a valid UTF16 character.
     */
    public static void checkCodePointOk(int codePoint, String codePointName) {
        // The name argument is only used to build the exception message and plays no part in the
        // test itself.
        if (!isCodePointOk(codePoint)) {
            throw new IllegalArgumentException("Invalid codePoint: " + Objects.variableToString(codePoint, codePointName));
        }
    }

    /**
     * Checks if all codePoints are a valid UTF16 character.
     *
     * @param codePoints to be checked.
     * @param codePointsName is the name of the {@code codePoint} variable, shown in the exception-Message.
     * @throws IllegalArgumentException if any {@code codePoint} is not a valid UTF16 character.
     */
    public static void checkCodePointsAllOk(int[] codePoints, String codePointsName) {
        // A null array is rejected before the loop; an empty array passes because the loop body
        // never runs.
        Arguments.checkNotNull(codePoints, "codePoints");
        // The loop stops at the first invalid element, so at most one failure is reported per
        // call.
        for (int i = 0; i < codePoints.length; i++) {
            int codePoint = codePoints[i];
            if (!isCodePointOk(codePoint)) {
                // The message names the failing element by index, so with codePointsName "cps" and
                // a bad third element the reported variable is "cps[2]".
                throw new IllegalArgumentException("Invalid codePoint: " + Objects.variableToString(codePoint, codePointsName + "[" + i + "]"));
            }
        }
    }

    public static boolean isAscii(int codePoint) {
        // Validation comes first, so an out-of-range value such as -1 or 0x110000 raises
        // IllegalArgumentException here instead of simply returning false.
        checkCodePointOk(codePoint, "codePoint");
        // After validation the lower bound always holds, so in effect the result depends only on
        // the upper bound: 0x7f gives true and 0x80 gives false.
        return (NULL <= codePoint) && (codePoint <= DELETE);
    }

    public static boolean isHexChar(int codePoint) {
        // Both letter cases are accepted and nothing is validated, so 'F' and 'f' give true, 'g'
        // gives false, and a negative value simply falls outside every range.
        return ((DIGIT_ZERO <= codePoint) && (codePoint <= DIGIT_NINE))
            || ((LATIN_SMALL_LETTER_A <= codePoint) && (codePoint <= LATIN_SMALL_LETTER_F))
            || ((LATIN_CAPITAL_LETTER_A <= codePoint) && (codePoint <= LATIN_CAPITAL_LETTER_F));
    }

    public static boolean isLatinDigit(int codePoint) {
        // Only the ten ASCII digits match; other Unicode decimal digits, which Character.isDigit
        // would accept, give false here.
        return (DIGIT_ZERO <= codePoint) && (codePoint <= DIGIT_NINE);
    }

}
