/*
 * Exposes ACME service management as six RPC functions that all feed a single request queue.
 * newInstance builds an Imp that retains its collaborators. startImpl registers the functions
 * against the queue and asks the queue to alert the task. runImpl drains the queue, checks the
 * initiating user's permissions and then reads or updates the ACME options table, account status
 * or order maps. Probing a URL is the one deferred path: a coroutine drives a temporary
 * AcmeService backed by in-memory options providers and answers once directory metadata or an
 * error arrives, or when it is released. onReleasePreparationImpl unregisters the functions before
 * onReleaseImpl drops the retained references.
 */
package de.galberex.anfe.acme;

import com.google.common.collect.ImmutableMap;

import de.galberex.acme.AcmeService;
import de.galberex.acme.AcmeServiceLogGuard;
import de.galberex.acme.AcmeServiceMap;
import de.galberex.acme.AcmeServiceNoOpLogGuard;
import de.galberex.acme.AcmeServiceOptions;
import de.galberex.acme.AcmeServiceOptionsProvider;
import de.galberex.acme.AcmeTable;
import de.galberex.acme.AcmeTableEntry;
import de.galberex.acme.AcmeTableService;
import de.galberex.acme.account.AcmeAccountService;
import de.galberex.acme.account.AcmeAccountServiceMap;
import de.galberex.acme.account.AcmeAccountServiceOptions;
import de.galberex.acme.account.AcmeAccountServiceOptionsProvider;
import de.galberex.acme.challenge.AcmeChallengePreparationFactory;
import de.galberex.acme.order.AcmeOrderService;
import de.galberex.acme.order.AcmeOrderServiceMap;
import de.galberex.acme.order.AcmeOrderServiceOptions;
import de.galberex.acme.order.AcmeOrderServiceOptionsProvider;
import de.galberex.acme.session.AcmeSessionMetaData;
import de.galberex.acme.session.AcmeSessionMetaDataOrError;
import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.acme.status.account.AcmeAccountServiceRpcStatusTable;
import de.galberex.anfe.acme.status.service.AcmeServiceStatus;
import de.galberex.anfe.rpc.AnynodefeNoPermissionRpcException;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbException;
import de.galberex.base.ValueUnknownException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.config_status.options_provider.OptionsProvider;
import de.galberex.http.client.HttpClientDomainProxyOptionsProvider;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.iri.Iri;
import de.galberex.pb.PbIdentifier;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Public handle that can only be built through newInstance; all state and request handling live in
 * the nested Imp passed to the base template.
 */
