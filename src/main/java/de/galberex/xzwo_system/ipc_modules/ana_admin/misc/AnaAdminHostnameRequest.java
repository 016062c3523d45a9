/*
 * Asks the peer for its hostname data through the IPC function anaAdminHostname and sends an empty
 * payload. The constructor checks the session, sends at once and wraps the returned future. The
 * wrapper decodes the reply buffer into exactly one store and restores it into
 * AnaAdminHostnameResponseData. Error results are handed on as they are. supported lets callers
 * test the peer's function table before they create an instance.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.misc;

import de.galberex.anynodead.ana_admin.misc.AnaAdminHostnameResponseData;
import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnaAdminHostnameRequest {
    public static AnaAdminHostnameRequest newInstance(IpcClientSession session) {
        return new AnaAdminHostnameRequest(session);
    }

    /**
     * Returns whether the table lists FUNCTION. A null table is refused by the argument check
     * rather than reported as unsupported.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anaAdminHostname");

    private final PbFutureResult<AnaAdminHostnameResponseData, PbException> result;

    /**
     * No input exists for this function, so the session is the only argument that is checked.
     */
    private AnaAdminHostnameRequest(IpcClientSession session) {
        PbArguments.checkNotNull(session, "session");

        // Sending in the constructor ties each instance to exactly one call. Creating another
        // instance sends another request.
        result =
                PbTransformedFutureResult.<PbBuffer, AnaAdminHostnameResponseData, PbException, PbException>newInstance(
                        session.send(FUNCTION, PbBuffer.getEmptyInstance()), new PbTransformedFutureResult.Transformation<PbBuffer, AnaAdminHostnameResponseData, PbException, PbException>() {
                            @Override
                            public AnaAdminHostnameResponseData transform(PbBuffer data) throws PbException  {
                                PbDecoder decoder = PbDecoder.newInstance(data);

                                PbStore responseDataStore;
                                // decodeStore reads one store, and ensureEof then requires that
                                // nothing follows it. A failure in either step is rewrapped as
                                // PbException to match the result's error type.
                                try {
                                    responseDataStore = decoder.decodeStore();
                                    decoder.ensureEof();
                                } catch (PbParsingException e) {
                                    throw PbException.newInstance(e);
                                }

                                // The restored response data is the value that getResult's future
                                // completes with.
                                return AnaAdminHostnameResponseData.restore(responseDataStore);
                            }

                            @Override
                            public PbException transform(PbException exception) {
                                return exception;
                            }
                        }
                );
    }

    public PbFutureResult<AnaAdminHostnameResponseData, PbException> getResult() {
        return result;
    }

    /**
     * Records only the result's store, under the key result. toString prints this store.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    @Override
    public String toString() {
        return store().toString();
    }
}
