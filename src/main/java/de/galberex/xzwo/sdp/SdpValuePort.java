/*
 * Holds a non-negative int port. valueOf hands out one shared instance for each port from 0 to 99
 * and creates new objects for larger ones, so == identity holds only in that range and comparisons
 * need equals. fromInt returns empty for negative input instead of throwing.
 */
package de.galberex.xzwo.sdp;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

/**
 * Port value.
 * 
 */
public final class SdpValuePort implements Comparable<SdpValuePort> {
	/**
	 * Filled once in the static block below; its length sets the cached range, 0 to 99.
	 */
	private static final SdpValuePort[] CACHE = new SdpValuePort[100];
	static {
		for (int i = 0; i < CACHE.length; ++i) {
			CACHE[i] = new SdpValuePort(i);
		}
	}

	private final int value;

	public static SdpValuePort valueOf(final int port) {
		// A negative port skips the cache and reaches the constructor, which throws
		// IllegalArgumentException.
		if (0 <= port && port < CACHE.length)
			return CACHE[port];
		else
			return new SdpValuePort(port);
	}

	public static PbOptional<SdpValuePort> fromInt(
			final PbOptional<Integer> port) {
		checkNotNull(port, "port");

		if (!port.isPresent())
			return PbOptional.empty();

		return fromInt(port.get());
	}

	public static PbOptional<SdpValuePort> fromInt(final int port) {
		if (!isOk(port))
			return PbOptional.empty();

		return PbOptional.of(valueOf(port));
	}

	public static boolean isOk(final int port) {
		return port >= 0;
	}

	private SdpValuePort(final int port) {
		checkOk(port);

		this.value = port;
	}

	public int intValue() {
		return this.value;
	}

	@Override
	public int hashCode() {
		return value;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof SdpValuePort))
			return false;
		final SdpValuePort other = (SdpValuePort) obj;

		if (this.value != other.value)
			return false;

		return true;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}

	@Override
	public int compareTo(final SdpValuePort o) {
		// Orders by numeric value, so 9 sorts before 10.
		return PbIntegers.compare(value, o.value);
	}

	private void checkOk(final int port) {
		if (!isOk(port))
			throw new IllegalArgumentException("Invalid SDP session port: "
					+ port);
	}
}
