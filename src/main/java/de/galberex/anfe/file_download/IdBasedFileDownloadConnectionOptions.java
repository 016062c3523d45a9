/*
 * Holds immutable options for the id-based download connection, currently just the expiration
 * timeout it allows for a connection to arrive. A Builder collects values, starting from a default
 * of 10 or from an existing instance, and build() takes a snapshot of them. store() and restore()
 * convert to and from a PbStore, with the timeout kept as an int field. Instances cache their
 * hash, and Builder delegates equality, hashing and its text form to a freshly built instance.
 */
package de.galberex.anfe.file_download;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class IdBasedFileDownloadConnectionOptions
{
	/**
	 * Built from an untouched Builder, so it carries the default timeout of 10.
	 */
	private static final IdBasedFileDownloadConnectionOptions DEFAULT_INSTANCE = new IdBasedFileDownloadConnectionOptions(Builder.newInstance());
	
	/* getDefaultInstance */
	
	public static IdBasedFileDownloadConnectionOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/* restore */
	
	public static IdBasedFileDownloadConnectionOptions restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}
	
	/* store stuff */
	
	private static enum Values implements PbStoreField
	{
		EXPIRATION_TIMEOUT_SECONDS("expirationTimeoutSeconds");
		
		private final PbStoreAddress address;
		
		Values(final String address)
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
		
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = Builder.newInstance();
			
			// Starts from the defaults and overrides the timeout only when PbDuration.fromInt
			// yields a value; otherwise the default of 10 stays.
			final PbOptional<PbDuration> expirationTimeoutSeconds = PbDuration.fromInt(store.getValueInt(Values.EXPIRATION_TIMEOUT_SECONDS.getAddress()));
			
			if (expirationTimeoutSeconds.isPresent())
			{
				builder.setExpirationTimeoutSeconds(expirationTimeoutSeconds.get());
			}
			
			return builder;
		}
		
		/* Builder data */
		
		private PbDuration expirationTimeoutSeconds = PbDuration.valueOf(10);
		
		/* Builder methods */
		
		private Builder()
		{
		}
		
		private Builder(final IdBasedFileDownloadConnectionOptions source)
		{
			PbArguments.checkNotNull(source, "source");
			
			expirationTimeoutSeconds = source.expirationTimeoutSeconds;
		}
		
		/* expirationTimeoutSeconds */
		
		public PbDuration getExpirationTimeoutSeconds()
		{
			return expirationTimeoutSeconds;
		}
		
		public Builder setExpirationTimeoutSeconds(final PbDuration expirationTimeoutSeconds)
		{
			PbArguments.checkNotNull(expirationTimeoutSeconds, "expirationTimeoutSeconds");
			
			this.expirationTimeoutSeconds = expirationTimeoutSeconds;
			
			return this;
		}
		
		public Builder setExpirationTimeoutSeconds(final int expirationTimeoutSeconds)
		{
			return setExpirationTimeoutSeconds(PbDuration.valueOf(expirationTimeoutSeconds));
		}
		
		/* Create */
		
		public IdBasedFileDownloadConnectionOptions build()
		{
			return new IdBasedFileDownloadConnectionOptions(this);
		}
		
		/* store */
		
		public PbStore store()
		{
			return build().store();
		}
		
		/* Object */
		
		@Override
		public int hashCode()
		{
			// Builder equality and hashing follow a freshly built snapshot, so two builders with
			// the same timeout are equal, and a builder's hash changes whenever its timeout does.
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
	
	private final PbDuration expirationTimeoutSeconds;

	/**
	 * Cached hash; 0 means not yet computed, so a value that really hashes to 0 is recomputed on
	 * every call.
	 */
	private int hash;

	/* IdBasedFileDownloadConnectionOptions methods */

	private IdBasedFileDownloadConnectionOptions(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");

		expirationTimeoutSeconds = builder.expirationTimeoutSeconds;
	}

	public PbDuration getExpirationTimeoutSeconds()
	{
		return expirationTimeoutSeconds;
	}

	/* store */

	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Stored as an int in the store, matching restore, which reads the value back through getValueInt.
		storeBuilder.setValueInt(Values.EXPIRATION_TIMEOUT_SECONDS.getAddress(), expirationTimeoutSeconds.intValue());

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

		// Cached hashes only serve as a quick reject when both are already computed and differ;
		// otherwise the timeout itself decides.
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
		// The text form is the store form.
		return store().toString();
	}
}
