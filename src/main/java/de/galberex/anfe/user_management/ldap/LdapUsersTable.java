/*
 * Keeps one LdapUsers object for each configured LDAP authority, keyed by the lower-cased login
 * ID, and sends each authentication request to the matching one. The public table checks under the
 * monitor that it is not released, then delegates to the inner Imp, which owns all state. Starting
 * schedules the task. Each run registers the task for authority updates and rebuilds the map from
 * the current authorities: dropped IDs are removed and new IDs get a fresh LdapUsers. Login event
 * queues added to the table are kept in a set and forwarded to every existing and later-created
 * LdapUsers.
 */
package de.galberex.anfe.user_management.ldap;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.user_management.AuthenticationFailedException;
import de.galberex.anfe.user_management.AuthenticationResult;
import de.galberex.anfe.user_management.CustomUsers;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.login_events.LdapUserLoginUnknownLdapLoginIdEvent;
import de.galberex.anfe.user_management.login_events.UserLoginEvent;
import de.galberex.anfe.user_management.login_events.UserLoginEventQueue;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.ConstReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.originator.Originator;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * This is a task to manage the current {@link de.galberex.anfe.user_management.ldap.LdapUsers} objects in
 * order to react on the update notifications from {@link de.galberex.anfe.user_management.ldap.LdapAuthoritysService}.
 */
