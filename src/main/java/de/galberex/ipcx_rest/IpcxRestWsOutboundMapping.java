/*
 * Lists the outbound WebSocket mappings: the five content mappings plus MAP_TO_DYNAMIC_CONTENT.
 * Each constant's string name matches its identifier and is what toString returns. The fromString
 * overloads, for a plain or an optional string, pass the lookup over values() to Enums.fromString.
 */
package de.galberex.ipcx_rest;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum IpcxRestWsOutboundMapping {
    MAP_TO_NOTHING("MAP_TO_NOTHING"),
    MAP_TO_JSON("MAP_TO_JSON"),
    MAP_TO_TEXT("MAP_TO_TEXT"),
    MAP_TO_STORE("MAP_TO_STORE"),
    MAP_TO_BINARY("MAP_TO_BINARY"),
    MAP_TO_DYNAMIC_CONTENT("MAP_TO_DYNAMIC_CONTENT"),
    ;

    private final String name;

    private
    IpcxRestWsOutboundMapping(String name) {
        this.name = name;
    }

    @Override
    public String
    toString() {
        return name;
    }

    public static PbOptional<IpcxRestWsOutboundMapping>
    fromString(String value) {
        return Enums.fromString(value, IpcxRestWsOutboundMapping.values());
    }

    public static PbOptional<IpcxRestWsOutboundMapping>
    fromString(PbOptional<String> value) {
        return Enums.fromString(value, IpcxRestWsOutboundMapping.values());
    }
}
