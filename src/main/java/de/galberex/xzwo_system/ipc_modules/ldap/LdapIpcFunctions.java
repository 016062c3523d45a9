package de.galberex.xzwo_system.ipc_modules.ldap;

import de.galberex.ipc.IpcClientSession;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.ldap.locate.LdapLocateServersDomainList;
import de.galberex.xzwo.ldap.search.LdapExecuteSearchOptions;
import de.galberex.xzwo.ldap.search.LdapExecuteSearchResult;
import de.galberex.xzwo_system.XzwoSystemModule;

/**
 * The interface to access the xZwo standard feature LDAP.
 *
 */

public class LdapIpcFunctions
    extends BaseReferenceCountedObject
{
    /**
     * Sort that identifies this object type to the reference-counting base class.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, LdapIpcFunctions.class);

    /**
     * Creates a new {@code LdapIpcFunctions} instance.
     *
     * @param session the fixed IPC session to use to transfer the messages to
     * @return the created {@code LdapIpcFunctions} instance
     */
    public static LdapIpcFunctions newInstance(final IpcClientSession session)
    {
        // No anchor factory is given; the anchor factory is not used by this class anyway.
        return newInstance(session, PbOptional.<TraceAnchorFactory>empty());
    }

    /**
     * Creates a new {@code LdapIpcFunctions} instance.
     *
     * @param session the IPC session to use to transfer the messages to
     * @param anchorFactory the tracing anchor factory; currently not used
     * @return the created {@code LdapIpcFunctions} instance
     */
    public static LdapIpcFunctions newInstance(final IpcClientSession session,
                                                     final TraceAnchorFactory anchorFactory)
    {
        return newInstance(session, PbOptional.of(anchorFactory));
    }

    /**
     * Creates a new {@code LdapIpcFunctions} instance.
     *
     * @param session the IPC session to use to transfer the messages to
     * @param anchorFactory the optional tracing anchor factory; currently not used
     * @return the created {@code LdapIpcFunctions} instance
     */
    public static LdapIpcFunctions newInstance(final IpcClientSession session,
                                         final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        return new LdapIpcFunctions(session, anchorFactory);
    }

    /**
     * Retained in the constructor and cleaned up on release; this object holds one reference for
     * its whole lifetime.
     */
    private IpcClientSession fixSession;

    private LdapIpcFunctions(final IpcClientSession session,
                       final PbOptional<TraceAnchorFactory> anchorFactory)
    {
        // The anchor factory parameter is accepted but not stored.
        super(SORT);
        // Takes its own reference so the session stays valid until onRelease runs.
        fixSession = References.retain(session);
    }

    /**
     * Execute the {@code ldapExecuteSearch} IPC call.
     *
     * @param ldapExecuteSearchOptions the LDAP search options
     * @return the future result instance to fetch the result from
     */
    public PbFutureResult<LdapExecuteSearchResult, PbException> executeSearch(final LdapExecuteSearchOptions ldapExecuteSearchOptions)
    {
        // Holding the monitor makes the released check and the send one step, so no request can
        // use the session after release.
        synchronized (isMonitor)
        {
            // Fails once this object has been released, before the session is touched.
            checkReleased();
            // Each call creates a fresh request without a timeout; only its future result is kept.
            return LdapExecuteSearchRequest2.newInstance(fixSession, ldapExecuteSearchOptions).getResult();
        }
    }

    /**
     * Execute the {@code ldapLocateServers} IPC call.
     *
     * @return the future result instance to fetch the result from
     */
    public PbFutureResult<LdapLocateServersDomainList, PbException> locateServers()
    {
        // Same locking as executeSearch, so the released check and the send happen together.
        synchronized (isMonitor)
        {
            checkReleased();
            return LdapLocateServersRequest2.newInstance(fixSession).getResult();
        }
    }

    @Override
    protected void onRelease()
    {
        // Drops the reference taken in the constructor.
        References.cleanup(fixSession);
    }
}
