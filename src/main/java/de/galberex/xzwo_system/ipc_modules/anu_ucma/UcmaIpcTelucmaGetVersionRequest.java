/*
 * Sends the argument-less "telucmaGetVersion" IPC call and exposes the decoded reply as a future
 * result. The call goes one of two ways: directly over a client session, or wrapped in a
 * MaintProxyIpcRequest. Each private constructor builds the future when it runs, so the request is
 * set up as soon as an instance exists, and the factories only pick the path and default the
 * timeout to empty. On both paths the reply bytes are decoded into one store, checked for trailing
 * data and restored into a UcmaIpcTelucmaGetVersionResult. Any parsing or restoration failure
 * reaches the future as a PbException.
 */
package de.galberex.xzwo_system.ipc_modules.anu_ucma;

import de.galberex.anynodeucma.ipc.UcmaIpcTelucmaGetVersionResult;
import de.galberex.ipc.IpcClientSession;
import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.ins.stack.InsStackOptions;
import de.galberex.xzwo.ipc.client.IpcClientOptions;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo.maint.proxy_ipc.MaintProxyIpcOptions;
import de.galberex.xzwo.maint.proxy_ipc.MaintProxyIpcResult;
import de.galberex.xzwo_system.ipc_modules.maint.proxy_ipc.MaintProxyIpcRequest;

public final class UcmaIpcTelucmaGetVersionRequest {
    /**
     * Direct path: the call is sent on the session itself, and the timeout optional is handed to
     * session.send as given.
     */
    public static UcmaIpcTelucmaGetVersionRequest newInstance(
            IpcClientSession session,
            PbOptional<PbDuration> timeout) {
        return new UcmaIpcTelucmaGetVersionRequest(session, timeout);
    }

    /**
     * Direct path with an empty timeout, leaving the timeout choice to session.send.
     */
    public static UcmaIpcTelucmaGetVersionRequest newInstance(
            IpcClientSession session) {
        return newInstance(
                session,
                PbOptional.empty());
    }

    /**
     * Proxy path: the function is routed through a MaintProxyIpcRequest built from the three
     * option sets and the configuration variant, and the reply comes back as the proxy result's
     * payload.
     */
    public static UcmaIpcTelucmaGetVersionRequest newIpcProxyInstance(
            IpcClientSession session,
            PbOptional<InOptions> inOptions,
            PbOptional<InsStackOptions> insStackOptions,
            PbOptional<IpcClientOptions> ipcClientOptions,
            CsConfigurationVariant variant,
            PbOptional<PbDuration> timeout) {
        return new UcmaIpcTelucmaGetVersionRequest(
                session,
                inOptions,
                insStackOptions,
                ipcClientOptions,
                variant,
                timeout);
    }

    /**
     * Proxy path with an empty timeout.
     */
    public static UcmaIpcTelucmaGetVersionRequest newIpcProxyInstance(
            IpcClientSession session,
            PbOptional<InOptions> inOptions,
            PbOptional<InsStackOptions> insStackOptions,
            PbOptional<IpcClientOptions> ipcClientOptions,
            CsConfigurationVariant variant) {
        return newIpcProxyInstance(
                session,
                inOptions,
                insStackOptions,
                ipcClientOptions,
                variant,
                PbOptional.empty());
    }

