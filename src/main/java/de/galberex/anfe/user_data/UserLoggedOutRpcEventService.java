package de.galberex.anfe.user_data;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.usr.UsrUser;

/**
 * De service to send user logged out event.
 *
 */
public final class UserLoggedOutRpcEventService extends BaseReferenceCountedObject
{
	/**
	 * The sort.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, UserLoggedOutRpcEventService.class);

	/**
	 * Creates an instance.
	 *
	 * @param eventTransferSession the event transfer session
	 * @param userDataUpdatedSignaler the user updated signaler
	 * @return the new service
	 */
	public static UserLoggedOutRpcEventService newInstance(RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler userDataUpdatedSignaler)
	{
		// The signaler is neither checked nor kept by the implementation; only the session and the
		// optional anchor factory are used.
		return new UserLoggedOutRpcEventService(eventTransferSession, userDataUpdatedSignaler, PbOptional.empty());
	}

	/**
	 * Creates an instance.
	 *
	 * @param eventTransferSession the event transfer session
	 * @param userDataUpdatedSignaler the user updated signaler
	 * @param anchorFactory the anchor factory
	 * @return the new service
	 */
	public static UserLoggedOutRpcEventService newInstance(RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler userDataUpdatedSignaler, TraceAnchorFactory anchorFactory)
	{
		// Wraps the factory so all creation goes through the Optional overload; a null factory is
		// rejected there by the not-null check on the Optional's content only if Optional.of
		// rejects null.
		return newInstance(eventTransferSession, userDataUpdatedSignaler, PbOptional.of(anchorFactory));
	}

	/**
	 * Creates an instance.
	 *
	 * @param eventTransferSession the event transfer session
	 * @param userDataUpdatedSignaler the user updated signaler
	 * @param anchorFactory the anchor factory
	 * @return the new service
	 */
	public static UserLoggedOutRpcEventService newInstance(RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler userDataUpdatedSignaler, PbOptional<TraceAnchorFactory> anchorFactory)
	{
		return new UserLoggedOutRpcEventService(eventTransferSession, userDataUpdatedSignaler, anchorFactory);
	}

	/**
	 * The implementation.
	 */
	private final Imp imp;

	/**
	 * Regular object constructor.
	 *
	 * @param eventTransferSession the event transfer session
	 * @param userDataUpdatedSignaler the user updated signaler
	 * @param anchorFactory the anchor factory
	 */
	private UserLoggedOutRpcEventService(RpcServerClientSession eventTransferSession,
			UserDataUpdatedSignaler userDataUpdatedSignaler, PbOptional<TraceAnchorFactory> anchorFactory)
	{
		super(SORT);

		// The implementation starts its task inside Imp.newInstance, so the service is live as
		// soon as construction returns.
		imp = Imp.newInstance(eventTransferSession, userDataUpdatedSignaler, anchorFactory);
	}

	/**
	 * @see Imp#completeAnchor(TraceAnchorFactory)
	 */
	public void completeAnchor(TraceAnchorFactory anchorFactory)
	{
		synchronized (isMonitor) {
			checkReleased();

			imp.completeAnchor(anchorFactory);
		}
	}

	@Override
	protected void onRelease()
	{
		// Halting before cleanup stops the task from running again while the implementation
		// releases its session and user references.
		imp.halt();
		References.cleanup(imp);
	}

	/**
	 * The implementation.
	 */
	private static final class Imp extends BaseReferenceCountedObject
	{
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE, Imp.class);

		/**
		 * The event name.
		 */
		private static final RpcEventName EVENT_NAME = RpcEventName.newInstance("ANYNODEFE_USER_LOGGED_OUT");

		/**
		 * Creates an instance.
		 *
		 * @param eventTransferSession the event transfer session
		 * @param userDataUpdatedSignaler the user updated signaler
		 * @param anchorFactory the anchor factory
		 * @return the new implementation
		 */
		public static Imp newInstance(RpcServerClientSession eventTransferSession,
				UserDataUpdatedSignaler userDataUpdatedSignaler, PbOptional<TraceAnchorFactory> anchorFactory)
		{
			final Imp inst = new Imp(eventTransferSession, userDataUpdatedSignaler, anchorFactory);
			// Scheduling must follow construction so the task closure sees fully assigned fields.
			inst.start();
			return inst;
		}

