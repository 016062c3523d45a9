/*
 * Carries one required identifier per backend and converts it to and from a PbStore holding a
 * single value at the address "localBackendReplicationIdentifier". Instances are only created from
 * a Builder, whose setter rejects null and whose copy constructor takes an already checked value,
 * so the identifier is never null. The hash code is computed lazily and cached. The Builder's
 * hashCode, equals and toString build a fresh instance on each call, so builders compare by their
 * current field value.
 */
package de.galberex.anfe.planned_migrations.migration20210910;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

public class Migration20210910BackendOptions {
	/**
	 * Throws PbRestorationException when the identifier cannot be read from the store.
	 */
	public static Migration20210910BackendOptions restore(final PbStore store) throws PbRestorationException
	{
		return Builder.restore(store).build();
	}

	private final PbIdentifier localBackendReplicationIdentifier;

	/** Hash code of this object. */
	private int hash;

	/**
	 * Copies the builder's value, so later changes to the builder do not reach this instance.
	 */
	private Migration20210910BackendOptions(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		localBackendReplicationIdentifier = builder.localBackendReplicationIdentifier;
	}

	public PbIdentifier getLocalBackendReplicationIdentifier()
	{
		return localBackendReplicationIdentifier;
	}

	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Written at the same address that Builder.restore reads, so store and restore round-trip.
		storeBuilder.setValue(Values.LOCAL_BACKEND_REPLICATION_IDENTIFIER.getAddress(), localBackendReplicationIdentifier);
		return storeBuilder.build();
	}

	/**
	 * Starts a mutable copy holding this instance's identifier.
	 */
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode()
	{
		// Result is 31 plus the identifier's hash, e.g. hash 5 gives 36. If that sum is 0, nothing
		// is cached and it is recomputed on each call with the same value.
		int result = hash;
		if(result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + localBackendReplicationIdentifier.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if(this == obj)
			return true;

		if(!(obj instanceof Migration20210910BackendOptions))
			return false;

		final Migration20210910BackendOptions other = (Migration20210910BackendOptions)obj;
		// Only when both hashes are already cached and differ can the identifier comparison be
		// skipped; an unset hash of 0 forces the full check.
		if(hash != 0 && other.hash != 0 && hash != other.hash)
			return false;

		if(!localBackendReplicationIdentifier.equals(other.localBackendReplicationIdentifier))
			return false;

		return true;
	}

	@Override
	public String toString()
	{
		return store().toString();
	}

	/**
	 * Maps each stored field to its store address.
	 */
	private enum Values implements PbStoreField
	{
		LOCAL_BACKEND_REPLICATION_IDENTIFIER("localBackendReplicationIdentifier");		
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

	public static final class Builder
	{
		public static Builder newInstance(final PbIdentifier localBackendReplicationIdentifier)
		{
			return new Builder(localBackendReplicationIdentifier);
		}

		public static Builder copyOf(final Migration20210910BackendOptions source)
		{
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) throws PbRestorationException
		{
			PbArguments.checkNotNull(store, "store");

			// If fromString yields no identifier, restoring fails with a missing-address exception
			// that names this field's address.
			final PbOptional<PbIdentifier> localBackendReplicationIdentifier = PbIdentifier.fromString(store.getValue(Values.LOCAL_BACKEND_REPLICATION_IDENTIFIER.getAddress()));
			if(!localBackendReplicationIdentifier.isPresent())
				throw PbRestorationException.newMissingAddressInstance(Values.LOCAL_BACKEND_REPLICATION_IDENTIFIER.getAddress());

			final Builder builder = newInstance(localBackendReplicationIdentifier.get());
			return builder;
		}

		private PbIdentifier localBackendReplicationIdentifier;

		private Builder(final PbIdentifier localBackendReplicationIdentifier)
		{
			setLocalBackendReplicationIdentifier(localBackendReplicationIdentifier);
		}

		/**
		 * Skips the setter because the source's identifier was already checked for null when it
		 * was built.
		 */
		private Builder(final Migration20210910BackendOptions source)
		{
			PbArguments.checkNotNull(source, "source");
			localBackendReplicationIdentifier = source.localBackendReplicationIdentifier;
		}

		public PbIdentifier getLocalBackendReplicationIdentifier()
		{
			return localBackendReplicationIdentifier;
		}

		/**
		 * Rejects null and returns this builder so calls can be chained.
		 */
		public Builder setLocalBackendReplicationIdentifier(final PbIdentifier localBackendReplicationIdentifier)
		{
			PbArguments.checkNotNull(localBackendReplicationIdentifier, "localBackendReplicationIdentifier");
			this.localBackendReplicationIdentifier = localBackendReplicationIdentifier;
			return this;
		}

		/**
		 * Each call creates a new instance that is independent of this builder.
		 */
		public Migration20210910BackendOptions build()
		{
			return new Migration20210910BackendOptions(this);
		}

		public PbStore store()
		{
			return build().store();
		}

		@Override
		public int hashCode()
		{
			// Allocates a new instance per call, so hashing a builder costs a build.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj)
		{
			if(this == obj)
				return true;

			if(!(obj instanceof Builder))
				return false;

			final Builder other = (Builder)obj;
			return build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return build().toString();
		}
	}
}
