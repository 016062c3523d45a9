/*
 * Lists the ways outbound WebSocket content can be mapped: to nothing, JSON, text, a store or
 * binary. Each constant's string name equals its identifier and is what toString returns. Both
 * fromString overloads hand the lookup over all constants to Enums.fromString and return the
 * result as a PbOptional.
 */
package de.galberex.ipcx_rest;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum IpcxRestWsOutboundContentMapping {
    MAP_TO_NOTHING("MAP_TO_NOTHING"),
    MAP_TO_JSON("MAP_TO_JSON"),
    MAP_TO_TEXT("MAP_TO_TEXT"),
    MAP_TO_STORE("MAP_TO_STORE"),
    MAP_TO_BINARY("MAP_TO_BINARY"),
    ;

    private final String name;

    private
    IpcxRestWsOutboundContentMapping(String name) {
        this.name = name;
    }

    @Override
    public String
    toString() {
        return name;
    }

    public static PbOptional<IpcxRestWsOutboundContentMapping>
    fromString(String value) {
        return Enums.fromString(value, IpcxRestWsOutboundContentMapping.values());
    }

    public static PbOptional<IpcxRestWsOutboundContentMapping>
    fromString(PbOptional<String> value) {
        return Enums.fromString(value, IpcxRestWsOutboundContentMapping.values());
    }
}
