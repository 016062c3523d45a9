/*
 * Defines the custom-user entity options provider and a child provider that exposes only the base
 * part of those entity options. HierarchicalTemplate and its Imp pin the generic user-entity
 * template to UsrCustomUserEntityOptions. BaseChildOptionsProvider sits under an entity provider.
 * Its Imp reads the child's options through getBase and writes them back by rebuilding the parent
 * options with setBase. Callers create one through newInstance, which constructs the Imp and then
 * the provider around it.
 */
package de.galberex.usr.custom_user;

import de.galberex.cs.options_provider.OptionsProvider2;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.usr.UsrModule;
import de.galberex.usr.UsrUserEntityOptionsProvider;

public interface UsrCustomUserEntityOptionsProvider
    extends UsrUserEntityOptionsProvider<UsrCustomUserEntityOptions> {
  public static abstract class HierarchicalTemplate<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible>
      extends
        UsrUserEntityOptionsProvider.HierarchicalTemplate<UsrCustomUserEntityOptions, PARENT, PARENT_OPTIONS>
      implements UsrCustomUserEntityOptionsProvider {

    protected HierarchicalTemplate(ReferenceCountedObjectSort sort,
        Imp<PARENT, PARENT_OPTIONS> imp) {
      super(sort, imp);
    }

    public static abstract class Imp<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible>
        extends
          UsrUserEntityOptionsProvider.HierarchicalTemplate.Imp<UsrCustomUserEntityOptions, PARENT, PARENT_OPTIONS>
        implements UsrCustomUserEntityOptionsProvider {

      protected Imp(ReferenceCountedObjectSort sort, Class<?> clazz, PARENT parent,
          UsrCustomUserEntityOptions options) {
        super(sort, clazz, parent, options);
      }
    }
  }

  public static final class BaseChildOptionsProvider
      extends
        UsrCustomUserOptionsProvider.HierarchicalTemplate<UsrCustomUserEntityOptionsProvider, UsrCustomUserEntityOptions> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
        UsrModule.INSTANCE, BaseChildOptionsProvider.class);

    public static BaseChildOptionsProvider newInstance(
        UsrCustomUserEntityOptionsProvider parent,
        UsrCustomUserOptions options) {
      // As in the map-entry child, cleanup on the local imp runs in finally on both the normal and
      // the exception path.
      Imp imp = new Imp(parent, options);
      try {
        return new BaseChildOptionsProvider(imp);
      } finally {
        References.cleanup(imp);
      }
    }

    private BaseChildOptionsProvider(Imp imp) {
      super(SORT, imp);
    }

    /**
     * Narrows the inherited imp to this class's Imp; the cast holds because the private
     * constructor only accepts an Imp.
     */
    @Override
    protected Imp imp() {
      return (Imp) imp;
    }

    public static final class Imp
        extends
          UsrCustomUserOptionsProvider.HierarchicalTemplate.Imp<UsrCustomUserEntityOptionsProvider, UsrCustomUserEntityOptions> {

      public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
          UsrModule.INSTANCE, BaseChildOptionsProvider.Imp.class);

      public Imp(UsrCustomUserEntityOptionsProvider parent,
          UsrCustomUserOptions options) {
        super(SORT, BaseChildOptionsProvider.class, parent, options);
      }

      @Override
      protected PbOptional<UsrCustomUserOptions> extractOptions(
          UsrCustomUserEntityOptions parentOptions) {

        PbArguments.checkNotNull(parentOptions, "parentOptions");

        // Always wraps the base part in a present optional, so unlike a map-entry child this child
        // never reports empty from extraction.
        return PbOptional.of(parentOptions.getBase());
      }

      @Override
      protected PbOptional<UsrCustomUserEntityOptions> insertOptions(
          UsrCustomUserEntityOptions parentOptions,
          UsrCustomUserOptions options) {

        PbArguments.checkNotNull(parentOptions, "parentOptions");
        PbArguments.checkNotNull(options, "options");

        // Starts from the parent options' own builder, changes only the base, and always returns a
        // present result.
        return PbOptional.of(parentOptions.newBuilder().setBase(options)
            .build());
      }
    }
  }
}
