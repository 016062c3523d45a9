package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

/**
 * A timestamp.
 *
 * The timestamp is measured in milliseconds relative to an arbitrary origin of the running environment, so the absolute value has no meaning
 * outside of it. Conversions from and to epoch time use a synchronization point taken once when this class is initialized.
 *
 * Interval calculations saturate: an end timestamp before the start yields an empty interval, an interval too large for a long yields
 * {@link Long#MAX_VALUE}.
 */
public final class PbTimestamp
{

	public static final PbTimestamp MIN_VALUE = new PbTimestamp(Long.MIN_VALUE);

	public static final PbTimestamp MAX_VALUE = new PbTimestamp(Long.MAX_VALUE);

	/**
	 * SYNC_TIMESTAMP_LONG and SYNC_TIME_MILLIS are read one after the other, so together they pair
	 * the monotonic clock with wall-clock time. Every epoch conversion is relative to this pair
	 * and is only as accurate as the gap between the two reads.
	 */
	public static final long SYNC_TIMESTAMP_LONG = PbTimestampGwtEmulation.getNow();

	public static final long SYNC_TIME_MILLIS = System.currentTimeMillis();

	public static final PbTimestamp SYNC_TIMESTAMP = new PbTimestamp(SYNC_TIMESTAMP_LONG);

	public static final PbDateTime SYNC_DATE_TIME = PbDateTime.newInstance(SYNC_TIME_MILLIS);

	private final long value;

	public static long now()
	{
		return PbTimestampGwtEmulation.getNow();
	}

	public static PbTimestamp newNowInstance()
	{
		return new PbTimestamp(PbTimestampGwtEmulation.getNow());
	}

	/**
	 * Maps a wall-clock time onto the monotonic scale. Example: 5000 ms after SYNC_TIME_MILLIS
	 * maps to SYNC_TIMESTAMP_LONG + 5000.
	 */
	public static PbTimestamp newInstance(PbDateTime dateTime)
	{
		checkNotNull(dateTime, "dateTime");

		long timeMillis = dateTime.getTimestamp();

		// Saturating arithmetic clamps extreme dates, such as those near MIN_VALUE or MAX_VALUE,
		// instead of letting them wrap around.
		long interval = PbLongs.subSaturating(timeMillis, SYNC_TIME_MILLIS);

		long timestamp = PbLongs.addSaturating(SYNC_TIMESTAMP_LONG, interval);

		return new PbTimestamp(timestamp);
	}

	private PbTimestamp(long value)
	{
		super();

		this.value = value;
	}

	public long getValue()
	{
		return value;
	}

	/**
	 * Inverse of newInstance(PbDateTime); it saturates the same way.
	 */
	public long toEpoch()
	{
		long interval = PbLongs.subSaturating(value, SYNC_TIMESTAMP_LONG);

		return PbLongs.addSaturating(SYNC_TIME_MILLIS, interval);
	}

	public PbTimestamp addInterval(PbTimeInterval timeInterval)
	{
		checkNotNull(timeInterval, "timeInterval");

		return new PbTimestamp(PbLongs.addSaturating(value, timeInterval.getValue()));
	}

	public PbTimestamp subtractInterval(PbTimeInterval timeInterval)
	{
		checkNotNull(timeInterval, "timeInterval");

		return new PbTimestamp(PbLongs.subSaturating(value, timeInterval.getValue()));
	}

	public PbDateTime toDateTime()
	{
		long interval = PbLongs.subSaturating(value, SYNC_TIMESTAMP_LONG);

		long timeMillis = PbLongs.addSaturating(SYNC_TIME_MILLIS, interval);

		return PbDateTime.newInstance(timeMillis);
	}

	/**
	 * Interval from the given start to this timestamp; it is 0 when this timestamp lies before the
	 * start.
	 */
	public PbTimeInterval intervalFromStartTimestamp(PbTimestamp startTimestamp)
	{
		checkNotNull(startTimestamp, "startTimestamp");

		return startTimestamp.intervalToEndTimestamp(this);
	}

	public PbTimeInterval intervalToEndTimestamp(PbTimestamp endTimestamp)
	{
		checkNotNull(endTimestamp, "endTimestamp");

		if (endTimestamp.getValue() < value)
		{
			// End before start: clamp to an empty interval.
			return PbTimeInterval.newInstance(0L);
		}

		// Needed even with end >= start, because MAX_VALUE minus MIN_VALUE overflows.
		if (!PbLongs.isSubOk(endTimestamp.getValue(), value))
		{
			// Interval does not fit into a long: saturate.
			return PbTimeInterval.newInstance(Long.MAX_VALUE);
		}

		return PbTimeInterval.newInstance(endTimestamp.getValue() - value);
	}

	public PbTimeInterval intervalFromNow()
	{
		return intervalFromStartTimestamp(newNowInstance());
	}

	public PbTimeInterval intervalToNow()
	{
		return intervalToEndTimestamp(newNowInstance());
	}

	@Override
	public int hashCode()
	{
		return (int) (value ^ (value >>> 32));
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (!(obj instanceof PbTimestamp))
		{
			return false;
		}

		PbTimestamp other = (PbTimestamp) obj;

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
