/*
 * Reference-counted service that exposes the system resource status of backends through a generic
 * BackendDataService. A private adapter tells that generic service how to read a backend's status
 * and how to add and remove update signalables, each through backend.anynodemonBackend(). Each
 * public method takes the inherited isMonitor lock, calls checkReleased, then delegates to the
 * wrapped service, and onRelease hands the wrapped service to References.cleanup.
 */
package de.galberex.anfe.system_resource_status;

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

public final class SystemResourceStatusBackendSelectionService extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, SystemResourceStatusBackendSelectionService.class);

	/**
	 * Inner, non-static class, so each adapter is bound to the service instance that created it;
	 * every method null-checks the backend before reaching its anynodemon backend.
	 */
	private final class AdapterImpl implements BackendDataService.Adapter<SystemResourceStatus> {

		@Override
		public void addDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
			PbArguments.checkNotNull(backend, "backend");
			backend.anynodemonBackend().addSystemResourceStatusUpdatedSignalable(signalable);
		}

		@Override
		public void removeDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
			PbArguments.checkNotNull(backend, "backend");
			backend.anynodemonBackend().removeSystemResourceStatusUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<SystemResourceStatus> getData(Backend<?, ?> backend) {
			PbArguments.checkNotNull(backend, "backend");
			return backend.anynodemonBackend().getSystemResourceStatus();
		}

	}

	/**
	 * All three factories end in the PbOptional overload; this one passes an empty anchor factory,
	 * and completeAnchor can pass one in afterwards.
	 */
	public static SystemResourceStatusBackendSelectionService newInstance(BackendsService backendsService, BackendSelectionService backendSelectionService) {
		return newInstance(backendsService, backendSelectionService, PbOptional.empty());
	}

	public static SystemResourceStatusBackendSelectionService newInstance(BackendsService backendsService, BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
		return newInstance(backendsService, backendSelectionService, PbOptional.of(anchorFactory));
	}

	public static SystemResourceStatusBackendSelectionService newInstance(BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
		return new SystemResourceStatusBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
	}

	/**
	 * Created once in the constructor and owned by this object; it is cleaned up in onRelease.
	 */
	private final BackendDataService<SystemResourceStatus> fixDataService;

	private SystemResourceStatusBackendSelectionService(BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		// The adapter and both services are handed over here, so BackendDataService reaches each
		// backend's status only through the adapter's callbacks.
		fixDataService = BackendDataService.newInstance(SystemResourceStatusBackendSelectionService.class, new AdapterImpl(), backendsService, backendSelectionService, anchorFactory);
	}

	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		// Holding the lock while checking and delegating keeps a concurrent release from running
		// between checkReleased and the call on the wrapped service.
		synchronized (isMonitor) {
			this.checkReleased();
			fixDataService.completeAnchor(anchorFactory);
		}
	}

	public PbOptional<SystemResourceStatus> getValue() {
		synchronized (isMonitor) {
			this.checkReleased();
			return fixDataService.getValue();
		}
	}

	public void addValueUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			this.checkReleased();
			fixDataService.addValueUpdatedSignalable(signalable);
		}
	}

	public void removeValueUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			this.checkReleased();
			fixDataService.removeValueUpdatedSignalable(signalable);
		}
	}

	@Override
	protected void onRelease() {
		// Runs when this object is released; later calls to the public methods go through
		// checkReleased before touching the cleaned-up service.
		References.cleanup(fixDataService);
	}

}
