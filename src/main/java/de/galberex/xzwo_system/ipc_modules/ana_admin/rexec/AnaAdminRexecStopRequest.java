package de.galberex.xzwo_system.ipc_modules.ana_admin.rexec;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * An APDU request object for sending/receiving the corresponding function on the AnaAdmin IPC-Module.
 *
 * @see AnaAdminRexecStopRequestHandler
 */
public final class AnaAdminRexecStopRequest {

    /**
     * Creates the request and sends it to the peer via the related {@link IpcFunction}.
     *
     * @param session to use for interface with peer ({@link IpcClientSession} or Server-IPC-Session of command-channel)
     * @param channelIdentifier The id of the rexec-Channel. This is identical to {@link AnaAdminRexecExecRequest#getChannelIdentifier()}
     * @return the AnaAdminRexecStopRequest
     * @throws NullPointerException given {@link IpcClientSession} or channelIdentifier is {@code null}.
     */
    public static AnaAdminRexecStopRequest newInstance(final IpcClientSession session, final String channelIdentifier) {
        return new AnaAdminRexecStopRequest(session, channelIdentifier);
    }

    /**
     * Tests whether given {@link IpcFunctionTable} supports
     * related {@link IpcFunction}.
     *
     * @param table The {@link IpcFunctionTable} to check
     * @return true or false
     * @throws NullPointerException given {@link IpcFunctionTable} is {@code null}.
     */
    public static boolean supported(final IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    /**
     * The wire name the peer dispatches on; changing it breaks the match with the handler side.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anaAdminRexecServerStop");

    private final String channelIdentifier;
    private final PbFutureResult<PbOptional<Void>, PbException> result;

    private AnaAdminRexecStopRequest(final IpcClientSession session, final String channelIdentifier) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(channelIdentifier, "channelIdentifier");
        this.channelIdentifier = channelIdentifier;
        final PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeString(channelIdentifier);
        // The request is sent here in the constructor, so every instance is already in flight;
        // there is no separate send step.
        this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer()), new PbTransformedFutureResult.Transformation<PbBuffer, PbOptional<Void>, PbException, PbException>() {
            @Override
            public PbOptional<Void> transform(final PbBuffer data) throws PbException {
                final PbDecoder decoder = PbDecoder.newInstance(data);
                try {
                    // The acknowledge carries no payload, so any trailing bytes are a protocol
                    // mismatch and turn the result into an error.
                    decoder.ensureEof();
                } catch (final PbParsingException error) {
                    throw PbException.newInstance(error);
                }
                return PbOptional.empty();
            }

            @Override
            public PbException transform(final PbException exception) {
                // Transport and peer errors pass through unchanged, so callers see the same
                // exception type as for a malformed reply.
                return exception;
            }
        });
    }

    /**
     * @return the <strong>client-side generated</strong> Id of the channel.
     */
    public String getChannelIdentifier() {
        return this.channelIdentifier;
    }

    /**
     * Returns the future result that is signaled with the acknowledge (or error) from the peer once its internal
     * logic is done. After that it is safe to close the session-connection.
     * @return a {@link PbFutureResult} containing the response-information's
     */
    public PbFutureResult<PbOptional<Void>, PbException> getResult(){
        return this.result;
    }

    /**
     * Returns a store representation of the invocation argument.
     *
     * @return a store instance, not {@code null}.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue("channelIdentifier", this.channelIdentifier);
        // Only the future's own store is recorded, so the logged result does not describe a status
        // beyond what the future holds.
        storeBuilder.setStore("result", this.result.store());//TODO: extend this to hold some response status description or error!
        return storeBuilder.build();
    }

    /**
     * Returns a string representation of the invocation argument.
     *
     * @return a string, not {@code null}.
     */
    @Override
    public String toString() {
        return this.store().toString();
    }
}
