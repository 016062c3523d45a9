/*
 * Exposes the admin user state flags of a backend's anynodead side as one value, with change
 * notification. The constructor builds a BackendDataService from the backends and backend
 * selection services and an adapter. BackendDataService calls the adapter for each Backend it
 * works with, to read the state or to register a signalable on it. Every public method takes the
 * inherited monitor and calls checkReleased before it delegates to the data service. Releasing
 * this object cleans up the data service.
 */
package de.galberex.anfe.anynodead_admin_user;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendDataService;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anynodead.ana_admin.AnaAdminUserState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.pb.PbFlagSet;

public final class AnynodeadAdminUserStateBackendSelectionService extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeadAdminUserStateBackendSelectionService.class);

	/**
	 * Owned by this object from construction until onRelease, which releases it.
	 */
	private final BackendDataService<PbFlagSet<AnaAdminUserState>> dataService;

	public static AnynodeadAdminUserStateBackendSelectionService newInstance(final BackendsService backendsService, final BackendSelectionService backendSelectionService, final TraceAnchorFactory anchorFactory) {
		return new AnynodeadAdminUserStateBackendSelectionService(backendsService, backendSelectionService, anchorFactory);
	}

	private AnynodeadAdminUserStateBackendSelectionService(final BackendsService backendsService, final BackendSelectionService backendSelectionService, final TraceAnchorFactory anchorFactory) {
		super(SORT);

		// AdapterImpl is an inner class, so it holds a reference back to this service instance.
		this.dataService = BackendDataService.newInstance(AnynodeadAdminUserStateBackendSelectionService.class, new AdapterImpl(), backendsService, backendSelectionService, anchorFactory);
	}

	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");

		// Calls are serialized on the inherited monitor, and checkReleased runs first, so no call
		// reaches the data service after onRelease has cleaned it up.
		synchronized (this.isMonitor) {
			this.checkReleased();

			this.dataService.completeAnchor(anchorFactory);
		}
	}

	/**
	 * The result is whatever the data service currently holds, so it may be empty, for example
	 * when it has no data from any backend.
	 */
	public PbOptional<PbFlagSet<AnaAdminUserState>> getValue() {
		synchronized (this.isMonitor) {
			this.checkReleased();

			return this.dataService.getValue();
		}
	}

	/**
	 * Subscribers are stored by the data service rather than here, so removeValueUpdatedSignalable
	 * must pass the same Signalable to undo this call.
	 */
	public void addValueUpdatedSignalable(final Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();

			this.dataService.addValueUpdatedSignalable(signalable);
		}
	}

	public void removeValueUpdatedSignalable(final Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();

			this.dataService.removeValueUpdatedSignalable(signalable);
		}
	}

	@Override
	protected void onRelease() {
		// Runs once this object is released, and drops the data service's signalable registrations
		// and reference together with it.
		References.cleanup(this.dataService);
	}

	/**
	 * Maps the generic adapter calls onto the admin-user-state accessors of one backend's
	 * anynodead part.
	 */
	private final class AdapterImpl implements BackendDataService.Adapter<PbFlagSet<AnaAdminUserState>> {
		public AdapterImpl() {
			super();
		}

		@Override
		public void addDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
			PbArguments.checkNotNull(backend, "backend");

			backend.anynodeadBackend().addAdminUserStateUpdatedSignalable(signalable);
		}

		@Override
		public void removeDataUpdatedSignalable(final Backend<?, ?> backend, final Signalable signalable) {
			PbArguments.checkNotNull(backend, "backend");

			backend.anynodeadBackend().removeAdminUserStateUpdatedSignalable(signalable);
		}

		@Override
		public PbOptional<PbFlagSet<AnaAdminUserState>> getData(final Backend<?, ?> backend) {
			PbArguments.checkNotNull(backend, "backend");

			// Reads directly from the given backend on each call, so the data service decides
			// which backend's state is returned.
			return backend.anynodeadBackend().getAdminUserState();
		}
	}
}
