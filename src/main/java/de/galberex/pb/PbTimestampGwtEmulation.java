package de.galberex.pb;

import de.galberex.pb.jna.PbJnaTimestampUtils;

/**
 * GWT emulation class for {@link PbTimestamp}.
 */
public final class PbTimestampGwtEmulation {

	/**
	 * The number of milliseconds of the timestamp (January 1, 1970 midnight UTC).
	 *
	 * @return The number of milliseconds of the timestamp (January 1, 1970 midnight UTC).
	 */
	public static long timestampNow() {
		// The time comes from the JNA timestamp helper, not System.currentTimeMillis.
		return PbJnaTimestampUtils.timestamp();
	}

	private PbTimestampGwtEmulation() {
	}
}
