/*
 * Holds a single success flag for the reset response and maps it to and from a PbStore as an
 * integer status under the address "result". Objects are made through the nested Builder, whose
 * flag starts as false, so the default instance and any restore from a store without "result" both
 * report failure. hashCode and equals compare only the flag, caching the hash as the other types
 * here do.
 */
package de.galberex.xzwo.anm_monitor.message_history;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Response of reseting the message history.
 */
public final class AnynodeMonitorResetMessageHistoryResponseData
{
	/**
	 * True only when the stored status was 0, or when set so through the builder.
	 */
	private final boolean succeeded;
	
	/**
	 * Built from a fresh builder, so succeeded is false and store writes a status of 1.
	 */
	private static final AnynodeMonitorResetMessageHistoryResponseData DEFAULT_INSTANCE = new AnynodeMonitorResetMessageHistoryResponseData(Builder.newInstance());
	
	public static AnynodeMonitorResetMessageHistoryResponseData getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Never fails on a missing entry: the builder default of false is kept.
	 */
	public static AnynodeMonitorResetMessageHistoryResponseData restore(PbStore store)
	{
		return Builder.restore(store).build();
	}
	
	private AnynodeMonitorResetMessageHistoryResponseData(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		
		this.succeeded = builder.succeeded;
	}
	
	public boolean isSucceeded()
	{
		return succeeded;
	}
	
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		// Written as an int under "result", matching restore: 0 for success, non-zero for failure.
		storeBuilder.setValueInt(Values.RESULT.getAddress(), succeeded ? 0 : 1);
		
		return storeBuilder.build();
	}
	
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}
	
	/**
	 * Lazily filled by hashCode; 0 means not yet computed.
	 */
	private int hash;
	
	@Override
	public int hashCode()
	{
		int result = hash;
		
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + Booleans.hashCode(succeeded);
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
		
		if (!(obj instanceof AnynodeMonitorResetMessageHistoryResponseData))
		{
			return false;
		}
		
		final AnynodeMonitorResetMessageHistoryResponseData other = (AnynodeMonitorResetMessageHistoryResponseData)obj;
		
		// Differing cached hashes settle inequality before the flag is compared; this is only
		// checked when both hashes are set.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
		{
			return false;
		}
		
		if (succeeded != other.succeeded)
		{
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString()
	{
		// The text is the store's text, so it shows the integer status rather than the boolean.
		return store().toString();
	}
	
	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder copyOf(AnynodeMonitorResetMessageHistoryResponseData source)
		{
			return new Builder(source);
		}
		
		/**
		 * The status is read as an int; for example 0 gives true, while 5 gives false and then
		 * stores back as 1, so a non-zero code does not survive a round trip.
		 */
		public static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = Builder.newInstance();
			
			final PbOptional<Integer> succeeded = store.getValueInt(Values.RESULT.getAddress());
			if (succeeded.isPresent())
			{
				builder.setSucceeded(succeeded.get() == 0);
			}
			
			return builder;
		}
		
		/**
		 * False until set, so a store lacking "result" restores as a failure.
		 */
		private boolean succeeded = false;
		
		private Builder()
		{
		}
		
		private Builder(AnynodeMonitorResetMessageHistoryResponseData source)
		{
			PbArguments.checkNotNull(source, "source");
			
			this.succeeded = source.succeeded;
		}
		
		public boolean isSucceeded()
		{
			return succeeded;
		}
		
		public Builder setSucceeded(boolean succeeded)
		{
			PbArguments.checkNotNull(succeeded, "succeeded");
			this.succeeded = succeeded;
			
			return this;
		}
		
		/**
		 * Copies the flag into a new immutable object; later setter calls on this builder do not
		 * affect it.
		 */
		public AnynodeMonitorResetMessageHistoryResponseData build()
		{
			return new AnynodeMonitorResetMessageHistoryResponseData(this);
		}
		
		public PbStore store()
		{
			return build().store();
		}
		
		/**
		 * hashCode, equals and toString build a fresh object each call, so builders compare by the
		 * flag they hold and the hash changes when the flag changes.
		 */
		@Override
		public int hashCode()
		{
			return build().hashCode();
		}
		
		@Override
		public boolean equals(Object obj)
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
			
			return build().equals(other.build());
		}
		
		@Override
		public String toString()
		{
			return build().toString();
		}
	}
	
	/**
	 * Address of the integer status entry; restore and store must use the same one.
	 */
	private static enum Values implements PbStoreField
	{
		RESULT("result");
		
		private final PbStoreAddress address;
		
		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}
}
