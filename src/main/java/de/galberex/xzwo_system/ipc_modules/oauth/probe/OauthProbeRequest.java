/*
 * Sends one oauthProbe IPC call and exposes its outcome as a future that yields a decoded
 * OauthProbeResult or a PbException. Building an instance performs the call: the constructor
 * checks its arguments, encodes the options into one store, sends it over the session with the
 * optional timeout and wraps the reply future in a transformation. The stored options, timeout and
 * future then serve the getters, and store and toString render the whole request as a PbStore.
 */
package de.galberex.xzwo_system.ipc_modules.oauth.probe;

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
import de.galberex.xzwo.oauth.probe.OauthProbeOptions;
import de.galberex.xzwo.oauth.probe.OauthProbeResult;

/**
 * IPC function client for the {@code oauthProbe} function.
 * <p>
 * The {@link #newInstance} function can be used to perform an invocation of this IPC
 * function. Optionally a timeout can be specified. This timeout will be
 * passed with the IPC request.
 */
public final class OauthProbeRequest {
    public static OauthProbeRequest newInstance(
            IpcClientSession session, OauthProbeOptions requestData, PbOptional<PbDuration> timeout
    ) {
        return new OauthProbeRequest(session, requestData, timeout);
    }

    public static OauthProbeRequest newInstance(IpcClientSession session, OauthProbeOptions requestData) {
        // An empty optional means session.send receives no timeout.
        return newInstance(session, requestData, PbOptional.<PbDuration>empty());
    }

    /**
     * Determines whether or not the service supports the {@code oauthProbe}
     * IPC function.
     *
     * @param table IPC function table
     * @return <code>true</code> when the "oauthProbe" IPC function is
     * supported, otherwise <code>false</code>
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");

        // FUNCTION is static and set when the class is initialised, so it can be used here
        // although it is declared below.
        return table.contains(FUNCTION);
    }

    /**
     * IPC function {@code oauthProbe}.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("oauthProbe");

    private final OauthProbeOptions requestData;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<OauthProbeResult, PbException> result;

    private OauthProbeRequest(
            IpcClientSession session, OauthProbeOptions requestData, final PbOptional<PbDuration> timeout
    ) {
        // These checks come before any encoding or sending.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        PbArguments.checkNotNull(timeout, "timeout");

        this.requestData = requestData;
        this.timeout = timeout;

        PbEncoder encoder = PbEncoder.newInstance();
        // The wire form is built with the flags false then true, matching this class's
        // includeDefaults and includePrivateData order; toString uses false for both.
        encoder.encodeStore(requestData.store(false, true));
        // The call is started here by session.send; the wrapper maps the raw reply buffer to an
        // OauthProbeResult and keeps PbException as the error type.
        this.result = PbTransformedFutureResult.newInstance(
                session.send(FUNCTION, encoder.toBuffer(), timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, OauthProbeResult, PbException, PbException>() {
                    @Override
                    public OauthProbeResult transform(PbBuffer data) throws PbException {
                        PbDecoder decoder = PbDecoder.newInstance(data);
                        PbStore resultStore;
                        try {
                            // Exactly one store is expected: ensureEof fails on trailing bytes.
                            // Either parse failure is wrapped as a PbException, so decoding errors
                            // reach the future like transport errors.
                            resultStore = decoder.decodeStore();
                            decoder.ensureEof();
                        }
                        catch (PbParsingException e) {
                            throw PbException.newInstance(e);
                        }

                        return OauthProbeResult.restore(resultStore);
                    }

                    @Override
                    public PbException transform(PbException exception) {
                        // Session errors are forwarded as they are.
                        return exception;
                    }
                }
        );
    }

    public OauthProbeOptions getRequestData() {
        return requestData;
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<OauthProbeResult, PbException> getResult() {
        return result;
    }

    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore("requestData", requestData.store(includeDefaults, includePrivateData));
        if (timeout.isPresent()) {
            // Written only when a timeout is present, as an int from intValue; with no timeout the
            // key is absent.
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        // Captures the future's current store, so the output can change once the reply has
        // arrived.
        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // Both flags are false, so defaults are dropped and, as far as the options' store honours
        // the flag, private data too.
        return store(false, false).toString();
    }
}
