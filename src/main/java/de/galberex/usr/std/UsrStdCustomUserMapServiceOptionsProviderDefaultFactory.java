/*
 * Supplies the custom-user options provider that UsrStdCustomUserEntityMapServiceOptionsProvider
 * holds. The factory object is a static guarded by one monitor. _startup installs it, _shutdown
 * clears it, and getInstance asserts that one is present. setInstance replaces it and returns the
 * old one.
 */
package de.galberex.usr.std;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.usr.UsrModule;
import de.galberex.usr.UsrOptionsRootProvider;
import de.galberex.usr.custom_user.UsrCustomUserEntityOptionsMapProvider;

public class UsrStdCustomUserMapServiceOptionsProviderDefaultFactory implements PbDefaultFactory<UsrCustomUserEntityOptionsMapProvider> {

    private static Object monitor = new Object();
    private static UsrStdCustomUserMapServiceOptionsProviderDefaultFactory instance;

    public static void _startup() {
        synchronized (monitor) {
            instance = new UsrStdCustomUserMapServiceOptionsProviderDefaultFactory();
        }
    }

    public static void _shutdown() {
        synchronized(monitor) {
            instance = null;
        }
    }

    public static UsrStdCustomUserMapServiceOptionsProviderDefaultFactory getInstance() {
        synchronized(monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            return instance;
        }
    }
    
    public static UsrStdCustomUserMapServiceOptionsProviderDefaultFactory setInstance(UsrStdCustomUserMapServiceOptionsProviderDefaultFactory factoryInstance) {
        PbArguments.checkNotNull(factoryInstance, "factoryInstance");
        synchronized (monitor) {
            // Swapping is only allowed while a factory is installed, and the returned previous
            // factory lets a caller restore it.
            PbAsserts.assertNotNull(instance, "instance");
            UsrStdCustomUserMapServiceOptionsProviderDefaultFactory result = instance;
            instance = factoryInstance;
            return result;
        }
    }

    @Override
    public UsrCustomUserEntityOptionsMapProvider newInstance() {
        // Creates a child provider whose parent is the module's root options provider. Its
        // starting value is the custom-users section read from the root's current value, so
        // UsrModule's options provider must be ready when this runs.
        return UsrOptionsRootProvider.CustomUsersChildOptionsProvider.newInstance(
                UsrModule.optionsProvider(),
                UsrModule.optionsProvider().getValue().getCustomUsers());
    }

}
