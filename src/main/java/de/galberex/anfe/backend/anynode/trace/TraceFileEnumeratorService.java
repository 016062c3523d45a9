/*
 * Lists a trace directory asynchronously and keeps only the entries whose names end in ".xztrace"
 * as the result map. The outer class owns an Imp and starts its task when it is built. It forwards
 * each public call under its own monitor after checking it has not been released, and releasing it
 * halts the task and cleans up the Imp. The Imp's TaskFunc first starts a listing, either through
 * the session that matches the target or locally for the frontend, and then runs again once the
 * pending future has ended. Results reach callers through shared fields and two signals: end is
 * asserted on every finish, and error is asserted together with end on failure.
 */
package de.galberex.anfe.backend.anynode.trace;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.frontend.Resource.ResourceJnaUtils;
import de.galberex.anfe.tracing.TracingTarget;
import de.galberex.pb.PbArguments;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResDirectoryEntryMap;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo_system.XzwoSystemSession;

import java.util.Map;

/**
 * Anynodefe trace file enumerator service. The operation enumerates a target
 * directory to detect the set of available trace files. The enumerator service
 * is an asynchronous operation. After runing the operation, it must be checked
 * if the operation has finished. If the operation finished without an error,
 * the result value is set, otherwise not. Depending of the tracing target, the
 * trace directory is listed through the matching session, or locally for the
 * frontend.
 */
