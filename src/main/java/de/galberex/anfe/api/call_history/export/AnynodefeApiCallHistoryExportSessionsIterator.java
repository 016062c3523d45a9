/*
 * Streams call-history sessions from the monitor to a FreeMarker template, one wrapped session per
 * next(), while a background task keeps the monitor export going. The outer class is a
 * reference-counted shell that passes each call, under its monitor lock, to Imp. Imp runs a state
 * machine on its own task: Start sends the filter, Transacting decides what to do after each
 * batch, Proceeding asks for more, Heartbeat keeps the export alive, and Cancel, Error and End
 * close it. The template thread and the task share a session queue and a set of signals, and the
 * thread blocks on a barrier until a session, the last batch, an error or the end arrives.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anynodemon.callhistory.export.AnynodemonCallHistoryExportCancelRequestData;
import de.galberex.anynodemon.callhistory.export.AnynodemonCallHistoryExportFilter;
import de.galberex.anynodemon.callhistory.export.AnynodemonCallHistoryExportHeartbeatRequestData;
import de.galberex.anynodemon.callhistory.export.AnynodemonCallHistoryExportProceedRequestData;
import de.galberex.anynodemon.callhistory.export.AnynodemonCallHistoryExportProgressData;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Barrier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.url.Url;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.anm_monitor.AnmMonitorFilterTimezone;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryEntry;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryEntryList;
import de.galberex.xzwo_system.XzwoSystemSession;

import freemarker.template.ObjectWrapper;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateModelIterator;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

public final class AnynodefeApiCallHistoryExportSessionsIterator extends BaseReferenceCountedObject implements TemplateModelIterator
{
	/**
	 * Sort under which the reference-counting base tracks instances of this outer class.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodefeApiCallHistoryExportSessionsIterator.class);

	/**
	 * Owned implementation; released in onRelease after it has been halted, so the export is
	 * cancelled before its resources go away.
	 */
	private final Imp imp;

	public static AnynodefeApiCallHistoryExportSessionsIterator newInstance(XzwoSystemSession anynodemonSession, AnynodefeApiCallHistoryExportSessionsIteratorOptions options, AnynodefeApiCallHistoryExportOptions exportOptions, ObjectWrapper objectWrapper, Url requestBaseUrl)
	{
		return newInstance(anynodemonSession, options, exportOptions, objectWrapper, requestBaseUrl, PbOptional.empty());
	}

	/**
	 * Same as the six-argument factory, but links the trace stream under the given anchor factory
	 * at construction.
	 */
	public static AnynodefeApiCallHistoryExportSessionsIterator newInstance(XzwoSystemSession anynodemonSession, AnynodefeApiCallHistoryExportSessionsIteratorOptions options, AnynodefeApiCallHistoryExportOptions exportOptions, ObjectWrapper objectWrapper, Url requestBaseUrl, TraceAnchorFactory anchorFactory)
	{
		return newInstance(anynodemonSession, options, exportOptions, objectWrapper, requestBaseUrl, PbOptional.of(anchorFactory));
	}

	/**
	 * Creating the instance also starts the export, because Imp.newInstance calls start before
	 * returning.
	 */
	public static AnynodefeApiCallHistoryExportSessionsIterator newInstance(XzwoSystemSession anynodemonSession, AnynodefeApiCallHistoryExportSessionsIteratorOptions options, AnynodefeApiCallHistoryExportOptions exportOptions, ObjectWrapper objectWrapper, Url requestBaseUrl, PbOptional<TraceAnchorFactory> anchorFactory)
	{
		return new AnynodefeApiCallHistoryExportSessionsIterator(anynodemonSession, options, exportOptions, objectWrapper, requestBaseUrl, anchorFactory);
	}

	private AnynodefeApiCallHistoryExportSessionsIterator(XzwoSystemSession anynodemonSession, AnynodefeApiCallHistoryExportSessionsIteratorOptions options, AnynodefeApiCallHistoryExportOptions exportOptions, ObjectWrapper objectWrapper, Url requestBaseUrl, PbOptional<TraceAnchorFactory> anchorFactory)
	{
		super(SORT);
		this.imp = Imp.newInstance(anynodemonSession, options, exportOptions, objectWrapper, requestBaseUrl, anchorFactory);
	}

	/**
	 * Lets a caller attach the trace stream after construction, for example when the anchor
	 * factory was not known yet.
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			this.imp.completeAnchor(anchorFactory);
		}
	}

	/**
	 * Blocks until a session is available, the export has finished or ended, or the budget is used
	 * up. It throws if monitor communication failed.
	 */
	public boolean hasNext() throws TemplateModelException
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			return this.imp.hasNext();
		}
	}

	/**
	 * Blocks like hasNext, then returns the next wrapped session; throws if none is left.
	 */
	public TemplateModel next() throws TemplateModelException
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			return this.imp.next();
		}
	}

	/**
	 * True once the state machine has gone through ErrorState; stays true after the end.
	 */
	public boolean isError()
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			return this.imp.isError();
		}
	}

	/**
	 * The signalable is told when the export fails; it is added to the same signal that isError
	 * reads.
	 */
	public void addErrorSignalable(Signalable signalable)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			this.imp.addErrorSignalable(signalable);
		}
	}

	public void removeErrorSignalable(Signalable signalable)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			this.imp.removeErrorSignalable(signalable);
		}
	}

	/**
	 * True once EndState has run, which happens after success, cancel or error alike.
	 */
	public boolean isEnd()
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			return this.imp.isEnd();
		}
	}

	/**
	 * The signalable is told when EndState runs, whatever the reason for ending.
	 */
	public void addEndSignalable(Signalable signalable)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			this.imp.addEndSignalable(signalable);
		}
	}

	public void removeEndSignalable(Signalable signalable)
	{
		synchronized (this.isMonitor)
		{
			this.checkReleased();
			this.imp.removeEndSignalable(signalable);
		}
	}

	/**
	 * halt must come first so the task cancels the monitor export; cleanup then drops this
	 * wrapper's reference to imp.
	 */
	@Override
	protected void onRelease()
	{
		this.imp.halt();
		References.cleanup(this.imp);
	}

	/**
	 * Holds all state; every public method takes isMonitor, and so does TaskFunc.run, so queue and
	 * counters are only touched under that lock.
	 */
	static final class Imp extends BaseReferenceCountedObject implements TemplateModelIterator
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * Message used when next is called with an empty queue or the waiting thread is
		 * interrupted.
		 */
		private static final String INTERNAL_SERVER_ERROR = "Internal Server Error.";
		/**
		 * Message of the exception thrown by hasNext and next once the error signal is asserted.
		 */
		private static final String MONITOR_COMMUNICATION_ERROR = "Communication with anynode monitor failed.";

		/**
		 * start must run after the constructor so the task closure and first state see a fully
		 * built object.
		 */
		public static Imp newInstance(XzwoSystemSession anynodemonSession, AnynodefeApiCallHistoryExportSessionsIteratorOptions options, AnynodefeApiCallHistoryExportOptions exportOptions, ObjectWrapper objectWrapper, Url requestBaseUrl, PbOptional<TraceAnchorFactory> anchorFactory)
		{
			Imp instance = new Imp(anynodemonSession, options, exportOptions, objectWrapper, requestBaseUrl, anchorFactory);
			instance.start();
			return instance;
		}

		/*
		 * Internal state
		 */

		private final TraceStream isTrs = Trace.newStream(AnynodefeApiCallHistoryExportSessionsIterator.class);
		/**
		 * Task that runs TaskFunc whenever it is scheduled; all monitor calls and state changes
		 * happen on it.
		 */
		private final Task isTask;

		/*
		 * Fix
		 */

		private final XzwoSystemSession fixAnynodemonSession;
		/**
		 * Supplies queue sizes, request sizes, the timeout, the heartbeat interval and trace
		 * configuration, each with a default when absent.
		 */
		private final AnynodefeApiCallHistoryExportSessionsIteratorOptions fixOptions;
		/**
		 * Supplies the filter sent to the monitor, the requested count and the per-field
		 * concealment settings for each session model.
		 */
		private final AnynodefeApiCallHistoryExportOptions fixExportOptions;
		private final ObjectWrapper fixObjectWrapper;
		private final Url fixRequestBaseUrl;

		/*
		 * Internal
		 */

		private final StateMachine intStateMachine;
		/**
		 * Timer on isTask that limits how long the export may go without a call to next; TaskFunc
		 * sees expiry as intTimeoutScheduled set while the timer is no longer scheduled.
		 */
		private final Timer intTimeoutTimer;
		/**
		 * Set whenever the timeout timer is started and cleared when next stops it; without it an
		 * unstarted timer would look expired.
		 */
		private boolean intTimeoutScheduled;
		/**
		 * Sessions still to be queued; starts at the filter count and reaches 0 when enough have
		 * arrived.
		 */
		private int intRemaining;
		/**
		 * Number of sessions handed out by next; only traced.
		 */
		private int intRead;
		/**
		 * Sessions received but not yet returned by next; filled on the task, drained by the
		 * template thread.
		 */
		private final Queue<AnynodefeApiCallHistoryExportModelSession> intQueue;
		/**
		 * Set while the queue holds at least one session; unset by next when it takes the last
		 * one.
		 */
		private final Alert intQueueReadableAlert;
		/**
		 * Asserted when the monitor marks a batch as the last one; no further requests follow.
		 */
		private final Signal intFinishedSignal;
		/**
		 * Once set by TaskFunc, the next TransactingState run moves to CancelState; it is never
		 * cleared.
		 */
		private boolean intCancel;

		/*
		 * External
		 */

		private final Signal extErrorSignal;
		/**
		 * Asserted by EndState; after this no more sessions will be queued.
		 */
		private final Signal extEndSignal;
		/**
		 * Set once by halt; TaskFunc turns it into intCancel.
		 */
		private boolean extHalt;

		/**
		 * Only the session is retained here; the option objects and the URL are kept as passed.
		 */
		private Imp(XzwoSystemSession anynodemonSession, AnynodefeApiCallHistoryExportSessionsIteratorOptions options, AnynodefeApiCallHistoryExportOptions exportOptions, ObjectWrapper objectWrapper, Url requestBaseUrl, PbOptional<TraceAnchorFactory> anchorFactory)
		{
			super(SORT);

			/*
			 * Arguments
			 */

			PbArguments.checkNotNull(anynodemonSession, "anynodemonSession");
			// Every argument is checked, including the optional anchor factory, which must be a
			// non-null PbOptional even when empty.
			PbArguments.checkNotNull(options, "options");
			PbArguments.checkNotNull(exportOptions, "exportOptions");
			PbArguments.checkNotNull(objectWrapper, "objectWrapper");
			PbArguments.checkNotNull(requestBaseUrl, "requestBaseUrl");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			/*
			 * Initialize: Internal state
			 */

			this.isTask = Task.newInstance(new TaskFunc());

			/*
			 * Initialize: Fix
			 */

			this.fixAnynodemonSession = References.retain(anynodemonSession);
			// Option objects are read again later (sizes, timeout), so any change to them affects
			// later requests.
			this.fixOptions = options;
			this.fixExportOptions = exportOptions;
			this.fixObjectWrapper = objectWrapper;
			this.fixRequestBaseUrl = requestBaseUrl;

			/*
			 * Initialize: Internal
			 */

			this.intStateMachine = StateMachine.newInstance();
			// Built on isTask so its expiry runs TaskFunc.
			this.intTimeoutTimer = Timer.newInstance(this.isTask);
			this.intQueue = new LinkedList<>();
			this.intQueueReadableAlert = Alert.newInstance();
			this.intFinishedSignal = Signal.newInstance();

			/*
			 * Initialize: External
			 */

			this.extErrorSignal = Signal.newInstance();
			this.extEndSignal = Signal.newInstance();

			/*
			 * Trace
			 */

			if (anchorFactory.isPresent())
				anchorFactory.get().createAndComplete(this.isTrs);
			// Trace configuration comes from the options so each iterator can be traced on its
			// own.
			this.isTrs.setConfiguration(this.fixOptions.store(false));
			// Links the session's trace under this stream's anchor, so monitor calls appear
			// beneath this export.
			this.fixAnynodemonSession.completeAnchor(this.isTrs.parentAnchorFactory());
		}

		/**
		 * Unlike the outer method, this checks the argument before taking the lock.
		 */
		public void completeAnchor(TraceAnchorFactory anchorFactory)
		{
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			synchronized (this.isMonitor)
			{
				this.checkReleased();

				anchorFactory.createAndComplete(this.isTrs);
			}
		}

		/**
		 * Loops so that after each wake-up the whole condition is checked again under the lock; a
		 * wake-up does not guarantee a session.
		 */
		public boolean hasNext() throws TemplateModelException
		{
			while (true)
			{
				synchronized (this.isMonitor)
				{
					this.checkReleased();

					// Error is checked before the queue, so queued sessions are not returned once
					// communication has failed.
					if (this.extErrorSignal.isAsserted())
					{
						throw new TemplateModelException(MONITOR_COMMUNICATION_ERROR);
					}

					// Returns true only when a session is queued. Returns false once the monitor
					// has sent its last batch, the requested count is used up or the export has
					// ended, and the queue is empty. Otherwise it blocks and checks again, so a
					// template loop never sees a false end while a request is still pending.
					if ((!this.intQueue.isEmpty()) || this.intFinishedSignal.isAsserted() || (this.intRemaining == 0) || this.extEndSignal.isAsserted()) return !this.intQueue.isEmpty();
				}

				// Waits outside the lock so the task can take isMonitor and fill the queue.
				this.waitQueueReadable();
			}
		}

		/**
		 * Same wait loop as hasNext, but it takes a session and drives the refill and timeout
		 * logic.
		 */
		public TemplateModel next() throws TemplateModelException
		{
			while (true)
			{
				synchronized (this.isMonitor)
				{
					this.checkReleased();

					if (this.extErrorSignal.isAsserted())
					{
						throw new TemplateModelException(MONITOR_COMMUNICATION_ERROR);
					}

					// Same condition as hasNext; inside it the queue may still be empty when the
					// export ended without sessions left.
					if ((!this.intQueue.isEmpty()) || this.intFinishedSignal.isAsserted() || (this.intRemaining == 0) || this.extEndSignal.isAsserted())
					{
						AnynodefeApiCallHistoryExportModelSession next = this.intQueue.poll();
						// Reached only when next is called although hasNext would return false,
						// e.g. after the last batch is drained.
						if (next == null)
						{
							this.isTrs.setNotable();
							this.isTrs.appendBuffer(this.getClass(), "next", INTERNAL_SERVER_ERROR, new NoSuchElementException(), false);
							throw new TemplateModelException(INTERNAL_SERVER_ERROR);
						}

						/*
						 * Schedule requesting for more data when the minimum queue size is reached
						 */

						PbIntPositive minQueuedSessions = this.fixOptions.getMinQueuedSessions().orDefault(AnynodefeApiCallHistoryExportSessionsIteratorOptions.getMinQueuedSessionsDefault());
						// Triggers the task exactly when the queue drops below the minimum: with a
						// minimum of 10, polling from 10 leaves 9 and TransactingState then sees 9
						// < 10 and proceeds.
						if (this.intQueue.size() == minQueuedSessions.intValue() - 1) this.isTask.schedule();

						/*
						 * Reset alert when all sessions in the queue have been read
						 */

						if (this.intQueue.isEmpty())
						{
							// Unset only when empty, so the alert always matches whether a waiter
							// can find a session.
							this.intQueueReadableAlert.unset();

							/*
							 * If we have read all sessions currently available, schedule requesting for more
							 */

							this.isTask.schedule();
						}

						/*
						 * Reset and restart timeout timer
						 */

						PbDuration timeoutMsec = this.fixOptions.getTimeoutMsec().orDefault(AnynodefeApiCallHistoryExportSessionsIteratorOptions.getTimeoutMsecDefault());
						// Each returned session restarts the timeout, so it measures the gap
						// between reads by the template.
						this.intTimeoutTimer.schedule(timeoutMsec, TimeUnit.MILLISECONDS);
						this.intTimeoutScheduled = true;

						// Counted before wrapping; if wrap throws, the session is already removed
						// from the queue.
						this.intRead++;
						return this.fixObjectWrapper.wrap(next);
					}

					/*
					 * Stop timeout timer
					 */

					this.intTimeoutTimer.unschedule();
					// While the reader waits for the monitor the timeout is off, so slow monitor
					// replies alone do not trigger a cancel; it starts again on the next returned
					// session.
					this.intTimeoutScheduled = false;

					this.isTrs.append(this.getClass(), "next", "Timeout timer stopped.");
				}

				// Wakes on any of the four signals; the loop then stops the timer again if still
				// nothing is available.
				this.waitQueueReadable();
			}
		}

		public boolean isError()
		{
			synchronized (this.isMonitor)
			{
				this.checkReleased();

				return this.extErrorSignal.isAsserted();
			}
		}

		public void addErrorSignalable(Signalable signalable)
		{
			synchronized (this.isMonitor)
			{
				this.checkReleased();

				this.extErrorSignal.addSignalable(signalable);
			}
		}

		public void removeErrorSignalable(Signalable signalable)
		{
			synchronized (this.isMonitor)
			{
				this.checkReleased();

				this.extErrorSignal.removeSignalable(signalable);
			}
		}

		public boolean isEnd()
		{
			synchronized (this.isMonitor)
			{
				this.checkReleased();

				return this.extEndSignal.isAsserted();
			}
		}

		public void addEndSignalable(Signalable signalable)
		{
			synchronized (this.isMonitor)
			{
				this.checkReleased();

				this.extEndSignal.addSignalable(signalable);
			}
		}

		public void removeEndSignalable(Signalable signalable)
		{
			synchronized (this.isMonitor)
			{
				this.checkReleased();

				this.extEndSignal.removeSignalable(signalable);
			}
		}

		/**
		 * Called by the outer onRelease; the cancel itself happens later on the task.
		 */
		public void halt()
		{
			synchronized (this.isMonitor)
			{
				this.checkReleased();

				// A second halt fails this assertion, so halt must be called only once per
				// instance.
				PbAsserts.assertFalse(this.extHalt, "extHalt");

				this.isTrs.appendFmt(this.getClass(), "halt", "Read until now: %d, In queue: %d", this.intRead, this.intQueue.size());

				this.extHalt = true;

				this.isTrs.append(this.getClass(), "halt", "Initiate Halt...");

				// Scheduling lets TaskFunc run, see extHalt and move to cancel from
				// TransactingState.
				this.isTask.schedule();
			}
		}

		/**
		 * Releases what this object owns; imp's state objects and the heartbeat timers are left to
		 * the states.
		 */
		@Override
		protected void onRelease()
		{
			synchronized (this.isMonitor)
			{
				this.isTrs.append(this.getClass(), "onRelease", "Release");

				// Drops the reference taken with References.retain in the constructor.
				References.cleanup(this.fixAnynodemonSession);

				References.cleanup(this.intTimeoutTimer);

				References.cleanup(this.isTrs);
			}
		}

		/**
		 * Closure is set before the state machine starts, since StartState already uses isTask for
		 * timers and signalables.
		 */
		private void start()
		{
			this.isTask.setClosure(this);
			this.intStateMachine.startAndProceed(new StartState());
		}

		/**
		 * Turns monitor entries into session models and stops at intRemaining: with 3 remaining
		 * and a batch of 5, three are queued and the other two dropped.
		 */
		private void addToQueue(AnmMonitorCallHistoryEntryList entries)
		{
			for (AnmMonitorCallHistoryEntry entry : entries)
			{
				this.intQueue.add(
					AnynodefeApiCallHistoryExportModelSession.newInstance(
						entry,
						this.fixExportOptions.getConcealedSourceDialStringChars(),
						this.fixExportOptions.getConcealedDestinationDialStringChars(),
						this.fixExportOptions.getConcealedAssertedDialStringChars(),
						this.fixExportOptions.getConcealedReferrerDialStringChars(),
						this.fixExportOptions.getConcealedFirstRedirectDialStringChars(),
						this.fixExportOptions.getConcealedLastRedirectDialStringChars(),
						this.fixExportOptions.getConcealedElinDialStringChars(),
						this.fixRequestBaseUrl
					)
				);
				// Set on each entry so a waiting hasNext or next wakes once anything is queued.
				this.intQueueReadableAlert.set();
				this.intRemaining--;
				// Checked after the decrement, so intRemaining never goes below 0 here as long as
				// it was positive on entry.
				if (this.intRemaining == 0) break;
			}
		}

		/**
		 * Blocks the calling thread without holding isMonitor; returns on any wake-up, leaving the
		 * caller to re-check.
		 */
		private void waitQueueReadable() throws TemplateModelException
		{
			// A single barrier is shared by the readable alert, the finished signal, the error
			// signal and the end signal, so any one of them wakes the waiter. All four must be
			// removed in finally, or they would keep a reference to a stale barrier.
			Barrier waitBarrier = Barrier.newInstance(true);
			// Barriers are attached before pass, so a signal set after the caller released the
			// lock still opens the barrier.
			this.intQueueReadableAlert.addBarrier(waitBarrier);
			this.intFinishedSignal.addBarrier(waitBarrier);
			this.extErrorSignal.addBarrier(waitBarrier);
			this.extEndSignal.addBarrier(waitBarrier);
			try
			{
				// Returns once any of the four sources opens the barrier.
				waitBarrier.pass();
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag before turning the interrupt into a template
				// exception.
				Thread.currentThread().interrupt();
				synchronized (this.isMonitor)
				{
					this.isTrs.setNotable();
					this.isTrs.appendBuffer(this.getClass(), "waitQueueReadable", INTERNAL_SERVER_ERROR, e, false);
				}
				throw new TemplateModelException(INTERNAL_SERVER_ERROR);
			}
			finally
			{
				// Runs also after an interrupt, so no signal keeps a reference to this one-time
				// barrier.
				this.intQueueReadableAlert.removeBarrier(waitBarrier);
				this.intFinishedSignal.removeBarrier(waitBarrier);
				this.extErrorSignal.removeBarrier(waitBarrier);
				this.extEndSignal.removeBarrier(waitBarrier);
			}
		}

		/*
		 * Internal state
		 */

		private final class TaskFunc implements Task.TaskFunction
		{
			/**
			 * Runs once per scheduling of isTask, which happens on timers, result ends, refill
			 * requests and halt.
			 */
			public void run(Task task)
			{
				synchronized (Imp.this.isMonitor)
				{
					Imp.this.checkReleased();

					// Turns a halt into a cancel request that TransactingState handles.
					if ((!Imp.this.intCancel) && Imp.this.extHalt) Imp.this.intCancel = true;

					// Timeout expiry: the flag says it was started and the timer no longer runs,
					// so it fired since the last next.
					if ((!Imp.this.intCancel) && Imp.this.intTimeoutScheduled && (!Imp.this.intTimeoutTimer.isScheduled()))
					{
						Imp.this.isTrs.setNotable();
						Imp.this.isTrs.append(this.getClass(), "run", "Call history export timed out.");
						Imp.this.intCancel = true;
					}

					// A lost IPC session forces ErrorState whatever the current state, so pending
					// results are not waited on.
					if (Imp.this.fixAnynodemonSession.isEnd())
					{
						Imp.this.isTrs.setNotable();
						Imp.this.isTrs.append(this.getClass(), "run", "IPC session ended.");
						Imp.this.intStateMachine.assignState(new ErrorState());
					}

					// Runs the current state's execute, or the newly assigned state's enter and
					// execute.
					Imp.this.intStateMachine.proceed();
				}
			}
		}

		/**
		 * Starts the export: builds the filter, sends the start request and queues the first
		 * batch.
		 */
		private class StartState extends StateMachine.State
		{
			/**
			 * Pending start request; its end schedules the task through the signalable added in
			 * enter.
			 */
			private PbFutureResult<AnynodemonCallHistoryExportProgressData, PbException> callHistoryExportStartResult;

			public void enter()
			{
				// Timeout starts with the request, so a consumer that never reads still ends the
				// export.
				PbDuration timeoutMsec = Imp.this.fixOptions.getTimeoutMsec().orDefault(AnynodefeApiCallHistoryExportSessionsIteratorOptions.getTimeoutMsecDefault());
				Imp.this.intTimeoutTimer.schedule(timeoutMsec, TimeUnit.MILLISECONDS);
				Imp.this.intTimeoutScheduled = true;
				Imp.this.isTrs.appendFmt(this.getClass(), "enter", "Timeout timer started: %d ms", timeoutMsec.intValue());

				// Explicit start and end times are used unless a period is set, which replaces
				// both.
				PbOptional<DateTime> dateTimeStart = Imp.this.fixExportOptions.getFilterDateTimeStart();
				PbOptional<DateTime> dateTimeEnd = Imp.this.fixExportOptions.getFilterDateTimeEnd();
				// Each period is computed from the current local time when the state is entered,
				// e.g. YESTERDAY runs from the start to the end of the day before now.
				if (Imp.this.fixExportOptions.getFilterDateTimePeriod().isPresent()) switch (Imp.this.fixExportOptions.getFilterDateTimePeriod().get())
				{
				case TODAY:
				{
					DateTime today = DateTime.newInstanceNow();
					dateTimeStart = PbOptional.of(today.startOfDay());
					dateTimeEnd = PbOptional.of(today.endOfDay());
					break;
				}
				case YESTERDAY:
				{
					DateTime yesterday = DateTime.newInstanceNow().subtractDays(1);
					dateTimeStart = PbOptional.of(yesterday.startOfDay());
					dateTimeEnd = PbOptional.of(yesterday.endOfDay());
					break;
				}
				case THIS_WEEK:
				{
					DateTime thisWeek = DateTime.newInstanceNow();
					dateTimeStart = PbOptional.of(thisWeek.startOfWeek());
					dateTimeEnd = PbOptional.of(thisWeek.endOfWeek());
					break;
				}
				case LAST_WEEK:
				{
					DateTime lastWeek = DateTime.newInstanceNow().subtractWeeks(1);
					dateTimeStart = PbOptional.of(lastWeek.startOfWeek());
					dateTimeEnd = PbOptional.of(lastWeek.endOfWeek());
					break;
				}
				case THIS_MONTH:
				{
					DateTime thisMonth = DateTime.newInstanceNow();
					dateTimeStart = PbOptional.of(thisMonth.startOfMonth());
					dateTimeEnd = PbOptional.of(thisMonth.endOfMonth());
					break;
				}
				case LAST_MONTH:
				{
					DateTime lastMonth = DateTime.newInstanceNow().subtractMonths(1);
					dateTimeStart = PbOptional.of(lastMonth.startOfMonth());
					dateTimeEnd = PbOptional.of(lastMonth.endOfMonth());
					break;
				}
				default:
					// Any period value not listed above is rejected here.
					throw new UnimplementedEnumError(Imp.this.fixExportOptions.getFilterDateTimePeriod().get()); // Should never happen!
				}

				// The requested total; intRemaining counts down from it in addToQueue.
				Imp.this.intRemaining = Imp.this.fixExportOptions.getFilterCount().intValue();
				PbIntPositive sessionsPerRequest = Imp.this.fixOptions.getSessionsPerRequest().orDefault(AnynodefeApiCallHistoryExportSessionsIteratorOptions.getSessionsPerRequestDefault());
				// First batch is at most the total: with 250 requested and 100 per request, 100
				// are asked for now and 150 remain for later requests.
				int count = Math.min(sessionsPerRequest.intValue(), Imp.this.intRemaining);
				// A filter count of 0 fails this assertion, so at least one session must be
				// requested.
				PbAsserts.assertGreater(count, "count", 0, "0");

				AnynodemonCallHistoryExportFilter filter = AnynodemonCallHistoryExportFilter.Builder
				.newInstance()
				.setCount(PbIntUnsigned.valueOf(count))
				.setMaxFrameSize(Imp.this.fixAnynodemonSession.getMaxFrameSize())
				.setFilterByDateTimeStart(dateTimeStart)
				.setFilterByDateTimeEnd(dateTimeEnd)
				.setFilterByNode(Imp.this.fixExportOptions.getFilterNode())
				.setFilterByRoute(Imp.this.fixExportOptions.getFilterRoute())
				.setFilterByNumber(Imp.this.fixExportOptions.getFilterNumber())
				.setFilterByNumberMode(Imp.this.fixExportOptions.getFilterByNumberMode())
				.setFilterUseEndDateTime(Imp.this.fixExportOptions.isFilterUseEndDateTime())
				.setFilterSipCallId(Imp.this.fixExportOptions.getFilterSipCallId())
				.setFilterMsCorrelationId(Imp.this.fixExportOptions.getFilterMsCorrelationId())
				.setFilterTagSet(Imp.this.fixExportOptions.getFilterTagSet())
				.setFilterDurationGreater(Imp.this.fixExportOptions.getFilterDurationGreater())
				.setFilterDurationLess(Imp.this.fixExportOptions.getFilterDurationLess())
				.setFilterByResult(AnynodefeApiCallHistoryExportCallResultSetMappingUtils.to(Imp.this.fixExportOptions.getFilterResult()))
				.setFilterByPriority(AnynodefeApiCallHistoryExportPrioritySetMappingUtils.to(Imp.this.fixExportOptions.getFilterPriority()))
				.setFilterTimezone(AnmMonitorFilterTimezone.UTC)
				.setFilterTimezoneOffsetSeconds(0)
				.setSystemIdentifier(Imp.this.fixExportOptions.getSystemIdentifier()).build();

				// Filter contents go into the trace before sending.
				Imp.this.isTrs.appendBuffer(this.getClass(), "enter", "Starting call history export...", filter.store(false), false);
				this.callHistoryExportStartResult = Imp.this.fixAnynodemonSession.anmMonitor().exportCallHistoryStart(filter);
				// Ensures the task runs when the start result ends, so execute can read it.
				this.callHistoryExportStartResult.addEndSignalable(Imp.this.isTask.asSignalable());
			}

			/**
			 * Called on each task run while the start request is pending.
			 */
			public void execute()
			{
				// Not finished yet: registers the task again and waits for the next run.
				if (!this.callHistoryExportStartResult.isEnd())
				{
					this.callHistoryExportStartResult.addEndSignalable(Imp.this.isTask.asSignalable());
					return;
				}
				AnynodemonCallHistoryExportProgressData progressData;
				try
				{
					progressData = this.callHistoryExportStartResult.get();
				}
				catch (PbException e)
				{
					Imp.this.isTrs.setNotable();
					Imp.this.isTrs.appendBuffer(this.getClass(), "execute", "Starting call history export failed.", e, false);
					Imp.this.intStateMachine.assignState(new ErrorState());
					return;
				}

				Imp.this.isTrs.appendFmt(this.getClass(), "execute", "Starting call history export successful. Identifier: %s, Sessions received: %d", progressData.getIdentifier(), progressData.getEntries().size());
				// Queues the first batch, which may be empty, and wakes the reader through the
				// alert.
				Imp.this.addToQueue(progressData.getEntries());

				// Marked before moving on so TransactingState ends the export right away.
				if (progressData.isLast()) Imp.this.intFinishedSignal.setAsserted();

				// The identifier from the start reply names the export in every later request.
				Imp.this.intStateMachine.assignState(new TransactingState(progressData.getIdentifier()));
			}

			public void leave()
			{
				this.callHistoryExportStartResult = null;
			}
		}

		/*
		 * Internal actions
		 */

		private class TransactingState extends StateMachine.State
		{
			/**
			 * Export identifier passed on to the next state.
			 */
			private String identifier;
			/**
			 * Timer for the next heartbeat; a new one per TransactingState instance, cleaned up in
			 * leave.
			 */
			private final Timer heartbeatTimer;
			/**
			 * Set once the heartbeat timer is started; expiry is seen as this flag set while the
			 * timer is no longer scheduled.
			 */
			private boolean heartbeatScheduled;

			/**
			 * Timer creation comes first so leave can always clean it up.
			 */
			private TransactingState(String identifier)
			{
				this.heartbeatTimer = Timer.newInstance(Imp.this.isTask);

				PbArguments.checkNotNull(identifier, "identifier");

				this.identifier = identifier;
				Imp.this.isTrs.appendFmt(this.getClass(), "TransactingState", "Read until now: %d, In queue: %d", Imp.this.intRead, Imp.this.intQueue.size());
			}

			/**
			 * Decides the next step in a fixed order: finished, count used up, cancel requested,
			 * queue below the minimum, then heartbeat.
			 */
			public void execute()
			{
				// Last batch received: End without a cancel, since the monitor has closed the
				// export.
				if (Imp.this.intFinishedSignal.isAsserted())
				{
					Imp.this.isTrs.append(this.getClass(), "execute", "Call history export finished. Last sessions received.");
					Imp.this.intStateMachine.assignState(new EndState());
					return;
				}

				PbAsserts.assertGreaterOrEqual(Imp.this.intRemaining, "intRemaining", 0, "0");
				// Enough sessions queued but the monitor still has more, so the export is
				// cancelled rather than left open.
				if (Imp.this.intRemaining == 0)
				{
					Imp.this.intStateMachine.assignState(new CancelState(this.identifier));
					return;
				}

				// Cancel from halt or timeout, checked only after the finished and count cases.
				if (Imp.this.intCancel)
				{
					Imp.this.intStateMachine.assignState(new CancelState(this.identifier));
					return;
				}

				PbIntPositive minQueuedSessions = Imp.this.fixOptions.getMinQueuedSessions().orDefault(AnynodefeApiCallHistoryExportSessionsIteratorOptions.getMinQueuedSessionsDefault());
				// Queue below the minimum: fetch another batch rather than heartbeat.
				if (Imp.this.intQueue.size() < minQueuedSessions.intValue())
				{
					Imp.this.intStateMachine.assignState(new ProceedingState(this.identifier));
					return;
				}

				// Timer already running; leave the state only once it has expired.
				if (this.heartbeatScheduled)
				{
					if (!this.heartbeatTimer.isScheduled())
					{
						Imp.this.intStateMachine.assignState(new HeartbeatState(this.identifier));
					}
					return;
				}

				// Queue full enough: wait one interval, then send a heartbeat.
				PbDuration heartbeatIntervalMsec = Imp.this.fixOptions.getHeartbeatIntervalMsec().orDefault(AnynodefeApiCallHistoryExportSessionsIteratorOptions.getHeartbeatIntervalMsecDefault());
				this.heartbeatTimer.schedule(heartbeatIntervalMsec, TimeUnit.MILLISECONDS);
				this.heartbeatScheduled = true;
				Imp.this.isTrs.appendFmt(this.getClass(), "execute", "Heartbeat timer started: %d ms", heartbeatIntervalMsec.intValue());
			}

			/**
			 * Runs on every change of state, so the heartbeat timer never outlives its state.
			 */
			public void leave()
			{
				if (this.heartbeatTimer.isScheduled())
				{
					Imp.this.isTrs.append(this.getClass(), "leave", "Heartbeat timer stopped.");
				}
				References.cleanup(this.heartbeatTimer);
				this.heartbeatScheduled = false;
			}
		}

		/**
		 * Asks the monitor for the next batch of an open export and queues it.
		 */
		private class ProceedingState extends StateMachine.State
		{
			private String identifier;
			private PbFutureResult<AnynodemonCallHistoryExportProgressData, PbException> callHistoryExportProceedResult;

			private ProceedingState(String identifier)
			{
				PbArguments.checkNotNull(identifier, "identifier");

				this.identifier = identifier;
			}

			/**
			 * Count again taken as the smaller of the batch size and intRemaining: with 150 left
			 * and 100 per request it asks for 100, then for 50.
			 */
			public void enter()
			{
				PbIntPositive sessionsPerRequest = Imp.this.fixOptions.getSessionsPerRequest().orDefault(AnynodefeApiCallHistoryExportSessionsIteratorOptions.getSessionsPerRequestDefault());
				int count = Math.min(sessionsPerRequest.intValue(), Imp.this.intRemaining);
				// TransactingState only moves here when intRemaining is above 0, so count stays
				// positive.
				PbAsserts.assertGreater(count, "count", 0, "0");

				Imp.this.isTrs.appendFmt(this.getClass(), "enter", "Proceeding call history export...", false);
				// Unlike StartState, no signalable is added here; the first execute registers it.
				this.callHistoryExportProceedResult = Imp.this.fixAnynodemonSession.anmMonitor().exportCallHistoryProceed(AnynodemonCallHistoryExportProceedRequestData.Builder.newInstance(this.identifier).setCount(PbIntPositive.valueOf(count)).build());
			}

			/**
			 * Waits for the proceed reply, then queues it and goes back to TransactingState.
			 */
			public void execute()
			{
				if (!this.callHistoryExportProceedResult.isEnd())
				{
					this.callHistoryExportProceedResult.addEndSignalable(Imp.this.isTask.asSignalable());
					return;
				}
				AnynodemonCallHistoryExportProgressData progressData;
				try
				{
					progressData = this.callHistoryExportProceedResult.get();
				}
				catch (PbException e)
				{
					Imp.this.isTrs.setNotable();
					Imp.this.isTrs.appendBuffer(this.getClass(), "execute", "Proceeding call history export failed.", e, false);
					Imp.this.intStateMachine.assignState(new ErrorState());
					return;
				}
				finally
				{
					// Cleared on both paths, so a finished result is not kept after this state.
					this.callHistoryExportProceedResult = null;
				}

				Imp.this.isTrs.appendFmt(this.getClass(), "execute", "Proceeding call history export successful. Sessions received: %d", progressData.getEntries().size());
				Imp.this.addToQueue(progressData.getEntries());

				// Last batch flag ends the export on the next TransactingState run.
				if (progressData.isLast()) Imp.this.intFinishedSignal.setAsserted();

				// A fresh TransactingState with a new heartbeat timer.
				Imp.this.intStateMachine.assignState(new TransactingState(this.identifier));
			}

			public void leave()
			{
				this.callHistoryExportProceedResult = null;
			}
		}

		/**
		 * Sends one heartbeat for the open export, then returns to TransactingState.
		 */
		private class HeartbeatState extends StateMachine.State
		{
			private String identifier;
			private PbFutureResult<PbOptional<Void>, PbException> callHistoryExportHeartbeatResult;

			private HeartbeatState(String identifier)
			{
				PbArguments.checkNotNull(identifier, "identifier");

				this.identifier = identifier;
			}

			/**
			 * Request is sent on entry; the reply is handled in execute.
			 */
			public void enter()
			{
				Imp.this.isTrs.appendFmt(this.getClass(), "enter", "Sending heartbeat...", false);
				this.callHistoryExportHeartbeatResult = Imp.this.fixAnynodemonSession.anmMonitor().exportCallHistoryHeartbeat(AnynodemonCallHistoryExportHeartbeatRequestData.Builder.newInstance(this.identifier).build());
			}

			/**
			 * A failed heartbeat ends the export through ErrorState; success starts a new
			 * heartbeat wait.
			 */
			public void execute()
			{
				if (!this.callHistoryExportHeartbeatResult.isEnd())
				{
					this.callHistoryExportHeartbeatResult.addEndSignalable(Imp.this.isTask.asSignalable());
					return;
				}
				try
				{
					this.callHistoryExportHeartbeatResult.get();
				}
				catch (PbException e)
				{
					Imp.this.isTrs.setNotable();
					Imp.this.isTrs.appendBuffer(this.getClass(), "execute", "Sending heartbeat failed.", e, false);
					Imp.this.intStateMachine.assignState(new ErrorState());
					return;
				}
				finally
				{
					this.callHistoryExportHeartbeatResult = null;
				}

				Imp.this.isTrs.append(this.getClass(), "execute", "Sending heartbeat successful.");
				// New TransactingState re-checks queue and cancel, then schedules the next
				// heartbeat.
				Imp.this.intStateMachine.assignState(new TransactingState(this.identifier));
			}

			public void leave()
			{
				this.callHistoryExportHeartbeatResult = null;
			}
		}

		/**
		 * Tells the monitor to drop the export; reached when the count is used up or cancel was
		 * requested.
		 */
		private class CancelState extends StateMachine.State
		{
			private String identifier;
			private PbFutureResult<PbOptional<Void>, PbException> callHistoryExportCancelResult;

			private CancelState(String identifier)
			{
				PbArguments.checkNotNull(identifier, "identifier");

				this.identifier = identifier;
			}

			/**
			 * Sent on entry; execute waits for the reply.
			 */
			public void enter()
			{
				Imp.this.isTrs.appendFmt(this.getClass(), "enter", "Canceling call history export...", false);
				this.callHistoryExportCancelResult = Imp.this.fixAnynodemonSession.anmMonitor().exportCallHistoryCancel(AnynodemonCallHistoryExportCancelRequestData.Builder.newInstance(this.identifier).build());
			}

			/**
			 * Both outcomes lead to EndState; a failure is traced but does not assert the error
			 * signal.
			 */
			public void execute()
			{
				if (!this.callHistoryExportCancelResult.isEnd())
				{
					this.callHistoryExportCancelResult.addEndSignalable(Imp.this.isTask.asSignalable());
					return;
				}
				try
				{
					this.callHistoryExportCancelResult.get();
				}
				catch (PbException e)
				{
					/*
					 * We do not need to care about this error; end state will unschedule timeout timer for us
					 */
					Imp.this.isTrs.setNotable();
					Imp.this.isTrs.appendBuffer(this.getClass(), "execute", "Canceling call history export failed.", e, false);
					Imp.this.intStateMachine.assignState(new EndState());
					return;
				}

				Imp.this.isTrs.append(this.getClass(), "execute", "Canceling call history export successful.");
				Imp.this.intStateMachine.assignState(new EndState());
			}

			public void leave()
			{
				this.callHistoryExportCancelResult = null;
			}
		}

		/**
		 * Marks the export as failed and goes straight to EndState.
		 */
		private class ErrorState extends StateMachine.State
		{
			public void execute()
			{
				Imp.this.isTrs.append(this.getClass(), "execute", "Error state entered.");
				// Asserted before EndState so a reader woken by the end already sees the error.
				Imp.this.extErrorSignal.setAsserted();
				Imp.this.intStateMachine.assignState(new EndState());
			}
		}

		/**
		 * Final state: stops the timeout timer, asserts the end signal and halts the task.
		 */
		private class EndState extends StateMachine.State
		{
			public void execute()
			{
				// Stops the timeout timer, since after the end no further task run should act on
				// it.
				Imp.this.intTimeoutTimer.unschedule();
				Imp.this.extEndSignal.setAsserted();
				// Halting the task stops further runs, so no state after this executes.
				Imp.this.isTask.halt();
				Imp.this.isTrs.append(this.getClass(), "execute", "Task halt.");
			}
		}
	}
}
