package de.galberex.xzwo_system.ipc_modules.ipc.control;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.pb.PbVoid;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * The control/terminate IPC function allows to terminate the an ongoing session or application.
 *
 */

public final class IpcControlTerminateRequest
{
    /**
     * Creates a new {@code ipcControlTerminate} instance. If supported the {@code ipcControlTerminate} instance allows
     * to execute the IPC function of the same name.
     *
     * @param session the IPC session which will be used to send the request to
     * @param sessionIdentifier the unique identifier of the session to terminate
     * @param timeout the optional timeout to wait for response
     *
     * @return the resulting request instance
     *
     * @throws NullPointerException if any of the passed arguments is {@code null}
     */

    public static IpcControlTerminateRequest newInstance(final IpcClientSession session,
                                                       final PbIdentifier sessionIdentifier,
                                                       final PbOptional<PbDuration> timeout)
    {
        return new IpcControlTerminateRequest(session, sessionIdentifier, timeout);
    }

    /**
     * Creates a new {@code ipcControlTerminate} instance. If supported the {@code ipcControlTerminate} instance allows
     * to execute the IPC function of the same name.
     *
     * @param session the IPC session which will be used to send the request to
     * @param sessionIdentifier the unique identifier of the session to terminate
     *
     * @return the resulting request instance
     *
     * @throws NullPointerException if any of the passed arguments is {@code null}
     */

    public static IpcControlTerminateRequest newInstance(final IpcClientSession session,
                                                         final PbIdentifier sessionIdentifier)

    {
        // Delegates with no timeout, so the session decides how long to wait for the response.
        return newInstance(session, sessionIdentifier, PbOptional.empty());
    }

    /**
     * Checks whether the resource and the IPC function described by the IPC function table
     * support the {@code ipcControlTerminate} function.
     * @param table IPC function table of the connection
     * @return {@code true} if supported
     * @throws NullPointerException if {@code table} is {@code null}
     */
    public static boolean supported(final IpcFunctionTable table)
    {
        // Rejects a null table up front instead of failing inside the lookup.
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    /**
     * The IPC function to request {@link IpcControlTerminateRequest}.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("ipcControlTerminate");

    private final PbIdentifier sessionIdentifier;
    private final PbOptional<PbDuration> timeout;
    /**
     * Set once in the constructor, so the terminate request is sent as soon as the instance
     * exists.
     */
    private final PbFutureResult<PbVoid, PbException> result;

    private IpcControlTerminateRequest(final IpcClientSession session,
                                     final PbIdentifier sessionIdentifier,
                                     final PbOptional<PbDuration> timeout)
    {
        // Arguments are checked before anything is encoded or sent, so a null argument fails
        // without sending a message.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(sessionIdentifier, "sessionIdentifier");
        PbArguments.checkNotNull(timeout, "timeout");
        this.sessionIdentifier = sessionIdentifier;
        this.timeout = timeout;
        final PbEncoder encoder = PbEncoder.newInstance();
        // The request payload is only the identifier's buffer, the same layout the stop request
        // uses.
        encoder.encodeBuffer(sessionIdentifier.toBuffer());
        result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer, PbVoid, PbException, PbException>()
            {
                public PbVoid transform(final PbBuffer data) throws PbException
                {
                    final PbDecoder decoder = PbDecoder.newInstance(data);
                    try
                    {
                        // A successful terminate must carry an empty body; any payload bytes make
                        // the response invalid.
                        decoder.ensureEof();
                    }
                    catch (final PbParsingException e)
                    {
                        // Parsing errors are wrapped so callers see only PbException from the
                        // future result.
                        throw PbException.newInstance(e);
                    }
                    // Success carries no value, so the shared void instance is returned.
                    return PbVoid.getInstance();
                }

                // Errors from the session are forwarded unchanged.
                public PbException transform(final PbException exception)
                {
                    return exception;
                }
            });
    }

    /**
     * The session identifier of the terminated session or application.
     * @return session identifier
     */
    public PbIdentifier getSessionIdentifier()
    {
        return sessionIdentifier;
    }

    /**
     * The provided timeout. When not present the timeout is implicitly managed by the
     * application.
     *
     * @return the timeout or the absence of a timeout
     */
    public PbOptional<PbDuration> getTimeout()
    {
        return timeout;
    }

    /**
     * The result of the {@code ipcControlTerminate} call.
     * @return the result.
     */
    public PbFutureResult<PbVoid, PbException> getResult()
    {
        return result;
    }

    /**
     * Returns a store representation.
     *
     * @return the store
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue("sessionIdentifier", sessionIdentifier);
        if (timeout.isPresent())
        {
            // The timeout key appears only when a timeout was given.
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        // Reflects the current state of the future result, so the output changes once the response
        // arrives.
        storeBuilder.setStore("result", result.store());
        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        return store().toString();
    }
}
