/*
 * Wraps a set of request queues in an immutable, reference-counted container tagged with SORT, and
 * pairs it with a mutable Builder. Both types have only private constructors. Sets come only from
 * newEmptyInstance, copyOfImpl and the builder's copyToSetImpl. Builders come only from their own
 * newInstance factories, copyOfImpl and copyToBuilderImpl.
 */
package de.galberex.ipcx;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

/**
 * Immutable set of reference-counted request queues.
 */
public final class IpcxChannelRequestQueueSet extends PbRcBaseObjectSet<IpcxChannelRequestQueue, IpcxChannelRequestQueueSet.Builder, IpcxChannelRequestQueueSet> {
	/**
	 * Built once, when the class loads, from the module and this class, and handed to super by
	 * every set constructor call.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxChannelRequestQueueSet.class);
	
	/**
	 * Each call creates a new empty set rather than sharing one.
	 */
	public static IpcxChannelRequestQueueSet newEmptyInstance() {
		return new IpcxChannelRequestQueueSet(ImmutableSet.of());
	}
	
	private IpcxChannelRequestQueueSet(ImmutableSet<IpcxChannelRequestQueue> objects) {
		super(SORT, objects);
	}
	
	@Override
	protected IpcxChannelRequestQueueSet copyOfImpl(ImmutableSet<IpcxChannelRequestQueue> objects) {
		// Hands the given ImmutableSet to the constructor as it is, without the
		// ImmutableSet.copyOf step that copyToSetImpl adds for a mutable Set.
		return new IpcxChannelRequestQueueSet(objects);
	}
	
	@Override
	protected Builder copyToBuilderImpl(ImmutableSet<IpcxChannelRequestQueue> objects) {
		// An ImmutableSet is both a Set and a Collection, so Java picks the more specific
		// Builder(Set) overload here.
		return new Builder(objects);
	}
	
	/**
	 * The builder carries its own sort, separate from the set's.
	 */
	public static final class Builder extends PbRcBaseObjectSet.Builder<IpcxChannelRequestQueue, IpcxChannelRequestQueueSet, Builder> {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, Builder.class);
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder newInstance(Set<IpcxChannelRequestQueue> objects) {
			return new Builder(objects);
		}
		
		private Builder() {
			super(SORT);
		}
		
		private Builder(Set<IpcxChannelRequestQueue> objects) {
			super(SORT, objects);
		}
		
		private Builder(Collection<IpcxChannelRequestQueue> objects) {
			super(SORT, objects);
		}
		
		private Builder(IpcxChannelRequestQueueSet source) {
			super(SORT, source);
		}
		
		@Override
		protected Builder copyOfImpl(Set<IpcxChannelRequestQueue> objects) {
			return new Builder(objects);
		}
		
		/**
		 * Freezes the builder's contents into an immutable copy, so later builder changes do not
		 * reach the set.
		 */
		@Override
		protected IpcxChannelRequestQueueSet copyToSetImpl(Set<IpcxChannelRequestQueue> objects) {
			return new IpcxChannelRequestQueueSet(ImmutableSet.copyOf(objects));
		}
	}
}
