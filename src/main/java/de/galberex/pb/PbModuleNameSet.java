/*
 * Holds an immutable, sorted set of module names backed by a Guava ImmutableSortedSet, with a
 * Builder for mutable assembly. Every factory given empty input returns one shared empty instance,
 * and the Builder's copyOfImpl goes through copyOf, so empty builds do too. store and toJson write
 * each name's string form in set order. restore and fromJson read those forms back, but restore
 * silently skips invalid names while fromJson stops at the first one.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.base.JsonArray;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public final class PbModuleNameSet
		extends PbBaseTreeSet<PbModuleName, PbModuleNameSet.Builder, PbModuleNameSet> {

	private static final PbModuleNameSet EMPTY_INSTANCE = new PbModuleNameSet(ImmutableSortedSet.of());

	public static PbModuleNameSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Guava sorts the elements by their natural order and collapses duplicates. A null collection
	 * fails the argument check before any copying.
	 */
	public static PbModuleNameSet copyOf(Collection<PbModuleName> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		return new PbModuleNameSet(ImmutableSortedSet.copyOf(collection));
	}

	/**
	 * copyOfSorted keeps the comparator of the given SortedSet, so the order can differ from the
	 * natural order used by the other factories.
	 */
	public static PbModuleNameSet copyOf(SortedSet<PbModuleName> collection) {
		PbArguments.checkNotNull(collection, "collection");

		if (collection.isEmpty()) {
			return getEmptyInstance();
		}

		return new PbModuleNameSet(ImmutableSortedSet.copyOfSorted(collection));
	}

	public static PbModuleNameSet of(PbModuleName... sorts) {
		PbArguments.checkNotNull(sorts, "sorts");

		if (sorts.length == 0) {
			return getEmptyInstance();
		}
		return new PbModuleNameSet(ImmutableSortedSet.copyOf(sorts));
	}

	public static PbModuleNameSet restore(PbStore store) {
		return PbModuleNameSet.Builder
				.restore(store)
				.build();
	}

	public static PbModuleNameSet fromJson(JsonArray jsonArray) throws PbConversionException {
		return PbModuleNameSet.Builder
				.fromJson(jsonArray).build();
	}

	private PbModuleNameSet(ImmutableSortedSet<PbModuleName> set) {
		super(set);
	}

	public PbStore store() {

		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

		// Iterates the backing sorted set, so the stored array lists the names in sort order.
		for (final PbModuleName moduleName : set) {
			storeBuilder.appendValue(moduleName.toString());
		}

		return storeBuilder.build();
	}

	public JsonArray toJson() {
		final JsonArray.Builder builder = JsonArray.Builder.newInstance();

		for (final PbModuleName moduleName : set) {
			builder.add(moduleName.toString());
		}

		return builder.build();
	}

	@Override
	public PbModuleName[] toArray() {
		return set.toArray(new PbModuleName[size()]);
	}

	@Override
	public String toString() {
		// Shows the same array form that store() writes.
		return store().toString();
	}

	@Override
	protected PbModuleNameSet copyOfImpl(ImmutableSortedSet<PbModuleName> set) {
		return new PbModuleNameSet(set);
	}

	@Override
	protected PbModuleNameSet.Builder copyToBuilderImpl(ImmutableSortedSet<PbModuleName> set) {
		return new PbModuleNameSet.Builder(set);
	}

	public static final class Builder
			extends PbBaseTreeSet.Builder<PbModuleName, PbModuleNameSet, PbModuleNameSet.Builder> {

		public static PbModuleNameSet.Builder newInstance() {
			return new PbModuleNameSet.Builder();
		}

		public static PbModuleNameSet.Builder copyOf(Collection<PbModuleName> collection) {
			return new PbModuleNameSet.Builder(collection);
		}

		public static PbModuleNameSet.Builder copyOf(SortedSet<PbModuleName> source) {
			return new PbModuleNameSet.Builder(source);
		}

		public static PbModuleNameSet.Builder copyOf(PbModuleNameSet source) {
			return new PbModuleNameSet.Builder(source);
		}

		public static PbModuleNameSet.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final PbModuleNameSet.Builder builder = PbModuleNameSet.Builder.newInstance();

			// Entries that PbModuleName.isOk rejects are dropped without an error, so a store with
			// bad entries restores to a smaller set.
			for (String value : store.valueStrings()) {
				if (!PbModuleName.isOk(value)) {
					continue;
				}

				builder.add(PbModuleName.newInstance(value));
			}

			return builder;
		}

		public static PbModuleNameSet.Builder fromJson(JsonArray jsonArray) throws PbConversionException {
			PbArguments.checkNotNull(jsonArray, "jsonArray");

			final PbModuleNameSet.Builder builder = PbModuleNameSet.Builder.newInstance();

			for (int i = 0; i < jsonArray.size(); i++) {
				// Any entry that getString2 or fromStringOrFail rejects ends the whole read with
				// that failure; unlike restore, nothing is skipped here.
				builder.add(PbModuleName.fromStringOrFail(jsonArray.getString2(i)));
			}

			return builder;
		}

		private Builder() {
		}

		private Builder(Collection<PbModuleName> collection) {
			super(collection);
		}

		private Builder(SortedSet<PbModuleName> source) {
			super(source);
		}

		private Builder(PbModuleNameSet source) {
			super(source);
		}

		public PbStore store() {
			// Builds the current contents first and stores that set, so the output has the same
			// form as PbModuleNameSet.store().
			return build().store();
		}

		@Override
		public PbModuleName[] toArray() {
			return set.toArray(new PbModuleName[size()]);
		}

		@Override
		protected PbModuleNameSet copyOfImpl(TreeSet<PbModuleName> set) {
			// Overload resolution picks copyOf(SortedSet), so the tree's comparator is kept and an
			// empty builder yields the shared empty instance.
			return PbModuleNameSet.copyOf(set);
		}
	}
}
