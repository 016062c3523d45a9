/*
 * Buffers incoming PbBuffers in a bounded queue and copies them into a new resource file through a
 * JNA byte sink, using a separately scheduled task. The public client is a reference-counted
 * facade: each of its methods takes the monitor, checks that it has not been released and
 * delegates to the nested Imp. Imp holds the queue, the writing-possible and writing-finished
 * alerts and the error and end signals. Callers enqueue with write while writing is possible; the
 * task drains the queue, sets writing-finished when idle and asserts error or end when it stops.
 * Releasing the client halts Imp, which flags the halt and interrupts the task.
 */
package de.galberex.anfe.frontend.Resource;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteClient;
import de.galberex.anfe.file_stream.ResourceFileStreamWriteException;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.base.Barrier;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ConstReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.TaskPriority;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo_jna.pb.io.JnaPbByteSink;
import de.galberex.xzwo_jna.res.JnaResFile;
import de.galberex.xzwo_jna.res.JnaResName;

import java.util.LinkedList;

public final class ResourceFileStreamWriteJnaClient extends BaseReferenceCountedObject
	implements ResourceFileStreamWriteClient
{
	// SORT ==========
	
	public static final ReferenceCountedObjectSort
	SORT = ReferenceCountedObjectSort.newInstance(
		AnynodefeModule.INSTANCE, ResourceFileStreamWriteJnaClient.class);
	
	// CONSTRUCTOR ==========
	
	/**
	 * Diese Funktion erzeugt ein neues Writer-Objekt.
	 *
	 * @param options is the options for creating the client.
	 * @param anchorFactory creates the traces.
	 * @return the future-result with the client.
	 */
	public static ReferenceCountedFutureResult<ResourceFileStreamWriteClient, PbException>
	newInstance(ResourceFileStreamWriteJnaOptions options, TraceAnchorFactory anchorFactory)
	{
		PbArguments.checkNotNull(options, "options");
		PbArguments.checkNotNull(anchorFactory, "anchorFactory");
		
		// The local reference from construction is released in finally, both after wrapping and if
		// wrapping throws; the caller holds the client only through the returned future result.
		ResourceFileStreamWriteJnaClient client =
			new ResourceFileStreamWriteJnaClient(options, anchorFactory);
		try {
			return ConstReferenceCountedFutureResult.newInstance(client);
		} finally {
			References.cleanup(client);
		}
	}
	
	private ResourceFileStreamWriteJnaClient(
		ResourceFileStreamWriteJnaOptions options,
		TraceAnchorFactory anchorFactory)
	{
		super(SORT);
			
		// Imp.newInstance already schedules the writer task, so the file is checked and opened in
		// the background before the first write arrives.
		imp = Imp.newInstance(options, anchorFactory);
	}
	
	// ResourceFileStreamWriteClient implementation ==========
	
	@Override
	public void completeAnchor(TraceAnchorFactory anchorFactory)
	{
		// Like every method below, this takes the client's monitor and rejects calls after release
		// before delegating to Imp, which locks its own monitor in turn.
		synchronized (isMonitor) {
			checkReleased();
			imp.completeAnchor(anchorFactory);
		}
	}

	@Override
	public boolean isWritingPossible()
	{
		synchronized (isMonitor) {
			checkReleased();
			return imp.isWritingPossible();
		}
	}
	
	@Override
	public void addWritingFinishedAlertable(Alertable alertable)
	{
		synchronized (isMonitor) {
			checkReleased();
			imp.addWritingFinishedAlertable(alertable);
		}
	}
	
	@Override
	public void removeWritingFinishedAlertable(Alertable alertable)
	{
		synchronized (isMonitor) {
			checkReleased();
			imp.removeWritingFinishedAlertable(alertable);
		}
	}
	
	@Override
	public void addWritingPossibleAlertable(Alertable alertable)
	{
		synchronized (isMonitor) {
			checkReleased();
			imp.addWritingPossibleAlertable(alertable);
		}
	}
	
	@Override
	public void removeWritingPossibleAlertable(Alertable alertable)
	{
		synchronized (isMonitor) {
			checkReleased();
			imp.removeWritingPossibleAlertable(alertable);
		}
	}
	
	/**
	 * Delegates to Imp, which reports 1 regardless of queue state; write itself enforces the queue
	 * limit.
	 */
	@Override
	public int writeAvailable()
	{
		synchronized (isMonitor) {
			checkReleased();
			return imp.writeAvailable();
		}
	}
	
	@Override
	public void write(PbBuffer buffer)
		throws ResourceFileStreamWriteException
	{
		// Throws when Imp has been halted or its queue already holds the configured maximum number
		// of buffers.
		synchronized (isMonitor) {
			checkReleased();
			imp.write(buffer);
		}
	}
	
	@Override
	public boolean isWritingFinished()
	{
		synchronized (isMonitor) {
			checkReleased();
			return imp.isWritingFinished();
		}
	}
	
	@Override
	public boolean isError()
	{
		synchronized (isMonitor) {
			checkReleased();
			return imp.isError();
		}
	}
	
	@Override
	public void addErrorSignalable(Signalable signalable)
	{
		synchronized (isMonitor) {
			checkReleased();
			imp.addErrorSignalable(signalable);
		}
	}
	
	@Override
	public void removeErrorSignalable(Signalable signalable)
	{
		synchronized (isMonitor) {
			checkReleased();
			imp.removeErrorSignalable(signalable);
		}
	}
	
	@Override
	public boolean isEnd()
	{
		synchronized (isMonitor) {
			checkReleased();
			return imp.isEnd();
		}
	}
	
	@Override
	public void addEndSignalable(Signalable signalable)
	{
		synchronized (isMonitor) {
			checkReleased();
			imp.addEndSignalable(signalable);
		}
	}
	
	@Override
	public void removeEndSignalable(Signalable signalable)
	{
		synchronized (isMonitor) {
			checkReleased();
			imp.removeEndSignalable(signalable);
		}
	}
	
	// BaseReferenceCountedObject overrides ========== 
	
	@Override
	protected void onRelease()
	{
		// Halting first makes write reject further buffers and interrupts the writer task; only
		// then is this client's reference to Imp dropped.
		imp.halt();
		References.cleanup(imp);
	}
	
	// VARIABLES ==========
	
	private final Imp imp;
	
	// NESTED CLASSES ==========
	
	public static final class Imp
		extends BaseReferenceCountedObject
	{
		// SORT ==========
		
		public static final ReferenceCountedObjectSort SORT =
			ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
		
		// CONSTRUCTOR ==========
		
		public static Imp newInstance(
			ResourceFileStreamWriteJnaOptions options,
			TraceAnchorFactory anchorFactory)
		{
			Imp instance = new Imp(options, anchorFactory);
			// The task is scheduled only after the constructor has finished, so the task function
			// never sees a partly initialised Imp.
			instance.start();
			
			return instance;
		}
		
		private Imp(
			ResourceFileStreamWriteJnaOptions options,
			TraceAnchorFactory anchorFactory)
		{
			super(SORT);
			
			PbArguments.checkNotNull(options, "options");
			
			// Writing starts as possible because the queue is empty; write and the task keep this
			// alert in step with the queue size afterwards.
			extWritingPossibleAlert.set();
			// The trace stream records the stored form of the options as its configuration.
			isTrs.setConfiguration(options.store());
			anchorFactory.createAndComplete(isTrs);
			fixOptions = options;
		}
		
		// EXISTENCE methods ==========
		
		public void completeAnchor(TraceAnchorFactory anchorFactory)
		{
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			
			synchronized (isMonitor) {
				checkReleased();
				
				anchorFactory.createAndComplete(isTrs);
			}
		}
		
		public ResourceFileStreamWriteJnaOptions getOptions()
		{
			synchronized (isMonitor) {
				checkReleased();
				
				return fixOptions;
			}
		}
		
		// ResourceFileStreamWriteClient acess methods ==========
		
		public boolean isWritingPossible()
		{
			synchronized (isMonitor) {
				checkReleased();
				
				return extWritingPossibleAlert.isSet();
			}
		}
		
		public int writeAvailable()
		{
			synchronized (isMonitor) {
				checkReleased();
				
				// Always 1, independent of how many buffers are queued.
				return 1;
			}
		}
		
		public void write(PbBuffer buffer)
			throws ResourceFileStreamWriteException
		{
			synchronized (isMonitor) {
				checkReleased();
				
				// A halted stream rejects further buffers even when the queue still has room.
				if (extHalt)
					throw ResourceFileStreamWriteException.newInstance(
						"Stream is closed.");
				
				// Rejects when the queue is already full; with the default maximum of 2, a third
				// write before the task polls throws here.
				if (intAvailableBuffers.size() >= fixOptions.getMaxQueueSize().intValue())
					throw ResourceFileStreamWriteException.newInstance(
						"Writing not possible.");
				
				intAvailableBuffers.add(buffer);
				// The list is never empty right after add, so this always clears writing-finished
				// and releases a task waiting on the barrier.
				if (!intAvailableBuffers.isEmpty()) {
					extWritingFinishedAlert.unset();
					intWaitBarrier.unblock();
				}
				// Recomputes the possible alert from the new size: with maximum 2, going from 0 to
				// 1 keeps it set and going from 1 to 2 unsets it until the task polls a buffer.
				if (intAvailableBuffers.size()
					< fixOptions.getMaxQueueSize().intValue())
					extWritingPossibleAlert.set();
				else
					extWritingPossibleAlert.unset();
			}
		}
		
		public boolean isWritingFinished()
		{
			synchronized (isMonitor) {
				checkReleased();
				
				return extWritingFinishedAlert.isSet();
			}
		}
		
		public void addWritingFinishedAlertable(Alertable alertable)
		{
			synchronized (isMonitor) {
				checkReleased();
				
				extWritingFinishedAlert.addAlertable(alertable);
			}
		}
		
		public void removeWritingFinishedAlertable(Alertable alertable)
		{
			synchronized (isMonitor) {
				checkReleased();
				
				extWritingFinishedAlert.removeAlertable(alertable);
			}
		}
		
		public void addWritingPossibleAlertable(Alertable alertable)
		{
			synchronized (isMonitor) {
				checkReleased();
				
				extWritingPossibleAlert.addAlertable(alertable);
			}
		}
		
		public void removeWritingPossibleAlertable(Alertable alertable)
		{
			synchronized (isMonitor) {
				checkReleased();
				
				extWritingPossibleAlert.removeAlertable(alertable);
			}
		}
		
		public boolean isError()
		{
			synchronized (isMonitor) {
				checkReleased();
				
				return extErrorSignal.isAsserted();
			}
		}
		
		public void addErrorSignalable(Signalable signalable)
		{
			synchronized (isMonitor) {
				checkReleased();
				
				extErrorSignal.addSignalable(signalable);
			}
		}
		
		public void removeErrorSignalable(Signalable signalable)
		{
			synchronized (isMonitor) {
				checkReleased();
				
				extErrorSignal.removeSignalable(signalable);
			}
		}
		
		public boolean isEnd()
		{
			synchronized (isMonitor) {
				checkReleased();
				
				return extEndSignal.isAsserted();
			}
		}
		
		public void addEndSignalable(Signalable signalable)
		{
			synchronized (isMonitor) {
				checkReleased();
				
				extEndSignal.addSignalable(signalable);
			}
		}
		
		public void removeEndSignalable(Signalable signalable)
		{
			synchronized (isMonitor) {
				checkReleased();
				
				extEndSignal.removeSignalable(signalable);
			}
		}
		
		// other methods ==========
		
		public void halt()
		{
			synchronized (isMonitor) {
				checkReleased();
			
				isTrs.append(getClass(), "halt", "Initiate Halt...");
				// Sets the flag that write and the task loop check, then interrupts the task so a
				// wait on the barrier can end with InterruptedException.
				extHalt = true;
				
				isTask.interrupt();
			}
		}
		
		// BaseReferenceCountedObject overrides ==========
		
		@Override
		protected void onRelease()
		{
			// Only the trace stream is cleaned up here; stopping the task is left to halt.
			References.cleanup(isTrs);
		}
		
		// helpers ==========
		
		private void start()
		{
			// Binds the task to this Imp and schedules it; its run opens the file and drains the
			// queue.
			isTask.setClosure(this);
			isTask.schedule();
		}
		
		// private client fields
		
		private final TraceStream
		isTrs = Trace.newStream(ResourceFileStreamWriteJnaClient.class);
		
		private final Task
		isTask = Task.newExclusiveInstance(TaskPriority.HIGH, new TaskFunc());
		
		/**
		 * Starts unblocked; the task blocks it when it finds the queue empty, and write unblocks
		 * it after adding a buffer.
		 */
		private final Barrier
		intWaitBarrier = Barrier.newInstance(false);
		
		/**
		 * Set while another write fits into the queue.
		 */
		private final Alert
		extWritingPossibleAlert = Alert.newInstance();
		
		/**
		 * Set while the task has nothing queued to write, and when it has ended; each write unsets
		 * it.
		 */
		private final Alert
		extWritingFinishedAlert = Alert.newInstance();
		
		/**
		 * FIFO of buffers accepted by write and not yet polled by the task; since write checks
		 * before adding, its size never exceeds the maximum from the options.
		 */
		private final LinkedList<PbBuffer>
		intAvailableBuffers = new LinkedList<PbBuffer>();
		
		/**
		 * Asserted when the task stops on a failure: invalid name, existing file, sink not opened,
		 * sink error or failed write.
		 */
		private final Signal
		extErrorSignal = Signal.newInstance();
		
		/**
		 * Asserted by the task's final cleanup, however the run ends.
		 */
		private final Signal
		extEndSignal = Signal.newInstance();
		
		private final ResourceFileStreamWriteJnaOptions
		fixOptions;
		
		// private client variables
		private boolean
		extHalt;
		
		// task function ==========
		
		private final class TaskFunc
			implements Task.TaskFunction
		{
			@Override
			public void run(Task task)
			{
				String trsMethod = "run";
				
				PbArguments.checkNotNull(task, "task");
				
				try {
					// The resource name is parsed again from its encoded form into the JNA name
					// type; if that fails, the task ends with the error signal.
					PbOptional<JnaResName> fileName = JnaResName.tryCreate(fixOptions.getResName().encode());

					try {

						if (!fileName.isPresent()) {

							synchronized (isMonitor) {
								isTrs.setNotable();
								isTrs.appendFmt(getClass(), trsMethod,
												"invalid filename: %s", fixOptions.getResName().encode());
								extErrorSignal.setAsserted();
								return;
							}
						}

						// The task only creates a new file; an existing one counts as an error and
						// is not opened.
						if (JnaResFile.fileExists(fileName.get())) {
							synchronized (isMonitor) {
								isTrs.setNotable();
								isTrs.appendFmt(getClass(), trsMethod,
										"file %s already exists", fixOptions.getResName().encode());
								extErrorSignal.setAsserted();
								return;
							}
						}

						// If no sink can be opened, the block below is skipped and the code after
						// it reports the failure; with an open sink the loop leaves only by
						// return, so that report is not reached.
						PbOptional<JnaPbByteSink> optByteStream = JnaResFile.openByteSink(fileName.get());

						if (optByteStream.isPresent()) {

							JnaPbByteSink byteStream = optByteStream.get();

							try {

								while (true) {

									// A sink error found before the next buffer is taken stops the
									// task with the error signal.
									if (byteStream.isByteSinkError()) {

										synchronized (isMonitor) {
											isTrs.setNotable();
											isTrs.append(getClass(), trsMethod, "error writing file.");

											extErrorSignal.setAsserted();
											return;
										}
									}


									synchronized (isMonitor) {
										// With nothing to write and no halt pending, this
										// announces writing finished and blocks the barrier so
										// that the pass below waits. Checking and blocking under
										// the monitor keeps a concurrent write from unblocking
										// before the block.
										if (intAvailableBuffers.isEmpty() && !extHalt) {
											extWritingFinishedAlert.set();
											intWaitBarrier.block();
										}
									}

									try {
										// Returns at once when the barrier is unblocked; otherwise
										// waits until write unblocks it.
										intWaitBarrier.pass();
									}
									catch (InterruptedException e) {
										// An interrupt after halt is the expected exit and is not
										// traced as notable; the thread's interrupt status is
										// restored before returning.
										if (!extHalt) {
											isTrs.setNotable();
											isTrs.append(getClass(), trsMethod, "Unexpected shutdown");
										}
										Thread.currentThread().interrupt();
										return;
									}

									byte[] buffer = null;
									boolean closeStream = false;

									synchronized (isMonitor) {

										if (!intAvailableBuffers.isEmpty()) {
											// Takes one buffer per pass; dropping below the
											// maximum re-enables writing, e.g. polling from a full
											// queue of 2 leaves 1 and sets the possible alert.
											buffer = intAvailableBuffers.poll().toByteArray();

											if (intAvailableBuffers.size()
													< fixOptions.getMaxQueueSize().intValue())
												extWritingPossibleAlert.set();
										}

										// Snapshots the halt flag under the same lock as the poll,
										// for the exit checks below.
										if (extHalt)
											closeStream = true;
									}

									// Nothing was taken: exit if halting and the queue is still
									// empty, otherwise loop back and wait again.
									if (buffer == null) {
										if (closeStream)
											// if no more buffers & halt sent => stop
											synchronized (isMonitor) {
												if (intAvailableBuffers.isEmpty())
													return;
											}
										continue;
									}

									// The write happens outside the monitor, so write can queue
									// further buffers meanwhile.
									boolean success = byteStream.writeBytes(buffer, buffer.length);

									synchronized (isMonitor) {
										if (!success) {
											isTrs.setNotable();
											isTrs.append(getClass(), trsMethod, "Error writing to file.");
											extErrorSignal.setAsserted();
											return;
										}

										isTrs.append(getClass(), trsMethod,
												String.format("%d bytes written", buffer.length));

									}

									// After a halt the task exits once the buffer just written was
									// the last one; otherwise it keeps draining queued buffers.
									if (closeStream)
										// if no more buffers & halt sent => stop
										synchronized (isMonitor) {
											if (intAvailableBuffers.isEmpty())
												return;
										}

								} // while true

							}
							finally {
								// The byte sink is released on every exit from the loop.
								References.cleanup(byteStream);
							}
						}

						synchronized (isMonitor) {
							isTrs.setNotable();
							isTrs.appendFmt(getClass(), trsMethod, "Unable to open bytesink.");
							extErrorSignal.setAsserted();
						}
					}
					finally {
						// The JNA name is released only when one was created.
						if (fileName.isPresent())
							References.cleanup(fileName.get());
					}
				}
				finally {
					// Runs on every exit: marks writing finished and end for listeners, then halts
					// the task.
					synchronized (isMonitor) {
						extWritingFinishedAlert.set();
						extEndSignal.setAsserted();
						
						isTask.halt();
						isTrs.append(getClass(), trsMethod, "Task halt.");
					}
				}
			}
		}
	}
}
