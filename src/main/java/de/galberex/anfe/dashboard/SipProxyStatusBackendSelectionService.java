/*
 * Exposes the MonitorRequestRouterStatusList of the backend the data service follows, and notifies
 * registered signalables when that list changes. The constructor builds a BackendDataService with
 * an inner adapter. The adapter reads getSipProxyStatuses from a given backend's anynodemon
 * interface and adds or removes change signalables there. Each public method takes the monitor,
 * checks release state and delegates to the data service, which this object releases when it is
 * released.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.status.MonitorRequestRouterStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

/**
 * SIP proxy status service synchronized from the selected backend.
 */
public final class SipProxyStatusBackendSelectionService extends BaseReferenceCountedObject {

	/**
	 * Sort identifying this reference-counted type; it is handed to the base class in the
	 * constructor.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, SipProxyStatusBackendSelectionService.class);

	/** {@link BackendDataService} providing the status data of the selected backend. */
	private final BackendDataService<MonitorRequestRouterStatusList> fixDataService;

	public static SipProxyStatusBackendSelectionService newInstance(final BackendsService backendsService,
			final BackendSelectionService backendSelectionService) {
		// An empty optional means no trace anchor factory is given at creation; completeAnchor can
		// pass one on afterwards.
		return newInstance(backendsService, backendSelectionService, PbOptional.empty());
	}

	public static SipProxyStatusBackendSelectionService newInstance(final BackendsService backendsService,
			final BackendSelectionService backendSelectionService, final TraceAnchorFactory anchorFactory) {
		return newInstance(backendsService, backendSelectionService, PbOptional.of(anchorFactory));
	}

	public static SipProxyStatusBackendSelectionService newInstance(final BackendsService backendsService,
			final BackendSelectionService backendSelectionService, final PbOptional<TraceAnchorFactory> anchorFactory) {
		return new SipProxyStatusBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
	}

	private SipProxyStatusBackendSelectionService(final BackendsService backendsService,
			final BackendSelectionService backendSelectionService, final PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		// The adapter keeps no state and is not reference counted; it acts only on the backend the
		// data service passes in.
		this.fixDataService = BackendDataService.newInstance(SipProxyStatusBackendSelectionService.class, new AdapterImpl(), backendsService,
				backendSelectionService, anchorFactory);
	}

	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		// Null is rejected before the lock is taken, so a bad argument fails even on a released
		// object.
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		synchronized (isMonitor) {
			checkReleased();
			this.fixDataService.completeAnchor(anchorFactory);
		}
	}

	/**
	 * Hands back the data service's current optional unchanged; callers must handle the empty
	 * case.
	 */
	public PbOptional<MonitorRequestRouterStatusList> getValue() {
		synchronized (isMonitor) {
			checkReleased();
			return this.fixDataService.getValue();
		}
	}

	/**
	 * The signalable is kept by the data service; the adapter's add and remove methods do the
	 * subscription on the backend itself.
	 */
	public void addValueUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			this.fixDataService.addValueUpdatedSignalable(signalable);
		}
	}

	public void removeValueUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			this.fixDataService.removeValueUpdatedSignalable(signalable);
		}
	}

	@Override
	protected void onRelease() {
		// Drops this object's reference to the data service, its only reference-counted member.
		References.cleanup(this.fixDataService);
	}

	private final class AdapterImpl implements BackendDataService.Adapter<MonitorRequestRouterStatusList> {

		@Override
		public void addDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
			// Each adapter method rejects a null backend before using its anynodemon interface.
			PbArguments.checkNotNull(backend, "backend");
			backend.anynodemonBackend().addSipProxyStatusesChangedSignalable(signalable);
		}

		@Override
		public void removeDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
			PbArguments.checkNotNull(backend, "backend");
			backend.anynodemonBackend().removeSipProxyStatusesChangedSignalable(signalable);
		}

		@Override
		public PbOptional<MonitorRequestRouterStatusList> getData(final Backend<?, ?> backend) {
			PbArguments.checkNotNull(backend, "backend");
			return backend.anynodemonBackend().getSipProxyStatuses();
		}

	}

}
