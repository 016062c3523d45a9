/*
 * Holds an immutable, ordered list of PbUserInformation entries and converts it to and from a
 * PbStore. The list wraps a Guava ImmutableList handed to the base class. Instances come from
 * copyOf, restore or the nested Builder, which collects entries and turns them into a list through
 * copyToListImpl. store writes each entry's own store under an index-based address. restore
 * rebuilds the entries by walking the sub-stores in the order the store returns them.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PbUserInformationList extends PbBaseArrayList<PbUserInformation, PbUserInformationList.Builder, PbUserInformationList> {
    /**
     * Shared result for every empty input to copyOf, so empty lists reuse one instance instead of
     * allocating a new one.
     */
    private static final PbUserInformationList EMPTY_INSTANCE = new PbUserInformationList(com.google.common.collect.ImmutableList.of());

    public static PbUserInformationList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static PbUserInformationList copyOf(Collection<PbUserInformation> collection) {
        PbArguments.checkNotNull(collection, "collection");
        // An empty collection short-circuits to the shared instance; a non-empty one is copied,
        // and ImmutableList.copyOf rejects null elements with a NullPointerException.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new PbUserInformationList(ImmutableList.copyOf(collection));
    }

    public static PbUserInformationList restore(PbStore store) {
        // Delegates to the builder so that list restoration and entry restoration share one path.
        return Builder.restore(store).build();
    }

    private PbUserInformationList(ImmutableList<PbUserInformation> list) {
        super(list);
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        // index counts up from 0 in iteration order, so for three entries the addresses are built
        // from (0,3), (1,3) and (2,3).
        for (PbUserInformation userInfo : list) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), userInfo.store());
        }
        return storeBuilder.build();
    }

    @Override
    public PbUserInformation[] toArray() {
        return list.toArray(new PbUserInformation[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected PbUserInformationList copyOfImpl(List<PbUserInformation> list) {
        return new PbUserInformationList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<PbUserInformation> list) {
        return new Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<PbUserInformation, PbUserInformationList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<PbUserInformation> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(PbUserInformationList source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Pre-sizes the builder to the number of sub-stores; each one is restored as a
            // PbUserInformation, whose own restore keeps defaults for absent fields.
            Builder builder = Builder.newInstance(store.stores().size());
            for (PbStore userInfoStore : store.stores()) {
                PbUserInformation userInfo = PbUserInformation.restore(userInfoStore);
                builder.add(userInfo);
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<PbUserInformation> collection) {
            super(collection);
        }

        private Builder(PbUserInformationList source) {
            super(source);
        }

        public PbStore store() {
            // Builds a fresh list on each call, so the result reflects the builder's entries at
            // that moment.
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(List<PbUserInformation> list) {
            return copyOf(list);
        }

        @Override
        protected PbUserInformationList copyToListImpl(ArrayList<PbUserInformation> list) {
            // Goes through the public copyOf, so an empty builder yields the shared empty
            // instance.
            return PbUserInformationList.copyOf(list);
        }

        @Override
        public PbUserInformation[] toArray() {
            return list.toArray(new PbUserInformation[size()]);
        }

    }

    private enum Keys {
        DBMSSQL("dbmssql"),
        ;

        private final String key;

        private Keys(String key) {
            PbArguments.checkNotNull(key, "key");
            this.key = key;
        }

        public String getKey() {
            return key;
        }

    }

}
