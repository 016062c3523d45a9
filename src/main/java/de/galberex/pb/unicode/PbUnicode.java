package de.galberex.pb.unicode;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbChars;

/**
 * Various utility functions to deal with Unicode.
 */
public class PbUnicode
{
  /**
   * Unicode value for the surrogate block LO(w)er part.
   */
  public static final int SURR_LO_MIN = 56320; // hexdec DC00

  /**
   * Unicode value for the surrogate block LO(w)er part.
   */
  public static final int SURR_LO_MAX = 57343; // hexdec DFFF

  /**
   * Unicode value for the surrogate block HI(gh)er part.
   */
  public static final int SURR_HI_MIN = 55296; // hexdec D800

  /**
   * Unicode value for the surrogate block HI(gh)er part.
   */
  public static final int SURR_HI_MAX = 56319; // hexdec DBFF

  /**
   * Hangul syllable composition constants: a syllable index S maps to leading jamo LBASE + S /
   * NCOUNT, vowel VBASE + (S % NCOUNT) / TCOUNT and trailing TBASE + S % TCOUNT, with trailing
   * index 0 meaning no trailing consonant.
   */
  public static final int HANGUL_SBASE = 44032; // hexdec AC00

  public static final int HANGUL_LBASE = 4352; // hexdec 1100

  public static final int HANGUL_VBASE = 4449; // hexdec 1161

  public static final int HANGUL_TBASE = 4519; // hexdec 11A7

  public static final int HANGUL_LCOUNT = 19;

  public static final int HANGUL_VCOUNT = 21;

  public static final int HANGUL_TCOUNT = 28;

  /**
   * Vowel-trailing combinations per leading consonant: 21 * 28 = 588.
   */
  public static final int HANGUL_NCOUNT = HANGUL_VCOUNT * HANGUL_TCOUNT; // 588

  /**
   * Total precomposed syllables: 19 * 588 = 11172, so syllables run from SBASE to SBASE + 11171.
   */
  public static final int HANGUL_SCOUNT = HANGUL_LCOUNT * HANGUL_NCOUNT; // 11172

  /**
   * @param codepoint Code-point to check.
   * @return Whether given {@code codepoint} is in the Basic Multilingual Plane (BMP).
   */
  public static boolean isBmp(int codepoint)
  {
    // Only an upper bound is tested, so negative values also count as BMP.
    return codepoint <= 65535;
  }

  /**
   * @param codepoint Code-point to check.
   * @return Whether given {@code codepoint} is a surrogate LO(w)er part.
   */
  public static boolean isSurrLo(int codepoint)
  {
    return (codepoint >= SURR_LO_MIN && codepoint <= SURR_LO_MAX);
  }

  /**
   * @param codepoint Code-point to check.
   * @return Whether given {@code codepoint} is a surrogate HI(gh)er part.
   */
  public static boolean isSurrHi(int codepoint)
  {
    return (codepoint >= SURR_HI_MIN && codepoint <= SURR_HI_MAX);
  }

  /**
   * @param codepoint Code-point to check.
   * @return Whether given {@code codepoint} is a surrogate part.
   */
  public static boolean isSurr(int codepoint)
  {
    return (isSurrLo(codepoint) || isSurrHi(codepoint));
  }

  /**
   * Helper function to get the UTF-16 high surrogate values.
   *
   * @param codepoint
   * @return {@code codepoint} UTF-16 'High Surrogate'.
   */
  public static int codepointToSurrHi(int codepoint)
  {
    // Subtracting 0x10000 leaves a 20-bit offset whose upper 10 bits form the high surrogate.
    // Example: U+1F600 gives offset 0xF600, 0xF600 / 0x400 = 0x3D, plus 0xD800 = 0xD83D. Only
    // meaningful for code points above the BMP; for smaller input the offset is negative and the
    // result falls below 0xD800.
    return (((codepoint - 0x10000) / 0x400) + 0xD800);
  }

