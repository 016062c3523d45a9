/*
 * Holds an immutable sorted set of constraints and converts it to and from a PbStore in one of two
 * layouts, chosen by a flag. In the values layout, each constraint is a value under an address
 * built from its position and the set size. In the other layout, each constraint name is the
 * address of an empty sub-store. The Builder collects constraints, restore reads either layout
 * back and skips names that fail LicConstraint.isOk, and copyOf returns the shared empty instance
 * for empty input.
 */
package de.galberex.xzwo.lic;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public final class LicConstraintSet extends PbBaseTreeSet<LicConstraint, LicConstraintSet.Builder, LicConstraintSet> {
	private static final LicConstraintSet EMPTY_INSTANCE = new LicConstraintSet(ImmutableSortedSet.of());

	public static LicConstraintSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Orders by LicConstraint's natural order, that is by name. An empty input returns the shared
	 * empty instance instead of a new object.
	 */
	public static LicConstraintSet copyOf(Collection<LicConstraint> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new LicConstraintSet(ImmutableSortedSet.copyOf(collection));
	}

	/**
	 * copyOfSorted keeps the ordering of the given sorted set, which may differ from the natural
	 * order used by the Collection overload.
	 */
	public static LicConstraintSet copyOf(SortedSet<LicConstraint> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		return new LicConstraintSet(ImmutableSortedSet.copyOfSorted(collection));
	}

	public static LicConstraintSet restore(PbStore store, boolean restoreFromValues) {
		return LicConstraintSet.Builder.restore(store, restoreFromValues).build();
	}

	private LicConstraintSet(ImmutableSortedSet<LicConstraint> set) {
		super(set);
	}

	/**
	 * Example: for {a, b} with storeToValues true, a goes under fromIndex(0, 2) and b under
	 * fromIndex(1, 2), in sorted order. With false, the store gets empty sub-stores named a and b.
	 */
	public PbStore store(boolean storeToValues) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (storeToValues) {
			int index = 0;
			for (LicConstraint constraint : set) {
				storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), constraint);
			}
		} else {
			for (LicConstraint constraint : set) {
				storeBuilder.setStore(PbStoreAddress.newInstance(constraint.toString()), PbStore.getEmptyInstance());
			}
		}
		return storeBuilder.build();
	}

	/**
	 * @see de.galberex.pb.sets.PbBaseTreeSet#toArray()
	 */
	@Override
	public LicConstraint[] toArray() {
		return set.toArray(new LicConstraint[size()]);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Uses the name-keyed layout, so the text shows constraint names as addresses.
		return store(false).toString();
	}

	/**
	 * @see de.galberex.pb.sets.PbBaseTreeSet#copyOfImpl(com.google.common.collect.ImmutableSortedSet)
	 */
	@Override
	protected LicConstraintSet copyOfImpl(ImmutableSortedSet<LicConstraint> set) {
		return new LicConstraintSet(set);
	}

	/**
	 * @see de.galberex.pb.sets.PbBaseTreeSet#copyToBuilderImpl(com.google.common.collect.ImmutableSortedSet)
	 */
	@Override
	protected LicConstraintSet.Builder copyToBuilderImpl(ImmutableSortedSet<LicConstraint> set) {
		return new LicConstraintSet.Builder(set);
	}

	public static final class Builder
			extends PbBaseTreeSet.Builder<LicConstraint, LicConstraintSet, LicConstraintSet.Builder> {
		public static LicConstraintSet.Builder newInstance() {
			return new LicConstraintSet.Builder();
		}

		public static LicConstraintSet.Builder copyOf(Collection<LicConstraint> collection) {
			return new LicConstraintSet.Builder(collection);
		}

		public static LicConstraintSet.Builder copyOf(SortedSet<LicConstraint> source) {
			return new LicConstraintSet.Builder(source);
		}
		public static LicConstraintSet.Builder copyOf(LicConstraintSet source) {
			return new LicConstraintSet.Builder(source);
		}

		/**
		 * restoreFromValues must match the flag used in store, because each branch reads only its
		 * own layout.
		 */
		public static LicConstraintSet.Builder restore(PbStore store, boolean restoreFromValues) {
			PbArguments.checkNotNull(store, "store");
			LicConstraintSet.Builder builder = newInstance();

			if (restoreFromValues) {
				for (String constraint : store.values()) {
					if (LicConstraint.isOk(constraint)) {
						builder.add(LicConstraint.newInstance(constraint));
					}
				}
			} else {
				for (PbStore.Entry entry : store.entries()) {
					// Plain value entries are ignored here, since only entries holding a sub-store
					// name a constraint.
					if (!entry.hasStore()) {
						continue;
					}
					String constraintName = entry.getAddress().toString();
					// Invalid names are dropped rather than thrown, since newInstance would fail
					// on them.
					if (LicConstraint.isOk(constraintName)) {
						builder.add(LicConstraint.newInstance(constraintName));
					}
				}
			}
			return builder;
		}

		private Builder() {
		}

		private Builder(Collection<LicConstraint> collection) {
			super(collection);
		}

		private Builder(SortedSet<LicConstraint> source) {
			super(source);
		}

		private Builder(LicConstraintSet source) {
			super(source);
		}

		public PbStore store(boolean storeToValues) {
			// Builds an immutable set first, so the layout matches LicConstraintSet.store exactly.
			return build().store(storeToValues);
		}

		/**
		 * @see de.galberex.pb.sets.PbBaseTreeSet.Builder#toArray()
		 */
		@Override
		public LicConstraint[] toArray() {
			return set.toArray(new LicConstraint[size()]);
		}

		/**
		 * @see de.galberex.pb.sets.PbBaseTreeSet.Builder#copyOfImpl(java.util.TreeSet)
		 */
		@Override
		protected LicConstraintSet copyOfImpl(TreeSet<LicConstraint> set) {
			// Routes through copyOf, so an empty builder yields the shared empty instance.
			return LicConstraintSet.copyOf(set);
		}
	}
}
