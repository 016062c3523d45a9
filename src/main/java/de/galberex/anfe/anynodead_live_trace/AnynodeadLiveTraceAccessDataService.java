/*
 * Publishes whether IPC access data for the anynodead live trace is present, by wrapping an
 * IpcServerAddressCheckLiveTraceAccessDataUsingService that is built for an event transfer session
 * and a backend selection service. The public methods take isMonitor, call checkReleased, and then
 * pass reads and signalable registrations to that wrapped service. The inner adapter tells the
 * wrapped service where things come from on any backend it is given. IPC access data comes from
 * the backend's anynodead session establisher, and the IPC server address comes from its anynodead
 * backend. Releasing cleans up the wrapped service.
 */
package de.galberex.anfe.anynodead_live_trace;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.live_trace.IpcServerAddressCheckLiveTraceAccessDataUsingService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.ipc.access.IpcAccessData;

public final class AnynodeadLiveTraceAccessDataService
		extends BaseReferenceCountedObject {

	// Publics

	public final static ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(
					AnynodefeModule.INSTANCE,
					AnynodeadLiveTraceAccessDataService.class);

	/**
	 * The three arguments go unchanged through the private constructor into the wrapped service.
	 */
	public final static AnynodeadLiveTraceAccessDataService newInstance(
			RpcServerClientSession eventTransferSession,
			BackendSelectionService backendSelectionService,
			TraceAnchorFactory anchorFactory) {
		return new AnynodeadLiveTraceAccessDataService(
				eventTransferSession,
				backendSelectionService,
				anchorFactory);
	}

	public final void completeAnchor(TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(
				anchorFactory,
				"anchorFactory");
		// The same pattern of taking the monitor, checking release and then delegating repeats in
		// the three methods below.
		synchronized (isMonitor) {
			checkReleased();
			fixAccessDataService.completeAnchor(anchorFactory);
		}
	}

	/**
	 * The wrapped service produces this value by asking AdapterImpl.getIpcAccessData of a backend.
	 * An empty optional means no access data is present at the moment.
	 */
	public final PbOptional<IpcAccessData> getValue() {
		synchronized (isMonitor) {
			checkReleased();
			return fixAccessDataService.getValue();
		}
	}

	/**
	 * The wrapped service holds the signalable and signals it when the value updates. To
	 * unregister it, pass the same instance to removeValueUpdatedSignalable.
	 */
	public final void addValueUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			fixAccessDataService.addValueUpdatedSignalable(signalable);
		}
	}

	public final void removeValueUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			fixAccessDataService.removeValueUpdatedSignalable(signalable);
		}
	}

	// Privates

	private final IpcServerAddressCheckLiveTraceAccessDataUsingService fixAccessDataService;

	private AnynodeadLiveTraceAccessDataService(
			RpcServerClientSession eventTransferSession,
			BackendSelectionService backendSelectionService,
			TraceAnchorFactory anchorFactory) {
		super(SORT);
		// The adapter is an inner instance that keeps no state of its own. It reaches a backend
		// only through the argument each call passes in.
		fixAccessDataService =
				IpcServerAddressCheckLiveTraceAccessDataUsingService.newInstance(
						AnynodeadLiveTraceAccessDataService.class,
						new AdapterImpl(),
						eventTransferSession,
						backendSelectionService,
						anchorFactory);
	}

	@Override
	protected final void onRelease() {
		// Cleaning up the wrapped service is the only release work, because the adapter retains
		// nothing.
		References.cleanup(fixAccessDataService);
	}

	/**
	 * Maps the generic access-data hooks and server-address hooks onto one backend. Every method
	 * rejects a null backend before touching it.
	 */
	private final class AdapterImpl
			implements IpcServerAddressCheckLiveTraceAccessDataUsingService.Adapter {

		@Override
		public final PbOptional<IpcAccessData> getIpcAccessData(Backend<?, ?> backend) {
			PbArguments.checkNotNull(
					backend,
					"backend");
			return backend.anynodeadSessionEstablisher().getIpcAccessData();
		}

		@Override
		public final void addIpcAccessDataUpdatedSignalable(
				Backend<?, ?> backend,
				Signalable signalable) {
			PbArguments.checkNotNull(
					backend,
					"backend");
			backend.anynodeadSessionEstablisher().addIpcAccessDataUpdatedSignalable(signalable);
		}

		@Override
		public final void removeIpcAccessDataUpdatedSignalable(
				Backend<?, ?> backend,
				Signalable signalable) {
			PbArguments.checkNotNull(
					backend,
					"backend");
			backend.anynodeadSessionEstablisher().removeIpcAccessDataUpdatedSignalable(signalable);
		}

		@Override
		public final PbOptional<InAddress> getIpcServerAddress(Backend<?, ?> backend) {
			PbArguments.checkNotNull(
					backend,
					"backend");
			// The IPC server address that the wrapped service checks is the anynodead backend's
			// remote address.
			return backend.anynodeadBackend().getRemoteAddress();
		}

		@Override
		public final void addIpcServerAddressUpdatedSignalable(
				Backend<?, ?> backend,
				Signalable signalable) {
			PbArguments.checkNotNull(
					backend,
					"backend");
			backend.anynodeadBackend().addRemoteAddressUpdatedSignalable(signalable);
		}

		@Override
		public final void removeIpcServerAddressUpdatedSignalable(
				Backend<?, ?> backend,
				Signalable signalable) {
			PbArguments.checkNotNull(
					backend,
					"backend");
			backend.anynodeadBackend().removeRemoteAddressUpdatedSignalable(signalable);
		}

	}

}
