package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * An {@link RpcServerChannel} shall be stopped.
 */
public final class RpcChannelStopRequestData
	{
	/**
	 * A {@link Builder} is used to create instances of {@link RpcChannelStopRequestData}.
	 */
	public static final class Builder
		{
		/**
		 * Returns a new {@link Builder} instance with all values set from the given arguments.
		 * 
		 * @param identifier an identifer that has been used to start an {@link RpcChannel} and now shall be stopped.
		 * @return new builder.
		 */
		public static Builder newInstance(final String identifier)
			{
			return new Builder(identifier);
			}

		/**
		 * Returns a new {@link Builder} instance with all values set from the given arguments.
		 * 
		 * @param source base of the builder to create.
		 * @return new builder.
		 */
		public static Builder copyOf(final RpcChannelStopRequestData source)
			{
			return new Builder(source);
			}

		/**
		 * Returns a new {@link Builder} instance with all values set from the given arguments.
		 * 
		 * @param store store from which the builder shall be restored.
		 * @return new builder.
		 * @throws PbRestorationException if the {@link Store} is not restorable.
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException
			{
			PbArguments.checkNotNull(store, "store");
			
			// The identifier is the only field; if it is missing, restoration fails.
			final PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
			if(!identifier.isPresent())
				{
				throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
				}
			
			return newInstance(identifier.get());
			}

		/**
		 * An identifer that has been used to start an {@link RpcChannel} and now shall be stopped.
		 */
		private String identifier;

		/**
		 * Private constructor for initialization.
		 * 
		 * @param identifier an identifer that has been used to start an {@link RpcChannel} and now shall be stopped.
		 */
		private Builder(final String identifier)
			{
			setIdentifier(identifier);
			}

		/**
		 * Private constructor for initialization.
		 * 
		 * @param source base for copy.
		 */
		private Builder(final RpcChannelStopRequestData source)
			{
			PbArguments.checkNotNull(source, "source");
			
			// There is only the identifier to copy; strings are immutable, so sharing the
			// reference is enough.
			this.identifier = source.identifier;
			}

		/**
		 * @return an identifer that has been used to start an {@link RpcChannel} and now shall be stopped.
		 */
		public String getIdentifier()
			{
			return identifier;
			}

		/**
		 * Sets {@link Builder#identifier identifier}.
		 * 
		 * @param identifier the identifier to set. Must not be <tt>null</tt>.
		 * @return builder.
		 */
		public Builder setIdentifier(final String identifier)
			{
			PbArguments.checkNotNull(identifier, "identifier");

			this.identifier = identifier;
			return this;
			}

		/**
		 * Creates a new instance of {@link RpcChannelStopRequestData} using this {@link Builder}.
		 * 
		 * @return new instance.
		 */
		public RpcChannelStopRequestData build()
			{
			return new RpcChannelStopRequestData(this);
			}

		/**
		 * @return the {@link Store} representation.
		 */
		public PbStore store()
			{
			// Delegates to a freshly built instance so the representation always matches build().
			return build().store();
			}

		@Override
		public int hashCode()
			{
			// Computed from a new build each time, since the builder is mutable.
			return build().hashCode();
			}

		@Override
		public boolean equals(final Object obj)
			{
			if(this == obj)
				{
				return true;
				}
			if(!(obj instanceof Builder))
				{
				return false;
				}
			final Builder other = (Builder)obj;

			// Equality follows that of the built objects, consistent with hashCode.
			return build().equals(other.build());
			}

		@Override
		public String toString()
			{
			return build().toString();
			}
		}

	/**
	 * Mapping the single attributes of {@link RpcChannelStopRequestData} to {@link StoreField StoreFields}.
	 */
	private static enum Values implements PbStoreField
		{
		IDENTIFIER("identifier");

		/**
		 * The {@link StoreAddress} which provides the mapped field.
		 */
		private final PbStoreAddress address;

		/**
		 * Private constructor for initialization.
		 * 
		 * @param address the address. Must not be <tt>null</tt>.
		 */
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

	/**
	 * Restore the {@link RpcChannelStopRequestData} from a {@link Store}.
	 * 
	 * @param store store from which the {@link RpcChannelStopRequestData} shall be restored.
	 * @return restored {@link RpcChannelStopRequestData}.
	 * @throws PbRestorationException if the {@link Store} is not restorable.
	 */
	public static RpcChannelStopRequestData restore(final PbStore store) throws PbRestorationException
		{
		return Builder.restore(store).build();
		}

	/**
	 * An identifer that has been used to start an {@link RpcChannel} and now shall be stopped.
	 */
	private final String identifier;

	/**
	 * Internally cached hash of the object.
	 */
	private int hash;

	/**
	 * Private constructor for initialization.
	 * 
	 * @param builder builder to use for creation.
	 */
	private RpcChannelStopRequestData(final Builder builder)
		{
		PbArguments.checkNotNull(builder, "builder");

		this.identifier = builder.identifier;
		}

	/**
	 * @return an identifer that has been used to start an {@link RpcChannel} and now shall be stopped.
	 */
	public String getIdentifier()
		{
		return identifier;
		}

	/**
	 * @return the {@link Store} representation.
	 */
	public PbStore store()
		{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
		return storeBuilder.build();
		}

	/**
	 * @return {@link Builder} initialized with values of this instance.
	 */
	public Builder newBuilder()
		{
		return Builder.copyOf(this);
		}

	/**
	 * Returns <tt>true</tt> if <tt>arg</tt> is an instance of the same class which has the same content.
	 * 
	 * @param arg the {@link Object} to be compared for equality with this instance.
	 * @return <tt>true</tt> if the specified object is equal to this instance or an empty instance is compared to itself; <tt>false</tt> otherwise.
	 */
	@Override
	public boolean equals(final Object arg)
		{
		//Same instance?
		if(this == arg)
			{
			return true;
			}
		//Type does not match
		if(!(arg instanceof RpcChannelStopRequestData))
			{
			return false;
			}
		final RpcChannelStopRequestData other = (RpcChannelStopRequestData)arg;
		//Hash does not match - stop immediately in case both hashes are not "undefined" ( = 0)
		if(hash != 0 && other.hash != 0 && hash != other.hash)
			{
			return false;
			}
		//Identifier does not match
		if(!identifier.equals(other.identifier))
			{
			return false;
			}
		return true;
		}

	/**
	 * Returns the string representation of the object. Should be used only for debugging/logging purposes, the internals of this string are subject to
	 * change.
	 * 
	 * @return String representation of the object.
	 */
	@Override
	public String toString()
		{
		return store().toString();
		}

	/**
	 * Computes hash values for this instance.
	 * 
	 * @return the hash value.
	 */
	@Override
	public int hashCode()
		{
		int result = hash;
		if(result == 0)
			{
			final int prime = 31;
			result = 1;
			// The result is 31 plus the identifier's hash; for an empty identifier the hash is 31,
			// which is cached like any non-zero value.
			result = prime * result + identifier.hashCode();
			hash = result;
			}
		return result;
		}
	}
