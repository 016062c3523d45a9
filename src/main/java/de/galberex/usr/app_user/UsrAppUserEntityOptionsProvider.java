/*
 * Supplies hierarchical providers whose value is UsrAppUserEntityOptions, plus a child provider
 * that exposes the base UsrAppUserOptions held inside a parent's entity options. Reading takes
 * getBase() of the parent's options. Writing copies the parent options through a builder with the
 * new base set. As with the map provider, the public wrapper is constructed around an Imp, and the
 * factory hands its local Imp to References.cleanup after construction.
 */
package de.galberex.usr.app_user;

import de.galberex.cs.options_provider.OptionsProvider2;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.usr.UsrModule;
import de.galberex.usr.UsrUserEntityOptionsProvider;

public interface UsrAppUserEntityOptionsProvider extends UsrUserEntityOptionsProvider<UsrAppUserEntityOptions> {
    /**
     * Fixes the options type to UsrAppUserEntityOptions on top of the user-level hierarchy
     * template; MapEntryChildOptionsProvider in the map provider builds on this class.
     */
    public static abstract class HierarchicalTemplate<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible> extends
            UsrUserEntityOptionsProvider.HierarchicalTemplate<UsrAppUserEntityOptions, PARENT, PARENT_OPTIONS> implements UsrAppUserEntityOptionsProvider {

        protected HierarchicalTemplate(ReferenceCountedObjectSort sort, UsrAppUserEntityOptionsProvider.HierarchicalTemplate.Imp<PARENT, PARENT_OPTIONS> imp) {
            super(sort, imp);
        }

        public static abstract class Imp<PARENT extends OptionsProvider2<PARENT_OPTIONS>, PARENT_OPTIONS extends PbToStoreConvertible> extends
                UsrUserEntityOptionsProvider.HierarchicalTemplate.Imp<UsrAppUserEntityOptions, PARENT, PARENT_OPTIONS> implements
                UsrAppUserEntityOptionsProvider {

            protected Imp(ReferenceCountedObjectSort sort, Class<?> clazz, PARENT parent, UsrAppUserEntityOptions options) {
                super(sort, clazz, parent, options);
            }
        }
    }

    /**
     * Child whose parent supplies entity options and whose own options are the base part of them.
     */
    public static final class BaseChildOptionsProvider extends UsrAppUserOptionsProvider.HierarchicalTemplate<UsrAppUserEntityOptionsProvider, UsrAppUserEntityOptions> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, BaseChildOptionsProvider.class);

        public static BaseChildOptionsProvider newInstance(UsrAppUserEntityOptionsProvider parent, UsrAppUserOptions options) {

            BaseChildOptionsProvider.Imp imp = new BaseChildOptionsProvider.Imp(parent, options);

            try {
                return new BaseChildOptionsProvider(imp);
            } finally {
                References.cleanup(imp);
            }
        }

        private BaseChildOptionsProvider(BaseChildOptionsProvider.Imp imp) {
            super(SORT, imp);
        }

        @Override
        protected BaseChildOptionsProvider.Imp imp() {
            return (BaseChildOptionsProvider.Imp) (Object) this.imp;
        }

        public static final class Imp extends
                UsrAppUserOptionsProvider.HierarchicalTemplate.Imp<UsrAppUserEntityOptionsProvider, UsrAppUserEntityOptions> {

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, BaseChildOptionsProvider.Imp.class);

            public Imp(UsrAppUserEntityOptionsProvider parent, UsrAppUserOptions options) {
                super(SORT, BaseChildOptionsProvider.class, parent, options);
            }

            @Override
            protected PbOptional<UsrAppUserOptions> extractOptions(UsrAppUserEntityOptions parentOptions) {
                PbArguments.checkNotNull(parentOptions, "parentOptions");
                // Always wraps getBase() with PbOptional.of, unlike the map entry child, which can
                // come back empty when its key is missing.
                return PbOptional.of(parentOptions.getBase());
            }

            @Override
            protected PbOptional<UsrAppUserEntityOptions> insertOptions(UsrAppUserEntityOptions parentOptions, UsrAppUserOptions options) {
                PbArguments.checkNotNull(parentOptions, "parentOptions");
                PbArguments.checkNotNull(options, "options");
                // Cannot come back empty: the parent options are copied into a builder, only the
                // base is swapped, and the other fields stay as newBuilder copied them.
                return PbOptional.of(parentOptions.newBuilder().setBase(options).build());
            }
        }
    }
}
