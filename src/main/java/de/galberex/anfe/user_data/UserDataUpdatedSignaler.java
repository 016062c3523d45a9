/*
 * Keeps a snapshot of the user currently bound to one RPC session and tells registered signalables
 * when any part of it changes: display name, local user name, local-password flag, permissions,
 * config and info. The public class is a thin guard. Each of its accessors takes the monitor,
 * checks that the object is not released and forwards to the inner Imp, which owns all state.
 * Imp's constructor retains the session, the user management and seven RPC event services, and
 * start then schedules a task whose function reads the session's user, looks it up, refreshes the
 * snapshot and asserts one signal per changed value. Permission changes also switch the seven
 * services' value-updated events on or off and may push a permissions event to the client, while
 * release halts the task, unsubscribes and drops the retained references.
 */
package de.galberex.anfe.user_data;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.rpc.admn_capabilities.AnynodefeRpcAdmnCapabilitiesRpcEventService;
import de.galberex.anfe.rpc.anynode_connected.AnynodefeRpcAnynodeConnectedRpcEventService;
import de.galberex.anfe.rpc.anynode_in_module_info.AnynodefeRpcAnynodeInModuleInfoRpcEventService;
import de.galberex.anfe.rpc.mon_active_sessions.AnynodefeRpcMonActiveSessionCountsAddedRpcEventService;
import de.galberex.anfe.rpc_server_client.backend.active_sessions.ActiveSessionsRpcEventService;
import de.galberex.anfe.rpc.mon_timezone_seconds.AnynodefeRpcMonTimezoneSecondsRpcEventService;
import de.galberex.anfe.system_info.SystemInfoRpcEventService;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.User;
import de.galberex.anfe.user_management.UserConfig;
import de.galberex.anfe.user_management.UserManagement;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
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

/**********************************************************************************************************************/
public final class UserDataUpdatedSignaler extends BaseReferenceCountedObject {

