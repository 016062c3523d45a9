package de.galberex.pb;

/**
 * Class holding constants and logic for {@link char}.
 *
 * This is the UTF16 (16 bit Unicode Transformation Format)
 * character set without any font specific logic.
 */
@SuppressWarnings("WeakerAccess")
public final class PbChars {
    /**
     * Null.
     * <ul>
     *     <li>UTF16: 0x0000
     *     <li>Category: Cc
     * </ul>
     */
    public static final char NULL = 0x00;

    /**
     * Start of heading.
     * <ul>
     *     <li>UTF16: 0x0001
     *     <li>Category: Cc
     * </ul>
     */
    public static final char START_OF_HEADING = 0x01;

    /**
     * Start of text.
     * <ul>
     *     <li>UTF16: 0x0002
     *     <li>Category: Cc
     * </ul>
     */
    public static final char START_OF_TEXT = 0x02;

    /**
     * End of text.
     * <ul>
     *     <li>UTF16: 0x0003
     *     <li>Category: Cc
     * </ul>
     */
    public static final char END_OF_TEXT = 0x03;

    /**
     * End of transmission.
     * <ul>
     *     <li>UTF16: 0x0004
     *     <li>Category: Cc
     * </ul>
     */
    public static final char END_OF_TRANSMISSION = 0x04;

    /**
     * Enquiry.
     * <ul>
     *     <li>UTF16: 0x0005
     *     <li>Category: Cc
     * </ul>
     */
    public static final char ENQUIRY = 0x05;

    /**
     * Acknowledge.
     * <ul>
     *     <li>UTF16: 0x0006
     *     <li>Category: Cc
     * </ul>
     */
    public static final char ACKNOWLEDGE = 0x06;

    /**
     * Bell.
     * <ul>
     *     <li>UTF16: 0x0007
     *     <li>Category: Cc
     * </ul>
     */
    public static final char BELL = 0x07;

    /**
     * Backspace.
     * <ul>
     *     <li>UTF16: 0x0008
     *     <li>Category: Cc
     * </ul>
     */
    public static final char BACKSPACE = 0x08;

    /**
     * Character tabulation (horizontal tab).<br>
     * Moves the printer to the next horizontal tabulation stop.<br>
     * Also known as horizontal tab.
     * <ul>
     *     <li>UTF16: 0x0009
     *     <li>Category: Cc
     * </ul>
     */
    public static final char CHARACTER_TABULATION = 0x09;

    /**
     * New line (line feed).<br>
     * Moves to the start of the next line.<br>
     * Also known as line feed.
     * <ul>
     *     <li>UTF16: 0x000A
     *     <li>Category: Cc
     * </ul>
     */
    public static final char LINE_FEED = 0x0A;

    /**
     * Line tabulation (vertical tab).<br>
     * Moves the printer to the next vertical tabulation stop.<br>
     * Also known as vertical tab.
     * <ul>
     *     <li>UTF16: 0x000B
     *     <li>Category: Cc
     * </ul>
     */
    public static final char LINE_TABULATION = 0x0B;

    /**
     * Form feed (ff).
     * <ul>
     *     <li>UTF16: 0x000C
     *     <li>Category: Cc
     * </ul>
     */
    public static final char FORM_FEED = 0x0C;

    /**
     * New line (carriage return).<br>
     * Moves to the marging of the <strong>same</strong> line.<br>
     * Also known as carriage return.
     * <ul>
     *     <li>UTF16: 0x000D
     *     <li>Category: Cc
     * </ul>
     */
    public static final char CARRIAGE_RETURN = 0x0D;

    /**
     * Shift out.
     * <ul>
     *     <li>UTF16: 0x000E
     *     <li>Category: Cc
     * </ul>
     */
    public static final char SHIFT_OUT = 0x0E;

    /**
     * Shift in.
     * <ul>
     *     <li>UTF16: 0x000F
     *     <li>Category: Cc
     * </ul>
     */
    public static final char SHIFT_IN = 0x0F;

    /**
     * Data link escape.
     * <ul>
     *     <li>UTF16: 0x0010
     *     <li>Category: Cc
     * </ul>
     */
    public static final char DATA_LINK_ESCAPE = 0x10;

    /**
     * Device control one.
     * <ul>
     *     <li>UTF16: 0x0011
     *     <li>Category: Cc
     * </ul>
     */
    public static final char DEVICE_CONTROL_ONE = 0x11;

