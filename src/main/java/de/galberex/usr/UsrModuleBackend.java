/*
 * Connects the user module's options provider to the generic options backend, turning UsrOptions
 * into a PbStore and back.
 */
package de.galberex.usr;

import de.galberex.cs.CsOptionsProviderModuleBackend;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

public final class UsrModuleBackend extends CsOptionsProviderModuleBackend<UsrOptions, UsrOptionsRootProvider>
{
	/**
	 * Tags each instance with the owning module and this class for reference counting.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, UsrModuleBackend.class);

	public static UsrModuleBackend newInstance(UsrOptionsRootProvider optionsProvider)
	{
		return new UsrModuleBackend(optionsProvider);
	}

	private UsrModuleBackend(UsrOptionsRootProvider optionsProvider)
	{
		super(SORT, optionsProvider);
	}

	@Override
	protected PbStore storeOptionsImpl(UsrOptions options, boolean includeDefaults, boolean includePrivateData)
	{
		PbArguments.checkNotNull(options, "options");
		// Both flags go straight into the store options, so the caller decides whether defaults
		// and private data are written.
		return options.store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
	}

	@Override
	protected UsrOptions restoreOptionsImpl(PbStore config)
	{
		// Restores with the serialization restore options.
		return UsrOptions.restore(config, PbRestoreOptions.SERIALIZATION_INSTANCE);
	}
}
