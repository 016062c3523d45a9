package de.galberex.main.std;

import de.galberex.main.MainStorageService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultFactory;
import de.galberex.trace.NoOpTraceAnchorFactory;

/**
 * A default factory for creating an instance of
 * {@link MainStorageService}.
 */
public class MainStdStorageServiceDefaultFactory
    implements PbDefaultFactory<MainStorageService> {

    /**
     * The lock object.
     */
    private static Object monitor = new Object();

    /**
     * The instance object.
     */
    private static MainStdStorageServiceDefaultFactory instance;

    /**
     * Perform global module startup activities. This method is intended to
     * initialize the static data part of the module.
     */
    public static void _startup() {
        synchronized (monitor) {
            instance = new MainStdStorageServiceDefaultFactory();
        }
    }

    /**
     * Perform global module shutdown activities. This method is intended to
     * clean up the static data part of the module.
     */
    public static void _shutdown() {
        synchronized (monitor) {
            instance = null;
        }
    }

    /**
     * Returns the singleton instance of this class.
     *
     * @return the singleton instance of this class.
     */
    public static MainStdStorageServiceDefaultFactory getInstance() {
        synchronized (monitor) {
            // Calling this before _startup or after _shutdown fails here rather than returning
            // null.
            PbAsserts.assertNotNull(instance, "instance");
            return instance;
        }
    }

    /**
     * Configures a preliminary singleton instance of this class.
     *
     * @param factoryInstance The preliminary singleton instance of the default
     *                        factory.
     *
     * @return the previous singleton instance of this class.
     */
    public static MainStdStorageServiceDefaultFactory setInstance(
        MainStdStorageServiceDefaultFactory factoryInstance) {
        PbArguments.checkNotNull(factoryInstance, "factoryInstance");

        final MainStdStorageServiceDefaultFactory result;

        // The null check runs before the lock, so a rejected argument leaves the current instance
        // in place; the assertion below means replacing is only allowed between _startup and
        // _shutdown.
        synchronized (monitor) {
            PbAsserts.assertNotNull(instance, "instance");
            result = instance;
            // Swap under the same lock as getInstance, so no caller sees a half-updated field; the
            // caller keeps the old instance to restore it later.
            instance = factoryInstance;
        }

        return result;
    }

    @Override
    public MainStorageService newInstance() {
        // Every call builds a new service wired to the no-op trace anchor factory, so no tracing
        // is recorded.
        return MainStorageService.newInstance(NoOpTraceAnchorFactory.instance());
    }

}
