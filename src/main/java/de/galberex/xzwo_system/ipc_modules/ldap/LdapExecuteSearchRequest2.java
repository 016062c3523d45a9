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
import de.galberex.xzwo.ldap.search.LdapExecuteSearchOptions;
import de.galberex.xzwo.ldap.search.LdapExecuteSearchResult;

/**
 * The ldap/executeSearch IPC function executes one or more LDAP search queries.
 *
 */

public final class LdapExecuteSearchRequest2
{
    /**
     * Creates a new {@code ldapExecuteSearch} instance. If supported the {@code ldapExecuteSearch} instance allows
     * to execute the IPC function of the same name.
     *
     * @param session the IPC session which will be used to send the request to
     * @param requestData the search options
     * @param timeout the optional timeout to wait for response
     *
     * @return the resulting request instance
     *
     * @throws NullPointerException if any of the passed arguments is {@code null}
     */

    public static LdapExecuteSearchRequest2 newInstance(final IpcClientSession session,
                                                                       final LdapExecuteSearchOptions requestData,
                                                                       final PbOptional<PbDuration> timeout)
    {
        return new LdapExecuteSearchRequest2(session, requestData, timeout);
    }

    /**
     * Creates a new {@code ldapExecuteSearch} instance. If supported the {@code ldapExecuteSearch} instance allows
     * to execute the IPC function of the same name.
     *
     * @param session the IPC session which will be used to send the request to
     * @param requestData the search options
     *
     * @return the resulting request instance
     *
     * @throws NullPointerException if any of the passed arguments is {@code null}
     */

    public static LdapExecuteSearchRequest2 newInstance(final IpcClientSession session,
                                                                       final LdapExecuteSearchOptions requestData)
    {
        // Delegates with no timeout, so the session decides how long to wait for the response.
        return newInstance(session, requestData, PbOptional.empty());
    }

    /**
     * Checks whether the resource and the IPC function described by the IPC function table
     * support the {@code ldapExecuteSearch} function.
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
     * The IPC function to request {@link LdapExecuteSearchRequest2}.
     */
    public static final IpcFunction FUNCTION = IpcFunction.newInstance("ldapExecuteSearch");

    private final LdapExecuteSearchOptions requestData;
    private final PbOptional<PbDuration> timeout;
    /**
     * Set once in the constructor, so the search is sent as soon as the instance exists.
     */
    private final PbFutureResult<LdapExecuteSearchResult, PbException> result;

    private LdapExecuteSearchRequest2(final IpcClientSession session,
                                     final LdapExecuteSearchOptions requestData,
                                     final PbOptional<PbDuration> timeout)
    {
        // Arguments are checked before encoding, so a null argument fails without sending a
        // message.
        PbArguments.checkNotNull(session, "session");
        PbArguments.checkNotNull(requestData, "requestData");
        PbArguments.checkNotNull(timeout, "timeout");
        this.requestData = requestData;
        this.timeout = timeout;
        final PbEncoder encoder = PbEncoder.newInstance();
        // The wire form uses store(false, true): defaults are left out, but private data is
        // included because the receiver needs it. toString, by contrast, passes false for private
        // data.
        encoder.encodeStore(requestData.store(false, true));
        result = PbTransformedFutureResult.newInstance(session.send(FUNCTION, encoder.toBuffer(), timeout),
            new PbTransformedFutureResult.Transformation<PbBuffer, LdapExecuteSearchResult, PbException, PbException>()
            {
                public LdapExecuteSearchResult transform(final PbBuffer data) throws PbException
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
                    return LdapExecuteSearchResult.restore(resultStore);
                }

                // Errors from the session are forwarded unchanged.
                public PbException transform(final PbException exception)
                {
                    return exception;
                }
            });
    }

    /**
     * The search options.
     * @return search options
     */
    public LdapExecuteSearchOptions getRequestData()
    {
        return requestData;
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
     * The result of the {@code ldapExecuteSearch} call.
     * @return the result.
     */
    public PbFutureResult<LdapExecuteSearchResult, PbException> getResult()
    {
        return result;
    }

    /**
     * Returns a store representation.
     *
     * @param includeDefaults flag to enable the inclusion of default values of values with care
     * @param includePrivateData flag to enable the inclusion of data, normally being private
     * @return the store
     */

    public PbStore store(final boolean includeDefaults,
                         final boolean includePrivateData)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The caller's flags decide whether defaults and private search data appear in this
        // representation.
        storeBuilder.setStore("requestData", requestData.store(includeDefaults, includePrivateData));
        if (timeout.isPresent())
        {
            // The timeout key appears only when a timeout was given.
            storeBuilder.setValueInt("timeout", timeout.get().intValue());
        }
        storeBuilder.setStore("result", result.store());
        return storeBuilder.build();
    }

    @Override
    public String toString()
    {
        // Passes false for private data, so the text form leaves out data the wire form includes.
        return store(false, false).toString();
    }
}
