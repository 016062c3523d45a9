package de.galberex.xzwo.cs.scheduler;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Dimension of the repeat interval value.
 */
public enum CsSchedulerInterval implements PbIdEnum {
    /**
     * Events per millisecond.
     */
    EVENTS_PER_MILLISECOND("CS_SCHEDULER_INTERVAL_EVENTS_PER_MILLISECOND", 0),
    /**
     * Events per second.
     */
    EVENTS_PER_SECOND("CS_SCHEDULER_INTERVAL_EVENTS_PER_SECOND", 1),
    /**
     * Events per minute.
     */
    EVENTS_PER_MINUTE("CS_SCHEDULER_INTERVAL_EVENTS_PER_MINUTE", 2),
    /**
     * Events per hour.
     */
    EVENTS_PER_HOUR("CS_SCHEDULER_INTERVAL_EVENTS_PER_HOUR", 3),
    /**
     * Milliseconds per event.
     */
    MILLISECONDS_PER_EVENT("CS_SCHEDULER_INTERVAL_MILLISECONDS_PER_EVENT", 4),
    /**
     * Seconds per event.
     */
    SECONDS_PER_EVENT("CS_SCHEDULER_INTERVAL_SECONDS_PER_EVENT", 5),
    /**
     * Minutes per event.
     */
    MINUTES_PER_EVENT("CS_SCHEDULER_INTERVAL_MINUTES_PER_EVENT", 6),
    /**
     * Hours per event.
     */
    HOURS_PER_EVENT("CS_SCHEDULER_INTERVAL_HOURS_PER_EVENT", 7);

    private final String name;
    private final long id;

    /**
     * Each variant gets its own bit, and the id is derived from it. Changing a bit changes the id
     * and can collide with another variant.
     */
    CsSchedulerInterval(final String name, final int bit) {
        this.name = name;
        this.id = PbIdEnumSets.id(bit);
    }

    /**
     * The string representation of the enum value.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * A unique id for the enum value.
     */
    public long id() {
        return id;
    }

    /**
     * Parses an enum value from its string representation.
     *
     * @return optional value of enum variant or an empty optional if the string is not valid.
     */
    public static PbOptional<CsSchedulerInterval> fromString(final String value) {
        // The match is against each variant's prefixed toString name, not its Java constant name.
        return PbIdEnums.fromString(value, CsSchedulerInterval.values());
    }

    /**
     * Parses an enum value from its string representation.
     *
     * @return optional value of enum variant or an empty optional if the string is not valid.
     */
    public static PbOptional<CsSchedulerInterval> fromString(final PbOptional<String> value) {
        return PbIdEnums.fromString(value, CsSchedulerInterval.values());
    }
}