public final class TraceFileEnumeratorService extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, TraceFileEnumeratorService.class);
	private final Imp imp;

	/**
	 * Creates the service with no anchor factory; the trace stream can still be anchored later
	 * through completeAnchor.
	 */
	public static TraceFileEnumeratorService newInstance(Backend<?, ?> backend, TracingTarget target) {
		return newInstance(backend, target, PbOptional.empty());
	}

	public static TraceFileEnumeratorService newInstance(Backend<?, ?> backend, TracingTarget target, TraceAnchorFactory anchorFactory) {
		return newInstance(backend, target, PbOptional.of(anchorFactory));
	}

	public static TraceFileEnumeratorService newInstance(Backend<?, ?> backend, TracingTarget target, PbOptional<TraceAnchorFactory> anchorFactory) {
		return new TraceFileEnumeratorService(backend, target, anchorFactory);
	}

	/**
	 * Building the service schedules the task at once, so the listing may already be running by
	 * the time a factory method returns.
	 */
	private TraceFileEnumeratorService(Backend<?, ?> backend, TracingTarget target, PbOptional<TraceAnchorFactory> anchorFactory) {
		super(SORT);
		this.imp = new Imp(backend, target, anchorFactory);
		this.imp.start();
	}

	/**
	 * Connects the internal trace stream to an anchor after construction, for callers that had no
	 * factory when they created the service.
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		synchronized (this.isMonitor) {
			this.checkReleased();
			this.imp.completeAnchor(anchorFactory);
		}
	}

	public TracingTarget getTarget() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.imp.getTarget();
		}
	}

	/**
	 * Returns an extra retained reference, so the caller owns one reference and must release it,
	 * unlike backend(), which hands out the held reference without retaining it.
	 */
	public Backend<?, ?> getBackend() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.imp.getBackend();
		}
	}

	public Backend<?, ?> backend() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.imp.backend();
		}
	}

	/**
	 * Stays empty until the task ends with at least one trace file; it is also empty after an
	 * error and when the directory does not exist.
	 */
	public PbOptional<ResDirectoryEntryMap> getValue() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.imp.getValue();
		}
	}

	/**
	 * Whenever this is true, isEnd is also true, because the error path asserts both signals.
	 */
	public boolean isError() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.imp.isError();
		}
	}

	public void addErrorSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();
			this.imp.addErrorSignalable(signalable);
		}
	}

	public void removeErrorSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();
			this.imp.removeErrorSignalable(signalable);
		}
	}

	public boolean isEnd() {
		synchronized (this.isMonitor) {
			this.checkReleased();
			return this.imp.isEnd();
		}
	}

	/**
	 * Registered signalables are notified on every finish, including failures, so a listener
	 * should check isError and then getValue.
	 */
	public void addEndSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();
			this.imp.addEndSignalable(signalable);
		}
	}

	public void removeEndSignalable(Signalable signalable) {
		synchronized (this.isMonitor) {
			this.checkReleased();
			this.imp.removeEndSignalable(signalable);
		}
	}

	/**
	 * Halts the task before the Imp reference is dropped, so the task is not scheduled again
	 * through this service after release.
	 */
	@Override
	protected void onRelease() {
		this.imp.halt();
		References.cleanup(this.imp);
	}

	/**
	 * Holds the enumeration state and signals under its own monitor; both the public getters and
	 * the task run synchronize on it.
	 */
	final static class Imp extends BaseReferenceCountedObject {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
		/**
		 * Trace stream private to this enumerator, anchored either in the constructor or later by
		 * completeAnchor.
		 */
		private final TraceStream isTrs = Trace.newStream(TraceFileEnumeratorService.class);
		/**
		 * The task is created here, but its closure is only attached in start.
		 */
		private final Task isTask = Task.newInstance(new TaskFunc());
		private final Backend<?, ?> fixBackend;
		private final TracingTarget fixTarget;
		private final Signal extErrorSignal = Signal.newInstance();
		private final Signal extEndSignal = Signal.newInstance();
		/**
		 * Written only by the task, and only on a successful run with a non-empty result.
		 */
		private PbOptional<ResDirectoryEntryMap> extValue = PbOptional.empty();
		/**
		 * Empty until the first run starts a listing; once present, later runs only poll this
		 * future instead of starting a new listing.
		 */
		private PbOptional<PbFutureResult<PbOptional<ResDirectory>, PbException>> intListDirectoryResult = PbOptional.empty();

		/**
		 * Retains the backend; the matching release happens in onRelease.
		 */
		private Imp(Backend<?, ?> backend, TracingTarget target, PbOptional<TraceAnchorFactory> anchorFactory) {
			super(SORT);
			PbArguments.checkNotNull(backend, "backend");
			PbArguments.checkNotNull(target, "target");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			if (anchorFactory.isPresent()) {
				anchorFactory.get().createAndComplete(this.isTrs);
			}
			this.fixBackend = References.retain(backend);
			this.fixTarget = target;
		}

		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			synchronized (this.isMonitor) {
				this.checkReleased();
				anchorFactory.createAndComplete(this.isTrs);
			}
		}

		public void halt() {
			synchronized (this.isMonitor) {
				this.checkReleased();
				this.isTrs.append(this.getClass(), "halt", "Task halt.");
				this.isTask.halt();
			}
		}

		public TracingTarget getTarget() {
			synchronized (this.isMonitor) {
				this.checkReleased();
				return this.fixTarget;
			}
		}

		public Backend<?, ?> getBackend() {
			synchronized (this.isMonitor) {
				this.checkReleased();
				return References.retain(this.fixBackend);
			}
		}

		public Backend<?, ?> backend() {
			synchronized (this.isMonitor) {
				this.checkReleased();
				return this.fixBackend;
			}
		}

		public PbOptional<ResDirectoryEntryMap> getValue() {
			synchronized (this.isMonitor) {
				this.checkReleased();
				return this.extValue;
			}
		}

		public boolean isError() {
			synchronized (this.isMonitor) {
				this.checkReleased();
				return this.extErrorSignal.isAsserted();
			}
		}

		public void addErrorSignalable(Signalable signalable) {
			synchronized (this.isMonitor) {
				this.checkReleased();
				this.extErrorSignal.addSignalable(signalable);
			}
		}

		public void removeErrorSignalable(Signalable signalable) {
			synchronized (this.isMonitor) {
				this.checkReleased();
				this.extErrorSignal.removeSignalable(signalable);
			}
		}

		public boolean isEnd() {
			synchronized (this.isMonitor) {
				this.checkReleased();
				return this.extEndSignal.isAsserted();
			}
		}

		public void addEndSignalable(Signalable signalable) {
			synchronized (this.isMonitor) {
				this.checkReleased();
				this.extEndSignal.addSignalable(signalable);
			}
		}

		public void removeEndSignalable(Signalable signalable) {
			synchronized (this.isMonitor) {
				this.checkReleased();
				this.extEndSignal.removeSignalable(signalable);
			}
		}

		/**
		 * Releases the trace stream and the backend reference retained in the constructor.
		 */
		@Override
		protected void onRelease() {
			synchronized (this.isMonitor) {
				this.isTrs.append(this.getClass(), "onRelease", "Release");
				References.cleanup(this.isTrs);
				References.cleanup(this.fixBackend);
			}
		}

		private void start() {
			// The task closure is set only after construction is finished.
			this.isTask.setClosure(this);
			// Scheduling makes the task call TaskFunc.run, which does the actual work.
			this.isTask.schedule();
		}

		private final class TaskFunc implements Task.TaskFunction {
			@Override
			public void run(Task task) {
				// The whole run holds the Imp monitor, so getters never see the value and the
				// signals half updated.
				synchronized (Imp.this.isMonitor) {
					Imp.this.checkReleased();
					this.detectFiles();
				}
			}

			private void detectFiles() {
				// Setup happens only on the first run; later runs triggered by the future's end
				// signal skip straight to the completion check.
				if (!Imp.this.intListDirectoryResult.isPresent()) {
					Imp.this.isTrs.append(this.getClass(), "detectFiles", "Detecting trace files...");
					switch (Imp.this.fixTarget) {
					case ANYNODE: {
						// Start listing the trace directory of the anynode.
						PbOptional<XzwoSystemSession> anynodeSession = Imp.this.fixBackend.anynodeSessionEstablisher().getSession();
						try {
							if (!anynodeSession.isPresent()) {
								Imp.this.isTrs.setNotable();
								Imp.this.isTrs.append(this.getClass(), "detectFiles", "Cannot detect files in trace directory. " + "No connection to anynode.");
								this.fireErrorSignal();
								return;
							}
							// Only the pending future is stored here; the check after the switch
							// then finishes at once or waits for the future to end.
							Imp.this.intListDirectoryResult = PbOptional.of(anynodeSession.get().res().fileListDirectory(ResNameUtils.getTraceDirectoryInstance()));
						} finally {
							References.cleanup(anynodeSession);
						}
						break;
					}
					case ANYNODE_MONITOR: {
						// Start listing the trace directory of the anynode
						// monitor.
						PbOptional<XzwoSystemSession> anynodemonSession = Imp.this.fixBackend.anynodemonSessionEstablisher().getSession();
						try {
							if (!anynodemonSession.isPresent()) {
								Imp.this.isTrs.setNotable();
								Imp.this.isTrs.append(this.getClass(), "detectFiles", "Cannot detect files in trace directory. " + "No connection to anynode monitor.");
								this.fireErrorSignal();
								return;
							}
							Imp.this.intListDirectoryResult = PbOptional.of(anynodemonSession.get().res().fileListDirectory(ResNameUtils.getTraceDirectoryInstance()));
						} finally {
							References.cleanup(anynodemonSession);
						}
						break;
					}
					case ANYNODE_ADMINISTRATION: {
						// Start listing the trace directory of the anynode
						// administration.
						PbOptional<XzwoSystemSession> anynodeadSession = Imp.this.fixBackend.anynodeadSessionEstablisher().getSession();
						try {
							if (!anynodeadSession.isPresent()) {
								Imp.this.isTrs.setNotable();
								Imp.this.isTrs.append(this.getClass(), "detectFiles", "Cannot detect files in trace directory. " + "No connection to anynode administration.");
								this.fireErrorSignal();
								return;
							}
							Imp.this.intListDirectoryResult = PbOptional.of(anynodeadSession.get().res().fileListDirectory(ResNameUtils.getTraceDirectoryInstance()));
						} finally {
							References.cleanup(anynodeadSession);
						}
						break;
					}
					// The local listing is wrapped in a ConstFutureResult so that the same
					// completion code below handles it like a remote listing.
					case FRONTEND: {
						// Immediately list the trace directory of the frontend.
						ResDirectoryEntryMap entryMap = ResourceJnaUtils.listDirectory(ResNameUtils.getTraceDirectoryInstance().encode());
						ResDirectory.Builder directoryBuilder = ResDirectory.Builder.newInstance(ResNameUtils.getTraceDirectoryInstance());
						directoryBuilder.setEntries(entryMap);
						Imp.this.intListDirectoryResult = PbOptional.of(ConstFutureResult.newInstance(PbOptional.of(directoryBuilder.build())));
						break;
					}
					// Any target value without a branch here fails loudly rather than ending
					// silently.
					default:
						throw new UnimplementedEnumError(Imp.this.fixTarget);
					}
				}
				if (Imp.this.intListDirectoryResult.get().isEnd()) {
					PbOptional<ResDirectory> directory;
					try {
						// A failed listing surfaces as a PbException here and is reported through
						// the error path.
						directory = Imp.this.intListDirectoryResult.get().get();
					} catch (PbException e) {
						Imp.this.isTrs.setNotable();
						Imp.this.isTrs.appendBuffer(this.getClass(), "detectFiles", "Cannot detect files in trace directory.", e, false);
						this.fireErrorSignal();
						return;
					}
					// A missing directory ends the operation without an error, but no value is
					// set. Callers must not read isEnd as a sign that getValue is present.
					if (!directory.isPresent()) {
						Imp.this.isTrs.append(this.getClass(), "detectFiles", "Trace directory does not exist.");
						this.fireEndSignal();
						return;
					}
					// Detect the available trace files.
					ResDirectoryEntryMap.Builder traceFilesBuilder = ResDirectoryEntryMap.Builder.newInstance();
					for (Map.Entry<ResNameComponent, ResDirectoryEntry> entry : directory.get().getEntries().entrySet()) {
						// The match uses String.endsWith and is case-sensitive, so "a.xztrace" is
						// kept while "a.log" and "a.XZTRACE" are skipped.
						if (entry.getKey().toString().endsWith(".xztrace")) {
							traceFilesBuilder.put(entry.getKey(), entry.getValue());
						}
					}
					int filesCount = traceFilesBuilder.size();
					Imp.this.isTrs.appendFmt(this.getClass(), "detectFiles", "%d trace files detected.", filesCount);
					// A directory that exists but holds no matching files counts as an error,
					// while a missing directory only ends the operation.
					if (filesCount == 0) {
						Imp.this.isTrs.append(this.getClass(), "detectFiles", "No trace file available.");
						this.fireErrorSignal();
						return;
					}
					Imp.this.extValue = PbOptional.of(traceFilesBuilder.build());
					this.fireEndSignal();
				} else {
					// Registers the task so that it runs again when the future ends; that run
					// finds intListDirectoryResult present and only does the completion check.
					Imp.this.intListDirectoryResult.get().addEndSignalable(Imp.this.isTask.asSignalable());
				}
			}

			/**
			 * Asserts end as well, so that listeners waiting only for the end signal are also
			 * woken on failure.
			 */
			private void fireErrorSignal() {
				Imp.this.extErrorSignal.setAsserted();
				Imp.this.extEndSignal.setAsserted();
			}

			/**
			 * Asserts only the end signal, leaving error clear.
			 */
			private void fireEndSignal() {
				Imp.this.extEndSignal.setAsserted();
			}
		}
	}
}
