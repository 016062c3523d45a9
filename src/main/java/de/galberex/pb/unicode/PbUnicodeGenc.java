/*
 * Enumerates the Unicode general categories, each with a numeric id, a two-letter abbreviation, a
 * readable description and a symbolic name that toString returns. Ids run from 1 to 29 in
 * declaration order, except OTHER_NOT_ASSIGNED, which comes last but has id 0. As a result
 * ordinal() and getId() differ for every constant, and stored or compared categories must use one
 * of them consistently. ok only checks that an integer lies in the id range.
 */
package de.galberex.pb.unicode;

public enum PbUnicodeGenc {
    
/* @formatter:off */
    
    LETTER_UPPERCASE(1, "Lu", "Letter, Uppercase", "PB_UNICODE_GENC_LETTER_UPPERCASE"),
    LETTER_LOWERCASE(2, "Ll", "Letter, Lowercase", "PB_UNICODE_GENC_LETTER_LOWERCASE"),
    LETTER_TITLECASE(3, "Lt", "Letter, Titlecase", "PB_UNICODE_GENC_LETTER_TITLECASE"),
    LETTER_MODIFIER(4, "Lm", "Letter, Modifier", "PB_UNICODE_GENC_LETTER_MODIFIER"),
    LETTER_OTHER(5, "Lo", "Letter, Other", "PB_UNICODE_GENC_LETTER_OTHER"),
    MARK_NONSPACING(6, "Mn", "Mark, Nonspacing", "PB_UNICODE_GENC_MARK_NONSPACING"),
    MARK_SPACING_COMBINING(7, "Mc", "Mark, Spacing Combining", "PB_UNICODE_GENC_MARK_SPACING_COMBINING"),
    MARK_ENCLOSING(8, "Me", "Mark, Enclosing", "PB_UNICODE_GENC_MARK_ENCLOSING"),
    NUMBER_DECIMAL_DIGIT(9, "Nd", "Number, Decimal Digit", "PB_UNICODE_GENC_NUMBER_DECIMAL_DIGIT"),
    NUMBER_LETTER(10, "Nl", "Number, Letter", "PB_UNICODE_GENC_NUMBER_LETTER"),
    NUMBER_OTHER(11, "No", "Number, Other", "PB_UNICODE_GENC_NUMBER_OTHER"),
    PUNCTUATION_CONNECTOR(12, "Pc", "Punctuation, Connector", "PB_UNICODE_GENC_PUNCTUATION_CONNECTOR"),
    PUNCTUATION_DASH(13, "Pd", "Punctuation, Dash", "PB_UNICODE_GENC_PUNCTUATION_DASH"),
    PUNCTUATION_OPEN(14, "Ps", "Punctuation, Open", "PB_UNICODE_GENC_PUNCTUATION_OPEN"),
    PUNCTUATION_CLOSE(15, "Pe", "Punctuation, Close", "PB_UNICODE_GENC_PUNCTUATION_CLOSE"),
    PUNCTUATION_INITIAL_QUOTE(16, "Pi", "Punctuation, Initial", "PB_UNICODE_GENC_PUNCTUATION_INITIAL_QUOTE"),
    PUNCTUATION_FINAL_QUOTE(17, "Pf", "Punctuation, Final", "PB_UNICODE_GENC_PUNCTUATION_FINAL_QUOTE"),
    PUNCTUATION_OTHER(18, "Po", "Punctuation, Other", "PB_UNICODE_GENC_PUNCTUATION_OTHER"),
    SYMBOL_MATH(19, "Sm", "Symbol, Math", "PB_UNICODE_GENC_SYMBOL_MATH"),
    SYMBOL_CURRENCY(20, "Sc", "Symbol, Currency", "PB_UNICODE_GENC_SYMBOL_CURRENCY"),
    SYMBOL_MODIFIER(21, "Sk", "Symbol, Modifier", "PB_UNICODE_GENC_SYMBOL_MODIFIER"),
    SYMBOL_OTHER(22, "So", "Symbol, Other", "PB_UNICODE_GENC_SYMBOL_OTHER"),
    SEPARATOR_SPACE(23, "Zs", "Separator, Space", "PB_UNICODE_GENC_SEPARATOR_SPACE"),
    SEPARATOR_LINE(24, "Zl", "Separator, Line", "PB_UNICODE_GENC_SEPARATOR_LINE"),
    SEPARATOR_PARAGRAPH(25, "Zp", "Separator, Paragraph", "PB_UNICODE_GENC_SEPARATOR_PARAGRAPH"),
    OTHER_CONTROL(26, "Cc", "Other, Control", "PB_UNICODE_GENC_OTHER_CONTROL"),
    OTHER_FORMAT(27, "Cf", "Other, Format", "PB_UNICODE_GENC_OTHER_FORMAT"),
    OTHER_SURROGATE(28, "Cs", "Other, Surrogate", "PB_UNICODE_GENC_OTHER_SURROGATE"),
    OTHER_PRIVATE_USE(29, "Co", "Other, Private Use", "PB_UNICODE_GENC_OTHER_PRIVATE_USE"),
    /**
     * Declared last yet numbered 0, so it sorts last by ordinal and first by id.
     */
    OTHER_NOT_ASSIGNED(0, "Cn", "Other, Not Assigned", "PB_UNICODE_GENC_OTHER_NOT_ASSIGNED");

    /* @formatter:on */

    private final long id;
    private final String abbrev;
    private final String descr;
    /**
     * toString returns this prefixed name, so string output differs from name().
     */
    private final String symName;

    PbUnicodeGenc(long val, String abbr, String descr, String symName) {
        this.id = val;
        this.abbrev = abbr;
        this.descr = descr;
        this.symName = symName;
    }
    
    @Override
    public String toString() {
        return symName;
    }

    public long getId() {
        return id;
    }

    public String getAbbrev() {
        return abbrev;
    }

    public String getDescr() {
        return descr;
    }

    public String getSymName() {
        return symName;
    }

    /**
     * Tests the range only, but each int from 0 to 29 matches the id of exactly one constant.
     */
    public static boolean ok(int id) {
        return id >= 0 && id <= 29;
    }

}
