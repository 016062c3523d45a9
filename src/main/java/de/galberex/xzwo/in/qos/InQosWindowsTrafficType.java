package de.galberex.xzwo.in.qos;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Traffic class identifiers used on Microsoft Windows
 */
public enum InQosWindowsTrafficType implements PbIdEnum
{
    /** Best effort (normal IP traffic) */
    BEST_EFFORT("IN_QOS_WINDOWS_TRAFFIC_TYPE_BEST_EFFORT", 0L),
    /** Background traffic */
    BACKGROUND("IN_QOS_WINDOWS_TRAFFIC_TYPE_BACKGROUND", 1L),
    /** Excellent effort or better than best effort */
    EXCELLENT_EFFORT("IN_QOS_WINDOWS_TRAFFIC_TYPE_EXCELLENT_EFFORT", 2L),
    /** Audio and video traffic */
    AUDIO_VIDEO("IN_QOS_WINDOWS_TRAFFIC_TYPE_AUDIO_VIDEO", 3L),
    /** Voice traffic */
    VOICE("IN_QOS_WINDOWS_TRAFFIC_TYPE_VOICE", 4L),
    /** Network and internetwork control traffic */
    CONTROL("IN_QOS_WINDOWS_TRAFFIC_TYPE_CONTROL", 5L),
    /**
     * The semicolon ends the constant list; new constants go above it with a fresh name and id,
     * since fromString matches on the name string and callers may rely on the id.
     */
    ;



    /**
     * Constructor
     *
     * @param name
     *            The name
     * @param id
     *            The id
     */
    private InQosWindowsTrafficType(final String name, final long id)
    {
        // The name is the string written by toString and matched by fromString, so changing it
        // breaks reading of values stored under the old name.
        this.name = name;
        this.id = id;
    }



    /**
     * @see java.lang.Enum#toString()
     */
    @Override
    public String toString()
    {
        // Returns the prefixed name rather than the constant name, so BEST_EFFORT prints as
        // IN_QOS_WINDOWS_TRAFFIC_TYPE_BEST_EFFORT.
        return this.name;
    }


    /**
     * Gets the id
     *
     * @return The id
     */
    public long id()
    {
        return this.id;
    }


    /**
     * Gets the enum value for a string
     *
     * @param value
     *            The string value or <code>null</code>
     * @return The detected enum value or {@link PbOptional#empty()} if the
     *         string value does not identify any available enums value of
     *         <code>null</code>
     */
    public static PbOptional<InQosWindowsTrafficType> fromString(
            final String value)
    {
        // Matching is delegated over all constants; an unmatched or null value gives an empty
        // result instead of an exception.
        return PbIdEnums.fromString(value, InQosWindowsTrafficType.values());
    }


    /**
     * Gets the enum value for a string
     *
     * @param value
     *            The string value or {@link PbOptional#empty()}
     * @return The detected enum value or {@link PbOptional#empty()} if the
     *         string value does not identify any available enums value of
     *         {@link PbOptional#empty()}
     */
    public static PbOptional<InQosWindowsTrafficType> fromString(
            final PbOptional<String> value)
    {
        // Same lookup for an optional input; an empty input gives an empty result.
        return PbIdEnums.fromString(value, InQosWindowsTrafficType.values());
    }


    private final String name;
    private final long id;
}
