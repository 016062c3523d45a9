/*
 * Holds an immutable set of request queue holders as a reference-counted object, with a nested
 * Builder that collects changes and turns them into a new set. The base class calls
 * copyToBuilderImpl to open a Builder from the current contents and copyToSetImpl to freeze a
 * Builder's set into a new instance. copyOfImpl on each side wraps a given collection in the
 * matching type. The set and the Builder each pass their own sort to the base constructors.
 */
package de.galberex.web_server.path;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.web_server.WebServerModule;

import java.util.Collection;
import java.util.Set;

/**
 * Immutable reference-counted set of queue holders; changes go through the Builder.
 */
public final class WebServerPathRequestQueueHolderSet
        extends PbRcBaseObjectSet<WebServerPathRequestQueueHolder, WebServerPathRequestQueueHolderSet.Builder, WebServerPathRequestQueueHolderSet> {

    /**
     * Passed to the base constructor of every set instance to label it for reference counting.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerPathRequestQueueHolderSet.class);

    public static WebServerPathRequestQueueHolderSet newEmptyInstance() {
        // An empty set comes straight from ImmutableSet.of(), with no Builder involved.
        return new WebServerPathRequestQueueHolderSet(ImmutableSet.of());
    }

    private WebServerPathRequestQueueHolderSet(final ImmutableSet<WebServerPathRequestQueueHolder> set) {
        super(SORT, set);
    }

    /**
     * Called by the base class to wrap a new immutable set in this concrete type.
     */
    @Override
    protected WebServerPathRequestQueueHolderSet copyOfImpl(final ImmutableSet<WebServerPathRequestQueueHolder> set) {
        return new WebServerPathRequestQueueHolderSet(set);
    }

    /**
     * The argument is an ImmutableSet, so overload resolution picks Builder(Set) over
     * Builder(Collection) as the more specific type.
     */
    @Override
    protected Builder copyToBuilderImpl(final ImmutableSet<WebServerPathRequestQueueHolder> set) {
        return new Builder(set);
    }

    public final static class Builder
            extends PbRcBaseObjectSet.Builder<WebServerPathRequestQueueHolder, WebServerPathRequestQueueHolderSet, Builder> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, Builder.class);

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Lets callers start a Builder from an existing set of holders; a plain collection has
         * only the private constructor.
         */
        public static Builder newInstance(final Set<WebServerPathRequestQueueHolder> set) {
            return new Builder(set);
        }

        private Builder() {
            super(SORT);
        }

        private Builder(final Set<WebServerPathRequestQueueHolder> set) {
            super(SORT, set);
        }

        private Builder(final Collection<WebServerPathRequestQueueHolder> collection) {
            super(SORT, collection);
        }

        private Builder(final WebServerPathRequestQueueHolderSet source) {
            super(SORT, source);
        }

        @Override
        protected Builder copyOfImpl(final Set<WebServerPathRequestQueueHolder> set) {
            return new Builder(set);
        }

        /**
         * ImmutableSet.copyOf keeps the builder's iteration order and drops duplicates by equals.
         */
        @Override
        protected WebServerPathRequestQueueHolderSet copyToSetImpl(final Set<WebServerPathRequestQueueHolder> set) {
            return new WebServerPathRequestQueueHolderSet(ImmutableSet.copyOf(set));
        }

    }

}
