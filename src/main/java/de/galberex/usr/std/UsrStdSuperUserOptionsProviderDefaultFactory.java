/*
 * Supplies the super-user options provider that UsrStdSuperUserEntityOptionsProvider holds. A
 * static guarded by one monitor holds the factory object. _startup installs it, _shutdown clears
 * it, and getInstance asserts that it is present. setInstance swaps it and returns the previous
 * one.
 */
package de.galberex.usr.std;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.usr.UsrModule;
import de.galberex.usr.UsrOptionsRootProvider;
import de.galberex.usr.super_user.UsrSuperUserEntityOptionsProvider;

public class UsrStdSuperUserOptionsProviderDefaultFactory implements PbDefaultFactory<UsrSuperUserEntityOptionsProvider> {

    private static Object monitor = new Object();
    private static UsrStdSuperUserOptionsProviderDefaultFactory instance;

    public static void _startup() {
        synchronized (monitor) {
            instance = new UsrStdSuperUserOptionsProviderDefaultFactory();
        }
    }

    public static void _shutdown() {
        synchronized (monitor) {
            instance = null;
        }
    }

    public static UsrStdSuperUserOptionsProviderDefaultFactory getInstance() {
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            return instance;
        }
    }

    public static UsrStdSuperUserOptionsProviderDefaultFactory setInstance(UsrStdSuperUserOptionsProviderDefaultFactory factoryInstance) {
        PbArguments.checkNotNull(factoryInstance, "factoryInstance");
        synchronized (monitor) {
            // Replacement is only allowed while a factory is installed, and the previous factory
            // is returned so it can be restored.
            PbAsserts.assertNotNull(instance, "instance");
            UsrStdSuperUserOptionsProviderDefaultFactory result = instance;
            instance = factoryInstance;
            return result;
        }
    }

    @Override
    public UsrSuperUserEntityOptionsProvider newInstance() {
        // Creates a child provider parented on the module's root options provider, starting from
        // the super-user section of the root's current value.
        return UsrOptionsRootProvider.SuperUserChildOptionsProvider.newInstance(
                UsrModule.optionsProvider(),
                UsrModule.optionsProvider().getValue().getSuperUser());
    }

}
