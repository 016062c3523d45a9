/*
 * Wraps an immutable, ordered list of strings that may contain duplicates, built only through
 * copyOf, which reuses one shared empty instance for empty input. Queries delegate straight to the
 * wrapped Guava list. store writes each string under an address built from its position and the
 * list size, restore feeds a store's values back through copyOf, and toString prints the store
 * form.
 */
package de.galberex.base.deprecated;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class StringList
    implements Iterable<String> {

  /**
   * Shared result for every empty input, so empty lists from copyOf, reverse or subSegments are
   * all this one instance.
   */
  private static final StringList EMPTY_INSTANCE = new StringList(ImmutableList.of());

  public static StringList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static StringList copyOf(Collection<String> strings) {
    PbArguments.checkNotNull(strings, "strings");
    if (strings.isEmpty()) {
      return getEmptyInstance();
    }
    // Guava's copy rejects null elements with a NullPointerException, so a list never holds null.
    return new StringList(ImmutableList.copyOf(strings));
  }

  public static StringList restore(PbStore store) {
    PbArguments.checkNotNull(store, "store");
    return copyOf(store.values());
  }

  private final ImmutableList<String> strings;

  private StringList(ImmutableList<String> strings) {
    PbArguments.checkNotNull(strings, "strings");
    this.strings = strings;
  }

  public boolean isEmpty() {
    return this.strings.isEmpty();
  }

  public int size() {
    return this.strings.size();
  }

  public List<String> asList() {
    // The wrapped immutable list itself is returned, so mutating calls on it throw
    // UnsupportedOperationException.
    return this.strings;
  }

  public boolean contains(String string) {
    return this.strings.contains(string);
  }

  public boolean containsAll(Collection<? extends String> strings) {
    PbArguments.checkNotNull(strings, "strings");
    return this.strings.containsAll(strings);
  }

  public int indexOf(String string) {
    return this.strings.indexOf(string);
  }

  public int lastIndexOf(String string) {
    return this.strings.lastIndexOf(string);
  }

  public String get(int index) {
    return this.strings.get(index);
  }

  @Override
  public Iterator<String> iterator() {
    return this.strings.iterator();
  }

  public ListIterator<String> listIterator() {
    return this.strings.listIterator();
  }

  public ListIterator<String> listIterator(int index) {
    return this.strings.listIterator(index);
  }

  public StringList reverse() {
    // Builds a new instance in reverse order, e.g. [a, b, c] gives [c, b, a].
    return copyOf(this.strings.reverse());
  }

  public StringList subSegments(int fromIndex, int toIndex) {
    // fromIndex is inclusive and toIndex exclusive, so (1, 3) on [a, b, c, d] gives [b, c]; equal
    // indexes yield the empty instance, and out-of-range indexes throw IndexOutOfBoundsException.
    return copyOf(this.strings.subList(fromIndex, toIndex));
  }

  public String[] toArray() {
    return this.strings.toArray(new String[size()]);
  }

  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;
    for (final String string : this.strings) {
      // index runs from 0 to size()-1 in list order, and size() is passed with each index.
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
    if (!(obj instanceof StringList)) {
      return false;
    }
    final StringList other = (StringList) obj;
    // Comparison is element by element, so order and duplicates matter: [a, b] does not equal [b,
    // a].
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
