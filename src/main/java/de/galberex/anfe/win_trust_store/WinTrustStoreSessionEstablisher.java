/*
 * Keeps a certificate session for one configured store user and location, built from the
 * certificates an underlying system session lists. The public class takes the shared monitor,
 * checks that it is not released and forwards every call to the private Imp. Imp runs a state
 * machine on its task: wait for the system session establisher to finish startup, then idle,
 * enumerate, stay active, and end once halted. Any state that needs re-running when something
 * changes registers the task as a signalable. Listeners see two signals: startup completed,
 * asserted once, and session updated, replaced after each assertion.
 */
package de.galberex.anfe.win_trust_store;

import de.galberex.anfe.AnfeModule;
import de.galberex.cry.CryFingerprintedX509Certificate;
import de.galberex.xzwo.cry.CryFingerprintedX509CertificateTable;
import de.galberex.crypt.xzwo_additions.cry.CryX509CertificateUtils;
import de.galberex.crypt.certificate.CertificateUtils;
import de.galberex.xzwo.cry.x509.CryInvalidX509CertificateException;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreEnumRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreEnumResponseData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreLocation;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreUser;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

import java.security.cert.CertificateEncodingException;
import java.util.concurrent.TimeUnit;

public final class WinTrustStoreSessionEstablisher extends AsyncHaltTaskTemplate {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, WinTrustStoreSessionEstablisher.class);



	/**
	 * The finally releases this method's own reference to imp on both the success and the failure
	 * path. The new wrapper has already received imp through the base constructor.
	 */
	public static WinTrustStoreSessionEstablisher newInstance(AnaAdminCertificateStoreUser user, AnaAdminCertificateStoreLocation location, XzwoSystemSessionEstablisher anynodeadSessionEstablisher, TraceAnchorFactory anchorFactory) {
		var imp = new Imp(user, location, anynodeadSessionEstablisher, anchorFactory);
		try {
			return new WinTrustStoreSessionEstablisher(imp);
		} finally {
			References.cleanup(imp);
		}
	}



	private WinTrustStoreSessionEstablisher(Imp imp) {
		super(SORT, imp);
	}



	public boolean isStartupCompleted() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().isStartupCompleted();
		}
	}



	public void addStartupCompletedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().addStartupCompletedSignalable(signalable);
		}
	}



	public void removeStartupCompletedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().removeStartupCompletedSignalable(signalable);
		}
	}



	/**
	 * The optional comes from Imp.getSession, which retains it. The caller therefore holds a
	 * reference and must clean it up, as IdleState does with the establisher's sessions.
	 */
	public PbOptional<WinTrustStoreSession> getSession() {
		synchronized (isMonitor) {
			checkReleased();

			return imp().getSession();
		}
	}



	public void addSessionUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().addSessionUpdatedSignalable(signalable);
		}
	}



	public void removeSessionUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp().removeSessionUpdatedSignalable(signalable);
		}
	}



	private Imp imp() {
		return (Imp) imp;
	}

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);

		/**
		 * The value 40 is interpreted as seconds only because the schedule call passes
		 * TimeUnit.SECONDS.
		 */
		private static final PbDuration RETRY_AFTER_ERROR_TIMEOUT_SECONDS = PbDuration.valueOf(40);

		private final AnaAdminCertificateStoreUser fixUser;
		private final AnaAdminCertificateStoreLocation fixLocation;
		private final XzwoSystemSessionEstablisher fixAnynodeadSessionEstablisher;
		private final Timer fixRetryTimer = isTask.newTimer();
		private final StateMachine fixStateMachine = StateMachine.newInstance();
		private final Signal fixStartupCompletedSignal = Signal.newInstance();

		/**
		 * This is the system session seen at the last idle check. Idle and active states compare
		 * against it to detect a change.
		 */
		private PbOptional<XzwoSystemSession> intAnynodeadSession = PbOptional.empty();
		private PbOptional<WinTrustStoreSession> extSession = PbOptional.empty();
		/**
		 * This signal is asserted once per change and then replaced. Signalables added earlier
		 * fire once, and later ones wait for the next change.
		 */
		private Signal extSessionUpdatedSignal = Signal.newInstance();



		private Imp(AnaAdminCertificateStoreUser user, AnaAdminCertificateStoreLocation location, XzwoSystemSessionEstablisher anynodeadSessionEstablisher, TraceAnchorFactory anchorFactory) {
			super(SORT, WinTrustStoreSessionEstablisher.class, anchorFactory);

			PbArguments.checkNotNull(user, "user");
			PbArguments.checkNotNull(location, "location");
			PbArguments.checkNotNull(anynodeadSessionEstablisher, "anynodeadSessionEstablisher");

			fixUser = user;
			fixLocation = location;
			// The reference retained here is released in onReleaseImpl.
			fixAnynodeadSessionEstablisher = References.retain(anynodeadSessionEstablisher);
			fixAnynodeadSessionEstablisher.completeAnchor(isTrs.parentAnchorFactory());
		}



		public final boolean isStartupCompleted() {
			synchronized (isMonitor) {
				checkReleased();

				return fixStartupCompletedSignal.isAsserted();
			}
		}



		public final void addStartupCompletedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				fixStartupCompletedSignal.addSignalable(signalable);
			}
		}



		public final void removeStartupCompletedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				fixStartupCompletedSignal.removeSignalable(signalable);
			}
		}



		public PbOptional<WinTrustStoreSession> getSession() {
			synchronized (isMonitor) {
				checkReleased();

				return References.retain(extSession);
			}
		}



		public void addSessionUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				extSessionUpdatedSignal.addSignalable(signalable);
			}
		}



		public void removeSessionUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				extSessionUpdatedSignal.removeSignalable(signalable);
			}
		}



		@Override
		protected void startImpl() {
			// The task is scheduled right away so that the first execute of the initial state runs
			// without waiting for any signal.
			fixStateMachine.start(new WaitingForServicesStartupCompletedState());
			isTask.schedule();
		}



		@Override
		protected void runImpl() {
			fixStateMachine.proceed();
		}



		@Override
		protected void onReleaseImpl() {
			// This releases everything Imp retained: the establisher, the timer, and both held
			// sessions.
			References.cleanup(fixAnynodeadSessionEstablisher);
			References.cleanup(fixRetryTimer);
			References.cleanup(intAnynodeadSession);
			References.cleanup(extSession);

			super.onReleaseImpl();
		}



		private class WaitingForServicesStartupCompletedState extends StateMachine.State {
			@Override
			public void enter() {
				// This signalable is removed in leave, so the task stops waking on establisher
				// startup after this state is left.
				fixAnynodeadSessionEstablisher.addStartupCompletedSignalable(isTask.asSignalable());
			}



			@Override
			public void execute() {
				// A halt request is checked before anything else, so a halted task ends even if
				// the establisher never completes startup.
				if (extHalt) {
					fixStateMachine.assignState(new EndState());
					return;
				}

				if (fixAnynodeadSessionEstablisher.isStartupCompleted()) {
					fixStateMachine.assignState(new IdleState());
					return;
				}
			}



			@Override
			public void leave() {
				fixAnynodeadSessionEstablisher.removeStartupCompletedSignalable(isTask.asSignalable());
			}
		}



		private class IdleState extends StateMachine.State {
			@Override
			public void enter() {
				// On return from ActiveState after the published session ended, the stale session
				// is dropped and listeners are told there is none.
				if (extSession.isPresent() && extSession.get().isEnd()) {
					isTrs.append(getClass(), "execute", "Session is ended.");

					extSession = References.unset(extSession);
					extSessionUpdatedSignal.setAsserted();
					extSessionUpdatedSignal = Signal.newInstance();
				}
			}



			@Override
			public void execute() {
				if (extHalt) {
					fixStateMachine.assignState(new EndState());
					return;
				}

				// The signalable is re-added on every execute and removed in leave, so any change
				// in the establisher's session reruns this check.
				fixAnynodeadSessionEstablisher.addSessionUpdatedSignalable(isTask.asSignalable());

				var newXzwoSystemSession = fixAnynodeadSessionEstablisher.getSession();
				try {
					// The published session is cleared only when the system session disappears. If
					// it merely changed, the old trust store session stays until a new enumeration
					// replaces it.
					if (!intAnynodeadSession.equals(newXzwoSystemSession)) {
						if (intAnynodeadSession.isPresent()) {
							if (newXzwoSystemSession.isPresent()) {
								isTrs.append(getClass(), "execute", "The anynodead session changed.");
							} else {
								isTrs.append(getClass(), "execute", "The anynodead session is not present.");
								if (extSession.isPresent()) {
									extSession = References.unset(extSession);
									extSessionUpdatedSignal.setAsserted();
									extSessionUpdatedSignal = Signal.newInstance();
								}
							}
						} else if (newXzwoSystemSession.isPresent()) {
							isTrs.append(getClass(), "execute", "The anynodead session is present.");
						}

						intAnynodeadSession = References.copy(intAnynodeadSession, newXzwoSystemSession);
						if (intAnynodeadSession.isPresent()) {
							intAnynodeadSession.get().completeAnchor(isTrs.parentAnchorFactory());
						}

						// A changed system session cancels any pending retry delay, so enumeration
						// against the new session starts without waiting out the error timeout.
						fixRetryTimer.unschedule();
					}
				} finally {
					// This releases the reference that getSession handed out, whether or not it
					// was copied into intAnynodeadSession.
					References.cleanup(newXzwoSystemSession);
				}

				// Enumeration needs a system session and no pending retry. After a failure, the
				// idle state keeps waiting until the retry timer is no longer scheduled.
				if (intAnynodeadSession.isPresent() && !fixRetryTimer.isScheduled()) {
					fixStateMachine.assignState(new EnumeratingEntriesState());
					return;
				}

				// Startup also counts as complete when there is nothing to enumerate. For example,
				// with no system session present, listeners are released with an empty session.
				if (!fixStartupCompletedSignal.isAsserted()) {
					fixStartupCompletedSignal.setAsserted();
				}
			}



			@Override
			public void leave() {
				fixAnynodeadSessionEstablisher.removeSessionUpdatedSignalable(isTask.asSignalable());
			}
		}



		private class EnumeratingEntriesState extends StateMachine.State {
			private PbFutureResult<AnaAdminCertificateStoreEnumResponseData, PbException> enumResult;



			@Override
			public void enter() {
				PbAsserts.assertPresent(intAnynodeadSession, "intXzwoSystemSession");

				var requestData = AnaAdminCertificateStoreEnumRequestData.Builder.newInstance(fixUser, fixLocation).build();
				isTrs.appendBuffer(getClass(), "enter", "Enumerating entries...", requestData.store(), false);
				// The request runs asynchronously. The end signalable reruns execute when the
				// result is ready.
				enumResult = intAnynodeadSession.get().anaAdmin().certificateStoreEnum(requestData);
				enumResult.addEndSignalable(isTask.asSignalable());
			}



			@Override
			public void execute() {
				// Executes triggered before the enumeration result has ended do nothing.
				if (!enumResult.isEnd()) {
					return;
				}

				CryX509CertificateList enumeratedCertificates;
				try {
					enumeratedCertificates = enumResult.get().getCertificates();
				} catch (PbException e) {
					isTrs.appendExceptionNotable(getClass(), "execute", "Enumerating entries failed.", e);

					// After a failed enumeration, the retry timer is scheduled and the machine
					// returns to idle, which will not enumerate again while the timer is pending.
					fixRetryTimer.schedule(RETRY_AFTER_ERROR_TIMEOUT_SECONDS, TimeUnit.SECONDS);
					fixStateMachine.assignState(new IdleState());
					return;
				}

				isTrs.appendBuffer(getClass(), "execute", "Enumerating entries successful.", enumeratedCertificates.store(), false);

				var entries = CryFingerprintedX509CertificateTable.Builder.newInstance();
				// The counter advances in the finally block, so skipped certificates still use up
				// an index. With three certificates where the second has no fingerprint, the third
				// is logged as certificate 2.
				var i = 0;
				for (var certificate: enumeratedCertificates) {
					try {
						PbBuffer fingerprint;
						try {
							fingerprint = CryX509CertificateUtils.toFingerprintBuffer(certificate);
						} catch (CertificateEncodingException | CryInvalidX509CertificateException e) {
							isTrs.appendFmtExceptionNotable(getClass(), "execute", "Fingerprint of certificate %d could not be determined.", e, i);
							continue;
						}
						var fingerprintStr = CertificateUtils.toFingerprintString(fingerprint);

						// When fingerprints are duplicated, the first certificate in enumeration
						// order is kept and later ones are only logged.
						if (entries.containsKey(fingerprint)) {
							isTrs.appendFmtNotable(getClass(), "execute", "Certificate %d has the same fingerprint as another certificate and will be ignored. Fingerprint: %s", i, fingerprintStr);
							continue;
						}

						entries.add(CryFingerprintedX509Certificate.newInstance(fingerprint, certificate));
					} finally {
						i++;
					}
				}

				// The previous published session, if any, is replaced. Listeners are then notified
				// before the machine switches to ActiveState.
				extSession = References.set(extSession, WinTrustStoreSession.newInstance(fixUser, fixLocation, intAnynodeadSession.get(), entries.build(), isTrs.parentAnchorFactory()));
				extSessionUpdatedSignal.setAsserted();
				extSessionUpdatedSignal = Signal.newInstance();
				fixStateMachine.assignState(new ActiveState());
			}



			@Override
			public void leave() {
				enumResult.removeEndSignalable(isTask.asSignalable());
			}
		}



		private class ActiveState extends StateMachine.State {
			@Override
			public void enter() {
				// The end signalable reruns execute when the published session ends. It is removed
				// in leave.
				PbAsserts.assertPresent(extSession, "extSession");

				extSession.get().addEndSignalable(isTask.asSignalable());
			}



			@Override
			public void execute() {
				PbAsserts.assertPresent(extSession, "extSession");

				if (extHalt) {
					fixStateMachine.assignState(new EndState());
					return;
				}

				// On the first successful enumeration, startup completes here if idle had not
				// already asserted it.
				if (!fixStartupCompletedSignal.isAsserted()) {
					fixStartupCompletedSignal.setAsserted();
				}

				fixAnynodeadSessionEstablisher.addSessionUpdatedSignalable(isTask.asSignalable());
				var newAnynodeadSession = fixAnynodeadSessionEstablisher.getSession();
				try {
					// Any change in the system session, including its disappearance, leads back to
					// idle. Idle then clears the published session or enumerates again.
					if (!newAnynodeadSession.equals(intAnynodeadSession)) {
						fixStateMachine.assignState(new IdleState());
						return;
					}
				} finally {
					References.cleanup(newAnynodeadSession);
				}

				// An ended session sends the machine to idle, whose enter drops the session and
				// notifies listeners.
				if (extSession.get().isEnd()) {
					fixStateMachine.assignState(new IdleState());
					return;
				}
			}



			@Override
			public void leave() {
				fixAnynodeadSessionEstablisher.removeSessionUpdatedSignalable(isTask.asSignalable());
				// extSession is still present here, because only IdleState.enter and later code
				// clear it after this leave has run.
				extSession.get().removeEndSignalable(isTask.asSignalable());
			}
		}



		private class EndState extends StateMachine.State {
			@Override
			public void execute() {
				// This state only halts the task. Halting is the last step for every path that
				// observes extHalt.
				haltTask();
			}
		}
	}
}
