/*
 * Declares the provider type for super user options. It binds the general user options
 * hierarchical template and its Imp to UsrSuperUserOptions, leaving PARENT and PARENT_OPTIONS
 * open. BaseChildOptionsProvider in UsrSuperUserEntityOptionsProvider builds on this template to
 * take the options from a parent entity provider.
 */
package de.galberex.usr.super_user;

import de.galberex.cs.options_provider.OptionsProvider2;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.usr.UsrUserOptionsProvider;

/**
 * Provider of super user options, with the hierarchical template for deriving them from a parent
 * provider.
 */
public interface UsrSuperUserOptionsProvider
    extends UsrUserOptionsProvider<UsrSuperUserOptions> {
  public static abstract class HierarchicalTemplate<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible>
      extends
        UsrUserOptionsProvider.HierarchicalTemplate<UsrSuperUserOptions, PARENT, PARENT_OPTIONS>
      implements UsrSuperUserOptionsProvider {

    protected HierarchicalTemplate(ReferenceCountedObjectSort sort,
        Imp<PARENT, PARENT_OPTIONS> imp) {
      super(sort, imp);
    }

    /**
     * Implementation half of the template; subclasses such as BaseChildOptionsProvider.Imp supply
     * extractOptions and insertOptions for their parent type.
     */
    public static abstract class Imp<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible>
        extends
          UsrUserOptionsProvider.HierarchicalTemplate.Imp<UsrSuperUserOptions, PARENT, PARENT_OPTIONS>
        implements UsrSuperUserOptionsProvider {

      protected Imp(ReferenceCountedObjectSort sort, Class<?> clazz, PARENT parent,
          UsrSuperUserOptions options) {
        super(sort, clazz, parent, options);
      }
    }
  }
}
