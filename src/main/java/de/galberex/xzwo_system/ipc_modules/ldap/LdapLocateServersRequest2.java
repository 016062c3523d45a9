package de.galberex.xzwo_system.ipc_modules.ldap;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDecoder;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEncoder;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbTransformedFutureResult;
import de.galberex.xzwo.ipc.function.IpcFunction;
import de.galberex.xzwo.ipc.function.IpcFunctionTable;
import de.galberex.xzwo.ldap.locate.LdapLocateServersDomainList;

/**
 * The ldap/locate domains IPC function returns the list of configured domains. 
 *
 */

public final class LdapLocateServersRequest2
{
    /**
     * Creates a new {@code LdapLocateServers} instance. If supported the {@code LdapLocateServers} instance allows
     * to execute the IPC function of the same name.
     *
     * @param session the IPC session which will be used to send the request to
     * @param timeout the optional timeout to wait for response
     *
     * @return the resulting request instance
     *
     * @throws NullPointerException if any of the passed arguments is {@code null}
     */

    public static LdapLocateServersRequest2 newInstance(final IpcClientSession session,
                                                                       final PbOptional<PbDuration> timeout)
    {
        return new LdapLocateServersRequest2(session, timeout);
    }

    /**
     * Creates a new {@code LdapLocateServers} instance. If supported the {@code LdapLocateServers} instance allows
     * to execute the IPC function of the same name.
     *
     * @param session the IPC session which will be used to send the request to
     *
     * @return the resulting request instance
     *
     * @throws NullPointerException if any of the passed arguments is {@code null}
     */

    public static LdapLocateServersRequest2 newInstance(final IpcClientSession session)
    {
        // Delegates with no timeout, so the session decides how long to wait for the response.
        return newInstance(session, PbOptional.empty());
    }

    /**
     * Checks whether the resource and the IPC function described by the IPC function table
     * support the {@code ldapLocateServers} function.
     * @param table IPC function table of the connection
     * @return {@code true} if supported
     * @throws NullPointerException if {@code table} is {@code null}
     */
    public static boolean supported(final IpcFunctionTable table)
    {
        // Rejects a null table up front instead of failing inside the lookup.
        PbArguments.checkNotNull(table, "table");
        return table.contains(FUNCTION);
    }

    /**
     * The IPC function to request {@link LdapLocateServersRequest2}.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("ldapLocateServers");

    private final PbOptional<PbDuration> timeout;
    /**
     * Set once in the constructor, so the request is sent as soon as the instance exists.
     */
    private final PbFutureResult<LdapLocateServersDomainList, PbException> result;

    private LdapLocateServersRequest2(final IpcClientSession session,
                                     final PbOptional<PbDuration> timeout)
    {
        // Arguments are checked before sending, so a null argument fails without sending a
        // message.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(timeout, "timeout");
        this.timeout = timeout;
        // The request carries no arguments, so the buffer of a fresh, empty encoder is sent.
        final PbEncoder encoder = PbEncoder.newInstance();
        result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer, LdapLocateServersDomainList, PbException, PbException>()
            {
                public LdapLocateServersDomainList transform(final PbBuffer data) throws PbException
                {
                    final PbDecoder decoder = PbDecoder.newInstance(data);
                    // Declared outside the try so that restore runs after parsing; only parsing
                    // errors are wrapped.
                    final PbStore resultStore;    
                    try
                    {
                        // The response must hold exactly one store followed by end of data.
                        resultStore = decoder.decodeStore();
                        decoder.ensureEof();
                    }
                    catch (final PbParsingException e)
                    {
                        // Parsing errors are wrapped so callers see only PbException from the
                        // future result.
                        throw PbException.newInstance(e);
                    }
                    // Restore runs outside the try, so whatever it throws is not wrapped here.
                    return LdapLocateServersDomainList.restore(resultStore);
                }

                // Errors from the session are forwarded unchanged.
                public PbException transform(final PbException exception)
                {
                    return exception;
                }
            });
    }


    /**
     * The provided timeout. When not present the timeout is implicitly managed by the
     * application.
     *
     * @return the timeout or the absence of a timeout
     */
    public PbOptional<PbDuration> getTimeout()
    {
        return timeout;
    }

    /**
     * The result of the {@code ldapLocateServers} call.
     * @return the result.
     */
    public PbFutureResult<LdapLocateServersDomainList, PbException> getResult()
    {
        return result;
    }

    /**
     * Returns a store representation.
     *
     * @return the store
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (timeout.isPresent())
        {
            // The timeout key appears only when a timeout was given.
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        // Reflects the current state of the future result, so the output changes once the response
        // arrives.
        storeBuilder.setStore("result", result.store());
        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        return store().toString();
    }
}
