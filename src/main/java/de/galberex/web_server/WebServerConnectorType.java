/*
 * Connector kinds, plain HTTP and HTTPS. Each has a display name that toString returns and a
 * numeric id for PbIdEnum, and both fromString overloads hand the lookup over all constants to
 * PbIdEnums.
 */
package de.galberex.web_server;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum WebServerConnectorType
        implements PbIdEnum {
    HTTP("HTTP", 0),
    HTTPS("HTTPS", 1);

    /**
     * This field only shadows the name by field; toString returns it, while the inherited name()
     * still returns the constant's name.
     */
    private final String name;
    private final long id;

    private WebServerConnectorType(String name, long id) {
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

    public static PbOptional<WebServerConnectorType> fromString(String value) {
        return PbIdEnums.fromString(value, WebServerConnectorType.values());
    }

    public static PbOptional<WebServerConnectorType> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, WebServerConnectorType.values());
    }
}
