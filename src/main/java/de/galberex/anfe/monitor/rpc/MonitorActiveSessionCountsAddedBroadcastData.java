/*
 * Holds one MonitorActiveSessionCountTable in a final field as the payload of the
 * active-session-counts-added broadcast. Instances are made only through Builder: newInstance
 * starts from the table given by getEmptyInstance, copyOf takes over an existing instance's table,
 * and restore reads a nested PbStore under the activeSessionCounts address. store writes the table
 * back under that same address, so restore reads exactly what store writes. The hash is computed
 * lazily and cached in a field that equals also consults as a shortcut.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.anfe.monitor.status.MonitorActiveSessionCountTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MonitorActiveSessionCountsAddedBroadcastData
{
	/**
	 * Built once from a fresh Builder, so it holds the table from getEmptyInstance;
	 * getDefaultInstance hands out this one shared object.
	 */
	private static final MonitorActiveSessionCountsAddedBroadcastData DEFAULT_INSTANCE;
	static
	{
		DEFAULT_INSTANCE = new MonitorActiveSessionCountsAddedBroadcastData(Builder.newInstance());
	}

	public static MonitorActiveSessionCountsAddedBroadcastData getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * A store without an activeSessionCounts entry still succeeds and keeps the builder's empty
	 * table; a null store is rejected inside Builder.restore.
	 */
	public static MonitorActiveSessionCountsAddedBroadcastData restore(PbStore store)
	{
		return Builder.restore(store).build();
	}






	/**
	 * Set only from the builder, whose setter rejects null; hashCode and equals dereference it
	 * without a null check.
	 */
	private final MonitorActiveSessionCountTable activeSessionCounts;

	private MonitorActiveSessionCountsAddedBroadcastData(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		this.activeSessionCounts = builder.activeSessionCounts;
	}

	public MonitorActiveSessionCountTable getActiveSessionCounts()
	{
		return this.activeSessionCounts;
	}






	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The table is nested as its own PbStore under the activeSessionCounts address, the same
		// address Builder.restore looks up.
		storeBuilder.setStore(Stores.ACTIVE_SESSION_COUNTS.getAddress(), this.activeSessionCounts.store());
		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}







	/**
	 * Cached hash where 0 means not yet computed, so a table whose combined hash comes out as 0 is
	 * recomputed on every call. The field is not volatile; int writes are atomic, so a race only
	 * makes two threads compute the same value.
	 */
	private int hash;

	@Override
	public int hashCode()
	{
		int result = this.hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			// Example: a table hash of 5 gives 31 * 1 + 5 = 36, which is then cached.
			result = prime * result + this.activeSessionCounts.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if ( !(obj instanceof MonitorActiveSessionCountsAddedBroadcastData))
		{
			return false;
		}
		final MonitorActiveSessionCountsAddedBroadcastData other = (MonitorActiveSessionCountsAddedBroadcastData)obj;
		// Shortcut: when both sides have already cached a hash and the two differ, the objects
		// cannot be equal, so the table comparison is skipped.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
		{
			return false;
		}
		if ( !this.activeSessionCounts.equals(other.activeSessionCounts))
		{
			return false;
		}
		return true;
	}










	@Override
	public String toString()
	{
		return store().toString();
	}






	/**
	 * Mutable counterpart of the data class; build copies the current table reference into a new
	 * instance, so later setter calls do not affect instances already built.
	 */
	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(MonitorActiveSessionCountsAddedBroadcastData source)
		{
			return new Builder(source);
		}

		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<PbStore> activeSessionCountsStore = store.getStore(Stores.ACTIVE_SESSION_COUNTS.getAddress());
			if (activeSessionCountsStore.isPresent())
			{
				builder.setActiveSessionCounts(MonitorActiveSessionCountTable.restore(activeSessionCountsStore.get()));
			}
			return builder;
		}




		private MonitorActiveSessionCountTable activeSessionCounts;

		private Builder()
		{
			this.activeSessionCounts = MonitorActiveSessionCountTable.getEmptyInstance();
		}

		private Builder(MonitorActiveSessionCountsAddedBroadcastData source)
		{
			PbArguments.checkNotNull(source, "source");
			this.activeSessionCounts = source.activeSessionCounts;
		}

		public MonitorActiveSessionCountTable getActiveSessionCounts()
		{
			return this.activeSessionCounts;
		}

		public Builder setActiveSessionCounts(MonitorActiveSessionCountTable activeSessionCounts)
		{
			PbArguments.checkNotNull(activeSessionCounts, "activeSessionCounts");
			this.activeSessionCounts = activeSessionCounts;
			return this;
		}

		public MonitorActiveSessionCountsAddedBroadcastData build()
		{
			return new MonitorActiveSessionCountsAddedBroadcastData(this);
		}

		public final PbStore store()
		{
			return build().store();
		}

		/**
		 * hashCode, equals and toString each build a fresh data object, so they follow the
		 * builder's current table and change after setActiveSessionCounts; a builder used as a
		 * hash key must not be modified.
		 */
		@Override
		public final int hashCode()
		{
			return build().hashCode();
		}

		@Override
		public final boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if ( !(obj instanceof Builder))
			{
				return false;
			}
			final Builder other = (Builder)obj;
			return build().equals(other.build());
		}

		@Override
		public final String toString()
		{
			return build().toString();
		}
	}




	/**
	 * Maps each nested-store field to its PbStoreAddress; the address string is the key shared by
	 * store and Builder.restore, so renaming it stops restore from finding entries written under
	 * the old name.
	 */
	private static enum Stores implements PbStoreField
	{
		ACTIVE_SESSION_COUNTS("activeSessionCounts");

		private final PbStoreAddress address;

		private Stores(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
}
