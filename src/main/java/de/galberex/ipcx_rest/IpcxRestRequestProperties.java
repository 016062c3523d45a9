/*
 * Extends the base request properties with an optional remote address and an optional TCP port,
 * and gives them a builder and a store format. _startup registers RESTORE_FACTORY under TYPE so
 * the base class can rebuild these objects by type, and _shutdown removes that entry; restoring by
 * type through the base registry therefore needs _startup to have run first. store, hashCode,
 * equals and compareTo each let the superclass handle its part first and then add the address and
 * port in that order. Objects are created only through Builder, which can start empty, from a copy
 * or from a store.
 */
package de.galberex.ipcx_rest;

import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.ipcx.IpcxRequestProperties;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public final class IpcxRestRequestProperties extends IpcxRequestProperties
{
	/**
	 * Yields a Builder rather than a built object, so a caller can still change fields before
	 * calling build.
	 */
	public static final PbRestoreThrowableFactory<Builder> RESTORE_FACTORY = (store, options) -> Builder.restore(store, options);
	
	public static IpcxRestRequestProperties restore(final PbStore store, final PbRestoreOptions options)
		throws PbRestorationException
	{
		return Builder.restore(store, options)
			.build();
	}
	
	public static final String TYPE = "IPCX_REST_REQUEST_PROPERTIES";
	
	private final PbOptional<InAddress> remoteAddress;
	
	public PbOptional<InAddress> getRemoteAddress()
	{
		return this.remoteAddress;
	}
	
	private final PbOptional<TcpPort> remotePort;
	
	public PbOptional<TcpPort> getRemotePort()
	{
		return this.remotePort;
	}
	
	public static void _startup()
	{
		IpcxRequestProperties.registerRestoreFactory(TYPE, RESTORE_FACTORY);
	}
	
	public static void _shutdown()
	{
		IpcxRequestProperties.deregisterRestoreFactory(TYPE);
	}
	
	private IpcxRestRequestProperties(final IpcxRestRequestProperties.Builder builder)
	{
		super(builder);
		PbArguments.checkNotNull(builder, "builder");
		// The builder's optionals are taken as they are; if nothing was set, both stay empty.
		this.remoteAddress = builder.remoteAddress;
		this.remotePort = builder.remotePort;
	}
	
	public String getType()
	{
		return TYPE;
	}
	
	public PbStore store(final PbStoreOptions options)
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		this.storeImpl(storeBuilder, options);
		return storeBuilder.build();
	}
	
	@Override
	protected void storeImpl(final PbStore.Builder storeBuilder, final PbStoreOptions options)
	{
		super.storeImpl(storeBuilder, options);
		
		// Absent values are left out of the store rather than written as empty entries, and
		// restore treats a missing entry as absent.
		if (this.remoteAddress.isPresent())
		{
			// The address is stored as its string form and read back with InAddress.fromString.
			storeBuilder.setValue(Values.REMOTE_ADDRESS.getAddress(), this.remoteAddress.get()
				.toString());
		}
		
		if (this.remotePort.isPresent())
		{
			storeBuilder.setValueInt(Values.REMOTE_PORT.getAddress(), this.remotePort.get()
				.intValue());
		}
	}
	
	/**
	 * Cached hash, where 0 means not computed yet, as in the data classes.
	 */
	private int hash;
	
	@Override
	public int hashCode()
	{
		int result = this.hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			// The base fields are folded in first, then the address and then the port, each step
			// computing 31 * result + fieldHash, starting from 1.
			result = this.hashCodeImpl(prime, result);
			this.hash = result;
		}
		return result;
	}
	
	@Override
	protected int hashCodeImpl(final int prime, int result)
	{
		result = super.hashCodeImpl(prime, result);
		result = prime * result + this.remoteAddress.hashCode();
		result = prime * result + this.remotePort.hashCode();
		return result;
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		else if (!(obj instanceof IpcxRestRequestProperties))
		{
			return false;
		}
		final IpcxRestRequestProperties other = (IpcxRestRequestProperties)obj;
		// Differing hashes rule out equality only when both have already been cached as non-zero
		// values; otherwise the fields are compared.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
		{
			return false;
		}
		if (!this.equalsImpl(other))
		{
			return false;
		}
		return true;
	}
	
	protected boolean equalsImpl(final IpcxRestRequestProperties other)
	{
		if (!super.equalsImpl(other))
		{
			return false;
		}
		if (!this.remoteAddress.equals(other.remoteAddress))
		{
			return false;
		}
		if (!this.remotePort.equals(other.remotePort))
		{
			return false;
		}
		return true;
	}
	
	@Override
	public int compareTo(final IpcxRequestProperties o)
	{
		// The base fields decide first; only on a tie must o be an IpcxRestRequestProperties, and
		// otherwise the assertion fails.
		int result = super.compareImpl(o);
		if (result != 0)
		{
			return result;
		}
		PbAsserts.assertInstanceOf(o instanceof IpcxRestRequestProperties, "o", IpcxRestRequestProperties.class);
		return this.compareImpl((IpcxRestRequestProperties)o);
	}
	
	protected int compareImpl(final IpcxRestRequestProperties other)
	{
		int result = super.compareImpl(other);
		// The base result is passed into each PbObjects.compare step together with the next field
		// pair, with the address compared before the port.
		result = PbObjects.compare(result, this.remoteAddress, other.remoteAddress);
		result = PbObjects.compare(result, this.remotePort, other.remotePort);
		return result;
	}
	
	@Override
	public IpcxRestRequestProperties.Builder newBuilder()
	{
		// Starts a builder from this object's values through copyOf.
		return Builder.copyOf(this);
	}
	
	@Override
	public String toString()
	{
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}
	
	public static final class Builder extends IpcxRequestProperties.Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder copyOf(final IpcxRestRequestProperties source)
		{
			return new Builder(source);
		}
		
		public static Builder restore(final PbStore store, final PbRestoreOptions options)
			throws PbRestorationException
		{
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = Builder.newInstance();
			Builder.restoreImpl(builder, store);
			return builder;
		}
		
		/**
		 * Restores the base fields first, then the two optional values; when fromString yields
		 * nothing, the builder keeps its empty default.
		 */
		protected static void restoreImpl(final Builder builder, final PbStore store)
			throws PbRestorationException
		{
			IpcxRequestProperties.Builder.restoreImpl(builder, store);
			
			final PbOptional<InAddress> remoteAddress = InAddress.fromString(store.getValue(Values.REMOTE_ADDRESS.getAddress()));
			if (remoteAddress.isPresent())
			{
				builder.setRemoteAddress(remoteAddress);
			}
			
			// The port is read as an int and converted by TcpPort.fromInt; an empty result leaves
			// the port unset.
			final PbOptional<TcpPort> remotePort = TcpPort.fromInt(store.getValueInt(Values.REMOTE_PORT.getAddress()));
			if (remotePort.isPresent())
			{
				builder.setRemotePort(remotePort);
			}
		}
		
		private Builder()
		{
		}
		
		private Builder(final IpcxRestRequestProperties source)
		{
			PbArguments.checkNotNull(source, "source");
			this.remoteAddress = source.remoteAddress;
			this.remotePort = source.remotePort;
		}
		
		public String getType()
		{
			return TYPE;
		}
		
		/**
		 * Empty by default, so a builder with nothing set builds an object without an address.
		 */
		private PbOptional<InAddress> remoteAddress = PbOptional.empty();
		
		public PbOptional<InAddress> getRemoteAddress()
		{
			return this.remoteAddress;
		}
		
		/**
		 * Rejects a null optional; pass PbOptional.empty() to clear the value.
		 */
		public Builder setRemoteAddress(final PbOptional<InAddress> remoteAddress)
		{
			PbArguments.checkNotNull(remoteAddress, "remoteAddress");
			this.remoteAddress = remoteAddress;
			return this;
		}
		
		/**
		 * Wraps the value and delegates to the null-checked optional setter.
		 */
		public Builder setRemoteAddress(final InAddress remoteAddress)
		{
			return this.setRemoteAddress(PbOptional.of(remoteAddress));
		}
		
		private PbOptional<TcpPort> remotePort = PbOptional.empty();
		
		public PbOptional<TcpPort> getRemotePort()
		{
			return this.remotePort;
		}
		
		public Builder setRemotePort(final PbOptional<TcpPort> remotePort)
		{
			PbArguments.checkNotNull(remotePort, "remotePort");
			this.remotePort = remotePort;
			return this;
		}
		
		public Builder setRemotePort(final TcpPort remotePort)
		{
			return this.setRemotePort(PbOptional.of(remotePort));
		}
		
		@Override
		public IpcxRestRequestProperties build()
		{
			return new IpcxRestRequestProperties(this);
		}
	}
	
	/**
	 * Field names in the stored form; renaming one changes the format, and values stored under the
	 * old name are not found on restore.
	 */
	private enum Values implements PbStoreField
	{
		REMOTE_ADDRESS("remoteAddress"),
		REMOTE_PORT("remotePort"),;
		
		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		private final PbStoreAddress address;
		
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
}
