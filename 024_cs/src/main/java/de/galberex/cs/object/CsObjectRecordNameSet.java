package de.galberex.cs.object;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Immutable sorted set of record names, stored as an array of their string forms in set order.
 */
public final class CsObjectRecordNameSet
		extends
		PbBaseTreeSet<CsObjectRecordName, CsObjectRecordNameSet.Builder, CsObjectRecordNameSet>
		implements
		PbToStoreConvertible {

	/**
	 * An empty instance.
	 */
	private static final CsObjectRecordNameSet EMPTY_INSTANCE = new CsObjectRecordNameSet(
			ImmutableSortedSet.<CsObjectRecordName> of());

	/**
	 * @return an empty instance.
	 */
	public static CsObjectRecordNameSet getEmptyInstance() {
		return CsObjectRecordNameSet.EMPTY_INSTANCE;
	}

	/**
	 * Constructs a new {@link CsObjectRecordNameSet} from an array.
	 * 
	 * @param names
	 *            the names.
	 * @return the new instance.
	 */
	public static CsObjectRecordNameSet newInstance(final CsObjectRecordName... names) {
		PbArguments.checkNotNull(names, "names");
		// An empty array yields the shared empty instance.
		if (names.length == 0) {
			return CsObjectRecordNameSet.getEmptyInstance();
		}
		// ImmutableSortedSet.copyOf sorts by natural order and drops duplicates; a null element
		// fails.
		return new CsObjectRecordNameSet(ImmutableSortedSet.copyOf(names));
	}

	/**
	 * Constructs a new {@link CsObjectRecordNameSet} from a {@link Collection}.
	 * 
	 * @param collection
	 *            the collection.
	 * @return the new instance.
	 */
	public static CsObjectRecordNameSet copyOf(final Collection<CsObjectRecordName> collection) {
		PbArguments.checkNotNull(collection, "collection");
		// An empty collection yields the shared empty instance.
		if (collection.isEmpty()) {
			return CsObjectRecordNameSet.getEmptyInstance();
		}
		// Duplicates in the collection collapse to one element; the result uses natural ordering.
		return new CsObjectRecordNameSet(ImmutableSortedSet.copyOf(collection));
	}

	/**
	 * Constructs a new {@link CsObjectRecordNameSet} from a {@link SortedSet}.
	 * 
	 * @param collection
	 *            the collection.
	 * @return the new instance.
	 */
	public static CsObjectRecordNameSet copyOf(final SortedSet<CsObjectRecordName> collection) {
		PbArguments.checkNotNull(collection, "collection");
		if (collection.isEmpty()) {
			return CsObjectRecordNameSet.getEmptyInstance();
		}
		// copyOfSorted keeps the comparator of the given sorted set rather than natural ordering.
		return new CsObjectRecordNameSet(ImmutableSortedSet.copyOfSorted(collection));
	}

	/**
	 * Resurrects a {@link CsObjectRecordNameSet} from a {@link PbStore}.
	 * 
	 * <p>
	 * TODO describe the layout of the store.
	 * </p>
	 * 
	 * @param store
	 *            the store.
	 * @return the new instance holding the resurrected object.
	 */
	public static CsObjectRecordNameSet restore(final PbStore store) {
		// Strings that are not valid record names are dropped, so restoring never fails on bad
		// elements.
		return Builder.restore(store).build();
	}

	/**
	 * Private Ctor.
	 * 
	 * @param set
	 *            the sorted set.
	 */
	private CsObjectRecordNameSet(final ImmutableSortedSet<CsObjectRecordName> set) {
		super(set);
	}

	/**
	 * @return a new {@link PbStore} holding the state of this {@link CsObjectRecordNameSet}.
	 */
	public PbStore store() {
		// The plain store uses the serialization options; toString uses different options, so the
		// two forms may differ.
		return store(PbStoreOptions.SERIALIZATION_INSTANCE);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return a new {@link PbStore} holding the state of this {@link CsObjectRecordNameSet}.
	 */
	@Override
	public PbStore store(final PbStoreOptions storeOptions) {
		// An array store keeps the elements in iteration order, which is the set's sort order.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		final Iterator<CsObjectRecordName> iterator = this.set.iterator();
		while (iterator.hasNext()) {
			final CsObjectRecordName name = iterator.next();
			// Each name is written by its toString form, which restore reads back through isOk and
			// newInstance.
			storeBuilder.appendValue(name.toString());
		}
		return storeBuilder.build();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return the elements of this set as an array.
	 */
	@Override
	public CsObjectRecordName[] toArray() {
		// The array is sized exactly, so the set's elements fill it with no trailing null.
		return this.set.toArray(new CsObjectRecordName[this.set.size()]);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return a String represent the instance's state.
	 */
	@Override
	public String toString() {
		// Uses the to-string options rather than the serialization options used by store().
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return the new instance.
	 */
	@Override
	protected CsObjectRecordNameSet copyOfImpl(final ImmutableSortedSet<CsObjectRecordName> sortedSet) {
		return new CsObjectRecordNameSet(sortedSet);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return a new builder.
	 */
	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedSet<CsObjectRecordName> set) {
		return new Builder(set);
	}

	public static final class Builder
			extends
			PbBaseTreeSet.Builder<CsObjectRecordName, CsObjectRecordNameSet, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final Collection<CsObjectRecordName> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final SortedSet<CsObjectRecordName> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final CsObjectRecordNameSet source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			for (final String string : store.valueStrings()) {
				// isOk is checked before newInstance so invalid strings are skipped instead of
				// passed on.
				if (CsObjectRecordName.isOk(string)) {
					builder.add(CsObjectRecordName.newInstance(string));
				}
			}
			return builder;
		}

		/**
		 * Private default ctor.
		 */
		private Builder() {
			super();
		}

		/**
		 * Private non-default ctor.
		 * 
		 * @param collection
		 *            the collection.
		 */
		private Builder(final Collection<CsObjectRecordName> collection) {
			super(collection);
		}

		/**
		 * Private non-default ctor.
		 * 
		 * @param sortedSet
		 *            the sorted set containing the initial elements.
		 */
		private Builder(final SortedSet<CsObjectRecordName> sortedSet) {
			super(sortedSet);
		}

		/**
		 * Private non-default ctor.
		 * 
		 * @param source
		 *            the instance supplying the initial elements.
		 */
		private Builder(final CsObjectRecordNameSet source) {
			super(source);
		}

		public PbStore store() {
			// TODO: optmize this; no need to create an intermediate instance of CsObjectRecordNameSet.
			return build().store();
		}

		@Override
		public CsObjectRecordName[] toArray() {
			return this.set.toArray(new CsObjectRecordName[this.size()]);
		}

		@Override
		protected CsObjectRecordNameSet copyOfImpl(final TreeSet<CsObjectRecordName> set) {
			// Routing through copyOf lets an empty builder return the shared empty instance.
			return CsObjectRecordNameSet.copyOf(set);
		}

	}

}
