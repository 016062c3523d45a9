/*
 * Authenticates local users by name and password on a background task: the public wrapper forwards
 * each call under its monitor to the inner Imp, which does the work. Imp keeps a lookup from local
 * user name to user entity, built from the super user, the custom-user map and the app-user map.
 * It rebuilds that lookup whenever either map service reports an update or any user's local name
 * changes, using signals that wake the task. An authenticate call resolves the name against the
 * current lookup and queues a coroutine; each task run first refreshes the lookup, then drives the
 * queued coroutines, which complete the caller's future.
 */
package de.galberex.usr.local;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbNoExceptCoroutine;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbOriginator;
import de.galberex.base.PendingNoExceptCoroutineList;
import de.galberex.base.Signal;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ConstReferenceCountedFutureResult;
import de.galberex.pb.rc.PbRcFieldVar;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.pb.rc.PbRcSimpleFutureResult;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.usr.UsrModule;
import de.galberex.usr.UsrPassword;
import de.galberex.usr.UsrUser;
import de.galberex.usr.UsrUserEntity;
import de.galberex.usr.UsrUserName;
import de.galberex.usr.app_user.UsrAppUserEntity;
import de.galberex.usr.app_user.UsrAppUserEntityMap;
import de.galberex.usr.app_user.UsrAppUserEntityMapService;
import de.galberex.usr.auth.UsrAuthBackend;
import de.galberex.usr.custom_user.UsrCustomUserEntity;
import de.galberex.usr.custom_user.UsrCustomUserEntityMap;
import de.galberex.usr.custom_user.UsrCustomUserEntityMapService;
import de.galberex.usr.super_user.UsrSuperUserEntity;

/**
 * This class belongs to the module UsrModule.
 */
