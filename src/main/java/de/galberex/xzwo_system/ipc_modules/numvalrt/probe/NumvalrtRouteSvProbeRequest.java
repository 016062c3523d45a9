/*
 * Sends one numvalrtRouteSvProbe IPC call and exposes its outcome as a future that yields a
 * decoded NumvalrtRouteSvProbeResult or a PbException. The constructor does all the work: it
 * checks its arguments, encodes the options into a single store, sends it over the session with
 * the optional timeout, and wraps the reply future in a transformation. After that the object only
 * keeps the options, timeout and future for the getters and for store and toString, which describe
 * the request as a PbStore.
 */
package de.galberex.xzwo_system.ipc_modules.numvalrt.probe;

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
import de.galberex.xzwo.numvalrt.probe.NumvalrtRouteSvProbeOptions;
import de.galberex.xzwo.numvalrt.probe.NumvalrtRouteSvProbeResult;

/**
 * IPC function client for the {@code numvalrtRouteSvProbe} function.
 * <p>
 * The {@link #newInstance} function can be used to perform an invocation of this IPC
 * function. Optionally a timeout can be specified. This timeout will be
 * passed with the IPC request.
 */
public final class NumvalrtRouteSvProbeRequest {
    public static NumvalrtRouteSvProbeRequest newInstance(
            IpcClientSession session, NumvalrtRouteSvProbeOptions requestData, PbOptional<PbDuration> timeout
    ) {
        return new NumvalrtRouteSvProbeRequest(session, requestData, timeout);
    }

    /**
     * Sends without a timeout: an empty optional is passed on to session.send.
     */
    public static NumvalrtRouteSvProbeRequest newInstance(
            IpcClientSession session, NumvalrtRouteSvProbeOptions requestData
    ) {
        return newInstance(session, requestData, PbOptional.<PbDuration>empty());
    }

    /**
     * Determines whether or not the service supports the {@code numvalrtRouteSvProbe}
     * IPC function.
     *
     * @param table IPC function table
     * @return <code>true</code> when the "numvalrtRouteSvProbe" IPC function is
     * supported, otherwise <code>false</code>
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");

        // FUNCTION is a static field, so it is set when the class is initialised and is ready here
        // even though it is declared further down.
        return table.contains(FUNCTION);
    }

    /**
     * IPC function {@code numvalrtRouteSvProbe}.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("numvalrtRouteSvProbe");

    private final NumvalrtRouteSvProbeOptions requestData;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<NumvalrtRouteSvProbeResult, PbException> result;

    private NumvalrtRouteSvProbeRequest(
            IpcClientSession session, NumvalrtRouteSvProbeOptions requestData, final PbOptional<PbDuration> timeout
    ) {
        // These checks run before anything is encoded or sent.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        PbArguments.checkNotNull(timeout, "timeout");

        this.requestData = requestData;
        this.timeout = timeout;

        PbEncoder encoder = PbEncoder.newInstance();
        // Encodes the options with the flags false then true, the same order this class's store
        // uses for includeDefaults and includePrivateData; toString instead passes false for both.
        encoder.encodeStore(requestData.store(false, true));
        // session.send starts the call at once; wrapping its future means callers only ever see
        // the decoded result type and PbException.
        this.result = PbTransformedFutureResult.newInstance(
                session.send(FUNCTION, encoder.toBuffer(), timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, NumvalrtRouteSvProbeResult, PbException, PbException>() {
                    @Override
                    public NumvalrtRouteSvProbeResult transform(PbBuffer data) throws PbException {
                        PbDecoder decoder = PbDecoder.newInstance(data);
                        PbStore resultStore;
                        try {
                            // The reply must hold exactly one store: ensureEof rejects any bytes
                            // left after it. A parse failure in either step is rethrown as a
                            // PbException, so the future fails with the same error type as a
                            // transport error.
                            resultStore = decoder.decodeStore();
                            decoder.ensureEof();
                        }
                        catch (PbParsingException e) {
                            throw PbException.newInstance(e);
                        }

                        return NumvalrtRouteSvProbeResult.restore(resultStore);
                    }

                    @Override
                    public PbException transform(PbException exception) {
                        // Errors reported by the session pass through unchanged.
                        return exception;
                    }
                }
        );
    }

    public NumvalrtRouteSvProbeOptions getRequestData() {
        return requestData;
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<NumvalrtRouteSvProbeResult, PbException> getResult() {
        return result;
    }

    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore("requestData", requestData.store(includeDefaults, includePrivateData));
        if (timeout.isPresent()) {
            // The timeout is recorded only when present, as an int from intValue; a missing
            // timeout leaves the key out instead of writing a default.
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        // Embeds whatever store the future reports at the moment this runs, so two calls can
        // differ once the reply arrives.
        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // Passes false for both flags, so the text leaves out defaults and, as far as the options'
        // store honours the flag, private data.
        return store(false, false).toString();
    }
}
