/*
 * Lists the connector types, plain HTTP with id 0 and HTTPS with id 1, each with the display name
 * it returns from toString. Parsing from text is handed to PbIdEnums over all constants.
 */
package de.galberex.anfe_ipcx.webserver_connectors;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum AnfeIpcxWebServerConnectorType implements PbIdEnum {
    HTTP("HTTP", 0),
    HTTPS("HTTPS", 1);

    private final String name;
    private final long id;


    private AnfeIpcxWebServerConnectorType(final String name, final long id) {
        this.name = name;
        this.id = id;
    }


    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public long id() {
        return this.id;
    }


    /**
     * Lookup is delegated to PbIdEnums over values(); an unmatched value yields an empty
     * PbOptional rather than an exception.
     */
    public static PbOptional<AnfeIpcxWebServerConnectorType> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<AnfeIpcxWebServerConnectorType> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
