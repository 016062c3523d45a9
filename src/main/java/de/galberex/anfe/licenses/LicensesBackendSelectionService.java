/*
 * Exposes the license overall status of backends through a BackendDataService built once in the
 * constructor around an inner adapter. The adapter tells that service, for any backend it passes
 * in, how to read the status from the backend's community license update service and how to add or
 * remove a signalable for its status updates. Each public method takes the monitor, fails in
 * checkReleased once the object is released, and then forwards to the data service. onRelease
 * cleans the data service up.
 */
package de.galberex.anfe.licenses;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.community_license_updater.LicenseOverallStatus;
import de.galberex.anfe.community_license_updater.LicenseOverallStatusSystemData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

public final class LicensesBackendSelectionService extends BaseReferenceCountedObject {

	//
	// instance
	//

	public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LicensesBackendSelectionService.class);

	/**
	 * Every overload ends in the PbOptional variant; this one passes an empty anchor factory.
	 */
	public static LicensesBackendSelectionService newInstance(final BackendsService backendsService, final BackendSelectionService backendSelectionService) {

		return newInstance(backendsService, backendSelectionService, //
				PbOptional.<TraceAnchorFactory> empty());
	}

	public static LicensesBackendSelectionService newInstance(final BackendsService backendsService, final BackendSelectionService backendSelectionService, //
			final TraceAnchorFactory anchorFactory) {

		return newInstance(backendsService, backendSelectionService, //
				PbOptional.of(anchorFactory));
	}

	public static LicensesBackendSelectionService newInstance(final BackendsService backendsService, final BackendSelectionService backendSelectionService, //
			final PbOptional<TraceAnchorFactory> anchorFactory) {

		return new LicensesBackendSelectionService(backendsService, backendSelectionService, //
				anchorFactory);
	}

	/**
	 * Owned by this object from construction until onRelease; after release, every public method
	 * fails in checkReleased before it reaches this field.
	 */
	private final BackendDataService<LicenseOverallStatus> dataService;

	private LicensesBackendSelectionService(final BackendsService backendsService, final BackendSelectionService backendSelectionService, //
			final PbOptional<TraceAnchorFactory> anchorFactory) {

		super(SORT);
		// The adapter is a non-static inner class with no fields of its own, so it reads
		// everything from the backend handed to each call.
		dataService = BackendDataService.newInstance(LicensesBackendSelectionService.class, new AdapterImpl(), //
				backendsService, backendSelectionService, //
				anchorFactory);
	}

	/**
	 * The null check runs before the monitor and the release check, so a null argument fails even
	 * on a released object.
	 */
	public void completeAnchor(final TraceAnchorFactory anchorFactory) {

		// Arguments
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		synchronized (isMonitor) {
			checkReleased();

			dataService.completeAnchor(anchorFactory);
		}
	}

	/**
	 * The value is not cached here; each call asks the data service, and the result is empty when
	 * it has nothing to report.
	 */
	public PbOptional<LicenseOverallStatus> getValue() {

		synchronized (isMonitor) {
			checkReleased();

			return dataService.getValue();
		}
	}

	/**
	 * Forwarded unchanged under the monitor; this class adds no null or duplicate checks of its
	 * own.
	 */
	public void addValueUpdatedSignalable(final Signalable signalable) {

		synchronized (isMonitor) {
			checkReleased();

			dataService.addValueUpdatedSignalable(signalable);
		}
	}

	public void removeValueUpdatedSignalable(final Signalable signalable) {

		synchronized (isMonitor) {
			checkReleased();

			dataService.removeValueUpdatedSignalable(signalable);
		}
	}

	//
	// BaseReferenceCountedObject
	//

	@Override
	protected void onRelease() {

		// Drops the data service created in the constructor.
		References.cleanup(dataService);
	}

	//
	// BackendDataService.Adapter<LicenseOverallStatus>
	//

	private final class AdapterImpl implements BackendDataService.Adapter<LicenseOverallStatus> {

		public AdapterImpl() {
			super();
		}

		@Override
		public void addDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {

			// Arguments
			PbArguments.checkNotNull(backend, "backend");

			// Hooks the signalable to the backend's status updates so the data service hears when
			// getData may return something new.
			backend.communityLicenseUpdateService().addStatusUpdatedSignalable(signalable);
		}

		@Override
		public void removeDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {

			// Arguments
			PbArguments.checkNotNull(backend, "backend");

			backend.communityLicenseUpdateService().removeStatusUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<LicenseOverallStatus> getData(final Backend<?, ?> backend) {

			// Arguments
			PbArguments.checkNotNull(backend, "backend");

			// An absent status maps to an empty result; a present one is unwrapped so only the
			// LicenseOverallStatus inside the system data is passed on.
			final PbOptional<LicenseOverallStatusSystemData> status = backend.communityLicenseUpdateService().getStatus();
			if (!status.isPresent()) {
				return PbOptional.empty();
			}
			return PbOptional.of(status.get().getData());
		}
	}
}
