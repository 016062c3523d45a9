/*
 * Shares one underlying low-level lock among several part locks handed out by addPartLowLevelLock.
 * Each processing pass collects the acquire params that the parts currently request. It composes
 * them into the strongest request, where higher priority wins and enforce breaks ties. It then
 * acquires the underlying lock with that request, or releases the lock when no part requests
 * anything. When an acquire ends, every part is given the params that were used for it and the
 * underlying lock's resulting priority. Later priority changes of the underlying lock are also
 * pushed to all parts. Signals from the parts and from the underlying lock reschedule the owning
 * task, so all of this state is changed only inside processImpl.
 */
package de.galberex.xzwo_system.lock;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.TaskNoExceptCoroutine;
import de.galberex.trace.TraceStream;

import java.util.HashMap;

public final class LockCompositeCoroutine extends TaskNoExceptCoroutine<PbVoid> {

	final public static LockCompositeCoroutine newInstance(TraceStream trs, Task task,
			LockLowLevelLock lowLevelLock) {
		return new LockCompositeCoroutine(trs, task, lowLevelLock);
	}

	/**
	 * The constructor retains the new lock. The finally block drops this method's own reference,
	 * leaving the one that releaseImpl cleans up.
	 */
	final public static LockCompositeCoroutine newInstance(TraceStream trs, Task task) {
		LockSimpleLowLevelLock lowLevelLock = LockSimpleLowLevelLock.newInstance();
		try {
			return newInstance(trs, task, lowLevelLock);
		} finally {
			References.cleanup(lowLevelLock);
		}
	}

	private final LockLowLevelLock fixLowLevelLock;
	private final LockCompositePartLowLevelLockSet.Builder intPartLowLevelLocks = LockCompositePartLowLevelLockSet.Builder
			.newInstance();
	/**
	 * Records, for each part, the params it had when the current composite acquire started. This
	 * lets each part tell whether the finished acquire was made for its request. The map is
	 * cleared after the results are delivered.
	 */
	private final HashMap<LockCompositePartLowLevelLock, LockCompositePartLowLevelLock.AcquireParams> intPartAcquireParamsMap = new HashMap<>();
	private PbFutureResult<PbVoid, PbException> intLowLevelLockAcquireResult;
	private Signal intLowLevelLockPriorityUpdatedSignal;
	private boolean intUpdateLowLevelLockPriority;
	/**
	 * A null value means the underlying priority has not been read yet. An empty optional means
	 * the underlying lock currently holds no priority.
	 */
	private PbOptional<LockPriority> intLowLevelLockPriority;

	/**
	 * Signals are one-shot. Once this signal is asserted, processImpl detaches it from every part
	 * and installs a fresh one.
	 */
	private Signal intPartAcquireParamsChangedSignal;
	private boolean intUpdateCompositeAcquireParams;
	private boolean intReleased;

	private LockCompositeCoroutine(TraceStream trs, Task task, LockLowLevelLock lowLevelLock) {
		super(trs, task);
		PbArguments.checkNotNull(lowLevelLock, "lowLevelLock");
		this.fixLowLevelLock = References.retain(lowLevelLock);
	}

	public LockLowLevelLock addPartLowLevelLock() {
		LockCompositePartLowLevelLock partLowLevelLock = LockCompositePartLowLevelLock.newInstance();
		partLowLevelLock._setPriority(this.intLowLevelLockPriority);
		// Before the first pass no signal exists yet. That first pass registers every part,
		// including this one.
		if (this.intPartAcquireParamsChangedSignal != null) {
			partLowLevelLock._addAcquireParamsChangedSignalable(this.intPartAcquireParamsChangedSignal.asSignalable());
		}
		this.intPartLowLevelLocks.add(partLowLevelLock);

		// Wakes the task so that the next pass sees the new part.
		this.fixTask.schedule();

		return partLowLevelLock;
	}

	public boolean removePartLowLevelLock(LockLowLevelLock lowLevelLock) {
		// Only instances of the part class can be removed. Any other lock returns false and
		// changes nothing.
		if (!(lowLevelLock instanceof LockCompositePartLowLevelLock)) {
			return false;
		}
		LockCompositePartLowLevelLock lowLevelLockCasted = (LockCompositePartLowLevelLock) lowLevelLock;

		if (this.intPartAcquireParamsChangedSignal != null) {
			lowLevelLockCasted._removeAcquireParamsChangedSignalable(this.intPartAcquireParamsChangedSignal.asSignalable());
		}
		boolean removed = this.intPartLowLevelLocks.remove(lowLevelLockCasted);
		if (removed) {
			// Forces recomposition, so the removed part's request no longer counts toward the
			// underlying acquire.
			this.intUpdateCompositeAcquireParams = true;
			this.fixTask.schedule();
		}
		return removed;
	}

