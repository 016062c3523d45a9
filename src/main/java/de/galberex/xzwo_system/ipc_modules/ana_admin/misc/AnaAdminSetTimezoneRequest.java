/*
 * Sends a new IANA timezone to the peer over an ipc client session and keeps the pending reply.
 * The private constructor checks that the session and timezone are not null and encodes the
 * timezone under "newTimezone". It sends the request under FUNCTION at once and wraps the future.
 * On success the wrapper decodes one store from the reply and returns what the response data's
 * restore gives; failures pass through unchanged. supported checks the peer's function table
 * first. store and toString give a snapshot that keys the timezone as "timezone", not as the key
 * used in the request.
 */
package de.galberex.xzwo_system.ipc_modules.ana_admin.misc;

import de.galberex.anynodead.ana_admin.misc.AnaAdminSetTimezoneResponseData;
import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTimezone;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;

/**
 * Client-side ipc request data class for ana admin feature.
 */
public final class AnaAdminSetTimezoneRequest
{
    /**
     * <p>
     * Creates a new instance from the given arguments.
     *
     * @param session
     *        The associated ipc client session. It must not be {@code null}.
     *
     * @param timezone
     *        The new system timezone. It must not be {@code null}.
     *
     * @return The newly created instance.
     */
    public static AnaAdminSetTimezoneRequest newInstance( final IpcClientSession session,
                                                          final PbTimezone.Iana timezone )
    {
        // Constructing the instance sends the request, so each call is one ipc call. Null
        // arguments fail in the constructor.
        return new AnaAdminSetTimezoneRequest( session, timezone );
    }

    /**
     * Throws through PbArguments on a null table. Otherwise it returns whether the table lists
     * FUNCTION.
     */
    public static boolean supported( final IpcFunctionTable table )
    {
        PbArguments.checkNotNull( table, "table" );
        return table.contains( FUNCTION );
    }

    /** Ipc function associated with this request. */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance( "anaAdminSetTimezone" );

    /** The new system timezone. */
    private final PbTimezone.Iana timezone;

    /** The async result. */
    private final PbFutureResult<AnaAdminSetTimezoneResponseData,PbException> result;

    private AnaAdminSetTimezoneRequest( final IpcClientSession session,
                                        final PbTimezone.Iana timezone )
    {
        PbArguments.checkNotNull( session, "session" );
        // Both checks run before the encoder is used, so nothing is sent for null input.
        PbArguments.checkNotNull( timezone, "timezone" );
        this.timezone = timezone;

        final PbEncoder encoder = PbEncoder.newInstance();
        {
            final PbStore.Builder requestStoreBuilder = PbStore.Builder.newInstance();
                requestStoreBuilder.setValue( "newTimezone", timezone );
            encoder.encodeStore( requestStoreBuilder.build() );
        }
        // The request is sent here, during construction, and the wrapper maps the reply buffer to
        // response data.
        result = PbTransformedFutureResult.newInstance
                (
                    session.send( FUNCTION, encoder.toBuffer() ),
                    new PbTransformedFutureResult.Transformation<PbBuffer,AnaAdminSetTimezoneResponseData,PbException,PbException>()
                        {
                            @Override
                            public AnaAdminSetTimezoneResponseData transform( final PbBuffer data )
                                throws PbException
                            {
                                // Runs for a successful reply only. It decodes exactly one store
                                // and hands it to restore.
                                final PbDecoder decoder = PbDecoder.newInstance( data );

                                final PbStore responseStore;

                                try
                                {
                                    responseStore = decoder.decodeStore();
                                    // Trailing bytes after the store make the reply a parse error.
                                    decoder.ensureEof();
                                }
                                catch( final PbParsingException e )
                                {
                                    // Wrapped with its cause because transform may only throw
                                    // PbException.
                                    throw PbException.newInstance( e );
                                }

                                // Unlike the sibling requests, the restore call has no local try
                                // block, so whatever it returns or throws reaches the caller
                                // directly.
                                return AnaAdminSetTimezoneResponseData.restore( responseStore );
                            }

                            @Override
                            public PbException transform( final PbException exception )
                            {
                                // Exceptions from the send future are forwarded as they are.
                                return exception;
                            }
                        }
                );
    }

    public PbTimezone.Iana getTimezone()
    {
        return timezone;
    }

    public PbFutureResult<AnaAdminSetTimezoneResponseData,PbException> getResult()
    {
        return result;
    }

    /**
     * Builds a new snapshot on each call. The key here is "timezone" while the request body used
     * "newTimezone", so snapshots and request bytes have different layouts.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
            storeBuilder.setValue( "timezone", timezone );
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
