/*
 * Runs a configuration save as an asynchronous task. saveConfig on the public wrapper delegates
 * under the monitor to Imp, which hands out a shared future and schedules the task. Each task run
 * moves a pending request into a SaveCoroutine, which takes write control, gathers the
 * configuration and then saves it, resuming across runs as native tasks signal their end. When the
 * coroutine finishes, the future is completed; a halt request first halts any running coroutine
 * before the task itself halts.
 */
package de.galberex.main;

import de.galberex.xzwo.main.control.MainControlFlag;
import de.galberex.main.jna.MainJnaConfigTask;
import de.galberex.main.jna.MainJnaControl;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.base.SimpleFutureResult;
import de.galberex.pb.PbVoid;
import de.galberex.pb.jna.PbJnaSignalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class MainStorageService extends AsyncHaltTaskTemplate {

	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
	    MainModule.INSTANCE, MainStorageService.class);

	/**
	 * The finally block calls References.cleanup on imp whether or not the constructor throws.
	 */
	public static MainStorageService newInstance(TraceAnchorFactory anchorFactory) {

		Imp imp = new Imp(anchorFactory);
		try {
			return new MainStorageService(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private MainStorageService(Imp imp) {
		super(SORT, imp);
	}

	/**
	 * @see Imp#saveConfig()
	 */
	public PbFutureResult<PbVoid, PbException> saveConfig() {

		// The released check and the delegation happen within one hold of the lock.
		synchronized (isMonitor) {
			checkReleased();

			return imp().saveConfig();
		}
	}

	private Imp imp() {
		return (Imp) (Object) imp;
	}

	// /////////////////////////////////////////////////////////////////////////
	// Imp
	// /////////////////////////////////////////////////////////////////////////

	private static final class Imp extends AsyncHaltTaskTemplate.Imp {

		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
		    MainModule.INSTANCE, Imp.class);

		private final PbJnaSignalable isTaskSignalable = PbJnaSignalable
		    .create(isTask.asSignalable());

		/** NULLABLE */
		private SaveCoroutine intSaveCoroutine;
		/** NULLABLE */
		private SimpleFutureResult<PbVoid, PbException> intResult;

		/** NULLABLE */
		private SimpleFutureResult<PbVoid, PbException> extResult;

		private Imp(TraceAnchorFactory anchorFactory) {
			super(SORT, MainStorageService.class, anchorFactory);
		}

		public PbFutureResult<PbVoid, PbException> saveConfig() {

			synchronized (isMonitor) {
				checkReleased();

				// Calls made before the next run picks up the request share one future, so several
				// requests coalesce into a single save.
				if (extResult == null) {
					extResult = SimpleFutureResult.newInstance();
				}

				isTask.schedule();

				return extResult;
			}
		}

		@Override
		protected void startImpl() {
			runImpl();
		}

		@Override
		protected void runImpl() {

			String trsMethod = "runImpl";

			// If halting the coroutine does not finish it in this run, the method returns, and
			// haltTask waits for a later run.
			if (extHalt) {
				if (intSaveCoroutine != null) {
					intSaveCoroutine.setHalt2();
					if (!intSaveCoroutine.process()) {
						return;
					}
				}

				haltTask();
				return;
			}

			// A request arriving while a save is running stays in extResult and starts a new
			// coroutine only after the current one completes.
			if (extResult != null && intSaveCoroutine == null) {

				intResult = extResult;
				extResult = null;
				intSaveCoroutine = new SaveCoroutine();
			}

			// process returns true once the coroutine has its result, and only then is the future
			// completed and cleared.
			if (intSaveCoroutine != null && intSaveCoroutine.process()) {
				intSaveCoroutine = null;
				intResult.set(PbVoid.getInstance());
				intResult = null;
			}
		}

		@Override
		protected void onReleaseImpl() {
			References.cleanup(isTaskSignalable);
		}

		private final class SaveCoroutine extends PbNoExceptCoroutine<PbVoid> {

			/** NULLABLE */
			private MainJnaControl intMainControl;
			/** NULLABLE */
			private MainJnaConfigTask intGatherConfigTask;
			private boolean intGatherConfigDone;
			/** NULLABLE */
			private MainJnaConfigTask intConfigSaveTask;
			private boolean intConfigSaveDone;

			/**
			 * Each stage is guarded by its done flag and its task field, so a resumed call skips
			 * finished stages and returns early while a native task has not ended. Registering
			 * isTaskSignalable lets that task's end trigger another run.
			 */
			@Override
			protected void processImpl() {

				String trsMethod = "execute";

				try {
					if (intMainControl == null) {
						intMainControl = MainJnaControl.create(PbFlagSet.of(
						    MainControlFlag.WRITE, MainControlFlag.TAKE_CONTROL));
					}

					if (!intGatherConfigDone) {
						if (intGatherConfigTask == null) {

							isTrs.append(getClass(), trsMethod,
							    "Gathering configuration..."); //$NON-NLS-1$
							intGatherConfigTask = MainJnaConfigTask.createGatherConfig(
							    intMainControl, PbOptional.empty());
							intGatherConfigTask.endAddSignalable(isTaskSignalable);
						}

						if (!intGatherConfigTask.end()) {
							return;
						}

						if (intGatherConfigTask.error()) {
							throw PbException.newInstance("Gathering " + //$NON-NLS-1$
							    "configuration failed."); //$NON-NLS-1$
						}

						isTrs.append(getClass(), trsMethod,
						    "Gathering configuration successful."); //$NON-NLS-1$
						intGatherConfigDone = true;
					}

					if (!intConfigSaveDone) {
						if (intConfigSaveTask == null) {

							isTrs.append(getClass(), trsMethod,
							    "Saving configuration..."); //$NON-NLS-1$
							intConfigSaveTask = MainJnaConfigTask.createSaveConfig(
							    intMainControl, PbOptional.empty());
							intConfigSaveTask.endAddSignalable(isTaskSignalable);
						}

						if (!intConfigSaveTask.end()) {
							return;
						}

						if (intConfigSaveTask.error()) {
							throw PbException.newInstance("Saving " + //$NON-NLS-1$
							    "configuration failed."); //$NON-NLS-1$
						}

						isTrs.append(getClass(), trsMethod,
						    "Saving configuration successful."); //$NON-NLS-1$
						intConfigSaveDone = true;
					}
				} catch (PbException e) {
					isTrs.appendNotable(getClass(), trsMethod,
					    e.getMessage());
				}
				setResult(PbVoid.getInstance());
			}

			@Override
			protected boolean releaseImpl() {
				References.cleanupNullable(intMainControl);
				if (intGatherConfigTask != null) {
					intGatherConfigTask.endDelSignalable(isTaskSignalable);
					References.cleanup(intGatherConfigTask);
				}
				if (intConfigSaveTask != null) {
					intConfigSaveTask.endDelSignalable(isTaskSignalable);
					References.cleanup(intConfigSaveTask);
				}
				return true;
			}

		}
	}
}