  /**
   * Helper function to get the UTF-16 low surrogate values.
   *
   * @param codepoint
   * @return {@code codepoint} UTF-16 'Low Surrogate'.
   */
  public static int codepointToSurrLo(int codepoint)
  {
    // The lower 10 bits of the same offset form the low surrogate. Example: U+1F600 gives 0xF600 %
    // 0x400 = 0x200, plus 0xDC00 = 0xDE00. Java's % keeps the sign of the dividend, so a BMP input
    // yields a negative remainder here.
    return (((codepoint - 0x10000) % 0x400) + 0xDC00);
  }

  /**
   * Helper function to get the UTF-32 code-point value from given surrogate pair.
   *
   * @param hi
   * @param lo
   * @return The code-point of the given surrogate pair.
   */
  public static int codepointFromSurr(int hi, int lo)
  {
    // Inverse of the two functions above, folded into one expression: (hi - 0xD800) * 0x400 + (lo
    // - 0xDC00) + 0x10000. Example: hi 0xD83D, lo 0xDE00 gives 0x3D * 0x400 + 0x200 + 0x10000 =
    // 0x1F600. The arguments are not checked to be surrogates.
    return ((hi * 0x400) + lo - 0xDC00 + (0x10000 - (0xD800 * 0x0400)));
  }

