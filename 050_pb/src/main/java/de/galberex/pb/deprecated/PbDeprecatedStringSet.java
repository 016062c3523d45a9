/*
 * Immutable string set kept in String's natural order, backed by a Guava ImmutableSortedSet, and
 * converted to and from an array-shaped PbStore like the string list. Input is sorted and
 * deduplicated on the way in. So restoring a store and storing it again can change the order and
 * drop repeated strings.
 */
package de.galberex.pb.deprecated;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class PbDeprecatedStringSet implements Iterable<String> {
  
  private static final PbDeprecatedStringSet EMPTY_INSTANCE = new PbDeprecatedStringSet(ImmutableSortedSet.<String>of());
  
  public static PbDeprecatedStringSet getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Returns the shared empty instance for empty input; otherwise sorts by natural order and drops
   * duplicates, e.g. [b, a, b] becomes [a, b].
   */
  public static PbDeprecatedStringSet copyOf(Collection<String> strings) {
    PbArguments.checkNotNull(strings, "strings");
    if (strings.isEmpty()) {
      return getEmptyInstance();
    }
    else {
      return new PbDeprecatedStringSet(ImmutableSortedSet.copyOf(strings));
    }
  }

  /**
   * Collects into a TreeSet, which already sorts and deduplicates; a null element throws
   * NullPointerException there.
   */
  public static PbDeprecatedStringSet copyOf(Iterable<String> strs) {
    PbArguments.checkNotNull(strs, "strs");
    TreeSet<String> builder = new TreeSet<>();
    for (String str : strs) {
      builder.add(str);
    }
    return copyOf(builder);
  }
  
  public static PbDeprecatedStringSet restore(PbStore store) {
    PbArguments.checkNotNull(store, "store");
    return copyOf(store.valueStrings());
  }

  private final ImmutableSortedSet<String> strings;
  
  private PbDeprecatedStringSet(ImmutableSortedSet<String> strings) {
    PbArguments.checkNotNull(strings, "strings");
    this.strings = strings;
  }

  public boolean isEmpty() {
    return strings.isEmpty();
  }

  public int size() {
    return strings.size();
  }
  
  public SortedSet<String> asSet() {
    return strings;
  }

  public boolean contains(String string) {
    return strings.contains(string);
  }

  public boolean containsAll(Collection<? extends String> strings) {
    PbArguments.checkNotNull(strings, "strings");
    return this.strings.containsAll(strings);
  }

  /**
   * first and last throw NoSuchElementException on an empty set.
   */
  public String first() {
    return strings.first();
  }
  
  public String last() {
    return strings.last();
  }
  
  @Override
  public Iterator<String> iterator() {
    return strings.iterator();
  }
  
  /**
   * fromElement is inclusive and toElement exclusive; the resulting view is copied into a new set.
   */
  public PbDeprecatedStringSet subSet(String fromElement, String toElement) {
    return copyOf(strings.subSet(fromElement, toElement));
  }

  public String[] toArray() {
    return strings.toArray(new String[size()]);
  }

  /**
   * Writes the strings in sorted order as an array store.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
    for (String string : strings) {
      storeBuilder.appendValue(string);
    }
    return storeBuilder.build();
  }
  
  @Override
  public int hashCode() {
    return strings.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof PbDeprecatedStringSet)) {
      return false;
    }
    PbDeprecatedStringSet other = (PbDeprecatedStringSet) obj;
    if (!strings.equals(other.strings)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

}
