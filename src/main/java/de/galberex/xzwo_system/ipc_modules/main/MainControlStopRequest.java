/*
 * Issues the mainControlStop IPC call for one identifier and exposes completion as a future that
 * carries no value. The constructor checks its arguments, encodes only the identifier buffer,
 * passes it to session.send with the optional timeout, and wraps the returned future so that an
 * empty reply becomes success. Errors from the session pass through unchanged, and store and
 * toString report the identifier, any timeout and the future.
 */
package de.galberex.xzwo_system.ipc_modules.main;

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

public final class MainControlStopRequest {
    public static MainControlStopRequest newInstance(final IpcClientSession session, final PbIdentifier identifier, final PbOptional<PbDuration> timeout) {
        return new MainControlStopRequest(session, identifier, timeout);
    }
    /**
     * Sends without a timeout by passing an empty optional.
     */
    public static MainControlStopRequest newInstance(final IpcClientSession session, final PbIdentifier identifier) {
        return newInstance(session, identifier, PbOptional.empty());
    }
    /**
     * Only consults the function table; call it before constructing a request, because the
     * constructor calls session.send.
     */
    public static boolean supported(final IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("mainControlStop");

    private MainControlStopRequest(final IpcClientSession session, final PbIdentifier identifier, final PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(identifier, "identifier");
        PbArguments.checkNotNull(timeout, "timeout");
        this.identifier = identifier;
        this.timeout = timeout;

        // The stop payload is the identifier alone; no flags or options are encoded.
        final PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeBuffer(identifier.toBuffer());
        result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, PbOptional<Void>, PbException, PbException>() {
            @Override
            public PbOptional<Void> transform(final PbBuffer data) throws PbException {
                final PbDecoder decoder = PbDecoder.newInstance(data);
                try {
                    // The reply must be empty; any leftover bytes become a parse failure.
                    decoder.ensureEof();
                } catch (final PbParsingException exception) {
                    // Wrapping keeps the failure type of the future as PbException.
                    throw PbException.newInstance(exception);
                }
                // Success carries no value, so an empty optional is returned.
                return PbOptional.empty();
            }
            @Override
            public PbException transform(final PbException exception) {
                return exception;
            }
        });
    }

    public PbIdentifier getIdentifier() {
        return identifier;
    }
    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }
    public PbFutureResult<PbOptional<Void>, PbException> getResult() {
        return result;
    }
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue("identifier", identifier);
        // Without a timeout the store has no "timeout" key at all.
        if (timeout.isPresent()) {
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        storeBuilder.setStore("result", result.store());
        return storeBuilder.build();
    }
    @Override
    public String toString() {
        return store().toString();
    }

    private final PbIdentifier identifier;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<PbOptional<Void>, PbException> result;
}
