/*
 * Keeps the current IPC access data of four products (anynode, anynodefe, anynodead, anynodemon)
 * and notifies registered Signalables when any of them changes. The outer reference-counted object
 * is a thin facade: each public method takes its own monitor, checks it is not released, and
 * forwards to the private Imp, which then takes its own monitor. Imp owns a Task whose run loads
 * each requested product's data under Imp's monitor. When a value differs from the one held, the
 * run stores it and asserts that product's update signal, replacing it with a fresh one. The run
 * then asserts the startup signal and arms a 5-second retry timer. Refresh calls only set a flag
 * and schedule the task, and getters return whatever the last run stored.
 */
package de.galberex.anfe.backend;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.cs.CsConfigUtils;
import de.galberex.xzwo.ipc.access.IpcAccessData;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class LocalBackendIpcAccessDataService extends BaseReferenceCountedObject {

	/**
	 * Handed to the base constructor; Imp registers its own sort separately.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
			.newInstance(AnynodefeModule.INSTANCE, LocalBackendIpcAccessDataService.class);
	// -- fields
	private final Imp imp;

	/**
	 * Creates a service with no trace anchor; completeAnchor can attach one later.
	 */
	public static LocalBackendIpcAccessDataService newInstance() {
		return newInstance(PbOptional.<TraceAnchorFactory>empty());
	}

	public static LocalBackendIpcAccessDataService newInstance(TraceAnchorFactory anchorFactory) {
		return newInstance(PbOptional.of(anchorFactory));
	}

	/**
	 * All factories end here, and the Imp built by the constructor starts its task at once, so a
	 * first load is already scheduled when this returns.
	 */
	public static LocalBackendIpcAccessDataService newInstance(PbOptional<TraceAnchorFactory> anchorFactory) {
		return new LocalBackendIpcAccessDataService(anchorFactory);
	}

	private LocalBackendIpcAccessDataService(PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		// Imp is a separate reference-counted object owned by this one and released in onRelease.
		this.imp = Imp.newInstance(anchorFactory);
	}

	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		// Anchors Imp's trace stream when no factory was given at construction; Imp rejects a null
		// factory.
		synchronized (isMonitor) {
			checkReleased();

			// impl
			imp.completeAnchor(anchorFactory);
		}
	}

	// //////////////////////////////////////////////
	// // startup completed
	// //////////////////////////////////////////////

	public final boolean isStartupCompleted() {
		// Becomes true only after the task's first pass has finished, whether or not any load
		// succeeded.
		synchronized (isMonitor) {
			checkReleased();

			// impl
			return imp.isStartupCompleted();
		}
	}

	public void addStartupCompletedSignalable(Signalable signalable) {
		// The startup signal is asserted once and never replaced, so a registration here does not
		// need to be repeated.
		synchronized (isMonitor) {
			checkReleased();

			// impl
			imp.addStartupCompletedSignalable(signalable);
		}
	}

	public void removeStartupCompletedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			// impl
			imp.removeStartupCompletedSignalable(signalable);
		}
	}

	// //////////////////////////////////////////////
	// // anynode access data
	// //////////////////////////////////////////////

	public PbOptional<IpcAccessData> getAnynodeAccessData() {
		// Empty before the first pass ends, and empty again after any pass whose load for this
		// product threw IOException.
		synchronized (isMonitor) {
			checkReleased();

			// impl
			return imp.getAnynodeAccessData();
		}
	}

	public void addAnynodeAccessDataUpdatedSignalable(Signalable signalable) {
		// Registration goes to the update signal that is current at call time. After the next
		// change that signal is asserted and replaced, so a listener that wants further
		// notifications must register again.
		synchronized (isMonitor) {
			checkReleased();

			// impl
			imp.addAnynodeAccessDataUpdatedSignalable(signalable);
		}
	}

	public void removeAnynodeAccessDataUpdatedSignalable(Signalable signalable) {
		// Removal also targets the current signal, so after a replacement it does not reach a
		// listener that was registered on the earlier one.
		synchronized (isMonitor) {
			checkReleased();

			// impl
			imp.removeAnynodeAccessDataUpdatedSignalable(signalable);
		}
	}

	public void refreshAnynodeAccessData() {
		// Requests a reload of this product only; the load happens in a later task run, not inside
		// this call.
		synchronized (isMonitor) {
			checkReleased();

			// impl
			imp.refreshAnynodeAccessData();
		}
	}

	// //////////////////////////////////////////////
	// // anynodefe access data
	// //////////////////////////////////////////////

	public PbOptional<IpcAccessData> getAnynodefeAccessData() {
		// Same contract as getAnynodeAccessData: empty until the first pass and after a failed
		// load.
		synchronized (isMonitor) {
			checkReleased();

			// impl
			return imp.getAnynodefeAccessData();
		}
	}

	public void addAnynodefeAccessDataUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			// impl
			imp.addAnynodefeAccessDataUpdatedSignalable(signalable);
		}
	}

	public void removeAnynodefeAccessDataUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			// impl
			imp.removeAnynodefeAccessDataUpdatedSignalable(signalable);
		}
	}

	public void refreshAnynodefeAccessData() {
		// Marks only the anynodefe part; the other parts reload only if they are flagged too, or
		// if the retry timer is not pending when the run starts.
		synchronized (isMonitor) {
			checkReleased();

			// impl
			imp.refreshAnynodefeAccessData();
		}
	}

	// //////////////////////////////////////////////
	// // anynodead access data
	// //////////////////////////////////////////////

	public PbOptional<IpcAccessData> getAnynodeadAccessData() {
		synchronized (isMonitor) {
			checkReleased();

			// impl
			return imp.getAnynodeadAccessData();
		}
	}

	public void addAnynodeadAccessDataUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			// impl
			imp.addAnynodeadAccessDataUpdatedSignalable(signalable);
		}
	}

	public void removeAnynodeadAccessDataUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			// impl
			imp.removeAnynodeadAccessDataUpdatedSignalable(signalable);
		}
	}

	public void refreshAnynodeadAccessData() {
		// Several calls made before the next run collapse into a single load, because the request
		// is a plain boolean flag.
		synchronized (isMonitor) {
			checkReleased();

			// impl
			imp.refreshAnynodeadAccessData();
		}
	}

	// //////////////////////////////////////////////
	// // anynodemon access data
	// //////////////////////////////////////////////

	public PbOptional<IpcAccessData> getAnynodemonAccessData() {
		synchronized (isMonitor) {
			checkReleased();

			// impl
			return imp.getAnynodemonAccessData();
		}
	}

	public void addAnynodemonAccessDataUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			// impl
			imp.addAnynodemonAccessDataUpdatedSignalable(signalable);
		}
	}

	public void removeAnynodemonAccessDataUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			// impl
			imp.removeAnynodemonAccessDataUpdatedSignalable(signalable);
		}
	}

	public void refreshAnynodemonAccessData() {
		// Scheduling goes through Imp, which takes its own monitor while this object's monitor is
		// still held.
		synchronized (isMonitor) {
			checkReleased();

			// impl
			imp.refreshAnynodemonAccessData();
		}
	}

	// //////////////////////////////////////////////
	// // BaseReferenceCountedObject impl
	// //////////////////////////////////////////////

	@Override
	protected void onRelease() {
		// Halts the task before the reference to Imp is dropped, so the task is already stopped
		// when Imp's own onRelease cleans up its timer and trace stream.
		imp.halt();
		References.cleanup(imp);
	}

	// /////////////////////////////////////////////
	// inner classes
	// /////////////////////////////////////////////
	// ////////////////////////////
	// statics
	// ////////////////////////////
	private static final class Imp extends BaseReferenceCountedObject {

		// static
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
				Imp.class);

		/**
		 * Builds the object and starts it in one step; start hands this object to the task as its
		 * closure, so it has to run after construction.
		 */
		public static Imp newInstance(PbOptional<TraceAnchorFactory> anchorFactory) {
			Imp rv = new Imp(anchorFactory);
			rv.start();
			return rv;
		}

		// members
		private final TraceStream isTrs = Trace.newStream(LocalBackendIpcAccessDataService.class);
		/**
		 * TaskFunc is an inner class, so each run uses this Imp's fields and monitor.
		 */
		private final Task isTask = Task.newInstance(new TaskFunc());
		/**
		 * Created from the task. Each pass arms it for 5 seconds, and whether it is still pending
		 * decides if a pass reloads every part.
		 */
		private final Timer fixRetryTimer = isTask.newTimer();

		// //////////////////////////////////////////////
		// // startup completed
		// //////////////////////////////////////////////

		private Signal startupCompletedSignal = Signal.newInstance();

		// //////////////////////////////////////////////
		// // anynode access data
		// //////////////////////////////////////////////

		private PbOptional<IpcAccessData> extAnynodeAccessData = PbOptional.empty();

		/**
		 * Works once per change: it is asserted and then replaced with a fresh instance whenever
		 * the stored anynode value changes.
		 */
		private Signal extAnynodeAccessDataUpdatedSignal = Signal.newInstance();

		/**
		 * Starts true so that the first pass loads this part. Refresh calls set it, and each pass
		 * clears it before loading.
		 */
		private boolean extRefreshAnynodeAccessData = true;

		// //////////////////////////////////////////////
		// // anynodefe access data
		// //////////////////////////////////////////////

		private PbOptional<IpcAccessData> extAnynodefeAccessData = PbOptional.empty();

		private Signal extAnynodefeAccessDataUpdatedSignal = Signal.newInstance();

		private boolean extRefreshAnynodefeAccessData = true;

		// //////////////////////////////////////////////
		// // anynodead access data
		// //////////////////////////////////////////////

		private PbOptional<IpcAccessData> extAnynodeadAccessData = PbOptional.empty();

		private Signal extAnynodeadAccessDataUpdatedSignal = Signal.newInstance();

		private boolean extRefreshAnynodeadAccessData = true;

		// //////////////////////////////////////////////
		// // anynodemon access data
		// //////////////////////////////////////////////

		private PbOptional<IpcAccessData> extAnynodemonAccessData = PbOptional.empty();

		private Signal extAnynodemonAccessDataUpdatedSignal = Signal.newInstance();

		private boolean extRefreshAnynodemonAccessData = true;

		// constructor
		private Imp(PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);

			// checkargs
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			// trace
			if (anchorFactory.isPresent()) {
				// With a factory present, the stream is anchored now; otherwise completeAnchor can
				// do it later.
				anchorFactory.get().createAndComplete(isTrs);
			}
		}

		// //////////////////////////////////////////////
		// // general
		// //////////////////////////////////////////////

		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			// checkargs
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			synchronized (isMonitor) {
				// released?
				checkReleased();

				anchorFactory.createAndComplete(isTrs);
			}
		}

		// //////////////////////////////////////////////
		// // startup completed
		// //////////////////////////////////////////////

		public final boolean isStartupCompleted() {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				// Asserted only at the end of a task pass, after all the loads requested in that
				// pass were tried.
				return startupCompletedSignal.isAsserted();
			}
		}

		public void addStartupCompletedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				startupCompletedSignal.addSignalable(signalable);
			}
		}

		public void removeStartupCompletedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				startupCompletedSignal.removeSignalable(signalable);
			}
		}

		// //////////////////////////////////////////////
		// // anynode access data
		// //////////////////////////////////////////////

		public PbOptional<IpcAccessData> getAnynodeAccessData() {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				// Returns the value held since the last change. The call waits while a pass holds
				// the monitor, including during its loads.
				return extAnynodeAccessData;
			}
		}

		public void addAnynodeAccessDataUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				extAnynodeAccessDataUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeAnynodeAccessDataUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				extAnynodeAccessDataUpdatedSignal.removeSignalable(signalable);
			}
		}

		public void refreshAnynodeAccessData() {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				// impl
				extRefreshAnynodeAccessData = true;
				// The flag is read and cleared by the next pass, so a request made while a pass is
				// running takes effect in the pass that follows.
				isTask.schedule();
			}
		}

		// //////////////////////////////////////////////
		// // anynodefe access data
		// //////////////////////////////////////////////

		public PbOptional<IpcAccessData> getAnynodefeAccessData() {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				return extAnynodefeAccessData;
			}
		}

		public void addAnynodefeAccessDataUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				extAnynodefeAccessDataUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeAnynodefeAccessDataUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				extAnynodefeAccessDataUpdatedSignal.removeSignalable(signalable);
			}
		}

		public void refreshAnynodefeAccessData() {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				// impl
				extRefreshAnynodefeAccessData = true;
				isTask.schedule();
			}
		}

		// //////////////////////////////////////////////
		// // anynodead access data
		// //////////////////////////////////////////////

		public PbOptional<IpcAccessData> getAnynodeadAccessData() {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				return extAnynodeadAccessData;
			}
		}

		public void addAnynodeadAccessDataUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				extAnynodeadAccessDataUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeAnynodeadAccessDataUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				extAnynodeadAccessDataUpdatedSignal.removeSignalable(signalable);
			}
		}

		public void refreshAnynodeadAccessData() {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				// impl
				extRefreshAnynodeadAccessData = true;
				isTask.schedule();
			}
		}

		// //////////////////////////////////////////////
		// // anynodemon access data
		// //////////////////////////////////////////////

		public PbOptional<IpcAccessData> getAnynodemonAccessData() {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				return extAnynodemonAccessData;
			}
		}

		public void addAnynodemonAccessDataUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				extAnynodemonAccessDataUpdatedSignal.addSignalable(signalable);
			}
		}

		public void removeAnynodemonAccessDataUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				extAnynodemonAccessDataUpdatedSignal.removeSignalable(signalable);
			}
		}

		public void refreshAnynodemonAccessData() {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				// impl
				extRefreshAnynodemonAccessData = true;
				isTask.schedule();
			}
		}

		// //////////////////////////////////////////////
		// // halt & BaseReferenceCountedObject impl
		// //////////////////////////////////////////////

		public void halt() {
			synchronized (isMonitor) {
				// released?
				checkReleased();

				// After the task is halted, no new pass should begin; the trace line records that
				// the halt happened.
				isTask.halt();
				isTrs.append(getClass(), "halt", "Task halt.");
			}
		}

		@Override
		protected void onRelease() {
			// Cleans up only the timer and the trace stream; the task itself is stopped through
			// halt, which the outer onRelease calls first.
			synchronized (isMonitor) {
				// trace
				isTrs.append(getClass(), "onRelease", "Release");

				References.cleanup(fixRetryTimer);
				References.cleanup(isTrs);
			}
		}

		// ////////////////////////////
		// privates
		// ////////////////////////////
		private void start() {
			// The closure is set before the first schedule, so the first run already sees it.
			isTask.setClosure(this);
			isTask.schedule();
		}

		// ////////////////////////////
		// inner classes
		// ////////////////////////////
		private final class TaskFunc implements Task.TaskFunction {

			// ////////////////////////////
			// overrides
			// ////////////////////////////
			@Override
			public void run(Task task) {
				// The whole pass, including all four loads, runs under the monitor, so getters,
				// subscriptions and refresh calls block until it ends.
				synchronized (isMonitor) {
					// released?
					checkReleased();

					// which access data parts have to be reloaded?
					boolean refreshAnynodeAccessData = extRefreshAnynodeAccessData;
					boolean refreshAnynodefeAccessData = extRefreshAnynodefeAccessData;
					boolean refreshAnynodeadAccessData = extRefreshAnynodeadAccessData;
					boolean refreshAnynodemonAccessData = extRefreshAnynodemonAccessData;

					// reload every part when not waiting for a re-try
					if (!fixRetryTimer.isScheduled()) {
						refreshAnynodeAccessData = true;
						refreshAnynodefeAccessData = true;
						refreshAnynodeadAccessData = true;
						refreshAnynodemonAccessData = true;
					}
					// Cancelled here and re-armed at the end of the pass, so in the example above
					// the 5-second window restarts and ends at t=7.
					fixRetryTimer.unschedule();

					// reset requests
					extRefreshAnynodeAccessData = false;
					extRefreshAnynodefeAccessData = false;
					extRefreshAnynodeadAccessData = false;
					extRefreshAnynodemonAccessData = false;

					// reload anynode access data?
					if (refreshAnynodeAccessData) {
						// trace
						isTrs.append(getClass(), "run", "Trying to load anynode IPC access data.");

						// load data
						if (loadAnynodeIpcAccessData()) {
							// Reached only when the loader has stored a value that differs from
							// the previous one.
							extAnynodeAccessDataUpdatedSignal.setAsserted();
							extAnynodeAccessDataUpdatedSignal = Signal.newInstance();
						}
					}

					// reload anynodefe access data?
					if (refreshAnynodefeAccessData) {
						// trace
						isTrs.append(getClass(), "run", "Trying to load anynodefe IPC access data.");

						// load data
						if (loadAnynodefeIpcAccessData()) {
							extAnynodefeAccessDataUpdatedSignal.setAsserted();
							extAnynodefeAccessDataUpdatedSignal = Signal.newInstance();
						}
					}

					// reload anynodead access data?
					if (refreshAnynodeadAccessData) {
						// trace
						isTrs.append(getClass(), "run", "Trying to load anynodead IPC access data.");

						// load data
						if (loadAnynodeadIpcAccessData()) {
							extAnynodeadAccessDataUpdatedSignal.setAsserted();
							extAnynodeadAccessDataUpdatedSignal = Signal.newInstance();
						}
					}

					// reload anynodemon access data?
					if (refreshAnynodemonAccessData) {
						// trace
						isTrs.append(getClass(), "run", "Trying to load anynodemon IPC access data.");

						// load data
						if (loadAnynodemonIpcAccessData()) {
							extAnynodemonAccessDataUpdatedSignal.setAsserted();
							extAnynodemonAccessDataUpdatedSignal = Signal.newInstance();
						}
					}

					// startup completed?
					if (!startupCompletedSignal.isAsserted()) {
						// Set after the first pass whatever the load results were; later passes
						// find it already asserted and skip this step.
						startupCompletedSignal.setAsserted();
					}

					// wait for re-try timer
					fixRetryTimer.schedule(5, TimeUnit.SECONDS);
				}
			}
		}

		/**
		 * Returns true only when the newly loaded value differs from the stored one by
		 * PbOptional.equals. If the load fails, the new value is empty. With data stored, that
		 * clears it and counts as a change; with nothing stored, the method returns false and
		 * notifies no one.
		 */
		private boolean loadAnynodeIpcAccessData() {
			// load data
			PbOptional<IpcAccessData> newAnynodeAccessData = PbOptional.empty();
			try {
				// The config domain is looked up on every load rather than cached in a field.
				newAnynodeAccessData = PbOptional.of(XzwoProduct.ANYNODE.loadIpcAccess(CsConfigUtils.getCurrentConfigDomain(), PbOptional.empty()));
			} catch (IOException e) {
				// The exception is only traced, and the empty value assigned above stands as the
				// result.
				isTrs.appendBuffer(getClass(), "loadAnynodeIpcAccessData", "Could not load anynode access data.", e, false);
			}

			// data changed?
			if (!extAnynodeAccessData.equals(newAnynodeAccessData)) {
				// trace
				if (newAnynodeAccessData.isPresent()) {
					// The full new value is traced, not just the fact that it changed.
					isTrs.appendBuffer(getClass(), "loadAnynodeIpcAccessData", "New anynode access data available.", newAnynodeAccessData.get(), false);
				} else {
					isTrs.append(getClass(), "loadAnynodeIpcAccessData", "anynode access data unavailable.");
				}

				// keep data
				extAnynodeAccessData = newAnynodeAccessData;
				// Notifies the listeners registered so far, then swaps in a fresh signal, so the
				// next change reaches only listeners that register after this point.
				extAnynodeAccessDataUpdatedSignal.setAsserted();
				extAnynodeAccessDataUpdatedSignal = Signal.newInstance();
				return true;
			}

			return false;
		}

		private boolean loadAnynodefeIpcAccessData() {
			// load data
			PbOptional<IpcAccessData> newAnynodefeAccessData = PbOptional.empty();
			try {
				// Same load as for anynode, but through the ANYNODEFE product constant.
				newAnynodefeAccessData = PbOptional.of(XzwoProduct.ANYNODEFE.loadIpcAccess(CsConfigUtils.getCurrentConfigDomain(), PbOptional.empty()));
			} catch (IOException e) {
				isTrs.appendBuffer(getClass(), "loadAnynodefeIpcAccessData", "Could not load anynodefe access data.", e, false);
			}

			// data changed?
			if (!extAnynodefeAccessData.equals(newAnynodefeAccessData)) {
				// trace
				if (newAnynodefeAccessData.isPresent()) {
					isTrs.appendBuffer(getClass(), "loadAnynodefeIpcAccessData", "New anynodefe access data available.", newAnynodefeAccessData.get(), false);
				} else {
					isTrs.append(getClass(), "loadAnynodefeIpcAccessData", "anynodefe access data unavailable.");
				}

				// keep data
				extAnynodefeAccessData = newAnynodefeAccessData;
				extAnynodefeAccessDataUpdatedSignal.setAsserted();
				extAnynodefeAccessDataUpdatedSignal = Signal.newInstance();
				return true;
			}

			return false;
		}

		private boolean loadAnynodeadIpcAccessData() {
			// load data
			PbOptional<IpcAccessData> newAnynodeadAccessData = PbOptional.empty();
			try {
				// Any exception other than IOException is not caught here and leaves the run
				// before the startup signal and the retry timer are reached.
				newAnynodeadAccessData = PbOptional.of(XzwoProduct.ANYNODEAD.loadIpcAccess(CsConfigUtils.getCurrentConfigDomain(), PbOptional.empty()));
			} catch (IOException e) {
				isTrs.appendBuffer(getClass(), "loadAnynodeadIpcAccessData", "Could not load anynodead access data.", e, false);
			}

			// data changed?
			if (!extAnynodeadAccessData.equals(newAnynodeadAccessData)) {
				// trace
				if (newAnynodeadAccessData.isPresent()) {
					isTrs.appendBuffer(getClass(), "loadAnynodeadIpcAccessData", "New anynodead access data available.", newAnynodeadAccessData.get(), false);
				} else {
					isTrs.append(getClass(), "loadAnynodeadIpcAccessData", "anynodead access data unavailable.");
				}

				// keep data
				extAnynodeadAccessData = newAnynodeadAccessData;
				extAnynodeadAccessDataUpdatedSignal.setAsserted();
				extAnynodeadAccessDataUpdatedSignal = Signal.newInstance();
				return true;
			}

			return false;
		}

		private boolean loadAnynodemonIpcAccessData() {
			// load data
			PbOptional<IpcAccessData> newAnynodemonAccessData = PbOptional.empty();
			try {
				// If this load fails while the other three succeed, only the stored anynodemon
				// value is cleared.
				newAnynodemonAccessData = PbOptional.of(XzwoProduct.ANYNODEMON.loadIpcAccess(CsConfigUtils.getCurrentConfigDomain(), PbOptional.empty()));
			} catch (IOException e) {
				isTrs.appendBuffer(getClass(), "loadAnynodemonIpcAccessData", "Could not load anynodemon access data.", e, false);
			}

			// data changed?
			if (!extAnynodemonAccessData.equals(newAnynodemonAccessData)) {
				// trace
				if (newAnynodemonAccessData.isPresent()) {
					isTrs.appendBuffer(getClass(), "loadAnynodemonIpcAccessData", "New anynodemon access data available.", newAnynodemonAccessData.get(), false);
				} else {
					isTrs.append(getClass(), "loadAnynodemonIpcAccessData", "anynodemon access data unavailable.");
				}

				// keep data
				extAnynodemonAccessData = newAnynodemonAccessData;
				extAnynodemonAccessDataUpdatedSignal.setAsserted();
				extAnynodemonAccessDataUpdatedSignal = Signal.newInstance();
				return true;
			}

			// An unchanged value, whether present or empty, leaves both the stored value and its
			// signal untouched.
			return false;
		}
	}
}
