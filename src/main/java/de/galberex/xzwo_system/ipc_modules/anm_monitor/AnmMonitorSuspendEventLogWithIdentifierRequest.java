package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.ipc.IpcClientSession;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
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
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorSuspendEventLogResponseData;

/**
 * Client-side call of "anynodeMonitorSuspendEventlog" carrying an optional identifier: an empty identifier starts a new
 * suspension, the identifier of an earlier reply extends that suspension. Construction sends the
 * request immediately, and the decoded reply (identifier and expiry) arrives through getResult().
 * The form without identifier and reply data is {@link AnmMonitorSuspendEventLogRequest}.
 */
public final class AnmMonitorSuspendEventLogWithIdentifierRequest
{
    public static AnmMonitorSuspendEventLogWithIdentifierRequest newInstance(IpcClientSession session, PbOptional<String> identifier, PbOptional<PbDuration> timeout)
    {
        return new AnmMonitorSuspendEventLogWithIdentifierRequest(session, identifier, timeout);
    }

    public static AnmMonitorSuspendEventLogWithIdentifierRequest newInstance(IpcClientSession session, PbOptional<String> identifier)
    {
        return newInstance(session, identifier, PbOptional.<PbDuration> empty());
    }

    /**
     * Checks whether the peer's function table contains the function. Use this before
     * construction, since construction always sends.
     */
    public static boolean supported(IpcFunctionTable table)
    {
        PbArguments.checkNotNull(table, "table");

        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = AnmMonitorSuspendEventLogRequest.FUNCTION;

    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<AnmMonitorSuspendEventLogResponseData, PbException> result;

    /**
     * The session and timeout must be non-null. The identifier is not checked here, and an empty
     * timeout is handed to send as is.
     */
    private AnmMonitorSuspendEventLogWithIdentifierRequest(IpcClientSession session, PbOptional<String> identifier, PbOptional<PbDuration> timeout)
    {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(timeout, "timeout");

        this.timeout = timeout;

        // Only the optional identifier is encoded. When it is empty, an empty store is sent.
        AnmMonitorSuspendEventLogRequestData requestData = AnmMonitorSuspendEventLogRequestData.Builder.newInstance().setIdentifier(identifier)
                .build();

        PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeStore(requestData.store());

        result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, AnmMonitorSuspendEventLogResponseData, PbException, PbException>()
                {
                    @Override
                    public AnmMonitorSuspendEventLogResponseData transform(PbBuffer data) throws PbException
                    {
                        PbDecoder decoder = PbDecoder.newInstance(data);

                        PbStore resultStore;

                        // Decoding requires a single store followed by end of input. Any
                        // PbParsingException, including one caused by trailing bytes, is rethrown
                        // as PbException.
                        try
                        {
                            resultStore = decoder.decodeStore();
                            decoder.ensureEof();
                        }
                        catch(PbParsingException e)
                        {
                            throw PbException.newInstance(e);
                        }

                        return AnmMonitorSuspendEventLogResponseData.restore(resultStore);
                    }

                    // Failures from the send are forwarded unchanged.
                    @Override
                    public PbException transform(PbException exception)
                    {
                        return exception;
                    }

                });
    }

    public PbOptional<PbDuration> getTimeout()
    {
        return timeout;
    }

    public PbFutureResult<AnmMonitorSuspendEventLogResponseData, PbException> getResult()
    {
        return result;
    }

    /**
     * Diagnostic view for toString(). It holds the timeout only when present, plus the result's
     * own store. The identifier is not recorded.
     */
    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if(timeout.isPresent())
            storeBuilder.setValueInt("timeout", timeout.get().intValue());

        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        return store().toString();
    }
}
