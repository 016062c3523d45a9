/*
 * Holds an immutable set of three filters (interface, address version and address) that narrow
 * which local network interface and address a stack should use, with a mutable Builder to
 * assemble, copy or restore them. Each filter defaults to its "any" instance. store() writes only
 * the filters that are not "any", and restore() reads them back, leaving absent or "any" values at
 * those defaults. Both the options and the builder hand the filters to
 * NetworkInterfaceTable.findAddressAndInterface to pick an actual address and interface.
 */
package de.galberex.in;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class NetworkStackOptions
{
	/**
	 * Keys under which store() writes the filters; each constant turns its key text into a
	 * PbStoreAddress once, when the enum is loaded.
	 */
	private static enum Values implements PbStoreField
	{
		INTERFACE				("interface"),
		ADDRESS_VERSION			("addressVersion"),
		ADDRESS					("address");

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


	public static final class Builder
	{
		public final static Builder newInstance()
		{
			return new Builder();
		}

		public final static Builder copyOf(NetworkStackOptions source)
		{
			return new Builder(source);
		}

		/**
		 * Starts from a fresh builder whose filters are all "any" and overrides only the filters
		 * that parse to something narrower. A store written by store(), which omits "any" filters,
		 * therefore comes back with the same defaults.
		 */
		public final static Builder restore(PbStore store)
		{
			PbArguments.checkNotNull(store, "store");

			Builder builder = Builder.newInstance();
			
			InInterfaceIdentifierFilter intf = InInterfaceIdentifierFilter.fromString(store.getValue(Values.INTERFACE.getAddress()));
			if(!intf.isAnyInterface())
			{
				builder.setInterface(intf);
			}
			
			InAddressVersionFilter addressVersion = InAddressVersionFilter.fromString(store.getValue(Values.ADDRESS_VERSION.getAddress()));
			if(!addressVersion.isAnyAddressVersion())
			{
				builder.setAddressVersion(addressVersion);
			}
			
			InAddressFilter address = InAddressFilter.fromString(store.getValue(Values.ADDRESS.getAddress()));
			if(!address.isAnyAddress())
			{
				builder.setAddress(address);
			}

			return builder;
		}


		/**
		 * Defaults are the "any" instances, so an object built without calling any setter equals
		 * the default instance.
		 */
		private InInterfaceIdentifierFilter		intf		= InInterfaceIdentifierFilter.getAnyInterfaceInstance();
		private InAddressVersionFilter			addressVersion	= InAddressVersionFilter.getAnyVersionInstance();
		private InAddressFilter					address		= InAddressFilter.getAnyAddressInstance();


		private Builder()
		{
		}

		/**
		 * Copies the three filter references from the immutable source; later setters assign new
		 * references and leave the source unchanged.
		 */
		private Builder(NetworkStackOptions source)
		{
			PbArguments.checkNotNull(source, "source");

			intf			= source.intf;
			addressVersion	= source.addressVersion;
			address			= source.address;
		}


		public final InInterfaceIdentifierFilter getInterface()
		{
			return intf;
		}
		
		public final Builder setInterface(InInterfaceIdentifierFilter intf)
		{
			PbArguments.checkNotNull(intf, "intf");

			this.intf = intf;
			
			return this;
		}
		
		public final Builder setInterface(String intf)
		{
			return setInterface(InInterfaceIdentifierFilter.newInstance(intf));
		}


		public final InAddressVersionFilter getAddressVersion()
		{
			return addressVersion;
		}
		
		public final Builder setAddressVersion(InAddressVersionFilter addressVersion)
		{
			PbArguments.checkNotNull(addressVersion, "addressVersion");

			this.addressVersion = addressVersion;
			
			return this;
		}
		
		public final Builder setAddressVersion(InAddressVersion addressVersion)
		{
			return setAddressVersion(InAddressVersionFilter.newInstance(addressVersion));
		}


		public final InAddressFilter getAddress()
		{
			return address;
		}
		
		public final Builder setAddress(InAddressFilter address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = address;
			
			return this;
		}
		
		public final Builder setAddress(InAddress address)
		{
			return setAddress(InAddressFilter.newInstance(address));
		}
		
		/**
		 * Chains two conversions: the string becomes an InAddress, which then becomes an
		 * InAddressFilter before it is stored.
		 */
		public final Builder setAddress(String address)
		{
			return setAddress(InAddress.newInstance(address));
		}

		
		/**
		 * Lets a caller search with the current settings without building first. It forwards the
		 * same arguments as the immutable variant and always passes an empty optional as the
		 * fourth argument.
		 */
		public final NetworkInterfaceTable.FindResult findAddressAndInterface(
				PbOptional<InAddress>		currentAddress,		
				PbOptional<NetworkInterface>	currentPrimary,		
				NetworkInterfaceTable				systemInterfaces	
			)
		{
			PbArguments.checkNotNull(systemInterfaces, "systemInterfaces");
			
			return systemInterfaces.findAddressAndInterface(
				intf,
				addressVersion,
				address,
				PbOptional.empty(),
				currentAddress,
				currentPrimary
				);
		}

		
		public final NetworkStackOptions build()
		{
			return new NetworkStackOptions(this);
		}

		public final PbStore store()
		{
			return build().store();
		}

		
		/**
		 * Builds a new snapshot on every call, so hash and equality follow the builder's current
		 * settings and change after any setter. Two builders are equal exactly when their built
		 * objects are.
		 */
		@Override
		public final int hashCode()
		{
			return build().hashCode();
		}

		@Override
		public final boolean equals(Object obj)
		{
			if(this == obj)
			{
				return true;
			}
			if(!(obj instanceof Builder))
			{
				return false;
			}
			Builder other = (Builder)obj;
			return build().equals(other.build());
		}

		@Override
		public final String toString()
		{
			return build().toString();
		}
	}


	/**
	 * Built from an untouched builder, so all three filters are "any" and store() writes none of
	 * the three keys.
	 */
	private final static NetworkStackOptions DEFAULT_INSTANCE	= new NetworkStackOptions(Builder.newInstance());

	public final static NetworkStackOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public final static NetworkStackOptions restore(PbStore store)
	{
		return Builder.restore(store).build();
	}


	private final InInterfaceIdentifierFilter	intf;
	private final InAddressVersionFilter		addressVersion;
	private final InAddressFilter				address;
	
	/**
	 * Lazily cached hash where 0 means not yet computed, so an object whose real hash is 0
	 * recomputes it on each call. Because all fields are final, a cached value stays valid for the
	 * object's lifetime.
	 */
	private int hash;

	private NetworkStackOptions(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		
		intf			= builder.intf;
		addressVersion	= builder.addressVersion;
		address			= builder.address;
	}


	public final InInterfaceIdentifierFilter getInterface()
	{
		return intf;
	}

	public final InAddressVersionFilter getAddressVersion()
	{
		return addressVersion;
	}

	public final InAddressFilter getAddress()
	{
		return address;
	}
	
	
	public final NetworkInterfaceTable.FindResult findAddressAndInterface(
			PbOptional<InAddress>		currentAddress,		
			PbOptional<NetworkInterface>	currentPrimary,		
			NetworkInterfaceTable				systemInterfaces	
		)
	{
		PbArguments.checkNotNull(systemInterfaces, "systemInterfaces");
		
		return systemInterfaces.findAddressAndInterface(
			intf,
			addressVersion,
			address,
			PbOptional.empty(),
			currentAddress,
			currentPrimary
			);
	}


	public final PbStore store()
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// A filter is written only when it narrows the selection. An "any" filter leaves its key
		// absent, and restore() maps that back to the default.
		if(!intf.isAnyInterface())
		{
			storeBuilder.setValue(Values.INTERFACE.getAddress(), intf.get());
		}
		if(!addressVersion.isAnyAddressVersion())
		{
			storeBuilder.setValue(Values.ADDRESS_VERSION.getAddress(), addressVersion.get());
		}
		if(!address.isAnyAddress())
		{
			storeBuilder.setValue(Values.ADDRESS.getAddress(), address.get());
		}

		return storeBuilder.build();
	}

	public final Builder newBuilder()
	{
		return Builder.copyOf(this);
	}


	@Override
	public final int hashCode()
	{
		// Uses the 31-multiplier combination: with field hashes a, b and c the result is ((31 + a)
		// * 31 + b) * 31 + c, wrapping on int overflow.
		int result = hash;
		if(result == 0)
		{
			final int prime = 31;
			result = 1;

			result = prime * result + intf.hashCode();
			result = prime * result + addressVersion.hashCode();
			result = prime * result + address.hashCode();
			
			hash = result;
		}
		return result;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		if(!(obj instanceof NetworkStackOptions))
		{
			return false;
		}
		NetworkStackOptions other = (NetworkStackOptions)obj;
		// Cached hashes are compared only when both sides have computed theirs. Different hashes
		// prove inequality; equal or missing hashes fall through to the field comparison.
		if(hash != 0 && other.hash != 0)
		{
			if(hash != other.hash)
			{
				return false;
			}
		}
		
		if(!intf.equals(other.intf))
		{
			return false;
		}
		if(!addressVersion.equals(other.addressVersion))
		{
			return false;
		}
		if(!address.equals(other.address))
		{
			return false;
		}
		
		return true;
	}

	@Override
	public final String toString()
	{
		// The text form is the stored form, so "any" filters do not appear in it.
		return store().toString();
	}
}
