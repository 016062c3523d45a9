/*
 * Plugs the IPCX options into the shared options-provider backend, constructed with this class's
 * reference-counted sort and the given provider. The two overridden hooks convert between
 * IpcxOptions and a PbStore: storing passes both flags through as store options, restoring uses
 * the serialization restore options.
 */
package de.galberex.ipcx;

import de.galberex.cs.CsOptionsProviderModuleBackend;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

/**
 * A backend module for the IPCX module.
 *
 */
public final class IpcxModuleBackend
    extends CsOptionsProviderModuleBackend<IpcxOptions, IpcxOptionsProvider>
{
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE, IpcxModuleBackend.class);

  /**
   * The constructor is private, so this factory is the only way to create a backend.
   */
  public static IpcxModuleBackend
      newInstance(final IpcxOptionsProvider optionsProvider)
  {
    return new IpcxModuleBackend(optionsProvider);
  }

  private IpcxModuleBackend(final IpcxOptionsProvider optionsProvider)
  {
    super(SORT, optionsProvider);
  }

  @Override
  protected PbStore
      storeOptionsImpl(final IpcxOptions options,
                       final boolean includeDefaults,
                       final boolean includePrivateData)
  {
    PbArguments.checkNotNull(options, "options");
    return options.store(
        PbStoreOptions.newInstance(includeDefaults, includePrivateData));
  }

  @Override
  protected IpcxOptions restoreOptionsImpl(final PbStore config)
  {
    // The restore options are fixed here and do not depend on the caller.
    return IpcxOptions.restore(config, PbRestoreOptions.SERIALIZATION_INSTANCE);
  }
}
