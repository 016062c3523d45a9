/*
 * Answers three questions per code point from fixed tables: whether it is white space, whether it
 * breaks a line, and what hexadecimal digit value it has. Each method first validates the code
 * point through PbChars.checkCodePointOk and then answers from switch cases or ranges.
 */
package de.galberex.pb.unicode;

import de.galberex.pb.PbChars;

public class PbUnicodeMaDb {

    public static boolean whiteSpaceDbLookup(int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");

        switch (codePoint) {
        /* @formatter:off */
        case 0x0009:
        case 0x000A:
        case 0x000B:
        case 0x000C:
        case 0x000D:
        case 0x0020:
        case 0x0085:
        case 0x00A0:
        case 0x1680:
        case 0x180E:
        case 0x2000:
        case 0x2001:
        case 0x2002:
        case 0x2003:
        case 0x2004:
        case 0x2005:
        case 0x2006:
        case 0x2007:
        case 0x2008:
        case 0x2009:
        case 0x200A:
        case 0x2028:
        case 0x2029:
        case 0x202F:
        case 0x205F:
        case 0x3000:
        /* @formatter:on */
        {
            return true;
        }
        default:
            break;
        }

        return false;
    }

    /**
     * Each code point listed here also appears in whiteSpaceDbLookup, so a line break always
     * counts as white space as well.
     */
    public static boolean nlfDbLookup(int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");

        switch (codePoint) {
        /* @formatter:off */
        case 0x000A:
        case 0x000B:
        case 0x000C:
        case 0x000D:
        case 0x0085:
        case 0x2028:
        case 0x2029:
        /* @formatter:on */
        {
            return true;
        }
        default:
            break;
        }

        return false;
    }

    /**
     * Maps ASCII 0 to 9 and A to F in either case, and their fullwidth forms, to 0 to 15, and
     * everything else to -1; e.g. 0xFF22 gives 0xFF22 - 0xFF21 + 10 = 11.
     */
    public static int hexDigitDbLookup(int codePoint) {
        PbChars.checkCodePointOk(codePoint, "codePoint");

        if ((codePoint >= '0') && (codePoint <= '9')) {
            return codePoint - '0';
        }

        if ((codePoint >= 'A') && (codePoint <= 'F')) {
            return codePoint - 'A' + 10;
        }

        if ((codePoint >= 'a') && (codePoint <= 'f')) {
            return codePoint - 'a' + 10;
        }

        if ((codePoint >= 0xff10) && (codePoint <= 0xff19)) {
            return codePoint - 0xff10;
        }

        if ((codePoint >= 0xff21) && (codePoint <= 0xff26)) {
            return codePoint - 0xff21 + 10;
        }

        if ((codePoint >= 0xff41) && (codePoint <= 0xff46)) {
            return codePoint - 0xff41 + 10;
        }

        return -1;
    }
}