    /**
     * Device control two.
     * <ul>
     *     <li>UTF16: 0x0012
     *     <li>Category: Cc
     * </ul>
     */
    public static final char DEVICE_CONTROL_TWO = 0x12;

    /**
     * Device control three.
     * <ul>
     *     <li>UTF16: 0x0013
     *     <li>Category: Cc
     * </ul>
     */
    public static final char DEVICE_CONTROL_THREE = 0x13;

    /**
     * Device control four.
     * <ul>
     *     <li>UTF16: 0x0014
     *     <li>Category: Cc
     * </ul>
     */
    public static final char DEVICE_CONTROL_FOUR = 0x14;

    /**
     * Negative acknowledge.
     * <ul>
     *     <li>UTF16: 0x0015
     *     <li>Category: Cc
     * </ul>
     */
    public static final char NEGATIVE_ACKNOWLEDGE = 0x15;

    /**
     * Synchronous idle.
     * <ul>
     *     <li>UTF16: 0x0016
     *     <li>Category: Cc
     * </ul>
     */
    public static final char SYNCHRONOUS_IDLE = 0x16;

    /**
     * End of transmission block.
     * <ul>
     *     <li>UTF16: 0x0017
     *     <li>Category: Cc
     * </ul>
     */
    public static final char END_OF_TRANSMISSION_BLOCK = 0x17;

    /**
     * Cancel.
     * <ul>
     *     <li>UTF16: 0x0018
     *     <li>Category: Cc
     * </ul>
     */
    public static final char CANCEL = 0x18;

    /**
     * End of medium.
     * <ul>
     *     <li>UTF16: 0x0019
     *     <li>Category: Cc
     * </ul>
     */
    public static final char END_OF_MEDIUM = 0x19;

    /**
     * Substitute.
     * <ul>
     *     <li>UTF16: 0x001A
     *     <li>Category: Cc
     * </ul>
     */
    public static final char SUBSTITUTE = 0x1A;

    /**
     * Escape.
     * <ul>
     *     <li>UTF16: 0x001B
     *     <li>Category: Cc
     * </ul>
     */
    public static final char ESCAPE = 0x1B;

    /**
     * Information separator four.
     * <ul>
     *     <li>UTF16: 0x001C
     *     <li>Category: Cc
     * </ul>
     */
    public static final char INFORMATION_SEPARATOR_FOUR = 0x1C;

    /**
     * Information separator three.
     * <ul>
     *     <li>UTF16: 0x001D
     *     <li>Category: Cc
     * </ul>
     */
    public static final char INFORMATION_SEPARATOR_THREE = 0x1D;

    /**
     * Information separator two.
     * <ul>
     *     <li>UTF16: 0x001E
     *     <li>Category: Cc
     * </ul>
     */
    public static final char INFORMATION_SEPARATOR_TWO = 0x1E;

    /**
     * Information separator one.
     * <ul>
     *     <li>UTF16: 0x001F
     *     <li>Category: Cc
     * </ul>
     */
    public static final char INFORMATION_SEPARATOR_ONE = 0x1F;

    /**
     * Space.
     * <ul>
     *     <li>UTF16: 0x0020
     *     <li>Category: Zs
     * </ul>
     */
    public static final char SPACE = 0x20;

    /**
     * Exclamation mark.
     * <ul>
     *     <li>UTF16: 0x0021
     *     <li>Category: Po
     * </ul>
     */
    public static final char EXCLAMATION_MARK = 0x21;

    /**
     * Quotation mark.
     * <ul>
     *     <li>UTF16: 0x0022
     *     <li>Category: Po
     * </ul>
     */
    public static final char QUOTATION_MARK = 0x22;

    /**
     * Number sign.
     * <ul>
     *     <li>UTF16: 0x0023
     *     <li>Category: Po
     * </ul>
     */
    public static final char NUMBER_SIGN = 0x23;

    /**
     * Dollar sign.
     * <ul>
     *     <li>UTF16: 0x0024
     *     <li>Category: Sc
     * </ul>
     */
    public static final char DOLLAR_SIGN = 0x24;

    /**
     * Percent sign.
     * <ul>
     *     <li>UTF16: 0x0025
     *     <li>Category: Po
     * </ul>
     */
    public static final char PERCENT_SIGN = 0x25;

    /**
     * Ampersand.
     * <ul>
     *     <li>UTF16: 0x0026
     *     <li>Category: Po
     * </ul>
     */
    public static final char AMPERSAND = 0x26;

