package de.galberex.usr;

import de.galberex.cs.options_provider.HierarchicalOptionsProvider2;
import de.galberex.cs.options_provider.HierarchicalOptionsProvider2IdentityAdapter;
import de.galberex.cs.options_provider.OptionsProvider2;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;

/**
 * Marker interface for the options provider used by the user entity and it's related plugins.
 * 
 * @param <OPTIONS> the options type.
 */
public interface UsrUserEntityOptionsProvider<OPTIONS extends UsrUserEntityOptions> extends OptionsProvider2<OPTIONS> {
    /**
     * Base class for {@link UsrUserEntityOptionsProvider} implementations using the {@linkplain HierarchicalOptionsProvider2
     * #HierarchicalOptionsProvider2(PbRcObjectSort, HierarchicalOptionsProvider2.Imp) HierarchicalOptionsProvider2
     * template}.
     * <p>
     * ATTENTION: The resulting provider must always implement the type {@linkplain UsrUserEntityOptionsProvider
     * UsrUserEntityOptionsProvider}.
     * </p>
     * 
     * @param <OPTIONS>         the options type.
     * @param <PARENT>          the parent provider.
     * @param <PARENT_OPTIONS>  the parent options type related with {@code PARENT}.
     */
    public abstract static class HierarchicalTemplate<OPTIONS extends UsrUserEntityOptions, //
            PARENT extends OptionsProvider2<PARENT_OPTIONS>, //
            PARENT_OPTIONS extends PbToStoreConvertible>
            extends HierarchicalOptionsProvider2<OPTIONS, PARENT, PARENT_OPTIONS>
            implements UsrUserEntityOptionsProvider<OPTIONS> {
        @SuppressWarnings("javadoc")
        protected HierarchicalTemplate(ReferenceCountedObjectSort sort, UsrUserEntityOptionsProvider.HierarchicalTemplate.Imp<OPTIONS, PARENT, PARENT_OPTIONS> imp) {
            // The sort and implementation go straight to the hierarchical template; the Imp must
            // also implement UsrUserEntityOptionsProvider.
            super(sort, imp);
        }

        /**
         * Implementation that also implements the {@linkplain UsrUserEntityOptionsProvider
         * UsrUserEntityOptionsProvider} interface.
         * 
         * @param <OPTIONS>         the options type.
         * @param <PARENT>          the parent provider.
         * @param <PARENT_OPTIONS>  the parent options type related with {@code PARENT}.
         */
        public abstract static class Imp<OPTIONS extends UsrUserEntityOptions, //
                PARENT extends OptionsProvider2<PARENT_OPTIONS>, //
                PARENT_OPTIONS extends PbToStoreConvertible>
                extends HierarchicalOptionsProvider2.Imp<OPTIONS, PARENT, PARENT_OPTIONS>
                implements UsrUserEntityOptionsProvider<OPTIONS> {
            @SuppressWarnings({ "javadoc", "rawtypes", "unchecked" })
            protected Imp(ReferenceCountedObjectSort sort, Class<?> clazz, PARENT parent, OPTIONS options) {
                // The raw cast widens the class parameter to what the super constructor expects;
                // the identity adapter passes parent options through unchanged.
                super(sort, (Class) clazz, parent, options, HierarchicalOptionsProvider2IdentityAdapter.<OPTIONS>newInstance());
            }
        }
    }

