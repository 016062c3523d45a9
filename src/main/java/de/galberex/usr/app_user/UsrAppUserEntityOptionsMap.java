/*
 * Immutable sorted map from entity identifiers to UsrAppUserEntityOptions, backed by a Guava
 * ImmutableSortedMap through PbBaseTreeMap, with a mutable Builder. store writes one nested store
 * per entry, with the identifier's string form as its address, and restore parses those addresses
 * back into identifiers. PbBaseTreeMap calls the copyOfImpl and copyToBuilderImpl hooks to get
 * instances of this concrete type. The builder's copyOfImpl goes through copyOf, so an empty
 * builder builds the shared empty instance. UsrAppUserEntityMapService reads such a map from its
 * provider and compares its keys with the entities it already holds.
 */
package de.galberex.usr.app_user;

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

public final class UsrAppUserEntityOptionsMap
        extends
        PbBaseTreeMap<PbIdentifier, UsrAppUserEntityOptions, UsrAppUserEntityOptionsMap.Builder, UsrAppUserEntityOptionsMap>
        implements PbToStoreConvertible {

    public static UsrAppUserEntityOptionsMap getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * An empty input returns the shared empty instance instead of allocating a new map.
     */
    public static UsrAppUserEntityOptionsMap copyOf(SortedMap<PbIdentifier, UsrAppUserEntityOptions> other) {
        // A null map is rejected before the empty check, which would otherwise dereference it.
        PbArguments.checkNotNull(other, "map");

        if (other.isEmpty()) {
            return getEmptyInstance();
        } else {
            // copyOfSorted takes a snapshot that keeps the source's comparator, so later changes
            // to the caller's map do not reach this instance.
            return new UsrAppUserEntityOptionsMap(ImmutableSortedMap.copyOfSorted(other));
        }
    }

    /**
     * A single shared empty map, so getEmptyInstance and copyOf with empty input return the same
     * object.
     */
    private static final UsrAppUserEntityOptionsMap EMPTY_INSTANCE = new UsrAppUserEntityOptionsMap(
            ImmutableSortedMap.of());

    public static UsrAppUserEntityOptionsMap restore(PbStore storage, PbRestoreOptions restoreOptions) {
        // No PbRestorationException is declared because Builder.restore drops any entry that fails
        // instead of throwing.
        return Builder.restore(storage, restoreOptions).build();
    }

    public PbStore store(PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Entries are visited in sorted key order, so identifiers are written in their
        // comparator's order.
        for (final Map.Entry<PbIdentifier, UsrAppUserEntityOptions> appUserEntityOptionsEntry : this.entrySet()) {
            // Each entry is stored under its identifier's string form, which restore parses back
            // with PbIdentifier.fromString.
            storeBuilder.setStore(PbStoreAddress.newInstance(appUserEntityOptionsEntry.getKey().toString()),
                    appUserEntityOptionsEntry.getValue().store(options));
        }
        return storeBuilder.build();
    }

    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    protected UsrAppUserEntityOptionsMap copyOfImpl(ImmutableSortedMap<PbIdentifier, UsrAppUserEntityOptions> other) {
        // Wraps the given map directly; unlike copyOf it does not substitute the shared empty
        // instance for an empty map.
        return new UsrAppUserEntityOptionsMap(other);
    }

    protected Builder copyToBuilderImpl(ImmutableSortedMap<PbIdentifier, UsrAppUserEntityOptions> other) {
        // Returns a builder of this concrete type, seeded with the given entries.
        return new Builder(other);
    }

    private UsrAppUserEntityOptionsMap(ImmutableSortedMap<PbIdentifier, UsrAppUserEntityOptions> immutableMap) {
        super(immutableMap);
    }

    public static final class Builder
            extends
            PbBaseTreeMap.Builder<PbIdentifier, UsrAppUserEntityOptions, UsrAppUserEntityOptionsMap, UsrAppUserEntityOptionsMap.Builder>
            implements PbToStoreConvertible {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(SortedMap<PbIdentifier, UsrAppUserEntityOptions> other) {
            return new Builder(other);
        }

        public static Builder copyOf(UsrAppUserEntityOptionsMap other) {
            return new Builder(other);
        }

        public static Builder restore(PbStore storage, PbRestoreOptions restoreOptions) {
            PbArguments.checkNotNull(storage, "store");
            final Builder builder = newInstance();
            // Restoring is lenient: entries with an unparsable identifier, no nested store, or
            // options that fail to restore are skipped, so one bad entry never fails the whole
            // map.
            for (final PbStoreEntry appUserEntityOptionsEntry : storage) {
                // The store address is the identifier's string form, as written by store, so
                // parsing it reverses that step.
                final PbOptional<PbIdentifier> appUserEntityId = PbIdentifier.fromString(appUserEntityOptionsEntry
                        .getAddress().toString());
                if (!appUserEntityId.isPresent()) {
                    // Ignore unparsable user identifiers
                    continue;
                }

                final PbOptional<PbStore> appUserEntityOptionsStore = appUserEntityOptionsEntry.getStore();
                if (!appUserEntityOptionsStore.isPresent()) {
                    // Ignore entries without a user entity options store
                    continue;
                }
                try {
                    final UsrAppUserEntityOptions appUserEntityOptions = UsrAppUserEntityOptions.restore(
                            appUserEntityOptionsStore.get(), restoreOptions);
                    // Only entries that passed all three checks (identifier parsed, nested store
                    // present, options restored) reach the builder.
                    builder.put(appUserEntityId.get(), appUserEntityOptions);
                } catch (PbRestorationException ignore) {
                    // Ignore restoration exceptions
                }
            }
            return builder;
        }

        /**
         * Builds an immutable snapshot first, so the stored form matches what build would produce.
         */
        public PbStore store(PbStoreOptions options) {
            return this.build().store(options);
        }

        protected UsrAppUserEntityOptionsMap copyOfImpl(TreeMap<PbIdentifier, UsrAppUserEntityOptions> other) {
            // Routing through copyOf means an empty builder builds the shared empty instance, and
            // the TreeMap's comparator is kept in the immutable copy.
            return UsrAppUserEntityOptionsMap.copyOf(other);
        }

        private Builder() {
            // empty
        }

        private Builder(SortedMap<PbIdentifier, UsrAppUserEntityOptions> other) {
            // Seeds the builder with the entries of any sorted map; copyOf(SortedMap) uses this
            // constructor.
            super(other);
        }

        private Builder(UsrAppUserEntityOptionsMap other) {
            // Seeds the builder from an existing immutable map, so edits produce a new map and
            // leave the source untouched.
            super(other);
        }
    };
}
