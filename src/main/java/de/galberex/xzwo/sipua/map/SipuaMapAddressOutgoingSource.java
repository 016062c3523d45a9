/*
 * Enumerates the sources an outgoing address map entry can take its address from, each with a
 * prefixed external string and a numeric id. toString returns the external string, and both
 * fromString overloads search all constants through PbIdEnums, returning an optional result.
 */
package de.galberex.xzwo.sipua.map;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum SipuaMapAddressOutgoingSource implements PbIdEnum {
    SIPST("SIPUA_MAP_ADDRESS_OUTGOING_SOURCE_SIPST", 0L),
    SIPRT("SIPUA_MAP_ADDRESS_OUTGOING_SOURCE_SIPRT", 1L),
    LOCAL("SIPUA_MAP_ADDRESS_OUTGOING_SOURCE_LOCAL", 2L),
    LOCAL_ASSERTED("SIPUA_MAP_ADDRESS_OUTGOING_SOURCE_LOCAL_ASSERTED", 3L),
    LOCAL_DESTINATION("SIPUA_MAP_ADDRESS_OUTGOING_SOURCE_LOCAL_DESTINATION", 4L),
    LOCAL_ELIN("SIPUA_MAP_ADDRESS_OUTGOING_SOURCE_LOCAL_ELIN", 5L),
    LOCAL_REDIR_FIRST("SIPUA_MAP_ADDRESS_OUTGOING_SOURCE_LOCAL_REDIR_FIRST", 6L),
    LOCAL_REDIR_LAST("SIPUA_MAP_ADDRESS_OUTGOING_SOURCE_LOCAL_REDIR_LAST", 7L),
    LOCAL_REFERRER("SIPUA_MAP_ADDRESS_OUTGOING_SOURCE_LOCAL_REFERRER", 8L),
    REMOTE("SIPUA_MAP_ADDRESS_OUTGOING_SOURCE_REMOTE", 9L),
    ROUTE("SIPUA_MAP_ADDRESS_OUTGOING_SOURCE_ROUTE", 10L),
    ROUTE_ASSERTED("SIPUA_MAP_ADDRESS_OUTGOING_SOURCE_ROUTE_ASSERTED", 11L),
    SERVER_REGISTRATION_AOR("SIPUA_MAP_ADDRESS_OUTGOING_SOURCE_SERVER_REGISTRATION_AOR", 12L),
    SERVER_REGISTRATION_BINDING("SIPUA_MAP_ADDRESS_OUTGOING_SOURCE_SERVER_REGISTRATION_BINDING",
            13L);

    /**
     * External string; it differs from name(), e.g. SIPST.name() is "SIPST" while SIPST.toString()
     * is "SIPUA_MAP_ADDRESS_OUTGOING_SOURCE_SIPST".
     */
    private final String name;
    /**
     * Ids are given directly, not derived from bit positions, and run 0 to 13 in declaration
     * order.
     */
    private final long id;

    private SipuaMapAddressOutgoingSource(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<SipuaMapAddressOutgoingSource> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<SipuaMapAddressOutgoingSource> fromString(
            final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
