package de.galberex.pb;

/**
 * Utility to work with {@link Comparable} elements.
 */
public final class PbComparables {

    /**
     * Returns first element if it is less than or equal to second element.
     * Otherwise first element is greater than second element and returns second element.
     * 
     * @param a The first element to compare.
     * @param b The second element to compare.
     * @return first element if it is less than or equal to second element.
     *         It returns the second element if it is less than the first element.
     * @exception NullPointerException If any of arguments is {@code <nullValue>}.
     */
    public static <T extends Comparable<T>> T min(T a, T b) {
	PbArguments.checkNotNull(a, "a");
	PbArguments.checkNotNull(b, "b");

	// Ties return the first argument, so when both compare equal the caller gets back a, not b.
	if (a.compareTo(b) <= 0) {
	    return a;
	}
	return b;
    }

    /**
     * Returns first element if it is greater than or equal to second element.
     * Otherwise first element is less than second element and returns second element.
     * 
     * @param a The first element to compare.
     * @param b The second element to compare.
     * @return first element if it is greater than or equal to second element.
     *         It returns the second element if it is greater than the first element.
     * @exception NullPointerException If any of arguments is {@code <nullValue>}.
     */
    public static <T extends Comparable<T>> T max(T a, T b) {
	PbArguments.checkNotNull(a, "a");
	PbArguments.checkNotNull(b, "b");

	// Ties return the first argument here as well, so min and max both return a when the two
	// compare equal.
	if (a.compareTo(b) >= 0) {
	    return a;
	}
	return b;
    }

    /**
     * Result is the first element being less than the second element.
     */
    public static final int FIRST_ELEMENT_LESS_THAN_SECOND_ELEMENT = -1;

    /**
     * Result is the second element being less than the first element.
     */
    public static final int SECOND_ELEMENT_LESS_THAN_FIRST_ELEMENT = 1;

    /**
     * Only static members, so the class is never instantiated.
     */
    private PbComparables() {
    }
}
