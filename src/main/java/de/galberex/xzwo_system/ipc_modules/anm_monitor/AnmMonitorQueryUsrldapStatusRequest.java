/*
 * Sends the USRLDAP status query through an IPC client session as soon as an instance exists, and
 * hands back the reply as a future result. The constructor gives session.send FUNCTION, an empty
 * buffer and the optional timeout. It then wraps the returned future so that a reply buffer is
 * decoded into one store, required to end there, and restored as USRLDAP status response data.
 * supported lets callers confirm that a peer's function table lists FUNCTION, and store or
 * toString summarize the timeout and the result's state.
 */
package de.galberex.xzwo_system.ipc_modules.anm_monitor;

import de.galberex.anynodemon.ipc.AnynodeMonitorQueryUSRLDAPStatusResponseData;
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
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnmMonitorQueryUsrldapStatusRequest {

    public static AnmMonitorQueryUsrldapStatusRequest newInstance(
            IpcClientSession session,
            PbOptional<PbDuration> timeout) {
        return new AnmMonitorQueryUsrldapStatusRequest(session, timeout);
    }
    
    /**
     * Sends without a timeout by forwarding an empty optional.
     */
    public static AnmMonitorQueryUsrldapStatusRequest newInstance(
            IpcClientSession session) {
        return newInstance(session, PbOptional.empty());
    }

    /**
     * True when the table includes FUNCTION; the table must not be null.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anynodeMonitorQueryUSRLDAPStatus");

    private final PbOptional<PbDuration> timeout;
    private final PbFutureResult<AnynodeMonitorQueryUSRLDAPStatusResponseData, PbException> result;

    private AnmMonitorQueryUsrldapStatusRequest(
            IpcClientSession session,
            PbOptional<PbDuration> timeout) {
        // Null checks come before the send, so failed validation leaves the session untouched.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(timeout, "timeout");
        this.timeout = timeout;
        // The query carries no arguments, hence the empty payload; the raw future is wrapped so
        // callers receive typed response data.
        result = PbTransformedFutureResult.newInstance(
                session.send(
                        FUNCTION,
                        PbBuffer.getEmptyInstance(),
                        timeout),
                new PbTransformedFutureResult.Transformation<
                        PbBuffer, AnynodeMonitorQueryUSRLDAPStatusResponseData, PbException, PbException>() {
                    @Override
                    public AnynodeMonitorQueryUSRLDAPStatusResponseData transform(PbBuffer data) throws PbException {
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        final PbStore resultStore;
                        try {
                            resultStore = decoder.decodeStore();
                            // Rejects replies that have bytes beyond the first store.
                            decoder.ensureEof();
                        } catch (PbParsingException parsingException) {
                            // A malformed reply becomes a PbException, matching the error type of
                            // transport failures.
                            throw PbException.newInstance(parsingException);
                        }

                        return AnynodeMonitorQueryUSRLDAPStatusResponseData.restore(resultStore);
                    }

                    @Override
                    public PbException transform(PbException transformationException) {
                        return transformationException;
                    }
                });
    }

    public PbOptional<PbDuration> getTimeout() {
        return timeout;
    }

    public PbFutureResult<AnynodeMonitorQueryUSRLDAPStatusResponseData, PbException> getResult() {
        return result;
    }

    /**
     * The timeout key appears only when a timeout was supplied; the result key always holds the
     * future's state at the time of the call.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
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
}
