/*
 * Defines an immutable, reference-counted set of invokers, plus a matching mutable builder, both
 * built on the generic base set types. The class contributes the SORT tags and the copy hooks.
 * copyOfImpl and copyToBuilderImpl build a new set or a builder from an ImmutableSet. The
 * builder's copyToSetImpl freezes its contents into a new set. Unlike the map's builder, this
 * builder also has a public factory seeded from an existing Set.
 */
package de.galberex.ipcx;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

public final class IpcxInvocationDomainInvokerSet extends
    PbRcBaseObjectSet<IpcxInvocationDomainInvoker,
    IpcxInvocationDomainInvokerSet.Builder, IpcxInvocationDomainInvokerSet> {
	// SORT

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
	    IpcxModule.INSTANCE, IpcxInvocationDomainInvokerSet.class);

	// newEmptyInstance

	public static IpcxInvocationDomainInvokerSet newEmptyInstance() {
		// Empty Guava set; every other instance is created through the copy hooks.
		return new IpcxInvocationDomainInvokerSet(
		    ImmutableSet.<IpcxInvocationDomainInvoker> of());
	}

	// constructor

	private IpcxInvocationDomainInvokerSet(
	    ImmutableSet<IpcxInvocationDomainInvoker> set) {
		super(SORT, set);
	}

	// PbRcBaseObjectSet

	@Override
	protected IpcxInvocationDomainInvokerSet
	    copyOfImpl(ImmutableSet<IpcxInvocationDomainInvoker> set) {
		return new IpcxInvocationDomainInvokerSet(set);
	}

	@Override
	protected IpcxInvocationDomainInvokerSet.Builder
	    copyToBuilderImpl(ImmutableSet<IpcxInvocationDomainInvoker> set) {
		return new IpcxInvocationDomainInvokerSet.Builder(set);
	}

	// Builder

	public static final class Builder extends
	    PbRcBaseObjectSet.Builder<IpcxInvocationDomainInvoker,
	    IpcxInvocationDomainInvokerSet, Builder> {
		// SORT

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
		    IpcxModule.INSTANCE, IpcxInvocationDomainInvokerSet.Builder.class);

		// newInstance

		public static IpcxInvocationDomainInvokerSet.Builder newInstance() {
			return new IpcxInvocationDomainInvokerSet.Builder();
		}

		/**
		 * Starts a builder already holding the elements of an existing set, so they can be changed
		 * before the builder is frozen into a new invoker set.
		 */
		public static IpcxInvocationDomainInvokerSet.Builder
		    newInstance(Set<IpcxInvocationDomainInvoker> set) {
			return new IpcxInvocationDomainInvokerSet.Builder(set);
		}

		// constructor

		private Builder() {
			super(SORT);
		}

		private Builder(Set<IpcxInvocationDomainInvoker> set) {
			super(SORT, set);
		}

		private Builder(Collection<IpcxInvocationDomainInvoker> collection) {
			super(SORT, collection);
		}

		private Builder(IpcxInvocationDomainInvokerSet source) {
			super(SORT, source);
		}

		// PbRcBaseObjectSet.Builder

		@Override
		protected IpcxInvocationDomainInvokerSet.Builder
		    copyOfImpl(Set<IpcxInvocationDomainInvoker> set) {
			return new IpcxInvocationDomainInvokerSet.Builder(set);
		}

		@Override
		protected IpcxInvocationDomainInvokerSet
		    copyToSetImpl(Set<IpcxInvocationDomainInvoker> set) {
			// ImmutableSet.copyOf keeps the source's iteration order and detaches the result from
			// later builder changes.
			return new IpcxInvocationDomainInvokerSet(ImmutableSet.copyOf(set));
		}
	}
}
