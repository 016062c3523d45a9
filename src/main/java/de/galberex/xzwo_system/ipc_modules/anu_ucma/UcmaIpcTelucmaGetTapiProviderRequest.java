/*
 * Builds one request for the TAPI provider list and sends it at construction, along one of two
 * paths. The direct path sends FUNCTION with an empty buffer over the session and decodes the
 * reply buffer as one store. The proxy path wraps FUNCTION, together with optional in, stack and
 * client options, into a MaintProxyIpcRequest for the given configuration variant, then unwraps
 * that result's payload and decodes it the same way. Both paths end in a future of
 * UcmaIpcTelucmaGetTapiProviderResult that passes send errors through unchanged, and store or
 * toString report the timeout and the future's state.
 */
package de.galberex.xzwo_system.ipc_modules.anu_ucma;

import de.galberex.anynodeucma.ipc.UcmaIpcTelucmaGetTapiProviderResult;
import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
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

public final class UcmaIpcTelucmaGetTapiProviderRequest
{
    /**
     * Direct path: the arguments go to the two-argument constructor, which sends at once.
     */
    public static UcmaIpcTelucmaGetTapiProviderRequest newInstance
    (
        IpcClientSession session,
        PbOptional<PbDuration> timeout
    )
    {
        return new UcmaIpcTelucmaGetTapiProviderRequest
        (
            session,
            timeout
        );
    }

    /**
     * Direct path without a timeout. AnuUcmaIpcFunctions uses this form.
     */
    public static UcmaIpcTelucmaGetTapiProviderRequest newInstance
    (
        IpcClientSession session
    )
    {
        return newInstance
        (
            session,
            PbOptional.empty()
        );
    }

    /**
     * Proxy path: the request is relayed through MaintProxyIpcRequest instead of being sent under
     * FUNCTION directly on the session.
     */
    public static UcmaIpcTelucmaGetTapiProviderRequest newIpcProxyInstance
    (
        IpcClientSession session,
        PbOptional<InOptions> inOptions,
        PbOptional<InsStackOptions> insStackOptions,
        PbOptional<IpcClientOptions> ipcClientOptions,
        CsConfigurationVariant variant,
        PbOptional<PbDuration> timeout
    )
    {
        return new UcmaIpcTelucmaGetTapiProviderRequest
        (
            session,
            inOptions,
            insStackOptions,
            ipcClientOptions,
            variant,
            timeout
        );
    }

    /**
     * Proxy path with an empty timeout, which is passed on to the proxy request.
     */
    public static UcmaIpcTelucmaGetTapiProviderRequest newIpcProxyInstance
    (
        IpcClientSession session,
        PbOptional<InOptions> inOptions,
        PbOptional<InsStackOptions> insStackOptions,
        PbOptional<IpcClientOptions> ipcClientOptions,
        CsConfigurationVariant variant
    )
    {
        return newIpcProxyInstance
        (
            session,
            inOptions,
            insStackOptions,
            ipcClientOptions,
            variant,
            PbOptional.empty()
        );
    }

