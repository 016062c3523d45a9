package de.galberex.in.qos;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Windows traffic type values. Each constant is stored by its name string, so renaming a name
 * string breaks restoring stores written earlier; the ids do not affect storing.
 */
public enum InQosWindowsTrafficType implements PbIdEnum {
    BEST_EFFORT("IN_QOS_WINDOWS_TRAFFIC_TYPE_BEST_EFFORT", 0L),
    BACKGROUND("IN_QOS_WINDOWS_TRAFFIC_TYPE_BACKGROUND", 1L),
    EXCELLENT_EFFORT("IN_QOS_WINDOWS_TRAFFIC_TYPE_EXCELLENT_EFFORT", 2L),
    AUDIO_VIDEO("IN_QOS_WINDOWS_TRAFFIC_TYPE_AUDIO_VIDEO", 3L),
    VOICE("IN_QOS_WINDOWS_TRAFFIC_TYPE_VOICE", 4L),
    CONTROL("IN_QOS_WINDOWS_TRAFFIC_TYPE_CONTROL", 5L),
    ;

    private final String name;
    private final long id;

    private InQosWindowsTrafficType(final String name, final long id) {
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
    public static PbOptional<InQosWindowsTrafficType> fromString(final String value) {
        // Matches on the name string returned by toString; a missing or unknown string gives
        // empty.
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Returns the matching item for the string given or empty if there is none,
     * trying a lookup by name.
     *
     * @param value the string value.
     * @return the matching item or empty if there is none.
     */
    public static PbOptional<InQosWindowsTrafficType> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