    /**
     * Apostrophe, Apostrophe quote (APL quote).
     * <ul>
     *     <li>UTF16: 0x0027
     *     <li>Category: Po
     * </ul>
     */
    public static final char APOSTROPHE = 0x27;

    /**
     * Left parenthesis.
     * <ul>
     *     <li>UTF16: 0x0028
     *     <li>Category: Ps
     * </ul>
     */
    public static final char LEFT_PARENTHESIS = 0x28;

    /**
     * Right parenthesis.
     * <ul>
     *     <li>UTF16: 0x0029
     *     <li>Category: Pe
     * </ul>
     */
    public static final char RIGHT_PARENTHESIS = 0x29;

    /**
     * Asterisk.
     * <ul>
     *     <li>UTF16: 0x002A
     *     <li>Category: Po
     * </ul>
     */
    public static final char ASTERISK = 0x2A;

    /**
     * Plus sign.
     * <ul>
     *     <li>UTF16: 0x002B
     *     <li>Category: Sm
     * </ul>
     */
    public static final char PLUS_SIGN = 0x2B;

    /**
     * Comma.
     * <ul>
     *     <li>UTF16: 0x002C
     *     <li>Category: Po
     * </ul>
     */
    public static final char COMMA = 0x2C;

    /**
     * Hyphen-minus.
     * <ul>
     *     <li>UTF16: 0x002D
     *     <li>Category: Pd
     * </ul>
     */
    public static final char HYPHEN_MINUS = 0x2D;

    /**
     * Full stop, Period.
     * <ul>
     *     <li>UTF16: 0x002E
     *     <li>Category: Po
     * </ul>
     */
    public static final char FULL_STOP = 0x2E;

    /**
     * Solidus, Slash.
     * <ul>
     *     <li>UTF16: 0x002F
     *     <li>Category: Po
     * </ul>
     */
    public static final char SOLIDUS = 0x2F;

    /**
     * Digit zero.
     * <ul>
     *     <li>UTF16: 0x0030
     *     <li>Category: Nd
     * </ul>
     */
    public static final char DIGIT_ZERO = 0x30;

    /**
     * Digit one.
     * <ul>
     *     <li>UTF16: 0x0031
     *     <li>Category: Nd
     * </ul>
     */
    public static final char DIGIT_ONE = 0x31;

    /**
     * Digit two.
     * <ul>
     *     <li>UTF16: 0x0032
     *     <li>Category: Nd
     * </ul>
     */
    public static final char DIGIT_TWO = 0x32;

    /**
     * Digit three.
     * <ul>
     *     <li>UTF16: 0x0033
     *     <li>Category: Nd
     * </ul>
     */
    public static final char DIGIT_THREE = 0x33;

    /**
     * Digit four.
     * <ul>
     *     <li>UTF16: 0x0034
     *     <li>Category: Nd
     * </ul>
     */
    public static final char DIGIT_FOUR = 0x34;

    /**
     * Digit five.
     * <ul>
     *     <li>UTF16: 0x0035
     *     <li>Category: Nd
     * </ul>
     */
    public static final char DIGIT_FIVE = 0x35;

    /**
     * Digit six.
     * <ul>
     *     <li>UTF16: 0x0036
     *     <li>Category: Nd
     * </ul>
     */
    public static final char DIGIT_SIX = 0x36;

    /**
     * Digit seven.
     * <ul>
     *     <li>UTF16: 0x0037
     *     <li>Category: Nd
     * </ul>
     */
    public static final char DIGIT_SEVEN = 0x37;

    /**
     * Digit eight.
     * <ul>
     *     <li>UTF16: 0x0038
     *     <li>Category: Nd
     * </ul>
     */
    public static final char DIGIT_EIGHT = 0x38;

    /**
     * Digit nine.
     * <ul>
     *     <li>UTF16: 0x0039
     *     <li>Category: Nd
     * </ul>
     */
    public static final char DIGIT_NINE = 0x39;

    /**
     * Colon.
     * <ul>
     *     <li>UTF16: 0x003A
     *     <li>Category: Po
     * </ul>
     */
    public static final char COLON = 0x3A;

    /**
     * Semicolon.
     * <ul>
     *     <li>UTF16: 0x003B
     *     <li>Category: Po
     * </ul>
     */
    public static final char SEMICOLON = 0x3B;

    /**
     * Less-than sign.
     * <ul>
     *     <li>UTF16: 0x003C
     *     <li>Category: Sm
     * </ul>
     */
    public static final char LESS_THAN_SIGN = 0x3C;

