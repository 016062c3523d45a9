package de.galberex.anynodeucma.ipc;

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
 * An immutable repeatable table of unique {@link UcmaIpcTapiProvider}s identified by their string names. Iterating over
 * this table yields {@link UcmaIpcTapiProvider}s in the ascending order of their names. An empty instance is represented
 * by the singleton {@link UcmaIpcTapiProviderTable#getEmptyInstance()}.
 * 
 * @see Builder
 */
public final class UcmaIpcTapiProviderTable implements Iterable<UcmaIpcTapiProvider> {

    /**
     * The singleton empty {@link UcmaIpcTapiProviderTable} instance.
     */
    private static final UcmaIpcTapiProviderTable EMPTY_INSTANCE = new UcmaIpcTapiProviderTable(ImmutableSortedMap.of());

    /**
     * Immutable underlying sorted map of unique {@link UcmaIpcTapiProvider} instances identified by their {@link String}
     * names.
     */
    private final ImmutableSortedMap<String, UcmaIpcTapiProvider> providers;

    /**
     * The cached hash code.
     */
    private int hash;

    /**
     * {@link UcmaIpcTapiProviderTable} builder, effectively a mutable sorted map of unique {@link UcmaIpcTapiProvider}
     * instances identified by their {@link String} names.
     * 
     * @see UcmaIpcTapiProviderTable
     */
    public static final class Builder implements Iterable<UcmaIpcTapiProvider> {

        /**
         * Creates and returns a new empty {@link Builder} instance.
         * 
         * @return The new empty {@link Builder} instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates and returns a new {@link Builder} instance initialized from the specified {@link Collection} of
         * {@link UcmaIpcTapiProvider}s.
         * 
         * @param source The {@link Collection} to initialize the builder from.
         * @return The new {@link Builder} instance initialized from the specified {@link Collection} of
         *         {@link UcmaIpcTapiProvider}s.
         * @throws NullPointerException If the {@code source} parameter evaluates to {@code null}
         *                              or contains {@code null} elements.
         */
        public static Builder copyOf(final Collection<UcmaIpcTapiProvider> source) {
            return new Builder(source);
        }

        /**
         * Creates and returns a new {@link Builder} instance initialized from the specified
         * {@link UcmaIpcTapiProviderTable} instance.
         * 
         * @param source The {@link UcmaIpcTapiProviderTable} instance to initialize from.
         * @return The new {@link Builder} instance initialized from the specified {@link UcmaIpcTapiProviderTable}
         *         instance.
         * @throws NullPointerException If the {@code source} parameter evaluates to {@code null}.
         */
        public static Builder copyOf(final UcmaIpcTapiProviderTable source) {
            return new Builder(source);
        }

        /**
         * Creates and returns a {@link Builder} instance initialized from the specified {@link Store} instance.
         * 
         * @param store The {@link Store} instance to initialize from.
         * @return The new {@link Builder} instance initialized from the specified {@link Store} instance.
         * @throws NullPointerException If the {@code store} parameter evaluates to {@code null}.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Providers are keyed by name, so two stored providers with the same name leave only
            // the later one.
            final Builder builder = newInstance();
            for (final PbStore providerStore : store.stores()) {
                builder.add(UcmaIpcTapiProvider.restore(providerStore));
            }
            return builder;
        }

        /**
         * The underlying table builder.
         */
        private final TreeMap<String, UcmaIpcTapiProvider> providers;

        /**
         * Creates a new empty {@link Builder} instance.
         * 
         * @see #newInstance()
         */
        private Builder() {
            this.providers = new TreeMap<>();
        }

        /**
         * Creates a new {@link Builder} instance initialized from an existing {@link Collection} of
         * {@link UcmaIpcTapiProvider} instances.
         * 
         * @param source The {@link Collection} of {@link UcmaIpcTapiProvider} instances to initialize from.
         * @throws NullPointerException If {@code source} evaluates to {@code null} or contains {@code null} elements.
         */
        private Builder(final Collection<UcmaIpcTapiProvider> source) {
            // The source is copied entry by entry, so a null element is rejected with its position
            // in the message.
            PbArguments.checkNotNull(source, "source");

            this.providers = new TreeMap<>();
            addAll(source);
        }

        /**
         * Creates a new {@link Builder} instance initialized from another {@link UcmaIpcTapiProviderTable} instance.
         * 
         * @param source The {@link UcmaIpcTapiProviderTable} instance to initialize from.
         * @throws NullPointerException If {@code source} evaluates to {@code null}.
         */
        private Builder(final UcmaIpcTapiProviderTable source) {
            PbArguments.checkNotNull(source, "source");

            // The TreeMap copy keeps natural String ordering, the same order the immutable table
            // uses.
            this.providers = new TreeMap<>(source.providers);
        }

        /**
         * @see SortedMap#size()
         */
        public int size() {
            return this.providers.size();
        }

        /**
         * @see SortedMap#isEmpty()
         */
        public boolean isEmpty() {
            return this.providers.isEmpty();
        }

        /**
         * @see SortedMap#containsKey(Object)
         * @throws NullPointerException If {@code name} evaluates to {@code null}.
         */
        public boolean contains(final String name) {
            PbArguments.checkNotNull(name, "name");

            return this.providers.containsKey(name);
        }

        /**
         * @see SortedMap#containsValue(Object)
         * @throws NullPointerException If {@code provider} evaluates to {@code null}.
         */
        public boolean contains(final UcmaIpcTapiProvider provider) {
            PbArguments.checkNotNull(provider, "provider");

            return this.providers.containsValue(provider);
        }

        /**
         * Returns the first (lowest) {@link UcmaIpcTapiProvider} instance currently in this builder, if any.
         * 
         * @return The first (lowest) {@link UcmaIpcTapiProvider} instance currently in this builder, if any.
         */
        public PbOptional<UcmaIpcTapiProvider> first() {
            // The emptiness test is needed because firstKey throws on an empty map rather than
            // returning null.
            final String key = providers.isEmpty() ? null : providers.firstKey();
            return ((key != null) ? PbOptional.of(providers.get(key)) : PbOptional.empty());
        }

        /**
         * Returns the last (highest) {@link UcmaIpcTapiProvider} instance currently in this builder, if any.
         * 
         * @return The last (highest) {@link UcmaIpcTapiProvider} instance currently in this builder, if any.
         */
        public PbOptional<UcmaIpcTapiProvider> last() {
            final String key = providers.isEmpty() ? null : providers.lastKey();
            return ((key != null) ? PbOptional.of(providers.get(key)) : PbOptional.empty());
        }

        /**
         * Returns the {@link UcmaIpcTapiProvider} instance associated with the specified name, if any.
         * 
         * @param name The name of the {@link UcmaIpcTapiProvider} to retrieve.
         * @return The {@link UcmaIpcTapiProvider} instance associated with the specified name, if any.
         * @see SortedMap#get(Object)
         */
        public PbOptional<UcmaIpcTapiProvider> get(final String name) {
            PbArguments.checkNotNull(name, "name");

            return PbOptional.ofNullable(this.providers.get(name));
        }

        /**
         * Adds the specified {@link UcmaIpcTapiProvider} instance to this builder.
         * 
         * @param provider The {@link UcmaIpcTapiProvider} instance to add, associated with its own name.
         * @return The previously added {@link UcmaIpcTapiProvider} instance, if any.
         * @see SortedMap#put(Object, Object).
         * @throws NullPointerException If {@code provider} evaluates to {@code null}.
         */
        public PbOptional<UcmaIpcTapiProvider> add(final UcmaIpcTapiProvider provider) {
            PbArguments.checkNotNull(provider, "provider");

            // A provider replaces any earlier one of the same name, and the replaced one is
            // returned.
            return PbOptional.ofNullable(this.providers.put(provider.getName(), provider));
        }

        /**
         * Adds an entire {@link UcmaIpcTapiProviderTable} to this builder.
         * 
         * @param providers The {@link UcmaIpcTapiProviderTable} to add.
         * @see SortedMap#putAll(Map).
         * @throws NullPointerException If {@code providers} evaluates to {@code null}.
         */
        public void addAll(final UcmaIpcTapiProviderTable providers) {
            PbArguments.checkNotNull(providers, "providers");

            // Entries from the other table overwrite existing entries that share a name.
            this.providers.putAll(providers.providers);
        }

        /**
         * Adds an entire {@link UcmaIpcTapiProviderTable.Builder} to this builder.
         * 
         * @param builder The {@link UcmaIpcTapiProviderTable.Builder} to add.
         * @see SortedMap#putAll(Map).
         * @throws NullPointerException If {@code builder} evaluates to {@code null}.
         */
        public void addAll(final UcmaIpcTapiProviderTable.Builder builder) {
            PbArguments.checkNotNull(builder, "builder");

            this.providers.putAll(builder.providers);
        }

        /**
         * Adds an entire {@link Collection} of {@link UcmaIpcTapiProvider} instances to this table builder,
         * associating each {@link UcmaIpcTapiProvider} with its own name. Duplicates, if any, overwrite each other
         * (last one supplied wins).
         * 
         * @param providers The {@link Collection} of {@link UcmaIpcTapiProvider} instances to add.
         * @see SortedMap#put(Object, Object)
         * @throws NullPointerException If {@code providers} evaluates to {@code null} or contains {@code null}
         *                              elements.
         */
        public void addAll(final Collection<UcmaIpcTapiProvider> providers) {
            PbArguments.checkNotNull(providers, "providers");

            // The counter only feeds the exception text, naming which element was null.
            int i = 0;
            for (final UcmaIpcTapiProvider provider : providers) {
                PbArguments.checkNotNull(provider, "interface[" + i + "]");

                this.providers.put(provider.getName(), provider);
                ++i;
            }
        }

        /**
         * Removes the {@link UcmaIpcTapiProvider} associated with the specified name, if any.
         * 
         * @param name The name to remove the associated {@link UcmaIpcTapiProvider} of.
         * @return The removed {@link UcmaIpcTapiProvider} instance, if any.
         * @see TreeMap#remove(Object)
         * @throws NullPointerException If {@code name} evaluates to {@code null}.
         */
        public PbOptional<UcmaIpcTapiProvider> remove(final String name) {
            PbArguments.checkNotNull(name, "name");

            return PbOptional.ofNullable(this.providers.remove(name));
        }

        /**
         * Removes all {@link UcmaIpcTapiProvider}.
         * 
         * @see TreeMap#clear()
         */
        public void clear() {
            this.providers.clear();
        }

        /**
         * Returns the names of the {@link UcmaIpcTapiProvider}s in this table builder.
         * 
         * @see SortedMap#keySet()
         */
        public Iterable<String> names() {
            return this.providers.keySet();
        }

        /**
         * Returns an iterator over the {@link UcmaIpcTapiProvider}s in this table builder.
         * 
         * @see SortedMap#values()
         */
        @Override
        public Iterator<UcmaIpcTapiProvider> iterator() {
            // The iterator walks providers in ascending name order and is backed by the live map,
            // so changing the builder during iteration breaks it.
            return this.providers.values().iterator();
        }

        /**
         * Creates and returns a {@link UcmaIpcTapiProviderTable} instance initialized from the contents of this
         * {@link Builder} instance.
         * 
         * @return The {@link UcmaIpcTapiProviderTable} instance initialized from the contents of this {@link Builder}
         *         instance.
         */
        public UcmaIpcTapiProviderTable build() {
            // An empty builder always yields the shared empty instance; otherwise the map is
            // copied, so the table is unaffected by later changes.
            return this.providers.isEmpty()
                ? UcmaIpcTapiProviderTable.getEmptyInstance()
                : new UcmaIpcTapiProviderTable(ImmutableSortedMap.copyOfSorted(providers));
        }

        /**
         * Creates and returns a {@link Store} instance initialized from the contents of this {@link Builder} instance.
         * 
         * @return The {@link Store} instance initialized from the contents of this {@link Builder} instance.
         * @see #build()
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * @see UcmaIpcTapiProviderTable#hashCode()
         */
        @Override
        public int hashCode() {
            // Hashing through build() keeps the builder's hash consistent with its equals, at the
            // cost of a copy per call.
            return build().hashCode();
        }

        /**
         * @see UcmaIpcTapiProviderTable#equals(Object)
         */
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

        /**
         * @see UcmaIpcTapiProviderTable#toString()
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Returns the singleton empty {@link UcmaIpcTapiProviderTable} instance.
     * 
     * @return The singleton empty {@link UcmaIpcTapiProviderTable} instance.
     */
    public static UcmaIpcTapiProviderTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Creates and returns a {@link UcmaIpcTapiProviderTable} instance initialized from the specified {@link Collection}
     * of {@link UcmaIpcTapiProvider} instances.
     * 
     * @param providers The {@link Collection} to initialize from.
     * @return The {@link UcmaIpcTapiProviderTable} instance initialized from the specified {@link Collection} of
     *         {@link UcmaIpcTapiProvider} instances.
     * @see Builder
     * @throws NullPointerException If the {@code providers} parameter evaluates to {@code null} or contains
     *                              {@code null} elements.
     */
    public UcmaIpcTapiProviderTable copyOf(final Collection<UcmaIpcTapiProvider> providers) {
        // This is an instance method, so a table is needed to call it; a null collection throws
        // NullPointerException from isEmpty.
        if (providers.isEmpty()) {
            return getEmptyInstance();
        }
        return Builder.copyOf(providers).build();
    }

    /**
     * Creates and returns a {@link UcmaIpcTapiProviderTable} instance initialized from the specified {@link Store}
     * instance.
     * 
     * @param store The {@link Store} instance to restore from.
     * @return The {@link UcmaIpcTapiProviderTable} instance with the specified settings.
     * @see Builder
     * @throws NullPointerException If the {@code store} parameter evaluates to {@code null}.
     */
    public static UcmaIpcTapiProviderTable restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Creates a {@link UcmaIpcTapiProviderTable} instance.
     * 
     * @param providers The immutable sorted map of unique {@link UcmaIpcTapiProvider} instances identified by their
     *            {@link String} names to use internally.
     * @throws NullPointerException If {@code providers} evaluates to {@code null}.
     */
    private UcmaIpcTapiProviderTable(final ImmutableSortedMap<String, UcmaIpcTapiProvider> providers) {
        PbArguments.checkNotNull(providers, "providers");
        this.providers = providers;
    }

    /**
     * Returns {@code true} if this {@link UcmaIpcTapiProviderTable} is empty.
     * 
     * @return {@code true} if this {@link UcmaIpcTapiProviderTable} is empty.
     * @see SortedMap#isEmpty()
     */
    public boolean isEmpty() {
        return this.providers.isEmpty();
    }

    /**
     * Returns the number of {@link UcmaIpcTapiProvider} instances in this {@link UcmaIpcTapiProviderTable}.
     * 
     * @return The number of {@link UcmaIpcTapiProvider} instances in this {@link UcmaIpcTapiProviderTable}.
     * @see SortedMap#size()
     */
    public int size() {
        return this.providers.size();
    }

    /**
     * Returns an {@link ImmutableCollection} view of this {@link UcmaIpcTapiProviderTable}.
     * 
     * @return An {@link ImmutableCollection} view of this {@link UcmaIpcTapiProviderTable}.
     * @see SortedMap#values()
     */
    public ImmutableCollection<UcmaIpcTapiProvider> asCollection() {
        // The values come in ascending name order, matching iteration.
        return this.providers.values();
    }

    /**
     * Returns {@code true} if this table contains the {@link UcmaIpcTapiProvider} associated with the specified name.
     * 
     * @param name The name to check.
     * @return {@code true} if this table contains the {@link UcmaIpcTapiProvider} associated with the specified name.
     * @see SortedMap#containsKey(Object)
     * @throws NullPointerException If {@code name} evaluates to {@code null}.
     */
    public boolean contains(final String name) {
        PbArguments.checkNotNull(name, "name");

        return this.providers.containsKey(name);
    }

    /**
     * Returns {@code true} if this table contains the specified {@link UcmaIpcTapiProvider} instance.
     * 
     * @param provider The {@link UcmaIpcTapiProvider} instance to check.
     * @return {@code true} if this table contains the specified {@link UcmaIpcTapiProvider} instance.
     * @see SortedMap#containsValue(Object)
     * @throws NullPointerException If {@code provider} evaluates to {@code null}.
     */
    public boolean contains(final UcmaIpcTapiProvider provider) {
        PbArguments.checkNotNull(provider, "provider");

        // Lookup by value scans every provider, unlike lookup by name.
        return this.providers.containsValue(provider);
    }

    /**
     * Returns the first (lowest) {@link UcmaIpcTapiProvider} instance in this table, if any.
     * 
     * @return The first (lowest) {@link UcmaIpcTapiProvider} instance in this table, if any.
     */
    public PbOptional<UcmaIpcTapiProvider> first() {
        // The check guards firstKey, which throws on an empty map.
        final String key = providers.isEmpty() ? null : providers.firstKey();
        return ((key != null) ? PbOptional.of(providers.get(key)) : PbOptional.empty());
    }

    /**
     * Returns the last (highest) {@link UcmaIpcTapiProvider} instance in this table, if any.
     * 
     * @return The last (highest) {@link UcmaIpcTapiProvider} instance in this table, if any.
     */
    public PbOptional<UcmaIpcTapiProvider> last() {
        final String key = providers.isEmpty() ? null : providers.lastKey();
        return ((key != null) ? PbOptional.of(providers.get(key)) : PbOptional.empty());
    }

    /**
     * Returns the {@link UcmaIpcTapiProvider} instance associated with the specified name.
     * 
     * @param name The name of the {@link UcmaIpcTapiProvider} to retrieve.
     * @return The {@link UcmaIpcTapiProvider} instance associated with the specified name, if available.
     * @see SortedMap#get(Object)
     * @throws NullPointerException If {@code name} evaluates to {@code null}.
     */
    public PbOptional<UcmaIpcTapiProvider> get(final String name) {
        PbArguments.checkNotNull(name, "name");

        return PbOptional.ofNullable(this.providers.get(name));
    }

    /**
     * Returns an {@link ImmutableSortedSet} of the names of the {@link UcmaIpcTapiProvider}s in this table.
     * 
     * @return An {@link ImmutableSortedSet} of the names of the {@link UcmaIpcTapiProvider}s in this table.
     * @see SortedMap#keySet()
     */
    public ImmutableSortedSet<String> names() {
        return this.providers.keySet();
    }

    /**
     * Returns an {@link Iterator} over the unique {@link UcmaIpcTapiProvider}s contained in this table.
     * 
     * @return An {@link Iterator} over the unique {@link UcmaIpcTapiProvider}s contained in this table.
     * @see SortedMap#values()
     */
    @Override
    public Iterator<UcmaIpcTapiProvider> iterator() {
        return this.providers.values().iterator();
    }

    /**
     * Creates and returns a {@link Store} instance initialized from the contents of this {@link UcmaIpcTapiProviderTable} instance.
     * 
     * @return A {@link Store} instance initialized from the contents of this {@link UcmaIpcTapiProviderTable} instance.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Providers are written in ascending name order, each under an address built from its
        // position and the total size.
        int index = 0;
        for (UcmaIpcTapiProvider provider : this.providers.values()) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()), provider.store());
        }
        return storeBuilder.build();
    }

    /**
     * Creates and returns a {@link Builder} instance representing the contents of this
     * {@link UcmaIpcTapiProviderTable} instance.
     * <p>
     * NOTE: It's possible to modify the {@link Builder} instance returned by this method, but doing so has no effect on
     * this {@link UcmaIpcTapiProviderTable} instance.
     * 
     * @return The {@link Builder} instance representing the contents of this {@link UcmaIpcTapiProviderTable}
     *         instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Returns the hash of the underlying immutable sorted map of unique {@link UcmaIpcTapiProvider} instances
     * identified by their {@link String} names.
     * 
     * @return The hash of the underlying immutable sorted map of unique {@link UcmaIpcTapiProvider} instances
     *         identified by their {@link String} names.
     */
    @Override
    public int hashCode() {
        int result = this.hash;
        // Zero marks "not computed"; a map whose real hash is 0 is just recomputed each call,
        // which stays correct.
        if (result == 0) {
            result = this.providers.hashCode();
            this.hash = result;
        }
        return result;
    }

    /**
     * Checks whether this is equal to another {@link UcmaIpcTapiProviderTable} instance.
     * 
     * @param obj The other object to compare this {@link UcmaIpcTapiProviderTable} instance to.
     * @return {@code true} if this equals the other {@link UcmaIpcTapiProviderTable} instance.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UcmaIpcTapiProviderTable)) {
            return false;
        }
        final UcmaIpcTapiProviderTable other = (UcmaIpcTapiProviderTable) obj;
        // Cached hashes are compared only when both exist; a mismatch proves inequality without
        // comparing maps.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.providers.equals(other.providers)) {
            return false;
        }
        return true;
    }

    /**
     * Returns a {@link String} representation of this {@link UcmaIpcTapiProviderTable} instance.
     * 
     * @return A {@link String} representation of this {@link UcmaIpcTapiProviderTable} instance.
     */
    @Override
    public String toString() {
        // toString builds the whole store each call.
        return this.store().toString();
    }
}
