/*
 * Lists the Teams integration types, each with a text name equal to its constant name and a fixed
 * numeric id from 0 to 4 in declaration order. Both fromString overloads, one for a plain string
 * and one for an optional string, delegate to PbIdEnums over all constants.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum MsTeamsType implements PbIdEnum {
    DIRECT_ROUTING("DIRECT_ROUTING", 0L),
    DIRECT_ROUTING_CARRIER("DIRECT_ROUTING_CARRIER", 1L),
    MEDIA_PATH_OPTIMIZATION("MEDIA_PATH_OPTIMIZATION", 2L),
    MEDIA_PATH_OPTIMIZATION_SITE("MEDIA_PATH_OPTIMIZATION_SITE", 3L),
    MEDIA_PATH_OPTIMIZATION_PROXY("MEDIA_PATH_OPTIMIZATION_PROXY", 4L);

    private final String name;
    private final long id;

    private MsTeamsType(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * The id is given explicitly per constant, so it does not follow the ordinal if constants are
     * reordered.
     */
    public long id() {
        return this.id;
    }

    public static PbOptional<MsTeamsType> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    public static PbOptional<MsTeamsType> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
