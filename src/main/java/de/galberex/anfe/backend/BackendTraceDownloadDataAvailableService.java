/*
 * Keeps, for each of three backend sessions, a tri-state answer to whether the trace directory on
 * that backend holds at least one non-directory entry: empty while unknown, otherwise true or
 * false. The public class locks its own monitor, calls checkReleased and forwards each call to the
 * nested Imp, which owns all state and takes its own monitor; Imp code never takes the outer
 * monitor. One task does all the work: each run first consumes any finished directory listings,
 * then starts new listings for backends whose refresh was requested, or for all of them once the
 * five-second retry timer has lapsed, and finally re-arms that timer. Listeners attach to
 * per-backend update signals that are asserted on an update and then replaced by fresh signals,
 * and to a startup signal asserted once after the first run.
 */
package de.galberex.anfe.backend;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.task.Timer;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

import java.util.concurrent.TimeUnit;

/**
 * Provides information about the availability of trace data files on the backend that shall be downloaded.
 * The service is configured with three XZWO system session establishers for Anynode, Anynodead and Anynodemon.
 * Tests if the trace directory on the Anynode, Anynodead or Anynodemon contains at least one file.
 * The service does not combine the three informations into a single result.
 * At startup all informations are set to "unknown".
 * The backend servers are checked periodically and whenever a refresh is requested.
 */
public final class BackendTraceDownloadDataAvailableService extends BaseReferenceCountedObject {
  
