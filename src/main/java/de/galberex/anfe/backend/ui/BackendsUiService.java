/*
 * Keeps a BackendUiInfoTable describing all known backends current. Imp registers an event queue
 * with BackendsService. Each run of the asynchronous task drains that queue to update its set of
 * backend entries, subscribes itself to each backend's session and display-name signals, and
 * rebuilds the table. When the rebuilt table differs from the last one, Imp publishes it, asserts
 * the current status signal and replaces that signal. Each method of the outer class takes the
 * monitor and checks that the service has not been released before delegating to Imp.
 */
package de.galberex.anfe.backend.ui;

import de.galberex.anfe.backend.BackendEntriesUpdatedEvent;
import de.galberex.anfe.backend.BackendEntriesUpdatedEventQueue;
import de.galberex.anfe.backend.BackendEntry;
import de.galberex.anfe.backend.BackendEntrySet;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSession;

public final class BackendsUiService extends AsyncHaltTaskTemplate {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, BackendsUiService.class);

	/**
	 * The finally block cleans up the local reference to imp whether or not the service
	 * constructor succeeds.
	 */
	public static BackendsUiService newInstance(BackendsService backendsService, TraceAnchorFactory anchorFactory) {
		final Imp imp = new Imp(backendsService, anchorFactory);
		try {
			return new BackendsUiService(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private BackendsUiService(Imp imp) {
		super(SORT, imp);
	}

	public BackendUiInfoTable getStatus() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getStatus();
		}
	}

	public void addStatusUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().addStatusUpdatedSignalable(signalable);
		}
	}

	public void removeStatusUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().removeStatusUpdatedSignalable(signalable);
		}
	}

	private Imp imp() {
		return (Imp) imp;
	}

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
				Imp.class);

		private final BackendsService fixBackendsService;
		private final BackendEntrySet.Builder intBackendEntries;
		private final BackendEntriesUpdatedEventQueue intBackendEntriesUpdatedQueue;
		/**
		 * Last published table; it starts empty and is replaced only when a rebuild differs from
		 * it.
		 */
		private BackendUiInfoTable extStatus;
		/**
		 * Asserted once per status change and then replaced with a new signal, so each registered
		 * signalable is notified at most once and must add itself again to hear of later changes.
		 */
		private Signal extStatusUpdatedSignal;

		private Imp(BackendsService backendsService, TraceAnchorFactory anchorFactory) {
			super(SORT, BackendsUiService.class, anchorFactory);

			PbArguments.checkNotNull(backendsService, "backendsService");

			this.intBackendEntries = BackendEntrySet.Builder.newInstance();
			this.intBackendEntriesUpdatedQueue = BackendEntriesUpdatedEventQueue.newInstance();
			this.extStatus = BackendUiInfoTable.getEmptyInstance();
			this.extStatusUpdatedSignal = Signal.newInstance();

			// Retained here and released again in onReleaseImpl.
			fixBackendsService = References.retain(backendsService);
			fixBackendsService.completeAnchor(isTrs.parentAnchorFactory());
			fixBackendsService.addBackendEntriesUpdatedEventQueue(intBackendEntriesUpdatedQueue);
		}

		public BackendUiInfoTable getStatus() {
			synchronized (isMonitor) {
				checkReleased();

				return extStatus;
			}
		}

		public void addStatusUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				extStatusUpdatedSignal.addSignalable(signalable);
			}
		}

		/**
		 * Removes only from the current signal; a signalable added before the last status change
		 * is no longer held there.
		 */
		public void removeStatusUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				extStatusUpdatedSignal.removeSignalable(signalable);
			}
		}

		@Override
		protected void startImpl() {
			// Registers the task so that it runs once events can be polled from the queue.
			intBackendEntriesUpdatedQueue.addCanPollAlertable(isTask.asAlertable());
		}

		@Override
		protected void runImpl() {
			final String trsMethod = "runImpl";

			if (extHalt) {
				haltTask();
				return;
			}

			while (true) {
				// The finally block cleans up every polled optional, including the empty one that
				// ends the loop.
				final PbOptional<BackendEntriesUpdatedEvent> event = intBackendEntriesUpdatedQueue.poll();
				try {
					if (!event.isPresent()) {
						break;
					}

					switch (event.get().getType()) {
					case ADDED: {
						// An ADDED event for an entry that is already in the set fails this
						// assertion.
						final boolean added = intBackendEntries.add(event.get().backendEntry());
						PbAsserts.assertTrue(added, "added");

						isTrs.appendFmt(getClass(), trsMethod, "Backend added. Name: %s", BackendEntry.getName(event.get().backendEntry()).toString("-"));
						break;
					}

					case REMOVED: {
						final boolean removed = intBackendEntries.remove(event.get().backendEntry());
						PbAsserts.assertTrue(removed, "removed");

						// Unsubscribes the task from the removed backend, because the rebuild loop
						// below only visits entries that remain.
						event.get().backendEntry().backend().anynodeSessionEstablisher().removeSessionUpdatedSignalable(isTask.asSignalable());
						event.get().backendEntry().backend().removeDisplayNameUpdatedSignalable(isTask.asSignalable());

						isTrs.appendFmt(getClass(), trsMethod, "Backend removed. Name: %s", BackendEntry.getName(event.get().backendEntry()).toString("-"));
						break;
					}

					default: {
						throw new UnimplementedEnumError(event.get().getType());
					}
					}
				} finally {
					References.cleanup(event);
				}
			}

			// Registers the task again after draining so that later events start another run.
			intBackendEntriesUpdatedQueue.addCanPollAlertable(isTask.asAlertable());

			final BackendUiInfoTable.Builder statusBuilder = BackendUiInfoTable.Builder.newInstance();

			for (final BackendEntry<?> backendEntry : intBackendEntries) {
				// Subscribes the task so that a session or display-name change on this backend
				// starts a rebuild.
				backendEntry.backend().anynodeSessionEstablisher().addSessionUpdatedSignalable(isTask.asSignalable());
				backendEntry.backend().addDisplayNameUpdatedSignalable(isTask.asSignalable());

				final BackendUiInfo.Builder info = BackendUiInfo.Builder.newInstance();

				info.setName(BackendEntry.getName(backendEntry));
				info.setComment(backendEntry.backend().getDisplayName());

				final PbOptional<XzwoSystemSession> session = backendEntry.backend().anynodeSessionEstablisher().getSession();
				try {
					if (session.isPresent()) {
						info.setSystemIdentifier(session.get().getSystemIdentifier());
					} else {
						// Without a live session, the identifier from the last published entry
						// with the same name is kept. For example, a backend published with
						// identifier X that loses its session still shows X.
						final PbOptional<BackendUiInfo> oldInfo = extStatus.get(BackendEntry.getName(backendEntry));
						if (oldInfo.isPresent() && oldInfo.get().getSystemIdentifier().isPresent()) {
							info.setSystemIdentifier(oldInfo.get().getSystemIdentifier().get());
						}
					}
				} finally {
					// Cleaned up in finally, so the session reference is released even if reading
					// the identifier throws.
					References.cleanup(session);
				}

				statusBuilder.add(info.build());
			}

			final BackendUiInfoTable status = statusBuilder.build();
			// Publishes only when the rebuilt table differs, so runs with no visible change notify
			// no one.
			if (!status.equals(extStatus)) {
				extStatus = status;
				// Asserts first and replaces afterwards, so existing listeners fire and later
				// registrations go to the fresh signal.
				extStatusUpdatedSignal.setAsserted();
				extStatusUpdatedSignal = Signal.newInstance();

				isTrs.setProperty("status", status.store());
			}
		}

		@Override
		protected void onReleaseImpl() {
			// The queue is detached first so that no further events arrive while entries are
			// unsubscribed and the references are cleaned up; super runs last.
			fixBackendsService.removeBackendEntriesUpdatedEventQueue(intBackendEntriesUpdatedQueue);

			for (final BackendEntry<?> backendEntry : intBackendEntries) {
				backendEntry.backend().anynodeSessionEstablisher().removeSessionUpdatedSignalable(isTask.asSignalable());
				backendEntry.backend().removeDisplayNameUpdatedSignalable(isTask.asSignalable());
			}

			References.cleanup(fixBackendsService);
			References.cleanup(intBackendEntries);
			References.cleanup(intBackendEntriesUpdatedQueue);

			super.onReleaseImpl();
		}
	}
}
