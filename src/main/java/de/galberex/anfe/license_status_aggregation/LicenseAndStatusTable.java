/*
 * Holds licence-and-status entries as an immutable map sorted by record name, with a mutable
 * Builder to assemble, copy or restore them. Builder.restore reads each sub-store through
 * LicenseAndStatus.restore, and store writes each entry back as an indexed sub-store, so the two
 * map onto each other. The table and its Builder answer the active and demo questions through the
 * same private static helpers, each running over the current values. Building with no entries
 * yields the one shared empty instance.
 */
package de.galberex.anfe.license_status_aggregation;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.lic.LicConstraint;
import de.galberex.xzwo.lic.licence.LicLicenceStatus;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * An immutable table of licences with status, sorted by record name. A name can occur only once,
 * because the key is taken from LicenseAndStatus.getName.
 */
public final class LicenseAndStatusTable
		extends
			PbBaseTreeTable<CsObjectRecordName, LicenseAndStatus, LicenseAndStatusTable.Builder, LicenseAndStatusTable> {
	public static final class Builder
			extends
				de.galberex.pb.tables.PbBaseTreeTable.Builder<CsObjectRecordName, LicenseAndStatus, LicenseAndStatusTable, Builder> {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(
				final Collection<LicenseAndStatus> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final LicenseAndStatusTable source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// Entries that cannot be restored are skipped
			for (final PbStore subStore : store.stores()) {
				final LicenseAndStatus e;

				try {
					e = LicenseAndStatus.restore(subStore);
				} catch (final PbRestorationException ex) {
					// LicenseAndStatus.restore throws when the name value or the licence sub-store
					// is missing. Such a sub-store is dropped, and the remaining entries are still
					// restored.
					continue;
				}

				builder.add(e);
			}

			return builder;
		}

		private Builder() {

		}

		private Builder(final Collection<LicenseAndStatus> collection) {
			super(collection);
		}

		private Builder(final LicenseAndStatusTable source) {
			super(source);
		}

		/**
		 * Checks the entries collected so far, before build, with the same rule as the built
		 * table.
		 */
		public boolean containsActiveLicence() {
			return LicenseAndStatusTable.containsActiveLicense(this.table
					.values());
		}

		public boolean containsDemoLicense() {
			return LicenseAndStatusTable.containsDemoLicense(this.table
					.values());
		}

		/**
		 * The record name is the map key, so entries are sorted by CsObjectRecordName. Two entries
		 * with the same name land on one key. A null value is rejected here.
		 */
		@Override
		protected CsObjectRecordName extractKey(final LicenseAndStatus value) {
			PbArguments.checkNotNull(value, "value");

			return value.getName();
		}

		@Override
		protected Builder copyOfImpl(
				final SortedMap<CsObjectRecordName, LicenseAndStatus> table) {
			// The sorted map is copied into an immutable one first, so later changes to the
			// argument do not reach the new Builder.
			return new Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		@Override
		protected LicenseAndStatusTable copyToTableImpl(
				final TreeMap<CsObjectRecordName, LicenseAndStatus> table) {
			PbArguments.checkNotNull(table, "table");

			// Every empty build returns the shared empty instance instead of a new object.
			if (table.isEmpty()) {
				return LicenseAndStatusTable.getEmptyInstance();
			}

			return new LicenseAndStatusTable(ImmutableSortedMap.copyOfSorted(table));
		}

		private Builder(
				final ImmutableSortedMap<CsObjectRecordName, LicenseAndStatus> source) {
			super(source);
		}
	}

	/**
	 * Created once when the class loads. copyToTableImpl returns it for every empty build, so all
	 * empty tables are this one object.
	 */
	private static final LicenseAndStatusTable EMPTY_INSTANCE = new LicenseAndStatusTable(
			ImmutableSortedMap.<CsObjectRecordName, LicenseAndStatus>of());

	public static LicenseAndStatusTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public LicenseAndStatusTable copyOf(
			final Collection<LicenseAndStatus> collection) {
		return Builder.copyOf(collection).build();
	}

	/**
	 * Unrestorable entries are skipped, so a store with no valid sub-stores gives a table with no
	 * entries rather than an exception.
	 */
	public static LicenseAndStatusTable restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Scans in key order and stops at the first match. An empty collection gives false.
	 */
	private static boolean containsActiveLicense(
			final Collection<LicenseAndStatus> collection) {
		for (final LicenseAndStatus e : collection) {
			// A missing status never counts as active. Only a present ACTIVE status makes this
			// true.
			if (e.getStatus().isPresent()
					&& (e.getStatus().get() == LicLicenceStatus.ACTIVE)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True as soon as any entry's licence config lists the TELRT_DEMO constraint. The status plays
	 * no part here, so an inactive demo licence still counts.
	 */
	private static boolean containsDemoLicense(
			final Collection<LicenseAndStatus> collection) {
		for (final LicenseAndStatus e : collection) {
			if (e.getLicence().getConstraints()
					.contains(LicConstraint.TELRT_DEMO)) {
				return true;
			}
		}

		return false;
	}

	private LicenseAndStatusTable(
			final ImmutableSortedMap<CsObjectRecordName, LicenseAndStatus> table) {
		super(table);
	}

	public boolean containsActiveLicense() {
		return containsActiveLicense(this.table.values());
	}

	public boolean containsDemoLicense() {
		return containsDemoLicense(this.table.values());
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;

		// Entries are written in key order, with indexes 0 to size minus 1. For example, 3
		// licences give addresses from fromIndex(0,3) to fromIndex(2,3).
		for (final LicenseAndStatus licenceInfo : this.table.values()) {
			// index++ hands out the current index and then advances it, so the first entry gets
			// index 0.
			storeBuilder.setStore(
					PbStoreAddress.fromIndex(index++, this.table.size()),
					licenceInfo.store());
		}

		return storeBuilder.build();
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected LicenseAndStatusTable copyOfImpl(
			final ImmutableSortedMap<CsObjectRecordName, LicenseAndStatus> table) {
		return new LicenseAndStatusTable(
				ImmutableSortedMap.copyOfSorted(table));
	}

	@Override
	protected Builder copyToBuilderImpl(
			final ImmutableSortedMap<CsObjectRecordName, LicenseAndStatus> table) {
		return new Builder(table);
	}
}
