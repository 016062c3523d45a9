/*
 * Sends the "anaAdminAdminState" IPC function with an empty payload when created and exposes the
 * reply as a future of AnaAdminAdminStateResponseData. supported lets a caller check a peer's
 * function table before creating one. store and toString dump only the future's state, because the
 * request has no data of its own.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.misc;

import de.galberex.anynodead.ana_admin.misc.AnaAdminAdminStateResponseData;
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

/** 
 * Request the current anaAdmin admin state.
 */
public final class AnaAdminAdminStateRequest
{
    //
    // ========================================================
    // = FACTORY
    // ========================================================
    //

    public static AnaAdminAdminStateRequest
    newInstance(final IpcClientSession session)
    {
        return new AnaAdminAdminStateRequest(session);
    }
    
    public static boolean
    supported(final IpcFunctionTable table)
    {
        PbArguments.checkNotNull(table, "table");
        
        // True only when the table lists this class's FUNCTION; the table must not be null.
        return table.contains(FUNCTION);
    }
    
    private AnaAdminAdminStateRequest(final IpcClientSession session)
    {
        PbArguments.checkNotNull(session, "session");
        
        // The request has no arguments, so an empty buffer is sent. The send happens inside the
        // constructor, so creating an instance is what issues the call.
        PbFutureResult<PbBuffer, PbException> encodedResult = session.send(FUNCTION, PbBuffer.getEmptyInstance());
        
        // Wraps the raw buffer future so that callers get decoded response data, while failures
        // keep their PbException type.
        result =
            PbTransformedFutureResult.newInstance(
                encodedResult,
                new PbTransformedFutureResult.Transformation<PbBuffer, AnaAdminAdminStateResponseData, PbException, PbException>() {
                    @Override
                    public AnaAdminAdminStateResponseData
                    transform(final PbBuffer data)
                    throws PbException
                    {
                        final PbDecoder decoder = PbDecoder.newInstance(data);
                        PbStore responseDataStore;
                        try {
                            // The reply must be exactly one encoded store. decodeStore reads it,
                            // ensureEof rejects trailing bytes, and a PbParsingException from
                            // either is rewrapped as PbException.
                            responseDataStore = decoder.decodeStore();
                            decoder.ensureEof();
                        } catch (PbParsingException e) { throw PbException.newInstance(e); }
                        // Restore runs outside the try, so its PbException propagates as is.
                        return AnaAdminAdminStateResponseData.restore(responseDataStore);
                    }
    
                    // Errors from the session are passed on unchanged.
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

    public PbFutureResult<AnaAdminAdminStateResponseData, PbException>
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

        // Only the result is recorded; there is no request data to store.
        storeBuilder.setStore("result", result.store());
        
        return storeBuilder.build();
    }

    @Override
    public String
    toString()
    {
        return store().toString();
    }

    public static final IpcFunction FUNCTION =
                                                 IpcFunction.newInstance("anaAdminAdminState");
    
    private final PbFutureResult<AnaAdminAdminStateResponseData, PbException> result;
}
