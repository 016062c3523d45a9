/*
 * Reference-counted service that exposes the product update status of the selected backend. It
 * wraps a BackendDataService, giving it the backends and selection services plus an adapter that
 * reads status from a backend's productUpdateExecutionService and registers signalables there.
 * Every public method takes the inherited monitor and calls checkReleased before delegating to the
 * data service. Releasing the service cleans up that data service.
 */
package de.galberex.anfe.product_update;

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

public final class ProductUpdateStatusBackendSelectionService extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = //
			ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ProductUpdateStatusBackendSelectionService.class);

	/**
	 * Created once in the constructor and owned by this service; it is cleaned up in onRelease.
	 */
	private final BackendDataService<ProductUpdateStatus> fixDataService;

	public static ProductUpdateStatusBackendSelectionService newInstance( //
			final BackendsService backendsService, //
			final BackendSelectionService backendSelectionService //
	) {
		// Passes no trace anchor factory; completeAnchor can hand one to the data service
		// afterwards.
		return newInstance(backendsService, backendSelectionService, PbOptional.empty());
	}

	public static ProductUpdateStatusBackendSelectionService newInstance( //
			final BackendsService backendsService, //
			final BackendSelectionService backendSelectionService, //
			final TraceAnchorFactory anchorFactory //
	) {
		return newInstance(backendsService, backendSelectionService, PbOptional.of(anchorFactory));
	}

	public static ProductUpdateStatusBackendSelectionService newInstance( //
			final BackendsService backendsService, //
			final BackendSelectionService backendSelectionService, //
			final PbOptional<TraceAnchorFactory> anchorFactory //
	) {
		return new ProductUpdateStatusBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
	}

	private ProductUpdateStatusBackendSelectionService( //
			final BackendsService backendsService, //
			final BackendSelectionService backendSelectionService, //
			final PbOptional<TraceAnchorFactory> anchorFactory //
	) {
		super(SORT);

		fixDataService = BackendDataService.newInstance(//
				ProductUpdateStatusBackendSelectionService.class, //
				new AdapterImpl(), //
				backendsService, //
				backendSelectionService, //
				anchorFactory //
		);
	}

	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// The released check and the delegation run under the same monitor, so no other method of
		// this service runs between them.
		synchronized (isMonitor) {
			checkReleased();

			fixDataService.completeAnchor(anchorFactory);
		}
	}

	public PbOptional<ProductUpdateStatus> getStatus() {

		synchronized (isMonitor) {
			checkReleased();

			// Returns the data service's current value as is, which is a PbOptional and may be
			// empty.
			return fixDataService.getValue();
		}
	}

	public void addStatusUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			// The data service reaches each backend's status signalables through the AdapterImpl
			// below, not through this class directly.
			fixDataService.addValueUpdatedSignalable(signalable);
		}
	}

	public void removeStatusUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			fixDataService.removeValueUpdatedSignalable(signalable);
		}
	}

	@Override
	protected void onRelease() {
		References.cleanup(fixDataService);
	}

	/**
	 * Connects the generic data service to product update status on a given backend. Each method
	 * rejects a null backend, then forwards to that backend's productUpdateExecutionService.
	 */
	private final class AdapterImpl implements BackendDataService.Adapter<ProductUpdateStatus> {

		@Override
		public void addDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
			PbArguments.checkNotNull(backend, "backend");

			backend.productUpdateExecutionService().addStatusUpdatedSignalable(signalable);
		}

		@Override
		public void removeDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
			PbArguments.checkNotNull(backend, "backend");

			backend.productUpdateExecutionService().removeStatusUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<ProductUpdateStatus> getData(final Backend<?, ?> backend) {
			PbArguments.checkNotNull(backend, "backend");

			// The backend's status is wrapped with PbOptional.of rather than being treated as
			// possibly absent.
			return PbOptional.of(backend.productUpdateExecutionService().getStatus());
		}

	}

}
