/*
 * Lists the layer-2 priority classes, each pairing the string written to a PbStore with a numeric
 * id from 0 to 7. InQosOptions stores and restores its layer-2 setting through these strings and
 * maps each default profile to one class.
 */
package de.galberex.xzwo.in.qos;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum InQosLayer2Pcp implements PbIdEnum {

    /**
     * Ids follow the IEEE 802.1Q priority code point values, so BEST_EFFORT is 0 and BACKGROUND is
     * 1.
     */
    BEST_EFFORT("IN_QOS_LAYER2_PCP_BEST_EFFORT", 0),
    BACKGROUND("IN_QOS_LAYER2_PCP_BACKGROUND", 1),
    EXCELLENT_EFFORT("IN_QOS_LAYER2_PCP_EXCELLENT_EFFORT", 2),
    CRITICAL_APPLICATIONS("IN_QOS_LAYER2_PCP_CRITICAL_APPLICATIONS", 3),
    VIDEO("IN_QOS_LAYER2_PCP_VIDEO", 4),
    VOICE("IN_QOS_LAYER2_PCP_VOICE", 5),
    INTERNETWORK_CONTROL("IN_QOS_LAYER2_PCP_INTERNETWORK_CONTROL", 6),
    NETWORK_CONTROL("IN_QOS_LAYER2_PCP_NETWORK_CONTROL", 7);

    private InQosLayer2Pcp(String name, long id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Returns the store string, not the constant name, so concatenation yields text such as
     * IN_QOS_LAYER2_PCP_VOICE.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    public static PbOptional<InQosLayer2Pcp> fromString(String value) {
        return PbIdEnums.<InQosLayer2Pcp> fromString(value, values());
    }

    public static PbOptional<InQosLayer2Pcp> fromString(PbOptional<String> value) {
        return PbIdEnums.<InQosLayer2Pcp> fromString(value, values());
    }

    private final String name;
    private final long id;
}
