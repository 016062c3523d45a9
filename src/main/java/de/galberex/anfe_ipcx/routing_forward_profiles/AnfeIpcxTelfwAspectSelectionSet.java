/*
 * Holds an immutable, ordered list of aspect selections and converts it to and from a flat PbStore
 * of boolean values, keyed by each aspect's string form. The static factories of and copyOf return
 * one shared empty instance for empty input and otherwise copy into an ImmutableList. store()
 * writes only selections whose enabled flag is present. Builder.restore tries every store entry
 * and keeps only those whose address parses as an aspect, so a round trip drops unset selections
 * and unrelated keys. The Builder collects selections and converts back to the set through the
 * PbBaseArrayList hooks.
 */
package de.galberex.anfe_ipcx.routing_forward_profiles;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreEntry;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxTelfwAspectSelectionSet
extends PbBaseArrayList<AnfeIpcxTelfwAspectSelection, AnfeIpcxTelfwAspectSelectionSet.Builder, AnfeIpcxTelfwAspectSelectionSet> {

    //
    // Static factory methods
    //

    private static final AnfeIpcxTelfwAspectSelectionSet EMPTY_INSTANCE = new AnfeIpcxTelfwAspectSelectionSet(ImmutableList.of());

    public static AnfeIpcxTelfwAspectSelectionSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Copies the varargs array, so later writes to the caller's array do not reach the set;
     * ImmutableList.copyOf throws NullPointerException on a null element.
     */
    public static AnfeIpcxTelfwAspectSelectionSet of(AnfeIpcxTelfwAspectSelection... elements) {
        PbArguments.checkNotNull(elements, "elements");
        if (elements.length == 0) {
            return getEmptyInstance();
        }
        return new AnfeIpcxTelfwAspectSelectionSet(ImmutableList.copyOf(elements));
    }

    /**
     * Same contract as of: an empty collection gives the shared instance, and anything else is
     * copied so later changes to the collection are not seen.
     */
    public static AnfeIpcxTelfwAspectSelectionSet copyOf(Collection<AnfeIpcxTelfwAspectSelection> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new AnfeIpcxTelfwAspectSelectionSet(ImmutableList.copyOf(collection));
    }

    /**
     * Keys that do not name an aspect are skipped, so a store holding other fields as well can be
     * passed whole.
     */
    public static AnfeIpcxTelfwAspectSelectionSet restore(PbStore store) {
        return Builder.restore(store).build();
    }

    //
    // Constructors
    //

    private AnfeIpcxTelfwAspectSelectionSet(ImmutableList<AnfeIpcxTelfwAspectSelection> list) {
        super(list);
    }

    //
    // Public methods
    //

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        for (AnfeIpcxTelfwAspectSelection element : list) {
            // A selection without an enabled flag writes nothing, so restore cannot bring it back.
            // Two selections for the same aspect write the same key.
            if (element.getEnabled().isPresent()) {
                // The key is the aspect's toString, which Builder.restore parses with
                // AnfeIpcxTelfwAspect.fromString; the two forms must match for a round trip.
                storeBuilder.setValueBool(element.getAspect().toString(), element.getEnabled().get());
            }
        }
        return storeBuilder.build();
    }

    /**
     * Returns an array containing the selections of this {@code AnfeIpcxTelfwAspectSelectionSet} in order.
     * The length of the array is the size of the {@code AnfeIpcxTelfwAspectSelectionSet}.
     */
    @Override
    public AnfeIpcxTelfwAspectSelection[] toArray() {
        return list.toArray(new AnfeIpcxTelfwAspectSelection[size()]);
    }

    @Override
    public String toString() {
        // Because this goes through store(), selections with an absent flag do not appear in the
        // text.
        return store().toString();
    }

    //
    // Methods from PbBaseArrayList.
    //

    @Override
    protected AnfeIpcxTelfwAspectSelectionSet copyOfImpl(List<AnfeIpcxTelfwAspectSelection> list) {
        // Unlike of and copyOf, this hook copies even an empty list instead of returning the
        // shared instance.
        return new AnfeIpcxTelfwAspectSelectionSet(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxTelfwAspectSelection> list) {
        return Builder.copyOf(list);
    }

    //
    // Nested classes
    //

    /**
     * @see AnfeIpcxTelfwAspectSelectionSet
     */
    public static final class Builder
    extends PbBaseArrayList.Builder<AnfeIpcxTelfwAspectSelection, AnfeIpcxTelfwAspectSelectionSet, Builder> {

        //
        // Static factory methods
        //

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<AnfeIpcxTelfwAspectSelection> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxTelfwAspectSelectionSet source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // store.length() is only an upper bound on the capacity, because entries that are not
            // aspects are skipped.
            Builder builder = newInstance(store.length());
            for (PbStoreEntry entry : store) {
                // Every entry is tried, including foreign keys such as the "profile" value and
                // "notifySipInfoFilters" store that AnfeIpcxTelfwFlowOptions puts into the same
                // store, so the parse result must be checked.
                String addressStr = entry.getAddress().toString();
                PbOptional<AnfeIpcxTelfwAspect> aspect = AnfeIpcxTelfwAspect.fromString(addressStr);
                if (aspect.isPresent()) {
                    // The boolean is read again by the same string address that the entry came
                    // from.
                    builder.add(AnfeIpcxTelfwAspectSelection.newInstance(aspect.get(), store.getValueBool(addressStr)));
                }
            }
            return builder;
        }

        //
        // Constructors
        //

        private Builder() {
            super();
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<AnfeIpcxTelfwAspectSelection> collection) {
            super(collection);
        }

        private Builder(AnfeIpcxTelfwAspectSelectionSet source) {
            super(source);
        }

        //
        // Public methods
        //

        /**
         * Returns an array containing the selections of this {@code AnfeIpcxTelfwAspectSelectionSet.Builder} in order.
         * The length of the array is the size of the {@code AnfeIpcxTelfwAspectSelectionSet.Builder}.
         */
        @Override
        public AnfeIpcxTelfwAspectSelection[] toArray() {
            return list.toArray(new AnfeIpcxTelfwAspectSelection[size()]);
        }

        public PbStore store() {
            // Builds a snapshot first, so the result reflects the builder's contents at the time
            // of the call.
            return build().store();
        }

        //
        // Methods from PbBaseArrayList.Builder.
        //

        @Override
        protected Builder copyOfImpl(List<AnfeIpcxTelfwAspectSelection> list) {
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxTelfwAspectSelectionSet copyToListImpl(ArrayList<AnfeIpcxTelfwAspectSelection> list) {
            return AnfeIpcxTelfwAspectSelectionSet.copyOf(list);
        }

    }

}
