/*
 * Reference-counted handle to one named resource on the xzwo server, a file or a directory, which
 * can delete that resource in the background once the handle is released. The public class only
 * guards each call with its monitor and forwards it to an inner Imp, which owns a trace stream, a
 * task and a state machine, and is started as soon as it is created. On release the outer object
 * calls halt on Imp, which schedules the task. The task advances the state machine. Its idle state
 * either ends at once or, when delete-on-release is set and a session is available, moves to a
 * file or directory delete state. That state waits for the asynchronous result and then ends,
 * halting the task.
 */
package de.galberex.anfe.resource_handle;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

/**
 * The outer object holds the only reference to its Imp, and it keeps the monitor and release
 * checks at this level, so a released handle rejects every access before Imp is reached.
 */
public final class ResourcePath
	extends BaseReferenceCountedObject
{

// SORT

	public static final ReferenceCountedObjectSort SORT
		= ReferenceCountedObjectSort.<ResourcePath>newInstance( AnynodefeModule.INSTANCE, ResourcePath.class );

// CREATION

	public static ResourcePath newInstance(XzwoSystemSessionEstablisher sessionEstablisher, ResName name, boolean directory) {
		// With no anchor factory, the trace stream starts without an anchor; completeAnchor can
		// attach one later.
		return newInstance( sessionEstablisher, name, directory, PbOptional.<TraceAnchorFactory>empty() );
	}

	public static ResourcePath newInstance(XzwoSystemSessionEstablisher sessionEstablisher,
	                                       ResName name, boolean directory, TraceAnchorFactory anchorFactory)
	{
		return newInstance( sessionEstablisher, name, directory, PbOptional.of(anchorFactory) );
	}

	public static ResourcePath newInstance(XzwoSystemSessionEstablisher sessionEstablisher,
	                                       ResName name, boolean directory, PbOptional<TraceAnchorFactory> anchorFactory) {
		// The returned object already has a running state machine, because Imp.newInstance starts
		// it before returning.
		return new ResourcePath( sessionEstablisher, name, directory, anchorFactory );
	}

// MEMBERS

	private final Imp imp;

// CONSTRUCTION

	private ResourcePath(XzwoSystemSessionEstablisher sessionEstablisher,
	                     ResName name, boolean directory, PbOptional<TraceAnchorFactory> anchorFactory)
	{
		super( SORT );
		// Imp retains the session establisher itself, so the caller keeps ownership of the
		// reference it passed in.
		this.imp = Imp.newInstance( sessionEstablisher, name, directory, anchorFactory );
	}

// ACCESS

	public void completeAnchor(TraceAnchorFactory anchorFactory) {
		// Each accessor checks this object for release under its monitor, and Imp then repeats the
		// check under its own monitor.
		synchronized ( this.isMonitor ) {
			checkReleased();
			this.imp.completeAnchor( anchorFactory );
		}
	}

	public ResName getName() {
		synchronized ( this.isMonitor ) {
			checkReleased();
			return this.imp.getName();
		}
	}

	public boolean isDirectory() {
		synchronized ( this.isMonitor ) {
			checkReleased();
			return this.imp.isDirectory();
		}
	}

	public boolean isDeleteOnRelease() {
		synchronized ( this.isMonitor ) {
			checkReleased();
			return this.imp.isDeleteOnRelease();
		}
	}

	public void setDeleteOnRelease(boolean deleteOnRelease) {
		synchronized ( this.isMonitor ) {
			checkReleased();
			// The flag only has an effect when halt later lets the idle state read it, so it must
			// be set before the last reference is released.
			this.imp.setDeleteOnRelease( deleteOnRelease );
		}
	}

// RELEASE

	@Override
	protected void onRelease() {
		// halt must come first: Imp.halt calls checkReleased on imp, which would fail if the
		// cleanup below had dropped its last reference. It also sets extHalt, which the idle state
		// needs before it will act.
		this.imp.halt();
		References.cleanup( this.imp );
	}

// IMPLEMENTATION

	private static final class Imp
		extends BaseReferenceCountedObject
	{

	// SORT

		public static final ReferenceCountedObjectSort SORT
			= ReferenceCountedObjectSort.<Imp>newInstance( AnynodefeModule.INSTANCE, Imp.class );

	// CREATION

		public static Imp newInstance(XzwoSystemSessionEstablisher sessionEstablisher,
		                              ResName name, boolean directory, PbOptional<TraceAnchorFactory> anchorFactory)
		{
			Imp instance = new Imp( sessionEstablisher, name, directory, anchorFactory );
			// Starting after the constructor has returned means the task closure and the idle
			// state only ever see a fully built Imp.
			instance.start();

			return instance;
		}

	// MEMBERS

		/**
		 * TraceStream for the implementation.
		 */
		private final TraceStream isTrs;

		/**
		 * Task for the state machine {@link #fixStateMachine}.
		 */
		private final Task isTask;

		/**
		 * Fix. Establisher for XzwoServerSessions, grants access to a session on the xzwo server.
		 */
		private final XzwoSystemSessionEstablisher fixSessionEstablisher;

		/**
		 * Fix. Path on the xzwo server.
		 */
		private final ResName fixName;

		/**
		 * Fix. Whether the path points to a directory.
		 */
		private final boolean fixDirectory;

		/**
		 * Fix. State machine for the background job.
		 */
		private final StateMachine fixStateMachine;

		/**
		 * Ext. Whether the resource should be deleted on release.
		 */
		private boolean extDeleteOnRelease;

		/**
		 * Ext. Whether halting of the implementation object was initiated.
		 */
		private boolean extHalt;

	// CONSTRUCTION

		private Imp(XzwoSystemSessionEstablisher sessionEstablisher,
		            ResName name, boolean directory, PbOptional<TraceAnchorFactory> anchorFactory)
		{
			super( SORT );

			// Only the references are checked for null; directory is a primitive and any value is
			// accepted.
			PbArguments.checkNotNull( sessionEstablisher, "sessionEstablisher" );
			PbArguments.checkNotNull( name, "name" );
			PbArguments.checkNotNull( anchorFactory, "anchorFactory" );

		// Stream.

			// Create stream.
			this.isTrs = Trace.newStream( ResourcePath.class );

			// Handle trace creation.
			if ( anchorFactory.isPresent() ) {
				// A present factory anchors the stream now; otherwise it stays unanchored until
				// completeAnchor is called.
				anchorFactory.get().createAndComplete( this.isTrs );
			}

		// Task.

			// Create task.
			this.isTask = Task.newInstance( new TaskFunc() );

		// Xzwo server access session.

			// Retain reference.
			this.fixSessionEstablisher = References.retain( sessionEstablisher );

			// Complete the establisher's trace anchor.
			this.fixSessionEstablisher.completeAnchor( this.isTrs.parentAnchorFactory() );

		// Fix.

			this.fixName = name;
			this.fixDirectory = directory;
			// The machine is only created here; start() gives it its first state, IdleState.
			this.fixStateMachine = StateMachine.newInstance();

		// Ext.

			this.isTrs.setProperty( "deleteOnRelease", this.extDeleteOnRelease );
		}

	// ACCESS

		public void completeAnchor(TraceAnchorFactory anchorFactory) {
			// The argument is checked before the lock is taken, so a null factory fails even on a
			// released object.
			PbArguments.checkNotNull( anchorFactory, "anchorFactory" );

			synchronized ( this.isMonitor ) {
				checkReleased();
				// Each call anchors the same stream to one more factory; earlier anchors are kept.
				anchorFactory.createAndComplete( this.isTrs );
			}
		}

		/**
		 * Returns the resource name associated with the resource handle.
		 */
		public ResName getName() {
			synchronized ( this.isMonitor ) {
				checkReleased();
				return this.fixName;
			}
		}

		public boolean isDirectory() {
			synchronized ( this.isMonitor ) {
				checkReleased();
				return this.fixDirectory;
			}
		}

		public boolean isDeleteOnRelease() {
			synchronized ( this.isMonitor ) {
				checkReleased();
				return this.extDeleteOnRelease;
			}
		}

		public void setDeleteOnRelease(boolean deleteOnRelease) {
			synchronized ( this.isMonitor ) {
				checkReleased();

				// The early return skips rewriting the trace property when the value does not
				// change, for example setting false on a fresh object, which already holds false.
				if ( this.extDeleteOnRelease == deleteOnRelease ) {
					return;
				}

				this.extDeleteOnRelease = deleteOnRelease;
				// The trace property mirrors the flag, starting from the false value the
				// constructor recorded.
				this.isTrs.setProperty( "deleteOnRelease", this.extDeleteOnRelease );
			}
		}

		public void halt() {
			synchronized ( this.isMonitor ) {
				checkReleased();

				// halt may run only once; a second call fails this assertion.
				PbAsserts.assertFalse( this.extHalt, "extHalt" );
				this.extHalt = true;

				this.isTrs.append( getClass(), "halt", "Initiate Halt..." );
				// The scheduled run calls TaskFunc, which advances the state machine. IdleState
				// now sees extHalt set and picks the next state.
				this.isTask.schedule();
			}
		}

	// RELEASE

		@Override
		protected void onRelease() {
			synchronized ( this.isMonitor ) {

			// Tracing.

				this.isTrs.append( getClass(), "onRelease", "Release" );

			// Release.

				References.cleanup( this.fixSessionEstablisher );
				// The stream is released after the message above has been appended to it.
				References.cleanup( this.isTrs );
			}
		}

	// PROCESSING

		private void start() {
			this.isTask.setClosure( this );
			// IdleState does nothing while extHalt is false, so the machine stays idle until halt
			// schedules the task.
			this.fixStateMachine.start( new IdleState() );
		}

	// TASK

		/**
		 * Task function run by the task.
		 */
		private final class TaskFunc
			implements Task.TaskFunction
		{

		// PROCESSING

			@Override
			public void run(Task task) {
				// State methods run under Imp's monitor, so setDeleteOnRelease cannot change the
				// flag while IdleState is reading it.
				synchronized ( Imp.this.isMonitor ) {
					checkReleased();
					Imp.this.fixStateMachine.proceed();
				}
			}

		}

	// STATES

		private class IdleState
			extends StateMachine.State
		{

		// PROCESSING

			@Override
			public void execute() {
				// Cases: not halted does nothing; halted without delete goes to EndState; no
				// session goes to EndState after a trace; otherwise fixDirectory picks the
				// directory or the file delete state.
				if ( Imp.this.extHalt ) {
					// Skip if resource should not be deleted.
					if ( !Imp.this.extDeleteOnRelease ) {
						Imp.this.fixStateMachine.assignState( new EndState() );
						return;
					}

					// Request session.
					PbOptional<XzwoSystemSession> session = Imp.this.fixSessionEstablisher.getSession();
					// The finally clause drops this method's session reference on every branch.
					// The delete states retain their own reference in their constructors, so the
					// session stays usable after this cleanup.
					try {
						if ( !session.isPresent() ) {
							Imp.this.isTrs.append( getClass(), "execute", "Could not delete resource because there is no session." );
							Imp.this.fixStateMachine.assignState( new EndState() );
							return;
						}

						// Select delete state based on type.
						if ( Imp.this.fixDirectory ) {
							Imp.this.fixStateMachine.assignState( new DeleteDirectoryState( session.get() ) );
						}
						else {
							Imp.this.fixStateMachine.assignState( new DeleteFileState( session.get() ) );
						}
					}
					finally {
						References.cleanup( session );
					}
				}
			}

		}

		/**
		 * Deletes a file asynchronously. enter starts the request, and execute runs on each task
		 * run until the result has ended, then moves to EndState.
		 */
		private class DeleteFileState
			extends StateMachine.State
		{

		// MEMBERS

			/**
			 * Xzwo server session to be used.
			 */
			private final XzwoSystemSession session;

			/**
			 * Future for the delete operation.
			 */
			private PbFutureResult<Boolean, PbException> result;

		// CONSTRUCTION

			private DeleteFileState(XzwoSystemSession session) {
				PbArguments.checkNotNull( session, "session" );
				// This reference is released in leave.
				this.session = References.retain( session );
			}

		// PROCESSING

			@Override
			public void enter() {
				// Start delete operation.
				Imp.this.isTrs.appendFmt( getClass(), "enter", "Deleting file \"%s\"...", Imp.this.fixName );
				// From here on, result is non-null for the rest of this state.
				this.result = this.session.res().fileDelete( Imp.this.fixName );
			}

			@Override
			public void execute() {
				// Check result.
				if ( !this.result.isEnd() ) {
					// Wait for result.
					this.result.addEndSignalable( Imp.this.isTask.asSignalable() );
					// Returning keeps this state active. The registered signalable wakes the task
					// when the future ends, and that run calls execute again.
					return;
				}

				// Check result.
				boolean successful;
				try {
					successful = this.result.get();
				}
				catch ( PbException e ) {
					// A failed future is traced as notable and the machine ends; no retry is made.
					Imp.this.isTrs.setNotable();
					Imp.this.isTrs.appendBuffer( getClass(), "execute", "Deleting file failed.", e, false );
					Imp.this.fixStateMachine.assignState( new EndState() );
					return;
				}

				// Trace result.
				if ( successful ) {
					Imp.this.isTrs.append( getClass(), "execute", "Deleting file successful." );
				}
				else {
					Imp.this.isTrs.setNotable();
					// A false result is also traced as notable, but like success it still leads to
					// EndState.
					Imp.this.isTrs.append( getClass(), "execute", "Deleting file failed. Successful: " + successful );
				}

				Imp.this.fixStateMachine.assignState( new EndState() );
			}

			@Override
			public void leave() {
				// Handle dangling operation result.
				if ( this.result != null ) {
					Imp.this.isTrs.append( getClass(), "leave", "Deleting file result ignored." );
				}
				// The session reference taken in the constructor is released on every exit from
				// this state.
				References.cleanup( this.session );
			}

		}

		/**
		 * Works like DeleteFileState, but the request is fileDeleteDirectory on the same name.
		 */
		private class DeleteDirectoryState
			extends StateMachine.State
		{

		// MEMBERS

			/**
			 * Xzwo server session to be used.
			 */
			private final XzwoSystemSession session;

			/**
			 * Future for the delete operation.
			 */
			private PbFutureResult<Boolean, PbException> result;

		// CONSTRUCTION

			private DeleteDirectoryState(XzwoSystemSession session) {
				PbArguments.checkNotNull( session, "session" );
				this.session = References.retain( session );
			}

		// PROCESSING

			@Override
			public void enter() {
				// Start delete operation.
				Imp.this.isTrs.appendFmt( getClass(), "enter", "Deleting directory \"%s\"...", Imp.this.fixName );
				this.result = this.session.res().fileDeleteDirectory( Imp.this.fixName, true );
			}

			@Override
			public void execute() {
				// Check result.
				if ( !this.result.isEnd() ) {
					// Wait for result.
					this.result.addEndSignalable( Imp.this.isTask.asSignalable() );
					// As with files, returning waits for the future's end signal to rerun the
					// task.
					return;
				}

				// Check result.
				boolean successful;
				try {
					successful = this.result.get();
				}
				catch ( PbException e ) {
					Imp.this.isTrs.setNotable();
					// A thrown exception ends the machine without retrying.
					Imp.this.isTrs.appendBuffer( getClass(), "execute", "Deleting directory failed.", e, false );
					Imp.this.fixStateMachine.assignState( new EndState() );
					return;
				}

				// Trace result.
				if ( successful ) {
					Imp.this.isTrs.append( getClass(), "execute", "Deleting directory successful." );
				}
				else {
					Imp.this.isTrs.setNotable();
					Imp.this.isTrs.append( getClass(), "execute", "Deleting directory failed. Successful: " + successful );
				}

				// Success and a false result both end here.
				Imp.this.fixStateMachine.assignState( new EndState() );
			}

			@Override
			public void leave() {
				// Handle dangling operation result.
				if ( this.result != null ) {
					Imp.this.isTrs.append( getClass(), "leave", "Deleting directory result ignored." );
				}
				// Releases the session reference this state retained in its constructor.
				References.cleanup( this.session );
			}

		}

		/**
		 * Terminal state: halting the task stops further runs, so the machine does not advance
		 * again.
		 */
		private class EndState
			extends StateMachine.State
		{

		// PROCESSING

			@Override
			public void execute() {
				Imp.this.isTrs.append( getClass(), "execute", "Task halt." );
				Imp.this.isTask.halt();
			}

		}

	}

}
