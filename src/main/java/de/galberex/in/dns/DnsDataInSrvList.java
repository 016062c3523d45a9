/*
 * Holds an ordered, immutable list of SRV data entries and a mutable builder that produces it.
 * Lists come from copyOf, the shared empty instance, a builder, or restore, which rebuilds a list
 * from an array PbStore written by store(). Both use the same element order, so a stored list
 * restores in that order unless some entries fail to restore. The builder keeps its own ArrayList
 * and build() copies it, so later builder edits never reach a built list.
 */
package de.galberex.in.dns;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class DnsDataInSrvList implements Iterable<DnsDataInSrv> {

  /**
   * Shared by every empty result of copyOf, so all empty lists made there are the same object;
   * equals still compares contents.
   */
  private static final DnsDataInSrvList EMPTY_INSTANCE = new DnsDataInSrvList(ImmutableList.of());

  // =================================================================================================================
  // Static instance creation.

  public static DnsDataInSrvList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Returns the shared empty instance for an empty input and an immutable copy otherwise, so later
   * changes to the caller's list do not show here. Guava's ImmutableList.copyOf throws
   * NullPointerException on a null element.
   */
  public static DnsDataInSrvList copyOf(List<DnsDataInSrv> srvs) {
    PbArguments.checkNotNull(srvs, "srvs");
    if (srvs.isEmpty()) {
      return getEmptyInstance();
    } else {
      return new DnsDataInSrvList(ImmutableList.copyOf(srvs));
    }
  }


  /**
   * Entries the builder cannot restore are dropped, so a store of four entries with one bad entry
   * yields a list of size three.
   */
  public static DnsDataInSrvList restore(PbStore store) {
    return Builder.restore(store).build();
  }

  // =================================================================================================================
  // Instance fields & construction.

  private final ImmutableList<DnsDataInSrv> srvs;

  /**
   * Private, so every instance wraps an ImmutableList and is reached only through the factories or
   * the builder.
   */
  private DnsDataInSrvList(ImmutableList<DnsDataInSrv> srvs) {
    PbArguments.checkNotNull(srvs, "srvs");
    this.srvs = srvs;
  }

  // =================================================================================================================
  // Instance methods (class specific usage).

  public boolean isEmpty() {
    return srvs.isEmpty();
  }

  public int size() {
    return srvs.size();
  }

  public boolean contains(DnsDataInSrv srv) {
    return srvs.contains(srv);
  }

  /**
   * Checks membership only, ignoring order and repeat counts, so [a, b] contains all of [b, b].
   */
  public boolean containsAll(DnsDataInSrvList list) {
    PbArguments.checkNotNull(list, "list");
    return srvs.containsAll(list.srvs);
  }

  public int indexOf(DnsDataInSrv srv) {
    PbArguments.checkNotNull(srv, "srv");
    return srvs.indexOf(srv);
  }

  /**
   * With duplicates, e.g. [a, b, a], this returns 2 where indexOf returns 0; both return -1 when
   * nothing equals srv.
   */
  public int lastIndexOf(DnsDataInSrv srv) {
    PbArguments.checkNotNull(srv, "srv");
    return srvs.lastIndexOf(srv);
  }

  /**
   * Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
   */
  public DnsDataInSrv get(int index) {
    return srvs.get(index);
  }

  @Override
  public Iterator<DnsDataInSrv> iterator() {
    // The iterator comes from an immutable list, so its remove operation throws
    // UnsupportedOperationException.
    return srvs.iterator();
  }

  public ListIterator<DnsDataInSrv> listIterator() {
    return srvs.listIterator();
  }

  public ListIterator<DnsDataInSrv> listIterator(int index) {
    return srvs.listIterator(index);
  }

  /**
   * Returns the elements in reverse order, e.g. [a, b, c] becomes [c, b, a]; an empty list yields
   * the shared empty instance.
   */
  public DnsDataInSrvList reverse() {
    return copyOf(srvs.reverse());
  }

  /**
   * fromIndex is inclusive and toIndex exclusive: on a five-element list, subList(1, 3) holds the
   * elements at 1 and 2, and equal indices give the empty instance. Bounds outside the list throw
   * IndexOutOfBoundsException.
   */
  public DnsDataInSrvList subList(int fromIndex, int toIndex) {
    return copyOf(srvs.subList(fromIndex, toIndex));
  }

  /**
   * Returns a fresh typed array sized to the list, so callers may change it without touching this
   * list.
   */
  public DnsDataInSrv[] toArray() {
    return srvs.toArray(new DnsDataInSrv[size()]);
  }

  // =================================================================================================================
  // Bean methods.

  public PbStore store() {
    // Writes an array store with one sub-store per element in list order; Builder.restore reads
    // them back in that order.
    PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
    for (DnsDataInSrv srv : srvs) {
      storeBuilder.appendStore(srv.store());
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // The list hash depends on element order, matching the order-sensitive equals below.
    return srvs.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof DnsDataInSrvList)) {
      return false;
    }
    DnsDataInSrvList other = (DnsDataInSrvList) obj;
    // List equality is order-sensitive, so [a, b] and [b, a] are not equal.
    if (!srvs.equals(other.srvs)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // The text form is the serialized store, so each call stores every element again.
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

    public static Builder newInstance(int initialCapacity) {
      return new Builder(initialCapacity);
    }

    public static Builder copyOf(Collection<? extends DnsDataInSrv> srvs) {
      return new Builder(srvs);
    }

    public static Builder copyOf(DnsDataInSrvList source) {
      return new Builder(source);
    }

    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      // Pre-sizes the backing list from store.length().
      Builder builder = newInstance(store.length());

      // Entries are appended in the store's order; a skipped entry leaves no gap, so the remaining
      // entries keep their relative order.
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

    private final List<DnsDataInSrv> srvs;

    /**
     * Each constructor gives the builder its own ArrayList, and the copying ones copy their
     * source, so editing the builder never changes the collection or list it came from.
     */
    private Builder() {
      this.srvs = new ArrayList<>();
    }

    private Builder(int initialCapacity) {
      this.srvs = new ArrayList<>(initialCapacity);
    }

    private Builder(Collection<? extends DnsDataInSrv> srvs) {
      PbArguments.checkNotNull(srvs, "srvs");
      this.srvs = new ArrayList<>(srvs);
    }

    private Builder(DnsDataInSrvList source) {
      PbArguments.checkNotNull(source, "source");
      this.srvs = new ArrayList<>(source.srvs);
    }

    // =================================================================================================================
    // Instance methods

    public int size() {
      return srvs.size();
    }

    public boolean isEmpty() {
      return srvs.isEmpty();
    }

    public boolean contains(DnsDataInSrv srv) {
      PbArguments.checkNotNull(srv, "srv");
      return srvs.contains(srv);
    }

    public boolean containsAll(DnsDataInSrvList list) {
      PbArguments.checkNotNull(list, "list");
      return srvs.containsAll(list.srvs);
    }

    public boolean add(DnsDataInSrv srv) {
      PbArguments.checkNotNull(srv, "srv");
      // ArrayList.add always appends and returns true; duplicates are allowed.
      return srvs.add(srv);
    }

    public void add(int index, DnsDataInSrv srv) {
      PbArguments.checkNotNull(srv, "srv");
      // Inserts and shifts later elements right; index may equal size() to append, and anything
      // outside 0 to size() throws IndexOutOfBoundsException.
      srvs.add(index, srv);
    }

    public boolean addAll(DnsDataInSrvList list) {
      PbArguments.checkNotNull(list, "list");
      return srvs.addAll(list.srvs);
    }

    public boolean addAll(int index, DnsDataInSrvList list) {
      PbArguments.checkNotNull(list, "list");
      return srvs.addAll(index, list.srvs);
    }

    /**
     * Removes only the first element equal to srv; an object argument picks this overload, while
     * remove(int) removes by position.
     */
    public boolean remove(DnsDataInSrv srv) {
      PbArguments.checkNotNull(srv, "srv");
      return srvs.remove(srv);
    }

    public DnsDataInSrv remove(int index) {
      return srvs.remove(index);
    }

    public boolean removeAll(DnsDataInSrvList list) {
      PbArguments.checkNotNull(list, "list");
      // Removes every occurrence of each element found in list, so all duplicates of such an
      // element go.
      return srvs.removeAll(list.srvs);
    }

    public boolean retainAll(DnsDataInSrvList list) {
      PbArguments.checkNotNull(list, "list");
      // Keeps only elements equal to some element of list, in their current order.
      return srvs.retainAll(list.srvs);
    }

    public void clear() {
      srvs.clear();
    }

    public DnsDataInSrv get(int index) {
      return srvs.get(index);
    }

    public DnsDataInSrv set(int index, DnsDataInSrv srv) {
      PbArguments.checkNotNull(srv, "srv");
      // Replaces the element at index and returns the one it held there.
      return srvs.set(index, srv);
    }

    public int indexOf(DnsDataInSrv srv) {
      PbArguments.checkNotNull(srv, "srv");
      return srvs.indexOf(srv);
    }

    public int lastIndexOf(DnsDataInSrv srv) {
      PbArguments.checkNotNull(srv, "srv");
      return srvs.lastIndexOf(srv);
    }

    public Iterator<DnsDataInSrv> iterator() {
      return srvs.iterator();
    }

    public ListIterator<DnsDataInSrv> listIterator() {
      return srvs.listIterator();
    }

    public ListIterator<DnsDataInSrv> listIterator(int index) {
      return srvs.listIterator(index);
    }

    public Builder subList(int fromIndex, int toIndex) {
      // Copies the range into a new builder, so edits to either builder do not affect the other.
      return new Builder(srvs.subList(fromIndex, toIndex));
    }

    public DnsDataInSrv[] toArray() {
      return srvs.toArray(new DnsDataInSrv[size()]);
    }

    // =================================================================================================================
    // Bean methods

    public DnsDataInSrvList build() {
      // Copies the backing list, so the builder stays usable and later edits do not change the
      // built list.
      return DnsDataInSrvList.copyOf(this.srvs);
    }

    @Override
    public String toString() {
      // Builds a fresh immutable snapshot on each call, so the text shows the builder's current
      // content.
      return build().toString();
    }
  }
}
