/*
 * Holds an immutable, ordered list of AnfeIpcxSiprtPlainFlag values on top of PbBaseArrayList,
 * with a nested mutable Builder for assembling one. Flags are persisted as an array PbStore of
 * their constant names. They are read back by parsing each stored value through
 * AnfeIpcxSiprtPlainFlag.fromString. Factory methods route empty input to one shared empty
 * instance. The base class creates new lists and builders through the copyOfImpl,
 * copyToBuilderImpl and copyToListImpl hooks. Nothing here removes duplicates or calls normalize,
 * so the list keeps whatever elements and order it is given.
 */
package de.galberex.anfe_ipcx.transport_connection;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreValue;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxSiprtPlainFlagSet
        extends
        PbBaseArrayList<AnfeIpcxSiprtPlainFlag, AnfeIpcxSiprtPlainFlagSet.Builder, AnfeIpcxSiprtPlainFlagSet> {

    /**
     * Returned by of and copyOf for empty input, so every empty result from those factories is
     * this one object.
     */
    private static final AnfeIpcxSiprtPlainFlagSet EMPTY_INSTANCE = new AnfeIpcxSiprtPlainFlagSet(
            ImmutableList.<AnfeIpcxSiprtPlainFlag> of());

    public static AnfeIpcxSiprtPlainFlagSet getEmptyInstance() {
        return AnfeIpcxSiprtPlainFlagSet.EMPTY_INSTANCE;
    }

    public static AnfeIpcxSiprtPlainFlagSet of(final AnfeIpcxSiprtPlainFlag... elements) {
        PbArguments.checkNotNull(elements, "elements");
        if (elements.length == 0) {
            return AnfeIpcxSiprtPlainFlagSet.getEmptyInstance();
        }
        // ImmutableList.copyOf copies the array and rejects null elements with a
        // NullPointerException, so the list never holds null and later writes to the array do not
        // reach it.
        return new AnfeIpcxSiprtPlainFlagSet(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxSiprtPlainFlagSet copyOf(final Collection<AnfeIpcxSiprtPlainFlag> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return AnfeIpcxSiprtPlainFlagSet.getEmptyInstance();
        }
        return new AnfeIpcxSiprtPlainFlagSet(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxSiprtPlainFlagSet restore(final PbStore store) {
        return AnfeIpcxSiprtPlainFlagSet.Builder.restore(store).build();
    }

    private AnfeIpcxSiprtPlainFlagSet(final ImmutableList<AnfeIpcxSiprtPlainFlag> list) {
        super(list);
    }

    /**
     * Each flag is written as its toString, which for this enum is the constant name; for example
     * [FLOW, OPTIONS] becomes a two-value array store in the same order.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final AnfeIpcxSiprtPlainFlag element : this.list) {
            storeBuilder.appendValue(element.toString());
        }
        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxSiprtPlainFlag[] toArray() {
        return list.toArray(new AnfeIpcxSiprtPlainFlag[size()]);
    }

    @Override
    public String toString() {
        // The string form is the store's string form, so logs show the same layout that is
        // persisted.
        return store().toString();
    }

    @Override
    protected AnfeIpcxSiprtPlainFlagSet copyOfImpl(final List<AnfeIpcxSiprtPlainFlag> list) {
        return new AnfeIpcxSiprtPlainFlagSet(ImmutableList.copyOf(list));
    }

    @Override
    protected AnfeIpcxSiprtPlainFlagSet.Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxSiprtPlainFlag> list) {
        return new AnfeIpcxSiprtPlainFlagSet.Builder(list);
    }

    public static final class Builder extends
            PbBaseArrayList.Builder<AnfeIpcxSiprtPlainFlag, AnfeIpcxSiprtPlainFlagSet, AnfeIpcxSiprtPlainFlagSet.Builder> {

        public static AnfeIpcxSiprtPlainFlagSet.Builder newInstance() {
            return new AnfeIpcxSiprtPlainFlagSet.Builder();
        }

        public static AnfeIpcxSiprtPlainFlagSet.Builder newInstance(final int initialCapacity) {
            return new AnfeIpcxSiprtPlainFlagSet.Builder(initialCapacity);
        }

        public static AnfeIpcxSiprtPlainFlagSet.Builder copyOf(final Collection<AnfeIpcxSiprtPlainFlag> collection) {
            return new AnfeIpcxSiprtPlainFlagSet.Builder(collection);
        }

        public static AnfeIpcxSiprtPlainFlagSet.Builder copyOf(final AnfeIpcxSiprtPlainFlagSet source) {
            return new AnfeIpcxSiprtPlainFlagSet.Builder(source);
        }

        /**
         * The capacity is sized from the full store length before filtering. Values that
         * fromString does not recognise are skipped without error. For example, a store of three
         * values with one unknown yields a builder holding two flags, in stored order.
         */
        public static AnfeIpcxSiprtPlainFlagSet.Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final AnfeIpcxSiprtPlainFlagSet.Builder builder = AnfeIpcxSiprtPlainFlagSet.Builder.newInstance(store
                    .length());
            for (final PbStoreValue value : store.asManagedOrUnmanaged().values()) {
                final PbOptional<AnfeIpcxSiprtPlainFlag> element = AnfeIpcxSiprtPlainFlag.fromString(value.getValue());
                if (element.isPresent()) {
                    builder.add(element.get());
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

        private Builder(final Collection<AnfeIpcxSiprtPlainFlag> collection) {
            super(collection);
        }

        private Builder(final AnfeIpcxSiprtPlainFlagSet source) {
            super(source);
        }

        @Override
        public AnfeIpcxSiprtPlainFlag[] toArray() {
            return list.toArray(new AnfeIpcxSiprtPlainFlag[size()]);
        }

        /**
         * Builds an immutable snapshot first, so the stored form is exactly what build() would
         * produce at this moment.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        protected AnfeIpcxSiprtPlainFlagSet.Builder copyOfImpl(final List<AnfeIpcxSiprtPlainFlag> list) {
            return Builder.copyOf(list);
        }

        @Override
        protected AnfeIpcxSiprtPlainFlagSet copyToListImpl(final ArrayList<AnfeIpcxSiprtPlainFlag> list) {
            return AnfeIpcxSiprtPlainFlagSet.copyOf(list);
        }
    }
}
