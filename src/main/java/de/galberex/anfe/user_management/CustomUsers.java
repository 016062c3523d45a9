/*
 * Keeps the set of custom users keyed by CustomUserId and tells listeners when it changes.
 * CustomUsers is a reference-counted facade: each public method takes the monitor, checks that the
 * object is not released and forwards to the inner Imp. Imp holds the user map, the policy, role
 * and authority services handed to each new CustomUser, and the listener sets. Listeners hear of
 * changes three ways: a one-shot Signal that is asserted and then replaced, events offered to
 * registered queues, and an internal Alert whose handling in the task's run step asserts the
 * options-updated Signal. Password-update queues registered for all users are attached to each
 * present user and to each user added later, and detached from each user removed.
 */
package de.galberex.anfe.user_management;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.login_policy.LoginPolicyService;
import de.galberex.anfe.password_policy.PasswordPoliciesService;
import de.galberex.anfe.user_management.ldap.LdapAuthoritysService;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;
import de.galberex.originator.SystemOriginator;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.Iterator;

/**
 * Thread safe.
 */
public final class CustomUsers extends SyncHaltTaskTemplate {
	/**
	 * The finally drops the reference this method got from creating the Imp, whether or not the
	 * wrapper's constructor throws, so any reference the wrapper keeps is one taken by the
	 * superclass constructor.
	 */
	public static CustomUsers newInstance(
			PasswordPoliciesService passwordPolicies,
			LoginPolicyService loginPolicyService,
			Roles roles,
			LdapAuthoritysService ldapAuthoritysService,
			CustomUserTable options,
			TraceAnchorFactory anchorFactory) {
		CustomUsers.Imp imp = new CustomUsers.Imp(
				passwordPolicies,
				loginPolicyService,
				roles,
				ldapAuthoritysService,
				options,
				anchorFactory);
		try {
			return new CustomUsers(imp);
		} finally {
			References.cleanup(imp);
		}
	}
	
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
			AnynodefeModule.INSTANCE, CustomUsers.class);
	
	private CustomUsers(CustomUsers.Imp imp) {
		super(SORT, imp);
	}
	
	/**
	 * Returns a table built fresh on each call from the users' current options, not a stored
	 * table.
	 */
	public CustomUserTable getOptions() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().getOptions();
		}
	}
	
	/**
	 * Changes made through this overload carry the system originator rather than one from the
	 * caller.
	 */
	public void setOptions(CustomUserTable options) {
		setOptions(options, SystemOriginator.instance());
	}
	
	public void setOptions(CustomUserTable options, Originator originator) {
		synchronized (isMonitor) {
			checkReleased();
			imp().setOptions(options, originator);
		}
	}
	
	public void addOptionsUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addOptionsUpdatedSignalable(signalable);
		}
	}
	
	public void removeOptionsUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeOptionsUpdatedSignalable(signalable);
		}
	}
	
	public ReferenceCountedObjectMap<CustomUserId, CustomUser> toMap() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().toMap();
		}
	}
	
	public int size() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().size();
		}
	}
	
	public boolean contains(CustomUserId id) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().contains(id);
		}
	}
	
	public PbOptional<CustomUser> get(CustomUserId id) {
		synchronized (isMonitor) {
			checkReleased();
			return imp().get(id);
		}
	}
	
	/**
	 * True only when at least one enabled user has both user-interface access and read-write
	 * user-management access; a disabled user with matching permissions does not count.
	 */
	public boolean containsAnEnabledUserWithUserManagementWriteAccess() {
		synchronized (isMonitor) {
			checkReleased();
			return imp().containsAnEnabledUserWithUserManagementWriteAccess();
		}
	}
	
	/**
	 * @throws CustomUserIdConflictException
	 *             A custom user with {@code id} already exists.
	 */
	public CustomUser addAndGet(CustomUserOptions options, Originator originator) throws CustomUserIdConflictException {
		synchronized (isMonitor) {
			checkReleased();
			return imp().addAndGet(options, originator);
		}
	}
	
	/**
	 * Replaces the specified options with the given ones and uses the specified originator.
	 *
	 * @param options
	 *            The custom user which replaces the previous one.
	 * @return returns {@code true} if the options were updated, {@code false} otherwise.
	 * @throws CustomUserIdNotFoundException
	 *             A custom user with {@code id} doesn't exist.
	 */
	public boolean replace(CustomUserOptions options, Originator originator) throws CustomUserIdNotFoundException {
		synchronized (isMonitor) {
			checkReleased();
			return imp().replace(options, originator);
		}
	}
	
	/**
	 * @throws CustomUserIdNotFoundException
	 *             A custom user with {@code id} doesn't exist.
	 */
	public void remove(CustomUserId id, Originator originator) throws CustomUserIdNotFoundException {
		synchronized (isMonitor) {
			checkReleased();
			imp().remove(id, originator);
		}
	}
	
	public void addUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addUpdatedSignalable(signalable);
		}
	}
	
	public void removeUpdatedSignalable(Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeUpdatedSignalable(signalable);
		}
	}
	
	public void addUpdatedEventQueue(CustomUsersUpdatedEventQueue queue) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addUpdatedEventQueue(queue);
		}
	}
	
	public void removeUpdatedEventQueue(CustomUsersUpdatedEventQueue queue) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeUpdatedEventQueue(queue);
		}
	}
	
	public void addLocalPasswordUpdatedEventQueueToAllUser(LocalUserPasswordUpdatedEventQueue queue) {
		synchronized (isMonitor) {
			checkReleased();
			imp().addLocalPasswordUpdatedEventQueueToAllUser(queue);
		}
	}
	
	public void removeLocalPasswordUpdatedEventQueueFromAllUser(LocalUserPasswordUpdatedEventQueue queue) {
		synchronized (isMonitor) {
			checkReleased();
			imp().removeLocalPasswordUpdatedEventQueueFromAllUser(queue);
		}
	}
	
	/**
	 * The private constructor only accepts an Imp, so the object handed to the superclass is
	 * always an Imp and this cast holds.
	 */
	private Imp imp() {
		return (Imp) imp;
	}
	
	static final class Imp extends SyncHaltTaskTemplate.Imp {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
				AnynodefeModule.INSTANCE, Imp.class);
		
		/**
		 * Retained in the constructor and released in onReleaseImpl; each CustomUser created here
		 * is given these same four services.
		 */
		private final PasswordPoliciesService fixPasswordPolicies;
		private final LoginPolicyService fixLoginPolicyService;
		private final Roles fixRoles;
		private final LdapAuthoritysService fixLdapAuthoritysService;
		
		// Internal.
		private final ReferenceCountedObjectMap.Builder<CustomUserId, CustomUser> intCustomUsers;
		/**
		 * Set after an add, a remove or a table change that adds or removes users, and subscribed
		 * to the users' options changes; runImpl consumes it and turns it into an assertion of
		 * extOptionsUpdatedSignal.
		 */
		private final Alert intOptionsUpdatedAlert;
		
		// External.
		private Signal extOptionsUpdatedSignal;
		/**
		 * Neither Signal is final: each assertion is followed by a swap to a new Signal, so
		 * signalables registered before the swap stay with the old, already asserted one and must
		 * register again to hear of later changes.
		 */
		private Signal extUpdatedSignal;
		/**
		 * Receives one ADDED or REMOVED event for each user added or removed, through
		 * offerUpdatedEventToQueues.
		 */
		private final ReferenceCountedObjectSet.Builder<CustomUsersUpdatedEventQueue> extUpdatedEventQueues;
		/**
		 * Besides being attached to each present user, every queue here is attached to each user
		 * created later and detached from each user removed.
		 */
		private final ReferenceCountedObjectSet.Builder<LocalUserPasswordUpdatedEventQueue> extAllUsersLocalPasswordUpdatedEventQueues;
		
		/**
		 * The initial table is loaded at the end, after the builders exist and the services are
		 * retained, because creating users needs both.
		 */
		private Imp(PasswordPoliciesService passwordPolicies,
				LoginPolicyService loginPolicyService,
				Roles roles,
				LdapAuthoritysService ldapAuthoritysService,
				CustomUserTable options,
				TraceAnchorFactory anchorFactory) {
			super(SORT, CustomUsers.class, anchorFactory);
			
			PbArguments.checkNotNull(passwordPolicies, "passwordPolicies");
			PbArguments.checkNotNull(loginPolicyService, "loginPolicyService");
			PbArguments.checkNotNull(roles, "roles");
			PbArguments.checkNotNull(ldapAuthoritysService, "ldapAuthoritysService");
			PbArguments.checkNotNull(options, "options");
			
			intCustomUsers = ReferenceCountedObjectMap.Builder.newInstance();
			intOptionsUpdatedAlert = Alert.newInstance();
			
			extOptionsUpdatedSignal = Signal.newInstance();
			extUpdatedSignal = Signal.newInstance();
			extUpdatedEventQueues = ReferenceCountedObjectSet.Builder.newInstance();
			extAllUsersLocalPasswordUpdatedEventQueues = ReferenceCountedObjectSet.Builder.newInstance();
			
			fixPasswordPolicies = References.retain(passwordPolicies);
			fixLoginPolicyService = References.retain(loginPolicyService);
			fixRoles = References.retain(roles);
			fixLdapAuthoritysService = References.retain(ldapAuthoritysService);
			
			// No queue can be registered yet, so loading the first table offers no events and its
			// return value is not needed.
			usersFromUserTable(options, SystemOriginator.instance());
		}
		
		public CustomUserTable getOptions() {
			synchronized (isMonitor) {
				checkReleased();
				CustomUserTable.Builder optionsBuilder = CustomUserTable.Builder.newInstance();
				for (ReferenceCountedObjectMap.Entry<CustomUserId, CustomUser> entry : intCustomUsers.entrySet())
					optionsBuilder.add(entry.value().getOptions());
				return optionsBuilder.build();
			}
		}
		
		/**
		 * Only when users were added or removed does this assert the updated Signal and set the
		 * alert; a table that only changes options of existing users fires neither here.
		 */
		public void setOptions(CustomUserTable options, Originator originator) {
			synchronized (isMonitor) {
				checkReleased();
				if (usersFromUserTable(options, originator)) {
					extUpdatedSignal.setAsserted();
					extUpdatedSignal = Signal.newInstance();
					intOptionsUpdatedAlert.set();
				}
			}
		}
		
		public void addOptionsUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extOptionsUpdatedSignal.addSignalable(signalable);
			}
		}
		
		public void removeOptionsUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extOptionsUpdatedSignal.removeSignalable(signalable);
			}
		}
		
		public ReferenceCountedObjectMap<CustomUserId, CustomUser> toMap() {
			synchronized (isMonitor) {
				checkReleased();
				return intCustomUsers.build();
			}
		}
		
		public int size() {
			synchronized (isMonitor) {
				checkReleased();
				return intCustomUsers.size();
			}
		}
		
		public boolean contains(CustomUserId id) {
			synchronized (isMonitor) {
				checkReleased();
				return intCustomUsers.containsKey(id);
			}
		}
		
		public PbOptional<CustomUser> get(CustomUserId id) {
			synchronized (isMonitor) {
				checkReleased();
				return intCustomUsers.get(id);
			}
		}
		
		/**
		 * Disabled accounts are skipped first; the scan stops at the first user with both
		 * privileges, and an empty map gives false.
		 */
		public boolean containsAnEnabledUserWithUserManagementWriteAccess() {
			synchronized (isMonitor) {
				checkReleased();
				
				for (CustomUser customUser : intCustomUsers.values()) {
					if (!customUser.getOptions().getAccount().isEnabled()) {
						continue;
					}
					
					if (customUser.getPermissions().getUserInterface().equals(AccessPrivilege.ACCESS)
							&& customUser.getPermissions().getUserManagement().equals(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)) {
						return true;
					}
				}
				
				return false;
			}
		}
		
		/**
		 * @throws CustomUserIdConflictException
		 *             A custom user with {@code options.id} already exists.
		 */
		public CustomUser addAndGet(CustomUserOptions options, Originator originator)
				throws CustomUserIdConflictException {
			// Checked before the lock is taken, so null options fail without touching any state.
			PbArguments.checkNotNull(options, "options");
			
			synchronized (isMonitor) {
				checkReleased();
				// The finally releases whatever customUser holds at exit: the lookup's reference
				// when the ID already exists, or the creation reference of the new user; the
				// retain on return gives the caller its own reference.
				CustomUser customUser = intCustomUsers.get(options.getId()).orElse(null);
				try {
					if (customUser != null) {
						isTrs.setNotable();
						isTrs.appendFmt(
								getClass(),
								"addAndGet",
								"A custom user with the ID %s already exists and therefore cannot be added.",
								options.getId());
						throw CustomUserIdConflictException
								.newInstance(String.format("Custom user already exists. ID: %s", options.getId()));
					}
					customUser = CustomUser.newInstance(
							fixPasswordPolicies,
							fixLoginPolicyService,
							fixRoles,
							fixLdapAuthoritysService,
							options,
							isTrs.parentAnchorFactory());
					// put must report an insertion, which holds because the lock has been held
					// since the lookup found no entry for this ID.
					PbAsserts.assertTrue(intCustomUsers.put(options.getId(), customUser), "intCustomUsers.put(options.getId(), customUser)");
					// A new user gets every all-users password queue so that it is wired like the
					// users already present.
					for (LocalUserPasswordUpdatedEventQueue queue : extAllUsersLocalPasswordUpdatedEventQueues) {
						customUser.addLocalPasswordUpdatedEventQueue(queue);
					}
					// Queues, the Signal and the alert are notified only after the user is in the
					// map and wired to the password queues.
					offerUpdatedEventToQueues(CustomUsersUpdatedEvent.Type.ADDED, customUser, originator);
					extUpdatedSignal.setAsserted();
					extUpdatedSignal = Signal.newInstance();
					isTrs.appendFmt(getClass(), "addAndGet", "Custom user added. ID: %s", options.getId());
					intOptionsUpdatedAlert.set();
					return References.retain(customUser);
				} finally {
					References.cleanupNullable(customUser);
				}
			}
		}
		
		/**
		 * Replaces the specified options with the given ones and uses the specified originator.
		 *
		 * @param options
		 *            The custom user which replaces the previous one.
		 * @return returns {@code true} if the options were updated, {@code false} otherwise.
		 * @throws CustomUserIdNotFoundException
		 *             A custom user with {@code options.id} doesn't exist.
		 */
		public boolean replace(CustomUserOptions options, Originator originator) throws CustomUserIdNotFoundException {
			// Unlike add and remove, this method offers no event, does not assert the updated
			// Signal and does not set the alert; its result is the boolean from the user's own
			// setOptions.
			PbArguments.checkNotNull(options, "options");
			
			synchronized (isMonitor) {
				checkReleased();
				// The finally releases the lookup's reference on both the modified and unmodified
				// paths, and is skipped by cleanupNullable when the ID is unknown.
				CustomUser customUser = intCustomUsers.get(options.getId()).orElse(null);
				try {
					if (customUser == null) {
						isTrs.setNotable();
						isTrs.appendFmt(
								getClass(),
								"replace",
								"No custom user with the ID %s exists and therefore the customUser cannot be changed.",
								options.getId());
						throw CustomUserIdNotFoundException
								.newInstance(String.format("Custom user not found. ID: %s", options.getId()));
					}
					if (customUser.setOptions(options, originator)) {
						isTrs.appendFmt(getClass(), "replace", "Custom user modified. ID: %s", options.getId());
						return true;
					}
					isTrs.appendFmt(getClass(), "replace", "Custom user was not modified. ID: %s", options.getId());
					return false;
				} finally {
					References.cleanupNullable(customUser);
				}
			}
		}
		
		/**
		 * @throws CustomUserIdNotFoundException
		 *             A custom user with {@code id} doesn't exist.
		 */
		public void remove(CustomUserId id, Originator originator) throws CustomUserIdNotFoundException {
			PbArguments.checkNotNull(id, "id");
			
			synchronized (isMonitor) {
				checkReleased();
				// The entry leaves the map before any check, so when listeners are notified the
				// map no longer holds the user; when the ID is unknown nothing is removed and the
				// exception follows.
				PbOptional<CustomUser> removedCustomUser = intCustomUsers.removeAndGet(id);
				try {
					if (!removedCustomUser.isPresent()) {
						isTrs.setNotable();
						isTrs.appendFmt(
								getClass(),
								"remove",
								"No custom user with the ID %s exists and therefore the customUser cannot be deleted.",
								id);
						throw CustomUserIdNotFoundException.newInstance(String.format("CustomUser not found. ID: %s", id));
					}
					
					removedCustomUser.get().removeOptionsUpdatedSignalable(isTask.asSignalable());
					
					// Detaching the all-users queues keeps the removed user from offering further
					// password events to them.
					for (LocalUserPasswordUpdatedEventQueue queue : extAllUsersLocalPasswordUpdatedEventQueues) {
						removedCustomUser.get().removeLocalPasswordUpdatedEventQueue(queue);
					}
					
					// The event retains the user itself, so queue consumers can still read it
					// after the map's reference is released in the finally.
					offerUpdatedEventToQueues(CustomUsersUpdatedEvent.Type.REMOVED, removedCustomUser.get(), originator);
					extUpdatedSignal.setAsserted();
					extUpdatedSignal = Signal.newInstance();
					
					isTrs.appendFmt(getClass(), "remove", "Custom user was deleted. ID: %s", id);
					intOptionsUpdatedAlert.set();
				} finally {
					References.cleanup(removedCustomUser);
				}
			}
		}
		
		public void addUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extUpdatedSignal.addSignalable(signalable);
			}
		}
		
		public void removeUpdatedSignalable(Signalable signalable) {
			synchronized (isMonitor) {
				checkReleased();
				extUpdatedSignal.removeSignalable(signalable);
			}
		}
		
		public void addUpdatedEventQueue(CustomUsersUpdatedEventQueue queue) {
			synchronized (isMonitor) {
				checkReleased();
				extUpdatedEventQueues.add(queue);
			}
		}
		
		public void removeUpdatedEventQueue(CustomUsersUpdatedEventQueue queue) {
			synchronized (isMonitor) {
				checkReleased();
				extUpdatedEventQueues.remove(queue);
			}
		}
		
		/**
		 * The set entry is what makes users created later get this queue; the loop covers users
		 * already present.
		 */
		public void addLocalPasswordUpdatedEventQueueToAllUser(LocalUserPasswordUpdatedEventQueue queue) {
			synchronized (isMonitor) {
				checkReleased();
				extAllUsersLocalPasswordUpdatedEventQueues.add(queue);
				for(CustomUser user : intCustomUsers.values()){
					user.addLocalPasswordUpdatedEventQueue(queue);
				}
			}
		}
		
		/**
		 * Removing the set entry first stops users created later from getting the queue; the loop
		 * detaches it from each present user.
		 */
		public void removeLocalPasswordUpdatedEventQueueFromAllUser(LocalUserPasswordUpdatedEventQueue queue) {
			synchronized (isMonitor) {
				checkReleased();
				extAllUsersLocalPasswordUpdatedEventQueues.remove(queue);
				for(CustomUser user : intCustomUsers.values()){
					user.removeLocalPasswordUpdatedEventQueue(queue);
				}
			}
		}
		
		/**
		 * Detaches the alert from each user and the task from the alert before releasing anything,
		 * so no user change can reach the task while its references are being dropped; then
		 * releases the services, the user map and both queue sets.
		 */
		@Override
		protected void onReleaseImpl() {
			removeOptionsUpdatedAlert();
			intOptionsUpdatedAlert.removeAlertable(isTask.asAlertable());
			
			References.cleanup(fixPasswordPolicies);
			References.cleanup(fixLoginPolicyService);
			References.cleanup(fixRoles);
			References.cleanup(fixLdapAuthoritysService);
			
			References.cleanup(intCustomUsers);
			
			References.cleanup(extUpdatedEventQueues);
			References.cleanup(extAllUsersLocalPasswordUpdatedEventQueues);
		}
		
		/**
		 * Links the alert to the task so that the task is alerted when it is set, then subscribes
		 * the alert to the options changes of the users present at start.
		 */
		@Override
		protected void startImpl() {
			intOptionsUpdatedAlert.addAlertable(isTask.asAlertable());
			addOptionsUpdatedAlert();
		}
		
		/**
		 * With the alert unset this does nothing. Otherwise the alert is unset and the task's
		 * alertable and each user's subscription are added again, which also covers users added
		 * since the last run, before the options-updated Signal is asserted and replaced.
		 */
		protected void runImpl() {
			if (intOptionsUpdatedAlert.isSet()) {
				intOptionsUpdatedAlert.unset();
				intOptionsUpdatedAlert.addAlertable(isTask.asAlertable());
				addOptionsUpdatedAlert();
				extOptionsUpdatedSignal.setAsserted();
				extOptionsUpdatedSignal = Signal.newInstance();
				isTrs.append(getClass(), "run", "Options updated.");
			}
		}
		
		/**
		 * @return {@code true} if custom users were added or removed, {@code false} otherwise.
		 */
		private boolean usersFromUserTable(CustomUserTable users, Originator originator) {
			// Works in two passes. First each user whose ID is missing from the table is detached,
			// offered as REMOVED and removed through the iterator; then each table row either
			// creates and wires a new user, offered as ADDED, or passes its options to the
			// existing user. Example: map {A, B} and table {B, C} remove A, update B, add C and
			// return true; table {A, B} with new options returns false.
			PbArguments.checkNotNull(users, "users");
			
			boolean updated = false;
			
			Iterator<ReferenceCountedObjectMap.Entry<CustomUserId, CustomUser>> customUserIt = intCustomUsers.entrySet().iterator();
			while (customUserIt.hasNext()) {
				ReferenceCountedObjectMap.Entry<CustomUserId, CustomUser> entry = customUserIt.next();
				if (!users.contains(entry.getKey())) {
					try {
						entry.value().removeOptionsUpdatedSignalable(isTask.asSignalable());
						
						for (LocalUserPasswordUpdatedEventQueue queue : extAllUsersLocalPasswordUpdatedEventQueues) {
							entry.value().removeLocalPasswordUpdatedEventQueue(queue);
						}
						
						offerUpdatedEventToQueues(CustomUsersUpdatedEvent.Type.REMOVED, entry.value(), originator);
						updated = true;
					} finally {
						// Removing in the finally drops this entry even if detaching it or
						// offering its event throws.
						customUserIt.remove();
					}
				}
			}
			
			for (CustomUserOptions customUserOptions : users) {
				// The finally releases the reference this loop holds, whether it came from the
				// lookup or from creating the user.
				CustomUser customUser = intCustomUsers.get(customUserOptions.getId()).orElse(null);
				try {
					if (customUser == null) {
						customUser = CustomUser.newInstance(
								fixPasswordPolicies,
								fixLoginPolicyService,
								fixRoles,
								fixLdapAuthoritysService,
								customUserOptions,
								isTrs.parentAnchorFactory());
						// put's result is not checked, as the lookup just found no entry and
						// callers hold the monitor or run in the constructor.
						intCustomUsers.put(customUserOptions.getId(), customUser);
						for (LocalUserPasswordUpdatedEventQueue queue : extAllUsersLocalPasswordUpdatedEventQueues) {
							customUser.addLocalPasswordUpdatedEventQueue(queue);
						}
						offerUpdatedEventToQueues(CustomUsersUpdatedEvent.Type.ADDED, customUser, originator);
						updated = true;
					} else {
						// The boolean from setOptions is ignored, so a change of options alone
						// never makes this method return true.
						customUser.setOptions(customUserOptions, originator);
					}
				} finally {
					References.cleanupNullable(customUser);
				}
			}
			
			return updated;
		}
		
		/**
		 * Subscribes the alert to the options changes of each user present now; users added later
		 * are subscribed only when this runs again.
		 */
		private void addOptionsUpdatedAlert() {
			for (CustomUser customUser : intCustomUsers.values())
				customUser.addOptionsUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
		}
		
		/**
		 * Mirrors addOptionsUpdatedAlert with the same signalable, so the same users are
		 * unsubscribed.
		 */
		private void removeOptionsUpdatedAlert() {
			for (CustomUser customUser : intCustomUsers.values())
				customUser.removeOptionsUpdatedSignalable(intOptionsUpdatedAlert.asSignalable());
		}
		
		/**
		 * Skips creating the event when no queue is registered. Otherwise one event is shared by
		 * all queues, and the reference from creating it is released after every queue has been
		 * offered it.
		 */
		private void offerUpdatedEventToQueues(CustomUsersUpdatedEvent.Type type, CustomUser customUser,
				Originator originator) {
			if (extUpdatedEventQueues.isEmpty())
				return;
			CustomUsersUpdatedEvent updatedEvent = CustomUsersUpdatedEvent.newInstance(type, customUser, originator);
			try {
				for (CustomUsersUpdatedEventQueue queue : extUpdatedEventQueues) {
					queue.offer(updatedEvent);
				}
			} finally {
				References.cleanup(updatedEvent);
			}
		}
	}
}
