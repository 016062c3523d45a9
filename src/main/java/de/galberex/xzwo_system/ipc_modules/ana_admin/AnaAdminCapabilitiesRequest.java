/*
 * Makes one anaAdminCapabilities IPC call with an empty payload and exposes the decoded
 * capabilities as a future. The constructor sends at once and attaches a transformation that reads
 * a single PbStore from the reply and rebuilds AnaAdminCapabilitiesResponseData from it. Errors
 * from the send pass through unchanged.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin;

import de.galberex.anynodead.ana_admin.AnaAdminCapabilitiesResponseData;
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

public final class AnaAdminCapabilitiesRequest {
    public static AnaAdminCapabilitiesRequest newInstance(
            final IpcClientSession session
    ) {
        return new AnaAdminCapabilitiesRequest(
                session
        );
    }

    /**
     * Lets callers check that the peer's function table lists this function before sending; a null
     * table fails the argument check.
     */
    public static boolean supported(final IpcFunctionTable table)
    {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION =
            IpcFunction.newInstance("anaAdminCapabilities");

    public PbFutureResult<AnaAdminCapabilitiesResponseData, PbException> getResult() {
        return result;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Only the future's state is stored, because the request has no inputs besides the
        // session.
        storeBuilder.setStore("result", result.store());

        return storeBuilder.build();
    }

    public String toString() {
        return store().toString();
    }

    /* private */

    private AnaAdminCapabilitiesRequest(
            final IpcClientSession session
    ) {
        PbArguments.checkNotNull(session, "session");

        // Sending happens in the constructor through the two-argument send, so no timeout is
        // passed.
        result = PbTransformedFutureResult.newInstance(
                session.send(
                        FUNCTION,
                        PbBuffer.getEmptyInstance()
                ),
                new PbTransformedFutureResult.Transformation<
                        PbBuffer,
                        AnaAdminCapabilitiesResponseData,
                        PbException,
                        PbException
                        >() {
                    public AnaAdminCapabilitiesResponseData transform(
                            final PbBuffer data
                    ) throws PbException {
                        final PbDecoder decoder = PbDecoder.newInstance(data);

                        final PbStore responseDataStore;
                        try {
                            // The reply must be exactly one store, and ensureEof rejects anything
                            // after it.
                            responseDataStore = decoder.decodeStore();
                            decoder.ensureEof();
                        } catch(final PbParsingException e) {
                            // Parsing failures become PbException, so the future fails with the
                            // same exception type as transport errors.
                            throw PbException.newInstance(e);
                        }

                        // restore runs outside the try, so only the decode and end-of-data check
                        // are converted above.
                        return AnaAdminCapabilitiesResponseData.restore(responseDataStore);
                    }

                    // Errors from the send are handed on as they are.
                    public PbException transform(final PbException exception) {
                        return exception;
                    }
                }
        );
    }

    private final PbFutureResult<AnaAdminCapabilitiesResponseData, PbException> result;
}
