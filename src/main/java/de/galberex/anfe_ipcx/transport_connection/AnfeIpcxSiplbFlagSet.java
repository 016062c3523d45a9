/*
 * Holds an immutable, ordered sequence of AnfeIpcxSiplbFlag values and converts it to and from an
 * array-shaped PbStore. Immutable instances come from of, copyOf or restore, while editing goes
 * through the nested Builder. restore parses each store value with AnfeIpcxSiplbFlag.fromString
 * and adds each parsed flag to a builder presized to the store length. store writes each flag's
 * string form in list order. toString and Builder.store both pass through store, so the text form
 * matches the stored form.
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

/**
 * Despite the name this is a list: order is kept and duplicates are not removed, and no normalize
 * step is applied.
 */
public final class AnfeIpcxSiplbFlagSet
        extends
            PbBaseArrayList<AnfeIpcxSiplbFlag, AnfeIpcxSiplbFlagSet.Builder, AnfeIpcxSiplbFlagSet>
{

    /**
     * Shared by every empty result of of and copyOf, so those empty results are always this one
     * immutable instance.
     */
    private static final AnfeIpcxSiplbFlagSet EMPTY_INSTANCE = new AnfeIpcxSiplbFlagSet(
            ImmutableList.<AnfeIpcxSiplbFlag> of());

    public static AnfeIpcxSiplbFlagSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Null elements are rejected by the ImmutableList copy, and duplicates are kept, so of(a, a)
     * has size two.
     */
    public static AnfeIpcxSiplbFlagSet of(AnfeIpcxSiplbFlag... elements) {
        PbArguments.checkNotNull(elements, "elements");
        if (elements.length == 0) {
            return getEmptyInstance();
        }
        return new AnfeIpcxSiplbFlagSet(ImmutableList.copyOf(elements));
    }

    /**
     * The collection is copied, so later changes to it do not reach the result; an empty
     * collection yields the shared empty instance.
     */
    public static AnfeIpcxSiplbFlagSet copyOf(Collection<AnfeIpcxSiplbFlag> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new AnfeIpcxSiplbFlagSet(ImmutableList.copyOf(collection));
    }

    /**
     * Flags that fail to parse are dropped, so a store of three values with one unknown name
     * restores to two flags.
     */
    public static AnfeIpcxSiplbFlagSet restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private AnfeIpcxSiplbFlagSet(ImmutableList<AnfeIpcxSiplbFlag> list) {
        super(list);
    }

    /**
     * Produces an array store with one value per flag in list order; an empty set gives an array
     * store with no values.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final AnfeIpcxSiplbFlag element : list) {
            // Flags are stored by their stored name from toString, which is what
            // AnfeIpcxSiplbFlag.fromString parses on restore.
            storeBuilder.appendValue(element.toString());
        }
        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxSiplbFlag[] toArray() {
        // The target array is sized to size(), so the list fills it exactly.
        return list.toArray(new AnfeIpcxSiplbFlag[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected AnfeIpcxSiplbFlagSet copyOfImpl(List<AnfeIpcxSiplbFlag> list) {
        // Unlike copyOf, there is no empty-list shortcut here, so an empty list gives a new
        // instance rather than the shared empty one.
        return new AnfeIpcxSiplbFlagSet(ImmutableList.copyOf(list));
    }

    @Override
    protected AnfeIpcxSiplbFlagSet.Builder copyToBuilderImpl(
            ImmutableList<AnfeIpcxSiplbFlag> list) {
        // The new builder starts with this set's flags in the same order.
        return new AnfeIpcxSiplbFlagSet.Builder(list);
    }

    public static final class Builder
            extends
                PbBaseArrayList.Builder<AnfeIpcxSiplbFlag, AnfeIpcxSiplbFlagSet, AnfeIpcxSiplbFlagSet.Builder>
    {

        public static AnfeIpcxSiplbFlagSet.Builder newInstance() {
            return new AnfeIpcxSiplbFlagSet.Builder();
        }

        public static AnfeIpcxSiplbFlagSet.Builder newInstance(int initialCapacity) {
            return new AnfeIpcxSiplbFlagSet.Builder(initialCapacity);
        }

        public static AnfeIpcxSiplbFlagSet.Builder copyOf(
                Collection<AnfeIpcxSiplbFlag> collection) {
            return new AnfeIpcxSiplbFlagSet.Builder(collection);
        }

        public static AnfeIpcxSiplbFlagSet.Builder copyOf(AnfeIpcxSiplbFlagSet source) {
            return new AnfeIpcxSiplbFlagSet.Builder(source);
        }

        /**
         * Unknown flag names in the store are skipped, so a store written with a flag this enum
         * lacks restores without it.
         */
        public static AnfeIpcxSiplbFlagSet.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Presizing to store.length() covers the case where every value parses; skipped values
            // just leave capacity unused.
            final AnfeIpcxSiplbFlagSet.Builder builder = newInstance(store.length());
            for (final PbStoreValue value : store.asManagedOrUnmanaged().values()) {
                final PbOptional<AnfeIpcxSiplbFlag> element = AnfeIpcxSiplbFlag
                        .fromString(value.getValue());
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

        private Builder(Collection<AnfeIpcxSiplbFlag> collection) {
            super(collection);
        }

        private Builder(AnfeIpcxSiplbFlagSet source) {
            super(source);
        }

        @Override
        public AnfeIpcxSiplbFlag[] toArray() {
            return list.toArray(new AnfeIpcxSiplbFlag[size()]);
        }

        /**
         * Builds a fresh immutable set on every call, so the store reflects the builder's contents
         * at that moment.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        protected AnfeIpcxSiplbFlagSet.Builder copyOfImpl(List<AnfeIpcxSiplbFlag> list) {
            return AnfeIpcxSiplbFlagSet.Builder.copyOf(list);
        }

        @Override
        protected AnfeIpcxSiplbFlagSet copyToListImpl(ArrayList<AnfeIpcxSiplbFlag> list) {
            // Goes through copyOf, so an empty builder list maps to the shared empty instance.
            return AnfeIpcxSiplbFlagSet.copyOf(list);
        }

    }
}
