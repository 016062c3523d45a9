/*
 * An immutable point in time held as a long. Equality, hashing and toString use only that value.
 * Adding and subtracting a TimeInterval returns a new instance through the Longs saturating
 * helpers. Intervals between two timestamps are never negative and are capped at Long.MAX_VALUE;
 * the "now" variants compare against a timestamp from TimestampGwtEmulation.getNow().
 */
package de.galberex.base;

public final class EpochTimestamp
{
    public static final EpochTimestamp MIN_VALUE = new EpochTimestamp(Long.MIN_VALUE);

    public static final EpochTimestamp MAX_VALUE = new EpochTimestamp(Long.MAX_VALUE);

    public static long now()
    {
        // Returns System.currentTimeMillis directly as a raw long; newNowInstance takes its value
        // from TimestampGwtEmulation instead.
        return System.currentTimeMillis();
    }

    public static Optional<EpochTimestamp> fromLong(
            final Optional<Long> value)
    {
        Arguments.checkNotNull(value, "value");

        if (!value.isPresent())
        {
            return Optional.empty();
        }
        else
        {
            return Optional.of(newInstance(value.get()));
        }
    }

    public static EpochTimestamp newNowInstance()
    {
        return new EpochTimestamp(TimestampGwtEmulation.getNow());
    }

    public static EpochTimestamp newInstance(
            final long value)
    {
        return new EpochTimestamp(value);
    }

    public static EpochTimestamp newInstance(
            final DateTime dateTime)
    {
        Arguments.checkNotNull(dateTime, "dateTime");

        return new EpochTimestamp(dateTime.getTimestamp());
    }

    private final long value;

    private EpochTimestamp(
            final long value)
    {
        this.value = value;
    }

    public long getValue()
    {
        return value;
    }

    public EpochTimestamp addInterval(
            final TimeInterval timeInterval)
    {
        Arguments.checkNotNull(timeInterval, "timeInterval");

        return new EpochTimestamp(Longs.addSaturating(value, timeInterval.getValue()));
    }

    public EpochTimestamp subtractInterval(
            final TimeInterval timeInterval)
    {
        Arguments.checkNotNull(timeInterval, "timeInterval");

        return new EpochTimestamp(Longs.subSaturating(value, timeInterval.getValue()));
    }

    public DateTime toDateTime()
    {
        return DateTime.newInstance(value);
    }

    public TimeInterval intervalFromStartTimestamp(
            final EpochTimestamp startTimestamp)
    {
        Arguments.checkNotNull(startTimestamp, "startTimestamp");

        // The roles are swapped so that a single method holds the clamping rules: the interval
        // runs from startTimestamp to this.
        return startTimestamp.intervalToEndTimestamp(this);
    }

    public TimeInterval intervalToEndTimestamp(
            final EpochTimestamp endTimestamp)
    {
        Arguments.checkNotNull(endTimestamp, "endTimestamp");

        // An end before the start gives 0 rather than a negative interval; for example start 1000
        // and end 400 gives 0.
        if (endTimestamp.getValue() < value)
        {
            return TimeInterval.newInstance(0L);
        }
        else
        {
            // Here end is at least start, so the true difference is non-negative. When
            // Longs.isSubOk rejects the subtraction, the result is capped at Long.MAX_VALUE
            // instead of wrapping: start Long.MIN_VALUE and end 1 differ by 2^63, which no long
            // can hold.
            if (!Longs.isSubOk(endTimestamp.getValue(), value))
            {
                return TimeInterval.newInstance(Long.MAX_VALUE);
            }

            return TimeInterval.newInstance(endTimestamp.getValue() - value);
        }
    }

    public TimeInterval intervalFromNow()
    {
        // Measures from now to this timestamp, so the interval is positive only while this
        // timestamp lies in the future.
        return intervalFromStartTimestamp(newNowInstance());
    }

    public TimeInterval intervalToNow()
    {
        // Measures from this timestamp to now, so the result is the time elapsed, or 0 if this
        // timestamp is still in the future.
        return intervalToEndTimestamp(newNowInstance());
    }

    @Override
    public int hashCode()
    {
        // Folds the high and low 32 bits together, the same way Long.hashCode does, so equal
        // values hash alike.
        return (int) (value ^ (value >>> 32));
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof EpochTimestamp))
        {
            return false;
        }
        final EpochTimestamp other = (EpochTimestamp) obj;
        if (value != other.value)
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return Long.toString(value);
    }
}