    /**
     * Equals sign.
     * <ul>
     *     <li>UTF16: 0x003D
     *     <li>Category: Sm
     * </ul>
     */
    public static final char EQUALS_SIGN = 0x3D;

    /**
     * Greater-than sign.
     * <ul>
     *     <li>UTF16: 0x003E
     *     <li>Category: Sm
     * </ul>
     */
    public static final char GREATER_THAN_SIGN = 0x3E;

    /**
     * Question mark.
     * <ul>
     *     <li>UTF16: 0x003F
     *     <li>Category: Po
     * </ul>
     */
    public static final char QUESTION_MARK = 0x3F;

    /**
     * Commercial at.
     * <ul>
     *     <li>UTF16: 0x0040
     *     <li>Category: Po
     * </ul>
     */
    public static final char COMMERCIAL_AT = 0x40;

    /**
     * Latin capital letter A.
     * <ul>
     *     <li>UTF16: 0x0041
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_A = 0x41;

    /**
     * Latin capital letter B.
     * <ul>
     *     <li>UTF16: 0x0042
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_B = 0x42;

    /**
     * Latin capital letter C.
     * <ul>
     *     <li>UTF16: 0x0043
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_C = 0x43;

    /**
     * Latin capital letter D.
     * <ul>
     *     <li>UTF16: 0x0044
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_D = 0x44;

    /**
     * Latin capital letter E.
     * <ul>
     *     <li>UTF16: 0x0045
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_E = 0x45;

    /**
     * Latin capital letter F.
     * <ul>
     *     <li>UTF16: 0x0046
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_F = 0x46;

    /**
     * Latin capital letter G.
     * <ul>
     *     <li>UTF16: 0x0047
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_G = 0x47;

    /**
     * Latin capital letter H.
     * <ul>
     *     <li>UTF16: 0x0048
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_H = 0x48;

    /**
     * Latin capital letter I.
     * <ul>
     *     <li>UTF16: 0x0049
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_I = 0x49;

    /**
     * Latin capital letter J.
     * <ul>
     *     <li>UTF16: 0x004A
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_J = 0x4A;

    /**
     * Latin capital letter K.
     * <ul>
     *     <li>UTF16: 0x004B
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_K = 0x4B;

    /**
     * Latin capital letter L.
     * <ul>
     *     <li>UTF16: 0x004C
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_L = 0x4C;

    /**
     * Latin capital letter M.
     * <ul>
     *     <li>UTF16: 0x004D
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_M = 0x4D;

    /**
     * Latin capital letter N.
     * <ul>
     *     <li>UTF16: 0x004E
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_N = 0x4E;

    /**
     * Latin capital letter O.
     * <ul>
     *     <li>UTF16: 0x004F
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_O = 0x4F;

    /**
     * Latin capital letter P.
     * <ul>
     *     <li>UTF16: 0x0050
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_P = 0x50;

    /**
     * Latin capital letter Q.
     * <ul>
     *     <li>UTF16: 0x0051
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_Q = 0x51;

    /**
     * Latin capital letter R.
     * <ul>
     *     <li>UTF16: 0x0052
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_R = 0x52;

    /**
     * Latin capital letter S.
     * <ul>
     *     <li>UTF16: 0x0053
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_S = 0x53;

    /**
     * Latin capital letter T.
     * <ul>
     *     <li>UTF16: 0x0054
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_T = 0x54;

    /**
     * Latin capital letter U.
     * <ul>
     *     <li>UTF16: 0x0055
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_U = 0x55;

    /**
     * Latin capital letter V.
     * <ul>
     *     <li>UTF16: 0x0056
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_V = 0x56;

    /**
     * Latin capital letter W.
     * <ul>
     *     <li>UTF16: 0x0057
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_W = 0x57;

    /**
     * Latin capital letter X.
     * <ul>
     *     <li>UTF16: 0x0058
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_X = 0x58;

    /**
     * Latin capital letter Y.
     * <ul>
     *     <li>UTF16: 0x0059
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_Y = 0x59;

    /**
     * Latin capital letter Z.
     * <ul>
     *     <li>UTF16: 0x005A
     *     <li>Category: Lu
     * </ul>
     */
    public static final char LATIN_CAPITAL_LETTER_Z = 0x5A;

    /**
     * Left square bracket.
     * <ul>
     *     <li>UTF16: 0x005B
     *     <li>Category: Ps
     * </ul>
     */
    public static final char LEFT_SQUARE_BRACKET = 0x5B;

