/*
 * Answers an RPC request for the LDAP servers of a domain by looking up DNS SRV records. The
 * handle method refreshes the session and checks that the initiating user has user-interface
 * access. It then restores the domain from the payload, converts it to ASCII and starts an
 * asynchronous SRV lookup. When the lookup ends, a task collects the distinct target host names
 * and completes the request with them. A missing permission, a domain that can't be encoded or a
 * failed lookup completes the request with an error instead.
 */
package de.galberex.anfe.windows.certenrollment;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcUserManagementRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.base.EncodingException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.network.dns.DnsQuery;
import de.galberex.network.dns.DnsQueryException;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.task.Task;
import de.galberex.in.dns.DnsDataInSrv;
import de.galberex.xzwo.in.dns.simplification.DnsDataInSrvSet;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainNameList;

/**Handles the request for the LDAP servers of a domain,
 * given as {@link GetLdapServersRequestData}.
 * <p>
 * Responds with an {@link GetLdapServersResponseData} on success.
 * Otherwise the request is completed with an error.</p>
 */
public final class GetLdapServersHandler
        extends AnynodefeRpcUserManagementRequestHandler
{
    // <editor-fold defaultstate="expanded" desc="Attributes">

    public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE, GetLdapServersHandler.class);

    /**
     * Fixed function identifier that getFunction hands out for this handler.
     */
    private static final RpcFunction FUNCTION =
            RpcFunction.newInstance("ANYNODEFE_CERTENROLLMENT_GET_LDAP_SERVERS");

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="Construction">

    /**Creates an handler for the specified parameter for the
     * {@link #handle(RpcRequest) handle method} to handle
     * {@link GetLdapServersRequestData} request messages.
     *
     * @param userManagement the user management to work with
     * @return the newly constructed handler
     * @throws NullPointerException if some argument is {@code null}
     */
    public static GetLdapServersHandler newInstance(
            final UserManagement userManagement)
    {
        return new GetLdapServersHandler(userManagement);
    }

    private GetLdapServersHandler(
            final UserManagement userManagement)
    {
        super(SORT, userManagement);
    }

    // </editor-fold>

    // <editor-fold defaultstate="expanded" desc="RpcRequestHandler">

    @Override
    public RpcFunction getFunction()
    {
        return FUNCTION;
    }

    @Override
    public void handle(final RpcRequest request)
    {
        PbArguments.checkNotNull(request, "request");

        request.sessionOrCreateSession().refresh();

        // The looked-up optional user is released by the finally block below, whether the
        // permission check passes, rejects or throws.
        final PbOptional<User> user = this.fixUserManagement.lookup(request.initiatingUser());
        try //Finally: clean up user.
        {
            final Permissions permissions = User.getPermissions(user);
            // Only the ACCESS privilege for the user interface lets the request go on; any other
            // value is rejected.
            if (permissions.getUserInterface() != AccessPrivilege.ACCESS)
            {
                request.traceStream().setNotable();
                request.traceStream().appendFmt(this.getClass(), "handle",
                        "User has no permission to get a list of domain LDAP servers. User: %s",
                        User.getDisplayNameTrs(user));
                request.completeWithError(
                        AnynodefeNoPermissionRpcException.newInstance(
                        "No permission to get a list of domain LDAP servers."));
                // The finally block still runs on this early return, so the user reference is
                // cleaned up before leaving.
                return;
            }
        }
        finally
        {
            References.cleanup(user);
        }

        // A missing or unparseable domain value does not fail here; the builder keeps its default,
        // the empty domain name.
        final GetLdapServersRequestData requestData =
                GetLdapServersRequestData.restore(request.getPayload());

        final String domain;
        try
        {
            // The DNS query below is built from a plain string, so the name must be in ASCII form;
            // a name that can't be encoded is answered as a bad request.
            domain = requestData.getDomain().toAscii();
        }
        catch (final EncodingException ex)
        {
            request.traceStream().setNotable();
            request.traceStream().appendBuffer(this.getClass(), "handle",
                    "Invalid domain name: " + requestData.getDomain(), ex, false);
            request.completeWithBadRequest();
            return;
        }
        // For example, domain "example.com" gives "_ldap._tcp.example.com", the standard SRV name
        // for LDAP over TCP.
        final String service = "_ldap._tcp." + domain;
        // The lookup runs asynchronously: handle returns right after registering the task, and the
        // request is completed later from inside it.
        final PbFutureResult<DnsDataInSrvSet, DnsQueryException> srvResult =
                DnsQuery.getSrv(service, PbOptional.empty());
        // The task is tied to the request and is signalled once the SRV result has ended,
        // successfully or not.
        srvResult.addEndSignalable(Task.newInstance(request, new Task.TaskFunction()
        {
            // <editor-fold defaultstate="expanded" desc="TaskFunction">

            @Override
            public void run(final Task task)
            {
                PbArguments.checkNotNull(task, "task");

                try
                {
                    //Get result:
                    final DnsDataInSrvSet srvData;
                    try
                    {
                        // Runs only after the end signal, so the result is already settled; a
                        // failed lookup surfaces here as the exception.
                        srvData = srvResult.get();
                    }
                    catch (final DnsQueryException ex)
                    {
                        request.traceStream().setNotable();
                        request.traceStream().appendBuffer(this.getClass(), "run",
                                "Getting LDAP servers failed.", ex, false);
                        // The caller gets a generic service error; the DNS failure details go only
                        // to the trace stream.
                        request.completeWithError(CertEnrollmentServiceRpcException.newInstance());
                        return;
                    }

                    //Remove duplicates:
                    final IdnaDomainNameList.Builder resultBuilder =
                            IdnaDomainNameList.Builder.newInstance(srvData.size());
                    // Several SRV records can name the same host with different ports or
                    // priorities; two records targeting "dc1.example.com" yield one entry, kept in
                    // order of first appearance.
                    for (final DnsDataInSrv srv : srvData)
                    {
                        if (!resultBuilder.contains(srv.getTarget()))
                        {
                            resultBuilder.add(srv.getTarget());
                        }
                    }

                    //Complete request:
                    request.complete(
                            GetLdapServersResponseData.Builder.newInstance()
                            .setLdapServers(resultBuilder.build())
                            .store());
                }
                finally
                {
                    // Halting in finally stops the task on every path, including the early return
                    // after a DNS failure.
                    task.halt();
                }
            }

            // </editor-fold>
        }).asSignalable());
    }

    // </editor-fold>
}
