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
import de.galberex.xzwo.cdrhook.probe.CdrhookProbeOptions;
import de.galberex.xzwo.cdrhook.probe.CdrhookProbeResult;

/**
 * ANM monitor cdrhook probe request record.
 */
public final class AnmMonitorCdrhookProbeRequest {
    /**
     * Creates a new AnmMonitorCdrhookProbeRequest instance with the provided parameters.
     *
     * @param session     The IPC client session.
     * @param requestData The request data.
     * @param timeout     The optional timeout.
     * @return The created AnmMonitorCdrhookProbeRequest instance.
     */
    public static AnmMonitorCdrhookProbeRequest newInstance(
            final IpcClientSession session, final CdrhookProbeOptions requestData,
            final PbOptional<PbDuration> timeout) {
        // Both factories end here, so all argument checks and the send happen in the private
        // constructor.
        return new AnmMonitorCdrhookProbeRequest(session, requestData, timeout);
    }

    /**
     * Creates a new AnmMonitorCdrhookProbeRequest instance with the provided parameters.
     *
     * @param session     The IPC client session.
     * @param requestData The request data.
     * @return The created AnmMonitorCdrhookProbeRequest instance.
     */
    public static AnmMonitorCdrhookProbeRequest newInstance(
            final IpcClientSession session, final CdrhookProbeOptions requestData) {
        // Without a timeout argument the request is sent with an empty optional, leaving the wait
        // bound to the session's own behavior.
        return newInstance(session, requestData, PbOptional.empty());
    }

    /**
     * Reports whether the provided function table supports the ANM monitor cdrhook probe request.
     *
     * @param table The function table to check.
     * @return {@code true} if the function table supports the request, otherwise {@code false}.
     */
    public static boolean supported(final IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        // Callers can check this before newInstance to avoid sending a function the peer's table
        // does not list.
        return table.contains(FUNCTION);
    }

    /**
     * IPC function.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("cdrhookProbe");

    /**
     * Request data.
     */
    private final CdrhookProbeOptions requestData;

    /**
     * Timeout.
     */
    private final PbOptional<PbDuration> timeout;

    /**
     * Result.
     */
    private final PbFutureResult<CdrhookProbeResult, PbException> result;

    /**
     * Initializes a new AnmMonitorCdrhookProbeRequest instance with the provided parameters.
     *
     * @param session     The IPC client session.
     * @param requestData The request data.
     * @param timeout     The optional timeout.
     */
    private AnmMonitorCdrhookProbeRequest(final IpcClientSession session,
                                          final CdrhookProbeOptions requestData, final PbOptional<PbDuration> timeout) {
        /** Check arguments */
        PbArguments.checkNotNull(session, "session");
        // Arguments are checked before any field is set or any data is sent, so a null argument
        // leaves no request in flight.
        PbArguments.checkNotNull(requestData, "requestData");
        PbArguments.checkNotNull(timeout, "timeout");

        /** Fill data */
        this.requestData = requestData;
        // The same timeout value is passed to session.send and kept for store, so the recorded
        // timeout matches the one used.
        this.timeout = timeout;

        /** Create request store */
        final PbEncoder encoder = PbEncoder.newInstance();
        // The request is encoded and sent from the constructor, so creating an instance already
        // issues the IPC call; getResult only exposes the pending outcome.
        encoder.encodeStore(requestData.store(PbStoreOptions.SERIALIZATION_INSTANCE));

        /** Create result */
        this.result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
                new PbTransformedFutureResult.Transformation<PbBuffer, CdrhookProbeResult, PbException, PbException>() {
                    @Override
                    public CdrhookProbeResult transform(final PbBuffer data)
                            throws PbException {
                        /** Decode buffer */
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        final PbStore resultStore;
                        // A reply that holds more than one store, or trailing bytes after it,
                        // fails the result through ensureEof instead of being silently accepted.
                        try {
                            /** Decode result store */
                            resultStore = decoder.decodeStore();
                            /** Check for EOF */
                            decoder.ensureEof();
                        } catch (final PbParsingException e) {
                            /** Propagate exception */
                            throw PbException.newInstance(e);
                        }
                        /** Restore probe result */
                        return CdrhookProbeResult.restore(resultStore);
                    }

                    // Transport and remote failures pass through unchanged; only parsing failures
                    // from the success path are wrapped into a PbException.
                    @Override
                    public PbException transform(PbException exception) {
                        return exception;
                    }
                });
    }

    /**
     * The request data.
     *
     * @return The request data.
     */
    public CdrhookProbeOptions getRequestData() {
        return this.requestData;
    }

    /**
     * The optional timeout.
     *
     * @return The optional timeout.
     */
    public PbOptional<PbDuration> getTimeout() {
        return this.timeout;
    }

    /**
     * The result.
     *
     * @return The result.
     */
    public PbFutureResult<CdrhookProbeResult, PbException> getResult() {
        return this.result;
    }

    /**
     * Stores the record to a store.
     *
     * @param storeOptions The store options.
     * @return The store.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        /** Create store builder */
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        /** Store request data */
        storeBuilder.setStore("requestData", this.requestData.store(storeOptions));

        /** Check for timeout */
        if (this.timeout.isPresent()) {
            /** Store timeout */
            storeBuilder.setValueInt("timeout", this.timeout.get().intValue());
        }

        /** Store result */
        storeBuilder.setStore("result", this.result.store());

        /** Build store */
        return storeBuilder.build();
    }

    /**
     * The text form includes the request data, the timeout when present, and the current state of
     * the result, built with the debugging store options.
     */
    @Override
    public String toString() {
        /** Store record for debugging */
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
}
