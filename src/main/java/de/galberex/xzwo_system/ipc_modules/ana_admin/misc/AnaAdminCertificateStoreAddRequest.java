/*
 * Sends the "anaAdminCertificateStoreAdd" IPC function, carrying an encoded
 * AnaAdminCertificateStoreAddRequestData, as soon as it is created. It exposes a future that
 * completes with an empty PbOptional when the peer replies with no payload. The request data is
 * encoded for sending with the flag that store(boolean) calls includePrivateData set to true.
 * toString dumps it with that flag false.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.misc;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreAddRequestData;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/** 
 * Add a certificate to the certificate-store.
 */
public final class AnaAdminCertificateStoreAddRequest
{
    //
    // ========================================================
    // = FACTORY
    // ========================================================
    //

    public static AnaAdminCertificateStoreAddRequest
    newInstance(final IpcClientSession session, final AnaAdminCertificateStoreAddRequestData requestData)
    {
        return new AnaAdminCertificateStoreAddRequest(session, requestData);
    }
    
    public static boolean
    supported(final IpcFunctionTable table)
    {
        PbArguments.checkNotNull(table, "table");
        
        // True only when the peer's function table contains FUNCTION; a null table is rejected.
        return table.contains(FUNCTION);
    }
    
    private AnaAdminCertificateStoreAddRequest(final IpcClientSession session,
                                               final AnaAdminCertificateStoreAddRequestData requestData)
    {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        
        // Kept for getRequestData and store; the send below uses the same object.
        this.requestData = requestData;
        
        final PbEncoder encoder = PbEncoder.newInstance();
        // The send passes true as the include-private-data flag, whereas toString passes false, so
        // the logged text can differ from what is sent.
        encoder.encodeStore(requestData.store(true));
        
        // Issued from the constructor, so each instance sends exactly one request.
        final PbFutureResult<PbBuffer, PbException> encodedResult = session.send(FUNCTION, encoder.toBuffer());
        
        result =
            PbTransformedFutureResult.newInstance(
                encodedResult,
                new PbTransformedFutureResult.Transformation<PbBuffer, PbOptional<Void>, PbException, PbException>() {
                    @Override
                    public PbOptional<Void>
                    transform(final PbBuffer data)
                    throws PbException
                    {
                        // Success carries no data. The decoder is only checked for end of input,
                        // so a non-empty reply fails, and an empty PbOptional means done.
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        decoder.ensureEof();
                        return PbOptional.empty();
                    }
    
                    // Session failures pass through unchanged.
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

    public AnaAdminCertificateStoreAddRequestData
    getRequestData()
    { return requestData; }

    public PbFutureResult<PbOptional<Void>, PbException>
    getResult()
    { return result; }

    //
    // ========================================================
    // = OTHER
    // ========================================================
    //

    public PbStore
    store(final boolean includePrivateData)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The caller chooses whether the dumped request data includes the private part, using the
        // same flag name as requestData.store.
        storeBuilder.setStore("requestData", requestData.store(includePrivateData));
                
        storeBuilder.setStore("result", result.store());
        
        return storeBuilder.build();
    }

    @Override
    public String
    toString()
    {
        // Passes false so that text output is built without the private-data flag.
        return store(false).toString();
    }

    public static final IpcFunction FUNCTION =
                                                 IpcFunction.newInstance("anaAdminCertificateStoreAdd");
    
    private final AnaAdminCertificateStoreAddRequestData requestData;

    private final PbFutureResult<PbOptional<Void>, PbException> result;
}
