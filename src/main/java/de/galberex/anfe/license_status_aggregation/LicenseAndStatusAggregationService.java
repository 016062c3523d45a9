/*
 * Keeps an up-to-date table of the licences in a system, each paired with its polled status, and
 * notifies subscribers when that table changes. The public class is a monitor-guarded facade over
 * the private Imp, and on release it halts Imp's task before cleaning Imp up. Imp runs one Task.
 * Each run reads the current session and licence table and reconciles a map of per-licence status
 * proxies, dropping those whose licence vanished and creating those for new licences. It then
 * builds a LicenseAndStatusTableSystemData from licence config and proxy values and publishes it
 * only if it differs from the last one. The task is registered as signalable on the session
 * establisher, the licence provider and every proxy, so their updates signal it to run again.
 */
package de.galberex.anfe.license_status_aggregation;

import de.galberex.anfe.xzwo_system.LicensesProvider;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.lic.licence.LicLicence;
import de.galberex.xzwo.lic.licence.LicLicenceObjectTable;
import de.galberex.xzwo.lic.licence.LicLicenceOptions;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;
import de.galberex.xzwo_system.ipc_modules.lic.LicLicenceStatusIpcProxy;

import java.util.Iterator;

public final class LicenseAndStatusAggregationService extends
		BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(XzwoSystemModule.INSTANCE,
					LicenseAndStatusAggregationService.class);

	public static LicenseAndStatusAggregationService newInstance(
			final XzwoSystemSessionEstablisher sessionEstablisher,
			final LicensesProvider licensesProvider,
			final PbIntUnsigned statusUpdateIntervalMsecs) {
		// Without an anchor factory the trace stream stays unanchored until completeAnchor is
		// called.
		return newInstance(sessionEstablisher, licensesProvider,
				statusUpdateIntervalMsecs, PbOptional.empty());
	}

	public static LicenseAndStatusAggregationService newInstance(
			final XzwoSystemSessionEstablisher sessionEstablisher,
			final LicensesProvider licensesProvider,
			final PbIntUnsigned statusUpdateIntervalMsecs,
			final TraceAnchorFactory anchorFactory) {
		return newInstance(sessionEstablisher, licensesProvider,
				statusUpdateIntervalMsecs, PbOptional.of(anchorFactory));
	}

	public static LicenseAndStatusAggregationService newInstance(
			final XzwoSystemSessionEstablisher sessionEstablisher,
			final LicensesProvider licensesProvider,
			final PbIntUnsigned statusUpdateIntervalMsecs,
			final PbOptional<TraceAnchorFactory> anchorFactory) {
		return new LicenseAndStatusAggregationService(sessionEstablisher,
				licensesProvider, statusUpdateIntervalMsecs, anchorFactory);
	}

	/**
	 * Holds all state and the task; every public method checks release under this object's monitor
	 * and then delegates here.
	 */
	private final Imp imp;

	private LicenseAndStatusAggregationService(
			final XzwoSystemSessionEstablisher sessionEstablisher,
			final LicensesProvider licensesProvider,
			final PbIntUnsigned statusUpdateIntervalMsecs,
			final PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);

		this.imp = Imp.newInstance(sessionEstablisher, licensesProvider,
				statusUpdateIntervalMsecs, anchorFactory);
	}

	public void completeAnchor(final TraceAnchorFactory anchorFactory) {
		synchronized (this.isMonitor) {
			checkReleased();

			this.imp.completeAnchor(anchorFactory);
		}
	}

	public PbOptional<LicenseAndStatusTableSystemData> getValue() {
		synchronized (this.isMonitor) {
			checkReleased();

			return this.imp.getValue();
		}
	}

	public void addValueSignalable(final Signalable signalable) {
		synchronized (this.isMonitor) {
			checkReleased();

			this.imp.addValueSignalable(signalable);
		}
	}

	public void removeValueSignalable(final Signalable signalable) {
		synchronized (this.isMonitor) {
			checkReleased();

			this.imp.removeValueSignalable(signalable);
		}
	}

	@Override
	protected void onRelease() {
		// The task is halted first so that no further run starts while Imp's references are being
		// dropped.
		this.imp.halt();

		References.cleanup(this.imp);
	}

	private static final class Imp extends BaseReferenceCountedObject {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
				.newInstance(XzwoSystemModule.INSTANCE, Imp.class);

		public static Imp newInstance(
				final XzwoSystemSessionEstablisher sessionEstablisher,
				final LicensesProvider licensesProvider,
				final PbIntUnsigned statusUpdateIntervalMsecs,
				final PbOptional<TraceAnchorFactory> anchorFactory) {
			final Imp instance = new Imp(sessionEstablisher, licensesProvider,
					statusUpdateIntervalMsecs, anchorFactory);

			// Construction only wires collaborators; start schedules the first run, so callers
			// always receive an Imp whose task is already scheduled.
			instance.start();

			return instance;
		}

		private final TraceStream isTrs = Trace
				.newStream(LicenseAndStatusAggregationService.class);

		private final Task isTask = Task.newInstance(new TaskFunc());

		private final XzwoSystemSessionEstablisher fixSessionEstablisher;
		private final LicensesProvider fixLicensesProvider;
		private final PbIntUnsigned fixStatusUpdateIntervalMsecs;

		private final Timer fixUpdateTimer = Timer.newInstance(this.isTask);

		private PbOptional<XzwoSystemSession> intSession = PbOptional.empty();

		/**
		 * One status proxy per licence record name, kept in step with the licence table on each
		 * task run; the map holds the references to its proxies.
		 */
		private final ReferenceCountedObjectMap.Builder<CsObjectRecordName, LicLicenceStatusIpcProxy> intStatusUpdateServices = ReferenceCountedObjectMap.Builder
				.newInstance();

		/**
		 * Last published table, which stays empty while there is no session or no licence table.
		 */
		private PbOptional<LicenseAndStatusTableSystemData> extValue = PbOptional
				.empty();

		/**
		 * Subscribers are attached to the current signal only. After a change it is asserted and
		 * replaced, so a subscriber hears of one change and must add itself again to hear of the
		 * next.
		 */
		private Signal extValueUpdatedSignal = Signal.newInstance();

		private Imp(final XzwoSystemSessionEstablisher sessionEstablisher,
				final LicensesProvider licensesProvider,
				final PbIntUnsigned statusUpdateIntervalMsecs,
				final PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);

			PbArguments.checkNotNull(sessionEstablisher, "sessionEstablisher");
			PbArguments.checkNotNull(licensesProvider, "licensesProvider");
			PbArguments.checkNotNull(statusUpdateIntervalMsecs, "statusUpdateIntervalMsecs");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			// An anchor given now is completed at once; otherwise completeAnchor can do it later.
			if (anchorFactory.isPresent()) {
				anchorFactory.get().createAndComplete(this.isTrs);
			}

			// Both collaborators are retained here and released in onRelease; their anchors hang
			// under this stream's parent anchor factory.
			this.fixSessionEstablisher = References.retain(sessionEstablisher);

			this.fixSessionEstablisher.completeAnchor(this.isTrs
					.parentAnchorFactory());

			this.fixLicensesProvider = References.retain(licensesProvider);

			this.fixLicensesProvider
					.completeAnchor(this.isTrs.parentAnchorFactory());

			this.fixStatusUpdateIntervalMsecs = statusUpdateIntervalMsecs;
		}

		public void completeAnchor(final TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			synchronized (this.isMonitor) {
				checkReleased();

				anchorFactory.createAndComplete(this.isTrs);
			}
		}

		public PbOptional<LicenseAndStatusTableSystemData> getValue() {
			synchronized (this.isMonitor) {
				checkReleased();

				return this.extValue;
			}
		}

		public void addValueSignalable(final Signalable signalable) {
			synchronized (this.isMonitor) {
				checkReleased();

				this.extValueUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeValueSignalable(final Signalable signalable) {
			synchronized (this.isMonitor) {
				checkReleased();

				this.extValueUpdatedSignal.removeSignalable(signalable);
			}
		}

		public void halt() {
			synchronized (this.isMonitor) {
				checkReleased();

				this.isTask.halt();

				this.isTrs.append(getClass(), "halt", "Task halt.");
			}
		}

		@Override
		protected void onRelease() {
			synchronized (this.isMonitor) {
				this.isTrs.append(getClass(), "onRelease", "Release");

				// The task is unregistered from every source it added itself to in run before the
				// references are cleaned up, so no later update signals a released task.
				this.fixSessionEstablisher.removeSessionUpdatedSignalable(this.isTask
						.asSignalable());

				this.fixLicensesProvider.removeLicensesUpdatedSignalable(this.isTask
						.asSignalable());

				for (final LicLicenceStatusIpcProxy s : this.intStatusUpdateServices
						.values()) {
					s.removeValueUpdatedSignalable(this.isTask.asSignalable());
				}

				References.cleanup(this.fixSessionEstablisher);
				References.cleanup(this.fixLicensesProvider);
				References.cleanup(this.fixUpdateTimer);
				References.cleanup(this.intSession);
				References.cleanup(this.intStatusUpdateServices);
				References.cleanup(this.isTrs);
			}
		}

		private void start() {
			this.isTask.setClosure(this);
			this.isTask.schedule();
		}

		private final class TaskFunc implements Task.TaskFunction {
			@Override
			public void run(final Task task) {
				// Runs under the same monitor as the public accessors, so readers see either the
				// previous value or the new one, never a half-built table.
				synchronized (Imp.this.isMonitor) {
					checkReleased();

					// Registration is repeated on every run and happens before the session is
					// read, so a session update after the read still signals the task again.
					Imp.this.fixSessionEstablisher
							.addSessionUpdatedSignalable(Imp.this.isTask
									.asSignalable());

					final PbOptional<? extends XzwoSystemSession> newSession = Imp.this.fixSessionEstablisher
							.getSession();

					try {
						// The session is replaced only when it differs, so an unchanged session
						// keeps its existing proxies' session untouched.
						if (!newSession.equals(Imp.this.intSession)) {
							Imp.this.intSession = References.copy(
									Imp.this.intSession, newSession);
						}
					} finally {
						// The reference returned by getSession is released in every case,
						// including when the copy throws; intSession keeps only what
						// References.copy stored.
						References.cleanup(newSession);
					}

					PbOptional<LicenseAndStatusTableSystemData> newValue = PbOptional
							.empty();

					// Without a session newValue stays empty, and existing proxies are left in the
					// map until a later run with licences reconciles them.
					if (Imp.this.intSession.isPresent()) {
						Imp.this.fixLicensesProvider
								.addLicensesUpdatedSignalable(Imp.this.isTask
										.asSignalable());

						final PbOptional<LicLicenceObjectTable> licenses = Imp.this.fixLicensesProvider
								.getLicenses();

						// Without a licence table newValue stays empty as well, and the proxy map
						// is not touched.
						if (licenses.isPresent()) {
							// Drop status services of licences that no longer exist
							for (final Iterator<LicLicenceStatusIpcProxy> it = Imp.this.intStatusUpdateServices
									.values().iterator(); it.hasNext();) {
								final LicLicenceStatusIpcProxy updateService = it
										.next();

								if (!licenses.get().containsKey(
										updateService.getObjectName())) {
									updateService
											.removeValueUpdatedSignalable(Imp.this.isTask
													.asSignalable());

									it.remove();
								}
							}

							// Creates a proxy for each licence that has none yet, using the
							// current session and the fixed polling interval.
							for (final CsObjectRecordName name : licenses.get()
									.keys()) {
								if (!Imp.this.intStatusUpdateServices
										.containsKey(name)) {
									final LicLicenceStatusIpcProxy updateService = LicLicenceStatusIpcProxy
											.newInstance(
													Imp.this.intSession.get(),
													name,
													Imp.this.fixStatusUpdateIntervalMsecs);

									try {
										Imp.this.intStatusUpdateServices.put(
												name, updateService);
									} finally {
										// The local reference from newInstance is released after
										// put, whether put succeeded or threw; the map entry is
										// what keeps the proxy.
										References.cleanup(updateService);
									}
								}
							}

							final LicenseAndStatusTable.Builder licenseAndStatusTableBuilder = LicenseAndStatusTable.Builder
									.newInstance();

							// The task is registered on every proxy on each run, so a status
							// change of any licence signals it again.
							for (final LicLicenceStatusIpcProxy updateService : Imp.this.intStatusUpdateServices
									.values()) {
								updateService
										.addValueUpdateSignalable(Imp.this.isTask
												.asSignalable());

								final CsObjectRecordName name = updateService
										.getObjectName();

								final PbOptional<LicLicence> license = licenses
										.get().get(name);

								// This holds because the two loops above left exactly the licence
								// table's keys in the map; for example, with licences A and B and
								// proxies for B and C, C is dropped and A added.
								PbAsserts.assertPresent(license, "license");

								licenseAndStatusTableBuilder
										.add(LicenseAndStatus.newInstance(
												name, license.get().getConfig(),
												updateService.getValue()));
							}

							newValue = PbOptional
									.of(LicenseAndStatusTableSystemData
											.newInstance(
													Imp.this.intSession.get()
															.getSystemIdentifier(),
													licenseAndStatusTableBuilder
															.build()));
						}
					}

					// Nothing is traced or signalled when the rebuilt value equals the published
					// one. A change to empty, for example after the session is lost, still
					// notifies subscribers and removes the traced value.
					if (!Imp.this.extValue.equals(newValue)) {
						if (newValue.isPresent()) {
							Imp.this.isTrs.setProperty("value", newValue.get().store());
						}
						else {
							Imp.this.isTrs.delProperty("value");
						}

						Imp.this.extValue = newValue;

						// Fire the current signal once, then start a fresh one
						Imp.this.extValueUpdatedSignal.setAsserted();

						Imp.this.extValueUpdatedSignal = Signal.newInstance();
					}
				}
			}
		}
	}
}
