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
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * The control/state IPC function fetches the current session state.
 *
 */

public final class IpcControlStateRequest
{
    /**
     * Creates a new {@code ipcControlState} instance. If supported the {@code ipcControlState} instance allows
     * to execute the IPC function of the same name.
     *
     * @param session the IPC session which will be used to send the request to
     * @param identifier the unique identifier of the session to fetching state for
     * @param timeout the optional timeout to wait for response
     *
     * @return the resulting request instance
     *
     * @throws NullPointerException if any of the passed arguments is {@code null}
     */

    public static IpcControlStateRequest newInstance(final IpcClientSession session,
                                                                   final PbIdentifier identifier,
                                                                   final PbOptional<PbDuration> timeout)
    {
        return new IpcControlStateRequest(session, identifier, timeout);
    }

    /**
     * Creates a new {@code ipcControlState} instance. If supported the {@code ipcControlState} instance allows
     * to execute the IPC function of the same name.
     *
     * @param session the IPC session which will be used to send the request to
     * @param identifier the unique identifier of the session to fetching state for
     *
     * @return the resulting request instance
     *
     * @throws NullPointerException if any of the passed arguments is {@code null}
     */

    public static IpcControlStateRequest newInstance(final IpcClientSession session,
                                                                   final PbIdentifier identifier)
    {
        // Delegates with no timeout, so the session decides how long to wait for the response.
        return newInstance(session, identifier, PbOptional.empty());
    }

    /**
     * Checks whether the resource and the IPC function described by the IPC function table
     * support the {@code ipcControlState} function.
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
     * The IPC function to request {@link IpcControlStateRequest}.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("ipcControlState");

    private final PbIdentifier identifier;
    private final PbOptional<PbDuration> timeout;
    /**
     * Set once in the constructor, so the request is sent as soon as the instance exists; there is
     * no separate send step.
     */
    private final PbFutureResult<PbStore, PbException> result;

    private IpcControlStateRequest(final IpcClientSession session,
                                   final PbIdentifier identifier,
                                   final PbOptional<PbDuration> timeout)
    {
        // All three are checked before anything is encoded or sent, so a null argument fails
        // without sending a message.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(identifier, "identifier");
        PbArguments.checkNotNull(timeout, "timeout");
        this.identifier = identifier;
        this.timeout = timeout;
        final PbEncoder encoder = PbEncoder.newInstance();
        // The request payload is only the identifier's buffer; the receiving side must decode
        // exactly this one buffer.
        encoder.encodeBuffer(identifier.toBuffer());
        // The session's raw buffer result is mapped to a store; failures of the send pass through
        // unchanged.
        result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer, PbStore, PbException, PbException>()
            {
                public PbStore transform(final PbBuffer data) throws PbException
                {
                    final PbDecoder decoder = PbDecoder.newInstance(data);
                    try
                    {
                        // The response must hold exactly one store and nothing after it.
                        final PbStore stateStore = decoder.decodeStore();
                        // Trailing bytes after the store are treated as a malformed response, not
                        // ignored.
                        decoder.ensureEof();
                        return stateStore;
                    }
                    catch (final PbParsingException e)
                    {
                        // Parsing errors are wrapped so callers see only PbException from the
                        // future result.
                        throw PbException.newInstance(e);
                    }
                }

                // Errors from the session are forwarded as they are, without wrapping.
                public PbException transform(final PbException exception)
                {
                    return exception;
                }
            });
    }

    /**
     * The identifier of the queried session.
     * @return identifier of the queried session
     */
    public PbIdentifier getIdentifier()
    {
        return identifier;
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
     * The result of the {@code ipcControlState} call.
     * @return the result.
     */
    public PbFutureResult<PbStore, PbException> getResult()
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
        storeBuilder.setValue("identifier", identifier);
        if (timeout.isPresent())
        {
            // The timeout is stored via intValue only when present; an absent timeout leaves the
            // key out entirely.
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        // Includes the current state of the future result, so the output changes once the response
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