    /**
     * Helper class for sub providers of a {@link UsrUserPluginOptionsMap}.
     * 
     * @param <OPTIONS>         the options type.
     * @param <PARENT>          the parent provider.
     * @param <PARENT_OPTIONS>  the parent options type related with {@code PARENT}.
     */
    public static final class ConfigMapEntryChildOptionsProvider//
            <OPTIONS extends UsrUserPluginOptions, //
                    PARENT extends UsrUserEntityOptionsProvider<PARENT_OPTIONS>, //
                    PARENT_OPTIONS extends UsrUserEntityOptions>
            extends UsrUserPluginOptionsProvider.HierarchicalTemplate<OPTIONS, PARENT, PARENT_OPTIONS> {

        /**
         * The object sort.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE,
                ConfigMapEntryChildOptionsProvider.class);

        /**
         * Creates a map plugin entry child provider.
         * 
         * @param <OPTIONS>         the options type.
         * @param <PARENT>          the parent provider.
         * @param <PARENT_OPTIONS>  the parent options type related with {@code PARENT}.
         * @param parent            the parent provider.
         * @param pluginName        the plugin name.
         * @param options           the options of the plugin, if present.
         * @return the provider.
         * @throws NullPointerException      if parent, pluginName or options is null.
         */
        public static <OPTIONS extends UsrUserPluginOptions, //
                PARENT extends UsrUserEntityOptionsProvider<PARENT_OPTIONS>, //
                PARENT_OPTIONS extends UsrUserEntityOptions> // 
                ConfigMapEntryChildOptionsProvider<OPTIONS, PARENT, PARENT_OPTIONS> newInstance(
                        PARENT parent, //
                        UsrUserPluginName pluginName, //
                        PbOptional<OPTIONS> options) {
            // A null parent, pluginName or options fails inside the Imp constructor.
            Imp<OPTIONS, PARENT, PARENT_OPTIONS> imp = new Imp<OPTIONS, PARENT, PARENT_OPTIONS>(parent, pluginName,
                    options);

            // The provider takes its own reference to imp; the finally drops the creation
            // reference even if construction throws.
            try {
                return new ConfigMapEntryChildOptionsProvider<OPTIONS, PARENT, PARENT_OPTIONS>(imp);
            } finally {
                References.cleanup(imp);
            }
        }

        @SuppressWarnings("javadoc")
        private ConfigMapEntryChildOptionsProvider(
                Imp<OPTIONS, PARENT, PARENT_OPTIONS> imp) {
            super(SORT, imp);
        }

        /**
         * Implementation.
         * 
         * @param <OPTIONS>         the options type.
         * @param <PARENT>          the parent provider.
         * @param <PARENT_OPTIONS>  the parent options type related with {@code PARENT}.
         */
        public static class Imp//
                <OPTIONS extends UsrUserPluginOptions, //
                        PARENT extends UsrUserEntityOptionsProvider<PARENT_OPTIONS>, //
                        PARENT_OPTIONS extends UsrUserEntityOptions>
                extends UsrUserPluginOptionsProvider.HierarchicalTemplate.Imp<OPTIONS, PARENT, PARENT_OPTIONS> {

            /**
             * The object sort.
             */
            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE,
                    ConfigMapEntryChildOptionsProvider.Imp.class);

            private final UsrUserPluginName fixPluginName;

            @SuppressWarnings("javadoc")
            private Imp( //
                    PARENT parent, //
                    UsrUserPluginName pluginName, //
                    PbOptional<OPTIONS> options) {
                super(SORT, ConfigMapEntryChildOptionsProvider.class, parent, options);

                PbArguments.checkNotNull(pluginName, "pluginName");

                fixPluginName = pluginName;
            }

            /**
             * {@inheritDoc}
             * 
             * @throws NullPointerException     if parentOptions is null.
             */
            @Override
            protected PbOptional<PbOptional<OPTIONS>> extractOptions(UsrUserEntityOptions parentOptions) {
                PbArguments.checkNotNull(parentOptions, "parentOptions");

                // Looks up only this plugin's entry in the parent's config map.
                PbOptional<UsrUserPluginOptions> plugin = parentOptions.getConfig().get(fixPluginName);

                // The outer optional is always present, meaning the parent was understood; only
                // the inner one reports whether options exist.
                if (!plugin.isPresent()) {
                    /* no options configured for the plugin */
                    return PbOptional.of(PbOptional.<OPTIONS>empty());
                }

                // Unchecked cast: a config entry of another options type fails later at use, not
                // here.
                @SuppressWarnings("unchecked")
                PbOptional<OPTIONS> result = PbOptional.of((OPTIONS) plugin.get());

                /* options have been found, so use them. */
                return PbOptional.of(result);
            }

            /**
             * {@inheritDoc}
             * 
             * @throws NullPointerException     if parentOptions or options is null.
             */
            @Override
            @SuppressWarnings("unchecked")
            protected PbOptional<PARENT_OPTIONS> insertOptions(PARENT_OPTIONS parentOptions,
                    PbOptional<OPTIONS> options) {
                PbArguments.checkNotNull(parentOptions, "parentOptions");
                PbArguments.checkNotNull(options, "options");

                // Works on a new builder so parentOptions itself is not modified.
                UsrUserEntityOptions.Builder builder = parentOptions.newBuilder();

                /* set config, but retrieve a new config builder to keep the original builder object local. */
                UsrUserPluginOptionsMap.Builder config = (UsrUserPluginOptionsMap.Builder) builder.getConfig()
                        .newBuilder();

                // Present options overwrite this plugin's entry; absent options remove it, so the
                // rebuilt config has no entry at all.
                if (options.isPresent()) {
                    config.put(fixPluginName, options.get());
                } else {
                    config.remove(fixPluginName);
                }

                builder.setConfig((UsrUserPluginOptionsMap) config.build());

                // Relies on newBuilder building the same subclass as parentOptions; otherwise the
                // unchecked cast fails at the caller.
                PARENT_OPTIONS result = (PARENT_OPTIONS) builder.build();

                return PbOptional.of(result);
            }
        }
    }
}
