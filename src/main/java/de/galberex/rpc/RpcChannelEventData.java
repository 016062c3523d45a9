package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * There has been a new event happening on the {@link RpcServerChannel}.
 */
public final class RpcChannelEventData
	{
	/**
	 * A {@link Builder} is used to create instances of {@link RpcChannelEventData}.
	 */
	public static final class Builder
		{
		/**
		 * Returns a new {@link Builder} instance with all values set from the given arguments.
		 * 
		 * @param identifier identifier which has been used to start an {@link RpcChannel}.
		 * @param name name of the event.
		 * @return new builder.
		 */
		public static Builder newInstance(final String identifier, final RpcEventName name)
			{
			return new Builder(identifier, name);
			}

		/**
		 * Returns a new {@link Builder} instance with all values set from the given arguments.
		 * 
		 * @param source base of the builder to create.
		 * @return new builder.
		 */
		public static Builder copyOf(final RpcChannelEventData source)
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
			
			// A missing identifier fails restoration, and so does a name that
			// RpcEventName.fromString cannot map, reported the same way as a missing address.
			final PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
			if(!identifier.isPresent())
				{
				throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
				}
			final PbOptional<RpcEventName> name = RpcEventName.fromString(store.getValue(Values.NAME.getAddress()));
			if(!name.isPresent())
				{
				throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
				}
			
			final Builder builder = newInstance(identifier.get(), name.get());
			
			// The payload is optional on restore; when it is absent, the builder keeps the empty
			// Store it starts with.
			final PbOptional<PbStore> payload = store.getStore(Stores.PAYLOAD.getAddress());
			if(payload.isPresent())
				{
				builder.setPayload(payload.get());
				}
			
			return builder;
			}

		/**
		 * Identifier which has been used to start an {@link RpcChannel}.
		 */
		private String identifier;

		/**
		 * Name of the event.
		 */
		private RpcEventName name;

		/**
		 * Additional payload for the event.
		 */
		private PbStore payload = PbStore.getEmptyInstance();

		/**
		 * Private constructor for initialization.
		 * 
		 * @param identifier identifier which has been used to start an {@link RpcChannel}.
		 * @param name name of the event.
		 */
		private Builder(final String identifier, final RpcEventName name)
			{
			setIdentifier(identifier);
			setName(name);
			}

		/**
		 * Private constructor for initialization.
		 * 
		 * @param source base for copy.
		 */
		private Builder(final RpcChannelEventData source)
			{
			PbArguments.checkNotNull(source, "source");
			
			// The fields are shared, not copied; the Store instances are referenced by both the
			// source and the builder.
			this.identifier = source.identifier;
			this.name = source.name;
			this.payload = source.payload;
			}

		/**
		 * @return identifier which has been used to start an {@link RpcChannel}.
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
		 * @return name of the event.
		 */
		public RpcEventName getName()
			{
			return name;
			}

		/**
		 * Sets {@link Builder#name name}.
		 * 
		 * @param name the name to set. Must not be <tt>null</tt>.
		 * @return builder.
		 */
		public Builder setName(final RpcEventName name)
			{
			PbArguments.checkNotNull(name, "name");

			this.name = name;
			return this;
			}

		/**
		 * @return additional payload for the event.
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
		 * Creates a new instance of {@link RpcChannelEventData} using this {@link Builder}.
		 * 
		 * @return new instance.
		 */
		public RpcChannelEventData build()
			{
			return new RpcChannelEventData(this);
			}

		/**
		 * @return the {@link Store} representation.
		 */
		public PbStore store()
			{
			// Builds a throwaway instance on every call, so the builder's store, hash, equality
			// and text always match those of the built object.
			return build().store();
			}

		@Override
		public int hashCode()
			{
			// Not cached, unlike the built object's hash, because the builder's fields can still
			// change.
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

			// Two builders are equal only when the objects they would build are equal, keeping
			// equals consistent with hashCode.
			return build().equals(other.build());
			}

		@Override
		public String toString()
			{
			return build().toString();
			}
		}

	/**
	 * Mapping the single attributes of {@link RpcChannelEventData} to {@link StoreField StoreFields}.
	 */
	private static enum Values implements PbStoreField
		{
		IDENTIFIER("identifier"), //
		NAME("name");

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
	 * Mapping the single attributes of {@link RpcChannelEventData} that are {@link Store Stores} to {@link StoreField StoreFields}.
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
	 * Restore the {@link RpcChannelEventData} from a {@link Store}.
	 * 
	 * @param store store from which the {@link RpcChannelEventData} shall be restored.
	 * @return restored {@link RpcChannelEventData}.
	 * @throws PbRestorationException if the {@link Store} is not restorable.
	 */
	public static RpcChannelEventData restore(final PbStore store) throws PbRestorationException
		{
		return Builder.restore(store).build();
		}

	/**
	 * Identifier which has been used to start an {@link RpcChannel}.
	 */
	private final String identifier;

	/**
	 * Name of the event.
	 */
	private final RpcEventName name;

	/**
	 * Additional payload for the event.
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
	private RpcChannelEventData(final Builder builder)
		{
		PbArguments.checkNotNull(builder, "builder");

		this.identifier = builder.identifier;
		this.name = builder.name;
		this.payload = builder.payload;
		}

	/**
	 * @return identifier which has been used to start an {@link RpcChannel}.
	 */
	public String getIdentifier()
		{
		return identifier;
		}

	/**
	 * @return name of the event.
	 */
	public RpcEventName getName()
		{
		return name;
		}

	/**
	 * @return additional payload for the event.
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
		storeBuilder.setValue(Values.NAME.getAddress(), name);
		// The payload is always written, even when empty; restore accepts the payload either
		// present or absent.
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
		if(!(arg instanceof RpcChannelEventData))
			{
			return false;
			}
		final RpcChannelEventData other = (RpcChannelEventData)arg;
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
		//Name does not match
		if(!name.equals(other.name))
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
		// If the real hash happens to be 0, it is recomputed on every call, but the result stays
		// correct.
		int result = hash;
		if(result == 0)
			{
			final int prime = 31;
			result = 1;
			// The fields are never null, because the builder's setters reject null, so no null
			// guard is needed here.
			result = prime * result + identifier.hashCode();
			result = prime * result + name.hashCode();
			result = prime * result + payload.hashCode();
			hash = result;
			}
		return result;
		}
	}
