package de.galberex.xzwo.lic.licence;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A {@code LicSequenceTable} is a sorted list of
 * {@link LicSequence}s.
 */
public final class LicSequenceTable
		extends
		PbBaseTreeTable<String, LicSequence, LicSequenceTable.Builder, LicSequenceTable> {

	/** Empty instance of {@code LicSequenceTable}. */
	private static final LicSequenceTable EMPTY_INSTANCE = new LicSequenceTable(
			ImmutableSortedMap.<String, LicSequence> of() );

	/** Returns empty instance of {@code LicSequenceTable}. */
	public static LicSequenceTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Returns a {@code LicSequenceTable} copied from the given sequences.
	 *
	 * @param sequences
	 *        may be empty
	 */
	public LicSequenceTable copyOf(final Collection<LicSequence> sequences) {
		// Duplicate identifiers collapse into one entry per identifier in the resulting table.
		return Builder.copyOf( sequences ).build();
	}

	/** Restores a {@code LicSequenceTable} from its store representation. */
	public static LicSequenceTable restore(final PbStore store) {
		return Builder.restore( store ).build();
	}

	/**
	 * Constructs a {@code LicSequenceTable} from an {@code ImmutableSortedMap}.
	 *
	 * @param table
	 *        an {@code ImmutableSortedMap} that is gifted to this instance
	 */
	private LicSequenceTable(final ImmutableSortedMap<String, LicSequence> table) {
		super( table );
	}

	/** Returns store representation of this {@code LicSequenceTable}. */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Sequences are stored under indices in key order, so the store addresses follow the
		// identifier order, not the order they were added.
		int index = 0;
		for( final LicSequence sequence : table.values() ) {
			// The table size is passed with each index, so the addresses depend on the total
			// count.
			storeBuilder.setStore( PbStoreAddress.fromIndex( index++, table
					.size() ), sequence.store() );
		}

		return storeBuilder.build();
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Returns a {@code LicSequenceTable} retrofitted from the given
	 * {@code ImmutableSortedMap}.
	 *
	 * @param table
	 *        an {@code ImmutableSortedMap} that is immutable and shared
	 *        between this and the returned instance
	 */
	@Override
	protected LicSequenceTable copyOfImpl(
			final ImmutableSortedMap<String, LicSequence> table) {
		return new LicSequenceTable( table );
	}

	/**
	 * Returns a builder copied from an {@code ImmutableSortedMap} of
	 * {@code LicSequence}s.
	 *
	 * @param table
	 *        an {@code ImmutableSortedMap} that is immutable and shared
	 *        between this instance and the returned builder
	 */
	@Override
	protected Builder copyToBuilderImpl(
			final ImmutableSortedMap<String, LicSequence> table) {
		return new Builder( table );
	}

	public final static class Builder
			extends
			PbBaseTreeTable.Builder<String, LicSequence, LicSequenceTable, LicSequenceTable.Builder> {

		/** Returns a new {@code Builder} instance. */
		public static Builder newInstance() {
			return new Builder();
		}

		/** Returns a {@code Builder} copied from a collection of sequences. */
		public static Builder copyOf(final Collection<LicSequence> sequences) {
			return new Builder( sequences );
		}

		/** Returns a {@code Builder} copied from a table of sequences. */
		public static Builder copyOf(final LicSequenceTable sequences) {
			return new Builder( sequences );
		}

		/** Restores a {@code Builder} from its store representation. */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull( store, "store" );

			final Builder builder = newInstance();

			// Only nested stores are read; their addresses are ignored and keys come from the
			// identifiers again.
			for( final PbStore sequenceStore : store.stores() ) {
				try {
					// A sequence that cannot be restored is dropped, so the restored table may
					// hold fewer entries than the store.
					builder.add( LicSequence.restore( sequenceStore ) );
				} catch( final PbRestorationException e ) {
					// A sequence that cannot be restored is skipped.
				}
			}

			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(final Collection<LicSequence> collection) {
			super( collection );
		}

		private Builder(final LicSequenceTable table) {
			super( table );
		}

		private Builder(final ImmutableSortedMap<String, LicSequence> table) {
			super( table );
		}

		/** Returns the identifier of the given sequence as its key. */
		@Override
		protected String extractKey(final LicSequence value) {
			PbArguments.checkNotNull( value, "value" );

			// Each sequence is keyed by its identifier, so two sequences with the same identifier
			// cannot both be in a table.
			return value.getIdentifier();
		}

		@Override
		protected Builder copyOfImpl(final SortedMap<String, LicSequence> table) {
			return new Builder( ImmutableSortedMap.copyOfSorted( table ) );
		}

		@Override
		protected LicSequenceTable copyToTableImpl(
				final TreeMap<String, LicSequence> table) {
			PbArguments.checkNotNull( table, "table" );

			if( table.isEmpty() ) {
				// An empty builder yields the shared empty instance.
				return LicSequenceTable.getEmptyInstance();
			}

			return new LicSequenceTable( ImmutableSortedMap.copyOfSorted( table ) );
		}

	}

}
