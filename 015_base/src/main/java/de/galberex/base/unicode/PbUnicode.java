/*
 * Static Unicode helpers for code points passed as ints. They cover UTF-16 surrogate arithmetic
 * and Hangul constants. Property questions are answered by lookup tables: general category via
 * PbUnicodeGencDb, the canonical-combining value via UnicodeCccvDb, script via PbUnicodeScriptDb,
 * and digit, white-space and NLF data via PbUnicodeDecimalDb and PbUnicodeMaDb. Each is* and
 * hasCccv* method performs one table lookup and compares the result with one or more constants.
 * The digit-value methods turn a table's -1 answer into a NumberFormatException.
 */
package de.galberex.base.unicode;

import static de.galberex.base.unicode.UnicodeCccv.*;

import de.galberex.base.Arguments;
import de.galberex.base.Chars;

public class PbUnicode {

    public static final int SURR_LO_MIN = 56320; // 0xDC00

    public static final int SURR_LO_MAX = 57343; // 0xDFFF

    public static final int SURR_HI_MIN = 55296; // 0xD800

    public static final int SURR_HI_MAX = 56319; // 0xDBFF

    public static final int HANGUL_SBASE = 0xAC00; // 1010 1100 0000 0000

    public static final int HANGUL_LBASE = 0x1100; // 0001 0001 0000 0000

    public static final int HANGUL_VBASE = 0x1161; // 0001 0001 0110 0001

    public static final int HANGUL_TBASE = 0x11A7; // 0001 0001 1010 0111

    public static final int HANGUL_LCOUNT = 19; // 0001 0011

    public static final int HANGUL_VCOUNT = 21; // 0001 0101

    public static final int HANGUL_TCOUNT = 28; // 0001 1100

    /**
     * Equals HANGUL_VCOUNT times HANGUL_TCOUNT: 21 * 28 = 588.
     */
    public static final int HANGUL_NCOUNT = 588; // 0010 0100 1100

    /**
     * Equals HANGUL_LCOUNT times HANGUL_NCOUNT: 19 * 588 = 11172.
     */
    public static final int HANGUL_SCOUNT = 11172; // 0010 1011 1010 0100

    /**
     * Tests only the upper bound, so every int up to 0xFFFF, negative ones included, yields true.
     */
    public static boolean isBmp(int codePoint) {
        return codePoint <= 0xFFFF;
    }

    public static boolean isSurrLo(int codePoint) {
        return (codePoint >= SURR_LO_MIN) && (codePoint <= SURR_LO_MAX);
    }

    public static boolean isSurrHi(int codePoint) {
        return (codePoint >= SURR_HI_MIN) && (codePoint <= SURR_HI_MAX);
    }

    public static boolean isSurr(int codePoint) {
        return isSurrLo(codePoint) || isSurrHi(codePoint);
    }

    public static int codepointToSurrHi(int codePoint) {
        // Expects a supplementary code point, 0x10000 or above. For U+1F600: 0x1F600 - 0x10000 =
        // 62976, 62976 / 1024 = 61, and 61 + 0xD800 = 0xD83D.
        return ((codePoint - 0x10000) / 1024) + 0xD800;
    }

    public static int codepointToSurrLo(int codePoint) {
        // Keeps the low ten bits of the offset. For U+1F600: 62976 % 1024 = 512, and 512 + 0xDC00
        // = 0xDE00.
        return ((codePoint - 0x10000) % 1024) + 0xDC00;
    }

    /**
     * Inverts the two methods above. With 0xD83D and 0xDE00: 0xD83D * 1024 - 0x0360_0000 = 62464,
     * plus 512 from the low surrogate gives 62976, and adding 0x10000 gives 0x1F600. Neither
     * argument is range-checked.
     */
    public static int codepointFromSurr(int highSurrogate, int lowSurrogate) {
        // 0x0360_0000 == 0xD800 * 1024
        return (highSurrogate * 1024) - 0x0360_0000 + lowSurrogate - 0xDC00 + 0x10000;
    }

    public static PbUnicodeGenc genc(int codePoint) {
        return PbUnicodeGencDb.lookup(codePoint);
    }

    public static boolean isLetter(int codePoint) {
        // One lookup serves all five comparisons; the other group tests (mark, number,
        // punctuation, symbol, separator, other) follow the same pattern.
        var genc = genc(codePoint);
        return (PbUnicodeGenc.LETTER_UPPERCASE == genc) ||
               (PbUnicodeGenc.LETTER_LOWERCASE == genc) ||
               (PbUnicodeGenc.LETTER_TITLECASE == genc) ||
               (PbUnicodeGenc.LETTER_MODIFIER == genc) ||
               (PbUnicodeGenc.LETTER_OTHER == genc);
    }

