/*
 * Holds an immutable, ordered list of SipsnRoute values and converts it to and from a PbStore.
 * Static factories and the nested Builder produce instances, and empty input to of or copyOf
 * yields one shared empty instance. store writes each route's encode() output as one entry of an
 * array store. restore reads each entry back through SipsnRoute.fromString into a Builder, so
 * entries that do not parse are dropped rather than causing a failure. The copy hooks let the
 * PbBaseArrayList base class create list or builder copies of this concrete type.
 */
package de.galberex.anfe_ipcx.transport_connection;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreValue;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.xzwo.sipsn.SipsnRoute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @see SipsnRoute
 */
public final class AnfeIpcxSipdiRouteSet
        extends
            PbBaseArrayList<SipsnRoute, AnfeIpcxSipdiRouteSet.Builder, AnfeIpcxSipdiRouteSet>
{

    /**
     * Shared result for empty of and copyOf calls, so those calls hand out this one instance
     * instead of a new empty list each time.
     */
    private static final AnfeIpcxSipdiRouteSet EMPTY_INSTANCE = new AnfeIpcxSipdiRouteSet(
            ImmutableList.<SipsnRoute> of());

    public static AnfeIpcxSipdiRouteSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxSipdiRouteSet of(SipsnRoute... elements) {
        PbArguments.checkNotNull(elements, "elements");
        if (elements.length == 0) {
            return getEmptyInstance();
        }
        // ImmutableList.copyOf copies the varargs array, so later writes to the caller's array do
        // not change this set; a null element makes it throw.
        return new AnfeIpcxSipdiRouteSet(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxSipdiRouteSet copyOf(Collection<SipsnRoute> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new AnfeIpcxSipdiRouteSet(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxSipdiRouteSet restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private AnfeIpcxSipdiRouteSet(ImmutableList<SipsnRoute> list) {
        super(list);
    }

    /**
     * Entries keep list order, and an empty set yields an empty array store.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final SipsnRoute element : list) {
            storeBuilder.appendValue(element.encode());
        }
        return storeBuilder.build();
    }

    @Override
    public SipsnRoute[] toArray() {
        // The array is sized to size() up front, so toArray fills it instead of allocating
        // another.
        return list.toArray(new SipsnRoute[size()]);
    }

    @Override
    public String toString() {
        // The text form is the store form, so it shows the encoded routes.
        return store().toString();
    }

    @Override
    protected AnfeIpcxSipdiRouteSet copyOfImpl(List<SipsnRoute> list) {
        return new AnfeIpcxSipdiRouteSet(ImmutableList.copyOf(list));
    }

    @Override
    protected AnfeIpcxSipdiRouteSet.Builder copyToBuilderImpl(ImmutableList<SipsnRoute> list) {
        return new AnfeIpcxSipdiRouteSet.Builder(list);
    }

    public static final class Builder
            extends
                PbBaseArrayList.Builder<SipsnRoute, AnfeIpcxSipdiRouteSet, AnfeIpcxSipdiRouteSet.Builder>
    {

        public static AnfeIpcxSipdiRouteSet.Builder newInstance() {
            return new AnfeIpcxSipdiRouteSet.Builder();
        }

        public static AnfeIpcxSipdiRouteSet.Builder newInstance(int initialCapacity) {
            return new AnfeIpcxSipdiRouteSet.Builder(initialCapacity);
        }

        public static AnfeIpcxSipdiRouteSet.Builder
                copyOf(Collection<SipsnRoute> collection) {
            return new AnfeIpcxSipdiRouteSet.Builder(collection);
        }

        public static AnfeIpcxSipdiRouteSet.Builder copyOf(AnfeIpcxSipdiRouteSet source) {
            return new AnfeIpcxSipdiRouteSet.Builder(source);
        }

        public static AnfeIpcxSipdiRouteSet.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // The builder is pre-sized to the store's entry count, but the result can hold fewer
            // routes than that.
            final AnfeIpcxSipdiRouteSet.Builder builder = newInstance(store.length());
            for (final PbStoreValue value : store.asManagedOrUnmanaged().values()) {
                final PbOptional<SipsnRoute> element = SipsnRoute.fromString(value
                        .getValue());
                // A value that SipsnRoute.fromString cannot parse is skipped silently.
                if (element.isPresent()) {
                    builder.add(element.get());
                }
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<SipsnRoute> collection) {
            super(collection);
        }

        private Builder(AnfeIpcxSipdiRouteSet source) {
            super(source);
        }

        @Override
        public SipsnRoute[] toArray() {
            return list.toArray(new SipsnRoute[size()]);
        }

        /**
         * Builds a snapshot on each call, so the store reflects the builder's current contents.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        protected AnfeIpcxSipdiRouteSet.Builder copyOfImpl(List<SipsnRoute> list) {
            return AnfeIpcxSipdiRouteSet.Builder.copyOf(list);
        }

        @Override
        protected AnfeIpcxSipdiRouteSet copyToListImpl(ArrayList<SipsnRoute> list) {
            // Going through copyOf means an empty builder list yields the shared empty instance.
            return AnfeIpcxSipdiRouteSet.copyOf(list);
        }
    }

}
