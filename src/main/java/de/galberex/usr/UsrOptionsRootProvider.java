/*
 * Exposes a UsrOptions value through a reference-counted root provider and three child providers.
 * Each child is bound to one section of that value: the super user, the custom users map or the
 * app users map. A child is built by a static newInstance, which first creates an Imp holding the
 * parent root and that section's options, then wraps the Imp in the provider. Reads go through
 * extractOptions, which pulls the field out of the parent's UsrOptions. Writes go through
 * insertOptions, which builds a new UsrOptions with only that field set. Each class, including
 * every Imp, registers its own ReferenceCountedObjectSort under UsrModule.INSTANCE.
 */
package de.galberex.usr;

import de.galberex.cs.options_provider.OptionsRootProvider2;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.app_user.UsrAppUserEntityOptionsMap;
import de.galberex.usr.app_user.UsrAppUserEntityOptionsMapProvider;
import de.galberex.usr.custom_user.UsrCustomUserEntityOptionsMap;
import de.galberex.usr.custom_user.UsrCustomUserEntityOptionsMapProvider;
import de.galberex.usr.super_user.UsrSuperUserEntityOptions;
import de.galberex.usr.super_user.UsrSuperUserEntityOptionsProvider;

/**
 * Root options provider for UsrOptions. The nested providers below expose one section each as a
 * child of this root.
 */
public final class UsrOptionsRootProvider extends OptionsRootProvider2<UsrOptions> {

    /**
     * One sort shared by every root instance; the private constructor hands it to the superclass,
     * so all roots carry the same sort.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, UsrOptionsRootProvider.class);

    /**
     * The constructor is private, so this is the only way to create a root; it adds no checks
     * before passing options and anchor on.
     */
    public static UsrOptionsRootProvider newInstance(final UsrOptions options, final TraceAnchorFactory anchor) {
        return new UsrOptionsRootProvider(options, anchor);
    }

    private UsrOptionsRootProvider(final UsrOptions options, final TraceAnchorFactory anchor) {
        super(SORT, options, anchor);
    }

