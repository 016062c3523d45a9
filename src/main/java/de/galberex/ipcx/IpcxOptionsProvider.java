/*
 * Supplies IPCX options as a root options provider and, through a nested child provider, exposes
 * the channel establisher map inside those options as options of its own. The root provider is
 * created only through its factory, which hands the options and trace anchor factory to the
 * superclass. For the child, the Imp maps between parent and child: extracting reads the map out
 * of the parent options, and inserting produces new parent options with the map replaced. The
 * child wrapper is built around an Imp, and the creator's reference to that Imp is released after
 * wrapping.
 */
package de.galberex.ipcx;

import de.galberex.cs.options_provider.OptionsRootProvider2;
import de.galberex.ipcx.client.IpcxClientEndpointEstablisherMapServiceOptionsProvider;
import de.galberex.ipcx.client.IpcxClientEndpointEstablisherOptionsMap;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

/**
 * The provider of the options of an IPCX system.
 *
 */
public final class IpcxOptionsProvider
    extends OptionsRootProvider2<IpcxOptions>
{
  /**
   * Sort that tags this root provider; the private constructor hands it to the superclass on every
   * construction.
   */
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                                                .newInstance(IpcxModule.INSTANCE,
                                                             IpcxOptionsProvider.class);

  public static IpcxOptionsProvider
      newInstance(final IpcxOptions options, final TraceAnchorFactory anchor)
  {
    return new IpcxOptionsProvider(options, anchor);
  }

  private IpcxOptionsProvider(final IpcxOptions options,
                              final TraceAnchorFactory anchor)
  {
    super(SORT, options, anchor);
  }

  public static final class ChannelEstablishersChildOptionsProvider
      extends
      IpcxClientEndpointEstablisherMapServiceOptionsProvider.HierarchicalTemplate<IpcxOptionsProvider, IpcxOptions>
  {
    /**
     * Sort of the child wrapper, kept separate from the sort of its Imp, so the wrapper and its
     * implementation are tagged as different sorts.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE,
                                   ChannelEstablishersChildOptionsProvider.class);

    public static ChannelEstablishersChildOptionsProvider
        newInstance(final IpcxOptionsProvider parent,
                    final IpcxClientEndpointEstablisherOptionsMap options)
    {
      // The provider takes its own reference to imp, so the local reference is always released,
      // even when construction throws.
      final ChannelEstablishersChildOptionsProvider.Imp imp =
          new ChannelEstablishersChildOptionsProvider.Imp(parent, options);
      try {
        return new ChannelEstablishersChildOptionsProvider(imp);
      } finally {
        References.cleanup(imp);
      }
    }

    protected ChannelEstablishersChildOptionsProvider(
        final ChannelEstablishersChildOptionsProvider.Imp imp)
    {
      super(SORT, imp);
    }

    public final static class Imp
        extends
        IpcxClientEndpointEstablisherMapServiceOptionsProvider.HierarchicalTemplate.Imp<IpcxOptionsProvider, IpcxOptions>
    {
      public static final ReferenceCountedObjectSort SORT =
          ReferenceCountedObjectSort.newInstance(IpcxModule.INSTANCE,
                                     ChannelEstablishersChildOptionsProvider.Imp.class);

      public Imp(final IpcxOptionsProvider parent,
                 final IpcxClientEndpointEstablisherOptionsMap options)
      {
        // Besides its own sort, the Imp passes the wrapper class, the parent provider and the
        // initial establisher map to the template superclass.
        super(SORT,
              ChannelEstablishersChildOptionsProvider.class,
              parent,
              options);
      }

      /**
       * The child's options are always present in the parent, so this never returns empty.
       */
      @Override
      protected PbOptional<IpcxClientEndpointEstablisherOptionsMap>
          extractOptions(final IpcxOptions parentOptions)
      {
        // A null parent is rejected here, before getChannelEstablishers is called on it.
        PbArguments.checkNotNull(parentOptions, "parentOptions");
        return PbOptional.of(parentOptions.getChannelEstablishers());
      }

      /**
       * The parent is rebuilt with only the establisher map replaced; all other parent state is
       * carried over.
       */
      @Override
      protected PbOptional<IpcxOptions>
          insertOptions(final IpcxOptions parentOptions,
                        final IpcxClientEndpointEstablisherOptionsMap options)
      {
        // Both arguments are checked first, so a null fails here before the parent options are
        // copied into a builder.
        PbArguments.checkNotNull(parentOptions, "parentOptions");
        PbArguments.checkNotNull(options, "options");
        return PbOptional.of(parentOptions
                                 .newBuilder()
                                 .setChannelEstablishers(options)
                                 .build());
      }
    }
  }
}
