/*
 * Keeps a local copy of one certificate store, chosen by user and location and reached through an
 * anynodead system session, and forwards add and remove requests to that store. The public class
 * is a thin wrapper: it locks, checks that it isn't released and hands each call to the private
 * Imp, which runs as an asynchronous task driven by a state machine. In the active state the task
 * starts an enumeration whenever none is in flight and the 60-second timer isn't pending, and on
 * every run it processes the pending put, remove and enumerate operations. Each operation sends
 * its request when it is constructed and wakes the task when the reply arrives. A changed
 * enumeration rebuilds the entry table and fires the entries-updated signal, and a successful put
 * or remove cancels the timer so the store is read again at once. A halt moves the machine to the
 * end state; so do a non-response failure or an ended system session, once no operations are
 * pending, and these two also assert the error signal.
 */
package de.galberex.anfe.win_trust_store;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperation;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.crypt.certificate.CertificateUtils;
import de.galberex.crypt.xzwo_additions.cry.CryX509CertificateUtils;
import de.galberex.ipc.IpcResponseErrorException;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreAddRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreDeleteRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreEnumRequestData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreEnumResponseData;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreLocation;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreUser;
import de.galberex.cry.CryFingerprintedX509Certificate;
import de.galberex.xzwo.cry.CryFingerprintedX509CertificateTable;
import de.galberex.xzwo.cry.pkey.CryPkeyPrivate;
import de.galberex.xzwo.cry.x509.CryInvalidX509CertificateException;
import de.galberex.xzwo.cry.x509.CryX509Certificate;
import de.galberex.xzwo.cry.x509.CryX509CertificateList;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo_system.XzwoSystemModule;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

public final class WinTrustStoreSession extends AsyncHaltTaskTemplate {
	
