/*
 * Constructing an instance encodes the given SipcapProbeOptions as a store, sends it as FUNCTION
 * over the session and keeps a future that decodes the reply into a SipcapProbeResult. Reply parse
 * errors become PbException, while session errors pass through unchanged. supported lets callers
 * check a function table before sending, and store or toString render the options, the timeout and
 * the result's current state.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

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
import de.galberex.xzwo.sipcap.SipcapProbeOptions;
import de.galberex.xzwo.sipcap.SipcapProbeResult;

public final class AnmMonitorSipcapProbeRequest {
    public static AnmMonitorSipcapProbeRequest newInstance(
        final IpcClientSession session,
        final SipcapProbeOptions requestData,
        final PbOptional<PbDuration> timeout
    ) {
        return new AnmMonitorSipcapProbeRequest(session, requestData, timeout);
    }

    /**
     * Same as the three-argument form with no timeout.
     */
    public static AnmMonitorSipcapProbeRequest newInstance(
        final IpcClientSession session,
        final SipcapProbeOptions requestData
    ) {
        return newInstance(session, requestData, PbOptional.empty());
    }

    /**
     * Building a request sends it at once, so check with this first if the peer may lack FUNCTION.
     */
    public static boolean supported(
        final IpcFunctionTable table
    ) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    private AnmMonitorSipcapProbeRequest(
        final IpcClientSession session,
        final SipcapProbeOptions requestData,
        final PbOptional<PbDuration> timeout
    ) {
        // All three checks run before encoding or sending, so null input fails without any
        // traffic.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        PbArguments.checkNotNull(timeout, "timeout");

        this.requestData = requestData;
        this.timeout = timeout;

        // The options are written as a single store with SERIALIZATION_INSTANCE, which the reply
        // side mirrors by decoding a single store.
        final PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeStore(requestData.store(PbStoreOptions.SERIALIZATION_INSTANCE));
        // Sending happens in the constructor, so each instance is one call and result is never
        // null after construction.
        this.result = PbTransformedFutureResult.newInstance(
            session.send(FUNCTION, encoder.toBuffer(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer, SipcapProbeResult, PbException, PbException>() {
                @Override
                public SipcapProbeResult transform(final PbBuffer data) throws PbException {
                    final PbDecoder decoder = PbDecoder.newInstance(data);
                    final PbStore resultStore;
                    try {
                        // The reply must hold exactly one store; a malformed store or trailing
                        // bytes throw PbParsingException, wrapped into PbException so the future
                        // fails.
                        resultStore = decoder.decodeStore();
                        decoder.ensureEof();
                    } catch (final PbParsingException e) {
                        throw PbException.newInstance(e);
                    }
                    return SipcapProbeResult.restore(resultStore);
                }

                // Session errors are returned as they are.
                @Override
                public PbException transform(final PbException exception) {
                    return exception;
                }
            }
        );
    }

    public SipcapProbeOptions getRequestData() {
        return requestData;
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<SipcapProbeResult, PbException> getResult() {
        return result;
    }

    /**
     * storeOptions shapes only the requestData entry; the result entry always uses the future's
     * own store form.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore("requestData", requestData.store(storeOptions));

        // The timeout entry appears only when a timeout was given.
        if (timeout.isPresent()) {
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // Uses TO_STRING_INSTANCE rather than the serialization options used for sending.
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("sipcapProbe");

    private final SipcapProbeOptions requestData;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<SipcapProbeResult, PbException> result;

}
