/*
 * Supplies hierarchical options providers whose value is a whole UsrAppUserEntityOptionsMap, plus
 * a child provider that exposes one entry of such a map as its own UsrAppUserEntityOptions. The
 * child reads its value by looking up its fixed identifier in the parent's map. It writes back by
 * rebuilding the parent map with that one entry replaced. The generic hierarchy base class gets
 * these two directions through extractOptions and insertOptions. Each public wrapper is built
 * around a separate Imp object that carries the parent, the key and that logic.
 */
package de.galberex.usr.app_user;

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

public interface UsrAppUserEntityOptionsMapProvider extends OptionsProvider2<UsrAppUserEntityOptionsMap> {

    /**
     * Base for providers whose own options are the whole map; it fixes the options type for
     * HierarchicalOptionsProvider2 and leaves the parent and parent options types open.
     */
    public static abstract class HierarchicalTemplate<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible> extends
            HierarchicalOptionsProvider2<UsrAppUserEntityOptionsMap, PARENT, PARENT_OPTIONS> implements UsrAppUserEntityOptionsMapProvider {

        protected HierarchicalTemplate(ReferenceCountedObjectSort sort, HierarchicalTemplate.Imp<PARENT, PARENT_OPTIONS> imp) {
            super(sort, imp);
        }

        public static abstract class Imp<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible> extends
                HierarchicalOptionsProvider2.Imp<UsrAppUserEntityOptionsMap, PARENT, PARENT_OPTIONS> implements
                UsrAppUserEntityOptionsMapProvider {

            /**
             * Always passes a fresh identity adapter typed on the map, so subclasses only supply
             * sort, class, parent and initial options.
             */
            protected Imp(ReferenceCountedObjectSort sort, Class<?> clazz, PARENT parent, UsrAppUserEntityOptionsMap options) {
                super(sort, clazz, parent, options, HierarchicalOptionsProvider2IdentityAdapter.<UsrAppUserEntityOptionsMap> newInstance());
            }
        }
    }

    /**
     * Child whose parent provides the map and whose own options are the UsrAppUserEntityOptions
     * stored under one identifier, fixed at construction.
     */
    public static final class MapEntryChildOptionsProvider extends
            UsrAppUserEntityOptionsProvider.HierarchicalTemplate<UsrAppUserEntityOptionsMapProvider, UsrAppUserEntityOptionsMap> {

        /**
         * Imp declares its own SORT, so wrapper and implementation are registered with UsrModule
         * under different sorts.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, MapEntryChildOptionsProvider.class);

        public static MapEntryChildOptionsProvider newInstance(UsrAppUserEntityOptionsMapProvider parent, PbIdentifier identifier,
                UsrAppUserEntityOptions options) {

            // The Imp is created first and receives parent, identifier and initial options; the
            // wrapper constructor gets nothing but this Imp.
            MapEntryChildOptionsProvider.Imp imp = new MapEntryChildOptionsProvider.Imp(parent, identifier, options);

            // The finally block hands imp to References.cleanup whether the wrapper is returned or
            // its constructor throws.
            try {
                return new MapEntryChildOptionsProvider(imp);
            } finally {
                References.cleanup(imp);
            }
        }

        private MapEntryChildOptionsProvider(MapEntryChildOptionsProvider.Imp imp) {
            super(SORT, imp);
        }

        public static class Imp extends
                UsrAppUserEntityOptionsProvider.HierarchicalTemplate.Imp<UsrAppUserEntityOptionsMapProvider, UsrAppUserEntityOptionsMap> {

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, MapEntryChildOptionsProvider.Imp.class);

            /**
             * Final, so a provider stays bound to the same map entry for its whole life.
             */
            private final PbIdentifier fixIdentifier;

            private Imp(UsrAppUserEntityOptionsMapProvider parent, PbIdentifier fixIdentifier, UsrAppUserEntityOptions options) {
                super(SORT, MapEntryChildOptionsProvider.class, parent, options);
                this.fixIdentifier = fixIdentifier;
            }

            @Override
            protected PbOptional<UsrAppUserEntityOptions> extractOptions(UsrAppUserEntityOptionsMap parentOptions) {
                PbArguments.checkNotNull(parentOptions, "parentOptions");
                return parentOptions.get(this.fixIdentifier);
            }

            @Override
            protected PbOptional<UsrAppUserEntityOptionsMap> insertOptions(UsrAppUserEntityOptionsMap parentOptions, UsrAppUserEntityOptions options) {
                PbArguments.checkNotNull(parentOptions, "parentOptions");
                PbArguments.checkNotNull(options, "options");
                UsrAppUserEntityOptionsMap.Builder builder = parentOptions.newBuilder();
                // Only replaces an existing entry and never adds one, because when the key is
                // absent the || short-circuits and put is not called. Example: for a parent map
                // with keys a and b and fixIdentifier c, the result is empty and nothing is
                // written. With fixIdentifier a, put runs, and its result must be present for the
                // rebuilt map to be returned.
                if (!builder.containsKey(this.fixIdentifier) || !builder.put(this.fixIdentifier, options).isPresent()) {
                    return PbOptional.empty();
                }
                return PbOptional.of(builder.build());
            }
        }
    }
}
