/*
 * Provides an immutable sorted set of application names built on PbBaseTreeSet, with a mutable
 * builder backed by a TreeSet. A set is stored as a PbStore with one value per element at index
 * addresses, in sorted order. It is restored by reading the values back and keeping only those
 * that pass isOk. Empty input to either static copyOf returns one shared empty instance. The
 * protected copyOfImpl and copyToBuilderImpl hooks let the base class produce instances of this
 * concrete type.
 */
package de.galberex.xzwo.usrt;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public final class UsrtUserRecordApplicationNameSet extends PbBaseTreeSet<UsrtUserRecordApplicationName, UsrtUserRecordApplicationNameSet.Builder, UsrtUserRecordApplicationNameSet> {

    //
    // static
    //

    private final static UsrtUserRecordApplicationNameSet EMPTY_INSTANCE = new UsrtUserRecordApplicationNameSet(ImmutableSortedSet.<UsrtUserRecordApplicationName> of());

    public static UsrtUserRecordApplicationNameSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static UsrtUserRecordApplicationNameSet copyOf(Collection<UsrtUserRecordApplicationName> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        // ImmutableSortedSet.copyOf sorts by natural order and drops duplicates, so input [b, a,
        // b] becomes {a, b}; a null element makes Guava throw.
        return new UsrtUserRecordApplicationNameSet(ImmutableSortedSet.copyOf(collection));
    }

    public static UsrtUserRecordApplicationNameSet copyOf(SortedSet<UsrtUserRecordApplicationName> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        // copyOfSorted keeps the comparator of the given sorted set instead of natural order.
        return new UsrtUserRecordApplicationNameSet(ImmutableSortedSet.copyOfSorted(collection));
    }

    public static UsrtUserRecordApplicationNameSet restore(PbStore store) {
        return Builder.restore(store).build();
    }

    //
    // private
    //

    private UsrtUserRecordApplicationNameSet(ImmutableSortedSet<UsrtUserRecordApplicationName> set) {
        super(set);
    }

    //
    // public
    //

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Indices follow sorted iteration, so {a, b, c} is written at fromIndex(0, 3),
        // fromIndex(1, 3) and fromIndex(2, 3); an empty set gives an empty store.
        int index = 0;
        for (UsrtUserRecordApplicationName name : set) {
            storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), name);
        }
        return storeBuilder.build();
    }

    @Override
    public UsrtUserRecordApplicationName[] toArray() {
        // The array is sized exactly to the set, so toArray fills it and returns it directly.
        return set.toArray(new UsrtUserRecordApplicationName[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    //
    // protected
    //

    @Override
    protected UsrtUserRecordApplicationNameSet copyOfImpl(ImmutableSortedSet<UsrtUserRecordApplicationName> set) {
        return new UsrtUserRecordApplicationNameSet(set);
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedSet<UsrtUserRecordApplicationName> set) {
        return new Builder(set);
    }

    //
    // inner classes
    //

    public final static class Builder extends PbBaseTreeSet.Builder<UsrtUserRecordApplicationName, UsrtUserRecordApplicationNameSet, Builder> {

        //
        // static
        //

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(Collection<UsrtUserRecordApplicationName> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(UsrtUserRecordApplicationNameSet source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();
            // Values that fail isOk are skipped without error, so a store with one bad entry
            // restores to the remaining names; repeated names collapse into one element.
            for (String value : store.values()) {
                if (UsrtUserRecordApplicationName.isOk(value)) {
                    builder.add(UsrtUserRecordApplicationName.newInstance(value));
                }
            }

            return builder;
        }

        //
        // private
        //

        private Builder() {
        }

        private Builder(Collection<UsrtUserRecordApplicationName> collection) {
            super(collection);
        }

        private Builder(SortedSet<UsrtUserRecordApplicationName> source) {
            super(source);
        }

        private Builder(UsrtUserRecordApplicationNameSet source) {
            super(source);
        }

        //
        // public
        //

        public PbStore store() {
            return build().store();
        }

        @Override
        public UsrtUserRecordApplicationName[] toArray() {
            return set.toArray(new UsrtUserRecordApplicationName[size()]);
        }

        @Override
        protected UsrtUserRecordApplicationNameSet copyOfImpl(TreeSet<UsrtUserRecordApplicationName> set) {
            // The TreeSet resolves to the copyOf(SortedSet) overload, so building an empty builder
            // yields the shared empty instance.
            return UsrtUserRecordApplicationNameSet.copyOf(set);
        }
    }
}