public final class UsrLocalAuthBackend extends AsyncHaltTaskTemplate implements UsrAuthBackend {

  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, UsrLocalAuthBackend.class);


  /**
   * Builds the inner Imp and wraps it; the finally block releases this method's own reference to
   * imp whether the wrapper constructor succeeds or throws.
   */
  public static UsrLocalAuthBackend newInstance(UsrSuperUserEntity superUserEntity,
      UsrCustomUserEntityMapService customUserEntities, UsrAppUserEntityMapService appUserEntities,
      TraceAnchorFactory anchorFactory) {
    UsrLocalAuthBackend.Imp imp = new Imp(superUserEntity, customUserEntities, appUserEntities, anchorFactory);
    try {
      return new UsrLocalAuthBackend(imp);
    } finally {
      References.cleanup(imp);
    }
  }


  private UsrLocalAuthBackend(UsrLocalAuthBackend.Imp imp) {
    super(SORT, imp);
  }


  // --> UsrAuthBackend

  @Override
  public ReferenceCountedFutureResult<UsrUser, PbException> authenticate(UsrUserName userName, UsrPassword password,
      PbOriginator originator) {
    ReferenceCountedFutureResult result;

    // checkReleased and the delegation run under the same monitor, so the release check and the
    // call into Imp happen as one step.
    synchronized (isMonitor) {
      checkReleased();

      result = imp().authenticate(userName, password, originator);
    }

    return result;
  }

  // <-- UsrAuthBackend


  private UsrLocalAuthBackend.Imp imp() {
    return (UsrLocalAuthBackend.Imp)imp;
  }


  /**
   * Does the actual work and runs as the task body: all lookup state is changed only in runImpl,
   * while authenticate only reads the lookup and queues coroutines.
   */
  private static final class Imp extends AsyncHaltTaskTemplate.Imp implements UsrAuthBackend {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(UsrModule.INSTANCE, Imp.class);


    /**
     * Retained in the constructor and released in onReleaseImpl.
     */
    private final UsrSuperUserEntity fixSuperUserEntity;
    private final UsrCustomUserEntityMapService fixCustomUserEntities;
    private final UsrAppUserEntityMapService fixAppUserEntities;

    /**
     * Each signal wakes the task when asserted and is replaced by a fresh one on the next run; a
     * null signal means the first run has not registered it yet.
     */
    private Signal intCustomUsersEntityMapUpdatedSignal;
    private PbRcFieldVar<UsrCustomUserEntityMap> intCustomUsersEntityMap = PbRcFieldVar.newInstance();
    private Signal intAppUsersEntityMapUpdatedSignal;
    private PbRcFieldVar<UsrAppUserEntityMap> intAppUsersEntityMap = PbRcFieldVar.newInstance();
    private Signal intLocalUserNameUpdatedSignal;
    /**
     * Starts true so the first run always builds the lookup, even if no signal has fired.
     */
    private boolean intLocalUserObsolete = true;
    /**
     * Lookup used by authenticate; it reflects the state as of the last rebuild in runImpl, not
     * the live maps.
     */
    private final UsrLocalUserEntityMap.Builder intLocalUserEntities = UsrLocalUserEntityMap.Builder.newInstance();

    /**
     * Authentications waiting on the task; each is driven by processAll at the end of runImpl or
     * in the halt branch.
     */
    private final PendingNoExceptCoroutineList intPendingCoroutines = PendingNoExceptCoroutineList.newInstance();


    private Imp(UsrSuperUserEntity superUserEntity, UsrCustomUserEntityMapService customUserEntities,
        UsrAppUserEntityMapService appUserEntities, TraceAnchorFactory anchorFactory) {
      super(SORT, UsrLocalAuthBackend.class, anchorFactory);

      this.fixSuperUserEntity = References.retain(superUserEntity);
      this.fixCustomUserEntities = References.retain(customUserEntities);
      this.fixAppUserEntities = References.retain(appUserEntities);
    }


    // --> UsrAuthBackend

    @Override
    public ReferenceCountedFutureResult<UsrUser, PbException> authenticate(UsrUserName userName, UsrPassword password,
        PbOriginator originator) {
      String trsMethod = "authenticate";

      synchronized (isMonitor) {
        checkReleased();

        try {
          // The generic user name is parsed again as a local user name; text that is not a valid
          // local name yields an empty optional and ends in a failed future, not an exception to
          // the caller.
          PbOptional<UsrLocalUserName> localUserName = UsrLocalUserName.fromString(userName.toString());
          if (!localUserName.isPresent()) {
            throw PbException.newInstanceFmt("The user name is an invalid local user name. User name: %s",
                userName.toString());
          }

          // A user added or renamed since the last task run is not found here until the task
          // rebuilds the lookup.
          PbOptional<UsrUserEntity> userEntity = intLocalUserEntities.get(localUserName.get());
          try {
            if (userEntity.isPresent()) {
              PbRcSimpleFutureResult<UsrUser, PbException> result = PbRcSimpleFutureResult.newInstance();

              // The coroutine retains the user itself, so the entity optional can be released in
              // the finally below; scheduling the task makes runImpl pick up the new coroutine.
              intPendingCoroutines.add(
                  new AuthenticateCoroutine(result, userEntity.get().user(), password, originator));
              isTask.schedule();

              return result;
            } else {
              throw PbException.newInstanceFmt("User does not exist. User name: %s", localUserName.get());
            }
          } finally {
            References.cleanup(userEntity);
          }
        } catch (PbException e) {
          // Both the invalid-name and unknown-user failures are wrapped, traced and returned as an
          // already-completed failed future.
          PbException exception = PbException.newInstance("Authenticating user failed.", e);
          isTrs.appendExceptionNotable(getClass(), trsMethod, exception);

          return ConstReferenceCountedFutureResult.newInstance(exception);
        }
      }
    }

    // <-- UsrAuthBackend


    @Override
    protected void startImpl() {
      // Starting is just a first run, which registers all signals and builds the initial lookup.
      runImpl();
    }


    @Override
    protected void runImpl() {
      // On halt the coroutines are marked with halt2 and processed; the task halts only when
      // processAll returns true, otherwise this run ends and a later run tries again.
      if (extHalt) {
        intPendingCoroutines.setHalt2();
        if (!intPendingCoroutines.processAll()) {
          return;
        }

        haltTask();
        return;
      }

      // The first run, or one after the map service signalled an update, registers a fresh signal
      // with the service and marks the cached map obsolete so the block below fetches it.
      if ((intCustomUsersEntityMapUpdatedSignal == null) || intCustomUsersEntityMapUpdatedSignal.isAsserted()) {
        intCustomUsersEntityMapUpdatedSignal = Signal.newInstance();
        intCustomUsersEntityMapUpdatedSignal.addSignalable(isTask.asSignalable());
        fixCustomUserEntities.addMapUpdatedSignalable(intCustomUsersEntityMapUpdatedSignal.asSignalable());

        intCustomUsersEntityMap.obsolete();
      }
      if (intCustomUsersEntityMap.updateNeeded()) {
        UsrCustomUserEntityMap newValue = fixCustomUserEntities.getMap();
        try {
          UsrCustomUserEntityMap oldValue = (intCustomUsersEntityMap.isInitialized() ? intCustomUsersEntityMap.getValue()
              : null);
          try {
            // When update reports a change, the local-name signalable moves from the old map's
            // users to the new map's users, and the lookup is marked for rebuild.
            if (intCustomUsersEntityMap.update(newValue)) {
              if (intLocalUserNameUpdatedSignal != null) {
                for (UsrCustomUserEntity entity : oldValue.values()) {
                  entity.user().removeLocalUserNameUpdatedSignalable(intLocalUserNameUpdatedSignal.asSignalable());
                }
                for (UsrCustomUserEntity entity : intCustomUsersEntityMap.value().values()) {
                  entity.user().addLocalUserNameUpdatedSignalable(intLocalUserNameUpdatedSignal.asSignalable());
                }
              }
              intLocalUserObsolete = true;
            }
          } finally {
            References.cleanupNullable(oldValue);
          }
        } finally {
          References.cleanup(newValue);
        }
      }

      // Same pattern as for custom users, applied to the app-user map.
      if ((intAppUsersEntityMapUpdatedSignal == null) || intAppUsersEntityMapUpdatedSignal.isAsserted()) {
        intAppUsersEntityMapUpdatedSignal = Signal.newInstance();
        intAppUsersEntityMapUpdatedSignal.addSignalable(isTask.asSignalable());
        fixAppUserEntities.addMapUpdatedSignalable(intAppUsersEntityMapUpdatedSignal.asSignalable());

        intAppUsersEntityMap.obsolete();
      }
      if (intAppUsersEntityMap.updateNeeded()) {
        UsrAppUserEntityMap newValue = fixAppUserEntities.getMap();
        try {
          UsrAppUserEntityMap oldValue = (intAppUsersEntityMap.isInitialized() ? intAppUsersEntityMap.getValue() : null);
          try {
            if (intAppUsersEntityMap.update(newValue)) {
              if (intLocalUserNameUpdatedSignal != null) {
                for (UsrAppUserEntity entity : oldValue.values()) {
                  entity.user().removeLocalUserNameUpdatedSignalable(intLocalUserNameUpdatedSignal.asSignalable());
                }
                for (UsrAppUserEntity entity : intAppUsersEntityMap.value().values()) {
                  entity.user().addLocalUserNameUpdatedSignalable(intLocalUserNameUpdatedSignal.asSignalable());
                }
              }
              intLocalUserObsolete = true;
            }
          } finally {
            References.cleanupNullable(oldValue);
          }
        } finally {
          References.cleanup(newValue);
        }
      }

      // Runs after both map blocks so the cached maps are initialized and current; the old signal
      // is removed from every user before a fresh one is registered with the super user and all
      // users in both maps.
      if ((intLocalUserNameUpdatedSignal == null) || intLocalUserNameUpdatedSignal.isAsserted()) {
        if (intLocalUserNameUpdatedSignal != null) {
          fixSuperUserEntity.user().removeLocalUserNameUpdatedSignalable(intLocalUserNameUpdatedSignal.asSignalable());
          for (UsrCustomUserEntity entity : intCustomUsersEntityMap.value().values()) {
            entity.user().removeLocalUserNameUpdatedSignalable(intLocalUserNameUpdatedSignal.asSignalable());
          }
          for (UsrAppUserEntity entity : intAppUsersEntityMap.value().values()) {
            entity.user().removeLocalUserNameUpdatedSignalable(intLocalUserNameUpdatedSignal.asSignalable());
          }
        }

        intLocalUserNameUpdatedSignal = Signal.newInstance();
        intLocalUserNameUpdatedSignal.addSignalable(isTask.asSignalable());
        fixSuperUserEntity.user().addLocalUserNameUpdatedSignalable(intLocalUserNameUpdatedSignal.asSignalable());
        for (UsrCustomUserEntity entity : intCustomUsersEntityMap.value().values()) {
          entity.user().addLocalUserNameUpdatedSignalable(intLocalUserNameUpdatedSignal.asSignalable());
        }
        for (UsrAppUserEntity entity : intAppUsersEntityMap.value().values()) {
          entity.user().addLocalUserNameUpdatedSignalable(intLocalUserNameUpdatedSignal.asSignalable());
        }

        intLocalUserObsolete = true;
      }

      if (intLocalUserObsolete) {
        // The lookup is rebuilt from scratch. The super user is put first and wins. Custom users
        // come before app users, and with the absent-only put the first holder of a duplicate name keeps
        // it, so later duplicates are dropped and left out of the trace text.
        intLocalUserEntities.clear();

        PbOptional<UsrLocalUserName> localUserName;

        StringBuilder sb = new StringBuilder(1000);

        // The super user is entered first, so its local name can never be taken by a custom or app
        // user.
        localUserName = fixSuperUserEntity.user().getLocalUserName();
        if (localUserName.isPresent()) {
          if (intLocalUserEntities.put(localUserName.get(), fixSuperUserEntity)) {
            sb.append(localUserName.get());
            sb.append(" -> ");
            sb.append(fixSuperUserEntity.user().getKey().toDisplayText());
            sb.append('\n');
          }
        }

        UsrCustomUserEntityMap customUsersEntityMap = fixCustomUserEntities.getMap();
        try {
          for (PbRcBaseObjectMap.Entry<PbIdentifier, UsrCustomUserEntity> entry : customUsersEntityMap.entrySet()) {
            localUserName = entry.value().user().getLocalUserName();
            if (localUserName.isPresent()) {
              // Example: if a custom user and an app user both have local name x, the custom user
              // is entered first and the app user fails the containsKey check, so it is skipped
              // and not traced.
              if (!intLocalUserEntities.containsKey(localUserName.get()) && intLocalUserEntities.put(localUserName.get(), entry.value())) {
                sb.append(localUserName.get());
                sb.append(" -> ");
                sb.append(entry.value().user().getKey().toDisplayText());
                sb.append('\n');
              }
            }
          }
        } finally {
          References.cleanup(customUsersEntityMap);
        }

        UsrAppUserEntityMap appUsersEntityMap = fixAppUserEntities.getMap();
        try {
          for (PbRcBaseObjectMap.Entry<PbIdentifier, UsrAppUserEntity> entry : appUsersEntityMap.entrySet()) {
            localUserName = entry.value().user().getLocalUserName();
            if (localUserName.isPresent()) {
              if (!intLocalUserEntities.containsKey(localUserName.get()) && intLocalUserEntities.put(localUserName.get(), entry.value())) {
                sb.append(localUserName.get());
                sb.append(" -> ");
                sb.append(entry.value().user().getKey().toDisplayText());
                sb.append('\n');
              }
            }
          }
        } finally {
          References.cleanup(appUsersEntityMap);
        }

        // The trace property holds one line per entered user in the form name -> key display text,
        // in entry order.
        isTrs.setProperty("lookupMap", sb.toString());
      }

      // Runs after the lookup refresh, on every run that is not halting.
      intPendingCoroutines.processAll();
    }


    @Override
    protected void onReleaseImpl() {
      // Every signalable registered by runImpl is removed before the retained references are
      // dropped.
      fixCustomUserEntities.removeMapUpdatedSignalable(intCustomUsersEntityMapUpdatedSignal.asSignalable());
      fixAppUserEntities.removeMapUpdatedSignalable(intAppUsersEntityMapUpdatedSignal.asSignalable());

      fixSuperUserEntity.user().removeLocalUserNameUpdatedSignalable(intLocalUserNameUpdatedSignal.asSignalable());
      for (UsrCustomUserEntity entity : intCustomUsersEntityMap.value().values()) {
        entity.user().removeLocalUserNameUpdatedSignalable(intLocalUserNameUpdatedSignal.asSignalable());
      }
      for (UsrAppUserEntity entity : intAppUsersEntityMap.value().values()) {
        entity.user().removeLocalUserNameUpdatedSignalable(intLocalUserNameUpdatedSignal.asSignalable());
      }

      References.cleanup(fixSuperUserEntity);
      References.cleanup(fixCustomUserEntities);
      References.cleanup(fixAppUserEntities);

      References.cleanup(intCustomUsersEntityMap);
      References.cleanup(intAppUsersEntityMap);
      References.cleanup(intLocalUserEntities);
    }


    /**
     * Authenticates one already-resolved user and completes the caller's future; it is driven
     * repeatedly by processAll until it sets its result.
     */
    private final class AuthenticateCoroutine extends PbNoExceptCoroutine<PbVoid> {

      private final UsrUser fixUser;
      private final UsrPassword fixPassword;
      private final PbOriginator fixOriginator;

      private PbFutureResult<PbVoid, PbException> intResult;
      private PbRcSimpleFutureResult<UsrUser, PbException> extResult;


      public AuthenticateCoroutine(PbRcSimpleFutureResult<UsrUser, PbException> result, UsrUser user,
          UsrPassword password, PbOriginator originator) {
        PbArguments.checkNotNull(result, "result");
        PbArguments.checkNotNull(user, "user");
        PbArguments.checkNotNull(password, "password");
        PbArguments.checkNotNull(originator, "originator");

        // Only the user and the result are retained, and releaseImpl releases both; password and
        // originator are stored as given.
        this.fixUser = References.retain(user);
        this.fixPassword = password;
        this.fixOriginator = originator;

        this.extResult = References.retain(result);
      }


      @Override
      protected void processImpl() {
        String trsMethod = "processImpl";

        try {
          // Set by setHalt2 in the halt branch of runImpl; this throws a halt exception instead of
          // starting or waiting on an authentication.
          if (extHalt2) {
            throw PbHaltException.newInstance();
          }

          // The user authentication is started only on the first pass; registering the task as end
          // signalable makes the task run again once it finishes.
          if (intResult == null) {
            isTrs.appendFmt(getClass(), trsMethod, "Authenticating user... User key: %s", fixUser.getKey());
            intResult = fixUser.authenticate(fixPassword, fixOriginator);
            intResult.addEndSignalable(isTask.asSignalable());
          }
          // While the authentication is still running the method returns without setResult, so the
          // coroutine stays pending; once ended, get throws on failure and falls into the catch.
          if (intResult.isEnd()) {
            intResult.get();
          } else {
            return;
          }

          isTrs.append(getClass(), trsMethod, "Authenticating user successful.");
          extResult.set(fixUser);
        } catch (PbException e) {
          PbException exception = PbException.newInstance("Authenticating user failed.", e);
          isTrs.appendExceptionNotable(getClass(), trsMethod, exception);

          extResult.setException(exception);
        }

        // Reached on both success and failure, which ends the coroutine; only the early return
        // above leaves it pending.
        setResult(PbVoid.getInstance());
      }


      @Override
      protected boolean releaseImpl() {
        // intResult is null when the coroutine ends before the first authentication was started,
        // such as on halt.
        if (intResult != null) {
          intResult.removeEndSignalable(isTask.asSignalable());
        }

        References.cleanup(fixUser);
        References.cleanup(extResult);

        return true;
      }
    }
  }
}
