/*
 * Builds and sends one stop request over an IPC client session as soon as it is constructed. The
 * payload is encoded and sent under FUNCTION. The reply is wrapped in a future that completes with
 * PbVoid when the response holds no bytes and fails with a PbException otherwise. Unlike the start
 * request, it carries no options. The accessors and store() only read state fixed by the
 * constructor, apart from the result's completion state.
 */
package de.galberex.trio.ipc;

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
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.pb.PbVoid;

/**
 * Sends a stop request on construction; the payload is only the channel identifier.
 */
public final class TrioIpcServerStopRequest
{
    public static TrioIpcServerStopRequest newInstance(
        final IpcClientSession session,
        final String channelIdentifier,
        final PbOptional<PbDuration> timeout)
    {
        return new TrioIpcServerStopRequest(
            session,
            channelIdentifier,
            timeout);
    }

    /**
     * Sends without a timeout value by passing an empty optional.
     */
    public static TrioIpcServerStopRequest newInstance(
        final IpcClientSession session,
        final String channelIdentifier)
    {
        return newInstance(session, channelIdentifier, PbOptional.empty());
    }

    /**
     * Lets a caller check a peer's function table for the stop function before constructing a
     * request, since construction sends immediately.
     */
    public static boolean supported(
        final IpcFunctionTable table)
    {
        PbArguments.checkNotNull(table, "table");

        return table.contains(FUNCTION);
    }

    /**
     * Shared function identifier used both for sending and for the support check.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("trioIpcServerStop");

    private final String  channelIdentifier;
    private final PbOptional<PbDuration> timeout;
    /**
     * The future of the send made in the constructor, after the empty-reply check below.
     */
    private final PbFutureResult<PbVoid, PbException> result;

    private TrioIpcServerStopRequest(
        final IpcClientSession session,
        final String channelIdentifier,
        final PbOptional<PbDuration> timeout)
    {
        // Arguments are checked before the request is encoded or sent.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(channelIdentifier, "channelIdentifier");
        PbArguments.checkNotNull(timeout, "timeout");

        this.channelIdentifier = channelIdentifier;
        this.timeout = timeout;

        final PbEncoder encoder = PbEncoder.newInstance();
        // The identifier is the only encoded value, so the request buffer holds exactly one
        // string.
        encoder.encodeString(channelIdentifier.toString());
        // The session call happens here, inside the constructor, so each new instance sends one
        // request.
        this.result = PbTransformedFutureResult.newInstance(
            session.send(FUNCTION, encoder.toBuffer(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer, PbVoid, PbException, PbException>()
            {
                @Override
                public PbVoid transform(
                    final PbBuffer data)
                throws PbException
                {
                    // A successful stop carries no data; any bytes left in the response fail the
                    // result.
                    final PbDecoder decoder = PbDecoder.newInstance(data);
                    try {
                        decoder.ensureEof();
                    }
                    catch (final PbParsingException exception) {
                        // Wrapping keeps the future's failure type PbException for parse and
                        // transport errors alike.
                        throw PbException.newInstance(exception);
                    }
                    return PbVoid.getInstance();
                }

                @Override
                public PbException transform(
                    final PbException exception)
                {
                    // Session failures keep their original exception.
                    return exception;
                }
            }
        );
    }

    public String getChannelIdentifier()
    {
        return this.channelIdentifier;
    }

    public PbOptional<PbDuration> getTimeout()
    {
        return this.timeout;
    }

    public PbFutureResult<PbVoid, PbException> getResult()
    {
        return this.result;
    }

    public PbStore store(
        final PbStoreOptions options)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue("channelIdentifier", this.channelIdentifier);
        if (this.timeout.isPresent()) {
            // The duration is narrowed via intValue, so only its int form appears in the store.
            storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
        }
        // Includes the pending result's current state, so repeated toString calls can differ.
        storeBuilder.setStore("result", this.result.store());
        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        // Renders the store built with the to-string options, including the result state at that
        // moment.
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
}
