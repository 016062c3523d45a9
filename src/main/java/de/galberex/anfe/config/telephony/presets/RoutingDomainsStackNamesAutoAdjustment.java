/*
 * Lists the two auto-adjustment modes for stack names, each with a text name and a numeric id.
 * toString gives the name, and the two fromString overloads look a mode up from text, one taking a
 * plain string and one taking an optional.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum RoutingDomainsStackNamesAutoAdjustment implements PbIdEnum {

    NONE("NONE", 0),
    SET_ALL("SET_ALL", 1);

    private final String name;
    private final long id;

    RoutingDomainsStackNamesAutoAdjustment(final String name, final long id) {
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

    public static PbOptional<RoutingDomainsStackNamesAutoAdjustment> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<RoutingDomainsStackNamesAutoAdjustment> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }

}
