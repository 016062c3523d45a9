/*
 * Provides an immutable, ordered list of call-history calls with a mutable Builder. Lists are
 * filled either by converting an AnmMonitorCallHistoryCallList element by element through fromXzwo
 * or by restoring an array PbStore. Unlike the backend options list, a failure on any element
 * propagates as an exception, and no partial list is returned. When given no elements, of and
 * copyOf return one shared empty list. The protected Impl overrides give the generic
 * PbBaseArrayList its concrete list and builder types.
 */
package de.galberex.anfe_ipcx.call_history;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryCall;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryCallList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxCallHistoryCallList
        extends
            PbBaseArrayList<AnfeIpcxCallHistoryCall, AnfeIpcxCallHistoryCallList.Builder, AnfeIpcxCallHistoryCallList>
        implements
            PbToStoreConvertible {

    /**
     * This instance is shared, so every empty result from of, copyOf or the builder's
     * copyToListImpl is the same object.
     */
    private static final AnfeIpcxCallHistoryCallList EMPTY_INSTANCE = //
            new AnfeIpcxCallHistoryCallList(ImmutableList.of());

    public static AnfeIpcxCallHistoryCallList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxCallHistoryCallList of( //
            final AnfeIpcxCallHistoryCall... elements //
    ) {
        PbArguments.checkNotNull(elements, "elements");
        if (elements.length == 0) {
            return getEmptyInstance();
        }
        // ImmutableList.copyOf copies the array and throws NullPointerException on any null
        // element.
        return new AnfeIpcxCallHistoryCallList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxCallHistoryCallList copyOf( //
            final Collection<AnfeIpcxCallHistoryCall> collection //
    ) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new AnfeIpcxCallHistoryCallList(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxCallHistoryCallList fromXzwo( //
            final AnmMonitorCallHistoryCallList source //
    ) throws PbConversionException {
        // The first element that fails to convert aborts the whole call with its
        // PbConversionException.
        return AnfeIpcxCallHistoryCallList.Builder.fromXzwo(source).build();
    }

    public static AnfeIpcxCallHistoryCallList restore( //
            final PbStore store //
    ) throws PbRestorationException {
        // The first element store that fails to restore aborts the whole call with its
        // PbRestorationException.
        return AnfeIpcxCallHistoryCallList.Builder.restore(store).build();
    }

    private AnfeIpcxCallHistoryCallList( //
            final ImmutableList<AnfeIpcxCallHistoryCall> list //
    ) {
        super(list);
    }

    @Override
    public PbStore store( //
            final PbStoreOptions options //
    ) {
        // Each call's store is appended in list order, giving the array layout that restore reads
        // back.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final AnfeIpcxCallHistoryCall element : list) {
            storeBuilder.appendStore(element.store(options));
        }
        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxCallHistoryCall[] toArray() {
        return list.toArray(new AnfeIpcxCallHistoryCall[size()]);
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxCallHistoryCallList copyOfImpl( //
            final List<AnfeIpcxCallHistoryCall> list //
    ) {
        return new AnfeIpcxCallHistoryCallList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl( //
            final ImmutableList<AnfeIpcxCallHistoryCall> list //
    ) {
        return new Builder(list);
    }

    public static final class Builder
            extends
                PbBaseArrayList.Builder<AnfeIpcxCallHistoryCall, AnfeIpcxCallHistoryCallList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder fromXzwo( //
                final AnmMonitorCallHistoryCallList source //
        ) throws PbConversionException {
            PbArguments.checkNotNull(source, "source");
            // Uses the default capacity, because the source list's size is not read here, unlike
            // restore, which sizes from the store.
            final Builder builder = newInstance();
            for (final AnmMonitorCallHistoryCall element : source) {
                // Elements keep the source's iteration order, and the builder is discarded if any
                // conversion throws.
                builder.add(AnfeIpcxCallHistoryCall.fromXzwo(element));
            }
            return builder;
        }

        public static Builder newInstance( //
                final int initialCapacity //
        ) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf( //
                final Collection<AnfeIpcxCallHistoryCall> collection //
        ) {
            return new Builder(collection);
        }

        public static Builder copyOf( //
                final AnfeIpcxCallHistoryCallList source //
        ) {
            return new Builder(source);
        }

        public static Builder restore( //
                final PbStore store //
        ) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // The store's length serves as the capacity. Every element must restore, so the final
            // size matches it whenever this method returns.
            final Builder builder = newInstance(store.length());
            for (final PbStore elementStore : store.stores()) {
                // The exception escapes the loop, so elements already added are lost with the
                // builder.
                builder.add(AnfeIpcxCallHistoryCall.restore(elementStore));
            }
            return builder;
        }

        private Builder() {}

        private Builder( //
                final int initialCapacity //
        ) {
            super(initialCapacity);
        }

        private Builder( //
                final Collection<AnfeIpcxCallHistoryCall> collection //
        ) {
            super(collection);
        }

        private Builder( //
                final AnfeIpcxCallHistoryCallList source //
        ) {
            super(source);
        }

        @Override
        public AnfeIpcxCallHistoryCall[] toArray() {
            return list.toArray(new AnfeIpcxCallHistoryCall[size()]);
        }

        public PbStore store( //
                final PbStoreOptions options //
        ) {
            return build().store(options);
        }

        @Override
        protected Builder copyOfImpl( //
                final List<AnfeIpcxCallHistoryCall> list //
        ) {
            // Returns a new builder holding a copy of the given list.
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxCallHistoryCallList copyToListImpl( //
                final ArrayList<AnfeIpcxCallHistoryCall> list //
        ) {
            // Goes through copyOf, so an empty builder yields the shared empty instance.
            return AnfeIpcxCallHistoryCallList.copyOf(list);
        }
    }
}
