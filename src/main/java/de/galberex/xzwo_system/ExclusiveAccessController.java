package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;

/**
 * Provides exclusive access to an object.
 * 
 * Trace output is provided using the {@link TraceOutput} interface.
 * 
 * Thread-safe.
 */
public final class ExclusiveAccessController extends BaseReferenceCountedObject {
	/**
	 * Receives trace output about acquiring and ownership changes.
	 */
	public interface TraceOutput {
		void acquireStart(Class<?> traceFtype, String callMethodName, ExclusiveAccessToken token, boolean enforce,
				ExclusiveAccessPriority priority);

		void acquireFailedBecauseLowLevelExclusiveAccessUnavailable(Class<?> traceFtype, String callMethodName,
				ExclusiveAccessToken token);

		void acquireFailedBecausePriorityTooLow(Class<?> traceFtype, String callMethodName, ExclusiveAccessToken token);

		void acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(Class<?> traceFtype, String callMethodName,
				ExclusiveAccessToken token);

		void acquireFailedBecauseAborted(Class<?> traceFtype, String callMethodName, ExclusiveAccessToken token);

		void acquireEnd(Class<?> traceFtype, String callMethodName, ExclusiveAccessToken token);

		void ownerRemoved(Class<?> traceFtype, String callMethodName, ExclusiveAccessToken token);
	}

