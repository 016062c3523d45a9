/*
 * Names the characters a CSV format can use to separate records or fields or to delimit a quoted
 * field, each with a camel-case name returned by toString and getName. LINE_FEED covers three
 * line-break forms, which CsvParser matches as "\r\n" first, then "\n", then "\r". Both fromString
 * overloads delegate to Enums.fromString with all constants.
 */
package de.galberex.anfe.csv;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * CSV file separation characters
 * 
 */
public enum CsvFileSeparationCharacter {
    /** '<code>,</code>' */
    COMMA("comma"),

    /** '<code>;</code>' */
    SEMICOLON("semicolon"),

    /** '<code>.</code>' */
    DOT("dot"),

    /** '<code>:</code>' */
    COLON("colon"),

    /** '<em>tabulator</em>' */
    TAB("tab"),

    /** '<em>white space</em>' */
    SPACE("space"),

    /** '<code>\n</code>', '<code>\r</code>' or '<code>\r\n</code>' */
    LINE_FEED("lineFeed"),

    /** '<code>"</code>' */
    QUOTATION_MARKS("quotationMarks");

    private final String name;

    CsvFileSeparationCharacter(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public static PbOptional<CsvFileSeparationCharacter> fromString(final String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<CsvFileSeparationCharacter> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
