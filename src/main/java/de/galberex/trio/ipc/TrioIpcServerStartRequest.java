/*
 * Builds and sends one start request over an IPC client session. The constructor checks its
 * arguments, encodes the channel identifier and the options store, and sends them under FUNCTION.
 * It keeps the pending reply as a future that succeeds with PbVoid only when the response is
 * empty. The send happens once, during construction, so creating an instance is the request
 * itself. The getters and store() only read the fields set there, and store() takes the result's
 * state at the moment of the call.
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
 * Sends a start request on construction; the payload is the channel identifier followed by the
 * options store.
 */
public final class TrioIpcServerStartRequest
{
    public static TrioIpcServerStartRequest newInstance(
        final IpcClientSession session,
        final String channelIdentifier,
        final TrioIpcOptions options,
        final PbOptional<PbDuration> timeout)
    {
        return new TrioIpcServerStartRequest(
            session,
            channelIdentifier,
            options,
            timeout);
    }

    /**
     * Convenience overload that passes an empty timeout through to the session's send call.
     */
    public static TrioIpcServerStartRequest newInstance(
        final IpcClientSession session,
        final String channelIdentifier,
        final TrioIpcOptions options)
    {
        return newInstance(session, channelIdentifier, options, PbOptional.empty());
    }

    /**
     * Checks the peer's function table for FUNCTION, so callers can avoid sending to a server that
     * does not offer it, since construction sends at once.
     */
    public static boolean supported(
        final IpcFunctionTable table)
    {
        PbArguments.checkNotNull(table, "table");

        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("trioIpcServerStart");

    private final String  channelIdentifier;
    private final TrioIpcOptions options;
    private final PbOptional<PbDuration> timeout;
    /**
     * Set once in the constructor; holds the transformed reply of the send made there.
     */
    private final PbFutureResult<PbVoid, PbException> result;

    private TrioIpcServerStartRequest(
        final IpcClientSession session,
        final String channelIdentifier,
        final TrioIpcOptions options,
        final PbOptional<PbDuration> timeout)
    {
        // These checks run before anything is encoded or sent.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(channelIdentifier, "channelIdentifier");
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(timeout, "timeout");

        this.channelIdentifier = channelIdentifier;
        this.options = options;
        this.timeout = timeout;

        final PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeString(channelIdentifier.toString());
        // Options are written with serialization settings, which are independent of the options
        // passed later to store().
        encoder.encodeStore(options.store(PbStoreOptions.SERIALIZATION_INSTANCE));
        // The sent buffer holds the identifier string followed by the options store; swapping the
        // two encode calls above would change the request layout.
        this.result = PbTransformedFutureResult.newInstance(
            session.send(FUNCTION, encoder.toBuffer(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer, PbVoid, PbException, PbException>()
            {
                @Override
                public PbVoid transform(
                    final PbBuffer data)
                throws PbException
                {
                    // A successful start carries no data; any trailing bytes are treated as a
                    // protocol error.
                    final PbDecoder decoder = PbDecoder.newInstance(data);
                    try {
                        // For example, a reply of zero bytes passes, while a reply holding any
                        // encoded value fails here.
                        decoder.ensureEof();
                    }
                    catch (final PbParsingException exception) {
                        // Parsing errors are wrapped so the future fails with the same exception
                        // type as a transport error.
                        throw PbException.newInstance(exception);
                    }
                    return PbVoid.getInstance();
                }

                @Override
                public PbException transform(
                    final PbException exception)
                {
                    // Failures from the session's send keep their original exception.
                    return exception;
                }
            }
        );
    }

    public String getChannelIdentifier()
    {
        return this.channelIdentifier;
    }

    public TrioIpcOptions getOptions()
    {
        return this.options;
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
        // Here the caller's store options decide whether option defaults show up in the output.
        storeBuilder.setStore("options", this.options.store(options));
        if (this.timeout.isPresent()) {
            // The timeout is stored as an int, so a duration beyond int range does not round-trip
            // exactly.
            storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
        }
        // Records the result's state at the time of this call, so output taken before and after
        // completion differs.
        storeBuilder.setStore("result", this.result.store());
        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        // Uses the to-string store options, which can differ from the serialization options used
        // for the sent payload.
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
}
