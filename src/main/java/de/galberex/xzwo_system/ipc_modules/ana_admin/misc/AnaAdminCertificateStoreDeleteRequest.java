/*
 * Sends the "anaAdminCertificateStoreDelete" IPC function with an encoded
 * AnaAdminCertificateStoreDeleteRequestData when it is constructed. It exposes a future that
 * succeeds with an empty PbOptional only if the reply has no payload. Unlike the add request, the
 * data is stored and dumped with a single store() form, so the sent payload and the string output
 * are built the same way.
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
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreDeleteRequestData;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/** 
 * Delete a certificate from the certificate-store.
 */
public final class AnaAdminCertificateStoreDeleteRequest
{
    //
    // ========================================================
    // = FACTORY
    // ========================================================
    //

    public static AnaAdminCertificateStoreDeleteRequest
    newInstance(final IpcClientSession session, final AnaAdminCertificateStoreDeleteRequestData requestData)
    {
        return new AnaAdminCertificateStoreDeleteRequest(session, requestData);
    }
    
    public static boolean
    supported(final IpcFunctionTable table)
    {
        PbArguments.checkNotNull(table, "table");
        
        // True only if the table lists FUNCTION; the table must be non-null.
        return table.contains(FUNCTION);
    }
    
    private AnaAdminCertificateStoreDeleteRequest(final IpcClientSession session,
                                                  final AnaAdminCertificateStoreDeleteRequestData requestData)
    {
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        
        // Retained for getRequestData and store; it is the same object that is encoded and sent
        // below.
        this.requestData = requestData;
        
        final PbEncoder encoder = PbEncoder.newInstance();
        encoder.encodeStore(requestData.store());
        
        // The constructor sends the request immediately; an instance cannot be created without
        // issuing the call.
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
                        // The delete reply is expected to be empty: ensureEof fails on any
                        // remaining bytes, and otherwise an empty PbOptional signals success.
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        decoder.ensureEof();
                        return PbOptional.empty();
                    }
    
                    // Transport or session errors reach the caller as they are.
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

    public AnaAdminCertificateStoreDeleteRequestData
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
    store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Records the request data next to the future's state; the same store() form is used for
        // sending.
        storeBuilder.setStore("requestData", requestData.store());
                
        storeBuilder.setStore("result", result.store());
        
        return storeBuilder.build();
    }

    @Override
    public String
    toString()
    {
        // The string is the store dump, so it contains both the request data and the result state.
        return store().toString();
    }

    public static final IpcFunction FUNCTION =
                                                 IpcFunction.newInstance("anaAdminCertificateStoreDelete");
    
    private final AnaAdminCertificateStoreDeleteRequestData requestData;

    private final PbFutureResult<PbOptional<Void>, PbException> result;
}
