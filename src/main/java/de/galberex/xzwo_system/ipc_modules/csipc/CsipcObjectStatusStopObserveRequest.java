/*
 * Sends the remote csipcObjectStatusStopObserve call for one identifier and exposes its outcome as
 * a future. The constructor checks its arguments, encodes only the identifier buffer and sends it
 * through the session with the optional timeout. It wraps the raw reply so that success means an
 * empty reply and yields an empty PbOptional. Unlike the start request, no object name is part of
 * the argument.
 */
package de.galberex.xzwo_system.ipc_modules.csipc;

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

public final class CsipcObjectStatusStopObserveRequest {
    private CsipcObjectStatusStopObserveRequest(final IpcClientSession session, final PbIdentifier identifier, final PbOptional<PbDuration> timeout) {
        super();
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(identifier, "identifier");
        PbArguments.checkNotNull(timeout, "timeout");
        this.identifier = identifier;
        this.timeout = timeout;

        final PbEncoder encoder = PbEncoder.newInstance();
        // The argument is the identifier buffer alone, and nothing else is encoded after it.
        encoder.encodeBuffer(identifier.toBuffer());

        final PbBuffer argument = encoder.toBuffer();
        // The call is sent while the constructor runs, so creating an instance is what triggers
        // the request.
        final PbFutureResult<PbBuffer,PbException> remoteResult = session.send(FUNCTION, argument, timeout);
        this.result = PbTransformedFutureResult.newInstance(remoteResult, new PbTransformedFutureResult.Transformation<PbBuffer,PbOptional<Void>,PbException,PbException>() {
            @Override
            public PbOptional<Void> transform(final PbBuffer data) throws PbException {
                final PbDecoder decoder = PbDecoder.newInstance(data);
                try {
                    // Any data in the reply makes ensureEof fail. The parsing error becomes a
                    // PbException, so callers see a single failure type.
                    decoder.ensureEof();
                } catch (final PbParsingException ex) {
                    throw PbException.newInstance(ex);
                }
                return PbOptional.empty();
            }

            @Override
            public PbException transform(final PbException exception) {
                // Failures from the session are forwarded as they are.
                return exception;
            }
        });
    }

    public static CsipcObjectStatusStopObserveRequest newInstance(final IpcClientSession session, final PbIdentifier identifier, final PbOptional<PbDuration> timeout) {
        return new CsipcObjectStatusStopObserveRequest(session, identifier, timeout);
    }

    public static CsipcObjectStatusStopObserveRequest newInstance(final IpcClientSession session, final PbIdentifier identifier) {
        // Sends without a timeout by passing an empty PbOptional.
        return newInstance(session, identifier, PbOptional.empty());
    }

    /**
     * Checks the function table for csipcObjectStatusStopObserve, so callers can skip the request
     * when the peer does not offer it.
     */
    public static boolean supported(final IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public PbIdentifier getIdentifier() {
        return identifier;
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<PbOptional<Void>,PbException> getResult() {
        return result;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue("identifier", identifier);
        // Omits the timeout key when none was set.
        if (timeout.isPresent()) {
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        // Includes the future's own store, so the string form reflects whether the reply has
        // arrived or failed.
        storeBuilder.setStore("result", result.store());
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("csipcObjectStatusStopObserve");
    private final PbIdentifier identifier;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<PbOptional<Void>,PbException> result;
}
