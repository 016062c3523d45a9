/*
 * Wraps one remote call that asks to terminate a session. The constructor checks its arguments,
 * encodes the request data's store into a buffer, sends it over the given IPC session under
 * FUNCTION, and keeps a future that turns the reply buffer into response data. The request goes
 * out as soon as an instance exists, so newInstance both builds and sends. Callers wait on
 * getResult, while store and toString give a snapshot of the request data, the optional timeout
 * and the future's own store.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.ipc.AnynodeMonitorTerminateSessionRequestData;
import de.galberex.anynodemon.ipc.AnynodeMonitorTerminateSessionResponseData;
import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnmMonitorTerminateCallRequest
{
    /**
     * Passes all three arguments straight to the constructor, where the null checks and the send
     * happen.
     */
    public static AnmMonitorTerminateCallRequest newInstance
    (
        IpcClientSession session,
        AnynodeMonitorTerminateSessionRequestData requestData,
        PbOptional<PbDuration> timeout
    )
    {
        return new AnmMonitorTerminateCallRequest
        (
            session,
            requestData,
            timeout
        );
    }

    /**
     * Sends with PbOptional.empty() as timeout, so the store snapshot later carries no timeout
     * entry.
     */
    public static AnmMonitorTerminateCallRequest newInstance
    (
        IpcClientSession session,
        AnynodeMonitorTerminateSessionRequestData requestData
    )
    {
        return newInstance
        (
            session,
            requestData,
            PbOptional.empty()
        );
    }

    /**
     * Lets callers test whether the peer's function table lists FUNCTION before creating an
     * instance, because the constructor sends without checking.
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

    /**
     * Shared by the send and by supported, so both refer to the same function name.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anynodeMonitorTerminateCall");

    private final AnynodeMonitorTerminateSessionRequestData requestData;

    private final PbOptional<PbDuration> timeout;

    private final PbFutureResult<AnynodeMonitorTerminateSessionResponseData, PbException> result;

    private AnmMonitorTerminateCallRequest
    (
        IpcClientSession session,
        AnynodeMonitorTerminateSessionRequestData requestData,
        PbOptional<PbDuration> timeout
    )
    {
        // All three checks run before anything is encoded, so a null argument stops construction
        // with no message sent.
        PbArguments.checkNotNull
        (
            session,
            "session"
        );
        PbArguments.checkNotNull
        (
            requestData,
            "requestData"
        );
        PbArguments.checkNotNull
        (
            timeout,
            "timeout"
        );

        this.requestData = requestData;
        this.timeout = timeout;

        {
            // The request body is one encoded store, the one requestData.store() yields, which
            // matches the one-store shape the reply decoder expects in return.
            PbEncoder encoder = PbEncoder.newInstance();
            encoder.encodeStore(requestData.store());
            result =
                PbTransformedFutureResult.newInstance
                (
                    session.send
                    (
                        FUNCTION,
                        encoder.toBuffer(),
                        timeout
                    ),
                    new PbTransformedFutureResult.Transformation<PbBuffer, AnynodeMonitorTerminateSessionResponseData, PbException, PbException>()
                    {
                        // Runs on the reply buffer: decodes a single store, requires that no bytes
                        // follow it, then rebuilds the response data from that store.
                        @Override
                        public AnynodeMonitorTerminateSessionResponseData transform
                        (
                            PbBuffer data
                        )
                            throws PbException
                        {
                            PbDecoder decoder = PbDecoder.newInstance(data);
                            PbStore resultStore;
                            try
                            {
                                resultStore = decoder.decodeStore();
                                decoder.ensureEof();
                            }
                            catch (PbParsingException e)
                            {
                                // Turns a parse failure from either decodeStore or ensureEof into
                                // PbException, the only checked type this transform declares. For
                                // example, a reply holding one store plus trailing bytes ends up
                                // here.
                                throw PbException.newInstance(e);
                            }
                            return AnynodeMonitorTerminateSessionResponseData.restore(resultStore);
                        }

                        // Errors from the send pass through unchanged, so callers see the
                        // session's own PbException.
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

    public AnynodeMonitorTerminateSessionRequestData getRequestData()
    {
        return requestData;
    }

    public PbOptional<PbDuration> getTimeout()
    {
        return timeout;
    }

    public PbFutureResult<AnynodeMonitorTerminateSessionResponseData, PbException> getResult()
    {
        return result;
    }

    /**
     * Builds a snapshot, not the wire format: the request data nests under requestData and the
     * future's state under result. With an empty timeout only those two entries exist, and with a
     * timeout present a third int entry named timeout is added from intValue().
     */
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore
        (
            "requestData",
            requestData.store()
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
        // Builds a fresh store on every call, so each string costs one full store build.
        return store().toString();
    }
}
