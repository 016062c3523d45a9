/*
 * Immutable sorted table of fingerprinted certificates, keyed by each certificate's fingerprint
 * buffer and built on the shared tree-table base. The builder derives every key from the value, so
 * certificates with equal fingerprints share one slot. store writes the entries as elements of an
 * array store, and restore reads those elements back, skipping any that fail to restore. An empty
 * result is always the one shared empty instance.
 */
package de.galberex.xzwo.cry;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;
import de.galberex.cry.CryFingerprintedX509Certificate;

public final class CryFingerprintedX509CertificateTable
      extends PbBaseTreeTable<PbBuffer, CryFingerprintedX509Certificate, CryFingerprintedX509CertificateTable.Builder, CryFingerprintedX509CertificateTable> {
	
	private static final CryFingerprintedX509CertificateTable EMPTY_INSTANCE = new CryFingerprintedX509CertificateTable(ImmutableSortedMap.of());
	
	public static CryFingerprintedX509CertificateTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static CryFingerprintedX509CertificateTable copyOf(final Collection<CryFingerprintedX509Certificate> collection) {
		return Builder.copyOf(collection).build();
	}
	
	public static CryFingerprintedX509CertificateTable restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	public static final class Builder extends PbBaseTreeTable.Builder<PbBuffer, CryFingerprintedX509Certificate, CryFingerprintedX509CertificateTable, Builder> {
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder copyOf(final Collection<CryFingerprintedX509Certificate> collection) {
			return new Builder(collection);
		}
		
		public static Builder copyOf(final CryFingerprintedX509CertificateTable source) {
			return new Builder(source);
		}
		
		/**
		 * Each sub-store is restored on its own. One that throws a restoration error is skipped
		 * rather than aborting, so a partly damaged store yields a smaller table instead of an
		 * exception.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = Builder.newInstance();
			
			for (final PbStore subStore : store.stores()) {
				final CryFingerprintedX509Certificate entry;
				
				try {
					entry = CryFingerprintedX509Certificate.restore(subStore);
				} catch (PbRestorationException e) {
					continue;
				}
				
				builder.add(entry);
			}
			
			return builder;
		}
		
		private Builder() {
		}
		
		private Builder(final Collection<CryFingerprintedX509Certificate> collection) {
			super(collection);
		}
		
		private Builder(final CryFingerprintedX509CertificateTable source) {
			super(source);
		}
		
		private Builder(final ImmutableSortedMap<PbBuffer, CryFingerprintedX509Certificate> source) {
			super(source);
		}
		
		@Override
		protected PbBuffer extractKey(final CryFingerprintedX509Certificate value) {
			PbArguments.checkNotNull(value, "value");
			
			return value.getFingerprint();
		}
		
		@Override
		protected Builder copyOfImpl(final SortedMap<PbBuffer, CryFingerprintedX509Certificate> table) {
			// copyOfSorted keeps the source map's ordering when it takes the immutable snapshot.
			return new Builder(ImmutableSortedMap.copyOfSorted(table));
		}
		
		@Override
		protected CryFingerprintedX509CertificateTable copyToTableImpl(final TreeMap<PbBuffer, CryFingerprintedX509Certificate> table) {
			PbArguments.checkNotNull(table, "table");
			// An empty map maps to the shared empty instance instead of a new table each time.
			if (table.isEmpty()) return CryFingerprintedX509CertificateTable.getEmptyInstance();
			
			return new CryFingerprintedX509CertificateTable(ImmutableSortedMap.copyOfSorted(table));
		}
	}
	
	private CryFingerprintedX509CertificateTable(final ImmutableSortedMap<PbBuffer, CryFingerprintedX509Certificate> table) {
		super(table);
	}
	
	public PbStore store() {
		// Entries are appended as unnamed array elements in ascending key order. These are the
		// same sub-stores that restore iterates over.
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		
		for (final CryFingerprintedX509Certificate entry : table.values()) {
			storeBuilder.appendStore(entry.store());
		}
		
		return storeBuilder.build();
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	@Override
	protected CryFingerprintedX509CertificateTable copyOfImpl(final ImmutableSortedMap<PbBuffer, CryFingerprintedX509Certificate> table) {
		return new CryFingerprintedX509CertificateTable(table);
	}
	
	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedMap<PbBuffer, CryFingerprintedX509Certificate> table) {
		return new Builder(table);
	}
}
