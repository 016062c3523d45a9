/*
 * Exposes the SystemStatus of whichever backend the data service is following, and notifies
 * registered signalables when that status changes. The constructor builds a BackendDataService
 * from the backends service, the selection service and an inner adapter. The adapter tells the
 * data service how to read the status from a given backend's anynodemon interface and how to
 * subscribe and unsubscribe change signalables there. Each public method locks the monitor, checks
 * release state and delegates to the data service, which this object releases when it is released.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anynodemon.status.SystemStatus;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.TraceAnchorFactory;

/**
 * System status service synchronized from the selected backend.
 */
public final class SystemStatusBackendSelectionService extends PbRcBaseObject {

	/**
	 * Sort identifying this reference-counted type; it is handed to the PbRc base class in the
	 * constructor.
	 */
	public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE, SystemStatusBackendSelectionService.class);

	/** {@link BackendDataService} providing the status data of the selected backend. */
	private final BackendDataService<SystemStatus> fixDataService;

	public static SystemStatusBackendSelectionService newInstance(final BackendsService backendsService,
			final BackendSelectionService backendSelectionService) {
		// Passes an empty optional, so no trace anchor factory is given at creation.
		return newInstance(backendsService, backendSelectionService, PbOptional.empty());
	}

	public static SystemStatusBackendSelectionService newInstance(final BackendsService backendsService,
			final BackendSelectionService backendSelectionService, final TraceAnchorFactory anchorFactory) {
		return newInstance(backendsService, backendSelectionService, PbOptional.of(anchorFactory));
	}

	public static SystemStatusBackendSelectionService newInstance(final BackendsService backendsService,
			final BackendSelectionService backendSelectionService, final PbOptional<TraceAnchorFactory> anchorFactory) {
		return new SystemStatusBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
	}

	private SystemStatusBackendSelectionService(final BackendsService backendsService,
			final BackendSelectionService backendSelectionService, final PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		// The adapter keeps no state and is not reference counted; it acts only on the backend
		// each call passes in, while both services go straight to the data service.
		this.fixDataService = BackendDataService.newInstance(SystemStatusBackendSelectionService.class, new AdapterImpl(), backendsService,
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
	 * Returns the data service's current optional as it is; callers must handle the empty case.
	 */
	public PbOptional<SystemStatus> getValue() {
		synchronized (isMonitor) {
			checkReleased();
			return this.fixDataService.getValue();
		}
	}

	/**
	 * The signalable is kept by the data service; the adapter's add and remove methods do the
	 * subscription on the backend itself.
	 */
	public void addValueUpdatedSignalable(final PbSignalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			this.fixDataService.addValueUpdatedSignalable(signalable);
		}
	}

	public void removeValueUpdatedSignalable(final PbSignalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			this.fixDataService.removeValueUpdatedSignalable(signalable);
		}
	}

	@Override
	protected void onRelease() {
		// Drops this object's reference to the data service, its only reference-counted member.
		PbRcReferences.cleanup(this.fixDataService);
	}

	private final class AdapterImpl implements BackendDataService.Adapter<SystemStatus> {

		@Override
		public void addDataUpdatedSignalable(final Backend<?, ?> backend, final PbSignalable signalable) {
			// Each adapter method rejects a null backend before touching its anynodemon interface.
			PbArguments.checkNotNull(backend, "backend");
			backend.anynodemonBackend().addSystemStatusChangedSignalable(signalable);
		}

		@Override
		public void removeDataUpdatedSignalable(final Backend<?, ?> backend, final PbSignalable signalable) {
			PbArguments.checkNotNull(backend, "backend");
			backend.anynodemonBackend().removeSystemStatusChangedSignalable(signalable);
		}

		@Override
		public PbOptional<SystemStatus> getData(final Backend<?, ?> backend) {
			PbArguments.checkNotNull(backend, "backend");
			return backend.anynodemonBackend().getSystemStatus();
		}

	}

}
