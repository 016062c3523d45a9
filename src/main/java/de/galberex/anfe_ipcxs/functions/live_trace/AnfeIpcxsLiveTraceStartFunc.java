/*
 * Answers a live trace start request with a streaming response fed from one IPC session, chosen by
 * the target fixed at construction. It reads the optional trace version and flags, checks tracing
 * permission and resolves the request's backend entry. It then picks the anynode, monitor or
 * administration session, wraps it in a live trace buffer producer and a receive stream, and sets
 * that stream as the response. Each acquired object is released in nested finally blocks, in
 * reverse order of acquisition, and a PbException from any step becomes the error response.
 */
package de.galberex.anfe_ipcxs.functions.live_trace;

import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.web_backend.WebBackend;
import de.galberex.anfe_ipcx.live_trace.AnfeIpcxLiveTraceTarget;
import de.galberex.anfe_ipcxs.functions.AnfeIpcxPermissionsUtils;
import de.galberex.ipc.IpcClientSession;
import de.galberex.ipcx.IpcxBufferProducerReceiveStream;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.trio.TrioFlag;
import de.galberex.trio.TrioVersion;
import de.galberex.trio_ipcxs.ipc.TrioIpcxsIpcLiveTraceBufferProducer;

/**
 * Start of a live trace
 */
public final class AnfeIpcxsLiveTraceStartFunc implements IpcxInvokeFunc<PbRcObject> {

    /**
     * Fixed for the lifetime of the instance, so one function object serves only one kind of
     * session; the switch in invoke reads it to pick the session establisher.
     */
    private final AnfeIpcxLiveTraceTarget fixTarget;


    public AnfeIpcxsLiveTraceStartFunc(AnfeIpcxLiveTraceTarget target) {
        // A null target is rejected here instead of failing later when the switch in invoke reads
        // it.
        PbArguments.checkNotNull(target, "target");
        fixTarget = target;
    }


    /*
     * IpcxInvokeFunc
     */

    @Override
    public void invoke(final IpcxRequest request, PbOptional<PbRcObject> closure) {
        PbArguments.checkNotNull(request, "request");

        try {
            /*
             * Evaluate request parameters.
             */

            // evaluate trace version
            final PbOptional<TrioVersion> traceVersion = TrioVersion.fromString(
                    request.getParams().getValue("traceVersion"));
            // The parsed value is recorded on the trace as an optional, so an absent parameter is
            // logged as empty; the default version is applied only when the producer is built.
            request.trs().setProperty("traceVersion", traceVersion);

            // evaluate trace flags
            final PbOptional<PbFlagSet<TrioFlag>> traceFlags = PbFlagSet.parseOptional(
                    request.getParams().getValue("traceFlags"),
                    TrioFlag.values(), TrioFlag.class);
            // A missing flags parameter stays an empty optional here and becomes the empty flag
            // set when the producer is built.
            request.trs().setProperty("traceFlags", traceFlags);


            /*
             * Obtain live trace IPC session
             */

            // access web backend environment
            final WebBackend webBackend =
                    WebBackend.getInstance().getOrThrow();
            try {

                // check tracing permission
                webBackend.userManagement().checkPermissions(request, AnfeIpcxPermissionsUtils.TRACING_PERMISSIONS);

                // obtain backend entry to which this request is assigned to
                final BackendEntry<?> backendEntry =
                        webBackend.backendsService().getBackendEntry(request).getOrThrow();

                try {

                    // obtain IPC session with the desired anynode
                    final IpcClientSession session;
                    // When the chosen establisher has no session, the case throws a PbException
                    // naming that session; this ends in an error response and no stream is set.
                    switch (fixTarget) {
                        case ANYNODE:
                            session = backendEntry.backend().anynodeSessionEstablisher()
                                    .getIpcSession().orElse(null);
                            if (session == null) {
                                throw PbException.newInstance(
                                        "anynode IPC session is unavailable.");
                            }
                            break;
                        case ANYNODE_MONITOR:
                            session = backendEntry.backend().anynodemonSessionEstablisher()
                                    .getIpcSession().orElse(null);
                            if (session == null) {
                                throw PbException.newInstance(
                                        "anynode monitor IPC session is unavailable.");
                            }
                            break;
                        case ANYNODE_ADMINISTRATION:
                            session = backendEntry.backend().anynodeadSessionEstablisher()
                                    .getIpcSession().orElse(null);
                            if (session == null) {
                                throw PbException.newInstance(
                                        "anynode administration IPC session is unavailable.");
                            }
                            break;
                        default:
                            // A target value without a case throws an error rather than a
                            // PbException, so the catch below does not turn it into an error
                            // response.
                            throw new UnimplementedEnumError(fixTarget); //BUGCHECK
                    }

                    // The session reference is released only after the buffer producer and the
                    // stream have been released by the inner finally blocks.
                    try {

                        /*
                         * Provide IPCX buffer producer and static result stores.
                         */

                        // create live trace buffer producer
                        final TrioIpcxsIpcLiveTraceBufferProducer bufferProducer =
                                TrioIpcxsIpcLiveTraceBufferProducer.newInstance(
                                        session, traceVersion.orElse(TrioVersion.VERSION_20191112),
                                        traceFlags.orElse(PbFlagSet.getEmptyInstance()),
                                        request.trs().parentAnchorFactory());
                        try {

                            // create buffer producer receive stream
                            final PbOptional<PbLongUnsigned> noTotalSize = PbOptional.empty();
                            // An empty total size is passed, so the stream is opened without an
                            // announced length.
                            final IpcxBufferProducerReceiveStream stream =
                                    IpcxBufferProducerReceiveStream.newInstance(
                                            bufferProducer, noTotalSize);
                            try {

                                // set request response
                                PbStore params = PbStore.getEmptyInstance();
                                // The response carries an empty parameter store with the stream as
                                // its body; this method's own stream reference is dropped in the
                                // finally right after.
                                request.setResponse(params, stream);

                            } finally {
                                // unreference buffer producer receive stream
                                References.cleanup(stream);
                            }

                        } finally {
                            // unreference buffer producer
                            References.cleanup(bufferProducer);
                        }

                    } finally {
                        // unreference IPC session
                        References.cleanup(session);
                    }

                } finally {
                    // unreference backend entry
                    References.cleanup(backendEntry);
                }

            } finally {
                // unreference web backend environment
                References.cleanup(webBackend);
            }


        } catch (PbException e) {
            // Runs after every finally block has released its object, so a failure at any step
            // still leaves no reference held by this method.
            request.setResponseError(e);
        }
    }

}
