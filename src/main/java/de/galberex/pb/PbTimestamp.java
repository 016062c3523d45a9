package de.galberex.pb;

/**
 * Immutable timestamp.<br/>
 * The {@link #now()} function is used to get the current timestamp value.
 */
public final class PbTimestamp implements Comparable<PbTimestamp> {

	/**
	 * The lowest possible time stamp value.
	 */
	public static final PbTimestamp MIN_VALUE = new PbTimestamp(Long.MIN_VALUE);

	/**
	 * The highest possible time stamp value.
	 */
	public static final PbTimestamp MAX_VALUE = new PbTimestamp(Long.MAX_VALUE);

	/**
	 * The default instance of a timestamp.
	 */
	public static final PbTimestamp DEFAULT_INSTANCE = MIN_VALUE;

	/**
	 * Retrieve the default instance of a timestamp.
	 *
	 * @return The default instance of a timestamp.
	 */
	public static PbTimestamp getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * The number of milliseconds of the timestamp (January 1, 1970 midnight UTC).
	 *
	 * @return The number of milliseconds of the timestamp (January 1, 1970 midnight UTC).
	 */
	public static long now() {
		// Read through the emulation class, which supplies the actual clock source.
		return PbTimestampGwtEmulation.timestampNow();
	}

	/**
	 * Restore a timestamp from optional long value.
	 *
	 * @param value A possible value to convert to a timestamp.
	 * @return An optional containing a timestamp if the long value is present.
	 * @throws NullPointerException If value is null.
	 */
	public static PbOptional<PbTimestamp> fromLong(PbOptional<Long> value) {
		if (!value.isPresent()) {
			return PbOptional.empty();
		}

		return PbOptional.of(PbTimestamp.newInstance(value.get()));
	}

	/**
	 * Create timestamp from milliseconds since start of 01.01.1970.
	 *
	 * @param timestamp The number of milliseconds since start of 01.01.1970 to create the timestamp from.
	 * @return A timestamp instance.
	 */
	public static PbTimestamp newInstance(long timestamp) {
		return new PbTimestamp(timestamp);
	}

	/**
	 * Create timestamp from milliseconds since start of 01.01.1970.
	 * The default initial value is the current system time.
	 *
	 * @return A timestamp instance.
	 */
	public static PbTimestamp newInstanceNow() {
		return PbTimestamp.newInstance(PbTimestampGwtEmulation.timestampNow());
	}

	private final long value;

	private PbTimestamp(long value) {
		this.value = value;
	}

	/**
	 * Get the raw timestamp value (number of milliseconds since start of 01.01.1970).
	 *
	 * @return The timestamp value containing the number of milliseconds since start of 01.01.1970.
	 */
	public long getValue() {
		return value;
	}

	/**
	 * Retrieve the new timestamp instance that is calculated by adding an interval.
	 * The result is saturating the max value limit of long.
	 *
	 * @param timeInterval Time interval to add to this timestamp.
	 * @return The time stamp instance after the time interval was added.
	 */
	public PbTimestamp addInterval(PbTimeInterval timeInterval) {
		PbArguments.checkNotNull(timeInterval, "timeInterval");
		return new PbTimestamp(PbLongs.addSaturating(value, timeInterval.getValue()));
	}

	/**
	 * Retrieve the new timestamp instance that is calculated by subtracting an interval.
	 * The result is saturating the min value limit of long.
	 *
	 * @param timeInterval Time interval to subtract to this timestamp.
	 * @return The time stamp instance after the time interval was subtracted.
	 */
	public PbTimestamp subtractInterval(PbTimeInterval timeInterval) {
		PbArguments.checkNotNull(timeInterval, "timeInterval");
		return new PbTimestamp(PbLongs.subSaturating(value, timeInterval.getValue()));
	}

	/**
	 * Retrieve the interval between a start timestamp and this timestamp.
	 *
	 * @param startTimestamp The timestamp to calculate the time interval from.
	 * @return The calculated time interval.
	 * If the end timestamp is bypassing the start timestamp the resulting time interval is saturating the min value limit of 0.
	 */
	public PbTimeInterval intervalFromStartTimestamp(PbTimestamp startTimestamp) {
		PbArguments.checkNotNull(startTimestamp, "startTimestamp");
		return startTimestamp.intervalToEndTimestamp(this);
	}

	/**
	 * Retrieve the interval between this timestamp and an end timestamp.
	 *
	 * @param endTimestamp The end timestamp as end of interval.
	 * @return The calculated time interval.
	 * If the end timestamp is bypassing the start timestamp the resulting time interval is saturating the min value limit of 0.
	 */
	public PbTimeInterval intervalToEndTimestamp(PbTimestamp endTimestamp) {
		PbArguments.checkNotNull(endTimestamp, "endTimestamp");
		// A negative span is clamped to 0 instead of returning a negative interval.
		if (endTimestamp.getValue() < value) {
			return PbTimeInterval.newInstance(0);
		}

		// Here end is at least start, but the difference can still overflow, e.g. MAX_VALUE -
		// MIN_VALUE, so it saturates to Long.MAX_VALUE.
		if (!PbLongs.isSubOk(endTimestamp.getValue(), value)) {
			return PbTimeInterval.newInstance(Long.MAX_VALUE);
		}

		return PbTimeInterval.newInstance(endTimestamp.getValue() - value);
	}

	/**
	 * Retrieve the interval from the current system time to this timestamp.
	 *
	 * @return The calculated time interval.
	 * If the current timestamp is bypassing this timestamp the resulting time interval is saturating the min value limit of 0.
	 */
	public PbTimeInterval intervalFromNow() {
		// Start is the current time, so a timestamp in the past gives 0.
		return intervalFromStartTimestamp(PbTimestamp.newInstanceNow());
	}

	/**
	 * Retrieve the interval from this timestamp to the current system time.
	 *
	 * @return The calculated time interval.
	 * If this timestamp is bypassing the current timestamp the resulting time interval is saturating the min value limit of 0.
	 */
	public PbTimeInterval intervalToNow() {
		return intervalToEndTimestamp(PbTimestamp.newInstanceNow());
	}

	@Override
	public int hashCode() {
		return PbLongs.hashCode(value);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbTimestamp)) {
			return false;
		}
		PbTimestamp other = (PbTimestamp) obj;
		if (value != other.value) {
			return false;
		}
		return true;
	}

	/**
	 * Retrieve the value string of the timestamp.
	 *
	 * @return The timestamp value as string.
	 */
	@Override
	public String toString() {
		return Long.toString(value);
	}

	@Override
	public int compareTo(PbTimestamp o) {
		// Ordering is by raw millisecond value, consistent with equals.
		return PbLongs.compare(value, o.value);
	}
}
