/*
 * Sends the IPC access data of an AnynodeadLiveTraceAccessDataService to a client session as RPC
 * events named ANYNODEFE_ANYNODEAD_LIVE_TRACE_AVAILABLE_UPDATED, using the backend data
 * synchronization template. The template drives the private Imp. Imp hooks the template task's
 * signalable onto the access data service so that updates wake the task, and it supplies the
 * current value through getDataImpl. It also turns a value into a store for tracing and decides
 * from a user's permissions whether events may be sent. Imp retains the access data service and
 * releases that reference before handing over to the template's own release.
 */
package de.galberex.anfe.anynodead_live_trace;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.rpc_data_synchronization.RpcBackendDataSychronizationEventServiceTemplate;
import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.ipc.access.IpcAccessData;

public final class AnynodeadLiveTraceRpcEventService
		extends RpcBackendDataSychronizationEventServiceTemplate<IpcAccessData> {

	// Publics

	public final static ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(
					AnynodefeModule.INSTANCE,
					AnynodeadLiveTraceRpcEventService.class);

	/**
	 * The finally block drops the reference taken by new Imp, whether the constructor returns or
	 * throws. After that, any hold the outer object keeps on Imp is the only one left.
	 */
	public final static AnynodeadLiveTraceRpcEventService newInstance(
			RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler signaler,
			BackendSelectionService backendSelectionService,
			AnynodeadLiveTraceAccessDataService anynodeadLiveTraceAccessDataService,
			TraceAnchorFactory anchorFactory) {
		Imp imp =
				new Imp(
						eventTransferSession,
						signaler,
						backendSelectionService,
						anynodeadLiveTraceAccessDataService,
						anchorFactory);
		try {
			return new AnynodeadLiveTraceRpcEventService(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private AnynodeadLiveTraceRpcEventService(Imp imp) {
		super(
				SORT,
				imp);
	}

	// Imp

	// Privates

	private final static class Imp
			extends RpcBackendDataSychronizationEventServiceTemplate.Imp<IpcAccessData> {

		// Publics

		public final static ReferenceCountedObjectSort SORT =
				ReferenceCountedObjectSort.newInstance(
						AnynodefeModule.INSTANCE,
						Imp.class);

		// Privates

		private final static RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_ANYNODEAD_LIVE_TRACE_AVAILABLE_UPDATED");

		/**
		 * Retained in the constructor and released in onReleaseImpl. The same access data service
		 * may also be shared with other users, such as the RPC service.
		 */
		private final AnynodeadLiveTraceAccessDataService fixAnynodeadLiveTraceAccessDataService;

		public Imp(
				RpcServerClientSession eventTransferSession,
				UserDataUpdatedSignaler signaler,
				BackendSelectionService backendSelectionService,
				AnynodeadLiveTraceAccessDataService anynodeadLiveTraceAccessDataService,
				TraceAnchorFactory anchorFactory) {
			super(SORT,
					AnynodeadLiveTraceRpcEventService.class,
					UPDATED_EVENT,
					eventTransferSession,
					signaler,
					backendSelectionService,
					anchorFactory);
			PbArguments.checkNotNull(
					anynodeadLiveTraceAccessDataService,
					"anynodeadLiveTraceAccessDataService");
			// The null check runs before retain, so a null argument fails before any reference is
			// taken.
			fixAnynodeadLiveTraceAccessDataService = References.<AnynodeadLiveTraceAccessDataService> retain(anynodeadLiveTraceAccessDataService);
		}

		@Override
		public final void addBackendDataUpdatedSignalableImpl() {
			// The task's signalable is registered so that every access-data update triggers the
			// template task, which then reads getDataImpl again. The remove hook below must pass
			// the same signalable.
			fixAnynodeadLiveTraceAccessDataService.addValueUpdatedSignalable(isTask.asSignalable());
		}

		@Override
		public final void removeBackendDataUpdatedSignalableImpl() {
			fixAnynodeadLiveTraceAccessDataService.removeValueUpdatedSignalable(isTask.asSignalable());
		}

		@Override
		public final PbOptional<IpcAccessData> getDataImpl() {
			return fixAnynodeadLiveTraceAccessDataService.getValue();
		}

		@Override
		public final boolean isToTraceStoreSupportedImpl() {
			// Returning true makes toTraceStoreImpl below take part in tracing.
			return true;
		}

		@Override
		public final PbStore toTraceStoreImpl(IpcAccessData value) {
			PbArguments.checkNotNull(
					value,
					"value");
			return value.store();
		}

		@Override
		public final boolean isSendingEventsAllowedImpl(Permissions permissions) {
			PbArguments.checkNotNull(
					permissions,
					"permissions");
			// Events are allowed only with ACCESS on both the user interface and tracing. For
			// example, tracing ACCESS without user-interface ACCESS gives false. The RPC service
			// applies the same pair of checks.
			return permissions.getUserInterface().includes(AccessPrivilege.ACCESS) &&
					permissions.getTracing().includes(AccessPrivilege.ACCESS);
		}

		@Override
		protected final void onReleaseImpl() {
			// This class drops its own reference first, and then the template releases the rest.
			References.cleanup(fixAnynodeadLiveTraceAccessDataService);
			super.onReleaseImpl();
		}

	}

}
