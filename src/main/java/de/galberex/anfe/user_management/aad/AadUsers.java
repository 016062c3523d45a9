/*
 * Authenticates users who sign in through Azure AD against the custom user store, and sets their
 * AAD roles, creating a user when that is allowed. It keeps an in-memory index from user principal
 * name to custom user. The outer class takes its monitor, rejects calls once released and hands
 * each call to the inner Imp, which does the work under its own monitor. The index is rebuilt only
 * in runImpl, when the alert has been set by start, by a store update or by a single user's AAD
 * update. Each authentication outcome becomes a login event offered to every registered queue
 * before the call returns or throws.
 */
package de.galberex.anfe.user_management.aad;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_management.AuthenticationFailedDueToUserBlockedException;
import de.galberex.anfe.user_management.AuthenticationFailedDueToUserDisabledException;
import de.galberex.anfe.user_management.AuthenticationFailedDueToUserPermissionsInsufficientException;
import de.galberex.anfe.user_management.AuthenticationFailedException;
import de.galberex.anfe.user_management.CustomUser;
import de.galberex.anfe.user_management.CustomUserAccount;
import de.galberex.anfe.user_management.CustomUserId;
import de.galberex.anfe.user_management.CustomUserIdConflictException;
import de.galberex.anfe.user_management.CustomUserOptions;
import de.galberex.anfe.user_management.CustomUsers;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.Role;
import de.galberex.anfe.user_management.RoleBuiltIn;
import de.galberex.anfe.user_management.RoleBuiltInSet;
import de.galberex.anfe.user_management.RoleId;
import de.galberex.anfe.user_management.RoleIdSet;
import de.galberex.anfe.user_management.Roles;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.login_events.AadUserLoginUnknownUserEvent;
import de.galberex.anfe.user_management.login_events.UserLoginBlockedEvent;
import de.galberex.anfe.user_management.login_events.UserLoginDisabledEvent;
import de.galberex.anfe.user_management.login_events.UserLoginEvent;
import de.galberex.anfe.user_management.login_events.UserLoginEventQueue;
import de.galberex.anfe.user_management.login_events.UserLoginInsufficientPermissionsEvent;
import de.galberex.anfe.user_management.login_events.UserLoginSuccessEvent;
import de.galberex.base.Alert;
import de.galberex.pb.PbArguments;
import de.galberex.base.ConstFutureResult;
import de.galberex.base.DateTime;
import de.galberex.pb.PbEmailAddress;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStringSet;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.ReferenceCountedPendingOperationList;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.web_server.WebServerConnection;

