/*
 * Reference-counted service that exposes the product update status messages of the selected
 * backend as a PbStringList. It delegates to a BackendDataService, built with the backends and
 * selection services and an adapter that reads the messages from, and registers signalables on, a
 * backend's productUpdateExecutionService. Each public method holds the inherited monitor and
 * calls checkReleased before delegating. onRelease cleans up the data service.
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
import de.galberex.pb.PbStringList;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

public final class ProductUpdateStatusMessagesBackendSelectionService extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = //
			ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, ProductUpdateStatusMessagesBackendSelectionService.class);

	/**
	 * Owned by this service from construction; onRelease gives it up.
	 */
	private final BackendDataService<PbStringList> fixDataService;

	public static ProductUpdateStatusMessagesBackendSelectionService newInstance( //
			final BackendsService backendsService, //
			final BackendSelectionService backendSelectionService //
	) {
		// Passes an empty trace anchor factory; completeAnchor can supply one to the data service
		// later.
		return newInstance(backendsService, backendSelectionService, PbOptional.empty());
	}

	public static ProductUpdateStatusMessagesBackendSelectionService newInstance( //
			final BackendsService backendsService, //
			final BackendSelectionService backendSelectionService, //
			final TraceAnchorFactory anchorFactory //
	) {
		return newInstance(backendsService, backendSelectionService, PbOptional.of(anchorFactory));
	}

	public static ProductUpdateStatusMessagesBackendSelectionService newInstance( //
			final BackendsService backendsService, //
			final BackendSelectionService backendSelectionService, //
			final PbOptional<TraceAnchorFactory> anchorFactory //
	) {
		return new ProductUpdateStatusMessagesBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
	}

	private ProductUpdateStatusMessagesBackendSelectionService( //
			final BackendsService backendsService, //
			final BackendSelectionService backendSelectionService, //
			final PbOptional<TraceAnchorFactory> anchorFactory //
	) {
		super(SORT);

		fixDataService = BackendDataService.newInstance(//
				ProductUpdateStatusMessagesBackendSelectionService.class, //
				new AdapterImpl(), //
				backendsService, //
				backendSelectionService, //
				anchorFactory //
		);
	}

	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// The null check on the factory runs outside the monitor; only the released check and the
		// delegation are held together under it.
		synchronized (isMonitor) {
			checkReleased();

			fixDataService.completeAnchor(anchorFactory);
		}
	}

	public PbOptional<PbStringList> getStatusMessages() {

		synchronized (isMonitor) {
			checkReleased();

			// Returns whatever the data service currently holds, which is a PbOptional and may be
			// empty.
			return fixDataService.getValue();
		}
	}

	public void addStatusMessagesUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			// Registration goes to the data service, which uses AdapterImpl to attach signalables
			// to the messages of backends.
			fixDataService.addValueUpdatedSignalable(signalable);
		}
	}

	public void removeStatusMessagesUpdatedSignalable(final Signalable signalable) {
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
	 * Maps the data service's generic calls onto the status-message methods of a backend's
	 * productUpdateExecutionService, rejecting a null backend first.
	 */
	private final class AdapterImpl implements BackendDataService.Adapter<PbStringList> {

		@Override
		public void addDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
			PbArguments.checkNotNull(backend, "backend");

			backend.productUpdateExecutionService().addStatusMessagesUpdatedSignalable(signalable);
		}

		@Override
		public void removeDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
			PbArguments.checkNotNull(backend, "backend");

			backend.productUpdateExecutionService().removeStatusMessagesUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<PbStringList> getData(final Backend<?, ?> backend) {
			PbArguments.checkNotNull(backend, "backend");

			// The backend's messages are wrapped with PbOptional.of rather than being treated as
			// possibly absent.
			return PbOptional.of(backend.productUpdateExecutionService().getStatusMessages());
		}

	}

}
