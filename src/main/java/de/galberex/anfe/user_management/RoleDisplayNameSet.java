/*
 * Holds an immutable, naturally ordered set of role display names in a Guava ImmutableSortedSet,
 * with a mutable Builder backed by a TreeSet for edits. Every factory returns the one shared empty
 * instance for empty input. Builder.build and subSet both go back through copyOf, so this also
 * holds for sets they produce. store writes each name under an index-based address. restore parses
 * the stored values back through the Builder and drops any that fail to parse.
 */
package de.galberex.anfe.user_management;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class RoleDisplayNameSet
    implements Iterable<RoleDisplayName> {
  /**
   * Every factory returns this object for empty input, so all empty sets share it.
   */
  private static final RoleDisplayNameSet EMPTY_INSTANCE = new RoleDisplayNameSet(ImmutableSortedSet.<RoleDisplayName> of());

  public static RoleDisplayNameSet getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  public static RoleDisplayNameSet newInstance(RoleDisplayName... names) {
    PbArguments.checkNotNull(names, "names");

    if (names.length == 0) {
      return getEmptyInstance();
    }

    return new RoleDisplayNameSet(ImmutableSortedSet.copyOf(names));
  }

  /**
   * A plain Iterable lands here, while a Collection argument picks the more specific overload
   * below. Because an Iterable has no isEmpty, the method copies first and then tests, so empty
   * input builds a copy and throws it away.
   */
  public static RoleDisplayNameSet copyOf(Iterable<RoleDisplayName> names) {
    PbArguments.checkNotNull(names, "names");
    ImmutableSortedSet<RoleDisplayName> immutableSortedSet = ImmutableSortedSet
        .copyOf(names);

    if (immutableSortedSet.isEmpty()) {
      return getEmptyInstance();
    }

    return new RoleDisplayNameSet(immutableSortedSet);
  }

  public static RoleDisplayNameSet copyOf(Collection<RoleDisplayName> names) {
    PbArguments.checkNotNull(names, "names");

    if (names.isEmpty()) {
      return getEmptyInstance();
    }

    return new RoleDisplayNameSet(ImmutableSortedSet.copyOf(names));
  }

  public static RoleDisplayNameSet restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private final ImmutableSortedSet<RoleDisplayName> names;

  private RoleDisplayNameSet(ImmutableSortedSet<RoleDisplayName> names) {
    PbArguments.checkNotNull(names, "names");

    this.names = names;
  }

  public boolean isEmpty() {
    return names.isEmpty();
  }

  public int size() {
    return names.size();
  }

  public boolean contains(RoleDisplayName name) {
    return names.contains(name);
  }

  /**
   * Scans every element and compares toString forms without case, so it takes linear time. For
   * example, elements whose strings are "Admin" and "ADMIN" match each other here but not in
   * contains. On an empty set it returns false without touching name; on a non-empty set a null
   * name throws.
   */
  public boolean containsIgnoreCase(RoleDisplayName name) {
    for (RoleDisplayName element : names) {
      if (element.toString().equalsIgnoreCase(name.toString())) {
        return true;
      }
    }

    return false;
  }

  public boolean containsAll(RoleDisplayNameSet set) {
    PbArguments.checkNotNull(set, "set");

    return names.containsAll(set.names);
  }

  /**
   * Runs containsIgnoreCase once for each element of the argument. It is true for an empty
   * argument and costs up to size times set.size() string comparisons.
   */
  public boolean containsAllIgnoreCase(RoleDisplayNameSet set) {
    PbArguments.checkNotNull(set, "set");

    for (RoleDisplayName name : set) {
      if (!containsIgnoreCase(name)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Throws NoSuchElementException on an empty set, as the SortedSet contract requires; last
   * behaves the same way.
   */
  public RoleDisplayName first() {
    return names.first();
  }

  public RoleDisplayName last() {
    return names.last();
  }

  /**
   * Returns the immutable set's own iterator, so calling remove on it throws
   * UnsupportedOperationException.
   */
  @Override
  public Iterator<RoleDisplayName> iterator() {
    return names.iterator();
  }

  /**
   * The range is half-open: from {A, B, C}, subSet(A, C) gives {A, B}. The result goes through
   * copyOf, so an empty range returns the shared empty instance. A fromElement greater than
   * toElement throws IllegalArgumentException.
   */
  public RoleDisplayNameSet subSet(RoleDisplayName fromElement,
      RoleDisplayName toElement) {
    return copyOf(names.subSet(fromElement, toElement));
  }

  public RoleDisplayName[] toArray() {
    return names.toArray(new RoleDisplayName[size()]);
  }

  /**
   * Writes names in ascending order at indexes 0 to size() - 1, passing size() with each index to
   * PbStoreAddress.fromIndex.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;

    for (RoleDisplayName name : names) {
      storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), name);
    }

    return storeBuilder.build();
  }

  /**
   * Returns a mutable copy, so edits made through the builder never change this set.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    return names.hashCode();
  }

  /**
   * Equality and hashCode follow the element sets, so two instances holding the same names are
   * equal whichever factory made them.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof RoleDisplayNameSet)) {
      return false;
    }

    final RoleDisplayNameSet other = (RoleDisplayNameSet) obj;

    if (!names.equals(other.names)) {
      return false;
    }

    return true;
  }

  /**
   * The text form is the store's text form, so each call builds a full store.
   */
  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * Mutable counterpart backed by a TreeSet. Unlike the immutable set, its contains, add and
   * remove reject a null name.
   */
  public static final class Builder {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(Iterable<? extends RoleDisplayName> names) {
      return new Builder(names);
    }

    public static Builder copyOf(Collection<? extends RoleDisplayName> names) {
      return new Builder(names);
    }

    public static Builder copyOf(RoleDisplayNameSet source) {
      return new Builder(source);
    }

    /**
     * The order of values in the store does not matter because the TreeSet re-sorts them. Values
     * that RoleDisplayName.fromString rejects are skipped without error, and duplicates collapse.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      Builder builder = newInstance();

      for (String name : store.values()) {
        PbOptional<RoleDisplayName> roleName = RoleDisplayName.fromString(name);
        if (roleName.isPresent()) {
          builder.add(roleName.get());
        }
      }

      return builder;
    }

    private final SortedSet<RoleDisplayName> names;

    private Builder() {
      names = new TreeSet<>();
    }

    /**
     * Checks each element while copying and names the failing position, e.g. a null third element
     * is reported as "names[2]".
     */
    private Builder(Iterable<? extends RoleDisplayName> names) {
      PbArguments.checkNotNull(names, "names");
      this.names = new TreeSet<>();

      int i = 0;
      for (RoleDisplayName name : names) {
        PbArguments.checkNotNull(name, "names[" + i + "]");
        this.names.add(name);
        i++;
      }
    }

    private Builder(Collection<? extends RoleDisplayName> names) {
      PbArguments.checkNotNull(names, "names");

      this.names = new TreeSet<>(names);
    }

    private Builder(RoleDisplayNameSet source) {
      PbArguments.checkNotNull(source, "source");

      names = new TreeSet<>(source.names);
    }

    public int size() {
      return names.size();
    }

    public boolean isEmpty() {
      return names.isEmpty();
    }

    public boolean contains(RoleDisplayName name) {
      PbArguments.checkNotNull(name, "name");

      return names.contains(name);
    }

    public boolean containsIgnoreCase(RoleDisplayName name) {
      for (RoleDisplayName element : names) {
        if (element.toString().equalsIgnoreCase(name.toString())) {
          return true;
        }
      }

      return false;
    }

    public boolean containsAll(RoleDisplayNameSet set) {
      PbArguments.checkNotNull(set, "set");

      return names.containsAll(set.names);
    }

    public boolean containsAllIgnoreCase(RoleDisplayNameSet set) {
      PbArguments.checkNotNull(set, "set");

      for (RoleDisplayName name : set) {
        if (!containsIgnoreCase(name)) {
          return false;
        }
      }

      return true;
    }

    /**
     * Returns false when the name is already present; remove likewise returns false when the name
     * was absent.
     */
    public boolean add(RoleDisplayName name) {
      PbArguments.checkNotNull(name, "name");

      return names.add(name);
    }

    public boolean addAll(RoleDisplayNameSet set) {
      PbArguments.checkNotNull(set, "set");

      return names.addAll(set.names);
    }

    public boolean remove(RoleDisplayName name) {
      PbArguments.checkNotNull(name, "name");

      return names.remove(name);
    }

    public boolean removeAll(RoleDisplayNameSet set) {
      PbArguments.checkNotNull(set, "set");

      return names.removeAll(set.names);
    }

    /**
     * Keeps only names that are also in set, e.g. {A, B} retaining {B, C} leaves {B}. Returns
     * whether anything was removed.
     */
    public boolean retainAll(RoleDisplayNameSet set) {
      PbArguments.checkNotNull(set, "set");

      return names.retainAll(set.names);
    }

    public void clear() {
      names.clear();
    }

    public RoleDisplayName first() {
      return names.first();
    }

    public RoleDisplayName last() {
      return names.last();
    }

    public Iterator<RoleDisplayName> iterator() {
      return names.iterator();
    }

    public RoleDisplayName[] toArray() {
      return names.toArray(new RoleDisplayName[size()]);
    }

    /**
     * Copies the current contents, so the builder stays usable and later edits do not reach the
     * built set. An empty builder yields the shared empty instance. The SortedSet field resolves
     * to the copyOf(Collection) overload.
     */
    public RoleDisplayNameSet build() {
      return RoleDisplayNameSet.copyOf(names);
    }

    /**
     * Builds a new set on every call just to render it.
     */
    @Override
    public String toString() {
      return build().toString();
    }
  }
}
