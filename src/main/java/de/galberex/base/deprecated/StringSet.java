/*
 * Wraps an immutable set of distinct strings kept in natural String order; copyOf sorts the input,
 * drops duplicates and reuses one shared empty instance for empty input. store writes the strings
 * in that sorted order under position-based addresses, restore rebuilds through copyOf, and
 * toString prints the store form.
 */
package de.galberex.base.deprecated;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;

public final class StringSet
    implements Iterable<String> {

  /**
   * Shared result for every empty input, including an empty subSet.
   */
  private static final StringSet EMPTY_INSTANCE = new StringSet(ImmutableSortedSet.of());

  public static StringSet getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static StringSet copyOf(Collection<String> strings) {
    PbArguments.checkNotNull(strings, "strings");
    if (strings.isEmpty()) {
      return getEmptyInstance();
    }
    // Sorting uses String.compareTo, so [b, a, b] becomes [a, b]; null elements throw
    // NullPointerException.
    return new StringSet(ImmutableSortedSet.copyOf(strings));
  }

  public static StringSet restore(PbStore store) {
    PbArguments.checkNotNull(store, "store");
    return copyOf(store.values());
  }

  private final ImmutableSortedSet<String> strings;

  private StringSet(ImmutableSortedSet<String> strings) {
    PbArguments.checkNotNull(strings, "strings");
    this.strings = strings;
  }

  public boolean isEmpty() {
    return this.strings.isEmpty();
  }

  public int size() {
    return this.strings.size();
  }

  public SortedSet<String> asSet() {
    return this.strings;
  }

  public boolean contains(String string) {
    return this.strings.contains(string);
  }

  public boolean containsAll(Collection<? extends String> strings) {
    PbArguments.checkNotNull(strings, "strings");
    return this.strings.containsAll(strings);
  }

  public String first() {
    // Throws NoSuchElementException on an empty set, as last does too.
    return this.strings.first();
  }

  public String last() {
    return this.strings.last();
  }

  @Override
  public Iterator<String> iterator() {
    return this.strings.iterator();
  }

  public StringSet subSet(String fromElement, String toElement) {
    // fromElement is inclusive and toElement exclusive, so ("a", "c") on [a, b, c] gives [a, b]; a
    // fromElement greater than toElement throws IllegalArgumentException.
    return copyOf(this.strings.subSet(fromElement, toElement));
  }

  public String[] toArray() {
    return this.strings.toArray(new String[size()]);
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;
    for (final String string : this.strings) {
      storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), string);
    }
    return storeBuilder.build();
  }

  @Override
  public int hashCode() {
    return this.strings.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof StringSet)) {
      return false;
    }
    final StringSet other = (StringSet) obj;
    // Set equality ignores the order of the original input, so copies of [b, a] and [a, b] are
    // equal.
    if (!this.strings.equals(other.strings)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

}
