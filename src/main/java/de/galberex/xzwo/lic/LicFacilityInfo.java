/*
 * Immutable record of a facility name, a non-negative count and an in-use figure, compared field
 * by field in equals and hashCode. The constructor validates through isNameOk and isValueOk and
 * throws IllegalArgumentException on failure. Unlike LicFacility, a count of zero is accepted.
 */
package de.galberex.xzwo.lic;

import de.galberex.pb.PbStoreAddress;

public final class LicFacilityInfo {
	public static LicFacilityInfo newInstance(String name, int value, int inUse) {
		return new LicFacilityInfo(name, value, inUse);
	}

	public static boolean isNameOk(String name) {
		return PbStoreAddress.isOk(name);
	}

	public static boolean isValueOk(int value) {
		// The table restore uses this for both the count and the in-use figure, so 0 passes and -1
		// fails.
		return value >= 0;
	}

	private final String name;
	private final int value;
	private final int inUse;

	private LicFacilityInfo(String name, int value, int inUse) {
		if (!isNameOk(name)) {
			throw new IllegalArgumentException("Invalid name: " + name);
		}
		if (!isValueOk(value)) {
			throw new IllegalArgumentException("Invalid value: " + value);
		}
		if (!isValueOk(value)) {
			throw new IllegalArgumentException("Invalid isUse: " + inUse);
		}
		this.name = name;
		this.value = value;
		this.inUse = inUse;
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
	 * @return the inUse
	 */
	public int getInUse() {
		return inUse;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + name.hashCode();
		result = prime * result + value;
		// Example: with name hash h, value 4 and inUse 1, the result is 31 * (31 * (31 + h) + 4) +
		// 1, wrapping on overflow.
		result = prime * result + inUse;
		return result;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof LicFacilityInfo))
			return false;
		LicFacilityInfo other = (LicFacilityInfo) obj;
		if (!name.equals(other.name))
			return false;
		if (value != other.value)
			return false;
		if (inUse != other.inUse)
			return false;
		return true;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return name + " = " + Integer.toString(value) + " (" + Integer.toString(inUse) + ")";
	}
}
