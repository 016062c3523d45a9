/*
 * Sends repository proxy settings to the peer over an ipc client session and keeps a pending
 * yes-or-no outcome. Unlike the other requests in this package, the body is the request data's own
 * store, encoded with private data included, not a wrapper store with one key. The constructor
 * sends under FUNCTION immediately. A successful reply is decoded into one store, and its
 * "success" value is returned as an optional boolean; failures are passed through unchanged. store
 * can leave out private data, and toString always does.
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
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ana_admin.AnaAdminRepositoryProxyRequestData;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * Client-side ipc request data class for ana admin feature.
 */
public final class AnaAdminSetRepositoryProxyRequest
{
    /**
     * <p>
     * Creates a new instance from the given arguments.
     *
     * @param session
     *        The associated ipc client session. It must not be {@code null}.
     *
     * @param requestData
     *        The request data. It must not be {@code null}.
     *
     * @return The newly created instance.
     */
    public static AnaAdminSetRepositoryProxyRequest newInstance( final IpcClientSession session,
                                                                 final AnaAdminRepositoryProxyRequestData requestData )
    {
        // Sending happens in the constructor, so each call is one ipc call. Null arguments are
        // rejected there.
        return new AnaAdminSetRepositoryProxyRequest( session, requestData );
    }

    /**
     * A null table throws through PbArguments. Otherwise it returns true only if the table lists
     * FUNCTION.
     */
    public static boolean supported( final IpcFunctionTable table )
    {
        PbArguments.checkNotNull( table, "table" );
        return table.contains( FUNCTION );
    }

    /** Ipc function associated with this request. */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance( "anaAdminSetRepositoryProxy" );

    /** The request data. */
    private final AnaAdminRepositoryProxyRequestData requestData;

    /** The async result. */
    private final PbFutureResult<PbOptional<Boolean>,PbException> result;

    private AnaAdminSetRepositoryProxyRequest( final IpcClientSession session,
                                               final AnaAdminRepositoryProxyRequestData requestData )
    {
        // Both checks run before requestData.store is called, so a null request data fails with
        // the argument's name.
        PbArguments.checkNotNull( session, "session" );
        PbArguments.checkNotNull( requestData, "requestData" );
        this.requestData = requestData;

        final PbEncoder encoder = PbEncoder.newInstance();
            // store(true) puts private data into the bytes that are sent, while toString uses
            // store(false). The full data goes to the peer but never into the text form.
            encoder.encodeStore( requestData.store( true ) );
        // The send happens during construction, and the wrapper maps the reply buffer to the
        // "success" flag.
        result = PbTransformedFutureResult.newInstance
                (
                    session.send( FUNCTION, encoder.toBuffer() ),
                    new PbTransformedFutureResult.Transformation<PbBuffer,PbOptional<Boolean>,PbException,PbException>()
                        {
                            @Override
                            public PbOptional<Boolean> transform( final PbBuffer data )
                                throws PbException
                            {
                                // Handles only a successful reply. It decodes one store and reads
                                // a single flag from it.
                                final PbDecoder decoder = PbDecoder.newInstance( data );

                                final PbStore responseDataStore;

                                try
                                {
                                    responseDataStore = decoder.decodeStore();
                                    // Leftover bytes after the store are rejected, so the reply
                                    // must hold exactly one store.
                                    decoder.ensureEof();
                                }
                                catch( final PbParsingException e )
                                {
                                    // Parse errors are wrapped with their cause, because transform
                                    // may only throw PbException.
                                    throw PbException.newInstance( e );
                                }

                                // No restore step is needed, because only the "success" entry is
                                // read. The value comes back as a PbOptional, so the caller sees
                                // whether it was present at all, separately from its value.
                                return responseDataStore.getValueBool( "success" );
                            }

                            @Override
                            public PbException transform( final PbException exception )
                            {
                                // Send failures pass through unchanged.
                                return exception;
                            }
                        }
                );
    }

    public AnaAdminRepositoryProxyRequestData getRequestData()
    {
        return requestData;
    }

    public PbFutureResult<PbOptional<Boolean>,PbException> getResult()
    {
        return result;
    }

    /**
     * The includePrivateData flag is passed straight to requestData.store. Pass false whenever the
     * snapshot may be shown or logged, as toString does.
     */
    public PbStore store( final boolean includePrivateData )
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
            storeBuilder.setStore( "requestData", requestData.store( includePrivateData ) );
            storeBuilder.setStore( "result", result.store() );
        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        // Always uses store(false), so private request data stays out of the text.
        return store( false ).toString();
    }
}
