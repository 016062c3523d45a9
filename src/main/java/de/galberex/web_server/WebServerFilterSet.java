package de.galberex.web_server;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

/**
 * Immutable set of {@link WebServerFilter web server filters}.
 */
public final class WebServerFilterSet
    extends PbRcBaseObjectSet<WebServerFilter, WebServerFilterSet.Builder, WebServerFilterSet> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerFilterSet.class);

    //------------------------------------------------------------------------------------------------------------------

    /**
     * Creates a new web server filter set with no entries.
     *
     * @return The new web server filter set with no entries.
     */
    public static WebServerFilterSet newEmptyInstance() {
        return new WebServerFilterSet(ImmutableSet.of());
    }

    //------------------------------------------------------------------------------------------------------------------

    private WebServerFilterSet(final ImmutableSet<WebServerFilter> set) {
        super(SORT, set);
    }

    //------------------------------------------------------------------------------------------------------------------

    @Override
    protected WebServerFilterSet copyOfImpl(final ImmutableSet<WebServerFilter> set) {
        // Called by the base class to wrap an immutable copy; no defensive copy is made here.
        return new WebServerFilterSet(set);
    }

    //------------------------------------------------------------------------------------------------------------------

    @Override
    protected Builder copyToBuilderImpl(final ImmutableSet<WebServerFilter> set) {
        return new Builder(set);
    }

    //------------------------------------------------------------------------------------------------------------------

    /**
     * Builder of {@link WebServerFilterSet}.
     */
    public static final class Builder
        extends PbRcBaseObjectSet.Builder<WebServerFilter, WebServerFilterSet, Builder> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, Builder.class);

        //--------------------------------------------------------------------------------------------------------------

        /**
         * Creates a new web server filter set builder with no entries.
         *
         * @return The new web server filter set builder with no entries.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new web server filter set builder with the entries of the specified set.
         *
         * @param set The source set.
         *
         * @return The new web server filter set builder with the entries of the specified set.
         */
        public static Builder newInstance(final Set<WebServerFilter> set) {
            return new Builder(set);
        }

        //--------------------------------------------------------------------------------------------------------------

        private Builder() {
            super(SORT);
        }

        private Builder(final Set<WebServerFilter> set) {
            super(SORT, set);
        }

        private Builder(final Collection<WebServerFilter> collection) {
            super(SORT, collection);
        }

        private Builder(final WebServerFilterSet source) {
            super(SORT, source);
        }

        //--------------------------------------------------------------------------------------------------------------

        @Override
        protected Builder copyOfImpl(final Set<WebServerFilter> set) {
            return new Builder(set);
        }

        //------------------------------------------------------------------------------------------------------------------

        @Override
        protected WebServerFilterSet copyToSetImpl(final Set<WebServerFilter> set) {
            // Copies the builder's set so the built filter set keeps its contents even if the
            // builder changes later.
            return new WebServerFilterSet(ImmutableSet.copyOf(set));
        }
    }
}
