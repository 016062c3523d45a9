/*
 * Wraps a timeout granularity limited to 1..10,000, handing out shared instances for 1..255 from a
 * cache built at class load and fresh instances above that. valueOf lets the constructor throw on
 * invalid input, while fromInt checks isOk first and returns an empty optional instead. Equality,
 * hashing and ordering all use the integer, so a cached and a fresh instance with the same value
 * are interchangeable.
 */
package de.galberex.xzwo.rtp;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

public final class RtpOptionTimeoutGranularity implements Comparable<RtpOptionTimeoutGranularity> {

	/**
	 * Holds 0xFF = 255 entries, slot i holding value i + 1, so value 1 sits in slot 0 and 255 in
	 * slot 254.
	 */
	private static final RtpOptionTimeoutGranularity[] CACHE = new RtpOptionTimeoutGranularity[0xFF];

	static {
		for (int i = 0; i < CACHE.length; i++) {
			CACHE[i] = new RtpOptionTimeoutGranularity(i + 1);
		}
	}

	public static RtpOptionTimeoutGranularity valueOf(int timeoutGranularity) {
		// Example: valueOf(5) returns CACHE[4]; valueOf(300) fails this test and builds a new
		// instance; valueOf(0) or valueOf(10_001) also reaches the constructor, which throws.
		if (0 < timeoutGranularity && timeoutGranularity <= CACHE.length) {
			return CACHE[timeoutGranularity - 1];
		}
		return new RtpOptionTimeoutGranularity(timeoutGranularity);
	}

	public static PbOptional<RtpOptionTimeoutGranularity> fromInt(PbOptional<Integer> intValue) {
		PbArguments.checkNotNull(intValue, "intValue");
		if (!intValue.isPresent()) {
			return PbOptional.empty();
		}
		return fromInt( intValue.get() );
	}

	public static PbOptional<RtpOptionTimeoutGranularity> fromInt(int intValue) {
		if (!isOk(intValue)) {
			return PbOptional.empty();
		}
		return PbOptional.of( valueOf(intValue) );
	}

	public static boolean isOk(int timeoutGranularity){
		return 0<timeoutGranularity && timeoutGranularity <=10_000;
	}

	private final int value;

	private RtpOptionTimeoutGranularity(int timeoutGranularity) {
		if (!isOk(timeoutGranularity)) {
			throw new IllegalArgumentException("Invalid timeoutGranularity: " + timeoutGranularity);
		}
		this.value = timeoutGranularity;
	}

	public boolean isOne() {
		return value==1;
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
		if (this == obj)
			return true;
		if (!(obj instanceof RtpOptionTimeoutGranularity))
			return false;
		RtpOptionTimeoutGranularity other = (RtpOptionTimeoutGranularity) obj;
		if (value != other.value)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}

	@Override
	public int compareTo(RtpOptionTimeoutGranularity o) {
		return PbIntegers.compare(value, o.value);
	}

}
