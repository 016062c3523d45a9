/*
 * Holds an immutable ordered list of TLS protocols on top of PbBaseArrayList, together with a
 * Builder for making changes. Instances come from of, copyOf, restore or the Builder, and each is
 * backed by an ImmutableList, so the order and any repeated protocols are kept as given. store()
 * writes one value per element, using its name. Builder.restore reads those values back and keeps
 * only the ones that parse to a known protocol. The copyOfImpl and copyToBuilderImpl hooks let the
 * shared base class create instances of this type and its builder.
 */
package de.galberex.anfe_ipcx.webserver_connectors;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreValue;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// CSOFF: HiddenField
public final class AnfeIpcxWebServerTlsProtocolSet extends PbBaseArrayList<AnfeIpcxWebServerTlsProtocol,
        AnfeIpcxWebServerTlsProtocolSet.Builder, AnfeIpcxWebServerTlsProtocolSet> {
    /**
     * Shared empty set returned by of and copyOf when they get no elements, so empty results are
     * not allocated again.
     */
    private static final AnfeIpcxWebServerTlsProtocolSet EMPTY_INSTANCE =
            new AnfeIpcxWebServerTlsProtocolSet(ImmutableList.of());


    public static AnfeIpcxWebServerTlsProtocolSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * With no arguments the shared empty instance is returned. Otherwise the array is copied into
     * an ImmutableList, so later changes to the array do not affect the set.
     */
    public static AnfeIpcxWebServerTlsProtocolSet of(final AnfeIpcxWebServerTlsProtocol... elements) {
        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0) {
            return getEmptyInstance();
        }

        return new AnfeIpcxWebServerTlsProtocolSet(ImmutableList.copyOf(elements));
    }

    /**
     * Copies the collection in its own iteration order. An empty collection gives the shared empty
     * instance.
     */
    public static AnfeIpcxWebServerTlsProtocolSet copyOf(final Collection<AnfeIpcxWebServerTlsProtocol> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        return new AnfeIpcxWebServerTlsProtocolSet(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxWebServerTlsProtocolSet restore(final PbStore store) {
        return Builder.restore(store).build();
    }


    /**
     * Private, so every instance goes through a factory method or the Builder, each of which
     * supplies an ImmutableList.
     */
    private AnfeIpcxWebServerTlsProtocolSet(final ImmutableList<AnfeIpcxWebServerTlsProtocol> list) {
        super(list);
    }


    /**
     * Appends the name of each protocol in list order as an unaddressed value, so a list of
     * TLSv1_2 and TLSv1_3 becomes two values in that order.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        for (final AnfeIpcxWebServerTlsProtocol element : this.list) {
            storeBuilder.appendValue(element.toString());
        }

        return storeBuilder.build();
    }


    @Override
    public AnfeIpcxWebServerTlsProtocol[] toArray() {
        return this.list.toArray(new AnfeIpcxWebServerTlsProtocol[size()]);
    }


    @Override
    public String toString() {
        return store().toString();
    }


    // region // implement PbBaseArrayList
    @Override
    protected AnfeIpcxWebServerTlsProtocolSet copyOfImpl(final List<AnfeIpcxWebServerTlsProtocol> list) {
        return new AnfeIpcxWebServerTlsProtocolSet(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxWebServerTlsProtocol> list) {
        return new Builder(list);
    }
    // endregion


    // region // builder
    public static final class Builder
            extends PbBaseArrayList.Builder<AnfeIpcxWebServerTlsProtocol, AnfeIpcxWebServerTlsProtocolSet, Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<AnfeIpcxWebServerTlsProtocol> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final AnfeIpcxWebServerTlsProtocolSet source) {
            return new Builder(source);
        }

        /**
         * Presizes the builder to the store's length, then turns each value back into a protocol.
         * Values that match no protocol are skipped silently, so a store holding "TLSv1_2", an
         * unknown name and "TLSv1_3" restores to [TLSv1_2, TLSv1_3].
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance(store.length());

            // Reads the values with asManagedOrUnmanaged, the same kind of unaddressed values that
            // store() appends.
            for (final PbStoreValue value : store.asManagedOrUnmanaged().values()) {
                final PbOptional<AnfeIpcxWebServerTlsProtocol> protocol =
                        AnfeIpcxWebServerTlsProtocol.fromString(value.getValue());
                if (protocol.isPresent()) {
                    builder.add(protocol.get());
                }
            }

            return builder;
        }


        // region // methods
        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<AnfeIpcxWebServerTlsProtocol> collection) {
            super(collection);
        }

        private Builder(final AnfeIpcxWebServerTlsProtocolSet source) {
            super(source);
        }


        @Override
        public AnfeIpcxWebServerTlsProtocol[] toArray() {
            return this.list.toArray(new AnfeIpcxWebServerTlsProtocol[size()]);
        }

        /**
         * Builds a snapshot first, so the output is exactly what build() would produce at this
         * moment.
         */
        public PbStore store() {
            return build().store();
        }


        // region // implement PbBaseArrayList.Builder
        @Override
        protected Builder copyOfImpl(final List<AnfeIpcxWebServerTlsProtocol> list) {
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxWebServerTlsProtocolSet copyToListImpl(final ArrayList<AnfeIpcxWebServerTlsProtocol> list) {
            return AnfeIpcxWebServerTlsProtocolSet.copyOf(list);
        }
        // endregion
        // endregion
    }
    // endregion
}
// CSON: HiddenField
