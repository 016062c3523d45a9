/*
 * Exposes the tracing options (TracingOptionsSystemData) of a backend through a reference-counted
 * object that can be called from several threads. The constructor builds a BackendDataService from
 * the given backends and selection services plus an AdapterImpl. That adapter tells the data
 * service how to read tracing options from a Backend's anynodeadConfigService and how to subscribe
 * to changes in them. Every public method locks the inherited monitor, calls checkReleased, and
 * forwards to the data service. Releasing the object cleans up the data service.
 */
package de.galberex.anfe.tracing;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.config.tracing.TracingOptionsSystemData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;

public final class AnynodeadTracingBackendSelectionService extends BaseReferenceCountedObject {

	/**
	 * Passed to the base constructor so that instances of this class are tagged for reference
	 * counting under the module instance.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeadTracingBackendSelectionService.class);

	/**
	 * Owned by this object: it is created in the constructor and cleaned up in onRelease, and each
	 * public method calls checkReleased before reaching it.
	 */
	private final BackendDataService<TracingOptionsSystemData> dataService;

	/**
	 * Convenience overloads: without a factory an empty optional is passed, and a given factory is
	 * wrapped with PbOptional.of; every path ends in the private constructor.
	 */
	public static AnynodeadTracingBackendSelectionService newInstance(
			final BackendsService backendsService,
			final BackendSelectionService backendSelectionService) {
		return AnynodeadTracingBackendSelectionService.newInstance(backendsService, backendSelectionService, PbOptional.empty());
	}

	public static AnynodeadTracingBackendSelectionService newInstance(
			final BackendsService backendsService,
			final BackendSelectionService backendSelectionService,
			final TraceAnchorFactory anchorFactory) {
		return AnynodeadTracingBackendSelectionService.newInstance(backendsService, backendSelectionService, PbOptional.of(anchorFactory));
	}

	public static AnynodeadTracingBackendSelectionService newInstance(
			final BackendsService backendsService,
			final BackendSelectionService backendSelectionService,
			final PbOptional<TraceAnchorFactory> anchorFactory) {
		return new AnynodeadTracingBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
	}

	private AnynodeadTracingBackendSelectionService(
			final BackendsService backendsService,
			final BackendSelectionService backendSelectionService,
			final PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		this.dataService = BackendDataService.newInstance(AnynodeadTracingBackendSelectionService.class, new AdapterImpl(),
				backendsService, backendSelectionService, anchorFactory);
	}

	/**
	 * The null check runs before the monitor is taken, so a null argument is rejected without
	 * locking.
	 */
	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		synchronized (super.isMonitor) {
			super.checkReleased();

			this.dataService.completeAnchor(anchorFactory);
		}
	}

	public PbOptional<TracingOptionsSystemData> getValue() {
		synchronized (super.isMonitor) {
			super.checkReleased();

			return this.dataService.getValue();
		}
	}

	public void addValueUpdatedSignalable(final Signalable signalable) {
		synchronized (super.isMonitor) {
			super.checkReleased();

			this.dataService.addValueUpdatedSignalable(signalable);
		}
	}

	public void removeValueUpdatedSignalable(final Signalable signalable) {
		synchronized (super.isMonitor) {
			super.checkReleased();

			this.dataService.removeValueUpdatedSignalable(signalable);
		}
	}

	@Override
	protected void onRelease() {
		References.cleanup(this.dataService);
	}

	/**
	 * Non-static inner class with no state of its own. Each method rejects a null backend, then
	 * calls that backend's anynodeadConfigService, so the data service can use it with whichever
	 * Backend it passes in.
	 */
	private final class AdapterImpl implements BackendDataService.Adapter<TracingOptionsSystemData> {

		public AdapterImpl() {
			super();
		}

		@Override
		public void addDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
			PbArguments.checkNotNull(backend, "backend");

			backend.anynodeadConfigService().addTracingOptionsUpdatedSignalable(signalable);
		}

		@Override
		public void removeDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
			PbArguments.checkNotNull(backend, "backend");

			backend.anynodeadConfigService().removeTracingOptionsUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<TracingOptionsSystemData> getData(final Backend<?, ?> backend) {
			PbArguments.checkNotNull(backend, "backend");

			// The optional from the config service is returned unchanged, so a backend with no
			// tracing options yields an empty result.
			return backend.anynodeadConfigService().getTracingOptions();
		}

	}

}