    public static boolean isLetterUppercase(int codePoint) {
        return PbUnicodeGenc.LETTER_UPPERCASE == genc(codePoint);
    }

    public static boolean isLetterLowercase(int codePoint) {
        return PbUnicodeGenc.LETTER_LOWERCASE == genc(codePoint);
    }

    public static boolean isLetterTitlecase(int codePoint) {
        return PbUnicodeGenc.LETTER_TITLECASE == genc(codePoint);
    }

    public static boolean isLetterModifier(int codePoint) {
        return PbUnicodeGenc.LETTER_MODIFIER == genc(codePoint);
    }

    public static boolean isLetterOther(int codePoint) {
        return PbUnicodeGenc.LETTER_OTHER == genc(codePoint);
    }

    public static boolean isMark(int codePoint) {
        var genc = genc(codePoint);
        return (PbUnicodeGenc.MARK_NONSPACING == genc) ||
               (PbUnicodeGenc.MARK_SPACING_COMBINING == genc) ||
               (PbUnicodeGenc.MARK_ENCLOSING == genc);
    }

    public static boolean isMarkNonspacing(int codePoint) {
        return PbUnicodeGenc.MARK_NONSPACING == genc(codePoint);
    }

    public static boolean isMarkSpacingCombining(int codePoint) {
        return PbUnicodeGenc.MARK_SPACING_COMBINING == genc(codePoint);
    }

    public static boolean isMarkEnclosing(int codePoint) {
        return PbUnicodeGenc.MARK_ENCLOSING == genc(codePoint);
    }

    public static boolean isNumber(int codePoint) {
        var genc = genc(codePoint);
        return (PbUnicodeGenc.NUMBER_DECIMAL_DIGIT == genc) ||
               (PbUnicodeGenc.NUMBER_LETTER == genc) ||
               (PbUnicodeGenc.NUMBER_OTHER == genc);
    }

    public static boolean isNumberDecimalDigit(int codePoint) {
        return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT == genc(codePoint);
    }

    public static boolean isNumberLetter(int codePoint) {
        return PbUnicodeGenc.NUMBER_LETTER == genc(codePoint);
    }

    public static boolean isNumberOther(int codePoint) {
        return PbUnicodeGenc.NUMBER_OTHER == genc(codePoint);
    }

    public static boolean isPunctuation(int codePoint) {
        var genc = genc(codePoint);
        return (PbUnicodeGenc.PUNCTUATION_CONNECTOR == genc) ||
               (PbUnicodeGenc.PUNCTUATION_DASH == genc) ||
               (PbUnicodeGenc.PUNCTUATION_OPEN == genc) ||
               (PbUnicodeGenc.PUNCTUATION_CLOSE == genc) ||
               (PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE == genc) ||
               (PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE == genc) ||
               (PbUnicodeGenc.PUNCTUATION_OTHER == genc);
    }

    public static boolean isPunctuationConnector(int codePoint) {
        return PbUnicodeGenc.PUNCTUATION_CONNECTOR == genc(codePoint);
    }

    public static boolean isPunctuationDash(int codePoint) {
        return PbUnicodeGenc.PUNCTUATION_DASH == genc(codePoint);
    }

    public static boolean isPunctuationOpen(int codePoint) {
        return PbUnicodeGenc.PUNCTUATION_OPEN == genc(codePoint);
    }

    public static boolean isPunctuationClose(int codePoint) {
        return PbUnicodeGenc.PUNCTUATION_CLOSE == genc(codePoint);
    }

    public static boolean isPunctuationInitialQuote(int codePoint) {
        return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE == genc(codePoint);
    }

    public static boolean isPunctuationFinalQuote(int codePoint) {
        return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE == genc(codePoint);
    }

    public static boolean isPunctuationOther(int codePoint) {
        return PbUnicodeGenc.PUNCTUATION_OTHER == genc(codePoint);
    }

    public static boolean isSymbol(int codePoint) {
        var genc = genc(codePoint);
        return (PbUnicodeGenc.SYMBOL_MATH == genc) ||
               (PbUnicodeGenc.SYMBOL_CURRENCY == genc) ||
               (PbUnicodeGenc.SYMBOL_MODIFIER == genc) ||
               (PbUnicodeGenc.SYMBOL_OTHER == genc);
    }

    public static boolean isSymbolMath(int codePoint) {
        return PbUnicodeGenc.SYMBOL_MATH == genc(codePoint);
    }

    public static boolean isSymbolCurrency(int codePoint) {
        return PbUnicodeGenc.SYMBOL_CURRENCY == genc(codePoint);
    }

    public static boolean isSymbolModifier(int codePoint) {
        return PbUnicodeGenc.SYMBOL_MODIFIER == genc(codePoint);
    }

