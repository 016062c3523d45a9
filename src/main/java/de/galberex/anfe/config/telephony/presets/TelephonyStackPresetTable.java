/*
 * Keeps telephony stack presets in a map keyed by preset name and sorted by that name, holding at
 * most one preset per name. The immutable table answers lookups by name or by whole preset, gives
 * the first and last entries in name order, and writes each preset to a PbStore as an indexed
 * sub-store. The mutable Builder holds a TreeMap that can be filled by hand, from a collection,
 * from another table or from a store. build() copies that map into an ImmutableSortedMap, or
 * returns the shared empty instance when there are no presets. Adding a preset whose name is
 * already present replaces the old one.
 */
package de.galberex.anfe.config.telephony.presets;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

public final class TelephonyStackPresetTable implements Iterable<TelephonyStackPreset> {

    /**
     * Builder.build() and copyOf return this same object whenever there are no presets.
     */
    private static final TelephonyStackPresetTable EMPTY_INSTANCE = new TelephonyStackPresetTable(ImmutableSortedMap.of());

    public static TelephonyStackPresetTable getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Reads only its argument and never this table's own entries. When two presets share a name,
     * the one iterated later wins.
     */
    public TelephonyStackPresetTable copyOf(final Collection<TelephonyStackPreset> presets) {
        if (presets.isEmpty()) {
            return getEmptyInstance();
        } else {
            return Builder.copyOf(presets).build();
        }
    }

    public static TelephonyStackPresetTable restore(final PbStore storePrivate) {
        return TelephonyStackPresetTable.Builder.restore(storePrivate).build();
    }

    /**
     * Ordered by the natural order of the names, so iteration, first(), last() and store() all
     * follow name order.
     */
    private final ImmutableSortedMap<TelephonyStackPresetName, TelephonyStackPreset> presets;
    /**
     * Zero means not computed yet. The hash of an empty map is 0, so the empty table recomputes it
     * on each call, which is cheap.
     */
    private int hash;

    private TelephonyStackPresetTable(final ImmutableSortedMap<TelephonyStackPresetName, TelephonyStackPreset> presets) {
        PbArguments.checkNotNull(presets, "presets");
        this.presets = presets;
    }

    public boolean isEmpty() {
        return presets.isEmpty();
    }

    public int size() {
        return presets.size();
    }

    public ImmutableCollection<TelephonyStackPreset> asCollection() {
        return presets.values();
    }

    public boolean contains(final TelephonyStackPresetName name) {
        PbArguments.checkNotNull(name, "name");
        return presets.containsKey(name);
    }

    /**
     * Compares whole presets with equals by scanning the values, so a preset with the same name
     * but different content gives false.
     */
    public boolean contains(final TelephonyStackPreset preset) {
        PbArguments.checkNotNull(preset, "preset");
        return presets.containsValue(preset);
    }

    /**
     * Without the isEmpty guard, firstKey on an empty sorted map would throw
     * NoSuchElementException. An empty table gives an empty optional here instead.
     */
    public PbOptional<TelephonyStackPreset> first() {
        final TelephonyStackPresetName key = presets.isEmpty() ? null : presets.firstKey();
        if (key != null) {
            return PbOptional.of(presets.get(key));
        } else {
            return PbOptional.empty();
        }
    }

    public PbOptional<TelephonyStackPreset> last() {
        final TelephonyStackPresetName key = presets.isEmpty() ? null : presets.lastKey();
        if (key != null) {
            return PbOptional.of(presets.get(key));
        } else {
            return PbOptional.empty();
        }
    }

    public PbOptional<TelephonyStackPreset> get(final TelephonyStackPresetName name) {
        PbArguments.checkNotNull(name, "name");
        return PbOptional.ofNullable(presets.get(name));
    }

    /**
     * Turns the text into a name first, and then works the same as the lookup by name.
     */
    public PbOptional<TelephonyStackPreset> get(final String name) {
        return get(TelephonyStackPresetName.newInstance(name));
    }

    public ImmutableSortedSet<TelephonyStackPresetName> names() {
        return presets.keySet();
    }

    public Iterator<TelephonyStackPreset> iterator() {
        return presets.values().iterator();
    }

