package de.galberex.in.qos;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Layer 2 priority code point values. The ids 0 to 7 follow the three bit field, so every possible
 * value has one constant.
 */
public enum InQosLayer2Pcp implements PbIdEnum {
    /**
     * Stored by the name string, not the id, so renaming a name string makes older stores restore
     * to the default.
     */
    BEST_EFFORT("IN_QOS_LAYER2_PCP_BEST_EFFORT", 0L),
    BACKGROUND("IN_QOS_LAYER2_PCP_BACKGROUND", 1L),
    EXCELLENT_EFFORT("IN_QOS_LAYER2_PCP_EXCELLENT_EFFORT", 2L),
    CRITICAL_APPLICATIONS("IN_QOS_LAYER2_PCP_CRITICAL_APPLICATIONS", 3L),
    VIDEO("IN_QOS_LAYER2_PCP_VIDEO", 4L),
    VOICE("IN_QOS_LAYER2_PCP_VOICE", 5L),
    INTERNETWORK_CONTROL("IN_QOS_LAYER2_PCP_INTERNETWORK_CONTROL", 6L),
    NETWORK_CONTROL("IN_QOS_LAYER2_PCP_NETWORK_CONTROL", 7L),
    ;

    private final String name;
    private final long id;

    private InQosLayer2Pcp(final String name, final long id) {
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

    /**
     * Returns the matching item for the string given or empty if there is none,
     * trying a lookup by name.
     *
     * @param value the string value.
     * @return the matching item or empty if there is none.
     */
    public static PbOptional<InQosLayer2Pcp> fromString(final String value) {
        // Matches on the name string returned by toString; an unknown or absent value gives empty,
        // never an exception.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Returns the matching item for the string given or empty if there is none,
     * trying a lookup by name.
     *
     * @param value the string value.
     * @return the matching item or empty if there is none.
     */
    public static PbOptional<InQosLayer2Pcp> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
