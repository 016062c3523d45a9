package de.galberex.base;

import com.google.common.collect.ImmutableSortedSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

/**
 * Immutable set of Durations. For mutation use {@link Builder}.
 */
public final class DurationSet implements Iterable<PbDuration> {

  /**
   * The element type comes from the field's declared type; getEmptyInstance and the copyOf methods
   * return this shared instance for empty input.
   */
  private static final DurationSet EMPTY_INSTANCE = new DurationSet(ImmutableSortedSet.of());

  /** Get the shared empty instance of this class. */
  public static DurationSet getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /** Create a new instance which contains a copy of the given durations. */
  public static DurationSet copyOf(final PbDuration... durations) {
    PbArguments.checkNotNull(durations, "durations");
    if (durations.length == 0) {
      return getEmptyInstance();
    }
    // The ImmutableSortedSet copy sorts by natural order, drops duplicates and throws on null
    // elements.
    return new DurationSet(ImmutableSortedSet.copyOf(durations));
  }

  /** Create a new instance which contains a copy of the given durations. */
  public static DurationSet copyOf(final Iterable<PbDuration> durations) {
    PbArguments.checkNotNull(durations, "durations");
    // The copy is made before the empty check because an Iterable has no cheap size test.
    ImmutableSortedSet<PbDuration> immutableSortedSet = ImmutableSortedSet.copyOf(durations);
    if (immutableSortedSet.isEmpty()) {
      return getEmptyInstance();
    }
    return new DurationSet(immutableSortedSet);
  }

  /** Create a new instance which contains a copy of the given durations. */
  public static DurationSet copyOf(final Collection<PbDuration> durations) {
    PbArguments.checkNotNull(durations, "durations");
    if (durations.isEmpty()) {
      return getEmptyInstance();
    }
    return new DurationSet(ImmutableSortedSet.copyOf(durations));
  }

  /** Create a new instance from the given store. */
  public static DurationSet restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final ImmutableSortedSet<PbDuration> durations;

  private DurationSet(final ImmutableSortedSet<PbDuration> durations) {
    PbArguments.checkNotNull(durations, "durations");
    this.durations = durations;
  }

  /** See {@link java.util.Set#isEmpty()}. */
  public boolean isEmpty() {
    return durations.isEmpty();
  }

  /** See {@link java.util.Set#size()}. */
  public int size() {
    return durations.size();
  }

  /** See {@link java.util.Set#contains(Object)}. */
  public boolean contains(final PbDuration duration) {
    return durations.contains(duration);
  }

  /** See {@link java.util.Set#containsAll(java.util.Collection)}. */
  public boolean containsAll(final DurationSet set) {
    PbArguments.checkNotNull(set, "set");
    return durations.containsAll(set.durations);
  }

  /** See {@link java.util.SortedSet#first()}. */
  public PbDuration first() {
    return durations.first();
  }

  /** See {@link java.util.SortedSet#last()}. */
  public PbDuration last() {
    return durations.last();
  }

  /** Returns an iterator over the durations. */
  @Override
  public Iterator<PbDuration> iterator() {
    return durations.iterator();
  }

  /** See {@link java.util.SortedSet#subSet(Object, Object)}. */
  public DurationSet subSet(final PbDuration fromElement, final PbDuration toElement) {
    // The bounds are half-open: fromElement is included and toElement is excluded. An empty range
    // returns the shared empty instance.
    return DurationSet.copyOf(durations.subSet(fromElement, toElement));
  }

  /** See {@link java.util.Set#toArray()}. */
  public PbDuration[] toArray() {
    return durations.toArray(new PbDuration[size()]);
  }

