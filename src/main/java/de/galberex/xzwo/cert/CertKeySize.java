/*
 * Wraps a key size in bits, restricted to 1024 through 16384 inclusive; isOk holds the range test
 * used both by the constructor and by the optional-returning fromInt.
 */
package de.galberex.xzwo.cert;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

public final class CertKeySize implements Comparable<CertKeySize> {
	public static CertKeySize valueOf(int keySize) {
		return new CertKeySize(keySize);
	}
	
	public static PbOptional<CertKeySize> fromInt(PbOptional<Integer> intValue) {
		PbArguments.checkNotNull(intValue, "intValue");
		if (!intValue.isPresent()) {
			return PbOptional.empty();
		}
		return fromInt(intValue.get());
	}
	
	/**
	 * Out-of-range values such as 512 give empty instead of an exception; a null Integer fails on
	 * unboxing at isOk.
	 */
	public static PbOptional<CertKeySize> fromInt(Integer intValue) {
		if (!isOk(intValue)) {
			return PbOptional.empty();
		}
		return PbOptional.of(valueOf(intValue));
	}
	
	public static boolean isOk(int keySize) {
		return 1024 <= keySize && keySize <= 16384;
	}
	
	private final int value;
	
	private CertKeySize(int keySize) {
		// valueOf reaches this check, so valueOf(512) throws IllegalArgumentException while
		// valueOf(2048) succeeds.
		if (!isOk(keySize)) {
			throw new IllegalArgumentException("Invalid keySize: " + keySize);
		}
		this.value = keySize;
	}
	
	public int intValue() {
		return value;
	}
	
	@Override
	public int hashCode() {
		// The value itself is the hash, matching equals, which compares only value.
		return value;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CertKeySize)) { // includes null
			return false;
		}
		CertKeySize other = (CertKeySize) obj;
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
	public int compareTo(CertKeySize o) {
		return PbIntegers.compare(value, o.value);
	}
}
