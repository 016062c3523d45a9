/*
 * Keeps a cached snapshot of the active calls reported through the current monitor session and
 * refreshes it from a background task. The public service wraps a private Imp. Each public method
 * locks the service, rejects calls after release and delegates to the Imp, which takes its own
 * lock. The Imp's runImpl is woken through the task's signalable, which is registered for session
 * updates, active-sessions changes and the end of a pending query, and by a ten-second timer. Each
 * run tracks the current session and keeps at most one query pending. When a result differs from
 * the cached one, it publishes a new snapshot with de-duplicated node and route lists and asserts
 * the update signal.
 */
package de.galberex.anfe.rpc_server_client.backend.active_sessions;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.monitor.MonitorStatusCache;
import de.galberex.anfe.monitor.active_sessions.MonitorActiveSessions;
import de.galberex.base.DateTime;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbNotEmptyStringList;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCall;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallsEntry;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallsEntryList;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorQueryActiveCallsFilter;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorQueryActiveCallsResponseData;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

import java.util.concurrent.TimeUnit;

public final class ActiveSessionsCacheService extends SyncHaltTaskTemplate {

  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, ActiveSessionsCacheService.class);

  /**
   * Delay between a finished or failed query and the next poll; it only counts from the end of a
   * query, so at most one query is pending at a time.
   */
  private static final int UPDATE_INTERVAL_SECONDS = 10;

  // Factory methods

  public static ActiveSessionsCacheService newInstance(
      XzwoSystemSessionEstablisher xzwoSystemSessionEstablisher,
      MonitorStatusCache monitorStatusCache,
      TraceAnchorFactory anchorFactory) {
    // The factory's local Imp reference is released in the finally block whether or not the
    // service constructor throws.
    Imp imp = new Imp(xzwoSystemSessionEstablisher, monitorStatusCache, anchorFactory);
    try {
      return new ActiveSessionsCacheService(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  // Private constructor

  private ActiveSessionsCacheService(Imp imp) {
    super(SORT, imp);
  }

  // Public API

  public PbIntUnsigned getActiveSessionsCount() {
    // Takes the service lock, fails after release, then delegates to the Imp, which repeats the
    // check under its own lock.
    synchronized (isMonitor) {
      checkReleased();
      return imp().getActiveSessionsCount();
    }
  }

  /**
   * Returns the snapshot object itself; an update assigns a new snapshot to the field, so a
   * caller's earlier reference keeps its values.
   */
  public MonitorActiveSessions getActiveSessions() {
    synchronized (isMonitor) {
      checkReleased();
      return imp().getActiveSessions();
    }
  }

  /**
   * Adds the listener to whichever signal is current at the time of the call; see the signal
   * rotation in runImpl for what that means for later updates.
   */
  public void addActiveSessionsUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().addActiveCallsUpdatedSignalable(signalable);
    }
  }

  public void removeActiveSessionsUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().removeActiveCallsUpdatedSignalable(signalable);
    }
  }

  // Private details

  private Imp imp() {
    return (Imp) imp;
  }

  /**
   * Holds all state; after construction the session, the pending query, the snapshot and the
   * signal field are only reassigned inside runImpl.
   */
  private static final class Imp extends SyncHaltTaskTemplate.Imp {

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);

    /**
     * Scheduled only after a query ends and cancelled at the start of every run, so a run woken by
     * another signal leaves no stale poll behind.
     */
    private final Timer intUpdateTimer = isTask.newTimer();

    private final MonitorStatusCache fixMonitorStatusCache;

    private XzwoSystemSessionEstablisher fixSessionEstablisher;

    /**
     * Session the pending query belongs to; empty until the establisher reports one, and compared
     * with the establisher's session on every run.
     */
    private PbOptional<XzwoSystemSession> intSession = PbOptional.empty();

    /**
     * Null means no query is pending; a non-null value is what stops runImpl from starting a
     * second query.
     */
    private PbFutureResult<AnmMonitorQueryActiveCallsResponseData, PbException> intCurrentQueryResult;

    private MonitorActiveSessions extActiveSessions = MonitorActiveSessions.getEmptyInstance();

    /**
     * Replaced after each assertion, so it only holds listeners added since the last published
     * update.
     */
    private Signal extActiveCallsUpdatedSignal = Signal.newInstance();

    private Imp(
        XzwoSystemSessionEstablisher xzwoSystemSessionEstablisher,
        MonitorStatusCache monitorStatusCache,
        TraceAnchorFactory anchorFactory) {
      super(SORT, ActiveSessionsCacheService.class, anchorFactory);
      // Both dependencies are retained here and released in onReleaseImpl; their anchors are
      // completed from this task's parent anchor factory.
      fixMonitorStatusCache = References.retain(monitorStatusCache);
      fixMonitorStatusCache.completeAnchor(isTrs.parentAnchorFactory());
      fixSessionEstablisher =
          References.retain(xzwoSystemSessionEstablisher);
      fixSessionEstablisher.completeAnchor(isTrs.parentAnchorFactory());
    }

    public PbIntUnsigned getActiveSessionsCount() {
      synchronized (isMonitor) {
        checkReleased();
        return PbIntUnsigned.valueOf(extActiveSessions.getActiveSessions().size());
      }
    }

    public MonitorActiveSessions getActiveSessions() {
      synchronized (isMonitor) {
        checkReleased();
        return extActiveSessions;
      }
    }

    public void addActiveCallsUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extActiveCallsUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeActiveCallsUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extActiveCallsUpdatedSignal.removeSignalable(signalable);
      }
    }

    @Override
    protected void onReleaseImpl() {
      // The task's signalable is removed before the references are released, so the dependencies
      // stop signalling a task that is gone.
      fixMonitorStatusCache.removeActiveSessionsChangedSignalable(isTask.asSignalable());
      fixSessionEstablisher.removeSessionUpdatedSignalable(isTask.asSignalable());
      References.cleanup(intUpdateTimer);
      References.cleanup(fixMonitorStatusCache);
      References.cleanup(fixSessionEstablisher);
      References.cleanupNullable(intSession);
    }

    @Override
    protected void startImpl() {
      // Schedules a first run right away and subscribes to session changes, so a session that
      // appears later triggers a run.
      isTask.schedule();
      fixSessionEstablisher.addSessionUpdatedSignalable(isTask.asSignalable());
    }

    protected void runImpl() {
      String trsMethod = "runImpl";

      // Any run cancels the pending poll; the timer is scheduled again only when this run handles
      // a finished query.
      if (intUpdateTimer.isScheduled()) {
        intUpdateTimer.unschedule();
      }

      fixMonitorStatusCache.addActiveSessionsChangedSignalable(isTask.asSignalable());

      // If session changed, reset session references and query

      PbOptional<XzwoSystemSession> newSession = fixSessionEstablisher.getSession();
      try {
        // On a change, including empty to present and back, the held session reference is swapped
        // and the pending query is dropped, because its result belongs to the old session.
        if (!intSession.equals(newSession)) {
          fixSessionEstablisher.addSessionUpdatedSignalable(isTask.asSignalable());
          intSession = References.copy(intSession, newSession);
          if (intCurrentQueryResult != null) {
            intCurrentQueryResult.removeEndSignalable(isTask.asSignalable());
            intCurrentQueryResult = null;
          }
        }
      } finally {
        // Releases the reference returned by getSession whether or not a swap happened.
        References.cleanup(newSession);
      }

      // Without a session no timer is set; the next run comes from a session update or another
      // signal.
      if (!intSession.isPresent()) {
        return;
      }

      // If no query pending, then start a new one

      if (intCurrentQueryResult == null) {
        intCurrentQueryResult =
            intSession
                .get()
                .anmMonitor()
                .queryActiveCalls(AnmMonitorQueryActiveCallsFilter.getDefaultInstance());
        intCurrentQueryResult.addEndSignalable(isTask.asSignalable());
      }

      // The query is still running; its end signal wakes the task again, and the result is handled
      // then.
      if (!intCurrentQueryResult.isEnd()) return;

      // Handle current active calls

      try {
        AnmMonitorQueryActiveCallsResponseData newActiveCallsResponse = intCurrentQueryResult.get();
        ActiveCallsEntryList entryList = newActiveCallsResponse.getActiveSessions();
        // An unchanged list leaves the snapshot, its timestamp and the signal untouched, so the
        // timestamp marks the last change, not the last poll.
        if (!entryList.equals(extActiveSessions.getActiveSessions())) {
          PbNotEmptyStringList.Builder nodeListBuilder =
              PbNotEmptyStringList.Builder.newInstance();
          PbNotEmptyStringList.Builder routeListBuilder =
              PbNotEmptyStringList.Builder.newInstance();
          // Nodes are kept in order of first appearance, incoming before outgoing within each
          // entry, without duplicates: entries (incoming A, outgoing B) and (incoming B, outgoing
          // C) give A, B, C. Routes are de-duplicated the same way.
          for (ActiveCallsEntry entry : entryList) {
            PbOptional<ActiveCall> incomingCall = entry.getSignificantIncoming();
            if (incomingCall.isPresent()) {
              PbNotEmptyString node = incomingCall.get().getNode();
              if (!nodeListBuilder.contains(node)) {
                nodeListBuilder.add(node);
              }
            }
            PbOptional<PbNotEmptyString> route = entry.getSignificantRoute();
            if (route.isPresent() && !routeListBuilder.contains(route.get())) {
              routeListBuilder.add(route.get());
            }
            PbOptional<ActiveCall> outgoingCall = entry.getSignificantOutgoing();
            if (outgoingCall.isPresent()) {
              PbNotEmptyString node = outgoingCall.get().getNode();
              if (!nodeListBuilder.contains(node)) {
                nodeListBuilder.add(node);
              }
            }
          }
          extActiveSessions =
              MonitorActiveSessions.Builder.newInstance(DateTime.newInstanceNow())
                  .setActiveSessions(entryList)
                  .setNodeList(nodeListBuilder.build())
                  .setRouteList(routeListBuilder.build())
                  .build();
          // Asserts the old signal for the listeners registered on it, then installs a fresh one;
          // later add and remove calls act on the new signal, so a listener must register again to
          // hear the next update.
          extActiveCallsUpdatedSignal.setAsserted();
          extActiveCallsUpdatedSignal = Signal.newInstance();
        }
      } catch (PbException e) {
        // A failed query is logged and retried after the normal interval.
        isTrs.appendBuffer(getClass(), trsMethod, "Error updating active calls", e, false);
        intUpdateTimer.schedule(UPDATE_INTERVAL_SECONDS, TimeUnit.SECONDS);
        return;
      } finally {
        // Clearing the pending query on both the success and the error path lets the next run
        // start a fresh query.
        intCurrentQueryResult = null;
      }

      // Next update

      intUpdateTimer.schedule(UPDATE_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }
  }
}
