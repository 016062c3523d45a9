/*
 * Implements LockLowLevelLock without locking anything itself. acquire and release only record the
 * requested AcquireParams, assert a change signal and hand back a future. The owning composite
 * coroutine reads the params through the underscore methods and acquires the shared lock. It then
 * calls _setAcquireResult and _setPriority, which complete or fail the future and publish the
 * priority. All state is guarded by the base class monitor, and checkReleased is called first in
 * every public method. Both signals are one-shot: each change asserts the current signal and
 * replaces it with a fresh one, so listeners have to register again on the new signal.
 */
package de.galberex.xzwo_system.lock;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Booleans;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.xzwo_system.XzwoSystemModule;

public final class LockCompositePartLowLevelLock extends BaseReferenceCountedObject implements LockLowLevelLock {

	final public static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE,
			LockCompositePartLowLevelLock.class);

	final public static LockCompositePartLowLevelLock newInstance() {
		return new LockCompositePartLowLevelLock();
	}

	/**
	 * Stays empty until the composite publishes a priority.
	 */
	private PbOptional<LockPriority> extPriority = PbOptional.empty();
	private Signal extPriorityUpdatedSignal = Signal.newInstance();
	private PbOptional<AcquireParams> extAcquireParams = PbOptional.empty();
	private Signal extAcquireParamsChangedSignal = Signal.newInstance();
	/**
	 * Non-null only while an acquire is pending. It is set to null as soon as it is completed or
	 * failed.
	 */
	private SimpleFutureResult<PbVoid, PbException> extAcquireResult;

	private LockCompositePartLowLevelLock() {
		super(SORT);
	}

	@Override
	public PbOptional<LockPriority> getPriority() {
		synchronized (this.isMonitor) {
			this.checkReleased();

			return this.extPriority;
		}
	}

	@Override
	public void addPriorityUpdatedSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();

			this.extPriorityUpdatedSignal.addSignalable(signalable);
		}
	}

	@Override
	public void removePriorityUpdatedSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();

			this.extPriorityUpdatedSignal.removeSignalable(signalable);
		}
	}

	@Override
	public PbFutureResult<PbVoid, PbException> acquire(LockPriority priority, boolean enforce) {
		synchronized (this.isMonitor) {
			this.checkReleased();

			AcquireParams newAcquireParams = new AcquireParams(priority, enforce);
			// Check if there is already an acquire params set.
			if (this.extAcquireParams.isPresent()) {
				// A repeated identical request returns the pending future. If that request was
				// already granted, it returns a completed future instead.
				if (this.extAcquireParams.get().equals(newAcquireParams)) {
					// Return pending result. 
					if (this.extAcquireResult != null) {
						return this.extAcquireResult;
					}
					return ConstFutureResult.newInstance(PbVoid.getInstance());
				}
				// A different request replaces the old one, and a pending future for the old
				// request fails with a halt exception.
				this.extAcquireParams = PbOptional.empty();
				if (this.extAcquireResult != null) {
					this.extAcquireResult.setException(PbHaltException.newInstance());
					this.extAcquireResult = null;
				}
			}
			PbAsserts.assertNull(this.extAcquireResult, "extAcquireResult");

			// Set new acquire params.
			this.extAcquireParams = PbOptional.of(newAcquireParams);
			// Listeners on the old signal are notified once. Only later registrations go to the
			// new signal.
			this.extAcquireParamsChangedSignal.setAsserted();
			this.extAcquireParamsChangedSignal = Signal.newInstance();
			this.extAcquireResult = SimpleFutureResult.newInstance();
			return this.extAcquireResult;
		}
	}

	@Override
	public void release() {
		synchronized (this.isMonitor) {
			this.checkReleased();

			// Check whether there is an acquire params set.
			if (!this.extAcquireParams.isPresent()) {
				PbAsserts.assertNull(this.extAcquireResult, "extAcquireResult");
				return;
			}

			// Clear acquire params.
			this.extAcquireParams = PbOptional.empty();
			this.extAcquireParamsChangedSignal.setAsserted();
			this.extAcquireParamsChangedSignal = Signal.newInstance();
			if (this.extAcquireResult != null) {
				// A pending acquire is cut short with a halt exception.
				this.extAcquireResult.setException(PbHaltException.newInstance());
				this.extAcquireResult = null;
			}
		}
	}

	public PbOptional<AcquireParams> _getAcquireParams() {
		synchronized (this.isMonitor) {
			this.checkReleased();

			return this.extAcquireParams;
		}
	}

	public void _addAcquireParamsChangedSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();

			this.extAcquireParamsChangedSignal.addSignalable(signalable);
		}
	}

	public void _removeAcquireParamsChangedSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();

			this.extAcquireParamsChangedSignal.removeSignalable(signalable);
		}
	}

	public void _setAcquireResult(PbOptional<AcquireParams> acquireParamsUsed, PbOptional<LockPriority> acquiredPriority) {
		PbArguments.checkNotNull(acquireParamsUsed, "acquireParamsUsed");
		PbArguments.checkNotNull(acquiredPriority, "acquiredPriority");
		synchronized (this.isMonitor) {
			this.checkReleased();

			// The priority is published before the request is judged, so listeners see it even
			// when the result is a failure.
			if (!this.extPriority.equals(acquiredPriority)) {
				this.extPriority = acquiredPriority;
				this.extPriorityUpdatedSignal.setAsserted();
				this.extPriorityUpdatedSignal = Signal.newInstance();
			}
			if (this.extAcquireParams.isPresent()) {
				// The request is granted when the acquired priority is not below the requested one
				// by compareTo. For example, a request at P is granted when the lock is acquired
				// at P or higher.
				if (acquiredPriority.isPresent() && acquiredPriority.get().compareTo(this.extAcquireParams.get().getPriority()) >= 0) {
					// Priority is high enough.
					if (this.extAcquireResult != null) {
						this.extAcquireResult.set(PbVoid.getInstance());
						this.extAcquireResult = null;
					}
				} else if (acquireParamsUsed.isPresent() && this.extAcquireParams.get().equals(acquireParamsUsed.get())) {
					// Low level lock could not acquire.
					if (this.extAcquireResult != null) {
						// The composite acquire was made for exactly this request and ended below
						// it, so the future fails and the request is dropped. If the params
						// changed in the meantime, the request is left for a later pass.
						this.extAcquireResult.setException(LockNotOwnerException.newInstance(""));
						this.extAcquireResult = null;
					}
					this.extAcquireParams = PbOptional.empty();
				}
			}
		}		
	}

	public void _setPriority(PbOptional<LockPriority> priority) {
		PbArguments.checkNotNull(priority, "priority");
		synchronized (this.isMonitor) {
			this.checkReleased();

			if (!this.extPriority.equals(priority)) {
				this.extPriority = priority;
				this.extPriorityUpdatedSignal.setAsserted();
				this.extPriorityUpdatedSignal = Signal.newInstance();
			}
			// When no future is pending, a request whose priority is now absent or below the
			// requested one is cleared. A later acquire with the same params then records a new
			// request instead of returning a completed future.
			if (this.extAcquireResult == null && this.extAcquireParams.isPresent() && (!priority.isPresent() || priority.get().compareTo(this.extAcquireParams.get().getPriority()) < 0)) {
				// Priority is below the requested one. Release old request.
				this.extAcquireParams = PbOptional.empty();
			}
		}
	}

	@Override
	protected void onRelease() {
		// A future still pending at release fails with a halt exception.
		if (this.extAcquireResult != null) {
			this.extAcquireResult.setException(PbHaltException.newInstance());
			this.extAcquireResult = null;
		}
	}
	
	final public static class AcquireParams {


		private final LockPriority priority;
		private final boolean enforce;

		public AcquireParams(LockPriority priority, boolean enforce) {
			PbArguments.checkNotNull(priority, "priority");

			this.priority = priority;
			this.enforce = enforce;
		}

		public LockPriority getPriority() {
			return this.priority;
		}

		public boolean isEnforce() {
			return this.enforce;
		}

		public boolean isOwnPriorityHigher(boolean otherEnforce, LockPriority otherPriority) {
			return this.priority.isOwnPriorityHigher(otherEnforce, otherPriority);
		}

		public boolean isOtherPriorityHigher(boolean otherEnforce, LockPriority otherPriority) {
			return this.priority.isOtherPriorityHigher(otherEnforce, otherPriority);
		}

		/**
		 * The higher priority wins. On a tie, this instance is kept if it enforces, and otherwise
		 * other is returned. For example, (P, false) composed with (P, true) gives (P, true).
		 */
		public LockCompositePartLowLevelLock.AcquireParams compose(AcquireParams other) {

			int compare = other.priority.compareTo(this.priority);
			if (compare == 0) {
				if (this.enforce) {
					return this;
				}
				return other;
			} else if (compare > 0) {
				return other;
			}
			return this;
		}

		/**
		 * Together with equals, this compares the priority and the enforce flag. acquire uses that
		 * to detect a repeated request, and _setAcquireResult uses it to match the params that
		 * were used.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + this.priority.hashCode();
			result = prime * result + Booleans.hashCode(this.enforce);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof AcquireParams)) {
				return false;
			}
			AcquireParams other = (AcquireParams) obj;
			if (!this.priority.equals(other.priority)) {
				return false;
			}
			if (this.enforce != other.enforce) {
				return false;
			}
			return true;
		}

	}

}
