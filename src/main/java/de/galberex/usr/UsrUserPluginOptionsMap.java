/*
 * Immutable map from plugin names to plugin options, sorted by name, that can be written to and
 * read back from a PbStore. Writing puts each entry's options store under an address made from the
 * name's string form. Reading goes through Builder.restore, which parses each address back into a
 * name, restores the options and collects the results in a builder that restore then builds. Maps
 * are made through copyOf and the builder rather than the private constructor, so empty results
 * become the shared empty instance.
 */
package de.galberex.usr;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreEntry;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Options keyed by plugin name in sorted order, so store output is stable across runs.
 */
public final class UsrUserPluginOptionsMap extends PbBaseTreeMap<UsrUserPluginName, UsrUserPluginOptions, UsrUserPluginOptionsMap.Builder, UsrUserPluginOptionsMap> implements PbToStoreConvertible {

    /**
     * Single shared empty map; copyOf hands this object back for every empty input, so no further
     * empty maps are created there.
     */
    private final static UsrUserPluginOptionsMap EMPTY_INSTANCE = new UsrUserPluginOptionsMap(ImmutableSortedMap.of());

    public static UsrUserPluginOptionsMap getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * An empty input returns the shared empty instance instead of a new object.
     */
    public static UsrUserPluginOptionsMap copyOf(SortedMap<UsrUserPluginName, UsrUserPluginOptions> map) {
        PbArguments.checkNotNull(map, "map");
        if (map.isEmpty()) {
            return getEmptyInstance();
        }
        // copyOfSorted keeps the comparator and key order of the given sorted map.
        return new UsrUserPluginOptionsMap(ImmutableSortedMap.copyOfSorted(map));
    }

    public static UsrUserPluginOptionsMap restore(PbStore store, PbRestoreOptions options) {
        // Bad entries are skipped rather than failing the call, so a store with three entries, one
        // under an invalid name, restores to a two-entry map.
        return Builder.restore(store, options).build();
    }

    private UsrUserPluginOptionsMap(ImmutableSortedMap<UsrUserPluginName, UsrUserPluginOptions> map) {
        super(map);
    }

    /**
     * Each entry is written under its plugin name as address; valid names are always valid
     * addresses.
     */
    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Iteration follows the sorted key order, so entries reach the store builder in name
        // order.
        for (Map.Entry<UsrUserPluginName, UsrUserPluginOptions> entry : entrySet()) {
            storeBuilder.setStore(PbStoreAddress.newInstance(entry.getKey().toString()), entry.getValue().store(options));
        }
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // Text is the store form under the to-string options, so it shows the same addresses and
        // values that store writes.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected UsrUserPluginOptionsMap copyOfImpl(ImmutableSortedMap<UsrUserPluginName, UsrUserPluginOptions> map) {
        return new UsrUserPluginOptionsMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedMap<UsrUserPluginName, UsrUserPluginOptions> map) {
        return new Builder(map);
    }

    public static final class Builder extends PbBaseTreeMap.Builder<UsrUserPluginName, UsrUserPluginOptions, UsrUserPluginOptionsMap, Builder> implements PbToStoreConvertible {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(SortedMap<UsrUserPluginName, UsrUserPluginOptions> map) {
            return new Builder(map);
        }

        public static Builder copyOf(UsrUserPluginOptionsMap source) {
            return new Builder(source);
        }

        // Entries with invalid names, missing stores or failed restoration are skipped
        public static Builder restore(PbStore store, PbRestoreOptions options) {
            // Only the store is null-checked here; options is passed unchanged to each per-entry
            // restore.
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // Each store entry becomes at most one map entry, and the checks below decide whether
            // it is kept.
            for (PbStoreEntry entry : store) {
                // An address that is not a valid plugin name is ignored instead of being rejected.
                PbOptional<UsrUserPluginName> key = UsrUserPluginName.fromString(entry.getAddress().toString());
                if (!key.isPresent()) {
                    continue;
                }
                PbOptional<PbStore> valueStore = entry.getStore();
                // An entry that carries no nested store is skipped.
                if (!valueStore.isPresent()) {
                    continue;
                }
                UsrUserPluginOptions value;
                try {
                    // Unregistered plugins restore as empty options rather than being dropped.
                    value = UsrUserPluginOptions.restore(key.get(), valueStore.get(), options);
                } catch (PbRestorationException e) {
                    // A failed restoration drops only this entry; the exception is swallowed and
                    // the loop goes on.
                    continue;
                }
                // The name was parsed and its options restored above, so key.get() is present
                // here.
                builder.put(key.get(), value);
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(SortedMap<UsrUserPluginName, UsrUserPluginOptions> map) {
            super(map);
        }

        private Builder(UsrUserPluginOptionsMap source) {
            super(source);
        }

        public PbStore store(PbStoreOptions options) {
            // Builds an immutable snapshot first so the map's store logic is reused; each call
            // builds again from the current builder contents.
            return build().store(options);
        }

        @Override
        protected UsrUserPluginOptionsMap copyOfImpl(TreeMap<UsrUserPluginName, UsrUserPluginOptions> map) {
            // Goes through copyOf so an empty builder yields the shared empty instance.
            return UsrUserPluginOptionsMap.copyOf(map);
        }
    }
}
