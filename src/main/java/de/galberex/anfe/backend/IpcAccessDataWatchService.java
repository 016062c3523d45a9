/*
 * Watches the configuration base directory and four product configuration subdirectories with a
 * java.nio WatchService, and keeps the most recently loaded IPC access data for each of the four
 * products, asserting per-product signals when a value changes. The public outer class is a
 * reference-counted facade: each method takes the monitor, calls checkReleased and delegates to
 * the private Imp. Imp owns the watch service, the watch keys, the cached data and the signals. It
 * starts on creation: a scheduled task runs a small state machine that registers the directories
 * and loads all four data sets, then blocks on the watch service and reloads only the data sets
 * whose directory or access file changed. Releasing the facade calls Imp.halt, which closes the
 * watch service; the blocked task then gets ClosedWatchServiceException, moves to its end state
 * and halts.
 */
package de.galberex.anfe.backend;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.application.ApplicationUtils;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.platform.Os;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.cs.CsConfigUtils;
import de.galberex.xzwo.ipc.access.IpcAccessData;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Reference-counted facade over one Imp. Every public method runs checkReleased before delegating,
 * so calls made after release never reach imp.
 */
public final class IpcAccessDataWatchService extends BaseReferenceCountedObject {

	/**
	 * Sort handed to the base class so instances of this type are accounted for as their own kind
	 * of reference-counted object.
	 */
	public static final ReferenceCountedObjectSort SORT
			= ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, IpcAccessDataWatchService.class);

	/**
	 * Creates a new instance.
	 *
	 * @return a new file watch service instance.
	 */
	public static IpcAccessDataWatchService newInstance() {
		// Without a factory the trace stream gets no anchor until completeAnchor is called.
		return newInstance(PbOptional.empty());
	}

	/**
	 * Creates a new instance.
	 *
	 * @param initialTraceAnchorFactory
	 * 		initial trace anchor factory
	 *
	 * @return a new file watch service instance.
	 */
	public static IpcAccessDataWatchService newInstance(TraceAnchorFactory initialTraceAnchorFactory) {
		return newInstance(PbOptional.of(initialTraceAnchorFactory));
	}

	/**
	 * Creates a new instance.
	 *
	 * @param initialTraceAnchorFactoryOpt
	 * 		optional initial trace anchor factory
	 *
	 * @return a new file watch service instance.
	 */
	public static IpcAccessDataWatchService newInstance(PbOptional<TraceAnchorFactory> initialTraceAnchorFactoryOpt) {
		return new IpcAccessDataWatchService(initialTraceAnchorFactoryOpt);
	}

	/**
	 * Created and started in the constructor, so watching and the first loads begin as soon as the
	 * facade exists; halted and cleaned up in onRelease.
	 */
	private final Imp imp;

	private IpcAccessDataWatchService(PbOptional<TraceAnchorFactory> initialTraceAnchorFactoryOpt) {
		super(SORT);

		imp = Imp.newInstance(initialTraceAnchorFactoryOpt);
	}

	/**
	 * Completes the trace anchors.
	 *
	 * @param traceAnchorFactory
	 * 		trace anchor factory.
	 */
	public void completeAnchor(TraceAnchorFactory traceAnchorFactory) {
		synchronized (isMonitor) {
			checkReleased();

			imp.completeAnchor(traceAnchorFactory);
		}
	}

	/**
	 * Returns the most recent anynode access data.
	 *
	 * @return the most recent anynode access data
	 * or an empty value if not available.
	 */
	public PbOptional<IpcAccessData> getAnynodeAccessData() {
		synchronized (isMonitor) {
			checkReleased();

			return imp.getAnynodeAccessData();
		}
	}

	/**
	 * The signalable is asserted on the next change of the anynode data only; see
	 * loadAnynodeIpcAccessData for why a caller must add it again to hear later changes.
	 */
	public void addAnynodeAccessDataUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp.addAnynodeAccessDataUpdatedSignalable(signalable);
		}
	}

	/**
	 * Removal reaches only the signal instance that is current now; one that was already asserted
	 * and replaced is no longer affected.
	 */
	public void removeAnynodeAccessDataUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp.removeAnynodeAccessDataUpdatedSignalable(signalable);
		}
	}

	/**
	 * Returns the most recent anynodefe access data.
	 *
	 * @return the most recent anynodefe access data
	 * or an empty value if not available.
	 */
	public PbOptional<IpcAccessData> getAnynodefeAccessData() {
		synchronized (isMonitor) {
			checkReleased();

			return imp.getAnynodefeAccessData();
		}
	}

	/**
	 * Same one-shot behaviour as the anynode variant, for the anynodefe data.
	 */
	public void addAnynodefeAccessDataUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp.addAnynodefeAccessDataUpdatedSignalable(signalable);
		}
	}

	public void removeAnynodefeAccessDataUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp.removeAnynodefeAccessDataUpdatedSignalable(signalable);
		}
	}

	/**
	 * Returns the most recent anynodead access data.
	 *
	 * @return the most recent anynodead access data
	 * or an empty value if not available.
	 */
	public PbOptional<IpcAccessData> getAnynodeadAccessData() {
		synchronized (isMonitor) {
			checkReleased();

			return imp.getAnynodeadAccessData();
		}
	}

	/**
	 * Same one-shot behaviour as the anynode variant, for the anynodead data.
	 */
	public void addAnynodeadAccessDataUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp.addAnynodeadAccessDataUpdatedSignalable(signalable);
		}
	}

	public void removeAnynodeadAccessDataUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp.removeAnynodeadAccessDataUpdatedSignalable(signalable);
		}
	}

	/**
	 * Returns the most recent anynodemon access data.
	 *
	 * @return the most recent anynodemon access data
	 * or an empty value if not available.
	 */
	public PbOptional<IpcAccessData> getAnynodemonAccessData() {
		synchronized (isMonitor) {
			checkReleased();

			return imp.getAnynodemonAccessData();
		}
	}

	/**
	 * Same one-shot behaviour as the anynode variant, for the anynodemon data.
	 */
	public void addAnynodemonAccessDataUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp.addAnynodemonAccessDataUpdatedSignalable(signalable);
		}
	}

	public void removeAnynodemonAccessDataUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp.removeAnynodemonAccessDataUpdatedSignalable(signalable);
		}
	}

	/**
	 * Reports whether creating the watch service or registering the base directory failed; in that
	 * case the data is loaded once and not watched afterwards.
	 */
	public boolean isError() {
		synchronized (isMonitor) {
			checkReleased();

			return imp.isError();
		}
	}

	public void addErrorSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp.addErrorSignalable(signalable);
		}
	}

	public void removeErrorSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();

			imp.removeErrorSignalable(signalable);
		}
	}

	@Override
	protected void onRelease() {
		// Halting first closes the watch service, which ends the task's blocking wait; only then
		// is the reference to imp dropped.
		imp.halt();

		References.cleanup(imp);
	}

	/**
	 * Owns all mutable state and the background task. Public methods hold isMonitor while reading
	 * or changing fields, and the task holds it too except while blocked waiting for watch events.
	 */
	private static final class Imp extends BaseReferenceCountedObject {

		public static final ReferenceCountedObjectSort SORT
				= ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * Creates a new instance.
		 *
		 * @param initialTraceAnchorFactoryOpt
		 * 		optional initial trace anchor factory
		 *
		 * @return a new file watch service instance.
		 */
		public static Imp newInstance(PbOptional<TraceAnchorFactory> initialTraceAnchorFactoryOpt) {
			// start runs only after the constructor has finished, so the task never runs against a
			// partially initialized instance.
			Imp instance = new Imp(initialTraceAnchorFactoryOpt);
			instance.start();
			return instance;
		}

		// --- Services

		private final TraceStream isTrs = Trace.newStream(IpcAccessDataWatchService.class);

		// --- Synchronization primitives

		private final ReentrantLock isMonitor = new ReentrantLock();

		// --- Tasks

		private final Task isTask = Task.newExclusiveInstance(new TaskFunc());

		// --- Internal variables

		/**
		 * State.
		 */
		private State intState = State.INIT;

		// --- Fixed variables

		private final PbOptional<WatchService> fixWatchService;
		/**
		 * Directory whose direct entries are watched for creation and deletion, so product
		 * subdirectories are picked up or dropped as they appear or vanish.
		 */
		private final Path fixBasePath;
		/**
		 * Full paths of the product configuration directories. Each one is registered on its own
		 * key for create, modify, delete and overflow events.
		 */
		private final Path fixAnynodePath;
		private final Path fixAnynodefePath;
		private final Path fixAnynodeadPath;
		private final Path fixAnynodemonPath;

		/**
		 * Entry names matched, ignoring case, against the context of base directory events to tell
		 * which product subdirectory was created or deleted.
		 */
		private final String fixAnynodeSubDirectoryName;
		private final String fixAnynodefeSubDirectoryName;
		private final String fixAnynodeadSubDirectoryName;
		private final String fixAnynodemonSubDirectoryName;

		/**
		 * Set in createWatchService, which asserts it is still null before registering the base
		 * directory.
		 */
		private WatchKey fixBaseWatchKey;

		/**
		 * Null while the matching directory is not watched: before stateInit, after a failed
		 * registration, or after the directory was deleted. The register methods assert null, and
		 * the delete handling cancels the key and nulls it.
		 */
		private WatchKey intAnynodeWatchKey = null;
		private WatchKey intAnynodefeWatchKey = null;
		private WatchKey intAnynodeadWatchKey = null;
		private WatchKey intAnynodemonWatchKey = null;

		// --- External variables

		private PbOptional<IpcAccessData> extAnynodeAccessData = PbOptional.empty();
		/**
		 * Not final because it is replaced by a fresh instance after each change of the anynode
		 * data.
		 */
		private Signal extAnynodeAccessDataUpdatedSignal = Signal.newInstance();

		private PbOptional<IpcAccessData> extAnynodefeAccessData = PbOptional.empty();
		private Signal extAnynodefeAccessDataUpdatedSignal = Signal.newInstance();

		private PbOptional<IpcAccessData> extAnynodeadAccessData = PbOptional.empty();
		private Signal extAnynodeadAccessDataUpdatedSignal = Signal.newInstance();

		private PbOptional<IpcAccessData> extAnynodemonAccessData = PbOptional.empty();
		private Signal extAnynodemonAccessDataUpdatedSignal = Signal.newInstance();

		/**
		 * Final and never replaced: asserted on setup failure and read by isError.
		 */
		private final Signal extErrorSignal = Signal.newInstance();

		private Imp(PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);

			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			// Completing the anchor first lets the setup steps traced by createWatchService below
			// land on an anchored stream when a factory is given.
			if (anchorFactory.isPresent()) {
				anchorFactory.get().createAndComplete(isTrs);
			}

			// The base path must be set before createWatchService, which registers it.
			fixBasePath = Paths.get(Os.getConfigurationBaseDirectory());

			// Also registers the base directory; on failure it traces the error, asserts
			// extErrorSignal and returns empty.
			fixWatchService = createWatchService();

			if (fixWatchService == null) {
				fixAnynodePath = null;
				fixAnynodefePath = null;
				fixAnynodeadPath = null;
				fixAnynodemonPath = null;

				fixAnynodeSubDirectoryName = null;
				fixAnynodefeSubDirectoryName = null;
				fixAnynodeadSubDirectoryName = null;
				fixAnynodemonSubDirectoryName = null;
			} else {
				// Each product's configuration directory is resolved by Os from a product name and
				// a friendly name; the subdirectory names below come from the same pairs, so event
				// entry names can be matched to these paths.
				fixAnynodePath = Paths.get(
						Os.getConfigurationDirectory(
								"anynode",
								"anynode"));

				fixAnynodefePath = Paths.get(
						Os.getConfigurationDirectory(
								ApplicationUtils.PRODUCT_NAME,
								ApplicationUtils.PRODUCT_FRIENDLY_NAME));

				fixAnynodeadPath = Paths.get(
						Os.getConfigurationDirectory(
								"anynodead",
								"anynode administration"));

				fixAnynodemonPath = Paths.get(
						Os.getConfigurationDirectory(
								"anynodemon",
								"anynode monitor"));

				fixAnynodeSubDirectoryName
						= Os.getConfigurationSubDirectoryName(
						"anynode",
						"anynode");

				fixAnynodefeSubDirectoryName
						= Os.getConfigurationSubDirectoryName(
						ApplicationUtils.PRODUCT_NAME,
						ApplicationUtils.PRODUCT_FRIENDLY_NAME);

				fixAnynodeadSubDirectoryName
						= Os.getConfigurationSubDirectoryName(
						"anynodead",
						"anynode administration");

				fixAnynodemonSubDirectoryName
						= Os.getConfigurationSubDirectoryName(
						"anynodemon",
						"anynode monitor");
			}
		}

		/**
		 * Completes the trace anchors.
		 *
		 * @param anchorFactory
		 * 		trace anchor factory.
		 */
		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			// Lets a caller anchor the trace stream after construction when no factory was
			// available at creation.
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			isMonitor.lock();
			checkReleased();
			try {
				anchorFactory.createAndComplete(isTrs);
			} finally {
				isMonitor.unlock();
			}
		}

		/**
		 * Returns the most recent anynode access data.
		 *
		 * @return the most recent anynode access data
		 * or an empty value if not available.
		 */
		public PbOptional<IpcAccessData> getAnynodeAccessData() {
			// Returns the cached value without touching the file system; only the task's reload
			// replaces it.
			isMonitor.lock();
			checkReleased();
			try {
				return extAnynodeAccessData;
			} finally {
				isMonitor.unlock();
			}
		}

		/**
		 * Adds to the current signal instance. On the next change that instance is asserted and
		 * replaced, so the signalable is not carried over to later changes.
		 */
		public void addAnynodeAccessDataUpdatedSignalable(Signalable signalable) {
			isMonitor.lock();
			checkReleased();
			try {
				extAnynodeAccessDataUpdatedSignal.addSignalable(signalable);
			} finally {
				isMonitor.unlock();
			}
		}

		public void removeAnynodeAccessDataUpdatedSignalable(Signalable signalable) {
			isMonitor.lock();
			checkReleased();
			try {
				extAnynodeAccessDataUpdatedSignal.removeSignalable(signalable);
			} finally {
				isMonitor.unlock();
			}
		}

		/**
		 * Returns the most recent anynodefe access data.
		 *
		 * @return the most recent anynodefe access data
		 * or an empty value if not available.
		 */
		public PbOptional<IpcAccessData> getAnynodefeAccessData() {
			isMonitor.lock();
			checkReleased();
			try {
				return extAnynodefeAccessData;
			} finally {
				isMonitor.unlock();
			}
		}

		public void addAnynodefeAccessDataUpdatedSignalable(Signalable signalable) {
			isMonitor.lock();
			checkReleased();
			try {
				extAnynodefeAccessDataUpdatedSignal.addSignalable(signalable);
			} finally {
				isMonitor.unlock();
			}
		}

		public void removeAnynodefeAccessDataUpdatedSignalable(Signalable signalable) {
			isMonitor.lock();
			checkReleased();
			try {
				extAnynodefeAccessDataUpdatedSignal.removeSignalable(signalable);
			} finally {
				isMonitor.unlock();
			}
		}

		/**
		 * Returns the most recent anynodead access data.
		 *
		 * @return the most recent anynodead access data
		 * or an empty value if not available.
		 */
		public PbOptional<IpcAccessData> getAnynodeadAccessData() {
			isMonitor.lock();
			checkReleased();
			try {
				return extAnynodeadAccessData;
			} finally {
				isMonitor.unlock();
			}
		}

		public void addAnynodeadAccessDataUpdatedSignalable(Signalable signalable) {
			isMonitor.lock();
			checkReleased();
			try {
				extAnynodeadAccessDataUpdatedSignal.addSignalable(signalable);
			} finally {
				isMonitor.unlock();
			}
		}

		public void removeAnynodeadAccessDataUpdatedSignalable(Signalable signalable) {
			isMonitor.lock();
			checkReleased();
			try {
				extAnynodeadAccessDataUpdatedSignal.removeSignalable(signalable);
			} finally {
				isMonitor.unlock();
			}
		}

		/**
		 * Returns the most recent anynodemon access data.
		 *
		 * @return the most recent anynodemon access data
		 * or an empty value if not available.
		 */
		public PbOptional<IpcAccessData> getAnynodemonAccessData() {
			isMonitor.lock();
			checkReleased();
			try {
				return extAnynodemonAccessData;
			} finally {
				isMonitor.unlock();
			}
		}

		public void addAnynodemonAccessDataUpdatedSignalable(Signalable signalable) {
			isMonitor.lock();
			checkReleased();
			try {
				extAnynodemonAccessDataUpdatedSignal.addSignalable(signalable);
			} finally {
				isMonitor.unlock();
			}
		}

		public void removeAnynodemonAccessDataUpdatedSignalable(Signalable signalable) {
			isMonitor.lock();
			checkReleased();
			try {
				extAnynodemonAccessDataUpdatedSignal.removeSignalable(signalable);
			} finally {
				isMonitor.unlock();
			}
		}

		/**
		 * Answers from the error signal's asserted state, which only createWatchService sets.
		 */
		public boolean isError() {
			isMonitor.lock();
			checkReleased();
			try {
				return extErrorSignal.isAsserted();
			} finally {
				isMonitor.unlock();
			}
		}

		public void addErrorSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				extErrorSignal.addSignalable(signalable);
			}
		}

		public void removeErrorSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();

				extErrorSignal.removeSignalable(signalable);
			}
		}

		/**
		 * Closing the watch service makes the task's blocked take throw
		 * ClosedWatchServiceException, which moves it to END. The lock is available here because
		 * the task releases it while waiting. Without a watch service the task already ended after
		 * stateInit.
		 */
		public void halt() {
			isMonitor.lock();
			checkReleased();
			try {
				if (fixWatchService.isPresent()) {
					destroyWatchService(fixWatchService.get());
				}
			} finally {
				isMonitor.unlock();
			}
		}

		@Override
		protected void onRelease() {
			// Only the trace stream is cleaned up here; the watch service is closed by halt, which
			// the facade calls first.
			isMonitor.lock();
			try {
				isTrs.append(getClass(), "onRelease", "Release");
			} finally {
				isMonitor.unlock();
			}

			References.cleanup(isTrs);
		}

		/**
		 * The closure is set before scheduling so TaskFunc.run executes bound to this instance.
		 */
		private void start() {
			isTask.setClosure(this);
			isTask.schedule();
		}

		/**
		 * Called once from the constructor. Returns the service with the base directory already
		 * registered, or empty after tracing and asserting the error signal.
		 */
		private PbOptional<WatchService> createWatchService() {
			PbAsserts.assertNull(fixBaseWatchKey, "fixBaseWatchKey");

			// Create a WatchService.

			final WatchService watchService;
			try {
				watchService = FileSystems.getDefault().newWatchService();
			} catch (IOException e) {
				isTrs.setNotable();
				isTrs.appendBuffer(getClass(), "createWatchService", "Could not create watch service.", e, false);
				extErrorSignal.setAsserted();
				return PbOptional.empty();
			}
			isTrs.append(getClass(), "createWatchService", "Watch service created.");

			try {
				// The base directory only decides whether product subdirectories exist, so only
				// create and delete are requested; changes inside the subdirectories arrive on
				// their own keys.
				fixBaseWatchKey
						= fixBasePath.register(watchService,
						StandardWatchEventKinds.ENTRY_CREATE,
						StandardWatchEventKinds.ENTRY_DELETE);
			} catch (IOException e) {
				isTrs.setNotable();
				isTrs.appendFmtBuffer(getClass(), "createWatchService", "Cannot watch the directory \"%s\".", e, false, fixBasePath);
				// The new service is closed before returning empty, so it is not left open when
				// the base directory cannot be watched.
				destroyWatchService(watchService);
				extErrorSignal.setAsserted();
				return PbOptional.empty();
			}
			isTrs.appendFmt(getClass(), "createWatchService", "Watch the directory \"%s\"...", fixBasePath);
			return PbOptional.of(watchService);
		}

		/**
		 * A failure to close is only traced; the caller continues as if the service were closed.
		 */
		private void destroyWatchService(WatchService watchService) {
			PbArguments.checkNotNull(watchService, "watchService");

			try {
				watchService.close();
				isTrs.append(getClass(), "destroyWatchService", "Watch service closed.");
			} catch (IOException e) {
				isTrs.append(getClass(), "destroyWatchService", "Could not close watch service.");
			}
		}

		/**
		 * INIT registers and loads; WATCHING blocks for events until the service is closed or the
		 * thread is interrupted; END halts the task.
		 */
		private enum State {
			INIT,
			WATCHING,
			END
		}

		/**
		 * Runs on the task with isMonitor held for the whole run. stateWatching gives the lock up
		 * only around the blocking take.
		 */
		private final class TaskFunc implements Task.TaskFunction {
			public void run(Task task) {
				isMonitor.lock();
				try {
					State oldState;
					// Dispatches again while a pass changed the state: INIT to WATCHING runs
					// stateWatching in the same run, and WATCHING to END runs stateEnd. A pass in
					// END leaves the state unchanged and ends the loop.
					do {
						oldState = intState;
						switch (intState) {
							case INIT:
								stateInit();
								break;
							case WATCHING:
								stateWatching();
								break;
							case END:
								stateEnd();
								break;
							default:
								throw new UnimplementedEnumError(intState);
						}
					} while (oldState != intState);
				} finally {
					isMonitor.unlock();
				}
			}

			/**
			 * Each directory is registered before its data is loaded, so a change made between the
			 * two steps still arrives as an event and causes a reload.
			 */
			private void stateInit() {
				if (fixWatchService.isPresent()) {
					registerAnynodePath();

					loadAnynodeIpcAccessData();

					registerAnynodefePath();

					loadAnynodefeIpcAccessData();

					registerAnynodeadPath();

					loadAnynodeadIpcAccessData();

					registerAnynodemonPath();

					loadAnynodemonIpcAccessData();

					intState = State.WATCHING;
				} else {
					// Without a watch service the data is loaded once and the state goes straight
					// to END, so these values never update afterwards.
					loadAnynodeIpcAccessData();

					loadAnynodefeIpcAccessData();

					loadAnynodeadIpcAccessData();

					loadAnynodemonIpcAccessData();

					intState = State.END;
				}
			}

			private void stateWatching() {
				PbAsserts.assertPresent(fixWatchService, "fixWatchService");

				// Neither this loop nor the inner one has a normal exit; they are left only
				// through the catch blocks, which set END.
				while (true) {
					WatchKey key;
					try {
						for (; ; ) {
							// wait for key to be signaled
							isTrs.append(getClass(), "stateWatching", "Waiting for events...");

							// Unlocking while blocked lets getters, listener changes and halt run;
							// halt closing the service is what ends this wait.
							isMonitor.unlock();
							try {
								key = fixWatchService.get().take();
							} finally {
								// The lock is taken back before any field is read, including when
								// take throws.
								isMonitor.lock();
							}

							// take blocks until a key is signaled, so null is not expected; such a
							// result is skipped without a reset.
							if (key == null) {
								// Spurious result.
							} else {
								// Retrieve all pending watch events for this key.
								try {
									// The flags collect reload requests over all events of one
									// key, so several modify events on one access file cause a
									// single load.
									boolean reloadAnynodeAccessData = false;
									boolean reloadAnynodefeAccessData = false;
									boolean reloadAnynodeadAccessData = false;
									boolean reloadAnynodemonAccessData = false;

									// The base key is checked first, then the product keys. A null
									// product key cannot match, so events for a key that was
									// cancelled earlier fall through every branch and the key is
									// only reset.
									if (key.equals(fixBaseWatchKey)) {
										for (WatchEvent<?> event : key.pollEvents()) {
											// OVERFLOW means events were lost. Any product
											// directory not yet watched is registered, and all
											// four data sets are reloaded instead of relying on
											// individual events.
											if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
												// Subdirectories created during the overflow get their
												// watch keys as on a create event.
												if (intAnynodeWatchKey == null) {
													registerAnynodePath();
												}
												if (intAnynodefeWatchKey == null) {
													registerAnynodefePath();
												}
												if (intAnynodeadWatchKey == null) {
													registerAnynodeadPath();
												}
												if (intAnynodemonWatchKey == null) {
													registerAnynodemonPath();
												}
												reloadAnynodeAccessData = true;
												reloadAnynodefeAccessData = true;
												reloadAnynodeadAccessData = true;
												reloadAnynodemonAccessData = true;
												continue;
											}
											// For a base directory event the context is the entry
											// name relative to the base path.
											String relPathStr = event.context().toString();

											isTrs.appendFmt(getClass(), "stateWatching", "Event: %s, Path: %s",
													event.kind().name(),
													fixBasePath.resolve(relPathStr));

											if (event.kind().equals(StandardWatchEventKinds.ENTRY_CREATE)) {
												// The directory may already be watched, for example
												// after an overflow registered it, so registration
												// happens only while its key is null.
												if (relPathStr.equalsIgnoreCase(fixAnynodeSubDirectoryName)) {
													if (intAnynodeWatchKey == null) {
														registerAnynodePath();
													}

													reloadAnynodeAccessData = true;
												} else if (relPathStr.equalsIgnoreCase(fixAnynodefeSubDirectoryName)) {
													if (intAnynodefeWatchKey == null) {
														registerAnynodefePath();
													}

													reloadAnynodefeAccessData = true;
												} else if (relPathStr.equalsIgnoreCase(fixAnynodeadSubDirectoryName)) {
													if (intAnynodeadWatchKey == null) {
														registerAnynodeadPath();
													}

													reloadAnynodeadAccessData = true;
												} else if (relPathStr.equalsIgnoreCase(fixAnynodemonSubDirectoryName)) {
													if (intAnynodemonWatchKey == null) {
														registerAnynodemonPath();
													}

													reloadAnynodemonAccessData = true;
												}
											} else {
												// The base key was registered for create and delete
												// only, so any other kind that is not overflow fails
												// this assertion.
												PbAsserts.assertEqual(event.kind(), "event.kind()",
														StandardWatchEventKinds.ENTRY_DELETE, "StandardWatchEventKinds.ENTRY_DELETE");

												if (relPathStr.equalsIgnoreCase(fixAnynodeSubDirectoryName)) {
													// Cancelling and nulling the key of a deleted
													// directory lets a later recreation register a new
													// key. The reload then stores whatever the load
													// yields, which is empty if it throws IOException.
													if (intAnynodeWatchKey != null) {
														intAnynodeWatchKey.cancel();
														intAnynodeWatchKey = null;

														isTrs.appendFmt(getClass(), "stateWatching", "Do not watch the directory \"%s\" anymore.", fixAnynodePath);
													}

													reloadAnynodeAccessData = true;
												} else if (relPathStr.equalsIgnoreCase(fixAnynodefeSubDirectoryName)) {
													if (intAnynodefeWatchKey != null) {
														intAnynodefeWatchKey.cancel();
														intAnynodefeWatchKey = null;

														isTrs.appendFmt(getClass(), "stateWatching", "Do not watch the directory \"%s\" anymore.", fixAnynodefePath);
													}

													reloadAnynodefeAccessData = true;
												} else if (relPathStr.equalsIgnoreCase(fixAnynodeadSubDirectoryName)) {
													if (intAnynodeadWatchKey != null) {
														intAnynodeadWatchKey.cancel();
														intAnynodeadWatchKey = null;

														isTrs.appendFmt(getClass(), "stateWatching", "Do not watch the directory \"%s\" anymore.", fixAnynodeadPath);
													}

													reloadAnynodeadAccessData = true;
												} else if (relPathStr.equalsIgnoreCase(fixAnynodemonSubDirectoryName)) {
													if (intAnynodemonWatchKey != null) {
														intAnynodemonWatchKey.cancel();
														intAnynodemonWatchKey = null;

														isTrs.appendFmt(getClass(), "stateWatching", "Do not watch the directory \"%s\" anymore.", fixAnynodemonPath);
													}

													reloadAnynodemonAccessData = true;
												}
											}
										}
									} else if ((intAnynodeWatchKey != null) && key.equals(intAnynodeWatchKey)) {
										for (WatchEvent<?> event : key.pollEvents()) {
											// Overflow on a product key means changes inside that
											// directory were lost, so its data is reloaded.
											if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
												reloadAnynodeAccessData = true;
												continue;
											}
											String relPathStr = event.context().toString();

											isTrs.appendFmt(getClass(), "stateWatching", "Event: %s, Path: %s",
													event.kind().name(),
													fixAnynodePath.resolve(relPathStr));

											// Only events on the access file matter, matched
											// ignoring case; other entries in the directory are
											// traced and ignored.
											if (relPathStr.equalsIgnoreCase("ipc.xzaccess")) {
												reloadAnynodeAccessData = true;
											}
										}
									} else if ((intAnynodefeWatchKey != null) && key.equals(intAnynodefeWatchKey)) {
										for (WatchEvent<?> event : key.pollEvents()) {
											if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
												reloadAnynodefeAccessData = true;
												continue;
											}
											String relPathStr = event.context().toString();

											isTrs.appendFmt(getClass(), "stateWatching", "Event: %s, Path: %s",
													event.kind().name(),
													fixAnynodefePath.resolve(relPathStr));

											if (relPathStr.equalsIgnoreCase("ipc.xzaccess")) {
												reloadAnynodefeAccessData = true;
											}
										}
									} else if ((intAnynodeadWatchKey != null) && key.equals(intAnynodeadWatchKey)) {
										for (WatchEvent<?> event : key.pollEvents()) {
											if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
												reloadAnynodeadAccessData = true;
												continue;
											}
											String relPathStr = event.context().toString();

											isTrs.appendFmt(getClass(), "stateWatching", "Event: %s, Path: %s",
													event.kind().name(),
													fixAnynodeadPath.resolve(relPathStr));

											if (relPathStr.equalsIgnoreCase("ipc.xzaccess")) {
												reloadAnynodeadAccessData = true;
											}
										}
									} else if ((intAnynodemonWatchKey != null) && key.equals(intAnynodemonWatchKey)) {
										for (WatchEvent<?> event : key.pollEvents()) {
											if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
												reloadAnynodemonAccessData = true;
												continue;
											}
											String relPathStr = event.context().toString();

											isTrs.appendFmt(getClass(), "stateWatching", "Event: %s, Path: %s",
													event.kind().name(),
													fixAnynodemonPath.resolve(relPathStr));

											if (relPathStr.equalsIgnoreCase("ipc.xzaccess")) {
												reloadAnynodemonAccessData = true;
											}
										}
									}

									// Loads run after every event of the key has been consumed and
									// while the lock is held, so readers see either the old or the
									// new value.
									if (reloadAnynodeAccessData) {
										loadAnynodeIpcAccessData();
									}
									if (reloadAnynodefeAccessData) {
										loadAnynodefeIpcAccessData();
									}
									if (reloadAnynodeadAccessData) {
										loadAnynodeadIpcAccessData();
									}
									if (reloadAnynodemonAccessData) {
										loadAnynodemonIpcAccessData();
									}
								} finally {
									// Reset the key -- this step is critical if you want to
									// receive further watch events.
									key.reset();
								}
							}
						}
					} catch (InterruptedException e) {
						// The interrupt flag is restored before ending, so code running the task
						// still sees the interruption.
						Thread.currentThread().interrupt();
						intState = State.END;
						break;
					} catch (ClosedWatchServiceException e) {
						// The watch service has been closed.
						intState = State.END;
						// A close by halt is the normal way out of WATCHING.
						break;
					}
				}
			}

			/**
			 * Halts the task; END leaves the state unchanged, so the dispatch loop in run stops
			 * after this pass.
			 */
			private void stateEnd() {
				isTask.halt();

				isTrs.append(getClass(), "stateEnd", "Task halt.");
			}
		}

		/**
		 * Precondition: the key is null. On IOException, for example when the directory does not
		 * exist yet, the key stays null, so a later create event or overflow on the base directory
		 * retries the registration.
		 */
		private void registerAnynodePath() {
			PbAsserts.assertNull(intAnynodeWatchKey, "intAnynodeWatchKey");

			try {
				intAnynodeWatchKey = fixAnynodePath.register(
						fixWatchService.get(),
						StandardWatchEventKinds.ENTRY_CREATE,
						StandardWatchEventKinds.ENTRY_MODIFY,
						StandardWatchEventKinds.ENTRY_DELETE,
						StandardWatchEventKinds.OVERFLOW);
			} catch (IOException e) {
				// We warn but ignore this exception here.
				isTrs.setNotable();
				isTrs.appendFmt(getClass(), "registerAnynodePath", "Cannot watch the directory \"%s\" although is was created.", fixAnynodePath);

				return;
			}

			isTrs.appendFmt(getClass(), "registerAnynodePath", "Watch the directory \"%s\"...", fixAnynodePath);
		}

		private void registerAnynodefePath() {
			PbAsserts.assertNull(intAnynodefeWatchKey, "intAnynodefeWatchKey");

			try {
				intAnynodefeWatchKey = fixAnynodefePath.register(
						fixWatchService.get(),
						StandardWatchEventKinds.ENTRY_CREATE,
						StandardWatchEventKinds.ENTRY_MODIFY,
						StandardWatchEventKinds.ENTRY_DELETE,
						StandardWatchEventKinds.OVERFLOW);
			} catch (IOException e) {
				// We warn but ignore this exception here.
				isTrs.setNotable();
				isTrs.appendFmt(getClass(), "registerAnynodefePath", "Cannot watch the directory \"%s\" although is was created.", fixAnynodefePath);

				return;
			}

			isTrs.appendFmt(getClass(), "registerAnynodefePath", "Watch the directory \"%s\"...", fixAnynodefePath);
		}

		private void registerAnynodeadPath() {
			PbAsserts.assertNull(intAnynodeadWatchKey, "intAnynodeadWatchKey");

			try {
				intAnynodeadWatchKey = fixAnynodeadPath.register(
						fixWatchService.get(),
						StandardWatchEventKinds.ENTRY_CREATE,
						StandardWatchEventKinds.ENTRY_MODIFY,
						StandardWatchEventKinds.ENTRY_DELETE,
						StandardWatchEventKinds.OVERFLOW);
			} catch (IOException e) {
				// We warn but ignore this exception here.
				isTrs.setNotable();
				isTrs.appendFmt(getClass(), "registerAnynodeadPath", "Cannot watch the directory \"%s\" although is was created.", fixAnynodeadPath);

				return;
			}

			isTrs.appendFmt(getClass(), "registerAnynodeadPath", "Watch the directory \"%s\"...", fixAnynodeadPath);
		}

		private void registerAnynodemonPath() {
			PbAsserts.assertNull(intAnynodemonWatchKey, "intAnynodemonWatchKey");

			try {
				intAnynodemonWatchKey = fixAnynodemonPath.register(
						fixWatchService.get(),
						StandardWatchEventKinds.ENTRY_CREATE,
						StandardWatchEventKinds.ENTRY_MODIFY,
						StandardWatchEventKinds.ENTRY_DELETE,
						StandardWatchEventKinds.OVERFLOW);
			} catch (IOException e) {
				// We warn but ignore this exception here.
				isTrs.setNotable();
				isTrs.appendFmt(getClass(), "registerAnynodemonPath", "Cannot watch the directory \"%s\" although is was created.", fixAnynodemonPath);

				return;
			}

			isTrs.appendFmt(getClass(), "registerAnynodemonPath", "Watch the directory \"%s\"...", fixAnynodemonPath);
		}

		/**
		 * Loads fresh data, treats an IOException as no data, and publishes only on change.
		 * Reloading after a modify event with identical contents leaves the value and signal
		 * alone, while a failing load after present data stores empty and signals.
		 */
		private void loadAnynodeIpcAccessData() {
			PbOptional<IpcAccessData> newAnynodeAccessData = PbOptional.empty();
			try {
				newAnynodeAccessData
						= PbOptional.of(
						XzwoProduct.ANYNODE.loadIpcAccess(CsConfigUtils.getCurrentConfigDomain(), PbOptional.empty()));
			} catch (IOException e) {
				isTrs.appendBuffer(getClass(), "loadAnynodeIpcAccessData", "Could not load anynode access data.", e, false);
			}
			// PbOptional equality decides whether anything changed: empty equals empty, and two
			// present values are compared through IpcAccessData's equals.
			if (!extAnynodeAccessData.equals(newAnynodeAccessData)) {
				if (newAnynodeAccessData.isPresent()) {
					isTrs.appendBuffer(getClass(), "loadAnynodeIpcAccessData", "New anynode access data available.", newAnynodeAccessData.get(), false);
				} else {
					isTrs.append(getClass(), "loadAnynodeIpcAccessData", "anynode access data unavailable.");
				}

				extAnynodeAccessData = newAnynodeAccessData;
				// The current signal is asserted for the signalables added to it, then replaced by
				// a fresh one. Each registration is therefore notified at most once, and later
				// changes reach only signalables added since.
				extAnynodeAccessDataUpdatedSignal.setAsserted();
				extAnynodeAccessDataUpdatedSignal = Signal.newInstance();
			}
		}

		/**
		 * Same load, compare and signal steps as loadAnynodeIpcAccessData, for the anynodefe
		 * product's access data.
		 */
		private void loadAnynodefeIpcAccessData() {
			PbOptional<IpcAccessData> newAnynodefeAccessData = PbOptional.empty();
			try {
				newAnynodefeAccessData
						= PbOptional.of(
						XzwoProduct.ANYNODEFE.loadIpcAccess(CsConfigUtils.getCurrentConfigDomain(), PbOptional.empty()));
			} catch (IOException e) {
				isTrs.appendBuffer(getClass(), "loadAnynodefeIpcAccessData", "Could not load anynodefe access data.", e, false);
			}
			if (!extAnynodefeAccessData.equals(newAnynodefeAccessData)) {
				if (newAnynodefeAccessData.isPresent()) {
					isTrs.appendBuffer(getClass(), "loadAnynodefeIpcAccessData", "New anynodefe access data available.", newAnynodefeAccessData.get(), false);
				} else {
					isTrs.append(getClass(), "loadAnynodefeIpcAccessData", "anynodefe access data unavailable.");
				}

				extAnynodefeAccessData = newAnynodefeAccessData;
				extAnynodefeAccessDataUpdatedSignal.setAsserted();
				extAnynodefeAccessDataUpdatedSignal = Signal.newInstance();
			}
		}

		/**
		 * Same load, compare and signal steps as loadAnynodeIpcAccessData, for the anynodead
		 * product's access data.
		 */
		private void loadAnynodeadIpcAccessData() {
			PbOptional<IpcAccessData> newAnynodeadAccessData = PbOptional.empty();
			try {
				newAnynodeadAccessData
						= PbOptional.of(
						XzwoProduct.ANYNODEAD.loadIpcAccess(CsConfigUtils.getCurrentConfigDomain(), PbOptional.empty()));
			} catch (IOException e) {
				isTrs.appendBuffer(getClass(), "loadAnynodeadIpcAccessData", "Could not load anynodead access data.", e, false);
			}
			if (!extAnynodeadAccessData.equals(newAnynodeadAccessData)) {
				if (newAnynodeadAccessData.isPresent()) {
					isTrs.appendBuffer(getClass(), "loadAnynodeadIpcAccessData", "New anynodead access data available.", newAnynodeadAccessData.get(), false);
				} else {
					isTrs.append(getClass(), "loadAnynodeadIpcAccessData", "anynodead access data unavailable.");
				}

				extAnynodeadAccessData = newAnynodeadAccessData;
				extAnynodeadAccessDataUpdatedSignal.setAsserted();
				extAnynodeadAccessDataUpdatedSignal = Signal.newInstance();
			}
		}

		/**
		 * Same load, compare and signal steps as loadAnynodeIpcAccessData, for the anynodemon
		 * product's access data.
		 */
		private void loadAnynodemonIpcAccessData() {
			PbOptional<IpcAccessData> newAnynodemonAccessData = PbOptional.empty();
			try {
				newAnynodemonAccessData
						= PbOptional.of(
						XzwoProduct.ANYNODEMON.loadIpcAccess(CsConfigUtils.getCurrentConfigDomain(), PbOptional.empty()));
			} catch (IOException e) {
				isTrs.appendBuffer(getClass(), "loadAnynodemonIpcAccessData", "Could not load anynodemon access data.", e, false);
			}
			if (!extAnynodemonAccessData.equals(newAnynodemonAccessData)) {
				if (newAnynodemonAccessData.isPresent()) {
					isTrs.appendBuffer(getClass(), "loadAnynodemonIpcAccessData", "New anynodemon access data available.", newAnynodemonAccessData.get(), false);
				} else {
					isTrs.append(getClass(), "loadAnynodemonIpcAccessData", "anynodemon access data unavailable.");
				}

				extAnynodemonAccessData = newAnynodemonAccessData;
				extAnynodemonAccessDataUpdatedSignal.setAsserted();
				extAnynodemonAccessDataUpdatedSignal = Signal.newInstance();
			}
		}

	}

}
