/*
 * Runs a task that answers RPC requests for the certificate issuance display table and announces
 * when that table changes. Each run rereads the permissions and, only when they grant
 * user-interface access, reads the current table from the display table service. It caches the
 * result and sends an update event when it differs from the cached value. It then drains the
 * request queue, answering the table get function and completing any other function as unknown.
 * The public class only wraps the Imp, which holds all state and dependencies.
 */
package de.galberex.anfe.rpc_server_client.acme;

import com.google.common.collect.ImmutableMap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.RpcPermissionsUtils;
import de.galberex.anfe.rpc.RpcRequestCompletedException;
import de.galberex.anfe.rpc.RpcResponseUtils;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceDisplayTable;
import de.galberex.crypt.certificate_issuance.CertificateIssuanceDisplayTableService;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.RpcFunction;
import de.galberex.rpc.server.RpcFunctionRegistrar;
import de.galberex.rpc.server.RpcRequest;
import de.galberex.rpc.server.RpcRequestQueue;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.HashMap;

public final class AcmeStatusRpcService extends AsyncHaltTaskTemplate {

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {

		private final RpcFunctionRegistrar registrar;
		private final UserDataUpdatedSignaler permissionsService;
		private final UserManagement userManagement;
		private final CertificateIssuanceDisplayTableService displayTableService;
		private final RpcRequestQueue requestQueue;
		/**
		 * Empty while the permissions lack access. It is compared with each run's reading to
		 * decide whether the trace property and the update event are due.
		 */
		private PbOptional<CertificateIssuanceDisplayTable> displayTable;
		private PendingNoExceptCoroutineList pendingCoroutines;

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
				.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * Retains each dependency and attaches it to this task's parent trace anchor. It also
		 * registers the get function so that its requests land in requestQueue. onReleaseImpl
		 * undoes each of these steps.
		 */
		private Imp(final RpcFunctionRegistrar rpcFunctionRegistrar,
				final UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
				final UserManagement userManagement,
				final CertificateIssuanceDisplayTableService certificateIssuanceDisplayTableService,
				final TraceAnchorFactory anchorFactory) {
			super(SORT, AcmeStatusRpcService.class, anchorFactory);
			PbArguments.checkNotNull(rpcFunctionRegistrar, "rpcFunctionRegistrar");
			PbArguments.checkNotNull(userManagement, "userManagement");
			PbArguments.checkNotNull(certificateIssuanceDisplayTableService,
					"certificateIssuanceDisplayTableService");
			this.displayTable = PbOptional.empty();
			this.requestQueue = RpcRequestQueue.newInstance();
			this.pendingCoroutines = PendingNoExceptCoroutineList.newInstance();
			this.registrar = References.retain(rpcFunctionRegistrar);
			this.registrar.completeAnchor(isTrs.parentAnchorFactory());
			this.registrar.addFunction(CERTIFICATE_ISSUANCE_DISPLAY_TABLE_GET_FUNCTION,
					this.requestQueue);
			this.permissionsService = References
					.retain(rpcServerClientUserPermissionsService);
			this.permissionsService.completeAnchor(isTrs.parentAnchorFactory());
			this.userManagement = References.retain(userManagement);
			this.userManagement.completeAnchor(isTrs.parentAnchorFactory());
			this.displayTableService = References
					.retain(certificateIssuanceDisplayTableService);
			this.displayTableService.completeAnchor(isTrs.parentAnchorFactory());
		}

		@Override
		protected void startImpl() {
			this.isTask.schedule();
		}

		@Override
		protected void runImpl() {
			final String trsMethod = "runImpl";
			// Halt.
			if (this.extHalt) {
				if (!this.pendingCoroutines.processAll()) {
					return;
				}
				haltTask();
				return;
			}
			// Issuance display table.
			PbOptional<CertificateIssuanceDisplayTable> table = PbOptional.empty();
			// Permissions.
			this.permissionsService.addPermissionsUpdatedSignalable(this.isTask.asSignalable());
			final Permissions permissions = this.permissionsService.getPermissions();
			// Without the minimum permissions the table stays empty and the table service
			// subscription is not added. Losing access therefore turns a present cached table into
			// empty.
			if (permissions.includes(CERTIFICATE_ISSUANCE_DISPLAY_TABLE_GET_MINIMUM_PERMISSIONS)) {
				// Issuance display tableService.
				this.displayTableService.addTableUpdatedSignalable(this.isTask.asSignalable());
				table = PbOptional.of(this.displayTableService.getTable());
			}
			// PbOptional equality decides whether anything changed. For example, going from a
			// present table to empty removes the trace property and still sends the event.
			if (!table.equals(this.displayTable)) {
				this.displayTable = table;
				if (this.displayTable.isPresent()) {
					this.isTrs.setProperty("table", this.displayTable.get());
				} else {
					this.isTrs.delProperty("table");
				}
				this.permissionsService.session()
						.send(CERTIFICATE_ISSUANCE_DISPLAY_TABLE_UPDATED_EVENT);
			}
			// Drains every queued request. The finally block cleans up each polled optional,
			// including the empty one that ends the loop.
			while (true) {
				final PbOptional<RpcRequest> request = this.requestQueue.poll();
				try {
					if (!request.isPresent()) {
						break;
					}
					request.get().completeAnchor(this.isTrs.childAnchorFactory());
					if (request.get().getFunction()
							.equals(CERTIFICATE_ISSUANCE_DISPLAY_TABLE_GET_FUNCTION)) {
						processDisplayTableGet(request.get());
					} else {
						RpcResponseUtils.completeWithUnknownFunction(request.get(), this.isTrs,
								getClass(), trsMethod);
					}
				} finally {
					References.cleanup(request);
				}
			}
			// Re-arms the queue alert only after draining, so requests that arrive later run the
			// task again.
			this.requestQueue.addCanPollAlertable(this.isTask.asAlertable());
			// Process pending coroutines.
			this.pendingCoroutines.processAll();
		}

		/**
		 * Removes the subscriptions, the registered function and the queued requests before
		 * cleaning up the retained references, then lets the base class finish the release.
		 */
		@Override
		protected void onReleaseImpl() {
			this.permissionsService.removePermissionsUpdatedSignalable(this.isTask.asSignalable());
			this.displayTableService.removeTableUpdatedSignalable(this.isTask.asSignalable());
			this.registrar.removeFunction(CERTIFICATE_ISSUANCE_DISPLAY_TABLE_GET_FUNCTION);
			this.requestQueue.removeCanPollAlertable(this.isTask.asAlertable());
			this.requestQueue.clear();
			References.cleanup(this.registrar);
			References.cleanup(this.permissionsService);
			References.cleanup(this.userManagement);
			References.cleanup(this.displayTableService);
			References.cleanup(this.requestQueue);
			super.onReleaseImpl();
		}

		/**
		 * Checks the caller's permissions first. When checkPermissions throws
		 * RpcRequestCompletedException, this method returns without completing the request itself.
		 */
		private void processDisplayTableGet(final RpcRequest request) {
			final String trsMethod = "processGetAnynodeHotStandbyStatus";
			PbArguments.checkNotNull(request, "request");
			try {
				RpcPermissionsUtils.checkPermissions(request, this.isTrs, getClass(), trsMethod,
						this.userManagement,
						CERTIFICATE_ISSUANCE_DISPLAY_TABLE_GET_MINIMUM_PERMISSIONS,
						"get the certificate issuance display table");
			} catch (final RpcRequestCompletedException e) {
				return;
			}
			// Answers with the cached table, serialized under the key "table", or completes with
			// no result while the cache is empty.
			if (this.displayTable.isPresent()) {
				final PbStore.Builder result = PbStore.Builder.newInstance();
				result.setStore("table", this.displayTable.get()
						.store(PbStoreOptions.SERIALIZATION_INSTANCE));
				request.complete(result.build());
			} else {
				request.complete();
			}
		}

	}

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(AnynodefeModule.INSTANCE, AcmeStatusRpcService.class);
	private static final RpcFunction CERTIFICATE_ISSUANCE_DISPLAY_TABLE_GET_FUNCTION = RpcFunction
			.newInstance("ANYNODEFE_CERTIFICATE_ISSUANCE_DISPLAY_TABLE_GET");
	/**
	 * Only user-interface ACCESS is required, both for runImpl to read the table and for a caller
	 * to use the get function.
	 */
	private static final Permissions CERTIFICATE_ISSUANCE_DISPLAY_TABLE_GET_MINIMUM_PERMISSIONS = Permissions.Builder
			.newInstance().setUserInterface(AccessPrivilege.ACCESS).build();
	private static final RpcEventName CERTIFICATE_ISSUANCE_DISPLAY_TABLE_UPDATED_EVENT = RpcEventName
			.newInstance("ANYNODEFE_CERTIFICATE_ISSUANCE_DISPLAY_TABLE_UPDATED");
	/**
	 * Lists the one function this service serves, paired with the default duration value.
	 */
	public static final ImmutableMap<RpcFunction, PbDefaultable<PbDuration>> RPC_FUNCTIONS;