	@Override
	protected void processImpl() {
		String trsMethod = "processImpl";

		// The halt is recorded, but the rest of the pass still runs.
		if (this.extHalt2) {
			this.setHaltException();
		}

		// Update acquire params.

		if (this.intPartAcquireParamsChangedSignal == null || this.intPartAcquireParamsChangedSignal.isAsserted()) {

			// On the first pass there is no old signal to detach from the parts.
			if (this.intPartAcquireParamsChangedSignal != null) {
				// Remove old signal from low level locks.
				for (LockCompositePartLowLevelLock lowLevelLock : this.intPartLowLevelLocks) {
					lowLevelLock._removeAcquireParamsChangedSignalable(this.intPartAcquireParamsChangedSignal.asSignalable());
				}
			}
			// Add new signal to task and low level locks.
			this.intPartAcquireParamsChangedSignal = Signal.newInstance();
			this.intPartAcquireParamsChangedSignal.addSignalable(this.fixTask.asSignalable());

			for (LockCompositePartLowLevelLock lowLevelLock : this.intPartLowLevelLocks) {
				lowLevelLock._addAcquireParamsChangedSignalable(this.intPartAcquireParamsChangedSignal.asSignalable());
			}
			this.intUpdateCompositeAcquireParams = true;
		}

		// While an underlying acquire is still pending, recomposition is deferred. The flag stays
		// true and is acted on in a pass after the acquire ends.
		if (this.intUpdateCompositeAcquireParams && this.intLowLevelLockAcquireResult == null) {
			LockCompositePartLowLevelLock.AcquireParams compositeAcquireParams = null;
			for (LockCompositePartLowLevelLock lowLevelLock : this.intPartLowLevelLocks) {
				PbOptional<LockCompositePartLowLevelLock.AcquireParams> acquireParams = lowLevelLock._getAcquireParams();
				if (!acquireParams.isPresent()) {
					continue;
				}
				this.intPartAcquireParamsMap.put(lowLevelLock, acquireParams.get());
				if (compositeAcquireParams == null) {
					compositeAcquireParams = acquireParams.get();
				} else {
					// Example: parts requesting (P1, false) and (P2, false), with P2 higher,
					// compose to the P2 request. With equal priorities, the request that enforces
					// is the one kept.
					compositeAcquireParams = compositeAcquireParams.compose(acquireParams.get());
				}
			}
			if (compositeAcquireParams != null) {
				// A new acquire is issued only when no priority is held, or when the composite
				// priority differs from the held one. If the lock is already held at P and the
				// composite is still P, no call is made.
				if (intLowLevelLockAcquireResult == null && (intLowLevelLockPriority == null || !intLowLevelLockPriority.isPresent() || !compositeAcquireParams.getPriority().equals(intLowLevelLockPriority.get()))) {
					this.intLowLevelLockAcquireResult = this.fixLowLevelLock.acquire(compositeAcquireParams.getPriority(), compositeAcquireParams.isEnforce());
					this.intLowLevelLockAcquireResult.addEndSignalable(this.fixTask.asSignalable());
					this.fixTrs.appendFmt(this.getClass(), trsMethod, "Acquiring low level lock... Composite Priority: %s, Composite Enforce: %b", compositeAcquireParams.getPriority(), compositeAcquireParams.isEnforce());
				}
			} else {
				// No part requests anything, so the underlying lock is released and its priority
				// is re-read later in this pass.
				this.fixLowLevelLock.release();
				this.fixTrs.append(this.getClass(), trsMethod, "Release of low level lock.");
				this.intUpdateLowLevelLockPriority = true;
			}
			this.intUpdateCompositeAcquireParams = false;
		}
		if (this.intLowLevelLockAcquireResult != null) {
			// Still pending. The end signalable wakes the task when the acquire finishes.
			if (!this.intLowLevelLockAcquireResult.isEnd()) {
				return;
			}
			PbException acquireError = null;
			try {
				this.intLowLevelLockAcquireResult.get();
			} catch (PbException e) {
				acquireError = e;
			} finally {
				// The result is cleared in finally so that a failed acquire also ends the pending
				// state and allows the next recomposition.
				this.intLowLevelLockAcquireResult = null;
			}
			if (acquireError == null) {
				this.fixTrs.append(this.getClass(), trsMethod, "Acquiring low level lock successful.");
			} else {
				this.fixTrs.appendExceptionNotable(this.getClass(), trsMethod, "Acquiring low level lock failed.",
						acquireError);
			}

			// Each part receives the params snapshot it had when the acquire started, or an empty
			// value if it requested nothing or was added later. It also receives the current
			// priority, and from these the part decides between success and failure.
			PbOptional<LockPriority> lowLevelLockPriority = this.fixLowLevelLock.getPriority();
			for (LockCompositePartLowLevelLock lowLevelLock : this.intPartLowLevelLocks) {
				PbOptional<LockCompositePartLowLevelLock.AcquireParams> acquireParamsUsed = PbOptional.ofNullable(this.intPartAcquireParamsMap.get(lowLevelLock));
				lowLevelLock._setAcquireResult(acquireParamsUsed, lowLevelLockPriority);
			}
			this.intPartAcquireParamsMap.clear();

			// Also change priority. 
			this.intUpdateLowLevelLockPriority = true;
		}

		// Re-arms the one-shot priority signal after it has fired, and forces a re-read of the
		// priority.
		if (this.intLowLevelLockPriorityUpdatedSignal == null
				|| this.intLowLevelLockPriorityUpdatedSignal.isAsserted()) {
			this.intLowLevelLockPriorityUpdatedSignal = Signal.newInstance();
			this.intLowLevelLockPriorityUpdatedSignal.addSignalable(this.fixTask.asSignalable());
			this.fixLowLevelLock
			.addPriorityUpdatedSignalable(this.intLowLevelLockPriorityUpdatedSignal.asSignalable());
			this.intUpdateLowLevelLockPriority = true;
		}
		if (this.intLowLevelLockPriority == null || this.intUpdateLowLevelLockPriority) {
			PbOptional<LockPriority> newLowLevelLockPriority = this.fixLowLevelLock.getPriority();
			// The trace property and the parts are updated only when the priority actually
			// changed.
			if (this.intLowLevelLockPriority == null
					|| !this.intLowLevelLockPriority.equals(newLowLevelLockPriority)) {
				this.intLowLevelLockPriority = newLowLevelLockPriority;

				if (this.intLowLevelLockPriority.isPresent()) {
					this.fixTrs.setProperty("lowLevelLockPriority", this.intLowLevelLockPriority.get());
				} else {
					this.fixTrs.setProperty("lowLevelLockPriority", "-");
				}

				for (LockCompositePartLowLevelLock lowLevelLock : this.intPartLowLevelLocks) {
					lowLevelLock._setPriority(this.intLowLevelLockPriority);
				}
			}
			this.intUpdateLowLevelLockPriority = false;
		}
	}

