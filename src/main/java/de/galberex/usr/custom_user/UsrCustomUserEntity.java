/*
 * Builds a user entity around one custom user and a set of plugin factories that are specific to
 * custom users. newInstance wraps each custom factory in an adapter that binds the user. The
 * adapters are collected into an ordinary plugin factory map, which is passed to the base entity.
 * When the base asks an adapter for a plugin, the adapter forwards the call to the custom factory
 * and adds the bound user. The entity and each adapter hold their own references to the user and
 * release them when they are released.
 */
package de.galberex.usr.custom_user;

import de.galberex.pb.PbArguments;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrModule;
import de.galberex.usr.UsrUserEntity;
import de.galberex.usr.UsrUserEntityOptionsProvider;
import de.galberex.usr.UsrUserPlugin;
import de.galberex.usr.UsrUserPluginDb;
import de.galberex.usr.UsrUserPluginName;
import de.galberex.usr.UsrUserPluginOptions;
import de.galberex.usr.UsrUserPluginUnifiedFactory;
import de.galberex.usr.UsrUserPluginUnifiedFactoryMap;

/**
 * {@linkplain UsrCustomUserEntity} is an user entity that consists of some
 * {@linkplain UsrUserPlugin} and one {@linkplain UsrCustomUser}.
 */
public final class UsrCustomUserEntity extends UsrUserEntity {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, UsrCustomUserEntity.class);

    // =================================================================

    public static UsrCustomUserEntity newInstance( // .
            final PbRcContextMap contextDb, // .
            final UsrCustomUserEntityOptionsProvider parentOptionsProvider, // .
            final UsrCustomUser user, // .
            final UsrCustomUserPluginUnifiedFactoryMap customUserPluginFactories, // .
            final TraceAnchorFactory anchorFactory) {
        // contextDb, parentOptionsProvider and anchorFactory are not checked here and go straight
        // to the base constructor.
        PbArguments.checkNotNull(user, "user");
        PbArguments.checkNotNull(customUserPluginFactories, "customUserPluginFactories");

        // The map comes back with one reference owned by this method. The finally block drops it
        // after construction on both paths, leaving the base entity as the holder.
        final UsrUserPluginUnifiedFactoryMap pluginFactories = createPluginFactories( //
                user, customUserPluginFactories);

        try {
            return new UsrCustomUserEntity( //
                    contextDb, parentOptionsProvider, user, pluginFactories, anchorFactory);
        } finally {
            References.cleanup(pluginFactories);
        }
    }

    // -----------------------------------------------------------------

    private static UsrUserPluginUnifiedFactoryMap createPluginFactories( // .
            final UsrCustomUser user, // .
            final UsrCustomUserPluginUnifiedFactoryMap customUserPluginFactories) {
        final UsrUserPluginUnifiedFactoryMap.Builder result = UsrUserPluginUnifiedFactoryMap.Builder.newInstance();

        // Builds one adapter per entry, keeping the plugin name as the key.
        for (final PbRcBaseObjectMap.Entry<UsrUserPluginName, UsrCustomUserPluginUnifiedFactory<?>> entry : customUserPluginFactories
                .entrySet()) {

            // The raw constructor call lets the wildcard factory type fit the adapter's OPTIONS
            // parameter, which cannot be named here.
            @SuppressWarnings({"unchecked", "rawtypes"})
            final UsrUserPluginUnifiedFactoryImpl<?> pluginFactory = //
                    new UsrUserPluginUnifiedFactoryImpl(user, entry.value());
            try {
                result.put(entry.getKey(), pluginFactory);
            } finally {
                // Drops the loop's own reference after handing the adapter to the builder, and
                // also if put throws.
                References.cleanup(pluginFactory);
            }
        }

        return result.buildAndReleaseReference();
    }

    // -----------------------------------------------------------------

    private final UsrCustomUser fixUser;

    // -----------------------------------------------------------------

    private UsrCustomUserEntity( // .
            final PbRcContextMap contextDb, // .
            final UsrCustomUserEntityOptionsProvider parentOptionsProvider, // .
            final UsrCustomUser user, // .
            final UsrUserPluginUnifiedFactoryMap pluginFactories, // .
            final TraceAnchorFactory anchorFactory) {
        super(SORT, UsrCustomUserEntity.class, contextDb, parentOptionsProvider, pluginFactories, anchorFactory);

        // The entity keeps its own reference to the user, separate from those held by the
        // adapters; onRelease releases it.
        this.fixUser = References.retain(user);
    }

    // =================================================================

    // from UsrUserEntity
    @Override
    public UsrCustomUser user() {
        synchronized (isMonitor) {
            checkReleased();
            // Borrowed reference; getUser is the variant that retains for the caller.
            return fixUser;
        }
    }

    // from UsrUserEntity
    @Override
    public UsrCustomUser getUser() {
        synchronized (isMonitor) {
            checkReleased();
            // The caller receives a retained reference and must clean it up.
            return References.retain(fixUser);
        }
    }

    // -----------------------------------------------------------------

    // from RcBaseObject
    @Override
    protected void onRelease() {
        // Releases the tracing object, the user and the plugins that this entity holds.
        References.cleanup(isTrs);
        References.cleanup(fixUser);
        References.cleanup(fixPlugins);
    }

    ///////////////////////////////////////////////////////////////////

    private static final class UsrUserPluginUnifiedFactoryImpl< //
            OPTIONS extends UsrUserPluginOptions //
    > extends BaseReferenceCountedObject implements UsrUserPluginUnifiedFactory<OPTIONS> {

        // =============================================================

        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( //
                UsrModule.INSTANCE, UsrUserPluginUnifiedFactoryImpl.class);

        // =============================================================

        private final UsrCustomUser fixUser;
        /**
         * Both references are retained in the constructor and released in onRelease, so the
         * adapter keeps them alive for as long as the map holds it.
         */
        private final UsrCustomUserPluginUnifiedFactory<OPTIONS> fixPluginUnifiedFactory;

        // =============================================================

        public UsrUserPluginUnifiedFactoryImpl( // .
                final UsrCustomUser user, // .
                final UsrCustomUserPluginUnifiedFactory<OPTIONS> pluginUnifiedFactory) {
            super(SORT);

            // Both checks run before any retain, so a null argument leaves no reference held.
            PbArguments.checkNotNull(user, "user");
            PbArguments.checkNotNull(pluginUnifiedFactory, "pluginUnifiedFactory");

            this.fixUser = References.retain(user);

            this.fixPluginUnifiedFactory = References.retain(pluginUnifiedFactory);
        }

        // =============================================================

        // interface UsrUserPluginUnifiedFactory
        @Override
        public UsrUserPlugin newPlugin( // .
                final PbRcContextMap contextDb, // .
                final UsrUserPluginDb pluginDb, // .
                final UsrUserEntityOptionsProvider<?> parentOptionsProvider, // .
                final TraceAnchorFactory anchorFactory) {
            // Same call as the plain factory, except the bound user is inserted between pluginDb
            // and parentOptionsProvider.
            return fixPluginUnifiedFactory.newPlugin(contextDb, pluginDb, fixUser, parentOptionsProvider, anchorFactory);
        }

        // =============================================================

        protected void onRelease() {
            References.cleanup(fixUser);
            References.cleanup(fixPluginUnifiedFactory);
        }

    }

}
