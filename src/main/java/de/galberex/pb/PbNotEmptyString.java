/*
 * Wraps a String, with equality, hashing and ordering all delegated to it. Only fromString applies
 * isOk and returns an empty optional for "". newInstance goes straight to the constructor, which
 * rejects only null. The forwarding methods such as startsWith, substring and charAt behave
 * exactly like the String methods, including their index exceptions.
 */
package de.galberex.pb;

public final class PbNotEmptyString implements Comparable<PbNotEmptyString> {
	private final String str;

	public static PbNotEmptyString newInstance(String str) {
		return new PbNotEmptyString(str);
	}

	/**
	 * An absent input gives an absent result, and a present value goes through the same isOk
	 * filter as the String overload.
	 */
	public static PbOptional<PbNotEmptyString> fromString(PbOptional<String> str) {
		PbArguments.checkNotNull(str, "str");

		if (str.isPresent()) {
			return fromString(str.get());
		} else {
			return PbOptional.empty();
		}
	}

	public static PbOptional<PbNotEmptyString> fromString(String str) {
		PbArguments.checkNotNull(str, "str");

		if (isOk(str)) {
			return PbOptional.of(newInstance(str));
		} else {
			return PbOptional.empty();
		}
	}

	/**
	 * Called on null, isEmpty throws a NullPointerException instead of returning false.
	 */
	public static boolean isOk(String str) {
		return !str.isEmpty();
	}

	private PbNotEmptyString(String str) {
		PbArguments.checkNotNull(str, "str");
		this.str = str;
	}

	public int length() {
		return this.str.length();
	}

	public char charAt(int index) {
		return this.str.charAt(index);
	}

	public boolean startsWith(PbNotEmptyString prefix) {
		PbArguments.checkNotNull(prefix, "prefix");
		return this.str.startsWith(prefix.str);
	}

	public boolean startsWith(String prefix) {
		PbArguments.checkNotNull(prefix, "prefix");
		return this.str.startsWith(prefix);
	}

	public boolean endsWith(PbNotEmptyString suffix) {
		PbArguments.checkNotNull(suffix, "suffix");
		return this.str.endsWith(suffix.str);
	}

	public String substring(int beginIndex) {
		return this.str.substring(beginIndex);
	}

	public String substring(int beginIndex, int endIndex) {
		return this.str.substring(beginIndex, endIndex);
	}

	public boolean endsWith(String suffix) {
		PbArguments.checkNotNull(suffix, "suffix");
		return str.endsWith(suffix);
	}

	/**
	 * Uses the wrapped string's hash so that it stays consistent with equals, which compares the
	 * strings themselves.
	 */
	@Override
	public int hashCode() {
		return str.hashCode();
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (!(obj instanceof PbNotEmptyString)) {
			return false;
		}
		PbNotEmptyString other = (PbNotEmptyString) obj;

		if (!str.equals(other.str)) {
			return false;
		}
		return true;
	}

	public boolean equalsIgnoreCase(PbNotEmptyString str) {
		PbArguments.checkNotNull(str, "str");
		return this.str.equalsIgnoreCase(str.str);
	}

	@Override
	public String toString() {
		// Returns the raw text, so newInstance(x.toString()) equals x.
		return this.str;
	}

	/**
	 * Uses String ordering, which compares UTF-16 code units, and a null argument throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(PbNotEmptyString obj) {
		return str.compareTo(obj.str);
	}

	public int compareToIgnoreCase(PbNotEmptyString obj) {
		return str.compareToIgnoreCase(obj.str);
	}

}
