/*
 * Sends a new domain string to the peer over an ipc client session and keeps the pending reply.
 * The private constructor rejects a null session or domain and encodes the string under
 * "newDomain". It sends the request under FUNCTION immediately and wraps the future, so a
 * successful reply buffer is decoded into one store and restored into response data, while
 * failures pass through unchanged. supported lets a caller check the peer's function table before
 * creating an instance. getResult exposes the outcome, and store or toString give a snapshot of
 * the domain with the result.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.misc;

import de.galberex.anynodead.ana_admin.misc.AnaAdminSetDomainResponseData;
import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * Client-side ipc request data class for ana admin feature.
 */
public final class AnaAdminSetDomainRequest
{
    /**
     * <p>
     * Creates a new instance from the given arguments.
     *
     * @param session
     *        The associated ipc client session. It must not be {@code null}.
     *
     * @param domain
     *        The new domain. It must not be {@code null}.
     *
     * @return The newly created instance.
     */
    public static AnaAdminSetDomainRequest newInstance( final IpcClientSession session,
                                                        final String domain )
    {
        // Constructing the object sends the request, so every call here costs one ipc call. Null
        // arguments are rejected in the constructor, not here.
        return new AnaAdminSetDomainRequest( session, domain );
    }

    /**
     * A null table throws through PbArguments. Otherwise it returns true only when the table lists
     * FUNCTION.
     */
    public static boolean supported( final IpcFunctionTable table )
    {
        PbArguments.checkNotNull( table, "table" );
        return table.contains( FUNCTION );
    }

    /** Ipc function associated with this request. */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance( "anaAdminSetDomain" );

    /** The new domain. */
    private final String domain;

    /** The async result. */
    private final PbFutureResult<AnaAdminSetDomainResponseData,PbException> result;

    private AnaAdminSetDomainRequest( final IpcClientSession session,
                                      final String domain )
    {
        // Both arguments are checked before encoding, so a null domain never reaches the encoder
        // or the session.
        PbArguments.checkNotNull( session, "session" );
        PbArguments.checkNotNull( domain, "domain" );
        this.domain = domain;

        final PbStore.Builder requestDataBuilder = PbStore.Builder.newInstance( 1 );
            // The domain travels under the key "newDomain", and store() reuses that key so
            // snapshots match the sent body.
            requestDataBuilder.setValue( "newDomain", domain );
        final PbEncoder encoder = PbEncoder.newInstance();
            encoder.encodeStore( requestDataBuilder.build() );
        // The send happens here, during construction. The wrapper maps a reply buffer to response
        // data and leaves send failures as they are.
        result = PbTransformedFutureResult.newInstance
                (
                    session.send( FUNCTION, encoder.toBuffer() ),
                    new PbTransformedFutureResult.Transformation<PbBuffer,AnaAdminSetDomainResponseData,PbException,PbException>()
                        {
                            @Override
                            public AnaAdminSetDomainResponseData transform( final PbBuffer data )
                                throws PbException
                            {
                                // Called only for a successful reply. It decodes one store, then
                                // restores it, and each failure is turned into PbException.
                                final PbDecoder decoder = PbDecoder.newInstance( data );

                                final PbStore responseDataStore;

                                try
                                {
                                    responseDataStore = decoder.decodeStore();
                                    // Rejects replies with bytes left after the single store, so
                                    // extra data counts as a parse error.
                                    decoder.ensureEof();
                                }
                                catch( final PbParsingException e )
                                {
                                    // Wrapping keeps the cause while fitting the PbException-only
                                    // throws clause of transform.
                                    throw PbException.newInstance( e );
                                }

                                final AnaAdminSetDomainResponseData responseData;

                                try
                                {
                                    responseData = AnaAdminSetDomainResponseData.restore( responseDataStore );
                                }
                                catch( final PbRestorationException e )
                                {
                                    // A decodable store that cannot be restored into response data
                                    // also surfaces as PbException.
                                    throw PbException.newInstance( e );
                                }

                                return responseData;
                            }

                            @Override
                            public PbException transform( final PbException exception )
                            {
                                // Send failures are returned as is, so the caller sees the
                                // session's own exception.
                                return exception;
                            }
                        }
                );
    }

    public String getDomain()
    {
        return domain;
    }

    public PbFutureResult<AnaAdminSetDomainResponseData,PbException> getResult()
    {
        return result;
    }

    /**
     * Builds a new snapshot on each call, holding the domain and result.store() as it stands at
     * that moment.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
            storeBuilder.setValue( "newDomain", domain );
            storeBuilder.setStore( "result", result.store() );
        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        // Delegates to the snapshot, so the text includes the result's state.
        return store().toString();
    }
}