	@Override
	protected boolean releaseImpl() {
		String trsMethod = "releaseImpl";

		if (!this.intReleased) {
			// Detaches from the parts' change signals, so that no part wakes the task after
			// release.
			if (this.intPartAcquireParamsChangedSignal != null) {
				for (LockCompositePartLowLevelLock lowLevelLock : this.intPartLowLevelLocks) {
					lowLevelLock._removeAcquireParamsChangedSignalable(this.intPartAcquireParamsChangedSignal.asSignalable());
				}
			}

			// The task stops listening to a pending acquire. The underlying acquire itself is not
			// cancelled here.
			if (this.intLowLevelLockAcquireResult != null && !this.intLowLevelLockAcquireResult.isEnd()) {
				// Abort acquire.
				this.fixTrs.append(this.getClass(), trsMethod, "Acquiring low level lock aborted.");
				this.intLowLevelLockAcquireResult.removeEndSignalable(this.fixTask.asSignalable());
			}

			if (this.intLowLevelLockPriorityUpdatedSignal != null) {
				this.intLowLevelLockPriorityUpdatedSignal.removeSignalable(this.fixTask.asSignalable());
				this.fixLowLevelLock.removePriorityUpdatedSignalable(intLowLevelLockPriorityUpdatedSignal.asSignalable());
			}
			// Drops the reference retained in the constructor, together with those held by the
			// part set.
			References.cleanup(this.fixLowLevelLock);
			References.cleanup(this.intPartLowLevelLocks);
			this.intReleased = true;
		}
		return super.releaseImpl();
	}
}
