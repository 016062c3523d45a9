/*
 * Sends the parameterless terminate function over an IPC session as soon as the object is
 * constructed, and exposes the pending reply as a future. The request body is empty, and a reply
 * counts as success only if it is empty too. The optional timeout is kept for store and toString
 * output.
 */
package de.galberex.xzwo_system.ipc_modules.main;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class MainTerminateRequest
{

    public static MainTerminateRequest newInstance(final IpcClientSession session, final PbOptional<PbDuration> timeout)
    {
        return new MainTerminateRequest(session, timeout);
    }

    /**
     * Overload without a timeout: an empty optional is passed through to the session send.
     */
    public static MainTerminateRequest newInstance(final IpcClientSession session)
    {
        return newInstance(session, PbOptional.empty());
    }

    /**
     * Tells whether a peer's function table lists the terminate function, so callers can check
     * before sending.
     */
    public static boolean supported(final IpcFunctionTable table)
    {
        PbArguments.checkNotNull(table, "table");

        return table.contains(FUNCTION);
    }

    private MainTerminateRequest(final IpcClientSession session, final PbOptional<PbDuration> timeout)
    {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(timeout, "timeout");

        this.timeout = timeout;

        // The send happens here in the constructor, so creating an instance is what issues the
        // request. The transformation maps the raw reply buffer and any errors onto the typed
        // future.
        this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, PbBuffer.getEmptyInstance(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer, PbOptional<Void>, PbException, PbException>()
        {
            public PbOptional<Void> transform(final PbBuffer data) throws PbException
            {
                final PbDecoder decoder = PbDecoder.newInstance(data);
                try
                {
                    // Any bytes left in the reply make ensureEof throw. The parse error is wrapped
                    // into a PbException, so the future fails instead of returning a value.
                    decoder.ensureEof();
                }
                catch (final PbParsingException exception)
                {
                    throw PbException.newInstance(exception);
                }
                return PbOptional.empty();
            }

            // Session errors pass through unchanged.
            public PbException transform(final PbException exception)
            {
                return exception;
            }
        });

    }

    public PbOptional<PbDuration> getTimeout()
    {
        return timeout;
    }

    public PbFutureResult<PbOptional<Void>, PbException> getResult()
    {
        return result;
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The timeout key is written only when a timeout was given, so a request made with the
        // default overload stores just the result entry.
        if (timeout.isPresent())
        {
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }

        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        return store().toString();
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("mainTerminate");

    private final PbOptional<PbDuration> timeout;

    private final PbFutureResult<PbOptional<Void>, PbException> result;
}
