/*
 * Holds one timestamped measurement of a system resource history. Equality and hashing cover both
 * the date and the value.
 */
package de.galberex.anfe.system_resource_status_history;

import de.galberex.base.DateTime;
import de.galberex.pb.PbArguments;

/**
 * One point of a system resource history chart: a value measured at a date and time. Immutable.
 */
public final class HistoryPoint {

    public static HistoryPoint newInstance(final DateTime dateTime, final double value) {
        return new HistoryPoint(dateTime, value);
    }

    private final DateTime dateTime;
    private final double value;

    private HistoryPoint(final DateTime dateTime, final double value) {
        // A null date is rejected here, so hashCode, equals and toString use dateTime without null
        // checks.
        PbArguments.checkNotNull(dateTime, "dateTime");

        this.dateTime = dateTime;
        this.value = value;
    }

    public DateTime getDateTime() {
        return this.dateTime;
    }

    public double getValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.dateTime.hashCode();
        // Double.hashCode pairs with the Double.compare used in equals. NaN equals NaN and 0.0
        // differs from -0.0 in both, so equal points always hash alike.
        result = prime * result + Double.hashCode(this.value);
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HistoryPoint)) {
            return false;
        }
        final HistoryPoint other = (HistoryPoint) obj;
        return this.dateTime.equals(other.dateTime) && Double.compare(this.value, other.value) == 0;
    }

    @Override
    public String toString() {
        return this.dateTime + ": " + this.value;
    }
}