    /**
     * Child provider for the super user section. Reads and writes go through the parent's
     * UsrOptions.
     */
    public static final class SuperUserChildOptionsProvider extends UsrSuperUserEntityOptionsProvider.HierarchicalTemplate<UsrOptionsRootProvider, UsrOptions> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, SuperUserChildOptionsProvider.class);

        /**
         * The Imp is cleaned up after construction whether or not the provider constructor throws.
         * On success this releases only the local reference, because the provider has taken its
         * own.
         */
        public static SuperUserChildOptionsProvider newInstance(final UsrOptionsRootProvider parent, final UsrSuperUserEntityOptions options) {
            // The Imp is created before the try, so if its own constructor throws there is nothing
            // to clean up and the exception passes straight out.
            final Imp imp = new Imp(parent, options);
            try {
                return new SuperUserChildOptionsProvider(imp);
            } finally {
                References.cleanup(imp);
            }
        }

        private SuperUserChildOptionsProvider(final Imp imp) {
            super(SORT, imp);
        }

        @Override
        protected Imp imp() {
            // The cast holds because the private constructor is the only one, and newInstance
            // always passes an Imp of this nested type.
            return (Imp) this.imp;
        }

        public static final class Imp extends UsrSuperUserEntityOptionsProvider.HierarchicalTemplate.Imp<UsrOptionsRootProvider, UsrOptions> {

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, Imp.class);

            public Imp(final UsrOptionsRootProvider parent, final UsrSuperUserEntityOptions options) {
                // Besides this Imp's own sort, the outer provider class is passed to the template
                // together with the parent and the section options.
                super(SORT, SuperUserChildOptionsProvider.class, parent, options);
            }

            @Override
            protected PbOptional<UsrSuperUserEntityOptions> extractOptions(final UsrOptions parentOptions) {
                PbArguments.checkNotNull(parentOptions, "parentOptions");
                // The null check runs first, so a missing parent fails with the argument name; the
                // field is then always wrapped as present, so this section never extracts as
                // empty.
                return PbOptional.of(parentOptions.getSuperUser());
            }

            @Override
            protected PbOptional<UsrOptions> insertOptions(final UsrOptions parentOptions, final UsrSuperUserEntityOptions options) {
                PbArguments.checkNotNull(parentOptions, "parentOptions");
                PbArguments.checkNotNull(options, "options");
                // Starts from the parent's builder and sets only the super user section; this
                // method calls no setter on parentOptions itself, and the result is always
                // present.
                return PbOptional.of(parentOptions.newBuilder().setSuperUser(options).build());
            }
        }
    }
    /**
     * Child provider for the custom users map, built the same way as the super user child.
     */
    public static final class CustomUsersChildOptionsProvider extends UsrCustomUserEntityOptionsMapProvider.HierarchicalTemplate<UsrOptionsRootProvider, UsrOptions> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, CustomUsersChildOptionsProvider.class);

        /**
         * Same cleanup pattern as the other child providers: the local Imp reference is released
         * in every case.
         */
        public static CustomUsersChildOptionsProvider newInstance(final UsrOptionsRootProvider parent, final UsrCustomUserEntityOptionsMap options) {
            // Same ordering as the super user child: the Imp exists before the try, so the finally
            // guards only the provider's construction.
            final Imp imp = new Imp(parent, options);
            try {
                return new CustomUsersChildOptionsProvider(imp);
            } finally {
                References.cleanup(imp);
            }
        }

        private CustomUsersChildOptionsProvider(final Imp imp) {
            super(SORT, imp);
        }

        @Override
        protected Imp imp() {
            // Safe for the same reason as in the super user child: only newInstance reaches the
            // private constructor, always with this Imp type.
            return (Imp) this.imp;
        }

        public static final class Imp extends UsrCustomUserEntityOptionsMapProvider.HierarchicalTemplate.Imp<UsrOptionsRootProvider, UsrOptions> {

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, Imp.class);

            public Imp(final UsrOptionsRootProvider parent, final UsrCustomUserEntityOptionsMap options) {
                super(SORT, CustomUsersChildOptionsProvider.class, parent, options);
            }

            @Override
            protected PbOptional<UsrCustomUserEntityOptionsMap> extractOptions(final UsrOptions parentOptions) {
                PbArguments.checkNotNull(parentOptions, "parentOptions");
                // The map is returned as the getter gives it, wrapped as present; no entries are
                // filtered here.
                return PbOptional.of(parentOptions.getCustomUsers());
            }

            @Override
            protected PbOptional<UsrOptions> insertOptions(final UsrOptions parentOptions, final UsrCustomUserEntityOptionsMap options) {
                PbArguments.checkNotNull(parentOptions, "parentOptions");
                PbArguments.checkNotNull(options, "options");
                // The argument goes to setCustomUsers as one map value; nothing in this method
                // merges it with the parent's existing entries.
                return PbOptional.of(parentOptions.newBuilder().setCustomUsers(options).build());
            }
        }
    }
    /**
     * Child provider for the app users map. There is no child provider for roles in this class.
     */
    public static final class AppUsersChildOptionsProvider extends UsrAppUserEntityOptionsMapProvider.HierarchicalTemplate<UsrOptionsRootProvider, UsrOptions> {

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, AppUsersChildOptionsProvider.class);

        /**
         * Same cleanup pattern as the other child providers: the local Imp reference is released
         * in every case.
         */
        public static AppUsersChildOptionsProvider newInstance(final UsrOptionsRootProvider parent, final UsrAppUserEntityOptionsMap options) {
            // As in the other children, a throwing Imp constructor skips cleanup, while a throwing
            // provider constructor still releases the local Imp reference.
            final Imp imp = new Imp(parent, options);
            try {
                return new AppUsersChildOptionsProvider(imp);
            } finally {
                References.cleanup(imp);
            }
        }

        private AppUsersChildOptionsProvider(final Imp imp) {
            super(SORT, imp);
        }

        @Override
        protected Imp imp() {
            // The cast relies on the private constructor receiving only this Imp type from
            // newInstance.
            return (Imp) this.imp;
        }

        public static final class Imp extends UsrAppUserEntityOptionsMapProvider.HierarchicalTemplate.Imp<UsrOptionsRootProvider, UsrOptions> {

            public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, Imp.class);

            public Imp(final UsrOptionsRootProvider parent, final UsrAppUserEntityOptionsMap options) {
                // Passes AppUsersChildOptionsProvider.class so this Imp is paired with the app
                // users provider, not either of the other two children.
                super(SORT, AppUsersChildOptionsProvider.class, parent, options);
            }

            @Override
            protected PbOptional<UsrAppUserEntityOptionsMap> extractOptions(final UsrOptions parentOptions) {
                PbArguments.checkNotNull(parentOptions, "parentOptions");
                // Like the other extractors, this always yields a present value, and it fails fast
                // on a null parent.
                return PbOptional.of(parentOptions.getAppUsers());
            }

            @Override
            protected PbOptional<UsrOptions> insertOptions(final UsrOptions parentOptions, final UsrAppUserEntityOptionsMap options) {
                PbArguments.checkNotNull(parentOptions, "parentOptions");
                PbArguments.checkNotNull(options, "options");
                // Both arguments are checked before building, so a null map is rejected instead of
                // being handed to setAppUsers.
                return PbOptional.of(parentOptions.newBuilder().setAppUsers(options).build());
            }
        }
    }
}
