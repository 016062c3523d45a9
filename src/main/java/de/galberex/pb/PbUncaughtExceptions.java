/*
 * Keeps a process-wide, reference-counted list of filters that can claim an uncaught throwable.
 * Registration edits a builder under one static monitor and resets the cached built list. handle
 * rebuilds that list lazily, retains it, and runs the filters outside the lock, newest first,
 * until one returns true. _startup must run before any filter is registered, and _shutdown
 * releases both the builder and the cached list.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.rc.PbRcBaseObjectList;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

public final class PbUncaughtExceptions {
	
	public static interface Filter extends PbRcObject {
		
		// true on handled
		public boolean handle(final Throwable uncaughtException);
		
	}
	
	/**
	 * The overrides let the generic base create lists and builders of this concrete type.
	 */
	public static final class FilterList extends PbRcBaseObjectList<Filter,FilterList.Builder,FilterList> {
		
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(PbModule.INSTANCE, FilterList.class);
		
		public static FilterList newEmptyInstance() {
			return new FilterList(ImmutableList.<Filter> of());
		}
		
		private FilterList(ImmutableList<Filter> list) {
			super(SORT, list);
		}
		
		@Override
		protected FilterList copyOfImpl(ImmutableList<Filter> list) {
			return new FilterList(list);
		}
		
		@Override
		protected FilterList.Builder copyToBuilderImpl(ImmutableList<Filter> list) {
			return new FilterList.Builder(list);
		}
		
		public static final class Builder extends PbRcBaseObjectList.Builder<Filter,FilterList,FilterList.Builder> {
			
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(PbModule.INSTANCE, FilterList.Builder.class);
			
			public static FilterList.Builder newInstance() {
				return new FilterList.Builder();
			}
			
			public static FilterList.Builder newInstance(List<Filter> list) {
				return new FilterList.Builder(list);
			}
			
			private Builder() {
				super(SORT);
			}
			
			private Builder(int initialCapacity) {
				super(SORT, initialCapacity);
			}
			
			private Builder(Collection<Filter> objects) {
				super(SORT, objects);
			}
			
			private Builder(FilterList source) {
				super(SORT, source);
			}
			
			@Override
			protected FilterList.Builder copyOfImpl(List<Filter> list) {
				return new FilterList.Builder(list);
			}
			
			@Override
			protected FilterList copyToListImpl(ArrayList<Filter> list) {
				return new FilterList(ImmutableList.copyOf(list));
			}
			
		}
		
	}
	
	private static final Object filtersMonitor;
	static {
		filtersMonitor = new Object();
	}
	/**
	 * Both fields are guarded by filtersMonitor. filters is a lazily built snapshot of
	 * filtersBuilder and is rebuilt whenever it is null.
	 */
	private static FilterList.Builder filtersBuilder;
	private static FilterList filters;
	
	public static void registerFilter(final Filter filter) {
		PbArguments.checkNotNull(filter, "filter");
		
		synchronized (filtersMonitor) {
			filtersBuilder.add(filter);
			// Passes the snapshot to References.unsetNullable, so that handle, which rebuilds when
			// the field is null, picks up this change.
			filters = References.unsetNullable(filters);
		}
	}
	
	public static void deregisterFilter(final Filter filter) {
		PbArguments.checkNotNull(filter, "filter");
		
		synchronized (filtersMonitor) {
			filtersBuilder.remove(filter);
			filters = References.unsetNullable(filters);
		}
	}
	
	public static void _startup() {
		PbAsserts.assertNull(filtersBuilder, "filtersBuilder");
		filtersBuilder = FilterList.Builder.newInstance();
	}
	
	public static void _shutdown() {
		PbAsserts.assertNotNull(filtersBuilder, "filtersBuilder");
		References.cleanup(filtersBuilder);
		filtersBuilder = null;
		
		References.cleanupNullable(filters);
		filters = null;
	}
	
	// true on handled
	public static boolean handle(final Throwable uncaughtException) {
		PbArguments.checkNotNull(uncaughtException, "uncaughtException");
		
		final FilterList filtersCopy;
		synchronized (filtersMonitor) {
			// Before _startup or after _shutdown there are no filters, so nothing is handled.
			if (filtersBuilder == null) {
				return false;
			}
			if (filters == null) {
				filters = References.setNullable(filters, filtersBuilder.build());
			}
			// The retained reference keeps this snapshot usable after the lock is released, even
			// if a concurrent registration replaces it.
			filtersCopy = References.retain(filters);
		}
		try {
			// Iterating backwards gives the most recently registered filter the first chance; the
			// first true stops the search.
			ListIterator<Filter> it = filtersCopy.listIterator(filtersCopy.size());
			while (it.hasPrevious()) {
				Filter filter = it.previous();
				if (filter.handle(uncaughtException)) {
					return true;
				}
			}
			return false;
		} finally {
			// Releases the reference taken under the lock on every exit, including when a filter
			// throws.
			References.cleanup(filtersCopy);
		}
	}
	
}
