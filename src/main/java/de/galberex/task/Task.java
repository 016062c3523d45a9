package de.galberex.task;

import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.Barrier;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A unit of work run by a TaskDomain, with a small state machine so that repeated schedule
 * requests collapse into at most one pending run and a halt is final.
 */
public final class Task {

	/**
	 * Enables debugging of tasks at the cost of performance.<br>
	 * Is defined by "de.galberex.pb.DEBUG_TASKS".
	 */
	static final boolean DEBUG_TASKS;

	/**
	 * Defines after how many usages of the timer the task scheduling canceled timer tasks will be purged from the timer queue.
	 */
	private static final int SCHEDULED_TIMER_TASK_PURGE_COUNTER_MAX = 1 << 10;

	/**
	 * Closures are held outside the task so a task without one carries no field; each stored value
	 * holds one retained reference, released on replace, delClosure() or end().
	 */
	private static final Map<Task,PbRcObject> closures;

	/**
	 * Defined by {@link #_startup()} and cleaned up by {@link #_shutdown()}.
	 */
	private static volatile TraceStream taskTimerTrs;

	/**
	 * The single timer used for the delayed scheduling of all tasks.<br>
	 * Execution of the tasks is always handled by {@link TaskDomain}s.
	 */
	private static final java.util.Timer taskTimer;

	/**
	 * Counts timer-task cancellations; every 1024th cancellation triggers a purge of the shared
	 * timer queue.
	 */
	private static final AtomicInteger scheduledTimerTaskPurgeCounter;

	/**
	 * Only filled when DEBUG_TASKS is set; a task is added on construction and removed in end().
	 */
	private static final Set<Task> debugTasksSet;

	static {
		DEBUG_TASKS = Boolean.getBoolean("de.galberex.pb.DEBUG_TASKS");
		closures = new ConcurrentHashMap<>();
		// Daemon thread, so pending delayed schedules never keep the JVM alive.
		taskTimer = new java.util.Timer("TASK_TIMER", true);
		scheduledTimerTaskPurgeCounter = new AtomicInteger();
		debugTasksSet = Collections.newSetFromMap(new ConcurrentHashMap<Task,Boolean>());
	}

	/**
	 * Creates the trace stream of the task timer.<br>
	 * <b>Requires that the trace streams has been started before.</b>
	 */
	public static void _startup() {
		// Must run before any timer task is canceled or fails, because cancelScheduledTimerTask()
		// and ScheduleTimerTask dereference taskTimerTrs without a null check.
		taskTimerTrs = Trace.newStream("TASK_TIMER");
	}

