package de.galberex.xzwo.sipua.map;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Source of an incoming address. The string name is the text form used by fromString and toString;
 * the id is a fixed number for each constant.
 */
public enum SipuaMapAddressIncomingSource
        implements
            PbIdEnum {

    /**
     * Ids run from 0 to 11 without gaps, in declaration order. Changing a name breaks parsing of
     * data stored under the old name.
     */
    DIVERSION_FIRST("SIPUA_MAP_ADDRESS_INCOMING_SOURCE_DIVERSION_FIRST", 0),
    DIVERSION_LAST("SIPUA_MAP_ADDRESS_INCOMING_SOURCE_DIVERSION_LAST", 1),
    FROM("SIPUA_MAP_ADDRESS_INCOMING_SOURCE_FROM", 2),
    HISTORY_INFO_FIRST("SIPUA_MAP_ADDRESS_INCOMING_SOURCE_HISTORY_INFO_FIRST",
            3),
    HISTORY_INFO_LAST("SIPUA_MAP_ADDRESS_INCOMING_SOURCE_HISTORY_INFO_LAST",
            4),
    PAI("SIPUA_MAP_ADDRESS_INCOMING_SOURCE_PAI", 5),
    PCPI("SIPUA_MAP_ADDRESS_INCOMING_SOURCE_PCPI", 6),
    PPI("SIPUA_MAP_ADDRESS_INCOMING_SOURCE_PPI", 7),
    RPI("SIPUA_MAP_ADDRESS_INCOMING_SOURCE_RPI", 8),
    TARGET("SIPUA_MAP_ADDRESS_INCOMING_SOURCE_TARGET", 9),
    TO("SIPUA_MAP_ADDRESS_INCOMING_SOURCE_TO", 10),
    REFERRED_BY("SIPUA_MAP_ADDRESS_INCOMING_SOURCE_REFERRED_BY", 11),;

    private final String name;
    private final long id;

    private SipuaMapAddressIncomingSource(//
            final String name, //
            final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public long id() {
        return this.id;
    }

    /**
     * Tries to parse a new enum entry from a given string.
     *
     * @param string
     *            the string to parse
     *
     * @return the optional result.
     */
    public static PbOptional<SipuaMapAddressIncomingSource> fromString(//
            final String string//
    ) {
        // Gives an empty optional when no constant matches the string, instead of throwing.
        return PbIdEnums.fromString(string, values());
    }

    /**
     * Tries to parse a new enum entry from a given string.
     *
     * @param string
     *            the string to parse
     *
     * @return the optional result.
     */
    public static PbOptional<SipuaMapAddressIncomingSource> fromString(//
            final PbOptional<String> string//
    ) {
        return PbIdEnums.fromString(string, values());
    }
}
