package de.galberex.anfe_ipcx.directories;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Immutable list of {@link AnfeIpcxUsrttelsipregRecord} elements that can be stored as a {@link PbStore}.
 * 
 * @see PbStore
 */
public final class AnfeIpcxUsrttelsipregRecordList
    extends PbBaseArrayList<AnfeIpcxUsrttelsipregRecord, AnfeIpcxUsrttelsipregRecordList.Builder, AnfeIpcxUsrttelsipregRecordList> {

    /**
     * Shared by every empty result of of(), copyOf() and the empty-check paths, so empty lists
     * built those ways are the same instance rather than fresh objects.
     */
    private static final AnfeIpcxUsrttelsipregRecordList EMPTY_INSTANCE = new AnfeIpcxUsrttelsipregRecordList(ImmutableList
        .<AnfeIpcxUsrttelsipregRecord>of());

    /**
     * Returns the immutable singleton instance, which stands for the zero-length list.
     * 
     * @return the immutable singleton instance
     */
    public static AnfeIpcxUsrttelsipregRecordList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Creates an immutable list containing the specified element(s).
     * 
     * @param elements the {@code AnfeIpcxUsrttelsipregRecord} element(s) in this list
     * @return the newly created list
     * @throws NullPointerException if the specified parameter array or any of its elements is {@code null}
     */
    public static AnfeIpcxUsrttelsipregRecordList of(final AnfeIpcxUsrttelsipregRecord... elements) {
        // Checked before the length test so a null array fails with a named argument instead of an
        // unnamed NullPointerException on elements.length.
        PbArguments.checkNotNull(elements, "elements");
        // Zero elements reuse the singleton; no new list is allocated.
        if (elements.length == 0) {
            return AnfeIpcxUsrttelsipregRecordList.getEmptyInstance();
        }
        // ImmutableList.copyOf rejects null elements and copies the array, so later writes to the
        // caller's array do not show through.
        return new AnfeIpcxUsrttelsipregRecordList(ImmutableList.copyOf(elements));
    }

    /**
     * Creates an immutable list containing the specified collection&#39;s elements.
     * 
     * @param collection the {@code AnfeIpcxUsrttelsipregRecord} element(s) of this collection
     * @return the newly created list
     * @throws NullPointerException if the specified parameter collection or any of its elements is {@code null}
     */
    public static AnfeIpcxUsrttelsipregRecordList copyOf(final Collection<AnfeIpcxUsrttelsipregRecord> collection) {
        PbArguments.checkNotNull(collection, "collection");
        // An empty collection yields the shared empty instance, same as of() with no arguments.
        if (collection.isEmpty()) {
            return AnfeIpcxUsrttelsipregRecordList.getEmptyInstance();
        }
        // Copies the collection, so the list does not change if the caller's collection does.
        return new AnfeIpcxUsrttelsipregRecordList(ImmutableList.copyOf(collection));
    }

    /**
     * Restores a new immutable list from a given {@link PbStore}.
     * 
     * @param store the store to restore the list from
     * @return the newly created list
     * @throws NullPointerException if the specified parameter store is {@code null}
     * @see PbStore
     */
    public static AnfeIpcxUsrttelsipregRecordList restore(final PbStore store) {
        // Restoring goes through the builder, so each element is restored by
        // AnfeIpcxUsrttelsipregRecord.restore in store order.
        return AnfeIpcxUsrttelsipregRecordList.Builder.restore(store).build();
    }

    /**
     * Private so every instance comes from a factory that has already rejected nulls and made an
     * immutable copy.
     */
    private AnfeIpcxUsrttelsipregRecordList(final ImmutableList<AnfeIpcxUsrttelsipregRecord> list) {
        super(list);
    }

    /**
     * Returns a store-representation of this list.
     *
     * @return the store built from this list
     * @see PbStore
     */
    public PbStore store() {
        // An array store keeps element order; restore reads sub-stores back in the same sequence,
        // so store then restore keeps the order.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final AnfeIpcxUsrttelsipregRecord element : this.list) {
            storeBuilder.appendStore(element.store());
        }
        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxUsrttelsipregRecord[] toArray() {
        // Passing a typed array of exact size returns a record array instead of Object[], filled
        // without reallocation.
        return this.list.toArray(new AnfeIpcxUsrttelsipregRecord[this.size()]);
    }

    /**
     * Returns the string representation of this immutable list.
     * 
     * @return the string representation
     */
    @Override
    public String toString() {
        // The text form is the store form, so two lists print alike exactly when their stores do.
        return this.store().toString();
    }

    @Override
    protected AnfeIpcxUsrttelsipregRecordList copyOfImpl(final List<AnfeIpcxUsrttelsipregRecord> list) {
        // Copies before wrapping, so a mutable list handed in by the base class cannot alter this
        // instance afterward.
        return new AnfeIpcxUsrttelsipregRecordList(ImmutableList.copyOf(list));
    }

    @Override
    protected AnfeIpcxUsrttelsipregRecordList.Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxUsrttelsipregRecord> list) {
        // The builder starts from this list's elements; changes to it never affect this immutable
        // list.
        return new AnfeIpcxUsrttelsipregRecordList.Builder(list);
    }

    /**
     * {@link AnfeIpcxUsrttelsipregRecordList Builder} for creating and modifying list instances.
     * 
     * @see AnfeIpcxUsrttelsipregRecordList
     */
    public static final class Builder
        extends PbBaseArrayList.Builder<AnfeIpcxUsrttelsipregRecord, AnfeIpcxUsrttelsipregRecordList, AnfeIpcxUsrttelsipregRecordList.Builder> {

        /**
         * Creates a new mutable list builder.
         * 
         * @return the newly created builder
         */
        public static AnfeIpcxUsrttelsipregRecordList.Builder newInstance() {
            return new AnfeIpcxUsrttelsipregRecordList.Builder();
        }

        /**
         * Creates a new mutable list builder with specific initial capacity.
         * 
         * @param initialCapacity the initial capacity of this builder
         * @return the newly created builder
         */
        public static AnfeIpcxUsrttelsipregRecordList.Builder newInstance(final int initialCapacity) {
            return new AnfeIpcxUsrttelsipregRecordList.Builder(initialCapacity);
        }

        /**
         * Creates a new mutable list builder backed by the specified collection&#39;s elements.
         * 
         * @param collection the {@code AnfeIpcxUsrttelsipregRecord} element(s) of this list
         * @return the newly created builder
         */
        public static AnfeIpcxUsrttelsipregRecordList.Builder copyOf(final Collection<AnfeIpcxUsrttelsipregRecord> collection) {
            return new AnfeIpcxUsrttelsipregRecordList.Builder(collection);
        }

        /**
         * Creates a new mutable list builder backed by a specified immutable list.
         * 
         * @param source the immutable list to be used as builder&#39;s source
         * @return the newly created builder
         */
        public static AnfeIpcxUsrttelsipregRecordList.Builder copyOf(final AnfeIpcxUsrttelsipregRecordList source) {
            return new AnfeIpcxUsrttelsipregRecordList.Builder(source);
        }

        /**
         * Creates a new mutable list builder preconfigured by values loaded from a specified {@link PbStore store}.
         * 
         * @param store the {@code PbStore} to restore the builder from
         * @return the newly created, preconfigured builder
         * @see PbStore
         */
        public static AnfeIpcxUsrttelsipregRecordList.Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Sized to the number of sub-stores, so adding each restored element needs no
            // regrowth.
            final AnfeIpcxUsrttelsipregRecordList.Builder builder = newInstance(store.length());
            for (final PbStore subStore : store.stores()) {
                // Each sub-store must restore as a record; a failure there stops the whole list
                // restore.
                builder.add(AnfeIpcxUsrttelsipregRecord.restore(subStore));
            }
            return builder;
        }

        /**
         * Constructs a new, empty builder.
         */
        private Builder() {
            super();
        }

        /**
         * Constructs a new, empty builder with specific initial capacity.
         * 
         * @param initialCapacity the initial capacity of this builder
         */
        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        /**
         * Constructs a new builder backed by the specified collection&#39;s elements.
         * 
         * @param collection the {@code AnfeIpcxUsrttelsipregRecord} element(s) of this collection
         */
        private Builder(final Collection<AnfeIpcxUsrttelsipregRecord> collection) {
            super(collection);
        }

        /**
         * Constructs a new builder backed by the specified immutable list.
         * 
         * @param source the immutable list to be used as the builder&#39;s source
         */
        private Builder(final AnfeIpcxUsrttelsipregRecordList source) {
            super(source);
        }

        /**
         * Returns a Java array containing all of the elements of this mutable list builder in proper sequence
         * (from first to last element).
         * 
         * @return an array containing the elements of the mutable list builder
         */
        @Override
        public AnfeIpcxUsrttelsipregRecord[] toArray() {
            return this.list.toArray(new AnfeIpcxUsrttelsipregRecord[this.size()]);
        }

        /**
         * Returns a store-representation created from this mutable list builder.
         *
         * @return the store built from this mutable list builder
         * @see PbStore
         */
        public PbStore store() {
            // Builds a snapshot first, so the store reflects the builder's contents at this call
            // only.
            return this.build().store();
        }

        @Override
        protected AnfeIpcxUsrttelsipregRecordList.Builder copyOfImpl(final List<AnfeIpcxUsrttelsipregRecord> list) {
            // Wraps the given list in a new builder, so the copy and this builder change
            // independently.
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxUsrttelsipregRecordList copyToListImpl(final ArrayList<AnfeIpcxUsrttelsipregRecord> list) {
            // Goes through the public copyOf, so an empty builder yields the shared empty
            // instance.
            return AnfeIpcxUsrttelsipregRecordList.copyOf(list);
        }
    }
}