	/**
	 * Returned by the process methods: tells whether the low level exclusive
	 * access is needed.
	 */
	public enum Ownership {
		/**
		 * The low level exclusive access is needed.
		 */
		NEEDED,
		/**
		 * The low level exclusive access is not needed.
		 */
		NOT_NEEDED
	}

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
			ExclusiveAccessController.class);

	public static ExclusiveAccessController newInstance(ExclusiveAccessController.TraceOutput traceOutput) {
		return new ExclusiveAccessController(traceOutput);
	}

	private final TraceOutput fixTraceOutput;
	private PbOptional<ExclusiveAccessToken> intOwnerToken = PbOptional.empty();
	private ExclusiveAccessPriority intOwnerPriority = ExclusiveAccessPriority.STANDARD;
	private boolean intLowLevelExclusiveAccessRequested = false;
	private Signal intProcessNeededSignal = Signal.newInstance();
	private boolean extLowLevelExclusiveAccessUnavailable = false;
	private AcquireExclusiveAccessData extAcquireData = null;
	private Signal extOwnerUpdatedSignal = Signal.newInstance();
	private PbOptional<ExclusiveAccessPriority> extOwnerPriority = PbOptional.empty();
	private Signal extOwnerPriorityUpdatedSignal = Signal.newInstance();

	private ExclusiveAccessController(TraceOutput traceOutput) {
		super(SORT);
		PbArguments.checkNotNull(traceOutput, "traceOutput");
		this.fixTraceOutput = traceOutput;
	}

	public boolean hasOwner() {
		boolean result;
		synchronized (this.isMonitor) {
			checkReleased();
			result = this.intOwnerToken.isPresent();
		}
		return result;
	}

	/**
	 * @param token
	 *            The token of the owner.
	 * @return <code>true</code> if the given token is the owner. If no owner is
	 *         present, <code>false</code> is returned.
	 */
	public boolean isOwner(ExclusiveAccessToken token) {
		PbArguments.checkNotNull(token, "token");
		boolean result;
		synchronized (this.isMonitor) {
			checkReleased();
			result = this.intOwnerToken.isPresent() && this.intOwnerToken.get().equals(token);
		}
		return result;
	}

	/**
	 * Signal that gets asserted whenever the owner is updated (owner changes, new
	 * owner, no more owner).
	 */
	public void addOwnerUpdatedSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			checkReleased();
			this.extOwnerUpdatedSignal.addSignalable(signalable);
		}
	}

	public void removeOwnerUpdatedSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			checkReleased();
			this.extOwnerUpdatedSignal.removeSignalable(signalable);
		}
	}

	/**
	 * @return The priority of the owner of this exclusive access controller, empty
	 *         if there is no owner. The ownership can change any time. The value
	 *         should be used to evaluate the constellation after a change notified
	 *         by
	 *         {@link ExclusiveAccessController#addOwnerUpdatedSignalable(PbSignalable)}
	 *         or
	 *         {@link ExclusiveAccessController#addOwnerPriorityUpdatedSignalable(PbSignalable)}.
	 */
	public PbOptional<ExclusiveAccessPriority> getOwnerPriority() {
		PbOptional<ExclusiveAccessPriority> result;
		synchronized (this.isMonitor) {
			checkReleased();
			result = this.extOwnerPriority;
		}
		return result;
	}

	public void addOwnerPriorityUpdatedSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			checkReleased();
			this.extOwnerPriorityUpdatedSignal.addSignalable(signalable);
		}
	}

	public void removeOwnerPriorityUpdatedSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			checkReleased();
			this.extOwnerPriorityUpdatedSignal.removeSignalable(signalable);
		}
	}

	public boolean orAcquireEnforce(boolean currentEnforce) {
		synchronized (this.isMonitor) {
			checkReleased();
			// A pending acquiry can only raise the enforce flag: the result is true if either the
			// caller or the pending acquiry enforces.
			return this.extAcquireData != null ? currentEnforce || this.extAcquireData.isEnforce() : currentEnforce;
		}
	}

	public ExclusiveAccessPriority orAcquirePriority(ExclusiveAccessPriority currentPriority) {
		PbArguments.checkNotNull(currentPriority, "currentPriority");
		synchronized (this.isMonitor) {
			checkReleased();
			// Combines the caller's priority with the one of the pending acquiry; without a
			// pending acquiry the caller's priority is returned unchanged.
			return this.extAcquireData != null ? currentPriority.or(this.extAcquireData.getPriority()) : currentPriority;
		}
	}

	/**
	 * Checks if we have to acquire (again) with the given enforce and priority.
	 * 
	 * @param enforce
	 *            enforce for the planned acquiry
	 * @param priority
	 *            priority for the planned acquiry
	 * @return <code>true</code> If an acquiry with the given enforce and
	 *         priority would replace the pending acquiry (or none is pending).
	 */
	public boolean isAcquirable(boolean enforce, ExclusiveAccessPriority priority) {
		synchronized (this.isMonitor) {
			checkReleased();
			// The same test decides in acquire whether a new acquiry replaces the pending one, so
			// a true result here means a following acquire would not fail for too low priority.
			return this.extAcquireData == null || this.extAcquireData.isOtherPriorityHigher(enforce, priority);
		}
	}

	/**
	 * @param token
	 *            token of the entity that acquires the exclusive access
	 * @param enforce
	 *            if <code>true</code> an equal priority is enough to replace a
	 *            pending acquiry or take over the ownership.
	 * @param priority
	 *            the owner priority.
	 * @return The result becomes available after successful ownership takeover, or
	 *         with an exception if the acquiry fails. Note: Acquiring is not
	 *         processed immediately, but by the next call of
	 *         {@link #processWhileNotLowLevelExclusiveAccessOwner()} or
	 *         {@link #processWhileLowLevelExclusiveAccessOwner()}, after the
	 *         process needed signal has been asserted.
	 */
	public PbFutureResult<PbOptional<Void>, PbException> acquire(ExclusiveAccessToken token, boolean enforce,
			ExclusiveAccessPriority priority) {
		PbArguments.checkNotNull(token, "token");
		synchronized (this.isMonitor) {
			checkReleased();
			this.fixTraceOutput.acquireStart(getClass(), "acquire", token, enforce, priority);
			// While the low level exclusive access is unavailable every acquiry fails at once and
			// no acquiry is left pending.
			if (this.extLowLevelExclusiveAccessUnavailable) {
				this.fixTraceOutput.acquireFailedBecauseLowLevelExclusiveAccessUnavailable(getClass(), "acquire", token);
				return ConstFutureResult
						.newInstance(LowLevelExclusiveAccessUnavailableException.newInstance(token));
			}
			// Only one acquiry is pending at a time. A newcomer replaces it only with a strictly
			// higher priority, or an equal one when it enforces; otherwise the newcomer fails and
			// the pending one stays.
			if (this.extAcquireData == null || this.extAcquireData.isOtherPriorityHigher(enforce, priority)) {
				if (this.extAcquireData != null) {
					// The replaced acquiry is completed with an exception so its caller is never
					// left waiting.
					this.extAcquireData.getResult().setException(NoExclusiveAccessException.newInstance(this.extAcquireData.getToken()));
				}
				this.extAcquireData = new AcquireExclusiveAccessData(token, enforce, priority);
				// Each signal is asserted once and then swapped for a fresh instance; signalables
				// added afterwards wait for the next change.
				this.intProcessNeededSignal.setAsserted();
				this.intProcessNeededSignal = Signal.newInstance();
				// The returned result completes only when a process method handles the acquiry.
				return this.extAcquireData.getResult();
			} else {
				this.fixTraceOutput.acquireFailedBecausePriorityTooLow(getClass(), "acquire", token);
				return ConstFutureResult.newInstance(NoExclusiveAccessException.newInstance(token));
			}
		}
	}

	/**
	 * Releases the ownership and aborts a pending acquiry of the given token.
	 * 
	 * @param token
	 */
	public void release(ExclusiveAccessToken token) {
		PbArguments.checkNotNull(token, "token");
		synchronized (this.isMonitor) {
			checkReleased();
			// Only the token's own pending acquiry is aborted; another token's pending acquiry
			// stays untouched.
			if (this.extAcquireData != null) {
				if (this.extAcquireData.getToken().equals(token)) {
					this.fixTraceOutput.acquireFailedBecauseAborted(getClass(), "release", token);
					this.extAcquireData.getResult().setException(PbHaltException.newInstance());
					this.extAcquireData = null;
				}
			}
			if (this.intOwnerToken.isPresent() && this.intOwnerToken.get().equals(token)) {
				this.fixTraceOutput.ownerRemoved(getClass(), "release", this.intOwnerToken.get());
				this.intOwnerToken = PbOptional.empty();
				// Owner priority resets to STANDARD whenever the owner is removed, so the next
				// comparison starts from a known value.
				this.intOwnerPriority = ExclusiveAccessPriority.STANDARD;
				this.extOwnerUpdatedSignal.setAsserted();
				this.extOwnerUpdatedSignal = Signal.newInstance();
				// Must follow the owner change, since externalizeOwnerPriority reads the owner
				// token to decide between empty and a priority.
				externalizeOwnerPriority();
				// With the owner gone a process call may drop the low level exclusive access or
				// let a waiting acquiry in.
				this.intProcessNeededSignal.setAsserted();
				this.intProcessNeededSignal = Signal.newInstance();
			}
		}
	}

	public boolean isLowLevelExclusiveAccessUnavailable() {
		synchronized (this.isMonitor) {
			checkReleased();
			return this.extLowLevelExclusiveAccessUnavailable;
		}
	}

	/**
	 * @param lowLevelExclusiveAccessUnavailable
	 *            If <code>true</code> the owner is removed, a pending acquiry
	 *            fails with a LowLevelExclusiveAccessUnavailableException and
	 *            further acquiries fail immediately as long as the flag remains.
	 */
	public void setLowLevelExclusiveAccessUnavailable(boolean lowLevelExclusiveAccessUnavailable) {
		synchronized (this.isMonitor) {
			checkReleased();
			// Setting the same value again has no effect and asserts no signal.
			if (this.extLowLevelExclusiveAccessUnavailable == lowLevelExclusiveAccessUnavailable)
				return;
			this.extLowLevelExclusiveAccessUnavailable = lowLevelExclusiveAccessUnavailable;
			if (this.extLowLevelExclusiveAccessUnavailable) {
				// Remove owner.
				if (this.intOwnerToken.isPresent()) {
					this.fixTraceOutput.ownerRemoved(getClass(), "setLowLevelExclusiveAccessUnavailable",
							this.intOwnerToken.get());
					this.intOwnerToken = PbOptional.empty();
					this.intOwnerPriority = ExclusiveAccessPriority.STANDARD;
					this.extOwnerUpdatedSignal.setAsserted();
					this.extOwnerUpdatedSignal = Signal.newInstance();
					externalizeOwnerPriority();
				}
				// Any outstanding low level request is forgotten, so the next
				// processWhileNotLowLevelExclusiveAccessOwner does not report it as failed.
				this.intLowLevelExclusiveAccessRequested = false;
				if (this.extAcquireData != null) {
					// Return the pending acquiry with error.
					this.fixTraceOutput.acquireFailedBecauseLowLevelExclusiveAccessUnavailable(getClass(),
							"setLowLevelExclusiveAccessUnavailable", this.extAcquireData.getToken());
					this.extAcquireData.getResult().setException(
							LowLevelExclusiveAccessUnavailableException.newInstance(this.extAcquireData.getToken()));
					this.extAcquireData = null;
				}
			}
		}
	}

	/**
	 * This process method is to be used when the LowLevelExclusiveAccess is owned.
	 * 
	 * @return {@link Ownership#NEEDED} if there is an owner or a pending acquiry,
	 *         otherwise {@link Ownership#NOT_NEEDED}.
	 */
	public Ownership processWhileLowLevelExclusiveAccessOwner() {
		synchronized (this.isMonitor) {
			checkReleased();
			// Holding the low level exclusive access answers any earlier request for it.
			this.intLowLevelExclusiveAccessRequested = false;

			if (!this.intOwnerToken.isPresent() && this.extAcquireData == null) {
				return Ownership.NOT_NEEDED;
			}

			if (this.extAcquireData != null) {
				// A renewed acquiry by the current owner always succeeds and only replaces the
				// owner priority, which may also lower it.
				if (this.intOwnerToken.isPresent() && this.extAcquireData.getToken().equals(this.intOwnerToken.get())) {
					// Just update priority.
					this.intOwnerPriority = this.extAcquireData.getPriority();
					externalizeOwnerPriority();
					this.extAcquireData.getResult().set(PbOptional.empty());
					this.fixTraceOutput.acquireEnd(getClass(), "processWhileLowLevelExclusiveAccessOwner",
							this.extAcquireData.getToken());
				} else if (this.intOwnerToken.isPresent() && !this.extAcquireData.isOwnPriorityHigher(this.intOwnerPriority)) {
					// The current owner keeps the ownership, the acquiry fails.
					this.fixTraceOutput.acquireFailedBecausePriorityTooLow(getClass(),
							"processWhileLowLevelExclusiveAccessOwner", this.extAcquireData.getToken());
					this.extAcquireData.getResult().setException(NoExclusiveAccessException.newInstance(this.extAcquireData.getToken()));
				} else {
					// Take over.
					if (this.intOwnerToken.isPresent()) {
						this.fixTraceOutput.ownerRemoved(getClass(), "processWhileLowLevelExclusiveAccessOwner",
								this.intOwnerToken.get());
					}
					this.intOwnerToken = PbOptional.of(this.extAcquireData.getToken());
					this.intOwnerPriority = this.extAcquireData.getPriority();
					this.extOwnerUpdatedSignal.setAsserted();
					this.extOwnerUpdatedSignal = Signal.newInstance();
					externalizeOwnerPriority();
					this.extAcquireData.getResult().set(PbOptional.empty());
					this.fixTraceOutput.acquireEnd(getClass(), "processWhileLowLevelExclusiveAccessOwner",
							this.extAcquireData.getToken());
				}
				// Whatever the outcome, the pending acquiry has been completed and is cleared.
				this.extAcquireData = null;
			}

			// NEEDED here means an owner remains, so the low level exclusive access must be kept.
			return Ownership.NEEDED;
		}
	}

	/**
	 * This process method is to be used when the LowLevelExclusiveAccess is not
	 * owned.
	 */
	public Ownership processWhileNotLowLevelExclusiveAccessOwner() {
		synchronized (this.isMonitor) {
			checkReleased();
			// Without the low level exclusive access no owner can remain, so an owner is removed
			// first.
			if (this.intOwnerToken.isPresent()) {
				this.fixTraceOutput.ownerRemoved(getClass(), "processWhileNotLowLevelExclusiveAccessOwner",
						this.intOwnerToken.get());
				this.intOwnerToken = PbOptional.empty();
				this.intOwnerPriority = ExclusiveAccessPriority.STANDARD;
				this.extOwnerUpdatedSignal.setAsserted();
				this.extOwnerUpdatedSignal = Signal.newInstance();
				externalizeOwnerPriority();
			}

			// A request flagged by the previous call that is still unanswered means getting the
			// low level exclusive access failed; the acquiry pending then fails with
			// NoExclusiveAccessException.
			if (this.intLowLevelExclusiveAccessRequested) {
				this.intLowLevelExclusiveAccessRequested = false;
				// The pending acquiry may have been released meanwhile.
				if (this.extAcquireData != null) {
					this.fixTraceOutput.acquireFailedBecauseGettingLowLevelExclusiveAccessFailed(getClass(),
							"processWhileNotLowLevelExclusiveAccessOwner", this.extAcquireData.getToken());
					// Acquisition has failed meanwhile
					this.extAcquireData.getResult().setException(NoExclusiveAccessException.newInstance(this.extAcquireData.getToken()));
					this.extAcquireData = null;
				}
			}

			if (this.extAcquireData != null) {
				// Flags that the low level exclusive access has been asked for, so the next call
				// without it reports the acquiry as failed.
				this.intLowLevelExclusiveAccessRequested = true;
				return Ownership.NEEDED;
			} else {
				return Ownership.NOT_NEEDED;
			}
		}
	}

	public void addProcessNeededSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			checkReleased();
			this.intProcessNeededSignal.addSignalable(signalable);
		}
	}

	public void removeProcessNeededSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			checkReleased();
			this.intProcessNeededSignal.removeSignalable(signalable);
		}
	}

	@Override
	protected void onRelease() {
		// Completes a pending acquiry with PbHaltException so no caller waits on a released
		// controller. The owner is not traced as removed.
		if (this.extAcquireData != null) {
			this.fixTraceOutput.acquireFailedBecauseAborted(getClass(), "onRelease", this.extAcquireData.getToken());
			this.extAcquireData.getResult().setException(PbHaltException.newInstance());
			this.extAcquireData = null;
		}
	}

	private void externalizeOwnerPriority() {
		PbOptional<ExclusiveAccessPriority> newOwnerPriority = PbOptional.empty();
		if (this.intOwnerToken.isPresent()) {
			newOwnerPriority = PbOptional.of(this.intOwnerPriority);
		}
		// The priority signal is only asserted on a real change, e.g. STANDARD to empty when the
		// owner leaves, not when an owner renews with the same priority.
		if (!this.extOwnerPriority.equals(newOwnerPriority)) {
			this.extOwnerPriority = newOwnerPriority;
			this.extOwnerPriorityUpdatedSignal.setAsserted();
			this.extOwnerPriorityUpdatedSignal = Signal.newInstance();
		}
	}

	/**
	 * One pending acquiry: its token, enforce flag, priority and the result handed out to the
	 * caller.
	 */
	private final class AcquireExclusiveAccessData {
		private final ExclusiveAccessToken token;
		private final boolean enforce;
		private final ExclusiveAccessPriority priority;
		private final SimpleFutureResult<PbOptional<Void>, PbException> result = SimpleFutureResult
				.newInstance();

		public AcquireExclusiveAccessData(ExclusiveAccessToken token, boolean enforce,
				ExclusiveAccessPriority priority) {
			super();
			PbArguments.checkNotNull(token, "token");
			this.token = token;
			this.enforce = enforce;
			this.priority = priority;
		}

		public ExclusiveAccessToken getToken() {
			return this.token;
		}

		public boolean isEnforce() {
			return this.enforce;
		}

		public ExclusiveAccessPriority getPriority() {
			return this.priority;
		}

		public SimpleFutureResult<PbOptional<Void>, PbException> getResult() {
			return this.result;
		}
		
		/**
		 * True if this acquiry beats the given priority: strictly higher, or equal when this one
		 * enforces.
		 */
		public boolean isOwnPriorityHigher(ExclusiveAccessPriority otherPriority) {
			return (this.enforce && otherPriority == this.priority)
					|| this.priority.compareTo(otherPriority) > 0;
		}

		/**
		 * Mirror of isOwnPriorityHigher: true if the other side beats this acquiry, where the
		 * other side's enforce flag counts at equal priority.
		 */
		public boolean isOtherPriorityHigher(boolean otherEnforce, ExclusiveAccessPriority otherPriority) {
			return (otherEnforce && this.priority == otherPriority)
					|| otherPriority.compareTo(this.priority) > 0;
		}
	}
}
