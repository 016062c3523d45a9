/*
 * Wraps a set of channels in an immutable, reference-counted container tagged with SORT, with a
 * nested Builder that has a sort of its own. The constructors are private, so newEmptyInstance,
 * the Impl overrides and the builder factories are the only ways to create either type.
 */
package de.galberex.ipcx;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

/**
 * Immutable set of reference-counted channels.
 */
public final class IpcxChannelSet extends PbRcBaseObjectSet<IpcxChannel, IpcxChannelSet.Builder, IpcxChannelSet> {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxChannelSet.class);
	
	/**
	 * Each call creates a new empty set rather than sharing one.
	 */
	public static IpcxChannelSet newEmptyInstance() {
		return new IpcxChannelSet(ImmutableSet.of());
	}
	
	/**
	 * Every set, whatever its contents, passes the same class-level SORT to super.
	 */
	private IpcxChannelSet(ImmutableSet<IpcxChannel> objects) {
		super(SORT, objects);
	}
	
	@Override
	protected IpcxChannelSet copyOfImpl(ImmutableSet<IpcxChannel> objects) {
		// Takes the already immutable set as given, and no further copy is made in this method.
		return new IpcxChannelSet(objects);
	}
	
	@Override
	protected Builder copyToBuilderImpl(ImmutableSet<IpcxChannel> objects) {
		return new Builder(objects);
	}
	
	public static final class Builder extends PbRcBaseObjectSet.Builder<IpcxChannel, IpcxChannelSet, Builder> {
		/**
		 * This is separate from the set's SORT, so builders and sets carry different tags.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, Builder.class);
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder newInstance(Set<IpcxChannel> objects) {
			return new Builder(objects);
		}
		
		private Builder() {
			super(SORT);
		}
		
		private Builder(Set<IpcxChannel> objects) {
			super(SORT, objects);
		}
		
		private Builder(Collection<IpcxChannel> objects) {
			super(SORT, objects);
		}
		
		private Builder(IpcxChannelSet source) {
			super(SORT, source);
		}
		
		@Override
		protected Builder copyOfImpl(Set<IpcxChannel> objects) {
			// Starts a new builder from the given set through the Builder(Set) constructor.
			return new Builder(objects);
		}
		
		/**
		 * Freezes the builder's contents into an immutable copy, so later builder changes do not
		 * reach the set.
		 */
		@Override
		protected IpcxChannelSet copyToSetImpl(Set<IpcxChannel> objects) {
			return new IpcxChannelSet(ImmutableSet.copyOf(objects));
		}
	}
}
