/*
 * Wraps a download connection that is identified by an integer and gets its real
 * FileDownloadConnection later. Each public method takes the outer monitor, checks that the object
 * is not released and delegates to the private Imp. Imp runs a state machine on its own task,
 * beginning in WaitForConnectionState until transfer() supplies a connection, the expiration timer
 * runs out or halt() is called. In ActiveState a single buffer queued by send() is forwarded to
 * the connection, with file size and name passed on just before the first send, and the caller's
 * future completes when that send does. Failures pass through ErrorState, which asserts the error
 * signal, and every path ends in EndState, which releases the connection, asserts the end signal
 * and halts the task.
 */
package de.galberex.anfe.file_download;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.base.Alert;
import de.galberex.base.Alertable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.SimpleFutureResult;
import de.galberex.base.StateMachine;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

import java.util.concurrent.TimeUnit;

public final class IdBasedFileDownloadConnection extends BaseReferenceCountedObject implements BaseFileDownloadConnection
{
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, IdBasedFileDownloadConnection.class);

	/**
	 * All state lives in Imp, a reference-counted object with its own monitor; onRelease halts it
	 * and then drops this object's reference to it.
	 */
	private final Imp imp;

	public static IdBasedFileDownloadConnection newInstance(final int fileIdentifier, final IdBasedFileDownloadConnectionOptions options)
	{
		return IdBasedFileDownloadConnection.newInstance(fileIdentifier, options, PbOptional.<TraceAnchorFactory>empty());
	}

	public static IdBasedFileDownloadConnection newInstance(final int fileIdentifier, final IdBasedFileDownloadConnectionOptions options, final TraceAnchorFactory anchorFactory)
	{
		return IdBasedFileDownloadConnection.newInstance(fileIdentifier, options, PbOptional.<TraceAnchorFactory>of(anchorFactory));
	}

	public static IdBasedFileDownloadConnection newInstance(final int fileIdentifier, final IdBasedFileDownloadConnectionOptions options, final PbOptional<TraceAnchorFactory> anchorFactory)
	{
		return new IdBasedFileDownloadConnection(fileIdentifier, options, anchorFactory);
	}

	private IdBasedFileDownloadConnection(final int fileIdentifier, final IdBasedFileDownloadConnectionOptions options, final PbOptional<TraceAnchorFactory> anchorFactory)
	{
		super(SORT);
		imp = new Imp(fileIdentifier, options, anchorFactory);
		// Imp's state machine starts here in WaitForConnectionState, so the waiting period for
		// transfer() begins when this object is created.
		imp.start();
	}
	
	@Override
	public void completeAnchor(final TraceAnchorFactory anchorFactory)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.completeAnchor(anchorFactory);
		}
	}
	
	public IdBasedFileDownloadConnectionOptions getOptions()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp.getOptions();
		}
	}

	public int getFileIdentifier()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp.getFileIdentifier();
		}
	}
	
	@Override
	public PbOptional<String> getFileName()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp.getFileName();
		}
	}
	
	@Override
	public void setFileName(final PbOptional<String> fileName)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.setFileName(fileName);
		}
	}
	
	@Override
	public void setFileName(final String fileName)
	{
		setFileName(PbOptional.of(fileName));
	}

	@Override
	public PbOptional<PbLongUnsigned> getFileSize()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp.getFileSize();
		}
	}
	
	@Override
	public void setFileSize(final PbOptional<PbLongUnsigned> fileSize)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.setFileSize(fileSize);
		}
	}
	
	@Override
	public void setFileSize(final PbLongUnsigned fileSize)
	{
		setFileSize(PbOptional.of(fileSize));
	}
	
	/**
	 * The long is converted to PbLongUnsigned; like the other setters this throws
	 * IllegalStateException once the first send has passed size and name on to the connection.
	 */
	@Override
	public void setFileSize(final long fileSize)
	{
		setFileSize(PbLongUnsigned.valueOf(fileSize));
	}

	@Override
	public boolean isSendReady()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp.isSendReady();
		}
	}

	@Override
	public void sendReadyWait() throws InterruptedException
	{
		synchronized (isMonitor)
		{
			checkReleased();
		}
		
		// Only the released check runs under the monitor; the blocking wait happens outside it, so
		// other callers of this object are not held up while one thread waits.
		imp.sendReadyWait();
	}

	@Override
	public void addSendReadyAlertable(final Alertable alertable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.addSendReadyAlertable(alertable);
		}
	}

	@Override
	public void removeSendReadyAlertable(final Alertable alertable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.removeSendReadyAlertable(alertable);
		}
	}
	
	@Override
	public PbFutureResult<PbOptional<Void>, FileDownloadConnectionException> send(final PbBuffer buffer)
	{
		// At most one send may be pending: a second call before the first future ends throws
		// IllegalStateException, while a call after the connection has ended or failed returns an
		// already-failed future instead.
		PbArguments.checkNotNull(buffer, "buffer");
		
		synchronized (isMonitor)
		{
			checkReleased();
			return imp.send(buffer);
		}
	}
	
	@Override
	public PbLongUnsigned getTotalSent()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp.getTotalSent();
		}
	}

	@Override
	public boolean isEnd()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp.isEnd();
		}
	}

	@Override
	public void addEndSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.addEndSignalable(signalable);
		}
	}

	@Override
	public void removeEndSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.removeEndSignalable(signalable);
		}
	}

	@Override
	public boolean isError()
	{
		synchronized (isMonitor)
		{
			checkReleased();
			return imp.isError();
		}
	}

	@Override
	public void addErrorSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.addErrorSignalable(signalable);
		}
	}

	@Override
	public void removeErrorSignalable(final Signalable signalable)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.removeErrorSignalable(signalable);
		}
	}

	/**
	 * Hands over the real connection, which Imp retains and releases in EndState; a second call
	 * throws, and a call after the waiting period is over is ignored.
	 */
	void transfer(final FileDownloadConnection connection)
	{
		synchronized (isMonitor)
		{
			checkReleased();
			imp.transfer(connection);
		}
	}

	@Override
	protected void onRelease()
	{
		// Halting first asks the state machine to move towards EndState, which releases the
		// connection; only then is the reference to Imp dropped. halt() asserts it has not been
		// called before.
		imp.halt();
		References.cleanup(imp);
	}

	private static final class Imp extends BaseReferenceCountedObject
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

		/* imp states */

		private class WaitForConnectionState extends StateMachine.State
		{
			@Override
			public void enter()
			{
				isTrs.append(this.getClass(), "enter", "Waiting for connection...");
				// With the default options the timeout is 10, scheduled in seconds; if no
				// connection has arrived by then, execute finds the timer unscheduled and moves to
				// ErrorState.
				fixExpirationTimer.schedule(fixOptions.getExpirationTimeoutSeconds(), TimeUnit.SECONDS);
			}
			
			@Override
			public void execute()
			{
				// Checks run in the order connection, halt, expiry, so a connection that arrives
				// together with a halt still leads to ActiveState, which then ends once no send is
				// in flight. The timer is only unscheduled in leave(), so while in this state an
				// unscheduled timer means the timeout ran out.
				if (extConnection != null)
				{
					isTrs.append(this.getClass(), "execute", "Connection established.");
					
					fixStateMachine.assignState(new ActiveState(extConnection));
				}
				else if (extHalt)
				{
					isTrs.append(this.getClass(), "execute", "Waiting for connection aborted.");
					
					fixStateMachine.assignState(new EndState());
				}
				else if (!fixExpirationTimer.isScheduled())
				{
					isTrs.setNotable();
					isTrs.append(this.getClass(), "execute", "Waiting for connection expired.");
					
					fixStateMachine.assignState(new ErrorState());
				}
			}

			@Override
			public void leave()
			{
				fixExpirationTimer.unschedule();
				
				// Without a connection the next state is EndState or ErrorState, so a send queued
				// while waiting fails here instead of staying open.
				if ((extConnection == null) && (extSendResult != null))
				{
					extSendResult.setException(FileDownloadConnectionException.newInstance("Sending was aborted because it is no longer possible"));
					
					extSendBuffer = null;
					extSendResult = null;
				}
			}
		}
		
		/**
		 * Forwards at most one queued buffer at a time to the connection and watches both the send
		 * future and the connection's end.
		 */
		private class ActiveState extends StateMachine.State
		{
			private final FileDownloadConnection connection;
			private PbFutureResult<PbOptional<Void>, FileDownloadConnectionException> sendResult;
			
			public ActiveState(final FileDownloadConnection connection)
			{
				PbArguments.checkNotNull(connection, "connection");
				this.connection = connection;
			}
			
			@Override
			public void enter()
			{
				// Registering the task on the connection's end signal makes the task run when the
				// connection ends, so execute can detect the unexpected end.
				connection.addEndSignalable(isTask.asSignalable());
			}

			@Override
			public void execute()
			{
				/* start send */
				
				if ((sendResult == null) && (extSendBuffer != null))
				{
					// File size and name go to the connection once, just before the first buffer;
					// from then on setFileName and setFileSize throw through checkHeadersSent. If
					// nothing is ever sent, they are never forwarded.
					if (!intHeadersSent)
					{
						connection.setFileSize(extFileSize);
						connection.setFileName(extFileName);
						
						intHeadersSent = true;
					}
					
					isTrs.appendFmt(this.getClass(), "execute", "Sending %d bytes...", extSendBuffer.size());
					
					// The caller's buffer stays in extSendBuffer until this send ends, because its
					// size is added to extTotalSent only on success.
					sendResult = connection.send(extSendBuffer);
				}
				
				/* check send */
				
				if (sendResult != null)
				{
					if (sendResult.isEnd())
					{	
						final PbOptional<Void> result;
						
						try
						{
							// On an ended future get() either returns the result or throws the
							// send's exception; the exception fails the caller's future and moves
							// the machine to ErrorState.
							result = sendResult.get();
						}
						catch (FileDownloadConnectionException e)
						{
							isTrs.setNotable();
							isTrs.appendBuffer(this.getClass(), "execute", "Sending failed.", e, false);
							
							sendResult = null;
							
							extSendBuffer = null;
							extSendResult.setException(e);
							extSendResult = null;
							
							fixStateMachine.assignState(new ErrorState());
							
							return;
						}
						
						isTrs.append(this.getClass(), "execute", "Sending successful.");
						
						// Guards the running total against long overflow before adding; for
						// example 1000 bytes sent so far plus a 500-byte buffer gives 1500.
						PbLongs.assertAddOk(extTotalSent, "extTotalSent", extSendBuffer.size(), "extSendBuffer.size()");
						extTotalSent = extTotalSent + extSendBuffer.size();
						
						sendResult = null;
						
						extSendBuffer = null;
						extSendResult.set(result);
						extSendResult = null;
						
						// Send-ready is raised again after a successful send or in EndState; send()
						// lowered it when the buffer was accepted.
						extSendReadyAlert.set();
					}
					else
					{
						// The send is still running, so the task is registered on its end and this
						// execute runs again when it completes.
						sendResult.addEndSignalable(isTask.asSignalable());
					}
				}
				
				/* check halt & end */
				
				if (sendResult == null)
				{
					// Halt and connection end are only acted on when no send is in flight, so a
					// send already started finishes or fails before the state changes; a buffer
					// queued before the halt is still sent first.
					if (extHalt)
					{
						fixStateMachine.assignState(new EndState());
						
						return;
					}
					
					if (connection.isEnd())
					{
						isTrs.setNotable();
						isTrs.append(this.getClass(), "execute", "Unexpected end of connection.");
						
						fixStateMachine.assignState(new ErrorState());
						
						return;
					}
				}
			}
			
			@Override
			public void leave()
			{
				// Undoes both registrations, fails any caller future still open and lowers
				// send-ready; EndState raises it again.
				connection.removeEndSignalable(isTask.asSignalable());
				
				if (sendResult != null)
				{
					sendResult.removeEndSignalable(isTask.asSignalable());
					sendResult = null;
				}
				
				if (extSendResult != null)
				{
					extSendResult.setException(FileDownloadConnectionException.newInstance("Sending was aborted because it is no longer possible"));
					
					extSendBuffer = null;
					extSendResult = null;
				}
				
				extSendReadyAlert.unset();
			}
		}
		
		/**
		 * Asserts the error signal and passes straight to EndState, so after any failure both
		 * isError() and isEnd() report true.
		 */
		private class ErrorState extends StateMachine.State
		{
			@Override
			public void execute()
			{
				extErrorSignal.setAsserted();
				
				fixStateMachine.assignState(new EndState());
			}
		}
		
		/**
		 * Final state: releases the retained connection, raises send-ready, asserts the end signal
		 * and halts the task.
		 */
		private class EndState extends StateMachine.State
		{
			@Override
			public void execute()
			{
				// The connection is null when waiting ended by halt or expiry, hence the nullable
				// cleanup.
				References.cleanupNullable(extConnection);
				
				// Wakes a writer still waiting for send-ready; its next send gets a failed future.
				extSendReadyAlert.set();
				
				extEndSignal.setAsserted();
				
				isTrs.append(this.getClass(), "execute", "Task halt.");
				
				isTask.halt();
			}
		}
		
		/* imp task */
		
		private final class TaskFunc implements Task.TaskFunction
		{
			@Override
			public void run(final Task task)
			{
				// Each task run advances the state machine under Imp's monitor, the same lock the
				// public Imp methods take, so state changes do not interleave with those calls.
				synchronized (isMonitor)
				{
					checkReleased();
					fixStateMachine.proceed();
				}
			}
		}
		
		/* imp data */
		
		private final TraceStream isTrs = Trace.newStream(IdBasedFileDownloadConnection.class);
		private final Task isTask = Task.newInstance(new TaskFunc());
		
		private final int fixFileIdentifier;
		private final IdBasedFileDownloadConnectionOptions fixOptions;
		private final StateMachine fixStateMachine = StateMachine.newInstance();
		/**
		 * Created from the task and used only by WaitForConnectionState; it is released in
		 * onRelease.
		 */
		private final Timer fixExpirationTimer = isTask.newTimer();

		/**
		 * Set once size and name have been forwarded; after that both setters throw.
		 */
		private boolean intHeadersSent;
		private FileDownloadConnection extConnection = null;
		private PbOptional<String> extFileName = PbOptional.<String>empty();
		private PbOptional<PbLongUnsigned> extFileSize = PbOptional.<PbLongUnsigned>empty();
		private final Alert extSendReadyAlert = Alert.newInstance();
		/**
		 * Buffer and caller future of the single pending send; send() sets both together and they
		 * are null when no send is pending.
		 */
		private PbBuffer extSendBuffer;
		private SimpleFutureResult<PbOptional<Void>, FileDownloadConnectionException> extSendResult;
		/**
		 * Sum of the sizes of successful sends only; a failed send adds nothing.
		 */
		private long extTotalSent;
		/**
		 * Set once by halt(); the waiting and active states check it to move to EndState.
		 */
		private boolean extHalt;
		private final Signal extErrorSignal = Signal.newInstance();
		private final Signal extEndSignal = Signal.newInstance();

		/* imp methods */
		
		private Imp(final int fileIdentifier, final IdBasedFileDownloadConnectionOptions options, final PbOptional<TraceAnchorFactory> anchorFactory)
		{
			super(SORT);
			PbArguments.checkNotNull(options, "options");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			
			if (anchorFactory.isPresent())
			{
				anchorFactory.get().createAndComplete(isTrs);
			}
			
			fixFileIdentifier = fileIdentifier;
			fixOptions = options;
			
			// Send-ready starts raised, so send() may be called before a connection arrives; the
			// buffer then waits until ActiveState runs.
			extSendReadyAlert.set();
		}
		
		public void completeAnchor(final TraceAnchorFactory anchorFactory)
		{
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				anchorFactory.createAndComplete(isTrs);
			}
		}
		
		public IdBasedFileDownloadConnectionOptions getOptions()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				return fixOptions;
			}
		}

		public int getFileIdentifier()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				return fixFileIdentifier;
			}
		}
		
		public PbOptional<String> getFileName()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				return extFileName;
			}
		}
		
		/**
		 * Throws IllegalArgumentException for a name containing a double quote and
		 * IllegalStateException once headers are sent; an empty optional clears the name.
		 */
		public void setFileName(final PbOptional<String> fileName)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				checkHeadersSent();
				
				if (fileName.isPresent() && (fileName.get().contains("\"")))
				{
					throw new IllegalArgumentException("Invalid fileName: " + fileName.get());
				}
				
				extFileName = fileName;
			}
		}
		
		public PbOptional<PbLongUnsigned> getFileSize()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				return extFileSize;
			}
		}
		
		public void setFileSize(final PbOptional<PbLongUnsigned> fileSize)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				checkHeadersSent();
				
				extFileSize = fileSize;
			}
		}
		
		public boolean isSendReady()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				return extSendReadyAlert.isSet();
			}
		}
		
		public void sendReadyWait() throws InterruptedException
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
			}
			
			// The wait runs outside the monitor because the task needs that monitor to run the
			// state code that raises send-ready; waiting inside it would block that state from
			// running.
			extSendReadyAlert.waitSet();
		}
		
		public void addSendReadyAlertable(final Alertable alertable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				extSendReadyAlert.addAlertable(alertable);
			}
		}
		
		public void removeSendReadyAlertable(final Alertable alertable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				extSendReadyAlert.removeAlertable(alertable);
			}
		}
		
		public PbFutureResult<PbOptional<Void>, FileDownloadConnectionException> send(final PbBuffer buffer)
		{
			PbArguments.checkNotNull(buffer, "buffer");
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				// Outside the two live states the call fails through an already-ended future; the
				// raw cast only adapts ConstFutureResult's type to the return type.
				if (!fixStateMachine.isIn(WaitForConnectionState.class, ActiveState.class))
				{
					return (PbFutureResult<PbOptional<Void>, FileDownloadConnectionException>) (PbFutureResult) ConstFutureResult.newInstance(FileDownloadConnectionException.newInstance(String.format("Sending is no longer possible. State: %s", fixStateMachine.getStateTrsName())));
				}
				
				if (extSendBuffer != null)
				{
					throw new IllegalStateException("Send pending.");
				}
				
				PbAsserts.assertNull(extSendResult, "extSendResult");
				
				// Send-ready drops here and is raised again when this send succeeds or EndState
				// runs.
				extSendReadyAlert.unset();

				extSendBuffer = buffer;
				extSendResult = SimpleFutureResult.newInstance();
				
				// While still waiting, the task is not scheduled; the buffer is picked up once the
				// machine is in ActiveState.
				if (fixStateMachine.isIn(ActiveState.class))
				{
					isTask.schedule();
				}
				
				return extSendResult;
			}
		}
		
		public PbLongUnsigned getTotalSent()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				return PbLongUnsigned.valueOf(extTotalSent);
			}
		}
		
		public boolean isEnd()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				return extEndSignal.isAsserted();
			}
		}

		public void addEndSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				extEndSignal.addSignalable(signalable);
			}
		}

		public void removeEndSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				extEndSignal.removeSignalable(signalable);
			}
		}

		public boolean isError()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				return extErrorSignal.isAsserted();
			}
		}

		public void addErrorSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				extErrorSignal.addSignalable(signalable);
			}
		}

		public void removeErrorSignalable(final Signalable signalable)
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				extErrorSignal.removeSignalable(signalable);
			}
		}
		
		public void transfer(final FileDownloadConnection connection)
		{
			PbArguments.checkNotNull(connection, "connection");
			
			synchronized (isMonitor)
			{
				checkReleased();
				
				if (extConnection != null)
				{
					throw new IllegalStateException("You cannot set a connection more than once.");
				}
				
				// Once waiting is over no state would release a connection taken now.
				if (!fixStateMachine.isIn(WaitForConnectionState.class))
				{
					return;
				}
				
				// Retained here and released in EndState through cleanupNullable.
				extConnection = References.retain(connection);
				
				isTask.schedule();
			}
		}
		
		/**
		 * Asserts it is called only once, then schedules the task so the current state sees
		 * extHalt; in ActiveState a send already started finishes first.
		 */
		public void halt()
		{
			synchronized (isMonitor)
			{
				checkReleased();
				
				PbAsserts.assertFalse(extHalt, "extHalt");
				
				extHalt = true;
				
				isTrs.append(this.getClass(), "halt", "Initiate Halt...");
				
				isTask.schedule();
			}
		}
		
		@Override
		protected void onRelease()
		{
			// Releases the timer and trace stream; the connection itself is released by EndState,
			// not here.
			synchronized (isMonitor)
			{
				isTrs.append(this.getClass(), "onRelease", "Release");
				
				References.cleanup(fixExpirationTimer);
				
				References.cleanup(isTrs);
			}
		}

		/**
		 * Sets the task's closure to this Imp and enters WaitForConnectionState; the outer
		 * constructor calls it once, after Imp is built.
		 */
		private void start()
		{
			isTask.setClosure(this);
			
			fixStateMachine.start(new WaitForConnectionState());
		}
		
		private void checkHeadersSent()
		{
			if (intHeadersSent)
			{
				throw new IllegalStateException("Headers already sent.");
			}
		}
	}
}