	/**
	 * Starts task related debug related threads.
	 */
	public static void _halt() {
		if (DEBUG_TASKS) {
			final java.util.Timer debugTasksTimer = new java.util.Timer("DEBUG_TASKS_TIMER", true);
			// Prints every 5 s after an initial 6 s, and stops itself once no debug-tracked tasks
			// remain.
			debugTasksTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if (printDebugTasks(true) == 0) {
						debugTasksTimer.cancel();
					}
				}
			}, 6000L, 5000L);
		}
	}

	/**
	 * Cleans up the resources associated with {@link #_startup()}.
	 */
	public static void _shutdown() {
		References.cleanup(taskTimerTrs);
	}

	/**
	 * Prints the currently strong referenced tasks to "System.out", if the global debug flag {@link #DEBUG_TASKS} is set.
	 * If the flag is not set no information will be printed.
	 *
	 * @param printHeader true if a header should be printed (recommended), otherwise false (used when updating the last printed tasks).
	 *
	 * @return The current number of used tasks.
	 */
	public static int printDebugTasks(boolean printHeader) {
		// Without the flag the set is never filled, so 0 is returned without printing.
		if (!DEBUG_TASKS) return 0;
		final ArrayList<Task> snapshot = new ArrayList<>(debugTasksSet);
		// Sorting by name groups equal names so the loop below can count runs in one pass, e.g.
		// [A, A, B] prints "A: 2" and "B: 1".
		Collections.sort(snapshot, new Comparator<Task>() {
			@Override
			public int compare(Task o1, Task o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		System.out.println();
		if (printHeader) {
			System.out.println("------------------------------------------------------------");
			System.out.println("- TASKS                                                    -");
			System.out.println("------------------------------------------------------------");
		}
		String currentName = null;
		int currentCount = 0;
		for (Task task: snapshot) {
			if (currentName != null && currentName.equals(task.getName())) {
				currentCount += 1;
				continue;
			}
			if (currentCount > 0) {
				System.out.println(currentName+": "+currentCount);
			}
			currentCount = 1;
			currentName = task.getName();
		}
		// Flushes the last group, which the loop never prints itself; an empty snapshot prints
		// nothing here.
		if (currentCount > 0) {
			PbAsserts.assertNotNull(currentName, "currentName");
			System.out.println(currentName+": "+currentCount);
		}
		System.out.flush();
		return snapshot.size();
	}

	/**
	 * Creates a temporary task and schedules it.
	 * This convenience method uses {@code newInstance()} and then schedules the task.
	 *
	 * @param taskFunc The task function.
	 *
	 * @see #newInstance(TaskPriority,String,TaskFunction)
	 */
	public static void schedule(TaskFunction taskFunc) {
		final Task task = newInstance(taskFunc);
		task.schedule();
	}

	/**
	 * Creates an exclusive temporary task and schedules it.
	 * This convenience method uses {@code newExclusiveInstance()} and then schedules the task.
	 *
	 * @param taskFunc The task function.
	 *
	 * @see #newExclusiveInstance(TaskPriority,String,TaskFunction)
	 */
	public static void scheduleExclusive(TaskFunction taskFunc) {
		final Task task = newExclusiveInstance(taskFunc);
		task.schedule();
	}

	/**
	 * Creates a temporary task and schedules it.
	 * This convenience method uses {@code newInstance()} and then schedules the task.
	 *
	 * @param closure The initial associated closure.
	 * @param taskFunc The task function.
	 *
	 * @see #newInstance(TaskPriority,String,PbRcObject,TaskFunction)
	 */
	public static void schedule(PbRcObject closure, TaskFunction taskFunc) {
		final Task task = newInstance(taskFunc);
		task.setClosure(closure);
		task.schedule();
	}

	/**
	 * Creates an exclusive temporary task and schedules it.
	 * This convenience method uses {@code newExclusiveInstance()} and then schedules the task.
	 *
	 * @param closure The initial associated closure.
	 * @param taskFunc The task function.
	 *
	 * @see #newExclusiveInstance(TaskPriority,String,PbRcObject,TaskFunction)
	 */
	public static void scheduleExclusive(PbRcObject closure, TaskFunction taskFunc) {
		final Task task = newExclusiveInstance(taskFunc);
		task.setClosure(closure);
		task.schedule();
	}

	public static Task newInstance(TaskFunction taskFunc) {
		PbArguments.checkNotNull(taskFunc, "taskFunc");
		// The implementing class name serves as the default task name.
		return newInstance(taskFunc.getClass().getName(), taskFunc);
	}

	public static Task newInstance(String name, TaskFunction taskFunc) {
		return newInstance(TaskPriority.LOW, name, taskFunc);
	}

	public static Task newInstance(TaskPriority priority, TaskFunction taskFunc) {
		PbArguments.checkNotNull(taskFunc, "taskFunc");
		return new Task(priority, false, taskFunc.getClass().getName(), taskFunc);
	}

	public static Task newInstance(TaskPriority priority, String name, TaskFunction taskFunc) {
		return new Task(priority, false, name, taskFunc);
	}

	public static Task newExclusiveInstance(TaskFunction taskFunc) {
		PbArguments.checkNotNull(taskFunc, "taskFunc");
		return newExclusiveInstance(taskFunc.getClass().getName(), taskFunc);
	}

	public static Task newExclusiveInstance(String name, TaskFunction taskFunc) {
		return newExclusiveInstance(TaskPriority.LOW, name, taskFunc);
	}

	public static Task newExclusiveInstance(TaskPriority priority, TaskFunction taskFunc) {
		PbArguments.checkNotNull(taskFunc, "taskFunc");
		return newExclusiveInstance(priority, taskFunc.getClass().getName(), taskFunc);
	}

	public static Task newExclusiveInstance(TaskPriority priority, String name, TaskFunction taskFunc) {
		return new Task(priority, true, name, taskFunc);
	}

	/**
	 * Tasks created with an explicit domain have an empty priority.
	 */
	public static Task newInstance(TaskDomain domain, String name, TaskFunction taskFunc) {
		return new Task(domain, name, taskFunc);
	}

	public static Task newInstance(PbRcObject closure, TaskFunction taskFunc) {
		PbArguments.checkNotNull(taskFunc, "taskFunc");
		return newInstance(taskFunc.getClass().getName(), closure, taskFunc);
	}

	public static Task newInstance(String name, PbRcObject closure, TaskFunction taskFunc) {
		return newInstance(TaskPriority.LOW, name, closure, taskFunc);
	}

	public static Task newInstance(TaskPriority priority, PbRcObject closure, TaskFunction taskFunc) {
		PbArguments.checkNotNull(taskFunc, "taskFunc");
		final Task instance = new Task(priority, false, taskFunc.getClass().getName(), taskFunc);
		instance.setClosure(closure);
		return instance;
	}

	public static Task newInstance(TaskPriority priority, String name, PbRcObject closure, TaskFunction taskFunc) {
		final Task instance = new Task(priority, false, name, taskFunc);
		instance.setClosure(closure);
		return instance;
	}

	public static Task newExclusiveInstance(PbRcObject closure, TaskFunction taskFunc) {
		PbArguments.checkNotNull(taskFunc, "taskFunc");
		return newExclusiveInstance(taskFunc.getClass().getName(), closure, taskFunc);
	}

	public static Task newExclusiveInstance(String name, PbRcObject closure, TaskFunction taskFunc) {
		return newExclusiveInstance(TaskPriority.LOW, name, closure, taskFunc);
	}

	public static Task newExclusiveInstance(TaskPriority priority, PbRcObject closure, TaskFunction taskFunc) {
		PbArguments.checkNotNull(taskFunc, "taskFunc");
		return newExclusiveInstance(priority, taskFunc.getClass().getName(), closure, taskFunc);
	}

	public static Task newExclusiveInstance(TaskPriority priority, String name, PbRcObject closure, TaskFunction taskFunc) {
		final Task instance = new Task(priority, true, name, taskFunc);
		instance.setClosure(closure);
		return instance;
	}

	public static Task newInstance(TaskDomain domain, String name, PbRcObject closure, TaskFunction taskFunc) {
		final Task instance = new Task(domain, name, taskFunc);
		instance.setClosure(closure);
		return instance;
	}

	public interface TaskFunction {
		public void run(Task task);
	}

	/**
	 * EXECUTING_AND_SCHEDULED records a schedule request that arrived during a run, so the task
	 * runs once more afterwards instead of running concurrently.
	 */
	private enum State {IDLE, SCHEDULED, EXECUTING, EXECUTING_AND_SCHEDULED, HALTED}

	private final ExecutionFunc executionFunc;

	/**
	 * Is not present if the task got defined with an explicit domain.
	 */
	private final PbOptional<TaskPriority> priority;

	private final String name;

	private final TaskFunction taskFunc;

	/**
	 * Guards state, currentThread, interrupted, suppressInterruption and scheduleTimerTask.
	 */
	private Object monitor;

	private State state;

	private Thread currentThread;

	/**
	 * Holds an interruption while no thread runs the task or while suppression is active; it is
	 * applied to the thread at the next run start or suppression end.
	 */
	private boolean interrupted;

	/**
	 * Number of {@link #suppressInterruptionStart()} calls that were not already closed by corresponding calls to {@link #suppressInterruptionEnd()}.
	 */
	private int suppressInterruption;

	private final Signal endSignal;

	/**
	 * Defines the priority and also the concurrency model for this task.
	 */
	private final TaskDomain executionDomain;

	private final TaskSignalable signalable;

	private final TaskAlertable alertable;

	private TimerTask scheduleTimerTask;

	private Task(TaskPriority priority, boolean exclusive, String name, TaskFunction taskFunc) {
		this.executionFunc = new ExecutionFunc();
		this.monitor = new Object();
		this.state = State.IDLE;
		this.endSignal = Signal.newInstance();
		this.signalable = new TaskSignalable();
		this.alertable = new TaskAlertable();
		PbArguments.checkNotNull(priority, "priority");
		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(taskFunc, "taskFunc");
		this.priority = PbOptional.of(priority);
		this.name = name;
		this.taskFunc = taskFunc;
		// Each task retains its domain once; end() releases that reference.
		switch (priority) {
		case HIGH:
			if (exclusive) {
				this.executionDomain = References.retain(TaskDomain.DEFAULT_EXCLUSIVE_HIGH_PRIORITY_DOMAIN);
			} else {
				this.executionDomain = References.retain(TaskDomain.DEFAULT_HIGH_PRIORITY_DOMAIN);
			}
			break;
		case LOW:
			if (exclusive) {
				this.executionDomain = References.retain(TaskDomain.DEFAULT_EXCLUSIVE_LOW_PRIORITY_DOMAIN);
			} else {
				this.executionDomain = References.retain(TaskDomain.DEFAULT_LOW_PRIORITY_DOMAIN);
			}
			break;
		default: throw new UnimplementedEnumError(priority);
		}
		if (DEBUG_TASKS) {
			debugTasksSet.add(this);
		}
	}

	private Task(TaskDomain domain, String name, TaskFunction taskFunc) {
		this.executionFunc = new ExecutionFunc();
		this.monitor = new Object();
		this.state = State.IDLE;
		this.endSignal = Signal.newInstance();
		this.signalable = new TaskSignalable();
		this.alertable = new TaskAlertable();
		PbArguments.checkNotNull(domain, "domain");
		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(taskFunc, "taskFunc");
		this.priority = PbOptional.empty();
		this.name = name;
		this.taskFunc = taskFunc;
		this.executionDomain = References.retain(domain);
		if (DEBUG_TASKS) {
			debugTasksSet.add(this);
		}
	}

	public PbOptional<PbRcObject> getClosure() {
		final PbRcObject closure = closures.get(this);
		// The caller receives its own retained reference and must release it.
		if (closure != null) return PbOptional.of(References.retain(closure));
		return PbOptional.empty();
	}

	/**
	 * Sets a new closure.
	 *
	 * @param closure The closure to be associated with the task.
	 */
	public void setClosure(PbRcObject closure) {
		// The new closure is retained before the old one is released, so setting the same closure
		// again never drops it to zero.
		final PbRcObject oldClosure = closures.put(this, References.retain(closure));
		if (oldClosure != null) {
			References.cleanup(oldClosure);
		}
	}

	/**
	 * Removes and releases the closure associated with the task, if any.
	 */
	public void delClosure() {
		final PbRcObject closure = closures.remove(this);
		if (closure != null) {
			References.cleanup(closure);
		}
	}

	public PbOptional<TaskPriority> getPriority() {return priority;}

	public String getName() {return name;}

	public void schedule() {
		schedule(true);
	}

	@Deprecated
	public void schedule(long delay, TimeUnit unit) {
		PbArguments.checkNotNull(unit, "unit");
		synchronized (monitor) {
			// A new delay replaces any pending one, so at most one timer task per task is pending.
			cancelScheduledTimerTask();
			scheduleTimerTask = new ScheduleTimerTask();
			taskTimer.schedule(scheduleTimerTask, unit.toMillis(delay));
		}
	}

	@Deprecated
	public void cancelTimedScheduling() {
		synchronized (monitor) {
			cancelScheduledTimerTask();
		}
	}

	public Timer newTimer() {
		return Timer.newInstance(this);
	}

	/**
	 * Allows to transform the task activation into a signal.
	 */
	public Signalable asSignalable() {return signalable;}

	/**
	 * Returns an alertable that schedules the task when alerted.
	 */
	public Alertable asAlertable() {return alertable;}

	/**
	 * See {@link #halt()}.
	 */
	public boolean isHalted() {
		synchronized (monitor) {
			return (state == State.HALTED);
		}
	}

	/**
	 * Portable backend and GUI termination mechanism.
	 * Is final and sticky.
	 * After halting, the task ends and its closure is released once it is no longer executing.
	 */
	public void halt() {
		boolean doEnd = false;
		synchronized (monitor) {
			switch (state) {
			case SCHEDULED          :                                                                                                                          //$FALL-THROUGH$
			case EXECUTING          :                                                                                                                          //$FALL-THROUGH$
			// A running or queued task cannot end now; ExecutionFunc sees HALTED and calls end()
			// when it finishes or is dequeued.
			case EXECUTING_AND_SCHEDULED: state = State.HALTED; cancelScheduledTimerTask(); break;
			case HALTED             : break;
			// An idle task is neither queued nor running, so it ends here; end() is called outside
			// the monitor.
			case IDLE               : state = State.HALTED; cancelScheduledTimerTask(); doEnd = true; break;
			default                 : throw new UnimplementedEnumError(state);
			}
		}
		if (doEnd) {
			end();
		}
	}

	public boolean isEnded() {return endSignal.isAsserted();}

	/**
	 * A signalable added to this object will be signaled as soon as the end of the object is reached.
	 * This method is <b>not</b> synchronized.
	 */
	public void addEndSignalable(Signalable signalable) {
		endSignal.addSignalable(signalable);
	}

	/**
	 * See {@link #addEndSignalable(PbSignalable)}.
	 * This method is <b>not</b> synchronized.
	 */
	public void removeEndSignalable(Signalable signalable) {
		endSignal.removeSignalable(signalable);
	}

	/**
	 * @see #waitForEnd(PbSignal)
	 */
	public void waitForEnd() throws InterruptedException {
		waitForEnd(PbOptional.<Signal>empty());
	}

	/**
	 * Blocks until the end of these tasks is reached or the abort signal is asserted.
	 *
	 * @param abortSignal If asserted the method will abort waiting.
	 *
	 * @see #waitForEnd()
	 */
	public void waitForEnd(Signal abortSignal) throws InterruptedException {
		waitForEnd(PbOptional.of(abortSignal));
	}

	/**
	 * Blocks the calling thread until the end of the task is reached or the optional abort signal is asserted.
	 */
	public void waitForEnd(PbOptional<Signal> abortSignal) throws InterruptedException {
		PbArguments.checkNotNull(abortSignal, "abortSignal");
		// One barrier registered on both signals, so whichever asserts first releases the wait; it
		// is unregistered afterwards in both cases.
		final Barrier barrier = Barrier.newInstance(true);
		endSignal.addBarrier(barrier);
		if (abortSignal.isPresent()) abortSignal.get().addBarrier(barrier);
		barrier.pass();
		endSignal.removeBarrier(barrier);
		if (abortSignal.isPresent()) abortSignal.get().removeBarrier(barrier);
	}

	/**
	 * Returns the current interrupted status of this task.
	 *
	 * @see java.lang.Thread#isInterrupted()
	 */
	public boolean isInterrupted() {
		synchronized (monitor) {
			if (currentThread != null) {
				return currentThread.isInterrupted();
			} else {
				return interrupted;
			}
		}
	}

	/**
	 * For portable backend and GUI termination mechanism.
	 * Interrupts the executing thread or, if not executing or suppressed, remembers the interruption for later.
	 */
	public void interrupt() {
		synchronized (monitor) {
			// A halted task ignores interruptions.
			if (state == State.HALTED) return;
			if (currentThread != null && suppressInterruption == 0) {
				currentThread.interrupt();
			} else {
				interrupted = true;
			}
		}
	}

	/**
	 * Preserves and resets the interruption status of the underlying thread.<br>
	 * Clears the interruption status if it is set.<br>
	 * Can be called multiple times, but the associated {@link #suppressInterruptionEnd()} calls must be balanced with this method.<br>
	 * Can only be called from within the task it is associated with.
	 *
	 * @see #suppressInterruptionEnd()
	 */
	public void suppressInterruptionStart() {
		synchronized (monitor) {
			if (state == State.HALTED) throw new IllegalStateException("The task was already halted.");
			if (currentThread == null || !currentThread.equals(Thread.currentThread())) throw new UnsupportedOperationException("The method must be called from within the task function.");
			if (suppressInterruption == 0) {
				// Only the outermost start saves and clears the thread flag; nested starts only
				// increase the count.
				interrupted = Thread.interrupted();
			}
			PbIntegers.assertAddOk(suppressInterruption, "suppressInterruption", 1, "1");
			suppressInterruption += 1;
		}
	}

	/**
	 * Restores the interruption status preserved by {@link #suppressInterruptionStart()}.<br>
	 * Can be only called if an associated {@link #suppressInterruptionStart()} has been call.<br>
	 * Can only be called from within the task it is associated with.<br>
	 *
	 * @see #suppressInterruptionStart()
	 */
	public void suppressInterruptionEnd() {
		synchronized (monitor) {
			if (state == State.HALTED) throw new IllegalStateException("The task was already halted.");
			if (currentThread == null || !currentThread.equals(Thread.currentThread())) throw new UnsupportedOperationException("The method must be called from within the task function.");
			PbIntegers.assertSubOk(suppressInterruption, "suppressInterruption", 1, "1");
			suppressInterruption -= 1;
			if (suppressInterruption < 0) throw new IllegalStateException("Associated suppress interruption start is missing.");
			// Only the outermost end re-raises an interruption saved or received during
			// suppression.
			if (suppressInterruption == 0 && interrupted) {
				Thread.currentThread().interrupt();
				interrupted = false;
			}
		}
	}

	Runnable getExecutionFunc() {return executionFunc;}

	/**
	 * Schedules the task for execution unless it has ended, is halted or is already scheduled.
	 */
	private void schedule(boolean cancelScheduledTimer) {
		boolean doSchedule = false;
		synchronized (monitor) {
			// An ended task has released its domain and closure, so it must never be queued again.
			if (endSignal.isAsserted()) return;
			// Explicit schedules cancel a pending delayed schedule; the timer task itself passes
			// false because it is that pending schedule.
			if (cancelScheduledTimer) {
				cancelScheduledTimerTask();
			}
			switch (state) {
			case SCHEDULED          :                                                     break;
			case EXECUTING_AND_SCHEDULED        :                                                     break;
			case EXECUTING          : state = State.EXECUTING_AND_SCHEDULED;                        break;
			case HALTED             :                                                     break;
			case IDLE               : doSchedule = true; state = State.SCHEDULED;                   break;
			default                 : throw new UnimplementedEnumError(state);
			}
		}
		// Domain scheduling happens outside the monitor; only the IDLE to SCHEDULED transition
		// enqueues, so the task is queued at most once.
		if (doSchedule) {
			try {
				executionDomain.schedule(this);
			} catch (RejectedExecutionException e) {
				halt();
				end();
				return;
			}
		}
	}

	/**
	 * Must be called while holding monitor.
	 */
	private void cancelScheduledTimerTask() {
		if (scheduleTimerTask != null) {
			scheduleTimerTask.cancel();
			scheduleTimerTask = null;
			// Canceled timer tasks stay in the timer queue until purged; purging every 1024
			// cancellations bounds that growth without purging on each cancel.
			if (scheduledTimerTaskPurgeCounter.incrementAndGet() % SCHEDULED_TIMER_TASK_PURGE_COUNTER_MAX == 0) {
				final int count = taskTimer.purge(); // Removes all canceled tasks from the timer.
				if (taskTimerTrs.isAcceptingMessages()) {
					taskTimerTrs.append(getClass(), "cancelScheduledTimerTask", "Scheduled timer tasks purged: "+count);
				}
			}
		}
	}

	/**
	 * Asserting the end signal first makes schedule() reject further requests before the closure
	 * and domain reference are released.
	 */
	private void end() {
		endSignal.setAsserted();
		delClosure();
		References.cleanup(executionDomain);
		if (DEBUG_TASKS) {
			debugTasksSet.remove(this);
		}
	}

	private final class ExecutionFunc implements Runnable {

		@Override
		public void run() {
			boolean doSchedule = false;
			boolean halted = false;
			synchronized (monitor) {
				switch (state) {
				// A halted task still reaches here if it was queued before halt(); it is ended
				// without running the task function.
				case SCHEDULED          : state = State.EXECUTING; break;
				case EXECUTING          :                                                         // FALL THROUGH
				case EXECUTING_AND_SCHEDULED:
				case IDLE               : throw new AssertionError("Unexpected state: "+state);
				case HALTED             : halted = true; break;
				default                 : throw new UnimplementedEnumError(state);
				}
				// A task never runs on two threads at once, because it is queued again only after
				// its run leaves EXECUTING.
				PbAsserts.assertNull(currentThread, "currentThread");
				if (!halted) currentThread = Thread.currentThread();
				// An interruption requested while queued is delivered to the running thread.
				if (interrupted && !halted) {
					currentThread.interrupt();
					interrupted = false;
				}
			}
			if (halted) {
				end();
				return;
			}
			try {
				taskFunc.run(Task.this);
			} finally {
				synchronized (monitor) {
					// Reads and clears the thread flag so the pool thread is not left interrupted;
					// the status carries over to the next run.
					interrupted = Thread.interrupted();
					currentThread = null;
					switch (state) {
					case SCHEDULED          : // FALL THROUGH
					case IDLE               : throw new AssertionError("Unexpected state: "+state);
					case EXECUTING          : state = State.IDLE; break;
					// A schedule request arrived during this run, so the task is queued again now.
					case EXECUTING_AND_SCHEDULED        : doSchedule = true; state = State.SCHEDULED; break;
					case HALTED             : halted = true; break;
					default                 : throw new UnimplementedEnumError(state);
					}
				}
				if (doSchedule) {
					PbAsserts.assertFalse(halted, "halted");
					try {
						executionDomain.schedule(Task.this);
					} catch (RejectedExecutionException e) {
						halt();
						end();
					}
				}
				if (halted) {
					PbAsserts.assertFalse(doSchedule, "doSchedule");
					end();
					// Suppression start and end calls must be balanced within the run; checked
					// only after end() so the task still ends.
					if (suppressInterruption != 0) throw new IllegalStateException("Interruption suppression still active.");
				}
			}
		}

	}

	/**
	 * Fires the delayed schedule on the timer thread; any exception is only traced so the shared
	 * timer thread keeps running.
	 */
	private final class ScheduleTimerTask extends TimerTask {

		@Override
		public void run() {
			try {
				schedule(false);
			} catch (Throwable e) {
				taskTimerTrs.setNotable();
				if (taskTimerTrs.isAcceptingMessages()) taskTimerTrs.appendBuffer(getClass(), "run", "Uncaught exception: "+e.getClass().getName()+" in "+name, e, false);
			}
		}

	}

	private final class TaskSignalable extends Signalable {

		@Override
		public void signal() {
			schedule(true);
		}

	}

	private final class TaskAlertable extends Alertable {

		public void alert() {
			schedule(true);
		}

	}

}
