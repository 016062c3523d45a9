/*
 * Sends an ssh configuration to the peer over an ipc client session and keeps the pending reply.
 * The private constructor checks that the session and config are not null and nests the config's
 * own store under "config" in the request body. It sends the request under FUNCTION at once and
 * wraps the future. On success the wrapper decodes one store from the reply and restores it into
 * response data; failures are passed through unchanged. supported checks the peer's function table
 * first, and getResult, store and toString give the outcome and a snapshot of the config with the
 * result.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.misc;

import de.galberex.anynodead.ana_admin.AnaAdminSshConfig;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetSshdConfigResponseData;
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
public final class AnaAdminSetSshdConfigRequest
{
    /**
     * <p>
     * Creates a new instance from the given arguments.
     *
     * @param session
     *        The associated ipc client session. It must not be {@code null}.
     *
     * @param config
     *        The ssh configuration to set. It must not be {@code null}.
     *
     * @return The newly created instance.
     */
    public static AnaAdminSetSshdConfigRequest newInstance( final IpcClientSession session,
                                                            final AnaAdminSshConfig config )
    {
        // Building the instance sends the request, so each call is one ipc call. Null arguments
        // fail in the constructor.
        return new AnaAdminSetSshdConfigRequest( session, config );
    }

    /**
     * Throws through PbArguments for a null table. Otherwise it returns whether the table contains
     * FUNCTION.
     */
    public static boolean supported( final IpcFunctionTable table )
    {
        PbArguments.checkNotNull( table, "table" );
        return table.contains( FUNCTION );
    }

    /** Ipc function associated with this request. */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance( "anaAdminSetSshdConfig" );

    /** The ssh configuration to set. */
    private final AnaAdminSshConfig config;

    /** The async result. */
    private final PbFutureResult<AnaAdminSetSshdConfigResponseData,PbException> result;

    private AnaAdminSetSshdConfigRequest( final IpcClientSession session,
                                          final AnaAdminSshConfig config )
    {
        // The checks run before config.store() is called, so a null config fails with its argument
        // name and not later on.
        PbArguments.checkNotNull( session, "session" );
        PbArguments.checkNotNull( config, "config" );
        this.config = config;

        final PbStore.Builder requestDataBuilder = PbStore.Builder.newInstance( 1 );
            // The config is encoded as a nested store under "config". store() calls config.store()
            // again for snapshots, so both use the same layout.
            requestDataBuilder.setStore( "config", config.store() );
        final PbEncoder encoder = PbEncoder.newInstance();
            encoder.encodeStore( requestDataBuilder.build() );
        // The request is sent here, and result adapts the returned future so that a reply buffer
        // becomes response data.
        result = PbTransformedFutureResult.newInstance
                (
                    session.send( FUNCTION, encoder.toBuffer() ),
                    new PbTransformedFutureResult.Transformation<PbBuffer,AnaAdminSetSshdConfigResponseData,PbException,PbException>()
                        {
                            @Override
                            public AnaAdminSetSshdConfigResponseData transform( final PbBuffer data )
                                throws PbException
                            {
                                // Called for a successful reply only. It decodes one store, then
                                // restores it, and turns either failure into PbException.
                                final PbDecoder decoder = PbDecoder.newInstance( data );

                                final PbStore responseDataStore;

                                try
                                {
                                    responseDataStore = decoder.decodeStore();
                                    // Any bytes after the store make the reply a parse error.
                                    decoder.ensureEof();
                                }
                                catch( final PbParsingException e )
                                {
                                    // The cause is kept inside a PbException, the only checked
                                    // type that transform may throw.
                                    throw PbException.newInstance( e );
                                }

                                final AnaAdminSetSshdConfigResponseData responseData;

                                try
                                {
                                    responseData = AnaAdminSetSshdConfigResponseData.restore( responseDataStore );
                                }
                                catch( final PbRestorationException e )
                                {
                                    // A store that decodes but cannot be restored is reported the
                                    // same way.
                                    throw PbException.newInstance( e );
                                }

                                return responseData;
                            }

                            @Override
                            public PbException transform( final PbException exception )
                            {
                                // Failures from the send future are returned unchanged.
                                return exception;
                            }
                        }
                );
    }

    public AnaAdminSshConfig getConfig()
    {
        return config;
    }

    public PbFutureResult<AnaAdminSetSshdConfigResponseData,PbException> getResult()
    {
        return result;
    }

    /**
     * Builds a new snapshot on each call, holding the config's store and result.store() at call
     * time.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
            storeBuilder.setStore( "config", config.store() );
            storeBuilder.setStore( "result", result.store() );
        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        // Delegates to the snapshot, so the text includes the config and the result's state.
        return store().toString();
    }
}
