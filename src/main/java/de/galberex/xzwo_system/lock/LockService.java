/*
 * Arbitrates a priority lock among identifiers on top of a low-level lock. A public facade takes
 * the shared monitor, rejects calls after release and forwards each call to the inner Imp. Callers
 * queue acquire requests and get futures back, which runImpl resolves; runImpl is the task body
 * and runs on start, on scheduling and synchronously inside release. Each pass works through fixed
 * steps: apply a pending release, take the result of a finished low-level acquire, refresh the
 * low-level priority, pick the next request, recompute the owner, and start a low-level acquire
 * for the picked request. PbFieldVar fields marked obsolete decide which steps recompute, and
 * owner changes are broadcast through a Signal that is replaced each time it is asserted.
 */
package de.galberex.xzwo_system.lock;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbException;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbFieldVar;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo_system.XzwoSystemModule;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Every public method takes isMonitor, calls checkReleased and forwards to the Imp given to the
 * template constructor; imp() casts that field back to Imp.
 */
public final class LockService extends AsyncHaltTaskTemplate {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			XzwoSystemModule.INSTANCE, LockService.class);

	/**
	 * Builds the service around a given low-level lock. Imp retains that lock itself, and the
	 * local Imp reference is cleaned up in finally whether or not the LockService constructor
	 * throws.
	 */
	public static LockService newInstance(final String trsDataFieldName,
			final LockLowLevelLock lowLevelLock,
			final TraceAnchorFactory anchorFactory) {
		Imp impN = new Imp(trsDataFieldName, lowLevelLock, anchorFactory);
		try {
			return new LockService(impN);
		} finally {
			References.cleanup(impN);
		}
	}

	/**
	 * Creates its own LockSimpleLowLevelLock. The retain in the Imp constructor keeps that lock
	 * alive after the local reference is cleaned up here.
	 */
	public static LockService newInstance(final String trsDataFieldName,
			final TraceAnchorFactory anchorFactory) {
		LockSimpleLowLevelLock lowLevelLockN = LockSimpleLowLevelLock
				.newInstance();
		try {
			return newInstance(trsDataFieldName, lowLevelLockN, anchorFactory);
		} finally {
			References.cleanup(lowLevelLockN);
		}
	}

	private LockService(final Imp impR) {
		super(SORT, impR);
	}

	/**
	 * @param identifier
	 * @return owner ? true: false
	 */
	public boolean isOwner(final PbIdentifier identifier) {
		// The null check runs before the monitor is taken; checkOwner has no check at this level
		// and relies on the one in isOwnerImpl.
		PbArguments.checkNotNull(identifier, "identifier");

		synchronized (isMonitor) {
			checkReleased();
			return imp().isOwner(identifier);
		}
	}

	public void checkOwner(final PbIdentifier identifier) throws PbException {
		synchronized (isMonitor) {
			checkReleased();
			imp().checkOwner(identifier);
		}
	}

	/**
	 * @return owner, or {@link PbOptional#empty()}
	 */
	public PbOptional<LockOwner> getOwner() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getOwner();
		}
	}

	public void addOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			// The signalable is attached to the current owner-updated signal only, so it hears the
			// next owner change but not later ones unless it is added again.
			imp().addOwnerUpdatedSignalable(signalable);
		}
	}

	public void removeOwnerUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeOwnerUpdatedSignalable(signalable);
		}
	}

	/**
	 * @param priority
	 * @param enforce
	 * @return <code>true</code> the owner has lower priority or if
	 *         <code>enforce</code> the same priority.
	 */
	public boolean isAcquirable(final LockPriority priority,
			final boolean enforce) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().isAcquirable(priority, enforce);
		}
	}

	/**
	 * @param identifier
	 * @param priority
	 * @param enforce
	 * @return result
	 */
	public PbFutureResult<PbVoid, PbException> acquire(
			final PbIdentifier identifier, final LockPriority priority,
			final boolean enforce) {
		synchronized (isMonitor) {
			checkReleased();
			// Only queues the request; the returned future is completed later by runImpl, never
			// within this call.
			return imp().acquire(identifier, priority, enforce);
		}
	}

	/**
	 * @param identifier
	 * @param priority
	 * @param enforce
	 * @return result
	 */
	public PbFutureResult<PbVoid, PbException> acquireWait(
			final PbIdentifier identifier, final LockPriority priority,
			final boolean enforce) {
		synchronized (isMonitor) {
			checkReleased();
			// Same as acquire, but a request that cannot outrank the current owner stays queued
			// instead of failing.
			return imp().acquireWait(identifier, priority, enforce);
		}
	}

	/**
	 * @param identifier
	 * @throws PbException if not owner
	 */
	public void beginWriteAccess(final PbIdentifier identifier)
			throws PbException {
		synchronized (isMonitor) {
			checkReleased();
			imp().beginWriteAccess(identifier);
		}
	}

	public void endWriteAccess(final PbIdentifier identifier) {
		synchronized (isMonitor) {
			checkReleased();
			imp().endWriteAccess(identifier);
		}
	}

	/**
	 * @param identifier
	 * @return released
	 */
	public boolean release(final PbIdentifier identifier) {
		synchronized (isMonitor) {
			checkReleased();
			// The release runs synchronously under the monitor, so the returned flag is final when
			// this returns.
			return imp().release(identifier);
		}
	}

	private Imp imp() {
		return (Imp) imp;
	}

	/**
	 * Holds the request queue, the request in progress, the owner, the write flag and the
	 * low-level lock state. Public calls change this state under isMonitor and then mark a
	 * PbFieldVar obsolete and schedule the task, so that the next runImpl pass recomputes.
	 */
	private static final class Imp extends AsyncHaltTaskTemplate.Imp {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				XzwoSystemModule.INSTANCE, Imp.class);

		/**
		 * Abhängigkeiten: keine
		 */
		private final String isTrsDataFieldName;
		/**
		 * Prefix for every trace message: empty when the name is empty, otherwise the name plus ":
		 * ", so the name "orders" gives "orders: ".
		 */
		private final String isTrsDataFieldNamePrefix;

		/**
		 * Abhängigkeiten: keine
		 */
		private final LockLowLevelLock fixLowLevelLock;

		/**
		 * Abhängigkeiten: keine
		 */
		private PbFutureResult<PbVoid, PbException> intLowLevelLockAcquireResult;
		/**
		 * Signal registered with the low-level lock for priority changes and wired to the task;
		 * null until the first pass and replaced after each assertion.
		 */
		private Signal intLowLevelLockPriorityUpdatedSignal;
		/**
		 * Abhängigkeiten: <tt>intLowLevelLockPriorityUpdatedSignal</tt>.
		 */
		private final PbFieldVar<PbOptional<LockPriority>> intLowLevelLockPriority = PbFieldVar
				.newInstance();

		/**
		 * Abhängigkeiten: <tt>intLowLevelLockPriority</tt>..
		 */
		private final PbFieldVar<PbOptional<AcquireData>> intAcquireDataBeingProcessed = PbFieldVar
				.newInstance();

		/**
		 * Nur temporär gültig.
		 */
		private ReleaseData extReleaseData;

		/**
		 * Set once onReleaseImpl has torn down, so any later call only reaches
		 * super.onReleaseImpl.
		 */
		private boolean intReleased;

		/**
		 * Pending requests in arrival order. runImpl scans them from the front and completes,
		 * fails or picks each one, or leaves it queued.
		 */
		private final ArrayList<AcquireData> extAcquireDataList = new ArrayList<AcquireData>();

		/**
		 * Abhängigkeiten: <tt>extAcquireDataList</tt>.
		 */
		private final PbFieldVar<PbOptional<LockOwner>> extOwner = PbFieldVar
				.newInstance();
		/**
		 * True between beginWriteAccess and endWriteAccess. While it is set, no queued request is
		 * picked, and any owner change clears it.
		 */
		private boolean extOwnerWriting;

		/**
		 * Asserted and then replaced on each owner change, so a signalable added before a change
		 * is attached only to the signal that was asserted.
		 */
		private Signal extOwnerUpdatedSignal = Signal.newInstance();

		private Imp(final String trsDataFieldName,
				final LockLowLevelLock lowLevelLock,
				final TraceAnchorFactory anchorFactory) {
			super(SORT, LockService.class, anchorFactory);

			PbArguments.checkNotNull(trsDataFieldName, "trsDataFieldName");
			PbArguments.checkNotNull(lowLevelLock, "lowLevelLock");

			isTrsDataFieldName = trsDataFieldName;

			// This retain is balanced by the cleanup in onReleaseImpl.
			fixLowLevelLock = References.retain(lowLevelLock);

			if (isTrsDataFieldName.isEmpty()) {
				isTrsDataFieldNamePrefix = "";
			} else {
				isTrsDataFieldNamePrefix = isTrsDataFieldName + ": ";
			}
		}

		public boolean isOwner(final PbIdentifier identifier) {
			// The facade already holds isMonitor; Java monitors are reentrant, so taking it again
			// here does not block.
			synchronized (isMonitor) {
				checkReleased();
				return isOwnerImpl(identifier);
			}
		}

		public void checkOwner(final PbIdentifier identifier)
				throws PbException {
			synchronized (isMonitor) {
				checkReleased();
				checkOwnerImpl(identifier);
			}
		}

		public PbOptional<LockOwner> getOwner() {
			synchronized (isMonitor) {
				checkReleased();
				return extOwner.getValue();
			}
		}

		public void addOwnerUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extOwnerUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeOwnerUpdatedSignalable(final Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extOwnerUpdatedSignal.removeSignalable(signalable);
			}
		}

		public boolean isAcquirable(final LockPriority priority,
				final boolean enforce) {
			synchronized (isMonitor) {
				checkReleased();

				// The result is false as soon as the queue, the request in progress or the owner
				// holds a priority that the asked priority does not outrank under the enforce
				// rule.
				for (AcquireData acquireData : extAcquireDataList) {
					if (!acquireData.isOtherPriorityHigher(enforce, priority)) {
						return false;
					}
				}

				if ((intAcquireDataBeingProcessed.getValue().isPresent())
						&& (!intAcquireDataBeingProcessed.getValue().get()
								.isOtherPriorityHigher(enforce, priority))) {
					return false;
				}
				if ((extOwner.getValue().isPresent())
						&& (!extOwner.getValue().get().getPriority()
								.isOtherPriorityHigher(enforce, priority))) {
					return false;
				}

				return true;
			}
		}

		public PbFutureResult<PbVoid, PbException> acquire(
				final PbIdentifier identifier, final LockPriority priority,
				final boolean enforce) {
			synchronized (isMonitor) {
				checkReleased();

				AcquireData acquireData = new AcquireData(identifier, enforce,
						priority, false);
				extAcquireDataList.add(acquireData);

				// Marking this field obsolete makes the next pass re-enter the request step, where
				// an idle service picks the queued request.
				intAcquireDataBeingProcessed.obsolete();
				isTask.schedule();

				return acquireData.getResult();
			}
		}

		public PbFutureResult<PbVoid, PbException> acquireWait(
				final PbIdentifier identifier, final LockPriority priority,
				final boolean enforce) {
			synchronized (isMonitor) {
				checkReleased();

				AcquireData acquireData = new AcquireData(identifier, enforce,
						priority, true);
				extAcquireDataList.add(acquireData);

				intAcquireDataBeingProcessed.obsolete();
				isTask.schedule();

				return acquireData.getResult();
			}
		}

		public void beginWriteAccess(final PbIdentifier identifier)
				throws PbException {
			synchronized (isMonitor) {
				checkReleased();

				checkOwnerImpl(identifier);

				// Nested write access by the owner is refused with IllegalStateException; it is
				// not counted.
				if (extOwnerWriting) {
					throw new IllegalStateException(
							"The owner is already writing. Idenrifier: "
									+ identifier);
				}

				extOwnerWriting = true;
			}
		}

		public void endWriteAccess(final PbIdentifier identifier) {
			synchronized (isMonitor) {
				checkReleased();

				// A caller that has lost ownership returns quietly here; the owner change has
				// already cleared extOwnerWriting.
				if (!isOwnerImpl(identifier)) {
					return;
				}

				if (!extOwnerWriting) {
					throw new IllegalStateException(
							"The owner has not started writing. Idenrifier: "
									+ identifier);
				}

				extOwnerWriting = false;

				// Requests held back during the write can now be picked, so the request step is
				// forced to rerun.
				intAcquireDataBeingProcessed.obsolete();
				isTask.schedule();
			}
		}

		public boolean release(final PbIdentifier identifier) {
			PbArguments.checkNotNull(identifier, "identifier");

			synchronized (isMonitor) {
				checkReleased();

				// Only one release may be in flight. extReleaseData exists only during this call
				// and is cleared in finally, even if runImpl throws.
				PbAsserts.assertNull(this.extReleaseData, "intReleaseData");
				this.extReleaseData = new ReleaseData(identifier);

				try {
					// Both the request step and the owner step must rerun to compare against the
					// identifier. The flag becomes true if a queued request, the request in
					// progress or the ownership of this identifier was dropped.
					intAcquireDataBeingProcessed.obsolete();
					extOwner.obsolete();
					runImpl();

					return extReleaseData.isReleased();
				} finally {
					extReleaseData = null;
				}
			}
		}

		@Override
		protected void startImpl() {
			// The start runs one pass at once, and that first pass also subscribes to low-level
			// priority changes.
			runImpl();
		}

		@Override
		protected void runImpl() {
			final String trsMethod = "runImpl";

			// When extHalt is set, the pass stops the task instead of processing anything.
			if (extHalt) {
				haltTask();
				return;
			}

			// Set only in a pass that sees the low-level acquire end; the request step uses it to
			// finish the request in progress.
			PbExpected<PbVoid> lowLevelLockAcquireResult = null;
			LockOwner newOwner = null;

			// Freigeben bearbeiten

			if ((extReleaseData != null) && (!extAcquireDataList.isEmpty())) {
				// Every queued request of the releasing identifier is failed with PbHaltException
				// and removed, not only the first one.
				Iterator<AcquireData> acquireDataIt = extAcquireDataList
						.iterator();
				while (acquireDataIt.hasNext()) {
					AcquireData acquireData = acquireDataIt.next();
					if (acquireData.getIdentifier().equals(
							extReleaseData.getIdentifier())) {
						acquireData.getResult().setException(
								PbHaltException.newInstance());
						acquireDataIt.remove();
						extReleaseData.setReleased(true);
					}
				}
			}

			// Ergebnis Sperren holen

			if ((intLowLevelLockAcquireResult != null)
					&& (intLowLevelLockAcquireResult.isEnd())) {
				// The field is cleared even if asExpected throws, which lets the last step start a
				// new low-level acquire.
				try {
					lowLevelLockAcquireResult = intLowLevelLockAcquireResult
							.asExpected();
				} finally {
					intLowLevelLockAcquireResult = null;
				}

				if (lowLevelLockAcquireResult.isPresent()) {
					isTrs.appendFmt(getClass(), trsMethod,
							"%sAcquiring low level lock successful.",
							isTrsDataFieldNamePrefix);

					// No request in progress and no owner: the low-level lock is not needed.
					if ((!intAcquireDataBeingProcessed.getValue().isPresent())
							&& ((!extOwner.isInitialized()) || (!extOwner
									.getValue().isPresent()))) {
						isTrs.appendFmt(getClass(), trsMethod,
								"%sLow level lock released.",
								isTrsDataFieldNamePrefix);

						// The low-level lock was granted after the request it served had gone, for
						// example because a release aborted it during the acquire, so the lock is
						// given back at once.
						fixLowLevelLock.release();
					}
				} else {
					isTrs.appendFmtExceptionNotable(getClass(), trsMethod,
							"%sAcquiring low level lock failed.",
							lowLevelLockAcquireResult.getException(),
							isTrsDataFieldNamePrefix);
				}

				// The priority is reread now that no acquire is in flight, and the request step
				// resolves the request in progress using lowLevelLockAcquireResult.
				intAcquireDataBeingProcessed.obsolete();
				intLowLevelLockPriority.obsolete();
			}

			// Priorität des Sperren erfassen

			if ((intLowLevelLockPriorityUpdatedSignal == null)
					|| (intLowLevelLockPriorityUpdatedSignal.isAsserted())) {
				// An asserted signal is replaced by a fresh one wired to the task and registered
				// again, so each later priority change wakes the task. The priority is then
				// reread.
				intLowLevelLockPriorityUpdatedSignal = Signal.newInstance();
				intLowLevelLockPriorityUpdatedSignal.addSignalable(isTask
						.asSignalable());

				fixLowLevelLock.addPriorityUpdatedSignalable(intLowLevelLockPriorityUpdatedSignal
						.asSignalable());

				intLowLevelLockPriority.obsolete();
			}

			// Priorität des Sperren einholen

			if (intLowLevelLockPriority.updateNeeded()) {
				// Wurde gestartet ?
				PbOptional<LockPriority> newValue = intLowLevelLockPriority
						.isInitialized() ? intLowLevelLockPriority.getValue()
						: PbOptional.<LockPriority> empty();

				// Sperre setzen ?
				if (intLowLevelLockAcquireResult == null) {
					// letzter Stand erfassen
					newValue = fixLowLevelLock.getPriority();
				}

				// While an acquire is in flight the previous value is kept; otherwise the current
				// priority of the low-level lock is read. A change is traced and forces the
				// request and owner steps to rerun, because both compare against this priority.
				if (intLowLevelLockPriority.update(newValue)) {
					if (intLowLevelLockPriority.getValue().isPresent()) {
						isTrs.setProperty("lowLevelLockPriority",
								intLowLevelLockPriority.getValue().get());
					} else {
						isTrs.setProperty("lowLevelLockPriority", "-");
					}

					intAcquireDataBeingProcessed.obsolete();
					extOwner.obsolete();
				}
			}

			// Verarbeitung Aufträge

			if (intAcquireDataBeingProcessed.updateNeeded()) {
				// Wurde gestartet ?
				PbOptional<AcquireData> newValue = intAcquireDataBeingProcessed
						.isInitialized() ? intAcquireDataBeingProcessed
						.getValue() : PbOptional.<AcquireData> empty();

				// Sperre erfolgreich gesetzt ?
				if (newValue.isPresent()
						&& (lowLevelLockAcquireResult != null)) {
					// On success the request becomes owner through newOwner, which the owner step
					// applies. On failure it fails with LockNotOwnerException. Either way nothing
					// is in progress afterwards.
					if (lowLevelLockAcquireResult.isPresent()) {
						isTrs.appendFmt(getClass(), trsMethod,
								"%sAcquiring lock successful. Identifier: %s",
								isTrsDataFieldNamePrefix, newValue.get()
										.getIdentifier());

						newOwner = LockOwner.newInstance(newValue.get()
								.getIdentifier(), newValue.get().getPriority());
						extOwner.obsolete();

						newValue.get().getResult()
								.set(PbVoid.getInstance());
						newValue = PbOptional.empty();
					} else {
						isTrs.appendFmtNotable(getClass(), trsMethod,
								"%sAcquiring lock failed. Acquiring low level lock failed. Identifier: %s",
								isTrsDataFieldNamePrefix, newValue.get()
										.getIdentifier());

						newValue.get()
								.getResult()
								.setException(
										LockNotOwnerException
												.newInstance(newValue.get()
														.getIdentifier()));
						newValue = PbOptional.empty();
					}
				}

				// Wird Sperre noch angefordert ?
				if (newValue.isPresent()
						&& (extReleaseData != null)
						&& (newValue.get().getIdentifier()
								.equals(extReleaseData.getIdentifier()))) {
					// A release for the identifier of the request in progress aborts that request
					// with PbHaltException and counts as released.
					isTrs.appendFmt(getClass(), trsMethod,
							"%sAcquiring lock aborted. Identifier: %s",
							isTrsDataFieldNamePrefix, newValue.get()
									.getIdentifier());

					newValue.get().getResult()
							.setException(PbHaltException.newInstance());
					newValue = PbOptional.empty();
					extReleaseData.setReleased(true);
				}

				// Sortiere Aufträge
				if ((!newValue.isPresent()) && (!extAcquireDataList.isEmpty())
						&& (!extOwnerWriting)) {
					// The do-while runs at least once, which the non-empty check allows. The scan
					// stops at the first request it picks. With no owner, the first request is
					// picked. A request equal to the owner in identifier and priority completes at
					// once. A request that outranks the owner, or comes from the owner itself, is
					// picked. Any other request fails unless it asked to wait.
					Iterator<AcquireData> acquireDataIt = extAcquireDataList
							.iterator();

					do {
						AcquireData acquireData = acquireDataIt.next();

						isTrs.appendFmt(
								getClass(),
								trsMethod,
								"%sAcquiring lock... Identifier: %s, Enforce: %b, Priority: %s, Wait: %b",
								isTrsDataFieldNamePrefix,
								acquireData.getIdentifier(),
								acquireData.isEnforce(),
								acquireData.getPriority(), acquireData.isWait());

						// Kein Besitzer ?
						if ((newOwner == null)
								&& ((!extOwner.isInitialized()) || (!extOwner
										.getValue().isPresent()))) {
							// newOwner counts as an owner here, so a request granted earlier in
							// this pass cannot be overtaken through the no-owner case.
							newValue = PbOptional.of(acquireData);
							acquireDataIt.remove();
							break;
						}

						// Besitzer vorhanden ?

						LockOwner owner = newOwner != null ? newOwner
								: extOwner.getValue().get();

						// Bereits freigegeben: Privilegien

						if ((owner.getIdentifier().equals(acquireData
								.getIdentifier()))
								&& (owner.getPriority().equals(acquireData
										.getPriority()))) {

							isTrs.appendFmt(
									getClass(),
									trsMethod,
									"%sAcquiring lock is not necessary because the owner already has this priority. Identifier: %s",
									isTrsDataFieldNamePrefix,
									acquireData.getIdentifier());

							acquireData.getResult().set(
									PbVoid.getInstance());
							acquireDataIt.remove();
							// The scan continues, because completing this request picks nothing.
							continue;
						}

						// Höhere Priorität als Besitzer ?
						if (owner.isOtherPriorityHigher(
								acquireData.isEnforce(),
								acquireData.getPriority())) {
							newValue = PbOptional.of(acquireData);
							acquireDataIt.remove();
							break;
						}

						// Nur neue Privilegien gleichen Besitzers ?
						if (owner.getIdentifier().equals(
								acquireData.getIdentifier())) {
							newValue = PbOptional.of(acquireData);
							acquireDataIt.remove();
							break;
						}

						// A request that neither matches nor outranks the owner fails only without
						// wait; waiting requests stay queued for a later pass.
						if (!acquireData.isWait()) {
							isTrs.appendFmt(
									getClass(),
									trsMethod,
									"%sAcquiring lock failed. Priority too low. Identifier: %s",
									isTrsDataFieldNamePrefix,
									acquireData.getIdentifier());

							acquireData.getResult()
									.setException(
											LockNotOwnerException
													.newInstance(acquireData
															.getIdentifier()));

							acquireDataIt.remove();
						}
					} while (acquireDataIt.hasNext());

					// Besitzer wurde geändert und in der low level lock wurde
					// keine Sperre angefordert ?
					if ((newValue.isPresent())
							&& (intLowLevelLockAcquireResult == null)
							&& (intLowLevelLockPriority.getValue().isPresent())
							&& (newValue
									.get()
									.getPriority()
									.equals(intLowLevelLockPriority.getValue()
											.get()))) {
						// es wurde bereits eine niedrigere oder gleiche
						// Sperrpriorität in der low level lock vorgefunden
						// (es ist nun die gleiche).

						newOwner = LockOwner.newInstance(newValue.get()
								.getIdentifier(), newValue.get().getPriority());
						// No acquire is in flight and the low-level lock already reports exactly
						// the picked request's priority, so the request is granted directly
						// without a new low-level acquire.
						extOwner.obsolete();

						newValue.get().getResult()
								.set(PbVoid.getInstance());
						newValue = PbOptional.empty();
					}
				}

				// Daten im Feld übernehmen
				if (intAcquireDataBeingProcessed.update(newValue)) {
					extOwner.obsolete();
				}
			}

			// Besitzer ermitteln

			if (extOwner.updateNeeded()) {
				PbOptional<LockOwner> newValue = extOwner.isInitialized() ? extOwner
						.getValue() : PbOptional.<LockOwner> empty();

				// Wird Besitzer auf Freigabe gesetzt ?
				if (newValue.isPresent()
						&& (extReleaseData != null)
						&& (newValue.get().getIdentifier()
								.equals(extReleaseData.getIdentifier()))) {

					// Releasing the owner's identifier clears ownership and counts as released.
					newValue = PbOptional.empty();
					extReleaseData.setReleased(true);
				}

				// Besitz erfolgreich gesetzt ?
				if (newOwner != null) {
					// An owner granted in this pass replaces the previous one.
					newValue = PbOptional.of(newOwner);
				}

				// Besitz noch nicht erfasst ?
				if ((newValue.isPresent())
						&& (intAcquireDataBeingProcessed.getValue()
								.isPresent())) {
					AcquireData acquireData = intAcquireDataBeingProcessed
							.getValue().get();

					// While a request that outranks the owner, or comes from the owner itself,
					// waits for the low-level lock, no one owns the lock.
					if ((newValue.get().isOtherPriorityHigher(
							acquireData.isEnforce(), acquireData.getPriority()))
							|| (newValue.get().getIdentifier()
									.equals(acquireData.getIdentifier()))) {
						newValue = PbOptional.empty();
					}
				}

				// Priorität Low Level ausreichend ?
				if (newValue.isPresent()) {
					// The owner's priority must be allowed by the low-level priority. STANDARD
					// allows only STANDARD, PREFERRED also allows STANDARD, and OVERRIDE adds
					// OVERRIDE. Any other owner priority, or an unknown low-level priority, clears
					// the owner. Example: low-level PREFERRED with an OVERRIDE owner gives no
					// owner.
					if (intLowLevelLockPriority.getValue().isPresent()) {
						switch (intLowLevelLockPriority.getValue().get()) {
						case STANDARD:
							if (newValue.get().getPriority() != LockPriority.STANDARD) {
								newValue = PbOptional.empty();
							}
							break;
						case PREFERRED:
							if ((newValue.get().getPriority() != LockPriority.STANDARD)
									&& (newValue.get().getPriority() != LockPriority.PREFERRED)) {
								newValue = PbOptional.empty();
							}
							break;
						case OVERRIDE:
							if ((newValue.get().getPriority() != LockPriority.STANDARD)
									&& (newValue.get().getPriority() != LockPriority.PREFERRED)
									&& (newValue.get().getPriority() != LockPriority.OVERRIDE)) {
								newValue = PbOptional.empty();
							}
							break;
						default:
							// A low-level priority constant not handled above throws instead of
							// keeping the owner.
							throw new UnimplementedEnumError(
									intLowLevelLockPriority.getValue().get());
						}
					} else {
						newValue = PbOptional.empty();
					}
				}

				// Besitzer ist geändert ?

				PbOptional<LockOwner> oldValue = extOwner.isInitialized() ? extOwner
						.getValue() : PbOptional.<LockOwner> empty();

				// oldValue was captured before this update, so the trace and the low-level release
				// can still name the previous owner.
				if (extOwner.update(newValue)) {
					if (extOwner.getValue().isPresent()) {
						// Listeners are woken by asserting the current signal; the fresh signal
						// only collects later registrations.
						extOwnerUpdatedSignal.setAsserted();
						extOwnerUpdatedSignal = Signal.newInstance();

						isTrs.appendFmt(getClass(), trsMethod,
								"%sLock gained. Identifier: %s",
								isTrsDataFieldNamePrefix, extOwner.getValue()
										.get().getIdentifier());
						isTrs.setProperty("owner", extOwner.getValue().get()
								.getIdentifier());
					} else if (oldValue.isPresent()) {
						isTrs.delProperty("owner");

						isTrs.appendFmt(getClass(), trsMethod,
								"%sLock removed. Identifier: %s",
								isTrsDataFieldNamePrefix, oldValue.get()
										.getIdentifier());
						extOwnerUpdatedSignal.setAsserted();
						extOwnerUpdatedSignal = Signal.newInstance();

						if (intLowLevelLockPriority.getValue().isPresent()) {
							isTrs.appendFmt(getClass(), trsMethod,
									"%sLow level lock released.",
									isTrsDataFieldNamePrefix);

							// Losing the owner with no successor gives the low-level lock back,
							// but only when a low-level priority is known.
							fixLowLevelLock.release();
						}
					}

					// Any owner change ends write access, so a new owner starts without the flag.
					extOwnerWriting = false;
				}
			}

			// Starte Sperren anfordern

			if ((intAcquireDataBeingProcessed.getValue().isPresent())
					&& (intLowLevelLockAcquireResult == null)) {
				// Only one low-level acquire runs at a time. Its end signal wakes the task, and
				// the next pass handles the result in the second step.
				AcquireData acquireData = intAcquireDataBeingProcessed
						.getValue().get();

				isTrs.appendFmt(getClass(), trsMethod,
						"%sAcquiring low level lock... Priority: %s, Enforce: %b",
						isTrsDataFieldNamePrefix, acquireData.getPriority(),
						acquireData.isEnforce());

				intLowLevelLockAcquireResult = fixLowLevelLock.acquire(
						acquireData.getPriority(), acquireData.isEnforce());
				intLowLevelLockAcquireResult.addEndSignalable(isTask
						.asSignalable());
			}
		}

		@Override
		protected void onReleaseImpl() {
			final String trsMethod = "releaseImpl";

			if (!intReleased) {
				// alle Aufträge abbrechen
				for (AcquireData acquireData : extAcquireDataList) {
					acquireData.getResult().setException(
							PbHaltException.newInstance());
				}
				// Each queued request fails with PbHaltException, and the queue is emptied.
				extAcquireDataList.clear();

				// Acquire low level lock abbrechen

				if (intLowLevelLockAcquireResult != null) {
					// The task stops listening for the pending acquire; the low-level lock is
					// released below in any case.
					intLowLevelLockAcquireResult.removeEndSignalable(isTask
							.asSignalable());

					isTrs.appendFmt(getClass(), trsMethod,
							"%sAcquiring low level lock aborted.",
							isTrsDataFieldNamePrefix);

					intLowLevelLockAcquireResult = null;
				}

				// Auftrag abbrechen

				if (intAcquireDataBeingProcessed.getValue().isPresent()) {
					AcquireData acquireData = intAcquireDataBeingProcessed
							.getValue().get();

					isTrs.appendFmt(getClass(), trsMethod,
							"%sAcquiring lock failed. Aborted. Identifier: %s",
							isTrsDataFieldNamePrefix, acquireData
									.getIdentifier());

					// The request in progress fails with PbHaltException, in the same way as the
					// queued ones.
					acquireData.getResult().setException(
							PbHaltException.newInstance());
				}

				// Event vom Sperren des Low Level freigeben

				if (intLowLevelLockPriorityUpdatedSignal != null) {
					intLowLevelLockPriorityUpdatedSignal.removeSignalable(isTask
							.asSignalable());
					// Both the task wiring and the registration with the low-level lock are
					// undone, so priority changes no longer reach this object.
					fixLowLevelLock
							.removePriorityUpdatedSignalable(intLowLevelLockPriorityUpdatedSignal
									.asSignalable());
				}

				// Low Level Sperre freigeben

				isTrs.appendFmt(getClass(), trsMethod,
						"%sLow level lock released.", isTrsDataFieldNamePrefix);

				// The low-level lock is released, and then the reference retained in the
				// constructor is dropped.
				fixLowLevelLock.release();
				References.cleanup(fixLowLevelLock);

				intReleased = true;
			}

			// super.onReleaseImpl runs on every call, including calls after the teardown has
			// already happened once.
			super.onReleaseImpl();
		}

		private boolean isOwnerImpl(final PbIdentifier identifier) {
			PbArguments.checkNotNull(identifier, "identifier");

			// False when no owner is present; a null identifier is rejected even then.
			return (extOwner.getValue().isPresent())
					&& (extOwner.getValue().get().getIdentifier()
							.equals(identifier));
		}

		public void checkOwnerImpl(final PbIdentifier identifier)
				throws PbException {
			if (!isOwnerImpl(identifier)) {
				// This exception carries a formatted message, unlike the identifier-only
				// LockNotOwnerException used for failed requests.
				throw LockNotOwnerException.newInstance(String.format(
						"Lock identifier is not owner. Identifier: %s",
						identifier));
			}
		}

		/**
		 * One queued request with its identifier, enforce flag, priority, wait flag and the future
		 * the caller holds. runImpl or onReleaseImpl completes that future with success,
		 * LockNotOwnerException or PbHaltException.
		 */
		private final class AcquireData {
			/**
			 * Abhängigkeiten: keine
			 */
			private final PbIdentifier identifier;
			private final boolean enforce;
			private final LockPriority priority;
			private final boolean wait;

			/**
			 * Abhängigkeiten: keine
			 */
			private final SimpleFutureResult<PbVoid, PbException> result = SimpleFutureResult
					.newInstance();

			public AcquireData(final PbIdentifier identifier,
					final boolean enforce, final LockPriority priority,
					final boolean wait) {
				super();

				PbArguments.checkNotNull(identifier, "identifier");
				PbArguments.checkNotNull(priority, "priority");

				this.identifier = identifier;
				this.enforce = enforce;
				this.priority = priority;
				this.wait = wait;
			}

			public PbIdentifier getIdentifier() {
				return identifier;
			}

			public boolean isEnforce() {
				return enforce;
			}

			public LockPriority getPriority() {
				return priority;
			}

			public boolean isWait() {
				return wait;
			}

			public SimpleFutureResult<PbVoid, PbException> getResult() {
				return result;
			}

			public boolean isOwnPriorityHigher(final boolean otherEnforce,
					final LockPriority otherPriority) {
				return priority.isOwnPriorityHigher(otherEnforce,
						otherPriority);
			}

			/**
			 * Delegates to this request's priority, with the other side's enforce flag and
			 * priority as arguments; isAcquirable uses it to test whether the asked priority
			 * outranks this request.
			 */
			public boolean isOtherPriorityHigher(final boolean otherEnforce,
					final LockPriority otherPriority) {
				return priority.isOtherPriorityHigher(otherEnforce,
						otherPriority);
			}
		}

		/**
		 * Per-call record of the releasing identifier and of whether any step in that pass dropped
		 * something for it.
		 */
		private final class ReleaseData {
			/**
			 * Abhängigkeiten: keine
			 */
			private final PbIdentifier identifier;
			private boolean released;

			public ReleaseData(final PbIdentifier identifier) {
				PbArguments.checkNotNull(identifier, "identifier");

				this.identifier = identifier;
			}

			public PbIdentifier getIdentifier() {
				return identifier;
			}

			public boolean isReleased() {
				return released;
			}

			public void setReleased(final boolean released) {
				this.released = released;
			}
		}
	}
}
