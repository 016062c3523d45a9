/*
 * Specializes the generic reference-counted set to backend entries, supplying only sort tags and
 * the copy hooks the base class calls. A Builder is mutable and becomes an immutable
 * BackendEntrySet through copyToSetImpl. A set goes back to a Builder through copyToBuilderImpl.
 */
package de.galberex.anfe.backend;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

/**
 * An immutable set of (reference counted) backend entries.
 *
 * @see BaseReferenceCountedObjectSet
 */
public final class BackendEntrySet
        extends PbRcBaseObjectSet<BackendEntry<?>, BackendEntrySet.Builder, BackendEntrySet> {

    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, BackendEntrySet.class);

    /**
     * Starts from an empty ImmutableSet; members are added through a Builder.
     */
    public static BackendEntrySet newEmptyInstance() {
        return new BackendEntrySet(ImmutableSet.of());
    }

    private BackendEntrySet(final ImmutableSet<BackendEntry<?>> impl) {
        super(SORT, impl);
    }

    /**
     * Hook the base class calls to wrap an already immutable set; the set is handed to the
     * constructor as is, with no further copy.
     */
    @Override
    protected BackendEntrySet copyOfImpl(final ImmutableSet<BackendEntry<?>> other) {
        return new BackendEntrySet(other);
    }

    /**
     * Seeds a new Builder with this set's members; passing an ImmutableSet makes Java pick the Set
     * constructor overload over the Collection one.
     */
    @Override
    protected BackendEntrySet.Builder copyToBuilderImpl(final ImmutableSet<BackendEntry<?>> source) {
        return new BackendEntrySet.Builder(source);
    }

    /**
     * A builder for immutable sets of (reference counted) backend entries.
     */
    public static final class Builder
            extends PbRcBaseObjectSet.Builder<BackendEntry<?>, BackendEntrySet, BackendEntrySet.Builder> {

        public static final ReferenceCountedObjectSort SORT =
                ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, BackendEntrySet.Builder.class);

        public static BackendEntrySet.Builder newInstance() {
            return new BackendEntrySet.Builder();
        }

        public static BackendEntrySet.Builder newInstance(final Set<BackendEntry<?>> source) {
            return new BackendEntrySet.Builder(source);
        }

        private Builder() {
            super(SORT);
        }

        private Builder(final Set<BackendEntry<?>> set) {
            super(SORT, set);
        }

        /**
         * Collection overload; with the Set overload also present, which one a call picks depends
         * on the static type of the argument.
         */
        private Builder(final Collection<BackendEntry<?>> collection) {
            super(SORT, collection);
        }

        private Builder(final BackendEntrySet source) {
            super(SORT, source);
        }

        @Override
        protected BackendEntrySet.Builder copyOfImpl(final Set<BackendEntry<?>> impl) {
            return new BackendEntrySet.Builder(impl);
        }

        /**
         * Takes a snapshot with ImmutableSet.copyOf, so later changes to the builder's set do not
         * alter the built set.
         */
        @Override
        protected BackendEntrySet copyToSetImpl(final Set<BackendEntry<?>> impl) {
            return new BackendEntrySet(ImmutableSet.copyOf(impl));
        }

    }

}
