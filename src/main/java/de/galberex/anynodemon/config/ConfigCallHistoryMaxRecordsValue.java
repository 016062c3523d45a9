package de.galberex.anynodemon.config;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

/**
 * Maximum number of call history records; 0 or any value of at least 10000 is valid, and values
 * from 1 to 9999 are rejected.
 */
public final class ConfigCallHistoryMaxRecordsValue implements Comparable<ConfigCallHistoryMaxRecordsValue> {

	public static ConfigCallHistoryMaxRecordsValue valueOf(int value) {
		return new ConfigCallHistoryMaxRecordsValue(value);
	}

	/**
	 * If the given Optional is not present, then an empty Optional will be returned. Otherwise, the {@link Integer}
	 * value must be a valid ConfigCallHistoryMaxRecordsValue value: must be 0 or >= 10000.
	 */
	public static PbOptional<ConfigCallHistoryMaxRecordsValue> fromInt(PbOptional<Integer> intValue) {
		PbArguments.checkNotNull(intValue, "intValue");

		if (!intValue.isPresent()) {
			return PbOptional.empty();
		}

		return fromInt(intValue.get().intValue());
	}

	/**
	 * Must be 0 or >= 10000.
	 */
	public static PbOptional<ConfigCallHistoryMaxRecordsValue> fromInt(int intValue) {
		if (!isOk(intValue)) {
			return PbOptional.empty();
		}

		return PbOptional.of(valueOf(intValue));
	}

	/**
	 * Must be 0 or >= 10000.
	 */
	public static boolean isOk(int value) {
		// Example: 0 and 10000 pass, 9999 and -1 fail. Presumably 0 marks the setting as off or
		// unlimited, since isZero exposes it separately.
		return (value >= 10000) || (value == 0);
	}

	private final int value;

	private ConfigCallHistoryMaxRecordsValue(int value) {
		// valueOf reaches this check directly and throws for an invalid value; fromInt checks
		// first and returns an empty Optional instead.
		if (!isOk(value)) {
			throw new IllegalArgumentException("Invalid value: " + value);
		}

		this.value = value;
	}

	/**
	 * If true, then this {@link ConfigCallHistoryMaxRecordsValue} instance represents the value zero.
	 */
	public boolean isZero() {
		return (value == 0);
	}

	public int intValue() {
		return value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ConfigCallHistoryMaxRecordsValue)) {
			return false;
		}

		ConfigCallHistoryMaxRecordsValue other = (ConfigCallHistoryMaxRecordsValue) obj;
		if (value != other.value) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}

	@Override
	public int compareTo(ConfigCallHistoryMaxRecordsValue o) {
		return PbIntegers.compare(value, o.value);
	}
}
