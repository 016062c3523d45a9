package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * This class can be used to store boolean data with a system identifier.
 */
public final class BooleanSystemData
{
	// -- fields --

	/**
	 * The system identifier.
	 * <p>
	 * Will never be null.
	 */
	private final PbIdentifier systemIdentifier;

	/**
	 * The data of this BooleanSystemData.
	 */
	private final boolean data;

	/**
	 * The cached hash code.
	 */
	private int hash;

	// -- class factory method --

	/**
	 * Factory method
	 * 
	 * @param systemIdentifier
	 *            The system identifier of this BooleanSystemData.
	 *            Must not be null.
	 * @param data
	 *            The data of this BooleanSystemData.
	 * @return A new BooleanSystemData with the given values.
	 */
	public static BooleanSystemData newInstance(PbIdentifier systemIdentifier, boolean data)
	{
		return new BooleanSystemData(systemIdentifier, data);
	}

	/**
	 * Restore a BooleanSystemData from a PbStore. <br/>
	 * 
	 * @param store
	 *            The store to restore from. Must not be null.
	 * @return The restored BooleanSystemData.
	 * @throws PbRestorationException
	 *             if the restoration of this object from the given store fails.
	 */
	public static BooleanSystemData restore(PbStore store) throws PbRestorationException
	{
		PbArguments.checkNotNull(store, "store");

		// A missing or unparsable identifier string produces an empty optional. Both cases are
		// reported as a missing address.
		PbOptional<PbIdentifier> systemIdentifier =
			PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
		if (!systemIdentifier.isPresent())
		{
			throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
		}

		// The data value is required. An absent boolean fails restoration rather than defaulting
		// to false.
		PbOptional<Boolean> data = store.getValueBool(Values.DATA.getAddress());
		if (!data.isPresent())
		{
			throw PbRestorationException.newMissingAddressInstance(Values.DATA.getAddress());
		}

		return BooleanSystemData.newInstance(systemIdentifier.get(), data.get().booleanValue());
	}

	// -- constructor --

	private BooleanSystemData(PbIdentifier systemIdentifier, boolean data)
	{
		PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
		PbArguments.checkNotNull(data, "data");

		this.systemIdentifier = systemIdentifier;
		this.data = data;
	}

	// -- methods --

	/**
	 * Gets the system identifier.
	 * <p>
	 * Will never be null.
	 * 
	 * @return The system identifier of this object.
	 */
	public PbIdentifier getSystemIdentifier()
	{
		return systemIdentifier;
	}

	/**
	 * Gets the data.
	 * 
	 * @return The data of this object.
	 */
	public boolean getData()
	{
		return data;
	}

	/**
	 * Stores this object into a new PbStore.
	 * 
	 * @return The store holding the values of this object.
	 */
	public PbStore store()
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The field addresses here must match the ones read by restore, or stored objects cannot
		// be restored.
		storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
		storeBuilder.setValueBool(Values.DATA.getAddress(), data);
		return storeBuilder.build();
	}

	// -- Object methods --

	@Override
	public int hashCode()
	{
		// Zero marks the hash as not yet computed. If the real hash happens to be zero, it is
		// recomputed on every call, which gives the same result.
		int result = hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + systemIdentifier.hashCode();
			result = prime * result + Booleans.hashCode(data);
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (!(obj instanceof BooleanSystemData))
		{
			return false;
		}

		BooleanSystemData other = (BooleanSystemData) obj;

		// Cached hashes are used only as a quick rejection. Equal hashes still fall through to the
		// full field comparison.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
		{
			return false;
		}

		// systemIdentifier is never null because the constructor checks it, so calling equals on
		// it directly is always possible.
		if (!systemIdentifier.equals(other.systemIdentifier))
		{
			return false;
		}

		if (data != other.data)
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		// The string form is the store encoding, so it lists both the identifier and the data.
		return store().toString();
	}

	// =============
	// == Values ==
	// =============

	private enum Values implements PbStoreField
	{
		// -- constants --

		/**
		 * The identifier of the system.
		 * <ul>
		 * <li>Type: PbIdentifier</li>
		 * </ul>
		 */
		SYSTEM_IDENTIFIER("systemIdentifier"),
		/**
		 * The data of this object.
		 * <ul>
		 * <li>Type: boolean</li>
		 * </ul>
		 */
		DATA("data");

		// -- fields --

		private final PbStoreAddress address;

		// -- constructor --

		Values(String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		// -- interface PbStoreField --

		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
}
