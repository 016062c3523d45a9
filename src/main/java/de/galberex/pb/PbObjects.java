/*
 * Static helpers for equality, hashing, text and three-way comparison. The "Nullables" methods
 * accept null and order it before any value. The plain compare methods reject null arguments, and
 * the PbOptional variant orders an absent value before a present one. Each overload with a leading
 * int returns a non-zero earlier result unchanged, so calls can be nested to compare several keys
 * in turn.
 */
package de.galberex.pb;

public final class PbObjects {

	public static boolean equalOfNullables(Object o1, Object o2) {
		return (o1 == null) ? o2 == null : o1.equals(o2);
	}

	public static boolean unequalOfNullables(Object o1, Object o2) {
		return (o1 == null) ? o2 != null : !o1.equals(o2);
	}

	public static int hashCodeOfNullable(Object o) {
		return o == null ? 0 : o.hashCode();
	}

	public static String nullableToString(Object object) {

		if (object == null) {
			return "<null>";
		}
		return object.toString();
	}

	/**
	 * Gives "count{5}" for the value 5 named "count", but just the text when the value already
	 * prints as its own name.
	 */
	public static String variableToString(Object object, String objectName) {
		PbArguments.checkNotNull(objectName, "objectName");
		PbArguments.checkNotNull(object, "object");

		String objectAsString = object.toString();

		if (objectAsString.equals(objectName)) {
			return objectAsString;
		}
		return objectName + "{" + objectAsString + "}";
	}

	public static <T extends Comparable<T>> int compare(T o1, T o2) {
		PbArguments.checkNotNull(o1, "o1");
		PbArguments.checkNotNull(o2, "o2");
		return o1.compareTo(o2);
	}

	/**
	 * Null counts as smallest: compareNullables(null, x) is -1 and compareNullables(null, null) is
	 * 0.
	 */
	public static <T extends Comparable<T>> int compareNullables(T o1, T o2) {

		if (o1 != null) {
			if (o2 != null) {
				return o1.compareTo(o2);
			}
			return 1;
		}

		if (o2 != null) {
			return -1;
		}
		return 0;
	}

	/**
	 * An empty PbOptional sorts before a present one, and two empties compare as 0.
	 */
	public static <T extends Comparable<T>> int compare(PbOptional<T> o1, PbOptional<T> o2) {
		PbArguments.checkNotNull(o1, "o1");
		PbArguments.checkNotNull(o2, "o2");

		if (o1.isPresent()) {
			if (o2.isPresent()) {
				return o1.get().compareTo(o2.get());
			}
			return 1;
		}

		if (o2.isPresent()) {
			return -1;
		}
		return 0;
	}

	public static <T extends Comparable<T>> int compareNullables(int lastResult, T o1, T o2) {

		if (lastResult != 0) {
			return lastResult;
		}
		return compareNullables(o1, o2);
	}

	/**
	 * Sort by last name, then first name: compare(compare(a.last, b.last), a.first, b.first)
	 * checks first names only when the last names tie.
	 */
	public static <T extends Comparable<T>> int compare(int lastResult, T o1, T o2) {

		if (lastResult != 0) {
			return lastResult;
		}
		return compare(o1, o2);
	}

	public static <T extends Comparable<T>> int compare(int lastResult, PbOptional<T> o1, PbOptional<T> o2) {

		if (lastResult != 0) {
			return lastResult;
		}
		return compare(o1, o2);
	}

	private PbObjects() {
	}
}
