/*
 * Keeps a table of web server connector states up to date and hands out read-only snapshots of it.
 * The public class only takes its monitor, checks it has not been released and delegates to the
 * private Imp. Imp's task runs when the server's set of connectors changes or when any connector's
 * state changes. Each run drops entries for connectors that are gone, stores new or changed states
 * and re-registers for further signals. If anything changed, it discards the cached snapshot and
 * fires the update signal.
 */
package de.galberex.web_server;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class WebServerConnectorStateTableService extends SyncHaltTaskTemplate {
	// Statics

	public static final ReferenceCountedObjectSort SORT
			= ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, WebServerConnectorStateTableService.class);

	/**
	 * The finally releases the local reference to imp whether the wrapper's constructor returns or
	 * throws.
	 */
	public static WebServerConnectorStateTableService newInstance(WebServer webServer, TraceAnchorFactory anchorFactory) {
		var imp = new Imp(webServer, anchorFactory);
		try {
			return new WebServerConnectorStateTableService(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	// Constructors

	private WebServerConnectorStateTableService(Imp imp) {
		super(SORT, imp);
	}

	// Externals

	public WebServerConnectorStateTable getTable() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getTable();
		}
	}

	public void addTableUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().addTableUpdatedSignalable(signalable);
		}
	}

	public void removeTableUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().removeTableUpdatedSignalable(signalable);
		}
	}

	// Internals

	private Imp imp() {
		return (Imp) imp;
	}

	private static final class Imp extends SyncHaltTaskTemplate.Imp {
		// Statics

		public static final ReferenceCountedObjectSort SORT
				= ReferenceCountedObjectSort.newInstance(WebServerModule.INSTANCE, Imp.class);

		// Variables

		private final WebServer fixWebServer;

		/**
		 * Holds one state per connector identifier and changes only inside runImpl; extTable is a
		 * snapshot built from it and is reset to null after each change.
		 */
		private final WebServerConnectorStateTable.Builder intTable
				= WebServerConnectorStateTable.Builder.newInstance();
		private /*owning optional*/ WebServerConnectorMap intConnectors;
		private /*foreign optional*/ WebServerConnectorStateTable extTable;
		/**
		 * Fired once per table change and then swapped for a fresh Signal, so a signalable added
		 * earlier is not notified again unless it is added anew.
		 */
		private /*owning*/ Signal extTableUpdatedSignal = Signal.newInstance();

		// Constructors

		private Imp(WebServer webServer, TraceAnchorFactory anchorFactory) {
			super(SORT, WebServerConnectorStateTableService.class, anchorFactory);

			PbArguments.checkNotNull(webServer, "webServer");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			fixWebServer = References.retain(webServer);
		}

		// Externals

		public WebServerConnectorStateTable getTable() {
			synchronized (isMonitor) {
				checkReleased();

				// The first call after a change builds the snapshot, and later calls return that
				// same object until runImpl resets extTable.
				if (extTable == null) {
					extTable = intTable.build();
				}

				return extTable;
			}
		}

		public void addTableUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				extTableUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeTableUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				extTableUpdatedSignal.removeSignalable(signalable);
			}
		}

		// SyncHaltTaskTemplate.Imp

		@Override
		protected void startImpl() {
			// Starting does one full refresh, which fills the table and registers for the first
			// signals.
			runImpl();
		}

		@Override
		protected void runImpl() {
			var connectorsUpdated = false;

			// Get triggered again when the set of connectors changes
			fixWebServer.addConnectorsUpdatedSignalable(isTask.asSignalable());

			var newConnectors = fixWebServer.getConnectors();
			try {
				// Remove cache entries if there are not web server connectors anymore
				// Also remove the task from signal
				for (var it = intTable.values().iterator(); it.hasNext(); ) {
					var state = it.next();

					// An entry for an identifier the server no longer reports is removed. The
					// connector kept from the previous run is unsubscribed first; on the first run
					// intTable is empty, so intConnectors being null never skips a needed
					// unsubscribe.
					if (!newConnectors.containsKey(state.getIdentifier())) {
						if (intConnectors != null) {
							var connector = intConnectors.get(state.getIdentifier());
							try {
								PbAsserts.assertPresent(connector, "connector");

								connector.get().removeStateUpdatedSignalable(isTask.asSignalable());
							} finally {
								// Releases the reference held by the looked-up optional, present
								// or not.
								References.cleanup(connector);
							}
						}

						it.remove();

						connectorsUpdated = true;
					}
				}

				// Register for state updates of each connector
				for (var connector : newConnectors.values()) {
					connector.addStateUpdatedSignalable(isTask.asSignalable());

					// Read current state of connector
					var newState = connector.getState();

					// Update cache if the current entry is missing or stale
					var state = intTable.get(connector.getIdentifier());
					// For example, if connector A reports the same state as before it is left
					// alone, while a differing state for B replaces its entry and marks the table
					// changed.
					if (!state.isPresent() || !state.get().equals(newState)) {
						intTable.add(newState);

						connectorsUpdated = true;
					}
				}

				// Keep the current connectors and publish a changed table
				intConnectors = References.copyNullable(intConnectors, newConnectors);
				// Without a change the snapshot and signal stay as they are, so callers see no
				// spurious update.
				if (connectorsUpdated) {
					extTable = null;
					extTableUpdatedSignal.setAsserted();
					extTableUpdatedSignal = Signal.newInstance();

					isTrs.setProperty("table", intTable);
				}
			} finally {
				// newConnectors is always released here, because intConnectors holds its own copy
				// from copyNullable.
				References.cleanup(newConnectors);
			}
		}

		@Override
		protected void onReleaseImpl() {
			// Subscriptions are removed before the references they depend on are released.
			fixWebServer.removeConnectorsUpdatedSignalable(isTask.asSignalable());

			if (intConnectors != null) {
				for (var connector : intConnectors.values()) {
					connector.removeStateUpdatedSignalable(isTask.asSignalable());
				}
			}

			References.cleanup(fixWebServer);
			References.cleanupNullable(intConnectors);
		}
	}
}
