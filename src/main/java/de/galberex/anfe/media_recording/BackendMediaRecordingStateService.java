/*
 * Tracks whether the running anynode configuration contains an active call recording and publishes
 * the answer as a three-way value: empty while no running configuration is available, otherwise
 * true or false. The public class is a reference-counted facade. It locks its own monitor, checks
 * that it is not released and forwards to the inner Imp. Imp owns a task, the retained config
 * service, a trace stream, and the value with its update signal. Imp evaluates once synchronously
 * when created and again when its task is signalled through the config's update subscription; each
 * evaluation walks telephony router forwarder domains to their media recorders and on to file,
 * telephony or multiplexer backends. Releasing the facade halts the task before releasing Imp,
 * which then unsubscribes from config updates.
 */
package de.galberex.anfe.media_recording;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorderOptions;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorderOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.Task;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.recfile.RecFileFlag;
import de.galberex.xzwo.recfile.RecFileOptions;
import de.galberex.xzwo.recmux.RecmuxTarget;

/**
 * Determines if there is a running call recording.
 */
public final class BackendMediaRecordingStateService extends BaseReferenceCountedObject
{
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, BackendMediaRecordingStateService.class);

    /**
     * Holds all state and logic; the facade only adds its own lock and release check, so callers
     * always take the facade monitor first and Imp's monitor second.
     */
    private final Imp imp;

    /**
     * Creates the service without a trace anchor, which completeAnchor can attach later; the first
     * evaluation already runs during construction, so getValue may be non-empty on return.
     */
    public static BackendMediaRecordingStateService newInstance(AnynodeConfigService anynodeConfigService)
    {
        return newInstance(anynodeConfigService, PbOptional.empty());
    }

    public static BackendMediaRecordingStateService newInstance(AnynodeConfigService anynodeConfigService, TraceAnchorFactory anchorFactory)
    {
        return newInstance(anynodeConfigService, PbOptional.of(anchorFactory));
    }

    /**
     * An empty optional means no anchor; a null optional is rejected by Imp's argument check.
     */
    public static BackendMediaRecordingStateService newInstance(AnynodeConfigService anynodeConfigService, PbOptional<TraceAnchorFactory> anchorFactory)
    {
        return new BackendMediaRecordingStateService(anynodeConfigService, anchorFactory);
    }

    private BackendMediaRecordingStateService(AnynodeConfigService anynodeConfigService, PbOptional<TraceAnchorFactory> anchorFactory)
    {
        super(SORT);
        this.imp = Imp.newInstance(anynodeConfigService, anchorFactory);
    }

    /**
     * Links the trace stream to an anchor after construction, for instances created without one;
     * like the other public methods it throws once the service is released.
     */
    public void completeAnchor(TraceAnchorFactory anchorFactory)
    {
        synchronized (this.isMonitor)
        {
            this.checkReleased();
            this.imp.completeAnchor(anchorFactory);
        }
    }

    /**
     * Returns empty until a running configuration has been read, then true if at least one
     * forwarder domain reaches a recording backend, otherwise false.
     */
    public PbOptional<Boolean> getValue()
    {
        synchronized (this.isMonitor)
        {
            this.checkReleased();
            return this.imp.getValue();
        }
    }

    /**
     * The signalable is attached to the current update signal only; on the next value change that
     * signal is asserted and replaced by a fresh one, so a listener must add itself again to hear
     * about later changes.
     */
    public void addValueUpdatedSignalable(Signalable signalable)
    {
        synchronized (this.isMonitor)
        {
            this.checkReleased();
            this.imp.addValueUpdatedSignalable(signalable);
        }
    }

    /**
     * Removes only from the current signal, so it has no effect for a signalable attached before
     * the last value change, because that signal has since been replaced.
     */
    public void removeValueUpdatedSignalable(Signalable signalable)
    {
        synchronized (this.isMonitor)
        {
            this.checkReleased();
            this.imp.removeValueUpdatedSignalable(signalable);
        }
    }

    /**
     * Halts the task first, then drops the reference, letting Imp release its config service and
     * trace stream.
     */
    @Override
    protected void onRelease()
    {
        this.imp.halt();
        References.cleanup(this.imp);
    }

    /**
     * Owns the evaluation task and the value; every public method takes Imp's monitor and refuses
     * work after release.
     */
    static final class Imp extends BaseReferenceCountedObject
    {
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);

        /**
         * start runs the first evaluation synchronously before returning, so the value and the
         * config subscription exist as soon as the instance does.
         */
        public static Imp newInstance(AnynodeConfigService anynodeConfigService, PbOptional<TraceAnchorFactory> anchorFactory)
        {
            Imp instance = new Imp(anynodeConfigService, anchorFactory);
            instance.start();
            return instance;
        }

        private final TraceStream isTrs = Trace.newStream(BackendMediaRecordingStateService.class);

        private final TaskFunc isTaskFunc = new TaskFunc();
        /**
         * The task runs TaskFunc when signalled; its signalable is the one registered for config
         * updates.
         */
        private final Task isTask = Task.newInstance(this.isTaskFunc);

        private final AnynodeConfigService fixAnynodeConfigService;

        /**
         * Empty until a running config is seen, and replaced only when a run computes a different
         * value, so updates that leave the result unchanged do not signal listeners.
         */
        private PbOptional<Boolean> extValue = PbOptional.empty();
        /**
         * Not final because a new signal is swapped in after each value change.
         */
        private Signal extValueUpdatedSignal = Signal.newInstance();

        private Imp(AnynodeConfigService anynodeConfigService, PbOptional<TraceAnchorFactory> anchorFactory)
        {
            super(SORT);

            PbArguments.checkNotNull(anynodeConfigService, "anynodeConfigService");
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            // Retained here and released again in onRelease.
            this.fixAnynodeConfigService = References.retain(anynodeConfigService);

            // Without an anchor the trace stream stays unanchored until completeAnchor is called.
            if (anchorFactory.isPresent())
            {
                anchorFactory.get().createAndComplete(this.isTrs);
            }
        }

        public void completeAnchor(TraceAnchorFactory anchorFactory)
        {
            PbArguments.checkNotNull(anchorFactory, "anchorFactory");

            synchronized (this.isMonitor)
            {
                this.checkReleased();
                anchorFactory.createAndComplete(this.isTrs);
            }
        }

        public PbOptional<Boolean> getValue()
        {
            synchronized (this.isMonitor)
            {
                this.checkReleased();
                return this.extValue;
            }
        }

        public void addValueUpdatedSignalable(Signalable signalable)
        {
            synchronized (this.isMonitor)
            {
                this.checkReleased();
                this.extValueUpdatedSignal.addSignalable(signalable);
            }
        }

        public void removeValueUpdatedSignalable(Signalable signalable)
        {
            synchronized (this.isMonitor)
            {
                this.checkReleased();
                this.extValueUpdatedSignal.removeSignalable(signalable);
            }
        }

        /**
         * Called from the facade's onRelease before the final cleanup; it only halts the task and
         * leaves the config unsubscription to onRelease.
         */
        public void halt()
        {
            synchronized (this.isMonitor)
            {
                this.checkReleased();
                this.isTask.halt();
                this.isTrs.append(this.getClass(), "halt", "Task halt.");
            }
        }

        /**
         * Unsubscribes the task from the config's update signal before releasing the config
         * service that holds that subscription.
         */
        @Override
        protected void onRelease()
        {
            synchronized (this.isMonitor)
            {
                this.isTrs.append(this.getClass(),"onRelease", "Release");

                this.fixAnynodeConfigService.config().removeUpdatedSignalable(this.isTask.asSignalable());

                References.cleanup(this.fixAnynodeConfigService);
                References.cleanup(this.isTrs);
            }
        }

        /**
         * The closure ties the task to this Imp; calling the function directly performs the first
         * evaluation on the caller's thread instead of waiting for a config update.
         */
        private void start()
        {
            this.isTask.setClosure(this);
            this.isTaskFunc.run(this.isTask);
        }

        private final class TaskFunc implements Task.TaskFunction
        {
            /**
             * Recomputes the recording state under Imp's monitor, so a run cannot interleave with
             * getValue or the listener methods.
             */
            @Override
            public void run(Task task)
            {
                synchronized (Imp.this.isMonitor)
                {
                    Imp.this.checkReleased();

                    // Registration is repeated on each run, not only at start, and happens before
                    // the config is read.
                    Imp.this.fixAnynodeConfigService.config().addUpdatedSignalable(Imp.this.isTask.asSignalable());

                    PbOptional<AnynodeConfigSystemData> runningConfig = Imp.this.fixAnynodeConfigService.config().get();
                    PbOptional<Boolean> newValue = PbOptional.empty();

                    if(runningConfig.isPresent())
                    {
                        // A present config starts as false; only a recording recorder reachable
                        // from a forwarder domain turns it true.
                        newValue = PbOptional.of(false);

                        ConfigStatusObjectTable objectTable = runningConfig.get().getData().getObjects();

                        // Shared by all forwarder domains in this run, it holds recorders already
                        // visited through multiplexer targets so repeats and cycles are skipped.
                        var checkedMediaRecorders = CsObjectRecordNameSet.Builder.newInstance();

                        for(var routingForwardProfile : objectTable.telephonyRouterForwarderDomains())
                        {
                            var forwarderOptions = routingForwardProfile.getConfig();

                            // A forwarder whose recorder name matches no recorder object is
                            // skipped, not counted as a failure.
                            PbOptional<MediaRecorder> mediaRecorder = objectTable.mediaRecorders().get(forwarderOptions.getMediaRecorderName());

                            if(!mediaRecorder.isPresent())
                            {
                                continue;
                            }

                            if(isMediaRecorderRecording(mediaRecorder.get(), objectTable, checkedMediaRecorders))
                            {
                                newValue = PbOptional.of(true);
                                // One recording path is enough, so the remaining forwarders are
                                // not inspected.
                                break;
                            }
                        }
                    }

                    // Compares whole optionals, so a change from empty to false also counts, as on
                    // the first run after a config becomes available.
                    if (!newValue.equals(Imp.this.extValue))
                    {
                        Imp.this.isTrs.appendFmt(this.getClass(), "run", "Media recording state changed. Value: %s", newValue.toString("-"));

                        Imp.this.extValue = newValue;

                        // Asserting the old signal notifies its current listeners; installing a
                        // fresh one means listeners added afterwards wait for the next change.
                        Imp.this.extValueUpdatedSignal.setAsserted();

                        Imp.this.extValueUpdatedSignal = Signal.newInstance();
                    }
                }
            }
        }

        /**
         * Resolves the recorder's backend name against three object tables in a fixed order: a
         * file recorder wins over a telephony recorder, which wins over a multiplexer, and a name
         * found in none of them means not recording. Recursion happens only through multiplexer
         * targets.
         */
        private static boolean isMediaRecorderRecording(MediaRecorder mediaRecorder, ConfigStatusObjectTable objectTable, CsObjectRecordNameSet.Builder checkedMediaRecorders)
        {
            var config = mediaRecorder.getConfig();

            PbOptional<MediaFileRecorder> fileRecorder = objectTable.mediaFileRecorders().get(config.getBackendName());
            PbOptional<MediaTelephonyRecorder> telephonyRecorder = objectTable.mediaTelephonyRecorders().get(config.getBackendName());
            PbOptional<MediaRecordingMultiplexer> multiplexer = objectTable.mediaRecordingMultiplexers().get(config.getBackendName());

            if(fileRecorder.isPresent())
            {
                MediaFileRecorderOptions options = fileRecorder.get().getConfig();

                // Absent flags fall back to the default flag set, so a recorder without explicit
                // flags is judged by those defaults.
                PbFlagSet<RecFileFlag> flags = options.getFlags().orDefault(RecFileOptions.getFlagsDefault());

                // not recording if it is neither a usable xzrec file nor an audio file
                if (((!flags.getKnownFlags().contains(RecFileFlag.XZREC)) ||
                        (
                                (!flags.getKnownFlags().contains(RecFileFlag.TEL_SESSION_STATE)) &&
                                        (!flags.getKnownFlags().contains(RecFileFlag.AUDIO) &&
                                                (!flags.getKnownFlags().contains(RecFileFlag.AUDIO_EVENT)) &&
                                                (!flags.getKnownFlags().contains(RecFileFlag.TEL_SESSION_STATE)) &&
                                                (!flags.getKnownFlags().contains(RecFileFlag.FAX))
                                        )
                        )) &&
                        (
                                (!flags.getKnownFlags().contains(RecFileFlag.G711) && !flags.getKnownFlags().contains(RecFileFlag.WAV)) ||
                                        (!flags.getKnownFlags().contains(RecFileFlag.AUDIO))
                        ))
                {
                    // The file recorder counts as recording when XZREC is set together with
                    // TEL_SESSION_STATE, AUDIO, AUDIO_EVENT or FAX, or when AUDIO is set together
                    // with G711 or WAV. For example, flags XZREC and FAX record, AUDIO and WAV
                    // record, but G711 without AUDIO or XZREC ends here with false.
                    return false;
                }
            }
            else if(telephonyRecorder.isPresent())
            {
                MediaTelephonyRecorderOptions options = telephonyRecorder.get().getConfig();
                // A telephony recorder records only when it names a telephony stack; its other
                // options are not consulted.
                if(!options.getTelephonyStackName().isPresent())
                {
                    return false;
                }
            }
            else if(multiplexer.isPresent())
            {
                // A multiplexer with no targets cannot reach any recorder.
                if(multiplexer.get().getConfig().getTargets().isEmpty())
                {
                    return false;
                }
                else
                {
                    for(RecmuxTarget target : multiplexer.get().getConfig().getTargets())
                    {
                        if(!target.getRecStackName().isPresent())
                        {
                            // Targets without a recording stack name are ignored.
                            continue;
                        }

                        CsObjectRecordName targetName = target.getRecStackName().get();

                        // Already visited in this run: it was either found not recording or is
                        // still being evaluated further up the path, so evaluating it again would
                        // repeat work or loop.
                        if(checkedMediaRecorders.contains(targetName))
                        {
                            continue;
                        }

                        PbOptional<MediaRecorder> targetRecorder = objectTable.mediaRecorders().get(targetName);

                        if(!targetRecorder.isPresent())
                        {
                            continue;
                        }

                        // Marked before the recursive call, so a target chain that leads back to
                        // this recorder stops at the check above.
                        checkedMediaRecorders.add(targetName);

                        if(isMediaRecorderRecording(targetRecorder.get(), objectTable, checkedMediaRecorders))
                        {
                            return true;
                        }
                    }

                    // No target led to a recording recorder.
                    return false;
                }
            }
            else
            {
                return false;
            }

            // Reached only for a qualifying file recorder or for a telephony recorder that names a
            // stack.
            return true;
        }
    }
}
