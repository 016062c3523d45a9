/*
 * Named constants for how HTTP response content is mapped. The set matches
 * IpcxRestHttpResponseBodyMapping except that it has no dynamic-content mapping. Each string
 * equals the constant's identifier and is returned by toString. The fromString overloads resolve
 * plain or optional strings through Enums.fromString against all constants.
 */
package de.galberex.ipcx_rest;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum IpcxRestHttpResponseContentMapping {
    MAP_TO_NOTHING("MAP_TO_NOTHING"),
    MAP_TO_JSON("MAP_TO_JSON"),
    MAP_TO_JSON_FILE_DOWNLOAD("MAP_TO_JSON_FILE_DOWNLOAD"),
    MAP_TO_TEXT("MAP_TO_TEXT"),
    MAP_TO_TEXT_FILE_DOWNLOAD("MAP_TO_TEXT_FILE_DOWNLOAD"),
    MAP_TO_HTML("MAP_TO_HTML"),
    MAP_TO_HTML_FILE_DOWNLOAD("MAP_TO_HTML_FILE_DOWNLOAD"),
    MAP_TO_STORE("MAP_TO_STORE"),
    MAP_TO_STORE_FILE_DOWNLOAD("MAP_TO_STORE_FILE_DOWNLOAD"),
    MAP_TO_BINARY_FILE_DOWNLOAD("MAP_TO_BINARY_FILE_DOWNLOAD");

    private final String name;

    private IpcxRestHttpResponseContentMapping(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<IpcxRestHttpResponseContentMapping> fromString(String value) {
        return Enums.fromString(value, values());
    }

    /**
     * This overload accepts a PbOptional, so callers can pass a value read from a store without
     * unwrapping it first.
     */
    public static PbOptional<IpcxRestHttpResponseContentMapping> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
