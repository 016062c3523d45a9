/*
 * Static helpers that tolerate null: equality where two nulls are equal, three-way comparison that
 * orders null before any non-null value, and a toString that prints null as "null".
 */
package de.galberex.pb;

@Deprecated
public final class PbNullableObjects {

	private PbNullableObjects() {
	}

	public static boolean equal(Object o1, Object o2) {
		return (o1 == null) ? o2 == null : o1.equals(o2);
	}

	public static boolean unequal(Object o1, Object o2) {
		return (o1 == null) ? o2 != null : !o1.equals(o2);
	}

	public static <T extends Comparable<T>> int compare(T o1, T o2) {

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
	 * Chains comparisons: a non-zero earlier result is passed through unchanged, so later keys
	 * only decide ties.
	 */
	public static <T extends Comparable<T>> int compare(int lastResult, T o1, T o2) {

		if (lastResult != 0) {
			return lastResult;
		}
		return compare(o1, o2);
	}

	public static String toString(Object o) {
		return o != null ? o.toString() : "null";
	}
}
