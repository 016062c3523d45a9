package de.galberex.anfe.user_management;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_management.aad.AuthenticationFailedDueToUnknownUserException;
import de.galberex.anfe.user_management.login_events.LocalUserLoginInvalidPasswordEvent;
import de.galberex.anfe.user_management.login_events.LocalUserLoginUnknownUserEvent;
import de.galberex.anfe.user_management.login_events.UserLoginBlockedEvent;
import de.galberex.anfe.user_management.login_events.UserLoginDisabledEvent;
import de.galberex.anfe.user_management.login_events.UserLoginEvent;
import de.galberex.anfe.user_management.login_events.UserLoginEventQueue;
import de.galberex.anfe.user_management.login_events.UserLoginInsufficientPermissionsEvent;
import de.galberex.anfe.user_management.login_events.UserLoginSuccessEvent;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.DateTime;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;

/**
 * Authenticates users with their local user name and password: the super user and the custom
 * users with a local account. Every attempt, failed or not, is offered to the login event queues.
 * Thread safe.
 */
public final class LocalUsers extends BaseReferenceCountedObject {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LocalUsers.class);

	public static LocalUsers newInstance(SuperUser superUser, CustomUsers customUsers) {
		return new LocalUsers(superUser, customUsers);
	}

	private final SuperUser fixSuperUser;
	private final CustomUsers fixCustomUsers;
	/**
	 * Queues are added and removed only under the monitor and are all cleaned up on release.
	 */
	private final ReferenceCountedObjectSet.Builder<UserLoginEventQueue> extLoginEventQueues = ReferenceCountedObjectSet.Builder.newInstance();

	private LocalUsers(SuperUser superUser, CustomUsers customUsers) {
		super(SORT);

		PbArguments.checkNotNull(superUser, "superUser");
		PbArguments.checkNotNull(customUsers, "customUsers");

		fixSuperUser = References.retain(superUser);
		fixCustomUsers = References.retain(customUsers);
	}

	/**
	 * Checks the password of the local user with the given name and, on success, records the login.
	 * The checks run in this order: known user, not blocked by earlier failures, password, enabled,
	 * permissions. A wrong password counts as a login failure of the user, which blocks it for the
	 * login delay of the login policy.
	 *
	 * @return The result, a new reference the caller must clean up. It carries the login history
	 * as it was before this login.
	 * @throws AuthenticationFailedException If the user is unknown, blocked or disabled, the
	 * password is wrong or the permissions of the user do not include minimumPermissions.
	 */
	public AuthenticationResult authenticate(String username, String password, Permissions minimumPermissions, Originator originator)
			throws AuthenticationFailedException {
		// All arguments are checked before the monitor is taken, so a null argument offers no
		// event and records nothing.
		PbArguments.checkNotNull(username, "username");
		PbArguments.checkNotNull(password, "password");
		PbArguments.checkNotNull(minimumPermissions, "minimumPermissions");
		PbArguments.checkNotNull(originator, "originator");

		synchronized (isMonitor) {
			checkReleased();

			// lookup returns a new reference, which the finally block releases on every path,
			// including each throw.
			final PbOptional<User> user = lookup(username);
			try {
				if (!user.isPresent()) {
					offerLoginEventToQueues(LocalUserLoginUnknownUserEvent.newInstance(username, originator));

					throw new AuthenticationFailedDueToUnknownUserException(username);
				}

				// A block only applies while blockedUntil is strictly in the future.
				final PbOptional<DateTime> blockedUntil = user.get().getBlockedUntil();
				if (blockedUntil.isPresent() && blockedUntil.get().compareTo(DateTime.newInstanceNow()) > 0) {
					offerLoginEventToQueues(UserLoginBlockedEvent.newInstance(user.get(), PbOptional.empty(), blockedUntil.get(), originator));

					throw AuthenticationFailedDueToUserBlockedException.newInstance(username, blockedUntil.get());
				}

				if (!user.get().verifyLocalPassword(password)) {
					// The failure is recorded before the event is built, so queues see the user
					// with this failure already counted.
					user.get().recordLoginFailure();

					offerLoginEventToQueues(LocalUserLoginInvalidPasswordEvent.newInstance(user.get(), username, originator));

					throw AuthenticationFailedException.newInstance(String.format("Authenticating user \"%s\" failed: Invalid password.", username));
				}

				// The disabled and permission checks come after the password check, so only a
				// caller with the right password learns why the login is refused; these refusals
				// are not recorded as login failures.
				if (!user.get().isEnabled()) {
					offerLoginEventToQueues(UserLoginDisabledEvent.newInstance(user.get(), PbOptional.empty(), originator));

					throw AuthenticationFailedDueToUserDisabledException.newInstance(username);
				}

				if (!user.get().getPermissions().includes(minimumPermissions)) {
					offerLoginEventToQueues(UserLoginInsufficientPermissionsEvent.newInstance(user.get(), PbOptional.empty(), originator));

					throw AuthenticationFailedDueToUserPermissionsInsufficientException.newInstance(username);
				}

				// The history is read before the login is recorded, so the result shows the
				// previous login and the failures since then.
				final PbOptional<DateTime> lastLogin = user.get().getLastLogin();
				final PbOptional<DateTime> lastFailedLogin = user.get().getLastFailedLogin();
				final PbIntUnsigned failedLogins = user.get().getFailedLogins();

				// A password stored with an outdated algorithm is stored again with the current
				// one, now that the plain password is known.
				user.get().upgradeLocalPassword(password);
				// Failures are reset only after every check has passed.
				user.get().resetLoginFailures();
				user.get().recordLastLogin();

				offerLoginEventToQueues(UserLoginSuccessEvent.newInstance(user.get(), PbOptional.empty(), username, originator));

				return AuthenticationResult.newInstance(user.get().genericUser(), lastLogin, lastFailedLogin, failedLogins);
			} finally {
				References.cleanup(user);
			}
		}
	}

	public void addLoginEventQueue(UserLoginEventQueue queue) {
		PbArguments.checkNotNull(queue, "queue");

		synchronized (isMonitor) {
			checkReleased();

			extLoginEventQueues.add(queue);
		}
	}

	public void removeLoginEventQueue(UserLoginEventQueue queue) {
		PbArguments.checkNotNull(queue, "queue");

		synchronized (isMonitor) {
			checkReleased();

			extLoginEventQueues.remove(queue);
		}
	}

	@Override
	protected void onRelease() {
		// Queues are released first, then the user sources, in the reverse order of retaining.
		References.cleanup(extLoginEventQueues);
		References.cleanup(fixCustomUsers);
		References.cleanup(fixSuperUser);
	}

	/**
	 * Returns a new reference to the user with the given local user name, if there is one. The
	 * name of the super user takes precedence over a custom user of the same name.
	 */
	private PbOptional<User> lookup(String username) {
		// The comparison is exact and case-sensitive.
		if (SuperUser.USER_NAME.toString().equals(username)) {
			return PbOptional.of(References.retain(fixSuperUser));
		}

		// toMap gives a reference that the finally block cleans up, even when a match is returned.
		// If two custom users share a local name, the first in the map's iteration order wins.
		final ReferenceCountedObjectMap<CustomUserId, CustomUser> customUsers = fixCustomUsers.toMap();
		try {
			for (final CustomUser customUser : customUsers.values()) {
				final PbOptional<String> localUserName = customUser.getLocalUserName();
				if (localUserName.isPresent() && localUserName.get().equals(username)) {
					return PbOptional.of(References.retain(customUser));
				}
			}
		} finally {
			References.cleanup(customUsers);
		}
		return PbOptional.empty();
	}

	/**
	 * The same event instance is offered to every registered queue; the reference taken by the
	 * event's factory is dropped afterwards.
	 */
	private void offerLoginEventToQueues(UserLoginEvent event) {
		try {
			for (final UserLoginEventQueue queue : extLoginEventQueues) {
				// A queue that throws stops the offer to the rest, and its exception leaves
				// authenticate in place of the authentication exception; the event is still
				// cleaned up.
				queue.offer(event);
			}
		} finally {
			References.cleanup(event);
		}
	}
}
