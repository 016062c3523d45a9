/*
 * Compares two iterables element by element in lexicographic order, using each element's
 * compareTo.
 */
package de.galberex.base;

import java.util.Iterator;

public final class Iterables {

    public static <T extends Comparable<T>> int compare(Iterable<? extends T> value1, Iterable<? extends T> value2) {
        Arguments.checkNotNull(value1, "value1");
        Arguments.checkNotNull(value2, "value2");

        Iterator<? extends T> it1 = value1.iterator();
        Iterator<? extends T> it2 = value2.iterator();

        while (true) {
            if (it1.hasNext() && it2.hasNext()) {
                int result = it1.next().compareTo(it2.next());
                // The first unequal pair decides. Example: [1, 3] against [1, 2, 9] returns the
                // result of comparing 3 with 2.
                if (result != 0) {
                    return result;
                }
            } else if (it1.hasNext()) {
                Asserts.assertFalse(it2.hasNext(), "it2.hasNext()");
                // value2 ended first, so it is a prefix of value1 and sorts before it. Example:
                // [1, 2, 3] against [1, 2] gives 1, and the reverse gives -1.
                return 1;
            } else if (it2.hasNext()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    private Iterables() {
        // nothing to do
    }
}
