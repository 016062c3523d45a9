/*
 * Abstract base for payload packets that also carry an integer id. The id joins the store, hash
 * and equality hook chains after the type and payload. restoreIdImpl lets subclasses read the id
 * back from a store.
 */
package de.galberex.ipcx_ws.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

public abstract class IpcxWsIdPacket extends IpcxWsPayloadPacket
{
	public static int restoreIdImpl (PbStore store) throws PbRestorationException
	{
		PbArguments.checkNotNull(store, "store");

		// The id is read as an int; if it is absent, a missing address exception is thrown rather
		// than a default.
		PbOptional<Integer> id = store.getValueInt(Values.ID.getAddress());
		if (!id.isPresent())
			throw PbRestorationException.newMissingAddressInstance(Values.ID.getAddress());

		return (id.get());
	}

	// // Instance scope.

	private final int id;

	protected IpcxWsIdPacket (int id, PbStore payload)
	{
		super(payload);

		this.id = id;
	}

	public int getId ()
	{
		return (id);
	}

	// Hooks.

	@Override
	protected void storeImpl (PbStore.Builder storeBuilder, PbStoreOptions options)
	{
		super.storeImpl(storeBuilder, options);

		storeBuilder.setValueInt(Values.ID.getAddress(), id);
	}

	@Override
	protected int hashCodeImpl (int prime, int result)
	{
		result = super.hashCodeImpl(prime, result);

		// The id is folded in after the type and payload, following the same 31-multiplier pattern
		// as the superclass hooks.
		result = (prime * result) + Integer.hashCode(id);

		return (result);
	}

	protected boolean equalsImpl (IpcxWsIdPacket other)
	{
		if (!super.equalsImpl(other))
			return (false);

		if (id != other.id)
			return (false);

		return (true);
	}

	// // Field access.

	private enum Values implements PbStoreField
	{
		ID("id");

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
