/*
 * Serves the remote call that returns the local domain names to a user whose user-interface
 * privilege is ACCESS. handle refreshes the request's session, checks the initiating user's
 * permissions, and then starts an asynchronous DNS domain query. A task registered on the query's
 * future completes the request either with the stored response data or with a domain error, and
 * halts itself afterwards. A refused permission finishes the request at once without starting a
 * query.
 */
package de.galberex.anfe.network;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.handlers.AnynodefeRpcUserManagementRequestHandler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.network.dns.DnsQuery;
import de.galberex.network.dns.DnsQueryException;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.task.Task;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainNameList;

public final class GetDomainsRequestHandler extends AnynodefeRpcUserManagementRequestHandler {

	// ===========================================================================
	// Properties
	// ===========================================================================

	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE,
			GetDomainsRequestHandler.class);

	/**
	 * getFunction returns this name to identify the calls this handler serves.
	 */
	private static final RpcFunction FUNCTION = RpcFunction.newInstance("ANYNODEFE_NETWORK_GET_DOMAINS");

	// ===========================================================================
	// Static create methods
	// ===========================================================================

	public static GetDomainsRequestHandler newInstance(
		final UserManagement userManagement)
	{
		return new GetDomainsRequestHandler(
			userManagement);
	}

	// ===========================================================================
	// Methods
	// ===========================================================================

	private GetDomainsRequestHandler(
		final UserManagement userManagement)
	{
		super(
			SORT,
			userManagement);
	}

	@Override
	public RpcFunction getFunction() {
		return FUNCTION;
	}

	@Override
	public void handle(final RpcRequest request) {
		PbArguments.checkNotNull(request, "request");
		// The payload must be present even though the handler reads nothing from it.
		PbArguments.checkNotNull(request.getPayload(), "request.getPayload()");

		request.sessionOrCreateSession().refresh();

		// The optional user is handed as is to getPermissions and getDisplayNameTrs, and the
		// finally block cleans it up on both the refused and the allowed path.
		final PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
		try {
			final Permissions permissions = User.getPermissions(user);
			// Any privilege other than ACCESS refuses the call; the trace is marked notable so the
			// refusal stands out, and returning here skips the DNS query.
			if (permissions.getUserInterface() != AccessPrivilege.ACCESS) {
				request.traceStream().setNotable();
				request.traceStream().appendFmt(getClass(), "handle", "User has no permission to get a list of local domains. User: %s", User.getDisplayNameTrs(user));
				request.completeWithError(
					AnynodefeNoPermissionRpcException.newInstance("No permission to get a list of local domains.")
				);
				return;
			}
		} finally {
			References.cleanup(user);
		}

		// The query runs asynchronously and is passed the parent anchor factory of this request's
		// trace stream.
		final PbFutureResult<IdnaDomainNameList, DnsQueryException> domainsResult = DnsQuery.getDomains(PbOptional.of(request.traceStream().parentAnchorFactory()));

		// The completion work is wrapped in a task bound to the request and added as an end
		// signalable on the future, so run reads the result after the query has ended while handle
		// itself returns at once.
		domainsResult.addEndSignalable(Task.newInstance(
			request,
			new Task.TaskFunction() {
				@Override
				public void run(final Task task) {
					PbArguments.checkNotNull(task, "task");

					try {
						final IdnaDomainNameList domains;
						try {
							// get yields the list or rethrows the query's DnsQueryException, which
							// the catch turns into the domain-specific RPC error.
							domains = domainsResult.get();
						} catch (final DnsQueryException e) {
							// error logged
							request.traceStream().setNotable();
							// The cause goes only to the trace; the client receives a
							// GetDomainsRpcException without it.
							request.traceStream().appendBuffer(getClass(), "run", "Getting domains failed.", e, false);
							request.completeWithError(
								GetDomainsRpcException.newInstance()
							);
							return;
						}

						final PbStore responseData = GetDomainsResponseData.Builder.newInstance()
							.setDomains(domains)
							.store();
						request.complete(responseData);
					} finally {
						// Halting in finally ends the task on every path, including the early
						// return after a failed query.
						task.halt();
					}
				}
			}).asSignalable());
	}
}
