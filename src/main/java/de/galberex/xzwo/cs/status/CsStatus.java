/*
 * Immutable map from status item names to typed status items, sorted by name, with a mutable
 * TreeMap-based Builder. copyOf returns a shared empty instance for an empty map and an
 * ImmutableSortedMap otherwise. store writes each entry as a nested store at an address formed
 * from the name's string. Builder.restore reverses this and skips any entry it cannot interpret
 * instead of failing. The hash is cached the same way as in the other value classes, and every
 * Builder edit is turned into an immutable copy by build.
 */
package de.galberex.xzwo.cs.status;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class CsStatus {

    /**
     * Uses an unsorted empty map; with no entries, ordering is irrelevant, and map equality does
     * not depend on the map class.
     */
    private final static CsStatus EMPTY_INSTANCE = new CsStatus(ImmutableMap.of());

    public static CsStatus getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * An empty input returns the shared instance. Otherwise ImmutableSortedMap.copyOf orders the
     * entries by the natural order of CsStatusItemName, so names, items, entrySet and store
     * iterate in name order.
     */
    public static CsStatus copyOf(final Map<CsStatusItemName, CsStatusItem> map) {
        PbArguments.checkNotNull(map, "map");
        if (map.isEmpty()) {
            return getEmptyInstance();
        }
        return new CsStatus(ImmutableSortedMap.copyOf(map));
    }

    public static CsStatus restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final ImmutableMap<CsStatusItemName, CsStatusItem> map;

    /**
     * Cache with 0 meaning not computed. An empty map's hashCode is 0, so the empty instance
     * recomputes it on every call, which is cheap.
     */
    private int hash;

    private CsStatus(final ImmutableMap<CsStatusItemName, CsStatusItem> map) {
        super();
        PbArguments.checkNotNull(map, "map");
        this.map = map;
    }

    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    public int size() {
        return this.map.size();
    }

    public boolean contains(final CsStatusItemName name) {
        PbArguments.checkNotNull(name, "name");
        return this.map.containsKey(name);
    }

    /**
     * Searching by value scans all the items rather than doing a keyed lookup.
     */
    public boolean contains(final CsStatusItem item) {
        PbArguments.checkNotNull(item, "item");
        return this.map.containsValue(item);
    }

    public Set<Map.Entry<CsStatusItemName, CsStatusItem>> entrySet() {
        return this.map.entrySet();
    }

    /**
     * A name that is not present gives an empty optional rather than null.
     */
    public PbOptional<CsStatusItem> get(final CsStatusItemName name) {
        PbArguments.checkNotNull(name, "name");
        return PbOptional.ofNullable(this.map.get(name));
    }

    public Set<CsStatusItemName> names() {
        return this.map.keySet();
    }

    public Collection<CsStatusItem> items() {
        return this.map.values();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Each address comes from the name's toString, and Builder.restore parses it back with
     * CsStatusItemName.fromString, so those two conversions must stay in agreement.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        for (final Map.Entry<CsStatusItemName, CsStatusItem> entry : this.entrySet()) {
            storeBuilder.setStore(PbStoreAddress.newInstance(entry.getKey().toString()), entry.getValue().store());
        }
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        if (this.hash != 0) {
            return this.hash;
        }
        int result = this.map.hashCode();
        this.hash = result;
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CsStatus)) {
            return false;
        }
        final CsStatus other = (CsStatus) obj;
        // Differing cached hashes prove inequality without comparing the maps. If either side has
        // not cached its hash, the full comparison runs.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.map.equals(other.map)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Map<CsStatusItemName, CsStatusItem> map) {
            return new Builder(map);
        }

        public static Builder copyOf(final CsStatus source) {
            return new Builder(source);
        }

        /**
         * Lenient restore: an entry is skipped if its address is not a valid name, if its value is
         * not a nested store, or if the item raises PbRestorationException. Any other exception,
         * such as the UnimplementedEnumError that CsStatusItem.restore can throw, propagates.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            for (final PbStore.Entry entry : store.entries()) {
                final String addressStr = entry.getAddress().toString();
                final PbOptional<CsStatusItemName> name = CsStatusItemName.fromString(addressStr);
                if (!name.isPresent()) {
                    continue;
                }
                final PbOptional<PbStore> valueStore = entry.getOptionalStore();
                if (!valueStore.isPresent()) {
                    continue;
                }
                final CsStatusItem item;
                try {
                    item = CsStatusItem.restore(valueStore.get());
                } catch (final PbRestorationException e) {
                    continue;
                }
                builder.put(name.get(), item);
            }
            return builder;
        }

        /**
         * Always a private TreeMap, because each constructor copies its input, so the builder
         * never aliases a caller's map or the map of a source status.
         */
        private final Map<CsStatusItemName, CsStatusItem> map;

        private Builder() {
            super();
            this.map = new TreeMap<>();
        }

        private Builder(final Map<CsStatusItemName, CsStatusItem> map) {
            super();
            PbArguments.checkNotNull(map, "map");
            this.map = new TreeMap<>(map);
        }

        private Builder(final CsStatus source) {
            super();
            PbArguments.checkNotNull(source, "source");
            this.map = new TreeMap<>(source.map);
        }

        public int size() {
            return this.map.size();
        }

        public boolean isEmpty() {
            return this.map.isEmpty();
        }

        public boolean contains(final CsStatusItemName name) {
            PbArguments.checkNotNull(name, "name");
            return this.map.containsKey(name);
        }

        public boolean contains(final CsStatusItem item) {
            PbArguments.checkNotNull(item, "item");
            return this.map.containsValue(item);
        }

        public PbOptional<CsStatusItem> get(final CsStatusItemName name) {
            PbArguments.checkNotNull(name, "name");
            return PbOptional.ofNullable(this.map.get(name));
        }

        /**
         * Returns the item that was replaced, if any. The null checks stop null keys or values
         * from entering the TreeMap, which ImmutableSortedMap.copyOf would refuse at build time.
         */
        public PbOptional<CsStatusItem> put(final CsStatusItemName name, final CsStatusItem item) {
            PbArguments.checkNotNull(name, "name");
            PbArguments.checkNotNull(item, "item");
            return PbOptional.ofNullable(this.map.put(name, item));
        }

        public PbOptional<CsStatusItem> remove(final CsStatusItemName name) {
            PbArguments.checkNotNull(name, "name");
            return PbOptional.ofNullable(this.map.remove(name));
        }

        /**
         * Entries from the argument overwrite same-named entries already in the builder.
         */
        public void putAll(final CsStatus map) {
            PbArguments.checkNotNull(map, "map");
            this.map.putAll(map.map);
        }

        public void putAll(final Builder mapBuilder) {
            PbArguments.checkNotNull(mapBuilder, "mapBuilder");
            this.map.putAll(mapBuilder.map);
        }

        public void putAll(final Map<CsStatusItemName, CsStatusItem> map) {
            PbArguments.checkNotNull(map, "map");
            this.map.putAll(map);
        }

        public void clear() {
            this.map.clear();
        }

        /**
         * The three views returned here are live views of the builder's TreeMap, so removals
         * through them change the builder.
         */
        public Set<CsStatusItemName> names() {
            return this.map.keySet();
        }

        public Collection<CsStatusItem> items() {
            return this.map.values();
        }

        public Set<Map.Entry<CsStatusItemName, CsStatusItem>> entrySet() {
            return this.map.entrySet();
        }

        /**
         * Copies the current entries, so later edits to the builder do not affect the returned
         * status.
         */
        public CsStatus build() {
            return CsStatus.copyOf(this.map);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Builds a fresh snapshot on each call, so the value follows the builder's current
         * contents.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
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
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }

    }

}
