/*
 * Client side of the trioIpcServerRead IPC call. Constructing a request immediately encodes the
 * channel identifier and sends it over the given session with an optional timeout, keeping the
 * pending reply as a future. Callers can check support with supported against a function table,
 * then read the raw reply buffer or the PbException from getResult. store and toString describe
 * the request and include the stored form of its result.
 */
package de.galberex.trio.ipc;

import de.galberex.ipc.IpcClientSession;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbTransformedFutureResult;

public final class TrioIpcServerReadRequest
{
    public static TrioIpcServerReadRequest newInstance(
        final IpcClientSession session,
        final String channelIdentifier,
        final PbOptional<PbDuration> timeout)
    {
        return new TrioIpcServerReadRequest(
            session,
            channelIdentifier,
            timeout);
    }

    public static TrioIpcServerReadRequest newInstance(
        final IpcClientSession session,
        final String channelIdentifier)
    {
        // Without a timeout, the empty PbOptional is handed to session.send as it is.
        return newInstance(session, channelIdentifier, PbOptional.empty());
    }

    public static boolean supported(
        final IpcFunctionTable table)
    {
        PbArguments.checkNotNull(table, "table");

        // Only checks whether the table contains FUNCTION; nothing is sent.
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("trioIpcServerRead");

    private final String  channelIdentifier;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<PbBuffer, PbException> result;

    private TrioIpcServerReadRequest(
        final IpcClientSession session,
        final String channelIdentifier,
        final PbOptional<PbDuration> timeout)
    {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(channelIdentifier, "channelIdentifier");
        PbArguments.checkNotNull(timeout, "timeout");

        this.channelIdentifier = channelIdentifier;
        this.timeout = timeout;

        // The request body is the channel identifier as a single encoded string. The send happens
        // here in the constructor, so every new instance issues one call.
        final PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeString(channelIdentifier.toString());
        // The transformation passes the reply buffer and any exception through unchanged, exposing
        // the session's future as a PbFutureResult<PbBuffer, PbException>.
        this.result = PbTransformedFutureResult.newInstance(
            session.send(FUNCTION, encoder.toBuffer(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer, PbBuffer, PbException, PbException>()
            {
                @Override
                public PbBuffer transform(
                    final PbBuffer data)
                throws PbException
                {
                    return data;
                }

                @Override
                public PbException transform(
                    final PbException exception)
                {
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

    public PbFutureResult<PbBuffer, PbException> getResult()
    {
        return this.result;
    }

    public PbStore store(
        final PbStoreOptions options)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue("channelIdentifier", this.channelIdentifier);
        if (this.timeout.isPresent()) {
            // The timeout is recorded through intValue, and only when one was given.
            storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
        }
        // Embeds the result's own store output, so the description reflects its state at the
        // moment store is called.
        storeBuilder.setStore("result", this.result.store());
        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
}
