/*
 * Holds the options of each custom user, keyed by identifier, as an immutable sorted map that can
 * be written to a store and read back. Instances come from copyOf, restore or a Builder, and the
 * Builder's copyOfImpl routes through copyOf so that an empty result reuses the one shared empty
 * instance. store writes one sub-store per entry, using the key's string as the address, and
 * restore walks a store's entries back into a Builder, keeping only those that parse. Reading back
 * depends on PbIdentifier.fromString accepting the string that toString produced for each key.
 */
package de.galberex.usr.custom_user;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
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
 * Immutable sorted map from identifier to entity options, stored with each key's string form as
 * the field address.
 */
public final class UsrCustomUserEntityOptionsMap
        extends
        PbBaseTreeMap<
                PbIdentifier,
                UsrCustomUserEntityOptions,
                UsrCustomUserEntityOptionsMap.Builder,
                UsrCustomUserEntityOptionsMap>
        implements PbToStoreConvertible {
    /**
     * ImmutableSortedMap.of() orders by natural ordering. This single instance is what
     * getEmptyInstance, copyOf on an empty input and an empty builder all return.
     */
    private static final UsrCustomUserEntityOptionsMap EMPTY_INSTANCE = new UsrCustomUserEntityOptionsMap(ImmutableSortedMap.of());

    public static UsrCustomUserEntityOptionsMap getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static UsrCustomUserEntityOptionsMap copyOf(SortedMap<PbIdentifier, UsrCustomUserEntityOptions> map) {
        PbArguments.checkNotNull(map, "map");
        // Every empty input shares the one empty instance.
        if (map.isEmpty()) {
            return getEmptyInstance();
        }
        // copyOfSorted keeps the source map's comparator, so the result iterates in the input's
        // order instead of being re-sorted by natural ordering.
        return new UsrCustomUserEntityOptionsMap(ImmutableSortedMap.copyOfSorted(map));
    }

    public static UsrCustomUserEntityOptionsMap restore(
            PbStore store,
            PbRestoreOptions restoreOptions) {
        // Unlike UsrCustomUserEntityOptions.restore, this declares no PbRestorationException,
        // because the builder skips entries that fail. A null store still fails the argument
        // check.
        return Builder.restore(store, restoreOptions).build();
    }

    private UsrCustomUserEntityOptionsMap(ImmutableSortedMap<PbIdentifier, UsrCustomUserEntityOptions> values) {
        super(values);
    }

    @Override
    public PbStore store(PbStoreOptions storeOptions) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Entries are visited in map order, so the sub-stores are added in key order. Each value
        // is stored with the same storeOptions as the map.
        for (Map.Entry<PbIdentifier, UsrCustomUserEntityOptions> entry : entrySet()) {
            storeBuilder.setStore(
                    PbStoreAddress.newInstance(entry.getKey().toString()),
                    entry.getValue().store(storeOptions));
        }
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // Renders through store, so the text shows the stored form, one addressed sub-store per
        // key, and not the usual map format.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected UsrCustomUserEntityOptionsMap copyOfImpl(ImmutableSortedMap<PbIdentifier, UsrCustomUserEntityOptions> values) {
        // Wraps the given values directly with no empty-input check. The builder path goes through
        // copyOf instead.
        return new UsrCustomUserEntityOptionsMap(values);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedMap<PbIdentifier, UsrCustomUserEntityOptions> init) {
        return new Builder(init);
    }

    public static final class Builder
            extends
            PbBaseTreeMap.Builder<
                    PbIdentifier,
                    UsrCustomUserEntityOptions,
                    UsrCustomUserEntityOptionsMap,
                    UsrCustomUserEntityOptionsMap.Builder>
            implements PbToStoreConvertible {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(SortedMap<PbIdentifier, UsrCustomUserEntityOptions> init) {
            return new Builder(init);
        }

        public static Builder copyOf(UsrCustomUserEntityOptionsMap init) {
            return new Builder(init);
        }

        public static Builder restore(
                PbStore store,
                PbRestoreOptions restoreOptions) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // For example, of three entries where one address does not parse as an identifier and
            // one holds no sub-store, only the third reaches the builder, and the whole call still
            // succeeds.
            for (PbStoreEntry storeEntry : store) {
                // Restoring is lenient. Entries whose address is not a valid identifier, that hold
                // no sub-store, or whose options fail to restore are skipped rather than failing
                // the whole map.
                PbOptional<PbIdentifier> key = PbIdentifier.fromString(storeEntry.getAddress().toString());
                if (!key.isPresent()) {
                    continue;
                }
                PbOptional<PbStore> subStore = storeEntry.getStore();
                if (!subStore.isPresent()) {
                    continue;
                }
                UsrCustomUserEntityOptions value;
                try {
                    value = UsrCustomUserEntityOptions.restore(subStore.get(), restoreOptions);
                } catch (PbRestorationException e) {
                    continue;
                }
                // put runs only after all three checks pass, so the builder never holds a value
                // that failed to restore.
                builder.put(key.get(), value);
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(SortedMap<PbIdentifier, UsrCustomUserEntityOptions> init) {
            super(init);
        }

        private Builder(UsrCustomUserEntityOptionsMap init) {
            super(init);
        }

        /**
         * Builds a fresh immutable map on every call just to store it.
         */
        public PbStore store(PbStoreOptions storeOptions) {
            // Gives the same output as building the map and calling its store.
            return build().store(storeOptions);
        }

        @Override
        protected UsrCustomUserEntityOptionsMap copyOfImpl(TreeMap<PbIdentifier, UsrCustomUserEntityOptions> values) {
            // Goes through copyOf so an empty builder yields the shared empty instance.
            return UsrCustomUserEntityOptionsMap.copyOf(values);
        }
    }
}
