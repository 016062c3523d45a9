/*
 * Keeps record identities keyed by their names, one per name and in name order, as an immutable
 * table with a mutable Builder. The Builder collects entries in a TreeMap, where adding an
 * identity whose name is already present replaces the earlier one. build() copies that map into a
 * Guava ImmutableSortedMap, or returns a shared empty table. store() writes each identity's own
 * sub-store at an index address in name order, and restore() goes back through Builder.restore,
 * skipping sub-stores that cannot be restored. Equality and hash rest on the map, and the builder
 * computes both through a fresh build.
 */
package de.galberex.xzwo.cs.object;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

/**
 table will be sorted by {@link CsObjectRecordName},
 */
public final class CsObjectRecordIdentityTable implements Iterable<CsObjectRecordIdentity> {

    /**
     * Shared table returned for empty input by copyOf and by Builder.build.
     */
    private static final CsObjectRecordIdentityTable EMPTY_INSTANCE = new CsObjectRecordIdentityTable(ImmutableSortedMap.<CsObjectRecordName, CsObjectRecordIdentity>of());

    public static CsObjectRecordIdentityTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * An empty collection gives the shared empty table; otherwise the entries go through the
     * Builder, so of two identities with the same name the later one in iteration order is kept,
     * and a null element stops the copy with an exception naming its index.
     */
    public CsObjectRecordIdentityTable copyOf(final Collection<CsObjectRecordIdentity> identities) {
        if (identities.isEmpty()) {
            return getEmptyInstance();
        }
        return Builder.copyOf(identities).build();
    }

    /**
     * Sub-stores that fail to restore are dropped, so the table can hold fewer identities than
     * were stored.
     */
    public static CsObjectRecordIdentityTable restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Each key is the name of the identity it maps to, kept in the natural order of
     * CsObjectRecordName.
     */
    private final ImmutableSortedMap<CsObjectRecordName, CsObjectRecordIdentity> identities;

    /** hashCode cache */
    private int hash;

    private CsObjectRecordIdentityTable(final ImmutableSortedMap<CsObjectRecordName, CsObjectRecordIdentity> identities) {
        PbArguments.checkNotNull(identities, "identities");
        this.identities = identities;
    }

    public boolean isEmpty() {
        return identities.isEmpty();
    }

    public int size() {
        return identities.size();
    }

    /**
     * Values come back in name order.
     */
    public Collection<CsObjectRecordIdentity> asCollection() {
        return identities.values();
    }

    public boolean contains(final CsObjectRecordName name) {
        PbArguments.checkNotNull(name, "name");
        return identities.containsKey(name);
    }

    /**
     * Scans the values, so the cost grows with the table size, and a match needs an equal comment
     * as well as an equal name.
     */
    public boolean contains(final CsObjectRecordIdentity identity) {
        PbArguments.checkNotNull(identity, "identity");
        return identities.containsValue(identity);
    }

    public PbOptional<CsObjectRecordIdentity> first() {
        // The emptiness check comes first because firstKey throws on an empty sorted map; with it,
        // an empty table yields an empty optional.
        final CsObjectRecordName key = identities.isEmpty() ? null : identities.firstKey();
        if (key != null) {
            return PbOptional.of(identities.get(key));
        } else {
            return PbOptional.empty();
        }
    }

    public PbOptional<CsObjectRecordIdentity> last() {
        final CsObjectRecordName key = identities.isEmpty() ? null : identities.lastKey();
        if (key != null) {
            return PbOptional.of(identities.get(key));
        } else {
            return PbOptional.empty();
        }
    }

    public PbOptional<CsObjectRecordIdentity> get(final CsObjectRecordName name) {
        PbArguments.checkNotNull(name, "name");
        return PbOptional.ofNullable(identities.get(name));
    }

    public Iterable<CsObjectRecordName> names() {
        return identities.keySet();
    }

    @Override
    public Iterator<CsObjectRecordIdentity> iterator() {
        return identities.values().iterator();
    }

