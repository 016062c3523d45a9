/*
 * Immutable int revision counter starting at 0, advanced with next and ordered by its value, with
 * factories that turn strings or ints into PbOptional results.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

/**
 * A value object representing a revision number of information.
 */
public final class Revision implements Comparable<Revision> {

	private static final Revision START_INSTANCE = new Revision(0);

	public static Revision getStartInstance() {
		return START_INSTANCE;
	}

	public static Revision valueOf(final int count) {
		return new Revision(count);
	}

	/**
	 * Parses with new Integer, which reads decimal text, e.g. "12" gives revision 12, while "abc"
	 * or an absent value gives an empty optional instead of an exception.
	 */
	public static PbOptional<Revision> fromString(final PbOptional<String> str) {
		PbArguments.checkNotNull(str, "str");
		if (!str.isPresent()) {
			return PbOptional.empty();
		}
		try {
			@SuppressWarnings("deprecation")
			final int intValue = new Integer(str.get());
			return fromInt(intValue);
		} catch (final NumberFormatException e) {
			return PbOptional.empty();
		}
	}

	public static PbOptional<Revision> fromString(final String str) {
		return fromString(PbOptional.of(str));
	}

	public static PbOptional<Revision> fromInt(final PbOptional<Integer> intValue) {
		PbArguments.checkNotNull(intValue, "intValue");
		if (!intValue.isPresent()) {
			return PbOptional.empty();
		}
		return fromInt(intValue.get().intValue());
	}

	/**
	 * Never empty, because every int, negative ones included, is a valid count, as isOk states.
	 */
	public static PbOptional<Revision> fromInt(final int intValue) {
		return PbOptional.of(valueOf(intValue));
	}

	/**
	 * Every count is accepted.
	 *
	 * @param count
	 * the value to be validated.
	 * @return always true.
	 */
	public static boolean isOk(final int count) {
		return true;
	}

	private final int value;

	private Revision(final int count) {
		this.value = count;
	}

	/**
	 * Returns a new instance one higher and leaves the receiver unchanged, e.g. the start instance
	 * 0 yields 1.
	 */
	public Revision next() {
		return new Revision(value + 1);
	}

	public int intValue() {
		return value;
	}

	@Override
	public int hashCode() {
		// The count itself serves as the hash, which matches equals comparing only value.
		return value;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Revision)) {
			return false;
		}
		final Revision other = (Revision) obj;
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
	public int compareTo(final Revision o) {
		return PbIntegers.compare(value, o.value);
	}
}
