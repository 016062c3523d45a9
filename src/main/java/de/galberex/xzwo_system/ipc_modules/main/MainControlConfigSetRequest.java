/*
 * Issues the mainControlConfigSet IPC call, which sends an identifier together with a
 * configuration store, and exposes the configuration version from the reply as a future result.
 * All work happens in the constructor: it checks the arguments, encodes the identifier first and
 * the configuration second, passes the payload to session.send with the optional timeout, and
 * wraps the returned future so that a reply is decoded into a PbLongUnsigned. The getters return
 * the inputs as given, and store and toString report the inputs together with the result future.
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

public final class MainControlConfigSetRequest {
    public static MainControlConfigSetRequest newInstance(final IpcClientSession session, final PbIdentifier identifier, final PbStore configuration, final PbOptional<PbDuration> timeout) {
        return new MainControlConfigSetRequest(session, identifier, configuration, timeout);
    }
    public static MainControlConfigSetRequest newInstance(final IpcClientSession session, final PbIdentifier identifier, final PbStore configuration) {
        return newInstance(session, identifier, configuration, PbOptional.empty());
    }
    /**
     * Only reports whether the peer's function table lists mainControlConfigSet; nothing is sent.
     */
    public static boolean supported(final IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("mainControlConfigSet");

    /**
     * Nulls are rejected before anything is encoded or passed to the session.
     */
    private MainControlConfigSetRequest(final IpcClientSession session, final PbIdentifier identifier, final PbStore configuration, final PbOptional<PbDuration> timeout) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(identifier, "identifier");
        PbArguments.checkNotNull(configuration, "configuration");
        PbArguments.checkNotNull(timeout, "timeout");
        this.identifier = identifier;
        this.configuration = configuration;
        this.timeout = timeout;

        final PbBuffer identifierBuffer = identifier.toBuffer();
        // The encoder is sized from the approximate encoded size of the configuration plus the
        // identifier buffer length, the two items written below.
        final PbEncoder encoder = PbEncoder.newInstance(PbEncoder.approximateEncodedSize(configuration) + identifierBuffer.size());
        encoder.encodeBuffer(identifier.toBuffer());
        // The configuration follows the identifier in the payload; swapping these two calls
        // changes the byte layout of the request.
        encoder.encodeStore(configuration);
        result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout), new PbTransformedFutureResult.Transformation<PbBuffer, PbLongUnsigned, PbException, PbException>() {
            @Override
            public PbLongUnsigned transform(final PbBuffer data) throws PbException {
                final PbDecoder decoder = PbDecoder.newInstance(data);
                try {
                    final long configVersionLong = decoder.decodeLong();
                    // A value that isOk rejects becomes a parse failure whose message includes the
                    // raw long.
                    if (!PbLongUnsigned.isOk(configVersionLong)) {
                        throw PbParsingException.newInstance("Invalid configVersion: " + configVersionLong);
                    }
                    final PbLongUnsigned configVersion = PbLongUnsigned.valueOf(configVersionLong);
                    // Trailing bytes after the version fail the whole reply.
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
    public PbStore getConfiguration() {
        return configuration;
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
        // The whole configuration is nested under "configuration", so toString output grows with
        // the size of the configuration.
        storeBuilder.setStore("configuration", configuration);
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
    private final PbStore configuration;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<PbLongUnsigned, PbException> result;
}
