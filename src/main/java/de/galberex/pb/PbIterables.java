/*
 * Compares two iterables lexicographically, element by element, using compareTo. The first unequal
 * pair decides the result; if one sequence is a prefix of the other, the shorter one sorts first,
 * so [1, 2] is less than [1, 2, 3].
 */
package de.galberex.pb;

import java.util.Iterator;

public final class PbIterables {

  public static <T extends Comparable<T>> int compare(Iterable<? extends T> value1,
      Iterable<? extends T> value2) {
    PbArguments.checkNotNull(value1, "value1");
    PbArguments.checkNotNull(value2, "value2");
    Iterator<? extends T> it1 = value1.iterator();
    Iterator<? extends T> it2 = value2.iterator();
    while (it1.hasNext() && it2.hasNext()) {
      int result = it1.next().compareTo(it2.next());
      if (result != 0) {
        return result;
      }
    }
    if (it1.hasNext()) {
      PbAsserts.assertFalse(it2.hasNext(), "it2.hasNext()");
      // value1 has a greater length
      return 1;
    } else if (it2.hasNext()) {
      // value2 has a greater length
      return -1;
    } else {
      // both are equal
      return 0;
    }
  }

  private PbIterables() {
  }

}
