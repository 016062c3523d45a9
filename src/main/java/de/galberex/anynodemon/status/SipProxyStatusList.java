/*
 * Immutable list of SipProxyStatus values built on PbBaseArrayList, with a Builder for
 * accumulating entries. store() writes each status as one nested store in an array store, and
 * restore reads that array back element by element, skipping entries that fail to restore. copyOf
 * of an empty collection returns one shared EMPTY_INSTANCE.
 */
package de.galberex.anynodemon.status;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class SipProxyStatusList extends PbBaseArrayList<SipProxyStatus,SipProxyStatusList.Builder,SipProxyStatusList> {

    public static final class Builder extends PbBaseArrayList.Builder<SipProxyStatus,SipProxyStatusList,Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<SipProxyStatus> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final SipProxyStatusList source) {
            return new Builder(source);
        }

        /**
         * Pre-sizes the builder to store.length() and restores each nested store in order. Any
         * entry that throws PbRestorationException is dropped, so the result can be shorter than
         * the store: three stores, one of them lacking a record name, give a two-element builder.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance(store.length());
            for (final PbStore targetStore : store.stores()) {
                try {
                    builder.add(SipProxyStatus.restore(targetStore));
                } catch (final PbRestorationException e) {
                    // Ignore objects that cannot be restored
                }
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<SipProxyStatus> collection) {
            super(collection);
        }

        private Builder(final SipProxyStatusList source) {
            super(source);
        }

        @Override
        public SipProxyStatus[] toArray() {
            // The target array is sized to size(), so toArray fills it instead of allocating
            // another.
            return list.toArray(new SipProxyStatus[size()]);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<SipProxyStatus> list) {
            return copyOf(list);
        }

        @Override
        protected SipProxyStatusList copyToListImpl(final ArrayList<SipProxyStatus> list) {
            return SipProxyStatusList.copyOf(list);
        }
    }

    /**
     * Single-element list holding SipProxyStatus.TEST_INSTANCE. That class is initialized first
     * when this field is set.
     */
    public static final SipProxyStatusList TEST_INSTANCE = new SipProxyStatusList(ImmutableList.of(SipProxyStatus.TEST_INSTANCE));

    private static final SipProxyStatusList EMPTY_INSTANCE = new SipProxyStatusList(ImmutableList.of());

    public static SipProxyStatusList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Empty input returns the shared empty instance instead of a new list. ImmutableList.copyOf
     * throws NullPointerException for any null element.
     */
    public static SipProxyStatusList copyOf(final Collection<SipProxyStatus> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new SipProxyStatusList(ImmutableList.copyOf(collection));
        }
    }

    public static SipProxyStatusList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private SipProxyStatusList(final ImmutableList<SipProxyStatus> list) {
        super(list);
    }

    public PbStore store() {
        // Array store with one appended nested store per status, in list order, which
        // Builder.restore reads back in the same order.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final SipProxyStatus status : list) {
            storeBuilder.appendStore(status.store());
        }
        return storeBuilder.build();
    }

    @Override
    public SipProxyStatus[] toArray() {
        return list.toArray(new SipProxyStatus[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Hook for the base class. Unlike copyOf, it always creates a new list, even for empty input.
     */
    @Override
    protected SipProxyStatusList copyOfImpl(final List<SipProxyStatus> list) {
        return new SipProxyStatusList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<SipProxyStatus> list) {
        return new Builder(list);
    }
}
