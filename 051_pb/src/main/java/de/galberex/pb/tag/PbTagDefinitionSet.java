/*
 * Holds an immutable, tag-ordered collection of PbTagDefinition values and converts it to and from
 * a PbStore. The outer class wraps a Guava ImmutableSortedSet. The nested Builder works on a
 * mutable TreeSet inherited from PbBaseTreeSet, and the base class calls copyOfImpl and
 * copyToBuilderImpl to move between the two. Persisting nests every definition under one
 * "definitions" sub-store, and restoring reads that sub-store back through the Builder. Lookups by
 * tag are linear scans, while set ordering follows PbTagDefinition.compareTo, which compares tags
 * only.
 */
package de.galberex.pb.tag;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public final class PbTagDefinitionSet extends PbBaseTreeSet<PbTagDefinition, PbTagDefinitionSet.Builder, PbTagDefinitionSet> {
	public static final class Builder extends PbBaseTreeSet.Builder<PbTagDefinition, PbTagDefinitionSet, PbTagDefinitionSet.Builder> {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final Collection<PbTagDefinition> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final PbTagDefinitionSet source) {
			return new Builder(source);
		}

		/**
		 * Reads the "definitions" sub-store written by store(). When it is absent, the empty store
		 * stands in, so the result is an empty builder rather than an error. Each child store
		 * becomes one definition via PbTagDefinition.restore.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			for (final PbStore subStore : store.getStore(Stores.DEFINITIONS.getAddress()).orElse(PbStore.getEmptyInstance()).stores())
				builder.add(PbTagDefinition.restore(subStore));

			return builder;
		}

		private Builder() {}

		private Builder(final Collection<PbTagDefinition> collection) {
			super(collection);
		}

		private Builder(final SortedSet<PbTagDefinition> source) {
			super(source);
		}

		private Builder(final PbTagDefinitionSet source) {
			super(source);
		}

		public boolean containsAllTagDefinitions(final PbTagDefinitionSet other) {
			PbArguments.checkNotNull(other, "other");
			for (final PbTagDefinition tagDefinition : other)
				if (!containsTag(tagDefinition.getTag()))
					return false;
			return true;
		}

		/**
		 * Adds only definitions whose tag is not yet present, so an existing definition wins over
		 * one from other that has the same tag but a different comment or color. The return value
		 * is true in every case, whether or not anything was added.
		 */
		public boolean addAllTagDefinitions(final PbTagDefinitionSet other) {
			PbArguments.checkNotNull(other, "other");
			for (final PbTagDefinition tagDefinition : other)
				if (!containsTag(tagDefinition.getTag()))
					add(tagDefinition);
			return true;
		}

		public boolean containsTag(final PbTag tag) {
			PbArguments.checkNotNull(tag, "tag");
			for (final PbTagDefinition tagDefinition : this)
				if (tag.equals(tagDefinition.getTag()))
					return true;
			return false;
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public PbTagDefinition[] toArray() {
			return set.toArray(new PbTagDefinition[size()]);
		}

		@Override
		protected PbTagDefinitionSet copyOfImpl(final TreeSet<PbTagDefinition> set) {
			return PbTagDefinitionSet.copyOf(set);
		}
	}

	private enum Stores implements PbStoreField {
		DEFINITIONS("definitions");

		Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	public static PbTagDefinitionSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Empty input returns the shared empty instance. Guava uses natural ordering, which compares
	 * tags only, so of two definitions with the same tag only the first one met is kept.
	 */
	public static PbTagDefinitionSet copyOf(final Collection<PbTagDefinition> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty())
			return getEmptyInstance();
		return new PbTagDefinitionSet(ImmutableSortedSet.copyOf(collection));
	}

	/**
	 * Unlike the Collection overload, copyOfSorted keeps the comparator of the given sorted set,
	 * so the order comes from that set.
	 */
	public static PbTagDefinitionSet copyOf(final SortedSet<PbTagDefinition> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty())
			return getEmptyInstance();
		return new PbTagDefinitionSet(ImmutableSortedSet.copyOfSorted(collection));
	}

	public static PbTagDefinitionSet restore(final PbStore store) {
		return PbTagDefinitionSet.Builder.restore(store).build();
	}

	private static final PbTagDefinitionSet EMPTY_INSTANCE = new PbTagDefinitionSet(ImmutableSortedSet.of());

	private PbTagDefinitionSet(final ImmutableSortedSet<PbTagDefinition> set) {
		super(set);
	}

	/**
	 * Each definition gets an address built from its position and the total size, in iteration
	 * order; for three definitions the positions are 0, 1 and 2. The children are then nested
	 * under the "definitions" address that Builder.restore reads.
	 */
	public PbStore store() {
		final PbStore.Builder subStoreBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (final PbTagDefinition tag : set)
			subStoreBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), tag.store());

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.DEFINITIONS.getAddress(), subStoreBuilder.build());
		return storeBuilder.build();
	}

	public boolean contains(final PbOptional<PbTagDefinition> tagDefinition) {
		if (!tagDefinition.isPresent())
			return false;
		return contains(tagDefinition.get());
	}

	public boolean containsAllTagDefinitions(final PbTagDefinitionSet other) {
		PbArguments.checkNotNull(other, "other");
		for (final PbTagDefinition tagDefinition : other)
			if (!containsTag(tagDefinition.getTag()))
				return false;
		return true;
	}

	public boolean containsTag(final PbTag tag) {
		PbArguments.checkNotNull(tag, "tag");
		for (final PbTagDefinition tagDefinition : this)
			if (tag.equals(tagDefinition.getTag()))
				return true;
		return false;
	}

	/**
	 * Returns the color of the first definition with an equal tag. The result is empty both when
	 * no definition has the tag and when that definition has no color. A null tag matches nothing
	 * because PbTag.equals returns false for null.
	 */
	public PbOptional<PbTagColor> getColor(final PbTag tag) {
		for (final PbTagDefinition tagDefinition : this) {
			if (tagDefinition.getTag().equals(tag))
				return tagDefinition.getColor();
		}
		return PbOptional.empty();
	}

	public PbOptional<PbTagDefinition> get(final PbTag tag) {
		for (final PbTagDefinition tagDefinition : this) {
			if (tagDefinition.getTag().equals(tag))
				return PbOptional.of(tagDefinition);
		}
		return PbOptional.empty();
	}

	@Override
	public boolean equals(final Object other) {
		if (!(other instanceof PbTagDefinitionSet))
			return false;

		final PbTagDefinitionSet otherSet = (PbTagDefinitionSet) other;

		// Equal size plus every definition here finding an equal definition under the same tag in
		// other decides equality. For example, {a:RED} against {a:BLUE} passes the size check but
		// fails the full comparison.
		if (size() != otherSet.size())
			return false;

		for (final PbTagDefinition tagDefinition : set) {
			final PbOptional<PbTagDefinition> otherTagDefinition = otherSet.get(tagDefinition.getTag());
			if (!otherTagDefinition.isPresent())
				return false;
			if (!otherTagDefinition.get().equals(tagDefinition))
				return false;
		}

		return true;
	}

	@Override
	public PbTagDefinition[] toArray() {
		return set.toArray(new PbTagDefinition[size()]);
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected PbTagDefinitionSet copyOfImpl(final ImmutableSortedSet<PbTagDefinition> set) {
		return new PbTagDefinitionSet(set);
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedSet<PbTagDefinition> set) {
		return new Builder(set);
	}
}
