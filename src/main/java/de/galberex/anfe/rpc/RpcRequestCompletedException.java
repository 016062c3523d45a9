/*
 * Defines the checked exception used to unwind a controller once its request has been completed.
 * It offers factory methods and a restore path that rebuilds an instance from a PbStore holding
 * message, cause and stack trace. The nested Friend interface pairs registering RESTORE_FACTORY
 * with PbException in startup with removing it in shutdown.
 */
package de.galberex.anfe.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

/*
 * This exception is thrown after the response of an RpcRequest has already been completed (e.g. with a bad request or an error),
 * to leave the execution within the RPC controller.
 *
 * It just signals that no further real-communication with the originator is possible.
 */

@SuppressWarnings({ "deprecation", "UnexpectedException" })
public class RpcRequestCompletedException extends PbException {

    // Method reference to restore, in the factory shape that PbException.registerRestoreFactory
    // accepts.
    public static final PbRestoreThrowableFactory<RpcRequestCompletedException> RESTORE_FACTORY = RpcRequestCompletedException::restore;


    @Deprecated
    public static RpcRequestCompletedException newInstance() {
        return new RpcRequestCompletedException("The RPC request has already been completed.");
    }

    public static RpcRequestCompletedException newInstance(final String message, final Throwable cause) {
        return new RpcRequestCompletedException(message, cause);
    }

    public static RpcRequestCompletedException newInstance(final String message) {
        return new RpcRequestCompletedException(message);
    }

    public static RpcRequestCompletedException newInstance(final Throwable cause) {
        return new RpcRequestCompletedException(cause);
    }


    // Rebuilds the message, cause and stack trace through the inherited restore helpers and passes
    // them to the protected constructor that also accepts a stack trace.
    public static RpcRequestCompletedException restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");
        PbArguments.checkNotNull(options, "options");

        return new RpcRequestCompletedException(restoreMessageImpl(store, options), restoreCauseImpl(store, options), restoreStackTraceImpl(store, options));
    }


    protected RpcRequestCompletedException(final String message, final Throwable cause) {
        super(message, cause);
    }

    protected RpcRequestCompletedException(final String message) {
        super(message);
    }

    protected RpcRequestCompletedException(final Throwable cause) {
        super(cause);
    }

    // Used by restore; here the cause arrives as an optional PbException rather than a Throwable.
    protected RpcRequestCompletedException(final String message, final PbOptional<PbException> cause, final StackTraceElement[] stackTrace) {
        super(message, cause, stackTrace);
    }



    public interface Friend {

        /**
         * Must run before stored instances of this class can be restored through PbException's
         * registry; shutdown removes the entry by class.
         */
        static void startup() {
            PbException.registerRestoreFactory(RpcRequestCompletedException.class, RpcRequestCompletedException.RESTORE_FACTORY);
        }

        static void shutdown() {
            PbException.deregisterRestoreFactory(RpcRequestCompletedException.class);
        }

    }

}
