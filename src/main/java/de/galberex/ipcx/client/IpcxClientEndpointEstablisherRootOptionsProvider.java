/*
 * Top of an establisher options hierarchy: a provider with no parent that starts from the given
 * options and takes trace anchors from the given factory.
 */
package de.galberex.ipcx.client;

import de.galberex.cs.options_provider.OptionsRootProvider2;
import de.galberex.ipcx.IpcxModule;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.trace.TraceAnchorFactory;

/**
 * Root {@link IpcxClientEndpointEstablisherOptionsProvider}'s implementation.
 *
 */
public final class IpcxClientEndpointEstablisherRootOptionsProvider
    extends
        OptionsRootProvider2<IpcxClientEndpointEstablisherOptions>
    implements
        IpcxClientEndpointEstablisherOptionsProvider {

  /**
   * One sort shared by every root provider instance, passed to the base constructor.
   */
  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(
          IpcxModule.INSTANCE,
          IpcxClientEndpointEstablisherRootOptionsProvider.class);

  /**
   * This is the only way to create one, since the constructor is private; both arguments go
   * unchanged to the root base along with this class's sort.
   */
  public static IpcxClientEndpointEstablisherRootOptionsProvider newInstance(
      final IpcxClientEndpointEstablisherOptions options,
      final TraceAnchorFactory anchorFactory) {

    return new IpcxClientEndpointEstablisherRootOptionsProvider(
        options,
        anchorFactory);

  }

  private IpcxClientEndpointEstablisherRootOptionsProvider(
      final IpcxClientEndpointEstablisherOptions options,
      final TraceAnchorFactory anchorFactory) {

    super(SORT, options, anchorFactory);

  }

}
