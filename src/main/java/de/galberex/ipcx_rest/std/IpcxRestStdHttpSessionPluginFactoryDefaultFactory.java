/*
 * Supplies the default HTTP session plugin factory under a replaceable singleton. _startup
 * installs it and _shutdown clears it. getInstance and setInstance both assert that one is
 * installed, under one lock.
 */
package de.galberex.ipcx_rest.std;

import de.galberex.ipcx_rest.http_session.IpcxRestHttpSessionPluginFactory;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;

public class IpcxRestStdHttpSessionPluginFactoryDefaultFactory
                                                implements PbDefaultFactory<IpcxRestHttpSessionPluginFactory> {

    private static Object monitor = new Object();

    private static IpcxRestStdHttpSessionPluginFactoryDefaultFactory instance;

    public static void _startup() {
        synchronized (monitor) {
            // Any factory installed earlier is replaced.
            instance = new IpcxRestStdHttpSessionPluginFactoryDefaultFactory();
        }
    }

    public static void _shutdown() {
        synchronized (monitor) {
            instance = null;
        }
    }

    public static IpcxRestStdHttpSessionPluginFactoryDefaultFactory getInstance() {
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            return instance;
        }
    }

    public static IpcxRestStdHttpSessionPluginFactoryDefaultFactory setInstance(
    		IpcxRestStdHttpSessionPluginFactoryDefaultFactory factoryInstance
    		) {

        // The argument is checked outside the lock; the assertion inside requires a factory to be
        // installed already.
        PbArguments.checkNotNull(factoryInstance, "factoryInstance");
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            IpcxRestStdHttpSessionPluginFactoryDefaultFactory result = instance;
            instance = factoryInstance;
            return result;
        }
    }

    @Override
    public IpcxRestHttpSessionPluginFactory newInstance() {
        return IpcxRestHttpSessionPluginFactory.newInstance();
    }
}
