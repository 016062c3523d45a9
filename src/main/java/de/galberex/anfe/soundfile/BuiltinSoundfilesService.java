/*
 * Keeps a SoundfilesTable of the soundfiles in the resource directory "soundfiles" of a session
 * opened through the XzwoSystemSessionEstablisher, and signals registered listeners when it
 * changes. The public class forwards every call under its monitor to the private Imp, whose task
 * runs a state machine. InactiveState waits for the timer or a refresh request.
 * ScanSoundfileDirectoryState then gets a session, lists the directory, probes each file and
 * builds the new table. After that it goes back to InactiveState with the timer set: one minute
 * after a missing directory or a listing error, thirty minutes after a full scan. Release switches
 * to EndState, which halts the task.
 */
package de.galberex.anfe.soundfile;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Pair;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.StateMachine;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.maint.sndfile.MaintSndfileError;
import de.galberex.xzwo.maint.sndfile.MaintSndfileProbeOptions;
import de.galberex.xzwo.maint.sndfile.MaintSndfileProbeResult;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResRoot;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Collects all built-in soundfiles.
 */
public final class BuiltinSoundfilesService extends AsyncHaltTaskTemplate {

  // object /////////////////////////////////////////////////////////////////////////////////////////////////////////

  // sort

  public static final ReferenceCountedObjectSort SORT =
      ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
          BuiltinSoundfilesService.class);

  // constants

  public static final String BUILTIN_SOUNDFILES_DIRECTORY = "soundfiles";
  /**
   * The path has the single component "soundfiles" under ResRoot.RES; each entry is later
   * addressed by this component plus its own name, which is why the filename is read from
   * component index 1.
   */
  public static final ResName BUILTIN_SOUNDFILES_PATH =
      ResName.newInstance(ResRoot.RES, ResNameComponentList.of(
          ResNameComponent.newInstance(BUILTIN_SOUNDFILES_DIRECTORY)));

  // creation

  public static BuiltinSoundfilesService newInstance(
      final XzwoSystemSessionEstablisher anynodeSessionEstablisher,
      final TraceAnchorFactory anchorFactory) {
    // Same ownership pattern as the RPC service: the local Imp reference is dropped in finally
    // once the template holds it.
    final Imp imp = new Imp(anynodeSessionEstablisher, anchorFactory);
    try {
      return new BuiltinSoundfilesService(imp);
    } finally {
      References.cleanup(imp);
    }
  }

  private BuiltinSoundfilesService(final Imp imp) {
    // The template keeps the Imp in this.imp, which imp() casts back to the concrete type.
    super(SORT, imp);
  }

  // methods

  public SoundfilesTable getValue() {
    synchronized (this.isMonitor) {
      checkReleased();
      // Returns the last table the scan published, or the empty table before the first scan.
      return this.imp().getValue();
    }
  }

  public void refresh() {
    synchronized (this.isMonitor) {
      checkReleased();
      // Only sets a flag and schedules the task; the scan itself runs later on the task.
      this.imp().refresh();
    }
  }

  public void addValueChangedSignalable(final Signalable signalable) {
    synchronized (this.isMonitor) {
      checkReleased();
      // Adds to the current signal only, so a registration fires once at the next change and must
      // be repeated to hear later ones.
      this.imp().addValueChangedSignalable(signalable);
    }
  }

  public void removeValueChangedSignalable(final Signalable signalable) {
    synchronized (this.isMonitor) {
      checkReleased();
      this.imp().removeValueChangedSignalable(signalable);
    }
  }

  // internals //////////////////////////////////////////////////////////////////////////////////////////////////////

  private Imp imp() {
    return (Imp) this.imp;
  }

  /**
   * Collects all built-in soundfiles.
   */
  private static final class Imp extends AsyncHaltTaskTemplate.Imp {

    // object ///////////////////////////////////////////////////////////////////////////////////////////////////////

    // sort

    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE,
            BuiltinSoundfilesService.Imp.class);

    // attributes

    private final XzwoSystemSessionEstablisher fixAnynodeSessionEstablisher;

    /**
     * Not final because each change asserts the current signal and replaces it with a fresh one.
     */
    private Signal valueChangedSignal;

    /**
     * InactiveState scans again once this timer is no longer scheduled; it is scheduled again at
     * the end of every scan.
     */
    private final Timer intTimer;
    /**
     * Starts as the empty table, so a scan that also finds nothing raises no change signal.
     */
    private SoundfilesTable extValue;
    /**
     * Set by refresh() and cleared by InactiveState; it forces a scan even while the timer is
     * still scheduled.
     */
    private boolean refresh;
    private final StateMachine fixStateMachine;

    // creation

    private Imp(
        final XzwoSystemSessionEstablisher anynodeSessionEstablisher,
        final TraceAnchorFactory anchorFactory) {

      // Passes the anchor factory to the template, which provides isTask, isTrs, isMonitor and
      // extHalt.
      super(SORT, BuiltinSoundfilesService.class, anchorFactory);

      // create attributes

      this.valueChangedSignal = Signal.newInstance();

      this.intTimer = this.isTask.newTimer();
      this.extValue = SoundfilesTable.getEmptyInstance();

      // Left unstarted until startImpl, which gives it its first state.
      this.fixStateMachine = StateMachine.newInstance();

      // initialize attributes

      this.fixAnynodeSessionEstablisher = References.retain(anynodeSessionEstablisher);
    }

    // methods

    public SoundfilesTable getValue() {
      synchronized (this.isMonitor) {
        checkReleased();
        return this.extValue;
      }
    }

    public void refresh() {
      synchronized (this.isMonitor) {
        checkReleased();
        // A refresh that arrives during a scan stays set, so the next InactiveState run scans
        // again despite the freshly scheduled timer.
        this.refresh = true;
        // Scheduling the task makes runImpl run soon, so the new flag is seen by the state
        // machine.
        this.isTask.schedule();
      }
    }

    public void addValueChangedSignalable(final Signalable signalable) {
      synchronized (this.isMonitor) {
        checkReleased();
        this.valueChangedSignal.addSignalable(signalable);
      }
    }

    public void removeValueChangedSignalable(final Signalable signalable) {
      synchronized (this.isMonitor) {
        checkReleased();
        this.valueChangedSignal.removeSignalable(signalable);
      }
    }

    // AsyncHaltTaskTemplate

    @Override
    protected void startImpl() {
      // Begins in InactiveState; the timer is not scheduled yet, so its first run starts a scan.
      this.fixStateMachine.start(new InactiveState());
      // Makes the end of the establisher's startup run the task.
      this.fixAnynodeSessionEstablisher.addStartupCompletedSignalable(this.isTask.asSignalable());
    }

    @Override
    protected void runImpl() {
      // Each task run is triggered by a signal or the timer and advances the current state by one
      // execute step.
      this.fixStateMachine.proceed();
    }

    @Override
    protected void onReleasePreparationImpl() {
      // Forces EndState no matter which state is active and proceeds at once, so the task halts
      // before the template's own release preparation.
      this.fixStateMachine.assignState(new EndState());
      this.fixStateMachine.proceed();
      super.onReleasePreparationImpl();
    }

    @Override
    protected void onReleaseImpl() {
      // Called after onReleasePreparationImpl, so the scan state has already released its session.
      References.cleanup(this.fixAnynodeSessionEstablisher);
      References.cleanup(this.intTimer);
      super.onReleaseImpl();
    }

    // state machine states ///////////////////////////////////////////////////////////////////////////////////////////

    private class InactiveState extends StateMachine.State {

      @Override
      public void execute() {
        // A halt request takes priority over a pending refresh or an expired timer.
        if (Imp.this.extHalt) {
          Imp.this.fixStateMachine.assignState(new EndState());
        } else if (!Imp.this.intTimer.isScheduled() || Imp.this.refresh) {
          // a refresh request is served by this scan
          Imp.this.refresh = false;
          Imp.this.fixStateMachine.assignState(new ScanSoundfileDirectoryState());
        }
      }
    }

    /**
     * A new instance is created for every scan, so its fields start as null and each scan opens
     * its own listing and probes.
     */
    private class ScanSoundfileDirectoryState extends StateMachine.State {

      // state attributes

      private XzwoSystemSession intSession;
      /**
       * Set only once per scan; if it is null, the listing has not been requested yet.
       */
      private PbFutureResult<PbOptional<ResDirectory>, PbException>
          fileListDirectoryResult;
      /**
       * Set only after the listing succeeds with a present directory.
       */
      private ResDirectory soundfileDirectory;
      /**
       * Pairs each probed resource name with its probe future, so the results can be matched to
       * files after all futures end.
       */
      private List<Pair<ResName, PbFutureResult<MaintSndfileProbeResult, PbException>>>
          probeFileResults;

      // State

      @Override
      public void enter() {
        // Runs once per scan, on entry, rather than on every task run.
        Imp.this.isTrs.append(getClass(), "enter", "Scanning for builtin soundfiles...");
      }

      @Override
      public void execute() {

        // Checked on every run, so a halt also stops a scan that is waiting for a session, listing
        // or probe.
        if (Imp.this.extHalt) {
          Imp.this.fixStateMachine.assignState(new EndState());
          return;
        }

        // get session to Anynode
        if (this.intSession == null) {
          // The session can be absent; the method then subscribes to session updates and returns,
          // and the next run tries again.
          final PbOptional<XzwoSystemSession> session =
              Imp.this.fixAnynodeSessionEstablisher.getSession();
          try {
            if (!session.isPresent()) {
              Imp.this.fixAnynodeSessionEstablisher.addSessionUpdatedSignalable(
                  Imp.this.isTask.asSignalable());
              return;
            }
            // Retains the session for the whole scan; leave() cleans it up.
            this.intSession = References.retain(session.get());
          } finally {
            // Cleans up the optional itself, whether or not its session was retained.
            References.cleanup(session);
          }
        }

        // list built-in soundfiles directory
        if (this.fileListDirectoryResult == null) {
          // Starts the listing only once; later runs only check whether it has ended.
          this.fileListDirectoryResult = this.intSession.res().fileListDirectory(
              BUILTIN_SOUNDFILES_PATH);
          this.fileListDirectoryResult.addEndSignalable(
              Imp.this.isTask.asSignalable());
          Imp.this.isTrs.append(getClass(), "execute", "Listing the soundfile directory...");
        }
        // Until the listing ends, each run returns here; its end signal runs the task again.
        if (!this.fileListDirectoryResult.isEnd()) {
          return;
        }

        // get directory entries
        if (this.probeFileResults == null) {
          try {
            final PbOptional<ResDirectory> directory = this.fileListDirectoryResult.get();
            // An absent directory counts as no soundfiles, so the table is cleared rather than
            // kept.
            if (!directory.isPresent()) {
              // none available
              Imp.this.isTrs.append(getClass(), "execute", "Soundfile directory not found.");
              final SoundfilesTable newValue = SoundfilesTable.getEmptyInstance();
              // Signals only when the table really changes; an already empty table stays silent.
              if (!newValue.equals(Imp.this.extValue)) {
                Imp.this.extValue = newValue;
                Imp.this.valueChangedSignal.setAsserted();
                Imp.this.valueChangedSignal = Signal.newInstance();
              }
              Imp.this.fixStateMachine.assignState(new InactiveState());
              // A missing directory is checked again after one minute instead of thirty.
              Imp.this.intTimer.schedule(PbDuration.valueOf(1), TimeUnit.MINUTES);
              return;
            }
            this.soundfileDirectory = directory.get();
          } catch (final PbException e) {
            // A listing error keeps the previous table unchanged and retries after one minute.
            Imp.this.isTrs.appendBuffer(getClass(), "execute",
                "Error listing the soundfile directory.", e, false);
            Imp.this.fixStateMachine.assignState(new InactiveState());
            Imp.this.intTimer.schedule(PbDuration.valueOf(1), TimeUnit.MINUTES);
            return;
          }

          // start validation of built-in soundfiles
          this.probeFileResults =
              new ArrayList<>(this.soundfileDirectory.getEntries().size());
          // Only non-directory entries are probed; for an entry named "ring.wav" the probe name is
          // soundfiles plus ring.wav.
          for (final Map.Entry<ResNameComponent, ResDirectoryEntry> entry :
              this.soundfileDirectory.getEntries().entrySet()) {
            if (entry.getValue().isDirectory()) {
              continue;
            }
            final ResName soundfileName =
                ResName.newInstance(ResRoot.RES,
                    ResNameComponentList.of(
                        ResNameComponent.newInstance(BUILTIN_SOUNDFILES_DIRECTORY),
                        entry.getKey()));
            // The probe options carry only the resource name.
            final MaintSndfileProbeOptions options = MaintSndfileProbeOptions.Builder.newInstance()
                .setResName(soundfileName)
                .build();
            Imp.this.isTrs.append(getClass(), "execute",
                "Validating: " + soundfileName.encode());
            final PbFutureResult<MaintSndfileProbeResult, PbException> probeFileResult =
                this.intSession.maint().sndfileProbe(
                    options,
                    PbOptional.empty());
            // Each probe's end runs the task again, so the wait loop below re-checks every future
            // each time.
            probeFileResult.addEndSignalable(Imp.this.isTask.asSignalable());
            this.probeFileResults.add(Pair.newInstance(soundfileName, probeFileResult));
          }
        }

        // wait for validation to finish
        for (final Pair<ResName, PbFutureResult<MaintSndfileProbeResult, PbException>>
            probeFileResult : this.probeFileResults) {
          // If any probe is still running, the method returns and waits for the next end signal.
          if (!probeFileResult.getValue1().isEnd()) {
            return;
          }
        }

        // put the available built-in soundfiles into a table value
        final SoundfilesTable.Builder valueBuilder = SoundfilesTable.Builder.newInstance();
        for (final Pair<ResName, PbFutureResult<MaintSndfileProbeResult, PbException>>
            probeFileResult : this.probeFileResults) {
          try {
            final MaintSndfileProbeResult probeResult = probeFileResult.getValue1().get();
            // Files whose probe returns any error other than NO_ERROR are traced and left out of
            // the table.
            if (probeResult.getError() != MaintSndfileError.NO_ERROR) {
              Imp.this.isTrs.append(getClass(), "execute",
                  "Invalid soundfile: " + probeFileResult.getValue0().encode());
              continue;
            }
            final SoundfileOptions.Builder soundfileOptionsBuilder =
                SoundfileOptions.Builder.newInstance(probeFileResult.getValue0());
            // Component index 1 is the directory entry name from the loop above, because every
            // probe name has exactly two components.
            soundfileOptionsBuilder.setFilename(probeFileResult.getValue0().getComponents().get(1)
                .toString());
            soundfileOptionsBuilder
                .setFormat(probeResult.getFormat())
                .setSubFormat(probeResult.getSubFormat())
                .setSamplerate(probeResult.getSamplerate())
                .setChannels(probeResult.getChannels());
            final SoundfileOptions soundfile = soundfileOptionsBuilder.build();
            Imp.this.isTrs.appendBuffer(getClass(), "execute", "Soundfile found.",
                soundfile.store(false), false);
            valueBuilder.add(soundfile);
          } catch (final PbException e) {
            Imp.this.isTrs.append(getClass(), "execute",
                "Error probing soundfile: " + probeFileResult.getValue0().encode());
          }
        }

        // update value
        final SoundfilesTable newValue = valueBuilder.build();
        // Listeners are notified only on a real difference, so an unchanged rescan every thirty
        // minutes stays silent.
        if (!newValue.equals(Imp.this.extValue)) {
          Imp.this.extValue = newValue;
          Imp.this.valueChangedSignal.setAsserted();
          Imp.this.valueChangedSignal = Signal.newInstance();
        }

        // After a full scan the next rescan waits thirty minutes unless refresh() is called.
        Imp.this.intTimer.schedule(PbDuration.valueOf(30), TimeUnit.MINUTES);
        Imp.this.fixStateMachine.assignState(new InactiveState());
      }

      @Override
      public void leave() {
        // cleanupNullable is needed because the state can be left before any session was obtained,
        // for example when halting while waiting for one.
        References.cleanupNullable(this.intSession);
      }
    }

    private class EndState extends StateMachine.State {

      @Override
      public void enter() {
        Imp.this.isTrs.append(getClass(), "enter", "Shutting down Trace Service...");
      }

      @Override
      public void execute() {
        // Halting the task ends the state machine; onReleasePreparationImpl reaches this through
        // assignState and proceed.
        Imp.this.haltTask();
      }

      @Override
      public void leave() {
        Imp.this.isTrs.append(getClass(), "enter", "Trace Service Shut down.");
      }
    }
  }
}
