/*
 * Keeps SMTP header options in an immutable map sorted and keyed by header name. The key is taken
 * from each option's getName through extractKey. store() writes every option as a sub-store at an
 * index address in key order, and restore rebuilds a builder from those sub-stores. A builder that
 * ends up empty yields the shared empty instance.
 */
package de.galberex.xzwo.smtp.message;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class SmtpHeaderTable extends PbBaseTreeTable<String, SmtpHeaderOptions, SmtpHeaderTable.Builder, SmtpHeaderTable> {

	private static final SmtpHeaderTable EMPTY_INSTANCE = new SmtpHeaderTable(ImmutableSortedMap.<String, SmtpHeaderOptions>of());

	public static SmtpHeaderTable getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Builds a new table from the collection alone; the entries of the table it is called on play
	 * no part.
	 */
	public SmtpHeaderTable copyOf(final Collection<SmtpHeaderOptions> collection) {
		return Builder.copyOf(collection).build();
	}

	public static SmtpHeaderTable restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private SmtpHeaderTable(final ImmutableSortedMap<String, SmtpHeaderOptions> table) {
		super(table);
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The index follows table.values(), which is sorted by name. For headers "To" and "From",
		// "From" gets index 0 and "To" gets index 1.
		int index = 0;
		for (final SmtpHeaderOptions config : table.values()) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, table.size()), config.store());
		}

		return storeBuilder.build();
	}

	@Override
	public String toString() {
		return store().toString();
	}

	@Override
	protected SmtpHeaderTable copyOfImpl(final ImmutableSortedMap<String, SmtpHeaderOptions> table) {
		return new SmtpHeaderTable(table);
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedMap<String, SmtpHeaderOptions> table) {
		return new Builder(table);
	}

	public static final class Builder extends PbBaseTreeTable.Builder<String, SmtpHeaderOptions, SmtpHeaderTable, Builder> {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final Collection<SmtpHeaderOptions> collection) {
			return new Builder(collection);
		}

		public static Builder copyOf(final SmtpHeaderTable source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			// Each restored option is placed by its name, so the order of the sub-stores does not
			// change the resulting sorted table.
			for (final PbStore subStore : store.stores()) {
				builder.add(SmtpHeaderOptions.restore(subStore));
			}
			return builder;
		}

		private Builder() {
			super();
		}

		private Builder(final Collection<SmtpHeaderOptions> collection) {
			super(collection);
		}

		private Builder(final SmtpHeaderTable source) {
			super(source);
		}

		private Builder(final ImmutableSortedMap<String, SmtpHeaderOptions> source) {
			super(source);
		}

		@Override
		protected String extractKey(final SmtpHeaderOptions value) {
			// The header name is the map key; an option built without a name is keyed under "".
			PbArguments.checkNotNull(value, "value");
			return value.getName();
		}

		@Override
		protected Builder copyOfImpl(final SortedMap<String, SmtpHeaderOptions> table) {
			// copyOfSorted takes the entries in the given map's order.
			return new Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		@Override
		protected SmtpHeaderTable copyToTableImpl(final TreeMap<String, SmtpHeaderOptions> table) {
			PbArguments.checkNotNull(table, "table");
			// Returning the shared instance means every empty table built this way is the same
			// object as getEmptyInstance().
			if (table.isEmpty()) {
				return SmtpHeaderTable.getEmptyInstance();
			}
			return new SmtpHeaderTable(ImmutableSortedMap.copyOfSorted(table));
		}

	}
}
