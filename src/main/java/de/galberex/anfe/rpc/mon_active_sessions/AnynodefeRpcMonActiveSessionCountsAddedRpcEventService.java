/*
 * Sends an RPC event on a client session with the active session count rows added since the last
 * send, taken from whichever backend the backend selection service currently picks. The outer
 * class is a reference-counted wrapper: each public method locks, checks release and forwards to
 * Imp, and releasing it halts Imp's task before cleaning Imp up. Imp owns a Task whose function
 * runs under Imp's monitor. The function registers the task as a signalable on the backends
 * service, the selection service and the chosen backend's monitor, then cuts the newest table down
 * to rows after the last timestamp it saw. Calling the setter with a new value schedules the task,
 * which sends one event for the flag change in either direction, and further events while enabled
 * whenever new rows appear.
 */
package de.galberex.anfe.rpc.mon_active_sessions;

import static de.galberex.base.refcount.References.cleanup;
import static de.galberex.base.refcount.References.copyDerivations;
import static de.galberex.base.refcount.References.retain;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.BackendsService;
import de.galberex.anfe.backend_selection.BackendSelectionService;
import de.galberex.anfe.monitor.rpc.MonitorActiveSessionCountsAddedBroadcastData;
import de.galberex.anfe.monitor.status.MonitorActiveSessionCountTable;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.rpc.RpcEventName;
import de.galberex.rpc.server.RpcServerClientSession;
import de.galberex.task.Task;
import de.galberex.task.Task.TaskFunction;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * This service is responsible for the RPC event ANYNODEFE_MONITOR_ACTIVE_SESSION_COUNTS_ADDED
 */
