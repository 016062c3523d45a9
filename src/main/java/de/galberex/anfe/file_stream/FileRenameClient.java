/*
 * Renames one file from a source path to a target path on a task that is scheduled as soon as the
 * object is built, and reports the outcome through two signals. The end signal is asserted after
 * every run of the task, including an early return because the task was interrupted. The error
 * signal is asserted only when the source is missing, the target exists under THROW_ERROR, the
 * rename fails, or a SecurityException occurs. The public class forwards to Imp under its own
 * monitor, and releasing it interrupts the task before releasing Imp.
 */
package de.galberex.anfe.file_stream;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.Barrier;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.io.File;
import java.io.FileNotFoundException;

public final class FileRenameClient extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT =
		ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, FileRenameClient.class);
	
	public static FileRenameClient newInstance(final FileRenameOptions options,
			final TraceAnchorFactory anchorFactory) {
		return new FileRenameClient(options, anchorFactory);
	}
	
	/**
	 * Holds the task, the trace stream and both signals; the wrapper only adds its own released
	 * check.
	 */
	private final Imp imp;
	
	private FileRenameClient(FileRenameOptions options, TraceAnchorFactory anchorFactory) {
		super(SORT);
		imp = Imp.newInstance(options, anchorFactory);
	}
	
	/** Completes the anchor. */
	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		synchronized(isMonitor) {
			checkReleased();
			imp.completeAnchor(anchorFactory);
		}
	}
	
	/** Returns whether the error signal is asserted. */
	public boolean isError() {
		synchronized(isMonitor) {
			checkReleased();
			return imp.isError();
		}
	}
	
	/** Adds a signalable to the error signal. */
	public void addErrorSignalable(Signalable signalable) {
		synchronized(isMonitor) {
			checkReleased();
			imp.addErrorSignalable(signalable);
		}
	}
	
	/** Removes a signalable from the error signal. */
	public void removeErrorSignalable(Signalable signalable) {
		synchronized(isMonitor) {
			checkReleased();
			imp.removeErrorSignalable(signalable);
		}
	}
	
	/** Returns whether the end signal is asserted. */
	public boolean isEnd() {
		synchronized(isMonitor) {
			checkReleased();
			return imp.isEnd();
		}
	}
	
	/** Adds a signalable to the end signal. */
	public void addEndSignalable(Signalable signalable) {
		synchronized(isMonitor) {
			checkReleased();
			imp.addEndSignalable(signalable);
		}
	}
	
	/** Removes a signalable from the end signal. */
	public void removeEndSignalable(Signalable signalable) {
		synchronized(isMonitor) {
			checkReleased();
			imp.removeEndSignalable(signalable);
		}
	}

	@Override
	protected void onRelease() {
		// Interrupts the task so a run that has not started yet returns early, then drops the
		// wrapper's reference to Imp.
		imp.halt();
		References.cleanup(imp);
	}
	
	public static final class Imp extends BaseReferenceCountedObject {
		public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
		
		public static Imp newInstance(final FileRenameOptions options, TraceAnchorFactory anchorFactory) {
			Imp instance = new Imp(options, anchorFactory);
			// The task is scheduled right away, so the rename may start before newInstance returns
			// to the caller.
			instance.start();
			return instance;
		}
		
		private final TraceStream isTrs = Trace.newStream(FileRenameClient.class);
		private final Task isTask = Task.newExclusiveInstance(new TaskFunc());
		private final Barrier intWaitBarrier = Barrier.newInstance(false);
		private final Signal extErrorSignal = Signal.newInstance();
		private final Signal extEndSignal = Signal.newInstance();
		private final FileRenameOptions fixOptions;
		
		private Imp(FileRenameOptions options, TraceAnchorFactory anchorFactory) {
			super(SORT);
			checkNotNull(options, "options");
			
			// The stored options go into the trace configuration, so trace output records which
			// paths were involved.
			isTrs.setConfiguration(options.store());
			anchorFactory.createAndComplete(isTrs);
			
			fixOptions = options;
		}
		
		/** Completes the anchor. */
		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			checkNotNull(anchorFactory, "anchorFactory");
			synchronized(isMonitor) {
				checkReleased();
				anchorFactory.createAndComplete(isTrs);
			}
		}
		
		/**
		 * Return the options of the file rename client.
		 */
		public FileRenameOptions getOptions() {
			synchronized(isMonitor) {
				checkReleased();
				return fixOptions;
			}
		}
		
		public boolean isError() {
			synchronized(isMonitor) {
				checkReleased();
				return extErrorSignal.isAsserted();
			}
		}
		
		public void addErrorSignalable(Signalable signalable){
			synchronized(isMonitor) {
				checkReleased();
				extErrorSignal.addSignalable(signalable);
			}
		}
		
		public void removeErrorSignalable(Signalable signalable){
			synchronized(isMonitor) {
				checkReleased();
				extErrorSignal.removeSignalable(signalable);
			}
		}
		
		public boolean isEnd() {
			synchronized(isMonitor) {
				checkReleased();
				return extEndSignal.isAsserted();
			}
		}
		
		public void addEndSignalable(Signalable signalable) {
			synchronized(isMonitor) {
				checkReleased();
				extEndSignal.addSignalable(signalable);
			}
		}
		
		public void removeEndSignalable(Signalable signalable) {
			synchronized(isMonitor) {
				checkReleased();
				extEndSignal.removeSignalable(signalable);
			}
		}
		
		public void halt() {
			synchronized(isMonitor) {
				checkReleased();
				isTrs.append(getClass(), "halt", "Initiate Halt...");
				isTask.interrupt();
			}
		}

		@Override
		protected void onRelease() {
			// Only the trace stream is released here; the task itself is stopped by halt or at the
			// end of its own run.
			References.cleanup(isTrs);
		}
		
		private void start() {
			isTask.setClosure(this);
			isTask.schedule();
		}
		
		private final class TaskFunc implements Task.TaskFunction {
			@Override
			public void run(Task task) {
				checkNotNull(task, "task");
				final String trsMethod = "run";
				try {
					// Returning here still runs the finally block, so an interrupted client
					// asserts end without asserting error.
					if(isTask.isInterrupted()) {
						return;
					}
					
					File currentFile = new File(fixOptions.getPath());
					// A missing source throws FileNotFoundException, which the first catch turns
					// into an asserted error signal.
					if(!currentFile.exists()) {
						throw new FileNotFoundException(String.format("File %s doesn't exist", fixOptions.getPath()));
					}
					File newFile = new File(fixOptions.getNewPath());
					if(newFile.exists()) {
						// An existing target either fails the rename under THROW_ERROR, or is
						// deleted under OVERWRITE before the rename is attempted.
						if(fixOptions.getFileAlreadyExistsBehavior() == FileRenameOptions.FileAlreadyExistsBehavior.THROW_ERROR) {
							throw PbException.newInstance(String.format("File %s already exists", fixOptions.getNewPath()));
						} else if(fixOptions.getFileAlreadyExistsBehavior() == FileRenameOptions.FileAlreadyExistsBehavior.OVERWRITE) {
							newFile.delete();
						}
					}
					// A failed rename asserts the error signal as well as the end signal.
					if(!currentFile.renameTo(newFile)) {
						throw PbException.newInstance(String.format("File %s could not be renamed to %s", fixOptions.getPath(), fixOptions.getNewPath()));
					}
					
				} catch(FileNotFoundException e) {
					isTrs.setNotable();
					isTrs.appendBuffer(getClass(), trsMethod, "File not found", e, false);
					extErrorSignal.setAsserted();
					return;
				} catch(SecurityException e) {
					isTrs.setNotable();
					isTrs.appendBuffer(getClass(), trsMethod, "Error renaming file", e, false);
					extErrorSignal.setAsserted();
					return;
				} catch(PbException e) {
					isTrs.setNotable();
					isTrs.appendBuffer(getClass(), trsMethod, "Error renaming file", e, false);
					extErrorSignal.setAsserted();
					return;
				} finally {
					// Runs on every path, under the monitor that isEnd also takes, and halts the
					// task so the rename is attempted only once.
					synchronized(isMonitor) {
						extEndSignal.setAsserted();
						isTask.halt();
						isTrs.append(getClass(), trsMethod, "Task halt.");
					}
				}
			}
		}
	}
}