		/**
		 * The trace stream.
		 */
		private final TraceStream isTrs = Trace.newStream(UserLoggedOutRpcEventService.class);

		/**
		 * The task.
		 */
		private final Task isTask = Task.newInstance(new TaskFunc());

		/**
		 * The event transfer session.
		 */
		private final RpcServerClientSession fixEventTransferSession;

		/**
		 * The user;
		 */
		private PbOptional<UsrUser> intUser = PbOptional.empty();

		/**
		 * Regular object constructor.
		 *
		 * @param eventTransferSession the event transfer session
		 * @param userDataUpdatedSignaler the user updated signaler
		 * @param anchorFactory the anchor factory
		 */
		@SuppressWarnings("unused")
		private Imp(RpcServerClientSession eventTransferSession, UserDataUpdatedSignaler userDataUpdatedSignaler,
				PbOptional<TraceAnchorFactory> anchorFactory)
		{
			super(SORT);

			PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			// Anchor
			if (anchorFactory.isPresent()) {
				// The anchor is completed before the session is retained, so a failure here leaves
				// nothing retained.
				anchorFactory.get().createAndComplete(isTrs);
			}

			// Retained here and released in onRelease; the two must stay paired.
			fixEventTransferSession = References.retain(eventTransferSession);
		}

		/**
		 * Completes an anchor for the trace stream.
		 *
		 * @param anchorFactory the anchor factory
		 */
		public void completeAnchor(TraceAnchorFactory anchorFactory)
		{
			PbArguments.checkNotNull(anchorFactory, "anchorFactory");

			synchronized (isMonitor) {
				checkReleased();

				anchorFactory.createAndComplete(isTrs);
			}
		}

		/**
		 * Halts the task.
		 */
		public void halt()
		{

			synchronized (isMonitor) {
				checkReleased();

				// The task is halted under the monitor so a concurrent run, which also takes the
				// monitor, cannot observe a half-released state.
				isTask.halt();
				isTrs.append(getClass(), "halt", "Task halt.");
			}
		}

		@Override
		protected void onRelease()
		{
			synchronized (isMonitor) {
				isTrs.append(getClass(), "onRelease", "Release");

				// The signalable is removed before the session is cleaned up, since removal needs
				// a live session.
				fixEventTransferSession.removeUserUpdatedSignalable(isTask.asSignalable());
				References.cleanup(fixEventTransferSession);

				References.cleanup(intUser);

				References.cleanup(isTrs);
			}
		}

		/**
		 * Starts the instance by starting the task.
		 */
		private void start()
		{
			isTask.setClosure(this);
			isTask.schedule();
		}

		/**
		 * The task function.
		 */
		private final class TaskFunc implements Task.TaskFunction
		{
			@Override
			public void run(Task task)
			{
				synchronized (isMonitor) {
					checkReleased();

					// Registration happens on every run, not once in start; the task therefore
					// relies on adding the same signalable repeatedly being tolerated.
					fixEventTransferSession.addUserUpdatedSignalable(isTask.asSignalable());

					final PbOptional<UsrUser> newUser = fixEventTransferSession.getUser();
					final boolean loggedOut;
					try {
						// Only a transition from a present user to no user counts as a logout; the
						// first run with no user, or a switch between users, sends nothing.
						loggedOut = (intUser.isPresent() && !newUser.isPresent());
						// The previous user reference is replaced by a counted copy of the new
						// one, so the fetched value can be cleaned up in the finally block
						// regardless.
						intUser = References.copy(intUser, newUser);
					}
					finally {
						References.cleanup(newUser);
					}

					if (loggedOut) {
						// The event is sent after the state update, so a failing send still leaves
						// intUser at the new value and the logout is not reported twice.
						fixEventTransferSession.send(EVENT_NAME);
						isTrs.append(getClass(), "run", "Logged out event sent.");
					}
				}
			}
		}
	}
}
