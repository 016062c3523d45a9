/*
 * Immutable, ordered list of strings backed by a Guava ImmutableList, with conversion to and from
 * an array-shaped PbStore. Every empty result comes from one shared instance, and derived lists
 * such as reverse and subSegments go through copyOf, so each is a new immutable list. equals and
 * hashCode follow the wrapped list, so order matters.
 */
package de.galberex.pb.deprecated;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class PbDeprecatedStringList implements Iterable<String> {

  private static final PbDeprecatedStringList EMPTY_INSTANCE = new PbDeprecatedStringList(ImmutableList.<String>of());

  public static PbDeprecatedStringList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Returns the shared empty instance for empty input; otherwise copies into an ImmutableList,
   * which rejects null elements with NullPointerException.
   */
  public static PbDeprecatedStringList copyOf(Collection<String> strings) {
    PbArguments.checkNotNull(strings, "strings");
    if (strings.isEmpty()) {
      return getEmptyInstance();
    }
    else {
      return new PbDeprecatedStringList(ImmutableList.copyOf(strings));
    }
  }

  /**
   * Gathers into an ArrayList with initialCapacity as a sizing hint, then copies again through
   * copyOf.
   */
  public static PbDeprecatedStringList copyOf(Iterable<String> strs, int initialCapacity) {
    PbArguments.checkNotNull(strs, "strs");
    ArrayList<String> builder = new ArrayList<>(initialCapacity);
    for (String str : strs) {
      builder.add(str);
    }
    return copyOf(builder);
  }
  
  /**
   * Reads the store's value strings in order and uses store.length() as the capacity hint.
   */
  public static PbDeprecatedStringList restore(PbStore store) {
    PbArguments.checkNotNull(store, "store");
    return copyOf(store.valueStrings(), store.length());
  }

  private final ImmutableList<String> strings;
  
  private PbDeprecatedStringList(ImmutableList<String> strings) {
    PbArguments.checkNotNull(strings, "strings");
    this.strings = strings;
  }

  public boolean isEmpty() {
    return strings.isEmpty();
  }

  public int size() {
    return strings.size();
  }
  
  /**
   * Returns the immutable list itself, so callers get a read-only list whose mutators throw.
   */
  public List<String> asList() {
    return strings;
  }

  public boolean contains(String string) {
    return strings.contains(string);
  }

  public boolean containsAll(Collection<? extends String> strings) {
    PbArguments.checkNotNull(strings, "strings");
    return this.strings.containsAll(strings);
  }

  public int indexOf(String string) {
    return strings.indexOf(string);
  }
  
  public int lastIndexOf(String string) {
    return strings.lastIndexOf(string);
  }

  public String get(int index) {
    return strings.get(index);
  }

  @Override
  public Iterator<String> iterator() {
    return strings.iterator();
  }

  public ListIterator<String> listIterator() {
    return strings.listIterator();
  }

  public ListIterator<String> listIterator(int index) {
    return strings.listIterator(index);
  }

  /**
   * strings.reverse() is a view; copyOf turns it into a separate list.
   */
  public PbDeprecatedStringList reverse() {
    return copyOf(strings.reverse());
  }

  /**
   * fromIndex is inclusive and toIndex exclusive, and out-of-range indices throw
   * IndexOutOfBoundsException; example: [a, b, c] with 1, 3 gives [b, c].
   */
  public PbDeprecatedStringList subSegments(int fromIndex, int toIndex) {
    return copyOf(strings.subList(fromIndex, toIndex));
  }

  public String[] toArray() {
    return strings.toArray(new String[size()]);
  }

  /**
   * Appends each string in list order to an array store, the layout that restore reads back.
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
    if (!(obj instanceof PbDeprecatedStringList)) {
      return false;
    }
    PbDeprecatedStringList other = (PbDeprecatedStringList) obj;
    if (!strings.equals(other.strings)) {
      return false;
    }
    return true;
  }

  /**
   * Rendered through store(), so the text matches the stored form.
   */
  @Override
  public String toString() {
    return store().toString();
  }

}
