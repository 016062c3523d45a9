/*
 * Sends a boolean flag to the peer over an ipc client session and keeps the pending reply. The
 * static factory forwards to the private constructor. The constructor checks the session, encodes
 * a store holding the flag under "enabled", sends it under FUNCTION straight away, and wraps the
 * returned future. On success the wrapper decodes the reply buffer and restores it into response
 * data; failures pass through unchanged. Callers can ask supported whether the peer's function
 * table lists FUNCTION before creating an instance. After that they read getResult, and store or
 * toString give a snapshot of the flag together with the result.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.misc;

import de.galberex.anynodead.ana_admin.misc.AnaAdminSetAdminStateResponseData;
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
public final class AnaAdminSetAdminStateRequest
{
    /**
     * <p>
     * Creates a new instance from the given arguments.
     *
     * @param session
     *        The associated ipc client session. It must not be {@code null}.
     *
     * @param enabled
     *        The enabled state.
     *
     * @return The newly created instance.
     */
    public static AnaAdminSetAdminStateRequest newInstance( final IpcClientSession session,
                                                            final boolean enabled )
    {
        // Nothing is checked here. The constructor rejects a null session, and constructing the
        // object already sends the request, so each call to this method is one ipc call.
        return new AnaAdminSetAdminStateRequest( session, enabled );
    }

    /**
     * Throws through PbArguments when table is null. Otherwise it returns true only if the table
     * contains FUNCTION, which lets a caller check before newInstance sends anything.
     */
    public static boolean supported( final IpcFunctionTable table )
    {
        PbArguments.checkNotNull( table, "table" );
        return table.contains( FUNCTION );
    }

    /** Ipc function associated with this request. */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance( "anaAdminSetAdminState" );

    /** The enabled state. */
    private final boolean enabled;

    /** The async result. */
    private final PbFutureResult<AnaAdminSetAdminStateResponseData,PbException> result;

    private AnaAdminSetAdminStateRequest( final IpcClientSession session,
                                          final boolean enabled )
    {
        // The flag is a primitive, so only the session needs a null check. It runs before any
        // encoding, so a null session fails here and not inside send.
        PbArguments.checkNotNull( session, "session" );
        this.enabled = enabled;

        // The request body is one store with the flag under the key "enabled". The same key is
        // reused by store() for snapshots.
        final PbStore.Builder requestDataBuilder = PbStore.Builder.newInstance( 1 );
            requestDataBuilder.setValueBool( "enabled", enabled );
        final PbEncoder encoder = PbEncoder.newInstance();
            encoder.encodeStore( requestDataBuilder.build() );
        // session.send runs inside the constructor, so an instance never exists without its
        // request already dispatched. The field only adapts the returned future: the first
        // transform turns a reply buffer into response data, and the second leaves failures as
        // they are.
        result = PbTransformedFutureResult.newInstance
                (
                    session.send( FUNCTION, encoder.toBuffer() ),
                    new PbTransformedFutureResult.Transformation<PbBuffer,AnaAdminSetAdminStateResponseData,PbException,PbException>()
                        {
                            @Override
                            public AnaAdminSetAdminStateResponseData transform( final PbBuffer data )
                                throws PbException
                            {
                                // Runs only for a successful reply buffer, and turns it into
                                // response data in two guarded steps: decode, then restore.
                                final PbDecoder decoder = PbDecoder.newInstance( data );

                                final PbStore responseDataStore;

                                try
                                {
                                    responseDataStore = decoder.decodeStore();
                                    // The reply must hold exactly one store. Leftover bytes after
                                    // it make ensureEof fail, so trailing data is treated as a
                                    // parse error rather than ignored.
                                    decoder.ensureEof();
                                }
                                catch( final PbParsingException e )
                                {
                                    // The parse error is wrapped because transform may only throw
                                    // PbException, and the cause is kept inside the new exception.
                                    throw PbException.newInstance( e );
                                }

                                final AnaAdminSetAdminStateResponseData responseData;

                                try
                                {
                                    responseData = AnaAdminSetAdminStateResponseData.restore( responseDataStore );
                                }
                                catch( final PbRestorationException e )
                                {
                                    // A store that decodes but cannot be restored into response
                                    // data is wrapped the same way, so callers only ever see
                                    // PbException.
                                    throw PbException.newInstance( e );
                                }

                                return responseData;
                            }

                            @Override
                            public PbException transform( final PbException exception )
                            {
                                // Failures from the send future are handed on unchanged, because
                                // the input and output exception types are the same.
                                return exception;
                            }
                        }
                );
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public PbFutureResult<AnaAdminSetAdminStateResponseData,PbException> getResult()
    {
        return result;
    }

    /**
     * Builds a new store on every call, pairing the sent flag with result.store(). The snapshot
     * therefore shows both what was sent and the result's state at the time of the call.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
            storeBuilder.setValueBool( "enabled", enabled );
            storeBuilder.setStore( "result", result.store() );
        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        // The text is that of the store snapshot, so it includes the result part as well as the
        // flag.
        return store().toString();
    }
}