    /**
     * Lets callers check that the peer's function table lists FUNCTION before creating a request;
     * a null table is rejected by checkNotNull.
     */
    public static boolean supported(IpcFunctionTable table) {
        checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    /**
     * Shared by both paths and by supported, so the name sent and the name checked are always the
     * same.
     */
    public static final IpcFunction FUNCTION =
            IpcFunction.newInstance("telucmaGetVersion");

    private final PbOptional<PbDuration> timeout;
    /**
     * Completes either with the restored reply or with a PbException; it is assigned once in
     * whichever constructor runs.
     */
    private final PbFutureResult<UcmaIpcTelucmaGetVersionResult, PbException> result;

    private UcmaIpcTelucmaGetVersionRequest(
            IpcClientSession session,
            PbOptional<PbDuration> timeout) {
        checkNotNull(session, "session");
        checkNotNull(timeout, "timeout");

        this.timeout = timeout;

        // The function takes no arguments, so an empty buffer is the whole request payload.
        result = PbTransformedFutureResult.newInstance(
                session.send(
                        FUNCTION,
                        PbBuffer.getEmptyInstance(),
                        timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, UcmaIpcTelucmaGetVersionResult, PbException, PbException>() {
                    public UcmaIpcTelucmaGetVersionResult transform(PbBuffer data)
                            throws PbException {

                        PbDecoder decoder = PbDecoder.newInstance(data);

                        final PbStore resultStore;
                        try {
                            // decodeStore followed by ensureEof means a reply is accepted only if
                            // it holds exactly one store; any bytes after it raise a parsing
                            // exception instead of being ignored.
                            resultStore = decoder.decodeStore();
                            decoder.ensureEof();
                        } catch (final PbParsingException e) {
                            // Wrapping keeps the future's error type PbException, whether the
                            // failure came from parsing or from restoration.
                            throw PbException.newInstance(e);
                        }

                        try {
                            return UcmaIpcTelucmaGetVersionResult.restore(resultStore);
                        } catch (final PbRestorationException e) {
                            throw PbException.newInstance(e);
                        }
                    }

                    // Errors from the session itself reach the caller unchanged.
                    public PbException transform(PbException exception) {
                        return exception;
                    }
                });
    }

    private UcmaIpcTelucmaGetVersionRequest(
            IpcClientSession session,
            PbOptional<InOptions> inOptions,
            PbOptional<InsStackOptions> insStackOptions,
            PbOptional<IpcClientOptions> ipcClientOptions,
            CsConfigurationVariant variant,
            PbOptional<PbDuration> timeout) {
        checkNotNull(session, "session");
        checkNotNull(timeout, "timeout");

        this.timeout = timeout;

        // setFunction(FUNCTION) tells the proxy which function to invoke on the far side; the
        // option optionals are passed through even when empty.
        MaintProxyIpcOptions proxyIpcOptions = MaintProxyIpcOptions.Builder.newInstance()
                .setInOptions(inOptions)
                .setInsStackOptions(insStackOptions)
                .setIpcClientOptions(ipcClientOptions)
                .setFunction(FUNCTION)
                .build();

        MaintProxyIpcRequest proxyIpcRequest = MaintProxyIpcRequest.newInstance(
                session,
                proxyIpcOptions,
                variant);

        // The actual reply is carried as payload of the proxy IPC result
        result = PbTransformedFutureResult.newInstance(
                proxyIpcRequest.getResult(),
                new PbTransformedFutureResult.Transformation<MaintProxyIpcResult, UcmaIpcTelucmaGetVersionResult, PbException, PbException>() {
                    public UcmaIpcTelucmaGetVersionResult transform(MaintProxyIpcResult data)
                            throws PbException {
                        // The error flag is checked first, so a failed proxy call is reported even
                        // if it also carries a payload.
                        if (data.isError())
                            throw PbException.newInstance("Proxy IPC error.");

                        // A successful proxy result can still lack a payload, and there is then
                        // nothing to decode.
                        if (!data.getPayload()
                                .isPresent())
                            throw PbException.newInstance("Proxy IPC result has no payload.");

                        // From here on, the payload is handled exactly like the direct path's
                        // reply buffer: one store, then EOF, then restore.
                        PbDecoder decoder = PbDecoder.newInstance(data.getPayload()
                                .get());

                        final PbStore resultStore;
                        try {
                            resultStore = decoder.decodeStore();
                            decoder.ensureEof();
                        } catch (final PbParsingException e) {
                            throw PbException.newInstance(e);
                        }

                        try {
                            return UcmaIpcTelucmaGetVersionResult.restore(resultStore);
                        } catch (final PbRestorationException e) {
                            throw PbException.newInstance(e);
                        }
                    }

                    public PbException transform(PbException exception) {
                        return exception;
                    }
                });
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<UcmaIpcTelucmaGetVersionResult, PbException> getResult() {
        return result;
    }

    /**
     * Writes the timeout only when present, as its intValue under "timeout", and nests the
     * future's own store under "result".
     */
    public PbStore store(boolean includeDefaults, boolean includePrivateData) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (timeout.isPresent())
            storeBuilder.setValueInt("timeout", timeout.get()
                    .intValue());

        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    /**
     * Renders the same store that store builds, with both flags false.
     */
    public String toString() { return store(false, false).toString(); }
}
