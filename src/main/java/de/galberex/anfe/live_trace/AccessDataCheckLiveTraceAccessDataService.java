package de.galberex.anfe.live_trace;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.network.dns.DnsQuery;
import de.galberex.network.dns.DnsQueryException;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.in.InAddress;
import de.galberex.in.InAddressList;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;
import de.galberex.xzwo.ipc.access.IpcAccessData;

/// A service that provides the [IpcAccessData] of the selected backend, if it refers to the
/// local address of the event transfer session.
public final class AccessDataCheckLiveTraceAccessDataService extends SyncHaltTaskTemplate {

  /// The object sort of this class.
  public static final ReferenceCountedObjectSort SORT =
    ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
      AccessDataCheckLiveTraceAccessDataService.class);

  /// Creates a new service from the arguments.
  ///
  /// [trsClass] is the class that is used for tracing.
  public static AccessDataCheckLiveTraceAccessDataService newInstance(final Class<?> trsClass,
    final Adapter adapter,
    final RpcServerClientSession eventTransferSession,
    final BackendSelectionService backendSelectionService,
    final TraceAnchorFactory anchorFactory) {
    // The temporary reference to the implementation is released in every case; the service keeps
    // its own reference through the constructor.
    final AccessDataCheckLiveTraceAccessDataService.Imp tempImp =
      new AccessDataCheckLiveTraceAccessDataService.Imp(trsClass, adapter, eventTransferSession,
        backendSelectionService, anchorFactory);
    try {
      return new AccessDataCheckLiveTraceAccessDataService(tempImp);
    } finally {
      References.cleanup(tempImp);
    }
  }

  /// Stores the implementation object of this object.
  /// This object increments the reference counter of the passed instance.
  private AccessDataCheckLiveTraceAccessDataService(
    final AccessDataCheckLiveTraceAccessDataService.Imp imp) {
    super(SORT, imp);
  }

  /// Returns the value currently provided by this service, or empty if there is none.
  public PbOptional<IpcAccessData> getValue() {
    synchronized (isMonitor) {
      checkReleased();

      return imp().getValue();
    }
  }

  /// Adds a value updated signalable.
  ///
  /// The object [signalable] is asserted when the value provided by this service
  /// changes next.
  public void addValueUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp().addValueUpdatedSignalable(signalable);
    }
  }

  /// Removes a value updated signalable.
  public void removeValueUpdatedSignalable(final Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();

      imp().removeValueUpdatedSignalable(signalable);
    }
  }

  /// Returns the implementation object of this object.
  private AccessDataCheckLiveTraceAccessDataService.Imp imp() {
    return (AccessDataCheckLiveTraceAccessDataService.Imp) imp;
  }

  /// The implementation class for [AccessDataCheckLiveTraceAccessDataService]
  /// objects.
  ///
  /// Instances of this class are thread safe.
  static final class Imp extends SyncHaltTaskTemplate.Imp {

    /// The object sort of this class.
    public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
        AccessDataCheckLiveTraceAccessDataService.Imp.class);

    /// The adapter used to get the access data of backends.
    private final Adapter fixAdapter;

    /// The fixed event transfer session.
    private final RpcServerClientSession fixEventTransferSession;

    /// The backend selection service.
    private final BackendSelectionService fixBackendSelectionService;

    /// The state machine of the task.
    private final StateMachine intStateMachine;

    /// The local address of the event transfer session.
    private PbOptional<InAddress> intLocalAddress;

    /// The currently selected backend.
    private PbOptional<? extends Backend<?, ?>> intBackend;

    /// The internally managed [IpcAccessData].
    private PbOptional<IpcAccessData> intValue;

    /// The externally provided value.
    private PbOptional<IpcAccessData> extValue;

    /// Is asserted when the value provided by this service changes, and then replaced.
    private Signal extValueUpdatedSignal;


    /// Creates the implementation object from the arguments.
    ///
    /// [trsClass] is the class that is used for tracing.
    private Imp(final Class<?> trsClass, final Adapter adapter,
      final RpcServerClientSession eventTransferSession,
      final BackendSelectionService backendSelectionService,
      final TraceAnchorFactory anchorFactory) {
      super(SORT, trsClass, anchorFactory);

      PbArguments.checkNotNull(adapter, "adapter");
      PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
      PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");

      this.intStateMachine = StateMachine.newInstance();
      this.intLocalAddress = PbOptional.empty();
      this.intBackend = PbOptional.empty();
      this.intValue = PbOptional.empty();
      this.extValue = PbOptional.empty();
      this.extValueUpdatedSignal = Signal.newInstance();

      this.fixAdapter = adapter;
      // The session and the selection service are retained here and released again in
      // onReleaseImpl.
      this.fixEventTransferSession = References.retain(eventTransferSession);
      this.fixBackendSelectionService = References.retain(backendSelectionService);
    }

    /// Returns the value currently provided by this service, or empty if there is none.
    public PbOptional<IpcAccessData> getValue() {
      synchronized (isMonitor) {
        checkReleased();

        return extValue;
      }
    }


    /// @see de.galberex.anfe.live_trace.AccessDataCheckLiveTraceAccessDataService#addValueUpdatedSignalable(Signalable)
    public void addValueUpdatedSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        extValueUpdatedSignal.addSignalable(signalable);
      }
    }

    /// @see de.galberex.anfe.live_trace.AccessDataCheckLiveTraceAccessDataService#removeValueUpdatedSignalable(Signalable)
    public void removeValueUpdatedSignalable(final Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();

        extValueUpdatedSignal.removeSignalable(signalable);
      }
    }

    /// Removes the task's signalables and releases the retained objects.
    @Override
    protected void onReleaseImpl() {
      // Unregisters from every source the UpdatingState registered with, including the adapter for
      // the current backend, before the references are dropped.
      this.fixEventTransferSession.removeLocalAddressUpdatedSignalable(isTask.asSignalable());
      this.fixBackendSelectionService.removeValueUpdatedSignalable(isTask.asSignalable());
      if (intBackend.isPresent()) {
        this.fixAdapter.removeIpcAccessDataUpdatedSignalable(this.intBackend.get(),
          isTask.asSignalable());
      }
      References.cleanup(fixEventTransferSession);
      References.cleanup(fixBackendSelectionService);
      References.cleanup(intBackend);
    }

    /// Starts the state machine and schedules the task.
    @Override
    protected void startImpl() {
      intStateMachine.start(new UpdatingState());
      isTask.schedule();
    }

    /// Lets the state machine proceed.
    protected void runImpl() {
      intStateMachine.proceed();
    }

    /// Publishes [newValue] and asserts the value updated signal if the value changed.
    private void externalizeValue(final PbOptional<IpcAccessData> newValue) {
      // Signalables fire only on a real change; an equal value causes no signal and no trace.
      if (!extValue.equals(newValue)) {
        extValue = newValue;
        // A signal is asserted once and then replaced, so signalables must be added again after
        // each change.
        extValueUpdatedSignal.setAsserted();
        extValueUpdatedSignal = Signal.newInstance();
        if (extValue.isPresent()) {
          isTrs.appendBuffer(getClass(), "externalizeValue",
            "Value updated. Value=[present]", extValue.get().store(), false);
        } else {
          isTrs.append(getClass(), "externalizeValue", "Value updated. Value=[empty]");
        }
      }
    }

    /// Tracks the local address and the access data of the selected backend, and publishes
    /// the access data if its address is the local address.
    private class UpdatingState extends StateMachine.State {

      public void execute() {
        // Signalables are added again on every run because a signal that has fired does not fire a
        // second time.
        fixEventTransferSession.addLocalAddressUpdatedSignalable(isTask.asSignalable());
        fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());
        final PbOptional<InAddress> newLocalAddress = fixEventTransferSession.getLocalAddress();

        // The selected backend is wrapped as a present value here, so intBackend stays present
        // after the first run.
        final PbOptional<? extends Backend<?, ?>> backend =
          PbOptional.of(fixBackendSelectionService.getBackend());
        try {
          // On a backend change the old backend's signalable is removed first, so updates of a
          // backend that is no longer selected do not wake the task.
          if (!backend.equals(intBackend)) {
            if (intBackend.isPresent()) {
              fixAdapter.removeIpcAccessDataUpdatedSignalable(intBackend.get(),
                isTask.asSignalable());
            }
            // Takes over the new backend reference; the temporary wrapper is released in the
            // finally block whether or not it was taken.
            intBackend = References.copyDerivations(intBackend, backend);
          }
        } finally {
          References.cleanup(backend);
        }

        PbOptional<IpcAccessData> newIpcAccessData = PbOptional.empty();
        if (intBackend.isPresent()) {
          fixAdapter.addIpcAccessDataUpdatedSignalable(intBackend.get(), isTask.asSignalable());
          newIpcAccessData = fixAdapter.getIpcAccessData(intBackend.get());
        }

        // Work is done only when the access data or the local address changed; otherwise the
        // published value stays as it is.
        if (!newIpcAccessData.equals(intValue)
          || !newLocalAddress.equals(intLocalAddress)) {
          intLocalAddress = newLocalAddress;
          intValue = newIpcAccessData;
          if (intLocalAddress.isPresent() && intValue.isPresent()) {
            // A direct address match publishes the value at once, with no DNS lookup.
            if (intValue.get().getAddress().isPresent()
              && intValue.get().getAddress().get().equals(intLocalAddress.get())) {
              externalizeValue(intValue);
            } else if (!intValue.get().getHost().isPresent()) {
              externalizeValue(PbOptional.empty());
            } else {
              final IdnaDomainName host = intValue.get().getHost().get();
              // The host may still resolve to the local address, so the check moves to an
              // asynchronous DNS lookup.
              intStateMachine.assignState(new ResolvingHostState(host));
            }
          } else {
            externalizeValue(PbOptional.empty());
          }
        }
      }
    }

    /// Resolves the host of the access data and publishes the access data only if the host
    /// resolves to the local address.
    private class ResolvingHostState extends StateMachine.State {

      private final IdnaDomainName host;

      private PbFutureResult<InAddressList, DnsQueryException> getAddressesResult;

      protected ResolvingHostState(final IdnaDomainName host) {
        PbArguments.checkNotNull(host, "host");

        this.host = host;
      }

      public void enter() {
        // The lookup starts when the state is entered; execute runs again when the result ends.
        this.getAddressesResult = DnsQuery.getAddresses(host, PbOptional.of(isTrs
          .parentAnchorFactory()));
      }

      public void execute() {
        PbAsserts.assertNotNull(intLocalAddress, "intLocalAddress");

        if (!getAddressesResult.isEnd()) {
          // The task runs again once the DNS lookup finishes.
          getAddressesResult.addEndSignalable(isTask.asSignalable());
        } else {
          InAddressList addresses;
          try {
            addresses = getAddressesResult.get();
          } catch (final DnsQueryException e) {
            isTrs.setNotable();
            isTrs.appendFmtBuffer(getClass(), "execute",
              "Getting addresses for host \"%s\" failed.", e, false, host);
            addresses = null;
          }

          if (null != addresses && addresses.contains(intLocalAddress.get())) {
            externalizeValue(intValue);
          } else {
            externalizeValue(PbOptional.empty());
          }

          // Returns to updating so that changes made during the lookup are noticed; those changes
          // were already taken into intValue and intLocalAddress.
          intStateMachine.assignState(new UpdatingState());
        }
      }

      public void leave() {
        // Prevents a late DNS result from waking the task after this state has been left.
        this.getAddressesResult.removeEndSignalable(isTask.asSignalable());
      }
    }
  }

  public interface Adapter {

    PbOptional<IpcAccessData> getIpcAccessData(final Backend<?, ?> backend);

    void addIpcAccessDataUpdatedSignalable(final Backend<?, ?> backend,
      final Signalable signalable);

    void removeIpcAccessDataUpdatedSignalable(final Backend<?, ?> backend,
      final Signalable signalable);
  }
}
