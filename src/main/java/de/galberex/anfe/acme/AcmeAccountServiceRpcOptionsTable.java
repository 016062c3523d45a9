/*
 * Holds an immutable, identifier-keyed table of RPC account option records and converts it to and
 * from PbStore form and account option tables. Tables are built through the nested Builder, which
 * keys every record by its own identifier and returns the shared empty instance when nothing was
 * added. The store, restore, toString and applyTo methods all iterate the records. applyTo merges
 * each record onto the matching account of an existing table.
 */
package de.galberex.anfe.acme;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.collect.ImmutableSortedMap;

import de.galberex.acme.account.AcmeAccountServiceOptions;
import de.galberex.acme.account.AcmeAccountServiceOptionsTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.tables.PbBaseTreeTable;

import java.util.Collection;
import java.util.SortedMap;
import java.util.TreeMap;

public final class AcmeAccountServiceRpcOptionsTable
		extends
		PbBaseTreeTable<PbIdentifier, AcmeAccountServiceRpcOptions, AcmeAccountServiceRpcOptionsTable.Builder, AcmeAccountServiceRpcOptionsTable>
		implements PbToStoreConvertible
{

	public static final class Builder extends
			PbBaseTreeTable.Builder<PbIdentifier, AcmeAccountServiceRpcOptions, AcmeAccountServiceRpcOptionsTable, Builder>
	{

		public static Builder newInstance()
		{
			return new Builder();
		}

		@GwtIncompatible
		public static Builder fromAcmeAccountServiceOptionsTable(final AcmeAccountServiceOptionsTable accounts)
		{
			final Builder builder = Builder.newInstance();
			// Each account is converted one by one into an RPC record and keyed by that record's
			// identifier.
			for (final AcmeAccountServiceOptions account : accounts)
				builder.add(AcmeAccountServiceRpcOptions.fromAcmeAccountServiceOptions(account));
			return builder;
		}

		public static Builder copyOf(final Collection<AcmeAccountServiceRpcOptions> collection)
		{
			return new Builder(collection);
		}

		public static Builder copyOf(final AcmeAccountServiceRpcOptionsTable source)
		{
			return new Builder(source);
		}

		public static Builder restore(final PbStore store, final PbRestoreOptions options)
		{
			// A null store is rejected before any sub-store is read.
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			// Each sub-store is restored on its own. A store with three entries of which one fails
			// restoration yields a builder with two records.
			for (final PbStore subStore : store.stores())
				try
				{
					final AcmeAccountServiceRpcOptions record = AcmeAccountServiceRpcOptions.restore(subStore, options);
					builder.add(record);
				}
				catch (final PbRestorationException e)
				{
					/* records that cannot be restored are skipped */
				}
			return builder;
		}

		private Builder()
		{
			super();
		}

		private Builder(final Collection<AcmeAccountServiceRpcOptions> collection)
		{
			super(collection);
		}

		private Builder(final AcmeAccountServiceRpcOptionsTable source)
		{
			super(source);
		}

		private Builder(final ImmutableSortedMap<PbIdentifier, AcmeAccountServiceRpcOptions> source)
		{
			super(source);
		}

		@Override
		protected PbIdentifier extractKey(final AcmeAccountServiceRpcOptions value)
		{
			// The record's identifier is the sort key, so a null record cannot be keyed and is
			// rejected here.
			PbArguments.checkNotNull(value, "value");
			return value.getIdentifier();
		}

		@Override
		protected Builder copyOfImpl(final SortedMap<PbIdentifier, AcmeAccountServiceRpcOptions> table)
		{
			// The sorted map is copied into an immutable one, so later edits to the passed map do
			// not reach the new builder.
			return new Builder(ImmutableSortedMap.copyOfSorted(table));
		}

		@Override
		protected AcmeAccountServiceRpcOptionsTable copyToTableImpl(
				final TreeMap<PbIdentifier, AcmeAccountServiceRpcOptions> table)
		{
			PbArguments.checkNotNull(table, "table");
			// An empty result always returns the shared EMPTY_INSTANCE, so every empty table built
			// here is the same object.
			if (table.isEmpty())
				return getEmptyInstance();
			return new AcmeAccountServiceRpcOptionsTable(ImmutableSortedMap.copyOfSorted(table));
		}
	}

	/**
	 * Singleton that backs getEmptyInstance and every empty build.
	 */
	private static final AcmeAccountServiceRpcOptionsTable EMPTY_INSTANCE = new AcmeAccountServiceRpcOptionsTable(
			ImmutableSortedMap.<PbIdentifier, AcmeAccountServiceRpcOptions> of());

	public static AcmeAccountServiceRpcOptionsTable getEmptyInstance()
	{
		return EMPTY_INSTANCE;
	}

	public static AcmeAccountServiceRpcOptionsTable copyOf(final Collection<AcmeAccountServiceRpcOptions> collection)
	{
		return Builder.copyOf(collection).build();
	}

	public static AcmeAccountServiceRpcOptionsTable restore(final PbStore store, final PbRestoreOptions options)
	{
		return Builder.restore(store, options).build();
	}

	@GwtIncompatible
	public static AcmeAccountServiceRpcOptionsTable fromAcmeAccountServiceOptionsTable(
			final AcmeAccountServiceOptionsTable accounts)
	{
		return Builder.fromAcmeAccountServiceOptionsTable(accounts).build();
	}

	private AcmeAccountServiceRpcOptionsTable(final ImmutableSortedMap<PbIdentifier, AcmeAccountServiceRpcOptions> table)
	{
		super(table);
	}

	@Override
	public PbStore store(final PbStoreOptions options)
	{
		// The result is an array store with one sub-store per record, in the table's iteration
		// order. This is the shape that restore walks through store.stores().
		final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
		for (final AcmeAccountServiceRpcOptions record : table.values())
			storeBuilder.appendStore(record.store(options));
		return storeBuilder.build();
	}

	@GwtIncompatible
	public AcmeAccountServiceOptionsTable applyTo(final AcmeAccountServiceOptionsTable oldAccounts)
	{
		PbArguments.checkNotNull(oldAccounts, "oldAccounts");
		final AcmeAccountServiceOptionsTable.Builder newAccountsBuilder = AcmeAccountServiceOptionsTable.Builder.newInstance();
		// The result holds only identifiers present in this table. Old accounts with no matching
		// record here are not carried over.
		for (final AcmeAccountServiceRpcOptions newAccount : this)
		{
			final PbOptional<AcmeAccountServiceOptions> oldAccount = oldAccounts.get(newAccount.getIdentifier());
			// If no old account has this identifier, the record is applied to a freshly built
			// default account with that identifier. So a new identifier becomes an account that
			// holds only what the record sets.
			newAccountsBuilder.add(newAccount.applyTo(oldAccount.orElse(AcmeAccountServiceOptions.Builder.newInstance(newAccount.getIdentifier()).build())));
		}
		return newAccountsBuilder.build();
	}

	@Override
	public String toString()
	{
		// Renders the table through the same store path, using the dedicated to-string store
		// options.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	@Override
	protected AcmeAccountServiceRpcOptionsTable copyOfImpl(
			final ImmutableSortedMap<PbIdentifier, AcmeAccountServiceRpcOptions> table)
	{
		// Used by the base table to wrap an already immutable map in a new table instance.
		return new AcmeAccountServiceRpcOptionsTable(table);
	}

	@Override
	protected Builder copyToBuilderImpl(final ImmutableSortedMap<PbIdentifier, AcmeAccountServiceRpcOptions> table)
	{
		// Lets the base table open a builder that starts from this table's current contents.
		return new Builder(table);
	}
}
