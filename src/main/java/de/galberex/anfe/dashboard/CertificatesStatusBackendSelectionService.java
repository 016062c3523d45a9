/*
 * Exposes a backend's certificate status list as one reference-counted value with change
 * notification. A BackendDataService does the work. It is built from the backends service and the
 * backend selection service. The inner adapter tells it how to read certificate statuses from a
 * Backend's anynodemon backend, and how to attach and detach that backend's change signalables.
 * Each public method takes isMonitor, calls checkReleased and then delegates. Releasing this
 * object cleans up the data service.
 */
package de.galberex.anfe.dashboard;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.status.MonitorCertificateStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

public final class CertificatesStatusBackendSelectionService extends BaseReferenceCountedObject {
	
	/**
	 * Identifies this class to the reference-counting base, which takes it in the constructor.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, CertificatesStatusBackendSelectionService.class);
	
	/**
	 * The overloads all lead to the PbOptional form. This one passes an empty anchor factory, and
	 * completeAnchor can take a factory after construction.
	 */
	public static CertificatesStatusBackendSelectionService newInstance(BackendsService backendsService, BackendSelectionService backendSelectionService) {
		return CertificatesStatusBackendSelectionService.newInstance(backendsService, backendSelectionService, PbOptional.empty());
	}
	
	public static CertificatesStatusBackendSelectionService newInstance(BackendsService backendsService, BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
		return CertificatesStatusBackendSelectionService.newInstance(backendsService, backendSelectionService, PbOptional.of(anchorFactory));
	}
	
	public static CertificatesStatusBackendSelectionService newInstance(BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
		return new CertificatesStatusBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
	}
	
	/**
	 * Created in the constructor and released only in onRelease. Every public method checks for
	 * release before touching it.
	 */
	private final BackendDataService<MonitorCertificateStatusList> fixDataService;
	
	private CertificatesStatusBackendSelectionService(BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		this.fixDataService = BackendDataService.newInstance(CertificatesStatusBackendSelectionService.class, new AdapterImpl(), backendsService, backendSelectionService, anchorFactory);
	}
	
	/**
	 * The argument is checked before the lock is taken, so a null factory fails before the
	 * released state is even looked at.
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		synchronized (isMonitor) {
			checkReleased();
			this.fixDataService.completeAnchor(anchorFactory);
		}
	}
	
	/**
	 * Passes through whatever the data service holds, which may be an empty optional when it has
	 * no certificate status list to give.
	 */
	public PbOptional<MonitorCertificateStatusList> getValue() {
		synchronized (isMonitor) {
			checkReleased();
			return this.fixDataService.getValue();
		}
	}
	
	/**
	 * The signalable is handed to the data service. Remove it again with
	 * removeValueUpdatedSignalable once it should stop receiving updates.
	 */
	public void addValueUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			this.fixDataService.addValueUpdatedSignalable(signalable);
		}
	}
	
	public void removeValueUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			this.fixDataService.removeValueUpdatedSignalable(signalable);
		}
	}
	
	/**
	 * Drops this object's reference to the data service. After this, every public method fails at
	 * checkReleased.
	 */
	@Override
	protected void onRelease() {
		References.cleanup(this.fixDataService);
	}
	
	/**
	 * A non-static inner adapter given to the data service. Each method rejects a null backend and
	 * then goes through backend.anynodemonBackend().
	 */
	private final class AdapterImpl implements BackendDataService.Adapter<MonitorCertificateStatusList> {
		
		/**
		 * Hooks the signalable to the backend's certificate-status change signal.
		 * removeDataUpdatedSignalable undoes this with the same signalable.
		 */
		@Override
		public void addDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
			PbArguments.checkNotNull(backend, "backend");
			backend.anynodemonBackend().addCertificateStatusesChangedSignalable(signalable);
		}
		
		@Override
		public void removeDataUpdatedSignalable(Backend<?, ?> backend, Signalable signalable) {
			PbArguments.checkNotNull(backend, "backend");
			backend.anynodemonBackend().removeCertificateStatusesChangedSignalable(signalable);
		}
		
		/**
		 * If the backend has no certificate statuses, its empty optional is returned unchanged.
		 */
		@Override
		public PbOptional<MonitorCertificateStatusList> getData(Backend<?, ?> backend) {
			PbArguments.checkNotNull(backend, "backend");
			return backend.anynodemonBackend().getCertificateStatuses();
		}
		
	}
	
}
