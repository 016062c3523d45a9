/*
 * Identifier-to-establisher map in an immutable form and a mutable builder, both built on the
 * shared reference-counted map base, which calls back into the copy hooks here to make new
 * instances of these concrete types from given contents.
 */
package de.galberex.ipcx.client;

import com.google.common.collect.ImmutableMap;

import de.galberex.ipcx.IpcxModule;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An unmodifiable map which maps {@link PbIdentifier} keys to {@link IpcxClientEndpointEstablisher} values.
 */
public final class IpcxClientEndpointEstablisherMap extends
        PbRcBaseObjectMap<PbIdentifier, IpcxClientEndpointEstablisher,
                IpcxClientEndpointEstablisherMap.Builder, IpcxClientEndpointEstablisherMap> {

    /**
     * The sort.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxClientEndpointEstablisherMap.class);

    /**
     * Creates a new, empty {@link IpcxClientEndpointEstablisherMap}.
     *
     * @return an empty instance
     */
    public static IpcxClientEndpointEstablisherMap newEmptyInstance() {
        // Backed by Guava's empty ImmutableMap, so entries can only come in through a builder and
        // a later build.
        return new IpcxClientEndpointEstablisherMap(ImmutableMap.of());
    }

    /**
     * Instances are made only inside this class and always get an ImmutableMap, so a map's
     * contents cannot change after construction.
     */
    private IpcxClientEndpointEstablisherMap(final ImmutableMap<PbIdentifier, IpcxClientEndpointEstablisher> map) {
        super(SORT, map);
    }

    @Override
    protected IpcxClientEndpointEstablisherMap copyOfImpl(
            final ImmutableMap<PbIdentifier, IpcxClientEndpointEstablisher> map) {
        // Hook the base calls when it needs another map of this concrete type from given contents.
        return new IpcxClientEndpointEstablisherMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableMap<PbIdentifier, IpcxClientEndpointEstablisher> map) {
        // Hook the base calls to turn a map back into a builder seeded with the map's current
        // entries.
        return new Builder(map);
    }

    /**
     * Builder for {@link IpcxClientEndpointEstablisherMap}.
     */
    public static final class Builder extends
            PbRcBaseObjectMap.Builder<PbIdentifier, IpcxClientEndpointEstablisher, IpcxClientEndpointEstablisherMap,
                    Builder> {

        /**
         * The sort.
         */
        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, Builder.class);

        /**
         * Creates a new instance of this builder.
         *
         * @return the newly created instance
         */
        public static Builder newInstance() {
            // The builder starts with no entries.
            return new Builder();
        }

        private Builder() {
            super(SORT);
        }

        /**
         * Seeds the builder from a plain map; copyOfImpl and copyToBuilderImpl both use this
         * constructor.
         */
        private Builder(final Map<PbIdentifier, IpcxClientEndpointEstablisher> map) {
            super(SORT, map);
        }

        private Builder(final IpcxClientEndpointEstablisherMap source) {
            super(SORT, source);
        }

        @Override
        protected Builder copyOfImpl(final Map<PbIdentifier, IpcxClientEndpointEstablisher> map) {
            return new Builder(map);
        }

        @Override
        protected IpcxClientEndpointEstablisherMap copyToMapImpl(
                final LinkedHashMap<PbIdentifier, IpcxClientEndpointEstablisher> map) {
            // ImmutableMap.copyOf copies the entries in the LinkedHashMap's insertion order, so
            // later builder changes do not reach the built map, and it throws if any key or value
            // is null.
            return new IpcxClientEndpointEstablisherMap(ImmutableMap.copyOf(map));
        }

    }
}