  /********************************************************************************************************************/
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
                                                                                               UserDataUpdatedSignaler.class);

  /********************************************************************************************************************/
  public static UserDataUpdatedSignaler newInstance(final UserManagement                                    userManagement,
                                                    final RpcServerClientSession                            eventTransferSession,
                                                    final AnynodefeRpcAdmnCapabilitiesRpcEventService       admnCapabilitiesEventService,
                                                    final AnynodefeRpcAnynodeConnectedRpcEventService       anynodeConnectedEventService,
                                                    final AnynodefeRpcAnynodeInModuleInfoRpcEventService    anynodeInModuleInfoEventService,
                                                    final AnynodefeRpcMonActiveSessionCountsAddedRpcEventService monActiveSessionCountsAddedEventService,
                                                    final ActiveSessionsRpcEventService                     monActiveSessionsEventService,
                                                    final AnynodefeRpcMonTimezoneSecondsRpcEventService     monTimezoneSecondsEventService,
                                                    final SystemInfoRpcEventService systemInfoRpcEventService,
                                                    final TraceAnchorFactory        anchorFactory) {
    // The constructor is private, so this is the only way to create an instance. The returned
    // object has already scheduled its task, so the caller owns a started signaler and must
    // release it to stop the task and let Imp drop the nine references it retains.
    return new UserDataUpdatedSignaler(userManagement,
                                       eventTransferSession,
                                       admnCapabilitiesEventService,
                                       anynodeConnectedEventService,
                                       anynodeInModuleInfoEventService,
                                       monActiveSessionCountsAddedEventService,
                                       monActiveSessionsEventService,
                                       monTimezoneSecondsEventService,
                                       systemInfoRpcEventService,
                                       anchorFactory);
  }

  /**
   * Signalisiert Änderungen von User-Daten des lokalen AnyNode-Frontend Benutzers
   */

  /********************************************************************************************************************/
  private final Imp imp;

  /********************************************************************************************************************/
  private UserDataUpdatedSignaler(final UserManagement                                    userManagement,
                                  final RpcServerClientSession                            eventTransferSession,
                                  final AnynodefeRpcAdmnCapabilitiesRpcEventService       admnCapabilitiesEventService,
                                  final AnynodefeRpcAnynodeConnectedRpcEventService       anynodeConnectedEventService,
                                  final AnynodefeRpcAnynodeInModuleInfoRpcEventService    anynodeInModuleInfoEventService,
                                  final AnynodefeRpcMonActiveSessionCountsAddedRpcEventService monActiveSessionCountsAddedEventService,
                                  final ActiveSessionsRpcEventService                     monActiveSessionsEventService,
                                  final AnynodefeRpcMonTimezoneSecondsRpcEventService     monTimezoneSecondsEventService,
                                  final SystemInfoRpcEventService systemInfoRpcEventService,
                                  final TraceAnchorFactory        anchorFactory) {
    // This object is counted under its own sort, and Imp carries a separate sort, so the wrapper
    // and the inner object are two distinct reference-counted objects.
    super(SORT);

    // Argument checks and reference retention both happen in Imp's constructor. A null argument is
    // rejected there before start is reached, so no task is scheduled for a half-built object.
    imp = new Imp(userManagement,
                  eventTransferSession,
                  admnCapabilitiesEventService,
                  anynodeConnectedEventService,
                  anynodeInModuleInfoEventService,
                  monActiveSessionCountsAddedEventService,
                  monActiveSessionsEventService,
                  monTimezoneSecondsEventService,
                  systemInfoRpcEventService,
                  anchorFactory);

    // The first run compares what it finds against Imp's empty defaults. A session that already
    // has a known user therefore asserts a change signal for every value that differs from them,
    // and signalables added after that run only see later changes.
    imp.start();
  }

  /********************************************************************************************************************/
  public void completeAnchor(final TraceAnchorFactory anchorFactory) {
    // Every public method here follows the same pattern: take this object's monitor, fail through
    // checkReleased once released, then forward to Imp, which takes its own monitor as well.
    synchronized (isMonitor) {
      checkReleased();

      // Attaches the trace stream to a further anchor; Imp already attached it once, using the
      // factory passed to the constructor.
      imp.completeAnchor(anchorFactory);
    }
  }

  /********************************************************************************************************************/
  public RpcServerClientSession session() {
    synchronized (isMonitor) {
      checkReleased();

      // The session is returned without a retain, so the caller borrows Imp's reference and must
      // not clean it up; getSession is the variant that hands out an owned reference.
      return imp.session();
    }
  }

  /********************************************************************************************************************/
  public RpcServerClientSession getSession() {
    synchronized (isMonitor) {
      checkReleased();

      // Unlike session, Imp retains the session for the caller here, so the caller owns the
      // returned reference and must clean it up when done.
      return imp.getSession();
    }
  }

  /********************************************************************************************************************/
  public PbOptional<String> getDisplayName() {
    synchronized (isMonitor) {
      checkReleased();

      // Returns the last snapshot taken by the task rather than reading from the user again. It
      // stays empty until a run finds a bound user.
      return imp.getDisplayName();
    }
  }

  /********************************************************************************************************************/
  public void addDisplayNameUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      // The signalable goes onto the signal instance that is current at this moment. That instance
      // is asserted and replaced at the next display-name change, so the registration does not
      // carry over to the fresh instance.
      imp.addDisplayNameUpdatedSignalable(signalable);
    }
  }

  /********************************************************************************************************************/
  public void removeDisplayNameUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      // Removal only reaches the current signal instance, so a signalable registered before the
      // last change sits on the replaced instance and is unaffected.
      imp.removeDisplayNameUpdatedSignalable(signalable);
    }
  }

  /********************************************************************************************************************/
  public PbOptional<String> getLocalUserName() {
    synchronized (isMonitor) {
      checkReleased();

      // The bound user already supplies this value as a PbOptional, unlike the display name, which
      // the task wraps itself.
      return imp.getLocalUserName();
    }
  }

  /********************************************************************************************************************/
  public void addLocalUserNameUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      // Same per-change registration as the display-name signal: the next local user name change
      // asserts and replaces the instance this call adds to.
      imp.addLocalUserNameUpdatedSignalable(signalable);
    }
  }

  /********************************************************************************************************************/
  public void removeLocalUserNameUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeLocalUserNameUpdatedSignalable(signalable);
    }
  }

  /********************************************************************************************************************/
  public boolean isLocalPasswordAvailable() {
    synchronized (isMonitor) {
      checkReleased();

      // False both when the bound user has no local password and when no user is bound, because
      // the task falls back to false without a user.
      return imp.isLocalPasswordAvailable();
    }
  }

  /********************************************************************************************************************/
  public void addLocalPasswordAvailableUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      // A change of the flag, including one caused by the session losing its user, asserts the
      // instance registered here and replaces it.
      imp.addLocalPasswordAvailableUpdatedSignalable(signalable);
    }
  }

  /********************************************************************************************************************/
  public void removeLocalPasswordAvailableUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeLocalPasswordAvailableUpdatedSignalable(signalable);
    }
  }

  /********************************************************************************************************************/
  public Permissions getPermissions() {
    synchronized (isMonitor) {
      checkReleased();

      // Never null: the field starts as Permissions.getEmptyInstance and the task falls back to
      // that instance whenever no user is bound.
      return imp.getPermissions();
    }
  }

  /********************************************************************************************************************/
  public void addPermissionsUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      // Signalables registered here hear of a permissions change only after the task has switched
      // the event services to the new privilege.
      imp.addPermissionsUpdatedSignalable(signalable);
    }
  }

  /********************************************************************************************************************/
  public void removePermissionsUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removePermissionsUpdatedSignalable(signalable);
    }
  }

  /********************************************************************************************************************/
  public PbOptional<UserConfig> getConfig() {
    synchronized (isMonitor) {
      checkReleased();

      // Empty while no user is bound; otherwise it holds the config the bound user returned in the
      // last run that saw a difference.
      return imp.getConfig();
    }
  }

  /********************************************************************************************************************/
  public void addConfigUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.addConfigUpdatedSignalable(signalable);
    }
  }

  /********************************************************************************************************************/
  public void removeConfigUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeConfigUpdatedSignalable(signalable);
    }
  }

  /********************************************************************************************************************/
  public PbOptional<UserInfo> getInfo() {
    synchronized (isMonitor) {
      checkReleased();

      // The task builds the info object from the bound user on each run, and this field is only
      // replaced when the new one differs by equals.
      return imp.getInfo();
    }
  }

  /********************************************************************************************************************/
  public void addInfoUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.addInfoUpdatedSignalable(signalable);
    }
  }

  /********************************************************************************************************************/
  public void removeInfoUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp.removeInfoUpdatedSignalable(signalable);
    }
  }

  /********************************************************************************************************************/
  @Override
  protected void onRelease() {
    // Order matters here. Imp.halt calls checkReleased, so it has to run while Imp is still alive;
    // the cleanup afterwards drops this wrapper's reference so Imp can run its own release.
    imp.halt();
    References.cleanup(imp);
  }

  /********************************************************************************************************************/
  static final class Imp extends BaseReferenceCountedObject {

    /******************************************************************************************************************/
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

    /******************************************************************************************************************/
    private final TraceStream isTrs = Trace.newStream(UserDataUpdatedSignaler.class);

    /******************************************************************************************************************/
    private final Task isTask = Task.newInstance(new TaskFunc());

    /******************************************************************************************************************/
    private final UserManagement fixUserManagement;

    /******************************************************************************************************************/
    private final RpcServerClientSession fixEventTransferSession;

    /******************************************************************************************************************/
    private final AnynodefeRpcAdmnCapabilitiesRpcEventService fixAdmnCapabilitiesEventService;

    /******************************************************************************************************************/
    private final AnynodefeRpcAnynodeConnectedRpcEventService fixAnynodeConnectedEventService;

    /******************************************************************************************************************/
    private final AnynodefeRpcAnynodeInModuleInfoRpcEventService fixAnynodeInModuleInfoEventService;

    /******************************************************************************************************************/
    private final AnynodefeRpcMonActiveSessionCountsAddedRpcEventService fixMonActiveSessionCountsAddedEventService;

    /******************************************************************************************************************/
    private final ActiveSessionsRpcEventService fixMonActiveSessionsEventService;

    /******************************************************************************************************************/
    private final AnynodefeRpcMonTimezoneSecondsRpcEventService fixMonTimezoneSecondsEventService;

    /******************************************************************************************************************/
    private final SystemInfoRpcEventService fixSystemInfoRpcEventService;

    /******************************************************************************************************************/
    private PbOptional<User> intUser = PbOptional.empty();

    /******************************************************************************************************************/
    private PbOptional<UserConfig> extConfig = PbOptional.empty();

    /******************************************************************************************************************/
    private PbOptional<UserInfo> extInfo = PbOptional.empty();

    /******************************************************************************************************************/
    private PbOptional<String> extDisplayName = PbOptional.empty();

    /******************************************************************************************************************/
    private PbOptional<String> extLocalUserName = PbOptional.empty();

    /******************************************************************************************************************/
    private boolean extLocalPasswordAvailable = false;

    /******************************************************************************************************************/
    private Permissions extPermissions = Permissions.getEmptyInstance();

    /******************************************************************************************************************/
    private Signal extDisplayNameUpdatedSignal = Signal.newInstance();

    /******************************************************************************************************************/
    private Signal extLocalUserNameUpdatedSignal = Signal.newInstance();

    /******************************************************************************************************************/
    private Signal extLocalPasswordAvailableUpdatedSignal = Signal.newInstance();

    /******************************************************************************************************************/
    private Signal extPermissionsUpdatedSignal = Signal.newInstance();

    /******************************************************************************************************************/
    private Signal extConfigUpdatedSignal = Signal.newInstance();

    /******************************************************************************************************************/
    private Signal extInfoUpdatedSignal = Signal.newInstance();

    /******************************************************************************************************************/
    private static final RpcEventName PERMISSIONS_UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_PERMISSIONS_UPDATED");

    /******************************************************************************************************************/
    private Imp(final UserManagement                                    userManagement,
                final RpcServerClientSession                            eventTransferSession,
                final AnynodefeRpcAdmnCapabilitiesRpcEventService       admnCapabilitiesEventService,
                final AnynodefeRpcAnynodeConnectedRpcEventService       anynodeConnectedEventService,
                final AnynodefeRpcAnynodeInModuleInfoRpcEventService    anynodeInModuleInfoEventService,
                final AnynodefeRpcMonActiveSessionCountsAddedRpcEventService monActiveSessionCountsAddedEventService,
                final ActiveSessionsRpcEventService                     monActiveSessionsEventService,
                final AnynodefeRpcMonTimezoneSecondsRpcEventService     monTimezoneSecondsEventService,
                final SystemInfoRpcEventService systemInfoRpcEventService,
                final TraceAnchorFactory        anchorFactory) {
      super(SORT);

      // Every argument is checked before anything is retained, so a rejected argument leaves no
      // retained reference that would need undoing.
      PbArguments.checkNotNull(userManagement,                        "userManagement");
      PbArguments.checkNotNull(eventTransferSession,                  "eventTransferSession");
      PbArguments.checkNotNull(admnCapabilitiesEventService,          "admnCapabilitiesEventService");
      PbArguments.checkNotNull(anynodeConnectedEventService,          "anynodeConnectedEventService");
      PbArguments.checkNotNull(anynodeInModuleInfoEventService,       "anynodeInModuleInfoEventService");
      PbArguments.checkNotNull(monActiveSessionCountsAddedEventService,  "monActiveSessionCountsAddedEventService");
      PbArguments.checkNotNull(monActiveSessionsEventService,         "monActiveSessionsEventService");
      PbArguments.checkNotNull(monTimezoneSecondsEventService,        "monTimezoneSecondsEventService");
      PbArguments.checkNotNull(systemInfoRpcEventService,             " systemInfoRpcEventService");
      PbArguments.checkNotNull(anchorFactory,                         "anchorFactory");

      // Binds the trace stream to the caller's anchor before any trace line is written. The
      // factory itself is only used here and is not retained.
      anchorFactory.createAndComplete(isTrs);

      // Each dependency is retained here and cleaned up once in onRelease. The caller keeps and
      // still owns its own references.
      fixUserManagement                       = References.retain(userManagement);
      fixEventTransferSession                 = References.retain(eventTransferSession);
      fixAdmnCapabilitiesEventService         = References.retain(admnCapabilitiesEventService);
      fixAnynodeConnectedEventService         = References.retain(anynodeConnectedEventService);
      fixAnynodeInModuleInfoEventService      = References.retain(anynodeInModuleInfoEventService);
      fixMonActiveSessionCountsAddedEventService = References.retain(monActiveSessionCountsAddedEventService);
      fixMonActiveSessionsEventService        = References.retain(monActiveSessionsEventService);
      fixMonTimezoneSecondsEventService       = References.retain(monTimezoneSecondsEventService);
      fixSystemInfoRpcEventService            = References.retain(systemInfoRpcEventService);
    }

    /******************************************************************************************************************/
    public void completeAnchor(final TraceAnchorFactory anchorFactory) {
      // The null check needs no state, so it runs outside the monitor; the anchor is attached
      // under the lock so it cannot interleave with release.
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");

      synchronized (isMonitor) {
        checkReleased();

        anchorFactory.createAndComplete(isTrs);
      }
    }

    /****************************************************************************************************************/
    public RpcServerClientSession session() {
      synchronized (isMonitor) {
        checkReleased();

        // This is the borrowed reference behind the outer session method; no retain happens, so
        // its lifetime is tied to this Imp.
        return fixEventTransferSession;
      }
    }

    /******************************************************************************************************************/
    public RpcServerClientSession getSession() {
      synchronized (isMonitor) {
        checkReleased();

        // The extra retain is the caller's to release; Imp's own reference is released only in
        // onRelease.
        return References.retain(fixEventTransferSession);
      }
    }

    /******************************************************************************************************************/
    public PbOptional<String> getDisplayName() {
      synchronized (isMonitor) {
        checkReleased();

        // The task assigns a new object to this field when the value changes, so a caller holding
        // the returned value does not see later changes through it.
        return extDisplayName;
      }
    }

    /******************************************************************************************************************/
    public void addDisplayNameUpdatedSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        // This adds to the instance currently stored in the field; the task reassigns the field
        // after asserting, so later adds go to the new instance.
        extDisplayNameUpdatedSignal.addSignalable(signalable);
      }
    }

    /******************************************************************************************************************/
    public void removeDisplayNameUpdatedSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        // This only affects the current instance; a replaced instance keeps whatever was
        // registered on it.
        extDisplayNameUpdatedSignal.removeSignalable(signalable);
      }
    }

    /******************************************************************************************************************/
    public PbOptional<String> getLocalUserName() {
      synchronized (isMonitor) {
        checkReleased();

        return extLocalUserName;
      }
    }

    /******************************************************************************************************************/
    public void addLocalUserNameUpdatedSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        extLocalUserNameUpdatedSignal.addSignalable(signalable);
      }
    }

    /******************************************************************************************************************/
    public void removeLocalUserNameUpdatedSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        extLocalUserNameUpdatedSignal.removeSignalable(signalable);
      }
    }

    /******************************************************************************************************************/
    public boolean isLocalPasswordAvailable() {
      synchronized (isMonitor) {
        checkReleased();

        // Read under the same monitor the task writes under, so the value matches the rest of the
        // snapshot from the same run.
        return extLocalPasswordAvailable;
      }
    }

    /******************************************************************************************************************/
    public void addLocalPasswordAvailableUpdatedSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        extLocalPasswordAvailableUpdatedSignal.addSignalable(signalable);
      }
    }

    /******************************************************************************************************************/
    public void removeLocalPasswordAvailableUpdatedSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        extLocalPasswordAvailableUpdatedSignal.removeSignalable(signalable);
      }
    }

    /******************************************************************************************************************/
    public Permissions getPermissions() {
      synchronized (isMonitor) {
        checkReleased();

        // The same object the task stored; it is compared by equals on the next run to decide
        // whether to signal.
        return extPermissions;
      }
    }

    /******************************************************************************************************************/
    public void addPermissionsUpdatedSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        extPermissionsUpdatedSignal.addSignalable(signalable);
      }
    }

    /******************************************************************************************************************/
    public void removePermissionsUpdatedSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        extPermissionsUpdatedSignal.removeSignalable(signalable);
      }
    }

    /******************************************************************************************************************/
    public PbOptional<UserConfig> getConfig() {
      synchronized (isMonitor) {
        checkReleased();

        // Replaced as a whole by the task, never updated in place here.
        return extConfig;
      }
    }

    /******************************************************************************************************************/
    public void addConfigUpdatedSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        extConfigUpdatedSignal.addSignalable(signalable);
      }
    }

    /******************************************************************************************************************/
    public void removeConfigUpdatedSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        extConfigUpdatedSignal.removeSignalable(signalable);
      }
    }

    /******************************************************************************************************************/
    public PbOptional<UserInfo> getInfo() {
      synchronized (isMonitor) {
        checkReleased();

        // Like the other values, this reflects the last run that saw a difference, not the user's
        // state at the time of the call.
        return extInfo;
      }
    }

    /******************************************************************************************************************/
    public void addInfoUpdatedSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        extInfoUpdatedSignal.addSignalable(signalable);
      }
    }

    /******************************************************************************************************************/
    public void removeInfoUpdatedSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        extInfoUpdatedSignal.removeSignalable(signalable);
      }
    }

    /******************************************************************************************************************/
    public void halt() {
      // Stops the task and traces it. The outer class calls this just before dropping Imp, and
      // checkReleased makes any later call fail instead of halting a task twice.
      synchronized (isMonitor) {
        checkReleased();

        isTask.halt();
        isTrs.append(getClass(), "halt", "Task halt.");
      }
    }

    /******************************************************************************************************************/
    @Override
    protected void onRelease() {
      // Undoes what the task and constructor set up, all under the monitor: subscriptions first,
      // while the session and user are still retained, then the event switches, then the
      // references.
      synchronized (isMonitor) {
        isTrs.append(getClass(), "onRelease", "Release");

        // This removal is unconditional because every run of the task adds the task's signalable
        // to the session's user-updated signal.
        fixEventTransferSession.removeUserUpdatedSignalable(isTask.asSignalable());

        // Only a bound user carries the task's signalables. These six removals mirror the six
        // additions the task makes for the bound user.
        if (intUser.isPresent()) {
          intUser.get().removeDisplayNameUpdatedSignalable(isTask.asSignalable());
          intUser.get().removeLocalPasswordAvailableUpdatedSignalable(isTask.asSignalable());
          intUser.get().removeLocalUserNameUpdatedSignalable(isTask.asSignalable());
          intUser.get().removePermissionsUpdatedSignalable(isTask.asSignalable());
          intUser.get().removeConfigUpdatedSignalable(isTask.asSignalable());
          intUser.get().removeLastLoginUpdatedSignalable(isTask.asSignalable());
        }

        // Events are switched off on all seven services whatever the last permissions were,
        // because the task may have switched them on.
        fixAdmnCapabilitiesEventService.setValueUpdatedEventEnabled(false);
        fixAnynodeConnectedEventService.setValueUpdatedEventEnabled(false);
        fixAnynodeInModuleInfoEventService.setValueUpdatedEventEnabled(false);
        fixMonActiveSessionCountsAddedEventService.setValueUpdatedEventEnabled(false);
        fixMonActiveSessionsEventService.setValueUpdatedEventEnabled(false);
        fixMonTimezoneSecondsEventService.setValueUpdatedEventEnabled(false);
        fixSystemInfoRpcEventService.setValueUpdatedEventEnabled(false);

        // The dependencies and the bound user are released only after no subscription still points
        // at the task.
        References.cleanup(fixUserManagement);
        References.cleanup(fixEventTransferSession);
        References.cleanup(fixAdmnCapabilitiesEventService);
        References.cleanup(fixAnynodeConnectedEventService);
        References.cleanup(fixAnynodeInModuleInfoEventService);
        References.cleanup(fixMonActiveSessionCountsAddedEventService);
        References.cleanup(fixMonActiveSessionsEventService);
        References.cleanup(fixMonTimezoneSecondsEventService);
        References.cleanup(fixSystemInfoRpcEventService);
        References.cleanup(intUser);
        // The trace stream is released last because the release message above was written to it.
        References.cleanup(isTrs);
      }
    }

    /******************************************************************************************************************/
    private void start() {
      // The closure is set before scheduling, so it is already in place for the run that
      // scheduling leads to.
      isTask.setClosure(this);
      isTask.schedule();
    }

    /******************************************************************************************************************/
    private final class TaskFunc implements Task.TaskFunction {
      /**
       * Each run rebuilds the whole snapshot from scratch instead of looking at which signal
       * fired, so a switch of the session's user and a change to one of its values go through the
       * same code path.
       */
      @Override
      public void run(Task task) {
        // Running under Imp's monitor means the getters and the add and remove methods never see a
        // half-updated snapshot, and release cannot interleave with a run.
        synchronized (isMonitor) {
          // A run that starts after release fails here instead of using references that have
          // already been dropped.
          checkReleased();

          // Registered again on every run: the session's user-updated signal is what connects a
          // change of the session's user to this task.
          fixEventTransferSession.addUserUpdatedSignalable(isTask.asSignalable());

          // The session's user is an owned reference; the outer finally releases it whether or not
          // the lookup throws.
          final PbOptional<UsrUser> genericUser = fixEventTransferSession.getUser();
          try {
            // Maps the session's user to this module's User. An empty result later resets every
            // snapshot value to its default.
            final PbOptional<User> user = fixUserManagement.lookup(genericUser);
            try {
              // Subscriptions move only when the looked-up user differs by equals from the stored
              // one; for an equal user nothing is removed or copied.
              if (!intUser.equals(user)) {
                // The previous user's six signals have to drop the task's signalable before the
                // user is replaced, or the former user would keep it.
                if (intUser.isPresent()) {
                  intUser.get().removeDisplayNameUpdatedSignalable(isTask.asSignalable());
                  intUser.get().removeLocalPasswordAvailableUpdatedSignalable(isTask.asSignalable());
                  intUser.get().removeLocalUserNameUpdatedSignalable(isTask.asSignalable());
                  intUser.get().removePermissionsUpdatedSignalable(isTask.asSignalable());
                  intUser.get().removeConfigUpdatedSignalable(isTask.asSignalable());
                  intUser.get().removeLastLoginUpdatedSignalable(isTask.asSignalable());
                }

                // References.copy puts the looked-up user in place of the stored one, so intUser
                // holds a reference of its own next to the local one that the finally below
                // releases.
                intUser = References.copy(intUser, user);
              }
            }
            finally {
              // The local lookup result is released even when the comparison or copy throws,
              // leaving intUser as the only reference this run keeps.
              References.cleanup(user);
            }
          }
          finally {
            References.cleanup(genericUser);
          }

          // These are the defaults for a session without a bound user: empty optionals, false and
          // empty permissions. When the session loses its user, each value that was set differs
          // from its default and gets signaled.
          PbOptional<String> displayName = PbOptional.empty();
          PbOptional<String> localUserName = PbOptional.empty();
          boolean localPasswordAvailable = false;
          Permissions permissions = Permissions.getEmptyInstance();
          PbOptional<UserConfig> config = PbOptional.empty();
          PbOptional<UserInfo> info = PbOptional.empty();

          // With a user bound, the task subscribes to the user's six change signals and reads the
          // user's current values into the locals.
          if (intUser.isPresent()) {
            intUser.get().addDisplayNameUpdatedSignalable(isTask.asSignalable());
            intUser.get().addLocalPasswordAvailableUpdatedSignalable(isTask.asSignalable());
            intUser.get().addLocalUserNameUpdatedSignalable(isTask.asSignalable());
            intUser.get().addPermissionsUpdatedSignalable(isTask.asSignalable());
            intUser.get().addConfigUpdatedSignalable(isTask.asSignalable());
            // Last login has no snapshot field of its own here. Only the subscription is kept, and
            // a user switch or onRelease removes it again.
            intUser.get().addLastLoginUpdatedSignalable(isTask.asSignalable());

            // The user's display name is wrapped here, while the local user name already arrives
            // optional, so all the comparisons below work on PbOptional equals.
            displayName = PbOptional.of(intUser.get().getDisplayName());
            localUserName = intUser.get().getLocalUserName();
            localPasswordAvailable = intUser.get().isLocalPasswordAvailable();
            permissions = intUser.get().getPermissions();
            config = PbOptional.of(intUser.get().getConfig());
            // A new UserInfo is built on every run, so the comparison below depends on
            // UserInfo.equals to avoid signaling when nothing changed.
            info = PbOptional.of(UserInfo.newInstance(intUser.get()));
          }

          // Each value is compared on its own and signals only on a difference. The order config,
          // info, display name, local user name, password flag, permissions fixes the order of
          // trace lines and assertions within one run.
          if (!extConfig.equals(config)) {
            extConfig = config;

            if (extConfig.isPresent()) {
              isTrs.appendBuffer(getClass(), "run", "Config updated.", extConfig.get().store(false), false);
            }
            else {
              isTrs.append(getClass(), "run", "Config updated: -");
            }

            // Asserting the signal and then replacing it means the signalables registered so far
            // see this change. Registrations made after this point go to the fresh instance and
            // wait for the next change.
            extConfigUpdatedSignal.setAsserted();
            extConfigUpdatedSignal = Signal.newInstance();
          }

          if (!extInfo.equals(info)) {
            extInfo = info;

            if (extInfo.isPresent()) {
              // Info is traced in its stored form rather than as a single formatted value,
              // matching how config is traced above.
              isTrs.appendBuffer(getClass(), "run", "Info updated.", extInfo.get().store(), false);
            }
            else {
              isTrs.append(getClass(), "run", "Info updated: -");
            }

            // The same assert-then-replace step as for config, so info subscribers are also
            // one-shot per registration.
            extInfoUpdatedSignal.setAsserted();
            extInfoUpdatedSignal = Signal.newInstance();
          }

          if (!extDisplayName.equals(displayName)) {
            extDisplayName = displayName;

            if (extDisplayName.isPresent()) {
              // Only the new value is traced; an empty value is traced as a dash in the else
              // branch.
              isTrs.appendFmt(getClass(), "run", "Display name updated: %s", extDisplayName.get());
            }
            else {
              isTrs.append(getClass(), "run", "Display name updated: -");
            }

            extDisplayNameUpdatedSignal.setAsserted();
            extDisplayNameUpdatedSignal = Signal.newInstance();
          }

          if (!extLocalUserName.equals(localUserName)) {
            extLocalUserName = localUserName;

            if (extLocalUserName.isPresent()) {
              isTrs.appendFmt(getClass(), "run", "Local user name updated: %s", extLocalUserName.get());
            }
            else {
              isTrs.append(getClass(), "run", "Local user name updated: -");
            }

            // A change between two present names and a change to or from empty both reach this
            // point, since PbOptional equals covers all three cases.
            extLocalUserNameUpdatedSignal.setAsserted();
            extLocalUserNameUpdatedSignal = Signal.newInstance();
          }

          // This is a plain boolean, so it is compared with != instead of the equals used for the
          // other values.
          if (extLocalPasswordAvailable != localPasswordAvailable) {
            extLocalPasswordAvailable = localPasswordAvailable;

            isTrs.appendFmt(getClass(), "run", "Local password available updated: %s", extLocalPasswordAvailable);

            extLocalPasswordAvailableUpdatedSignal.setAsserted();
            extLocalPasswordAvailableUpdatedSignal = Signal.newInstance();
          }

          // Permissions drive more than a signal here: they also decide whether the client
          // receives the value-updated events of the seven services.
          if (!extPermissions.equals(permissions)) {
            extPermissions = permissions;

            isTrs.appendBuffer(getClass(), "run", "Permissions updated.", extPermissions.store(), false);

            // Only a user-interface privilege of ACCESS notifies the client. For any other value
            // the change is still traced, applied to the services and signaled locally, but no
            // event is sent.
            if (extPermissions.getUserInterface() == AccessPrivilege.ACCESS) {
              // The user is read from the session again because send takes the session's UsrUser
              // rather than the looked-up User; this reference is released right after sending.
              final PbOptional<UsrUser> currentUser = fixEventTransferSession.getUser();
              try {
                fixEventTransferSession.send(currentUser, PERMISSIONS_UPDATED_EVENT);
              }
              finally {
                References.cleanup(currentUser);
              }
              isTrs.append(getClass(), "run", "Permissions updated event sent.");
            }

            // For example, permissions changing from ACCESS to any other privilege turn
            // value-updated events off on all seven services, and a later change back to ACCESS
            // turns them on again. The services are only touched when permissions differ from the
            // last snapshot.
            fixAdmnCapabilitiesEventService.setValueUpdatedEventEnabled(extPermissions.getUserInterface() == AccessPrivilege.ACCESS);
            fixAnynodeConnectedEventService.setValueUpdatedEventEnabled(extPermissions.getUserInterface() == AccessPrivilege.ACCESS);
            fixAnynodeInModuleInfoEventService.setValueUpdatedEventEnabled(extPermissions.getUserInterface() == AccessPrivilege.ACCESS);
            fixMonActiveSessionCountsAddedEventService.setValueUpdatedEventEnabled(extPermissions.getUserInterface() == AccessPrivilege.ACCESS);
            fixMonActiveSessionsEventService.setValueUpdatedEventEnabled(extPermissions.getUserInterface() == AccessPrivilege.ACCESS);
            fixMonTimezoneSecondsEventService.setValueUpdatedEventEnabled(extPermissions.getUserInterface() == AccessPrivilege.ACCESS);
            fixSystemInfoRpcEventService.setValueUpdatedEventEnabled(extPermissions.getUserInterface() == AccessPrivilege.ACCESS);

            // Asserted last, after the services were switched and the client was notified, so a
            // signalable reacting to it already finds the new event state.
            extPermissionsUpdatedSignal.setAsserted();
            extPermissionsUpdatedSignal = Signal.newInstance();
          }
        }
      }
    }

    /******************************************************************************************************************/
  }

  /********************************************************************************************************************/
}
