/*
 * Runs an inner coroutine while a lock from a LockService is held. The first pass requests the
 * lock under this instance's random identifier and registers the task to wake when that request
 * ends. Once the acquire future has ended, the inner coroutine is built with the same identifier
 * and driven until it finishes. A halt from the inner coroutine becomes this coroutine's halt.
 * releaseImpl hands the lock back, but only if an acquire was ever issued.
 */
package de.galberex.xzwo_system.lock;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbVoid;
import de.galberex.task.Task;
import de.galberex.task.TaskNoExceptCoroutine;
import de.galberex.trace.TraceStream;

public final class LockAcquireCoroutine extends TaskNoExceptCoroutine<PbVoid> {

	public static interface InnerCoroutineFactory<T> {
		public PbNoExceptCoroutine<T> newInstance(PbIdentifier lockIdentifier);
	}

	final public static LockAcquireCoroutine newInstance(TraceStream trs, Task task, LockService lockService,
			LockPriority priority, boolean enforce, InnerCoroutineFactory<PbVoid> innerCoroutineFactory) {
		return new LockAcquireCoroutine(trs, task, lockService, priority, enforce, innerCoroutineFactory);
	}

	private final LockService fixLock;
	/**
	 * Random per instance. The same identifier goes to acquire, to release and to the inner
	 * factory, so the lock request and everything done under it share one owner.
	 */
	private PbIdentifier fixIdentifier = PbIdentifier.newRandomInstance();
	private final LockPriority fixPriority;
	private final boolean fixEnforce;
	private final InnerCoroutineFactory<PbVoid> fixInnerCoroutineFactory;
	private PbFutureResult<PbVoid, PbException> intAcquireResult;
	private PbNoExceptCoroutine<PbVoid> intInnerCoroutine;
	private boolean intReleased;

	private LockAcquireCoroutine(TraceStream trs, Task task, LockService lockService, LockPriority priority,
			boolean enforce, InnerCoroutineFactory<PbVoid> innerCoroutineFactory) {
		super(trs, task);
		PbArguments.checkNotNull(lockService, "lockService");
		PbArguments.checkNotNull(priority, "priority");
		PbArguments.checkNotNull(innerCoroutineFactory, "innerCoroutineFactory");
		this.fixLock = lockService;
		this.fixPriority = priority;
		this.fixEnforce = enforce;
		this.fixInnerCoroutineFactory = innerCoroutineFactory;
	}

	@Override
	protected void processImpl() {
		// A null result marks the first pass, so acquire is issued exactly once per instance.
		if (this.intAcquireResult == null) {
			this.intAcquireResult = this.fixLock.acquire(this.fixIdentifier, this.fixPriority, this.fixEnforce);
			// Without this signalable the task would not be woken when the acquire ends, and
			// processing would stall at the isEnd check.
			this.intAcquireResult.addEndSignalable(this.fixTask.asSignalable());
		}
		if (!this.intAcquireResult.isEnd()) {
			// A halt while still waiting ends this coroutine with a halt exception. No inner
			// coroutine is created in that case.
			if (this.extHalt2) {
				this.setHaltException();
			}
			return;
		}
		if (this.intInnerCoroutine == null) {
			this.intInnerCoroutine = this.fixInnerCoroutineFactory.newInstance(this.fixIdentifier);
		}
		// Once the lock has ended its acquire, a halt is forwarded to the inner coroutine so that
		// it can finish, instead of being applied here directly.
		if (this.extHalt2) {
			this.intInnerCoroutine.setHalt2();
		}
		if (!this.intInnerCoroutine.process()) {
			return;
		}
		try {
			// Called only to rethrow a halt from the inner coroutine. Any other completion gives
			// this coroutine a void result.
			this.intInnerCoroutine.getResult();
		} catch (PbHaltException e) {
			this.setHaltException();
			return;
		}
		this.setResult(PbVoid.getInstance());

	}

	@Override
	protected boolean releaseImpl() {
		if (!this.intReleased) {
			// A null acquire result means nothing was requested, so nothing is released.
			// intReleased keeps the release to a single call even if releaseImpl runs again.
			if (this.intAcquireResult != null) {
				this.fixLock.release(this.fixIdentifier);
			}
			this.intReleased = true;
		}
		return super.releaseImpl();

	}

}
