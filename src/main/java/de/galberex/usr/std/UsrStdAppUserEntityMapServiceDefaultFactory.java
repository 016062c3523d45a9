/*
 * Produces the default UsrAppUserEntityMapService. One factory object lives in a static slot under
 * a monitor: _startup() fills it, _shutdown() clears it and setInstance() swaps it. newInstance()
 * builds the service from a new empty context map, the options provider and the plugin factory
 * map, both taken retained from the other std defaults. It then releases its own references in
 * reverse order.
 */
package de.galberex.usr.std;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.pb.rc.PbRcContextMap;
import de.galberex.base.refcount.References;
import de.galberex.trace.NoOpTraceAnchorFactory;
import de.galberex.usr.app_user.UsrAppUserEntityMapService;
import de.galberex.usr.app_user.UsrAppUserEntityOptionsMapProvider;
import de.galberex.usr.app_user.UsrAppUserPluginUnifiedFactoryMap;

public class UsrStdAppUserEntityMapServiceDefaultFactory implements
    PbDefaultFactory<UsrAppUserEntityMapService> {
    /**
     * Guards every read and write of instance.
     */
    private static Object monitor = new Object();

    public static void _startup() {
        synchronized (monitor) {
            instance = new UsrStdAppUserEntityMapServiceDefaultFactory();
        }
    }

    public static void _shutdown() {
        synchronized (monitor) {
            instance = null;
        }
    }

    /**
     * The assertion fails before _startup() or after _shutdown().
     */
    public static UsrStdAppUserEntityMapServiceDefaultFactory getInstance() {
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            return instance;
        }
    }

    /**
     * Requires an already installed factory and returns it, so a caller, for example a test, can
     * put the previous one back later.
     */
    public static UsrStdAppUserEntityMapServiceDefaultFactory setInstance(
            final UsrStdAppUserEntityMapServiceDefaultFactory factoryInstance) {
        PbArguments.checkNotNull(factoryInstance, "factoryInstance");
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            final UsrStdAppUserEntityMapServiceDefaultFactory result = instance;
            instance = factoryInstance;
            return result;
        }
    }

    private static UsrStdAppUserEntityMapServiceDefaultFactory instance;

    @Override
    public UsrAppUserEntityMapService newInstance() {
        // Each nested finally releases one reference taken here, in reverse order of acquisition,
        // whether or not creating the service throws.
        final PbRcContextMap contextDb = PbRcContextMap.newEmptyInstance();
        try {
            final UsrAppUserEntityOptionsMapProvider optionsProvider = getOptionsProvider();
            try {
                final UsrAppUserPluginUnifiedFactoryMap pluginFactories = getPluginFactories();
                try {
                    return UsrAppUserEntityMapService.newInstance(contextDb, optionsProvider, pluginFactories,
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
     * A protected hook so a subclass can supply other sources. The retained reference it returns
     * is released by newInstance().
     */
    protected UsrAppUserEntityOptionsMapProvider getOptionsProvider() {
        return UsrStdAppUserEntityMapServiceOptionsProvider.instance.getAndRetain();
    }

    protected UsrAppUserPluginUnifiedFactoryMap getPluginFactories() {
        return UsrStdAppUserPluginFactories.instance.getAndRetain();
    }
}
