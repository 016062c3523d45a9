/*
 * Provides an options value that currently carries no settings. Both field enums have no
 * constants, the builder holds no state, store() produces an empty store, and restore only checks
 * that its store is not null. As a result, all instances are interchangeable: every computed hash
 * is 1, and equals returns true for any two instances. The builder answers hashCode, equals and
 * toString by building a fresh options object and asking it.
 */
package de.galberex.web_server.one_time_token;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class WebServerOneTimeTokenServiceOptions
{
	private static enum Values implements PbStoreField
	{
		/**
		 * No constants are declared, so this constructor never runs and there are no addresses.
		 */
		;
		
		
		private final PbStoreAddress address;
		
		
		private Values(final String address)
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
	
	
	private static enum Stores implements PbStoreField
	{
		;
		
		
		private final PbStoreAddress address;
		
		
		private Stores(final String address)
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
	
	
	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder copyOf(final WebServerOneTimeTokenServiceOptions source)
		{
			return new Builder(source);
		}
		
		/**
		 * The content of the store is ignored; only null is rejected, and a restored builder
		 * equals a new one.
		 */
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			
			return newInstance();
		}
		
		
		private Builder()
		{
		}
		
		/**
		 * Only the null check runs; there is nothing to copy.
		 */
		private Builder(final WebServerOneTimeTokenServiceOptions source)
		{
			PbArguments.checkNotNull(source, "source");
		}
		
		public WebServerOneTimeTokenServiceOptions build()
		{
			return new WebServerOneTimeTokenServiceOptions(this);
		}
		
		public PbStore store()
		{
			return build().store();
		}
		
		@Override
		public int hashCode()
		{
			// Each call builds a new options object, so builder hashing and equality follow the
			// built value.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj)
				return true;
			
			if (!(obj instanceof Builder))
				return false;
			
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}
		
		@Override
		public String toString()
		{
			return build().toString();
		}
		
	}
	
	
	public static WebServerOneTimeTokenServiceOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}
	
	public static WebServerOneTimeTokenServiceOptions restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}
	
	
	/**
	 * The default is built from an empty builder, so it equals every other instance.
	 */
	private static final WebServerOneTimeTokenServiceOptions DEFAULT_INSTANCE =
		new WebServerOneTimeTokenServiceOptions(Builder.newInstance());
	
	
	/**
	 * Zero means the hash has not been computed yet; hashCode stores the result here lazily.
	 */
	private int hash;
	
	
	private WebServerOneTimeTokenServiceOptions(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
	}
	
	public PbStore store()
	{
		final PbStore.Builder result = PbStore.Builder.newInstance();
		
		return result.build();
	}
	
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode()
	{
		int result = hash;
		// Trace: the first call sees hash 0, sets result to 1 and caches it. Every later call
		// returns the cached 1.
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			
			hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
			return true;
		
		if (!(obj instanceof WebServerOneTimeTokenServiceOptions))
			return false;
		
		final WebServerOneTimeTokenServiceOptions other = (WebServerOneTimeTokenServiceOptions) obj;
		// Both cached hashes can only be 1, so this test never rejects, and the method falls
		// through to true.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
			return false;
		
		return true;
	}
	
	@Override
	public String toString()
	{
		// The text is whatever the empty store renders as.
		return store().toString();
	}
	
}
