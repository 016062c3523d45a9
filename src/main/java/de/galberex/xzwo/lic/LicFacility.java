/*
 * Pairs a facility name with a positive count as an immutable value that compares and sorts by
 * name, then by count. The constructor enforces both rules and throws IllegalArgumentException
 * when either fails. isNameOk and isValueOk expose the same checks, so readers of stored data can
 * filter before creating an instance. The NAME_ constants list known facility names.
 */
package de.galberex.xzwo.lic;

import de.galberex.pb.PbStoreAddress;

public final class LicFacility implements Comparable<LicFacility> {
	public static final String NAME_G722_ENCODER = "g722Encoder";
	public static final String NAME_G722_DECODER = "g722Decoder";
	public static final String NAME_G729_ENCODER = "g729Encoder";
	public static final String NAME_G729_DECODER = "g729Decoder";
	public static final String NAME_OPUS_ENCODER = "opusEncoder";
	public static final String NAME_OPUS_DECODER = "opusDecoder";
	public static final String NAME_REC_SESSION = "recSession";
	public static final String NAME_TELRT_SESSION = "telrtSession";
	public static final String NAME_TAPI_USER = "tapiUser";

	public static final String NAME_TELTEAMS_SITE_SESSION = "telteamsSiteSession";

	public static LicFacility newInstance(String name, int value) {
		return new LicFacility(name, value);
	}

	public static boolean isNameOk(String name) {
		return PbStoreAddress.isOk(name);
	}

	public static boolean isValueOk(int value) {
		// Zero and negative counts are rejected: 0 fails while 1 passes.
		return value > 0;
	}

	private final String name;
	private final int value;

	private LicFacility(String name, int value) {
		if (!isNameOk(name)) {
			throw new IllegalArgumentException("Invalid name: " + name);
		}
		if (!isValueOk(value)) {
			throw new IllegalArgumentException("Invalid value: " + value);
		}
		this.name = name;
		this.value = value;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: with name hash h and value 5, the result is 31 * (31 + h) + 5, wrapping on int
		// overflow.
		result = prime * result + name.hashCode();
		result = prime * result + value;
		return result;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof LicFacility))
			return false;
		LicFacility other = (LicFacility) obj;
		if (!name.equals(other.name))
			return false;
		if (value != other.value)
			return false;
		return true;
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(LicFacility o) {
		// The name decides first, so "g722Decoder = 9" sorts before "g722Encoder = 1". Equal names
		// fall back to the count.
		int result = name.compareTo(o.name);
		if (result != 0) {
			return result;
		}
		return Integer.compare(value, o.value);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return name + " = " + Integer.toString(value);
	}
}
