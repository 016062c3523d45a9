/*
 * Keeps SRV data entries as an immutable sorted set in the entries' natural ordering, with
 * elements that compare as equal collapsed into one, plus a TreeSet-backed builder. Sets come from
 * copyOf, the shared empty instance, a builder, or restore, which rebuilds a set from an array
 * PbStore written by store(). Element order comes from sorting, not from insertion or stored
 * order. build() copies the builder's TreeSet, so further builder changes do not reach a built
 * set.
 */
package de.galberex.xzwo.in.dns.simplification;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import de.galberex.in.dns.DnsDataInSrv;

public final class DnsDataInSrvSet implements Iterable<DnsDataInSrv> {

  /**
   * Returned for every empty input to copyOf, so all empty sets made there share one object.
   */
  private static final DnsDataInSrvSet EMPTY_INSTANCE = new DnsDataInSrvSet(ImmutableSortedSet.of());

  // =================================================================================================================
  // Static instance creation.

  public static DnsDataInSrvSet getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Sorts and deduplicates by natural ordering: with a ordered before b, input [b, a, b] gives {a,
   * b} of size two. An empty collection returns the shared empty instance.
   */
  public static DnsDataInSrvSet copyOf(Collection<DnsDataInSrv> dataInSrvs) {
    PbArguments.checkNotNull(dataInSrvs, "dataInSrvs");
    if (dataInSrvs.isEmpty()) {
      return getEmptyInstance();
    } else {
      return new DnsDataInSrvSet(ImmutableSortedSet.copyOf(dataInSrvs));
    }
  }

  /**
   * Unrestorable entries are dropped and duplicates collapse, so the result may be smaller than
   * the store.
   */
  public static DnsDataInSrvSet restore(PbStore store) {
    return Builder.restore(store).build();
  }

  // =================================================================================================================
  // Instance fields & construction.

  private final ImmutableSortedSet<DnsDataInSrv> dataInSrvs;

  private DnsDataInSrvSet(ImmutableSortedSet<DnsDataInSrv> dataInSrvs) {
    PbArguments.checkNotNull(dataInSrvs, "dataInSrvs");
    this.dataInSrvs = dataInSrvs;
  }

  // =================================================================================================================
  // Instance methods (class specific usage).

  public boolean isEmpty() {
    return dataInSrvs.isEmpty();
  }

  public int size() {
    return dataInSrvs.size();
  }

  public boolean contains(DnsDataInSrv dataInSrv) {
    return dataInSrvs.contains(dataInSrv);
  }

  public boolean containsAll(DnsDataInSrvSet set) {
    PbArguments.checkNotNull(set, "set");
    return dataInSrvs.containsAll(set.dataInSrvs);
  }

  public PbOptional<DnsDataInSrv> first() {
    // Checks for empty first because SortedSet.first() throws NoSuchElementException on an empty
    // set; the empty case passes null to PbOptional.ofNullable instead.
    return PbOptional.ofNullable(dataInSrvs.isEmpty() ? null : dataInSrvs.first());
  }

  public PbOptional<DnsDataInSrv> last() {
    // Same empty guard as first(), yielding the greatest element.
    return PbOptional.ofNullable(dataInSrvs.isEmpty() ? null : dataInSrvs.last());
  }

  @Override
  public Iterator<DnsDataInSrv> iterator() {
    return dataInSrvs.iterator();
  }

  public DnsDataInSrvSet subSet(DnsDataInSrv fromElement, DnsDataInSrv toElement) {
    // fromElement is inclusive and toElement exclusive, e.g. on {a, b, c} subSet(a, c) gives {a,
    // b}; Guava rejects a fromElement ordered after toElement with IllegalArgumentException.
    return copyOf(dataInSrvs.subSet(fromElement, toElement));
  }

  public DnsDataInSrv[] toArray() {
    // The fresh array lists the elements in ascending order.
    return dataInSrvs.toArray(new DnsDataInSrv[size()]);
  }

  // =================================================================================================================
  // Bean methods.

  public PbStore store() {
    // Sub-stores are appended in ascending order; restore sorts again, so reading them back does
    // not depend on this order.
    PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
    for (DnsDataInSrv dataInSrv : dataInSrvs) {
      storeBuilder.appendStore(dataInSrv.store());
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Set hash, consistent with the set equality below.
    return dataInSrvs.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof DnsDataInSrvSet)) {
      return false;
    }
    DnsDataInSrvSet other = (DnsDataInSrvSet) obj;
    // Set equality: two sets with the same elements are equal however they were built.
    if (!dataInSrvs.equals(other.dataInSrvs)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // The text form is the serialized store, built again on each call.
    return store().toString();
  }

