/*
 * Sends a set of service state flags to the peer over an ipc client session and keeps the pending
 * reply. The private constructor checks that the session and flag set are not null and encodes the
 * set under "serviceState". It then sends under FUNCTION immediately and wraps the returned
 * future. On success the wrapper decodes exactly one store from the reply and restores it into
 * response data; failures are forwarded unchanged. supported checks the peer's function table
 * first. getResult, store and toString expose the outcome and a snapshot of the flags with the
 * result.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.misc;

import de.galberex.anynodead.ana_admin.AnaAdminServiceState;
import de.galberex.anynodead.ana_admin.misc.AnaAdminSetSshdStateResponseData;
import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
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
public final class AnaAdminSetSshdStateRequest
{
    /**
     * <p>
     * Creates a new instance from the given arguments.
     *
     * @param session
     *        The associated ipc client session. It must not be {@code null}.
     *
     * @param serviceState
     *        The new service state. It must not be {@code null}.
     *
     * @return The newly created instance.
     */
    public static AnaAdminSetSshdStateRequest newInstance( final IpcClientSession session,
                                                           final PbFlagSet<AnaAdminServiceState> serviceState )
    {
        // Sending happens in the constructor, so every call dispatches one request. Null arguments
        // are rejected there.
        return new AnaAdminSetSshdStateRequest( session, serviceState );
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
    public static final IpcFunction FUNCTION = IpcFunction.newInstance( "anaAdminSetSshdState" );

    /** The new service state. */
    private final PbFlagSet<AnaAdminServiceState> serviceState;

    /** The async result. */
    private final PbFutureResult<AnaAdminSetSshdStateResponseData,PbException> result;

    private AnaAdminSetSshdStateRequest( final IpcClientSession session,
                                         final PbFlagSet<AnaAdminServiceState> serviceState )
    {
        PbArguments.checkNotNull( session, "session" );
        // Only null is rejected here; what the set holds is passed on unchecked. The field keeps
        // the same set object that is encoded below.
        PbArguments.checkNotNull( serviceState, "serviceState" );
        this.serviceState = serviceState;

        final PbStore.Builder requestDataBuilder = PbStore.Builder.newInstance( 1 );
            // The flag set goes into the body under "serviceState", the same key that store()
            // writes.
            requestDataBuilder.setValue( "serviceState", serviceState );
        final PbEncoder encoder = PbEncoder.newInstance();
            encoder.encodeStore( requestDataBuilder.build() );
        // The send happens during construction, and result turns the returned reply buffer into
        // response data.
        result = PbTransformedFutureResult.newInstance
                (
                    session.send( FUNCTION, encoder.toBuffer() ),
                    new PbTransformedFutureResult.Transformation<PbBuffer,AnaAdminSetSshdStateResponseData,PbException,PbException>()
                        {
                            @Override
                            public AnaAdminSetSshdStateResponseData transform( final PbBuffer data )
                                throws PbException
                            {
                                // Handles only a successful reply, decoding one store and then
                                // restoring it, with each failure turned into PbException.
                                final PbDecoder decoder = PbDecoder.newInstance( data );

                                final PbStore responseDataStore;

                                try
                                {
                                    responseDataStore = decoder.decodeStore();
                                    // A reply with bytes left after its store counts as a parse
                                    // error.
                                    decoder.ensureEof();
                                }
                                catch( final PbParsingException e )
                                {
                                    // Wrapped with its cause because transform declares only
                                    // PbException.
                                    throw PbException.newInstance( e );
                                }

                                final AnaAdminSetSshdStateResponseData responseData;

                                try
                                {
                                    responseData = AnaAdminSetSshdStateResponseData.restore( responseDataStore );
                                }
                                catch( final PbRestorationException e )
                                {
                                    // A store that parses but cannot be restored is reported as
                                    // PbException as well.
                                    throw PbException.newInstance( e );
                                }

                                return responseData;
                            }

                            @Override
                            public PbException transform( final PbException exception )
                            {
                                // Send failures are forwarded unchanged.
                                return exception;
                            }
                        }
                );
    }

    public PbFlagSet<AnaAdminServiceState> getServiceState()
    {
        return serviceState;
    }

    public PbFutureResult<AnaAdminSetSshdStateResponseData,PbException> getResult()
    {
        return result;
    }

    /**
     * Builds a new store per call from the flag set and result.store() as it is when called.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
            storeBuilder.setValue( "serviceState", serviceState );
            storeBuilder.setStore( "result", result.store() );
        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        // The text comes from the snapshot, so it shows the flags and the result's state.
        return store().toString();
    }
}
