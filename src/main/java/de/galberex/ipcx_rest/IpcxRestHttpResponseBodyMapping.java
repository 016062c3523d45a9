/*
 * Named constants for how an HTTP response body is mapped. Each constant carries a string equal to
 * its own identifier, and toString returns that string. The two fromString overloads resolve a
 * string, or an optional string, back to a constant through Enums.fromString.
 */
package de.galberex.ipcx_rest;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum IpcxRestHttpResponseBodyMapping {
    MAP_TO_NOTHING("MAP_TO_NOTHING"),
    MAP_TO_JSON("MAP_TO_JSON"),
    MAP_TO_JSON_FILE_DOWNLOAD("MAP_TO_JSON_FILE_DOWNLOAD"),
    MAP_TO_TEXT("MAP_TO_TEXT"),
    MAP_TO_TEXT_FILE_DOWNLOAD("MAP_TO_TEXT_FILE_DOWNLOAD"),
    MAP_TO_HTML("MAP_TO_HTML"),
    MAP_TO_HTML_FILE_DOWNLOAD("MAP_TO_HTML_FILE_DOWNLOAD"),
    MAP_TO_STORE("MAP_TO_STORE"),
    MAP_TO_STORE_FILE_DOWNLOAD("MAP_TO_STORE_FILE_DOWNLOAD"),
    MAP_TO_BINARY_FILE_DOWNLOAD("MAP_TO_BINARY_FILE_DOWNLOAD"),
    /**
     * This constant has no counterpart in IpcxRestHttpResponseContentMapping, so the two enums
     * cannot be converted into each other one for one.
     */
    MAP_TO_DYNAMIC_CONTENT("MAP_TO_DYNAMIC_CONTENT");

    private final String name;

    private IpcxRestHttpResponseBodyMapping(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Matching is delegated to Enums.fromString over values(), so any constant added above is
     * found without changes here.
     */
    public static PbOptional<IpcxRestHttpResponseBodyMapping> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<IpcxRestHttpResponseBodyMapping> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
