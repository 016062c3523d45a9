/*
 * Keeps a static registry of app user plugin factories along with the usual factory slot. Callers
 * register or drop plugins by name with add() and remove(). newInstance() builds a map from
 * whatever the registry holds at that moment. Two separate monitors guard the factory slot and the
 * registry. _startup() creates an empty registry builder and _shutdown() releases it and sets it
 * to null, so add, remove and newInstance need _startup() first.
 */
package de.galberex.usr.std;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.base.refcount.References;
import de.galberex.usr.UsrUserPluginName;
import de.galberex.usr.UsrUserPluginOptions;
import de.galberex.usr.app_user.UsrAppUserPluginFactory;
import de.galberex.usr.app_user.UsrAppUserPluginUnifiedFactory;
import de.galberex.usr.app_user.UsrAppUserPluginUnifiedFactoryMap;

public class UsrStdAppUserPluginFactoriesDefaultFactory implements
        PbDefaultFactory<UsrAppUserPluginUnifiedFactoryMap> {
    private static Object monitor = new Object();

    /**
     * The two monitors are taken one after the other and never nested.
     */
    public static void _startup() {
        synchronized (monitor) {
            instance = new UsrStdAppUserPluginFactoriesDefaultFactory();
        }

        synchronized (pluginFactoriesMonitor) {
            pluginFactories = UsrAppUserPluginUnifiedFactoryMap.Builder.newInstance();
        }
    }

    public static void _shutdown() {
        synchronized (monitor) {
            instance = null;
        }

        synchronized (pluginFactoriesMonitor) {
            // Releases the registry's reference before dropping the field, so entries added
            // through add() are released with it.
            References.cleanup(pluginFactories);
            pluginFactories = null;
        }
    }

    public static UsrStdAppUserPluginFactoriesDefaultFactory getInstance() {
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            return instance;
        }
    }

    public static UsrStdAppUserPluginFactoriesDefaultFactory setInstance(
            final UsrStdAppUserPluginFactoriesDefaultFactory factoryInstance) {
        PbArguments.checkNotNull(factoryInstance, "factoryInstance");
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            final UsrStdAppUserPluginFactoriesDefaultFactory result = instance;
            instance = factoryInstance;
            return result;
        }
    }

    private static UsrStdAppUserPluginFactoriesDefaultFactory instance;

    private static Object pluginFactoriesMonitor = new Object();
    private static UsrAppUserPluginUnifiedFactoryMap.Builder pluginFactories;

    /**
     * Wraps the factory in a unified factory under the same name and returns the boolean from the
     * registry's put. The finally drops this method's reference to the wrapper whether put returns
     * or throws.
     */
    public static <OPTIONS extends UsrUserPluginOptions> boolean add(final UsrUserPluginName name,
            final UsrAppUserPluginFactory<OPTIONS> factory) {
        synchronized (pluginFactoriesMonitor) {
            final UsrAppUserPluginUnifiedFactory<OPTIONS> unifiedFactory =
                    UsrAppUserPluginUnifiedFactory.newInstance(name, factory);
            try {
                return pluginFactories.put(name, unifiedFactory);
            } finally {
                References.cleanup(unifiedFactory);
            }
        }
    }

    /**
     * Returns the registry builder's own result for the name.
     */
    public static boolean remove(final UsrUserPluginName name) {
        synchronized (pluginFactoriesMonitor) {
            return pluginFactories.remove(name);
        }
    }

    @Override
    public UsrAppUserPluginUnifiedFactoryMap newInstance() {
        // Builds under the same lock that add and remove take, so it never sees a registry
        // half-way through a change.
        synchronized (pluginFactoriesMonitor) {
            return pluginFactories.build();
        }
    }
}
