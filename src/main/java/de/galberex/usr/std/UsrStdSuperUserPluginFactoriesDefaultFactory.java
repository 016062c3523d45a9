/*
 * Keeps one process-wide factory instance and a shared builder of super-user plugin factories
 * keyed by plugin name. _startup creates both, and _shutdown releases the builder and sets both
 * fields to null. Between those calls, add and remove change the builder and newInstance builds a
 * map of its entries at that moment. The instance and the builder each have their own monitor, and
 * every other static method needs _startup to have run first.
 */
package de.galberex.usr.std;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.base.refcount.References;
import de.galberex.usr.UsrUserPluginName;
import de.galberex.usr.UsrUserPluginOptions;
import de.galberex.usr.super_user.UsrSuperUserPluginFactory;
import de.galberex.usr.super_user.UsrSuperUserPluginUnifiedFactory;
import de.galberex.usr.super_user.UsrSuperUserPluginUnifiedFactoryMap;

public class UsrStdSuperUserPluginFactoriesDefaultFactory implements PbDefaultFactory<UsrSuperUserPluginUnifiedFactoryMap> {

    private static Object monitor = new Object();
    private static UsrStdSuperUserPluginFactoriesDefaultFactory instance;

    public static void _startup() {
        synchronized (monitor) {
            instance = new UsrStdSuperUserPluginFactoriesDefaultFactory();
        }
        synchronized (pluginFactoriesMonitor) {
            pluginFactories = UsrSuperUserPluginUnifiedFactoryMap.Builder.newInstance();
        }
    }

    public static void _shutdown() {
        synchronized(monitor) {
            instance = null;
        }
        synchronized(pluginFactoriesMonitor) {
            // Releases this class's reference to the builder before dropping the field, so
            // registered factories are not kept alive after shutdown.
            References.cleanup(pluginFactories);
            pluginFactories = null;
        }
    }

    public static UsrStdSuperUserPluginFactoriesDefaultFactory getInstance() {
        synchronized(monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            return instance;
        }
    }
    
    /**
     * Swaps in factoryInstance and returns the instance it replaced; the assertion requires that
     * _startup has already set one.
     */
    public static UsrStdSuperUserPluginFactoriesDefaultFactory setInstance(UsrStdSuperUserPluginFactoriesDefaultFactory factoryInstance) {
        PbArguments.checkNotNull(factoryInstance, "factoryInstance");
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            UsrStdSuperUserPluginFactoriesDefaultFactory result = instance;
            instance = factoryInstance;
            return result;
        }
    }

    private static Object pluginFactoriesMonitor = new Object();
    private static UsrSuperUserPluginUnifiedFactoryMap.Builder  pluginFactories;
    
    /**
     * Wraps the plugin-specific factory in a unified factory and returns the builder's put result.
     * The reference from newInstance is released in finally, whether put returns or throws.
     */
    public static <OPTIONS extends UsrUserPluginOptions> boolean add(UsrUserPluginName name, UsrSuperUserPluginFactory<OPTIONS> factory) {
        synchronized (pluginFactoriesMonitor) {
            UsrSuperUserPluginUnifiedFactory<OPTIONS> unifiedFactory = UsrSuperUserPluginUnifiedFactory.newInstance(name, factory);
            try {
                return pluginFactories.put(name, unifiedFactory);
            } finally {
                References.cleanup(unifiedFactory);
            }
        }
    }

    public static boolean remove(UsrUserPluginName name) {
        synchronized(pluginFactoriesMonitor) {
            return pluginFactories.remove(name);
        }
    }
    
    @Override
    public UsrSuperUserPluginUnifiedFactoryMap newInstance() {
        synchronized(pluginFactoriesMonitor) {
            // Holding the monitor keeps add and remove from running during the build; each call
            // yields a map of the factories registered at that moment.
            return pluginFactories.build();
        }
    }
        
}
