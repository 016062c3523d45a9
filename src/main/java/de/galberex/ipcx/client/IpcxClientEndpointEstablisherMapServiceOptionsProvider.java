/*
 * Derives providers of a map of establisher options from a parent provider, plus a child provider
 * that exposes one entry of such a map. HierarchicalTemplate passes a sort and an Imp to the
 * hierarchical base, and Imp adds the class, parent, starting options and an identity adapter.
 * MapEntryChildOptionsProvider reads its options out of the parent map by a fixed identifier. It
 * writes changed options back by rebuilding the parent map with that entry replaced.
 */
package de.galberex.ipcx.client;

import de.galberex.cs.options_provider.HierarchicalOptionsProvider2;
import de.galberex.cs.options_provider.HierarchicalOptionsProvider2IdentityAdapter;
import de.galberex.cs.options_provider.OptionsProvider2;
import de.galberex.ipcx.IpcxModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

/**
 * {@link IpcxClientEndpointEstablisherMapService}'s base options providers.
 *
 */
public interface IpcxClientEndpointEstablisherMapServiceOptionsProvider
    extends
        OptionsProvider2<IpcxClientEndpointEstablisherOptionsMap> {

  /**
   * Template for hierarchical options providers.
   *
   */
  public static abstract class HierarchicalTemplate<
        PARENT extends OptionsProvider2<PARENT_OPTIONS>,
        PARENT_OPTIONS extends PbToStoreConvertible>
      extends HierarchicalOptionsProvider2<
          IpcxClientEndpointEstablisherOptionsMap,
          PARENT,
          PARENT_OPTIONS>
      implements
          IpcxClientEndpointEstablisherMapServiceOptionsProvider {

    /**
     * Callers supply the Imp that holds the provider state; the wrapper adds only its
     * reference-counting sort.
     */
    protected HierarchicalTemplate(
        final ReferenceCountedObjectSort sort,
        final Imp<PARENT, PARENT_OPTIONS> imp) {

      super(sort, imp);

    }

    /**
     * Abstract implementation for hierarchical options providers.
     *
     * Address this implementation when its necessary to reimplement the interface
     * IpcxClientEndpointEstablisherMapServiceOptionsProvider.
     *
     */
    public static abstract class Imp<
          PARENT extends OptionsProvider2<PARENT_OPTIONS>,
          PARENT_OPTIONS extends PbToStoreConvertible>
        extends HierarchicalOptionsProvider2.Imp<
            IpcxClientEndpointEstablisherOptionsMap,
            PARENT,
            PARENT_OPTIONS>
        implements
            IpcxClientEndpointEstablisherMapServiceOptionsProvider {

      protected Imp(
          final ReferenceCountedObjectSort sort,
          final Class<?> clazz,
          final PARENT parent,
          final IpcxClientEndpointEstablisherOptionsMap options) {

        // The raw cast lets any Class<?> reach the base constructor's class parameter, and each
        // provider built through this Imp gets a new identity adapter from newInstance.
        super(
            sort,
            (Class) clazz,
            parent,
            options,
            HierarchicalOptionsProvider2IdentityAdapter.newInstance());

      }

    }

  }

  /**
   * Makes a child options from its parent using a fixed identifier.
   *
   */
  public static final class MapEntryChildOptionsProvider
      extends
          IpcxClientEndpointEstablisherOptionsProvider.HierarchicalTemplate<
              IpcxClientEndpointEstablisherMapServiceOptionsProvider,
              IpcxClientEndpointEstablisherOptionsMap> {

    /**
     * One sort shared by all wrapper instances of this class, handed to the template in the
     * private constructor.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(
            IpcxModule.INSTANCE,
            MapEntryChildOptionsProvider.class);

    public static MapEntryChildOptionsProvider newInstance(
        final IpcxClientEndpointEstablisherMapServiceOptionsProvider parent,
        final PbIdentifier identifier,
        final IpcxClientEndpointEstablisherOptions options) {

      // The Imp keeps the identifier; the cleanup in finally runs on imp both when the wrapper is
      // returned and when its construction throws.
      final Imp imp = new Imp(parent, identifier, options);

      try {

        return new MapEntryChildOptionsProvider(imp);

      } finally {

        References.cleanup(imp);

      }

    }

    private MapEntryChildOptionsProvider(
        final Imp imp) {

      super(SORT, imp);

    }

    public static class Imp
        extends
            IpcxClientEndpointEstablisherOptionsProvider.HierarchicalTemplate.
                Imp<
                    IpcxClientEndpointEstablisherMapServiceOptionsProvider,
                    IpcxClientEndpointEstablisherOptionsMap> {

      public static final ReferenceCountedObjectSort SORT =
          ReferenceCountedObjectSort.newInstance(
              IpcxModule.INSTANCE,
              Imp.class);

      /**
       * Key of this child's entry in the parent map; it is set once and used by both
       * extractOptions and insertOptions.
       */
      private final PbIdentifier fixIdentifier;

      private Imp(
          final IpcxClientEndpointEstablisherMapServiceOptionsProvider parent,
          final PbIdentifier identifier,
          final IpcxClientEndpointEstablisherOptions options) {

        super(SORT, MapEntryChildOptionsProvider.class, parent, options);

        fixIdentifier = identifier;

      }

      /**
       * Returns whatever the parent map holds under the fixed identifier, or empty when the key is
       * absent.
       */
      @Override
      protected PbOptional<IpcxClientEndpointEstablisherOptions> extractOptions(
          final IpcxClientEndpointEstablisherOptionsMap parentOptions) {

        PbArguments.checkNotNull(parentOptions, "parentOptions");

        return parentOptions.get(fixIdentifier);

      }

      @Override
      protected PbOptional<IpcxClientEndpointEstablisherOptionsMap>
          insertOptions(
              final IpcxClientEndpointEstablisherOptionsMap parentOptions,
              final IpcxClientEndpointEstablisherOptions options) {

        PbArguments.checkNotNull(parentOptions, "parentOptions");
        PbArguments.checkNotNull(options, "options");

        // Starts from the parent map's entries, so the built map keeps every other identifier
        // alongside the replaced one.
        final IpcxClientEndpointEstablisherOptionsMap.Builder builder =
            parentOptions.newBuilder();

        // Only an existing entry is replaced. If identifier X is absent from the parent map,
        // containsKey fails and no map is built. Put is reached only for a present key, and an
        // empty result from it also yields empty.
        if (!builder.containsKey(fixIdentifier) || !builder.put(fixIdentifier, options).isPresent()) {

          return PbOptional.empty();

        }

        return PbOptional.of(builder.build());

      }

    }

  }

}
