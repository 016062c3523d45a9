package de.galberex.anfe.config.hot_standby;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * The last hand over result of a hot standby.
 */
public enum HotStandbyHandOverResult implements PbIdEnum {

    /**
     * The ids are the numeric codes reported through id(); keep each existing id unchanged when
     * adding values so stored or transmitted codes keep their meaning.
     */
    SUCCESS("HOT_STANDBY_HAND_OVER_RESULT_SUCCESS", 0L),
    LINK("HOT_STANDBY_HAND_OVER_RESULT_LINK", 1L),
    MASTER_UP("HOT_STANDBY_HAND_OVER_RESULT_MASTER_UP", 2L),
    RECOVERY("HOT_STANDBY_HAND_OVER_RESULT_RECOVERY", 3L),
    SLAVE_DISABLED("HOT_STANDBY_HAND_OVER_RESULT_SLAVE_DISABLED", 4L),
    SLAVE_MAINTENANCE("HOT_STANDBY_HAND_OVER_RESULT_SLAVE_MAINTENANCE", 5L),
    SLAVE_CONDITION("HOT_STANDBY_HAND_OVER_RESULT_SLAVE_CONDITION", 6L);

    private final String name;
    private final long id;

    HotStandbyHandOverResult(final String name, final long id) {
        this.name = name;
        this.id = id;
    }

    /**
     * toString returns the native name, not the constant name, and that native name is what
     * fromString matches.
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
    public static PbOptional<HotStandbyHandOverResult> fromString(final String value) {
        // Returns an empty Optional for input that matches no native name instead of throwing as
        // Enum.valueOf does.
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
    public static PbOptional<HotStandbyHandOverResult> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, values());
    }
}
