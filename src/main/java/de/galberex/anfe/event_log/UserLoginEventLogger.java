package de.galberex.anfe.event_log;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.anfe.user_management.login_events.LdapUserLoginInvalidPasswordEvent;
import de.galberex.anfe.user_management.login_events.LdapUserLoginNoConnectionEvent;
import de.galberex.anfe.user_management.login_events.LdapUserLoginTimeoutEvent;
import de.galberex.anfe.user_management.login_events.LdapUserLoginUnknownLdapLoginIdEvent;
import de.galberex.anfe.user_management.login_events.LdapUserLoginUnknownUserEvent;
import de.galberex.anfe.user_management.login_events.LocalUserLoginInvalidPasswordEvent;
import de.galberex.anfe.user_management.login_events.LocalUserLoginUnknownUserEvent;
import de.galberex.anfe.user_management.login_events.UserLoginBlockedEvent;
import de.galberex.anfe.user_management.login_events.UserLoginDisabledEvent;
import de.galberex.anfe.user_management.login_events.UserLoginEvent;
import de.galberex.anfe.user_management.login_events.UserLoginEventQueue;
import de.galberex.anfe.user_management.login_events.UserLoginInsufficientPermissionsEvent;
import de.galberex.anfe.user_management.login_events.UserLoginSuccessEvent;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;

/**
 * The event logger for user login events. It forwards them to the
 * anynodemon.
 */
public final class UserLoginEventLogger extends AsyncHaltTaskTemplate
{
	/**
	 * Object sort of this event logger.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
			UserLoginEventLogger.class);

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
	public static UserLoginEventLogger newInstance(UserManagement userManagement, MonitorBackend anynodemonBackend,
			TraceAnchorFactory anchorFactory)
	{
		// Construction registers the queue with three user tables; failure there leaves the Imp to
		// this finally block.
		UserLoginEventLogger.Imp imp = new UserLoginEventLogger.Imp(userManagement, anynodemonBackend, anchorFactory);
		try
		{
			// On success the task holds its own reference to imp, so releasing the local one below
			// is balanced.
			return new UserLoginEventLogger(imp);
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
	private UserLoginEventLogger(UserLoginEventLogger.Imp imp)
	{
		// Passes the object sort so reference counting can be tracked per logger type.
		super(SORT, imp);
	}

	/**
	 * Implementation of the user login event logger.
	 */
	private static final class Imp extends AsyncHaltTaskTemplate.Imp
	{
		/**
		 * The sort of this implementation.
		 */
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
				UserLoginEventLogger.Imp.class);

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
		 * The login event queue.
		 */
		private UserLoginEventQueue intLoginEventQueue = UserLoginEventQueue.newInstance();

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
			// Registers this implementation under the outer class name for tracing.
			super(SORT, UserLoginEventLogger.class, anchorFactory);

			// Arguments
			PbArguments.checkNotNull(userManagement, "userManagement");
			// Both dependencies are required; the trace anchor factory is passed to the base class
			// unchecked here.
			PbArguments.checkNotNull(anynodemonBackend, "anynodemonBackend");

			// FIX the initialized objects to the instance.
			this.fixUserManagement = References.retain(userManagement);
			// Retained because the task outlives the caller's references; released in
			// onReleaseImpl.
			this.fixAnynodemonBackend = References.retain(anynodemonBackend);

