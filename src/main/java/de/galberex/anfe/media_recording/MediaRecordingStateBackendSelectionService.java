/*
 * Boolean recording state flows from each backend's mediaRecordingStateService through AdapterImpl
 * into a BackendDataService that this class owns, and every public method takes the monitor,
 * checks for release and then delegates to that service. The adapter keeps no backend of its own;
 * each call names the backend it is asked about, so backend switching stays inside the data
 * service. Listeners added here are handed to the data service rather than to any backend
 * directly.
 */
package de.galberex.anfe.media_recording;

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

/**
 * Exposes the media recording state of the currently selected backend, passing backend switching
 * and update signals through BackendDataService.
 */
public final class MediaRecordingStateBackendSelectionService extends BaseReferenceCountedObject {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, MediaRecordingStateBackendSelectionService.class);

	public static MediaRecordingStateBackendSelectionService newInstance(
			BackendsService backendsService,
			BackendSelectionService backendSelectionService) {
		return MediaRecordingStateBackendSelectionService.newInstance(backendsService, backendSelectionService, PbOptional.empty());
	}

	public static MediaRecordingStateBackendSelectionService newInstance(
			BackendsService backendsService,
			BackendSelectionService backendSelectionService,
			TraceAnchorFactory anchorFactory) {
		return MediaRecordingStateBackendSelectionService.newInstance(backendsService, backendSelectionService, PbOptional.of(anchorFactory));
	}

	public static MediaRecordingStateBackendSelectionService newInstance(
			BackendsService backendsService,
			BackendSelectionService backendSelectionService,
			PbOptional<TraceAnchorFactory> anchorFactory) {
		return new MediaRecordingStateBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
	}

	/**
	 * Owned from construction on and released in onRelease; after release, checkReleased keeps
	 * every public method from reaching it.
	 */
	private final BackendDataService<Boolean> fixDataService;

	private MediaRecordingStateBackendSelectionService(
			BackendsService backendsService,
			BackendSelectionService backendSelectionService,
			PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);

		// AdapterImpl is an inner class with no fields, so it carries only the link to this outer
		// object; anchorFactory is passed on as given, an empty optional included.
		this.fixDataService = BackendDataService.newInstance(
				MediaRecordingStateBackendSelectionService.class,
				new AdapterImpl(),
				backendsService,
				backendSelectionService,
				anchorFactory);
	}

	public void completeAnchor(
			TraceAnchorFactory anchorFactory) {
		// Checked before the monitor and the released check, so a null argument fails even on a
		// released service.
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		synchronized (super.isMonitor) {
			super.checkReleased();

			this.fixDataService.completeAnchor(anchorFactory);
		}
	}

	/**
	 * Empty when there is no value from the selected backend, as returned by the data service.
	 */
	public PbOptional<Boolean> getValue() {
		synchronized (super.isMonitor) {
			super.checkReleased();

			return this.fixDataService.getValue();
		}
	}

	public void addValueUpdatedSignalable(
			Signalable signalable) {
		synchronized (super.isMonitor) {
			super.checkReleased();

			this.fixDataService.addValueUpdatedSignalable(signalable);
		}
	}

	public void removeValueUpdatedSignalable(
			Signalable signalable) {
		synchronized (super.isMonitor) {
			super.checkReleased();

			this.fixDataService.removeValueUpdatedSignalable(signalable);
		}
	}

	@Override
	protected void onRelease() {
		// The data service is the only owned member, so releasing it ends all delegation from this
		// object.
		References.cleanup(this.fixDataService);
	}

	/**
	 * Tells BackendDataService how to read and watch the media recording state of any single
	 * backend.
	 */
	private final class AdapterImpl implements BackendDataService.Adapter<Boolean> {
		@Override
		public void addDataUpdatedSignalable(
				Backend<?, ?> backend,
				Signalable signalable) {
			// A null backend fails at once instead of inside the state service call.
			PbArguments.checkNotNull(backend, "backend");

			// The state service is fetched from the backend on every call, not cached, so the
			// registration goes to whatever service the backend returns at that moment.
			backend.mediaRecordingStateService().addValueUpdatedSignalable(signalable);
		}

		@Override
		public void removeDataUpdatedSignalable(
				Backend<?, ?> backend,
				Signalable signalable) {
			PbArguments.checkNotNull(backend, "backend");

			backend.mediaRecordingStateService().removeValueUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<Boolean> getData(
				Backend<?, ?> backend) {
			PbArguments.checkNotNull(backend, "backend");

			// The optional is returned as the backend's state service gives it, empty included.
			return backend.mediaRecordingStateService().getValue();
		}
	}
}
