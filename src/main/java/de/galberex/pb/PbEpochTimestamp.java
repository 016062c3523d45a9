package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.base.DateTime;

/**
 * Represents an epoch, an absolute timestamp.
 * <p>
 * An epoch is an optimized version of {@link PbDateTime}.
 */
public final class PbEpochTimestamp
{
    /**
     * Constant for minimum epoch value.
     */
    public static final PbEpochTimestamp MIN_VALUE = new PbEpochTimestamp(Long.MIN_VALUE);
    /**
     * Constant for maximum epoch value.
     */
    public static final PbEpochTimestamp MAX_VALUE = new PbEpochTimestamp(Long.MAX_VALUE);

    /**
     * Returns the current epoch timestamp.
     *
     * @return The current epoch timestamp's value.
     */
    public static long now()
    {
        // Milliseconds since the Unix epoch, read from the wall clock, so successive calls may go
        // backwards if the system clock is adjusted.
        return System.currentTimeMillis();
    }

    /**
     * Transforms a long type optional into an epoch timestamp type optional.
     *
     * @param value A long type optional.
     * @return An epoch timestamp type optional.
     */
    public static PbOptional<PbEpochTimestamp> fromLong(PbOptional<Long> value)
    {
        checkNotNull(value, "value");
        if (!value.isPresent())
        {
            return PbOptional.empty();
        }
        // Auto-unboxing of the Long; a present optional holding null would throw here.
        return PbOptional.of(newInstance(value.get()));
    }

    /**
     * Returns a new instance of {@link PbEpochTimestamp} with current time as its value.
     *
     * @return A new instance of {@link PbEpochTimestamp} with current time as its value.
     */
    public static PbEpochTimestamp newNowInstance()
    {
        return new PbEpochTimestamp(now());
    }

    /**
     * Returns a new instance of {@link PbEpochTimestamp}.
     *
     * @param value The epoch value.
     * @return A new instance of {@link PbEpochTimestamp}.
     */
    public static PbEpochTimestamp newInstance(long value)
    {
        return new PbEpochTimestamp(value);
    }

    /**
     * Returns a new instance of {@link PbEpochTimestamp} based on another {@link PbDateTime} instance.
     *
     * @param dateTime Another instance of {@link PbDateTime}.
     * @return A new instance of {@link PbEpochTimestamp}.
     */
    public static PbEpochTimestamp newInstance(DateTime dateTime)
    {
        checkNotNull(dateTime, "dateTime");
        return new PbEpochTimestamp(dateTime.getTimestamp());
    }

    private final long value;

    /**
     * Constructor.
     *
     * @param value The epoch value.
     */
    private PbEpochTimestamp(long value)
    {
        super();
        this.value = value;
    }

    /**
     * Returns the epoch value.
     *
     * @return The epoch value.
     */
    public long getValue()
    {
        return value;
    }

    /**
     * Returns a new instance of this {@link PbEpochTimestamp} with the added value of a given interval and this value.
     *
     * @param timeInterval A given interval.
     * @return A new instance of this {@link PbEpochTimestamp} with a new value.
     */
    public PbEpochTimestamp addInterval(PbTimeInterval timeInterval)
    {
        checkNotNull(timeInterval, "timeInterval");
        // Saturates instead of wrapping, so adding a huge interval to MAX_VALUE stays at MAX_VALUE
        // rather than turning negative.
        return new PbEpochTimestamp(PbLongs.addSaturating(value, timeInterval.getValue()));
    }

    /**
     * Returns a new instance of this {@link PbEpochTimestamp} with the subtracted value of a given interval from this
     * value.
     *
     * @param timeInterval A given interval.
     * @return A new instance of this {@link PbEpochTimestamp} with a new value.
     */
    public PbEpochTimestamp subtractInterval(PbTimeInterval timeInterval)
    {
        checkNotNull(timeInterval, "timeInterval");
        // Saturates at Long.MIN_VALUE on underflow instead of wrapping around to a large positive
        // value.
        return new PbEpochTimestamp(PbLongs.subSaturating(value, timeInterval.getValue()));
    }

    /**
     * Returns a new {@link PbDateTime} instance based on this {@link PbEpochTimestamp}.
     *
     * @return A new {@link PbDateTime} instance based on this {@link PbEpochTimestamp}.
     */
    public DateTime toDateTime()
    {
        return DateTime.newInstance(value);
    }

    /**
     * Returns the interval between a start timestamp and this as the end timestamp.
     *
     * @param startTimestamp A start timestamp.
     * @return The interval between a start timestamp and this as the end timestamp.
     */
    public PbTimeInterval intervalFromStartTimestamp(PbEpochTimestamp startTimestamp)
    {
        checkNotNull(startTimestamp, "startTimestamp");
        // Delegates so both directions share one clamping rule: a start after the end yields a
        // zero interval.
        return startTimestamp.intervalToEndTimestamp(this);
    }

    /**
     * Returns the interval between this as the start timestamp and a end timestamp.
     *
     * @param endTimestamp A end timestamp.
     * @return The interval between this as the start timestamp and a end timestamp.
     */
    public PbTimeInterval intervalToEndTimestamp(PbEpochTimestamp endTimestamp)
    {
        checkNotNull(endTimestamp, "endTimestamp");
        // An end before the start is clamped to zero, so intervals are never negative.
        if (endTimestamp.getValue() < value)
        {
            return PbTimeInterval.newInstance(0);
        }
        else if (!PbLongs.isSubOk(endTimestamp.getValue(), value))
        {
            return PbTimeInterval.newInstance(Long.MAX_VALUE);
        }
        return PbTimeInterval.newInstance(endTimestamp.getValue() - value);
    }

    /**
     * Returns the interval between 'now' as the start timestamp and this {@link PbEpochTimestamp} as the end timestamp.
     *
     * @return The interval between 'now' as the start timestamp and this {@link PbEpochTimestamp} as the end timestamp.
     */
    public PbTimeInterval intervalFromNow()
    {
        // Yields zero once this timestamp lies in the past, since now is taken as the start.
        return intervalFromStartTimestamp(newNowInstance());
    }

    /**
     * Returns the interval between this {@link PbEpochTimestamp} as the start timestamp and 'now' as the end timestamp.
     *
     * @return The interval between this {@link PbEpochTimestamp} as the start timestamp and 'now' as the end timestamp.
     */
    public PbTimeInterval intervalToNow()
    {
        // Yields zero while this timestamp lies in the future.
        return intervalToEndTimestamp(newNowInstance());
    }

    @Override
    public int hashCode()
    {
        // Same fold of the high and low 32 bits as Long.hashCode, so equal values give equal
        // hashes.
        return (int)(value ^ (value >>> 32));
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof PbEpochTimestamp))
        {
            return false;
        }
        PbEpochTimestamp other = (PbEpochTimestamp) obj;
        if (value != other.value)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns this {@link PbEpochTimestamp}'s value as a string.
     * 
     * @return String representation of this this {@link PbEpochTimestamp}.
     */
    public String toString()
    {
        return Long.toString(value);
    }
}
