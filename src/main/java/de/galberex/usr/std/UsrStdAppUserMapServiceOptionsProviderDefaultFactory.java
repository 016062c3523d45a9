/*
 * Factory for the default app user options provider. It keeps the same monitor-guarded static slot
 * as the other std factories: _startup() sets it, _shutdown() clears it and setInstance() replaces
 * it. Each newInstance() builds a child provider scoped to the app users section of the module's
 * options.
 */
package de.galberex.usr.std;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.usr.UsrModule;
import de.galberex.usr.UsrOptionsRootProvider;
import de.galberex.usr.app_user.UsrAppUserEntityOptionsMapProvider;

public class UsrStdAppUserMapServiceOptionsProviderDefaultFactory implements
        PbDefaultFactory<UsrAppUserEntityOptionsMapProvider> {
    /**
     * Guards every access to instance.
     */
    private static Object monitor = new Object();

    public static void _startup() {
        synchronized (monitor) {
            instance = new UsrStdAppUserMapServiceOptionsProviderDefaultFactory();
        }
    }

    public static void _shutdown() {
        synchronized (monitor) {
            instance = null;
        }
    }

    public static UsrStdAppUserMapServiceOptionsProviderDefaultFactory getInstance() {
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            return instance;
        }
    }

    /**
     * Fails unless a factory is already installed, and returns the replaced one.
     */
    public static UsrStdAppUserMapServiceOptionsProviderDefaultFactory setInstance(
            final UsrStdAppUserMapServiceOptionsProviderDefaultFactory factoryInstance) {
        PbArguments.checkNotNull(factoryInstance, "factoryInstance");
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            final UsrStdAppUserMapServiceOptionsProviderDefaultFactory result = instance;
            instance = factoryInstance;
            return result;
        }
    }

    private static UsrStdAppUserMapServiceOptionsProviderDefaultFactory instance;

    @Override
    public UsrAppUserEntityOptionsMapProvider newInstance() {
        // UsrModule.optionsProvider() is called twice: once as the parent provider, and once to
        // read its current value for the app users options that seed the child.
        return UsrOptionsRootProvider.AppUsersChildOptionsProvider.newInstance(UsrModule.optionsProvider(),
            UsrModule.optionsProvider().getValue().getAppUsers());
    }
}