			// Add event queue (requires release preparation to be removed again).
			fixUserManagement.localUsers().addLoginEventQueue(intLoginEventQueue);
			fixUserManagement.ldapUsersTable().addLoginEventQueue(intLoginEventQueue);
			// One shared queue collects login events from local, LDAP and AAD users; each table
			// must be detached in release preparation.
			fixUserManagement.aadUsers().addLoginEventQueue(intLoginEventQueue);
		}

		/**
		 * Prepares the login event queue for the first call to
		 * {@link #runImpl()}.
		 */
		@Override
		protected void startImpl()
		{
			// Register the task's alertable so that the task runs once events can be polled.
			intLoginEventQueue.addCanPollAlertable(isTask.asAlertable());
		}

		/**
		 * Processes the login event queue.
		 */
		@Override
		protected void runImpl()
		{
			// The loop ends only on an empty poll; skipped events still release their reference in
			// finally.
			while (true)
			{
				PbOptional<UserLoginEvent> loginEvent = intLoginEventQueue.poll();
				try
				{
					if (!loginEvent.isPresent())
					{
						// All events processed.
						break;
					}

					// The address suffix is computed first so events from unsupported originators
					// are skipped before any type dispatch.
					PbOptional<String> originatorUserNameExtension = EventLogUtils.buildOriginatorUserNameExtension(loginEvent.get()
							.originator());
					if (!originatorUserNameExtension.isPresent())
					{
						// Unknown originator
						continue;
					}
					// The leading space separates the extension from the user name appended later.
					String eventParam1Extension = " " + originatorUserNameExtension.get();

					String eventParam1;
					// Empty unless the event is a blocked login with a finite end time.
					String eventParam2 = "";
					final AnmMonitorEventlogEventIdentifier identifier;

					// Order matters: the first matching type wins, so a subtype must be tested
					// before any supertype it extends.
					if (loginEvent.get() instanceof LocalUserLoginUnknownUserEvent)
					{
						LocalUserLoginUnknownUserEvent event = (LocalUserLoginUnknownUserEvent) loginEvent.get();
						identifier = AnmMonitorEventlogEventIdentifier.USER_LOGIN_UNKNOWN_USER;
						eventParam1 = event.getUsername();
					}
					else if (loginEvent.get() instanceof UserLoginDisabledEvent)
					{
						UserLoginDisabledEvent event = (UserLoginDisabledEvent) loginEvent.get();
						identifier = AnmMonitorEventlogEventIdentifier.USER_LOGIN_ADMIN_DISABLED;
						eventParam1 = event.user().getDisplayName();
					}
					else if (loginEvent.get() instanceof UserLoginBlockedEvent)
					{
						UserLoginBlockedEvent event = (UserLoginBlockedEvent) loginEvent.get();
						identifier = AnmMonitorEventlogEventIdentifier.USER_LOGIN_USER_LOCKED;
						eventParam1 = event.user().getDisplayName();
						// Compares by reference with the maximum instance; an open-ended block
						// logs an empty second parameter. Example: "UTC 2030-01-15 08:30:00".
						eventParam2 = event.getBlockedUntil() != DateTime.getMaxInstance()
								? "UTC " + event.getBlockedUntil().formatUtc("yyyy-MM-dd HH:mm:ss")
								: "";
					}
					else if (loginEvent.get() instanceof UserLoginInsufficientPermissionsEvent)
					{
						UserLoginInsufficientPermissionsEvent event = (UserLoginInsufficientPermissionsEvent) loginEvent.get();
						identifier = AnmMonitorEventlogEventIdentifier.USER_LOGIN_INSUFFICIENT_PERMISSIONS;
						eventParam1 = event.user().getDisplayName();
					}
					else if (loginEvent.get() instanceof LocalUserLoginInvalidPasswordEvent)
					{
						LocalUserLoginInvalidPasswordEvent event = (LocalUserLoginInvalidPasswordEvent) loginEvent.get();
						identifier = AnmMonitorEventlogEventIdentifier.USER_LOGIN_INVALID_PASSWORD;
						eventParam1 = event.user().getDisplayName();
					}
					else if (loginEvent.get() instanceof LdapUserLoginUnknownLdapLoginIdEvent)
					{
						LdapUserLoginUnknownLdapLoginIdEvent event = (LdapUserLoginUnknownLdapLoginIdEvent) loginEvent.get();
						identifier = AnmMonitorEventlogEventIdentifier.FRONTEND_LDAP_UNKNOWN_ID;
						PbAsserts.assertPresent(event.getLoginId(), "event.getLoginId()");
						// LDAP events are logged as login ID, a backslash and the LDAP user name;
						// the login ID is asserted present first.
						eventParam1 = event.getLoginId().get().toString() + "\\" + event.getLdapUserName().toString();
					}
					else if (loginEvent.get() instanceof LdapUserLoginInvalidPasswordEvent)
					{
						LdapUserLoginInvalidPasswordEvent event = (LdapUserLoginInvalidPasswordEvent) loginEvent.get();
						// Local and LDAP invalid password events share one identifier and differ
						// only in the name format.
						identifier = AnmMonitorEventlogEventIdentifier.USER_LOGIN_INVALID_PASSWORD;
						PbAsserts.assertPresent(event.getLoginId(), "event.getLoginId()");
						eventParam1 = event.getLoginId().get().toString() + "\\" + event.getLdapUserName().toString();
					}
					else if (loginEvent.get() instanceof LdapUserLoginUnknownUserEvent)
					{
						LdapUserLoginUnknownUserEvent event = (LdapUserLoginUnknownUserEvent) loginEvent.get();
						identifier = AnmMonitorEventlogEventIdentifier.USER_LOGIN_UNKNOWN_USER;
						PbAsserts.assertPresent(event.getLoginId(), "event.getLoginId()");
						eventParam1 = event.getLoginId().get().toString() + "\\" + event.getLdapUserName().toString();
					}
					else if (loginEvent.get() instanceof LdapUserLoginTimeoutEvent)
					{
						LdapUserLoginTimeoutEvent event = (LdapUserLoginTimeoutEvent) loginEvent.get();
						identifier = AnmMonitorEventlogEventIdentifier.FRONTEND_LDAP_TIMED_OUT;
						PbAsserts.assertPresent(event.getLoginId(), "event.getLoginId()");
						eventParam1 = event.getLoginId().get().toString() + "\\" + event.getLdapUserName().toString();
					}
					else if (loginEvent.get() instanceof LdapUserLoginNoConnectionEvent)
					{
						LdapUserLoginNoConnectionEvent event = (LdapUserLoginNoConnectionEvent) loginEvent.get();
						identifier = AnmMonitorEventlogEventIdentifier.FRONTEND_LDAP_NO_SERVICE;
						PbAsserts.assertPresent(event.getLoginId(), "event.getLoginId()");
						eventParam1 = event.getLoginId().get().toString() + "\\" + event.getLdapUserName().toString();
					}
					else if (loginEvent.get() instanceof UserLoginSuccessEvent)
					{
						UserLoginSuccessEvent event = (UserLoginSuccessEvent) loginEvent.get();
						identifier = AnmMonitorEventlogEventIdentifier.USER_LOGIN_SUCCESS;

						if (event.getLoginId().isPresent())
						{
							eventParam1 = event.user().getDisplayName() + " (" + event.getLoginId().get().toString() + "\\"
									+ event.getUsername() + ")";
						}
						else
						{
							eventParam1 = event.user().getDisplayName() + " (" + event.getUsername() + ")";
						}
					}
					else
					{
						// Unknown event
						continue;
					}
					
					eventParam1 += eventParam1Extension;

					// log the event
					fixAnynodemonBackend.writeEventLog(
							AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(identifier).setEventParam1(eventParam1)
									.setEventParam2(eventParam2).build());

					// log the success
					isTrs.appendFmt(getClass(), "run", "Event logged. Identifier: %s, Param1: %s, Param2: %s",
							identifier, eventParam1, eventParam2);
				}
				finally
				{
					// Releases the event on every path, including after a failed write to the
					// backend.
					References.cleanup(loginEvent);
				}
			}

			/***************************************************************************************
			 * Set the login event queue as polled. Since new entries might have been appended
			 * after all entries were polled, a new poll-alert is sent to ensure a
			 * continuation by this task.
			 **************************************************************************************/
			intLoginEventQueue.addCanPollAlertable(isTask.asAlertable());

			// Checked after the re-armed alert so a halt request is handled only once the queue
			// has been drained.
			if (extHalt)
			{
				// If requested, the task is halted. Otherwise the task waits for new events..
				haltTask();
			}
		}

		/**
		 * Removes the alertable from the login event queue and the queue from the
		 * user tables.
		 */
		@Override
		protected void onReleasePreparationImpl()
		{
			// Undo order mirrors startImpl and the constructor: alertable first, then the three
			// table registrations.
			intLoginEventQueue.removeCanPollAlertable(isTask.asAlertable());
			fixUserManagement.localUsers().removeLoginEventQueue(intLoginEventQueue);
			fixUserManagement.ldapUsersTable().removeLoginEventQueue(intLoginEventQueue);
			fixUserManagement.aadUsers().removeLoginEventQueue(intLoginEventQueue);

			// Called last so the base class preparation sees this logger already detached.
			super.onReleasePreparationImpl();
		}

		/**
		 * Releases the user management, the used backend service and the queue.
		 */
		@Override
		protected void onReleaseImpl()
		{
			// Released only here, after release preparation has detached the queue from the
			// tables.
			References.cleanup(fixUserManagement);
			References.cleanup(fixAnynodemonBackend);

			// The queue is released last, once no table or alertable refers to it anymore.
			References.cleanup(intLoginEventQueue);

			super.onReleaseImpl();
		}
	}
}