  /** Returns the durations in a new store. */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;
    for (PbDuration duration : durations) {
      // Each slot is addressed by its sorted position and the total size, so restoring the store
      // reads back the same ascending order.
      storeBuilder.setValueInt(
        PbStoreAddress.fromIndex(index++, size()),
        duration.intValue()
      );
    }
    return storeBuilder.build();
  }

  /** Create a new Builder instance containing all current durations. */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    return durations.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof DurationSet)) {
      return false;
    }
    DurationSet other = (DurationSet) obj;
    if (!durations.equals(other.durations)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * Builder to create a new {@link DurationSet}.
   * <p>
   * This builder is mutable and <b>NOT THREAD-SAFE</b>. It is intended to immediately create an {@link DurationSet}
   * via {@link #build()} after using the internal methods to mutate the structure.
   * </p>
   */
  public static final class Builder {

    /** Create an empty builder. */
    public static Builder newInstance() {
      return new Builder();
    }

    /** Create a new builder containing a copy of the given durations. */
    public static Builder copyOf(final Iterable<? extends PbDuration> durations) {
      return new Builder(durations);
    }

    /** Create a new builder containing a copy of the given durations. */
    public static Builder copyOf(final Collection<? extends PbDuration> durations) {
      return new Builder(durations);
    }

    /** Create a new builder containing a copy of the given source's durations. */
    public static Builder copyOf(final DurationSet source) {
      return new Builder(source);
    }

    /** Create a new builder from the given store. */
    public static Builder restore(final PbStore store) {
      Builder builder;
      PbOptional<PbDuration> duration;

      // check arguments
      PbArguments.checkNotNull(store, "store");

      builder = newInstance();
      for (PbStore.Entry entry : store.entries()) {
        // Stored ints that Duration.fromInt does not accept are skipped silently, so restoring may
        // yield fewer durations than were stored.
        duration = PbDuration.fromInt(entry.getValueAsInt());
        if (duration.isPresent()) {
          builder.add(duration.get());
        }
      }

      return builder;
    }

    private final SortedSet<PbDuration> durations;

    private Builder() {
      durations = new TreeSet<PbDuration>();
    }

    private Builder(final Iterable<? extends PbDuration> durations) {
      PbArguments.checkNotNull(durations, "durations");

      this.durations = new TreeSet<PbDuration>();
      int i = 0;
      for (PbDuration duration : durations) {
        // Names the index of the offending element when one is null; a TreeSet would otherwise
        // fail with a less specific NullPointerException.
        PbArguments.checkNotNull(duration, "durations[" + i + "]");
        this.durations.add(duration);
        i++;
      }
    }

    private Builder(final Collection<? extends PbDuration> durations) {
      PbArguments.checkNotNull(durations, "durations");

      // Unlike the Iterable constructor, null elements here are not checked per index and surface
      // as the TreeSet's own exception.
      this.durations = new TreeSet<PbDuration>(durations);
    }

    private Builder(final DurationSet source) {
      PbArguments.checkNotNull(source, "source");

      this.durations = new TreeSet<PbDuration>(source.durations);
    }

    /** See {@link java.util.Set#size()}. */
    public int size() {
      return durations.size();
    }

    /** See {@link java.util.Set#isEmpty()}. */
    public boolean isEmpty() {
      return durations.isEmpty();
    }

    /** See {@link java.util.Set#contains(Object)}. */
    public boolean contains(final PbDuration duration) {
      PbArguments.checkNotNull(duration, "duration");
      return durations.contains(duration);
    }

    /** See {@link java.util.Set#containsAll(java.util.Collection)}. */
    public boolean containsAll(final DurationSet set) {
      PbArguments.checkNotNull(set, "set");
      return durations.containsAll(set.durations);
    }

    /** See {@link java.util.Set#add(Object)}. */
    public boolean add(final PbDuration duration) {
      PbArguments.checkNotNull(duration, "duration");
      return durations.add(duration);
    }

    /** See {@link java.util.Set#addAll(java.util.Collection)}. */
    public boolean addAll(final DurationSet set) {
      PbArguments.checkNotNull(set, "set");
      return durations.addAll(set.durations);
    }

    /** See {@link java.util.Set#remove(Object)}. */
    public boolean remove(final PbDuration duration) {
      PbArguments.checkNotNull(duration, "duration");
      return durations.remove(duration);
    }

    /** See {@link java.util.Set#removeAll(java.util.Collection)}. */
    public boolean removeAll(final DurationSet set) {
      PbArguments.checkNotNull(set, "set");
      return durations.removeAll(set.durations);
    }

    /** See {@link java.util.Set#retainAll(java.util.Collection)}. */
    public boolean retainAll(final DurationSet set) {
      PbArguments.checkNotNull(set, "set");
      return durations.retainAll(set.durations);
    }

    /** See {@link java.util.Set#clear()}. */
    public void clear() {
      durations.clear();
    }

    /** See {@link java.util.SortedSet#first()}. */
    public PbDuration first() {
      // Throws NoSuchElementException when the builder is empty, as does last.
      return durations.first();
    }

    /** See {@link java.util.SortedSet#last()}. */
    public PbDuration last() {
      return durations.last();
    }

    /** Returns an iterator over the durations. */
    public Iterator<PbDuration> iterator() {
      return durations.iterator();
    }

    /** See {@link java.util.Set#toArray()}. */
    public PbDuration[] toArray() {
      return durations.toArray(new PbDuration[size()]);
    }

    /** Build an {@link DurationSet} containing a copy of the current durations. */
    public DurationSet build() {
      // Copies the mutable TreeSet, so later changes to this builder do not affect the built set.
      return DurationSet.copyOf(durations);
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }
}
