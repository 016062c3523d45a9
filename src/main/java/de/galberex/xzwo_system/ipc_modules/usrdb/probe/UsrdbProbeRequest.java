/*
 * Sends one usrdbProbe IPC call and exposes its reply as a future UsrdbProbeResult. Building an
 * instance starts the call. The constructor validates its arguments, encodes the options' store
 * and sends it under FUNCTION with the optional timeout. It then wraps the returned buffer future
 * in a transformation that decodes the reply. The getters hand back the inputs and that future,
 * while store and toString describe the request.
 */
package de.galberex.xzwo_system.ipc_modules.usrdb.probe;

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
import de.galberex.xzwo.usrdb.probe.UsrdbProbeOptions;
import de.galberex.xzwo.usrdb.probe.UsrdbProbeResult;

public final class UsrdbProbeRequest {// <editor-fold defaultstate="collapsed" desc="creation">
    public static UsrdbProbeRequest newInstance(IpcClientSession session,
            UsrdbProbeOptions requestData, PbOptional<PbDuration> timeout) {
        return new UsrdbProbeRequest(session, requestData, timeout);
    }

    /**
     * Passes an empty timeout, so session.send receives none.
     */
    public static UsrdbProbeRequest newInstance(IpcClientSession session,
            UsrdbProbeOptions requestData) {
        return newInstance(session, requestData, PbOptional.empty());
    }

    /**
     * Checks the peer's function table for FUNCTION so callers can skip peers that lack it; a null
     * table is rejected.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    // </editor-fold>
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("usrdbProbe");

    private final UsrdbProbeOptions requestData;
    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<UsrdbProbeResult, PbException> result;

    private UsrdbProbeRequest(IpcClientSession session, UsrdbProbeOptions requestData,
            PbOptional<PbDuration> timeout) {
        // <editor-fold defaultstate="collapsed" desc="preconditions">
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        PbArguments.checkNotNull(timeout, "timeout");
        // </editor-fold>
        this.requestData = requestData;
        this.timeout = timeout;
        final PbEncoder encoder = PbEncoder.newInstance();// <editor-fold defaultstate="collapsed" desc="encode">
        // There is no separate send step: the encoded buffer goes out as soon as the constructor
        // runs, and result holds its future.
        encoder.encodeStore(requestData.store(false, true));
        // </editor-fold>
        result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, UsrdbProbeResult, PbException, PbException>() {
            @Override
            public UsrdbProbeResult transform(PbBuffer data) throws PbException {// <editor-fold defaultstate="collapsed" desc="decode">
                final PbDecoder decoder = PbDecoder.newInstance(data);
                final PbStore resultStore;
                try {
                    resultStore = decoder.decodeStore();
                    // ensureEof rejects trailing bytes, so the reply must be exactly one store.
                    decoder.ensureEof();
                } catch (PbParsingException e) {
                    // Wrapping the parsing error keeps PbException as the future's only error
                    // type.
                    throw PbException.newInstance(e);
                }
                return UsrdbProbeResult.restore(resultStore);// </editor-fold>
            }

            @Override
            public PbException transform(PbException exception) {
                // Send errors reach the caller unchanged.
                return exception;
            }
        });

    }

    public UsrdbProbeOptions getRequestData() {
        return requestData;
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<UsrdbProbeResult, PbException> getResult() {
        return result;
    }

    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance(); // <editor-fold defaultstate="collapsed" desc="store">
        storeBuilder.setStore("requestData", requestData.store(includeDefaults, includePrivateData));
        // Without a timeout the key is omitted; otherwise its int value is stored.
        if (timeout.isPresent()) {
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        // The result entry comes from the future's own store.
        storeBuilder.setStore("result", result.store());
        // </editor-fold>
        return storeBuilder.build();
    }

    @Override
    public String toString() {
        // Both flags are false here, whereas the encoded request used true for the second.
        return store(false, false).toString();
    }

}
