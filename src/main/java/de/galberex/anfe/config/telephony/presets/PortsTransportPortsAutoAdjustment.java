/*
 * Defines two port auto-adjustment modes: NONE with id 0 and SET_UNASSIGNED_PORTS with id 1.
 * toString returns each mode's name and id() returns its number. Both fromString overloads turn
 * text back into a constant by passing every constant from values() to PbIdEnums.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum PortsTransportPortsAutoAdjustment implements PbIdEnum {
    NONE("NONE", 0), SET_UNASSIGNED_PORTS("SET_UNASSIGNED_PORTS", 1);

    private final String name;
    private final long id;

    private PortsTransportPortsAutoAdjustment(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    public long id() {
        return id;
    }

    public static PbOptional<PortsTransportPortsAutoAdjustment> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<PortsTransportPortsAutoAdjustment> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
