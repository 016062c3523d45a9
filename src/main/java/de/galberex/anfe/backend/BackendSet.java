/*
 * Specializes the generic reference-counted set to backends, supplying only sort tags and the copy
 * hooks the base class calls. A mutable Builder turns into an immutable BackendSet through
 * copyToSetImpl. newBuilder on a set returns a Builder seeded through copyToBuilderImpl, which
 * BackendSupplier uses to derive per-backend subsets.
 */
package de.galberex.anfe.backend;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

/**
 * An immutable set of (reference counted) backends.
 *
 * @see BaseReferenceCountedObjectSet
 */
public final class BackendSet extends PbRcBaseObjectSet<Backend<?, ?>, BackendSet.Builder, BackendSet> {

    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, BackendSet.class);

    /**
     * Empty set with no members to retain.
     */
    public static BackendSet newEmptyInstance() {
        return new BackendSet(ImmutableSet.of());
    }

    private BackendSet(final ImmutableSet<Backend<?, ?>> impl) {
        super(SORT, impl);
    }

    /**
     * Wraps an already immutable set as is, with no further copy.
     */
    @Override
    protected BackendSet copyOfImpl(final ImmutableSet<Backend<?, ?>> other) {
        return new BackendSet(other);
    }

    /**
     * Passing an ImmutableSet selects the Set constructor overload rather than the Collection one.
     */
    @Override
    protected BackendSet.Builder copyToBuilderImpl(final ImmutableSet<Backend<?, ?>> source) {
        return new BackendSet.Builder(source);
    }

    /**
     * A builder for immutable sets of (reference counted) backends.
     */
    public static final class Builder
            extends PbRcBaseObjectSet.Builder<Backend<?, ?>, BackendSet, BackendSet.Builder> {

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, BackendSet.Builder.class);

        public static BackendSet.Builder newInstance() {
            return new BackendSet.Builder();
        }

        public static BackendSet.Builder newInstance(final Set<Backend<?, ?>> source) {
            return new BackendSet.Builder(source);
        }

        private Builder() {
            super(SORT);
        }

        private Builder(final Set<Backend<?, ?>> set) {
            super(SORT, set);
        }

        /**
         * Which of the Set and Collection overloads runs depends on the static type of the
         * argument.
         */
        private Builder(final Collection<Backend<?, ?>> collection) {
            super(SORT, collection);
        }

        private Builder(final BackendSet source) {
            super(SORT, source);
        }

        /**
         * Builder-to-builder copy the base class uses; impl goes to the Set overload.
         */
        @Override
        protected BackendSet.Builder copyOfImpl(final Set<Backend<?, ?>> impl) {
            return new BackendSet.Builder(impl);
        }

        /**
         * ImmutableSet.copyOf takes a snapshot, so later edits to the builder leave the built set
         * unchanged.
         */
        @Override
        protected BackendSet copyToSetImpl(final Set<Backend<?, ?>> impl) {
            return new BackendSet(ImmutableSet.copyOf(impl));
        }

    }

}
