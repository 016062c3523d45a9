/*
 * Exposes a map of custom-user entity options, keyed by identifier, as a hierarchical options
 * provider, and derives child providers that each follow one entry of that map.
 * HierarchicalTemplate and its Imp fix the options type to UsrCustomUserEntityOptionsMap for the
 * generic hierarchical base. MapEntryChildOptionsProvider sits under a map provider. Its Imp reads
 * a child's options by looking up a fixed identifier in the parent map, and writes them back by
 * rebuilding the map with that entry replaced. Callers create one through newInstance, which
 * builds the Imp first and then wraps it in the provider.
 */
package de.galberex.usr.custom_user;

import de.galberex.cs.options_provider.HierarchicalOptionsProvider2;
import de.galberex.cs.options_provider.HierarchicalOptionsProvider2IdentityAdapter;
import de.galberex.cs.options_provider.OptionsProvider2;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.usr.UsrModule;

public interface UsrCustomUserEntityOptionsMapProvider
    extends OptionsProvider2<UsrCustomUserEntityOptionsMap> {
  public static abstract class HierarchicalTemplate<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible>
      extends
        HierarchicalOptionsProvider2<UsrCustomUserEntityOptionsMap, PARENT, PARENT_OPTIONS>
      implements UsrCustomUserEntityOptionsMapProvider {

    protected HierarchicalTemplate(ReferenceCountedObjectSort sort,
        Imp<PARENT, PARENT_OPTIONS> imp) {
      super(sort, imp);
    }

    public static abstract class Imp<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible>
        extends
          HierarchicalOptionsProvider2.Imp<UsrCustomUserEntityOptionsMap, PARENT, PARENT_OPTIONS>
        implements UsrCustomUserEntityOptionsMapProvider {

      protected Imp(ReferenceCountedObjectSort sort, Class<?> clazz, PARENT parent,
          UsrCustomUserEntityOptionsMap options) {
        super(sort, clazz, parent, options,
            HierarchicalOptionsProvider2IdentityAdapter.<UsrCustomUserEntityOptionsMap>newInstance());
      }
    }
  }

  public static final class MapEntryChildOptionsProvider
      extends
        UsrCustomUserEntityOptionsProvider.HierarchicalTemplate<UsrCustomUserEntityOptionsMapProvider, UsrCustomUserEntityOptionsMap> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
        UsrModule.INSTANCE, MapEntryChildOptionsProvider.class);

    public static MapEntryChildOptionsProvider newInstance(
        UsrCustomUserEntityOptionsMapProvider parent, PbIdentifier identifier,
        UsrCustomUserEntityOptions options) {
      // The finally block runs References.cleanup on the local imp whether the provider
      // constructor returns or throws, so this factory does not keep its own handle to imp after
      // it returns.
      Imp imp = new Imp(parent, identifier, options);
      try {
        return new MapEntryChildOptionsProvider(imp);
      } finally {
        References.cleanup(imp);
      }
    }

    private MapEntryChildOptionsProvider(Imp imp) {
      super(SORT, imp);
    }

    public static class Imp
        extends
          UsrCustomUserEntityOptionsProvider.HierarchicalTemplate.Imp<UsrCustomUserEntityOptionsMapProvider, UsrCustomUserEntityOptionsMap> {

      public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
          UsrModule.INSTANCE, MapEntryChildOptionsProvider.Imp.class);

      /**
       * Identifier of the map entry this child follows; it is set once and serves as the key for
       * both reading and writing.
       */
      private final PbIdentifier fixIdentifier;

      private Imp(UsrCustomUserEntityOptionsMapProvider parent,
          PbIdentifier identifier, UsrCustomUserEntityOptions options) {
        super(SORT, MapEntryChildOptionsProvider.class, parent, options);

        this.fixIdentifier = identifier;
      }

      @Override
      protected PbOptional<UsrCustomUserEntityOptions> extractOptions(
          UsrCustomUserEntityOptionsMap parentOptions) {

        PbArguments.checkNotNull(parentOptions, "parentOptions");

        // The lookup result is passed through unchanged, and no default is substituted here.
        return parentOptions.get(fixIdentifier);
      }

      @Override
      protected PbOptional<UsrCustomUserEntityOptionsMap> insertOptions(
          UsrCustomUserEntityOptionsMap parentOptions,
          UsrCustomUserEntityOptions options) {

        PbArguments.checkNotNull(parentOptions, "parentOptions");
        PbArguments.checkNotNull(options, "options");

        UsrCustomUserEntityOptionsMap.Builder builder = parentOptions
            .newBuilder();
        // Only an existing key is replaced: if the map lacks the identifier, or put reports no
        // present result, the method returns empty and no new map is built, so a child never adds
        // its own entry to a parent map.
        if (!builder.containsKey(fixIdentifier) || !builder.put(fixIdentifier, options).isPresent()) {
          return PbOptional.empty();
        }
        return PbOptional.of(builder.build());
      }
    }
  }
}