	static {
		final HashMap<RpcFunction, PbDefaultable<PbDuration>> rpcFunctionsBuilder = new HashMap<>();
		rpcFunctionsBuilder.put(CERTIFICATE_ISSUANCE_DISPLAY_TABLE_GET_FUNCTION,
				PbDefaultable.getDefault());
		RPC_FUNCTIONS = ImmutableMap.copyOf(rpcFunctionsBuilder);
	}

	/**
	 * The finally block cleans up the local imp reference whether constructing the service
	 * succeeds or throws.
	 */
	public static AcmeStatusRpcService newInstance(final RpcFunctionRegistrar rpcFunctionRegistrar,
			final UserDataUpdatedSignaler rpcServerClientUserPermissionsService,
			final UserManagement userManagement,
			final CertificateIssuanceDisplayTableService certificateIssuanceDisplayTableService,
			final TraceAnchorFactory anchorFactory) {
		final Imp imp = new Imp(rpcFunctionRegistrar, rpcServerClientUserPermissionsService,
				userManagement, certificateIssuanceDisplayTableService, anchorFactory);
		try {
			return new AcmeStatusRpcService(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private AcmeStatusRpcService(final Imp imp) {
		super(SORT, imp);
	}

	private Imp imp() {
		return (Imp) imp;
	}

}
