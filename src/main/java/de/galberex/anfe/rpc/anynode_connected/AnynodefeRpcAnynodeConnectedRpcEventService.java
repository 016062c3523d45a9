/*
 * Reports whether the currently selected backend is connected, sending
 * ANYNODEFE_ANYNODE_CONNECTED_UPDATED events to one RPC client session. The outer
 * reference-counted class only guards each call with its own monitor and delegates to the nested
 * Imp. Imp owns one task whose run applies the externally set enable flag, resolves the selected
 * backend, reads its connected state and emits an event if the flag or the state changed. Signals
 * from the backends service, the selection service and the current backend reschedule that task.
 * Release first halts the task, then Imp unregisters and releases everything it retained.
 */
package de.galberex.anfe.rpc.anynode_connected;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynode.rpc.AnynodeConnectedChangedBroadcastData;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * The Anynode Connected RPC Event Service.
 *
 * That service sends "ANYNODEFE_ANYNODE_CONNECTED_UPDATED" events for the selected backend.
 */
public final class AnynodefeRpcAnynodeConnectedRpcEventService extends BaseReferenceCountedObject {


   //--//


   public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodefeRpcAnynodeConnectedRpcEventService.class);


   //--//


   private final Imp imp;


   //--//


   public static AnynodefeRpcAnynodeConnectedRpcEventService newInstance(RpcServerClientSession eventTransferSession, BackendsService backendsService, BackendSelectionService backendSelectionService) {
      // With no anchor factory given, the trace stream gets no anchor at construction;
      // completeAnchor can supply one later.
      return newInstance(eventTransferSession, backendsService, backendSelectionService, PbOptional.empty());
   }


   public static AnynodefeRpcAnynodeConnectedRpcEventService newInstance(RpcServerClientSession eventTransferSession, BackendsService backendsService, BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
      return newInstance(eventTransferSession, backendsService, backendSelectionService, PbOptional.of(anchorFactory));
   }


   public static AnynodefeRpcAnynodeConnectedRpcEventService newInstance(RpcServerClientSession eventTransferSession, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
      return new AnynodefeRpcAnynodeConnectedRpcEventService(eventTransferSession, backendsService, backendSelectionService, anchorFactory);
   }


   //--//


   private AnynodefeRpcAnynodeConnectedRpcEventService(RpcServerClientSession eventTransferSession, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
      super(SORT);
      imp = Imp.newInstance(eventTransferSession, backendsService, backendSelectionService, anchorFactory);
   }


   //--//

   public void completeAnchor(TraceAnchorFactory anchorFactory) {
      synchronized (isMonitor) {
         checkReleased();
         imp.completeAnchor(anchorFactory);
      }
   }


   /**
    * Reports the requested flag, which a pending run may not have acted on yet.
    */
   public boolean isValueUpdatedEventEnabled() {
      synchronized (isMonitor) {
         checkReleased();
         return imp.isValueUpdatedEventEnabled();
      }
   }


   /**
    * Takes effect asynchronously: the resulting event, if any, is sent by the next task run.
    */
   public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled) {
      synchronized (isMonitor) {
         checkReleased();
         imp.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
      }
   }


   //--//


   @Override
   protected void onRelease() {
      // Halting first keeps a task run from starting while Imp releases its references.
      imp.halt();
      References.cleanup(imp);
   }


   //--//


   static final class Imp extends BaseReferenceCountedObject {

      public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
      private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_ANYNODE_CONNECTED_UPDATED");


      //--//


      public static Imp newInstance(RpcServerClientSession eventTransferSession, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
         // The task is scheduled only after the constructor has assigned every final field; the
         // first run does the initial registration.
         Imp instance = new Imp(eventTransferSession, backendsService, backendSelectionService, anchorFactory);
         instance.start();
         return instance;
      }


      //--//


      private final TraceStream isTrs = Trace.newStream(AnynodefeRpcAnynodeConnectedRpcEventService.class);
      /**
       * The single task's signalable is handed to the services and the backend, so each of their
       * signals becomes another run of TaskFunc.
       */
      private final Task isTask = Task.newInstance(new TaskFunc());

      // FIXED DATA

      private final RpcServerClientSession fixEventTransferSession;
      private final BackendsService fixBackendsService;
      private final BackendSelectionService fixBackendSelectionService;

      // INTERNAL STATE

      private PbOptional<Boolean> intValue = PbOptional.empty();
      /**
       * Flag as applied by the most recent run; a mismatch with the external flag marks a pending
       * toggle.
       */
      private boolean intValueUpdatedEventEnabled;
      /**
       * Backend whose connected signal is currently registered; empty if the selection resolves to
       * none.
       */
      private PbOptional<? extends Backend<?, ?>> intBackend = PbOptional.empty();

      // EXTERNAL STATE

      private boolean extValueUpdatedEventEnabled = intValueUpdatedEventEnabled;


      //--//


      private Imp(RpcServerClientSession eventTransferSession, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
         super(SORT);
         PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
         PbArguments.checkNotNull(backendsService, "backendsService");
         PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
         PbArguments.checkNotNull(anchorFactory, "anchorFactory");

         // An anchor passed here is completed immediately; completeAnchor may complete further
         // ones.
         if (anchorFactory.isPresent()) {
            anchorFactory.get().createAndComplete(isTrs);
         }

         // Retained here and matched by the cleanups in onRelease.
         fixEventTransferSession = References.retain(eventTransferSession);
         fixBackendsService = References.retain(backendsService);
         fixBackendSelectionService = References.retain(backendSelectionService);
      }


      //--//


      public void completeAnchor(TraceAnchorFactory anchorFactory) {
         PbArguments.checkNotNull(anchorFactory, "anchorFactory");
         synchronized (isMonitor) {
            checkReleased();
            anchorFactory.createAndComplete(isTrs);
         }
      }


      public boolean isValueUpdatedEventEnabled() {
         synchronized (isMonitor) {
            checkReleased();
            return extValueUpdatedEventEnabled;
         }
      }


      public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled) {
         synchronized (isMonitor) {
            checkReleased();
            // A repeated value is ignored, so redundant calls cause no run.
            if (extValueUpdatedEventEnabled == valueUpdatedEventEnabled) {
               return;
            }
            extValueUpdatedEventEnabled = valueUpdatedEventEnabled;
            isTask.schedule();
         }
      }


      public void halt() {
         synchronized (isMonitor) {
            checkReleased();
            // Because a run of TaskFunc holds the same monitor, the task is halted while no run is
            // in progress.
            isTask.halt();
            isTrs.append(getClass(), "halt", "Task halt.");
         }
      }


      @Override
      protected void onRelease() {
         synchronized (isMonitor) {
            isTrs.append(getClass(), "onRelease", "Release");
            // The signalables are unregistered ahead of the cleanups so that no released source
            // triggers another run.
            fixBackendsService.removeBackendsUpdatedSignalable(isTask.asSignalable());
            fixBackendSelectionService.removeValueUpdatedSignalable(isTask.asSignalable());
            if (intBackend.isPresent()) {
               intBackend.get().anynodeBackend().removeConnectedUpdatedSignalable(isTask.asSignalable());
            }

            References.cleanup(fixEventTransferSession);
            References.cleanup(fixBackendsService);
            References.cleanup(fixBackendSelectionService);
            References.cleanup(intBackend);
            References.cleanup(isTrs);
         }
      }


      //--//


      private void start() {
         // Without this first schedule, nothing would be registered and no change would ever
         // trigger a run.
         isTask.setClosure(this);
         isTask.schedule();
      }


      //--//


      private final class TaskFunc implements Task.TaskFunction {
         @Override
         public void run(Task task) {
            synchronized (isMonitor) {
               checkReleased();

               boolean sendEvent = false;

               //
               // transient value-updated event enabled...
               //

               if (intValueUpdatedEventEnabled != extValueUpdatedEventEnabled) {
                  intValueUpdatedEventEnabled = extValueUpdatedEventEnabled;
                  sendEvent = true;
               }

               //
               // store signalables...
               //

               fixBackendsService.addBackendsUpdatedSignalable(isTask.asSignalable());
               fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());

               //
               // find backend...
               //

               PbOptional<? extends Backend<?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
               try {
                  // When the selection moves to another backend, or to none, the old backend's
                  // connected signalable is removed, so the old backend no longer triggers runs.
                  if (!backend.equals(intBackend)) {
                     if (intBackend.isPresent()) {
                        intBackend.get().anynodeBackend().removeConnectedUpdatedSignalable(isTask.asSignalable());
                     }
                     intBackend = References.copyDerivations(intBackend, backend);
                  }
               } finally {
                  References.cleanup(backend);
               }

               //
               // set result...
               //

               PbOptional<Boolean> newValue = PbOptional.empty();
               // The present backend's state is wrapped in an optional; no backend leaves the
               // value empty.
               if (intBackend.isPresent()) {
                  Backend<?, ?> val = intBackend.get();
                  val.anynodeBackend().addConnectedUpdatedSignalable(isTask.asSignalable());
                  newValue = PbOptional.of(val.anynodeBackend().isConnected());
               }

               //
               // update value...
               //

               if (!intValue.equals(newValue)) {
                  intValue = newValue;
                  isTrs.appendFmt(getClass(), "run", "Value updated: %s", intValue.toString("-"));

                  if (extValueUpdatedEventEnabled) {
                     sendEvent = true;
                  }
               }

               //
               // transmit event...
               //

               if (sendEvent) {
                  // The payload is always the current intValue, also when the event is due only to
                  // a flag toggle.
                  fixEventTransferSession.send(UPDATED_EVENT, AnynodeConnectedChangedBroadcastData.Builder.newInstance().setConnected(intValue).store());
                  isTrs.append(getClass(), "run", "Event sent.");
               }
            }
         }
      }
   }
}
