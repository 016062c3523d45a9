/*
 * Periodically measures how many bytes the files in the trace directory take up, for four sources.
 * Three of them (anynode, anynodead, anynodemon) are read remotely through a session from their
 * establishers, and anynodefe is read locally through ResourceJnaUtils. The public
 * TraceFilesSizeService checks it is not released and hands every call to Imp under its monitor.
 * Imp runs a StateMachine on an async task in a fixed cycle: IdleState publishes the sizes
 * gathered in the previous cycle and arms the refresh timer, then the anynode, anynodead,
 * anynodemon and anynodefe read states run in that order and return to IdleState. Each read state
 * leaves its total in a pending field that IdleState consumes. Listeners hear about changes
 * through a Signal that IdleState asserts and then replaces.
 */
package de.galberex.anfe.tracing;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.frontend.Resource.ResourceJnaUtils;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResDirectoryEntryMap;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResRoot;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class TraceFilesSizeService extends AsyncHaltTaskTemplate
{
   /**
    * Sort under which reference counting tracks service instances; Imp has its own sort.
    */
   public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, TraceFilesSizeService.class);


   /**
    * Only way to build the service; the three establishers are retained by Imp, so callers keep
    * ownership of their own references.
    */
   public static TraceFilesSizeService newInstance(XzwoSystemSessionEstablisher anynodeSessionEstablisher, XzwoSystemSessionEstablisher anynodeadSessionEstablisher, XzwoSystemSessionEstablisher anynodemonSessionEstablisher, TraceAnchorFactory anchorFactory)
   {
      Imp imp = new Imp(anynodeSessionEstablisher, anynodeadSessionEstablisher, anynodemonSessionEstablisher, anchorFactory);
      try
      {
         return new TraceFilesSizeService(imp);
      } finally
      {
         // Drops the reference that constructing imp produced, whether or not the service
         // constructor succeeded.
         References.cleanup(imp);
      }
   }

   private TraceFilesSizeService(Imp imp)
   {
      super(SORT, imp);
   }


   /**
    * Returns the snapshot published by the last IdleState run, not a live measurement; it lags the
    * file system by up to one refresh cycle.
    */
   public TraceFilesSize getTraceFileSizes()
   {
      synchronized(this.isMonitor)
      {
         checkReleased();
         return this.imp().getTraceFileSizes();
      }
   }

   /**
    * The signalable is attached to the current signal only, which is asserted once and then
    * replaced, so a listener must register again after each notification to hear about the next
    * change.
    */
   public void addFileSizeUpdatedSignalable(Signalable signalable)
   {
      synchronized(this.isMonitor)
      {
         checkReleased();
         this.imp().addFileSizeUpdatedSignalable(signalable);
      }
   }

   public void removeFileSizeUpdatedSignalable(Signalable signalable)
   {
      synchronized(this.isMonitor)
      {
         checkReleased();
         this.imp().removeFileSizeUpdatedSignalable(signalable);
      }
   }

   public TracingFileSizeServiceOptions getOptions()
   {
      synchronized(this.isMonitor)
      {
         checkReleased();
         return this.imp().getOptions();
      }
   }

   /**
    * Forwards to Imp, which ignores options equal to the current ones and otherwise wakes the
    * task.
    */
   public void setOptions(TracingFileSizeServiceOptions options)
   {
      synchronized(this.isMonitor)
      {
         checkReleased();
         this.imp().setOptions(options);
      }
   }

   /**
    * The double cast turns the inherited imp field into this file's Imp; it holds because the only
    * constructor takes an Imp.
    */
   private Imp imp()
   {
      return (Imp) (Object) this.imp;
   }


   private static final class Imp extends AsyncHaltTaskTemplate.Imp
   {
      public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, TraceFilesSizeService.Imp.class);

      /**
       * Timer on the same task; while it is scheduled, IdleState and the anynode read state wait,
       * which sets the pause between measurement cycles.
       */
      private final Timer intTimer = this.isTask.newTimer();
      private final XzwoSystemSessionEstablisher fixAnynodeSessionEstablisher;
      private final XzwoSystemSessionEstablisher fixAnynodeadSessionEstablisher;
      private final XzwoSystemSessionEstablisher fixAnynodemonSessionEstablisher;
      /**
       * Drives IdleState, the three remote read states, the local read state and EndState; each
       * task run calls proceed once through runImpl.
       */
      private final StateMachine fixStateMachine = StateMachine.newInstance();

      /**
       * Last published snapshot; compared by equals in IdleState so listeners fire only on an
       * actual change.
       */
      private TraceFilesSize traceFileSizes = TraceFilesSize.getDefaultInstance();
      /**
       * Replaced after each assertion, so an asserted signal is never reused.
       */
      private Signal fixFileSizeUpdatedSignal = Signal.newInstance();

      // -1 marks that no size has been determined since the last update
      private long newAnynodeTraceFilesSize = -1;
      private long newAnynodefeTraceFilesSize = -1;
      private long newAnynodeadTraceFilesSize = -1;
      private long newAnynodemonTraceFilesSize = -1;

      /**
       * Current options; only the refresh interval is read by the state machine, with the class
       * default when it is unset.
       */
      private TracingFileSizeServiceOptions extOptions = TracingFileSizeServiceOptions.getDefaultInstance();

      private Imp(XzwoSystemSessionEstablisher anynodeSessionEstablisher, XzwoSystemSessionEstablisher anynodeadSessionEstablisher, XzwoSystemSessionEstablisher anynodemonSessionEstablisher, TraceAnchorFactory anchorFactory)
      {
         super(SORT, TraceFilesSizeService.class, anchorFactory);
         // The three session establishers are retained here and released in onReleaseImpl after
         // the state machine has been sent to EndState.
         this.fixAnynodeSessionEstablisher = References.retain(anynodeSessionEstablisher);
         this.fixAnynodeadSessionEstablisher = References.retain(anynodeadSessionEstablisher);
         this.fixAnynodemonSessionEstablisher = References.retain(anynodemonSessionEstablisher);
      }

      public TraceFilesSize getTraceFileSizes()
      {
         synchronized(this.isMonitor)
         {
            checkReleased();
            return this.traceFileSizes;
         }
      }

      /**
       * Registration goes to whichever signal is current at call time, under the same monitor
       * IdleState runs under when it swaps signals.
       */
      public final void addFileSizeUpdatedSignalable(Signalable signalable)
      {
         synchronized(this.isMonitor)
         {
            checkReleased();
            this.fixFileSizeUpdatedSignal.addSignalable(signalable);
         }
      }

      public final void removeFileSizeUpdatedSignalable(Signalable signalable)
      {
         synchronized(this.isMonitor)
         {
            checkReleased();
            this.fixFileSizeUpdatedSignal.removeSignalable(signalable);
         }
      }

      public TracingFileSizeServiceOptions getOptions()
      {
         synchronized(this.isMonitor)
         {
            checkReleased();
            return this.extOptions;
         }
      }

      public void setOptions(TracingFileSizeServiceOptions options)
      {
         // Null is rejected before taking the monitor, so a null argument never changes any state.
         PbArguments.checkNotNull(options, "options");
         synchronized(this.isMonitor)
         {
            checkReleased();
            // Equal options return early: no trace entry, no configuration update and no extra
            // task run.
            if(this.extOptions.equals(options))
            {
               return;
            }
            this.extOptions = options;
            this.isTrs.append(getClass(), "setOptions", "Options updated");
            // Stores the options as the tracing configuration as well, so the trace reflects the
            // active settings.
            this.isTrs.setConfiguration(this.extOptions.store(false));
            // Wakes the task, but the timer already running is not re-armed here; a changed
            // interval applies from the next time IdleState schedules the timer.
            this.isTask.schedule();
         }
      }

      @Override
      protected void startImpl()
      {
         // The first cycle publishes whatever the pending fields hold, all -1 at this point, so
         // every source is reported as empty until a read state has finished.
         this.fixStateMachine.start(new IdleState());
         // The first run is scheduled explicitly; later runs come from the timer, future end
         // signals and session updates.
         this.isTask.schedule();
      }

      @Override
      protected void runImpl()
      {
         // Advances the current state one step; states that must wait return early and count on a
         // registered signalable to schedule the next run.
         this.fixStateMachine.proceed();
      }

      @Override
      protected void onReleaseImpl()
      {
         // Forcing EndState and running it at once makes sure haltTask is called before the timer
         // and the establishers are released.
         this.fixStateMachine.assignState(new EndState());
         this.fixStateMachine.proceed();
         References.cleanup(this.intTimer);
         References.cleanup(this.fixAnynodeSessionEstablisher);
         References.cleanup(this.fixAnynodeadSessionEstablisher);
         References.cleanup(this.fixAnynodemonSessionEstablisher);

         // The base class release runs last, after everything this class retained has been
         // released.
         super.onReleaseImpl();
      }

      /**
       * Publishes the previous cycle's results and starts a new cycle.
       */
      private class IdleState extends StateMachine.State
      {
         @Override
         public void execute()
         {
            // A halt request wins over everything else and ends the cycle here.
            if(Imp.this.extHalt)
            {
               Imp.this.fixStateMachine.assignState(new EndState());
               return;
            }

            // While the timer is still pending, the cycle does not restart; the task may run for
            // other reasons in the meantime.
            if(Imp.this.intTimer.isScheduled())
            {
               return;
            }

            // Each pending value becomes an empty optional if it is still -1, meaning its read
            // state failed, found no directory or never finished. It is then reset to -1, so a
            // failing source is not reported with a stale size in the next cycle.
            PbOptional<Long> anynodeTraceFilesSizes = Imp.this.newAnynodeTraceFilesSize == -1 ? PbOptional.empty() : PbOptional.of(Imp.this.newAnynodeTraceFilesSize);
            Imp.this.newAnynodeTraceFilesSize = -1;
            PbOptional<Long> anynodefeTraceFilesSizes = Imp.this.newAnynodefeTraceFilesSize == -1 ? PbOptional.empty() : PbOptional.of(Imp.this.newAnynodefeTraceFilesSize);
            Imp.this.newAnynodefeTraceFilesSize = -1;
            PbOptional<Long> anynodeadTraceFilesSizes = Imp.this.newAnynodeadTraceFilesSize == -1 ? PbOptional.empty() : PbOptional.of(Imp.this.newAnynodeadTraceFilesSize);
            Imp.this.newAnynodeadTraceFilesSize = -1;
            PbOptional<Long> anynodemonTraceFilesSizes = Imp.this.newAnynodemonTraceFilesSize == -1 ? PbOptional.empty() : PbOptional.of(Imp.this.newAnynodemonTraceFilesSize);
            Imp.this.newAnynodemonTraceFilesSize = -1;

            TraceFilesSize newFileSizes = TraceFilesSize.newInstance(anynodeTraceFilesSizes, anynodefeTraceFilesSizes, anynodeadTraceFilesSizes, anynodemonTraceFilesSizes);
            // Listeners are only signalled when at least one of the four entries differs; for
            // example, anynode staying at 350 bytes with nothing else changing asserts nothing.
            if(!newFileSizes.equals(Imp.this.traceFileSizes))
            {
               Imp.this.traceFileSizes = newFileSizes;
               Imp.this.fixFileSizeUpdatedSignal.setAsserted();
               Imp.this.fixFileSizeUpdatedSignal = Signal.newInstance();
            }

            // Arms the pause before the next measurement; with an interval of 60, the anynode read
            // state waits about 60 seconds after this publication before it reads.
            Imp.this.intTimer.schedule(Imp.this.extOptions.getRefreshIntervalSeconds().orDefault(TracingFileSizeServiceOptions.getRefreshIntervalSecondsDefault()), TimeUnit.SECONDS);

            // The next state always begins with anynode; the order anynode, anynodead, anynodemon,
            // anynodefe then leads back to IdleState.
            Imp.this.fixStateMachine.assignState(new ReadAnynodeTraceFilesSizeState());
         }
      }

      /**
       * Sums the sizes of all non-directory entries in the anynode trace directory over its remote
       * session. Each step is kept in a field so that repeated execute calls resume where the
       * previous one stopped.
       */
      private class ReadAnynodeTraceFilesSizeState extends StateMachine.State
      {
         private XzwoSystemSession intSession;
         private PbFutureResult<PbOptional<ResDirectory>, PbException> intListDirectoryResult;
         private Map<ResName, PbFutureResult<Long, PbException>> fileSizeResults;

         @Override
         public void enter()
         {
            Imp.this.isTrs.append(getClass(), "enter", "Calculating anynode trace files size...");
         }

         @Override
         public void execute()
         {
            if(Imp.this.extHalt)
            {
               Imp.this.fixStateMachine.assignState(new EndState());
               return;
            }

            // This is where the refresh interval armed by IdleState takes effect; the other read
            // states do not check the timer.
            if(Imp.this.intTimer.isScheduled())
            {
               return;
            }

            if(this.intSession == null)
            {
               // Without a session the task is registered for session updates and the state keeps
               // waiting. The optional is released in the finally block, while the session itself
               // is retained in intSession until leave.
               PbOptional<XzwoSystemSession> session = Imp.this.fixAnynodeSessionEstablisher.getSession();
               try
               {
                  if(!session.isPresent())
                  {
                     Imp.this.fixAnynodeSessionEstablisher.addSessionUpdatedSignalable(Imp.this.isTask.asSignalable());
                     return;
                  }
                  this.intSession = References.retain(session.get());
               } finally
               {
                  References.cleanup(session);
               }
            }

            if(this.intListDirectoryResult == null)
            {
               // The listing is requested once; its end signal reruns the task, and the next check
               // returns until the listing has finished.
               this.intListDirectoryResult = this.intSession.res().fileListDirectory(ResNameUtils.getTraceDirectoryInstance());
               this.intListDirectoryResult.addEndSignalable(Imp.this.isTask.asSignalable());
            }

            if(!this.intListDirectoryResult.isEnd())
            {
               return;
            }

            if(this.fileSizeResults == null)
            {
               PbOptional<ResDirectory> directory;
               try
               {
                  directory = this.intListDirectoryResult.get();
               } catch(PbException e)
               {
                  // A failed listing leaves the pending size at -1 so the next publication reports
                  // anynode as empty, and the cycle moves on to the next source.
                  Imp.this.isTrs.appendBuffer(getClass(), "execute", "Error on reading anynode trace directory.", e, false);
                  Imp.this.fixStateMachine.assignState(new ReadAnynodeadTraceFilesSizeState());
                  return;
               }

               if(!directory.isPresent())
               {
                  Imp.this.isTrs.append(getClass(), "execute", "anynode trace directory doesn't exist.");
                  Imp.this.fixStateMachine.assignState(new ReadAnynodeadTraceFilesSizeState());
                  return;
               }

               // Created only after a successful listing; being non-null afterwards means the size
               // requests have already been sent and must not be sent again.
               this.fileSizeResults = new HashMap<>();
               ResDirectoryEntryMap entries = directory.get().getEntries();
               ResNameComponent traceComponent = ResNameUtils.getTraceDirectoryInstance().getComponents().get(0);
               for(Map.Entry<ResNameComponent, ResDirectoryEntry> entry : entries.entrySet())
               {
                  // Subdirectories are skipped, so only files directly inside the trace directory
                  // are counted.
                  if(entry.getValue().isDirectory())
                  {
                     continue;
                  }

                  // The full name is the trace root, the first component of the trace directory
                  // name, then the entry name.
                  ResName fileName = ResName.newInstance(ResRoot.TRACE,
                      ResNameComponentList.of(traceComponent, entry.getKey()));
                  PbFutureResult<Long, PbException> fileSizeResult = this.intSession.res().fileSize(fileName);
                  // Every size request wakes the task when it ends, so the completion check below
                  // runs again after each reply.
                  fileSizeResult.addEndSignalable(Imp.this.isTask.asSignalable());
                  this.fileSizeResults.put(fileName, fileSizeResult);
               }
            }

            // Waits until every request has ended; an empty directory has no requests and falls
            // straight through, giving a total of 0, which is reported as a real size rather than
            // as empty.
            for(PbFutureResult<Long, PbException> fileSizeResult : this.fileSizeResults.values())
            {
               if(!fileSizeResult.isEnd())
               {
                  return;
               }
            }

            // Summation starts at 0 and skips files whose size request failed. For example, files
            // of 100 and 250 bytes give 350, and if the 250-byte file's request fails the total is
            // 100 with a trace entry.
            Imp.this.newAnynodeTraceFilesSize = 0;
            for(Map.Entry<ResName, PbFutureResult<Long, PbException>> fileSizeResult : this.fileSizeResults.entrySet())
            {
               try
               {
                  long fileSize = fileSizeResult.getValue().get();
                  Imp.this.newAnynodeTraceFilesSize += fileSize;
               } catch(PbException e)
               {
                  Imp.this.isTrs.appendFmtBuffer(getClass(), "execute", "Cant read size of file: %s. Total filesize migth be inaccurate.", e, false, fileSizeResult.getKey());
               }
            }

            Imp.this.fixStateMachine.assignState(new ReadAnynodeadTraceFilesSizeState());
         }

         @Override
         public void leave()
         {
            // Releases the session retained during execute; it may still be null if the state was
            // left before a session was ever available.
            References.cleanupNullable(this.intSession);
         }
      }

      /**
       * Same steps as the anynode read for the anynodead session, but it does not wait for the
       * refresh timer, since the cycle is already under way.
       */
      private class ReadAnynodeadTraceFilesSizeState extends StateMachine.State
      {
         private XzwoSystemSession intSession;
         private PbFutureResult<PbOptional<ResDirectory>, PbException> intListDirectoryResult;
         private Map<ResName, PbFutureResult<Long, PbException>> fileSizeResults;

         @Override
         public void enter()
         {
            Imp.this.isTrs.append(getClass(), "enter", "Calculating anynodead trace files size...");
         }

         @Override
         public void execute()
         {
            if(Imp.this.extHalt)
            {
               Imp.this.fixStateMachine.assignState(new EndState());
               return;
            }

            if(this.intSession == null)
            {
               PbOptional<XzwoSystemSession> session = Imp.this.fixAnynodeadSessionEstablisher.getSession();
               try
               {
                  if(!session.isPresent())
                  {
                     Imp.this.fixAnynodeadSessionEstablisher.addSessionUpdatedSignalable(Imp.this.isTask.asSignalable());
                     return;
                  }
                  this.intSession = References.retain(session.get());
               } finally
               {
                  References.cleanup(session);
               }
            }

            if(this.intListDirectoryResult == null)
            {
               this.intListDirectoryResult = this.intSession.res().fileListDirectory(ResNameUtils.getTraceDirectoryInstance());
               this.intListDirectoryResult.addEndSignalable(Imp.this.isTask.asSignalable());
            }

            if(!this.intListDirectoryResult.isEnd())
            {
               return;
            }

            if(this.fileSizeResults == null)
            {
               PbOptional<ResDirectory> directory;
               try
               {
                  directory = this.intListDirectoryResult.get();
               } catch(PbException e)
               {
                  // On a listing error the anynodead size stays -1 and the cycle continues with
                  // anynodemon.
                  Imp.this.isTrs.appendBuffer(getClass(), "execute", "Error on reading anynodead trace directory.", e, false);
                  Imp.this.fixStateMachine.assignState(new ReadAnynodemonTraceFilesSizeState());
                  return;
               }

               if(!directory.isPresent())
               {
                  Imp.this.isTrs.append(getClass(), "execute", "anynodead trace directory doesn't exist.");
                  Imp.this.fixStateMachine.assignState(new ReadAnynodemonTraceFilesSizeState());
                  return;
               }

               this.fileSizeResults = new HashMap<>();
               ResDirectoryEntryMap entries = directory.get().getEntries();
               ResNameComponent traceComponent = ResNameUtils.getTraceDirectoryInstance().getComponents().get(0);
               for(Map.Entry<ResNameComponent, ResDirectoryEntry> entry : entries.entrySet())
               {
                  if(entry.getValue().isDirectory())
                  {
                     continue;
                  }

                  ResName fileName = ResName.newInstance(ResRoot.TRACE,
                      ResNameComponentList.of(traceComponent, entry.getKey()));
                  PbFutureResult<Long, PbException> fileSizeResult = this.intSession.res().fileSize(fileName);
                  fileSizeResult.addEndSignalable(Imp.this.isTask.asSignalable());
                  this.fileSizeResults.put(fileName, fileSizeResult);
               }
            }

            for(PbFutureResult<Long, PbException> fileSizeResult : this.fileSizeResults.values())
            {
               if(!fileSizeResult.isEnd())
               {
                  return;
               }
            }

            // Totals only the sizes that could be read; for example, two files of 10 and 20 bytes
            // give 30.
            Imp.this.newAnynodeadTraceFilesSize = 0;
            for(Map.Entry<ResName, PbFutureResult<Long, PbException>> fileSizeResult : this.fileSizeResults.entrySet())
            {
               try
               {
                  long fileSize = fileSizeResult.getValue().get();
                  Imp.this.newAnynodeadTraceFilesSize += fileSize;
               } catch(PbException e)
               {
                  Imp.this.isTrs.appendFmtBuffer(getClass(), "execute", "Cant read size of file: %s. Total filesize migth be inaccurate.", e, false, fileSizeResult.getKey());
               }
            }

            Imp.this.fixStateMachine.assignState(new ReadAnynodemonTraceFilesSizeState());
         }

         @Override
         public void leave()
         {
            References.cleanupNullable(this.intSession);
         }
      }

      /**
       * Same steps as the other remote reads for the anynodemon session; this state hands over to
       * the local anynodefe read.
       */
      private class ReadAnynodemonTraceFilesSizeState extends StateMachine.State
      {
         private XzwoSystemSession intSession;
         private PbFutureResult<PbOptional<ResDirectory>, PbException> intListDirectoryResult;
         private Map<ResName, PbFutureResult<Long, PbException>> fileSizeResults;

         @Override
         public void enter()
         {
            Imp.this.isTrs.append(getClass(), "enter", "Calculating anynodemon trace files size...");
         }

         @Override
         public void execute()
         {
            if(Imp.this.extHalt)
            {
               Imp.this.fixStateMachine.assignState(new EndState());
               return;
            }

            if(this.intSession == null)
            {
               PbOptional<XzwoSystemSession> session = Imp.this.fixAnynodemonSessionEstablisher.getSession();
               try
               {
                  if(!session.isPresent())
                  {
                     Imp.this.fixAnynodemonSessionEstablisher.addSessionUpdatedSignalable(Imp.this.isTask.asSignalable());
                     return;
                  }
                  this.intSession = References.retain(session.get());
               } finally
               {
                  References.cleanup(session);
               }
            }

            if(this.intListDirectoryResult == null)
            {
               this.intListDirectoryResult = this.intSession.res().fileListDirectory(ResNameUtils.getTraceDirectoryInstance());
               this.intListDirectoryResult.addEndSignalable(Imp.this.isTask.asSignalable());
            }

            if(!this.intListDirectoryResult.isEnd())
            {
               return;
            }

            if(this.fileSizeResults == null)
            {
               PbOptional<ResDirectory> directory;
               try
               {
                  directory = this.intListDirectoryResult.get();
               } catch(PbException e)
               {
                  // A listing error leaves the anynodemon size at -1, so it is published as empty.
                  Imp.this.isTrs.appendBuffer(getClass(), "execute", "Error on reading anynodemon trace directory.", e, false);
                  Imp.this.fixStateMachine.assignState(new ReadAnynodefeTraceFilesSizeState());
                  return;
               }

               if(!directory.isPresent())
               {
                  Imp.this.isTrs.append(getClass(), "execute", "anynodemon trace directory doesn't exist.");
                  Imp.this.fixStateMachine.assignState(new ReadAnynodefeTraceFilesSizeState());
                  return;
               }

               this.fileSizeResults = new HashMap<>();
               ResDirectoryEntryMap entries = directory.get().getEntries();
               ResNameComponent traceComponent = ResNameUtils.getTraceDirectoryInstance().getComponents().get(0);
               for(Map.Entry<ResNameComponent, ResDirectoryEntry> entry : entries.entrySet())
               {
                  if(entry.getValue().isDirectory())
                  {
                     continue;
                  }

                  ResName fileName = ResName.newInstance(ResRoot.TRACE,
                      ResNameComponentList.of(traceComponent, entry.getKey()));
                  PbFutureResult<Long, PbException> fileSizeResult = this.intSession.res().fileSize(fileName);
                  fileSizeResult.addEndSignalable(Imp.this.isTask.asSignalable());
                  this.fileSizeResults.put(fileName, fileSizeResult);
               }
            }

            for(PbFutureResult<Long, PbException> fileSizeResult : this.fileSizeResults.values())
            {
               if(!fileSizeResult.isEnd())
               {
                  return;
               }
            }

            Imp.this.newAnynodemonTraceFilesSize = 0;
            for(Map.Entry<ResName, PbFutureResult<Long, PbException>> fileSizeResult : this.fileSizeResults.entrySet())
            {
               try
               {
                  long fileSize = fileSizeResult.getValue().get();
                  Imp.this.newAnynodemonTraceFilesSize += fileSize;
               } catch(PbException e)
               {
                  Imp.this.isTrs.appendFmtBuffer(getClass(), "execute", "Cant read size of file: %s. Total filesize migth be inaccurate.", e, false, fileSizeResult.getKey());
               }
            }

            Imp.this.fixStateMachine.assignState(new ReadAnynodefeTraceFilesSizeState());
         }

         @Override
         public void leave()
         {
            References.cleanupNullable(this.intSession);
         }
      }

      /**
       * Reads the local trace directory in one step on the task thread, without sessions, futures
       * or waiting.
       */
      private class ReadAnynodefeTraceFilesSizeState extends StateMachine.State
      {
         @Override
         public void enter()
         {
            Imp.this.isTrs.append(getClass(), "enter", "Calculating anynodefe trace files size...");
         }

         @Override
         public void execute()
         {
            if(Imp.this.extHalt)
            {
               Imp.this.fixStateMachine.assignState(new EndState());
               return;
            }

            // A synchronous listing; execute blocks until the directory and every file size have
            // been read.
            ResDirectoryEntryMap directoryEntries = ResourceJnaUtils.listDirectory(ResNameUtils.getTraceDirectoryInstance());
            long totalSize = 0;
            ResNameComponent traceComponent = ResNameUtils.getTraceDirectoryInstance().getComponents().get(0);
            Imp.this.newAnynodefeTraceFilesSize = 0;
            for(Map.Entry<ResNameComponent, ResDirectoryEntry> entry : directoryEntries.entrySet())
            {
               if(entry.getValue().isDirectory())
               {
                  continue;
               }

               ResName fileName = ResName.newInstance(ResRoot.TRACE,
                   ResNameComponentList.of(traceComponent, entry.getKey()));
               // Local sizes are fetched by encoded name and added directly, with no per-file
               // error handling in this loop.
               totalSize += ResourceJnaUtils.fileSize(fileName.encode());
            }
            // Written only after the loop finishes, so IdleState sees the whole total or, if this
            // state never completes, -1.
            Imp.this.newAnynodefeTraceFilesSize = totalSize;

            // Returns to IdleState, which publishes all four values gathered in this cycle.
            Imp.this.fixStateMachine.assignState(new IdleState());
         }
      }

      /**
       * Final state, reached on a halt request or on release; it stops the task.
       */
      private class EndState extends StateMachine.State
      {
         @Override
         public void enter()
         {
            Imp.this.isTrs.append(getClass(), "enter", "Shutting down trace files service...");
         }

         @Override
         public void execute()
         {
            // Stops the task that drives this state machine.
            Imp.this.haltTask();
         }

         @Override
         public void leave()
         {
            Imp.this.isTrs.append(getClass(), "enter", "trace files service shut down.");
         }
      }
   }
}