    /**
     * Addresses come from the running index and the total count. For example, three presets are
     * written at fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2, 3), in name order, and each
     * preset writes itself with the same options.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final TelephonyStackPreset preset : presets.values()) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, presets.size()), preset.store(storeOptions));
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    public int hashCode() {
        int result = hash;
        if (result == 0) {
            result = presets.hashCode();
            hash = result;
        }
        return result;
    }

    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof TelephonyStackPresetTable)) {
            return false;
        }

        final TelephonyStackPresetTable other = (TelephonyStackPresetTable) obj;

        // Equal tables have equal hash codes, so differing cached hashes end the check early.
        // Otherwise the two maps are compared.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!presets.equals(other.presets)) {
            return false;
        }

        return true;
    }

    /**
     * Uses the options meant for text output, which are passed down to every preset.
     */
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final class Builder implements Iterable<TelephonyStackPreset> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<TelephonyStackPreset> source) {
            return new Builder(source);
        }

        public static Builder copyOf(final TelephonyStackPresetTable source) {
            return new Builder(source);
        }

        /**
         * Each sub-store is restored on its own. One that throws PbRestorationException is
         * skipped, so the rest are still kept. If two sub-stores hold the same preset name, the
         * later one in stores() order replaces the earlier.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            for (final PbStore subStore : store.stores()) {
                final TelephonyStackPreset preset;
                try {
                    preset = TelephonyStackPreset.restore(subStore);
                } catch (final PbRestorationException e) {
                    continue;
                }
                builder.add(preset);
            }

            return builder;
        }

        /**
         * Mutable and ordered by name. build() copies it, so changes made after building do not
         * reach tables that already exist.
         */
        private final TreeMap<TelephonyStackPresetName, TelephonyStackPreset> presets;

        private Builder() {
            presets = new TreeMap<>();
        }

        private Builder(final Collection<TelephonyStackPreset> source) {
            PbArguments.checkNotNull(source, "source");
            presets = new TreeMap<>();
            addAll(source);
        }

        /**
         * The TreeMap copy keeps the sort order, and later changes to the builder leave the source
         * table as it was.
         */
        private Builder(final TelephonyStackPresetTable source) {
            PbArguments.checkNotNull(source, "source");
            presets = new TreeMap<>(source.presets);
        }

        public int size() {
            return presets.size();
        }

        public boolean isEmpty() {
            return presets.isEmpty();
        }

        public boolean contains(final TelephonyStackPresetName name) {
            PbArguments.checkNotNull(name, "name");
            return presets.containsKey(name);
        }

        public boolean contains(final TelephonyStackPreset preset) {
            PbArguments.checkNotNull(preset, "preset");
            return presets.containsValue(preset);
        }

        public PbOptional<TelephonyStackPreset> first() {
            final TelephonyStackPresetName key = presets.isEmpty() ? null : presets.firstKey();
            if (key != null) {
                return PbOptional.of(presets.get(key));
            } else {
                return PbOptional.empty();
            }
        }

        public PbOptional<TelephonyStackPreset> last() {
            final TelephonyStackPresetName key = presets.isEmpty() ? null : presets.lastKey();
            if (key != null) {
                return PbOptional.of(presets.get(key));
            } else {
                return PbOptional.empty();
            }
        }

        public PbOptional<TelephonyStackPreset> get(final TelephonyStackPresetName name) {
            PbArguments.checkNotNull(name, "name");
            return PbOptional.ofNullable(presets.get(name));
        }

        public PbOptional<TelephonyStackPreset> get(final String name) {
            return get(TelephonyStackPresetName.newInstance(name));
        }

        /**
         * Replaces any preset already stored under the same name, and returns that replaced
         * preset, or empty when the name was new.
         */
        public PbOptional<TelephonyStackPreset> add(final TelephonyStackPreset preset) {
            PbArguments.checkNotNull(preset, "preset");
            return PbOptional.ofNullable(presets.put(preset.getName(), preset));
        }

        public void addAll(final TelephonyStackPresetTable presets) {
            PbArguments.checkNotNull(presets, "presets");
            this.presets.putAll(presets.presets);
        }

        public void addAll(final Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            presets.putAll(builder.presets);
        }

        /**
         * Elements go in collection order, and a later element with a duplicate name overwrites an
         * earlier one. The counter i gives only the element's position for the label of the null
         * check.
         */
        public void addAll(final Collection<TelephonyStackPreset> presets) {
            PbArguments.checkNotNull(presets, "presets");
            int i = 0;
            for (final TelephonyStackPreset preset : presets) {
                PbArguments.checkNotNull(preset, "interface[" + i + "]");
                this.presets.put(preset.getName(), preset);
                ++i;
            }
        }

        public PbOptional<TelephonyStackPreset> remove(final TelephonyStackPresetName name) {
            PbArguments.checkNotNull(name, "name");
            return PbOptional.ofNullable(presets.remove(name));
        }

        public void clear() {
            presets.clear();
        }

        /**
         * A live view of the builder's keys, not a copy, so it shows later adds and removes.
         */
        public Iterable<TelephonyStackPresetName> names() {
            return presets.keySet();
        }

        /**
         * A live iterator in name order. Changing the builder while iterating makes the TreeMap
         * iterator fail fast with ConcurrentModificationException.
         */
        public Iterator<TelephonyStackPreset> iterator() {
            return presets.values().iterator();
        }

        public TelephonyStackPresetTable build() {
            if (presets.isEmpty()) {
                return getEmptyInstance();
            } else {
                // copyOfSorted keeps the TreeMap's name order in the immutable copy.
                return new TelephonyStackPresetTable(ImmutableSortedMap.copyOfSorted(presets));
            }
        }

        public PbStore store(PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Each call builds a new table and copies the whole map, so the hash and equality follow
         * the builder's current contents.
         */
        public int hashCode() {
            return build().hashCode();
        }

        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        public String toString() {
            return build().toString();
        }

    }

}
