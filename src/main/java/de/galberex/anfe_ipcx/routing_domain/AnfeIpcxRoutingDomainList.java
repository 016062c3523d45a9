/*
 * Wraps an ImmutableList of routing domains as a PbBaseArrayList and converts it to and from an
 * array-shaped PbStore in which each entry is one domain's store. The static factories return one
 * shared empty instance for zero elements and otherwise copy the input into a new ImmutableList.
 * The Builder collects elements mutably and turns back into a list through copyOf. The two copy
 * Impl overrides are the hooks through which the base class creates concrete lists and builders of
 * this type.
 */
package de.galberex.anfe_ipcx.routing_domain;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxRoutingDomainList extends PbBaseArrayList<AnfeIpcxRoutingDomain, AnfeIpcxRoutingDomainList.Builder, AnfeIpcxRoutingDomainList> implements PbToStoreConvertible {
    /**
     * Returned by of, copyOf and getEmptyInstance whenever there are no elements, so those empty
     * results share one object.
     */
    private static final AnfeIpcxRoutingDomainList EMPTY_INSTANCE = new AnfeIpcxRoutingDomainList(ImmutableList.of());
    public static AnfeIpcxRoutingDomainList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxRoutingDomainList of(AnfeIpcxRoutingDomain...objects) {
        PbArguments.checkNotNull(objects, "elements");

        if (objects.length == 0) {
            return getEmptyInstance();
        }
        // Guava's ImmutableList.copyOf throws NullPointerException on a null element, so a list
        // made here holds no null domains.
        return new AnfeIpcxRoutingDomainList(ImmutableList.copyOf(objects));
    }

    public static AnfeIpcxRoutingDomainList copyOf(Collection<AnfeIpcxRoutingDomain> objects) {
        PbArguments.checkNotNull(objects, "collection");

        if (objects.isEmpty()) {
            return getEmptyInstance();
        }
        return new AnfeIpcxRoutingDomainList(ImmutableList.copyOf(objects));
    }

    public static AnfeIpcxRoutingDomainList restore(PbStore store) {
        return AnfeIpcxRoutingDomainList.Builder.restore(store).build();
    }

    private AnfeIpcxRoutingDomainList(ImmutableList<AnfeIpcxRoutingDomain> list) {
        super(list);
    }

    /**
     * Appends each element's store in list order to a fresh array-shaped store; options reach
     * every domain's own store call.
     */
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder builder = PbStore.Builder.newArrayInstance();
        for (AnfeIpcxRoutingDomain object : this.list) {
            builder.appendStore(object.store(options));
        }
        return builder.build();
    }

    public AnfeIpcxRoutingDomain[] toArray() {
        // Passes an array already sized to size(), so List.toArray fills and returns that array
        // instead of allocating another.
        return this.list.toArray(new AnfeIpcxRoutingDomain[size()]);
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxRoutingDomainList copyOfImpl(List<AnfeIpcxRoutingDomain> list) {
        return new AnfeIpcxRoutingDomainList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxRoutingDomain> list) {
        return new AnfeIpcxRoutingDomainList.Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxRoutingDomain, AnfeIpcxRoutingDomainList, AnfeIpcxRoutingDomainList.Builder> {
        public static AnfeIpcxRoutingDomainList.Builder newInstance() {
            return new AnfeIpcxRoutingDomainList.Builder();
        }

        public static AnfeIpcxRoutingDomainList.Builder newInstance(int capacity) {
            return new AnfeIpcxRoutingDomainList.Builder(capacity);
        }

        public static AnfeIpcxRoutingDomainList.Builder copyOf(Collection<AnfeIpcxRoutingDomain> objects) {
            return new AnfeIpcxRoutingDomainList.Builder(objects);
        }

        public static AnfeIpcxRoutingDomainList.Builder copyOf(AnfeIpcxRoutingDomainList list) {
            return new AnfeIpcxRoutingDomainList.Builder(list);
        }

        public static AnfeIpcxRoutingDomainList.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // store.length() presizes the builder, and each nested store is restored through
            // AnfeIpcxRoutingDomain.restore, so an entry lacking some fields becomes a domain with
            // those optionals empty.
            AnfeIpcxRoutingDomainList.Builder builder = newInstance(store.length());
            for (PbStore element : store.stores()) {
                builder.add(AnfeIpcxRoutingDomain.restore(element));
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(int capacity) {
            super(capacity);
        }

        private Builder(Collection<AnfeIpcxRoutingDomain> objects) {
            super(objects);
        }

        private Builder(AnfeIpcxRoutingDomainList list) {
            super(list);
        }

        public AnfeIpcxRoutingDomain[] toArray() {
            return this.list.toArray(new AnfeIpcxRoutingDomain[size()]);
        }

        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        protected Builder copyOfImpl(List<AnfeIpcxRoutingDomain> objects) {
            return copyOf(objects);
        }

        @Override
        protected AnfeIpcxRoutingDomainList copyToListImpl(ArrayList<AnfeIpcxRoutingDomain> list) {
            return AnfeIpcxRoutingDomainList.copyOf(list);
        }
    }
}
