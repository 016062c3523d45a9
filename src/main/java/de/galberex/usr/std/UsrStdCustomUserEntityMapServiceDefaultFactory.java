/*
 * Supplies the custom-user entity map service through a process-wide factory that _startup creates
 * and _shutdown clears, all under one static monitor. getInstance and setInstance assert that the
 * instance is set, so calls must fall between those two. newInstance gathers a fresh context map
 * plus retained options and plugin-factory references from the protected hooks. It hands them to
 * the service constructor with a no-op trace anchor factory and then releases its own references.
 * A subclass installed through setInstance can change the dependencies by overriding the hooks.
 */
package de.galberex.usr.std;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.References;
import de.galberex.trace.NoOpTraceAnchorFactory;
import de.galberex.usr.custom_user.UsrCustomUserEntityMapService;
import de.galberex.usr.custom_user.UsrCustomUserEntityOptionsMapProvider;
import de.galberex.usr.custom_user.UsrCustomUserPluginUnifiedFactoryMap;

/**
 * Default factory for the custom-user entity map service, replaceable through setInstance.
 */
public class UsrStdCustomUserEntityMapServiceDefaultFactory implements PbDefaultFactory<UsrCustomUserEntityMapService> {

    /**
     * A single lock covers instance, so setInstance reads the old factory and stores the new one
     * as one step with respect to getInstance.
     */
    private static Object monitor = new Object();
    private static UsrStdCustomUserEntityMapServiceDefaultFactory instance;

    public static void _startup() {
        synchronized (monitor) {
            instance = new UsrStdCustomUserEntityMapServiceDefaultFactory();
        }
    }

    public static void _shutdown() {
        synchronized(monitor) {
            instance = null;
        }
    }

    /**
     * Fails through the assertion before _startup or after _shutdown instead of returning null.
     */
    public static UsrStdCustomUserEntityMapServiceDefaultFactory getInstance() {        
        synchronized(monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            return instance;
        }
    }
    
    /**
     * The argument is checked before the lock is taken, so a null replacement fails even if
     * _startup never ran. Returning the displaced factory lets a caller put it back with a second
     * setInstance call.
     */
    public static UsrStdCustomUserEntityMapServiceDefaultFactory setInstance(UsrStdCustomUserEntityMapServiceDefaultFactory factoryInstance) {
        PbArguments.checkNotNull(factoryInstance, "factoryInstance");
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            UsrStdCustomUserEntityMapServiceDefaultFactory result = instance;
            instance = factoryInstance;
            return result;
        }
    }
            

    @Override
    public UsrCustomUserEntityMapService newInstance() {
        // A fresh, empty context map per service; it is released after construction, so the
        // service must retain it if it needs it later.
        PbRcContextMap contextDb = PbRcContextMap.newEmptyInstance();
        try {
            // Acquisition order is context map, options, plugin factories; release runs in
            // reverse, so an exception after any step still releases the earlier ones.
            UsrCustomUserEntityOptionsMapProvider optionsProvider = getOptionsProvider();
            try {
                UsrCustomUserPluginUnifiedFactoryMap pluginFactories = getPluginFactories();
                try {
                    return UsrCustomUserEntityMapService.newInstance(
                            contextDb,
                            optionsProvider,
                            pluginFactories, 
                            NoOpTraceAnchorFactory.instance());
                } finally {
                    References.cleanup(pluginFactories);
                }
            } finally {
                References.cleanup(optionsProvider);
            }
        } finally {
            References.cleanup(contextDb);
        }
    }

    /**
     * Returns a retained reference to the shared options provider; newInstance releases it after
     * construction, so an override must also return a reference the caller owns.
     */
    protected UsrCustomUserEntityOptionsMapProvider getOptionsProvider() {
        return UsrStdCustomUserEntityMapServiceOptionsProvider.instance.getAndRetain();
    }
    
    /**
     * Same ownership rule as the options hook: newInstance releases the returned map reference
     * once the service is built.
     */
    protected UsrCustomUserPluginUnifiedFactoryMap getPluginFactories() {
        return UsrStdCustomUserPluginFactories.instance.getAndRetain();
    }
    
}