    /**
     * Reverse Solidus.
     * <ul>
     *     <li>UTF16: 0x005C
     *     <li>Category: Po
     * </ul>
     */
    public static final char REVERSE_SOLIDUS = 0x5C;

    /**
     * Right square bracket.
     * <ul>
     *     <li>UTF16: 0x005D
     *     <li>Category: Pe
     * </ul>
     */
    public static final char RIGHT_SQUARE_BRACKET = 0x5D;

    /**
     * Circumflex accent.
     * <ul>
     *     <li>UTF16: 0x005E
     *     <li>Category: Sk
     * </ul>
     */
    public static final char CIRCUMFLEX_ACCENT = 0x5E;

    /**
     * Low line, Underline, Underscore.
     * <ul>
     *     <li>UTF16: 0x005F
     *     <li>Category: Pc
     * </ul>
     */
    public static final char LOW_LINE = 0x5F;

    /**
     * Grave accent.
     * <ul>
     *     <li>UTF16: 0x0060
     *     <li>Category: Sk
     * </ul>
     */
    public static final char GRAVE_ACCENT = 0x60;

    /**
     * Latin small letter a.
     * <ul>
     *     <li>UTF16: 0x0061
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_A = 0x61;

    /**
     * Latin small letter b.
     * <ul>
     *     <li>UTF16: 0x0062
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_B = 0x62;

    /**
     * Latin small letter c.
     * <ul>
     *     <li>UTF16: 0x0063
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_C = 0x63;

    /**
     * Latin small letter d.
     * <ul>
     *     <li>UTF16: 0x0064
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_D = 0x64;

    /**
     * Latin small letter e.
     * <ul>
     *     <li>UTF16: 0x0065
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_E = 0x65;

    /**
     * Latin small letter f.
     * <ul>
     *     <li>UTF16: 0x0066
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_F = 0x66;

    /**
     * Latin small letter g.
     * <ul>
     *     <li>UTF16: 0x0067
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_G = 0x67;

    /**
     * Latin small letter h.
     * <ul>
     *     <li>UTF16: 0x0068
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_H = 0x68;

    /**
     * Latin small letter i.
     * <ul>
     *     <li>UTF16: 0x0069
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_I = 0x69;

    /**
     * Latin small letter j.
     * <ul>
     *     <li>UTF16: 0x006A
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_J = 0x6A;

    /**
     * Latin small letter k.
     * <ul>
     *     <li>UTF16: 0x006B
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_K = 0x6B;

    /**
     * Latin small letter l.
     * <ul>
     *     <li>UTF16: 0x006C
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_L = 0x6C;

    /**
     * Latin small letter m.
     * <ul>
     *     <li>UTF16: 0x006D
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_M = 0x6D;

    /**
     * Latin small letter n.
     * <ul>
     *     <li>UTF16: 0x006E
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_N = 0x6E;

    /**
     * Latin small letter o.
     * <ul>
     *     <li>UTF16: 0x006F
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_O = 0x6F;

    /**
     * Latin small letter p.
     * <ul>
     *     <li>UTF16: 0x0070
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_P = 0x70;

    /**
     * Latin small letter q.
     * <ul>
     *     <li>UTF16: 0x0071
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_Q = 0x71;

    /**
     * Latin small letter r.
     * <ul>
     *     <li>UTF16: 0x0072
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_R = 0x72;

    /**
     * Latin small letter s.
     * <ul>
     *     <li>UTF16: 0x0073
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_S = 0x73;

    /**
     * Latin small letter t.
     * <ul>
     *     <li>UTF16: 0x0074
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_T = 0x74;

    /**
     * Latin small letter u.
     * <ul>
     *     <li>UTF16: 0x0075
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_U = 0x75;

    /**
     * Latin small letter v.
     * <ul>
     *     <li>UTF16: 0x0076
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_V = 0x76;

    /**
     * Latin small letter w.
     * <ul>
     *     <li>UTF16: 0x0077
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_W = 0x77;

    /**
     * Latin small letter x.
     * <ul>
     *     <li>UTF16: 0x0078
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_X = 0x78;

    /**
     * Latin small letter y.
     * <ul>
     *     <li>UTF16: 0x0079
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_Y = 0x79;

    /**
     * Latin small letter z.
     * <ul>
     *     <li>UTF16: 0x007A
     *     <li>Category: Ll
     * </ul>
     */
    public static final char LATIN_SMALL_LETTER_Z = 0x7A;

