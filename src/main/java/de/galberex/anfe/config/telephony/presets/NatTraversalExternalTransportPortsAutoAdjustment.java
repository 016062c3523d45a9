/*
 * Names the options for deriving NAT traversal external transport ports, each with a text name
 * matching its constant and a fixed numeric id (0 and 1). Both fromString overloads, one for a
 * plain string and one for an optional string, delegate to PbIdEnums over all constants.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum NatTraversalExternalTransportPortsAutoAdjustment implements PbIdEnum {
    NONE("NONE", 0L),
    BASED_ON_PORTS_TRANSPORT_PORTS("BASED_ON_PORTS_TRANSPORT_PORTS", 1L);

    private final String name;
    private final long id;

    private NatTraversalExternalTransportPortsAutoAdjustment(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public long id() {
        return this.id;
    }

    public static PbOptional<NatTraversalExternalTransportPortsAutoAdjustment> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<NatTraversalExternalTransportPortsAutoAdjustment> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
