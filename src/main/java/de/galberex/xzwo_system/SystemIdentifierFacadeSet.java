/*
 * An immutable set of SystemIdentifierFacade values built on the reference-counted
 * PbRcBaseObjectSet, paired with a mutable Builder. The base classes call back into copyOfImpl and
 * copyToBuilderImpl to make a new set or builder from given contents. The Builder produces its set
 * through copyToSetImpl. The set and the Builder each hand their own SORT to the superclass, so
 * the two kinds are counted separately.
 */
package de.galberex.xzwo_system;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

import java.util.Collection;
import java.util.Set;

public final class SystemIdentifierFacadeSet
	extends PbRcBaseObjectSet<SystemIdentifierFacade, SystemIdentifierFacadeSet.Builder, SystemIdentifierFacadeSet> {

	/**
	 * Wraps an empty ImmutableSet, so no Builder is needed to get an empty set.
	 */
	public static SystemIdentifierFacadeSet newEmptyInstance() {
		return new SystemIdentifierFacadeSet(ImmutableSet.of());
	}

	private SystemIdentifierFacadeSet(ImmutableSet<SystemIdentifierFacade> set) {
		super(SORT, set);
	}

	/**
	 * Callback from the base class: wraps the given immutable contents in a new set of this
	 * concrete type.
	 */
	@Override
	protected SystemIdentifierFacadeSet copyOfImpl(ImmutableSet<SystemIdentifierFacade> set) {
		return new SystemIdentifierFacadeSet(set);
	}

	@Override
	protected Builder copyToBuilderImpl(ImmutableSet<SystemIdentifierFacade> set) {
		return new Builder(set);
	}

	/**
	 * Sort registered under XzwoSystemModule.INSTANCE that marks instances as this set class; the
	 * private constructor passes it to every set.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, SystemIdentifierFacadeSet.class);

	public static final class Builder
		extends PbRcBaseObjectSet.Builder<SystemIdentifierFacade, SystemIdentifierFacadeSet, Builder> {

		/**
		 * Separate sort for builders, so a builder and the set built from it are not counted as
		 * the same kind of object.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Builder.class);

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(Set<SystemIdentifierFacade> set) {
			return new Builder(set);
		}

		private Builder() {
			super(SORT);
		}

		private Builder(Set<SystemIdentifierFacade> set) {
			super(SORT, set);
		}

		private Builder(Collection<SystemIdentifierFacade> collection) {
			super(SORT, collection);
		}

		private Builder(SystemIdentifierFacadeSet source) {
			super(SORT, source);
		}

		@Override
		protected Builder copyOfImpl(Set<SystemIdentifierFacade> set) {
			return new Builder(set);
		}

		/**
		 * ImmutableSet.copyOf takes a snapshot, so changing the builder later does not change a
		 * set it already produced.
		 */
		@Override
		protected SystemIdentifierFacadeSet copyToSetImpl(Set<SystemIdentifierFacade> set) {
			return new SystemIdentifierFacadeSet(ImmutableSet.copyOf(set));
		}

	}

}
