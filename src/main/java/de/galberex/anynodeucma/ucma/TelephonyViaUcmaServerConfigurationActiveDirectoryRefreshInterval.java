/*
 * Holds an int count that must be 0 or at least 5; isZero reports the 0 case. valueOf and the
 * constructor throw on any other count, while both fromInt methods return an empty optional for an
 * absent or invalid value instead. Equality, hash and ordering all use the int alone.
 */
package de.galberex.anynodeucma.ucma;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

public final class TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval implements
		Comparable<TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval> {

	public static TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval valueOf(int count) {
		return new TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval(count);
	}

	public static PbOptional<TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval> fromInt(
			PbOptional<Integer> intValue) {
		PbArguments.checkNotNull(intValue, "intValue");
		if (!intValue.isPresent()) {
			return PbOptional.empty();
		}
		return fromInt(intValue.get());
	}

	/**
	 * For example, fromInt(3) gives empty, whereas fromInt(0) and fromInt(5) each give a value.
	 */
	public static PbOptional<TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval> fromInt(int intValue) {
		if (!isOk(intValue)) {
			return PbOptional.empty();
		}
		return PbOptional.of(valueOf(intValue));
	}

	/**
	 * Counts 1 to 4 and every negative count fail both tests and are rejected.
	 */
	public static boolean isOk(int count) {
		return count == 0 || count >= 5;
	}

	private final int value;

	/**
	 * An invalid count raises IllegalArgumentException, so 3 gives the message "Invalid count: 3".
	 */
	private TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval(int count) {
		if (!isOk(count)) {
			throw new IllegalArgumentException("Invalid count: " + count);
		}
		value = count;
	}

	public boolean isZero() {
		return value == 0;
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
		if (!(obj instanceof TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval)) {
			return false;
		}
		TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval other = (TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval) obj;
		if (value != other.value) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}

	/**
	 * Orders by the numeric count, so the zero interval sorts before every nonzero one.
	 */
	@Override
	public int compareTo(TelephonyViaUcmaServerConfigurationActiveDirectoryRefreshInterval o) {
		return PbIntegers.compare(value, o.value);
	}
}
