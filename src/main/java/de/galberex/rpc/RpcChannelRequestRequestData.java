package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * A new request shall be sent on the {@link RpcServerChannel}.
 */
public final class RpcChannelRequestRequestData
	{
	/**
	 * A {@link Builder} is used to create instances of {@link RpcChannelRequestRequestData}.
	 */
	public static final class Builder
		{
		/**
		 * Returns a new {@link Builder} instance with all values set from the given arguments.
		 * 
		 * @param identifier identifier that has been used to start the {@link RpcChannel}.
		 * @param function name of the envisioned function to be called.
		 * @return new builder.
		 */
		public static Builder newInstance(final String identifier, final RpcFunction function)
			{
			return new Builder(identifier, function);
			}

		/**
		 * Returns a new {@link Builder} instance with all values set from the given arguments.
		 * 
		 * @param source base of the builder to create.
		 * @return new builder.
		 */
		public static Builder copyOf(final RpcChannelRequestRequestData source)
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
			
			final PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
			if(!identifier.isPresent())
				{
				throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
				}
			// A missing function and an unknown function name both fail restoration as a missing
			// address.
			final PbOptional<RpcFunction> function = RpcFunction.fromString(store.getValue(Values.FUNCTION.getAddress()));
			if(!function.isPresent())
				{
				throw PbRestorationException.newMissingAddressInstance(Values.FUNCTION.getAddress());
				}
			
			final Builder builder = newInstance(identifier.get(), function.get());
			
			// The payload may be absent on restore, since store() omits an empty payload; the
			// empty default then applies.
			final PbOptional<PbStore> payload = store.getStore(Stores.PAYLOAD.getAddress());
			if(payload.isPresent())
				{
				builder.setPayload(payload.get());
				}
			
			return builder;
			}

		/**
		 * Identifier that has been used to start the {@link RpcChannel}.
		 */
		private String identifier;

		/**
		 * Name of the envisioned function to be called.
		 */
		private RpcFunction function;

		/**
		 * Additional data for the invocation of the function.
		 */
		private PbStore payload = PbStore.getEmptyInstance();

		/**
		 * Private constructor for initialization.
		 * 
		 * @param identifier identifier that has been used to start the {@link RpcChannel}.
		 * @param function name of the envisioned function to be called.
		 */
		private Builder(final String identifier, final RpcFunction function)
			{
			setIdentifier(identifier);
			setFunction(function);
			}

		/**
		 * Private constructor for initialization.
		 * 
		 * @param source base for copy.
		 */
		private Builder(final RpcChannelRequestRequestData source)
			{
			PbArguments.checkNotNull(source, "source");
			
			// The Store references are shared with the source instead of being copied.
			this.identifier = source.identifier;
			this.function = source.function;
			this.payload = source.payload;
			}

		/**
		 * @return identifier that has been used to start the {@link RpcChannel}.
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
		 * @return name of the envisioned function to be called.
		 */
		public RpcFunction getFunction()
			{
			return function;
			}

		/**
		 * Sets {@link Builder#function function}.
		 * 
		 * @param function the function to set. Must not be <tt>null</tt>.
		 * @return builder.
		 */
		public Builder setFunction(final RpcFunction function)
			{
			PbArguments.checkNotNull(function, "function");

			this.function = function;
			return this;
			}

		/**
		 * @return additional data for the invocation of the function.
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
		 * Creates a new instance of {@link RpcChannelRequestRequestData} using this {@link Builder}.
		 * 
		 * @return new instance.
		 */
		public RpcChannelRequestRequestData build()
			{
			return new RpcChannelRequestRequestData(this);
			}

		/**
		 * @return the {@link Store} representation.
		 */
		public PbStore store()
			{
			// Each call builds a new instance, so the result always reflects the builder's current
			// fields.
			return build().store();
			}

		@Override
		public int hashCode()
			{
			// No caching here, because the builder's state is mutable.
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

			// Equality is delegated to the built objects, matching hashCode above.
			return build().equals(other.build());
			}

		@Override
		public String toString()
			{
			return build().toString();
			}
		}

	/**
	 * Mapping the single attributes of {@link RpcChannelRequestRequestData} to {@link StoreField StoreFields}.
	 */
	private static enum Values implements PbStoreField
		{
		IDENTIFIER("identifier"), //
		FUNCTION("function");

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
	 * Mapping the single attributes of {@link RpcChannelRequestRequestData} that are {@link Store Stores} to {@link StoreField StoreFields}.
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
	 * Restore the {@link RpcChannelRequestRequestData} from a {@link Store}.
	 * 
	 * @param store store from which the {@link RpcChannelRequestRequestData} shall be restored.
	 * @return restored {@link RpcChannelRequestRequestData}.
	 * @throws PbRestorationException if the {@link Store} is not restorable.
	 */
	public static RpcChannelRequestRequestData restore(final PbStore store) throws PbRestorationException
		{
		return Builder.restore(store).build();
		}

	/**
	 * Identifier that has been used to start the {@link RpcChannel}.
	 */
	private final String identifier;

	/**
	 * Name of the envisioned function to be called.
	 */
	private final RpcFunction function;

	/**
	 * Additional data for the invocation of the function.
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
	private RpcChannelRequestRequestData(final Builder builder)
		{
		PbArguments.checkNotNull(builder, "builder");

		this.identifier = builder.identifier;
		this.function = builder.function;
		this.payload = builder.payload;
		}

	/**
	 * @return identifier that has been used to start the {@link RpcChannel}.
	 */
	public String getIdentifier()
		{
		return identifier;
		}

	/**
	 * @return name of the envisioned function to be called.
	 */
	public RpcFunction getFunction()
		{
		return function;
		}

	/**
	 * @return additional data for the invocation of the function.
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
		storeBuilder.setValue(Values.FUNCTION.getAddress(), function);
		// An empty payload is left out of the Store, unlike the other channel data classes.
		// Restore maps the missing entry back to an empty Store, so the round trip keeps equality.
		if(!payload.isEmpty())
			{
			storeBuilder.setStore(Stores.PAYLOAD.getAddress(), payload);
			}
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
		if(!(arg instanceof RpcChannelRequestRequestData))
			{
			return false;
			}
		final RpcChannelRequestRequestData other = (RpcChannelRequestRequestData)arg;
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
		//Function does not match
		if(!function.equals(other.function))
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
		// A true hash of 0 is recomputed on each call, which costs time but is still correct.
		int result = hash;
		if(result == 0)
			{
			final int prime = 31;
			result = 1;
			result = prime * result + identifier.hashCode();
			result = prime * result + function.hashCode();
			result = prime * result + payload.hashCode();
			hash = result;
			}
		return result;
		}
	}
