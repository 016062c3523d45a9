/*
 * Defines providers of a single establisher options value and a template for deriving them from a
 * parent provider of another options type. HierarchicalTemplate only passes its sort and Imp to
 * the hierarchical base. Imp supplies the class, parent, initial options and a new identity
 * adapter. The map entry child provider builds on this pair.
 */
package de.galberex.ipcx.client;

import de.galberex.cs.options_provider.HierarchicalOptionsProvider2;
import de.galberex.cs.options_provider.HierarchicalOptionsProvider2IdentityAdapter;
import de.galberex.cs.options_provider.OptionsProvider2;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

/**
 * {@link IpcxClientEndpointEstablisher}'s base options providers.
 *
 */
public interface IpcxClientEndpointEstablisherOptionsProvider
    extends
        OptionsProvider2<IpcxClientEndpointEstablisherOptions> {

  /**
   * Template for hierarchical options providers.
   *
   */
  public static abstract class HierarchicalTemplate<
        PARENT extends OptionsProvider2<PARENT_OPTIONS>,
        PARENT_OPTIONS extends PbToStoreConvertible>
      extends HierarchicalOptionsProvider2<
          IpcxClientEndpointEstablisherOptions,
          PARENT,
          PARENT_OPTIONS>
      implements
          IpcxClientEndpointEstablisherOptionsProvider {

    /**
     * The Imp holds the parent link and options; the template adds only its sort.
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
     * IpcxClientEndpointEstablisherOptionsProvider.
     *
     */
    public static abstract class Imp<
          PARENT extends OptionsProvider2<PARENT_OPTIONS>,
          PARENT_OPTIONS extends PbToStoreConvertible>
        extends HierarchicalOptionsProvider2.Imp<
            IpcxClientEndpointEstablisherOptions,
            PARENT,
            PARENT_OPTIONS>
        implements
            IpcxClientEndpointEstablisherOptionsProvider {

      protected Imp(
          final ReferenceCountedObjectSort sort,
          final Class<?> clazz,
          final PARENT parent,
          final IpcxClientEndpointEstablisherOptions options) {

        // The raw cast lets clazz be any Class<?>, and every provider built through this Imp gets
        // its own identity adapter from newInstance.
        super(
            sort,
            (Class) clazz,
            parent,
            options,
            HierarchicalOptionsProvider2IdentityAdapter.newInstance());

      }

    }

  }

}
