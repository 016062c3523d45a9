/*
 * Immutable, reference-counted list of IpcxChannelRequestQueue objects with a mutable Builder,
 * each tagged with its own ReferenceCountedObjectSort. The list and the Builder hand over to each
 * other through copyToBuilderImpl and copyToListImpl. Each build copies the builder's ArrayList
 * into a new ImmutableList, so later Builder changes do not reach a list that was already built,
 * and element order is kept.
 */
package de.galberex.ipcx;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.rc.PbRcBaseObjectList;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class IpcxChannelRequestQueueList extends PbRcBaseObjectList<IpcxChannelRequestQueue, IpcxChannelRequestQueueList.Builder, IpcxChannelRequestQueueList> {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxChannelRequestQueueList.class);
	
	public static IpcxChannelRequestQueueList newEmptyInstance() {
		// Each call returns a new empty list rather than a shared one.
		return new IpcxChannelRequestQueueList(ImmutableList.of());
	}
	
	private IpcxChannelRequestQueueList(ImmutableList<IpcxChannelRequestQueue> objects) {
		super(SORT, objects);
	}
	
	@Override
	protected IpcxChannelRequestQueueList copyOfImpl(ImmutableList<IpcxChannelRequestQueue> objects) {
		return new IpcxChannelRequestQueueList(objects);
	}
	
	@Override
	protected Builder copyToBuilderImpl(ImmutableList<IpcxChannelRequestQueue> objects) {
		return new Builder(objects);
	}
	
	public static final class Builder extends PbRcBaseObjectList.Builder<IpcxChannelRequestQueue, IpcxChannelRequestQueueList, Builder> {
		/**
		 * The Builder has its own sort, separate from the list's, so builders and lists are tagged
		 * under different classes.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, Builder.class);
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder newInstance(List<IpcxChannelRequestQueue> objects) {
			return new Builder(objects);
		}
		
		private Builder() {
			super(SORT);
		}
		
		private Builder(int initialCapacity) {
			super(SORT, initialCapacity);
		}
		
		private Builder(Collection<IpcxChannelRequestQueue> objects) {
			super(SORT, objects);
		}
		
		private Builder(IpcxChannelRequestQueueList source) {
			super(SORT, source);
		}
		
		@Override
		protected Builder copyOfImpl(List<IpcxChannelRequestQueue> objects) {
			// A List is accepted here as a Collection, so this uses the same constructor as the
			// public newInstance(List).
			return new Builder(objects);
		}
		
		@Override
		protected IpcxChannelRequestQueueList copyToListImpl(ArrayList<IpcxChannelRequestQueue> objects) {
			// ImmutableList.copyOf keeps the ArrayList's order, so indexes in the built list match
			// the builder's.
			return new IpcxChannelRequestQueueList(ImmutableList.copyOf(objects));
		}
	}
}
