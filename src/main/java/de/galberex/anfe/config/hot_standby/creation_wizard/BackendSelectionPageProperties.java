/*
 * Wraps a table of backend UI information for a wizard page and persists it as one nested store
 * under a single key. store() always writes that nested store, and the static restore method reads
 * it back through the Builder. When the key is missing, the builder keeps the empty table it
 * starts with. A Builder is compared, hashed and printed by building an immutable instance each
 * time, and that instance computes its hash lazily and caches it.
 */
package de.galberex.anfe.config.hot_standby.creation_wizard;

import de.galberex.anfe.backend.ui.BackendUiInfoTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * @model
 * @immutable
 */
public final class BackendSelectionPageProperties
{
	/**
	 * Never null; both builder constructors and the setter supply a null-checked or non-null
	 * table.
	 */
	private final BackendUiInfoTable backendInfos;

	public BackendUiInfoTable
	getBackendInfos()
	{
		return backendInfos;
	}

	public static BackendSelectionPageProperties
	restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	public PbStore
	store()
	{
		final PbStore.Builder result = PbStore.Builder.newInstance();

		// The table is written even when empty, so every stored instance has a backendInfos entry.
		result.setValue(
		    Stores.BACKEND_INFOS.getAddress(),
		    backendInfos.store());

		return result.build();
	}

	@Override
	public String
	toString()
	{
		return store().toString();
	}

	//
	// builder
	//

	public Builder
	newBuilder()
	{
		return Builder.copyOf(this);
	}

	public static final class Builder
	{
		public static Builder
		newInstance()
		{
			return new Builder();
		}

		public static Builder
		copyOf(final BackendSelectionPageProperties source)
		{
			return new Builder(source);
		}

		public static Builder
		restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			final Builder builder = Builder.newInstance();

			final PbOptional<PbStore> backendInfosStore =
			    store.getStore(
			        Stores.BACKEND_INFOS.getAddress());

			// A missing sub-store is not an error; the table stays at the empty instance set by
			// the builder constructor.
			if (backendInfosStore.isPresent())
			{
				builder.setBackendInfos(BackendUiInfoTable.restore(backendInfosStore.get()));
			}

			return builder;
		}

		//
		// impl
		//

		private BackendUiInfoTable backendInfos;

		private Builder()
		{
			// Starting from the empty table keeps store() free of null checks, because it calls
			// backendInfos.store() unconditionally.
			this.backendInfos = BackendUiInfoTable.getEmptyInstance();
		}

		private Builder(final BackendSelectionPageProperties source)
		{
			PbArguments.checkNotNull(source, "source");

			// The table reference is shared with the source rather than copied.
			this.backendInfos = source.backendInfos;
		}

		public BackendUiInfoTable
		getBackendInfos()
		{
			return backendInfos;
		}

		public Builder
		setBackendInfos(final BackendUiInfoTable backendInfos)
		{
			PbArguments.checkNotNull(backendInfos, "backendInfos");

			this.backendInfos = backendInfos;

			return this;
		}

		public BackendSelectionPageProperties
		build()
		{
			return new BackendSelectionPageProperties(this);
		}

		public PbStore
		store()
		{
			return this.build().store();
		}

		@Override
		public int
		hashCode()
		{
			// The hash comes from a freshly built instance, so it tracks whatever table is
			// currently set on this builder.
			return this.build().hashCode();
		}

		@Override
		public boolean
		equals(final Object obj)
		{
			if (this == obj)
			{
				return true;
			}

			if (!(obj instanceof Builder))
			{
				return false;
			}

			final Builder other = (Builder)obj;

			return this.build().equals(other.build());
		}

		@Override
		public String
		toString()
		{
			return this.build().toString();
		}
	}

	//
	// impl
	//

	private enum Stores implements PbStoreField
	{
		/**
		 * The key for the nested table's store; renaming it leaves older stores restoring to the
		 * empty table.
		 */
		BACKEND_INFOS("backendInfos");

		//
		// interface
		//

		@Override
		public PbStoreAddress
		getAddress()
		{
			return address;
		}

		//
		// impl
		//

		private Stores(final String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;
	}

	private BackendSelectionPageProperties(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		backendInfos = builder.backendInfos;
	}

	private static final BackendSelectionPageProperties DEFAULT_INSTANCE =
	    new BackendSelectionPageProperties(Builder.newInstance());

	public static BackendSelectionPageProperties
	getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	//
	// object
	//

	@Override
	public int
	hashCode()
	{
		int result = hash;

		if (result == 0)
		{
			result = 1;

			final int prime = 31;

			// With table hash t the result is 31 + t; a result of 0 is not cached and is
			// recomputed on later calls.
			result = prime * result + backendInfos.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean
	equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (!(obj instanceof BackendSelectionPageProperties))
		{
			return false;
		}

		final BackendSelectionPageProperties other = (BackendSelectionPageProperties)obj;

		// Differing cached hashes prove inequality, so the table comparison runs only when a hash
		// is uncached or the two hashes match.
		if ((hash != 0) &&
		    (other.hash != 0) &&
		    (hash != other.hash))
		{
			return false;
		}

		if (!(backendInfos.equals(other.backendInfos)))
		{
			return false;
		}

		return true;
	}

	private int hash;
}