    public static boolean isSymbolOther(int codePoint) {
        return PbUnicodeGenc.SYMBOL_OTHER == genc(codePoint);
    }

    public static boolean isSeparator(int codePoint) {
        var genc = genc(codePoint);
        return (PbUnicodeGenc.SEPARATOR_SPACE == genc) ||
               (PbUnicodeGenc.SEPARATOR_LINE == genc) ||
               (PbUnicodeGenc.SEPARATOR_PARAGRAPH == genc);
    }

    public static boolean isSeparatorSpace(int codePoint) {
        return PbUnicodeGenc.SEPARATOR_SPACE == genc(codePoint);
    }

    public static boolean isSeparatorLine(int codePoint) {
        return PbUnicodeGenc.SEPARATOR_LINE == genc(codePoint);
    }

    public static boolean isSeparatorParagraph(int codePoint) {
        return PbUnicodeGenc.SEPARATOR_PARAGRAPH == genc(codePoint);
    }

    public static boolean isOther(int codePoint) {
        var genc = genc(codePoint);
        // OTHER_NOT_ASSIGNED is included, so code points the table reports as unassigned also
        // count as "other".
        return (PbUnicodeGenc.OTHER_CONTROL == genc) ||
               (PbUnicodeGenc.OTHER_FORMAT == genc) ||
               (PbUnicodeGenc.OTHER_SURROGATE == genc) ||
               (PbUnicodeGenc.OTHER_PRIVATE_USE == genc) ||
               (PbUnicodeGenc.OTHER_NOT_ASSIGNED == genc);
    }

    public static boolean isOtherControl(int codePoint) {
        return PbUnicodeGenc.OTHER_CONTROL == genc(codePoint);
    }

    public static boolean isOtherFormat(int codePoint) {
        return PbUnicodeGenc.OTHER_FORMAT == genc(codePoint);
    }

    public static boolean isOtherSurrogate(int codePoint) {
        return PbUnicodeGenc.OTHER_SURROGATE == genc(codePoint);
    }

    public static boolean isOtherPrivateUse(int codePoint) {
        return PbUnicodeGenc.OTHER_PRIVATE_USE == genc(codePoint);
    }

    public static boolean isOtherNotAssigned(int codePoint) {
        return PbUnicodeGenc.OTHER_NOT_ASSIGNED == genc(codePoint);
    }

    /**
     * The static import of UnicodeCccv lets the hasCccv* methods below name its constants without
     * qualification.
     */
    public static UnicodeCccv cccv(int codePoint) {
        return UnicodeCccvDb.lookup(codePoint);
    }

    public static boolean hasCccvSpacing(int codePoint) {
        return SPACING.equals(cccv(codePoint));
    }

    public static boolean hasCccvOverlays(int codePoint) {
        return OVERLAYS.equals(cccv(codePoint));
    }

    public static boolean hasCccvNuktas(int codePoint) {
        return NUKTAS.equals(cccv(codePoint));
    }

    public static boolean hasCccvHiragana(int codePoint) {
        return HIRAGANA.equals(cccv(codePoint));
    }

    public static boolean hasCccvViramas(int codePoint) {
        return VIRAMAS.equals(cccv(codePoint));
    }

    public static boolean hasCccvFixedPosStart(int codePoint) {
        return FIXED_POS_START.equals(cccv(codePoint));
    }

    public static boolean hasCccvFixedPosEnd(int codePoint) {
        return FIXED_POS_END.equals(cccv(codePoint));
    }

    public static boolean hasCccvFixedPos(int codePoint) {
        var cccv = cccv(codePoint);
        // An inclusive range test in UnicodeCccv's natural order, so it is true for
        // FIXED_POS_START, for FIXED_POS_END and for every constant that compares between them.
        return (cccv.compareTo(FIXED_POS_START) >= 0) && (cccv.compareTo(FIXED_POS_END) <= 0);
    }

    public static boolean hasCccvBelowLeftAttached(int codePoint) {
        return BELOW_LEFT_ATTACHED == cccv(codePoint);
    }

    public static boolean hasCccvBelowAttached(int codePoint) {
        return BELOW_ATTACHED == cccv(codePoint);
    }

    public static boolean hasCccvBelowRightAttached(int codePoint) {
        return BELOW_RIGHT_ATTACHED == cccv(codePoint);
    }

    public static boolean hasCccvLeftAttached(int codePoint) {
        return LEFT_ATTACHED == cccv(codePoint);
    }

    public static boolean hasCccvRightAttached(int codePoint) {
        return RIGHT_ATTACHED == cccv(codePoint);
    }

    public static boolean hasCccvAboveLeftAttached(int codePoint) {
        return ABOVE_LEFT_ATTACHED == cccv(codePoint);
    }

