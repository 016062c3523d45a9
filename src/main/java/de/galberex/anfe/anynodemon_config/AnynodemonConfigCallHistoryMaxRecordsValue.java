/*
 * Wraps an int limit on call-history records that is valid only at 10,000 or above. valueOf and
 * the constructor throw on a smaller number, while both fromInt overloads return an empty optional
 * instead. Equality, hash code and ordering all depend only on the wrapped int.
 */
package de.galberex.anfe.anynodemon_config;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

public final class AnynodemonConfigCallHistoryMaxRecordsValue
        implements Comparable<AnynodemonConfigCallHistoryMaxRecordsValue> {

    private final int value;

    /**
     * Throws IllegalArgumentException from the constructor for invalid input, for example
     * valueOf(9999); use fromInt to get an empty result instead.
     */
    public static AnynodemonConfigCallHistoryMaxRecordsValue valueOf(int value) {
        return new AnynodemonConfigCallHistoryMaxRecordsValue(value);
    }

    public static PbOptional<AnynodemonConfigCallHistoryMaxRecordsValue> fromInt(
            PbOptional<Integer> intValue) {
        PbArguments.checkNotNull(intValue, "intValue");
        // An absent input maps to empty; a present one goes through the int overload, so 9999 also
        // gives empty and 10000 gives a value.
        if (!intValue.isPresent()) {
            return PbOptional.empty();
        }
        return fromInt(intValue.get());
    }

    public static PbOptional<AnynodemonConfigCallHistoryMaxRecordsValue> fromInt(int intValue) {
        if (!isOk(intValue)) {
            return PbOptional.empty();
        }
        return PbOptional.of(valueOf(intValue));
    }

    public static boolean isOk(int value) {
        // Only a lower bound is checked: 10000 and Integer.MAX_VALUE pass, and 9999, 0 and
        // negative numbers fail.
        return 10_000 <= value;
    }

    private AnynodemonConfigCallHistoryMaxRecordsValue(int value) {
        if (!isOk(value)) {
            throw new IllegalArgumentException("Invalid value: " + value);
        }
        this.value = value;
    }

    public int intValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        // The wrapped int itself is the hash, which stays consistent with equals comparing that
        // int.
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof AnynodemonConfigCallHistoryMaxRecordsValue))
            return false;
        AnynodemonConfigCallHistoryMaxRecordsValue other = (AnynodemonConfigCallHistoryMaxRecordsValue) obj;
        if (this.value != other.value)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return Integer.toString(this.value);
    }

    @Override
    public int compareTo(AnynodemonConfigCallHistoryMaxRecordsValue o) {
        // Orders by the wrapped int, for example 10000 before 20000; a null argument fails when
        // o.value is read.
        return PbIntegers.compare(this.value, o.value);
    }

}