	/**
	 * A sort value.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, WinTrustStoreSession.class);
	
	/**
	 * Builds the Imp and wraps it; the local Imp reference is cleaned up in finally whether or not
	 * the wrapper constructor succeeds, so it never outlives this method, and the returned session
	 * reaches Imp only through the base class.
	 */
	public static WinTrustStoreSession newInstance(AnaAdminCertificateStoreUser user, AnaAdminCertificateStoreLocation location, XzwoSystemSession anynodeadSession, CryFingerprintedX509CertificateTable entries, TraceAnchorFactory residualAnchorFactory) {
		Imp imp = new Imp(user, location, anynodeadSession, entries, residualAnchorFactory);
		try {
			return new WinTrustStoreSession(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private WinTrustStoreSession(Imp imp) {
		super(SORT, imp);
	}

	/**
	 * Reads the anynodead system identifier.
	 * 
	 * @return the value read
	 */
	public PbIdentifier getSystemIdentifier() {
		// Each public method below has this shape: take the wrapper's monitor, let checkReleased
		// fail if the session was released, then forward to Imp, which takes its own monitor and
		// checks again.
		synchronized (isMonitor) {
			checkReleased();
			return imp().getSystemIdentifier();
		}
	}
	
	/**
	 * Gets an entry.
	 * 
	 * @param fingerprint the fingerprint
	 * @return the `CryFingerprintedX509Certificate`
	 */
	public PbOptional<CryFingerprintedX509Certificate> getEntry(PbBuffer fingerprint) {
		PbArguments.checkNotNull(fingerprint, "fingerprint");
		synchronized (isMonitor) {
			checkReleased();
			return imp().getEntry(fingerprint);
		}
	}

	/**
	 * Gets all entries.
	 * 
	 * @return the `CryFingerprintedX509CertificateTable`
	 */
	public CryFingerprintedX509CertificateTable getEntries() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getEntries();
		}
	}

	/**
	 * Adds an entries updated signalable.
	 * 
	 * @param signalable the `Signalable`
	 */
	public void addEntriesUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addEntriesUpdatedSignalable(signalable);
		}
	}

	/**
	 * Removes an entries updated signalable.
	 * 
	 * @param signalable the `Signalable`
	 */
	public void removeEntriesUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeEntriesUpdatedSignalable(signalable);
		}
	}
	
	/**
	 * Puts an entry.
	 * 
	 * @param certificate the certificate (X.509)
	 * @param extraCertificates the extra certificates (X.509)
	 * @param privateKey the optional private key
	 * @return a `FutureResult<Optional<Void>, UnexpectedException>`
	 */
	public PbFutureResult<PbOptional<Void>, PbException> putEntry(CryX509Certificate certificate, CryX509CertificateList extraCertificates, PbOptional<CryPkeyPrivate> privateKey) {
		PbArguments.checkNotNull(certificate, "certificate");
		synchronized (isMonitor) {
			checkReleased();
			return imp().putEntry(certificate, extraCertificates, privateKey);
		}
	}
	
	/**
	 * Removes an entry.
	 * 
	 * @param fingerprint the fingerprint
	 * @return a `FutureResult<Optional<Void>, UnexpectedException>`
	 */
	public PbFutureResult<PbOptional<Void>, PbException> removeEntry(PbBuffer fingerprint) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().removeEntry(fingerprint);
		}
	}

	/**
	 * Indicates whether the certificate store session is in an error state.
	 * 
	 * @return `TRUE` if the certificate store session is in an error state, otherwise `FALSE`
	 */
	public boolean isError() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().isError();
		}
	}

	/**
	 * Adds an error signalable.
	 * 
	 * @param signalable the `Signalable`
	 */
	public void addErrorSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addErrorSignalable(signalable);
		}
	}

	/**
	 * Removes an error signalable.
	 * 
	 * @param signalable the `Signalable`
	 */
	public void removeErrorSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeErrorSignalable(signalable);
		}
	}

	/**
	 * Indicates whether the certificate store session is in `end` state.
	 * 
	 * @return `TRUE` if the certificate store session is in `end` state, otherwise `FALSE`
	 */
	public boolean isEnd() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().isEnd();
		}
	}

	/**
	 * Adds an end signalable.
	 * 
	 * @param signalable the `Signalable`
	 */
	public void addEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addEndSignalable(signalable);
		}
	}

	/**
	 * Removes an end signalable.
	 * 
	 * @param signalable the `Signalable`
	 */
	public void removeEndSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeEndSignalable(signalable);
		}
	}

	/**
	 * The base class stores the implementation under its general type; the only constructor passes
	 * an Imp, so this cast holds.
	 */
	private Imp imp() {
		return (Imp) imp;
	}

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
		
		/**
		 * Used as a count of seconds together with TimeUnit.SECONDS: 60 seconds between two
		 * enumerations, and the delay before retrying after a response error.
		 */
		private static final PbDuration TIMEOUT_SECONDS = PbDuration.valueOf(60);
		
		private final AnaAdminCertificateStoreUser fixUser;
		
		private final AnaAdminCertificateStoreLocation fixLocation;
		
		private final XzwoSystemSession fixAnynodeadSession;
		
		/**
		 * While scheduled, ActiveState starts no new enumeration; it is scheduled after every
		 * finished or response-failed enumeration and unscheduled after a successful put or
		 * remove.
		 */
		private final Timer fixRetryTimer = isTask.newTimer();

		/**
		 * Starts in ActiveState from startImpl and moves only to EndState; each task run advances
		 * it once through runImpl.
		 */
		private final StateMachine fixStateMachine = StateMachine.newInstance();
		
		/**
		 * Holds every put, remove and enumerate operation still waiting for its reply; ActiveState
		 * waits for it to drain before ending on an error.
		 */
		private final ReferenceCountedPendingOperationList fixPendingOperations = ReferenceCountedPendingOperationList.newInstance();
		
		/**
		 * True from the moment ActiveState creates an EnumerateEntriesOperation until that
		 * operation finishes, so at most one enumeration is in flight.
		 */
		private boolean intEnumerating;
		
		/**
		 * The certificate list of the last enumeration that rebuilt the entries; null until then,
		 * so the first successful enumeration always rebuilds.
		 */
		private CryX509CertificateList intLastEnumeratedCertificates;
		
		/**
		 * Set by an operation on any non-response failure; ActiveState then stops starting
		 * enumerations and ends the session once no operations are pending.
		 */
		private boolean intError;
		
		/**
		 * Built snapshot of the entries; set to null when an enumeration changes the builder, and
		 * rebuilt lazily by getEntries.
		 */
		private CryFingerprintedX509CertificateTable extEntries;
		
		/**
		 * Holds the current entries and is kept up to date directly by enumeration, so getEntry
		 * reads from here rather than from the snapshot.
		 */
		private CryFingerprintedX509CertificateTable.Builder extEntriesBuilder;
		
		/**
		 * Replaced with a fresh Signal after every change it reports, which is why this field is
		 * not final.
		 */
		private Signal extEntriesUpdatedSignal = Signal.newInstance();

		private final Signal extErrorSignal = Signal.newInstance();

		private final Signal extEndSignal = Signal.newInstance();
		
		private Imp(AnaAdminCertificateStoreUser user, AnaAdminCertificateStoreLocation location, XzwoSystemSession anynodeadSession, CryFingerprintedX509CertificateTable entries, TraceAnchorFactory residualAnchorFactory) {
			super(SORT, WinTrustStoreSession.class, residualAnchorFactory);
			PbArguments.checkNotNull(user, "user");
			PbArguments.checkNotNull(location, "location");
			PbArguments.checkNotNull(anynodeadSession, "anynodeadSession");
			PbArguments.checkNotNull(entries, "entries");
			fixUser = user;
			fixLocation = location;
			extEntries = entries;
			// The builder starts from the given entries, so getEntry and getEntries answer with
			// them before the first enumeration completes.
			extEntriesBuilder = extEntries.newBuilder();
			// The system session is retained here and cleaned up in onReleaseImpl; its anchor is
			// linked under this task's trace.
			fixAnynodeadSession = References.retain(anynodeadSession);
			fixAnynodeadSession.completeAnchor(isTrs.parentAnchorFactory());
		}

		// WinTrustStoreSession

		public PbIdentifier getSystemIdentifier() {
			synchronized (isMonitor) {
				checkReleased();
				return fixAnynodeadSession.getSystemIdentifier();
			}
		}

		public PbOptional<CryFingerprintedX509Certificate> getEntry(PbBuffer fingerprint) {
			PbArguments.checkNotNull(fingerprint, "fingerprint");
			synchronized (isMonitor) {
				checkReleased();
				// Answers from the builder, which already reflects the latest enumeration even
				// while the snapshot is stale.
				return extEntriesBuilder.get(fingerprint);
			}
		}

		public CryFingerprintedX509CertificateTable getEntries() {
			synchronized (isMonitor) {
				checkReleased();
				// A null snapshot means an enumeration changed the builder since the last call;
				// building once here lets repeated calls share one table until the next change.
				if (extEntries == null) {
					extEntries = extEntriesBuilder.build();
				}
				return extEntries;
			}
		}

		public void addEntriesUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				// Adds to the current signal only; after a change the signal is asserted and
				// replaced, so a signalable hears about one change and must be added again to hear
				// about the next.
				extEntriesUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeEntriesUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extEntriesUpdatedSignal.removeSignalable(signalable);
			}
		}
		
		public PbFutureResult<PbOptional<Void>, PbException> putEntry(CryX509Certificate certificate, CryX509CertificateList extraCertificates, PbOptional<CryPkeyPrivate> privateKey) {
			PbArguments.checkNotNull(certificate, "certificate");
			synchronized (isMonitor) {
				checkReleased();
				// After the end state no request is sent; the caller gets an already-failed result
				// instead.
				if (fixStateMachine.isIn(EndState.class)) {
					return ConstFutureResult.newInstance(PbException.newInstance("Session ended"));
				}
				X509Certificate x509Certificate;
				try {
					// The certificate is decoded only to read its subject for the trace line; a
					// certificate that can't be decoded fails the call before any request is sent.
					x509Certificate = certificate.toCertificate();
				} catch (CryInvalidX509CertificateException e) {
					return ConstFutureResult.newInstance(PbException.newInstance("Adding new certificate failed. Could not decode certificate."));
				}
				// Constructing the operation already sends the add request; queuing it lets the
				// task collect the reply.
				PutEntryOperation operation = new PutEntryOperation(this, certificate, x509Certificate.getSubjectX500Principal().toString(), extraCertificates, privateKey);
				try {
					fixPendingOperations.add(operation);
					return operation.getResult();
				} finally {
					// The local reference to the operation is dropped in finally, also when add
					// throws; the caller holds on only to the future result.
					References.cleanup(operation);
				}
			}
		}
		
		public PbFutureResult<PbOptional<Void>, PbException> removeEntry(PbBuffer fingerprint) {
			synchronized (isMonitor) {
				checkReleased();
				if (fixStateMachine.isIn(EndState.class)) {
					return ConstFutureResult.newInstance(PbException.newInstance("Session ended"));
				}
				// As in putEntry, the delete request is sent by the constructor; a null
				// fingerprint is rejected there by its argument check.
				RemoveEntryOperation operation = new RemoveEntryOperation(this, fingerprint);
				try {
					fixPendingOperations.add(operation);
					return operation.getResult();
				} finally {
					References.cleanup(operation);
				}
			}
		}
		
		public boolean isError() {
			synchronized (isMonitor) {
				checkReleased();
				// The error signal is asserted only by setError, which ActiveState calls just
				// before switching to the end state.
				return extErrorSignal.isAsserted();
			}
		}

		public void addErrorSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extErrorSignal.addSignalable(signalable);
			}
		}

		public void removeErrorSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extErrorSignal.removeSignalable(signalable);
			}
		}

		public boolean isEnd() {
			synchronized (isMonitor) {
				checkReleased();
				return extEndSignal.isAsserted();
			}
		}

		public void addEndSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.addSignalable(signalable);
			}
		}

		public void removeEndSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extEndSignal.removeSignalable(signalable);
			}
		}

		// AsyncHaltTaskTemplate.Imp

		@Override
		protected void startImpl() {
			// Scheduling the task makes runImpl run the first ActiveState pass, which starts the
			// first enumeration.
			fixStateMachine.start(new ActiveState());
			isTask.schedule();
		}

		@Override
		protected void runImpl() {
			// Each run of the task, whether from a reply, the retry timer or an explicit schedule,
			// advances the state machine one step.
			fixStateMachine.proceed();
		}
		
		@Override
		protected void onReleaseImpl() {
			// Cleans up the retained system session, the timer and the pending operations before
			// the base class finishes the release.
			References.cleanup(fixAnynodeadSession);
			References.cleanup(fixRetryTimer);
			References.cleanup(fixPendingOperations);
			super.onReleaseImpl();
		}
		
		private void setError() {
			extErrorSignal.setAsserted();
		}

		private class ActiveState extends StateMachine.State {

			// StateMachine.State

			@Override
			public void execute() {
				// The checks run in this order, so a halt wins over everything, and an error or
				// ended system session blocks new enumerations but still lets pending operations
				// finish through processAll below before the session ends.
				if (extHalt) {
					fixStateMachine.assignState(new EndState());
					return;
				} else if (intError) {
					// With operations still pending this branch falls through to processAll; the
					// end state is reached on a later run once the list is empty.
					if (fixPendingOperations.isEmpty()) {
						setError();
						fixStateMachine.assignState(new EndState());
						return;
					}
				} else if (fixAnynodeadSession.isEnd()) {
					// An ended system session is reported like an internal error, and the same
					// wait for pending operations applies.
					if (fixPendingOperations.isEmpty()) {
						isTrs.setNotable();
						isTrs.append(getClass(), "execute", "anynodead session is ended.");
						setError();
						fixStateMachine.assignState(new EndState());
						return;
					}
				} else if (!fixRetryTimer.isScheduled() && !intEnumerating) {
					intEnumerating = true;
					EnumerateEntriesOperation operation = new EnumerateEntriesOperation(Imp.this);
					try {
						fixPendingOperations.add(operation);
					} finally {
						References.cleanup(operation);
					}
				}
				// Gives every pending operation a chance to collect its reply; an operation's
				// process returns true once its result is settled.
				fixPendingOperations.processAll();
			}

		}

		private class EndState extends StateMachine.State {

			// StateMachine.State

			@Override
			public void execute() {
				// Drops every pending operation; an operation released before finishing fails its
				// caller's result with PbHaltException in its onRelease.
				fixPendingOperations.clear();
				extEndSignal.setAsserted();
				// Asserting the end signal before halting lets listeners see isEnd as true by the
				// time the task stops.
				haltTask();
			}

		}

		/**
		 * One add request: the request goes out in the constructor, and process later moves the
		 * reply into the result handed to the caller.
		 */
		private static class PutEntryOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {

			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, PutEntryOperation.class);

			private final Imp fixClosure;

			private final CryX509Certificate fixCertificate;

			private final CryX509CertificateList fixExtraCertificates;

			private final PbOptional<CryPkeyPrivate> fixPrivateKey;

			private final SimpleFutureResult<PbOptional<Void>, PbException> fixResult = SimpleFutureResult.newInstance();

			private final PbFutureResult<PbOptional<Void>, PbException> fixInnerResult;

			public PutEntryOperation(Imp closure, CryX509Certificate certificate, String certificateSubject, CryX509CertificateList extraCertificates, PbOptional<CryPkeyPrivate> privateKey) {
				super(SORT);
				PbArguments.checkNotNull(closure, "closure");
				PbArguments.checkNotNull(certificate, "certificate");
				PbArguments.checkNotNull(extraCertificates, "extraCertificates");
				PbArguments.checkNotNull(privateKey, "privateKey");
				fixClosure = closure;
				fixCertificate = certificate;
				fixExtraCertificates = extraCertificates;
				fixPrivateKey = privateKey;
				// The request carries the store's user and location, the certificate, the optional
				// private key and the extra certificates as its chain.
				AnaAdminCertificateStoreAddRequestData requestData = AnaAdminCertificateStoreAddRequestData.Builder.newInstance(fixClosure.fixUser, fixClosure.fixLocation, fixCertificate)
						.setPrivateKey(fixPrivateKey)
						.setChain(fixExtraCertificates)
						.build();
				fixClosure.isTrs.appendFmtBuffer(getClass(), "", "Adding certificate... Subject: %s", requestData.store(false), false, certificateSubject);
				fixInnerResult = fixClosure.fixAnynodeadSession.anaAdmin().certificateStoreAdd(requestData);
				// Registering the task on the inner result makes its completion schedule the task,
				// so process runs soon after the reply arrives; onRelease removes this
				// registration.
				fixInnerResult.addEndSignalable(fixClosure.isTask.asSignalable());
			}

			// ReferenceCountedPendingOperation

			public final PbFutureResult<PbOptional<Void>, PbException> getResult() {
				synchronized (isMonitor) {
					checkReleased();
					return fixResult;
				}
			}

			public final boolean process() {
				synchronized (isMonitor) {
					checkReleased();
					// A settled result counts as done, so repeated calls to process are harmless.
					if (fixResult.isEnd()) {
						return true;
					}
					// Returning false keeps the operation pending until the inner result has
					// ended.
					if (!fixInnerResult.isEnd()) {
						return false;
					}
					try {
						fixInnerResult.get();
					} catch (IpcResponseErrorException e) {
						fixClosure.isTrs.appendExceptionNotable(getClass(), "process", "Adding certificate failed: Response error.", e);
						fixResult.setException(e);
						return true;
					} catch (PbException e) {
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendException(getClass(), "process", "Adding certificate failed.", e);
						fixClosure.intError = true;
						fixResult.setException(e);
						return true;
					}
					fixClosure.isTrs.append(getClass(), "process", "Adding certificate successful.");
					fixResult.set(PbOptional.empty());
					// Unscheduling the timer and scheduling the task makes the next ActiveState
					// pass start a new enumeration at once instead of after up to 60 seconds, so
					// the added certificate shows up in the entries promptly.
					fixClosure.fixRetryTimer.unschedule();
					fixClosure.isTask.schedule();
					return true;
				}
			}

			// BaseReferenceCountedObject

			@Override
			protected final void onRelease() {
				// Stops this operation from waking the task; a result that never settled is failed
				// with PbHaltException so its caller isn't left waiting.
				fixInnerResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				if (!fixResult.isEnd()) {
					fixResult.setException(PbHaltException.newInstance());
				}
			}

		}
		
		/**
		 * One delete request keyed by fingerprint; it handles replies and failures in the same way
		 * as PutEntryOperation.
		 */
		private static class RemoveEntryOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {

			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, PutEntryOperation.class);

			private final Imp fixClosure;

			private final PbBuffer fixFingerprint;

			private final SimpleFutureResult<PbOptional<Void>, PbException> fixResult = SimpleFutureResult.newInstance();

			private final PbFutureResult<PbOptional<Void>, PbException> fixInnerResult;

			public RemoveEntryOperation(Imp closure, PbBuffer fingerprint) {
				super(SORT);
				PbArguments.checkNotNull(closure, "closure");
				PbArguments.checkNotNull(fingerprint, "fingerprint");
				fixClosure = closure;
				fixFingerprint = fingerprint;
				AnaAdminCertificateStoreDeleteRequestData requestData = AnaAdminCertificateStoreDeleteRequestData.Builder.newInstance(fixClosure.fixUser, fixClosure.fixLocation, fixFingerprint).build();
				// The fingerprint is turned into text only for the trace line.
				String fingerprintStr = CertificateUtils.toFingerprintString(fixFingerprint);
				fixClosure.isTrs.appendFmtBuffer(getClass(), "", "Removing certificate... Fingerprint: %s", requestData.store(), false, fingerprintStr);
				fixInnerResult = fixClosure.fixAnynodeadSession.anaAdmin().certificateStoreDelete(requestData);
				fixInnerResult.addEndSignalable(fixClosure.isTask.asSignalable());
			}

			// ReferenceCountedPendingOperation

			public final PbFutureResult<PbOptional<Void>, PbException> getResult() {
				synchronized (isMonitor) {
					checkReleased();
					return fixResult;
				}
			}

			public final boolean process() {
				synchronized (isMonitor) {
					checkReleased();
					if (fixResult.isEnd()) {
						return true;
					}
					if (!fixInnerResult.isEnd()) {
						return false;
					}
					try {
						fixInnerResult.get();
					} catch (IpcResponseErrorException e) {
						fixClosure.isTrs.appendExceptionNotable(getClass(), "process", "Removing certificate failed: Response error.", e);
						fixResult.setException(e);
						return true;
					} catch (PbException e) {
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendException(getClass(), "process", "Removing certificate failed.", e);
						fixClosure.intError = true;
						fixResult.setException(e);
						return true;
					}
					fixClosure.isTrs.append(getClass(), "process", "Removing certificate successful.");
					fixResult.set(PbOptional.empty());
					// As after an add, a successful delete forces an immediate enumeration so the
					// removed entry disappears from the table.
					fixClosure.fixRetryTimer.unschedule();
					fixClosure.isTask.schedule();
					return true;
				}
			}

			// BaseReferenceCountedObject

			@Override
			protected final void onRelease() {
				fixInnerResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				if (!fixResult.isEnd()) {
					fixResult.setException(PbHaltException.newInstance());
				}
			}

		}
		
		/**
		 * One read of the whole store; its reply replaces the entry table when the certificate
		 * list differs from the last one.
		 */
		private static class EnumerateEntriesOperation extends BaseReferenceCountedObject implements ReferenceCountedPendingOperation {

			public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, PutEntryOperation.class);

			private final Imp fixClosure;

			private final SimpleFutureResult<PbOptional<Void>, PbException> fixResult = SimpleFutureResult.newInstance();

			private final PbFutureResult<AnaAdminCertificateStoreEnumResponseData, PbException> fixInnerResult;

			public EnumerateEntriesOperation(Imp closure) {
				super(SORT);
				PbArguments.checkNotNull(closure, "closure");
				fixClosure = closure;
				AnaAdminCertificateStoreEnumRequestData requestData = AnaAdminCertificateStoreEnumRequestData.Builder.newInstance(fixClosure.fixUser, fixClosure.fixLocation).build();
				fixClosure.isTrs.appendBuffer(getClass(), "", "Enumerating entries...", requestData.store(), false);
				fixInnerResult = fixClosure.fixAnynodeadSession.anaAdmin().certificateStoreEnum(requestData);
				fixInnerResult.addEndSignalable(fixClosure.isTask.asSignalable());
			}

			// ReferenceCountedPendingOperation

			public final PbFutureResult<PbOptional<Void>, PbException> getResult() {
				synchronized (isMonitor) {
					checkReleased();
					return fixResult;
				}
			}

			public final boolean process() {
				synchronized (isMonitor) {
					checkReleased();
					if (fixResult.isEnd()) {
						return true;
					}
					if (!fixInnerResult.isEnd()) {
						return false;
					}
					CryX509CertificateList enumeratedCertificates;
					try {
						// Only the certificate list of the reply is used.
						enumeratedCertificates = fixInnerResult.get().getCertificates();
					} catch (IpcResponseErrorException e) {
						fixClosure.isTrs.appendExceptionNotable(getClass(), "process", "Enumerating entries failed: Response error.", e);
						fixClosure.intEnumerating = false;
						// A response error leaves the session running: intEnumerating is cleared
						// and the timer makes ActiveState try again 60 seconds later.
						fixClosure.fixRetryTimer.schedule(TIMEOUT_SECONDS, TimeUnit.SECONDS);
						fixResult.setException(e);
						return true;
					} catch (PbException e) {
						fixClosure.isTrs.setNotable();
						fixClosure.isTrs.appendException(getClass(), "process", "Enumerating entries failed.", e);
						// Any other failure sets intError instead of retrying, which leads
						// ActiveState to end the session with an error.
						fixClosure.intError = true;
						fixResult.setException(e);
						return true;
					}
					// An equal list leaves the builder, the snapshot and the signal untouched, so
					// listeners are notified only on real changes.
					if (fixClosure.intLastEnumeratedCertificates == null || !enumeratedCertificates.equals(fixClosure.intLastEnumeratedCertificates)) {
						fixClosure.isTrs.appendBuffer(getClass(), "execute", "Enumerating entries successful.", enumeratedCertificates.store(), false);
						// Nulling the snapshot makes the next getEntries build a new table from
						// the builder filled below.
						fixClosure.extEntries = null;
						fixClosure.extEntriesBuilder.clear();
						int i = 0;
						// Example: for certificates [A, B, C] where B can't be fingerprinted and C
						// has the same fingerprint as A, index 0 adds A, index 1 is logged as
						// failed, index 2 is logged as a duplicate and ignored; the first
						// certificate with a given fingerprint wins.
						for (CryX509Certificate certificate : enumeratedCertificates) {
							try {
								PbBuffer fingerprint;
								try {
									fingerprint = CryX509CertificateUtils.toFingerprintBuffer(certificate);
								} catch (CertificateEncodingException | CryInvalidX509CertificateException e) {
									fixClosure.isTrs.setNotable();
									fixClosure.isTrs.appendFmtException(getClass(), "execute", "Fingerprint of certificate %d could not be determined.", e, i);
									continue;
								}
								String fingerprintStr = CertificateUtils.toFingerprintString(fingerprint);
								if (fixClosure.extEntriesBuilder.containsKey(fingerprint)) {
									fixClosure.isTrs.setNotable();
									fixClosure.isTrs.appendFmt(getClass(), "execute", "Certificate %d has the same fingerprint as another certificate and will be ignored. Fingerprint: %s", i, fingerprintStr);
									continue;
								}
								fixClosure.extEntriesBuilder.add(CryFingerprintedX509Certificate.newInstance(fingerprint, certificate));
							} finally {
								// Incremented in finally so it also counts the certificates
								// skipped by continue, keeping the logged index equal to the
								// certificate's position in the list.
								++i;
							}
						}
						// Saved after the rebuild, so the next enumeration compares against this
						// list.
						fixClosure.intLastEnumeratedCertificates = enumeratedCertificates;
						fixClosure.extEntriesUpdatedSignal.setAsserted();
						// Asserting and then replacing the signal notifies the current signalables
						// once; later additions go to the new signal.
						fixClosure.extEntriesUpdatedSignal = Signal.newInstance();
					} else {
						fixClosure.isTrs.append(getClass(), "execute", "Enumerating entries successful. No changes.");
					}
					fixClosure.intEnumerating = false;
					// Scheduled after every successful enumeration, changed or not, so ActiveState
					// reads the store again 60 seconds later.
					fixClosure.fixRetryTimer.schedule(TIMEOUT_SECONDS, TimeUnit.SECONDS);
					fixResult.set(PbOptional.empty());
					return true;
				}
			}

			// BaseReferenceCountedObject

			@Override
			protected final void onRelease() {
				fixInnerResult.removeEndSignalable(fixClosure.isTask.asSignalable());
				if (!fixResult.isEnd()) {
					fixResult.setException(PbHaltException.newInstance());
				}
			}

		}

	}

}
