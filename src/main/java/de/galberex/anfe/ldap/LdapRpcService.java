/*
 * Serves two RPC functions on one background task owned by the inner Imp: an LDAP search and a
 * lookup of LDAP servers. Imp registers both functions so their requests land in one request
 * queue, and the queue's can-poll alert wakes the task. The task's run method drains the queue
 * under Imp's monitor, checks the caller's permissions, refreshes the session and wraps each
 * accepted request in a pending operation. Each pending operation signals the same task when its
 * asynchronous result ends, and run then calls processAll, so operations only advance inside that
 * task. Releasing the outer service halts the task before Imp unregisters the functions and
 * releases what it holds.
 */
package de.galberex.anfe.ldap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.rpc.AnynodefeReasonRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.user_management.jna.LdapLocateServersOperation;
import de.galberex.anfe.user_management.jna.LdapLocateServersOperationException;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.ldap.LdapConnection;
import de.galberex.ldap.LdapException;
import de.galberex.ldap.LdapSearchResult;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.ldap.locate.LdapLocateServersDomainList;

/**
 * Public handle around Imp: it creates and starts Imp at construction and halts and drops it on
 * release, while all request handling happens in Imp.
 */
public final class LdapRpcService extends BaseReferenceCountedObject
{
	//--- Instance Creation ---------------------------------

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LdapRpcService.class);

	/**
	 * Builds a service whose trace stream has no anchor yet; one can be supplied later through
	 * completeAnchor.
	 */
	public static LdapRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement)
	{
		return newInstance(rpcFunctionRegistrar, userManagement, PbOptional.empty());
	}

	public static LdapRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, TraceAnchorFactory anchorFactory)
	{
		return newInstance(rpcFunctionRegistrar, userManagement, PbOptional.of(anchorFactory));
	}

	/**
	 * Every overload ends here, and the constructor registers the RPC functions at once, so
	 * requests can arrive as soon as this returns.
	 */
	public static LdapRpcService newInstance(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, PbOptional<TraceAnchorFactory> anchorFactory)
	{
		return new LdapRpcService(rpcFunctionRegistrar, userManagement, anchorFactory);
	}

	//--- Members -------------------------------------------

	private final Imp imp;

	//--- Construction --------------------------------------

	private LdapRpcService(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, PbOptional<TraceAnchorFactory> anchorFactory)
	{
		super(SORT);
		this.imp = new Imp(rpcFunctionRegistrar, userManagement, anchorFactory);

		// start has to follow Imp's construction: it sets the task closure and only then hooks the
		// task to the queue, so the task cannot be woken before its closure is set.
		this.imp.start();
	}

	//--- State Access --------------------------------------

	public void completeAnchor(TraceAnchorFactory anchorFactory)
	{
		// Held under the outer monitor, and checkReleased runs first, so a call made after release
		// is not forwarded to Imp.
		synchronized (this.isMonitor)
		{
			checkReleased();

			this.imp.completeAnchor(anchorFactory);
		}
	}

	//--- Release -------------------------------------------

	@Override
	protected void onRelease()
	{
		// Halting comes before cleanup so the task is stopped before Imp gives up its registrar,
		// queue and pending operations.
		this.imp.halt();

		References.cleanup(this.imp);
	}

	/**
	 * Owns the task, the request queue and the pending operation list, and all of its request
	 * handling runs inside TaskFunc.run under isMonitor.
	 */
	static final class Imp extends BaseReferenceCountedObject
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * Both functions feed the same queue, and run tells their requests apart by comparing each
		 * request's function with these two constants.
		 */
		private static final RpcFunction LDAP_SEARCH_FUNCTION = RpcFunction.newInstance("ANYNODEFE_LDAP_SEARCH");
		private static final RpcFunction LOCATE_LDAP_SERVERS_FUNCTION = RpcFunction.newInstance("ANYNODEFE_LOCATE_LDAP_SERVERS");

		/**
		 * Parent trace stream: each request and each pending operation gets its anchor from this
		 * stream's anchor factories.
		 */
		private final TraceStream isTrs = Trace.newStream(LdapRpcService.class);
		/**
		 * The task body is TaskFunc.run, which runs when the queue alerts that it can be polled or
		 * when a pending result signals its end.
		 */
		private final Task isTask = Task.newInstance(new TaskFunc());

		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;

		/**
		 * Receives the requests for both registered functions until onRelease removes them.
		 */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		/**
		 * Holds accepted requests while their connection, search or locate results are still
		 * outstanding.
		 */
		private final ReferenceCountedPendingOperationList intPendingOperations = ReferenceCountedPendingOperationList.newInstance();

		//--- Construction ----------------------------------

		private Imp(RpcFunctionRegistrar rpcFunctionRegistrar, UserManagement userManagement, PbOptional<TraceAnchorFactory> anchorFactory)
		{
			super(SORT);

			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			// With an empty factory the stream stays unanchored until completeAnchor supplies one.
			if (anchorFactory.isPresent())
			{
				anchorFactory.get().createAndComplete(this.isTrs);
			}

			// Retained before the functions are added, and kept until onRelease removes both
			// functions and then releases the registrar.
			this.fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			this.fixRpcFunctionRegistrar.addFunction(LDAP_SEARCH_FUNCTION, this.intRequestQueue);
			this.fixRpcFunctionRegistrar.addFunction(LOCATE_LDAP_SERVERS_FUNCTION, this.intRequestQueue);

			this.fixUserManagement = References.retain(userManagement);
		}

		//--- State Access ----------------------------------

		public void completeAnchor(TraceAnchorFactory anchorFactory)
		{
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			synchronized (this.isMonitor)
			{
				checkReleased();

				anchorFactory.createAndComplete(this.isTrs);
			}
		}

		/**
		 * Stops the task, leaving the queue and pending operations for onRelease to tear down.
		 */
		public void halt()
		{
			synchronized (this.isMonitor)
			{
				checkReleased();

				this.isTask.halt();
				this.isTrs.append(getClass(), "halt", "Task halt.");
			}
		}

		//--- Release ---------------------------------------

		@Override
		protected void onRelease()
		{
			// Functions are removed first so no new requests reach the queue, and the alertable is
			// removed so the queue no longer wakes the task, before the references are released.
			synchronized (this.isMonitor)
			{
				this.isTrs.append(getClass(), "onRelease", "Release");

				this.fixRpcFunctionRegistrar.removeFunction(LDAP_SEARCH_FUNCTION);
				this.fixRpcFunctionRegistrar.removeFunction(LOCATE_LDAP_SERVERS_FUNCTION);
				this.intRequestQueue.removeCanPollAlertable(this.isTask.asAlertable());

				References.cleanup(this.fixRpcFunctionRegistrar);
				References.cleanup(this.fixUserManagement);
				References.cleanup(this.intRequestQueue);
				References.cleanup(this.intPendingOperations);
				References.cleanup(this.isTrs);
			}
		}

		//--- Background Execution --------------------------

		private void start()
		{
			this.isTask.setClosure(this);
			this.intRequestQueue.addCanPollAlertable(this.isTask.asAlertable());
		}

		private final class TaskFunc implements Task.TaskFunction
		{
			public void run(Task task)
			{
				synchronized (Imp.this.isMonitor)
				{
					checkReleased();

					for (;;)
					{
						// An empty result means the queue is drained, which ends the loop.
						PbOptional<RpcRequest> request = Imp.this.intRequestQueue.poll();

						try
						{
							if (!request.isPresent())
							{
								break;
							}

							// Gives each request a trace anchor under the service stream before it
							// is dispatched.
							request.get().completeAnchor(Imp.this.isTrs.childAnchorFactory());

							if (request.get().getFunction().equals(LDAP_SEARCH_FUNCTION))
							{
								processLdapSearch(request.get());
							}
							else if (request.get().getFunction().equals(LOCATE_LDAP_SERVERS_FUNCTION))
							{
								processLocateLdapServers(request.get());
							}
							else
							{
								Imp.this.isTrs.setNotable();
								Imp.this.isTrs.appendFmt(getClass(), "run", "Unexpected request: %s", request.get().getFunction());
								request.get().completeWithInternalServerError();
							}
						}
						finally
						{
							// Runs for every poll, including the empty one that breaks the loop,
							// so each polled request is released here once it has been completed
							// or its pending operation has retained it.
							References.cleanup(request);
						}
					}

					// The alertable is added again after the queue is drained, so a request that
					// arrives later wakes the task once more.
					Imp.this.intRequestQueue.addCanPollAlertable(Imp.this.isTask.asAlertable());

					// Runs on every wake-up: it starts operations created in this pass and
					// advances those whose results have ended, and each process call returns true
					// once it has completed its request.
					Imp.this.intPendingOperations.processAll();
				}
			}

			private void processLdapSearch(RpcRequest request)
			{
				PbArguments.checkNotNull(request, "request");

				// The lookup may be empty, and getPermissions is given the optional as it is; the
				// user is released in the finally block, on the refusal path as well.
				PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

				try
				{
					Permissions permissions = User.getPermissions(user);

					// Both checks must pass: the user interface privilege must include ACCESS and
					// the administration privilege must include ACCESS.
					if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS) || !permissions.getAdministration().includes(AccessPrivilege.ACCESS))
					{
						Imp.this.isTrs.setNotable();
						Imp.this.isTrs.appendFmt(getClass(), "processLdapSearch", "User has no permission to execute LDAP searches. User: %s", User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to execute LDAP searches."));

						return;
					}
				}
				finally
				{
					References.cleanup(user);
				}

				// The session is refreshed only after the permission check passes, so a refused
				// caller's session is left alone.
				request.sessionOrCreateSession().refresh();

				// The payload is restored first, and a request whose options lack connection
				// options is answered with bad request before any connection is attempted.
				LdapSearchOptions searchOptions = LdapSearchOptions.restore(request.getPayload());

				// A search needs connection options; without them the request is refused as bad.
				if (searchOptions.getConnectionOptions() == null)
				{
					Imp.this.isTrs.setNotable();
					Imp.this.isTrs.append(getClass(), "processLdapSearch", "Executing the LDAP search failed. Missing connectionOptions parameter.");
					request.completeWithBadRequest();

					return;
				}

				// The operation retains the request, and the local reference is dropped in the
				// finally block once the operation has been handed to the list.
				SearchPendingOperation pendingOperation = new SearchPendingOperation(Imp.this, request, searchOptions);

				try
				{
					Imp.this.intPendingOperations.add(pendingOperation);
				}
				finally
				{
					References.cleanup(pendingOperation);
				}
			}

			/**
			 * Uses the same permission rule as the search, but reads no payload because the locate
			 * operation takes no options.
			 */
			private void processLocateLdapServers(RpcRequest request)
			{
				PbArguments.checkNotNull(request, "request");

				PbOptional<User> user = Imp.this.fixUserManagement.lookup(request.initiatingUser());

				try
				{
					Permissions permissions = User.getPermissions(user);

					if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS) || !permissions.getAdministration().includes(AccessPrivilege.ACCESS))
					{
						Imp.this.isTrs.setNotable();
						Imp.this.isTrs.appendFmt(getClass(), "processLocateLdapServers", "User has no permission to locate LDAP servers. User: %s", User.getDisplayNameTrs(user));
						request.completeWithError(AnynodefeNoPermissionRpcException.newInstance("No permission to locate servers."));

						return;
					}
				}
				finally
				{
					References.cleanup(user);
				}

				request.sessionOrCreateSession().refresh();

				LocateLdapServersPendingOperation pendingOperation = new LocateLdapServersPendingOperation(Imp.this, request);

				try
				{
					Imp.this.intPendingOperations.add(pendingOperation);
				}
				finally
				{
					References.cleanup(pendingOperation);
				}
			}
		}

		/**
		 * Two-stage operation: it waits for the connection, starts the search once, waits for the
		 * search, then completes the request with the stored result or with an LDAP error that
		 * carries its code and message; if released earlier, it completes the request as aborted.
		 */
		private static final class SearchPendingOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
		{
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SearchPendingOperation.class);

			private final TraceStream isTrs = Trace.newStream(SearchPendingOperation.class);

			private final Imp fixImp;
			private final RpcRequest fixRequest;
			private final LdapSearchOptions fixOptions;
			private final ReferenceCountedFutureResult<LdapConnection, LdapException> fixConnectionResult;

			/**
			 * These stay null until their stage is reached, and process uses that null state to
			 * tell which stage it is in.
			 */
			private LdapConnection intConnection = null;
			private PbFutureResult<LdapSearchResult, LdapException> intSearchResult = null;

			//--- Construction ------------------------------

			public SearchPendingOperation(Imp imp, RpcRequest request, LdapSearchOptions options)
			{
				super(SORT);

				PbArguments.checkNotNull(imp, "imp");
				PbArguments.checkNotNull(request, "request");
				PbArguments.checkNotNull(options, "options");

				this.fixImp = imp;
				this.fixImp.isTrs.parentAnchorFactory().createAndComplete(this.isTrs);

				// Records the search options as the trace configuration, stored with both store
				// flags set to false.
				this.isTrs.setConfiguration(options.store(false, false));

				this.fixRequest = References.retain(request);
				this.fixOptions = options;

				// The connection attempt starts here, and its end signal wakes the task, which
				// then calls process again.
				this.fixConnectionResult = LdapConnection.newInstance(options.getConnectionOptions());
				this.fixConnectionResult.addEndSignalable(this.fixImp.isTask.asSignalable());
			}

			//--- Pending Operation -------------------------

			public boolean process()
			{
				// The first call usually returns false here, and a later call, after the
				// connection result ends, moves on to the search.
				if (this.intConnection == null)
				{
					if (!this.fixConnectionResult.isEnd())
					{
						return false;
					}

					try
					{
						this.intConnection = this.fixConnectionResult.get();
					}
					catch (LdapException e)
					{
						this.isTrs.setNotable();
						this.isTrs.appendBuffer(getClass(), "process", "LDAP connection could not be established.", e, false);
						// A failed connection ends the operation: the request gets the LDAP result
						// code and message, and true tells the caller that processing is done.
						this.fixRequest.completeWithError(LdapSearchFailedRpcException.newInstance("No LDAP connection could be established.", e.getLdapResultCode(), e.getLdapErrorMessage()));

						return true;
					}
				}

				if (this.intSearchResult == null)
				{
					// Started only once, because intSearchResult is set on the first call that
					// reaches this point, and timeout and max results are always passed as present
					// values.
					this.intSearchResult = this.intConnection.search(
						this.fixOptions.getBaseDN(),
						this.fixOptions.getSearchScope(),
						this.fixOptions.getFilter(),
						PbOptional.of(this.fixOptions.getTimeoutSeconds()),
						PbOptional.of(this.fixOptions.getMaxResults()),
						this.fixOptions.getPageSize(),
						this.fixOptions.getAttributeNames().toArray());
				}

				if (!this.intSearchResult.isEnd())
				{
					// The end signal is registered here because the search result exists only from
					// this point, and it is added on each call that finds the search still
					// running.
					this.intSearchResult.addEndSignalable(this.fixImp.isTask.asSignalable());
					return false;
				}

				LdapSearchResult searchResult;

				try
				{
					searchResult = this.intSearchResult.get();
				}
				catch (LdapException e)
				{
					this.isTrs.setNotable();
					this.isTrs.appendBuffer(getClass(), "process", "LDAP search failed.", e, false);
					this.fixRequest.completeWithError(LdapSearchFailedRpcException.newInstance("LDAP search failed.", e.getLdapResultCode(), e.getLdapErrorMessage()));

					return true;
				}

				this.isTrs.appendBuffer(getClass(), "process", "LDAP search successful.", searchResult.store(), false);
				this.fixRequest.complete(searchResult.store());

				return true;
			}

			//--- Release Pattern ---------------------------

			@Override
			protected void onRelease()
			{
				// Removes both end signals so a released operation no longer wakes the task, and
				// intSearchResult is checked because the search may never have started.
				this.fixConnectionResult.removeEndSignalable(this.fixImp.isTask.asSignalable());

				if (this.intSearchResult != null)
				{
					this.intSearchResult.removeEndSignalable(this.fixImp.isTask.asSignalable());
				}

				// A request left open, for example when Imp is released mid-search, still gets an
				// answer, here an aborted error.
				if (!this.fixRequest.isCompleted())
				{
					this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("LDAP search aborted."));
				}

				References.cleanup(this.fixRequest);

				References.cleanupNullable(this.fixConnectionResult);
				// intConnection is still null if the connection never ended or failed, which is
				// why the nullable form is used.
				References.cleanupNullable(this.intConnection);

				References.cleanup(this.isTrs);
			}
		}

		/**
		 * Single-stage counterpart of the search operation: it waits for the locate result and
		 * then completes the request with the stored domain list or a generic error.
		 */
		private static final class LocateLdapServersPendingOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation
		{
			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LocateLdapServersPendingOperation.class);

			private final TraceStream isTrs = Trace.newStream(LocateLdapServersPendingOperation.class);

			private final Imp fixImp;
			private final RpcRequest fixRequest;
			private final LdapLocateServersOperation fixOperation;

			//--- Construction ------------------------------

			public LocateLdapServersPendingOperation(Imp imp, RpcRequest request)
			{
				super(SORT);

				PbArguments.checkNotNull(imp, "imp");
				PbArguments.checkNotNull(request, "request");

				this.fixImp = imp;
				this.fixImp.isTrs.parentAnchorFactory().createAndComplete(this.isTrs);

				this.fixRequest = References.retain(request);
				// The locate operation starts at construction with Imp's anchor factory, and its
				// end signal wakes the task.
				this.fixOperation = LdapLocateServersOperation.newInstance(this.fixImp.isTrs.parentAnchorFactory());
				this.fixOperation.getResult().addEndSignalable(this.fixImp.isTask.asSignalable());
			}

			//--- Pending Operation -------------------------

			public boolean process()
			{
				if (!this.fixOperation.getResult().isEnd())
				{
					return false;
				}

				LdapLocateServersDomainList serversDomainList;

				try
				{
					serversDomainList = this.fixOperation.getResult().get();
				}
				catch (LdapLocateServersOperationException e)
				{
					this.isTrs.setNotable();
					this.isTrs.appendBuffer(getClass(), "process", "Locating LDAP servers unsuccessful.", e, false);
					// Only a generic reason reaches the caller, while the exception details go to
					// the trace alone.
					this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Locating LDAP servers unsuccessful."));

					return true;
				}

				this.isTrs.appendBuffer(getClass(), "process", "Locating LDAP servers successful.", serversDomainList.store(), false);
				this.fixRequest.complete(serversDomainList.store());

				return true;
			}

			//--- Release Pattern ---------------------------

			@Override
			protected void onRelease()
			{
				this.fixOperation.getResult().removeEndSignalable(this.fixImp.isTask.asSignalable());

				// Requests that were not completed before release get an aborted error instead of
				// being left unanswered.
				if (!this.fixRequest.isCompleted())
				{
					this.fixRequest.completeWithError(AnynodefeReasonRpcException.newInstance("Locating LDAP servers aborted."));
				}

				References.cleanup(this.fixRequest);
				References.cleanup(this.fixOperation);
				References.cleanup(this.isTrs);
			}
		}
	}
}
