/*
 * Two-valued on/off state whose toString gives the text form and id gives a numeric code; both
 * fromString overloads look the value up among values() through PbIdEnums and return an optional.
 */
package de.galberex.anfe_ipcx.dashboard.network_controller;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * The network controller flag state.
 */
public enum AnfeIpcxNetworkControllerState implements PbIdEnum {
    DOWN("inactive", 0L),
    UP("active", 1L);

    private final String name;
    private final long id;

    private AnfeIpcxNetworkControllerState(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        // Returns the text, not the constant name, for example "active" for UP, which is the form
        // written to stores.
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public static PbOptional<AnfeIpcxNetworkControllerState> fromString(String value) {
        return PbIdEnums.fromString(value, AnfeIpcxNetworkControllerState.values());
    }

    public static PbOptional<AnfeIpcxNetworkControllerState> fromString(PbOptional<String> value) {
        return PbIdEnums.fromString(value, AnfeIpcxNetworkControllerState.values());
    }
}
