/*
 * Pushes an RPC update event to one client session when the data a subclass supplies changes, or
 * when the client's permissions switch event sending on or off. The outer class is a thin,
 * monitor-guarded front for its Imp, which holds all state and runs as a halting task. Starting, a
 * permission update signal or a change of the external flag schedules runImpl. Each run
 * re-registers for permission updates, recomputes the permission gate, polls getDataImpl, traces
 * what changed and sends at most one event. Subclasses supply the data, the permission rule and
 * optional trace and response conversions.
 */
package de.galberex.anfe.rpc_data_synchronization;

import de.galberex.anfe.user_data.UserDataUpdatedSignaler;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.UnimplementedException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public abstract class RpcDataSychronizationEventServiceTemplate<TYPE>
    extends SyncHaltTaskTemplate {

  protected RpcDataSychronizationEventServiceTemplate(
      ReferenceCountedObjectSort sort,
      Imp<TYPE> imp) {
    super(sort, imp);
  }

  public final boolean isEnabled() {
    synchronized (isMonitor) {
      checkReleased();

      return imp().isEnabled();
    }
  }

  public final void setEnabled(boolean enabled) {
    synchronized (isMonitor) {
      checkReleased();

      imp().setEnabled(enabled);
    }
  }

  /**
   * The cast holds because the constructor hands an Imp<TYPE> to super as the implementation.
   */
  private Imp<TYPE> imp() {
    return (Imp<TYPE>) imp;
  }

  protected abstract static class Imp<TYPE>
      extends SyncHaltTaskTemplate.Imp {

    protected final RpcEventName fixUpdateEvent;
    protected final RpcServerClientSession fixEventTransferSession;
    protected final UserDataUpdatedSignaler fixUserDataUpdatedSignaler;

    /**
     * Last data seen by runImpl; it starts empty, so a first run that finds present data counts as
     * a change.
     */
    protected PbOptional<TYPE> intData = PbOptional.empty();
    /**
     * Permission gate from isSendingEventsAllowedImpl; it starts false and is recomputed only when
     * the permissions differ from intPermissions.
     */
    protected boolean intEnabled;
    protected Permissions intPermissions = Permissions.getEmptyInstance();

    /**
     * External gate set through setEnabled; it only blocks events caused by data changes, not the
     * event sent when the permission gate flips.
     */
    protected boolean extEnabled = true;

    public Imp(
        ReferenceCountedObjectSort sort,
        Class<?> clazz,
        RpcEventName updateEvent,
        RpcServerClientSession eventTransferSession,
        UserDataUpdatedSignaler userDataUpdatedSignaler,
        TraceAnchorFactory anchorFactory) {
      super(
          sort,
          clazz,
          anchorFactory);

      PbArguments.checkNotNull(updateEvent, "updateEvent");

      PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");

      PbArguments.checkNotNull(userDataUpdatedSignaler, "userDataUpdatedSignaler");

      fixUpdateEvent = updateEvent;
      // Both collaborators are retained here and released in onReleaseImpl; updateEvent is stored
      // without retaining.
      fixEventTransferSession = References.retain(eventTransferSession);
      fixUserDataUpdatedSignaler = References.retain(userDataUpdatedSignaler);
    }

    public final boolean isEnabled() {
      synchronized (isMonitor) {
        checkReleased();

        return extEnabled;
      }
    }

    public final void setEnabled(boolean enabled) {
      synchronized (isMonitor) {
        checkReleased();

        // Only a real change schedules a run. Re-enabling sends nothing by itself: a run sends
        // only on a permission flip or a data change seen in that run, so data stored while
        // disabled is not resent.
        if (extEnabled == enabled) {
          return;
        }

        extEnabled = enabled;
        isTask.schedule();
      }
    }

    protected void runPreparationImpl() {
    }

    protected abstract PbOptional<TYPE> getDataImpl();

    protected boolean isToTraceStoreSupportedImpl() {
      return false;
    }

    /**
     * Called only when isToTraceStoreSupportedImpl returns true, so an override of one needs the
     * other.
     */
    protected PbStore toTraceStoreImpl(TYPE value) {
      throw new UnimplementedException();
    }

    protected boolean isToResponseStoreSupportedImpl() {
      return false;
    }

    protected PbStore toResponseStoreImpl(PbOptional<TYPE> value) {
      throw new UnimplementedException();
    }

    /**
     * @param permission
     * @return If sending events is allowed with the given permissions.
     */
    protected abstract boolean isSendingEventsAllowedImpl(
        Permissions permission);

    @Override
    protected void startImpl() {
      super.startImpl();

      // Scheduling after super's start makes the first run read the initial permissions and data.
      isTask.schedule();
    }

    protected final void runImpl() {
      runPreparationImpl();

      boolean sendEvent = false;

      // Registered on every run so that the next permission update signals this task to run again.
      fixUserDataUpdatedSignaler
          .addPermissionsUpdatedSignalable(isTask.asSignalable());
      Permissions permissions =
          fixUserDataUpdatedSignaler.getPermissions();

      // Example: from the empty instance with intEnabled false, permissions for which
      // isSendingEventsAllowedImpl returns true set intEnabled and force an event even if the data
      // is unchanged.
      if (!intPermissions.equals(permissions)) {
        intPermissions = permissions;

        boolean newIntEnabled = isSendingEventsAllowedImpl(intPermissions);

        if (intEnabled != newIntEnabled) {
          intEnabled = newIntEnabled;
          sendEvent = true;
        }

        isTrs.appendFmtBuffer(
            getClass(),
            "run",
            "Permissions updated. "
                + "Sending events depending on permissions: %s",
            intPermissions,
            false,
            intEnabled);
      }

      PbOptional<TYPE> newData = getDataImpl();

      // Data that changes while either gate is closed is still stored, which is why it is not sent
      // again later.
      if (!intData.equals(newData)) {
        intData = newData;

        if (intData.isPresent()) {
          if (isToTraceStoreSupportedImpl()) {
            isTrs.appendBuffer(
                getClass(),
                "run",
                "Data updated: [present]",
                toTraceStoreImpl(intData.get()),
                true);
          } else {
            isTrs.appendFmt(
                getClass(),
                "run",
                "Data updated: %s",
                intData.get());
          }
        } else {
          isTrs.append(
              getClass(),
              "run",
              "Data updated: [empty]");
        }

        if (extEnabled && intEnabled) {
          sendEvent = true;
        }
      }

      if (sendEvent) {
        // As with tracing, toResponseStoreImpl is reached only when its support check returns
        // true; the bare event carries no data.
        if (isToResponseStoreSupportedImpl()) {
          fixEventTransferSession.send(
              fixUpdateEvent,
              toResponseStoreImpl(intData));
        } else {
          fixEventTransferSession.send(
              fixUpdateEvent);
        }

        isTrs.append(
            getClass(),
            "run",
            "Event sent.");
      }
    }

    @Override
    protected void onReleasePreparationImpl() {
      // Deregistering first stops permission updates from scheduling the task while it is being
      // released.
      fixUserDataUpdatedSignaler.removePermissionsUpdatedSignalable(
          isTask.asSignalable());

      super.onReleasePreparationImpl();
    }

    @Override
    protected void onReleaseImpl() {
      References.cleanup(fixEventTransferSession);
      References.cleanup(fixUserDataUpdatedSignaler);

      super.onReleaseImpl();
    }
  }
}
