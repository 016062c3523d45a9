package de.galberex.in.qos;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Preset that selects the defaults of layer3Tos, layer2Pcp and windowsTrafficType in InQosOptions.
 * Each constant is stored by its name string, so renaming a name string breaks restoring stores
 * written earlier.
 */
public enum InQosDefaults implements PbIdEnum {
    NONE("IN_QOS_DEFAULTS_NONE", 0L),
    IPC("IN_QOS_DEFAULTS_IPC", 1L),
    VOICE("IN_QOS_DEFAULTS_VOICE", 2L),
    SIGNALING("IN_QOS_DEFAULTS_SIGNALING", 3L),
    ;

    private final String name;
    private final long id;

    private InQosDefaults(final String name, final long id) {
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
    public static PbOptional<InQosDefaults> fromString(final String value) {
        // Matches on the name passed to the constructor, as returned by toString, not on the Java
        // constant name.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Returns the matching item for the string given or empty if there is none,
     * trying a lookup by name.
     *
     * @param value the string value.
     * @return the matching item or empty if there is none.
     */
    public static PbOptional<InQosDefaults> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