  /**
   * Sort tag passed to the reference-counting base class to classify instances of the outer
   * service.
   */
  public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, BackendTraceDownloadDataAvailableService.class);
  
  /**
   * Creates the service without a trace anchor by delegating with an empty optional.
   */
  public static BackendTraceDownloadDataAvailableService newInstance(XzwoSystemSessionEstablisher anynodeSessionEstablisher, XzwoSystemSessionEstablisher anynodeadSessionEstablisher, XzwoSystemSessionEstablisher anynodemonSessionEstablisher) {
    return newInstance(anynodeSessionEstablisher, anynodeadSessionEstablisher, anynodemonSessionEstablisher, PbOptional.<TraceAnchorFactory>empty());
  }
  
  /**
   * Like the three-establisher variant, but completes a trace anchor on the internal trace stream
   * during construction.
   */
  public static BackendTraceDownloadDataAvailableService newInstance(XzwoSystemSessionEstablisher anynodeSessionEstablisher, XzwoSystemSessionEstablisher anynodeadSessionEstablisher, XzwoSystemSessionEstablisher anynodemonSessionEstablisher, TraceAnchorFactory anchorFactory) {
    return newInstance(anynodeSessionEstablisher, anynodeadSessionEstablisher, anynodemonSessionEstablisher, PbOptional.of(anchorFactory));
  }
  
  /**
   * Every public factory ends here; Imp retains each establisher and cleans it up in its own
   * onRelease.
   */
  public static BackendTraceDownloadDataAvailableService newInstance(XzwoSystemSessionEstablisher anynodeSessionEstablisher, XzwoSystemSessionEstablisher anynodeadSessionEstablisher, XzwoSystemSessionEstablisher anynodemonSessionEstablisher, PbOptional<TraceAnchorFactory> anchorFactory) {
    return new BackendTraceDownloadDataAvailableService(anynodeSessionEstablisher, anynodeadSessionEstablisher, anynodemonSessionEstablisher, anchorFactory);
  }
  
  /**
   * Imp is created and already started here, so a new service begins checking the backends without
   * any further call.
   */
  private BackendTraceDownloadDataAvailableService(XzwoSystemSessionEstablisher anynodeSessionEstablisher, XzwoSystemSessionEstablisher anynodeadSessionEstablisher, XzwoSystemSessionEstablisher anynodemonSessionEstablisher, PbOptional<TraceAnchorFactory> anchorFactory) {
    super(SORT);
    
    imp = Imp.newInstance(anynodeSessionEstablisher, anynodeadSessionEstablisher, anynodemonSessionEstablisher, anchorFactory);
  }
  
  /**
   * Lets a caller attach a trace anchor after construction, for example when the service was made
   * with the empty-anchor factory.
   */
  @SuppressWarnings("deprecation")
  public void completeAnchor(TraceAnchorFactory anchorFactory) {
    // Every public method follows this pattern: lock the outer monitor, call checkReleased, then
    // delegate to Imp, whose methods take Imp's own monitor, so the outer lock is always taken
    // before the inner one.
    synchronized (isMonitor) {
      checkReleased();
      imp.completeAnchor(anchorFactory);
    }
  }
  
  /**
   * Turns true after the task's first run; that run only starts the listings, so the three
   * availability values can still be empty when this is true.
   */
  public final boolean isStartupCompleted() {
    synchronized (isMonitor) {
      checkReleased();
      return imp.isStartupCompleted();
    }
  }
  
  /**
   * Unlike the per-backend update signals, the startup signal is never replaced, so a signalable
   * added here stays on the one signal that gets asserted.
   */
  public void addStartupCompletedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp.addStartupCompletedSignalable(signalable);
    }
  }
  
  public void removeStartupCompletedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp.removeStartupCompletedSignalable(signalable);
    }
  }
  
  /**
   * Returns the current availability information from the last check.
   * The information indicates if there is at least one file available in the trace directory on the Anynode server.
   * The value Optional.empty() indicates that the information is not known (at startup or without a session).
   * 
   * @return 
   *   The anynodeTraceDownloadDataAvailable information.
   */
  public PbOptional<Boolean> getAnynodeTraceDownloadDataAvailable() {
    // The value is read under the lock but can change right after the call returns, so listeners
    // should re-read it when their update signal fires.
    synchronized (isMonitor) {
      checkReleased();
      return imp.getAnynodeTraceDownloadDataAvailable();
    }
  }
  
  /**
   * Adds to the current update signal only; since that signal is swapped for a new one after each
   * assertion, a signalable hears about one update and must be added again to hear the next.
   */
  public void addAnynodeTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp.addAnynodeTraceDownloadDataAvailableUpdatedSignalable(signalable);
    }
  }
  
  /**
   * Removal targets the current signal, so after an update has fired it does not detach a
   * signalable from the replaced signal.
   */
  public void removeAnynodeTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp.removeAnynodeTraceDownloadDataAvailableUpdatedSignalable(signalable);
    }
  }
  
  /**
   * Repeated calls before the task runs collapse into one listing, because the request is a single
   * boolean flag in Imp.
   */
  public void refreshAnynodeTraceDownloadDataAvailable() {
    synchronized (isMonitor) {
      checkReleased();
      imp.refreshAnynodeTraceDownloadDataAvailable();
    }
  }
  
  /**
   * Returns the current availability information from the last check.
   * The information indicates that there is at least one file available in the trace directory on the Anynodead server.
   * The value Optional.empty() indicates that the information is not known (at startup or without a session).
   * 
   * @return 
   *   The anynodeadTraceDownloadDataAvailable information.
   */
  public PbOptional<Boolean> getAnynodeadTraceDownloadDataAvailable() {
    // Anynodead counterpart of the Anynode getter, with the same empty-means-unknown rule.
    synchronized (isMonitor) {
      checkReleased();
      return imp.getAnynodeadTraceDownloadDataAvailable();
    }
  }
  
  /**
   * The same one-shot rule as for the Anynode update signal applies.
   */
  public void addAnynodeadTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp.addAnynodeadTraceDownloadDataAvailableUpdatedSignalable(signalable);
    }
  }
  
  public void removeAnynodeadTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp.removeAnynodeadTraceDownloadDataAvailableUpdatedSignalable(signalable);
    }
  }
  
  /**
   * A request made while an Anynodead listing is still pending is deferred until that listing has
   * ended.
   */
  public void refreshAnynodeadTraceDownloadDataAvailable() {
    synchronized (isMonitor) {
      checkReleased();
      imp.refreshAnynodeadTraceDownloadDataAvailable();
    }
  }
  
  /**
   * Returns the current availability information from the last check.
   * The information indicates that there is at least one file available in the trace directory on the Anynodemon server.
   * The value Optional.empty() indicates that the information is not known (at startup or without a session).
   * 
   * @return 
   *   The anynodemonTraceDownloadDataAvailable information.
   */
  public PbOptional<Boolean> getAnynodemonTraceDownloadDataAvailable() {
    // Anynodemon counterpart of the Anynode getter, with the same empty-means-unknown rule.
    synchronized (isMonitor) {
      checkReleased();
      return imp.getAnynodemonTraceDownloadDataAvailable();
    }
  }
  
  /**
   * The same one-shot rule as for the Anynode update signal applies.
   */
  public void addAnynodemonTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp.addAnynodemonTraceDownloadDataAvailableUpdatedSignalable(signalable);
    }
  }
  
  public void removeAnynodemonTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp.removeAnynodemonTraceDownloadDataAvailableUpdatedSignalable(signalable);
    }
  }
  
  /**
   * Like the other refresh methods, this only flags the request and wakes the task.
   */
  public void refreshAnynodemonTraceDownloadDataAvailable() {
    synchronized (isMonitor) {
      checkReleased();
      imp.refreshAnynodemonTraceDownloadDataAvailable();
    }
  }
  
  /**
   * The outer object's only state; all availability data, signals, the task and the timer live
   * inside Imp.
   */
  private final Imp imp;
  /**
   * Because Imp.halt calls checkReleased itself, halt is called before References.cleanup may
   * release Imp.
   */
  @Override
  protected void onRelease() {
    imp.halt();
    References.cleanup(imp);
  }
  
  /**
   * The implementation part.
   */
  private final static class Imp extends BaseReferenceCountedObject  {
    /**
     * Separate sort tag, so the nested Imp is counted apart from the outer service.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
    
    /**
     * Construction and start are split so that start, which gives this object to the task as
     * closure and schedules the first run, happens only after every field is set.
     */
    public static Imp newInstance(XzwoSystemSessionEstablisher anynodeSessionEstablisher, final XzwoSystemSessionEstablisher anynodeadSessionEstablisher, XzwoSystemSessionEstablisher anynodemonSessionEstablisher, PbOptional<TraceAnchorFactory> anchorFactory) {
      Imp instance = new Imp(anynodeSessionEstablisher, anynodeadSessionEstablisher, anynodemonSessionEstablisher, anchorFactory);
      instance.start();
      return instance;
    }
    
    /**
     * Trace stream for log entries; it is cleaned up last in onRelease.
     */
    private final TraceStream isTrs;
    /**
     * Task whose runs, through TaskFunc, perform all listing and result processing; it is
     * scheduled by start, by each refresh call and by the end of every pending listing.
     */
    private final Task isTask;
    private final XzwoSystemSessionEstablisher fixAnynodeSessionEstablisher;
    private final XzwoSystemSessionEstablisher fixAnynodeadSessionEstablisher;
    private final XzwoSystemSessionEstablisher fixAnynodemonSessionEstablisher;
    /**
     * While this timer is still scheduled, a task run only serves explicit requests; a run after
     * it has lapsed checks every backend.
     */
    private final Timer fixRetryTimer;
    
    /**
     * Asserted once by the first task run and never replaced; read by isStartupCompleted.
     */
    private Signal startupCompletedSignal = Signal.newInstance(); // Is asserted when first update was performed.
    
    /**
     * Pending listing of the Anynode trace directory, or null when none is outstanding; set when a
     * request starts and cleared once its end is processed.
     */
    private PbFutureResult<PbOptional<ResDirectory>, PbException> anynodeListDirectoryResult = null;
    /**
     * Empty means unknown: at startup, without a session, or when the ended listing returned no
     * directory; otherwise true once a non-directory entry was found.
     */
    private PbOptional<Boolean> extAnynodeTraceDownloadDataAvailable = PbOptional.empty();
    /**
     * Asserted on an update and then replaced at once, so each instance fires at most once.
     */
    private Signal extAnynodeTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
    /**
     * Starts true so the first run lists Anynode; set again by refresh calls and when a request
     * meets a still pending listing.
     */
    private boolean extRefreshAnynodeTraceDownloadDataAvailable = true; // New refresh request.
    /**
     * True while anynodeListDirectoryResult is outstanding; prevents a second concurrent listing
     * of the same backend.
     */
    private boolean refreshingAnynode = false;

    /**
     * Anynodead copies of the five Anynode fields above, with the same meanings and rules.
     */
    private PbFutureResult<PbOptional<ResDirectory>, PbException> anynodeadListDirectoryResult = null;
    private PbOptional<Boolean> extAnynodeadTraceDownloadDataAvailable = PbOptional.empty();
    private Signal extAnynodeadTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
    private boolean extRefreshAnynodeadTraceDownloadDataAvailable = true; // New refresh request.
    private boolean refreshingAnynodead = false;
    
    /**
     * Anynodemon copies of the five Anynode fields, with the same meanings and rules.
     */
    private PbFutureResult<PbOptional<ResDirectory>, PbException> anynodemonListDirectoryResult = null;
    private PbOptional<Boolean> extAnynodemonTraceDownloadDataAvailable = PbOptional.empty();
    private Signal extAnynodemonTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
    private boolean extRefreshAnynodemonTraceDownloadDataAvailable = true; // New refresh request.
    private boolean refreshingAnynodemon = false;

    /**
     * The trace stream is created first because a present anchor factory completes its anchor on
     * it.
     */
    private Imp(XzwoSystemSessionEstablisher anynodeSessionEstablisher, XzwoSystemSessionEstablisher anynodeadSessionEstablisher, XzwoSystemSessionEstablisher anynodemonSessionEstablisher, PbOptional<TraceAnchorFactory> anchorFactory) {
      super(SORT);
      
      this.isTrs = Trace.newStream(BackendTraceDownloadDataAvailableService.class);
      this.isTask = Task.newInstance(new TaskFunc());
      this.fixRetryTimer = this.isTask.newTimer();

      // The optional itself must be non-null; an empty optional simply skips the anchor.
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");
      if (anchorFactory.isPresent()) {
        anchorFactory.get().createAndComplete(isTrs);
      }

      // Each establisher is retained here and cleaned up in onRelease, so it stays alive as long
      // as Imp.
      this.fixAnynodeSessionEstablisher = References.retain(anynodeSessionEstablisher);
      this.fixAnynodeadSessionEstablisher = References.retain(anynodeadSessionEstablisher);
      this.fixAnynodemonSessionEstablisher = References.retain(anynodemonSessionEstablisher);
    }
  
    /**
     * The argument is checked before the lock is taken, so a null factory is rejected without
     * touching any state.
     */
    @SuppressWarnings("deprecation")
    public void completeAnchor(TraceAnchorFactory anchorFactory) {
      PbArguments.checkNotNull(anchorFactory, "anchorFactory");
      synchronized (isMonitor) {
        checkReleased();
        anchorFactory.createAndComplete(isTrs);
      }
    }
    
    public final boolean isStartupCompleted() {
      synchronized (isMonitor) {
        checkReleased();
        // Tells only that the task has run once, not that any listing has completed.
        return startupCompletedSignal.isAsserted();
      }
    }
    
    public void addStartupCompletedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        this.startupCompletedSignal.addSignalable(signalable);
      }
    }
    
    public void removeStartupCompletedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        this.startupCompletedSignal.removeSignalable(signalable);
      }
    }
    
    public PbOptional<Boolean> getAnynodeTraceDownloadDataAvailable() {
      synchronized (isMonitor) {
        checkReleased();
        
        return extAnynodeTraceDownloadDataAvailable;
      }
    }
    
    public void addAnynodeTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        this.extAnynodeTraceDownloadDataAvailableUpdatedSignal.addSignalable(signalable);
      }
    }
    
    public void removeAnynodeTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        this.extAnynodeTraceDownloadDataAvailableUpdatedSignal.removeSignalable(signalable);
      }
    }
    
    /**
     * Only flags the request and schedules the task; the listing itself starts inside the next
     * run, under the same monitor.
     */
    public void refreshAnynodeTraceDownloadDataAvailable() {
      synchronized (isMonitor) {
        checkReleased();
        extRefreshAnynodeTraceDownloadDataAvailable = true;
        isTask.schedule();
      }
    }

    public PbOptional<Boolean> getAnynodeadTraceDownloadDataAvailable() {
      synchronized (isMonitor) {
        checkReleased();
        
        return extAnynodeadTraceDownloadDataAvailable;
      }
    }
    
    public void addAnynodeadTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        this.extAnynodeadTraceDownloadDataAvailableUpdatedSignal.addSignalable(signalable);
      }
    }
    
    public void removeAnynodeadTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        this.extAnynodeadTraceDownloadDataAvailableUpdatedSignal.removeSignalable(signalable);
      }
    }
    
    public void refreshAnynodeadTraceDownloadDataAvailable() {
      synchronized (isMonitor) {
        checkReleased();
        extRefreshAnynodeadTraceDownloadDataAvailable = true;
        isTask.schedule();
      }
    }
    
    public PbOptional<Boolean> getAnynodemonTraceDownloadDataAvailable() {
      synchronized (isMonitor) {
        checkReleased();
        
        return extAnynodemonTraceDownloadDataAvailable;
      }
    }

    public void addAnynodemonTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        this.extAnynodemonTraceDownloadDataAvailableUpdatedSignal.addSignalable(signalable);
      }
    }
    
    public void removeAnynodemonTraceDownloadDataAvailableUpdatedSignalable(Signalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        this.extAnynodemonTraceDownloadDataAvailableUpdatedSignal.removeSignalable(signalable);
      }
    }
    
    public void refreshAnynodemonTraceDownloadDataAvailable() {
      synchronized (isMonitor) {
        checkReleased();
        extRefreshAnynodemonTraceDownloadDataAvailable = true;
        isTask.schedule();
      }
    }
    
    /**
     * Halts the task; the establishers, timer and trace stream are cleaned up later, in onRelease.
     */
    public void halt() {
      synchronized (isMonitor) {
        checkReleased();
        isTask.halt();
        isTrs.append(getClass(), "halt", "Task halt.");
      }
    }
    
    /**
     * The trace entry is written before the cleanups because isTrs is among the objects cleaned up
     * here.
     */
    @Override
    protected void onRelease() {
      synchronized (isMonitor) {
        isTrs.append(getClass(), "onRelease", "Release");
        
        References.cleanup(fixAnynodeSessionEstablisher);
        References.cleanup(fixAnynodeadSessionEstablisher);
        References.cleanup(fixAnynodemonSessionEstablisher);
        References.cleanup(fixRetryTimer);
        References.cleanup(isTrs);
      }
    }
    
    /**
     * Sets this Imp as the task's closure before scheduling, so the closure is in place whenever
     * the first run starts.
     */
    private void start() {
      isTask.setClosure(this);
      isTask.schedule();
    }
  
    /**
     * The processor of the availability results.
     */
    private final class TaskFunc implements Task.TaskFunction {
      /**
       * One pass of the whole cycle: consume ended listings, decide which backends to list, start
       * those listings, mark startup and re-arm the retry timer.
       */
      @Override
      public void run(Task task) {
        // The whole run holds Imp's monitor, so refresh calls and getters wait until results are
        // consumed and new listings started.
        synchronized (isMonitor) {
          checkReleased();
          
          // Results are consumed before any request starts, so a listing that just ended clears
          // its busy flag and a deferred request for that backend can start in this same run.
          processAnynodeListDirectoryResult();
          processAnynodeadListDirectoryResult();
          processAnynodemonListDirectoryResult();
          
          // Local copies of the requests, so the fields can be cleared before the start calls,
          // which may set them again.
          boolean refreshAnynodeTraceDownloadDataAvailable = extRefreshAnynodeTraceDownloadDataAvailable;
          boolean refreshAnynodeadTraceDownloadDataAvailable = extRefreshAnynodeadTraceDownloadDataAvailable;
          boolean refreshAnynodemonTraceDownloadDataAvailable = extRefreshAnynodemonTraceDownloadDataAvailable;
          
          // Not scheduled means the first run or a run after the timer lapsed, and then every
          // backend is listed. Example: a listing ends at 1 s and its run re-arms the timer until
          // 6 s; if no other run happens before then, the next run lists all three backends.
          if (!fixRetryTimer.isScheduled()) {
            refreshAnynodeTraceDownloadDataAvailable = true;
            refreshAnynodeadTraceDownloadDataAvailable = true;
            refreshAnynodemonTraceDownloadDataAvailable = true;
          }
          
          // Unscheduled here so the period set at the end of this run counts five seconds from
          // now.
          fixRetryTimer.unschedule();
            
          // Cleared before the start calls because those calls set a flag back to true for a
          // backend whose listing is still pending; clearing afterwards would lose that deferred
          // request.
          extRefreshAnynodeTraceDownloadDataAvailable = false;
          extRefreshAnynodeadTraceDownloadDataAvailable = false;
          extRefreshAnynodemonTraceDownloadDataAvailable = false;
          
          if (refreshAnynodeTraceDownloadDataAvailable) {
            startListAnynodeDirectoryResquest();
          }
          
          if (refreshAnynodeadTraceDownloadDataAvailable) {
            startListAnynodeadDirectoryResquest();
          }
          
          if (refreshAnynodemonTraceDownloadDataAvailable) {
            startListAnynodemonDirectoryResquest();
          }
        
          // Asserted only after the first requests were started; later runs leave the signal
          // alone.
          if (!startupCompletedSignal.isAsserted()) {
            startupCompletedSignal.setAsserted();
          }
          
          // If the timer expires before the task runs again, the next run refreshes all backend servers.
          fixRetryTimer.schedule(5, TimeUnit.SECONDS);
        }
      }
    }
    
    /**
     * Starts the Anynode listing unless one is outstanding; it only runs from the task run, under
     * Imp's monitor.
     */
    private void startListAnynodeDirectoryResquest() {
      // The session is fetched before the busy check and cleaned up in finally, including on the
      // early return.
      PbOptional<XzwoSystemSession> anynodeSession = fixAnynodeSessionEstablisher.getSession();
      try {
        // A listing is outstanding: re-flag the request so the run that processes that listing's
        // end starts a fresh one.
        if (refreshingAnynode) {
          extRefreshAnynodeTraceDownloadDataAvailable = true;
          return;
        }
        
        if (anynodeSession.isPresent()) {
          // Asks the session's resource service to list the trace directory; the future is kept so
          // a later run can read it once it ends.
          anynodeListDirectoryResult = anynodeSession.get().res().fileListDirectory(ResNameUtils.getTraceDirectoryInstance());
          // When the listing ends, the task is signaled and its next run processes the result.
          anynodeListDirectoryResult.addEndSignalable(isTask.asSignalable());
          refreshingAnynode = true;
        } else {
          // Without a session the value becomes unknown and the update signal fires, even if the
          // value was already empty.
          isTrs.append(getClass(), "anynodeTraceDownloadDataAvailable", "No anynode session available");
          extAnynodeTraceDownloadDataAvailable = PbOptional.empty();
          extAnynodeTraceDownloadDataAvailableUpdatedSignal.setAsserted();
          // Replacing the asserted signal means listeners added before this point are not notified
          // again unless they add themselves anew.
          extAnynodeTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
        }
      } finally {
        References.cleanup(anynodeSession);
      }
    }
    
    /**
     * Anynodead counterpart of the Anynode request start, with the same busy check, deferral and
     * no-session handling.
     */
    private void startListAnynodeadDirectoryResquest() {
      PbOptional<XzwoSystemSession> anynodeadSession = fixAnynodeadSessionEstablisher.getSession();
      try {
        if (refreshingAnynodead) {
          extRefreshAnynodeadTraceDownloadDataAvailable = true;
          return;
        }
        
        if (anynodeadSession.isPresent()) {
          anynodeadListDirectoryResult = anynodeadSession.get().res().fileListDirectory(ResNameUtils.getTraceDirectoryInstance());
          anynodeadListDirectoryResult.addEndSignalable(isTask.asSignalable());
          refreshingAnynodead = true;
        } else {
          isTrs.append(getClass(), "anynodeadTraceDownloadDataAvailable", "No anynodead session available");
          extAnynodeadTraceDownloadDataAvailable = PbOptional.empty();
          extAnynodeadTraceDownloadDataAvailableUpdatedSignal.setAsserted();
          extAnynodeadTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
        }
      } finally {
        References.cleanup(anynodeadSession);
      }
    }
    
    /**
     * Anynodemon counterpart of the Anynode request start, with the same busy check, deferral and
     * no-session handling.
     */
    private void startListAnynodemonDirectoryResquest() {
      PbOptional<XzwoSystemSession> anynodemonSession = fixAnynodemonSessionEstablisher.getSession();
      try {
        if (refreshingAnynodemon) {
          extRefreshAnynodemonTraceDownloadDataAvailable = true;
          return;
        }
        
        if (anynodemonSession.isPresent()) {
          anynodemonListDirectoryResult = anynodemonSession.get().res().fileListDirectory(ResNameUtils.getTraceDirectoryInstance());
          anynodemonListDirectoryResult.addEndSignalable(isTask.asSignalable());
          refreshingAnynodemon = true;
        } else {
          isTrs.append(getClass(), "anynodemonTraceDownloadDataAvailable", "No anynodemon session available");
          extAnynodemonTraceDownloadDataAvailable = PbOptional.empty();
          extAnynodemonTraceDownloadDataAvailableUpdatedSignal.setAsserted();
          extAnynodemonTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
        }
      } finally {
        References.cleanup(anynodemonSession);
      }
    }
    
    /**
     * Acts only on a listing that has ended; a pending or absent listing leaves all state
     * unchanged.
     */
    private void processAnynodeListDirectoryResult() {
      if (anynodeListDirectoryResult != null && anynodeListDirectoryResult.isEnd()) {
        // Stays false when get throws, so a failed listing is reported as false, not as unknown.
        boolean filesAvailable = false;
        try {
          // get throws PbException for a failed listing; that case is handled by the catch below.
          @SuppressWarnings("deprecation")
          PbOptional<ResDirectory> result = anynodeListDirectoryResult.get();
          // An ended listing without a directory makes the value unknown, and the update signal
          // fires only if a value was known before; the return still passes through finally, which
          // clears the pending result and busy flag.
          if (!result.isPresent()) {
            if (extAnynodeTraceDownloadDataAvailable.isPresent()) {
              extAnynodeTraceDownloadDataAvailable = PbOptional.empty();
              extAnynodeTraceDownloadDataAvailableUpdatedSignal.setAsserted();
              extAnynodeTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
            }
            return;
          }
          
          // Data is available as soon as one entry is not a directory.
          for (ResDirectoryEntry entry : result.get().getEntries().asCollection()) {
            // Example: entries [logs (a directory), a.trc (a file)] give true at the second entry;
            // only directories, or no entries at all, leave false.
            if (!entry.isDirectory()) {
              filesAvailable = true;
              break;
            }
          }
        } catch(PbException e) {
          // The error is only traced; execution continues to the update below with filesAvailable
          // still false.
          isTrs.appendAndReturn(getClass(), "anynodeTraceDownloadDataAvailable", "Error listing anynode trace directory", e);
        } finally {
          // Cleared in finally so that every ended listing, successful, empty or failed, frees the
          // backend for the next request.
          anynodeListDirectoryResult = null;
          refreshingAnynode = false;
        }
        
        // The update signal fires when the value was unknown or has changed; an unchanged result,
        // for example true followed by true, sends no signal.
        if (!extAnynodeTraceDownloadDataAvailable.isPresent()) {
          extAnynodeTraceDownloadDataAvailable = PbOptional.of(filesAvailable);
          extAnynodeTraceDownloadDataAvailableUpdatedSignal.setAsserted();
          extAnynodeTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
        } else if (extAnynodeTraceDownloadDataAvailable.get().booleanValue() != filesAvailable) {
          extAnynodeTraceDownloadDataAvailable = PbOptional.of(filesAvailable);
          extAnynodeTraceDownloadDataAvailableUpdatedSignal.setAsserted();
          extAnynodeTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
        }
      }
    }
  
    /**
     * Anynodead counterpart of the Anynode result processing, with the same unknown, error and
     * change-only signaling rules.
     */
    private void processAnynodeadListDirectoryResult() {
      if (anynodeadListDirectoryResult != null && anynodeadListDirectoryResult.isEnd()) {
        boolean filesAvailable = false;
        try {
          @SuppressWarnings("deprecation")
          PbOptional<ResDirectory> result = anynodeadListDirectoryResult.get();
          if (!result.isPresent()) {
            if (extAnynodeadTraceDownloadDataAvailable.isPresent()) {
              extAnynodeadTraceDownloadDataAvailable = PbOptional.empty();
              extAnynodeadTraceDownloadDataAvailableUpdatedSignal.setAsserted();
              extAnynodeadTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
            }
            return;
          }
          
          // Data is available as soon as one entry is not a directory.
          for (ResDirectoryEntry entry : result.get().getEntries().asCollection()) {
            if (!entry.isDirectory()) {
              filesAvailable = true;
              break;
            }
          }
        } catch(PbException e) {
          // As for Anynode, a failed Anynodead listing ends up as false below.
          isTrs.appendAndReturn(getClass(), "anynodeadTraceDownloadDataAvailable", "Error listing anynodead trace directory", e);
        } finally {
          anynodeadListDirectoryResult = null;
          refreshingAnynodead = false;
        }
        
        if (!extAnynodeadTraceDownloadDataAvailable.isPresent()) {
          extAnynodeadTraceDownloadDataAvailable = PbOptional.of(filesAvailable);
          extAnynodeadTraceDownloadDataAvailableUpdatedSignal.setAsserted();
          extAnynodeadTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
        } else if (extAnynodeadTraceDownloadDataAvailable.get().booleanValue() != filesAvailable) {
          extAnynodeadTraceDownloadDataAvailable = PbOptional.of(filesAvailable);
          extAnynodeadTraceDownloadDataAvailableUpdatedSignal.setAsserted();
          extAnynodeadTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
        }
      }
    }
    
    /**
     * Anynodemon counterpart of the Anynode result processing, with the same unknown, error and
     * change-only signaling rules.
     */
    private void processAnynodemonListDirectoryResult() {
      if (anynodemonListDirectoryResult != null && anynodemonListDirectoryResult.isEnd()) {
        boolean filesAvailable = false;
        try {
          @SuppressWarnings("deprecation")
          PbOptional<ResDirectory> result = anynodemonListDirectoryResult.get();
          if (!result.isPresent()) {
            if (extAnynodemonTraceDownloadDataAvailable.isPresent()) {
              extAnynodemonTraceDownloadDataAvailable = PbOptional.empty();
              extAnynodemonTraceDownloadDataAvailableUpdatedSignal.setAsserted();
              extAnynodemonTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
            }
            return;
          }
          
          // Data is available as soon as one entry is not a directory.
          for (ResDirectoryEntry entry : result.get().getEntries().asCollection()) {
            if (!entry.isDirectory()) {
              filesAvailable = true;
              break;
            }
          }
        } catch(PbException e) {
          // As for Anynode, a failed Anynodemon listing ends up as false below.
          isTrs.appendAndReturn(getClass(), "anynodemonTraceDownloadDataAvailable", "Error listing anynodemon trace directory", e);
        } finally {
          anynodemonListDirectoryResult = null;
          refreshingAnynodemon = false;
        }
        
        if (!extAnynodemonTraceDownloadDataAvailable.isPresent()) {
          extAnynodemonTraceDownloadDataAvailable = PbOptional.of(filesAvailable);
          extAnynodemonTraceDownloadDataAvailableUpdatedSignal.setAsserted();
          extAnynodemonTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
        } else if (extAnynodemonTraceDownloadDataAvailable.get().booleanValue() != filesAvailable) {
          extAnynodemonTraceDownloadDataAvailable = PbOptional.of(filesAvailable);
          extAnynodemonTraceDownloadDataAvailableUpdatedSignal.setAsserted();
          extAnynodemonTraceDownloadDataAvailableUpdatedSignal = Signal.newInstance();
        }
      }
    }
  }
}
