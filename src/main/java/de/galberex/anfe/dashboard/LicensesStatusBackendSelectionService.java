/*
 * Gives callers the license status list of a backend reached through the backends and
 * backend-selection services, and notifies them when that list changes. The work is delegated to a
 * BackendDataService built with an adapter that reads license statuses from a backend's anynodemon
 * side and subscribes to their change signal. Every public method takes the isMonitor lock, fails
 * once the object is released, and forwards to that data service, which this object owns and
 * cleans up on release.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.status.MonitorLicenseStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

/*
-> deliver license status received from backend that is active for our session
-> provide access to the status data of the active backend
 */
public final class LicensesStatusBackendSelectionService extends BaseReferenceCountedObject {

	/**
	 * Reference-counting category for this class, handed to the base constructor.
	 */
	public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, LicensesStatusBackendSelectionService.class);

	/**
	 * Builds an instance with an empty anchor factory option.
	 */
	public final static LicensesStatusBackendSelectionService newInstance(
			BackendsService backendsService, BackendSelectionService backendSelectionService) {
		return newInstance(backendsService, backendSelectionService, PbOptional.<TraceAnchorFactory>empty());
	}

	public final static LicensesStatusBackendSelectionService newInstance(
			BackendsService backendsService, BackendSelectionService backendSelectionService,
			TraceAnchorFactory anchorFactory) {
		return newInstance(backendsService, backendSelectionService, PbOptional.of(anchorFactory));
	}

	public final static LicensesStatusBackendSelectionService newInstance(
			BackendsService backendsService, BackendSelectionService backendSelectionService,
			PbOptional<TraceAnchorFactory> anchorFactory) {
		return new LicensesStatusBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
	}

	/**
	 * Owned by this object: created in the constructor and released only in onRelease.
	 */
	private final BackendDataService<MonitorLicenseStatusList> dataService;

	private LicensesStatusBackendSelectionService(
			BackendsService backendsService, BackendSelectionService backendSelectionService,
			PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		// The adapter supplies the license-specific reads and subscriptions, which the data
		// service applies to whatever Backend it passes in.
		this.dataService = BackendDataService.newInstance(LicensesStatusBackendSelectionService.class, new AdapterImpl(),
				backendsService, backendSelectionService, anchorFactory);
	}

	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		// Null is rejected before locking, so a null argument fails even on a released object.
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		synchronized (isMonitor) {
			checkReleased();
			dataService.completeAnchor(anchorFactory);
		}
	}

	/**
	 * Returns the data service's current value under the lock; the optional may be empty.
	 */
	public PbOptional<MonitorLicenseStatusList> getValue() {
		synchronized (isMonitor) {
			checkReleased();
			return dataService.getValue();
		}
	}

	public void addValueUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			dataService.addValueUpdatedSignalable(signalable);
		}
	}

	public void removeValueUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			dataService.removeValueUpdatedSignalable(signalable);
		}
	}

	/**
	 * Cleans up the owned data service; after release every public method fails in checkReleased.
	 */
	@Override
	protected void onRelease() {
		References.cleanup(dataService);
	}

	/**
	 * Maps the generic data-service callbacks onto the license status calls of a given backend;
	 * each method rejects a null backend before touching it.
	 */
	private final class AdapterImpl implements BackendDataService.Adapter<MonitorLicenseStatusList> {

		@Override
		public void addDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
			PbArguments.checkNotNull(backend, "backend");
			backend.anynodemonBackend().addLicenseStatusesChangedSignalable(signalable);
		}

		@Override
		public void removeDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
			PbArguments.checkNotNull(backend, "backend");
			backend.anynodemonBackend().removeLicenseStatusesChangedSignalable(signalable);
		}

		@Override
		public PbOptional<MonitorLicenseStatusList> getData(Backend<?, ?> backend) {
			PbArguments.checkNotNull(backend, "backend");
			return backend.anynodemonBackend().getLicenseStatuses();
		}
	}
}
