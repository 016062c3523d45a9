/*
 * An immutable sorted map from unsigned HTTP major version numbers to
 * IpcxRestHttpVersionMappingOptions, with a mutable Builder. It converts to and from a PbStore.
 * Storing writes an array with one sub-store per entry, holding the major version as an int under
 * "majorVersion" and the options' own store under "value". Restoring reads such an array back
 * through the Builder. The immutable map and the Builder copy into each other through the
 * copyOfImpl and copyToBuilderImpl hooks of PbBaseTreeMap.
 */
package de.galberex.ipcx_rest;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.maps.PbBaseTreeMap;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class IpcxRestHttpVersionMappingOptionsMap extends
        PbBaseTreeMap<
                PbIntUnsigned,
                IpcxRestHttpVersionMappingOptions,
                IpcxRestHttpVersionMappingOptionsMap.Builder,
                IpcxRestHttpVersionMappingOptionsMap>
        implements PbToStoreConvertible {

    /**
     * A shared instance for the empty map. copyOf returns it for empty input, and the Builder ends
     * up here too when it builds with no entries.
     */
    private final static IpcxRestHttpVersionMappingOptionsMap EMPTY_INSTANCE =
            new IpcxRestHttpVersionMappingOptionsMap(ImmutableSortedMap.<PbIntUnsigned, IpcxRestHttpVersionMappingOptions>of());

    public static IpcxRestHttpVersionMappingOptionsMap getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * A non-empty input is copied into an ImmutableSortedMap, so later changes to the caller's map
     * do not reach the result. An empty input yields the shared EMPTY_INSTANCE instead of a new
     * object.
     */
    public static IpcxRestHttpVersionMappingOptionsMap copyOf(SortedMap<PbIntUnsigned, IpcxRestHttpVersionMappingOptions> map) {
        PbArguments.checkNotNull(map, "map");
        if (map.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new IpcxRestHttpVersionMappingOptionsMap(ImmutableSortedMap.copyOfSorted(map));
        }
    }

    /**
     * Restores through the Builder, so any sub-store it skips is also absent from the returned
     * map.
     */
    public static IpcxRestHttpVersionMappingOptionsMap restore(PbStore store, PbRestoreOptions options) {
        return Builder.restore(store, options).build();
    }


    private IpcxRestHttpVersionMappingOptionsMap(ImmutableSortedMap<PbIntUnsigned, IpcxRestHttpVersionMappingOptions> map) {
        super(map);
    }

    @Override
    public PbStore store(PbStoreOptions otions) {
        // The array is sized to the entry count. The loop follows the map's ascending key order,
        // so stored elements are sorted by major version. For example, entries 1→a and 2→b produce
        // [{majorVersion:1, value:a}, {majorVersion:2, value:b}].
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance(map.size());
        for (Map.Entry<PbIntUnsigned, IpcxRestHttpVersionMappingOptions> entry : entrySet()) {
            PbStore.Builder subStore = PbStore.Builder.newInstance();
            subStore.setValueInt(Values.MAJOR_VERSION.getAddress(), entry.getKey().intValue());
            subStore.setStore(Stores.VALUE.getAddress(), entry.getValue().store(otions));
            storeBuilder.appendStore(subStore.build());
        }
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // Renders the store built with the to-string options, so the text mirrors the stored
        // layout.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }


    @Override
    protected IpcxRestHttpVersionMappingOptionsMap copyOfImpl(ImmutableSortedMap<PbIntUnsigned, IpcxRestHttpVersionMappingOptions> map) {
        return new IpcxRestHttpVersionMappingOptionsMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedMap<PbIntUnsigned, IpcxRestHttpVersionMappingOptions> map) {
        return new Builder(map);
    }


    public static final class Builder extends PbBaseTreeMap.Builder<
            PbIntUnsigned,
            IpcxRestHttpVersionMappingOptions,
            IpcxRestHttpVersionMappingOptionsMap,
            IpcxRestHttpVersionMappingOptionsMap.Builder>
            implements PbToStoreConvertible {
        /**
         * Creates an empty builder. Entries are added with put and the result is produced with
         * build.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(SortedMap<PbIntUnsigned, IpcxRestHttpVersionMappingOptions> map) {
            return new Builder(map);
        }

        public static Builder copyOf(IpcxRestHttpVersionMappingOptionsMap source) {
            return new Builder(source);
        }

        /**
         * Reads each sub-store of the given store as one entry. The non-null check applies only to
         * store; options is passed on to IpcxRestHttpVersionMappingOptions.restore.
         */
        public static Builder restore(PbStore store, PbRestoreOptions options) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();

            for (PbStore subStore : store.stores()) {
                PbOptional<PbIntUnsigned> majorVersion =
                        PbIntUnsigned.fromInt(subStore.getValueInt(Values.MAJOR_VERSION.getAddress()));
                // A sub-store whose major version gives no PbIntUnsigned is skipped without an
                // error, together with its value.
                if (!majorVersion.isPresent()) {
                    continue;
                }

                PbOptional<PbStore> valueStore = subStore.getStore(Stores.VALUE.getAddress());
                // An entry without a "value" sub-store is dropped as well, so the builder only
                // ever receives complete key/value pairs.
                if (!valueStore.isPresent()) {
                    continue;
                }

                builder.put(majorVersion.get(), IpcxRestHttpVersionMappingOptions.restore(valueStore.get(), options));
            }

            return builder;
        }


        private Builder() {
        }

        private Builder(SortedMap<PbIntUnsigned, IpcxRestHttpVersionMappingOptions> map) {
            super(map);
        }

        private Builder(IpcxRestHttpVersionMappingOptionsMap source) {
            super(source);
        }

        @Override
        public PbStore store(PbStoreOptions otions) {
            // Builds an immutable snapshot of the current entries and stores that, so the output
            // matches what build would return at this moment.
            return ((IpcxRestHttpVersionMappingOptionsMap) build()).store(otions);
        }

        @Override
        protected IpcxRestHttpVersionMappingOptionsMap copyOfImpl(TreeMap<PbIntUnsigned, IpcxRestHttpVersionMappingOptions> map) {
            return IpcxRestHttpVersionMappingOptionsMap.copyOf(map);
        }
    }


    /**
     * Store address of the integer major version inside each array element.
     */
    private enum Values implements PbStoreField {
        MAJOR_VERSION("majorVersion");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Store address of the nested options store inside each array element.
     */
    private enum Stores implements PbStoreField {
        VALUE("value");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