public final class LdapUsersTable extends SyncHaltTaskTemplate {
  /** The object sort of this class **/
  public static final ReferenceCountedObjectSort SORT
      = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, LdapUsersTable.class);

  /**
   * Builds the inner Imp and wraps it in the table. The finally block releases this method's
   * reference to imp whether or not the constructor throws; the table reaches imp later through
   * the inherited field read by imp().
   */
  public static LdapUsersTable newInstance(LdapAuthoritysService ldapAuthoritys,
                                           CustomUsers customUsers,
                                           TraceAnchorFactory anchorFactory) {
    Imp imp = new Imp(ldapAuthoritys, customUsers, anchorFactory);

    try {
      return new LdapUsersTable(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private LdapUsersTable(Imp imp) {
    super(SORT, imp);
  }

  public ReferenceCountedFutureResult<AuthenticationResult, AuthenticationFailedException> authenticate(
      AuthenticationLoginId loginId, LdapUserName username, String password, Permissions minimumPermissions,
      Originator originator) {
    // Each public method takes the monitor and checks that the table has not been released before
    // handing the call to Imp.
    synchronized (isMonitor) {
      checkReleased();
      return imp().authenticate(loginId, username, password, minimumPermissions, originator);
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

  private Imp imp() {
    // Casting through Object lets the inherited imp field be narrowed to this Imp whatever its
    // declared type.
    return (Imp)(Object)imp;
  }

  static final class Imp extends SyncHaltTaskTemplate.Imp {
    public static final ReferenceCountedObjectSort SORT
        = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

    /**
     * Authorities service, retained for the Imp's lifetime and released in onReleaseImpl.
     */
    private final LdapAuthoritysService fixLdapAuthoritys;
    private final CustomUsers fixCustomUsers;
    /**
     * Owned map from lower-cased login ID to its LdapUsers; it is filled only by runImpl.
     */
    private final ReferenceCountedObjectMap.Builder<String, LdapUsers> intLdapUsers
        = ReferenceCountedObjectMap.Builder.newInstance();
    /**
     * Queues registered from outside; each LdapUsers created later is subscribed to all of them.
     */
    private final ReferenceCountedObjectSet.Builder<UserLoginEventQueue> extLoginEventQueues
        = ReferenceCountedObjectSet.Builder.newInstance();

    private Imp(LdapAuthoritysService ldapAuthoritys, CustomUsers customUsers, TraceAnchorFactory anchorFactory) {
      super(SORT, LdapUsersTable.class, anchorFactory);

      PbArguments.checkNotNull(ldapAuthoritys, "ldapAuthoritys");
      PbArguments.checkNotNull(customUsers, "customUsers");
      // Each dependency is retained before completeAnchor is called on it, so the anchor is set on
      // an object this Imp already holds.
      fixLdapAuthoritys = References.retain(ldapAuthoritys);
      fixLdapAuthoritys.completeAnchor(isTrs.parentAnchorFactory());
      fixCustomUsers = References.retain(customUsers);
      fixCustomUsers.completeAnchor(isTrs.parentAnchorFactory());
    }

    public ReferenceCountedFutureResult<AuthenticationResult, AuthenticationFailedException> authenticate(
        AuthenticationLoginId loginId, LdapUserName username, String password,
        Permissions minimumPermissions, Originator originator) {
      PbArguments.checkNotNull(loginId, "loginId");
      PbArguments.checkNotNull(username, "username");
      PbArguments.checkNotNull(password, "password");

      synchronized (isMonitor) {
        checkReleased();

        // The ID is lower-cased to match the keys built in runImpl, so the IDs "Corp" and "CORP"
        // find the same entry. Before the first run the map is empty, and every ID is reported as
        // unknown.
        PbOptional<LdapUsers> ldapUsers = intLdapUsers.get(loginId.toString().toLowerCase());
        try {
          if (!ldapUsers.isPresent()) {
            // An unknown ID produces both an event to every queue and a result that has already
            // failed, rather than an exception.
            offerUnknownLdapLoginIdEventToQueues(loginId, username, originator);
            return ConstReferenceCountedFutureResult.newInstance(
                AuthenticationFailedException.newInstance(String.format(
                    "Authenticating user \"%s\" failed: The LDAP login ID \"%s\" is unknown.",
                    username, loginId)));
          }

          return ldapUsers.get().authenticate(username, password, minimumPermissions, originator);
        } finally {
          // Releases the optional's reference on both paths, including after the delegated
          // authenticate returns.
          References.cleanup(ldapUsers);
        }
      }
    }

    public void addLoginEventQueue(UserLoginEventQueue queue) {
      synchronized (isMonitor) {
        checkReleased();

        // The queue goes into the set for LdapUsers created later and is also added to each one
        // that already exists.
        extLoginEventQueues.add(queue);
        for (LdapUsers ldapUsers : intLdapUsers.values()) {
          ldapUsers.addLoginEventQueue(queue);
        }
      }
    }

    public void removeLoginEventQueue(UserLoginEventQueue queue) {
      synchronized (isMonitor) {
        checkReleased();

        extLoginEventQueues.remove(queue);
        for (LdapUsers ldapUsers : intLdapUsers.values()) {
          ldapUsers.removeLoginEventQueue(queue);
        }
      }
    }

    @Override
    protected void onReleaseImpl() {
      // Unregisters from update notifications before the service reference is released.
      fixLdapAuthoritys.removeUpdatedSignalable(isTask.asSignalable());

      References.cleanup(fixLdapAuthoritys);
      References.cleanup(fixCustomUsers);
      References.cleanup(intLdapUsers);
      References.cleanup(extLoginEventQueues);
    }

    @Override
    protected void startImpl() {
      // Only schedules the task; the map is filled when runImpl executes.
      isTask.schedule();
    }

    protected void runImpl() {
      // Registers the task with the authorities service so that later authority updates reach it.
      fixLdapAuthoritys.addUpdatedSignalable(isTask.asSignalable());

      StringBuilder loginIds = new StringBuilder();
      ReferenceCountedObjectMap<LdapAuthorityId, LdapAuthorityService> ldapAuthoritys =
          fixLdapAuthoritys.toMap(); try {
        // Collects the lower-cased login IDs of the current authorities.
        HashSet<String> newKeys = new HashSet<String>();
        for (LdapAuthorityService ldapAuthority : ldapAuthoritys.values()) {
          newKeys.add(ldapAuthority.getOptions().getLoginId().toString().toLowerCase());
        }

        // Example: if the keys are {a, b} and the new IDs are {b, c}, this removes a, and the loop
        // below adds c.
        Set<String> keysToRemove = intLdapUsers.keySet(); keysToRemove.removeAll(newKeys);
        for (String keyToRemove : keysToRemove) intLdapUsers.remove(keyToRemove);

        for (LdapAuthorityService ldapAuthority : ldapAuthoritys.values()) {
          String loginIdString = ldapAuthority.getOptions().getLoginId().toString();
          String loginIdStringLC = loginIdString.toLowerCase();
          // Existing entries are kept, so an authority whose login ID has not changed keeps its
          // LdapUsers and the queues already added to it.
          if (!intLdapUsers.containsKey(loginIdStringLC)) {
            LdapUsers newLdapUsers =
                LdapUsers.newInstance(ldapAuthority, fixCustomUsers, isTrs.parentAnchorFactory()); try {
              intLdapUsers.put(loginIdStringLC, newLdapUsers);

              for (UserLoginEventQueue eventQueue : extLoginEventQueues) {
                newLdapUsers.addLoginEventQueue(eventQueue);
              }
            } finally {
              // Releases this method's reference once the object is in the map.
              References.cleanup(newLdapUsers);
            }
          }

          // Builds the trace text using the original case, for example "Corp, Lab".
          if (loginIds.length() > 0) loginIds.append(", ");
          loginIds.append(loginIdString);
        }
      } finally {
        References.cleanup(ldapAuthoritys);
      }

      isTrs.appendBuffer(getClass(), "run", "LDAP login ids updated.", loginIds, false);
    }

    private void offerUnknownLdapLoginIdEventToQueues(
        AuthenticationLoginId loginId, LdapUserName username, Originator originator) {
      LdapUserLoginUnknownLdapLoginIdEvent event =
          LdapUserLoginUnknownLdapLoginIdEvent.newInstance(username, originator, loginId); try {
        offerLoginEventToQueues(event);
      } finally {
        // The event is released after all queues have been offered it.
        References.cleanup(event);
      }
    }

    private void offerLoginEventToQueues(UserLoginEvent event) {
      // Returns early when no queues are registered.
      if (extLoginEventQueues.isEmpty()) return;
      for (UserLoginEventQueue queue : extLoginEventQueues) {
        queue.offer(event);
      }
    }
  }
}
