package de.galberex.anfe.config.hot_standby;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * The link status of a hot standby.
 */
public enum HotStandbyLinkStatus implements PbIdEnum {

    /**
     * Each id is the numeric link status code; reordering or renumbering constants changes how
     * existing codes are read.
     */
    DISABLED("HOT_STANDBY_LINK_STATUS_DISABLED", 0L),
    ESTABLISHING("HOT_STANDBY_LINK_STATUS_ESTABLISHING", 1L),
    ACTIVE("HOT_STANDBY_LINK_STATUS_ACTIVE", 2L),
    ERROR("HOT_STANDBY_LINK_STATUS_ERROR", 3L),
    NOT_COMMITTED("HOT_STANDBY_LINK_STATUS_NOT_COMMITTED", 4L),
    UNKNOWN("HOT_STANDBY_LINK_STATUS_UNKNOWN", 5L);

    private final String name;
    private final long id;

    HotStandbyLinkStatus(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Returns the native status name such as HOT_STANDBY_LINK_STATUS_ACTIVE, which fromString
     * accepts back.
     */
    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public long id() {
        return this.id;
    }

    /**
     * Converts native object names into the corresponding enum representation. This method is supposed to behave
     * similar to Enum.valueOf(), but especially in cases of invalid inputs it will return {@link Optional#empty()}
     * instead of throwing exceptions.
     *
     * @param value the input string to convert
     * @return an optional enum element matching the input string
     */
    public static PbOptional<HotStandbyLinkStatus> fromString(final String value) {
        return PbIdEnums.fromString(value, values());
    }

    /**
     * Converts native object names into the corresponding enum representation. This method is supposed to behave
     * similar to Enum.valueOf(), but especially in cases of invalid inputs it will return {@link Optional#empty()}
     * instead of throwing exceptions.
     *
     * @param value the input string to convert
     * @return an optional enum element matching the input string
     */
    public static PbOptional<HotStandbyLinkStatus> fromString(final PbOptional<String> value) {
        // The Optional overload forwards to IdEnums, so both overloads give an empty result for
        // unmatched input and do not throw.
        return PbIdEnums.fromString(value, values());
    }
}
