package de.galberex.anfe.file_download;

import de.galberex.base.Arguments;
import de.galberex.base.Duration;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

public final class IdBasedFileDownloadConnectionOptions
{
	private static final IdBasedFileDownloadConnectionOptions DEFAULT_INSTANCE = new IdBasedFileDownloadConnectionOptions(Builder.newInstance());
	
	/* getDefaultInstance */
	
	public static IdBasedFileDownloadConnectionOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/* restore */
	
	public static IdBasedFileDownloadConnectionOptions restore(final Store store)
	{
		return Builder.restore(store).build();
	}
	
	/* store stuff */
	
	private static enum Values implements StoreField
	{
		EXPIRATION_TIMEOUT_SECONDS("expirationTimeoutSeconds");
		
		private final StoreAddress address;
		
		Values(final String address)
		{
			Arguments.checkNotNull(address, "address");
			
			this.address = StoreAddress.newInstance(address);
		}
		
		@Override
		public StoreAddress getAddress()
		{
			return address;
		}
	}
	
	/* Builder */
	
	public static final class Builder
	{
		/* Builder stuff */
		
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder copyOf(final IdBasedFileDownloadConnectionOptions source)
		{
			return new Builder(source);
		}
		
		public static Builder restore(final Store store)
		{
			Arguments.checkNotNull(store, "store");
			
			final Builder builder = Builder.newInstance();
			
			// Duration.fromInt yields empty when the stored value cannot be used; then the default
			// of 10 seconds stays in place.
			final Optional<Duration> expirationTimeoutSeconds = Duration.fromInt(store.getValueInt(Values.EXPIRATION_TIMEOUT_SECONDS.getAddress()));
			
			if (expirationTimeoutSeconds.isPresent())
			{
				builder.setExpirationTimeoutSeconds(expirationTimeoutSeconds.get());
			}
			
			return builder;
		}
		
		/* Builder data */
		
		private Duration expirationTimeoutSeconds = Duration.valueOf(10);
		
		/* Builder methods */
		
		private Builder()
		{
		}
		
		private Builder(final IdBasedFileDownloadConnectionOptions source)
		{
			Arguments.checkNotNull(source, "source");
			
			expirationTimeoutSeconds = source.expirationTimeoutSeconds;
		}
		
		/* expirationTimeoutSeconds */
		
		public Duration getExpirationTimeoutSeconds()
		{
			return expirationTimeoutSeconds;
		}
		
		public Builder setExpirationTimeoutSeconds(final Duration expirationTimeoutSeconds)
		{
			Arguments.checkNotNull(expirationTimeoutSeconds, "expirationTimeoutSeconds");
			
			this.expirationTimeoutSeconds = expirationTimeoutSeconds;
			
			return this;
		}
		
		public Builder setExpirationTimeoutSeconds(final int expirationTimeoutSeconds)
		{
			return setExpirationTimeoutSeconds(Duration.valueOf(expirationTimeoutSeconds));
		}
		
		/* Create */
		
		public IdBasedFileDownloadConnectionOptions build()
		{
			return new IdBasedFileDownloadConnectionOptions(this);
		}
		
		/* store */
		
		public Store store()
		{
			return build().store();
		}
		
		/* Object */
		
		@Override
		public int hashCode()
		{
			// Builder equality and hash go through a built options object, so a builder equals
			// another whose built options are equal.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			
			if (!(obj instanceof Builder))
			{
				return false;
			}
			
			final Builder other = (Builder) obj;
			
			return build().equals(other.build());
		}
		
		@Override
		public String toString()
		{
			return build().toString();
		}
	}

	/* IdBasedFileDownloadConnectionOptions data */
	
	private final Duration expirationTimeoutSeconds;

	private int hash;

	/* IdBasedFileDownloadConnectionOptions methods */

	private IdBasedFileDownloadConnectionOptions(final Builder builder)
	{
		Arguments.checkNotNull(builder, "builder");

		expirationTimeoutSeconds = builder.expirationTimeoutSeconds;
	}

	public Duration getExpirationTimeoutSeconds()
	{
		return expirationTimeoutSeconds;
	}

	/* store */

	public Store store()
	{
		final Store.Builder storeBuilder = Store.Builder.newInstance();

		// Stored as a long in the store, but restore reads the value back through getValueInt.
		storeBuilder.setValueLong(Values.EXPIRATION_TIMEOUT_SECONDS.getAddress(), expirationTimeoutSeconds.intValue());

		return storeBuilder.build();
	}

	/* Builder */

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	/* Object */

	@Override
	public int hashCode()
	{
		int result = hash;

		// A computed hash of zero is recomputed on every call, since zero also means not cached
		// yet.
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + expirationTimeoutSeconds.hashCode();

			hash = result;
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

		if (!(obj instanceof IdBasedFileDownloadConnectionOptions))
		{
			return false;
		}

		final IdBasedFileDownloadConnectionOptions other = (IdBasedFileDownloadConnectionOptions) obj;

		// Cached hashes that both exist and differ prove inequality without comparing the
		// durations.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
		{
			return false;
		}

		if (!expirationTimeoutSeconds.equals(other.expirationTimeoutSeconds))
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		// The text form is the store's text form, so it lists the same field names that restore
		// reads.
		return store().toString();
	}
}
