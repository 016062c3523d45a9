/*
 * Immutable, reference-counted set of IpcxChannelQueue objects with a mutable Builder. The set and
 * the Builder hand over to each other through copyToBuilderImpl and copyToSetImpl. Each build
 * copies the builder's current contents into a new ImmutableSet, so later Builder changes do not
 * reach a set that was already built.
 */
package de.galberex.ipcx;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

public final class IpcxChannelQueueSet extends PbRcBaseObjectSet<IpcxChannelQueue, IpcxChannelQueueSet.Builder, IpcxChannelQueueSet> {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxChannelQueueSet.class);
	
	public static IpcxChannelQueueSet newEmptyInstance() {
		// Each call returns a new empty set rather than a shared one.
		return new IpcxChannelQueueSet(ImmutableSet.of());
	}
	
	private IpcxChannelQueueSet(ImmutableSet<IpcxChannelQueue> objects) {
		super(SORT, objects);
	}
	
	@Override
	protected IpcxChannelQueueSet copyOfImpl(ImmutableSet<IpcxChannelQueue> objects) {
		return new IpcxChannelQueueSet(objects);
	}
	
	@Override
	protected Builder copyToBuilderImpl(ImmutableSet<IpcxChannelQueue> objects) {
		return new Builder(objects);
	}
	
	public static final class Builder extends PbRcBaseObjectSet.Builder<IpcxChannelQueue, IpcxChannelQueueSet, Builder> {
		/**
		 * The Builder has its own sort, separate from the set's, so each kind of object is tagged
		 * under its own class.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, Builder.class);
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder newInstance(Set<IpcxChannelQueue> objects) {
			return new Builder(objects);
		}
		
		private Builder() {
			super(SORT);
		}
		
		private Builder(Set<IpcxChannelQueue> objects) {
			super(SORT, objects);
		}
		
		private Builder(Collection<IpcxChannelQueue> objects) {
			super(SORT, objects);
		}
		
		private Builder(IpcxChannelQueueSet source) {
			super(SORT, source);
		}
		
		@Override
		protected Builder copyOfImpl(Set<IpcxChannelQueue> objects) {
			return new Builder(objects);
		}
		
		@Override
		protected IpcxChannelQueueSet copyToSetImpl(Set<IpcxChannelQueue> objects) {
			// Copying into an ImmutableSet takes a snapshot that is independent of the builder's
			// own set.
			return new IpcxChannelQueueSet(ImmutableSet.copyOf(objects));
		}
	}
}
