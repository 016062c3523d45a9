/*
 * Null-checked min and max for comparable values, plus two named constants for comparison results.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;

public final class Comparables {
	
	public static final int FIRST_ELEMENT_LESS_THAN_SECOND_ELEMENT = -1;
	public static final int SECOND_ELEMENT_LESS_THAN_FIRST_ELEMENT = 1;
	
	public static <T extends Comparable<T>> T min(final T a, final T b) {
		PbArguments.checkNotNull(a, "a");
		PbArguments.checkNotNull(b, "b");
		// On a tie both min and max return the first argument, a.
		if (a.compareTo(b) <= 0)
			return a;
		return b;
	}
	
	public static <T extends Comparable<T>> T max(final T a, final T b) {
		PbArguments.checkNotNull(a, "a");
		PbArguments.checkNotNull(b, "b");
		if (a.compareTo(b) >= 0)
			return a;
		return b;
	}
	
	private Comparables() { }
	
}
