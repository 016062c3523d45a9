package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * A new {@link RpcServerChannel} shall be started.
 */
public final class RpcChannelStartRequestData
	{
	/**
	 * A {@link Builder} is used to create instances of {@link RpcChannelStartRequestData}.
	 */
	public static final class Builder
		{
		/**
		 * Returns a new {@link Builder} instance with all values set from the given arguments.
		 * 
		 * @param identifier an identifier used to identify the resulting {@link RpcChannel}; is used to address the {@link RpcServerChannel}.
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
		public static Builder copyOf(final RpcChannelStartRequestData source)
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
			
			// Only the identifier is mandatory; without it restoration fails.
			final PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
			if(!identifier.isPresent())
				{
				throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
				}
			
			final Builder builder = newInstance(identifier.get());
			
			// Payload is optional; the empty default fills in when it is absent.
			final PbOptional<PbStore> payload = store.getStore(Stores.PAYLOAD.getAddress());
			if(payload.isPresent())
				{
				builder.setPayload(payload.get());
				}
			
			return builder;
			}

		/**
		 * An identifier used to identify the resulting {@link RpcChannel}. Is used to address the {@link RpcServerChannel}.
		 */
		private String identifier;

		/**
		 * Additional data for the initialization of the {@link RpcServerChannel}.
		 */
		private PbStore payload = PbStore.getEmptyInstance();

		/**
		 * Private constructor for initialization.
		 * 
		 * @param identifier an identifier used to identify the resulting {@link RpcChannel}; is used to address the {@link RpcServerChannel}.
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
		private Builder(final RpcChannelStartRequestData source)
			{
			PbArguments.checkNotNull(source, "source");
			
			// The payload Store is shared with the source, not copied.
			this.identifier = source.identifier;
			this.payload = source.payload;
			}

		/**
		 * @return an identifier used to identify the resulting {@link RpcChannel}; is used to address the {@link RpcServerChannel}.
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
		 * @return additional data for the initialization of the {@link RpcServerChannel}.
		 */
		public PbStore getPayload()
			{
			return payload;
			}

		/**
		 * Sets {@link Builder#payload payload}.
		 * 
		 * @param payload the payload to set. Must not be <tt>null</tt>.
		 * @return builder.
		 */
		public Builder setPayload(final PbStore payload)
			{
			PbArguments.checkNotNull(payload, "payload");

			this.payload = payload;
			return this;
			}

		/**
		 * Creates a new instance of {@link RpcChannelStartRequestData} using this {@link Builder}.
		 * 
		 * @return new instance.
		 */
		public RpcChannelStartRequestData build()
			{
			return new RpcChannelStartRequestData(this);
			}

		/**
		 * @return the {@link Store} representation.
		 */
		public PbStore store()
			{
			// Builds a throwaway instance per call so the Store always reflects the current
			// builder fields.
			return build().store();
			}

		@Override
		public int hashCode()
			{
			// Not cached, because the builder can change.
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

			// Equal builders are exactly those that build equal objects.
			return build().equals(other.build());
			}

		@Override
		public String toString()
			{
			return build().toString();
			}
		}

	/**
	 * Mapping the single attributes of {@link RpcChannelStartRequestData} to {@link StoreField StoreFields}.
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
	 * Mapping the single attributes of {@link RpcChannelStartRequestData} that are {@link Store Stores} to {@link StoreField StoreFields}.
	 */
	private static enum Stores implements PbStoreField
		{
		PAYLOAD("payload");

		/**
		 * The {@link StoreAddress} which provides the mapped field.
		 */
		private final PbStoreAddress address;

		/**
		 * Private constructor for initialization.
		 * 
		 * @param address the address. Must not be <tt>null</tt>.
		 */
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

	/**
	 * Restore the {@link RpcChannelStartRequestData} from a {@link Store}.
	 * 
	 * @param store store from which the {@link RpcChannelStartRequestData} shall be restored.
	 * @return restored {@link RpcChannelStartRequestData}.
	 * @throws PbRestorationException if the {@link Store} is not restorable.
	 */
	public static RpcChannelStartRequestData restore(final PbStore store) throws PbRestorationException
		{
		return Builder.restore(store).build();
		}

	/**
	 * An identifier used to identify the resulting {@link RpcChannel}. Is used to address the {@link RpcServerChannel}.
	 */
	private final String identifier;

	/**
	 * Additional data for the initialization of the {@link RpcServerChannel}.
	 */
	private final PbStore payload;

	/**
	 * Internally cached hash of the object.
	 */
	private int hash;

	/**
	 * Private constructor for initialization.
	 * 
	 * @param builder builder to use for creation.
	 */
	private RpcChannelStartRequestData(final Builder builder)
		{
		PbArguments.checkNotNull(builder, "builder");

		this.identifier = builder.identifier;
		this.payload = builder.payload;
		}

	/**
	 * @return an identifier used to identify the resulting {@link RpcChannel}; is used to address the {@link RpcServerChannel}.
	 */
	public String getIdentifier()
		{
		return identifier;
		}

	/**
	 * @return additional data for the initialization of the {@link RpcServerChannel}.
	 */
	public PbStore getPayload()
		{
		return payload;
		}

	/**
	 * @return the {@link Store} representation.
	 */
	public PbStore store()
		{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
		// The payload is written even when empty, and restore accepts either form.
		storeBuilder.setStore(Stores.PAYLOAD.getAddress(), payload);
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
		if(!(arg instanceof RpcChannelStartRequestData))
			{
			return false;
			}
		final RpcChannelStartRequestData other = (RpcChannelStartRequestData)arg;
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
		//Payload does not match
		if(!payload.equals(other.payload))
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
			// The identifier and payload are non-null, because the builder setters enforce it.
			result = prime * result + identifier.hashCode();
			result = prime * result + payload.hashCode();
			hash = result;
			}
		return result;
		}
	}
