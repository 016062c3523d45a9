/*
 * Holds an ordered sequence of authentication profiles, with a nested Builder for assembling one
 * step by step. Reading goes from an array PbStore through Builder.restore, which restores each
 * sub-store as one profile, and then to build; store goes the other way, appending one sub-store
 * per element in list order. The copy and conversion hooks required by PbBaseArrayList are
 * implemented here so the base class can return lists and builders of this concrete type. Empty
 * input to of or copyOf returns one shared empty instance.
 */
package de.galberex.anfe_ipcx.authentication_profile;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An immutable and unmodifiable list of {@link AnfeIpcxAuthenticationProfile}
 * implemented by an {@link ImmutableList}.
 */
public final class AnfeIpcxAuthenticationProfileList extends PbBaseArrayList<AnfeIpcxAuthenticationProfile, AnfeIpcxAuthenticationProfileList.Builder, AnfeIpcxAuthenticationProfileList> implements PbToStoreConvertible {

    public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxAuthenticationProfile, AnfeIpcxAuthenticationProfileList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<AnfeIpcxAuthenticationProfile> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxAuthenticationProfileList source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            checkNotNull(store, "store");
            // Presizes the builder to the number of entries in the store, then restores each
            // sub-store as a profile and adds them in store order.
            Builder builder = newInstance(store.length());
            for (PbStore subStore : store.stores()) {
                builder.add(AnfeIpcxAuthenticationProfile.restore(subStore));
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<AnfeIpcxAuthenticationProfile> collection) {
            super(collection);
        }

        private Builder(AnfeIpcxAuthenticationProfileList source) {
            super(source);
        }

        @Override
        public AnfeIpcxAuthenticationProfile[] toArray() {
            // Reads the base builder's protected list; an array sized to size() is filled directly
            // by toArray.
            return list.toArray(new AnfeIpcxAuthenticationProfile[size()]);
        }

        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        protected Builder copyOfImpl(List<AnfeIpcxAuthenticationProfile> list) {
            // Hook the base builder calls to create a builder of this concrete type from a plain
            // list.
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxAuthenticationProfileList copyToListImpl(ArrayList<AnfeIpcxAuthenticationProfile> list) {
            // Turns the builder's working list into a finished list through copyOf, so an empty
            // builder builds the shared empty instance.
            return AnfeIpcxAuthenticationProfileList.copyOf(list);
        }

    }

    /**
     * Shared by every empty result of of, copyOf and an empty restore.
     */
    private static final AnfeIpcxAuthenticationProfileList EMPTY_INSTANCE = new AnfeIpcxAuthenticationProfileList(ImmutableList.<AnfeIpcxAuthenticationProfile> of());

    public static AnfeIpcxAuthenticationProfileList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * The returned list will be separated from the copied elements!
     */
    public static AnfeIpcxAuthenticationProfileList of(AnfeIpcxAuthenticationProfile... elements) {
        checkNotNull(elements, "elements");

        // Zero elements return the shared empty list; otherwise the elements are copied into a new
        // ImmutableList, which throws NullPointerException if any element is null.
        if (elements.length == 0) {
            return getEmptyInstance();
        }

        return new AnfeIpcxAuthenticationProfileList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxAuthenticationProfileList copyOf(Collection<AnfeIpcxAuthenticationProfile> collection) {
        checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        return new AnfeIpcxAuthenticationProfileList(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxAuthenticationProfileList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private AnfeIpcxAuthenticationProfileList(ImmutableList<AnfeIpcxAuthenticationProfile> list) {
        super(list);
    }

    public PbStore store(PbStoreOptions options) {
        // Writes an array store with one sub-store per profile; for example two profiles give two
        // sub-stores, and restore turns them back into an equal two-element list.
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (AnfeIpcxAuthenticationProfile element : list) {
            storeBuilder.appendStore(element.store(options));
        }

        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxAuthenticationProfile[] toArray() {
        return list.toArray(new AnfeIpcxAuthenticationProfile[size()]);
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxAuthenticationProfileList copyOfImpl(List<AnfeIpcxAuthenticationProfile> list) {
        // Always wraps a fresh copy, even for an empty list, unlike copyOf, which returns the
        // shared empty instance.
        return new AnfeIpcxAuthenticationProfileList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxAuthenticationProfile> list) {
        // Hook the base list calls to open a builder seeded with the current elements.
        return new Builder(list);
    }

}