public final class AadUsers
extends SyncHaltTaskTemplate {
	/**
	 * Identifies the outer wrapper type to the reference-counting framework; Imp declares its own
	 * SORT.
	 */
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AadUsers.class);

	public static AadUsers newInstance(CustomUsers customUsers,
									   Roles roles,
									   TraceAnchorFactory anchorFactory) {
		// The finally drops the local reference to imp whether construction succeeds or throws.
		final Imp imp = new Imp(customUsers, roles, anchorFactory);
		try {
			return new AadUsers(imp);
		} finally {
			References.cleanup(imp);
		}
	}

	private AadUsers(Imp imp) {
		super(SORT, imp);
	}

	/**
	 * Delegates under the wrapper's monitor; checkReleased makes calls on a released instance fail
	 * before Imp is touched, and the future is returned only after the lock is left.
	 */
	public PbFutureResult<PbVoid, PbException> setRoles(String username, String userId, RoleBuiltInSet roleBuiltIns, RoleIdSet roleIds, boolean createUserIfNotPresent, Originator originator) {
		final PbFutureResult<PbVoid, PbException> result;
		synchronized (isMonitor) {
			checkReleased();

			result = imp().setRoles(username, userId, roleBuiltIns, roleIds, createUserIfNotPresent, originator);
		}
		return result;
	}

	/**
	 * Any AuthenticationFailedException from Imp passes through unchanged; on success the
	 * connection carries the authenticated user.
	 */
	public void authenticate(WebServerConnection     connection,
	                         String                  username,
	                         String                  userId,
	                         Permissions             minimumPermissions,
	                         Originator              originator)
	throws AuthenticationFailedException {
		synchronized (isMonitor) {
			checkReleased();

			imp().authenticate(connection, username, userId, minimumPermissions, originator);
		}
	}

	public void addLoginEventQueue(UserLoginEventQueue queue) {
		synchronized (isMonitor) {
			checkReleased();

			imp().addLoginEventQueue(queue);
		}
	}

	public void removeLoginEventQueue(UserLoginEventQueue queue) {
		synchronized (isMonitor) {
			checkReleased();

			imp().removeLoginEventQueue(queue);
		}
	}

	/**
	 * Narrows the inherited imp field to this class's Imp so its specific methods can be called.
	 */
	private Imp imp() { return (Imp) (Object) imp; }

	/**
	 * Holds the lookup index, its source snapshot, the subscriptions that keep the snapshot
	 * current and the login event queues.
	 */
	static final class Imp
	extends SyncHaltTaskTemplate.Imp {
		public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
		// Members:
		private final CustomUsers                                                                       fixCustomUsers;
		/**
		 * Used only when creating a user, to resolve RoleIds into permissions.
		 */
		private final Roles                                                                             fixRoles;
		/**
		 * Snapshot of the store taken on each rebuild and replaced via References.set; it is also
		 * the set of users whose AAD-update signal is currently subscribed.
		 */
		private       ReferenceCountedObjectMap<CustomUserId, CustomUser>                               intCustomUsersMap;
		/**
		 * Keyed by user principal name after a rebuild, and by email string for users created in
		 * setRoles until the next rebuild.
		 */
		private final ReferenceCountedObjectMap.Builder<String, CustomUser>                             intAadUsers;
		/**
		 * Drained at the end of every run, whether or not the index was rebuilt.
		 */
		private final ReferenceCountedPendingOperationList                                              intPendingOperations;
		private final ReferenceCountedObjectSet.Builder<UserLoginEventQueue>                            extLoginEventQueues;
		/**
		 * Set through its signalable by store or per-user updates; it wakes the task so runImpl
		 * rebuilds the index.
		 */
		private final Alert                                                                             intCustomUsersUpdatedAlert;

		private Imp(CustomUsers customUsers, Roles roles, TraceAnchorFactory anchorFactory) {
			super(SORT, AadUsers.class, anchorFactory);

			intCustomUsersMap = ReferenceCountedObjectMap.newEmptyInstance();
			intAadUsers = ReferenceCountedObjectMap.Builder.newInstance();
			intPendingOperations = ReferenceCountedPendingOperationList.newInstance();
			extLoginEventQueues = ReferenceCountedObjectSet.Builder.newInstance();
			intCustomUsersUpdatedAlert = Alert.newInstance();

			PbArguments.checkNotNull(customUsers, "customUsers");

			// Retaining ties the store's lifetime to this Imp, and completeAnchor attaches its
			// tracing below this task's parent anchor; both are released in onReleaseImpl.
			fixCustomUsers = References.retain(customUsers);

			fixCustomUsers.completeAnchor(isTrs.parentAnchorFactory());

			fixRoles = References.retain(roles);

			fixRoles.completeAnchor(isTrs.parentAnchorFactory());
		}

		/**
		 * Looks the user up by username, then by userId. If neither matches and creation is
		 * allowed, it builds an enabled account from a valid email username, provided the roles
		 * grant UI access. Every failure comes back as a completed future holding
		 * AuthenticationFailedDueToUnknownUserException rather than being thrown. Example: no
		 * built-in roles and only unknown RoleIds give empty permissions, so the call fails with
		 * "not enough permissions".
		 */
		public PbFutureResult<PbVoid, PbException> setRoles(String           username,
		                                                            String           userId,
		                                                            RoleBuiltInSet   roleBuiltIns,
		                                                            RoleIdSet        roleIds,
		                                                            boolean          createUserIfNotPresent,
		                                                            Originator       originator) {
			PbArguments.checkNotNull(username, "username");
			PbArguments.checkNotNull(userId, "userId");
			PbArguments.checkNotNull(roleBuiltIns, "roleBuiltIns");
			PbArguments.checkNotNull(roleIds, "roleIds");
			PbArguments.checkNotNull(originator, "originator");

			synchronized (isMonitor) {
				checkReleased();

				// Used only in trace and error text; username "u" and userId "7" give "u (7)".
				final String usernameCombination = username + " (" + userId + ")";

				isTrs.appendFmt(getClass(), "setRoles", "Setting roles for user \"%s\".", usernameCombination);

				// The index key may match either the name or the id, so both are tried in order.
				// The finally cleans up whichever optional customUser holds at exit, including one
				// created below.
				PbOptional<CustomUser> customUser = intAadUsers.get(username);
				try {
					// A second lookup runs only when the username found nothing.
					if (!customUser.isPresent()) {
						customUser = intAadUsers.get(userId);
					}

					if (!customUser.isPresent()) {
						// Without permission to create, an unknown user ends the call here with a
						// failed future.
						if (!createUserIfNotPresent) {
							return ConstFutureResult.newInstance(new AuthenticationFailedDueToUnknownUserException("Setting roles of user \"" + usernameCombination + "\" failed. User not found."));
						}

						/*
						 * User with supplied ID or username not found.
						 * Create a new one, if possible!
						 */

						// Check username for a correct email address format:
						final PbOptional<PbEmailAddress> emailAddress = PbEmailAddress.fromString(username);
						// The username becomes the new account's email address, so it must parse
						// as one.
						if (!emailAddress.isPresent()) {
							return ConstFutureResult.newInstance(new AuthenticationFailedDueToUnknownUserException("Setting roles of user \"" + usernameCombination + "\" failed. User not found and invalid email address."));
						}

						// Check if those roles will yield a valid user (sufficient permissions to authenticate to WebUI):
						Permissions permissionsBuilder = Permissions.getEmptyInstance();
						for (RoleBuiltIn roleBuiltIn : roleBuiltIns) {
							permissionsBuilder = permissionsBuilder.or(roleBuiltIn.getPermissions());
						}
						// RoleIds that the role registry does not know add no permissions and are
						// skipped without error.
						for (RoleId roleId : roleIds) {
							final PbOptional<Role> role = fixRoles.get(roleId);
							if (role.isPresent()) {
								permissionsBuilder = permissionsBuilder.or(role.get().getPermissions());
							} else {
								continue;
							}
						}
						// A user created without UI access could never authenticate, so creation
						// is refused.
						if (!permissionsBuilder.includes(Permissions.getUserInterfaceAccessInstance())) {
							return ConstFutureResult.newInstance(new AuthenticationFailedDueToUnknownUserException("Setting roles of user \"" + usernameCombination + "\" failed. User not found and not enough permissions."));
						}

						// Create user:
						final AadUser aadUser = AadUser.Builder.newInstance(emailAddress.get()).build();
						final CustomUserAccount account = CustomUserAccount.Builder.newInstance()
						                                                           .setEnabled(true)
						                                                           .setDisplayName(username)
						                                                           .setEmailAddress(emailAddress)
						                                                           .setAadUser(aadUser)
						                                                           .build();
						final CustomUserOptions.Builder customUserOptionsBuilder = CustomUserOptions.Builder.newInstance(CustomUserId.newRandomInstance())
						                                                                                    .setAccount(account);
						try {
							// addAndGet stores the options under the originator and returns the
							// stored user, which setAadRoles then updates.
							customUser = PbOptional.of(fixCustomUsers.addAndGet(customUserOptionsBuilder.build(), originator));

							// Indexed at once under the email string so later calls find the user
							// before the next rebuild, which clears the index and reloads it from
							// the store.
							intAadUsers.put(emailAddress.get().toString(), customUser.get());
						} catch (CustomUserIdConflictException cause) {
							// This should never happen due to CustomUserId.newRandomInstance()!
							throw new AssertionError();
						}
					}

					// The future returned by setAadRoles becomes this call's result; the optional
					// is cleaned up after it is obtained.
					return customUser.get().setAadRoles(roleBuiltIns, roleIds);
				} finally {
					References.cleanup(customUser);
				}
			}
		}

		/**
		 * Checks run in a fixed order: unknown, disabled, blocked, insufficient permissions, then
		 * success. Each failure offers the matching event and then throws, so queues always see
		 * the outcome before the caller does. Only a fully successful check reaches
		 * connection.setUser.
		 */
		public void authenticate(WebServerConnection     connection,
		                         String                  username,
		                         String                  userId,
		                         Permissions             minimumPermissions,
		                         Originator              originator)
		throws AuthenticationFailedException {
			PbArguments.checkNotNull(connection, "connection");
			PbArguments.checkNotNull(username, "username");
			PbArguments.checkNotNull(userId, "userId");
			PbArguments.checkNotNull(minimumPermissions, "minimumPermissions");
			PbArguments.checkNotNull(originator, "originator");

			synchronized (isMonitor) {
				checkReleased();

				final String usernameCombination = username + " (" + userId + ")";

				isTrs.appendFmt(getClass(), "authenticate", "Authenticating \"%s\" via Azure AD...", usernameCombination);

				PbOptional<CustomUser> customUser = intAadUsers.get(username);
				try {
					if (!customUser.isPresent()) {
						customUser = intAadUsers.get(userId);
					}

					if (!customUser.isPresent()) {
						// No user exists here, so the event carries only the combined name-and-id
						// string.
						offerUnknownUserEventToQueues(usernameCombination, originator);

						throw new AuthenticationFailedDueToUnknownUserException(usernameCombination);
					}

					isTrs.appendFmt(getClass(), "authenticate", "Custom user authenticated. ID: %s", customUser.get().getId().toString());

					/*
					 * Check if the AAD user is enabled:
					 */
					if (!customUser.get().isEnabled()) {
						offerDisabledEventToQueues(customUser.get(), originator);

						// A disabled user is rejected before the block and permission checks, so
						// it yields only the disabled event.
						throw AuthenticationFailedDueToUserDisabledException.newInstance(usernameCombination);
					}
					final PbOptional<DateTime> blockedUntil = customUser.get().getBlockedUntil();
					// Blocking applies only while blockedUntil is strictly later than now; a block
					// time equal to or before now lets the login continue.
					if (blockedUntil.isPresent() && blockedUntil.get().compareTo(DateTime.newInstanceNow()) > 0) {
						offerBlockedEventToQueues(customUser.get(), blockedUntil.get(), originator);

						throw AuthenticationFailedDueToUserBlockedException.newInstance(usernameCombination, blockedUntil.get());
					}

					/*
					 * Check if Permissions are sufficient for the operation
					 */
					final Permissions permissions = customUser.get().getPermissions();
					// includes checks that the user's permissions cover everything
					// minimumPermissions asks for; a user with fewer fails here.
					if (!permissions.includes(minimumPermissions)) {
						offerInsufficientPermissionsEventToQueues(customUser.get(), originator);

						throw AuthenticationFailedDueToUserPermissionsInsufficientException.newInstance(usernameCombination);
					}

					// The success event is offered before setUser, so it is already queued if
					// setUser throws.
					offerSuccessEventToQueues(customUser.get(), usernameCombination, originator);

					/*
					 * User found, enabled, not blocked and permissions sufficient:
					 */
					connection.setUser(customUser.get().genericUser());
				} finally {
					References.cleanup(customUser);
				}
			}
		}

		/**
		 * Registered queues receive every login event offered after registration.
		 */
		public void addLoginEventQueue(UserLoginEventQueue queue) {
			synchronized (isMonitor) {
				checkReleased();

				extLoginEventQueues.add(queue);
			}
		}

		public void removeLoginEventQueue(UserLoginEventQueue queue) {
			synchronized (isMonitor) {
				checkReleased();

				extLoginEventQueues.remove(queue);
			}
		}

		/**
		 * Unsubscribes the store and per-user signals before the references are released, because
		 * removeAadUsersUpdatedSignalable iterates intCustomUsersMap, which must still be held.
		 */
		@Override
		protected void onReleaseImpl() {
			fixCustomUsers.removeUpdatedSignalable(intCustomUsersUpdatedAlert.asSignalable());

			removeAadUsersUpdatedSignalable();

			References.cleanup(fixCustomUsers);
			References.cleanup(fixRoles);
			References.cleanup(intCustomUsersMap);
			References.cleanup(intAadUsers);
			References.cleanup(intPendingOperations);
			References.cleanup(extLoginEventQueues);
		}

		/**
		 * Setting the alert once makes the first scheduled run build the index, because runImpl
		 * rebuilds only when the alert is set.
		 */
		@Override
		protected void startImpl() {
			intCustomUsersUpdatedAlert.addAlertable(isTask.asAlertable());
			intCustomUsersUpdatedAlert.set();

			isTask.schedule();
		}

		protected void runImpl() {
			// The rebuild runs only when a change was signalled; otherwise a run only processes
			// pending operations.
			if (intCustomUsersUpdatedAlert.isSet()) {
				intCustomUsersUpdatedAlert.unset();
				// Registers the task on the alert again so later signals keep scheduling runs.
				intCustomUsersUpdatedAlert.addAlertable(isTask.asAlertable());

				// Clearing first drops users that were removed or lost their AAD link since the
				// last rebuild.
				intAadUsers.clear();

				fixCustomUsers.addUpdatedSignalable(intCustomUsersUpdatedAlert.asSignalable());

				// Per-user subscriptions are moved from the old snapshot to the new one, so only
				// current users can trigger a rebuild.
				removeAadUsersUpdatedSignalable();

				// References.set replaces the held snapshot with the store's current map.
				intCustomUsersMap = References.set(intCustomUsersMap, fixCustomUsers.toMap());

				addAadUsersUpdatedSignalable();

				final PbStringSet.Builder userPrincipalNamesBuilder = PbStringSet.Builder.newInstance();
				for (CustomUser customUser : intCustomUsersMap.values()) {
					final PbOptional<AadUser> aadUser = customUser.getAadUser();
					if (aadUser.isPresent()) {
						final String userPrincipalName = aadUser.get().getUserPrincipalName().toString();
						// With duplicate principal names the first user met in the map's iteration
						// keeps the entry; later ones are neither indexed nor traced.
						if (!intAadUsers.containsKey(userPrincipalName)) {
							intAadUsers.put(userPrincipalName, customUser);

							userPrincipalNamesBuilder.add(userPrincipalName);
						}
					}
				}
				final PbStringSet userPrincipalNames = userPrincipalNamesBuilder.build();
				// Records the indexed principal names as a trace property for inspection.
				isTrs.setProperty("userPrincipalNames", userPrincipalNames.store());
			}

			// Runs on every pass, after any rebuild, so pending operations see the fresh index.
			intPendingOperations.processAll();
		}

		/**
		 * Must run after intCustomUsersMap is replaced so the subscriptions match the new
		 * snapshot.
		 */
		private void addAadUsersUpdatedSignalable() {
			for (CustomUser customUser : intCustomUsersMap.values()) {
				customUser.addAadUserUpdatedSignalable(intCustomUsersUpdatedAlert.asSignalable());
			}
		}

		/**
		 * Must run before the snapshot is replaced, while the old users are still held, so none
		 * stay subscribed.
		 */
		private void removeAadUsersUpdatedSignalable() {
			for (CustomUser customUser : intCustomUsersMap.values()) {
				customUser.removeAadUserUpdatedSignalable(intCustomUsersUpdatedAlert.asSignalable());
			}
		}

		/**
		 * Each offer helper builds an event, passes it to every queue and cleans it up in a
		 * finally.
		 */
		private void offerUnknownUserEventToQueues(String aadUserName, Originator originator) {
			final AadUserLoginUnknownUserEvent event = AadUserLoginUnknownUserEvent.newInstance(aadUserName, originator);
			try {
				offerLoginEventToQueues(event);
			} finally {
				References.cleanup(event);
			}
		}

		private void offerDisabledEventToQueues(User user, Originator originator) {
			PbArguments.checkNotNull(user, "user");

			// The empty optional is passed where these event factories take an optional second
			// argument, which this class never supplies.
			final UserLoginDisabledEvent event = UserLoginDisabledEvent.newInstance(user, PbOptional.empty(), originator);
			try {
				offerLoginEventToQueues(event);
			} finally {
				References.cleanup(event);
			}
		}

		private void offerBlockedEventToQueues(User user, DateTime blockedUntil, Originator originator) {
			PbArguments.checkNotNull(user, "user");

			final UserLoginBlockedEvent event = UserLoginBlockedEvent.newInstance(user, PbOptional.empty(), blockedUntil, originator);
			try {
				offerLoginEventToQueues(event);
			} finally {
				References.cleanup(event);
			}
		}

		private void offerInsufficientPermissionsEventToQueues(User user, Originator originator) {
			PbArguments.checkNotNull(user, "user");

			final UserLoginInsufficientPermissionsEvent event = UserLoginInsufficientPermissionsEvent.newInstance(user, PbOptional.empty(), originator);
			try {
				offerLoginEventToQueues(event);
			} finally {
				References.cleanup(event);
			}
		}

		private void offerSuccessEventToQueues(User user, String aadUserName, Originator originator) {
			PbArguments.checkNotNull(user, "user");

			final UserLoginSuccessEvent event = UserLoginSuccessEvent.newInstance(user, PbOptional.empty(), aadUserName, originator);
			try {
				offerLoginEventToQueues(event);
			} finally {
				References.cleanup(event);
			}
		}

		/**
		 * Every queue is offered the same event object; the caller releases it once the loop ends.
		 */
		private void offerLoginEventToQueues(UserLoginEvent event) {
			if (extLoginEventQueues.isEmpty()) {
				return;
			}

			for (UserLoginEventQueue queue : extLoginEventQueues) {
				queue.offer(event);
			}
		}
	}
}
