/*
 * Declares the provider type for custom user options and a template pair for providers that derive
 * those options from a parent provider of another options type. HierarchicalTemplate wraps an Imp,
 * and both only fix the options type, passing sort, class, parent and initial options straight to
 * the general user options template.
 */
package de.galberex.usr.custom_user;

import de.galberex.cs.options_provider.OptionsProvider2;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.usr.UsrUserOptionsProvider;

/**
 * Provider of custom user options, with the hierarchical template for deriving them from a parent
 * provider.
 */
public interface UsrCustomUserOptionsProvider
    extends UsrUserOptionsProvider<UsrCustomUserOptions> {
  public static abstract class HierarchicalTemplate<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible>
      extends
        UsrUserOptionsProvider.HierarchicalTemplate<UsrCustomUserOptions, PARENT, PARENT_OPTIONS>
      implements UsrCustomUserOptionsProvider {

    protected HierarchicalTemplate(ReferenceCountedObjectSort sort,
        Imp<PARENT, PARENT_OPTIONS> imp) {
      super(sort, imp);
    }

    /**
     * BaseChildOptionsProvider.Imp extends this and supplies extractOptions and insertOptions to
     * read and replace the base part of entity options.
     */
    public static abstract class Imp<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible>
        extends
          UsrUserOptionsProvider.HierarchicalTemplate.Imp<UsrCustomUserOptions, PARENT, PARENT_OPTIONS>
        implements UsrCustomUserOptionsProvider {

      protected Imp(ReferenceCountedObjectSort sort, Class<?> clazz, PARENT parent,
          UsrCustomUserOptions options) {
        super(sort, clazz, parent, options);
      }
    }
  }
}