  // =================================================================================================================
  // Static Builder

  public static final class Builder {

    // =================================================================================================================
    // Static instance creation

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(Collection<? extends DnsDataInSrv> dataInSrvs) {
      return new Builder(dataInSrvs);
    }

    public static Builder copyOf(DnsDataInSrvSet source) {
      return new Builder(source);
    }

    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      // No capacity hint, since a TreeSet takes none.
      Builder builder = newInstance();

      // add drops an entry that compares equal to one already present, so a store of three
      // entries, two of them equal, yields two.
      for (PbStore subStore : store.stores()) {
        try {
          builder.add(DnsDataInSrv.restore(subStore));
        } catch (PbRestorationException ignore) {
          // Entries that cannot be restored are skipped.
        }
      }
      return builder;
    }

    // =================================================================================================================
    // Instance fields & construction

    private final SortedSet<DnsDataInSrv> dataInSrvs;

    /**
     * Every builder sorts by natural ordering; the copying constructors copy their source, so
     * builder edits never change the set or collection they started from.
     */
    private Builder() {
      this.dataInSrvs = new TreeSet<>();
    }

    private Builder(Collection<? extends DnsDataInSrv> dataInSrvs) {
      PbArguments.checkNotNull(dataInSrvs, "dataInSrvs");
      this.dataInSrvs = new TreeSet<>(dataInSrvs);
    }

    private Builder(DnsDataInSrvSet source) {
      PbArguments.checkNotNull(source, "source");
      this.dataInSrvs = new TreeSet<>(source.dataInSrvs);
    }

    // =================================================================================================================
    // Instance methods

    public int size() {
      return dataInSrvs.size();
    }

    public boolean isEmpty() {
      return dataInSrvs.isEmpty();
    }

    public boolean contains(DnsDataInSrv dataInSrv) {
      PbArguments.checkNotNull(dataInSrv, "dataInSrv");
      return dataInSrvs.contains(dataInSrv);
    }

    public boolean containsAll(DnsDataInSrvSet set) {
      PbArguments.checkNotNull(set, "set");
      return dataInSrvs.containsAll(set.dataInSrvs);
    }

    public boolean add(DnsDataInSrv dataInSrv) {
      PbArguments.checkNotNull(dataInSrv, "dataInSrv");
      // Returns false and keeps the existing element when one comparing equal is already present.
      return dataInSrvs.add(dataInSrv);
    }

    public boolean addAll(DnsDataInSrvSet set) {
      PbArguments.checkNotNull(set, "set");
      return dataInSrvs.addAll(set.dataInSrvs);
    }

    public boolean remove(DnsDataInSrv dataInSrv) {
      PbArguments.checkNotNull(dataInSrv, "dataInSrv");
      return dataInSrvs.remove(dataInSrv);
    }

    public boolean removeAll(DnsDataInSrvSet set) {
      PbArguments.checkNotNull(set, "set");
      // Removes each element of set that is present here; absent ones are ignored.
      return dataInSrvs.removeAll(set.dataInSrvs);
    }

    public boolean retainAll(DnsDataInSrvSet set) {
      PbArguments.checkNotNull(set, "set");
      // Keeps only elements also present in set.
      return dataInSrvs.retainAll(set.dataInSrvs);
    }

    public void clear() {
      dataInSrvs.clear();
    }

    public PbOptional<DnsDataInSrv> first() {
      return PbOptional.ofNullable(dataInSrvs.isEmpty() ? null : dataInSrvs.first());
    }

    public PbOptional<DnsDataInSrv> last() {
      return PbOptional.ofNullable(dataInSrvs.isEmpty() ? null : dataInSrvs.last());
    }

    public Iterator<DnsDataInSrv> iterator() {
      return dataInSrvs.iterator();
    }

    public DnsDataInSrv[] toArray() {
      return dataInSrvs.toArray(new DnsDataInSrv[size()]);
    }

    // =================================================================================================================
    // Bean methods

    public DnsDataInSrvSet build() {
      // Copies the TreeSet into an immutable sorted set, so the builder stays usable after
      // building.
      return DnsDataInSrvSet.copyOf(this.dataInSrvs);
    }

    @Override
    public String toString() {
      // Builds a new snapshot on each call.
      return build().toString();
    }
  }
}