    public static boolean hasCccvAboveAttached(int codePoint) {
        return ABOVE_ATTACHED == cccv(codePoint);
    }

    public static boolean hasCccvAboveRightAttached(int codePoint) {
        return ABOVE_RIGHT_ATTACHED == cccv(codePoint);
    }

    public static boolean hasCccvBelowLeft(int codePoint) {
        return BELOW_LEFT == cccv(codePoint);
    }

    public static boolean hasCccvBelow(int codePoint) {
        return BELOW == cccv(codePoint);
    }

    public static boolean hasCccvBelowRight(int codePoint) {
        return BELOW_RIGHT == cccv(codePoint);
    }

    public static boolean hasCccvLeft(int codePoint) {
        return LEFT == cccv(codePoint);
    }

    public static boolean hasCccvRight(int codePoint) {
        return RIGHT == cccv(codePoint);
    }

    public static boolean hasCccvAaboveLeft(int codePoint) {
        return ABOVE_LEFT == cccv(codePoint);
    }

    public static boolean hasCccvAbove(int codePoint) {
        return ABOVE == cccv(codePoint);
    }

    public static boolean hasCccvAboveRight(int codePoint) {
        return ABOVE_RIGHT == cccv(codePoint);
    }

    public static boolean hasCccvDoubleBelow(int codePoint) {
        return DOUBLE_BELOW == cccv(codePoint);
    }

    public static boolean hasCccvDoubleAbove(int codePoint) {
        return DOUBLE_ABOVE == cccv(codePoint);
    }

    public static boolean hasCccvBelowIota(int codePoint) {
        return BELOW_IOTA == cccv(codePoint);
    }

    public static PbUnicodeScript script(int codePoint) {
        return PbUnicodeScriptDb.lookup(codePoint);
    }

    public static int decimalDigitValue(int codePoint) {
        // The table answers -1 when the code point has no decimal digit value; that case becomes a
        // NumberFormatException without a message.
        var result = PbUnicodeDecimalDb.lookup(codePoint);
        if ( result != -1 )
            return result;
        else
            throw new NumberFormatException();
    }

    public static int hexadecimalDigitValue(int codePoint) {
        // Same -1 convention as the decimal table, read from PbUnicodeMaDb's hex-digit data.
        var result = PbUnicodeMaDb.hexDigitDbLookup(codePoint);
        if ( result != -1 )
            return result;
        else
            throw new NumberFormatException();
    }

    public static int baseNDigitValue(int codePoint, int base) {
        // Check codePoint.
        Chars.checkCodePointOk(codePoint, "codePoint");

        // Check base.
        Arguments.checkGreaterOrEqual(base, "base", 2, "2");
        // Both bounds are inclusive, so bases 2 through 36 are accepted.
        Arguments.checkLessOrEqual(base, "base", 36, "36");

        // Deal with other bases.
        if ( base <= 10 ) {
            // Bases 2 to 10 rely on the decimal table. A digit must still be below the base: '9'
            // in base 8 gives 9 >= 8 and throws.
            var dig = decimalDigitValue(codePoint);

            if ( dig >= base )
                throw new NumberFormatException();

            return dig;
        }

        // Bases 11 to 16 use the hex table with the same check: 'F' in base 12 gives 15 >= 12 and
        // throws.
        if ( base <= 16 ) {
            var dig = hexadecimalDigitValue(codePoint);

            if ( dig >= base )
                throw new NumberFormatException();

            return dig;
        }

        // Bases 17 to 36 accept only ASCII letters and digits. Both letter cases map 'A'/'a' to 10
        // and 'Z'/'z' to 35: 65 - 55 = 10, 122 - 87 = 35.
        int dig;

        // Upper case roman; 'A' to 'Z'.
        if ( (codePoint >= 65) && (codePoint <= 90) )
            dig = codePoint - 55;

            // Lower case roman; 'a' to 'z'.
        else if ( (codePoint >= 97) && (codePoint <= 122) )
            dig = codePoint - 87;

            // Western digits; '0' to '9'.
        else if ( (codePoint >= 48) && (codePoint <= 57) )
            dig = codePoint - 48;

            // No.
        else
            throw new NumberFormatException();

        // OK.
        if ( dig >= base )
            throw new NumberFormatException();

        // For base 20, 'J' gives 74 - 55 = 19 and is returned, while 'K' gives 20 and is rejected
        // by the check above.
        return dig;
    }

    public static boolean isWhiteSpace(int codePoint) {
        // Both this method and isNlf hand the question straight to a PbUnicodeMaDb table and
        // return its answer unchanged.
        return PbUnicodeMaDb.whiteSpaceDbLookup(codePoint);
    }

    public static boolean isNlf(int codePoint) {
        return PbUnicodeMaDb.nlfDbLookup(codePoint);
    }

} // class PbUnicode
