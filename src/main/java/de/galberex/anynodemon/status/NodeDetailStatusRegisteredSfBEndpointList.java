/*
 * Holds an unmodifiable, ordered list of registered endpoint records, with a mutable Builder for
 * edits, and converts both to and from a PbStore. Lists come only from copyOf, either directly,
 * through restore, reverse and subList, or through Builder.build, so an empty result is always the
 * shared empty instance. The list computes its hash once on demand, caches it, and uses the cached
 * values in equals as a quick mismatch test. Builder keeps its own ArrayList copy, and its
 * hashCode, equals and toString build a fresh list on every call and delegate to it.
 */
package de.galberex.anynodemon.status;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class NodeDetailStatusRegisteredSfBEndpointList
        implements Iterable<NodeDetailStatusRegisteredSfBEndpoint> {

    /**
     * Shared result for every empty list that copyOf produces, so empty lists created anywhere in
     * this class are the same object.
     */
    private static final NodeDetailStatusRegisteredSfBEndpointList EMPTY_INSTANCE = new NodeDetailStatusRegisteredSfBEndpointList(
            ImmutableList.of());

    public static NodeDetailStatusRegisteredSfBEndpointList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Rejects a null argument, returns the shared empty instance for an empty list, and otherwise
     * copies into a Guava ImmutableList, which throws on any null element, so a built list never
     * holds nulls.
     */
    public static NodeDetailStatusRegisteredSfBEndpointList copyOf(final List<NodeDetailStatusRegisteredSfBEndpoint> endpoints) {
        PbArguments.checkNotNull(endpoints, "endpoints");
        if (endpoints.isEmpty()) {
            return getEmptyInstance();
        }
        return new NodeDetailStatusRegisteredSfBEndpointList(ImmutableList.copyOf(endpoints));
    }

    /**
     * Restores each child store through Builder.restore and freezes the result; a null store is
     * rejected there.
     */
    public static NodeDetailStatusRegisteredSfBEndpointList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Never changes after construction, so instances can be handed out freely; every Builder
     * copies it rather than sharing it.
     */
    private final ImmutableList<NodeDetailStatusRegisteredSfBEndpoint> endpoints;

    /**
     * Zero means the hash has not been computed yet, so a list whose real hash is zero recomputes
     * it on each call. Threads that race here all compute and write the same value.
     */
    private int hash;

    private NodeDetailStatusRegisteredSfBEndpointList(
            final ImmutableList<NodeDetailStatusRegisteredSfBEndpoint> endpoints) {
        PbArguments.checkNotNull(endpoints, "endpoints");
        this.endpoints = endpoints;
    }

    public boolean isEmpty() {
        return endpoints.isEmpty();
    }

    public int size() {
        return endpoints.size();
    }

    public boolean contains(final NodeDetailStatusRegisteredSfBEndpoint endpoint) {
        return endpoints.contains(endpoint);
    }

    /**
     * Ignores order and counts: a list [a] contains all of [a, a].
     */
    public boolean containsAll(final NodeDetailStatusRegisteredSfBEndpointList list) {
        PbArguments.checkNotNull(list, "list");
        return this.endpoints.containsAll(list.endpoints);
    }

    /**
     * Returns -1 when the endpoint is absent; a null endpoint is rejected before the search.
     */
    public int indexOf(final NodeDetailStatusRegisteredSfBEndpoint endpoint) {
        PbArguments.checkNotNull(endpoint, "endpoint");
        return this.endpoints.indexOf(endpoint);
    }

    public int lastIndexOf(final NodeDetailStatusRegisteredSfBEndpoint endpoint) {
        PbArguments.checkNotNull(endpoint, "endpoint");
        return this.endpoints.lastIndexOf(endpoint);
    }

    /**
     * Throws IndexOutOfBoundsException unless 0 <= index < size().
     */
    public NodeDetailStatusRegisteredSfBEndpoint get(final int index) {
        return endpoints.get(index);
    }

    @Override
    public Iterator<NodeDetailStatusRegisteredSfBEndpoint> iterator() {
        // Guava's immutable iterator throws UnsupportedOperationException on remove, so the list
        // cannot be changed through it.
        return endpoints.iterator();
    }

    public ListIterator<NodeDetailStatusRegisteredSfBEndpoint> listIterator() {
        return this.endpoints.listIterator();
    }

    public ListIterator<NodeDetailStatusRegisteredSfBEndpoint> listIterator(final int index) {
        return this.endpoints.listIterator(index);
    }

    /**
     * Guava's reverse returns a view; copyOf turns it into a separate list, and an empty list
     * reverses to the shared empty instance.
     */
    public NodeDetailStatusRegisteredSfBEndpointList reverse() {
        return copyOf(this.endpoints.reverse());
    }

    /**
     * Requires 0 <= fromIndex <= toIndex <= size(); equal indexes give the shared empty instance.
     */
    public NodeDetailStatusRegisteredSfBEndpointList subList(final int fromIndex,
                                                             final int toIndex) {
        return copyOf(this.endpoints.subList(fromIndex, toIndex));
    }

    /**
     * The array is presized to size(), so the list fills and returns that same array instead of
     * allocating another.
     */
    public NodeDetailStatusRegisteredSfBEndpoint[] toArray() {
        return this.endpoints.toArray(new NodeDetailStatusRegisteredSfBEndpoint[this.size()]);
    }

    /**
     * Writes each element's own store under an address derived from its position and the list
     * size, e.g. with three elements the addresses come from (0, 3), (1, 3) and (2, 3). An empty
     * list yields a store with no children.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final NodeDetailStatusRegisteredSfBEndpoint endpoint : this.endpoints) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()), endpoint.store());
        }
        return storeBuilder.build();
    }

    /**
     * The builder starts with a copy of the elements, so editing it never changes this list.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the field once into a local so the check and the return see the same value.
        int result = this.hash;
        if (result == 0) {
            result = this.endpoints.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NodeDetailStatusRegisteredSfBEndpointList)) {
            return false;
        }
        final NodeDetailStatusRegisteredSfBEndpointList other = (NodeDetailStatusRegisteredSfBEndpointList) obj;
        // Only when both hashes are already cached can they rule out equality cheaply; differing
        // cached hashes prove inequality, while matching ones still fall through to the full
        // comparison.
        if ((this.hash != 0) && (other.hash != 0)) {
            if (this.hash != other.hash) {
                return false;
            }
        }
        // Compares the elements in order, so the same endpoints in a different order are not
        // equal.
        if (!this.endpoints.equals(other.endpoints)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Builds the whole store form on every call, so the cost grows with the number of
        // elements.
        return store().toString();
    }

    /**
     * Mutable counterpart to the list, backed by its own ArrayList; single-element add and set
     * reject null, and build rejects null elements arriving any other way.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<? extends NodeDetailStatusRegisteredSfBEndpoint> endpoints) {
            return new Builder(endpoints);
        }

        public static Builder copyOf(final NodeDetailStatusRegisteredSfBEndpointList source) {
            return new Builder(source);
        }

        /**
         * Presizes the builder to the number of child stores and restores each child as one
         * endpoint, appending in the order store.stores() returns them.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance(store.stores().size());
            for (final PbStore endpointStore : store.stores()) {
                builder.add(NodeDetailStatusRegisteredSfBEndpoint.restore(endpointStore));
            }
            return builder;
        }

        private final List<NodeDetailStatusRegisteredSfBEndpoint> endpoints;

        private Builder() {
            this.endpoints = new ArrayList<>();
        }

        private Builder(final int initialCapacity) {
            this.endpoints = new ArrayList<>(initialCapacity);
        }

        /**
         * Copies the collection, so later changes to the source do not reach this builder.
         */
        private Builder(final Collection<? extends NodeDetailStatusRegisteredSfBEndpoint> endpoints) {
            PbArguments.checkNotNull(endpoints, "endpoints");
            this.endpoints = new ArrayList<>(endpoints);
        }

        private Builder(final NodeDetailStatusRegisteredSfBEndpointList source) {
            PbArguments.checkNotNull(source, "source");
            this.endpoints = new ArrayList<>(source.endpoints);
        }

        public int size() {
            return endpoints.size();
        }

        public boolean isEmpty() {
            return endpoints.isEmpty();
        }

        public boolean contains(final NodeDetailStatusRegisteredSfBEndpoint endpoint) {
            PbArguments.checkNotNull(endpoint, "endpoint");
            return endpoints.contains(endpoint);
        }

        public boolean containsAll(final NodeDetailStatusRegisteredSfBEndpointList list) {
            PbArguments.checkNotNull(list, "list");
            return this.endpoints.containsAll(list.endpoints);
        }

        public boolean add(final NodeDetailStatusRegisteredSfBEndpoint endpoint) {
            PbArguments.checkNotNull(endpoint, "endpoint");
            return endpoints.add(endpoint);
        }

        /**
         * Accepts an index from 0 to size() inclusive; the elements at and after it shift right by
         * one.
         */
        public void add(final int index, final NodeDetailStatusRegisteredSfBEndpoint endpoint) {
            PbArguments.checkNotNull(endpoint, "endpoint");
            endpoints.add(index, endpoint);
        }

        public boolean addAll(final NodeDetailStatusRegisteredSfBEndpointList list) {
            PbArguments.checkNotNull(list, "list");
            return endpoints.addAll(list.endpoints);
        }

        public boolean addAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return endpoints.addAll(builder.endpoints);
        }

        public boolean addAll(final Collection<NodeDetailStatusRegisteredSfBEndpoint> endpoints) {
            PbArguments.checkNotNull(endpoints, "endpoints");
            return this.endpoints.addAll(endpoints);
        }

        /**
         * Inserts all elements of the list at the index, keeping their order; the index range is
         * the same as for add at a position.
         */
        public boolean addAll(final int index, final NodeDetailStatusRegisteredSfBEndpointList list) {
            PbArguments.checkNotNull(list, "list");
            return endpoints.addAll(index, list.endpoints);
        }

        public boolean addAll(final int index, final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return endpoints.addAll(index, builder.endpoints);
        }

        public boolean addAll(final int index,
                              final Collection<NodeDetailStatusRegisteredSfBEndpoint> endpoints) {
            PbArguments.checkNotNull(endpoints, "endpoints");
            return this.endpoints.addAll(index, endpoints);
        }

        /**
         * Removes only the first equal element; the int overload below removes by position
         * instead.
         */
        public boolean remove(final NodeDetailStatusRegisteredSfBEndpoint endpoint) {
            PbArguments.checkNotNull(endpoint, "endpoint");
            return endpoints.remove(endpoint);
        }

        public NodeDetailStatusRegisteredSfBEndpoint remove(final int index) {
            return endpoints.remove(index);
        }

        /**
         * Removes every occurrence of any element found in the list, not just one per match.
         */
        public boolean removeAll(final NodeDetailStatusRegisteredSfBEndpointList list) {
            PbArguments.checkNotNull(list, "list");
            return this.endpoints.removeAll(list.endpoints);
        }

        public boolean removeAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return endpoints.removeAll(builder.endpoints);
        }

        public boolean removeAll(final Collection<NodeDetailStatusRegisteredSfBEndpoint> endpoints) {
            PbArguments.checkNotNull(endpoints, "endpoints");
            return this.endpoints.removeAll(endpoints);
        }

        /**
         * Keeps only the elements that also appear in the list, with their duplicates and order
         * unchanged.
         */
        public boolean retainAll(final NodeDetailStatusRegisteredSfBEndpointList list) {
            PbArguments.checkNotNull(list, "list");
            return endpoints.retainAll(list.endpoints);
        }

        public boolean retainAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return endpoints.retainAll(builder.endpoints);
        }

        public boolean retainAll(final Collection<NodeDetailStatusRegisteredSfBEndpoint> endpoints) {
            PbArguments.checkNotNull(endpoints, "endpoints");
            return this.endpoints.retainAll(endpoints);
        }

        public void clear() {
            endpoints.clear();
        }

        public NodeDetailStatusRegisteredSfBEndpoint get(final int index) {
            return endpoints.get(index);
        }

        /**
         * Replaces the element at the index and returns the one it replaced; the index must be
         * below size().
         */
        public NodeDetailStatusRegisteredSfBEndpoint set(
                final int index,
                final NodeDetailStatusRegisteredSfBEndpoint endpoint) {
            PbArguments.checkNotNull(endpoint, "endpoint");
            return this.endpoints.set(index, endpoint);
        }

        public int indexOf(final NodeDetailStatusRegisteredSfBEndpoint endpoint) {
            PbArguments.checkNotNull(endpoint, "endpoint");
            return this.endpoints.indexOf(endpoint);
        }

        public int lastIndexOf(final NodeDetailStatusRegisteredSfBEndpoint endpoint) {
            PbArguments.checkNotNull(endpoint, "endpoint");
            return this.endpoints.lastIndexOf(endpoint);
        }

        public Iterator<NodeDetailStatusRegisteredSfBEndpoint> iterator() {
            return endpoints.iterator();
        }

        public ListIterator<NodeDetailStatusRegisteredSfBEndpoint> listIterator() {
            return this.endpoints.listIterator();
        }

        public ListIterator<NodeDetailStatusRegisteredSfBEndpoint> listIterator(final int index) {
            return this.endpoints.listIterator(index);
        }

        /**
         * Copies the range into a new builder, so edits to the result do not affect this builder,
         * unlike a plain List.subList view.
         */
        public Builder subList(final int fromIndex, final int toIndex) {
            return new Builder(this.endpoints.subList(fromIndex, toIndex));
        }

        public NodeDetailStatusRegisteredSfBEndpoint[] toArray() {
            return this.endpoints.toArray(new NodeDetailStatusRegisteredSfBEndpoint[this.size()]);
        }

        /**
         * Copies the current contents, so the builder can keep being edited and built again; an
         * empty builder yields the shared empty instance.
         */
        public NodeDetailStatusRegisteredSfBEndpointList build() {
            return NodeDetailStatusRegisteredSfBEndpointList.copyOf(endpoints);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a list on every call, so the hash changes whenever the contents change; a builder
         * edited while in a hash-based collection will no longer be found there.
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
