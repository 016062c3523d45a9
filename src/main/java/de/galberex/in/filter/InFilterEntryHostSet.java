/*
 * Holds an immutable set of filter hosts, kept sorted and free of duplicates by a Guava
 * ImmutableSortedSet. The fixed-arity of factories take either plain hosts, all required to be
 * non-null, or PbOptional hosts, where absent ones are skipped. The copyOf factories return a
 * shared empty instance for empty input. store writes each host as its string form into an array
 * store. restore reads those strings back, keeping only values that InFilterEntryHost.isOk accepts
 * and building each through InFilterEntryHost.newInstance.
 */
package de.galberex.in.filter;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public final class InFilterEntryHostSet extends PbBaseTreeSet<InFilterEntryHost, InFilterEntryHostSet.Builder, InFilterEntryHostSet> {

    /**
     * Shared empty set, returned by getEmptyInstance and by both copyOf overloads for empty input.
     */
    private static final InFilterEntryHostSet EMPTY_INSTANCE = new InFilterEntryHostSet(ImmutableSortedSet.of());

    public static InFilterEntryHostSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static InFilterEntryHostSet of(
            final InFilterEntryHost e0
    ) {
        PbArguments.checkNotNull(e0, "e0");
        // ImmutableSortedSet.of orders by the hosts' natural ordering, so InFilterEntryHost must
        // be comparable.
        return new InFilterEntryHostSet(ImmutableSortedSet.of(e0));
    }

    public static InFilterEntryHostSet of(
            final InFilterEntryHost e0,
            final InFilterEntryHost e1
    ) {
        PbArguments.checkNotNull(e0, "e0");
        PbArguments.checkNotNull(e1, "e1");
        // Hosts that compare as equal collapse into one, so passing the same host twice gives a
        // set of size one.
        return new InFilterEntryHostSet(ImmutableSortedSet.of(e0, e1));
    }

    public static InFilterEntryHostSet of(
            final InFilterEntryHost e0,
            final InFilterEntryHost e1,
            final InFilterEntryHost e2
    ) {
        PbArguments.checkNotNull(e0, "e0");
        PbArguments.checkNotNull(e1, "e1");
        PbArguments.checkNotNull(e2, "e2");
        // Every argument is null-checked before the set is built, so a null at any position fails
        // before any work is done.
        return new InFilterEntryHostSet(ImmutableSortedSet.of(e0, e1, e2));
    }

    public static InFilterEntryHostSet of(
            final InFilterEntryHost e0,
            final InFilterEntryHost e1,
            final InFilterEntryHost e2,
            final InFilterEntryHost e3
    ) {
        PbArguments.checkNotNull(e0, "e0");
        PbArguments.checkNotNull(e1, "e1");
        PbArguments.checkNotNull(e2, "e2");
        PbArguments.checkNotNull(e3, "e3");
        return new InFilterEntryHostSet(ImmutableSortedSet.of(e0, e1, e2, e3));
    }

    public static InFilterEntryHostSet of(
            final InFilterEntryHost e0,
            final InFilterEntryHost e1,
            final InFilterEntryHost e2,
            final InFilterEntryHost e3,
            final InFilterEntryHost e4
    ) {
        PbArguments.checkNotNull(e0, "e0");
        PbArguments.checkNotNull(e1, "e1");
        PbArguments.checkNotNull(e2, "e2");
        PbArguments.checkNotNull(e3, "e3");
        PbArguments.checkNotNull(e4, "e4");
        return new InFilterEntryHostSet(ImmutableSortedSet.of(e0, e1, e2, e3, e4));
    }

    public static InFilterEntryHostSet of(
            final PbOptional<InFilterEntryHost> e0
    ) {
        PbArguments.checkNotNull(e0, "e0");
        // An absent optional adds nothing, so an empty optional gives a set with no elements; the
        // optional itself must still be non-null.
        final Builder builder = Builder.newInstance();
        if (e0.isPresent()) {
            builder.add(e0.get());
        }
        return builder.build();
    }

    public static InFilterEntryHostSet of(
            final PbOptional<InFilterEntryHost> e0,
            final PbOptional<InFilterEntryHost> e1
    ) {
        PbArguments.checkNotNull(e0, "e0");
        PbArguments.checkNotNull(e1, "e1");
        // Present values are added in argument order, but the built set sorts them. For example,
        // with e0 absent and e1 present, the result holds only e1's host.
        final Builder builder = Builder.newInstance();
        if (e0.isPresent()) {
            builder.add(e0.get());
        }
        if (e1.isPresent()) {
            builder.add(e1.get());
        }
        return builder.build();
    }

    public static InFilterEntryHostSet of(
            final PbOptional<InFilterEntryHost> e0,
            final PbOptional<InFilterEntryHost> e1,
            final PbOptional<InFilterEntryHost> e2
    ) {
        PbArguments.checkNotNull(e0, "e0");
        PbArguments.checkNotNull(e1, "e1");
        PbArguments.checkNotNull(e2, "e2");
        // Same pattern for three optionals: check all of them first, then add only the present
        // values.
        final Builder builder = Builder.newInstance();
        if (e0.isPresent()) {
            builder.add(e0.get());
        }
        if (e1.isPresent()) {
            builder.add(e1.get());
        }
        if (e2.isPresent()) {
            builder.add(e2.get());
        }
        return builder.build();
    }

    public static InFilterEntryHostSet of(
            final PbOptional<InFilterEntryHost> e0,
            final PbOptional<InFilterEntryHost> e1,
            final PbOptional<InFilterEntryHost> e2,
            final PbOptional<InFilterEntryHost> e3
    ) {
        PbArguments.checkNotNull(e0, "e0");
        PbArguments.checkNotNull(e1, "e1");
        PbArguments.checkNotNull(e2, "e2");
        PbArguments.checkNotNull(e3, "e3");
        // Same pattern for four optionals, adding present values in argument order.
        final Builder builder = Builder.newInstance();
        if (e0.isPresent()) {
            builder.add(e0.get());
        }
        if (e1.isPresent()) {
            builder.add(e1.get());
        }
        if (e2.isPresent()) {
            builder.add(e2.get());
        }
        if (e3.isPresent()) {
            builder.add(e3.get());
        }
        return builder.build();
    }

    public static InFilterEntryHostSet of(
            final PbOptional<InFilterEntryHost> e0,
            final PbOptional<InFilterEntryHost> e1,
            final PbOptional<InFilterEntryHost> e2,
            final PbOptional<InFilterEntryHost> e3,
            final PbOptional<InFilterEntryHost> e4
    ) {
        PbArguments.checkNotNull(e0, "e0");
        PbArguments.checkNotNull(e1, "e1");
        PbArguments.checkNotNull(e2, "e2");
        PbArguments.checkNotNull(e3, "e3");
        PbArguments.checkNotNull(e4, "e4");
        // Same pattern for five optionals; duplicates among the present values collapse in the
        // builder's set.
        final Builder builder = Builder.newInstance();
        if (e0.isPresent()) {
            builder.add(e0.get());
        }
        if (e1.isPresent()) {
            builder.add(e1.get());
        }
        if (e2.isPresent()) {
            builder.add(e2.get());
        }
        if (e3.isPresent()) {
            builder.add(e3.get());
        }
        if (e4.isPresent()) {
            builder.add(e4.get());
        }
        return builder.build();
    }

    public static InFilterEntryHostSet copyOf(
            final Collection<InFilterEntryHost> collection
    ) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            // ImmutableSortedSet.copyOf sorts by natural ordering and drops duplicates, whatever
            // the order of the input collection.
            return new InFilterEntryHostSet(ImmutableSortedSet.copyOf(collection));
        }
    }

    public static InFilterEntryHostSet copyOf(
            final SortedSet<InFilterEntryHost> collection
    ) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            // copyOfSorted keeps the comparator of the given sorted set, so a set built this way
            // is ordered by that comparator, not necessarily by natural ordering.
            return new InFilterEntryHostSet(ImmutableSortedSet.copyOfSorted(collection));
        }
    }

    public static InFilterEntryHostSet restore(final PbStore store) {
        // Values that fail the host check are skipped during restore, so the result can have fewer
        // hosts than the store has values.
        return Builder.restore(store).build();
    }

    private InFilterEntryHostSet(final ImmutableSortedSet<InFilterEntryHost> set) {
        super(set);
    }

    public PbStore store() {
        // Each host is written as its toString value, in set order; restore turns these strings
        // back into hosts, so toString and newInstance must round-trip.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final InFilterEntryHost element : set) {
            storeBuilder.appendValue(element.toString());
        }
        return storeBuilder.build();
    }

    @Override
    public InFilterEntryHost[] toArray() {
        // The array is sized to the set, so its elements come back in the set's order.
        return set.toArray(new InFilterEntryHost[size()]);
    }

    @Override
    protected InFilterEntryHostSet copyOfImpl(final ImmutableSortedSet<InFilterEntryHost> set) {
        // Wraps the given immutable set as it is, with no empty-instance check.
        return new InFilterEntryHostSet(set);
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSortedSet<InFilterEntryHost> set) {
        return new Builder(set);
    }

    @Override
    public String toString() {
        // Text form is the store's text, listing the host strings in set order.
        return store().toString();
    }

    public static final class Builder extends PbBaseTreeSet.Builder<InFilterEntryHost, InFilterEntryHostSet, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final Collection<InFilterEntryHost> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final SortedSet<InFilterEntryHost> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final InFilterEntryHostSet set) {
            return new Builder(set);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            // A value for which isOk returns false is dropped silently instead of raising, so
            // damaged entries do not stop the rest from loading.
            for (final String value : store.valueStrings()) {
                if (InFilterEntryHost.isOk(value)) {
                    builder.add(InFilterEntryHost.newInstance(value));
                }
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(final Collection<InFilterEntryHost> collection) {
            super(collection);
        }

        private Builder(final SortedSet<InFilterEntryHost> collection) {
            super(collection);
        }

        private Builder(final InFilterEntryHostSet set) {
            super(set);
        }

        @Override
        protected InFilterEntryHostSet copyOfImpl(final TreeSet<InFilterEntryHost> set) {
            // A TreeSet is a SortedSet, so this calls the SortedSet overload of copyOf: it keeps
            // the TreeSet's comparator and returns the shared instance when empty.
            return InFilterEntryHostSet.copyOf(set);
        }

        public PbStore store() {
            // Builds the immutable set first and serializes that, so the output matches what store
            // gives on the built set.
            return build().store();
        }

        @Override
        public InFilterEntryHost[] toArray() {
            return set.toArray(new InFilterEntryHost[size()]);
        }
    }
}
