/*
 * Keeps a time series of active-session counts in an immutable table keyed and ordered by each
 * entry's date-time, so a table holds at most one entry per date-time. A mutable Builder collects
 * entries in a TreeMap, where a later entry replaces an earlier one with the same date-time, and
 * build snapshots that map into an ImmutableSortedMap. In the stored form each entry sits under an
 * index address, and restore rebuilds through a Builder, dropping entries that fail to restore.
 * The head and tail slices with an inclusive flag move the bound one timestamp step. Tables cache
 * their hash the same way single counts do.
 */
package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public final class MonitorActiveSessionCountTable implements Iterable<MonitorActiveSessionCount> {
    // ===========================================================
    // Constants
    // ===========================================================
    private static final MonitorActiveSessionCountTable EMPTY_INSTANCE = new MonitorActiveSessionCountTable(ImmutableSortedMap.<DateTime, MonitorActiveSessionCount> of());

    // ===========================================================
    // Fields
    // ===========================================================
    private final ImmutableSortedMap<DateTime, MonitorActiveSessionCount> counts;
    /**
     * Cached hash, where 0 means not yet computed.
     */
    private int hash;

    // ===========================================================
    // Constructors
    // ===========================================================
    public static MonitorActiveSessionCountTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Empty input yields the shared empty table; otherwise a later element with the same date-time
     * replaces an earlier one.
     */
    public MonitorActiveSessionCountTable copyOf(final Collection<MonitorActiveSessionCount> counts) {
        if (counts.isEmpty()) {
            return getEmptyInstance();
        }
        return Builder.copyOf(counts).build();
    }

    /**
     * Sub-stores that fail to restore are skipped without notice, so the result may hold fewer
     * entries than the store.
     */
    public static MonitorActiveSessionCountTable restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private MonitorActiveSessionCountTable(final ImmutableSortedMap<DateTime, MonitorActiveSessionCount> counts) {
        super();
        PbArguments.checkNotNull(counts, "counts");
        this.counts = counts;
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    public boolean isEmpty() {
        return counts.isEmpty();
    }

    public int size() {
        return counts.size();
    }

    public ImmutableCollection<MonitorActiveSessionCount> asCollection() {
        return counts.values();
    }

    public boolean contains(final DateTime dateTime) {
        PbArguments.checkNotNull(dateTime, "dateTime");
        return counts.containsKey(dateTime);
    }

    public boolean contains(final MonitorActiveSessionCount count) {
        PbArguments.checkNotNull(count, "count");
        // This is a scan of the values compared with MonitorActiveSessionCount.equals, unlike the
        // key lookup in contains(DateTime).
        return counts.containsValue(count);
    }

    public MonitorActiveSessionCount first() {
        // On an empty table, firstKey throws NoSuchElementException; last behaves the same way.
        return counts.get(counts.firstKey());
    }

    public MonitorActiveSessionCount last() {
        return counts.get(counts.lastKey());
    }

    public PbOptional<MonitorActiveSessionCount> get(final DateTime dateTime) {
        PbArguments.checkNotNull(dateTime, "dateTime");
        return PbOptional.ofNullable(counts.get(dateTime));
    }

    // ===========================================================
    // Methods
    // ===========================================================
    public ImmutableSortedSet<DateTime> dateTimes() {
        return counts.keySet();
    }

    @Override
    public Iterator<MonitorActiveSessionCount> iterator() {
        return counts.values().iterator();
    }

    public MonitorActiveSessionCountTable headTable(final DateTime dateTime) {
        // The bound is exclusive, so an entry at exactly dateTime is left out.
        return new MonitorActiveSessionCountTable(counts.headMap(dateTime));
    }

    public MonitorActiveSessionCountTable headTable(final DateTime dateTime, final boolean inclusive) {
        DateTime tmpDateTime = dateTime;
        if (inclusive) {
            // Inclusion is made by raising the exclusive bound by one step: timestamp 1000 with
            // inclusive set gives headMap(1001), which keeps the entry at 1000.
            tmpDateTime = DateTime.newInstance(tmpDateTime.getTimestamp() + 1);
        }
        return new MonitorActiveSessionCountTable(counts.headMap(tmpDateTime));
    }

    public MonitorActiveSessionCountTable tailTable(final DateTime dateTime) {
        // tailMap is inclusive, so an entry at exactly dateTime is kept.
        return new MonitorActiveSessionCountTable(counts.tailMap(dateTime));
    }

    public MonitorActiveSessionCountTable tailTable(final DateTime dateTime, final boolean inclusive) {
        DateTime tmpDateTime = dateTime;
        if (!inclusive) {
            // Exclusion is made by starting one step later: timestamp 1000 with inclusive cleared
            // gives tailMap(1001), which drops the entry at 1000.
            tmpDateTime = DateTime.newInstance(tmpDateTime.getTimestamp() + 1);
        }
        return new MonitorActiveSessionCountTable(counts.tailMap(tmpDateTime));
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final MonitorActiveSessionCount count : counts.values()) {
            // Entries are written in ascending date-time order under indexes 0 to size-1, and the
            // size is passed with each index; restore reorders by key anyway.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, counts.size()), count.store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        // The builder gets its own copy of the map, so editing it never changes this table.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int hash = this.hash;
        if (hash == 0) {
            hash = counts.hashCode();
            this.hash = hash;
        }
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MonitorActiveSessionCountTable)) {
            return false;
        }
        final MonitorActiveSessionCountTable other = (MonitorActiveSessionCountTable) obj;
        // This is the same cached-hash shortcut as in MonitorActiveSessionCount.equals.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
        if (!counts.equals(other.counts)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    public static final class Builder implements Iterable<MonitorActiveSessionCount> {
        /**
         * This is either a TreeMap owned by this builder or a live sub-map view of another
         * builder's map, created by headTable or tailTable.
         */
        private final SortedMap<DateTime, MonitorActiveSessionCount> counts;

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<MonitorActiveSessionCount> source) {
            return new Builder(source);
        }

        public static Builder copyOf(final MonitorActiveSessionCountTable source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // Each sub-store is restored on its own; one that fails is skipped so that it does not
            // abort the rest, and duplicate date-times keep the last one read.
            for (final PbStore subStore : store.stores()) {
                final MonitorActiveSessionCount count;
                try {
                    count = MonitorActiveSessionCount.restore(subStore);
                } catch (final PbRestorationException e) {
                    // TODO: log this!
                    continue;
                }
                builder.add(count);
            }
            return builder;
        }

        private Builder() {
            super();
            this.counts = new TreeMap<>();
        }

        private Builder(final Collection<MonitorActiveSessionCount> source) {
            super();
            PbArguments.checkNotNull(source, "source");
            this.counts = new TreeMap<>();
            addAll(source);
        }

        private Builder(final MonitorActiveSessionCountTable source) {
            super();
            PbArguments.checkNotNull(source, "source");
            // Copies the table's entries into a new TreeMap so that this builder can change them.
            this.counts = new TreeMap<>(source.counts);
        }

        /**
         * Wraps the view without copying, so changes through either builder show in the other, and
         * a date-time outside the view's range makes put throw IllegalArgumentException.
         */
        private Builder(final SortedMap<DateTime, MonitorActiveSessionCount> view) {
            super();
            this.counts = view;
        }

        public int size() {
            return counts.size();
        }

        public boolean isEmpty() {
            return counts.isEmpty();
        }

        public boolean contains(final DateTime dateTime) {
            PbArguments.checkNotNull(dateTime, "dateTime");
            return counts.containsKey(dateTime);
        }

        public boolean contains(final MonitorActiveSessionCount count) {
            PbArguments.checkNotNull(count, "count");
            return counts.containsValue(count);
        }

        public MonitorActiveSessionCount first() {
            // Like the table's first and last, this throws NoSuchElementException when the builder
            // is empty.
            return counts.get(counts.firstKey());
        }

        public MonitorActiveSessionCount last() {
            return counts.get(counts.lastKey());
        }

        public PbOptional<MonitorActiveSessionCount> get(final DateTime dateTime) {
            PbArguments.checkNotNull(dateTime, "dateTime");
            return PbOptional.ofNullable(counts.get(dateTime));
        }

        public PbOptional<MonitorActiveSessionCount> add(final MonitorActiveSessionCount count) {
            PbArguments.checkNotNull(count, "count");
            // Returns the entry replaced at the same date-time, or empty when the date-time was
            // new.
            return PbOptional.ofNullable(counts.put(count.getDateTime(), count));
        }

        public void addAll(final MonitorActiveSessionCountTable counts) {
            PbArguments.checkNotNull(counts, "counts");
            // Entries from the table replace any entries here with equal date-times.
            this.counts.putAll(counts.counts);
        }

        public void addAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            counts.putAll(builder.counts);
        }

        public void addAll(final Collection<MonitorActiveSessionCount> counts) {
            PbArguments.checkNotNull(counts, "counts");
            int i = 0;
            for (final MonitorActiveSessionCount count : counts) {
                // The index in the message identifies the null element; elements before it have
                // already been added when the check throws.
                PbArguments.checkNotNull(count, "count[" + i + "]");
                this.counts.put(count.getDateTime(), count);
                i++;
            }
        }

        public PbOptional<MonitorActiveSessionCount> remove(final DateTime dateTime) {
            PbArguments.checkNotNull(dateTime, "dateTime");
            return PbOptional.ofNullable(counts.remove(dateTime));
        }

        public PbOptional<MonitorActiveSessionCount> removeFirst() {
            if (!counts.isEmpty()) {
                // The emptiness check makes an empty builder return empty instead of throwing from
                // firstKey.
                return PbOptional.of(counts.remove(counts.firstKey()));
            }
            return PbOptional.empty();
        }

        public PbOptional<MonitorActiveSessionCount> removeLast() {
            if (!counts.isEmpty()) {
                return PbOptional.of(counts.remove(counts.lastKey()));
            }
            return PbOptional.empty();
        }

        public void clear() {
            counts.clear();
        }

        public Iterable<DateTime> dateTimes() {
            return counts.keySet();
        }

        @Override
        public Iterator<MonitorActiveSessionCount> iterator() {
            return counts.values().iterator();
        }

        public Builder headTable(final DateTime dateTime) {
            // This is a live view with an exclusive bound; changes made through it change this
            // builder.
            return new Builder(counts.headMap(dateTime));
        }

        public Builder tailTable(final DateTime dateTime) {
            return new Builder(counts.tailMap(dateTime));
        }

        public Builder tailTable(final DateTime dateTime, final boolean inclusive) {
            DateTime tmpDateTime = dateTime;
            if (!inclusive) {
                // The same one-step shift as in the table's tailTable: timestamp 1000 with
                // inclusive cleared starts at 1001.
                tmpDateTime = DateTime.newInstance(tmpDateTime.getTimestamp() + 1);
            }
            return new Builder(counts.tailMap(tmpDateTime));
        }

        public MonitorActiveSessionCountTable build() {
            if (counts.isEmpty()) {
                // Every empty build returns the one shared instance.
                return getEmptyInstance();
            }
            // copyOfSorted keeps the TreeMap's order and takes a snapshot, so later changes to the
            // builder do not reach the built table.
            return new MonitorActiveSessionCountTable(ImmutableSortedMap.copyOfSorted(counts));
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // hashCode, equals and toString each build a table from the current contents, so they
            // cost a full copy and change as the builder is edited.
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