    /**
     * Sub-stores are numbered from 0 in name order, and the table size is passed with each index;
     * for identities named b and a, the one named a is written at index 0.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        {
            int index = 0;
            final Iterator<CsObjectRecordIdentity> i = identities.values().iterator();
            while (i.hasNext()) {
                final CsObjectRecordIdentity identity = i.next();
                storeBuilder.setStore(PbStoreAddress.fromIndex(index++, identities.size()), identity.store());
            }
        }
        return storeBuilder.build();
    }

    /**
     * The builder receives its own copy of the map, so changes to it leave this table untouched.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // Zero marks the hash as not yet computed; because the map cannot change, a recomputed
        // value is the same.
        if (result == 0) {
            result = identities.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CsObjectRecordIdentityTable)) {
            return false;
        }
        final CsObjectRecordIdentityTable other = (CsObjectRecordIdentityTable) obj;
        // Cached hashes are compared only when both are set, and a mismatch proves inequality
        // without comparing the maps.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!identities.equals(other.identities)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder implements Iterable<CsObjectRecordIdentity> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<CsObjectRecordIdentity> source) {
            return new Builder(source);
        }

        public static Builder copyOf(final CsObjectRecordIdentityTable source) {
            return new Builder(source);
        }

        /**
         * Restores each sub-store in the store's order; one that throws PbRestorationException,
         * for example because its name is missing or invalid, is skipped, and a later identity
         * with an already seen name replaces the earlier one.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            for (final PbStore subStore : store.stores()) {
                final CsObjectRecordIdentity identity;
                try {
                    identity = CsObjectRecordIdentity.restore(subStore);
                } catch (final PbRestorationException e) {
                    continue;
                }
                builder.add(identity);
            }
            return builder;
        }

        /**
         * Working map whose keys must equal the name of the identity they map to; add and
         * addAll(Collection) keep this by taking the key from the identity itself.
         */
        private final TreeMap<CsObjectRecordName, CsObjectRecordIdentity> identities;

        private Builder() {
            identities = new TreeMap<>();
        }

        private Builder(final Collection<CsObjectRecordIdentity> source) {
            PbArguments.checkNotNull(source, "source");
            identities = new TreeMap<>();
            addAll(source);
        }

        private Builder(final CsObjectRecordIdentityTable source) {
            PbArguments.checkNotNull(source, "source");
            // Copies the table's map, so edits here do not alter the source table.
            identities = new TreeMap<>(source.identities);
        }

        public int size() {
            return identities.size();
        }

        public boolean isEmpty() {
            return identities.isEmpty();
        }

        public boolean contains(final CsObjectRecordName name) {
            PbArguments.checkNotNull(name, "name");
            return identities.containsKey(name);
        }

        public boolean contains(final CsObjectRecordIdentity identity) {
            PbArguments.checkNotNull(identity, "identity");
            return identities.containsValue(identity);
        }

        public PbOptional<CsObjectRecordIdentity> first() {
            final CsObjectRecordName key = identities.isEmpty() ? null : identities.firstKey();
            if (key != null) {
                return PbOptional.of(identities.get(key));
            } else {
                return PbOptional.empty();
            }
        }

        public PbOptional<CsObjectRecordIdentity> last() {
            final CsObjectRecordName key = identities.isEmpty() ? null : identities.lastKey();
            if (key != null) {
                return PbOptional.of(identities.get(key));
            } else {
                return PbOptional.empty();
            }
        }

        public PbOptional<CsObjectRecordIdentity> get(final CsObjectRecordName name) {
            PbArguments.checkNotNull(name, "name");
            return PbOptional.ofNullable(identities.get(name));
        }

        /**
         * Returns the identity that was replaced under the same name, or an empty optional when
         * the name was new.
         */
        public PbOptional<CsObjectRecordIdentity> add(final CsObjectRecordIdentity identity) {
            PbArguments.checkNotNull(identity, "identity");
            return PbOptional.ofNullable(identities.put(identity.getName(), identity));
        }

        public void addAll(final CsObjectRecordIdentityTable identities) {
            PbArguments.checkNotNull(identities, "identities");
            this.identities.putAll(identities.identities);
        }

        public void addAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            this.identities.putAll(builder.identities);
        }

        /**
         * Elements are checked one by one, so when a null turns up, the elements before it have
         * already been added.
         */
        public void addAll(final Collection<CsObjectRecordIdentity> identities) {
            PbArguments.checkNotNull(identities, "identities");
            int i = 0;
            for (final CsObjectRecordIdentity identity : identities) {
                PbArguments.checkNotNull(identity, "identity["+i+"]");
                this.identities.put(identity.getName(), identity);
                i++;
            }
        }

        public PbOptional<CsObjectRecordIdentity> remove(final CsObjectRecordName name) {
            PbArguments.checkNotNull(name, "name");
            return PbOptional.ofNullable(identities.remove(name));
        }

        public void clear() {
            identities.clear();
        }

        /**
         * Returns the live key set of the working map, so it reflects later changes, and iterating
         * it while the builder is modified can throw ConcurrentModificationException.
         */
        public Iterable<CsObjectRecordName> names() {
            return identities.keySet();
        }

        @Override
        public Iterator<CsObjectRecordIdentity> iterator() {
            return identities.values().iterator();
        }

        /**
         * ImmutableSortedMap.copyOfSorted keeps the TreeMap's ordering and copies the entries, so
         * the table does not change when the builder is changed afterwards.
         */
        public CsObjectRecordIdentityTable build() {
            if (identities.isEmpty()) {
                return getEmptyInstance();
            }
            return new CsObjectRecordIdentityTable(ImmutableSortedMap.copyOfSorted(identities));
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a table on each call, so the result follows the current content and changes
         * whenever the builder is modified.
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
            // Two builders are equal when the tables they would build are equal, however the
            // entries were added.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
