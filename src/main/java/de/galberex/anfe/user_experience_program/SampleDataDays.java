package de.galberex.anfe.user_experience_program;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

/**
 * Sample data days.
 *
 */
public final class SampleDataDays implements Comparable<SampleDataDays>
{
	/**
	 * The instances.
	 */
	private static final SampleDataDays[] INSTANCES;
	static {
		// Fourteen cached instances cover the valid range 1 to 14; index is days minus one.
		INSTANCES = new SampleDataDays[14];
		for (int i = 0; i < INSTANCES.length; i++) {
			INSTANCES[i] = new SampleDataDays(i + 1);
		}
	}

	/**
	 * Gets value of sample data days.
	 *
	 * @param days the integer value
	 * @return the instance
	 */
	public static SampleDataDays valueOf(int days)
	{
		if (!isOk(days)) {
			throw new IllegalArgumentException("Invalid days: " + days);
		}

		// Example: days 3 maps to INSTANCES[2], whose value is 3.
		return INSTANCES[days - 1];
	}

	/**
	 * @see #fromInt(int)
	 */
	public static PbOptional<SampleDataDays> fromInt(PbOptional<Integer> intValue)
	{
		PbArguments.checkNotNull(intValue, "intValue");

		if (!intValue.isPresent()) {
			return PbOptional.empty();
		}

		// Unlike valueOf, out-of-range values yield empty instead of throwing.
		return fromInt(intValue.get());
	}

	/**
	 * Gets value of sample data days.
	 *
	 * @param intValue the integer value
	 * @return the instance
	 */
	public static PbOptional<SampleDataDays> fromInt(int intValue)
	{
		if (!isOk(intValue)) {
			return PbOptional.empty();
		}

		return PbOptional.of(valueOf(intValue));
	}

	/**
	 * Determines whether is ok.
	 *
	 * @param days the days
	 * @return <code>true</code> if is ok, otherwise <code>false</code>
	 */
	public static boolean isOk(int days)
	{
		// Zero and negative values are rejected; the upper bound follows the cache size.
		return 0 < days && days <= INSTANCES.length;
	}

	/**
	 * The value.
	 */
	private final int value;

	/**
	 * Regular object constructor.
	 *
	 * @param increment the increment
	 */
	private SampleDataDays(int increment)
	{
		value = increment;
	}

	/**
	 * @see #value
	 */
	public int intValue()
	{
		return value;
	}

	@Override
	public int hashCode()
	{
		// Equal values always map to the same cached instance, so value alone is a consistent
		// hash.
		return value;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof SampleDataDays)) {
			return false;
		}

		final SampleDataDays other = (SampleDataDays)obj;
		if (value != other.value) {
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		return Integer.toString(value);
	}

	@Override
	public int compareTo(SampleDataDays o)
	{
		return PbIntegers.compare(value, o.value);
	}
}
