/*
 * Ties each routing-domain forwarder mode to the MnsForwarderMode that asXzwoType returns, and
 * turns strings into modes with all constants of this enum as candidates. Each constant's toString
 * gives the name passed to its constructor.
 */
package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.mns.forwarder.MnsForwarderMode;

public enum AnfeIpcxMnsForwarderMode {
    TRANSCODING("TRANSCODING", MnsForwarderMode.MEDIA),
    /**
     * Constant names and forwarder modes do not match one to one: BYPASS yields PASSTHROUGH, and
     * PASSTHROUGH yields TERMINATE.
     */
    BYPASS("BYPASS", MnsForwarderMode.PASSTHROUGH),
    PASSTHROUGH("PASSTHROUGH", MnsForwarderMode.TERMINATE),
    PASSTHROUGH_WITH_FALLBACK_TO_BYPASS("PASSTHROUGH_WITH_FALLBACK_TO_BYPASS", MnsForwarderMode.TERMINATE_PASSTHROUGH);

    private final String name;
    private final MnsForwarderMode xzwoType;

    private AnfeIpcxMnsForwarderMode(String name, MnsForwarderMode xzwoType) {
        this.name = name;
        this.xzwoType = xzwoType;
    }

    public MnsForwarderMode asXzwoType() {
        return xzwoType;
    }

    @Override
    public String toString() {
        return name;
    }

    public static PbOptional<AnfeIpcxMnsForwarderMode> fromString(String value) {
        return Enums.fromString(value, values());
    }

    public static PbOptional<AnfeIpcxMnsForwarderMode> fromString(PbOptional<String> value) {
        return Enums.fromString(value, values());
    }

}
