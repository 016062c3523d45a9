/*
 * Sends a new hostname to the peer over an ipc client session and keeps the pending reply. The
 * private constructor checks that the session and hostname are not null and encodes the hostname
 * under "newHostname". It then sends the request under FUNCTION at once and wraps the returned
 * future. On success the wrapper decodes exactly one store from the reply and restores it into
 * response data; failures are passed on unchanged. supported checks the peer's function table
 * first. getResult, store and toString expose the outcome and a snapshot of the hostname with the
 * result.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.misc;

import de.galberex.anynodead.ana_admin.misc.AnaAdminSetHostnameResponseData;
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
public final class AnaAdminSetHostnameRequest
{
    /**
     * <p>
     * Creates a new instance from the given arguments.
     *
     * @param session
     *        The associated ipc client session. It must not be {@code null}.
     *
     * @param hostname
     *        The new hostname. It must not be {@code null}.
     *
     * @return The newly created instance.
     */
    public static AnaAdminSetHostnameRequest newInstance( final IpcClientSession session,
                                                          final String hostname )
    {
        // Every call sends a request, because sending happens in the constructor. Null checks also
        // happen there.
        return new AnaAdminSetHostnameRequest( session, hostname );
    }

    /**
     * Throws through PbArguments on a null table. Otherwise it returns whether the table contains
     * FUNCTION, without sending anything.
     */
    public static boolean supported( final IpcFunctionTable table )
    {
        PbArguments.checkNotNull( table, "table" );
        return table.contains( FUNCTION );
    }

    /** Ipc function associated with this request. */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance( "anaAdminSetHostname" );

    /** The new hostname. */
    private final String hostname;

    /** The async result. */
    private final PbFutureResult<AnaAdminSetHostnameResponseData,PbException> result;

    private AnaAdminSetHostnameRequest( final IpcClientSession session,
                                        final String hostname )
    {
        // The checks come first, so nothing is encoded or sent for a null session or hostname.
        PbArguments.checkNotNull( session, "session" );
        PbArguments.checkNotNull( hostname, "hostname" );
        this.hostname = hostname;

        final PbStore.Builder requestDataBuilder = PbStore.Builder.newInstance( 1 );
            // The hostname is stored under "newHostname". store() writes the same key, so a
            // snapshot mirrors the request body.
            requestDataBuilder.setValue( "newHostname", hostname );
        final PbEncoder encoder = PbEncoder.newInstance();
            encoder.encodeStore( requestDataBuilder.build() );
        // The request goes out here, inside the constructor, and result is just the reply future
        // with its success value mapped to response data.
        result = PbTransformedFutureResult.newInstance
                (
                    session.send( FUNCTION, encoder.toBuffer() ),
                    new PbTransformedFutureResult.Transformation<PbBuffer,AnaAdminSetHostnameResponseData,PbException,PbException>()
                        {
                            @Override
                            public AnaAdminSetHostnameResponseData transform( final PbBuffer data )
                                throws PbException
                            {
                                // Handles a successful reply buffer. It first decodes one store,
                                // then converts it, and turns either failure into PbException.
                                final PbDecoder decoder = PbDecoder.newInstance( data );

                                final PbStore responseDataStore;

                                try
                                {
                                    responseDataStore = decoder.decodeStore();
                                    // Trailing bytes after the store make the reply invalid
                                    // instead of being skipped.
                                    decoder.ensureEof();
                                }
                                catch( final PbParsingException e )
                                {
                                    // The parse error is wrapped, with its cause kept, since
                                    // transform may only throw PbException.
                                    throw PbException.newInstance( e );
                                }

                                final AnaAdminSetHostnameResponseData responseData;

                                try
                                {
                                    responseData = AnaAdminSetHostnameResponseData.restore( responseDataStore );
                                }
                                catch( final PbRestorationException e )
                                {
                                    // A store that parses but fails restoration is reported the
                                    // same way, so callers handle one exception type.
                                    throw PbException.newInstance( e );
                                }

                                return responseData;
                            }

                            @Override
                            public PbException transform( final PbException exception )
                            {
                                // Exceptions from the send future are forwarded unchanged.
                                return exception;
                            }
                        }
                );
    }

    public String getHostname()
    {
        return hostname;
    }

    public PbFutureResult<AnaAdminSetHostnameResponseData,PbException> getResult()
    {
        return result;
    }

    /**
     * Builds a new store each time, combining the hostname with result.store() as it is when
     * called.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
            storeBuilder.setValue( "newHostname", hostname );
            storeBuilder.setStore( "result", result.store() );
        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        // The text comes from the snapshot, so it also shows the result's state.
        return store().toString();
    }
}
