/*
 * Wraps a non-empty key string as an immutable, comparable value, offering decode, newInstance and
 * fromString entry points with the same failure styles as the email address type, plus two prefix
 * tests on the key text.
 */
package de.galberex.lod;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;

public final class LodKey
		implements Comparable<LodKey> {
	
	public static boolean isOk(
			String lodKey) {
		PbArguments.checkNotNull(lodKey, "lodKey");
		// Only emptiness is rejected and the value is never trimmed, so a key of a single space
		// passes and is kept as is.
		return !lodKey.isEmpty();
	}
	
	public static LodKey newInstance(
			String value) {
		return new LodKey(value);
	}

	public static LodKey decode(
			String source)
			throws PbParsingException {
		if (!isOk(source)) {
			throw PbParsingException.newInstance("Invalid LOD Key: " + source);
		}
		return newInstance(source);
	}

	public static PbOptional<LodKey> fromString(
			PbOptional<String> lodKey) {
		PbArguments.checkNotNull(lodKey, "lodKey");
		if (lodKey.isPresent()) {
			return fromString(lodKey.get());
		}
		return PbOptional.empty();
	}

	public static PbOptional<LodKey> fromString(
			String lodKey) {
		if (!isOk(lodKey)) {
			return PbOptional.empty();
		}
		return PbOptional.of(newInstance(lodKey));
	}
	
	private final String value;
	
	private LodKey(
			String value) {
		if (!isOk(value)) {
			throw new IllegalArgumentException("Invalid LOD Key: " + value);
		}
		this.value = value;
	}
	
	/**
	 * Case-sensitive prefix test on the stored text: "an12" matches, "AN12" does not.
	 */
	public boolean isAnynodeKey() {
		return this.value.startsWith("an");
	}
	
	public boolean isSscaKey() {
		return this.value.startsWith("ssca");
	}

	@Override
	public int hashCode() {
		return this.value.hashCode();
	}

	@Override
	public boolean equals(
			Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LodKey)) {
			return false;
		}
		LodKey other = (LodKey) obj;
		if (!this.value.equals(other.value)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return this.value;
	}

	@Override
	public int compareTo(
			LodKey o) {
		// Orders by String.compareTo, consistent with equals because both use the exact value.
		return this.value.compareTo(o.value);
	}
}
