/*
 * Holds an immutable, ordered list of AnmgrSessionEstablishmentOptions with a mutable Builder. The
 * list converts to and from a PbStore array and to and from an
 * IpcxClientEndpointEstablisherOptionsMap keyed by each element's id. The static factories restore
 * and fromOptions do their work in the Builder, and the Builder's copyToListImpl turns the
 * collected elements back into a list through copyOf. Elements that fail restoration or conversion
 * are dropped one by one while the rest go through, so a round trip can come back shorter than it
 * started. The Builder's addOrReplace keeps at most one entry per id by overwriting the first
 * match.
 */
package de.galberex.anfe.anmgr_session_establisher;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.collect.ImmutableList;

import de.galberex.ipcx.client.IpcxClientEndpointEstablisherOptions;
import de.galberex.ipcx.client.IpcxClientEndpointEstablisherOptionsMap;
import de.galberex.ipcx_ws.client.IpcxWsClientChannelEstablisherOptions;
import de.galberex.ipcx_ws.client.IpcxWsClientEndpointEstablisherOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class AnmgrSessionEstablishmentOptionsList
    extends
        PbBaseArrayList<AnmgrSessionEstablishmentOptions, AnmgrSessionEstablishmentOptionsList.Builder, AnmgrSessionEstablishmentOptionsList>
    implements PbToStoreConvertible {

    /**
     * One shared empty list, returned by of and copyOf (and so by the Builder's copyToListImpl)
     * whenever they get no elements.
     */
    private static final AnmgrSessionEstablishmentOptionsList EMPTY_INSTANCE = new AnmgrSessionEstablishmentOptionsList(
        ImmutableList.<AnmgrSessionEstablishmentOptions>of()
    );

    public static AnmgrSessionEstablishmentOptionsList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AnmgrSessionEstablishmentOptionsList of(
        final AnmgrSessionEstablishmentOptions... elements
    ) {
        PbArguments.checkNotNull(elements, "elements");
        // A zero-length argument, as in of(), returns the shared empty instance instead of
        // wrapping a new empty ImmutableList.
        if (elements.length == 0) {
            return getEmptyInstance();
        }
        return new AnmgrSessionEstablishmentOptionsList(
            ImmutableList.<AnmgrSessionEstablishmentOptions>copyOf(elements)
        );
    }

    public static AnmgrSessionEstablishmentOptionsList copyOf(
        final Collection<AnmgrSessionEstablishmentOptions> collection
    ) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new AnmgrSessionEstablishmentOptionsList(
            ImmutableList.<AnmgrSessionEstablishmentOptions>copyOf(collection)
        );
    }

    /**
     * Builder.restore skips sub-stores that fail to restore, so a partly unreadable store still
     * yields a list of the readable elements.
     */
    public static AnmgrSessionEstablishmentOptionsList restore(
        final PbStore store,
        final PbRestoreOptions restoreOptions
    ) {
        return AnmgrSessionEstablishmentOptionsList.Builder.restore(store, restoreOptions).build();
    }

    /**
     * Only websocket endpoint entries of the map become elements; see Builder.fromOptions.
     */
    @GwtIncompatible
    public static AnmgrSessionEstablishmentOptionsList fromOptions(
        final IpcxClientEndpointEstablisherOptionsMap options
    ) {
        return AnmgrSessionEstablishmentOptionsList.Builder.fromOptions(options).build();
    }

    private AnmgrSessionEstablishmentOptionsList(
        final ImmutableList<AnmgrSessionEstablishmentOptions> list
    ) {
        super(list);
    }

    @Override
    public PbStore store(final PbStoreOptions storeOptions) {
        // Each element is appended as one array entry in list order, which is the shape
        // Builder.restore reads back element by element.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final AnmgrSessionEstablishmentOptions element : this.list) {
            storeBuilder.appendStore(element.store(storeOptions));
        }
        return storeBuilder.build();
    }

    @GwtIncompatible
    public IpcxClientEndpointEstablisherOptionsMap toOptions() {
        final IpcxClientEndpointEstablisherOptionsMap.Builder builder = IpcxClientEndpointEstablisherOptionsMap.Builder
            .newInstance();
        for (final AnmgrSessionEstablishmentOptions entry : this) {
            // Each element is wrapped as websocket endpoint options under its own id; an element
            // whose toOptions throws PbConversionException is left out of the map, and the loop
            // continues with the next one.
            try {
                builder.put(entry.getId(), IpcxWsClientEndpointEstablisherOptions.Builder
                    .newInstance(entry.toOptions()).build());
            } catch (PbConversionException e) {}
        }
        return builder.build();
    }

    @Override
    public AnmgrSessionEstablishmentOptions[] toArray() {
        // An array sized exactly to the list lets toArray fill it in place instead of allocating a
        // second one.
        return this.list.toArray(new AnmgrSessionEstablishmentOptions[this.size()]);
    }

    @Override
    public String toString() {
        // The text form is the store built with the to-string options, so it mirrors the stored
        // structure.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Unlike of and copyOf, this copy has no shortcut to the shared empty instance; an empty input
     * gives a fresh empty list.
     */
    @Override
    protected AnmgrSessionEstablishmentOptionsList copyOfImpl(
        final List<AnmgrSessionEstablishmentOptions> list
    ) {
        return new AnmgrSessionEstablishmentOptionsList(
            ImmutableList.<AnmgrSessionEstablishmentOptions>copyOf(list)
        );
    }

    @Override
    protected AnmgrSessionEstablishmentOptionsList.Builder copyToBuilderImpl(
        final ImmutableList<AnmgrSessionEstablishmentOptions> list
    ) {
        return new AnmgrSessionEstablishmentOptionsList.Builder(list);
    }

    /**
     * Mutable counterpart of the list; restore and fromOptions fill it, and addOrReplace adds
     * elements keyed by id.
     */
    public static final class Builder
        extends
            PbBaseArrayList.Builder<AnmgrSessionEstablishmentOptions, AnmgrSessionEstablishmentOptionsList, AnmgrSessionEstablishmentOptionsList.Builder>
        implements PbToStoreConvertible {

        public static AnmgrSessionEstablishmentOptionsList.Builder newInstance() {
            return new AnmgrSessionEstablishmentOptionsList.Builder();
        }

        public static AnmgrSessionEstablishmentOptionsList.Builder newInstance(final int capacity) {
            return new AnmgrSessionEstablishmentOptionsList.Builder(capacity);
        }

        public static AnmgrSessionEstablishmentOptionsList.Builder copyOf(
            final Collection<AnmgrSessionEstablishmentOptions> collection
        ) {
            return new AnmgrSessionEstablishmentOptionsList.Builder(collection);
        }

        public static AnmgrSessionEstablishmentOptionsList.Builder copyOf(
            final AnmgrSessionEstablishmentOptionsList source
        ) {
            return new AnmgrSessionEstablishmentOptionsList.Builder(source);
        }

        public static AnmgrSessionEstablishmentOptionsList.Builder restore(
            final PbStore store,
            final PbRestoreOptions restoreOptions
        ) {
            PbArguments.checkNotNull(store, "store");
            // Presizing to store.length() fits the common case where every sub-store restores.
            final AnmgrSessionEstablishmentOptionsList.Builder builder = AnmgrSessionEstablishmentOptionsList.Builder
                .newInstance(store.length());
            for (final PbStore subStore : store.stores()) {
                try {
                    // A sub-store that throws PbRestorationException is skipped; for example three
                    // sub-stores with one bad one give a builder of two elements, in the original
                    // order.
                    builder.add(AnmgrSessionEstablishmentOptions.restore(subStore, restoreOptions));
                } catch (final PbRestorationException e) {
                    // ignore
                }
            }
            return builder;
        }

        @GwtIncompatible
        public static AnmgrSessionEstablishmentOptionsList.Builder fromOptions(
            final IpcxClientEndpointEstablisherOptionsMap optionsMap
        ) {
            // The map keys become the element ids, so an element's id is always its key in
            // optionsMap.
            PbArguments.checkNotNull(optionsMap, "optionsMap");
            final AnmgrSessionEstablishmentOptionsList.Builder builder = AnmgrSessionEstablishmentOptionsList.Builder
                .newInstance();
            for (final Map.Entry<PbIdentifier, IpcxClientEndpointEstablisherOptions> entry : optionsMap
                .entrySet()) {
                final PbIdentifier identifier = entry.getKey();
                final IpcxClientEndpointEstablisherOptions options = entry.getValue();
                // Entries of any other endpoint options type are skipped, so a map with only
                // non-websocket entries gives an empty builder.
                if (options instanceof IpcxWsClientEndpointEstablisherOptions) {
                    final IpcxWsClientChannelEstablisherOptions channelOptions = ((IpcxWsClientEndpointEstablisherOptions) options)
                        .getChannelEstablisher();
                    builder.add(AnmgrSessionEstablishmentOptions.fromOptions(
                        identifier, channelOptions));
                }
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int capacity) {
            super(capacity);
        }

        private Builder(final Collection<AnmgrSessionEstablishmentOptions> collection) {
            super(collection);
        }

        private Builder(final AnmgrSessionEstablishmentOptionsList source) {
            super(source);
        }

        public void addOrReplace(final AnmgrSessionEstablishmentOptions options) {
            PbArguments.checkNotNull(options, "options");
            // Linear scan for the first element whose id equals the new one; index stops at size()
            // when none matches. With ids [a, b, c], an options with id b gives index 1 and
            // replaces b in place; id d gives index 3, which equals size(), so it is appended.
            int index = 0;
            for (final AnmgrSessionEstablishmentOptions val : this) {
                if (val.getId().equals(options.getId())) {
                    break;
                }
                ++index;
            }
            if (index < size()) {
                set(index, options);
            } else {
                add(options);
            }
        }

        @Override
        public AnmgrSessionEstablishmentOptions[] toArray() {
            return this.list.toArray(new AnmgrSessionEstablishmentOptions[this.size()]);
        }

        @Override
        public PbStore store(final PbStoreOptions storeOptions) {
            // Storing goes through build(), so the output is the same as for a list holding the
            // builder's current elements.
            return build().store(storeOptions);
        }

        @Override
        protected AnmgrSessionEstablishmentOptionsList.Builder copyOfImpl(
            final List<AnmgrSessionEstablishmentOptions> list
        ) {
            return copyOf(list);
        }

        @Override
        protected AnmgrSessionEstablishmentOptionsList copyToListImpl(
            final ArrayList<AnmgrSessionEstablishmentOptions> list
        ) {
            // Going through the list's copyOf means an empty builder produces the shared empty
            // instance.
            return AnmgrSessionEstablishmentOptionsList.copyOf(list);
        }

    }

}
