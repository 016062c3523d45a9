/*
 * Payload for the active-sessions-changed broadcast that carries no fields, so the arrival of the
 * event is the whole message. store always produces an empty PbStore, restore ignores the store's
 * contents apart from rejecting null, and the Builder offers the same newInstance, copyOf, restore
 * and build entry points as the field-carrying broadcast data classes.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

public final class MonitorActiveSessionsChangedBroadcastData
{
	private static final MonitorActiveSessionsChangedBroadcastData DEFAULT_INSTANCE;
	static
	{
		DEFAULT_INSTANCE = new MonitorActiveSessionsChangedBroadcastData(Builder.newInstance());
	}

	public static MonitorActiveSessionsChangedBroadcastData getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Any store content is ignored, so every restored instance equals the default instance.
	 */
	public static MonitorActiveSessionsChangedBroadcastData restore(PbStore store)
	{
		return Builder.restore(store).build();
	}






	private MonitorActiveSessionsChangedBroadcastData(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
	}






	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}







	/**
	 * Cached hash; with no fields it is set to 1 on first use and stays 1.
	 */
	private int hash;

	@Override
	public int hashCode()
	{
		int result = this.hash;
		if (result == 0)
		{
			result = 1;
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
		if ( !(obj instanceof MonitorActiveSessionsChangedBroadcastData))
		{
			return false;
		}
		final MonitorActiveSessionsChangedBroadcastData other = (MonitorActiveSessionsChangedBroadcastData)obj;
		// Both cached hashes can only be 1, so this never rejects, and any two instances compare
		// equal, matching hashCode returning 1 for all of them.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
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






	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(MonitorActiveSessionsChangedBroadcastData source)
		{
			return new Builder(source);
		}

		/**
		 * Only the null check happens here; no entry of the store is read.
		 */
		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			return builder;
		}




		private Builder()
		{
		}

		private Builder(MonitorActiveSessionsChangedBroadcastData source)
		{
			PbArguments.checkNotNull(source, "source");
		}


		public MonitorActiveSessionsChangedBroadcastData build()
		{
			return new MonitorActiveSessionsChangedBroadcastData(this);
		}

		public final PbStore store()
		{
			return build().store();
		}

		/**
		 * Each call builds a new instance, so the result is always 1 and any two builders compare
		 * equal.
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




}
