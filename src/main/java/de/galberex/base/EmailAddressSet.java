package de.galberex.base;

import com.google.common.collect.ImmutableSortedSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEmailAddress;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

/**
 * Collection of {@link EmailAddress} which is immutable and contains only one occurrence of each address.
 */
public final class EmailAddressSet implements Iterable<PbEmailAddress> {

  /**
   * Addresses are kept in natural order, which is case-sensitive, so addresses differing only in
   * case are stored as separate elements.
   */
  private static final EmailAddressSet EMPTY_INSTANCE = new EmailAddressSet(ImmutableSortedSet.<PbEmailAddress>of());

  /** Returns the shared empty instance of EmailAddressSet. */
  public static EmailAddressSet getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /** Create a new instance of EmailAddressSet which contains all the given addresses. */
  public static EmailAddressSet newInstance(final PbEmailAddress... names) {
    PbArguments.checkNotNull(names, "names");
    if (names.length == 0) {
      return getEmptyInstance();
    }
    // The copy drops duplicate addresses and throws on null elements.
    return new EmailAddressSet(ImmutableSortedSet.copyOf(names));
  }

  /** Create a new instance of EmailAddressSet which contains all the given addresses. */
  public static EmailAddressSet copyOf(final Iterable<PbEmailAddress> names) {
    PbArguments.checkNotNull(names, "names");
    // The copy is made before the empty check because an Iterable has no cheap size test.
    ImmutableSortedSet<PbEmailAddress> immutableSortedSet = ImmutableSortedSet.copyOf(names);
    if (immutableSortedSet.isEmpty()) {
      return getEmptyInstance();
    }
    return new EmailAddressSet(immutableSortedSet);
  }

  /** Create a new instance of EmailAddressSet which contains all the given addresses. */
  public static EmailAddressSet copyOf(final Collection<PbEmailAddress> names) {
    PbArguments.checkNotNull(names, "names");
    if (names.isEmpty()) {
      return getEmptyInstance();
    }
    return new EmailAddressSet(ImmutableSortedSet.copyOf(names));
  }

  /** Create a new instance from the given store. */
  public static EmailAddressSet restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  
  private final ImmutableSortedSet<PbEmailAddress> names;


  private EmailAddressSet(final ImmutableSortedSet<PbEmailAddress> names) {
    PbArguments.checkNotNull(names, "names");
    this.names = names;
  }

  /** See {@link java.util.Set#isEmpty()}. */
  public boolean isEmpty() {
    return names.isEmpty();
  }

  /** See {@link java.util.Set#size()}. */
  public int size() {
    return names.size();
  }

  /** See {@link java.util.Set#contains(Object)}. */
  public boolean contains(final PbEmailAddress name) {
    return names.contains(name);
  }

  /** Returns whether this set contains the given instance, case is ignored when comparing. */
  public boolean containsIgnoreCase(final PbEmailAddress name) {
    // A linear scan over every element, because the sorted order is case-sensitive and cannot be
    // searched ignoring case. A null name throws when its toString is called.
    for (PbEmailAddress element : names) {
      if (element.toString().equalsIgnoreCase(name.toString())) {
        return true;
      }
    }
    return false;
  }

  /** See {@link java.util.Set#containsAll(java.util.Collection)}. */
  public boolean containsAll(final EmailAddressSet set) {
    PbArguments.checkNotNull(set, "set");
    return names.containsAll(set.names);
  }

  /** Returns whether this set contains all given instances, case is ignored when comparing. */
  public boolean containsAllIgnoreCase(final EmailAddressSet set) {
    PbArguments.checkNotNull(set, "set");
    // Each element triggers its own linear scan, so the cost grows with the product of the two
    // sizes.
    for (PbEmailAddress name : set) {
      if (!containsIgnoreCase(name)) {
        return false;
      }
    }
    return true;
  }

  /** See {@link java.util.SortedSet#first()}. */
  public PbEmailAddress first() {
    return names.first();
  }

  /** See {@link java.util.SortedSet#last()}. */
  public PbEmailAddress last() {
    return names.last();
  }

  /** Returns an iterator over the addresses. */
  @Override
  public Iterator<PbEmailAddress> iterator() {
    return names.iterator();
  }

  /** See {@link java.util.SortedSet#subSet(Object, Object)}. */
  public EmailAddressSet subSet(final PbEmailAddress fromElement, final PbEmailAddress toElement) {
    // The bounds are half-open: fromElement is included and toElement is excluded. An empty range
    // returns the shared empty instance.
    return EmailAddressSet.copyOf(names.subSet(fromElement, toElement));
  }

  /** See {@link java.util.Set#toArray()}. */
  public PbEmailAddress[] toArray() {
    return names.toArray(new PbEmailAddress[size()]);
  }

