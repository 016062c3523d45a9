/*
 * Immutable sorted set of PbModuleName values, built on PbBaseTreeSet, with a mutable Builder. The
 * static factories copy their input into a Guava ImmutableSortedSet and return one shared empty
 * instance for empty input. store writes the names into a PbStore in sorted order, and restore
 * rebuilds a set from a store's values through the Builder. The set and the Builder convert into
 * each other through copyToBuilderImpl and copyOfImpl.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public final class PbModuleNameSet
    extends PbBaseTreeSet<PbModuleName, PbModuleNameSet.Builder, PbModuleNameSet>
{
    // DisableCheckNonStaticFinalUpperCaseName:off
    private static final PbModuleNameSet EMPTY_INSTANCE = new PbModuleNameSet(ImmutableSortedSet.of());

    public static PbModuleNameSet getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * Uses the elements' natural ordering from compareTo, and duplicates collapse, so copying [b,
     * a, b] yields a set of size 2 in the order a, b.
     */
    public static PbModuleNameSet copyOf(Collection<PbModuleName> collection)
    {
        PbArguments.checkNotNull(collection, "collection");

        if(collection.isEmpty())
        {
            return getEmptyInstance();
        }

        return new PbModuleNameSet(ImmutableSortedSet.copyOf(collection));
    }

    /**
     * ImmutableSortedSet.copyOfSorted keeps the source set's comparator, so a source with a custom
     * comparator keeps its order, unlike the Collection overload.
     */
    public static PbModuleNameSet copyOf(SortedSet<PbModuleName> collection)
    {
        PbArguments.checkNotNull(collection, "collection");

        if(collection.isEmpty())
        {
            return getEmptyInstance();
        }

        return new PbModuleNameSet(ImmutableSortedSet.copyOfSorted(collection));
    }

    /**
     * Only the array reference is checked first; a null element makes ImmutableSortedSet.copyOf
     * throw NullPointerException.
     */
    public static PbModuleNameSet of(PbModuleName... sorts)
    {
        PbArguments.checkNotNull(sorts, "sorts");

        if(sorts.length == 0)
        {
            return getEmptyInstance();
        }

        return new PbModuleNameSet(ImmutableSortedSet.copyOf(sorts));
    }

    // DisableCheckExceptionsRestore
    public static PbModuleNameSet restore(PbStore store)
    {
        return PbModuleNameSet.Builder.restore(store).build();
    }

    private PbModuleNameSet(ImmutableSortedSet<PbModuleName> set)
    {
        super(set);
    }

    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        // Each address comes from the name's position in sorted order together with the set size,
        // so equal sets produce the same sequence of addresses.
        for(PbModuleName moduleName: this.set)
        {
            storeBuilder.setValue(PbStoreAddress.fromIndex(index++, this.size()),
                                  moduleName);
        }

        return storeBuilder.build();
    }

    @Override
    public PbModuleName[] toArray()
    {
        // Presizing the array to size() lets toArray fill it directly instead of allocating
        // another array.
        return this.set.toArray(new PbModuleName[this.size()]);
    }

    // DisableCheckMethodHashCodeEquals:begin
    @Override
    public String toString()
    {
        return store().toString();
    }
    // DisableCheckMethodHashCodeEquals:end

    @Override
    protected PbModuleNameSet copyOfImpl(ImmutableSortedSet<PbModuleName> set)
    {
        // Hook from PbBaseTreeSet that wraps a new immutable set in this concrete type, without
        // the empty-instance shortcut that copyOf takes.
        return new PbModuleNameSet(set);
    }

    // SUPPRESS CHECKSTYLE Indentation FOR 4 LINES
    @Override
    protected PbModuleNameSet.Builder
        copyToBuilderImpl(ImmutableSortedSet<PbModuleName> set)
    {
        return new PbModuleNameSet.Builder(set);
    }

    // DisableCheckExceptionsRestore
    public final static class Builder
        extends PbBaseTreeSet.Builder<PbModuleName, PbModuleNameSet, PbModuleNameSet.Builder>
    {
        // DisableCheckExceptionsRestore
        public static PbModuleNameSet.Builder newInstance()
        {
            return new PbModuleNameSet.Builder();
        }

        public static PbModuleNameSet.Builder copyOf(Collection<PbModuleName> collection)
        {
            return new PbModuleNameSet.Builder(collection);
        }

        public static PbModuleNameSet.Builder copyOf(SortedSet<PbModuleName> source)
        {
            return new PbModuleNameSet.Builder(source);
        }

        public static PbModuleNameSet.Builder copyOf(PbModuleNameSet source)
        {
            return new PbModuleNameSet.Builder(source);
        }

        public static PbModuleNameSet.Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            PbModuleNameSet.Builder builder = newInstance();

            // Values that are not valid module names are skipped rather than causing a failure, so
            // a store with bad entries restores to a smaller set.
            for(String value : store.values())
            {
                if(!PbModuleName.isOk(value))
                {
                    continue;
                }
                builder.add(PbModuleName.newInstance(value));
            }

            return builder;
        }

        private Builder()
        {
        }

        private Builder(Collection<PbModuleName> collection)
        {
            super(collection);
        }

        private Builder(SortedSet<PbModuleName> source)
        {
            super(source);
        }

        private Builder(PbModuleNameSet source)
        {
            super(source);
        }

        public PbStore store()
        {
            // Builds an immutable snapshot first, so the store has the same layout as the store of
            // the built set.
            return this.build().store();
        }

        @Override
        public PbModuleName[] toArray()
        {
            return this.set.toArray(new PbModuleName[this.size()]);
        }

        @Override
        protected PbModuleNameSet copyOfImpl(TreeSet<PbModuleName> set)
        {
            // A TreeSet matches the SortedSet overload, so its comparator is kept and an empty
            // builder yields the shared empty instance.
            return PbModuleNameSet.copyOf(set);
        }
    }
}
