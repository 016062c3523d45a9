/*
 * Root of the WebSocket packet hierarchy. Each packet is written to a PbStore under a "type"
 * string. restore reads that type and hands the whole store to the matching subclass restore. On
 * the instance side, subclasses implement the kind tests and conversions. They extend the
 * storeImpl, hashCodeImpl and equalsImpl hooks by calling super first, so the type is always the
 * first field written, hashed and compared.
 */
package de.galberex.ipcx_ws.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public abstract class IpcxWsPacket
{
	public static IpcxWsPacket restore (PbStore store, PbRestoreOptions options) throws PbRestorationException
	{
		PbArguments.checkNotNull(store, "store");

		String type = restoreTypeImpl(store);

		// These literals must match the TYPE constants of the subclasses (for example "EVENT" in
		// the event packet). An unknown type fails, with the type named in the message.
		switch (type)
		{
		case "REQUEST":
			return (IpcxWsRequestPacket.restore(store, options));
			
		case "RESPONSE":
			return (IpcxWsResponsePacket.restore(store, options));

		case "ERROR":
			return (IpcxWsResponseErrorPacket.restore(store, options));

		case "EVENT":
			return (IpcxWsEventPacket.restore(store, options));

		default:
			throw (PbRestorationException.newInstance("IPCX packet type is invalid. Type: " + type));
		}
	}

	private static String restoreTypeImpl (PbStore store) throws PbRestorationException
	{
		PbOptional<String> type = store.getValue(Values.TYPE.getAddress());
		if (!type.isPresent())
			throw PbRestorationException.newMissingAddressInstance(Values.TYPE.getAddress());

		return (type.get());
	}

	// // Instance scope.

	protected IpcxWsPacket ()
	{
	}

	/**
	 * Each isX test is paired with asX, which in the event packet throws NoSuchElementException on
	 * a mismatch, and with asXOrThrow, which throws PbException instead.
	 */
	public abstract boolean isRequestPacket ();

	public abstract IpcxWsRequestPacket asRequestPacket ();

	public abstract IpcxWsRequestPacket asRequestPacketOrThrow () throws PbException;

	public abstract boolean isResponsePacket ();

	public abstract IpcxWsResponsePacket asResponsePacket ();

	public abstract IpcxWsResponsePacket asResponsePacketOrThrow () throws PbException;

	public abstract String getType ();

	public abstract boolean isResponseErrorPacket ();

	public abstract IpcxWsResponseErrorPacket asResponseErrorPacket ();

	public abstract IpcxWsResponseErrorPacket asResponseErrorPacketOrThrow () throws PbException;

	public abstract boolean isEventPacket ();

	public abstract IpcxWsEventPacket asEventPacket ();

	public abstract IpcxWsEventPacket asEventPacketOrThrow () throws PbException;

	// Object.

	public abstract PbStore store (PbStoreOptions options);

	@Override
	public abstract int hashCode ();

	@Override
	public abstract boolean equals (Object obj);

	@Override
	public abstract String toString ();

	// // Hooks.

	protected void storeImpl (PbStore.Builder storeBuilder, PbStoreOptions options)
	{
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");

		storeBuilder.setValue(Values.TYPE.getAddress(), getType());
	}

	protected int hashCodeImpl (int prime, int result)
	{
		// Starting from result 1 with prime 31, this gives 31 + hash of the type string;
		// subclasses keep multiplying by 31 and adding their own fields.
		result = (prime * result) + getType().hashCode();

		return (result);
	}

	protected boolean equalsImpl (IpcxWsPacket other)
	{
		PbArguments.checkNotNull(other, "other");

		// Comparing the type first lets packets of different kinds differ even when their other
		// fields match.
		if (!getType().equals(other.getType()))
			return (false);

		return (true);
	}

	// // Field access.

	private enum Values implements PbStoreField
	{
		TYPE("type");

		private final PbStoreAddress address;

		Values (String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress ()
		{
			return (address);
		}
	}
}
