/*
 * Lists the text encodings a CSV source may use, each with a camel-case name returned by both
 * toString and getName, and with the byte length of its byte order mark. Both fromString overloads
 * delegate to Enums.fromString with all constants.
 */
package de.galberex.anfe.csv;

import com.google.common.collect.ImmutableList;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum Charset {
    /** US-ASCII */
    US_ASCII("usAscii"),

    ISO_8859_1("iso88591"),

    UTF_8_NO_BOM("utf8NoBom"),

    UTF_8_BOM("utf8Bom", 3),

    UTF_16_BE("utf16Be", 2),

    UTF_16_LE("utf16Le", 2),

    UTF_32_BE("utf32Be", 4),

    UTF_32_LE("utf32Le", 4),

    WINDOWS_1252("windows1252");

    private final String name;

    private final int bomLength;

    Charset(final String name) {
        // Encodings declared with only a name carry no byte order mark, so their length is zero.
        this(name, 0);
    }

    Charset(final String name, final int bomLength) {
        this.name = name;
        this.bomLength = bomLength;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public int getBomLength() {
        return this.bomLength;
    }

    public static PbOptional<Charset> fromString(final String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<Charset> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

    /**
     * Builds a new immutable list of all constants in declaration order on each call.
     */
    public static ImmutableList<Charset> asList() {
        final ImmutableList.Builder<Charset> builder = ImmutableList.builder();
        for (final Charset charset : values()) {
            builder.add(charset);
        }
        return builder.build();
    }
}
