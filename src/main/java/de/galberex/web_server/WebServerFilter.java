/*
 * Runs a subclass-defined decision on whether a web server connection may pass, either
 * asynchronously on the filter's task or blocking on the caller's thread. pass() wraps the
 * decision in a FilterCoroutineImpl, queues it and schedules the task, and runImpl later drives
 * every queued coroutine and completes each one's future. passWait() instead drives its own
 * PassCoroutine under the same monitor, sleeping on a barrier until the coroutine signals that it
 * wants another step or an abort signal asserts. A halted decision is reported as false on both
 * paths, and once halted the task stops only after all queued coroutines have finished.
 */
package de.galberex.web_server;

import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.base.Barrier;
import de.galberex.pb.PbFutureResultNoThrow;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbSimpleFutureResultNoThrow;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public abstract class WebServerFilter
		extends AsyncHaltTaskTemplate {
	/**
	 * Base for the subclass's decision; its Boolean result is whether the connection passes.
	 */
	protected abstract static class PassCoroutine
			extends PbNoExceptCoroutine<Boolean> {
		/**
		 * Asserted by the coroutine to ask for another process() call; it is the task's signalable
		 * on the pass() path and a local Alert in passWait().
		 */
		protected final Signalable fixScheduleSignalable;
		protected final WebServerConnection fixConnection;
		
		protected PassCoroutine(final Signalable scheduleSignalable,
				final WebServerConnection connection) {
			PbArguments.checkNotNull(scheduleSignalable, "scheduleSignalable");
			PbArguments.checkNotNull(connection, "connection");
			
			this.fixScheduleSignalable = scheduleSignalable;
			this.fixConnection = References.retain(connection);
		}
		
		/**
		 * {@inheritDoc}
		 * 
		 * @see PbNoExceptCoroutine#releaseImpl()
		 */
		@Override
		protected boolean releaseImpl() {
			References.cleanup(fixConnection);
			
			return true;
		}
	}
	
	protected abstract static class Imp
			extends AsyncHaltTaskTemplate.Imp {
		
		/**
		 * Coroutines queued by pass() and driven by runImpl on the filter's task.
		 */
		private final PendingNoExceptCoroutineList intPendingCoroutines
				= PendingNoExceptCoroutineList.newInstance();
		
		
		protected Imp(final ReferenceCountedObjectSort sort,
				final Class<?> clazz,
				final TraceAnchorFactory anchorFactory) {
			super(sort, (Class)clazz, anchorFactory);
		}
		
		public PbFutureResultNoThrow<Boolean> pass(final WebServerConnection connection) {
			synchronized (isMonitor) {
				checkReleased();
				
				final FilterCoroutineImpl coroutine
						= new FilterCoroutineImpl(isTask.asSignalable(), connection);
				
				// Queued before scheduling, both under the monitor, so the scheduled run already
				// sees the new coroutine.
				intPendingCoroutines.add(coroutine);
				
				isTask.schedule();
				
				// Completes with the decision, or false if the coroutine was halted.
				return coroutine.getPassResult();
			}
		}
		
		public boolean passWait(final WebServerConnection connection,
				final PbOptional<Signal> abortSignal) throws InterruptedException {
			PbArguments.checkNotNull(abortSignal, "abortSignal");
			
			// A local alert replaces the task's signalable, so the coroutine's requests for
			// another step wake this thread instead of the task.
			final Alert scheduleAlert = Alert.newInstance();
			final Barrier barrier = Barrier.newInstance(false);
			final PassCoroutine passCoroutine = newPassCoroutineImpl(scheduleAlert.asSignalable(), connection);
			
			for (;;) {
				synchronized (isMonitor) {
					checkReleased();
					
					// Each step runs under the same monitor as runImpl; process() returns true
					// once the coroutine has finished.
					if (passCoroutine.process()) {
						try {
							return passCoroutine.getResult();
						} catch (final PbHaltException ex) {
							// A halted decision is treated as a rejection.
							return false;
						}
					}
				}
				
				// The barrier is blocked before it is registered with the signals, so the pass
				// below waits until one of them opens it.
				barrier.block();
				
				// The abort signal is only watched while the coroutine has not already been told
				// to halt.
				if (!passCoroutine.isHalt2() && abortSignal.isPresent()) {
					abortSignal.get().addBarrier(barrier);
				}
				
				scheduleAlert.addBarrier(barrier);
				
				try {
					barrier.pass();
				} catch (final InterruptedException ex) {
					// The unfinished coroutine is given up, so it releases what it holds, such as
					// its connection.
					passCoroutine.releaseImpl();
					throw ex;
				} finally {
					// Registrations are undone in every case, including interruption, so no signal
					// keeps a reference to this local barrier.
					if (!passCoroutine.isHalt2() && abortSignal.isPresent()) {
						abortSignal.get().removeBarrier(barrier);
					}
					
					scheduleAlert.removeBarrier(barrier);
				}
				
				// An asserted abort turns into a halt request, which the next loop turn's
				// process() sees and which ends as false above.
				if (!passCoroutine.isHalt2() && abortSignal.isPresent() && abortSignal.get().isAsserted()) {
					passCoroutine.setHalt2();
				}
				
				// Cleared after waking so the next turn waits for a new request instead of passing
				// immediately.
				scheduleAlert.unset();
			}
		}
		
		/**
		 * Supplies the actual decision; called once per pass() and once per passWait() call.
		 */
		protected abstract PassCoroutine newPassCoroutineImpl(final Signalable scheduleSignalable,
				final WebServerConnection connection);
		
		@Override
		protected final void startImpl() {
			// nothing to do
		}
		
		@Override
		protected final void runImpl() {
			// On an external halt every queued coroutine is asked to halt as well.
			if (extHalt) {
				intPendingCoroutines.setHalt2();
			}
			
			// Returns while any coroutine is unfinished; a later scheduled run continues them.
			if (!intPendingCoroutines.processAll()) {
				return;
			}
			
			// The task halts only after every queued coroutine has finished, so no future from
			// pass() is left incomplete.
			if (extHalt) {
				haltTask();
			}
		}
		
		private class FilterCoroutineImpl
				extends PbNoExceptCoroutine<PbVoid> {
			private final Signalable fixScheduleSignalable;
			private final WebServerConnection fixConnection;
			
			/**
			 * The future handed to the pass() caller, completed exactly when this coroutine
			 * finishes.
			 */
			private final PbSimpleFutureResultNoThrow<Boolean> extPassResult
					= PbSimpleFutureResultNoThrow.newInstance();
			
			/**
			 * Created lazily on the first process step, which runs on the task under runImpl.
			 */
			private PassCoroutine intPassCoroutine;
			
			public FilterCoroutineImpl(final Signalable scheduleSignalable,
					final WebServerConnection connection) {
				PbArguments.checkNotNull(scheduleSignalable, "scheduleSignalable");
				PbArguments.checkNotNull(connection, "connection");
				
				this.fixScheduleSignalable = scheduleSignalable;
				this.fixConnection = References.retain(connection);
			}
			
			public PbFutureResultNoThrow<Boolean> getPassResult() {
				return extPassResult;
			}
			
			/**
			 * {@inheritDoc}
			 * 
			 * @see PbNoExceptCoroutine#processImpl()
			 */
			@Override
			protected void processImpl() {
				if (intPassCoroutine == null) {
					intPassCoroutine = newPassCoroutineImpl(fixScheduleSignalable, fixConnection);
				}
				
				// Forwards a halt request from the queue to the inner decision.
				if (extHalt2) {
					intPassCoroutine.setHalt2();
				}
				
				if (!intPassCoroutine.process()) {
					return;
				}
				
				try {
					extPassResult.set(intPassCoroutine.getResult());
				} catch (final PbHaltException ex) {
					// The waiting caller gets false, and this wrapper itself ends in the halted
					// state.
					extPassResult.set(false);
					setHaltException();
					return;
				}
				
				// Finishes the wrapper only after the future holds the decision.
				setResult(PbVoid.getInstance());
			}
			
			/**
			 * {@inheritDoc}
			 * 
			 * @see PbNoExceptCoroutine#releaseImpl()
			 */
			@Override
			protected boolean releaseImpl() {
				References.cleanup(fixConnection);
				
				// Releases the retained connection before the base release.
				return super.releaseImpl();
			}
		}
		
	}
	
	protected WebServerFilter(final ReferenceCountedObjectSort sort,
			final Imp imp) {
		super(sort, imp);
	}
	
	/**
	 * Checks this filter is unreleased and delegates to the implementation while holding its
	 * monitor.
	 */
	public final PbFutureResultNoThrow<Boolean> pass(final WebServerConnection connection) {
		synchronized (isMonitor) {
			checkReleased();
			
			return imp().pass(connection);
		}
	}
	
	public boolean passWait(final WebServerConnection connection,
			final PbOptional<Signal> abortSignal) throws InterruptedException {
		// Only the release check holds this monitor; the blocking wait runs outside it, so other
		// callers are not held up while this one waits.
		synchronized (isMonitor) {
			checkReleased();
		}
		
		return imp().passWait(connection, abortSignal);
	}
	
	/**
	 * The constructor accepts only an Imp, so this cast matches the object handed to the
	 * superclass.
	 */
	private Imp imp() {
		return (Imp)imp;
	}
}