  /** Returns the addresses in a new store. */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;
    for (PbEmailAddress name : names) {
      // Each slot is addressed by its sorted position and the total size, so restoring the store
      // reads back the same ascending order.
      storeBuilder.setValue(
        PbStoreAddress.fromIndex(index++, size()),
        name
      );
    }
    return storeBuilder.build();
  }

  /** Create a new Builder instance containing all current addresses. */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    return names.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof EmailAddressSet)) {
      return false;
    }
    EmailAddressSet other = (EmailAddressSet) obj;
    if (!names.equals(other.names)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }


  /**
   * Builder to create a new {@link EmailAddressSet}.
   * <p>
   * This builder is mutable and <b>NOT THREAD-SAFE</b>. It is intended to immediately create an {@link EmailAddressSet}
   * via {@link #build()} after using the internal methods to mutate the structure.
   * </p>
   */
  public static final class Builder {

    /** Create an empty builder. */
    public static Builder newInstance() {
      return new Builder();
    }

    /** Create a new builder containing a copy of the given addresses. */
    public static Builder copyOf(final Iterable<? extends PbEmailAddress> names) {
      return new Builder(names);
    }

    /** Create a new builder containing a copy of the given addresses. */
    public static Builder copyOf(final Collection<? extends PbEmailAddress> names) {
      return new Builder(names);
    }

    /** Create a new builder containing a copy of the given source's addresses. */
    public static Builder copyOf(final EmailAddressSet source) {
      return new Builder(source);
    }

    /** Create a new builder from the given store. */
    public static Builder restore(final PbStore store) {
      Builder builder;
      PbOptional<PbEmailAddress> userName;

      // check arguments
      PbArguments.checkNotNull(store, "store");

      builder = newInstance();
      // Stored values that fail the address check are skipped silently, so restoring may yield
      // fewer addresses than were stored.
      for (String name : store.values()) {
        userName = PbEmailAddress.fromString(name);
        if (userName.isPresent()) {
          builder.add(userName.get());
        }
      }

      return builder;
    }

    private final SortedSet<PbEmailAddress> names;

    private Builder() {
      names = new TreeSet<PbEmailAddress>();
    }

    private Builder(final Iterable<? extends PbEmailAddress> names) {
      PbArguments.checkNotNull(names, "names");

      this.names = new TreeSet<PbEmailAddress>();
      int i = 0;
      for (PbEmailAddress name : names) {
        // Names the index of the offending element when one is null; a TreeSet would otherwise
        // fail with a less specific NullPointerException.
        PbArguments.checkNotNull(name, "names[" + i + "]");
        this.names.add(name);
        i++;
      }
    }

    private Builder(final Collection<? extends PbEmailAddress> names) {
      PbArguments.checkNotNull(names, "names");

      // Unlike the Iterable constructor, null elements here are not checked per index and surface
      // as the TreeSet's own exception.
      this.names = new TreeSet<PbEmailAddress>(names);
    }

    private Builder(final EmailAddressSet source) {
      PbArguments.checkNotNull(source, "source");

      this.names = new TreeSet<PbEmailAddress>(source.names);
    }

    /** See {@link java.util.Set#size()}. */
    public int size() {
      return names.size();
    }

    /** See {@link java.util.Set#isEmpty()}. */
    public boolean isEmpty() {
      return names.isEmpty();
    }

    /** See {@link java.util.Set#contains(Object)}. */
    public boolean contains(final PbEmailAddress name) {
      PbArguments.checkNotNull(name, "name");
      return names.contains(name);
    }

    /** Returns whether this set contains the given instance, case is ignored when comparing. */
    public boolean containsIgnoreCase(final PbEmailAddress name) {
      // A linear scan, like the set's own containsIgnoreCase, and a null name throws when its
      // toString is called.
      for (PbEmailAddress element : names) {
        if (element.toString().equalsIgnoreCase(name.toString())) {
          return true;
        }
      }
      return false;
    }

    /** See {@link java.util.Set#containsAll(java.util.Collection)}. */
    public boolean containsAll(final EmailAddressSet set) {
      PbArguments.checkNotNull(set, "set");
      return names.containsAll(set.names);
    }

    /** Returns whether this set contains all given instances, case is ignored when comparing. */
    public boolean containsAllIgnoreCase(final EmailAddressSet set) {
      PbArguments.checkNotNull(set, "set");
      for (PbEmailAddress name : set) {
        if (!containsIgnoreCase(name)) {
          return false;
        }
      }
      return true;
    }

    /** See {@link java.util.Set#add(Object)}. */
    public boolean add(final PbEmailAddress name) {
      PbArguments.checkNotNull(name, "name");
      return names.add(name);
    }

    /** See {@link java.util.Set#addAll(java.util.Collection)}. */
    public boolean addAll(final EmailAddressSet set) {
      PbArguments.checkNotNull(set, "set");
      return names.addAll(set.names);
    }

    /** See {@link java.util.Set#remove(Object)}. */
    public boolean remove(final PbEmailAddress name) {
      PbArguments.checkNotNull(name, "name");
      return names.remove(name);
    }

    /** See {@link java.util.Set#removeAll(java.util.Collection)}. */
    public boolean removeAll(final EmailAddressSet set) {
      PbArguments.checkNotNull(set, "set");
      return names.removeAll(set.names);
    }

    /** See {@link java.util.Set#retainAll(java.util.Collection)}. */
    public boolean retainAll(final EmailAddressSet set) {
      PbArguments.checkNotNull(set, "set");
      return names.retainAll(set.names);
    }

    /** See {@link java.util.Set#clear()}. */
    public void clear() {
      names.clear();
    }

    /** See {@link java.util.SortedSet#first()}. */
    public PbEmailAddress first() {
      // Throws NoSuchElementException when the builder is empty, as does last.
      return names.first();
    }

    /** See {@link java.util.SortedSet#last()}. */
    public PbEmailAddress last() {
      return names.last();
    }

    /** Returns an iterator over the addresses. */
    public Iterator<PbEmailAddress> iterator() {
      return names.iterator();
    }

    /** See {@link java.util.Set#toArray()}. */
    public PbEmailAddress[] toArray() {
      return names.toArray(new PbEmailAddress[size()]);
    }

    /** Build an {@link EmailAddressSet} containing a copy of the current addresses. */
    public EmailAddressSet build() {
      // Copies the mutable TreeSet, so later changes to this builder do not affect the built set.
      return EmailAddressSet.copyOf(names);
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }
}
