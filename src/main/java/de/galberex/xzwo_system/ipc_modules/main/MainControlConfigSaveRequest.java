/*
 * Issues the mainControlConfigSave IPC call for one identifier and exposes its outcome as a future
 * configuration version. Everything happens in the constructor: it encodes the identifier, passes
 * it to session.send with the optional timeout, and wraps the returned future so that a successful
 * reply is decoded into a PbLongUnsigned. store and toString describe the request together with
 * that future.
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
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class MainControlConfigSaveRequest {
    public static MainControlConfigSaveRequest newInstance(final IpcClientSession session, final PbIdentifier identifier, final PbOptional<PbDuration> timeout) {
        return new MainControlConfigSaveRequest(session, identifier, timeout);
    }
    /**
     * Convenience form with no timeout; an empty optional is handed to session.send.
     */
    public static MainControlConfigSaveRequest newInstance(final IpcClientSession session, final PbIdentifier identifier) {
        return newInstance(session, identifier, PbOptional.empty());
    }
    /**
     * Checks the peer's function table without sending anything, which matters because
     * construction already calls session.send.
     */
    public static boolean supported(final IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("mainControlConfigSave");

    private MainControlConfigSaveRequest(final IpcClientSession session, final PbIdentifier identifier, final PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(identifier, "identifier");
        PbArguments.checkNotNull(timeout, "timeout");
        this.identifier = identifier;
        this.timeout = timeout;

        // The payload holds only the identifier buffer.
        final PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeBuffer(identifier.toBuffer());
        // The transformation decodes replies from the send future; failures reported by the
        // session pass through unchanged.
        result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, PbLongUnsigned, PbException, PbException>() {
            @Override
            public PbLongUnsigned transform(final PbBuffer data) throws PbException {
                final PbDecoder decoder = PbDecoder.newInstance(data);
                try {
                    final long configVersionLong = decoder.decodeLong();
                    // A reply long that isOk rejects is reported as a parse failure carrying the
                    // raw number.
                    if (!PbLongUnsigned.isOk(configVersionLong)) {
                        throw PbParsingException.newInstance("Invalid configVersion: " + configVersionLong);
                    }
                    final PbLongUnsigned configVersion = PbLongUnsigned.valueOf(configVersionLong);
                    // Any bytes after the version make the reply invalid, so a reply with extra
                    // fields fails instead of being partly read.
                    decoder.ensureEof();
                    return configVersion;
                } catch (final PbParsingException exception) {
                    throw PbException.newInstance(exception);
                }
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
    public PbFutureResult<PbLongUnsigned, PbException> getResult() {
        return result;
    }
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue("identifier", identifier);
        if (timeout.isPresent()) {
            // The timeout is recorded as an int only when present; with no timeout the key is
            // absent.
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        // Nesting the future's store form lets toString show the result side of the call as well
        // as its inputs.
        storeBuilder.setStore("result", result.store());
        return storeBuilder.build();
    }
    @Override
    public String toString() {
        return store().toString();
    }

    private final PbIdentifier identifier;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<PbLongUnsigned, PbException> result;
}
