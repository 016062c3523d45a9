package de.galberex.pb;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A map from the key {@code PbIdentifier} to the value {@code PbIdentifierAndComment}.
 */
public final class PbIdentifierAndCommentTable extends PbBaseTreeTable<PbIdentifier, PbIdentifierAndComment, PbIdentifierAndCommentTable.Builder, PbIdentifierAndCommentTable> {

	/**
	 * Returns the empty {@code PbIdentifierAndCommentTable}.
	 * 
	 * @return the empty {@code PbIdentifierAndCommentTable}
	 */
	public static PbIdentifierAndCommentTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Returns an {@code PbIdentifierAndCommentTable} consists of the given elements.
	 * 
	 * @param collection the elements that the {@code PbIdentifierAndCommentTable} should contain
	 * @return an {@code PbIdentifierAndCommentTable} consists of the given elements
	 */
	public static PbIdentifierAndCommentTable copyOf(final Collection<PbIdentifierAndComment> collection) {
		return Builder.copyOf(collection).build();
	}

	/**
	 * Restores an {@code PbIdentifierAndCommentTable} instance from the given {@code PbStore} instance.
	 * 
	 * @param store
	 *            the store to to be used to restore the instance
	 * @return an {@code PbIdentifierAndCommentTable} instance
	 */
	public static PbIdentifierAndCommentTable restore(final PbStore store) {
		 return Builder.restore(store).build();
	}

	/**
	 * Constructs an {@code PbIdentifierAndCommentTable} consists of the given
	 * {@code ImmutableSortedMap}. No copyOf will be created.
	 * 
	 * @param table
	 *            the {@code ImmutableSortedMap} which determines the elements of the
	 *            {@code PbIdentifierAndCommentTable}
	 */
	private PbIdentifierAndCommentTable(final ImmutableSortedMap<PbIdentifier, PbIdentifierAndComment> table) {
		super(table);
	}
	
	/**
	 * Returns an {@code PbStore} which represents the current state of this object.
	 * 
	 * @return an {@code PbStore} which represents the current state of this object
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		// Values are stored in key order, so the index of each sub store follows the identifier
		// ordering.
		for(final PbIdentifierAndComment identifierAndComment : this.table.values()) {
			// The total size is passed along with the index, so the address format may depend on
			// how many entries there are.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.table.size()), identifierAndComment.store());
		}
		return storeBuilder.build();
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Returns an {@code PbIdentifierAndCommentTable} consists of the given
	 * {@code ImmutableSortedMap}. No copyOf will be created.
	 * 
	 * @param table
	 *            the {@code ImmutableSortedMap} which determines the elements of the
	 *            {@code PbIdentifierAndCommentTable}
	 * @return an {@code PbIdentifierAndCommentTable} consists of the given
	 *         {@code ImmutableSortedMap}
	 */
	@Override
	protected PbIdentifierAndCommentTable copyOfImpl(final ImmutableSortedMap<PbIdentifier, PbIdentifierAndComment> table) {
		return new PbIdentifierAndCommentTable(table);
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedMap<PbIdentifier, PbIdentifierAndComment> table) {
		return new Builder(table);
	}

	/**
	 * A class for {@code PbIdentifierAndCommentTable} objects.
	 */
	public static final class Builder extends PbBaseTreeTable.Builder<PbIdentifier, PbIdentifierAndComment, PbIdentifierAndCommentTable, Builder> {

		/**
		 * Returns a new empty {@code Builder}.
		 * 
		 * @return a new empty {@code Builder}
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Returns a new {@code Builder} instance which consists of the elements of the given {@code collection}.
		 * 
		 * @param collection a {@code collection} which consists of {@code PbIdentifierAndComment}s
		 * @return a new {@code Builder} instance
		 */
		public static Builder copyOf(final Collection<PbIdentifierAndComment> collection) {
			return new Builder(collection);
		}

		/**
		 * Returns a new {@code Builder} instance which consists of the elements of the given {@code PbIdentifierAndCommentTable}.
		 * 
		 * @param source the {@code PbIdentifierAndCommentTable} table the elements of it should be copied from
		 * @return a new {@code Builder} instance which consists of the elements of the given {@code PbIdentifierAndCommentTable}
		 */
		public static Builder copyOf(final PbIdentifierAndCommentTable source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			// The result contains only the sub stores that restore successfully. For example, with
			// 3 sub stores of which one lacks an identifier, the table gets 2 entries.
			for(final PbStore subStore : store.stores()) {
				final PbIdentifierAndComment pbIdentifierAndComment;
				try {
					pbIdentifierAndComment = PbIdentifierAndComment.restore(subStore);
				} catch (PbRestorationException e) {
					// sub stores that cannot be restored are skipped
					continue;
				}
				builder.add(pbIdentifierAndComment);
			}
			return builder;
		}

		private Builder() {}

		private Builder(final Collection<PbIdentifierAndComment> collection) {
			super(collection);
		}

		private Builder(final PbIdentifierAndCommentTable source) {
			super(source);
		}

		private Builder(final ImmutableSortedMap<PbIdentifier, PbIdentifierAndComment> source) {
			super(source);
		}

		/**
		 * Extracts the key of an {@code PbIdentifierAndComment}.
		 * 
		 * @param value
		 *            an {@code PbIdentifierAndComment} object
		 * @return the key of the given {@code PbIdentifierAndComment}
		 */
		@Override
		protected PbIdentifier extractKey(final PbIdentifierAndComment value) {
			// The identifier serves as the table key, so entries with equal identifiers occupy the
			// same slot.
			PbArguments.checkNotNull(value, "value");
			return value.getIdentifier();
		}

		/**
		 * Returns a {@code Builder} instance which contains a copy of the given {@code SortedMap}.
		 * 
		 * @param table
		 *            a {@code SortedMap} which consists of {@code PbIdentifier}s and {@code PbIdentifierAndComment}s
		 * @return a {@code Builder} instance which contains a copy of the given {@code SortedMap}
		 */
		@Override
		protected PbIdentifierAndCommentTable.Builder copyOfImpl(final SortedMap<PbIdentifier, PbIdentifierAndComment> table) {
			return new PbIdentifierAndCommentTable.Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		/**
		 * Returns a {@code PbIdentifierAndCommentTable} instance which contains a copy of the elements of the given {@code SortedMap}.
		 * 
		 * @param table
		 *            a {@code SortedMap} which consists of {@code PbIdentifier}s and {@code PbIdentifierAndComment}s
		 *            the elements of which that the {@code PbIdentifierAndCommentTable} should contain
		 * @return a {@code PbIdentifierAndCommentTable} instance  which contains a copy of the elements of the given {@code SortedMap}
		 */
		@Override
		protected PbIdentifierAndCommentTable copyToTableImpl(final TreeMap<PbIdentifier, PbIdentifierAndComment> table) {
			PbArguments.checkNotNull(table, "table");
			// An empty result reuses the shared empty instance instead of allocating a new one.
			if (table.isEmpty()) {
				return PbIdentifierAndCommentTable.getEmptyInstance();
			}
			return new PbIdentifierAndCommentTable(ImmutableSortedMap.copyOfSorted(table));
		}

	}

	/**
	 * An empty {@code PbIdentifierAndCommentTable}.
	 */
	private static final PbIdentifierAndCommentTable EMPTY_INSTANCE = new PbIdentifierAndCommentTable(ImmutableSortedMap.of());

}
