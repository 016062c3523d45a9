/*
 * Wraps an int limit that must be zero or at least 10000, so any instance that exists holds an
 * accepted value. The fromInt factories check with isOk first and return an empty PbOptional for
 * rejected input, while valueOf and the constructor throw IllegalArgumentException instead.
 * Equality, hashing and ordering all use the single int.
 */
package de.galberex.xzwo.anm_monitor.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

public final class AnmMonitorModuleConfigCallHistoryMaxRecordsValue
    implements Comparable<AnmMonitorModuleConfigCallHistoryMaxRecordsValue> {

    /**
     * Throws IllegalArgumentException through the constructor for a rejected value; use fromInt
     * when the input may be out of range.
     */
    public static AnmMonitorModuleConfigCallHistoryMaxRecordsValue valueOf(int value) {

        return new AnmMonitorModuleConfigCallHistoryMaxRecordsValue(value);

    }

    public static PbOptional<AnmMonitorModuleConfigCallHistoryMaxRecordsValue> fromInt(
        PbOptional<Integer> intValue
    ) {

        PbArguments.checkNotNull(intValue, "intValue");
        if (!intValue.isPresent()) {
            return PbOptional.empty();
        }
        // Delegates to the int overload, so a present but rejected value such as 500 also yields
        // empty.
        return fromInt(intValue.get());

    }

    public static PbOptional<AnmMonitorModuleConfigCallHistoryMaxRecordsValue> fromInt(
        int intValue
    ) {

        if (!isOk(intValue)) {
            return PbOptional.empty();
        }
        return PbOptional.of(valueOf(intValue));

    }


    /**
     * Accepts exactly 0 or anything from 10000 up: 0 and 10000 pass, while 1, 9999 and every
     * negative value fail.
     */
    public static boolean isOk(int value) {
        return (value >= 10000)
            || (value == 0);
    }


    private final int value;

    private AnmMonitorModuleConfigCallHistoryMaxRecordsValue(int value) {
        super();
        if (!isOk(value)) {
            throw new IllegalArgumentException("Invalid value: " + value);
        }
        this.value = value;
    }

    public boolean isZero() {
        return (this.value == 0);
    }

    public int intValue() {
        return this.value;
    }


    @Override
    public int hashCode() {
        // The value itself is the hash, which stays consistent with equals because both use only
        // this int.
        return this.value;
    }


    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnmMonitorModuleConfigCallHistoryMaxRecordsValue)) {
            return false;
        }
        final AnmMonitorModuleConfigCallHistoryMaxRecordsValue other =
            (AnmMonitorModuleConfigCallHistoryMaxRecordsValue)obj;

        if (this.value != other.value) {
            return false;
        }

        return true;

    }


    @Override
    public String toString() {
        return Integer.toString(this.value);
    }


    @Override
    public int compareTo(AnmMonitorModuleConfigCallHistoryMaxRecordsValue o) {
        return PbIntegers.compare(this.value, o.value);
    }

}
