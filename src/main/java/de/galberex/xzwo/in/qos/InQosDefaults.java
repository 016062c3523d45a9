/*
 * Names the QoS default profiles that InQosOptions uses to choose layer-3 TOS, layer-2 PCP and
 * Windows traffic type values for settings left unset; each constant pairs a store string with a
 * numeric id.
 */
package de.galberex.xzwo.in.qos;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum InQosDefaults implements PbIdEnum {

    NONE("IN_QOS_DEFAULTS_NONE", 0L),
    IPC("IN_QOS_DEFAULTS_IPC", 1L),
    VOICE("IN_QOS_DEFAULTS_VOICE", 2L),
    SIGNALING("IN_QOS_DEFAULTS_SIGNALING", 3L);

    private InQosDefaults(String name, long id) {
        this.name = name;
        this.id = id;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public long id() {
        return id;
    }

    /**
     * Both overloads resolve a stored string against every constant through PbIdEnums.
     */
    public static PbOptional<InQosDefaults> fromString(String value) {
        return PbIdEnums.<InQosDefaults> fromString(value, values());
    }

    public static PbOptional<InQosDefaults> fromString(PbOptional<String> value) {
        return PbIdEnums.<InQosDefaults> fromString(value, values());
    }

    private final String name;
    private final long id;
}
