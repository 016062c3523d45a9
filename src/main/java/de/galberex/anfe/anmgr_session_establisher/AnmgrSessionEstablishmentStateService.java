/*
 * Keeps a table of session establishment states built from an IPCX client endpoint establisher map
 * service, and tells registered signalables when that table changes. The outer service guards each
 * public call with the monitor and a released check, then delegates to Imp. Imp owns the retained
 * map service, the current table and the change signal. Each task run rebuilds the table from the
 * map, from each present establisher's endpoint and from that endpoint's optional handshake
 * server, and registers the task's signalable with each of those sources on the way. A new table
 * is stored and the signal asserted only when it differs from the current one.
 */
package de.galberex.anfe.anmgr_session_establisher;

import de.galberex.anfe.AnfeModule;
import de.galberex.ipcx.client.IpcxClientEndpoint;
import de.galberex.ipcx.client.IpcxClientEndpointEstablisher;
import de.galberex.ipcx.client.IpcxClientEndpointEstablisherMap;
import de.galberex.ipcx.client.IpcxClientEndpointEstablisherMapService;
import de.galberex.ipcx.handshake.IpcxHandshakeServer;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.rc.PbRcExpected;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class AnmgrSessionEstablishmentStateService
  extends
    AsyncHaltTaskTemplate {
  public static final ReferenceCountedObjectSort SORT =
    ReferenceCountedObjectSort.newInstance(
      AnfeModule.INSTANCE,
      AnmgrSessionEstablishmentStateService.class);

  // Factory functions

  public static AnmgrSessionEstablishmentStateService newInstance(
    IpcxClientEndpointEstablisherMapService ipcxClientEndpointEstablisherMapService,
    TraceAnchorFactory anchorFactory) {
    // The Imp is created first so the service can wrap it; the finally releases the reference
    // taken here even when the constructor throws.
    Imp imp = new Imp(ipcxClientEndpointEstablisherMapService, anchorFactory);
    try {
      return new AnmgrSessionEstablishmentStateService(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  // Public functions

  public AnmgrSessionEstablishmentStateTable getStateTable() {
    synchronized (isMonitor) {
      checkReleased();
      // Returns the immutable table stored by the last run that saw a change; before any run this
      // is the shared empty table.
      return imp().getStateTable();
    }
  }

  public void addIpcxEstablishmentStateUpdatedSignalable(
    Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().addIpcxEstablishmentStateUpdatedSignalable(signalable);
    }
  }

  public void removeIpcxEstablishmentStateUpdatedSignalable(
    Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().removeIpcxEstablishmentStateUpdatedSignalable(signalable);
    }
  }

  // Private functions

  private AnmgrSessionEstablishmentStateService(Imp imp) {
    super(SORT, imp);
  }

  /**
   * The imp field is inherited from the base class with its own type, and the cast through Object
   * narrows it to this service's Imp.
   */
  private Imp imp() {
    return (Imp) (Object) imp;
  }

  // Imp class

  private static final class Imp extends AsyncHaltTaskTemplate.Imp {
    public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AnfeModule.INSTANCE, Imp.class);

    /**
     * Retained in the constructor and released in onReleaseImpl, so this Imp holds its own
     * reference for its whole life.
     */
    private final IpcxClientEndpointEstablisherMapService fixIpcxClientEndpointEstablisherMapService;
    /**
     * Not final: each change asserts the current signal and swaps in a fresh one, so signalables
     * added afterwards attach to a signal that is not yet asserted.
     */
    private Signal ipcxEstablishmentStateUpdatedSignal = Signal
      .newInstance();

    /**
     * Starts as the shared empty table, so callers get an empty, non-null table before the first
     * run has built anything.
     */
    private AnmgrSessionEstablishmentStateTable intEstablishmentStateTable = AnmgrSessionEstablishmentStateTable
      .getEmptyInstance();

    private Imp(
      IpcxClientEndpointEstablisherMapService ipcxClientEndpointEstablisherMapService,
      TraceAnchorFactory anchorFactory) {
      super(SORT, AnmgrSessionEstablishmentStateService.class, anchorFactory);

      // A null service is rejected here, before anything is retained.
      PbArguments.checkNotNull(
        ipcxClientEndpointEstablisherMapService,
        "ipcxClientEndpointEstablisherMapService");
      fixIpcxClientEndpointEstablisherMapService =
        References.retain(ipcxClientEndpointEstablisherMapService);
    }

    public AnmgrSessionEstablishmentStateTable getStateTable() {
      synchronized (isMonitor) {
        checkReleased();
        return intEstablishmentStateTable;
      }
    }

    public void addIpcxEstablishmentStateUpdatedSignalable(
      Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        ipcxEstablishmentStateUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeIpcxEstablishmentStateUpdatedSignalable(
      Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        ipcxEstablishmentStateUpdatedSignal.removeSignalable(signalable);
      }
    }

    /**
     * Running once at start builds the first table right away instead of waiting for the first
     * update from a source.
     */
    @Override
    protected void startImpl() {
      // Start state service update subscription.
      runImpl();
    }

    @Override
    protected void runImpl() {
      // Once a halt is requested, the task halts instead of subscribing again or rebuilding the
      // table.
      if (extHalt == true) {
        haltTask();
        return;
      }

      // Subscribe to establisher map updates.
      fixIpcxClientEndpointEstablisherMapService
        .addMapUpdatedSignalable(isTask.asSignalable());

      // The table is rebuilt from scratch on each run rather than patched, so establishers that
      // have left the map drop out of the result.
      AnmgrSessionEstablishmentStateTable.Builder builder =
        AnmgrSessionEstablishmentStateTable.Builder.newInstance();

      IpcxClientEndpointEstablisherMap establisherMap =
        fixIpcxClientEndpointEstablisherMapService.getMap();
      try {
        // A key whose establisher is absent gets no row; a present establisher always gets exactly
        // one row, either a connected state or the endpoint's error message.
        for (PbIdentifier establisherId : establisherMap.keySet()) {
          PbOptional<IpcxClientEndpointEstablisher> establisher =
            establisherMap.get(establisherId);
          try {
            if (establisher.isPresent()) {
              // Subscribe to endpoint updates.
              establisher.get().addEndpointUpdatedSignalable(
                isTask.asSignalable());

              PbRcExpected<IpcxClientEndpoint> endpoint =
                establisher.get().getEndpoint();
              try {
                if (endpoint.isPresent()) {
                  PbOptional<IpcxHandshakeServer> handshakeServer =
                    endpoint.get().plugin(IpcxHandshakeServer.class);

                  AnmgrSessionEstablishmentState.Builder stateBuilder =
                    AnmgrSessionEstablishmentState.Builder.newInstance();
                  stateBuilder.setSessionEstablisherIdentifier(establisherId);

                  // The start handshake identifier is set only when the endpoint carries an
                  // IpcxHandshakeServer plugin; otherwise that field of the state is left unset.
                  if (handshakeServer.isPresent() == true) {
                    // Subscribe to handshake identifier updates.
                    handshakeServer.get().addIdentifierUpdatedSignalable(
                      isTask.asSignalable());

                    stateBuilder.setStartHandshakeIdentifier(handshakeServer
                      .get().getIdentifier());
                  }

                  stateBuilder
                    .setConnectionState("Connection established. Check the anynode manager connections tab to perform a handshake.");


                  builder.add(stateBuilder.build());
                } else {
                  // With no endpoint, the message of the expected value's exception becomes the
                  // row's connection state text.
                  builder.add(AnmgrSessionEstablishmentState.newInstance(
                    establisherId,
                    endpoint.getException().getMessage()));
                }
              } finally {
                // Each reference taken in this loop is released in its own finally, innermost
                // first, so an exception while building one row still releases the endpoint, the
                // establisher and the map.
                References.cleanup(endpoint);
              }
            }
          } finally {
            References.cleanup(establisher);
          }
        }
      } finally {
        References.cleanup(establisherMap);
      }

      AnmgrSessionEstablishmentStateTable newStateTable = builder.build();
      // Comparing by equality keeps a run that yields the same rows, such as a wakeup where
      // nothing shown in the table changed, from tracing or signaling.
      if (newStateTable.equals(intEstablishmentStateTable) == false) {
        isTrs.appendFmt(
          getClass(),
          "runImpl",
          "Value updated:",
          newStateTable,
          false);
        intEstablishmentStateTable = newStateTable;
        // Asserting notifies the signalables registered so far; the signal is then replaced so the
        // next change can be asserted afresh.
        ipcxEstablishmentStateUpdatedSignal.setAsserted();
        ipcxEstablishmentStateUpdatedSignal = Signal.newInstance();
      }
    }

    @Override
    protected void onReleaseImpl() {
      // The map service is released before the base class runs its own release.
      References.cleanup(fixIpcxClientEndpointEstablisherMapService);

      super.onReleaseImpl();
    }
  }
}
