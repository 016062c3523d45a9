/*
 * Sends one remote call that asks to terminate a registered client, named only by its identifier
 * string. Unlike the data-object requests, the constructor builds the request store itself with
 * one string entry, encodes it and sends it under FUNCTION at once. The returned future ignores
 * the reply content and completes with PbVoid. Callers wait on getResult, while store and toString
 * give a snapshot of the identifier, the optional timeout and the future.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.pb.PbVoid;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnmMonitorTerminateRegisteredClientRequest
{
    public static AnmMonitorTerminateRegisteredClientRequest newInstance
    (
        IpcClientSession session,
        String registeredClientIdentifier,
        PbOptional<PbDuration> timeout
    )
    {
        return new AnmMonitorTerminateRegisteredClientRequest
        (
            session,
            registeredClientIdentifier,
            timeout
        );
    }

    /**
     * Uses no timeout, which keeps the timeout entry out of the store snapshot.
     */
    public static AnmMonitorTerminateRegisteredClientRequest newInstance
    (
        IpcClientSession session,
        String registeredClientIdentifier
    )
    {
        return newInstance
        (
            session,
            registeredClientIdentifier,
            PbOptional.empty()
        );
    }

    /**
     * Checks the peer's function table for FUNCTION. Call it before newInstance, which sends
     * without asking.
     */
    public static boolean supported
    (
        IpcFunctionTable table
    )
    {
        PbArguments.checkNotNull
        (
            table,
            "table"
        );
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION =
        IpcFunction.newInstance("anynodeMonitorTerminateRegisteredClient");

    private final String registeredClientIdentifier;

    private final PbOptional<PbDuration> timeout;

    private final PbFutureResult<PbVoid, PbException> result;

    private AnmMonitorTerminateRegisteredClientRequest
    (
        IpcClientSession session,
        String registeredClientIdentifier,
        PbOptional<PbDuration> timeout
    )
    {
        // These checks come before encoding, so a null session, identifier or timeout aborts
        // construction before any send.
        PbArguments.checkNotNull
        (
            session,
            "session"
        );
        PbArguments.checkNotNull
        (
            registeredClientIdentifier,
            "registeredClientIdentifier"
        );
        PbArguments.checkNotNull
        (
            timeout,
            "timeout"
        );

        this.registeredClientIdentifier = registeredClientIdentifier;
        this.timeout = timeout;

        {
            PbEncoder encoder = PbEncoder.newInstance();

            // The request body is a store with the single key registeredClientIdentifier, holding
            // the string exactly as given.
            PbStore.Builder requestStoreBuilder = PbStore.Builder.newInstance();
            requestStoreBuilder.setValue
            (
                "registeredClientIdentifier",
                registeredClientIdentifier
            );
            encoder.encodeStore(requestStoreBuilder.build());

            result =
                PbTransformedFutureResult.newInstance
                (
                    session.send
                    (
                        FUNCTION,
                        encoder.toBuffer(),
                        timeout
                    ),
                    new PbTransformedFutureResult.Transformation<PbBuffer, PbVoid, PbException, PbException>()
                    {
                        // Any reply buffer, including an empty one, yields the shared PbVoid
                        // instance. The payload is not decoded, so its content never affects the
                        // outcome, and only the error transform below carries failures.
                        @Override
                        public PbVoid transform
                        (
                            PbBuffer data
                        )
                            throws PbException
                        {
                            return PbVoid.getInstance();
                        }

                        // Passes send errors through unchanged.
                        @Override
                        public PbException transform
                        (
                            PbException exception
                        )
                        {
                            return exception;
                        }
                    }
                );
        }
    }

    /**
     * Returns the identifier string given at construction, which is the only request data this
     * call carries.
     */
    public String getRequestData()
    {
        return registeredClientIdentifier;
    }

    public PbOptional<PbDuration> getTimeout()
    {
        return timeout;
    }

    public PbFutureResult<PbVoid, PbException> getResult()
    {
        return result;
    }

    /**
     * Snapshot for display: the identifier as a plain value, the timeout as an int only when one
     * is present, and the future's store under result. For example, with no timeout the store
     * holds two entries.
     */
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue
        (
            "registeredClientIdentifier",
            registeredClientIdentifier
        );
        if (timeout.isPresent())
        {
            storeBuilder.setValueInt
            (
                "timeout",
                timeout.get().intValue()
            );
        }
        storeBuilder.setStore
        (
            "result",
            result.store()
        );
        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        return store().toString();
    }
}
