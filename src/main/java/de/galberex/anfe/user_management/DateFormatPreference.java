package de.galberex.anfe.user_management;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * The order in which a user wants dates shown: year, month, day; day, month, year; or month, day,
 * year. toString gives the stored name.
 */
public enum DateFormatPreference {
    /**
     * Each string is the stored name of its preference; changing it changes what is written for
     * that preference.
     */
    YYYY_MM_DD("YYYY_MM_DD"),
    DD_MM_YYYY("DD_MM_YYYY"),
    MM_DD_YYYY("MM_DD_YYYY")
    ;

    private final String name;

    private DateFormatPreference(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public static PbOptional<DateFormatPreference> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<DateFormatPreference> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
