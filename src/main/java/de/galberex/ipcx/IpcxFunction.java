/*
 * Immutable identifier of a function, made of a module name plus an IpcxName. store writes both
 * parts as strings under the "moduleName" and "name" addresses, and restore reads them back,
 * throwing PbRestorationException when either fromString result is empty. equals and hashCode use
 * both parts, with the hash computed lazily and cached. compareTo orders by module name, then by
 * name, and toString joins the two parts with a slash.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.runtime.PbRuntimeModule;

public final class IpcxFunction
		implements
		PbToStoreConvertible,
		Comparable<IpcxFunction>
		{



	public static IpcxFunction newInstance(final PbRuntimeModule moduleName, final String name)
	{
		PbArguments.checkNotNull(moduleName, "moduleName");
		// moduleName is checked here because getName is called on it before the constructor's own
		// checks run.
		return newInstance(moduleName.getName(), IpcxName.newInstance(name));
	}



	public static IpcxFunction newInstance(final PbRuntimeModule moduleName, final IpcxName name)
	{
		PbArguments.checkNotNull(moduleName, "moduleName");
		return newInstance(moduleName.getName(), name);
	}



	public static IpcxFunction newInstance(final PbModuleName moduleName, final IpcxName name)
	{
		return new IpcxFunction(moduleName, name);
	}



	public static IpcxFunction restore(final PbStore store) throws PbRestorationException
	{
		PbArguments.checkNotNull(store, "store");
		PbOptional<PbModuleName> moduleName = PbModuleName.fromString(store
				.getValue(Values.MODULE_NAME.getAddress()));
		if (!moduleName.isPresent())
		{
			// An empty fromString result is reported as a missing address.
			throw PbRestorationException.newMissingAddressInstance(Values.MODULE_NAME.getAddress());
		}
		PbOptional<IpcxName> name = IpcxName.fromString(store.getValue(Values.NAME.getAddress()));
		if (!name.isPresent())
		{
			throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
		}
		return newInstance(moduleName.get(), name.get());
	}



	private enum Values
			implements
			PbStoreField
			{
		/**
		 * store and restore both use these addresses, so renaming one stops restore from reading
		 * stores written with the old key.
		 */
		MODULE_NAME("moduleName"),
		NAME("name");

		private final PbStoreAddress address;



		Values(final String address)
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

	private final PbModuleName moduleName;

	private final IpcxName name;

	/**
	 * Cached hash code, where 0 means not yet computed; a real hash of 0 is therefore recomputed
	 * on every call.
	 */
	private int hash;



	private IpcxFunction(final PbModuleName moduleName, final IpcxName name)
	{
		PbArguments.checkNotNull(moduleName, "moduleName");
		PbArguments.checkNotNull(name, "name");
		this.moduleName = moduleName;
		this.name = name;
	}



	public PbModuleName getModuleName()
	{
		return moduleName;
	}



	public IpcxName getName()
	{
		return name;
	}



	@Override
	public PbStore store(final PbStoreOptions options)
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.MODULE_NAME.getAddress(), moduleName.toString());
		storeBuilder.setValue(Values.NAME.getAddress(), name.toString());
		return storeBuilder.build();
	}



	@Override
	public int hashCode()
	{
		int result = hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + moduleName.hashCode();
			result = prime * result + name.hashCode();
			hash = result;
		}
		return result;
	}



	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof IpcxFunction))
		{
			return false;
		}
		IpcxFunction other = (IpcxFunction) obj;
		// Differing cached hashes prove inequality early, but the check runs only when both hashes
		// are computed, because 0 means unknown.
		if ((hash != 0) && (other.hash != 0))
		{
			if (hash != other.hash)
			{
				return false;
			}
		}
		if (!moduleName.equals(other.moduleName))
		{
			return false;
		}
		if (!name.equals(other.name))
		{
			return false;
		}
		return true;
	}



	@Override
	public String toString()
	{
		// For example, module m with name f gives "m/f".
		return moduleName + "/" + name;
	}



	@Override
	public int compareTo(final IpcxFunction o)
	{
		// Module name is compared first, and the name comparison then takes the module result as
		// its first argument.
		int result = PbObjects.compare(moduleName, o.moduleName);
		result = PbObjects.compare(result, name, o.name);
		return result;
	}
}
