/*
 * Keeps a process-wide chain of Filter objects that get a chance to handle an uncaught Throwable.
 * Registration edits a mutable FilterList.Builder under filtersMonitor and drops the cached
 * immutable FilterList. handle rebuilds that list on demand, retains it, and walks it outside the
 * lock until a filter returns true. Lists are reference counted, so each retain is paired with a
 * cleanup. _startup must run before any registration, and _shutdown releases both the builder and
 * the cached list.
 */
package de.galberex.base;

import com.google.common.collect.ImmutableList;

import de.galberex.base.refcount.BaseReferenceCountedObjectList;
import de.galberex.base.refcount.ReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

public final class UncaughtExceptions {

    // Public Types ********************************************************************************

    public static interface Filter extends ReferenceCountedObject {

        public abstract boolean handle(Throwable uncaughtException);

    }

    /**
     * Immutable, reference-counted list of filters; its Builder collects filters, and build copies
     * them into a new instance.
     */
    public static final class FilterList extends BaseReferenceCountedObjectList<Filter, FilterList.Builder, FilterList> {

        // Public Constants ****************************************************************************

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(BaseModule.INSTANCE, FilterList.class);

        // Builder Class *******************************************************************************

        public static final class Builder extends BaseReferenceCountedObjectList.Builder<Filter, FilterList, FilterList.Builder> {

            // Public Constants ****************************************************************************

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(BaseModule.INSTANCE, FilterList.Builder.class);

            // Public Methods ******************************************************************************

            public static FilterList.Builder newInstance() {
                return new FilterList.Builder();
            }

            public static FilterList.Builder newInstance(List<Filter> list) {
                return new FilterList.Builder(list);
            }

            // ReferenceCountedObjectList.Builder Implementation *****************************************************

            @Override
            protected FilterList.Builder copyOfImpl(List<Filter> list) {
                return new FilterList.Builder(list);
            }

            @Override
            protected FilterList copyToListImpl(ArrayList<Filter> list) {
                // ImmutableList.copyOf copies the builder's contents, so later registrations
                // cannot change a list already handed to handle.
                return new FilterList(ImmutableList.copyOf(list));
            }

            // Private Methods *****************************************************************************

            private Builder() {
                super(Builder.SORT);
            }

            private Builder(int initialCapacity) {
                super(Builder.SORT, initialCapacity);
            }

            private Builder(Collection<Filter> objects) {
                super(Builder.SORT, objects);
            }

            private Builder(FilterList source) {
                super(Builder.SORT, source);
            }

        }

        // Public Methods ******************************************************************************

        public static FilterList newEmptyInstance() {
            return new FilterList(ImmutableList.of());
        }

        // ReferenceCountedObjectList Implementation ***********************************************************

        @Override
        protected FilterList copyOfImpl(ImmutableList<Filter> list) {
            return new FilterList(list);
        }

        @Override
        protected FilterList.Builder copyToBuilderImpl(ImmutableList<Filter> list) {
            return new FilterList.Builder(list);
        }

        // Private Methods *****************************************************************************

        private FilterList(ImmutableList<Filter> list) {
            super(SORT, list);
        }

    }

    // Public Methods ******************************************************************************

    /**
     * The method is thread-safe.
     */
    public static void registerFilter(Filter filter) {
        // filtersBuilder is null before _startup and after _shutdown, so calling this then fails
        // on add. Dropping the cached list makes the next handle call rebuild it, including this
        // filter.
        Arguments.checkNotNull(filter, "filter");
        synchronized(filtersMonitor) {
            filtersBuilder.add(filter);
            filters = References.unsetNullable(filters);
        }
    }

    /**
     * The method is thread-safe.
     */
    public static void deregisterFilter(Filter filter) {
        Arguments.checkNotNull(filter, "filter");
        synchronized(filtersMonitor) {
            filtersBuilder.remove(filter);
            filters = References.unsetNullable(filters);
        }
    }

    /**
     * Runs without filtersMonitor, so it has to finish before other threads register or handle.
     * The assert rejects a second startup without a shutdown in between.
     */
    public static void _startup() {
        Asserts.assertNull(filtersBuilder, "filtersBuilder");
        filtersBuilder = FilterList.Builder.newInstance();
    }

    /**
     * Afterwards handle returns false and registration fails until _startup runs again.
     */
    public static void _shutdown() {
        Asserts.assertNotNull(filtersBuilder, "filtersBuilder");
        References.cleanup(filtersBuilder);
        filtersBuilder = null;

        References.cleanupNullable(filters);
        filters = null;
    }

    /**
     * Returns true as soon as one filter claims the exception. Returns false when none does or
     * when the registry is not started.
     */
    public static boolean handle(Throwable uncaughtException) {
        Arguments.checkNotNull(uncaughtException, "uncaughtException");

        final FilterList filtersCopy;
        synchronized(filtersMonitor) {
            if(filtersBuilder == null) {
                return false;
            }

            if(filters == null) {
                // Built lazily, so a burst of register or deregister calls costs a single build,
                // on the first handle after them.
                filters = References.setNullable(filters, filtersBuilder.build());
            }

            // The retain keeps this snapshot alive after the lock is released, even if a
            // concurrent registration drops the cached list. Filters therefore run without holding
            // filtersMonitor and may themselves register or deregister.
            filtersCopy = References.retain(filters);
        }

        try {
            // the most recently registered filter is asked first
            ListIterator<Filter> it = filtersCopy.listIterator(filtersCopy.size());
            while(it.hasPrevious()) {
                Filter filter = it.previous();

                if(filter.handle(uncaughtException)) {
                    return true;
                }
            }

            return false;
        } finally {
            // Balances the retain above whether a filter accepts, declines or throws.
            References.cleanup(filtersCopy);
        }
    }

    // Private Fields ******************************************************************************

    private static final Object filtersMonitor = new Object();

    /**
     * Holds the registered filters in registration order; null outside the _startup to _shutdown
     * span.
     */
    private static FilterList.Builder filtersBuilder;

    /**
     * Cached build of filtersBuilder; null when stale or not yet built. Guarded by filtersMonitor.
     */
    private static FilterList filters;

}