  /**
   * See {@link PbUnicodeGencDb#lookup(int)}
   *
   * @param codePoint
   * @return The general category for given {@code codePoint}.
   */
  public static PbUnicodeGenc genc(final int codePoint)
  {
    return PbUnicodeGencDb.lookup(codePoint);
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a letter, otherwise false.
   */
  public static boolean isLetter(final int codePoint)
  {
    PbUnicodeGenc genc = PbUnicode.genc(codePoint);
    return PbUnicodeGenc.LETTER_UPPERCASE == genc
        || PbUnicodeGenc.LETTER_LOWERCASE == genc
        || PbUnicodeGenc.LETTER_TITLECASE == genc
        || PbUnicodeGenc.LETTER_MODIFIER == genc
        || PbUnicodeGenc.LETTER_OTHER == genc;
  }

  /**
   * @param codePoint
   * @return true if matching letter type.
   */
  public static boolean isLetterUppercase(final int codePoint)
  {
    return PbUnicodeGenc.LETTER_UPPERCASE == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching letter type.
   */
  public static boolean isLetterLowercase(final int codePoint)
  {
    return PbUnicodeGenc.LETTER_LOWERCASE == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching letter type.
   */
  public static boolean isLetterTitlecase(final int codePoint)
  {
    return PbUnicodeGenc.LETTER_TITLECASE == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching letter type.
   */
  public static boolean isLetterModifier(final int codePoint)
  {
    return PbUnicodeGenc.LETTER_MODIFIER == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching letter type.
   */
  public static boolean isLetterOther(final int codePoint)
  {
    return PbUnicodeGenc.LETTER_OTHER == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a mark, otherwise false.
   */
  public static boolean isMark(final int codePoint)
  {
    PbUnicodeGenc genc = PbUnicode.genc(codePoint);
    return PbUnicodeGenc.MARK_NONSPACING == genc
        || PbUnicodeGenc.MARK_SPACING_COMBINING == genc
        || PbUnicodeGenc.MARK_ENCLOSING == genc;
  }

  /**
   * @param codePoint
   * @return true if matching mark type.
   */
  public static boolean isMarkNonspacing(final int codePoint)
  {
    return PbUnicodeGenc.MARK_NONSPACING == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching mark type.
   */
  public static boolean isMarkSpacingCombining(final int codePoint)
  {
    return PbUnicodeGenc.MARK_SPACING_COMBINING == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching mark type.
   */
  public static boolean isMarkEnclosing(final int codePoint)
  {
    return PbUnicodeGenc.MARK_ENCLOSING == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a number, otherwise false.
   */
  public static boolean isNumber(final int codePoint)
  {
    PbUnicodeGenc genc = PbUnicode.genc(codePoint);
    return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT == genc
        || PbUnicodeGenc.NUMBER_LETTER == genc
        || PbUnicodeGenc.NUMBER_OTHER == genc;
  }

  /**
   * @param codePoint
   * @return true if matching number type.
   */
  public static boolean isNumberDecimalDigit(final int codePoint)
  {
    return PbUnicodeGenc.NUMBER_DECIMAL_DIGIT == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching number type.
   */
  public static boolean isNumberLetter(final int codePoint)
  {
    return PbUnicodeGenc.NUMBER_LETTER == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching number type.
   */
  public static boolean isNumberOther(final int codePoint)
  {
    return PbUnicodeGenc.NUMBER_OTHER == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a punctuation, otherwise false.
   */
  public static boolean isPunctuation(final int codePoint)
  {
    PbUnicodeGenc genc = PbUnicode.genc(codePoint);
    return PbUnicodeGenc.PUNCTUATION_CONNECTOR == genc
        || PbUnicodeGenc.PUNCTUATION_DASH == genc
        || PbUnicodeGenc.PUNCTUATION_OPEN == genc
        || PbUnicodeGenc.PUNCTUATION_CLOSE == genc
        || PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE == genc
        || PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE == genc
        || PbUnicodeGenc.PUNCTUATION_OTHER == genc;
  }

  /**
   * @param codePoint
   * @return true if matching punctuation type.
   */
  public static boolean isPunctuationConnector(final int codePoint)
  {
    return PbUnicodeGenc.PUNCTUATION_CONNECTOR == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching punctuation type.
   */
  public static boolean isPunctuationDash(final int codePoint)
  {
    return PbUnicodeGenc.PUNCTUATION_DASH == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching punctuation type.
   */
  public static boolean isPunctuationOpen(final int codePoint)
  {
    return PbUnicodeGenc.PUNCTUATION_OPEN == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching punctuation type.
   */
  public static boolean isPunctuationClose(final int codePoint)
  {
    return PbUnicodeGenc.PUNCTUATION_CLOSE == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching punctuation type.
   */
  public static boolean isPunctuationInitialQuote(final int codePoint)
  {
    return PbUnicodeGenc.PUNCTUATION_INITIAL_QUOTE == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching punctuation type.
   */
  public static boolean isPunctuationFinalQuote(final int codePoint)
  {
    return PbUnicodeGenc.PUNCTUATION_FINAL_QUOTE == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching punctuation type.
   */
  public static boolean isPunctuationOther(final int codePoint)
  {
    return PbUnicodeGenc.PUNCTUATION_OTHER == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a symbol, otherwise false.
   */
  public static boolean isSymbol(final int codePoint)
  {
    PbUnicodeGenc genc = PbUnicode.genc(codePoint);
    return PbUnicodeGenc.SYMBOL_MATH == genc
        || PbUnicodeGenc.SYMBOL_CURRENCY == genc
        || PbUnicodeGenc.SYMBOL_MODIFIER == genc
        || PbUnicodeGenc.SYMBOL_OTHER == genc;
  }

  /**
   * @param codePoint
   * @return true if matching symbol type.
   */
  public static boolean isSymbolMath(final int codePoint)
  {
    return PbUnicodeGenc.SYMBOL_MATH == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching symbol type.
   */
  public static boolean isSymbolCurrency(final int codePoint)
  {
    return PbUnicodeGenc.SYMBOL_CURRENCY == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching symbol type.
   */
  public static boolean isSymbolModifier(final int codePoint)
  {
    return PbUnicodeGenc.SYMBOL_MODIFIER == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching symbol type.
   */
  public static boolean isSymbolOther(final int codePoint)
  {
    return PbUnicodeGenc.SYMBOL_OTHER == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a separator, otherwise false.
   */
  public static boolean isSeparator(final int codePoint)
  {
    PbUnicodeGenc genc = PbUnicode.genc(codePoint);
    return PbUnicodeGenc.SEPARATOR_SPACE == genc
        || PbUnicodeGenc.SEPARATOR_LINE == genc
        || PbUnicodeGenc.SEPARATOR_PARAGRAPH == genc;
  }

  /**
   * @param codePoint
   * @return true if matching separator type.
   */
  public static boolean isSeparatorSpace(final int codePoint)
  {
    return PbUnicodeGenc.SEPARATOR_SPACE == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching separator type.
   */
  public static boolean isSeparatorLine(final int codePoint)
  {
    return PbUnicodeGenc.SEPARATOR_LINE == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching separator type.
   */
  public static boolean isSeparatorParagraph(final int codePoint)
  {
    return PbUnicodeGenc.SEPARATOR_PARAGRAPH == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is an "other" character, otherwise false.
   */
  public static boolean isOther(final int codePoint)
  {
    PbUnicodeGenc genc = PbUnicode.genc(codePoint);
    return PbUnicodeGenc.OTHER_CONTROL == genc
        || PbUnicodeGenc.OTHER_FORMAT == genc
        || PbUnicodeGenc.OTHER_SURROGATE == genc
        || PbUnicodeGenc.OTHER_PRIVATE_USE == genc
        || PbUnicodeGenc.OTHER_NOT_ASSIGNED == genc;
  }

  /**
   * @param codePoint
   * @return true if matching "other" type.
   */
  public static boolean isOtherControl(final int codePoint)
  {
    return PbUnicodeGenc.OTHER_CONTROL == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching "other" type.
   */
  public static boolean isOtherFormat(final int codePoint)
  {
    return PbUnicodeGenc.OTHER_FORMAT == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching surrogate type.
   */
  public static boolean isOtherSurrogate(final int codePoint)
  {
    return PbUnicodeGenc.OTHER_SURROGATE == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching "other" type.
   */
  public static boolean isOtherPrivateUse(final int codePoint)
  {
    return PbUnicodeGenc.OTHER_PRIVATE_USE == PbUnicode.genc(codePoint);
  }

  /**
   * @param codePoint
   * @return true if matching "other" type.
   */
  public static boolean isOtherNotAssigned(final int codePoint)
  {
    return PbUnicodeGenc.OTHER_NOT_ASSIGNED == PbUnicode.genc(codePoint);
  }

  /**
   * See {@link PbUnicodeCccvDb#lookup(int)}
   *
   * @param codePoint
   * @return The canonical combining class value for given {@code codePoint}.
   */
  public static PbUnicodeCccv cccv(final int codePoint)
  {
    return PbUnicodeCccvDb.lookup(codePoint);
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a spacing, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvSpacing(final int codePoint)
  {
    // equals is used here, but the cache makes == equivalent for values 0..255, as in the methods
    // below.
    return PbUnicodeCccv.SPACING.equals(cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a overlays, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvOverlays(final int codePoint)
  {
    return PbUnicodeCccv.OVERLAYS.equals(cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a nuktas, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvNuktas(final int codePoint)
  {
    return PbUnicodeCccv.NUKTAS.equals(cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a hiragana, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvHiragana(final int codePoint)
  {
    return PbUnicodeCccv.HIRAGANA.equals(cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a viramas, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvViramas(final int codePoint)
  {
    return PbUnicodeCccv.VIRAMAS.equals(cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a fixed_pos_start, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvFixedPosStart(final int codePoint)
  {
    return PbUnicodeCccv.FIXED_POS_START.equals(cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a fixed_pos_end, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvFixedPosEnd(final int codePoint)
  {
    return PbUnicodeCccv.FIXED_POS_END.equals(cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if in range fixed_pos_start..._end, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvFixedPos(final int codePoint)
  {
    PbUnicodeCccv cccv = cccv(codePoint);
    // Relies on compareTo ordering by the integer value, so this is true for every value in
    // 10..199 inclusive, not just the two named endpoints.
    return (0 <= cccv.compareTo(PbUnicodeCccv.FIXED_POS_START) && 0 >= cccv.compareTo(PbUnicodeCccv.FIXED_POS_END));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a below_left_attached, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvBelowLeftAttached(final int codePoint)
  {
    // Identity comparison works because valueOf returns the cached instance for every value
    // 0..255, and the lookup is assumed to return such instances.
    return PbUnicodeCccv.BELOW_LEFT_ATTACHED == (cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a below_attached, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvBelowAttached(final int codePoint)
  {
    return PbUnicodeCccv.BELOW_ATTACHED == (cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a below_right_attached, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvBelowRightAttached(final int codePoint)
  {
    return PbUnicodeCccv.BELOW_RIGHT_ATTACHED == (cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a left_attached, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvLeftAttached(final int codePoint)
  {
    return PbUnicodeCccv.LEFT_ATTACHED == (cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a right_attached, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvRightAttached(final int codePoint)
  {
    return PbUnicodeCccv.RIGHT_ATTACHED == (cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a above_left_attached, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvAboveLeftAttached(final int codePoint)
  {
    return PbUnicodeCccv.ABOVE_LEFT_ATTACHED == (cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a above_attached, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvAboveAttached(final int codePoint)
  {
    return PbUnicodeCccv.ABOVE_ATTACHED == (cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a above_right_attached, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvAboveRightAttached(final int codePoint)
  {
    return PbUnicodeCccv.ABOVE_RIGHT_ATTACHED == (cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a below_left, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvBelowLeft(final int codePoint)
  {
    return PbUnicodeCccv.BELOW_LEFT == (cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a below, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvBelow(final int codePoint)
  {
    return PbUnicodeCccv.BELOW == (cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a below_right, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvBelowRight(final int codePoint)
  {
    return PbUnicodeCccv.BELOW_RIGHT == (cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a left, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvLeft(final int codePoint)
  {
    return PbUnicodeCccv.LEFT == (cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a right, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvRight(final int codePoint)
  {
    return PbUnicodeCccv.RIGHT == (cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a above_left, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvAaboveLeft(final int codePoint)
  {
    return PbUnicodeCccv.ABOVE_LEFT == (cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a above, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvAbove(final int codePoint)
  {
    return PbUnicodeCccv.ABOVE == (cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a above_right, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvAboveRight(final int codePoint)
  {
    return PbUnicodeCccv.ABOVE_RIGHT == (cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a double_below, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvDoubleBelow(final int codePoint)
  {
    return PbUnicodeCccv.DOUBLE_BELOW == (cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a double_above, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvDoubleAbove(final int codePoint)
  {
    return PbUnicodeCccv.DOUBLE_ABOVE == (cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return true if {@code codePoint} is a below_iota, otherwise false.
   * @see #cccv(int)
   */
  public static boolean hasCccvBelowIota(final int codePoint)
  {
    return PbUnicodeCccv.BELOW_IOTA == (cccv(codePoint));
  }

  /**
   * @param codePoint
   * @return The script for given {@code codePoint}.
   */
  public static PbUnicodeScript script(final int codePoint)
  {
    return PbUnicodeScriptDb.lookup(codePoint);
  }

  /**
   * Resolve the decimal (base 10) value for this character.
   * If the character is not a valid decimal digit, an exception is
   * thrown.
   *
   * @param codePoint
   * @return decimal value of characters in radix 10.
   * @throws NumberFormatException if the specified character is not a valid decimal digit.
   */
  public static int decimalDigitValue(final int codePoint)
  {
    int result = PbUnicodeDecimalDb.lookup(codePoint);
    // -1 is the lookup's marker for a code point that is not a decimal digit; it is turned into an
    // exception so callers never see it as a value.
    if (-1 != result) {
      return result;
    }
    throw new NumberFormatException();
  }

  /**
   * Resolve the hexadecimal (base 16) value for this character.
   * If the character is not a valid hexadecimal digit, an exception is
   * thrown.
   *
   * @param codePoint
   * @return decimal value of characters in radix 16.
   * @throws NumberFormatException if the specified character is not a valid hexadecimal digit.
   */
  public static int hexadecimalDigitValue(final int codePoint)
  {
    int result = PbUnicodeMaDb.hexDigitDbLookup(codePoint);
    // -1 is the lookup's marker for a code point that is not a hexadecimal digit.
    if (-1 != result) {
      return result;
    }
    throw new NumberFormatException();
  }

  /**
   * Gets the 'value' of the given digit character in the specified
   * base. If the character is not a valid digit in the specified
   * radix, or the radix is not in range, an exception is thrown.
   * <p>
   * The radix argument is valid if it is in range from 2 to 36.
   * <p>
   * For {@code base>16} the valid characters are [0-9a-zA-Z].
   *
   * @param codePoint
   * @param base
   * @return the value represented by {@code codePoint} in the specified {@code base}
   * @throws IllegalArgumentException If {@code base} is not in valid range.
   * @throws NumberFormatException    If {@code codePoint} is not a valid digit in specified {@code base}.
   */
  public static int baseNDigitValue(final int codePoint, final int base)
  {
    // Arguments are checked before any branch so an invalid base fails with
    // IllegalArgumentException rather than NumberFormatException.
    PbChars.checkCodePointOk(codePoint, "codePoint");
    PbArguments.checkGreaterOrEqual(base, "base", 2, "2");
    PbArguments.checkLessOrEqual(base, "base", 36, "36");

    int dig;
    // Up to base 10 any Unicode decimal digit counts, so non-ASCII digits are accepted; a digit
    // whose value is not below the base is rejected, e.g. '7' in base 6.
    if (base <= 10) {
      dig = PbUnicode.decimalDigitValue(codePoint);
      if (dig >= base) {
        throw new NumberFormatException();
      }
    } else if (base <= 16) {
      // Bases 11..16 use the hexadecimal lookup, again rejecting digits not below the base, e.g.
      // 'C' (12) in base 12.
      dig = PbUnicode.hexadecimalDigitValue(codePoint);
      if (dig >= base) {
        throw new NumberFormatException();
      }
    } else {
      // Above base 16 only ASCII is accepted: 'A'..'Z' (65..90) and 'a'..'z' (97..122) map to
      // 10..35, so 'z' is 35; '0'..'9' (48..57) map to 0..9.
      if (codePoint >= 65 && codePoint <= 90) {
        dig = codePoint - 65 + 10;
      } else if (codePoint >= 97 && codePoint <= 122) {
        dig = codePoint - 97 + 10;
      } else if (codePoint >= 48 && codePoint <= 57) {
        dig = codePoint - 48;
      } else {
        throw new NumberFormatException();
      }
      // Example: 'Z' (35) in base 20 fails here, while 'J' (19) passes.
      if (dig >= base) {
        throw new NumberFormatException();
      }
    }
    return dig;
  }

  /**
   * @param codePoint
   * @return Whether given {@code codePoint} is "whitespace".
   */
  public static boolean isWhiteSpace(final int codePoint)
  {
    return PbUnicodeMaDb.whiteSpaceDbLookup(codePoint);
  }

  /**
   * See {@link de.galberex.pb.unicode.PbUnicodeMaDb}.
   *
   * @param codePoint
   * @return Whether given {@code codePoint} is "<em>newline</em>" (line-feed).
   */
  public static boolean isNlf(final int codePoint)
  {
    return PbUnicodeMaDb.nlfDbLookup(codePoint);
  }
}
