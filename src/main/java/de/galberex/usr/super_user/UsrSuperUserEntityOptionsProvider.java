/*
 * Declares the provider type for super user entity options, plus two building blocks for the
 * provider hierarchy. HierarchicalTemplate and its Imp bind the general user entity provider
 * template to UsrSuperUserEntityOptions. BaseChildOptionsProvider is a child provider whose
 * options are the base of its parent's entity options. extractOptions reads that base out of each
 * parent value, and insertOptions writes a new base back by rebuilding the parent's options. The
 * provider and its Imp are reference-counted objects, each with its own SORT under UsrModule.
 */
package de.galberex.usr.super_user;

import de.galberex.cs.options_provider.OptionsProvider2;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.usr.UsrModule;
import de.galberex.usr.UsrUserEntityOptionsProvider;

/**
 * Provider of the options of one super user entity, in the same form as the general user entity
 * providers.
 */
public interface UsrSuperUserEntityOptionsProvider
    extends UsrUserEntityOptionsProvider<UsrSuperUserEntityOptions> {
  /**
   * Fixes the options type of the general template to UsrSuperUserEntityOptions; PARENT and
   * PARENT_OPTIONS describe the provider above it and its value type.
   */
  public static abstract class HierarchicalTemplate<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible>
      extends
        UsrUserEntityOptionsProvider.HierarchicalTemplate<UsrSuperUserEntityOptions, PARENT, PARENT_OPTIONS>
      implements UsrSuperUserEntityOptionsProvider {

    protected HierarchicalTemplate(ReferenceCountedObjectSort sort,
        Imp<PARENT, PARENT_OPTIONS> imp) {
      super(sort, imp);
    }

    public static abstract class Imp<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible>
        extends
          UsrUserEntityOptionsProvider.HierarchicalTemplate.Imp<UsrSuperUserEntityOptions, PARENT, PARENT_OPTIONS>
        implements UsrSuperUserEntityOptionsProvider {

      protected Imp(ReferenceCountedObjectSort sort, Class<?> clazz, PARENT parent,
          UsrSuperUserEntityOptions options) {
        super(sort, clazz, parent, options);
      }
    }
  }

  public static final class BaseChildOptionsProvider
      extends
        UsrSuperUserOptionsProvider.HierarchicalTemplate<UsrSuperUserEntityOptionsProvider, UsrSuperUserEntityOptions> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
        UsrModule.INSTANCE, BaseChildOptionsProvider.class);

    /**
     * Creates the Imp with the parent and the starting options, then wraps that Imp in the
     * provider.
     */
    public static BaseChildOptionsProvider newInstance(
        UsrSuperUserEntityOptionsProvider parent,
        UsrSuperUserOptions options) {
      Imp imp = new Imp(parent, options);
      try {
        return new BaseChildOptionsProvider(imp);
      } finally {
        // Drops this method's hold on imp on both paths, including the one where the constructor
        // throws.
        References.cleanup(imp);
      }
    }

    private BaseChildOptionsProvider(Imp imp) {
      super(SORT, imp);
    }

    @Override
    protected Imp imp() {
      // The cast holds because the only constructor accepts nothing but an Imp.
      return (Imp) imp;
    }

    public static final class Imp
        extends
          UsrSuperUserOptionsProvider.HierarchicalTemplate.Imp<UsrSuperUserEntityOptionsProvider, UsrSuperUserEntityOptions> {

      public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
          UsrModule.INSTANCE, BaseChildOptionsProvider.Imp.class);

      public Imp(UsrSuperUserEntityOptionsProvider parent,
          UsrSuperUserOptions options) {
        super(SORT, BaseChildOptionsProvider.class, parent, options);
      }

      @Override
      protected PbOptional<UsrSuperUserOptions> extractOptions(
          UsrSuperUserEntityOptions parentOptions) {

        PbArguments.checkNotNull(parentOptions, "parentOptions");

        // Every UsrSuperUserEntityOptions carries a base, so the result is never empty.
        return PbOptional.of(parentOptions.getBase());
      }

      @Override
      protected PbOptional<UsrSuperUserEntityOptions> insertOptions(
          UsrSuperUserEntityOptions parentOptions,
          UsrSuperUserOptions options) {

        PbArguments.checkNotNull(parentOptions, "parentOptions");
        PbArguments.checkNotNull(options, "options");

        // Keeps the config and every other field of the parent value and swaps only the base,
        // giving a new parent value rather than changing the old one.
        return PbOptional.of(parentOptions.newBuilder().setBase(options)
            .build());
      }
    }
  }
}