    /**
     * Only checks whether the table lists FUNCTION. The proxy factory methods do not call it.
     */
    public static boolean supported
    (
        IpcFunctionTable table
    )
    {
        PbArguments.checkNotNull
        (
            table,
            "table"
        );
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("telucmaGetTapiProvider");

    /**
     * The request carries no input data, so the timeout is the only request value kept besides the
     * future.
     */
    private final PbOptional<PbDuration> timeout;

    private final PbFutureResult<UcmaIpcTelucmaGetTapiProviderResult, PbException> result;

    private UcmaIpcTelucmaGetTapiProviderRequest
    (
        IpcClientSession session,
        PbOptional<PbDuration> timeout
    )
    {
        // These checks run before the send, so a null session or timeout sends nothing.
        PbArguments.checkNotNull
        (
            session,
            "session"
        );
        PbArguments.checkNotNull
        (
            timeout,
            "timeout"
        );
        this.timeout = timeout;
        // FUNCTION takes no arguments here, hence the empty buffer as the body.
        result =
            PbTransformedFutureResult.newInstance
            (
                session.send
                (
                    FUNCTION,
                    PbBuffer.getEmptyInstance(),
                    timeout
                ),
                new PbTransformedFutureResult.Transformation<PbBuffer, UcmaIpcTelucmaGetTapiProviderResult, PbException, PbException>()
                {
                    // Decodes the reply as exactly one store, requires that nothing follows it,
                    // and restores the result from that store.
                    @Override
                    public UcmaIpcTelucmaGetTapiProviderResult transform
                    (
                        PbBuffer data
                    )
                        throws PbException
                    {
                        PbDecoder decoder = PbDecoder.newInstance(data);
                        PbStore resultStore;
                        try
                        {
                            resultStore = decoder.decodeStore();
                            decoder.ensureEof();
                        }
                        catch (PbParsingException e)
                        {
                            // Any parse failure, including bytes after the store, is rethrown as
                            // PbException, the only checked type transform declares.
                            throw PbException.newInstance(e);
                        }
                        return UcmaIpcTelucmaGetTapiProviderResult.restore(resultStore);
                    }

                    @Override
                    public PbException transform
                    (
                        PbException exception
                    )
                    {
                        return exception;
                    }
                }
            );
    }

    private UcmaIpcTelucmaGetTapiProviderRequest
    (
        IpcClientSession session,
        PbOptional<InOptions> inOptions,
        PbOptional<InsStackOptions> insStackOptions,
        PbOptional<IpcClientOptions> ipcClientOptions,
        CsConfigurationVariant variant,
        PbOptional<PbDuration> timeout
    )
    {
        // Only session and timeout are null-checked here. The three option values and the variant
        // go on to the proxy builder and request as given.
        PbArguments.checkNotNull
        (
            session,
            "session"
        );
        PbArguments.checkNotNull
        (
            timeout,
            "timeout"
        );
        this.timeout = timeout;
        // The proxy options carry the target FUNCTION, and the optional in, stack and client
        // options are handed to the builder as they are.
        MaintProxyIpcOptions proxyIpcOptions =
            MaintProxyIpcOptions.Builder.newInstance().
                setInOptions(inOptions).
                setInsStackOptions(insStackOptions).
                setIpcClientOptions(ipcClientOptions).
                setFunction(FUNCTION).
                build();
        // Built over the same session with the variant and timeout. Only its result future is used
        // afterwards, and the request object is not stored.
        MaintProxyIpcRequest proxyIpcRequest =
            MaintProxyIpcRequest.newInstance
            (
                session,
                proxyIpcOptions,
                variant,
                timeout
            );
        result =
            PbTransformedFutureResult.newInstance
            (
                proxyIpcRequest.getResult(),
                new PbTransformedFutureResult.Transformation<MaintProxyIpcResult, UcmaIpcTelucmaGetTapiProviderResult, PbException, PbException>()
                {
                    // Unwraps the proxy result in order: an error flag fails first, then a missing
                    // payload, and only after that are the payload bytes decoded as one store, as
                    // on the direct path.
                    @Override
                    public UcmaIpcTelucmaGetTapiProviderResult transform
                    (
                        MaintProxyIpcResult data
                    )
                        throws PbException
                    {
                        // A result marked as an error fails with a fixed message whether or not a
                        // payload is present.
                        if (data.isError())
                            throw PbException.newInstance("Proxy IPC error.");
                        if (!data.getPayload().isPresent())
                            throw PbException.newInstance("Proxy IPC result has no payload.");
                        PbDecoder decoder = PbDecoder.newInstance(data.getPayload().get());
                        PbStore resultStore;
                        try
                        {
                            resultStore = decoder.decodeStore();
                            decoder.ensureEof();
                        }
                        catch (PbParsingException e)
                        {
                            // Parse failures of the relayed payload become PbException, just as on
                            // the direct path.
                            throw PbException.newInstance(e);
                        }
                        return UcmaIpcTelucmaGetTapiProviderResult.restore(resultStore);
                    }

                    // Send and proxy errors pass through unchanged.
                    @Override
                    public PbException transform
                    (
                        PbException exception
                    )
                    {
                        return exception;
                    }
                }
            );
    }

    public PbOptional<PbDuration> getTimeout()
    {
        return timeout;
    }

    public PbFutureResult<UcmaIpcTelucmaGetTapiProviderResult, PbException> getResult()
    {
        return result;
    }

    /**
     * Writes the timeout as an int only when present, and the future's store under result. A
     * request built without a timeout gives a store holding just result.
     */
    public PbStore store
    (
        boolean includeDefaults,
        boolean includePrivateData
    )
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (timeout.isPresent())
        {
            storeBuilder.setValueInt
            (
                "timeout",
                timeout.get().intValue()
            );
        }
        storeBuilder.setStore
        (
            "result",
            result.store()
        );
        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        // Passes false for both flags, and builds a fresh store on every call.
        return store(false, false).toString();
    }
}
