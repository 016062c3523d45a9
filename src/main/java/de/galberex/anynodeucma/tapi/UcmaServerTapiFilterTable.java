/*
 * Keeps a set of UcmaServerTapiFilter entries keyed by each filter's provider, sorted in the
 * natural order of the provider strings, and converts the set to and from a PbStore. The immutable
 * table wraps an ImmutableSortedMap; all changes go through the mutable Builder, which holds a
 * TreeMap and copies it into a new immutable map on build(). Because the key is taken from the
 * filter itself, adding a filter whose provider is already present replaces the earlier one.
 * store() writes each filter as a child store addressed by its position, and restore adds every
 * child back through the builder, where a repeated provider replaces the one added before it.
 */
package de.galberex.anynodeucma.tapi;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * This table is an ordered collection of {@link UcmaServerTapiFilter} values indexed by the corresponding {@link UcmaServerTapiFilter#getProvider() provider}.
 */
public final class UcmaServerTapiFilterTable implements Iterable<UcmaServerTapiFilter> {

    /**
     * Shared empty table; the constructor is private and Builder.build() returns this object
     * whenever no filter is present, so every empty table made here is this same instance.
     */
    private static final UcmaServerTapiFilterTable EMPTY_INSTANCE = new UcmaServerTapiFilterTable(ImmutableSortedMap.of());

    public static UcmaServerTapiFilterTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Empty input short-cuts to the shared empty instance; otherwise filters are added in
     * collection order, so for equal providers the later element wins.
     */
    public UcmaServerTapiFilterTable copyOf(Collection<UcmaServerTapiFilter> filters) {
        if (filters.isEmpty()) {
            return getEmptyInstance();
        }
        return Builder.copyOf(filters).build();
    }

    public static UcmaServerTapiFilterTable restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Each key is the provider of its mapped filter, because entries only arrive through the
     * builder's add and addAll methods, which take the key from the filter or copy an existing
     * table.
     */
    private final ImmutableSortedMap<String, UcmaServerTapiFilter> filters;
    private int hash;

    private UcmaServerTapiFilterTable(ImmutableSortedMap<String, UcmaServerTapiFilter> filters) {
        super();
        PbArguments.checkNotNull(filters, "filters");
        this.filters = filters;
    }

    public boolean isEmpty() {
        return filters.isEmpty();
    }

    public int size() {
        return filters.size();
    }

    public ImmutableCollection<UcmaServerTapiFilter> asCollection() {
        return filters.values();
    }

    public boolean contains(String provider) {
        PbArguments.checkNotNull(provider, "provider");
        return filters.containsKey(provider);
    }

    public boolean contains(UcmaServerTapiFilter filter) {
        PbArguments.checkNotNull(filter, "filter");
        // Scans the values rather than doing a key lookup, and matches only a filter equal in both
        // provider and rewrite table.
        return filters.containsValue(filter);
    }

    public PbOptional<UcmaServerTapiFilter> first() {
        // SortedMap.firstKey throws on an empty map, so the empty case is turned into a null key
        // first; real keys are never null because providers are never null.
        final String key = filters.isEmpty() ? null : filters.firstKey();
        if (key != null) {
            return PbOptional.of(filters.get(key));
        }
        return PbOptional.empty();
    }

    public PbOptional<UcmaServerTapiFilter> last() {
        // With providers "b" and "a", first() returns the "a" filter and last() the "b" filter,
        // following natural string order.
        final String key = filters.isEmpty() ? null : filters.lastKey();
        if (key != null) {
            return PbOptional.of(filters.get(key));
        }
        return PbOptional.empty();
    }

    public PbOptional<UcmaServerTapiFilter> get(String provider) {
        PbArguments.checkNotNull(provider, "provider");
        // ofNullable turns an unknown provider into an empty optional instead of a null.
        return PbOptional.ofNullable(filters.get(provider));
    }

    /**
     * Provider names in ascending order, which is the same order used by asCollection(), the
     * iterator and store().
     */
    public ImmutableSortedSet<String> providers() {
        return filters.keySet();
    }

    @Override
    public Iterator<UcmaServerTapiFilter> iterator() {
        return asCollection().iterator();
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (UcmaServerTapiFilter filter : filters.values()) {
            // Child addresses come from each filter's position in provider order together with the
            // total count; three filters are stored at positions 0, 1 and 2, each with a count of
            // 3.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), filter.store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            // The hash is the map's hash, which depends only on the provider-to-filter pairs; zero
            // means not yet computed.
            result = filters.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof UcmaServerTapiFilterTable)) {
            return false;
        }
        final UcmaServerTapiFilterTable other = (UcmaServerTapiFilterTable) obj;

        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        // Map equality compares the provider-to-filter pairs, so two tables holding equal filters
        // are equal.
        if (!filters.equals(other.filters)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder implements Iterable<UcmaServerTapiFilter> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(Collection<UcmaServerTapiFilter> source) {
            return new Builder(source);
        }

        public static Builder copyOf(UcmaServerTapiFilterTable source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            // restore each child store within this store as a filter,
            // one by one.

            for (PbStore filterStore : store.stores()) {
                // Each child is restored by UcmaServerTapiFilter.restore, which fills defaults for
                // missing fields, and is then keyed by its provider, so children with the same
                // provider, including several with no provider, leave only the last one added.
                builder.add(UcmaServerTapiFilter.restore(filterStore));
            }

            return builder;
        }

        private final TreeMap<String, UcmaServerTapiFilter> filters;

        private Builder() {
            super();
            this.filters = new TreeMap<>();
        }

        private Builder(Collection<UcmaServerTapiFilter> source) {
            super();
            PbArguments.checkNotNull(source, "source");
            this.filters = new TreeMap<>();
            addAll(source);
        }

        private Builder(UcmaServerTapiFilterTable source) {
            super();
            PbArguments.checkNotNull(source, "source");
            // Copies the table's entries into a new TreeMap, so changes to the builder never reach
            // the immutable source table.
            this.filters = new TreeMap<>(source.filters);
        }

        public int size() {
            return filters.size();
        }

        public boolean isEmpty() {
            return filters.isEmpty();
        }

        public boolean contains(String provider) {
            PbArguments.checkNotNull(provider, "provider");
            return filters.containsKey(provider);
        }

        public boolean contains(UcmaServerTapiFilter filter) {
            PbArguments.checkNotNull(filter, "filter");
            return filters.containsValue(filter);
        }

        public PbOptional<UcmaServerTapiFilter> first() {
            final String key = filters.isEmpty() ? null : filters.firstKey();
            if (key != null) {
                return PbOptional.of(filters.get(key));
            }
            return PbOptional.empty();
        }

        public PbOptional<UcmaServerTapiFilter> last() {
            final String key = filters.isEmpty() ? null : filters.lastKey();
            if (key != null) {
                return PbOptional.of(filters.get(key));
            }
            return PbOptional.empty();
        }

        public PbOptional<UcmaServerTapiFilter> get(String provider) {
            PbArguments.checkNotNull(provider, "provider");
            return PbOptional.ofNullable(filters.get(provider));
        }

        public PbOptional<UcmaServerTapiFilter> add(UcmaServerTapiFilter filter) {
            PbArguments.checkNotNull(filter, "filter");
            // Returns the filter that was stored before under the same provider, or empty if there
            // was none.
            return PbOptional.ofNullable(filters.put(filter.getProvider(), filter));
        }

        public void addAll(UcmaServerTapiFilterTable filters) {
            PbArguments.checkNotNull(filters, "filters");
            // Entries from the other table overwrite any existing entry with the same provider;
            // the same holds for the Builder overload below.
            this.filters.putAll(filters.filters);
        }

        public void addAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            this.filters.putAll(builder.filters);
        }

        public void addAll(Collection<UcmaServerTapiFilter> filters) {
            PbArguments.checkNotNull(filters, "filters");
            int i = 0;
            for (UcmaServerTapiFilter filter : filters) {
                // A null element fails with a message naming its index; the elements before it
                // have already been put, so the builder is left partly updated.
                PbArguments.checkNotNull(filter, "interface[" + i + "]");
                this.filters.put(filter.getProvider(), filter);
                ++i;
            }
        }

        public PbOptional<UcmaServerTapiFilter> remove(String provider) {
            PbArguments.checkNotNull(provider, "provider");
            return PbOptional.ofNullable(filters.remove(provider));
        }

        public void clear() {
            filters.clear();
        }

        public Iterable<String> providers() {
            // Live key view of the builder's map: later adds and removes show through it, and
            // removing through its iterator removes that filter from the builder.
            return filters.keySet();
        }

        @Override
        public Iterator<UcmaServerTapiFilter> iterator() {
            // Iterates the live values in provider order; changing the builder while iterating
            // breaks the iteration as TreeMap iterators do.
            return filters.values().iterator();
        }

        public UcmaServerTapiFilterTable build() {
            // An empty builder yields the shared empty instance rather than a new table; otherwise
            // copyOfSorted keeps the TreeMap's natural provider order.
            if (filters.isEmpty()) {
                return getEmptyInstance();
            }
            return new UcmaServerTapiFilterTable(ImmutableSortedMap.copyOfSorted(filters));
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a fresh table on each call, so the hash follows the builder's current content
            // and changes after any add, remove or clear.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof UcmaServerTapiFilterTable.Builder)) {
                return false;
            }
            final UcmaServerTapiFilterTable.Builder other = (UcmaServerTapiFilterTable.Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
