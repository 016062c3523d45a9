/*
 * Asks the peer for file system statistics through the IPC function anaAdminFileSystemStats. The
 * caller's AnaAdminFileSystemStatsRequestData is encoded as the payload. The constructor checks
 * both arguments, encodes the request data's store into a buffer and sends it. It then wraps the
 * session's future so that the reply buffer is decoded into one store and restored into
 * AnaAdminFileSystemStatsResponseData. Error results pass through as they are. Callers can check
 * supported against the peer's function table before they build an instance.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.misc;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ana_admin.misc.AnaAdminFileSystemStatsRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminFileSystemStatsResponseData;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

public final class AnaAdminFileSystemStatsRequest {
    public static AnaAdminFileSystemStatsRequest newInstance(IpcClientSession session, AnaAdminFileSystemStatsRequestData requestData) {
        return new AnaAdminFileSystemStatsRequest(session, requestData);
    }

    /**
     * Returns whether the table lists FUNCTION. A null table fails the argument check instead of
     * returning false.
     */
    public static boolean supported(IpcFunctionTable table) {
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    public static final IpcFunction FUNCTION = IpcFunction.newInstance("anaAdminFileSystemStats");

    private final PbFutureResult<AnaAdminFileSystemStatsResponseData, PbException> result;

    /**
     * Both arguments are checked before anything is encoded or sent, so a null argument causes no
     * call at all.
     */
    private AnaAdminFileSystemStatsRequest(IpcClientSession session, AnaAdminFileSystemStatsRequestData requestData) {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");

        // The request data is sent in the form its store() gives, encoded as a single store. The
        // peer is expected to decode exactly this.
        PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeStore(requestData.store());

        // The send happens in the constructor, so each instance stands for exactly one call. The
        // future it returns is wrapped at once, which gives callers only typed response data or a
        // PbException.
        result =
                PbTransformedFutureResult.<PbBuffer, AnaAdminFileSystemStatsResponseData, PbException, PbException>newInstance(
                        session.send(FUNCTION, encoder.toBuffer()), new PbTransformedFutureResult.Transformation<PbBuffer, AnaAdminFileSystemStatsResponseData, PbException, PbException>() {
                            @Override
                            public AnaAdminFileSystemStatsResponseData transform(PbBuffer data) throws PbException {
                                PbDecoder decoder = PbDecoder.newInstance(data);

                                PbStore responseDataStore;
                                // The reply must consist of exactly one store. ensureEof rejects
                                // bytes left after it. Parsing errors are rewrapped so they fit
                                // the single PbException error type.
                                try {
                                    responseDataStore = decoder.decodeStore();
                                    decoder.ensureEof();
                                } catch (PbParsingException e) {
                                    throw PbException.newInstance(e);
                                }

                                return AnaAdminFileSystemStatsResponseData.restore(responseDataStore);
                            }

                            @Override
                            public PbException transform(PbException exception) {
                                return exception;
                            }
                        }
                );
    }

    public PbFutureResult<AnaAdminFileSystemStatsResponseData, PbException> getResult() {
        return result;
    }

    /**
     * Only the result is recorded under the key result. The request data is not stored, so
     * toString shows the outcome and not the input.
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
