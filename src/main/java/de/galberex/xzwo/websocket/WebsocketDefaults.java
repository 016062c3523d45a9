package de.galberex.xzwo.websocket;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Ids 0 and 1 and the name strings are external identifiers. Keep both stable when adding
 * constants.
 */
public enum WebsocketDefaults implements PbIdEnum {
    /** "WEBSOCKET_DEFAULTS_ANYNODE_WEBRTC" */
    WEBRTC("WEBSOCKET_DEFAULTS_ANYNODE_WEBRTC", 0L),
    /** "WEBSOCKET_DEFAULTS_SIP_OVER_WEBSOCKET" */
    SIP_OVER_WEBSOCKET("WEBSOCKET_DEFAULTS_SIP_OVER_WEBSOCKET", 1L);

    private final String name;
    private final long id;

    private WebsocketDefaults(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    /**
     * Returns the enum constant of this type with this name
     *
     * @param value
     *            the name of the enum constant to be returned
     * @return the enum constant with the specified name
     */
    public static PbOptional<WebsocketDefaults> fromString(String value) {
        // Looks a constant up by the string that toString() returns, which is the long
        // WEBSOCKET_DEFAULTS_* name, not the Java constant name.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Returns the enum constant of this type with this name
     *
     * @param value
     *            the name of the enum constant to be returned
     * @return the enum constant with the specified name
     */
    public static PbOptional<WebsocketDefaults> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