public final class AnynodefeRpcMonActiveSessionCountsAddedRpcEventService
extends BaseReferenceCountedObject
{
   // SORT
   
   public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodefeRpcMonActiveSessionCountsAddedRpcEventService.class);
   
   // NEW INSTANCE

   public static AnynodefeRpcMonActiveSessionCountsAddedRpcEventService newInstance(
         RpcServerClientSession eventTransferSession, BackendsService backendsService,
         BackendSelectionService backendSelectionService)
   {
      // Passes no anchor, so Imp completes no trace anchor at construction.
      return newInstance(eventTransferSession, backendsService, backendSelectionService, PbOptional.empty());
   }

   public static AnynodefeRpcMonActiveSessionCountsAddedRpcEventService newInstance(
         RpcServerClientSession eventTransferSession, BackendsService backendsService,
         BackendSelectionService backendSelectionService, TraceAnchorFactory anchorFactory)
   {
      // Wraps the factory so Imp completes an anchor on its trace stream while it is being
      // constructed.
      return newInstance(eventTransferSession, backendsService, backendSelectionService, PbOptional.of(anchorFactory));
   }

   public static AnynodefeRpcMonActiveSessionCountsAddedRpcEventService newInstance(
         RpcServerClientSession eventTransferSession, BackendsService backendsService,
         BackendSelectionService backendSelectionService, PbOptional <TraceAnchorFactory> anchorFactory)
   {
      // All three overloads end here; construction builds and starts Imp, so the first task run is
      // scheduled before this returns.
      return new AnynodefeRpcMonActiveSessionCountsAddedRpcEventService(eventTransferSession, backendsService, backendSelectionService, anchorFactory);
   }

   // PRIVATE CONSTRUCTOR

   private AnynodefeRpcMonActiveSessionCountsAddedRpcEventService(RpcServerClientSession eventTransferSession,
         BackendsService backendsService, BackendSelectionService backendSelectionService,
         PbOptional <TraceAnchorFactory> anchorFactory)
   {
      super(SORT);

      // Imp.newInstance schedules the first task run, which does the signalable registration.
      imp = Imp.newInstance(eventTransferSession, backendsService, backendSelectionService, anchorFactory);
   }
   
   // PUBLIC METHODS

   public void completeAnchor(TraceAnchorFactory anchorFactory)
   {
      // Each public method takes this wrapper's monitor and calls checkReleased before forwarding;
      // Imp then takes its own monitor too.
      synchronized (isMonitor)
      {
         checkReleased();

         imp.completeAnchor(anchorFactory);
      }
   }
   
   public boolean isValueUpdatedEventEnabled()
   {
      synchronized (isMonitor)
      {
         checkReleased();

         // Returns the requested flag, which can differ from the flag the task last acted on until
         // the task has run.
         return imp.isValueUpdatedEventEnabled();
      }
   }

   public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled)
   {
      synchronized (isMonitor)
      {
         checkReleased();

         // Imp schedules a task run only when the value actually changes.
         imp.setValueUpdatedEventEnabled(valueUpdatedEventEnabled);
      }
   }

   @Override
   protected void onRelease()
   {
      // The task is halted before Imp is cleaned up, so Imp.halt still passes its own
      // checkReleased.
      imp.halt();
      cleanup(imp);
   }

   // PRIVATE FIELDS

   private final Imp imp;

   // INTERNAL CLASS: IMP
   
   static final class Imp
   extends BaseReferenceCountedObject
   {
      // SORT
      
      public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

      // RPC EVENTS
      
      private static final RpcEventName UPDATED_EVENT = RpcEventName.newInstance("ANYNODEFE_MONITOR_ACTIVE_SESSION_COUNTS_ADDED");

      // NEW INSTANCE

      public static Imp newInstance(RpcServerClientSession eventTransferSession,
            BackendsService backendsService, BackendSelectionService backendSelectionService,
            PbOptional <TraceAnchorFactory> anchorFactory)
      {
         // start runs only after the constructor has assigned every fix field, because the task
         // function uses them.
         Imp instance = new Imp(eventTransferSession, backendsService, backendSelectionService, anchorFactory);
         
         instance.start();
         
         return instance;
      }

      // PRIVATE CONSTRUCTOR

      private Imp(RpcServerClientSession eventTransferSession, BackendsService backendsService,
            BackendSelectionService backendSelectionService, PbOptional <TraceAnchorFactory> anchorFactory)
      {
         super(SORT);

         // DATA >>>
         
         PbArguments.checkNotNull(eventTransferSession, "eventTransferSession");
         PbArguments.checkNotNull(backendsService, "backendsService");
         PbArguments.checkNotNull(backendSelectionService, "backendSelectionService");
         PbArguments.checkNotNull(anchorFactory, "anchorFactory");
         
         // <<< DATA

         if (anchorFactory.isPresent())
         {
            // An anchor can be completed here at construction or later through completeAnchor;
            // both complete it on isTrs.
            anchorFactory.get().createAndComplete(isTrs);
         }
         
         // Each service is retained here and released by cleanup in onRelease.
         fixEventTransferSession = retain(eventTransferSession);
         fixBackendsService = retain(backendsService);
         fixBackendSelectionService = retain(backendSelectionService);
      }
      
      // PUBLIC METHODS
      
      public void completeAnchor(TraceAnchorFactory anchorFactory)
      {
         // The argument check runs before the lock, so a null factory fails even on a released
         // object.
         PbArguments.checkNotNull(anchorFactory, "anchorFactory");

         synchronized (isMonitor)
         {
            checkReleased();
            
            anchorFactory.createAndComplete(isTrs);
         }
      }

      public boolean isValueUpdatedEventEnabled()
      {
         synchronized (isMonitor)
         {
            checkReleased();
            
            return extValueUpdatedEventEnabled;
         }
      }

      public void setValueUpdatedEventEnabled(boolean valueUpdatedEventEnabled)
      {
         synchronized (isMonitor)
         {
            checkReleased();

            // Returning early on an unchanged value avoids a task run that would have nothing to
            // send for the flag.
            if (extValueUpdatedEventEnabled == valueUpdatedEventEnabled)
            {
               return;
            }
            
            extValueUpdatedEventEnabled = valueUpdatedEventEnabled;

            // The task copies this value into intValueUpdatedEventEnabled and sends an event for
            // the change.
            isTask.schedule();
         }
      }

      public void halt()
      {
         synchronized (isMonitor)
         {
            checkReleased();

            // Only the task is halted here; signalables and references stay in place until
            // onRelease.
            isTask.halt();
            
            isTrs.append(getClass(), "halt", "Task halt.");
         }
      }

      @Override
      protected void onRelease()
      {
         synchronized (isMonitor)
         {
            isTrs.append(getClass(), "onRelease", "Release");
            
            // Removes the task's signalable from both services and from the watched backend, then
            // releases every retained reference, including the backend copied in run.
            fixBackendsService.removeBackendsUpdatedSignalable(isTask.asSignalable());
            fixBackendSelectionService.removeValueUpdatedSignalable(isTask.asSignalable());
            
            if (intBackend.isPresent())
            {
               intBackend.get().anynodemonBackend().removeActiveSessionCountsChangedSignalable(isTask.asSignalable());
            }
           
            cleanup(fixEventTransferSession);
            cleanup(fixBackendsService);
            cleanup(fixBackendSelectionService);
            cleanup(intBackend);
            cleanup(isTrs);
         }
      }

      // PRIVATE METHODS

      private void start()
      {
         // The closure is set before the first schedule.
         isTask.setClosure(this);
         isTask.schedule();
      }

      // PRIVATE FIELDS

      // Signaling
      private final TraceStream isTrs = Trace.newStream(AnynodefeRpcMonActiveSessionCountsAddedRpcEventService.class);
      /**
       * Every trigger goes through this single task: the setter, and the signals from the services
       * and the backend.
       */
      private final Task isTask;
      
      // Fix
      private final RpcServerClientSession fixEventTransferSession;
      private final BackendsService fixBackendsService; 
      private final BackendSelectionService fixBackendSelectionService;
      
      // Int
      private PbOptional <DateTime> intLastDateTime = PbOptional.empty();
      /**
       * Flag the task last acted on; the ext flag holds the requested value, and any difference
       * between them makes the next run send an event.
       */
      private boolean intValueUpdatedEventEnabled;
      /**
       * Backend whose session count signalable is currently registered; empty when the selection
       * maps to no backend.
       */
      private PbOptional <? extends Backend <?, ?>> intBackend = PbOptional.empty();
      
      // Ext
      private boolean extValueUpdatedEventEnabled;

      // INSTANCE INITIALIZER

      {  
         isTask = Task.newInstance(new TaskFunc());
         
         // Both flags start false, so the first run sends nothing until the setter enables the
         // event.
         extValueUpdatedEventEnabled = intValueUpdatedEventEnabled;
      }
      
      // INTERNAL CLASS

      private final class TaskFunc
      implements TaskFunction
      {
         @Override
         public void run(Task task)
         {
            synchronized (isMonitor)
            {
               checkReleased();

               // READ EXT --->
               
               boolean sendEvent = false;

               // Enabled
               if (intValueUpdatedEventEnabled != extValueUpdatedEventEnabled)
               {
                  // Copying the flag marks the change as handled; sendEvent is set in both
                  // directions, so disabling also sends one event.
                  intValueUpdatedEventEnabled = extValueUpdatedEventEnabled;
                  
                  sendEvent = true;
               }
               
               // <--- READ EXT

               // RUN >>>
               
               fixBackendsService.addBackendsUpdatedSignalable(isTask.asSignalable());
               // Registration is repeated on every run, so later changes to the backend list or to
               // the selection signal this task.
               fixBackendSelectionService.addValueUpdatedSignalable(isTask.asSignalable());

               // The lookup result is a local reference that the finally block cleans up, whatever
               // the comparison does.
               PbOptional <? extends Backend <?, ?>> backend = fixBackendsService.getBackend(fixBackendSelectionService.getValue());
               try
               {
                  // On a backend switch, the old backend stops signalling this task, and the
                  // timestamp is reset so the new backend's whole table counts as added.
                  if (!backend.equals(intBackend))
                  {
                     if (intBackend.isPresent())
                     {
                        intBackend.get().anynodemonBackend().removeActiveSessionCountsChangedSignalable(isTask.asSignalable());
                     }
                     
                     // copyDerivations sets intBackend from the lookup result, which stays usable
                     // after the local reference is cleaned up in finally.
                     intBackend = copyDerivations(intBackend, backend);
                     
                     intLastDateTime = PbOptional.empty();
                  }
               }
               finally
               {
                  cleanup(backend);
               }

               PbOptional <MonitorActiveSessionCountTable> newValue = PbOptional.empty();
               if (intBackend.isPresent())
               {
                  // Registering on the current backend each run lets a change to its counts signal
                  // the task; with no backend, newValue stays empty.
                  intBackend.get().anynodemonBackend().addActiveSessionCountsChangedSignalable(isTask.asSignalable());

                  newValue = intBackend.get().anynodemonBackend().getActiveSessionCounts();
               }
               
               PbOptional <MonitorActiveSessionCountTable> additionalActiveSessionCounts = newValue;
               if (newValue.isPresent())
               {
                  if (intLastDateTime.isPresent())
                  {
                     // With a known last timestamp, only the tail from tailTable after
                     // intLastDateTime is reported, so rows already sent are not sent again.
                     additionalActiveSessionCounts = PbOptional.of(newValue.get().tailTable(intLastDateTime.get(), false));
                  }
                  else
                  {
                     // The first table after start, after a backend switch, or after a missing
                     // table is reported whole.
                     additionalActiveSessionCounts = newValue;
                  }
                  
                  if (!newValue.get().isEmpty())
                  {
                     // Records the newest row's time for the next run; an empty table leaves the
                     // previous timestamp unchanged.
                     intLastDateTime = PbOptional.of(newValue.get().last().getDateTime());
                  }
               }
               else
               {
                  // With no table, the timestamp is cleared so that the next table to appear is
                  // reported whole.
                  intLastDateTime = PbOptional.empty();
               }
                  
               // An event is warranted when there is no table at all or when the tail has rows; an
               // empty tail means nothing new and is skipped.
               if (!additionalActiveSessionCounts.isPresent()
                   ||
                   !additionalActiveSessionCounts.get().isEmpty()
                  )
               {
                  if (additionalActiveSessionCounts.isPresent())
                  {
                     isTrs.appendBuffer(getClass(), "run", "New additional active session counts.", additionalActiveSessionCounts.get().store(), true);
                  }
                  else
                  {
                     isTrs.append(getClass(), "run", "No additional active session counts available.");
                  }
                 
                  // Rows are traced even while disabled, but an event goes out only if the
                  // requested flag is on.
                  if (extValueUpdatedEventEnabled)
                  {
                     sendEvent = true;
                  }
               }

               // <<<
               
               // WRITE EXT --->

               if (sendEvent)
               {
                  // An absent table is sent as the empty instance, so the payload always carries a
                  // table.
                  fixEventTransferSession.send(UPDATED_EVENT,
                        MonitorActiveSessionCountsAddedBroadcastData.Builder.newInstance()
                           .setActiveSessionCounts(additionalActiveSessionCounts.orElse(MonitorActiveSessionCountTable.getEmptyInstance()))
                           .build()  
                        .store());
                  
                  isTrs.append(getClass(), "run", "Event sent.");
               }
               // <--- WRITE EXT
            }
         }
      }
   }
}
