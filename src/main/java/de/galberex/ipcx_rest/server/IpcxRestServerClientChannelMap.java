/*
 * Immutable, reference-counted map from identifiers to server client channels, with a mutable
 * Builder for assembling new ones. The map and its Builder turn into each other through the copy
 * hooks, which take a Guava ImmutableMap or LinkedHashMap and wrap it in the matching concrete
 * type. A built map keeps the builder's insertion order, because ImmutableMap.copyOf keeps the
 * iteration order of its source.
 */
package de.galberex.ipcx_rest.server;

import com.google.common.collect.ImmutableMap;

import de.galberex.ipcx_rest.IpcxRestModule;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.LinkedHashMap;
import java.util.Map;

public final class IpcxRestServerClientChannelMap extends PbRcBaseObjectMap<PbIdentifier, IpcxRestServerClientChannel,
        IpcxRestServerClientChannelMap.Builder, IpcxRestServerClientChannelMap> {

    /**
     * Sort registered under the module and this class; the constructor passes it to the base so
     * instances count as this kind of object.
     */
    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(IpcxRestModule.INSTANCE, IpcxRestServerClientChannelMap.class);

    /**
     * Wraps Guava's shared empty ImmutableMap, so it needs no builder.
     */
    public static IpcxRestServerClientChannelMap newEmptyInstance() {
        return new IpcxRestServerClientChannelMap(ImmutableMap.of());
    }

    private IpcxRestServerClientChannelMap(ImmutableMap<PbIdentifier, IpcxRestServerClientChannel> map) {
        super(SORT, map);
    }

    @Override
    protected IpcxRestServerClientChannelMap copyOfImpl(ImmutableMap<PbIdentifier, IpcxRestServerClientChannel> map) {
        return new IpcxRestServerClientChannelMap(map);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableMap<PbIdentifier, IpcxRestServerClientChannel> map) {
        return new Builder(map);
    }


    /**
     * Mutable counterpart with its own sort, keyed by the builder class, so builders are counted
     * apart from finished maps.
     */
    public static final class Builder extends PbRcBaseObjectMap.Builder<PbIdentifier, IpcxRestServerClientChannel,
            IpcxRestServerClientChannelMap, Builder> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxRestModule.INSTANCE,
                Builder.class);

        public static Builder newInstance() {
            return new Builder();
        }

        private Builder() {
            super(SORT);
        }

        private Builder(Map<PbIdentifier, IpcxRestServerClientChannel> map) {
            super(SORT, map);
        }

        private Builder(IpcxRestServerClientChannelMap source) {
            super(SORT, source);
        }

        @Override
        protected Builder copyOfImpl(Map<PbIdentifier, IpcxRestServerClientChannel> map) {
            return new Builder(map);
        }

        @Override
        protected IpcxRestServerClientChannelMap copyToMapImpl(LinkedHashMap<PbIdentifier, IpcxRestServerClientChannel> map) {
            return new IpcxRestServerClientChannelMap(ImmutableMap.copyOf(map));
        }
    }
}
