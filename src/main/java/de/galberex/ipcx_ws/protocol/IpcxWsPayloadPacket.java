/*
 * Abstract base for packets that carry a nested PbStore payload. The payload joins the store, hash
 * and equality hook chains after the type. restorePayloadImpl reads it back and treats an absent
 * payload as the empty store.
 */
package de.galberex.ipcx_ws.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public abstract class IpcxWsPayloadPacket extends IpcxWsPacket
{
	public static PbStore restorePayloadImpl (PbStore store)
	{
		PbArguments.checkNotNull(store, "store");

		// Absent payloads become the empty store instead of an error, because storeImpl does not
		// write empty payloads.
		return (store.getStore(Stores.PAYLOAD.getAddress()).orElse(PbStore.getEmptyInstance()));
	}

	// // Instance scope.

	private final PbStore payload;

	protected IpcxWsPayloadPacket (PbStore payload)
	{
		PbArguments.checkNotNull(payload, "payload");

		this.payload = payload;
	}

	public PbStore getPayload ()
	{
		return (payload);
	}

	// Hooks.

	@Override
	protected void storeImpl (PbStore.Builder storeBuilder, PbStoreOptions options)
	{
		super.storeImpl(storeBuilder, options);

		// An empty payload is left out of the stored form, and on restore it comes back as the
		// empty store.
		if (!payload.isEmpty())
			storeBuilder.setStore(Stores.PAYLOAD.getAddress(), payload);
	}

	@Override
	protected int hashCodeImpl (int prime, int result)
	{
		result = super.hashCodeImpl(prime, result);

		result = (prime * result) + payload.hashCode();

		return (result);
	}

	protected boolean equalsImpl (IpcxWsPayloadPacket other)
	{
		if (!super.equalsImpl(other))
			return (false);

		if (!payload.equals(other.payload))
			return (false);

		return (true);
	}

	// // Field access.

	private enum Stores implements PbStoreField
	{
		PAYLOAD("payload");

		private final PbStoreAddress address;

		Stores (String address)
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
