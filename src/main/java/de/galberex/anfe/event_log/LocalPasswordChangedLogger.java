package de.galberex.anfe.event_log;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.user_management.LocalUserPasswordUpdatedEvent;
import de.galberex.anfe.user_management.LocalUserPasswordUpdatedEventQueue;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;

/**
 * The event logger for local password changed events. It forwards them
 * to the anynodemon.
 */
public final class LocalPasswordChangedLogger extends AsyncHaltTaskTemplate
{
	/**
	 * Object sort of this event logger.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			LocalPasswordChangedLogger.class);

	/**
	 * Creates a new instance.
	 * 
	 * @param userManagement The user management to watch.
	 * @param anynodemonBackend The anynodemon backend to use for forwarding the log
	 *            information.
	 * @param anchorFactory The trace anchor factory.
	 * @return The new instance. Note: The returned instance has to be released if
	 *         it is no longer used.
	 */
	public static LocalPasswordChangedLogger newInstance(UserManagement userManagement, MonitorBackend anynodemonBackend,
			TraceAnchorFactory anchorFactory)
	{
		// The Imp constructor retains its dependencies and registers the queue, so it must succeed
		// before the wrapper is built.
		LocalPasswordChangedLogger.Imp imp = new LocalPasswordChangedLogger.Imp(userManagement, anynodemonBackend, anchorFactory);
		try
		{
			return new LocalPasswordChangedLogger(imp);
		}
		finally
		{
			// We can release in any case, since if everything went OK, the task instance
			// holds a retainer. Otherwise
			// the temporary object has to be released anyway.
			References.cleanup(imp);
		}
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param imp The implementation.
	 */
	private LocalPasswordChangedLogger(LocalPasswordChangedLogger.Imp imp)
	{
		// The task base class takes its own reference to imp; newInstance then drops the temporary
		// one.
		super(SORT, imp);
	}

	/**
	 * Implementation of a local password changed logger.
	 */
	private static final class Imp extends AsyncHaltTaskTemplate.Imp
	{
		/**
		 * The sort of this implementation.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
				LocalPasswordChangedLogger.Imp.class);

		/*********************/
		/* FIX (Private fix) */
		/*********************/

		/**
		 * Anynodemon backend for forwarding events.
		 */
		private final MonitorBackend fixAnynodemonBackend;

		/**
		 * The user management to be watched.
		 */
		private final UserManagement fixUserManagement;

		/********************/
		/* INT (Internally) */
		/********************/

		/**
		 * The local user password updated event queue.
		 */
		private LocalUserPasswordUpdatedEventQueue intLocalUserPasswordUpdatedEventQueue = LocalUserPasswordUpdatedEventQueue.newInstance();

		/**
		 * Creates a new implementation.
		 * 
		 * @param userManagement The user management to watch.
		 * @param anynodemonBackend The anynodemon backend to use for forwarding of log
		 *            information.
		 * @param anchorFactory The trace anchor factory.
		 */
		private Imp(UserManagement userManagement, MonitorBackend anynodemonBackend, TraceAnchorFactory anchorFactory)
		{
			// The base constructor runs before the argument checks, as Java requires super() to be
			// first.
			super(SORT, LocalPasswordChangedLogger.class, anchorFactory);

			// Arguments
			PbArguments.checkNotNull(userManagement, "userManagement");
			// Checked before retain so a null backend fails with a named argument instead of later
			// during logging.
			PbArguments.checkNotNull(anynodemonBackend, "anynodemonBackend");

			// FIX the initialized objects to the instance.
			this.fixUserManagement = References.retain(userManagement);
			// Both references are released in onReleaseImpl; the field order here has no effect on
			// that.
			this.fixAnynodemonBackend = References.retain(anynodemonBackend);

			// Add event queue (requires release preparation to be removed again).
			fixUserManagement.superUser().addLocalPasswordUpdatedEventQueue(intLocalUserPasswordUpdatedEventQueue);
			// Also attached to every custom user; the removal in release preparation has to mirror
			// both registrations.
			fixUserManagement.customUsers().addLocalPasswordUpdatedEventQueueToAllUser(intLocalUserPasswordUpdatedEventQueue);
		}

		/**
		 * Prepares the local user password updated event queue for the first call to
		 * {@link #runImpl()}.
		 */
		@Override
		protected void startImpl()
		{
			// Register the task's alertable so that the task runs once events can be polled.
			intLocalUserPasswordUpdatedEventQueue.addCanPollAlertable(isTask.asAlertable());
		}

		/**
		 * Processes the local user password updated queue.
		 */
		@Override
		protected void runImpl()
		{
			// Drains the whole queue in one run so a single alert handles any number of pending
			// events.
			while (true)
			{
				// Each polled event is a counted reference and is released in the finally block,
				// also on break and continue.
				PbOptional<LocalUserPasswordUpdatedEvent> event = intLocalUserPasswordUpdatedEventQueue.poll();
				try
				{
					if (!event.isPresent())
					{
						// All events processed.
						break;
					}

					// Password change events carry only the originator, so the logged parameter is
					// the originator's name plus address.
					PbOptional<String> originatorUserNameParameter = EventLogUtils.buildOriginatorUserNameParameter(event.get().originator(),
							fixUserManagement);
					// Events from unsupported originators are dropped silently; the loop continues
					// with the next one.
					if (!originatorUserNameParameter.isPresent())
					{
						// unsupported originator
						continue;
					}
					String eventParam1 = originatorUserNameParameter.get();

					// log the event
					fixAnynodemonBackend.writeEventLog(
							AnynodeMonitorWriteEventLogRequestData.Builder
									.newInstance(AnmMonitorEventlogEventIdentifier.USER_PASSWORD_CHANGED)
									.setEventParam1(eventParam1)
									.build());

					// log the success
					isTrs.appendFmt(getClass(), "run",
							"Event logged. Identifier: %s, Param1: %s",
							AnmMonitorEventlogEventIdentifier.USER_PASSWORD_CHANGED, eventParam1);
				}
				finally
				{
					// Cleanup accepts the empty optional from the final poll, so the terminating
					// iteration is also covered.
					References.cleanup(event);
				}
			}

			/***************************************************************************************
			 * Set the password queue as polled. Since new entries might have been appended
			 * after all entries were polled, a new poll-alert is sent to ensure a
			 * continuation by this task.
			 **************************************************************************************/
			intLocalUserPasswordUpdatedEventQueue.addCanPollAlertable(isTask.asAlertable());

			// Halting only after the queue is drained ensures no already queued event is lost on
			// shutdown.
			if (extHalt)
			{
				// If requested, the task is halted. Otherwise the task waits for new events..
				haltTask();
			}
		}

		/**
		 * Removes the alertable from the local user password updated queue and the queue
		 * from the users.
		 */
		@Override
		protected void onReleasePreparationImpl()
		{
			// The alertable is removed first so the task is not woken while the queue is detached
			// from the users.
			intLocalUserPasswordUpdatedEventQueue.removeCanPollAlertable(isTask.asAlertable());
			fixUserManagement.superUser().removeLocalPasswordUpdatedEventQueue(intLocalUserPasswordUpdatedEventQueue);
			fixUserManagement.customUsers().removeLocalPasswordUpdatedEventQueueFromAllUser(intLocalUserPasswordUpdatedEventQueue);
			// The base class preparation runs last, after this logger's own registrations are
			// undone.
			super.onReleasePreparationImpl();
		}

		/**
		 * Releases the user management, the used backend service and the queue.
		 */
		@Override
		protected void onReleaseImpl()
		{
			// Runs after release preparation, when the queue is no longer registered with any
			// user.
			References.cleanup(fixUserManagement);
			References.cleanup(fixAnynodemonBackend);

			// The queue is released last among this class's objects because the other objects
			// referenced it until release preparation.
			References.cleanup(intLocalUserPasswordUpdatedEventQueue);

			// The base class release comes after this class's resources, mirroring construction
			// order.
			super.onReleaseImpl();
		}

	}

}
