/*
 * Exposes backend licencing info through a BackendDataService built once in the constructor around
 * an inner adapter. For any backend it receives, the adapter reads the licencing info from the
 * backend's anynode lic module status and adds or removes a signalable for updates to that status.
 * Every public method locks the monitor, throws from checkReleased after release, and then
 * forwards to the data service. The data service is cleaned up in onRelease.
 */
package de.galberex.anfe.licenses;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.cs.module.LicModuleStatus;
import de.galberex.xzwo.lic.system.LicSystemLicencingInfo;

public final class LicensingInfoBackendSelectionService extends BaseReferenceCountedObject {

	//
	// instance
	//

	public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LicensingInfoBackendSelectionService.class);

	/**
	 * The two shorter overloads wrap the anchor factory in a PbOptional, empty here, and delegate
	 * to the third.
	 */
	public static LicensingInfoBackendSelectionService newInstance(final BackendsService backendsService, final BackendSelectionService backendSelectionService) {

		return newInstance(backendsService, backendSelectionService, //
				PbOptional.<TraceAnchorFactory> empty());
	}

	public static LicensingInfoBackendSelectionService newInstance(final BackendsService backendsService, final BackendSelectionService backendSelectionService, //
			final TraceAnchorFactory anchorFactory) {

		return newInstance(backendsService, backendSelectionService, //
				PbOptional.of(anchorFactory));
	}

	public static LicensingInfoBackendSelectionService newInstance(final BackendsService backendsService, final BackendSelectionService backendSelectionService, //
			final PbOptional<TraceAnchorFactory> anchorFactory) {

		return new LicensingInfoBackendSelectionService(backendsService, backendSelectionService, //
				anchorFactory);
	}

	/**
	 * Created in the constructor and owned until onRelease; a released object rejects calls before
	 * reaching it.
	 */
	private final BackendDataService<LicSystemLicencingInfo> dataService;

	private LicensingInfoBackendSelectionService(final BackendsService backendsService, final BackendSelectionService backendSelectionService, //
			final PbOptional<TraceAnchorFactory> anchorFactory) {

		super(SORT);
		// The inner adapter holds no state and pulls all data from the backend given to each call.
		dataService = BackendDataService.newInstance(LicensingInfoBackendSelectionService.class, new AdapterImpl(), //
				backendsService, backendSelectionService, //
				anchorFactory);
	}

	/**
	 * The argument is checked before locking, so a null fails even on a released object.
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
	 * Nothing is stored here; each call reads the data service's current value, which may be
	 * empty.
	 */
	public PbOptional<LicSystemLicencingInfo> getValue() {

		synchronized (isMonitor) {
			checkReleased();

			return dataService.getValue();
		}
	}

	/**
	 * Passed through as is under the monitor, with no checks added here.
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

		// Drops the data service this object created.
		References.cleanup(dataService);
	}

	//
	// BackendDataService.Adapter<LicSystemLicencingInfo>
	//

	private final class AdapterImpl implements BackendDataService.Adapter<LicSystemLicencingInfo> {

		public AdapterImpl() {
			super();
		}

		@Override
		public void addDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {

			// Arguments
			PbArguments.checkNotNull(backend, "backend");

			// Subscribes to changes of the lic module status, the same source getData reads, so
			// update signals and returned data stay in step.
			backend.anynodeLicModuleStatus().addValueUpdatedSignalable(signalable);
		}

		@Override
		public void removeDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {

			// Arguments
			PbArguments.checkNotNull(backend, "backend");

			backend.anynodeLicModuleStatus().removeValueUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<LicSystemLicencingInfo> getData(final Backend<?, ?> backend) {

			// Arguments
			PbArguments.checkNotNull(backend, "backend");

			// A missing module status gives an empty result; a present one yields only its
			// licencing info, and the rest of the status is dropped.
			final PbOptional<LicModuleStatus> licModuleStatus = backend.anynodeLicModuleStatus().getValue();
			if (licModuleStatus.isPresent()) {
				return PbOptional.of(licModuleStatus.get().getLicencingInfo());
			}
			return PbOptional.empty();
		}
	}
}
