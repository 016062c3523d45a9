package de.galberex.pb;

import java.util.concurrent.TimeUnit;

/**
 * Immutable time interval.
 */
public final class PbTimeInterval {

	/**
	 * Restore time interval from optional long value.
	 *
	 * @param value A possible value to convert to a time interval.
	 * @return An optional containing a time interval if the long value is present.
	 * @throws NullPointerException If value is null.
	 */
	public static PbOptional<PbTimeInterval> fromLong(PbOptional<Long> value) {
		// A null value throws NullPointerException here; an absent value gives an empty optional.
		if (!value.isPresent()) {
			return PbOptional.empty();
		}

		return PbOptional.of(PbTimeInterval.newInstance(value.get()));
	}

	/**
	 * Create a new time interval from a delay and corresponding time unit.
	 *
	 * @param delay The delay to use for the interval.
	 * @param unit The time unit to specify the unit of the delay.
	 * @return The time interval instance.
	 */
	public static PbTimeInterval newInstance(long delay, TimeUnit unit) {
		PbArguments.checkNotNull(unit, "unit");
		// TimeUnit.toMillis saturates at Long.MIN_VALUE or Long.MAX_VALUE on overflow; for
		// example, 3 SECONDS gives 3000.
		return new PbTimeInterval(unit.toMillis(delay));
	}

	/**
	 * Create a new time interval from milliseconds.
	 *
	 * @param value The number of milliseconds.
	 * @return The time interval instance.
	 */
	public static PbTimeInterval newInstance(long value) {
		return new PbTimeInterval(value);
	}

	/**
	 * Milliseconds; may be negative, because neither factory nor subtract prevents it.
	 */
	private final long value;

	private PbTimeInterval(long value) {
		this.value = value;
	}

	/**
	 * Retrieve the time interval value in milliseconds.
	 *
	 * @return The time interval value in milliseconds.
	 */
	public long getValue() {
		return value;
	}

	/**
	 * Add another time interval to this time interval.
	 *
	 * @param timeInterval Time interval to add to this time interval.
	 * @return The sum of this and the added time interval.
	 * The result is saturating the max value limit of long.
	 * @throws NullPointerException If timeInterval is null.
	 */
	public PbTimeInterval add(PbTimeInterval timeInterval) {
		// A null argument throws NullPointerException from getValue(), without a named argument
		// check.
		return PbTimeInterval.newInstance(PbLongs.addSaturating(value, timeInterval.getValue()));
	}

	/**
	 * Subtract another time interval from this time interval.
	 *
	 * @param timeInterval Time interval to subtract from this time interval.
	 * @return This interval without the subtracted time interval.
	 * The result is saturating the min value limit of long.
	 * @throws NullPointerException If timeInterval is null.
	 */
	public PbTimeInterval subtract(PbTimeInterval timeInterval) {
		return PbTimeInterval.newInstance(PbLongs.subSaturating(value, timeInterval.getValue()));
	}

	@Override
	public int hashCode() {
		// Same folding of the high and low 32 bits as Long.hashCode.
		return (int) (value ^ (value >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbTimeInterval)) {
			return false;
		}
		PbTimeInterval other = (PbTimeInterval) obj;
		if (value != other.value) {
			return false;
		}
		return true;
	}

	/**
	 * Convert the time interval to a string.
	 *
	 * @return The time interval as string containing the number of milliseconds.
	 */
	@Override
	public String toString() {
		return Long.toString(value);
	}
}
