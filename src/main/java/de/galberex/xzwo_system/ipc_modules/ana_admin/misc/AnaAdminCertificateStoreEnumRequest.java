/*
 * Sends the "anaAdminCertificateStoreEnum" IPC function with an encoded
 * AnaAdminCertificateStoreEnumRequestData at construction. It exposes a future that decodes the
 * reply into AnaAdminCertificateStoreEnumResponseData. supported tests a peer's function table,
 * and store and toString dump the request data together with the future's state.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.misc;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreEnumRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreEnumResponseData;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/** 
 * Enum certificates in the certificate-store.
 */
public final class AnaAdminCertificateStoreEnumRequest
{
    //
    // ========================================================
    // = FACTORY
    // ========================================================
    //

    public static AnaAdminCertificateStoreEnumRequest
    newInstance(final IpcClientSession session, final AnaAdminCertificateStoreEnumRequestData requestData)
    {
        return new AnaAdminCertificateStoreEnumRequest(session, requestData);
    }
    
    public static boolean
    supported(final IpcFunctionTable table)
    {
        PbArguments.checkNotNull(table, "table");
        
        // True only when the table contains FUNCTION; a null table is rejected.
        return table.contains(FUNCTION);
    }
    
    private AnaAdminCertificateStoreEnumRequest(final IpcClientSession session,
                                                final AnaAdminCertificateStoreEnumRequestData requestData)
    {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        
        // Kept so that getRequestData and store report exactly what was encoded and sent.
        this.requestData = requestData;
        
        final PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeStore(requestData.store());
        
        // The call is issued inside the constructor; getResult then tracks its outcome.
        final PbFutureResult<PbBuffer, PbException> encodedResult = session.send(FUNCTION, encoder.toBuffer());
        
        result =
            PbTransformedFutureResult.newInstance(
                encodedResult,
                new PbTransformedFutureResult.Transformation<PbBuffer, AnaAdminCertificateStoreEnumResponseData, PbException, PbException>() {
                    @Override
                    public AnaAdminCertificateStoreEnumResponseData
                    transform(final PbBuffer data)
                    throws PbException
                    {
                        // The reply must be a single encoded store with nothing after it;
                        // ensureEof rejects trailing bytes.
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        final PbStore responseDataStore = decoder.decodeStore();
                        decoder.ensureEof();
                        // Here decodeStore and ensureEof run without a surrounding try, so
                        // whatever they throw leaves transform directly. The decoded store is then
                        // restored into response data.
                        return AnaAdminCertificateStoreEnumResponseData.restore(responseDataStore);
                    }
    
                    // Errors from the session are forwarded unchanged.
                    @Override
                    public PbException
                    transform(final PbException exception)
                    { return exception; }
                }
            );
    }

    //
    // ========================================================
    // = PROPERTY
    // ========================================================
    //

    public AnaAdminCertificateStoreEnumRequestData
    getRequestData()
    { return requestData; }

    public PbFutureResult<AnaAdminCertificateStoreEnumResponseData, PbException>
    getResult()
    { return result; }

    //
    // ========================================================
    // = OTHER
    // ========================================================
    //

    public PbStore
    store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore("requestData", requestData.store());
                
        // The future's state is recorded after the request data, so a dump shows the query and its
        // outcome together.
        storeBuilder.setStore("result", result.store());
        
        return storeBuilder.build();
    }

    @Override
    public String
    toString()
    {
        // Built from store(), so the text includes the request data and the result state.
        return store().toString();
    }

    public static final IpcFunction FUNCTION =
                                                 IpcFunction.newInstance("anaAdminCertificateStoreEnum");
    
    private final AnaAdminCertificateStoreEnumRequestData requestData;

    private final PbFutureResult<AnaAdminCertificateStoreEnumResponseData, PbException> result;
}