public final class AcmeRpcService extends AsyncHaltTaskTemplate {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
		AcmeRpcService.class);
	/**
	 * Lists the six functions this service answers, each paired with a default duration value; it
	 * is built once in the static block and cannot be modified afterwards.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

	/**
	 * runImpl compares each polled request's function against these instances with equals, and
	 * startImpl and onReleasePreparationImpl register and remove exactly these six.
	 */
	private static final RpcFunction GET_ACME_SERVICES_OPTIONS = RpcFunction.newInstance("ANYNODEFE_GET_ACME_SERVICES_OPTIONS");
	private static final RpcFunction SET_ACME_SERVICES_OPTIONS = RpcFunction.newInstance("ANYNODEFE_SET_ACME_SERVICES_OPTIONS");
	private static final RpcFunction GET_ACME_ACCOUNTS_STATUS = RpcFunction.newInstance("ANYNODEFE_GET_ACME_ACCOUNTS_STATUS");
	private static final RpcFunction REFRESH_ACME_ORDER = RpcFunction.newInstance("ANYNODEFE_REFRESH_ACME_ORDER");
	private static final RpcFunction GET_ACME_SERVICE_STATUS = RpcFunction.newInstance("ANYNODEFE_GET_ACME_SERVICE_STATUS");
	private static final RpcFunction PROBE_ACME_SERVICE = RpcFunction.newInstance("ANYNODEFE_PROBE_ACME_SERVICE");

	static {
		// The entries are collected in a mutable HashMap and then copied, so the published map's
		// iteration order follows the HashMap and is unspecified.
		HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
		rpcFunctionsBuilder.put(GET_ACME_SERVICES_OPTIONS, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(SET_ACME_SERVICES_OPTIONS, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(GET_ACME_ACCOUNTS_STATUS, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(GET_ACME_SERVICE_STATUS, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(REFRESH_ACME_ORDER, PbDefaultable.getDefault());
		rpcFunctionsBuilder.put(PROBE_ACME_SERVICE, PbDefaultable.getDefault());
		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}

	public static AcmeRpcService newInstance(AcmeTableService acmeServices,
											 AcmeChallengePreparationFactory acmeChallengePreparationFactory,
											 AcmeAccountsStatusServices accountsStatusServices,
											 RpcFunctionRegistrar rpcFunctionRegistrar,
											 UserManagement userManagement,
											 HttpClientDomainProxyOptionsProvider httpClientDomainProxyOptionsProvider,
											 TraceAnchorFactory anchorFactory
	) {
		// Imp checks every argument for null and retains each collaborator, so a null argument
		// throws here before any wrapper exists.
		AcmeRpcService.Imp imp = new AcmeRpcService.Imp(acmeServices, acmeChallengePreparationFactory, accountsStatusServices,
			rpcFunctionRegistrar, userManagement, httpClientDomainProxyOptionsProvider, anchorFactory);
		// The finally drops this method's own reference to imp on both the success and the
		// exception path, so afterwards only the references held through the wrapper keep imp
		// alive.
		try {
			return new AcmeRpcService(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private AcmeRpcService(AcmeRpcService.Imp imp) {
		super(SORT, imp);
	}

	/**
	 * Holds every collaborator and the request queue, and runs all handlers on the task driven by
	 * the base template; none of the handlers is reached except through runImpl's dispatch.
	 */
	static final class Imp extends AsyncHaltTaskTemplate.Imp {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			AcmeRpcService.Imp.class);

		private final RpcFunctionRegistrar fixRpcFunctionRegistrar;
		private final UserManagement fixUserManagement;
		private final HttpClientDomainProxyOptionsProvider fixHttpClientDomainProxyOptionsProvider;
		private final AcmeTableService fixAcmeServices;
		private final AcmeChallengePreparationFactory fixAcmeChallengePreparationFactory;
		private final AcmeAccountsStatusServices fixAccountsStatusServices;
		/**
		 * Shared by all six registered functions; runImpl tells the requests apart by function,
		 * and the queue is released in onReleaseImpl.
		 */
		private final RpcRequestQueue intRequestQueue = RpcRequestQueue.newInstance();
		/**
		 * Holds the probe coroutines started by processProbeAcmeService; each runImpl pass
		 * processes them after the request queue is drained.
		 */
		private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();

		private Imp(AcmeTableService acmeServices,
					AcmeChallengePreparationFactory acmeChallengePreparationFactory,
					AcmeAccountsStatusServices accountsStatusServices,
					RpcFunctionRegistrar rpcFunctionRegistrar,
					UserManagement userManagement,
					HttpClientDomainProxyOptionsProvider httpClientDomainProxyOptionsProvider,
					TraceAnchorFactory anchorFactory
		) {
			super(SORT, AcmeRpcService.class, anchorFactory);

			// The checks come before any retain, so a null argument throws before any
			// collaborator's reference count changes.
			PbArguments.checkNotNull(acmeServices, "acmeServices");
			PbArguments.checkNotNull(acmeChallengePreparationFactory, "acmeChallengePreparationFactory");
			PbArguments.checkNotNull(accountsStatusServices, "accountsStatusServices");
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(httpClientDomainProxyOptionsProvider, "httpClientDomainProxyOptionsProvider");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			// Each retain here is balanced by one cleanup in onReleaseImpl. Only four of the
			// collaborators have their trace anchored under this task's parent anchor factory; the
			// challenge preparation factory and the proxy options provider are retained without
			// that step.
			fixAcmeServices = References.retain(acmeServices);
			fixAcmeServices.completeAnchor(isTrs.parentAnchorFactory());
			fixAcmeChallengePreparationFactory = References.retain(acmeChallengePreparationFactory);
			fixAccountsStatusServices = References.retain(accountsStatusServices);
			fixAccountsStatusServices.completeAnchor(isTrs.parentAnchorFactory());
			fixRpcFunctionRegistrar = References.retain(rpcFunctionRegistrar);
			fixRpcFunctionRegistrar.completeAnchor(isTrs.parentAnchorFactory());
			fixUserManagement = References.retain(userManagement);
			fixUserManagement.completeAnchor(isTrs.parentAnchorFactory());
			fixHttpClientDomainProxyOptionsProvider = References.retain(httpClientDomainProxyOptionsProvider);
		}

		@Override
		protected void onReleasePreparationImpl() {
			isTrs.append(getClass(), "onRelease", "Release");

			// Undoes the six addFunction calls made in startImpl, so the registrar stops routing
			// to intRequestQueue before that queue is released in onReleaseImpl.
			fixRpcFunctionRegistrar.removeFunction(GET_ACME_SERVICES_OPTIONS);
			fixRpcFunctionRegistrar.removeFunction(SET_ACME_SERVICES_OPTIONS);
			fixRpcFunctionRegistrar.removeFunction(GET_ACME_ACCOUNTS_STATUS);
			fixRpcFunctionRegistrar.removeFunction(REFRESH_ACME_ORDER);
			fixRpcFunctionRegistrar.removeFunction(GET_ACME_SERVICE_STATUS);
			fixRpcFunctionRegistrar.removeFunction(PROBE_ACME_SERVICE);

			// Detaches the task from the queue so that a later request no longer alerts a task
			// that is being released.
			intRequestQueue.removeCanPollAlertable(isTask.asAlertable());

			super.onReleasePreparationImpl();
		}

		@Override
		protected void onReleaseImpl() {
			// Releases every reference retained in the constructor, plus the queue this Imp
			// created; the coroutine list is not cleaned up here.
			References.cleanup(fixAcmeServices);
			References.cleanup(fixAcmeChallengePreparationFactory);
			References.cleanup(fixAccountsStatusServices);
			References.cleanup(fixRpcFunctionRegistrar);
			References.cleanup(fixUserManagement);
			References.cleanup(fixHttpClientDomainProxyOptionsProvider);
			References.cleanup(intRequestQueue);
			super.onReleaseImpl();
		}

		@Override
		protected void startImpl() {
			// The base start runs first, and the functions are registered only after it returns.
			super.startImpl();

			// All six functions share one queue, so adding a function needs a registration here,
			// an entry in RPC_FUNCTIONS, a removal in onReleasePreparationImpl and a branch in
			// runImpl.
			fixRpcFunctionRegistrar.addFunction(GET_ACME_SERVICES_OPTIONS, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(SET_ACME_SERVICES_OPTIONS, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(GET_ACME_ACCOUNTS_STATUS, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(REFRESH_ACME_ORDER, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(GET_ACME_SERVICE_STATUS, intRequestQueue);
			fixRpcFunctionRegistrar.addFunction(PROBE_ACME_SERVICE, intRequestQueue);

			// Registered only after all functions are added, so the task is alerted for requests
			// to any of them.
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());
		}

		@Override
		protected void runImpl() {
			super.runImpl();

			// Drains every request that is currently pollable in one pass; the loop ends on the
			// first empty poll.
			while (true) {
				PbOptional<RpcRequest> request = intRequestQueue.poll();
				try {
					if (!request.isPresent()) {
						break;
					}

					// Anchors the request's trace as a child of this task before any handler
					// writes to it.
					request.get().completeAnchor(isTrs.childAnchorFactory());

					// Each handler completes the request itself, either directly or, for a probe,
					// through the coroutine it queues. A function outside the six is traced as
					// notable and answered with an internal server error.
					if (request.get().getFunction().equals(GET_ACME_SERVICES_OPTIONS)) {
						processGetAcmeServicesOptions(request.get());
					} else if (request.get().getFunction().equals(SET_ACME_SERVICES_OPTIONS)) {
						processSetAcmeServicesOptions(request.get());
					} else if (request.get().getFunction().equals(GET_ACME_ACCOUNTS_STATUS)) {
						processGetAcmeAccountsStatus(request.get());
					} else if (request.get().getFunction().equals(REFRESH_ACME_ORDER)) {
						processRefereshAcmeOrder(request.get());
					} else if (request.get().getFunction().equals(GET_ACME_SERVICE_STATUS)) {
						processGetAcmeServiceStatus(request.get());
					} else if (request.get().getFunction().equals(PROBE_ACME_SERVICE)) {
						processProbeAcmeService(request.get());
					} else {
						isTrs.setNotable();
						isTrs.appendFmt(getClass(), "run", "Unexpected request: %s",
							request.get().getFunction());
						request.get().completeWithInternalServerError();
					}
				} finally {
					// Runs on every iteration, including the empty optional that ends the loop, so
					// no polled request reference is kept across iterations.
					References.cleanup(request);
				}
			}

			// Registers the task's alertable with the queue again after draining, as startImpl
			// did, so a request arriving after this pass wakes the task.
			intRequestQueue.addCanPollAlertable(isTask.asAlertable());

			// Pending probes run on every pass. Once halting, each coroutine sets its halt
			// exception on this pass, which lets processAllAndAssertEmpty expect an empty list
			// before haltTask is called.
			if (!extHalt) {
				intPendingCoroutines.processAll();
			} else {
				intPendingCoroutines.processAllAndAssertEmpty();
				haltTask();
			}
		}

		/**
		 * Needs user-interface access and read access to both configuration and monitoring, the
		 * same as reading the options. The request is not completed here on success:
		 * ProbeAcmeServiceCoroutine completes it later, either with the probe result or from
		 * releaseImpl.
		 */
		private void processProbeAcmeService(RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			String method = "processProbeAcmeService";

			// The finally releases the looked-up user on both the denied and the permitted path
			// before any further work.
			PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			try {
				Permissions permissions = User.getPermissions(user);
				if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
					|| !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS)
					|| !permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_ACCESS)
				) {
					isTrs.setNotable();
					isTrs.appendFmt(getClass(), method,
						"User has no permission to probe ACME services. User: %s",
						User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
						"No permission to probe ACME services."));
					return;
				}
			} finally {
				References.cleanup(user);
			}

			request.sessionOrCreateSession().refresh();
			// A missing "url" value or one that does not parse as an Iri ends in a bad request,
			// and no coroutine is created.
			PbOptional<String> urlString = request.getPayload().getValue("url");
			PbOptional<Iri> url = Iri.fromString(urlString);
			if (!url.isPresent()) {
				request.completeWithBadRequest();
				return;
			}

			// The coroutine is only queued here; its first processImpl call happens in the runImpl
			// pass that follows, after the request queue is drained.
			ProbeAcmeServiceCoroutine probeCoroutine = new ProbeAcmeServiceCoroutine(request, url.get(), fixHttpClientDomainProxyOptionsProvider);
			intPendingCoroutines.add(probeCoroutine);
		}

		/**
		 * Needs the same read permissions as a probe. The handler takes one snapshot of the
		 * options table and converts each entry into its RPC form in table order; an empty table
		 * yields an empty serialized table.
		 */
		private void processGetAcmeServicesOptions(RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			String method = "processGetAcmeServicesOptions";

			PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			try {
				Permissions permissions = User.getPermissions(user);
				if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
					|| !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_ACCESS)
					|| !permissions.getMonitoringMode().includes(ReadWriteAccessPrivilege.READ_ACCESS)
				) {
					isTrs.setNotable();
					isTrs.appendFmt(getClass(), method,
						"User has no permission to get the ACME services options. User: %s",
						User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
						"No permission to get the ACME services options."));
					return;
				}
			} finally {
				References.cleanup(user);
			}

			request.sessionOrCreateSession().refresh();

			// A single getValue call, so the whole reply comes from one consistent table even if a
			// writer changes the options concurrently.
			AcmeTable acmeServicesOptions = this.fixAcmeServices.optionsProvider().getValue();

			AcmeServiceRpcOptionsTable.Builder rpcOptionsTableBuilder = AcmeServiceRpcOptionsTable.Builder.newInstance();
			for (AcmeTableEntry acmeServiceOptions : acmeServicesOptions) {
				AcmeServiceRpcOptions rpcOptions = AcmeServiceRpcOptions.fromAcmeServiceOptionsTableEntry(acmeServiceOptions);
				rpcOptionsTableBuilder.add(rpcOptions);
			}

			request.complete(
				rpcOptionsTableBuilder.build().store(PbStoreOptions.SERIALIZATION_INSTANCE)
			);
		}

		/**
		 * Needs read-write configuration access. The payload is restored as an RPC options table
		 * and applied on top of the current table, not stored as a replacement.
		 */
		private void processSetAcmeServicesOptions(RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			String method = "processSetAcmeServicesOptions";

			PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			try {
				Permissions permissions = User.getPermissions(user);
				if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
					|| !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
				) {
					isTrs.setNotable();
					isTrs.appendFmt(getClass(), method,
						"User has no permission to set the ACME services options. User: %s",
						User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
						"No permission to set the ACME services options."));
					return;
				}
			} finally {
				References.cleanup(user);
			}

			request.sessionOrCreateSession().refresh();

			AcmeServiceRpcOptionsTable newAcmeServicesRpcOptions = AcmeServiceRpcOptionsTable.restore(
				request.getPayload(), PbRestoreOptions.SERIALIZATION_INSTANCE);

			// Optimistic update: if another writer replaces the table between getValue and
			// compareAndSet, compareAndSet returns false and applyTo runs again on the newer
			// table, so that writer's change is not lost. The loop repeats for as long as such
			// races happen.
			boolean updated = false;
			do {
				AcmeTable oldValue = this.fixAcmeServices.optionsProvider().getValue();
				AcmeTable newAcmeServicesOptions = newAcmeServicesRpcOptions.applyTo(oldValue);

				updated = this.fixAcmeServices.optionsProvider().compareAndSet(oldValue, newAcmeServicesOptions);
			} while (!updated);

			request.complete();
		}

		/**
		 * Needs read-write configuration access. A missing or unparsable "serviceIdentifier" gives
		 * a bad request; otherwise the reply is whatever status table fixAccountsStatusServices
		 * returns for that identifier.
		 */
		private void processGetAcmeAccountsStatus(RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			String method = "processGetAcmeAccountStatus";

			PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			try {
				Permissions permissions = User.getPermissions(user);
				if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
					|| !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
				) {
					isTrs.setNotable();
					isTrs.appendFmt(getClass(), method,
						"User has no permission to read ACME account status. User: %s",
						User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
						"No permission to read ACME account status."));
					return;
				}
			} finally {
				References.cleanup(user);
			}

			PbOptional<PbIdentifier> serviceIdentifier = PbIdentifier.fromString(
				request.getPayload().getValue("serviceIdentifier"));
			if (!serviceIdentifier.isPresent()) {
				request.completeWithBadRequest();
				return;
			}

			AcmeAccountServiceRpcStatusTable accountsStatus = this.fixAccountsStatusServices.getAccountsStatus(serviceIdentifier.get());

			request.complete(accountsStatus.store());
		}

		/**
		 * Needs read-write configuration access and all three identifiers. It walks service, then
		 * account, then order maps, calls renew on the order it finds, and completes with an empty
		 * reply.
		 */
		private void processRefereshAcmeOrder(RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			String method = "processGetAcmeOrderStatus";

			PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			try {
				Permissions permissions = User.getPermissions(user);
				if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
					|| !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
				) {
					isTrs.setNotable();
					isTrs.appendFmt(getClass(), method,
						"User has no permission to access ACME orders. User: %s",
						User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
						"No permission to access ACME orders."));
					return;
				}
			} finally {
				References.cleanup(user);
			}

			request.sessionOrCreateSession().refresh();

			PbOptional<PbIdentifier> orderIdentifier = PbIdentifier.fromString(
				request.getPayload().getValue("orderIdentifier"));
			PbOptional<PbIdentifier> accountIdentifier = PbIdentifier.fromString(
				request.getPayload().getValue("accountIdentifier"));
			PbOptional<PbIdentifier> serviceIdentifier = PbIdentifier.fromString(
				request.getPayload().getValue("serviceIdentifier"));

			// If any one of the three identifiers is missing or fails to parse, the handler
			// rejects the request before any map is touched.
			if (!orderIdentifier.isPresent() || !accountIdentifier.isPresent()
				|| !serviceIdentifier.isPresent()
			) {
				request.completeWithBadRequest();

				isTrs.setNotable();
				// setNotable and delNotable bracket this single trace entry, so only the rejection
				// is marked notable and later entries are not.
				isTrs.appendBuffer(getClass(), method, "Invalid Request", request, false);
				isTrs.delNotable();
				return;
			}

			// Each map and lookup result is retained by its getter and released in a finally that
			// nests in reverse order. An early return at any level therefore still releases
			// everything acquired so far.
			AcmeServiceMap servicesMap = this.fixAcmeServices.getMap();
			try {
				PbOptional<AcmeService> service = servicesMap.get(serviceIdentifier.get());
				try {
					// An unknown service, account or order each gets a bad request, plus one
					// notable trace line that names the identifier that was not found.
					if (!service.isPresent()) {
						request.completeWithBadRequest();

						isTrs.setNotable();
						isTrs.append(getClass(), method,
							"Invalid Request ACME service not found: " + serviceIdentifier.get());
						isTrs.delNotable();

						return;
					}

					AcmeAccountServiceMap accountsMap = service.get().getAccounts();
					try {

						PbOptional<AcmeAccountService> accountService = accountsMap.get(accountIdentifier.get());
						try {

							if (!accountService.isPresent()) {
								request.completeWithBadRequest();

								isTrs.setNotable();
								isTrs.append(getClass(), method,
									"Invalid Request ACME account not found: " + accountIdentifier.get());
								isTrs.delNotable();

								return;
							}

							AcmeOrderServiceMap ordersMap = accountService.get().getOrders();
							try {
								PbOptional<AcmeOrderService> orderService = ordersMap.get(orderIdentifier.get());
								try {

									if (!orderService.isPresent()) {
										request.completeWithBadRequest();

										isTrs.setNotable();
										isTrs.append(getClass(), method,
											"Invalid Request ACME order not found: " + orderIdentifier.get());
										isTrs.delNotable();

										return;
									}

									orderService.get().renew();
								} finally {
									References.cleanup(orderService);
								}
							} finally {
								References.cleanup(ordersMap);
							}
						} finally {
							References.cleanup(accountService);
						}
					} finally {
						References.cleanup(accountsMap);
					}
				} finally {
					References.cleanup(service);
				}
			} finally {
				References.cleanup(servicesMap);
			}

			// Reached only after renew has run on a found order; every other path has already
			// completed the request and returned.
			request.complete();
		}

		/**
		 * Needs read-write configuration access. The reply carries the service identifier, then
		 * either directory metadata or the refresh error message, then the account status table.
		 */
		private void processGetAcmeServiceStatus(RpcRequest request) {
			PbArguments.checkNotNull(request, "request");
			String method = "processGetAcmeServiceMetaData";

			PbOptional<User> user = fixUserManagement.lookup(request.initiatingUser());
			try {
				Permissions permissions = User.getPermissions(user);
				if (!permissions.getUserInterface().includes(AccessPrivilege.ACCESS)
					|| !permissions.getConfigurationMode().includes(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
				) {
					isTrs.setNotable();
					isTrs.appendFmt(getClass(), method,
						"User has no permission to read ACME service status. User: %s",
						User.getDisplayNameTrs(user));
					request.completeWithError(AnynodefeNoPermissionRpcException.newInstance(
						"No permission to read ACME service status."));
					return;
				}
			} finally {
				References.cleanup(user);
			}

			PbOptional<PbIdentifier> serviceIdentifier = PbIdentifier.fromString(
				request.getPayload().getValue("serviceIdentifier"));

			// A missing identifier is traced and the request is completed with an empty reply
			// rather than a bad request.
			if (!serviceIdentifier.isPresent()) {
				String message = "Service identifier is missing";
				isTrs.append(getClass(), method, message);
				request.complete();
				return;
			}

			AcmeServiceStatus.Builder statusBuilder = AcmeServiceStatus.Builder.newInstance(serviceIdentifier.get());

			AcmeServiceMap acmeServicesMap = this.fixAcmeServices.getMap();
			try {
				PbOptional<AcmeService> acmeService = acmeServicesMap.get(serviceIdentifier.get());
				// For an unknown service the reply holds only the identifier: no metadata, no
				// error message and no account status.
				if (!acmeService.isPresent()) {
					request.complete(statusBuilder.store());
					return;
				}

				try {
					AcmeSessionMetaDataOrError metaDataOrError = acmeService.get()
						.getSessionState().getDirectoryRefresh().getMetaData();

					// metaDataOrError carries either metadata or an error, so exactly one of
					// setMetaData and setRefreshErrorMessage is used.
					if (metaDataOrError.isPresent()) {
						AcmeServiceMetaDataRpc metaData = AcmeServiceMetaDataRpc.fromAcmeSessionMetaData(metaDataOrError.get());
						statusBuilder.setMetaData(metaData);
					} else {
						statusBuilder.setRefreshErrorMessage(metaDataOrError.getError().getMessage());
					}
				} finally {
					References.cleanup(acmeService);
				}
			} finally {
				References.cleanup(acmeServicesMap);
			}

			AcmeAccountServiceRpcStatusTable accountsStatus = fixAccountsStatusServices.getAccountsStatus(serviceIdentifier.get());
			statusBuilder.setAccountsStatus(accountsStatus);

			request.complete(statusBuilder.store());
		}

		/**
		 * Drives one probe: it builds a throwaway AcmeService for the URL, waits for its directory
		 * refresh, and completes the retained request with metadata or an error. A 10-second timer
		 * bounds the wait.
		 */
		private final class ProbeAcmeServiceCoroutine extends PbNoExceptCoroutine<PbVoid> {
			private final RpcRequest fixRequest;
			private final AcmeService intAcmeService;
			private final Timer intTimer;

			private ProbeAcmeServiceCoroutine(RpcRequest request, Iri url,
											  HttpClientDomainProxyOptionsProvider httpClientDomainProxyOptionsProvider
			) {
				PbArguments.checkNotNull(request, "request");
				PbArguments.checkNotNull(url, "url");
				PbArguments.checkNotNull(httpClientDomainProxyOptionsProvider, "httpClientDomainProxyOptionsProvider");

				// Only the ACME URL is set; every other service option keeps the builder's
				// default.
				AcmeServiceOptions options = AcmeServiceOptions.Builder.newInstance()
					.setAcmeUrl(url)
					.build();

				// Retained because the request has to outlive processProbeAcmeService's call;
				// releaseImpl drops this reference.
				fixRequest = References.retain(request);

				// The finally blocks drop this constructor's references to the options provider
				// and the no-op log guard, whether or not building the service throws.
				ProbeAcmeServiceOptionsProvider optionsProvider = new ProbeAcmeServiceOptionsProvider(options);
				try {
					AcmeServiceLogGuard logGuard = AcmeServiceNoOpLogGuard.newInstance();

					try {
						intAcmeService = AcmeService.newInstance(
							fixAcmeChallengePreparationFactory,
							optionsProvider,
							httpClientDomainProxyOptionsProvider,
							logGuard,
							isTrs.parentAnchorFactory());
					} finally {
						References.cleanup(logGuard);
					}
				} finally {
					References.cleanup(optionsProvider);
				}

				// Session state updates signal the task so that runImpl processes this coroutine
				// again, and the timer starts the 10-second limit on waiting.
				intAcmeService.addSessionStateUpdatedSignalable(isTask.asSignalable());
				intTimer = isTask.newTimer();
				intTimer.schedule(10, TimeUnit.SECONDS);
			}

			@Override
			protected void processImpl() {
				// Halting takes priority over any result; the request is left to releaseImpl,
				// which answers it with the unreachable error.
				if (extHalt) {
					setHaltException();
					return;
				}

				// An unscheduled timer is taken as the 10-second limit having passed. The result
				// is set without completing the request, so releaseImpl answers it with the
				// unreachable error.
				if (!intTimer.isScheduled()) {
					setResult(PbVoid.getInstance());
					return;
				}

				AcmeSessionMetaDataOrError metaDataOrError = intAcmeService.getSessionState()
					.getDirectoryRefresh().getMetaData();
				isTrs.appendBuffer(getClass(), "processImpl", "Probing ACME service state changed",
					metaDataOrError.store(PbStoreOptions.TRACING_INSTANCE), false);

				// ValueUnknownException means no refresh outcome exists yet, so the coroutine
				// subscribes again and stays pending without a result. Any other error is sent
				// back to the caller inside a probe result.
				if (!metaDataOrError.isPresent()) {
					PbException error = metaDataOrError.getError();
					if(error instanceof ValueUnknownException) {
						// Initial state, wait for value changed notification
						intAcmeService.addSessionStateUpdatedSignalable(isTask.asSignalable());

						if (extHalt) {
							setHaltException();
						}

						return;
					}

					ProbeAcmeServiceResult.Builder probeResultBuilder = ProbeAcmeServiceResult.Builder.newInstance();
					probeResultBuilder.setError(error);
					fixRequest.complete(probeResultBuilder.store());
					setResult(PbVoid.getInstance());
					return;
				}

				ProbeAcmeServiceResult.Builder probeResultBuilder  = ProbeAcmeServiceResult.Builder.newInstance();

				// The URL is echoed back only when the options hold a non-default, present value,
				// and is read back from the service's own options provider.
				PbDefaultable<PbOptional<Iri>> acmeUrl = intAcmeService.optionsProvider().getValue().getAcmeUrl();
				if (!acmeUrl.isDefault() && acmeUrl.get().isPresent()) {
					probeResultBuilder.setAcmeUrl(acmeUrl.get().get());
				}
				probeResultBuilder.setMetaData(AcmeServiceMetaDataRpc.fromAcmeSessionMetaData(metaDataOrError.get()));

				fixRequest.complete(probeResultBuilder.store());
				setResult(PbVoid.getInstance());
			}

			@Override
			protected boolean releaseImpl() {
				if (!fixRequest.isCompleted()){
					ProbeAcmeServiceResult.Builder probeResultBuilder  = ProbeAcmeServiceResult.Builder.newInstance();
					probeResultBuilder.setError(
						PbException.newInstance("Can't reach the ACME server. Maybe thats a firewall issue."));
					fixRequest.complete(probeResultBuilder.store());
				}

				References.cleanup(fixRequest);
				References.cleanup(intAcmeService);
				References.cleanup(intTimer);
				return super.releaseImpl();
			}
		}

		/**
		 * Keeps the probe's service options in memory under isMonitor; compareAndSet replaces them
		 * only when the current value equals expectedValue. setValue and the signalable methods do
		 * nothing, so no update is ever signalled.
		 */
		private final class ProbeAcmeServiceOptionsProvider extends BaseReferenceCountedObject
			implements AcmeServiceOptionsProvider {

			private final TraceStream isTrs = Trace.newStream(ProbeAcmeServiceOptionsProvider.class);
			private AcmeServiceOptions options;

			protected ProbeAcmeServiceOptionsProvider(AcmeServiceOptions options) {
				super(ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ProbeAcmeServiceOptionsProvider.class));
				this.options = options;
			}

			@Override
			public final void completeAnchor(TraceAnchorFactory anchor) {
				PbArguments.checkNotNull(anchor, "anchor");

				synchronized (isMonitor) {
					checkReleased();
					anchor.createAndComplete(isTrs);
				}
			}

			/**
			 * Each call returns a new provider holding the given options; nothing here keeps a
			 * reference to it.
			 */
			@Override
			public AcmeAccountServiceOptionsProvider newAccountProvider(AcmeAccountServiceOptions options) {
				return new ProbeAcmeServiceAccountServiceOptionsProvider(options);
			}

			@Override
			public boolean compareAndSet(AcmeServiceOptions expectedValue, AcmeServiceOptions value) {
				PbArguments.checkNotNull(expectedValue, "expectedValue");
				PbArguments.checkNotNull(value, "value");

				synchronized (isMonitor) {
					checkReleased();
					if (options.equals(expectedValue)) {
						options = value;
						return true;
					}
					return false;
				}
			}

			@Override
			public AcmeServiceOptions getValue() {
				synchronized (isMonitor) {
					checkReleased();
					return options;
				}
			}

			@Override
			public void setValue(OptionsProvider.NewValueCallback<AcmeServiceOptions> newValueCallback) {}

			@Override
			public void addValueUpdatedSignalable(Signalable signalable) {}

			@Override
			public void removeValueUpdatedSignalable(Signalable signalable) {}

			@Override
			protected void onRelease() {
				References.cleanup(isTrs);
				super.onRelease();
			}
		}

		/**
		 * Account options for the probe service: getValue returns the constructor's options, and
		 * compareAndSet reports success without storing the new value.
		 */
		private final class ProbeAcmeServiceAccountServiceOptionsProvider extends BaseReferenceCountedObject
			implements AcmeAccountServiceOptionsProvider {

			private final TraceStream isTrs = Trace.newStream(ProbeAcmeServiceAccountServiceOptionsProvider.class);
			private AcmeAccountServiceOptions options;

			protected ProbeAcmeServiceAccountServiceOptionsProvider(AcmeAccountServiceOptions options) {
				super(ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ProbeAcmeServiceAccountServiceOptionsProvider.class));
				this.options = options;
			}

			@Override
			public final void completeAnchor(TraceAnchorFactory anchor) {
				PbArguments.checkNotNull(anchor, "anchor");

				synchronized (isMonitor) {
					checkReleased();
					anchor.createAndComplete(isTrs);
				}
			}

			@Override
			public boolean compareAndSet(AcmeAccountServiceOptions expectedValue, AcmeAccountServiceOptions value) {
				return true;
			}

			@Override
			public AcmeAccountServiceOptions getValue() {
				synchronized (isMonitor) {
					checkReleased();
					return options;
				}
			}

			@Override
			public void setValue(OptionsProvider.NewValueCallback<AcmeAccountServiceOptions> newValueCallback) {}

			@Override
			public void addValueUpdatedSignalable(Signalable signalable) {}

			@Override
			public void removeValueUpdatedSignalable(Signalable signalable) {}

			@Override
			public AcmeOrderServiceOptionsProvider newOrderProvider(AcmeOrderServiceOptions options) {
				return new ProbeAcmeServiceOrderServiceOptionsProvider(options);
			}

			@Override
			protected void onRelease() {
				References.cleanup(isTrs);
				super.onRelease();
			}
		}

		/**
		 * Order options for the probe service, following the same pattern as the account provider:
		 * compareAndSet returns true without changing the stored options, and setValue does
		 * nothing.
		 */
		private final class ProbeAcmeServiceOrderServiceOptionsProvider extends BaseReferenceCountedObject
			implements AcmeOrderServiceOptionsProvider {

			private final TraceStream isTrs = Trace.newStream(ProbeAcmeServiceAccountServiceOptionsProvider.class);
			private AcmeOrderServiceOptions options;

			protected ProbeAcmeServiceOrderServiceOptionsProvider(AcmeOrderServiceOptions options) {
				super(ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ProbeAcmeServiceOrderServiceOptionsProvider.class));
				this.options = options;
			}

			@Override
			public final void completeAnchor(TraceAnchorFactory anchor) {
				PbArguments.checkNotNull(anchor, "anchor");

				synchronized (isMonitor) {
					checkReleased();
					anchor.createAndComplete(isTrs);
				}
			}

			@Override
			public boolean compareAndSet(AcmeOrderServiceOptions expectedValue, AcmeOrderServiceOptions value) {
				return true;
			}

			@Override
			public AcmeOrderServiceOptions getValue() {
				synchronized (isMonitor) {
					checkReleased();
					return options;
				}
			}

			@Override
			public void setValue(OptionsProvider.NewValueCallback<AcmeOrderServiceOptions> newValueCallback) {}

			@Override
			public void addValueUpdatedSignalable(Signalable signalable) {}

			@Override
			public void removeValueUpdatedSignalable(Signalable signalable) {}

			@Override
			protected void onRelease() {
				References.cleanup(isTrs);
				super.onRelease();
			}
		}
	}
}
