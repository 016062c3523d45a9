/*
 * Keeps an immutable, sorted, duplicate-free set of PbDate values in a Guava ImmutableSortedSet,
 * and offers a mutable Builder backed by a TreeSet for edits. Apart from the shared empty instance
 * itself, every instance comes from copyOf, including those from Builder.build, restore and
 * subSet. copyOf returns the shared empty instance for empty input, so all empty results are the
 * same object. store writes each date's DateTime text under an index address, and Builder.restore
 * reads those values back, skipping any that DateTime.fromString cannot parse. The hash is
 * computed lazily and cached, and equals uses the cached hashes to reject mismatches early.
 */
package de.galberex.xzwo.misc.time;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDate;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Holds a list of (unique) sorted date definitions. <br>
 * Immutable!
 */
public final class MiscTimeDates implements Iterable<PbDate> {
  /**
   * Shared by every empty result; copyOf returns it instead of allocating a new empty set.
   */
  private static final MiscTimeDates EMPTY_INSTANCE = new MiscTimeDates(ImmutableSortedSet.of());

  public static MiscTimeDates getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Sorts and deduplicates by PbDate's natural ordering through ImmutableSortedSet.copyOf, which
   * rejects null elements. An empty Collection returns before any copy is made; other iterables
   * are copied first and then checked, so both routes end at the empty instance. For example, [d2,
   * d1, d2] becomes {d1, d2}.
   */
  public static MiscTimeDates copyOf(final Iterable<PbDate> dates) {
    PbArguments.checkNotNull(dates, "dates");
    if (dates instanceof Collection<?>) {
      if (((Collection<?>) dates).isEmpty()) {
        return getEmptyInstance();
      }
    }
    final ImmutableSortedSet<PbDate> datesSet = ImmutableSortedSet.copyOf(dates);
    if (datesSet.isEmpty()) {
      return getEmptyInstance();
    }
    return new MiscTimeDates(datesSet);
  }

  /**
   * Parsing is done by Builder.restore, so entries that cannot be parsed are dropped without an
   * error.
   */
  public static MiscTimeDates restore(final PbStore store) {
    return Builder.restore(store).build();
  }



  private final ImmutableSortedSet<PbDate> dates;

  /**
   * Cached hash, where 0 means not yet computed; a set whose real hash is 0 is recomputed on every
   * call and still gives the same result.
   */
  private int hash;



  private MiscTimeDates(final ImmutableSortedSet<PbDate> dates) {
    PbArguments.checkNotNull(dates, "dates");
    this.dates = dates;
  }



  public boolean isEmpty() {
    return this.dates.isEmpty();
  }

  public int size() {
    return this.dates.size();
  }

  public boolean contains(final PbDate date) {
    return this.dates.contains(date);
  }

  public boolean containsAll(final MiscTimeDates set) {
    PbArguments.checkNotNull(set, "set");
    return this.dates.containsAll(set.dates);
  }

  /**
   * Returns the earliest date, or an empty optional, instead of letting first() throw on an empty
   * set.
   */
  public PbOptional<PbDate> first() {
    return PbOptional.ofNullable(this.dates.isEmpty() ? null : this.dates.first());
  }

  public PbOptional<PbDate> last() {
    return PbOptional.ofNullable(this.dates.isEmpty() ? null : this.dates.last());
  }

  @Override
  public Iterator<PbDate> iterator() {
    return this.dates.iterator();
  }

  /**
   * The range is half-open as with SortedSet.subSet: fromElement is included and toElement is
   * excluded. An empty range yields the shared empty instance.
   */
  public MiscTimeDates subSet(final PbDate fromElement, final PbDate toElement) {
    return copyOf(this.dates.subSet(fromElement, toElement));
  }

  public PbDate[] toArray() {
    return this.dates.toArray(new PbDate[size()]);
  }

  /**
   * Each date is passed to PbStoreAddress.fromIndex with its position in ascending order and the
   * total size. For example, three dates get indices 0, 1 and 2, each paired with size 3.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;
    for (final PbDate date : this.dates) {
      storeBuilder.setValue(PbStoreAddress.fromIndex(index++, this.size()), date.getDateTime().toString());
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }



  /**
   * Computes the set's hash on the first call and keeps it in hash for later calls.
   */
  @Override
  public int hashCode() {
    int result = this.hash;
    if (result == 0) {
      result = this.dates.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof MiscTimeDates)) {
      return false;
    }
    final MiscTimeDates other = (MiscTimeDates) obj;

