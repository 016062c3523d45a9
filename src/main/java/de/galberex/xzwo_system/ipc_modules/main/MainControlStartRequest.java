/*
 * Issues the mainControlStart IPC call with an identifier and a set of MainControlFlag values, and
 * exposes completion as a future that carries no value. The constructor encodes the identifier
 * buffer followed by the flag set's string form, passes it to session.send with the optional
 * timeout, and wraps the returned future. A reply counts as success only if its payload is empty,
 * and the success value is always an empty optional.
 */
package de.galberex.xzwo_system.ipc_modules.main;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo.main.control.MainControlFlag;

public final class MainControlStartRequest {
    public static MainControlStartRequest newInstance(final IpcClientSession session, final PbIdentifier identifier, final PbFlagSet<MainControlFlag> flags, final PbOptional<PbDuration> timeout) {
        return new MainControlStartRequest(session, identifier, flags, timeout);
    }
    /**
     * Same as the four-argument form with an empty timeout.
     */
    public static MainControlStartRequest newInstance(final IpcClientSession session, final PbIdentifier identifier, final PbFlagSet<MainControlFlag> flags) {
        return newInstance(session, identifier, flags, PbOptional.empty());
    }
    public static boolean supported(final IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("mainControlStart");

    /**
     * Every argument is checked for null before the request is encoded and passed to the session.
     */
    private MainControlStartRequest(final IpcClientSession session, final PbIdentifier identifier, final PbFlagSet<MainControlFlag> flags, final PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(identifier, "identifier");
        PbArguments.checkNotNull(flags, "flags");
        PbArguments.checkNotNull(timeout, "timeout");
        this.identifier = identifier;
        this.flags = flags;
        this.timeout = timeout;

        final PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeBuffer(identifier.toBuffer());
        // Flags travel as the text produced by toString, not in a binary form, so the receiving
        // side gets that string.
        encoder.encodeString(flags.toString());
        // PbOptional<Void> serves as the success type because the call returns no data.
        result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, PbOptional<Void>, PbException, PbException>() {
            @Override
            public PbOptional<Void> transform(final PbBuffer data) throws PbException {
                final PbDecoder decoder = PbDecoder.newInstance(data);
                try {
                    // Any byte in the reply is a parse error; only an empty payload is accepted as
                    // success.
                    decoder.ensureEof();
                } catch (final PbParsingException exception) {
                    // Parse errors are wrapped so that the future fails with a PbException, just
                    // as it does for session errors.
                    throw PbException.newInstance(exception);
                }
                return PbOptional.empty();
            }
            @Override
            public PbException transform(final PbException exception) {
                // Session failures are returned unchanged.
                return exception;
            }
        });
    }

    public PbIdentifier getIdentifier() {
        return identifier;
    }
    public PbFlagSet<MainControlFlag> getFlags() {
        return flags;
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
        // Flags are stored here as a value object, while the payload above carries their string
        // form.
        storeBuilder.setValue("flags", flags);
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
    private final PbFlagSet<MainControlFlag> flags;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<PbOptional<Void>, PbException> result;
}
