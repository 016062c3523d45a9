/*
 * Event packet of the WebSocket protocol: a payload packet without an id that carries the
 * identifier of an event channel. store builds a PbStore by chaining storeImpl through the
 * superclasses, which write the type, then the payload, then the identifier as a string. restore
 * reads the identifier and the payload back and rebuilds the packet through newInstance. Hash and
 * equality chain through the same superclass hooks. The only conversions that succeed are the
 * event ones.
 */
package de.galberex.ipcx_ws.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

import java.util.NoSuchElementException;

public final class IpcxWsEventPacket extends IpcxWsPayloadPacket
{
	public static final String TYPE = "EVENT";

	public static IpcxWsEventPacket newInstance (PbIdentifier eventChannelIdentifier, PbStore payload)
	{
		PbArguments.checkNotNull(payload, "payload");

		return (new IpcxWsEventPacket(eventChannelIdentifier, payload));
	}

	public static IpcxWsEventPacket restore (PbStore store, PbRestoreOptions options) throws PbRestorationException
	{
		PbArguments.checkNotNull(store, "store");

		// The identifier is kept as a string; an empty result from fromString is reported as a
		// missing address.
		PbOptional<PbIdentifier> eventChannelIdentifier = PbIdentifier.fromString(store.getValue(
			Values.EVENT_CHANNEL_IDENTIFIER.getAddress()));
		if (!eventChannelIdentifier.isPresent())
			throw PbRestorationException.newMissingAddressInstance(Values.EVENT_CHANNEL_IDENTIFIER.getAddress());

		// A missing payload comes back as the empty store, which matches storeImpl leaving empty
		// payloads out.
		PbStore payload = restorePayloadImpl(store);

		return (newInstance(eventChannelIdentifier.get(), payload));
	}

	// // Instance scope.

	private final PbIdentifier eventChannelIdentifier;
	/**
	 * Caches the hash code; 0 means not yet computed, so a packet whose hash really is 0
	 * recomputes it on every call.
	 */
	private int hash;

	private IpcxWsEventPacket (PbIdentifier eventChannelIdentifier, PbStore payload)
	{
		super(payload);

		// The payload is checked again by the superclass constructor, so both arguments reject
		// null.
		PbArguments.checkNotNull(eventChannelIdentifier, "eventChannelIdentifier");

		this.eventChannelIdentifier = eventChannelIdentifier;
	}

	@Override
	public String getType ()
	{
		return (TYPE);
	}

	public PbIdentifier getEventChannelIdentifier ()
	{
		return (eventChannelIdentifier);
	}

	// IpcxWsPacket.

	@Override
	public boolean isRequestPacket ()
	{
		return (false);
	}

	@Override
	public IpcxWsRequestPacket asRequestPacket ()
	{
		// A request conversion is a mismatch here. The plain as methods throw
		// NoSuchElementException, while the OrThrow variants throw a PbException that names both
		// packet kinds.
		throw (new NoSuchElementException());
	}

	@Override
	public IpcxWsRequestPacket asRequestPacketOrThrow () throws PbException
	{
		throw (PbException.newInstance("Expected a request packet but received an event packet."));
	}

	@Override
	public boolean isResponsePacket ()
	{
		return (false);
	}

	@Override
	public IpcxWsResponsePacket asResponsePacket ()
	{
		throw (new NoSuchElementException());
	}

	@Override
	public IpcxWsResponsePacket asResponsePacketOrThrow () throws PbException
	{
		throw (PbException.newInstance("Expected a response packet but received an event packet."));
	}

	@Override
	public boolean isResponseErrorPacket ()
	{
		return (false);
	}

	@Override
	public IpcxWsResponseErrorPacket asResponseErrorPacket ()
	{
		throw (new NoSuchElementException());
	}

	@Override
	public IpcxWsResponseErrorPacket asResponseErrorPacketOrThrow () throws PbException
	{
		throw (PbException.newInstance("Expected an error packet but received an event packet."));
	}

	@Override
	public boolean isEventPacket ()
	{
		return (true);
	}

	@Override
	public IpcxWsEventPacket asEventPacket ()
	{
		return (this);
	}

	@Override
	public IpcxWsEventPacket asEventPacketOrThrow () throws PbException
	{
		return (this);
	}

	// Object.

	@Override
	public PbStore store (PbStoreOptions options)
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeImpl(storeBuilder, options);

		return (storeBuilder.build());
	}

	@Override
	public int hashCode ()
	{
		int result = hash;

		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			// The hook chain starts from 1 and folds in type, payload and identifier in that
			// order: with hashes t, p and i the result is ((31 + t) * 31 + p) * 31 + i.
			result = hashCodeImpl(prime, result);

			hash = result;
		}

		return (result);
	}

	@Override
	public boolean equals (Object obj)
	{
		if (this == obj)
			return (true);

		if (!(obj instanceof IpcxWsEventPacket))
			return (false);

		IpcxWsEventPacket other = (IpcxWsEventPacket)obj;

		// Equal packets have equal hashes, so two cached hashes that differ prove inequality
		// without comparing the fields; the shortcut applies only when both hashes have already
		// been computed.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
			return (false);

		if (!equalsImpl(other))
			return (false);

		return (true);
	}

	@Override
	public String toString ()
	{
		// The text form is the stored form built with the toString options, so it lists the same
		// fields that store writes.
		return (store(PbStoreOptions.TO_STRING_INSTANCE).toString());
	}

	// // Hooks.

	@Override
	protected void storeImpl (PbStore.Builder storeBuilder, PbStoreOptions options)
	{
		super.storeImpl(storeBuilder, options);

		storeBuilder.setValue(Values.EVENT_CHANNEL_IDENTIFIER.getAddress(), eventChannelIdentifier.toString());
	}

	@Override
	protected int hashCodeImpl (int prime, int result)
	{
		result = super.hashCodeImpl(prime, result);

		result = (prime * result) + eventChannelIdentifier.hashCode();

		return (result);
	}

	protected boolean equalsImpl (IpcxWsEventPacket other)
	{
		if (!super.equalsImpl(other))
			return (false);

		if (!eventChannelIdentifier.equals(other.eventChannelIdentifier))
			return (false);

		return (true);
	}

	private enum Values implements PbStoreField
	{
		EVENT_CHANNEL_IDENTIFIER("eventChannelIdentifier");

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
