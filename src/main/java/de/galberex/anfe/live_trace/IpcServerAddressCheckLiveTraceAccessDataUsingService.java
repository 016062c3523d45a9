/*
 * Publishes the IPC access data of the currently selected backend, but only while that backend's
 * IPC server address equals the local address of the event transfer session; in every other case
 * it publishes empty. The outer class is a facade guarded by a monitor that delegates each public
 * call to Imp. When Imp starts, it schedules its task. Each run registers the task as a listener
 * on the session, the backend selection and the selected backend's adapter updates, then reads the
 * current inputs. When any input differs from the last run, the run recomputes the published
 * value. Each change of the published value asserts the current signal and replaces it with a
 * fresh one.
 */
package de.galberex.anfe.live_trace;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.ipc.access.IpcAccessData;

public final class IpcServerAddressCheckLiveTraceAccessDataUsingService extends SyncHaltTaskTemplate {


  public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE,
                                                                                                IpcServerAddressCheckLiveTraceAccessDataUsingService.class);


  /**
   * Builds the Imp first and hands it to the private constructor. The finally block always drops
   * this method's own reference to imp, whether construction succeeds or throws.
   */
  public static IpcServerAddressCheckLiveTraceAccessDataUsingService newInstance( Class<?> trsClass,
                                                                                  Adapter adapter,
                                                                                  RpcServerClientSession eventTransferSession,
                                                                                  BackendSelectionService backendSelectionService,
                                                                                  TraceAnchorFactory anchorFactory) {
    Imp imp = new Imp( trsClass,
                       adapter,
                       eventTransferSession,
                       backendSelectionService,
                       anchorFactory);
    try {

      return new IpcServerAddressCheckLiveTraceAccessDataUsingService( imp);
    }
    finally {
      References.cleanup( imp);
    }
  }



  private IpcServerAddressCheckLiveTraceAccessDataUsingService( Imp imp) {
    super( SORT,
           imp);
  }



  /**
   * Returns the last value chosen by externalizeValue. It is empty until a task run has found
   * present data and matching addresses.
   */
  public PbOptional<IpcAccessData> getValue() {
    synchronized( isMonitor) {

      checkReleased();

      return imp().getValue();
    }
  }



  /**
   * The signalable goes onto the signal instance that is current at the moment of the call.
   * Because that instance is replaced after each change, a listener added later is attached to the
   * newer instance.
   */
  public void addValueUpdatedSignalable( Signalable signalable) {
    synchronized( isMonitor) {

      checkReleased();

      imp().addValueUpdatedSignalable( signalable);
    }
  }



  public void removeValueUpdatedSignalable( Signalable signalable) {
    synchronized( isMonitor) {

      checkReleased();

      imp().removeValueUpdatedSignalable( signalable);
    }
  }



  /**
   * Narrows the superclass's imp field to this file's Imp type.
   */
  private Imp imp() {
    return (Imp) imp;
  }






  /**
   * Supplies, per backend, the current IPC access data and IPC server address, and lets the task
   * register for updates of each. Imp calls it only with the backend that is currently held in
   * intBackend.
   */
  public interface Adapter {


    public enum AvailabilityCheckMethod {
      USE_IPC_SERVER_ADDRESS,
      USE_CONNECTIVITY_CHECKS
    }




    public PbOptional<IpcAccessData> getIpcAccessData( Backend<?, ?> backend);



    public void addIpcAccessDataUpdatedSignalable( Backend<?, ?> backend,
                                                   Signalable signalable);



    public void removeIpcAccessDataUpdatedSignalable( Backend<?, ?> backend,
                                                      Signalable signalable);



    public PbOptional<InAddress> getIpcServerAddress( Backend<?, ?> backend);



    public void addIpcServerAddressUpdatedSignalable( Backend<?, ?> backend,
                                                      Signalable signalable);



    public void removeIpcServerAddressUpdatedSignalable( Backend<?, ?> backend,
                                                         Signalable signalable);


  } // adapter





  static final class Imp extends SyncHaltTaskTemplate.Imp {


    public final static ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance( AnynodefeModule.INSTANCE,
                                                                                                 Imp.class);




    /**
     * The fix fields are set once in the constructor. The int fields hold the inputs seen by the
     * last task run that detected a change. extValue is the value actually published.
     */
    private final Adapter fixAdapter;
    private final BackendSelectionService fixBackendSelectionService;
    private final RpcServerClientSession fixEventTransferSession;

    private PbOptional<InAddress> intLocalAddress = PbOptional.empty();
    /**
     * Holds the backend reference produced by References.copyDerivations. onReleaseImpl cleans it
     * up.
     */
    private PbOptional<? extends Backend<?, ?>> intBackend = PbOptional.empty();
    private PbOptional<InAddress> intIpcServerAddress = PbOptional.empty();
    private PbOptional<IpcAccessData> intValue = PbOptional.empty();

    private PbOptional<IpcAccessData> extValue = PbOptional.empty();
    /**
     * Not final, because externalizeValue swaps in a new Signal after asserting the old one.
     */
    private Signal extValueUpdatedSignal = Signal.newInstance();



    /**
     * The adapter is stored without being retained. The session and the backend selection service
     * are retained here and cleaned up in onReleaseImpl.
     */
    private Imp( Class<?> trsClass,
                 Adapter adapter,
                 RpcServerClientSession eventTransferSession,
                 BackendSelectionService backendSelectionService,
                 TraceAnchorFactory anchorFactory) {

      super( SORT,
             trsClass,
             anchorFactory);

      PbArguments.checkNotNull( adapter, "adapter");
      PbArguments.checkNotNull( eventTransferSession, "eventTransferSession");
      PbArguments.checkNotNull( backendSelectionService, "backendSelectionService");

      this.fixAdapter = adapter;
      this.fixEventTransferSession =
          References.retain( eventTransferSession);
      this.fixBackendSelectionService =
          References.retain( backendSelectionService);
    }






    public PbOptional<IpcAccessData> getValue() {
      synchronized( isMonitor) {

        checkReleased();

        return extValue;
      }
    }



    public void addValueUpdatedSignalable( Signalable signalable) {
      synchronized( isMonitor) {

        checkReleased();

        extValueUpdatedSignal.addSignalable( signalable);
      }
    }



    public void removeValueUpdatedSignalable(Signalable signalable) {
      synchronized( isMonitor) {

        checkReleased();

        extValueUpdatedSignal.removeSignalable( signalable);
      }
    }







    /**
     * Undoes every registration made by runImpl, including those on the last held backend, and
     * only then drops the retained references and the backend.
     */
    @Override
    protected void onReleaseImpl() {

      fixEventTransferSession.removeLocalAddressUpdatedSignalable(
          isTask.asSignalable());
      this.fixBackendSelectionService.removeValueUpdatedSignalable(
          isTask.asSignalable());

      if( intBackend.isPresent()) {
        fixAdapter.removeIpcServerAddressUpdatedSignalable(
            intBackend.get(),
            isTask.asSignalable());
        fixAdapter.removeIpcAccessDataUpdatedSignalable(
            intBackend.get(),
            isTask.asSignalable());
      }


      References.cleanup( fixEventTransferSession);
      References.cleanup( fixBackendSelectionService);

      References.cleanup( this.intBackend);
    }




    /**
     * Only schedules the task. All listener registration and reading of inputs happens in runImpl.
     */
    @Override
    protected void startImpl() {
      isTask.schedule();
    }



    /**
     * Runs both for the first scheduling and for every update signal from the four sources. The
     * listeners are added again on each run.
     */
    protected void runImpl() {

      fixEventTransferSession.addLocalAddressUpdatedSignalable(
          this.isTask.asSignalable());
      fixBackendSelectionService.addValueUpdatedSignalable(
          this.isTask.asSignalable());

      PbOptional<InAddress> newLocalAddress =
          this.fixEventTransferSession.getLocalAddress();

      // The selected backend is wrapped so it can be compared with intBackend. This local
      // wrapper's reference is always cleaned up in the finally block.
      PbOptional<? extends Backend<?, ?>> backend =
          PbOptional.of( this.fixBackendSelectionService.getBackend());
      try {
        // On a backend switch, the task unregisters from the old backend's adapter updates before
        // intBackend is replaced. This keeps changes on the previous backend from triggering runs.
        if( !backend.equals( this.intBackend)) {

          if( this.intBackend.isPresent()) {
            this.fixAdapter.removeIpcServerAddressUpdatedSignalable(
                this.intBackend.get(),
                isTask.asSignalable());
            this.fixAdapter.removeIpcAccessDataUpdatedSignalable(
                this.intBackend.get(),
                isTask.asSignalable());
          }

          // intBackend takes the result of copyDerivations, so the local backend can be cleaned up
          // afterwards.
          this.intBackend = References.copyDerivations(
              this.intBackend,
              backend);
        }
      }
      finally {
        References.cleanup( backend);
      }

      PbOptional<InAddress> newIpcServerAddress = PbOptional.empty();
      PbOptional<IpcAccessData> newIpcAccessData = PbOptional.empty();

      // With no backend selected, both newIpcServerAddress and newIpcAccessData stay empty, so the
      // published value becomes empty.
      if( this.intBackend.isPresent()) {

        fixAdapter.addIpcServerAddressUpdatedSignalable(
            intBackend.get(),
            this.isTask.asSignalable());

        fixAdapter.addIpcAccessDataUpdatedSignalable(
            intBackend.get(),
            this.isTask.asSignalable());

        newIpcServerAddress =
            fixAdapter.getIpcServerAddress(
                intBackend.get());

        newIpcAccessData = fixAdapter.getIpcAccessData( this.intBackend.get());
      }

      // Recomputes only when at least one of the three inputs changed. For example, local address
      // A, server address A and present data publish the data. If the server address then moves to
      // B, this check passes and the run publishes empty.
      if( !newIpcAccessData.equals( this.intValue) ||
          !newLocalAddress.equals( this.intLocalAddress) ||
          !newIpcServerAddress.equals( this.intIpcServerAddress)) {

        this.intLocalAddress = newLocalAddress;
        this.intIpcServerAddress = newIpcServerAddress;
        this.intValue = newIpcAccessData;

        // The trace properties record all three inputs, even when the resulting published value
        // turns out unchanged.
        this.isTrs.setProperty(
            "localAddress",
            this.intLocalAddress);
        this.isTrs.setProperty(
            "ipcServerAddress",
            this.intIpcServerAddress);
        this.isTrs.setProperty(
            "accessData",
            this.intValue);

        // If any input is empty, or all are present but the addresses differ, the value
        // published is empty.
        if( this.intLocalAddress.isPresent() &&
            this.intIpcServerAddress.isPresent() &&
            this.intValue.isPresent()) {

          // check whether the addresses are matching
          // only then announce the access data

          if( this.intIpcServerAddress.get().equals( this.intLocalAddress.get()))
            externalizeValue( this.intValue);
          else
            externalizeValue( PbOptional.empty());
        }
        else {
          externalizeValue( PbOptional.empty());
        }
      }
    }



    /**
     * Uses equals, so recomputing an identical value neither asserts the signal nor writes to the
     * trace.
     */
    private void externalizeValue( PbOptional<IpcAccessData> extValue) {

      if( !this.extValue.equals( extValue)) {

        this.extValue = extValue;

        // The signal is asserted, then a new instance replaces it. Signalables registered before
        // the change stay on the asserted instance, and later ones go to the new instance.
        extValueUpdatedSignal.setAsserted();
        extValueUpdatedSignal = Signal.newInstance();

        if( this.extValue.isPresent()) {
          // A present value is traced through its stored form. An empty value is traced as plain
          // text only.
          this.isTrs.appendBuffer(
              getClass(),
              "externalizeValue",
              "Value updated. Value=[present]",
              this.extValue.get().store(),
              false);
        }
        else {
          this.isTrs.append(
              getClass(),
              "externalizeValue",
              "Value updated. Value=[empty]");
        }
      }
    }


  } // imp


}
