/*
 * Supplies the super-user entity through a process-wide factory kept under a static monitor,
 * created by _startup and cleared by _shutdown; getInstance and setInstance fail outside that
 * window. newInstance builds a chain of dependencies: a fresh context map, the retained entity
 * options provider, a base child options provider derived from it, a super user built from that
 * child provider, and the retained plugin-factory map. The entity constructor receives only the
 * context map, entity options provider, super user and plugin factories. The child provider serves
 * only to build the super user, and every local reference is released once the entity returns.
 */
package de.galberex.usr.std;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.References;
import de.galberex.trace.NoOpTraceAnchorFactory;
import de.galberex.usr.super_user.UsrSuperUser;
import de.galberex.usr.super_user.UsrSuperUserEntity;
import de.galberex.usr.super_user.UsrSuperUserEntityOptionsProvider;
import de.galberex.usr.super_user.UsrSuperUserOptionsProvider;
import de.galberex.usr.super_user.UsrSuperUserPluginUnifiedFactoryMap;

/**
 * Default factory for the super-user entity, replaceable through setInstance; protected hooks let
 * a subclass swap single dependencies.
 */
public class UsrStdSuperUserEntityDefaultFactory implements PbDefaultFactory<UsrSuperUserEntity> {

    /**
     * A single lock covers instance, so the read-and-replace in setInstance happens as one step
     * with respect to getInstance.
     */
    private static Object monitor = new Object();
    private static UsrStdSuperUserEntityDefaultFactory instance;

    public static void _startup() {
        synchronized (monitor) {
            instance = new UsrStdSuperUserEntityDefaultFactory();
        }
    }

    public static void _shutdown() {
        synchronized(monitor) {
            instance = null;
        }
    }

    public static UsrStdSuperUserEntityDefaultFactory getInstance() {        
        synchronized(monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            return instance;
        }
    }
    
    /**
     * Returning the displaced factory lets a caller restore it later with a second setInstance
     * call.
     */
    public static UsrStdSuperUserEntityDefaultFactory setInstance(UsrStdSuperUserEntityDefaultFactory factoryInstance) {
        PbArguments.checkNotNull(factoryInstance, "factoryInstance");
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            UsrStdSuperUserEntityDefaultFactory result = instance;
            instance = factoryInstance;
            return result;
        }
    }
            

    @Override
    public UsrSuperUserEntity newInstance() {
        // Five references are acquired in order and released in reverse through nested finally
        // blocks, so any failure still releases what was acquired.
        PbRcContextMap contextDb = PbRcContextMap.newEmptyInstance();
        try {
            UsrSuperUserEntityOptionsProvider entityOptionsProvider = getEntityOptionsProvider();
            try {
                // Depends on the entity options provider acquired above and must come after it.
                UsrSuperUserOptionsProvider optionsProvider = getOptionsProvider(entityOptionsProvider);
                try {
                    // Built from the base options provider, which is released here once the entity
                    // is built.
                    UsrSuperUser superUser = getSuperUser(optionsProvider);
                    try {
                        UsrSuperUserPluginUnifiedFactoryMap pluginFactories = getPluginFactories();
                        try {
                            // The super user passed here already holds the child options provider,
                            // while the entity receives entityOptionsProvider directly and never
                            // the child.
                            return UsrSuperUserEntity.newInstance(
                                contextDb, 
                                entityOptionsProvider, 
                                superUser, 
                                pluginFactories, 
                                NoOpTraceAnchorFactory.instance());
                        } finally {
                            References.cleanup(pluginFactories);
                        }
                    } finally {
                        References.cleanup(superUser);
                    }
                } finally {
                    References.cleanup(optionsProvider);
                }
            } finally {
                References.cleanup(entityOptionsProvider);
            }
        } finally {
            References.cleanup(contextDb);
        }
    }

    /**
     * Returns a retained reference to the shared entity options provider, which newInstance
     * releases after the entity is built.
     */
    protected UsrSuperUserEntityOptionsProvider getEntityOptionsProvider() {
        return UsrStdSuperUserEntityOptionsProvider.instance.getAndRetain();
    }
    
    /**
     * Unlike the other hooks, this creates a new object instead of retaining a shared one, yet
     * newInstance still releases it, so an override must return a reference the caller owns. It
     * calls getValue on the argument, so a null provider fails here.
     */
    protected UsrSuperUserOptionsProvider getOptionsProvider(UsrSuperUserEntityOptionsProvider entityOptionsProvider) {
        // Child provider bound to the base section of the entity options value read right now.
        return UsrSuperUserEntityOptionsProvider.BaseChildOptionsProvider.newInstance(entityOptionsProvider, entityOptionsProvider.getValue().getBase());
    }

    /**
     * Returns a retained reference to the shared super-user plugin factory map, which newInstance
     * releases after the entity is built.
     */
    protected UsrSuperUserPluginUnifiedFactoryMap getPluginFactories() {
        return UsrStdSuperUserPluginFactories.instance.getAndRetain();
    }

    /**
     * Builds a new super user on each call rather than sharing one, and newInstance releases it
     * once the entity holds what it needs.
     */
    protected UsrSuperUser getSuperUser(UsrSuperUserOptionsProvider optionsProvider) {
        return UsrSuperUser.newInstance(optionsProvider, NoOpTraceAnchorFactory.instance());
    }
        
}
