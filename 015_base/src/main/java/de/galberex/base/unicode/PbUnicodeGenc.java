/*
 * Enumerates the Unicode general categories. Each constant carries a numeric id, a two-letter
 * abbreviation, a readable description and a symbolic name. The ids run from 1 to 0x1D in
 * declaration order, and OTHER_NOT_ASSIGNED is declared last with id 0, so an id never equals its
 * ordinal. ok checks whether an int lies in the id range. No method maps an id back to a constant.
 */
package de.galberex.base.unicode;

public enum PbUnicodeGenc {

    LETTER_UPPERCASE(0x0000_0000_0000_0001L, "Lu", "Letter, Uppercase", "PB_UNICODE_GENC_LETTER_UPPERCASE"),

    LETTER_LOWERCASE(0x0000_0000_0000_0002L, "Ll", "Letter, Lowercase", "PB_UNICODE_GENC_LETTER_LOWERCASE"),

    LETTER_TITLECASE(0x0000_0000_0000_0003L, "Lt", "Letter, Titlecase", "PB_UNICODE_GENC_LETTER_TITLECASE"),

    LETTER_MODIFIER(0x0000_0000_0000_0004L, "Lm", "Letter, Modifier", "PB_UNICODE_GENC_LETTER_MODIFIER"),

    LETTER_OTHER(0x0000_0000_0000_0005L, "Lo", "Letter, Other", "PB_UNICODE_GENC_LETTER_OTHER"),

    MARK_NONSPACING(0x0000_0000_0000_0006L, "Mn", "Mark, Nonspacing", "PB_UNICODE_GENC_MARK_NONSPACING"),

    MARK_SPACING_COMBINING(0x0000_0000_0000_0007L, "Mc", "Mark, Spacing Combining", "PB_UNICODE_GENC_MARK_SPACING_COMBINING"),

    MARK_ENCLOSING(0x0000_0000_0000_0008L, "Me", "Mark, Enclosing", "PB_UNICODE_GENC_MARK_ENCLOSING"),

    NUMBER_DECIMAL_DIGIT(0x0000_0000_0000_0009L, "Nd", "Number, Decimal Digit", "PB_UNICODE_GENC_NUMBER_DECIMAL_DIGIT"),

    NUMBER_LETTER(0x0000_0000_0000_000AL, "Nl", "Number, Letter", "PB_UNICODE_GENC_NUMBER_LETTER"),

    NUMBER_OTHER(0x0000_0000_0000_000BL, "No", "Number, Other", "PB_UNICODE_GENC_NUMBER_OTHER"),

    PUNCTUATION_CONNECTOR(0x0000_0000_0000_000CL, "Pc", "Punctuation, Connector", "PB_UNICODE_GENC_PUNCTUATION_CONNECTOR"),

    PUNCTUATION_DASH(0x0000_0000_0000_000DL, "Pd", "Punctuation, Dash", "PB_UNICODE_GENC_PUNCTUATION_DASH"),

    PUNCTUATION_OPEN(0x0000_0000_0000_000EL, "Ps", "Punctuation, Open", "PB_UNICODE_GENC_PUNCTUATION_OPEN"),

    PUNCTUATION_CLOSE(0x0000_0000_0000_000FL, "Pe", "Punctuation, Close", "PB_UNICODE_GENC_PUNCTUATION_CLOSE"),

    PUNCTUATION_INITIAL_QUOTE(0x0000_0000_0000_0010L, "Pi", "Punctuation, Initial", "PB_UNICODE_GENC_PUNCTUATION_INITIAL_QUOTE"),

    PUNCTUATION_FINAL_QUOTE(0x0000_0000_0000_0011L, "Pf", "Punctuation, Final", "PB_UNICODE_GENC_PUNCTUATION_FINAL_QUOTE"),

    PUNCTUATION_OTHER(0x0000_0000_0000_0012L, "Po", "Punctuation, Other", "PB_UNICODE_GENC_PUNCTUATION_OTHER"),

    SYMBOL_MATH(0x0000_0000_0000_0013L, "Sm", "Symbol, Math", "PB_UNICODE_GENC_SYMBOL_MATH"),

    SYMBOL_CURRENCY(0x0000_0000_0000_0014L, "Sc", "Symbol, Currency", "PB_UNICODE_GENC_SYMBOL_CURRENCY"),

    SYMBOL_MODIFIER(0x0000_0000_0000_0015L, "Sk", "Symbol, Modifier", "PB_UNICODE_GENC_SYMBOL_MODIFIER"),

    SYMBOL_OTHER(0x0000_0000_0000_0016L, "So", "Symbol, Other", "PB_UNICODE_GENC_SYMBOL_OTHER"),

    SEPARATOR_SPACE(0x0000_0000_0000_0017L, "Zs", "Separator, Space", "PB_UNICODE_GENC_SEPARATOR_SPACE"),

    SEPARATOR_LINE(0x0000_0000_0000_0018L, "Zl", "Separator, Line", "PB_UNICODE_GENC_SEPARATOR_LINE"),

    SEPARATOR_PARAGRAPH(0x0000_0000_0000_0019L, "Zp", "Separator, Paragraph", "PB_UNICODE_GENC_SEPARATOR_PARAGRAPH"),

    OTHER_CONTROL(0x0000_0000_0000_001AL, "Cc", "Other, Control", "PB_UNICODE_GENC_OTHER_CONTROL"),

    OTHER_FORMAT(0x0000_0000_0000_001BL, "Cf", "Other, Format", "PB_UNICODE_GENC_OTHER_FORMAT"),

    OTHER_SURROGATE(0x0000_0000_0000_001CL, "Cs", "Other, Surrogate", "PB_UNICODE_GENC_OTHER_SURROGATE"),

    OTHER_PRIVATE_USE(0x0000_0000_0000_001DL, "Co", "Other, Private Use", "PB_UNICODE_GENC_OTHER_PRIVATE_USE"),

    /**
     * Id 0 sits outside the 1-to-0x1D sequence of the others, even though this constant is
     * declared last; its ordinal is 29.
     */
    OTHER_NOT_ASSIGNED(0L, "Cn", "Other, Not Assigned", "PB_UNICODE_GENC_OTHER_NOT_ASSIGNED"),

    ; // enum PbUnicodeGenc

    /**
     * Numeric code of the category, independent of ordinal() as described at OTHER_NOT_ASSIGNED.
     */
    private final long id;

    private final String abbrev;

    private final String descr;

    /**
     * The string toString returns, such as "PB_UNICODE_GENC_LETTER_UPPERCASE" for
     * LETTER_UPPERCASE.
     */
    private final String symName;

    PbUnicodeGenc(long id, String abbrev, String descr, String symName) {
        this.id = id;
        this.abbrev = abbrev;
        this.descr = descr;
        this.symName = symName;
    }

    /**
     * Returns symName rather than the constant name. Passing the result to valueOf therefore
     * fails: valueOf("PB_UNICODE_GENC_LETTER_UPPERCASE") matches no constant, while
     * valueOf("LETTER_UPPERCASE") does.
     */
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
     * The int is widened to long for the comparison. 0x1D is 29, so 0 through 29 pass, which
     * covers the id of every constant, and -1 or 30 fail.
     */
    public static boolean ok(int id) {
        return (id >= 0) &&
               (id <= 0x0000_0000_0000_001DL);
    }

} // enum PbUnicodeGenc