    // Only two already computed hashes that differ can prove inequality; if either is still 0, the
    // full set comparison below decides.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }

    if (!this.dates.equals(other.dates)) {
      return false;
    }

    return true;
  }



  @Override
  public String toString() {
    // The text form is the stored form, so it shows the dates as store writes them.
    return store().toString();
  }



  /**
   * Builder for MiscTimeDates.
   */
  public static final class Builder implements Iterable<PbDate> {
    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final Collection<PbDate> dates) {
      return new Builder(dates);
    }

    public static Builder copyOf(final MiscTimeDates source) {
      return new Builder(source);
    }

    /**
     * Reads every stored value regardless of its address and keeps only those that
     * DateTime.fromString accepts. Order and duplicates in the store do not matter, because the
     * TreeSet sorts and deduplicates them.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      for (final String value : store.values()) {
        final PbOptional<DateTime> dateTime = DateTime.fromString(value);
        if (dateTime.isPresent()) {
          builder.add(PbDate.newInstance(dateTime.get()));
        }
      }
      return builder;
    }



    /**
     * Mutable working set that gets sorting and uniqueness from TreeSet; build copies it into an
     * immutable set, so later edits do not change instances already built.
     */
    private final SortedSet<PbDate> dates;



    private Builder() {
      this.dates = new TreeSet<>();
    }

    private Builder(final Collection<PbDate> dates) {
      PbArguments.checkNotNull(dates, "dates");
      this.dates = new TreeSet<>(dates);
    }

    private Builder(final MiscTimeDates source) {
      PbArguments.checkNotNull(source, "source");
      this.dates = new TreeSet<>(source.dates);
    }



    public int size() {
      return this.dates.size();
    }

    public boolean isEmpty() {
      return this.dates.isEmpty();
    }

    public boolean contains(final PbDate date) {
      PbArguments.checkNotNull(date, "date");
      return this.dates.contains(date);
    }

    public boolean containsAll(final MiscTimeDates set) {
      PbArguments.checkNotNull(set, "set");
      return this.dates.containsAll(set.dates);
    }

    /**
     * Returns false when an equal date is already present.
     */
    public boolean add(final PbDate date) {
      PbArguments.checkNotNull(date, "date");
      return this.dates.add(date);
    }

    public boolean addAll(final MiscTimeDates set) {
      PbArguments.checkNotNull(set, "set");
      return this.dates.addAll(set.dates);
    }

    public boolean remove(final PbDate date) {
      PbArguments.checkNotNull(date, "date");
      return this.dates.remove(date);
    }

    public boolean removeAll(final MiscTimeDates set) {
      PbArguments.checkNotNull(set, "set");
      return this.dates.removeAll(set.dates);
    }

    public boolean retainAll(final MiscTimeDates set) {
      PbArguments.checkNotNull(set, "set");
      return this.dates.retainAll(set.dates);
    }

    public void clear() {
      this.dates.clear();
    }

    public PbOptional<PbDate> first() {
      return PbOptional.ofNullable(this.dates.isEmpty() ? null : this.dates.first());
    }

    public PbOptional<PbDate> last() {
      return PbOptional.ofNullable(this.dates.isEmpty() ? null : this.dates.last());
    }

    @Override
    public Iterator<PbDate> iterator() {
      return this.dates.iterator();
    }

    public PbDate[] toArray() {
      return this.dates.toArray(new PbDate[size()]);
    }

    public MiscTimeDates build() {
      return MiscTimeDates.copyOf(this.dates);
    }

    public PbStore store() {
      return build().store();
    }



    /**
     * Hash and equality are taken from a freshly built snapshot, so two builders holding the same
     * dates are equal. Each call builds a new MiscTimeDates, so the cost grows with the number of
     * dates.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }

      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;

      return build().equals(other.build());
    }



    @Override
    public String toString() {
      return build().toString();
    }
  }
}