    /**
     * Left curly bracket.
     * <ul>
     *     <li>UTF16: 0x007B
     *     <li>Category: Ps
     * </ul>
     */
    public static final char LEFT_CURLY_BRACKET = 0x7B;

    /**
     * Vertical line.
     * <ul>
     *     <li>UTF16: 0x007C
     *     <li>Category: Sm
     * </ul>
     */
    public static final char VERTICAL_LINE = 0x7C;

    /**
     * Right curly bracket.
     * <ul>
     *     <li>UTF16: 0x007D
     *     <li>Category: Pe
     * </ul>
     */
    public static final char RIGHT_CURLY_BRACKET = 0x7D;

    /**
     * Tilde.
     * <ul>
     *     <li>UTF16: 0x007E
     *     <li>Category: Sm
     * </ul>
     */
    public static final char TILDE = 0x7E;

    /**
     * Delete.
     * <ul>
     *     <li>UTF16: 0x007F
     *     <li>Category: Cc
     * </ul>
     */
    public static final char DELETE = 0x7F;

    /**
     * Replacement character.<br>
     * Will be used when a character cannot be represented in this character set.
     * <ul>
     *     <li>UTF16: 0xFFFD
     *     <li>Category: So
     * </ul>
     */
    public static final char REPLACEMENT = 0xFFFD;

    /**
     * Determines if the given value is an unsigned UTF16 char.<br>
     * Will even return {@code true} for specials like the null character.
     */
    public static boolean isOk(long value) {
        // The test covers 0..65535 only, so surrogates, unassigned values and control chars all
        // pass.
        return ((Character.MIN_VALUE <= value) && (value <= Character.MAX_VALUE));
    }

    /**
     * Determines if the given value is an unsigned UTF16 char.<br>
     * Will even return {@code true} for specials like the null character.
     */
    public static boolean isOk(int value) {
        return ((Character.MIN_VALUE <= value) && (value <= Character.MAX_VALUE));
    }

    /**
     * Returns true if the given codePoint is
     * <ul>
     *     <li>greater-or-equal than {@link Character#MIN_CODE_POINT}
     *     <li>and less-or-equal than {@link Character#MAX_CODE_POINT}
     * </ul>
     * @param codePoint code point
     */
    public static boolean isCodePointOk(int codePoint) {
        // The valid range is 0..0x10FFFF. Values here are not checked for being assigned or being
        // surrogates.
        return Character.isValidCodePoint(codePoint);
    }

    public static void checkCodePointOk(int codePoint, String codePointName) {
        if (!isCodePointOk(codePoint)) {
            throw new IllegalArgumentException("Invalid codePoint: " + PbObjects.variableToString(codePoint, codePointName));
        }
    }

    /** Throws an {@link IllegalArgumentException} if any element of the given array is not a valid code point. */
    public static void checkCodePointsAllOk(int[] codePoints, String codePointsName) {
        // A null array is rejected before any element is checked.
        PbArguments.checkNotNull(codePoints, "codePoints");

        for (int i = 0; i < codePoints.length; i++) {
            int codePoint = codePoints[i];
            if (!isCodePointOk(codePoint)) {
                // The message names the failing element as name[i] so the bad index is visible.
                // Checking stops at the first invalid entry.
                throw new IllegalArgumentException("Invalid codePoint: " + PbObjects.variableToString(codePoint, codePointsName + "[" + i + "]"));
            }
        }
    }

    /** Determines if the given char is an ascii char (code point between 0 and 127). */
    public static boolean isAscii(int codePoint) {
        // Invalid code points, such as negative ones, throw IllegalArgumentException instead of
        // returning false.
        checkCodePointOk(codePoint, "codePoint");

        return ((0 <= codePoint) && (codePoint <= 127));
    }

    /** Determines if the given character is a hex character (0, 1, 2, 3, 4, 5, 6, 7, 8, 9 , a, b, c, d, e, f, A, B, C, D, E, F). */
    public static boolean isHexChar(int codePoint) {
        // No validity check is made here, so any int, negative or huge, simply yields false.
        return ((48 <= codePoint) && (codePoint <= 57))  // '0' - '9'
                    || ((97 <= codePoint) && (codePoint <= 102)) // 'a' - 'f'
                    || ((65 <= codePoint) && (codePoint <= 70)); // 'A' - 'F'
    }

    /** Determines if the given character is a digit from 0 to 9 */
    public static boolean isLatinDigit(int codePoint) {
        // Only the ASCII digits '0'..'9' match. Other Unicode decimal digits return false.
        return (48 <= codePoint) && (codePoint <= 57);
    }
}
