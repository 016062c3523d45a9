/*
 * Payload for the core-timezone-seconds-changed broadcast, carrying an optional integer offset in
 * seconds. The Builder starts with an empty value, copyOf takes over an existing instance's value,
 * and restore sets the value only when the store holds an int at the timezoneSeconds address.
 * store writes that int only when the value is present, so an empty value leaves no entry and
 * restore then keeps the builder's empty default. Equality and the cached hash both depend on the
 * PbOptional alone.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MonitorCoreTimezoneSecondsChangedBroadcastData
{
	private static final MonitorCoreTimezoneSecondsChangedBroadcastData DEFAULT_INSTANCE;
	static
	{
		DEFAULT_INSTANCE = new MonitorCoreTimezoneSecondsChangedBroadcastData(Builder.newInstance());
	}

	public static MonitorCoreTimezoneSecondsChangedBroadcastData getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static MonitorCoreTimezoneSecondsChangedBroadcastData restore(PbStore store)
	{
		return Builder.restore(store).build();
	}






	/**
	 * Empty means no offset was sent; that is distinct from an offset of 0, which is present and
	 * is written to the store.
	 */
	private final PbOptional<Integer> timezoneSeconds;

	private MonitorCoreTimezoneSecondsChangedBroadcastData(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		this.timezoneSeconds = builder.timezoneSeconds;
	}

	public PbOptional<Integer> getTimezoneSeconds()
	{
		return this.timezoneSeconds;
	}






	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Skipping the entry when empty is what lets restore tell no value apart from 0; writing 0
		// instead would turn an absent offset into a present zero.
		if (this.timezoneSeconds.isPresent())
		{
			storeBuilder.setValueInt(Values.TIMEZONE_SECONDS.getAddress(), this.timezoneSeconds.get().intValue());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}







	/**
	 * Cached like the other broadcast data: 0 means not computed yet, so a combined hash of 0 is
	 * recomputed on each call.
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
			// Example: if the optional's hash is 7, result is 31 * 1 + 7 = 38 and is kept for
			// later calls.
			result = prime * result + this.timezoneSeconds.hashCode();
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
		if ( !(obj instanceof MonitorCoreTimezoneSecondsChangedBroadcastData))
		{
			return false;
		}
		final MonitorCoreTimezoneSecondsChangedBroadcastData other = (MonitorCoreTimezoneSecondsChangedBroadcastData)obj;
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
		{
			return false;
		}
		if ( !this.timezoneSeconds.equals(other.timezoneSeconds))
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

		public static Builder copyOf(MonitorCoreTimezoneSecondsChangedBroadcastData source)
		{
			return new Builder(source);
		}

		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// The optional read from the store is passed on as-is when present; when absent, the
			// builder keeps its own empty default.
			final PbOptional<Integer> timezoneSeconds = store.getValueInt(Values.TIMEZONE_SECONDS.getAddress());
			if (timezoneSeconds.isPresent())
			{
				builder.setTimezoneSeconds(timezoneSeconds);
			}
			return builder;
		}




		private PbOptional<Integer> timezoneSeconds;

		private Builder()
		{
			this.timezoneSeconds = PbOptional.empty();
		}

		private Builder(MonitorCoreTimezoneSecondsChangedBroadcastData source)
		{
			PbArguments.checkNotNull(source, "source");
			this.timezoneSeconds = source.timezoneSeconds;
		}

		public PbOptional<Integer> getTimezoneSeconds()
		{
			return this.timezoneSeconds;
		}

		/**
		 * Passing an empty PbOptional clears a value set earlier; null itself is rejected.
		 */
		public Builder setTimezoneSeconds(PbOptional<Integer> timezoneSeconds)
		{
			PbArguments.checkNotNull(timezoneSeconds, "timezoneSeconds");
			this.timezoneSeconds = timezoneSeconds;
			return this;
		}

		/**
		 * Both non-optional overloads end up wrapping an Integer through PbOptional.of; the int
		 * overload boxes with Integer.valueOf first, so setTimezoneSeconds(3600) stores the same
		 * kind of value as the boxed call.
		 */
		public Builder setTimezoneSeconds(Integer timezoneSeconds)
		{
			return setTimezoneSeconds(PbOptional.of(timezoneSeconds));
		}

		public Builder setTimezoneSeconds(int timezoneSeconds)
		{
			return setTimezoneSeconds(PbOptional.of(Integer.valueOf(timezoneSeconds)));
		}


		public MonitorCoreTimezoneSecondsChangedBroadcastData build()
		{
			return new MonitorCoreTimezoneSecondsChangedBroadcastData(this);
		}

		public final PbStore store()
		{
			return build().store();
		}

		/**
		 * Each call builds a new instance, so the result follows the current optional and is never
		 * cached on the builder.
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
	 * The address string is the key that store writes and Builder.restore reads for the int value.
	 */
	private static enum Values implements PbStoreField
	{
		TIMEZONE_SECONDS("timezoneSeconds");

		private final PbStoreAddress address;

		private Values(String address)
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
