/*
 * Pushes the capability flags of the currently selected backend to one RPC client session as
 * ANYNODEFE_ADMN_CAPABILITIES_UPDATED events. The public class is a reference-counted facade that
 * forwards each call, under its own monitor, to the nested Imp, which holds all state. Imp's
 * single task re-evaluates everything on each run: it applies the event-enabled flag set from
 * outside, resolves the selected backend, reads that backend's capabilities and sends an event
 * when the flag or the value changed. Signals from the backends service, the selection service and
 * the watched backend re-run the task, and so do flag changes. Release halts the task before Imp
 * drops its registrations and references.
 */
package de.galberex.anfe.rpc.admn_capabilities;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend.anynodead.rpc.AnynodeadCapabilitiesChangedBroadcastData;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anynodead.ana_admin.AnaAdminCapability;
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
import de.galberex.pb.PbFlagSet;

/**
 * The Anynode Admn Capabilities RPC Event Service.
 *
 * That service sends "ANYNODEFE_ADMN_CAPABILITIES_UPDATED" events for the selected backend.
 */
public final class AnynodefeRpcAdmnCapabilitiesRpcEventService extends BaseReferenceCountedObject {


   //--//


   public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodefeRpcAdmnCapabilitiesRpcEventService.class);


   //--//


   private final Imp imp;


   //--//


   public static AnynodefeRpcAdmnCapabilitiesRpcEventService newInstance(RpcServerClientSession eventTransferSession, BackendsService backendsService, BackendSelectionService backendSelectionService) {
      // Without an anchor factory, no trace anchor is created at construction; one can still be
      // added later through completeAnchor.
      return newInstance(eventTransferSession, backendsService, backendSelectionService, PbOptional.empty());
   }


   public static AnynodefeRpcAdmnCapabilitiesRpcEventService newInstance(RpcServerClientSession eventTransferSession, BackendsService backendsService, BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory) {
      return newInstance(eventTransferSession, backendsService, backendSelectionService, PbOptional.of(anchorFactory));
   }


   public static AnynodefeRpcAdmnCapabilitiesRpcEventService newInstance(RpcServerClientSession eventTransferSession, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
      return new AnynodefeRpcAdmnCapabilitiesRpcEventService(eventTransferSession, backendsService, backendSelectionService, anchorFactory);
   }


   //--//


   private AnynodefeRpcAdmnCapabilitiesRpcEventService(RpcServerClientSession eventTransferSession, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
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
    * Returns the flag as last requested, which the task may not have applied yet.
    */
   public boolean isValueUpdatedEventEnabled() {
      synchronized (isMonitor) {
         checkReleased();
         return imp.isValueUpdatedEventEnabled();
      }
   }


   /**
    * Only records the request and schedules the task; any event resulting from it is sent later by
    * the task run.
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
      // The task is halted before Imp is cleaned up, so no run starts against Imp while its
      // references are being released.
      imp.halt();
      References.cleanup(imp);
   }


   //--//


   static final class Imp extends BaseReferenceCountedObject {

      public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
      private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_ADMN_CAPABILITIES_UPDATED");


      //--//


      public static Imp newInstance(RpcServerClientSession eventTransferSession, BackendsService backendsService, BackendSelectionService backendSelectionService, PbOptional<TraceAnchorFactory> anchorFactory) {
         // Construction and start are split so that the first schedule happens only after every
         // final field is assigned.
         Imp instance = new Imp(eventTransferSession, backendsService, backendSelectionService, anchorFactory);
         instance.start();
         return instance;
      }


      //--//


      private final TraceStream isTrs = Trace.newStream(AnynodefeRpcAdmnCapabilitiesRpcEventService.class);
      /**
       * One task serves every trigger; its signalable is what gets registered with the services
       * and the backend, so a signal from any of them leads to another run of TaskFunc.
       */
      private final Task isTask = Task.newInstance(new TaskFunc());

      // FIXED DATA

      private final RpcServerClientSession fixEventTransferSession;
      private final BackendsService fixBackendsService;
      private final BackendSelectionService fixBackendSelectionService;

      // INTERNAL STATE

      private PbOptional<PbFlagSet<AnaAdminCapability>> intValue = PbOptional.empty();
      /**
       * Flag value the last run acted on; it differs from the external flag only between a setter
       * call and the next run.
       */
      private boolean intValueUpdatedEventEnabled;
      /**
       * Backend currently watched for capability changes; empty when the selection resolves to no
       * backend.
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

         // An anchor given at construction is completed right away; completeAnchor can add more
         // later.
         if (anchorFactory.isPresent()) {
            anchorFactory.get().createAndComplete(isTrs);
         }

         // Each dependency is retained here and released again in onRelease.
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
            // Setting the flag to its current value does nothing and schedules no extra run.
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
            // Holding the monitor means no run of TaskFunc, which takes the same monitor, is in
            // progress while the task is halted.
            isTask.halt();
            isTrs.append(getClass(), "halt", "Task halt.");
         }
      }


      @Override
      protected void onRelease() {
         synchronized (isMonitor) {
            isTrs.append(getClass(), "onRelease", "Release");
            // Signalables are removed before the references are cleaned up, so released services
            // and the old backend stop rescheduling this task.
            fixBackendsService.removeBackendsUpdatedSignalable(isTask.asSignalable());
            fixBackendSelectionService.removeValueUpdatedSignalable(isTask.asSignalable());
            if (intBackend.isPresent()) {
               intBackend.get().anynodeadBackend().removeCapabilitiesUpdatedSignalable(isTask.asSignalable());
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
         // The first schedule triggers the run that registers all signalables; until that run, no
         // change is observed.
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
                  // On a switch, the old backend's signalable is removed first, so capability
                  // changes of a backend that is no longer selected stop triggering runs.
                  if (!backend.equals(intBackend)) {
                     if (intBackend.isPresent()) {
                        intBackend.get().anynodeadBackend().removeCapabilitiesUpdatedSignalable(isTask.asSignalable());
                     }
                     intBackend = References.copyDerivations(intBackend, backend);
                  }
               } finally {
                  References.cleanup(backend);
               }

               //
               // set result...
               //

               PbOptional<PbFlagSet<AnaAdminCapability>> newValue = PbOptional.empty();
               // The signalable is re-added on each run so the current backend stays watched. When
               // no backend is present, the value falls back to empty.
               if (intBackend.isPresent()) {
                  Backend<?, ?> val = intBackend.get();
                  val.anynodeadBackend().addCapabilitiesUpdatedSignalable(isTask.asSignalable());
                  newValue = val.anynodeadBackend().getCapabilities();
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
                  // The event always carries intValue, the latest evaluated value, even when only
                  // the flag changed.
                  fixEventTransferSession.send(UPDATED_EVENT, AnynodeadCapabilitiesChangedBroadcastData.Builder.newInstance().setCapabilities(intValue).store());
                  isTrs.append(getClass(), "run", "Event sent.");
               }
            }
         }
      }
   }
}
