/*
 * Defines four fixed display widths, each pairing a string name, returned by toString, with an
 * integer width returned by getValue. Both fromString overloads hand their text and the full
 * values() array to Enums.fromString and return a PbOptional of the matching constant.
 */
package de.galberex.anfe.user_data;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum DisplayWidth {
    WIDTH_1024("WIDTH_1024", 1024),
    WIDTH_1280("WIDTH_1280", 1280),
    WIDTH_1600("WIDTH_1600", 1600),
    WIDTH_1920("WIDTH_1920", 1920);
    
    private final String name;
    private final int value;
    
    DisplayWidth(final String name, final int value) {
        this.name = name;
        this.value = value;
    }
    
    @Override
    public String toString() {
        return this.name;
    }
    
    public int getValue() {
        return this.value;
    }
    
    public static PbOptional<DisplayWidth> fromString(final String value) {
        return Enums.< DisplayWidth > fromString(value, values());
    }
    
    public static PbOptional<DisplayWidth> fromString(final PbOptional<String> value) {
        return Enums.< DisplayWidth > fromString(value, values());
    }
}
