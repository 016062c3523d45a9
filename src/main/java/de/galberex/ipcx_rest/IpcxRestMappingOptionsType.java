/*
 * Names the two mapping kinds, whose toString gives the stored name. fromString parses that name
 * back, which IpcxRestMappingOptions.Builder.restore uses to pick the subclass builder.
 */
package de.galberex.ipcx_rest;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum IpcxRestMappingOptionsType {
    HTTP("HTTP"),
    WS("WS");

    private final String name;

    private IpcxRestMappingOptionsType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<IpcxRestMappingOptionsType> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<IpcxRestMappingOptionsType> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }
}
