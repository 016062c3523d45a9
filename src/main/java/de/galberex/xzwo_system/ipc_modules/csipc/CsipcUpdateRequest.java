/*
 * Sends a configuration store to the remote csipcUpdate function and exposes the store it answers
 * with as a future. The constructor validates the arguments, encodes the whole configuration as
 * one store and sends it with the optional timeout. It wraps the raw reply so that it is decoded
 * into a single store. Unlike the observe requests, a successful reply here carries data, and that
 * store becomes the future's value.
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
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class CsipcUpdateRequest {
    private CsipcUpdateRequest(final IpcClientSession session, final PbStore configuration, final PbOptional<PbDuration> timeout) {
        super();
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(configuration, "configuration");
        PbArguments.checkNotNull(timeout, "timeout");
        this.configuration = configuration;
        this.timeout = timeout;

        // The encoder is created from approximateEncodedSize of the configuration, and the
        // configuration store is the only value written into it.
        final PbEncoder encoder = PbEncoder.newInstance(PbEncoder.approximateEncodedSize(configuration));
        encoder.encodeStore(configuration);

        final PbBuffer argument = encoder.toBuffer();
        // The request is sent during construction, so each instance triggers one call.
        final PbFutureResult<PbBuffer,PbException> remoteResult = session.send(FUNCTION, argument, timeout);
        this.result = PbTransformedFutureResult.newInstance(remoteResult, new PbTransformedFutureResult.Transformation<PbBuffer,PbStore,PbException,PbException>() {
            @Override
            public PbStore transform(final PbBuffer data) throws PbException {
                final PbDecoder decoder = PbDecoder.newInstance(data);
                try {
                    // The reply must hold exactly one store and nothing after it. A malformed
                    // store or trailing bytes both raise PbParsingException, which is rewrapped as
                    // PbException.
                    final PbStore resultStore = decoder.decodeStore();
                    decoder.ensureEof();
                    return resultStore;
                } catch (final PbParsingException ex) {
                    throw PbException.newInstance(ex);
                }
            }

            @Override
            public PbException transform(final PbException exception) {
                // Session failures reach the caller unchanged.
                return exception;
            }
        });
    }

    public static CsipcUpdateRequest newInstance(final IpcClientSession session, final PbStore configuration, final PbOptional<PbDuration> timeout) {
        return new CsipcUpdateRequest(session, configuration, timeout);
    }

    public static CsipcUpdateRequest newInstance(final IpcClientSession session, final PbStore configuration) {
        // Sends with an empty timeout.
        return newInstance(session, configuration, PbOptional.empty());
    }

    public static boolean supported(final IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public PbStore getConfiguration() {
        return configuration;
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<PbStore,PbException> getResult() {
        return result;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The configuration is nested as a whole store, and the reply's state follows under
        // result.
        storeBuilder.setStore("configuration", configuration);
        // Only a present timeout is recorded.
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

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("csipcUpdate");
    private final PbStore configuration;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<PbStore,PbException> result;
}
