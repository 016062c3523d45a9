/*
 * Holds an ordered, unchangeable sequence of NodeDetailStatusTransportConnection values in a Guava
 * ImmutableList, with a mutable Builder for assembling or editing one. A list round-trips through
 * PbStore: store() writes each element's own store under a position-based address, and restore()
 * decodes the child stores in sequence through the Builder. Builder.build() goes through copyOf,
 * so an empty result is the shared empty instance and the builder's contents are copied, leaving
 * the builder free to keep changing. The Builder's hashing, equality and text form all build a
 * list first and delegate to it.
 */
package de.galberex.anynodemon.status;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class NodeDetailStatusTransportConnectionList implements Iterable<NodeDetailStatusTransportConnection> {

  /**
   * Returned by copyOf, and so by Builder.build, whenever the input is empty, so all empty lists
   * produced that way are one object.
   */
  private static final NodeDetailStatusTransportConnectionList EMPTY_INSTANCE = new NodeDetailStatusTransportConnectionList(ImmutableList.<NodeDetailStatusTransportConnection>of());

  private final ImmutableList<NodeDetailStatusTransportConnection> transportConnections;
  /**
   * Lazily cached result of hashCode; 0 means not yet computed. A list whose real hash is 0 is
   * recomputed on each call, which is harmless because the backing list never changes.
   */
  private int hash;

  public static NodeDetailStatusTransportConnectionList getEmptyInstance() {
    return EMPTY_INSTANCE;
  }

  /**
   * Rejects a null list, maps empty input to the shared empty instance, and otherwise copies into
   * an ImmutableList, so later changes to the caller's list are not seen here.
   * ImmutableList.copyOf also throws on a null element.
   */
  public static NodeDetailStatusTransportConnectionList copyOf(List<NodeDetailStatusTransportConnection> transportConnections) {
    checkNotNull(transportConnections, "transportConnections");
    if (transportConnections.isEmpty()) {
      return getEmptyInstance();
    }
    return new NodeDetailStatusTransportConnectionList(ImmutableList.copyOf(transportConnections));
  }

  /**
   * Decoding goes through the Builder, whose add rejects a null element before build copies the
   * result.
   */
  public static NodeDetailStatusTransportConnectionList restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private NodeDetailStatusTransportConnectionList(ImmutableList<NodeDetailStatusTransportConnection> transportConnections) {
    checkNotNull(transportConnections, "transportConnections");
    this.transportConnections = transportConnections;
  }

  public boolean isEmpty() {
    return transportConnections.isEmpty();
  }

  public int size() {
    return transportConnections.size();
  }

  public boolean contains(NodeDetailStatusTransportConnection transportConnection) {
    return transportConnections.contains(transportConnection);
  }

  /**
   * True when every element of the argument occurs here, by List.containsAll rules: order and
   * repeat counts are ignored.
   */
  public boolean containsAll(NodeDetailStatusTransportConnectionList list) {
    checkNotNull(list, "list");
    return transportConnections.containsAll(list.transportConnections);
  }

  public int indexOf(NodeDetailStatusTransportConnection transportConnection) {
    checkNotNull(transportConnection, "transportConnection");
    return transportConnections.indexOf(transportConnection);
  }

  public int lastIndexOf(NodeDetailStatusTransportConnection transportConnection) {
    checkNotNull(transportConnection, "transportConnection");
    return transportConnections.lastIndexOf(transportConnection);
  }

  public NodeDetailStatusTransportConnection get(int index) {
    return transportConnections.get(index);
  }

  @Override
  public Iterator<NodeDetailStatusTransportConnection> iterator() {
    return transportConnections.iterator();
  }

  public ListIterator<NodeDetailStatusTransportConnection> listIterator() {
    return transportConnections.listIterator();
  }

  public ListIterator<NodeDetailStatusTransportConnection> listIterator(int index) {
    return transportConnections.listIterator(index);
  }

  /**
   * Both reverse and subList return new lists built by copyOf. An empty range such as subList(2,
   * 2) gives the shared empty instance, and bounds outside 0..size() make ImmutableList.subList
   * throw IndexOutOfBoundsException.
   */
  public NodeDetailStatusTransportConnectionList reverse() {
    return copyOf(transportConnections.reverse());
  }

  public NodeDetailStatusTransportConnectionList subList(int fromIndex, int toIndex) {
    return copyOf(transportConnections.subList(fromIndex, toIndex));
  }

  public NodeDetailStatusTransportConnection[] toArray() {
    return transportConnections.toArray(new NodeDetailStatusTransportConnection[size()]);
  }

  /**
   * Each element's store goes under an address made from its position and the total size. For
   * three elements the addresses come from (0, 3), (1, 3) and (2, 3). Builder.restore rebuilds the
   * list by iterating store.stores() in sequence.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    int index = 0;
    for(NodeDetailStatusTransportConnection transportConnection : transportConnections) {
      storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), transportConnection.store());
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Reading the field once into a local means the cached value is checked and returned
    // consistently within one call.
    int result = hash;
    if (result == 0) {
      result = transportConnections.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof NodeDetailStatusTransportConnectionList)) {
      return false;
    }
    NodeDetailStatusTransportConnectionList other = (NodeDetailStatusTransportConnectionList) obj;
    // Fast rejection: when both sides have already cached a hash and the hashes differ, the lists
    // cannot be equal. A zero on either side means not yet computed, so the code falls through to
    // the element-by-element comparison.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!transportConnections.equals(other.transportConnections)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // The text is that of the PbStore, so each toString call serializes every element.
    return store().toString();
  }

  /**
   * Mutable, ArrayList-backed counterpart of the list. add, set and the element lookups reject
   * null arguments. Bulk addAll from a plain Collection does not check its elements, but build
   * then fails on a null because ImmutableList.copyOf rejects nulls.
   */
  public static final class Builder {

    private final List<NodeDetailStatusTransportConnection> transportConnections;

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder newInstance(int initialCapacity) {
      return new Builder(initialCapacity);
    }

    public static Builder copyOf(Collection<? extends NodeDetailStatusTransportConnection> transportConnections) {
      return new Builder(transportConnections);
    }

    public static Builder copyOf(NodeDetailStatusTransportConnectionList source) {
      return new Builder(source);
    }

    /**
     * Presizes the builder to the number of child stores, then decodes each child in order. A
     * store with no children gives an empty builder, which builds to the shared empty instance.
     */
    public static Builder restore(PbStore store) {
      checkNotNull(store, "store");
      Builder builder = newInstance(store.stores().size());
      for(PbStore transportConnectionStore : store.stores()) {
        builder.add(NodeDetailStatusTransportConnection.restore(transportConnectionStore));
      }
      return builder;
    }

    private Builder() {
      transportConnections = new ArrayList<>();
    }

    private Builder(int initialCapacity) {
      transportConnections = new ArrayList<>(initialCapacity);
    }

    /**
     * Copies the given collection, so the builder never shares storage with the caller's
     * collection or with a source list.
     */
    private Builder(Collection<? extends NodeDetailStatusTransportConnection> transportConnections) {
      checkNotNull(transportConnections, "transportConnections");
      this.transportConnections = new ArrayList<>(transportConnections);
    }

    private Builder(NodeDetailStatusTransportConnectionList source) {
      checkNotNull(source, "source");
      transportConnections = new ArrayList<>(source.transportConnections);
    }

    public int size() {
      return transportConnections.size();
    }

    public boolean isEmpty() {
      return transportConnections.isEmpty();
    }

    public boolean contains(NodeDetailStatusTransportConnection transportConnection) {
      checkNotNull(transportConnection, "transportConnection");
      return transportConnections.contains(transportConnection);
    }

    public boolean containsAll(NodeDetailStatusTransportConnectionList list) {
      checkNotNull(list, "list");
      return transportConnections.containsAll(list.transportConnections);
    }

    public boolean add(NodeDetailStatusTransportConnection transportConnection) {
      checkNotNull(transportConnection, "transportConnection");
      return transportConnections.add(transportConnection);
    }

    /**
     * The index must be between 0 and size() inclusive, or ArrayList throws
     * IndexOutOfBoundsException. Later elements shift one place right.
     */
    public void add(int index, NodeDetailStatusTransportConnection transportConnection) {
      checkNotNull(transportConnection, "transportConnection");
      transportConnections.add(index, transportConnection);
    }

    public boolean addAll(NodeDetailStatusTransportConnectionList list) {
      checkNotNull(list, "list");
      return transportConnections.addAll(list.transportConnections);
    }

    public boolean addAll(Builder builder) {
      checkNotNull(builder, "builder");
      return transportConnections.addAll(builder.transportConnections);
    }

    public boolean addAll(Collection<NodeDetailStatusTransportConnection> transportConnections) {
      checkNotNull(transportConnections, "transportConnections");
      return this.transportConnections.addAll(transportConnections);
    }

    /**
     * Inserts the whole sequence starting at the index, shifting the existing elements after it.
     * The same bounds apply as for add(int, ...).
     */
    public boolean addAll(int index, NodeDetailStatusTransportConnectionList list) {
      checkNotNull(list, "list");
      return transportConnections.addAll(index, list.transportConnections);
    }

    public boolean addAll(int index, Builder builder) {
      checkNotNull(builder, "builder");
      return transportConnections.addAll(index, builder.transportConnections);
    }

    public boolean addAll(int index, Collection<NodeDetailStatusTransportConnection> transportConnections) {
      checkNotNull(transportConnections, "transportConnections");
      return this.transportConnections.addAll(index, transportConnections);
    }

    /**
     * Removes only the first equal element and reports whether one was found. remove(int) below
     * removes by position and returns the element it removed.
     */
    public boolean remove(NodeDetailStatusTransportConnection transportConnection) {
      checkNotNull(transportConnection, "transportConnection");
      return transportConnections.remove(transportConnection);
    }

    public NodeDetailStatusTransportConnection remove(int index) {
      return transportConnections.remove(index);
    }

    public boolean removeAll(NodeDetailStatusTransportConnectionList list) {
      checkNotNull(list, "list");
      return transportConnections.removeAll(list.transportConnections);
    }

    public boolean removeAll(Builder builder) {
      checkNotNull(builder, "builder");
      return transportConnections.removeAll(builder.transportConnections);
    }

    public boolean removeAll(Collection<NodeDetailStatusTransportConnection> transportConnections) {
      checkNotNull(transportConnections, "transportConnections");
      return this.transportConnections.removeAll(transportConnections);
    }

    /**
     * Keeps only the elements that also occur in the argument, preserving this builder's order and
     * its duplicates.
     */
    public boolean retainAll(NodeDetailStatusTransportConnectionList list) {
      checkNotNull(list, "list");
      return transportConnections.retainAll(list.transportConnections);
    }

    public boolean retainAll(Builder builder) {
      checkNotNull(builder, "builder");
      return transportConnections.retainAll(builder.transportConnections);
    }

    public boolean retainAll(Collection<NodeDetailStatusTransportConnection> transportConnections) {
      checkNotNull(transportConnections, "transportConnections");
      return this.transportConnections.retainAll(transportConnections);
    }

    public void clear() {
      transportConnections.clear();
    }

    public NodeDetailStatusTransportConnection get(int index) {
      return transportConnections.get(index);
    }

    public NodeDetailStatusTransportConnection set(int index, NodeDetailStatusTransportConnection transportConnection) {
      checkNotNull(transportConnection, "transportConnection");
      return transportConnections.set(index, transportConnection);
    }

    public int indexOf(NodeDetailStatusTransportConnection transportConnection) {
      checkNotNull(transportConnection, "transportConnection");
      return transportConnections.indexOf(transportConnection);
    }

    public int lastIndexOf(NodeDetailStatusTransportConnection transportConnection) {
      checkNotNull(transportConnection, "transportConnection");
      return transportConnections.lastIndexOf(transportConnection);
    }

    public Iterator<NodeDetailStatusTransportConnection> iterator() {
      return transportConnections.iterator();
    }

    public ListIterator<NodeDetailStatusTransportConnection> listIterator() {
      return transportConnections.listIterator();
    }

    public ListIterator<NodeDetailStatusTransportConnection> listIterator(int index) {
      return transportConnections.listIterator(index);
    }

    /**
     * Returns an independent builder holding a copy of the range, so edits to either builder do
     * not affect the other. This differs from List.subList, which returns a view.
     */
    public Builder subList(int fromIndex, int toIndex) {
      return new Builder(transportConnections.subList(fromIndex, toIndex));
    }

    public NodeDetailStatusTransportConnection[] toArray() {
      return transportConnections.toArray(new NodeDetailStatusTransportConnection[size()]);
    }

    /**
     * Copies the current contents each time, so the builder can keep being changed and built
     * again.
     */
    public NodeDetailStatusTransportConnectionList build() {
      return NodeDetailStatusTransportConnectionList.copyOf(transportConnections);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Hashing and equality build a full list on every call and so follow the builder's current
     * contents. A builder changed after being put in a hash-based collection can no longer be
     * found there.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder other = (Builder) obj;
      // Two builders are equal when their built lists hold equal elements in the same order.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

}
