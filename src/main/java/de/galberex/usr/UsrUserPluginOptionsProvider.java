/*
 * Options providers for user plugins whose value is an optional, built on the hierarchical options
 * provider framework. HierarchicalTemplate passes a sort and an Imp to the hierarchical base. The
 * Imp carries the plugin's class, the parent provider and the plugin's optional options, and
 * supplies the optional adapter to its base.
 */
package de.galberex.usr;

import de.galberex.cs.options_provider.HierarchicalOptionsProvider2;
import de.galberex.cs.options_provider.HierarchicalOptionsProvider2OptionalAdapter;
import de.galberex.cs.options_provider.OptionsProvider2;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

/**
 * Options provider whose value is optional, because a plugin may have no options set.
 */
public interface UsrUserPluginOptionsProvider<
        OPTIONS extends UsrUserPluginOptions
        > extends OptionsProvider2<PbOptional<OPTIONS>> {

    /**
     * OPTIONS is this plugin's options type, while PARENT and PARENT_OPTIONS describe the parent
     * provider and the store-convertible options it supplies.
     */
    abstract class HierarchicalTemplate<
            OPTIONS extends UsrUserPluginOptions,
            PARENT extends OptionsProvider2<PARENT_OPTIONS>,
            PARENT_OPTIONS extends PbToStoreConvertible
            > extends HierarchicalOptionsProvider2<PbOptional<OPTIONS>, PARENT, PARENT_OPTIONS> implements UsrUserPluginOptionsProvider<OPTIONS> {

        protected HierarchicalTemplate(ReferenceCountedObjectSort sort, Imp<OPTIONS, PARENT, PARENT_OPTIONS> imp) {
            super(sort, imp);
        }

        public static abstract class Imp<
                OPTIONS extends UsrUserPluginOptions,
                PARENT extends OptionsProvider2<PARENT_OPTIONS>,
                PARENT_OPTIONS extends PbToStoreConvertible
                > extends HierarchicalOptionsProvider2.Imp<PbOptional<OPTIONS>, PARENT, PARENT_OPTIONS> implements UsrUserPluginOptionsProvider<OPTIONS> {

            /**
             * The options argument may be an empty optional when the plugin has none set; parent
             * is handed straight to the base Imp.
             */
            protected Imp(ReferenceCountedObjectSort sort, Class<?> clazz, PARENT parent, PbOptional<OPTIONS> options) {
                // The raw Class cast fits the wildcard class to the generic parameter; the
                // optional adapter lets the hierarchy handle absent options.
                super(sort, (Class) clazz, parent, options, HierarchicalOptionsProvider2OptionalAdapter.newInstance());
            }
        }
    }
}
