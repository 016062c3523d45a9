/*
 * Keeps a replica system's configuration in step with a primary system's, running as a cooperative
 * task that resumes its coroutines each time it is woken. The outer class takes the monitor,
 * checks release and forwards every call to Imp, which owns the retained services and session
 * establishers, the options and the startup signal. In Imp, RunReplicationCoroutine waits once for
 * all four collaborators to finish startup, then starts a RunReplicationEnabledCoroutine for each
 * period in which the options are enabled. That coroutine holds a replica access token, watches
 * both configs and sessions, and runs ReplicateCoroutine, which checks versions and identifiers,
 * copies resource files through ReplicateFilesCoroutine and writes the configuration through
 * ReplicateConfigCoroutine. Options from setOptions are stored in extOptions and adopted into
 * intOptions only during the task's own run, and the replication steps write start, end and
 * failure entries to the local monitor backend's event log.
 */
package de.galberex.anfe.backend.anynode.replication;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynode_config.AnynodeConfigSystemData;
import de.galberex.anfe.anynode_session.AnynodeConfigService;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.anfe.monitor.MonitorBackend;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbHaltException;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedObjectList;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameSet;
import de.galberex.xzwo_system.ExclusiveAccessPriority;
import de.galberex.xzwo_system.ExclusiveAccessToken;
import de.galberex.xzwo_system.NoExclusiveAccessException;
import de.galberex.xzwo_system.PbIdentifierSystemData;
import de.galberex.xzwo_system.ResFileCopier;
import de.galberex.xzwo_system.ResFileCopierOptions;
import de.galberex.xzwo_system.XzwoSystemIncompatibleException;
import de.galberex.xzwo_system.XzwoSystemSession;
import de.galberex.xzwo_system.XzwoSystemSessionEstablisher;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Anynode Config Replication Service. */
public final class AnynodeConfigReplicationService
    extends AsyncHaltTaskTemplate
{
    /**
     * Reference-counted sort of the outer handle, passed to the base constructor; Imp declares its
     * own SORT for the implementation object.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, AnynodeConfigReplicationService.class);
    //
    // C O N S T R U C T O R  &  C R E A T I O N  M E T H O D
    //
    public static AnynodeConfigReplicationService newInstance
    (
        XzwoSystemSessionEstablisher srcSessionEstablisher,
        AnynodeConfigService srcConfigService,
        MonitorBackend localAnynodemonBackend,
        XzwoSystemSessionEstablisher dstSessionEstablisher,
        AnynodeConfigService dstConfigService,
        AnynodeConfigReplicationServiceOptions options,
        TraceAnchorFactory anchorFactory
    )
    {
        // The src arguments become the primary side and the dst arguments the replica side inside
        // Imp. Imp's constructor checks every argument except anchorFactory for null, so a null
        // argument throws here, before any handle exists.
        Imp imp =
            new Imp(
                srcSessionEstablisher,
                srcConfigService,
                localAnynodemonBackend,
                dstSessionEstablisher,
                dstConfigService,
                options,
                anchorFactory
            )
        ;
        // The finally drops this method's own reference to imp on success and on failure alike, so
        // after a successful return imp is kept alive only through the handle it was given, and if
        // the handle constructor throws, imp is not leaked.
        try
        {
            return new AnynodeConfigReplicationService(imp);
        }
        finally
        {
            // Runs after the return value has been computed, so the handle already refers to imp
            // when this reference is dropped.
            References.cleanup(imp);
        }
    }


    /**
     * Private, and in this file called only from newInstance, so every handle wraps a freshly
     * built Imp.
     */
    private AnynodeConfigReplicationService(Imp imp)
    {
        super(SORT, imp);
    }
    //
    // M E T H O D S
    //
    /** Gets the options. */
    public AnynodeConfigReplicationServiceOptions getOptions()
    {
        // Every public method of the handle follows the same pattern: lock, fail if the handle is
        // released, then delegate. Imp then locks and checks again on its own side.
        synchronized(isMonitor)
        {
            checkReleased();
            // Returns extOptions, the value last given to setOptions, which can differ from the
            // options the running task has adopted so far.
            return imp().getOptions();
        }
    }


    /** Sets the options.
        Returns <c>true</c> if the options were changed with this call, or <c>false</c> if they were already set to the specified value. */
    public boolean setOptions(AnynodeConfigReplicationServiceOptions options)
    {
        synchronized(isMonitor)
        {
            checkReleased();
            // Only stores the options and wakes the task, so a true return does not mean
            // replication has already been enabled or disabled; the coroutines act on the change
            // during a later run.
            return imp().setOptions(options);
        }
    }


    /** Determines whether the startup has been completed. */
    public boolean isStartupCompleted()
    {
        synchronized(isMonitor)
        {
            checkReleased();
            // Becomes true once RunReplicationCoroutine has seen all four collaborators finish
            // startup and asserted the signal; nothing in this class clears it again.
            return imp().isStartupCompleted();
        }
    }


    /** Adds a signalable that is signaled when the startup has been completed. */
    public void addStartupCompletedSignalable(Signalable signalable)
    {
        synchronized(isMonitor)
        {
            checkReleased();
            // Adds to the signal that RunReplicationCoroutine asserts after startup, so the
            // signalable is tied to the same event that isStartupCompleted reports.
            imp().addStartupCompletedSignalable(signalable);
        }
    }


    /** Removes a signalable that is signaled when the startup has been completed. */
    public void removeStartupCompletedSignalable(Signalable signalable)
    {
        synchronized(isMonitor)
        {
            checkReleased();
            imp().removeStartupCompletedSignalable(signalable);
        }
    }


    private Imp imp()
    {
        // The base class keeps the implementation under its general type; the cast holds because
        // the only constructor is given an Imp.
        return (Imp)super.imp;
    }
    //
    // N E S T E D  C L A S S E S
    //
    private static final class Imp
        extends AsyncHaltTaskTemplate.Imp
    {
        /**
         * Sort of the implementation object, distinct from the outer handle's SORT, so the two are
         * counted separately.
         */
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(AnynodefeModule.INSTANCE, Imp.class);
        //
        // C O N S T A N T S
        //
        private static final int NO_EXCLUSIVE_ACCESS_ERROR_TIMEOUT_SECONDS = 10;
        /**
         * Back-off in seconds after a failed replication that was neither a halt, a file-copy
         * failure nor a lost exclusive access; applied through RunReplicationEnabledCoroutine's
         * retry timer.
         */
        private static final int ERROR_TIMEOUT_SECONDS = 150;
        /**
         * Back-off after a FileReplicationException; it is a constant of its own, so changing
         * ERROR_TIMEOUT_SECONDS does not change this path, even though both are currently 150.
         */
        private static final int REPLICATING_FILES_ERROR_TIMEOUT_SECONDS = 150;
        //
        // C L A S S E S
        //
        private final class AcquireExclusiveConfigAccessCoroutine
            extends Coroutine<ExclusiveAccessToken>
        {
            /**
             * Obtains exclusive access to one config service, retrying every
             * NO_EXCLUSIVE_ACCESS_ERROR_TIMEOUT_SECONDS seconds after a failure until it succeeds
             * or the task halts. Its result is the token it generated, which the caller owns and
             * must later pass to releaseExclusiveConfigAccess. The qualifier appears only in trace
             * text.
             */
            private AcquireExclusiveConfigAccessCoroutine(String trsConfigQualifier, AnynodeConfigService configService)
            {
                super();

                // The checks run before retain, so a null argument leaves no reference held by
                // this coroutine.
                PbArguments.checkNotNull(trsConfigQualifier, "trsConfigQualifier");
                PbArguments.checkNotNull(configService, "configService");

                this.fixTrsConfigQualifier = trsConfigQualifier;
                // Retained for the coroutine's lifetime and dropped in releaseImpl, whether or not
                // access was obtained.
                this.fixConfigService = References.retain(configService);
            }
            //
            // F I E L D S
            //
            private final String fixTrsConfigQualifier;
            private final AnynodeConfigService fixConfigService;
            /**
             * One random token for the coroutine's whole life: every retry presents the same
             * token, and that token is what setResult hands back to the caller.
             */
            private final ExclusiveAccessToken fixToken = ExclusiveAccessToken.newRandomInstance();
            /**
             * A timer of the enclosing task; while it is scheduled, processImpl returns without
             * sending a new request.
             */
            private Timer fixRetryTimer = isTask.newTimer();
            /**
             * Non-null only while an acquire request is outstanding or has just ended; the finally
             * below clears it after every get, so the next pass either waits on the timer or sends
             * a fresh request.
             */
            private PbFutureResult<PbOptional<Void>, PbException> intAcquireResult;
            //
            // M E T H O D S
            //
            @Override
            public void processImpl()
            {
                // The loop lets a failed attempt schedule the timer and immediately come round to
                // the timer check, which exits; each exit either waits for an event or has set a
                // result.
                while(true)
                {
                    // Halt is checked before anything else, so a halting task never sends a new
                    // request; an outstanding request stays registered until releaseImpl removes
                    // the signalable.
                    if(extHalt)
                    {
                        setHaltException();
                        break;
                    }
                    // Example: an attempt fails at time t, the timer is scheduled for t+10 s, and
                    // every pass before then stops here without asking again.
                    if(fixRetryTimer.isScheduled())
                    {
                        // wait for timer
                        break;
                    }
                    if(intAcquireResult == null)
                    {
                        // Both values are fixed, so every acquisition this class makes uses the
                        // same non-enforcing request at PREFERRED priority.
                        final boolean enforce = false;
                        final ExclusiveAccessPriority priority = ExclusiveAccessPriority.PREFERRED;
                        isTrs.appendFmt(
                            getClass(), "processImpl",
                            "Acquiring exclusive %s config access... Token: %s, Enforce: %b, Priority: %s",
                            fixTrsConfigQualifier, fixToken, enforce, priority
                        )
                        ;
                        // The end signalable is added right after the request is made so that its
                        // end wakes the task; if the request has already ended, the isEnd check
                        // below handles it in this same pass.
                        intAcquireResult = fixConfigService.config().acquireExclusiveAccess(fixToken, enforce, priority);
                        intAcquireResult.addEndSignalable(isTask.asSignalable());
                    }
                    if(!intAcquireResult.isEnd())
                    {
                        // wait for acquire end
                        break;
                    }
                    try
                    {
                        // get serves only to surface a failure; the Void value is discarded
                        // because the result handed to the caller is fixToken.
                        intAcquireResult.get();
                    }
                    catch(PbException e)
                    {
                        isTrs.appendFmtExceptionNotable(getClass(), "processImpl", "Acquiring exclusive %s config access failed.", e, fixTrsConfigQualifier);
                        isTrs.appendFmt(getClass(), "processImpl", "Retry timer scheduled. Exception: %s", e);
                        // continue restarts the loop: halt is checked again, then the newly
                        // scheduled timer makes the pass exit, so at most one request is sent per
                        // timeout.
                        fixRetryTimer.schedule(NO_EXCLUSIVE_ACCESS_ERROR_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                        continue;
                    }
                    finally
                    {
                        // Runs on success and on failure, so a finished request is never read
                        // twice and the next attempt always starts with a new request.
                        intAcquireResult = null;
                    }
                    isTrs.appendFmt(getClass(), "processImpl", "Acquiring exclusive %s config access successful.", fixTrsConfigQualifier);
                    // Success ends the coroutine; from here on the caller holds the access and is
                    // responsible for releasing the token.
                    setResult(fixToken);
                    break;
                }
            }


            @Override
            protected boolean releaseImpl()
            {
                // intAcquireResult is nulled as soon as a request ends, so only a request still in
                // flight has a signalable left to remove.
                if(intAcquireResult != null)
                {
                    intAcquireResult.removeEndSignalable(isTask.asSignalable());
                }
                References.cleanup(fixConfigService);
                References.cleanup(fixRetryTimer);
                return true;
            }
        }


        /**
         * Runs one replication from a source to a destination system as a fixed sequence of steps:
         * obtain a destination token, log the start, run the pre-replication checks, trace a store
         * comparison, copy resource files, then set the configuration. Each step is guarded by a
         * done flag or a non-null sub-coroutine, so a later call resumes where the previous one
         * returned. A failure ends the coroutine with an exception, and no later step runs.
         */
        private final class ReplicateCoroutine
            extends Coroutine<PbVoid>
        {
            /**
             * dstConfigToken decides ownership: when present, the caller already holds destination
             * access and this coroutine only uses that token; when empty, the coroutine acquires
             * its own token and releases it in releaseImpl.
             */
            private ReplicateCoroutine
            (
                String trsSrcConfigQualifier,
                String trsDstConfigQualifier,
                AnynodeConfigSystemData srcConfig,
                AnynodeConfigService srcConfigService,
                PbOptional<ExclusiveAccessToken> dstConfigToken,
                AnynodeConfigSystemData dstConfig,
                AnynodeConfigService dstConfigService,
                XzwoSystemSession srcSession,
                XzwoSystemSession dstSession
            )
            {
                super();
                PbArguments.checkNotNull(trsSrcConfigQualifier, "trsSrcConfigQualifier");
                PbArguments.checkNotNull(trsDstConfigQualifier, "trsDstConfigQualifier");
                PbArguments.checkNotNull(srcConfig, "srcConfig");
                PbArguments.checkNotNull(srcConfigService, "srcConfigService");
                PbArguments.checkNotNull(dstConfigToken, "dstConfigToken");
                PbArguments.checkNotNull(dstConfig, "dstConfig");
                PbArguments.checkNotNull(dstConfigService, "dstConfigService");
                PbArguments.checkNotNull(srcSession, "srcSession");
                PbArguments.checkNotNull(dstSession, "dstSession");

                this.fixTrsSrcQualifier = trsSrcConfigQualifier;
                this.fixTrsDstQualifier = trsDstConfigQualifier;
                this.fixSrcConfig = srcConfig;
                // Only the services and sessions are retained; the config snapshots, the optional
                // token and the qualifiers are kept as plain fields.
                this.fixSrcConfigService = References.retain(srcConfigService);
                this.fixDstConfigToken = dstConfigToken;
                this.fixDstConfig = dstConfig;
                this.fixDstConfigService = References.retain(dstConfigService);
                this.fixSrcSession = References.retain(srcSession);
                this.fixDstSession = References.retain(dstSession);
            }
            //
            // F I E L D S
            //
            private final String fixTrsSrcQualifier;
            private final String fixTrsDstQualifier;
            private final AnynodeConfigSystemData fixSrcConfig;
            private final AnynodeConfigService fixSrcConfigService;
            private final PbOptional<ExclusiveAccessToken> fixDstConfigToken;
            private final AnynodeConfigSystemData fixDstConfig;
            private final AnynodeConfigService fixDstConfigService;
            private final XzwoSystemSession fixSrcSession;
            private final XzwoSystemSession fixDstSession;
            /**
             * Progress state for the resumable steps; the boolean flags stop one-shot steps, such
             * as the start entry in the event log, from repeating when processImpl is called
             * again.
             */
            private AcquireExclusiveConfigAccessCoroutine intAcquireExclusiveConfigAccess;
            private ExclusiveAccessToken intDstConfigToken;
            private boolean intStartReplicationDone;
            private boolean intPreReplicationChecksDone;
            private boolean intTraceConfigStoreComparisonDone;
            private boolean intReplicateFilesDone;
            private ReplicateFilesCoroutine intReplicateFiles;
            private ReplicateConfigCoroutine intReplicateConfig;
            //
            // M E T H O D S
            //
            @Override
            public void processImpl()
            {
                // acquire exclusive access to destination configuration
                if(intDstConfigToken == null)
                {
                    // A token supplied by the caller is taken as is, with no acquisition and no
                    // wait.
                    if(fixDstConfigToken.isPresent())
                    {
                        intDstConfigToken = fixDstConfigToken.get();
                    }
                    else
                    {
                        if(intAcquireExclusiveConfigAccess == null)
                        {
                            intAcquireExclusiveConfigAccess = new AcquireExclusiveConfigAccessCoroutine(fixTrsDstQualifier, fixDstConfigService);
                        }
                        if(!intAcquireExclusiveConfigAccess.process())
                        {
                            // wait for acquire end
                            return;
                        }
                        try
                        {
                            // getResult rethrows the acquire coroutine's failure, which becomes
                            // this coroutine's exception; intDstConfigToken then stays null, so
                            // releaseImpl has nothing to release.
                            intDstConfigToken = intAcquireExclusiveConfigAccess.getResult();
                        }
                        catch(PbException e)
                        {
                            setException(e);
                            return;
                        }
                    }
                }

                // append start to event log
                if(!intStartReplicationDone)
                {
                    // Written once, after the token is held and before any check, so in the event
                    // log every failed check follows a start entry. The event parameter is the
                    // destination session's system identifier, while the text shows the identifier
                    // taken from the destination configuration.
                    writeStartToEventLog
                    (
                        fixDstSession.getSystemIdentifier(),
                        String.format
                        (
                            "The replication from the %s system to the %s system (ID: %s) has started.",
                             fixTrsSrcQualifier, fixTrsDstQualifier, fixDstConfig.getSystemIdentifier()
                        )
                    )
                    ;
                    intStartReplicationDone = true;
                }

                // pre replication checks
                if(!intPreReplicationChecksDone)
                {
                    // check source product version
                    final PbRuntimeInfo srcInfo = fixSrcConfig.getData().getInfo().orElse(null);
                    // Missing runtime info on either side stops replication, because the version
                    // comparison needs both. Each failed check writes a notable trace and a
                    // failure event, then ends with PreReplicationCheckException.
                    if(srcInfo == null)
                    {
                        final String errorMsg = String.format("The product version of the %s system could not be determined.", fixTrsSrcQualifier);
                        isTrs.appendNotable(getClass(), "processImpl", errorMsg);
                        writeFailureToEventLog(fixDstSession.getSystemIdentifier(), errorMsg);
                        setException(PreReplicationCheckException.newInstance(errorMsg));
                        return;
                    }

                    // check destination product version
                    final PbRuntimeInfo dstInfo = fixDstConfig.getData().getInfo().orElse(null);
                    if(dstInfo == null)
                    {
                        final String errorMsg = String.format("The product version of the %s system could not be determined.", fixTrsDstQualifier);
                        isTrs.appendNotable(getClass(), "processImpl", errorMsg);
                        writeFailureToEventLog(fixDstSession.getSystemIdentifier(), errorMsg);
                        setException(PreReplicationCheckException.newInstance(errorMsg));
                        return;
                    }

                    // check product version compatibility
                    final boolean fallbackValue = false;
                    // Only a true result lets replication go on; false is passed as the fallback
                    // value, so any case in which isVersionEqual returns its fallback also blocks
                    // replication.
                    if(!srcInfo.isVersionEqual(dstInfo, fallbackValue))
                    {
                        final String errorMsg = String.format("The product versions of the %s and %s systems are different.", fixTrsSrcQualifier, fixTrsDstQualifier);
                        isTrs.appendNotable(getClass(), "processImpl", errorMsg);
                        writeFailureToEventLog(fixDstSession.getSystemIdentifier(), errorMsg);
                        setException(PreReplicationCheckException.newInstance(errorMsg));
                        return;
                    }

                    // check system identifiers
                    PbOptional<PbIdentifierSystemData> srcSystemIdentifier = fixSrcConfigService.systemIdentifier().get();
                    // The identifiers are read from the config services' current state when the
                    // check runs, not from the configuration snapshots handed to this coroutine.
                    PbOptional<PbIdentifierSystemData> dstSystemIdentifier = fixDstConfigService.systemIdentifier().get();
                    if(!srcSystemIdentifier.isPresent())
                    {
                        final String errorMsg = String.format("The system identifier of the %s system is not available.", fixTrsSrcQualifier);
                        isTrs.appendNotable(getClass(), "processImpl", errorMsg);
                        writeFailureToEventLog(fixDstSession.getSystemIdentifier(), errorMsg);
                        setException(PreReplicationCheckException.newInstance(errorMsg));
                        return;
                    }
                    if(!dstSystemIdentifier.isPresent())
                    {
                        final String errorMsg = String.format("The system identifier of the %s system is not available.", fixTrsDstQualifier);
                        isTrs.appendNotable(getClass(), "processImpl", errorMsg);
                        writeFailureToEventLog(fixDstSession.getSystemIdentifier(), errorMsg);
                        setException(PreReplicationCheckException.newInstance(errorMsg));
                        return;
                    }
                    // Source and destination must be different systems; equal identifiers refuse
                    // the replication, and the message shows both values.
                    if(srcSystemIdentifier.get().getData().equals(dstSystemIdentifier.get().getData()))
                    {
                        final String errorMsg =
                            String.format
                            (
                                "The system identifier of the %s system (ID: %s) matches that of the %s system (ID: %s).",
                                fixTrsSrcQualifier, srcSystemIdentifier.get().getData(), fixTrsDstQualifier, dstSystemIdentifier.get().getData()
                            )
                        ;
                        isTrs.appendNotable(getClass(), "processImpl", errorMsg);
                        writeFailureToEventLog(fixDstSession.getSystemIdentifier(), errorMsg);
                        setException(PreReplicationCheckException.newInstance(errorMsg));
                        return;
                    }
                    // Set only after every check has passed; any earlier return has already ended
                    // the coroutine with an exception, so the checks never run twice.
                    intPreReplicationChecksDone = true;
                }

                // trace destination configuration to source configuration comparison
                if(!intTraceConfigStoreComparisonDone)
                {
                    // The destination is passed as the old store and the source as the new one, so
                    // the trace reads as the change this replication is about to make; both sides
                    // are stored with the same arguments, so the two stores can be compared.
                    traceStoreComparison
                    (
                        fixTrsDstQualifier,
                        fixDstConfig.getData().getObjects().store(false, true),
                        fixTrsSrcQualifier,
                        fixSrcConfig.getData().getObjects().store(false, true)
                    )
                    ;
                    intTraceConfigStoreComparisonDone = true;
                }

                // replicate files
                if(!intReplicateFilesDone)
                {
                    if(intReplicateFiles == null)
                    {
                        isTrs.appendFmt(getClass(), "processImpl", "Replicating from %s to the %s system...", fixTrsSrcQualifier, fixTrsDstQualifier);
                        // Built once and then resumed on each pass; it is given only the source
                        // object table and the two sessions.
                        intReplicateFiles =
                            new ReplicateFilesCoroutine
                                (
                                    fixTrsSrcQualifier,
                                    fixTrsDstQualifier,
                                    fixSrcConfig.getData().getObjects(),
                                    fixSrcSession,
                                    fixDstSession
                                )
                        ;
                    }
                    if(!intReplicateFiles.process())
                    {
                        // wait for replicate files end
                        return;
                    }
                    // Marked done before the result is read, so a failure is reported through
                    // setException only once and the file step is never entered again.
                    intReplicateFilesDone = true;

                    // transfer replicate files exception
                    try
                    {
                        intReplicateFiles.getResult();
                    }
                    catch(PbException e)
                    {
                        setException(e);
                        return;
                    }
                }

                // replicate config
                if(intReplicateConfig == null)
                {
                    // Gets the resolved token, either supplied or acquired, rather than the
                    // optional, so the configuration write always carries a token.
                    intReplicateConfig =
                        new ReplicateConfigCoroutine
                        (
                            fixTrsSrcQualifier,
                            fixTrsDstQualifier,
                            fixSrcConfig.getData().getObjects(),
                            intDstConfigToken,
                            fixDstConfig,
                            fixDstConfigService
                        )
                    ;
                }
                if(!intReplicateConfig.process())
                {
                    // wait for configuration replication end
                    return;
                }

                // transfer configuration replication exception
                try
                {
                    intReplicateConfig.getResult();
                }
                catch(PbException e)
                {
                    setException(e);
                    return;
                }

                // replication successful
                setResult(PbVoid.getInstance());
            }


            @Override
            protected boolean releaseImpl()
            {
                // Releases only a token this coroutine acquired itself, whether replication
                // succeeded or failed; a token supplied through fixDstConfigToken stays with the
                // caller.
                if(intDstConfigToken != null && !fixDstConfigToken.isPresent())
                {
                    releaseExclusiveConfigAccess(fixTrsDstQualifier, fixDstConfigService, intDstConfigToken);
                }
                References.cleanup(fixSrcConfigService);
                References.cleanup(fixDstConfigService);
                References.cleanup(fixSrcSession);
                References.cleanup(fixDstSession);
                return true;
            }
        }


        /**
         * Writes a configuration to the destination that keeps the destination's own system
         * identifier and data, except for the object table, which is replaced by the source's
         * objects. On success it logs the end of the whole replication; each failure type gets its
         * own trace and event-log text.
         */
        private final class ReplicateConfigCoroutine
            extends Coroutine<PbVoid>
        {
            /**
             * Only the config service is retained; the token, configuration snapshot and object
             * table are held as plain references.
             */
            private ReplicateConfigCoroutine
            (
                String trsSrcConfigQualifier,
                String trsDstConfigQualifier,
                ConfigStatusObjectTable srcObjects,
                ExclusiveAccessToken dstConfigToken,
                AnynodeConfigSystemData dstConfig,
                AnynodeConfigService dstConfigService
            )
            {
                super();
                PbArguments.checkNotNull(trsSrcConfigQualifier, "trsSrcConfigQualifier");
                PbArguments.checkNotNull(trsDstConfigQualifier, "trsDstConfigQualifier");
                PbArguments.checkNotNull(srcObjects, "srcObjects");
                PbArguments.checkNotNull(dstConfigToken, "dstConfigToken");
                PbArguments.checkNotNull(dstConfig, "dstConfig");
                PbArguments.checkNotNull(dstConfigService, "dstConfigService");

                this.fixTrsSrcQualifier = trsSrcConfigQualifier;
                this.fixTrsDstQualifier = trsDstConfigQualifier;
                this.fixSrcObjects = srcObjects;
                this.fixDstConfigToken = dstConfigToken;
                this.fixDstConfig = dstConfig;
                this.fixDstConfigService = References.retain(dstConfigService);
            }

            //
            // F I E L D S
            //
            private final String fixTrsSrcQualifier;
            private final String fixTrsDstQualifier;
            private final ConfigStatusObjectTable fixSrcObjects;
            private final ExclusiveAccessToken fixDstConfigToken;
            private final AnynodeConfigSystemData fixDstConfig;
            private final AnynodeConfigService fixDstConfigService;
            private PbFutureResult<AnynodeConfigSystemData, PbException> intSetConfigResult;
            //
            // M E T H O D S
            //
            @Override
            public void processImpl()
            {
                if(intSetConfigResult == null)
                {
                    isTrs.appendFmt(getClass(), "processImpl", "Setting %s configuration...", fixTrsDstQualifier);
                    // Starts from the destination's own data and changes only the objects through
                    // setObjects, so every other part of the destination configuration is carried
                    // over unchanged.
                    final AnynodeConfigSystemData newDstConfig =
                        AnynodeConfigSystemData
                        .newInstance
                        (
                            fixDstConfig.getSystemIdentifier(),
                            fixDstConfig.getData().newBuilder().setObjects(fixSrcObjects).build()
                        )
                    ;
                    // Fixed to true, so every configuration write made by this class asks the
                    // service to apply replication options.
                    final boolean applyReplicationOptions = true;
                    intSetConfigResult =
                        fixDstConfigService
                        .config()
                        .set
                        (
                            fixDstConfigToken,
                            newDstConfig.getSystemIdentifier(),
                            newDstConfig.getData(),
                            applyReplicationOptions
                        )
                    ;
                    intSetConfigResult.addEndSignalable(isTask.asSignalable());
                }
                if(!intSetConfigResult.isEnd())
                {
                    // wait for configuration setting end
                    return;
                }
                // The two specific exception types are caught before the general PbException, so
                // the last handler covers only the remaining failures; every path writes a failure
                // event and rethrows the original exception.
                try
                {
                    intSetConfigResult.get();
                }
                catch(NoExclusiveAccessException e)
                {
                    // The exception is passed up unchanged so that RunReplicationEnabledCoroutine
                    // can recognise NoExclusiveAccessException, release the replica token and
                    // acquire a new one.
                    final String errorMsg = String.format("Setting %s configuration failed: No exclusive access.", fixTrsDstQualifier);
                    isTrs.appendBufferNotable(getClass(), "processImpl", errorMsg, e, false);
                    writeFailureToEventLog(fixDstConfig.getSystemIdentifier(), errorMsg);
                    setException(e);
                    return;
                }
                catch(XzwoSystemIncompatibleException e)
                {
                    final String errorMsg = String.format("The frontend is incompatible with the %s system.", fixTrsDstQualifier);
                    // The trace payload here is the list of incompatible modules taken from the
                    // destination configuration as it was read before the write, not the
                    // exception.
                    isTrs.appendBufferNotable
                    (
                        getClass(),
                        "processImpl",
                        errorMsg,
                        fixDstConfig.getData().getModules().getIncompatibleModulesAsTracePayloadList().store(),
                        false
                    )
                    ;
                    writeFailureToEventLog(fixDstConfig.getSystemIdentifier(), errorMsg);
                    setException(e);
                    return;
                }
                catch(PbException e)
                {
                    final String errorMsg = String.format("Setting %s configuration failed.", fixTrsDstQualifier);
                    isTrs.appendBufferNotable(getClass(), "processImpl", errorMsg, e, false);
                    writeFailureToEventLog(fixDstConfig.getSystemIdentifier(), errorMsg);
                    setException(e);
                    return;
                }
                isTrs.appendFmt(getClass(), "processImpl", "Setting %s configuration successful.", fixTrsDstQualifier);

                // append end to event log
                final String endMsg =
                    String.format
                    (
                        "The replication of the %s system configuration to %s system (ID: %s) was successful.",
                        fixTrsSrcQualifier, fixTrsDstQualifier, fixDstConfig.getSystemIdentifier()
                    )
                ;
                // The success entry is written here, after the configuration has been set, rather
                // than in ReplicateCoroutine, so a replication is reported as ended only once the
                // write has succeeded.
                isTrs.append(getClass(), "processImpl", endMsg);
                writeEndToEventLog(fixDstConfig.getSystemIdentifier(), endMsg);

                // replication successful
                setResult(PbVoid.getInstance());
            }


            @Override
            protected boolean releaseImpl()
            {
                if(intSetConfigResult != null)
                {
                    intSetConfigResult.removeEndSignalable(isTask.asSignalable());
                }
                References.cleanup(fixDstConfigService);
                return true;
            }
        }


        /**
         * Finishes once both config services and both session establishers report that startup has
         * completed; the only other way it ends is through the halt exception.
         */
        private final class WaitStartupCompletedCoroutine
            extends Coroutine<PbVoid>
        {
            @Override
            protected void processImpl()
            {
                // All four signalables are registered before halt and completion are checked, so a
                // startup finishing between the check and the registration still wakes the task;
                // the flag limits registration to one per coroutine.
                if(!addSignalablesDone)
                {
                    fixPrimaryConfigService.addStartupCompletedSignalable(isTask.asSignalable());
                    fixPrimarySessionEstablisher.addStartupCompletedSignalable(isTask.asSignalable());
                    fixReplicaConfigService.addStartupCompletedSignalable(isTask.asSignalable());
                    fixReplicaSessionEstablisher.addStartupCompletedSignalable(isTask.asSignalable());
                    addSignalablesDone = true;
                }
                if(extHalt)
                {
                    setHaltException();
                    return;
                }
                // If any collaborator is still starting, the pass returns without a result, and
                // the next startup signal brings the task back to check all four again.
                if
                (
                    fixPrimaryConfigService.isStartupCompleted()
                    &&
                    fixPrimarySessionEstablisher.isStartupCompleted()
                    &&
                    fixReplicaConfigService.isStartupCompleted()
                    &&
                    fixReplicaSessionEstablisher.isStartupCompleted()
                )
                {
                    setResult(PbVoid.getInstance());
                }
            }


            @Override
            protected boolean releaseImpl()
            {
                // Unregisters only if registration has happened, so releasing a coroutine that
                // never ran leaves the collaborators untouched.
                if(addSignalablesDone)
                {
                    fixPrimaryConfigService.removeStartupCompletedSignalable(isTask.asSignalable());
                    fixPrimarySessionEstablisher.removeStartupCompletedSignalable(isTask.asSignalable());
                    fixReplicaConfigService.removeStartupCompletedSignalable(isTask.asSignalable());
                    fixReplicaSessionEstablisher.removeStartupCompletedSignalable(isTask.asSignalable());
                }
                return true;
            }
            //
            // F I E L D S
            //
            private boolean addSignalablesDone;
        }

        /** Replicates files from a source system to a destination system. */
        private final class ReplicateFilesCoroutine
            extends Coroutine<PbVoid>
        {
            /**
             * Retains both sessions for the lifetime of the coroutine; the copiers created later
             * use these sessions, and releaseImpl drops them after the copiers.
             */
            private ReplicateFilesCoroutine
            (
                String trsSrcConfigQualifier,
                String trsDstConfigQualifier,
                ConfigStatusObjectTable srcObjects,
                XzwoSystemSession srcSession,
                XzwoSystemSession dstSession
            )
            {
                super();
                PbArguments.checkNotNull(trsSrcConfigQualifier, "trsSrcConfigQualifier");
                PbArguments.checkNotNull(trsDstConfigQualifier, "trsDstConfigQualifier");
                PbArguments.checkNotNull(srcObjects, "srcObjects");
                PbArguments.checkNotNull(srcSession, "srcSession");
                PbArguments.checkNotNull(dstSession, "dstSession");
                this.fixTrsSrcQualifier = trsSrcConfigQualifier;
                this.fixTrsDstQualifier = trsDstConfigQualifier;
                this.fixSrcObjects = srcObjects;
                this.fixSrcSession = References.retain(srcSession);
                this.fixDstSession = References.retain(dstSession);
            }
            //
            // F I E L D S
            //
            private final String fixTrsSrcQualifier;
            private final String fixTrsDstQualifier;
            private final ConfigStatusObjectTable fixSrcObjects;
            private final XzwoSystemSession fixSrcSession;
            private final XzwoSystemSession fixDstSession;
            /**
             * Built on the first pass and holding the only kept references to the copiers; it
             * stays null until then, which releaseImpl checks.
             */
            private ReferenceCountedObjectList.Builder<ResFileCopier> intCopiers;
            //
            // M E T H O D S
            //
            @Override
            public void processImpl()
            {
                // Checked on every pass, even while copiers are running, and it writes a failure
                // event; the copiers are only unregistered and dropped in releaseImpl.
                if(extHalt)
                {
                    final String errorMsg = String.format("Copying ressource files from %s to %s system aborted because halt was initiated.", fixTrsSrcQualifier, fixTrsDstQualifier);
                    isTrs.appendNotable(getClass(), "processImpl", errorMsg);
                    writeFailureToEventLog(fixDstSession.getSystemIdentifier(), errorMsg);
                    setHaltException();
                    return;
                }

                // create file copiers
                if(intCopiers == null)
                {
                    // create name set
                    final ResNameSet.Builder files = ResNameSet.Builder.newInstance();
                    // Collects the resource names of the file-based media source providers that
                    // have one; providers without a resource name contribute nothing.
                    for(MediaSourcesFileBasedProvider provider : fixSrcObjects.mediaSourcesFileBasedProviders())
                    {
                        if(provider.getConfig().getResName().isPresent())
                        {
                            files.add(provider.getConfig().getResName().get());
                        }
                    }

                    // create copier
                    final ResFileCopierOptions options = ResFileCopierOptions.Builder.newInstance().setFileNotFoundMeansError(false).build();
                    // Sized to the number of names. With no names the list stays empty, the wait
                    // loop below does nothing, and the coroutine succeeds in its first pass.
                    intCopiers = ReferenceCountedObjectList.Builder.newInstance(files.size());
                    for(ResName file : files)
                    {
                        // Each resource is copied to the same name on the destination session, and
                        // the shared options ask the copier not to treat a missing source file as
                        // an error.
                        ResFileCopier copier =
                            ResFileCopier.newInstance
                            (
                                fixSrcSession,   // srcSession
                                file,            // srcFile
                                fixDstSession,   // dstSession
                                file,            // dstFile
                                options,
                                isTrs.parentAnchorFactory()
                            )
                        ;
                        try
                        {
                            copier.addEndSignalable(isTask.asSignalable());
                            intCopiers.add(copier);
                        }
                        finally
                        {
                            // The local reference is dropped in finally, so after the loop each
                            // copier is held through the list, and a copier is still released if
                            // addEndSignalable or add throws.
                            References.cleanup(copier);
                        }
                    }
                    isTrs.appendFmt
                    (
                        getClass(),
                        "processImpl",
                        "Copying ressource files from %s to %s system... Count: %d",
                        fixTrsSrcQualifier,
                        fixTrsDstQualifier,
                        intCopiers.size()
                    )
                    ;
                }

                // Wait for copiers.
                for(ResFileCopier copier : intCopiers)
                {
                    // Copiers are checked in list order, and the scan stops at the first one still
                    // running, so an error in a later copier is noticed only after every earlier
                    // one has ended. Example: A still running and B in error means the pass waits;
                    // once A ends, B's error yields a FileReplicationException.
                    if(copier.isError())
                    {
                        final String errorMsg = String.format("Copying ressource files  %s to %s system failed.", fixTrsSrcQualifier, fixTrsDstQualifier);
                        isTrs.appendNotable(getClass(), "processImpl", errorMsg);
                        writeFailureToEventLog(fixDstSession.getSystemIdentifier(), errorMsg);
                        setException(FileReplicationException.newInstance(errorMsg));
                        return;
                    }
                    if(!copier.isEnd())
                    {
                        // wait for copier end
                        return;
                    }
                }
                // Reached only when every copier has ended without reporting an error.
                isTrs.appendFmt(getClass(), "processImpl", "Copying ressource files %s to %s system successful.", fixTrsSrcQualifier, fixTrsDstQualifier);
                setResult(PbVoid.getInstance());
            }


            @Override
            protected boolean releaseImpl()
            {
                // Unregisters from each copier before dropping the list, so no copier that ends
                // later still points at the task through this coroutine.
                if(intCopiers != null)
                {
                    for(ResFileCopier copier : intCopiers)
                    {
                        copier.removeEndSignalable(isTask.asSignalable());
                    }
                    References.cleanup(intCopiers);
                }
                References.cleanup(fixSrcSession);
                References.cleanup(fixDstSession);
                return true;
            }
        }

        /**
         * Lives for one enabled period: it holds the replica token across repeated replications,
         * watches both configs and sessions, and starts a ReplicateCoroutine when the objects to
         * be replicated differ from the last ones written. It ends with a result once extOptions
         * is disabled, and with an exception on halt.
         */
        private final class RunReplicationEnabledCoroutine
            extends Coroutine<PbVoid>
        {
            @Override
            public void processImpl()
            {
                // loop
                while(true)
                {
                    // acquire replica exclusively
                    if(intReplicaConfigToken == null)
                    {
                        // The token is acquired before the halt, timer and options checks; the
                        // acquire coroutine checks for halt on its own and retries failures
                        // itself.
                        if(intAcquireExclusiveConfigAccess == null)
                        {
                            intAcquireExclusiveConfigAccess = new AcquireExclusiveConfigAccessCoroutine("replica", fixReplicaConfigService);
                        }
                        if(!intAcquireExclusiveConfigAccess.process())
                        {
                            // wait for acquire end
                            break;
                        }
                        try
                        {
                            intReplicaConfigToken = intAcquireExclusiveConfigAccess.getResult();
                        }
                        catch(PbException e)
                        {
                            setException(e);
                            break;
                        }
                        finally
                        {
                            // Cleared on success and on failure, so once the token is dropped
                            // after a NoExclusiveAccessException the next pass creates a new
                            // acquire coroutine with a new random token.
                            intAcquireExclusiveConfigAccess = null;
                        }
                    }

                    // replicate
                    if(intReplicate == null)
                    {
                        if(extHalt)
                        {
                            setHaltException();
                            break;
                        }
                        // The retry timer only holds back the start of a new replication; a
                        // replication already in flight skips this block and keeps being processed
                        // below.
                        if(fixRetryTimer.isScheduled())
                        {
                            // wait for timer
                            break;
                        }
                        // Reads extOptions directly, so a disable from setOptions stops new
                        // replications in the next pass, before RunReplicationCoroutine has
                        // adopted it; ending with a result hands control back to that coroutine.
                        if(!extOptions.isEnabled())
                        {
                            setResult(PbVoid.getInstance());
                            break;
                        }

                        // subscribe to primary configuration updates
                        fixPrimaryConfigService.config().addUpdatedSignalable(isTask.asSignalable());

                        // get primary configuration and check if it has changed
                        PbOptional<AnynodeConfigSystemData> primaryConfig = fixPrimaryConfigService.config().get();
                        // The update signalable is added before the configuration is read, so an
                        // update arriving between the two still wakes the task; the same order is
                        // used for the replica config and both sessions.
                        if(!primaryConfig.isPresent())
                        {
                            // wait for any update (primary does not contain configuration yet)
                            break;
                        }
                        // The cached primary configuration is replaced only when it differs, and
                        // replication below always uses this cached copy.
                        final boolean primaryConfigChanged = intPrimaryConfig == null || !intPrimaryConfig.equals(primaryConfig.get());
                        if(primaryConfigChanged)
                        {
                            intPrimaryConfig = primaryConfig.get();
                        }

                        // subscribe to replica configuration updates
                        fixReplicaConfigService.config().addUpdatedSignalable(isTask.asSignalable());

                        // get replica configuration and check if it has changed
                        PbOptional<AnynodeConfigSystemData> replicaConfig = fixReplicaConfigService.config().get();
                        if(!replicaConfig.isPresent())
                        {
                            // replica configuration not yet available, wait for configuration update
                            break;
                        }
                        boolean replicaConfigChanged = intReplicaConfig == null || !intReplicaConfig.equals(replicaConfig.get());
                        if(replicaConfigChanged)
                        {
                            intReplicaConfig = replicaConfig.get();
                        }

                        // subscribe to primary session updates
                        fixPrimarySessionEstablisher.addSessionUpdatedSignalable(isTask.asSignalable());

                        // get primary session and check if the session has changed
                        PbOptional<XzwoSystemSession> primarySession = fixPrimarySessionEstablisher.getSession();
                        // getSession returns a reference-counted optional, so the finally releases
                        // it on every path, including the break taken when no session exists yet.
                        boolean primarySessionChanged;
                        try
                        {
                            if(!primarySession.isPresent())
                            {
                                // wait for system connection
                                break;
                            }
                            primarySessionChanged = intPrimarySession == null || !intPrimarySession.equals(primarySession.get());
                            if(primarySessionChanged)
                            {
                                // copyNullable is given the old session and the new one, and the
                                // field becomes the held reference that releaseImpl finally cleans
                                // up.
                                intPrimarySession = References.copyNullable(intPrimarySession, primarySession.get());
                            }
                        }
                        finally
                        {
                            References.cleanup(primarySession);
                        }

                        // subscribe to replica session updates
                        fixReplicaSessionEstablisher.addSessionUpdatedSignalable(isTask.asSignalable());

                        // get replica session and check if the session has changed
                        PbOptional<XzwoSystemSession> replicaSession = fixReplicaSessionEstablisher.getSession();
                        boolean replicaSessionChanged;
                        try
                        {
                            if(!replicaSession.isPresent())
                            {
                                // wait for system session
                                break;
                            }
                            replicaSessionChanged = intReplicaSession == null || !intReplicaSession.equals(replicaSession.get());
                            if(replicaSessionChanged)
                            {
                                // Same handling as for the primary session; the field outlives the
                                // optional released in the finally below.
                                intReplicaSession = References.copyNullable(intReplicaSession, replicaSession.get());
                            }
                        }
                        finally
                        {
                            References.cleanup(replicaSession);
                        }

                        // check if the primary session matches the primary configuration
                        if
                        (
                            !intPrimarySession.getSystemIdentifier().equals(primaryConfig.get().getSystemIdentifier())
                        )
                        {
                            // A session and a configuration from different systems stop the pass
                            // without replicating; the config and session signalables added above
                            // bring the task back after the next update.
                            isTrs.appendFmt
                            (
                                getClass(),
                                "processImpl",
                                "The system identifier of the primary configuration does not match that of the primary session. Session System Identifier: %s, Config System Identifier: %s",
                                intPrimarySession.getSystemIdentifier(),
                                primaryConfig.get().getSystemIdentifier()
                            )
                            ;

                            // wait for updates
                            break;
                        }

                        // check if the replica session matches the replica configuration
                        if
                        (
                            !intReplicaSession.getSystemIdentifier().equals(replicaConfig.get().getSystemIdentifier())
                        )
                        {
                            // Same check for the replica side; a mismatch also only waits, it is
                            // never an error.
                            isTrs.appendFmt
                            (
                                getClass(),
                                "processImpl",
                                "The system identifier of the replica configuration does not match that of the replica session. Session System Identifier: %s, Config System Identifier: %s",
                                intReplicaSession.getSystemIdentifier(),
                                replicaConfig.get().getSystemIdentifier()
                            )
                            ;

                            // wait for updates
                            break;
                        }

                        // determine replication direction
                        boolean replicaToPrimaryReplication = false;
                        // The flag is set on the first pass that reaches this point, whichever
                        // direction is chosen, so only that first replication can run from replica
                        // to primary, and only when the adopted options request it. Each enabled
                        // period gets a new coroutine, so re-enabling applies the initial
                        // direction again.
                        if(!intInitializationDone)
                        {
                            if(intOptions.getInitialDirection() == InitialReplicationDirection.REPLICA_TO_PRIMARY)
                            {
                                replicaToPrimaryReplication = true;
                            }
                            intInitializationDone = true;
                        }

                        // replicate
                        if(replicaToPrimaryReplication)
                        {
                            // Replica to primary runs with no primary token, so ReplicateCoroutine
                            // acquires and releases primary access itself; the replica's objects
                            // are recorded as current and become the baseline if the run succeeds.
                            final PbOptional<ExclusiveAccessToken> primaryConfigToken = PbOptional.empty();
                            intCurrentReplicaSystemIdentifier = intReplicaConfig.getSystemIdentifier();
                            intCurrentReplicaObjects = intReplicaConfig.getData().getObjects();
                            intReplicate =
                                new ReplicateCoroutine
                                (
                                    "replica",
                                    "primary",
                                    intReplicaConfig,
                                    fixReplicaConfigService,
                                    primaryConfigToken,
                                    intPrimaryConfig,
                                    fixPrimaryConfigService,
                                    intReplicaSession,
                                    intPrimarySession
                                )
                            ;
                        }
                        else
                        {
                            intCurrentReplicaSystemIdentifier = intReplicaConfig.getSystemIdentifier();
                            // For primary to replica, the objects to write are the primary's, and
                            // they are compared below with the baseline recorded for this replica.
                            intCurrentReplicaObjects = intPrimaryConfig.getData().getObjects();

                            // If the system identifier has changed, initialize the last replica objects to null.
                            if(intLastReplicaSystemIdentifier != null && !intCurrentReplicaSystemIdentifier.equals(intLastReplicaSystemIdentifier))
                            {
                                // Example: the baseline belongs to replica A and the replica now
                                // reports B, so the baseline is cleared and then refilled from B's
                                // present objects.
                                intLastReplicaObjects = null;
                            }

                            // If the last replica objects are not yet initialized, initialize them to the current replica objects.
                            if(intLastReplicaObjects == null)
                            {
                                // The baseline is seeded from the replica's present objects rather
                                // than forcing a write: if the replica already holds the primary's
                                // objects, nothing is replicated; otherwise the comparison below
                                // differs and a replication starts.
                                intLastReplicaSystemIdentifier = intReplicaConfig.getSystemIdentifier();
                                intLastReplicaObjects = intReplicaConfig.getData().getObjects();
                            }

                            // compare replica objects to last replica objects
                            PbAsserts.assertNotNull(intLastReplicaObjects, "intLastReplicaObjects");
                            // Compares with the stored baseline, not with the replica's live
                            // objects, so only a change in the primary's objects or in the
                            // replica's identity starts a run. Example: P1 was replicated and the
                            // baseline is P1; the primary moves to P2, the values differ, and a
                            // replication starts.
                            if(intLastReplicaObjects.equals(intCurrentReplicaObjects))
                            {
                                // replica objects are equal to last replica objects - nothing to replicate
                                break;
                            }

                            // The held replica token is passed in, so ReplicateCoroutine neither
                            // acquires nor releases it; the token stays with this coroutine across
                            // replications.
                            intReplicate =
                                new ReplicateCoroutine
                                (
                                    "primary",
                                    "replica",
                                    intPrimaryConfig,
                                    fixPrimaryConfigService,
                                    PbOptional.of(intReplicaConfigToken),
                                    intReplicaConfig,
                                    fixReplicaConfigService,
                                    intPrimarySession,
                                    intReplicaSession
                                )
                            ;
                        }
                    }

                    // wait for replication end
                    if(!intReplicate.process())
                    {
                        // Passes that only wait on a running replication skip every check above,
                        // because those checks run only while intReplicate is null.
                        break;
                    }
                    try
                    {
                        intReplicate.getResult();
                    }
                    catch(PbException e)
                    {
                        // A halt is passed up at once and ends the coroutine; every other failure
                        // schedules the retry timer and loops.
                        if(e instanceof PbHaltException)
                        {
                            setException(e);
                            break;
                        }

                        // set error timeout
                        isTrs.appendFmt(getClass(), "processImpl", "Retry timer scheduled. Exception: %s", e);
                        // Timeouts by failure type: FileReplicationException 150 s,
                        // NoExclusiveAccessException 10 s after the token is dropped, and anything
                        // else 150 s.
                        if(e instanceof FileReplicationException)
                        {
                            fixRetryTimer.schedule(REPLICATING_FILES_ERROR_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                        }
                        else
                        {
                            if(e instanceof NoExclusiveAccessException)
                            {
                                // The replica token is no longer accepted: release it so that it is acquired again.
                                releaseExclusiveConfigAccess("replica", fixReplicaConfigService, intReplicaConfigToken);
                                // With the token nulled, the next pass first runs a new acquire
                                // coroutine; that acquisition is not delayed by the timer, only
                                // the replication that follows it.
                                intReplicaConfigToken = null;

                                fixRetryTimer.schedule(NO_EXCLUSIVE_ACCESS_ERROR_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                            }
                            else
                            {
                                fixRetryTimer.schedule(ERROR_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                            }
                        }
                        // The finally has already nulled intReplicate, and the scheduled timer
                        // makes the next pass stop at the timer check.
                        continue;
                    }
                    finally
                    {
                        intReplicate = null;
                    }

                    // update last updated replica system identifier and objects
                    intLastReplicaSystemIdentifier = intCurrentReplicaSystemIdentifier;
                    // The baseline is updated only after success, so a failed replication leaves
                    // the old baseline, and the same difference triggers another run once the
                    // timer has expired.
                    intLastReplicaObjects = intCurrentReplicaObjects;
                }
            }


            @Override
            protected boolean releaseImpl()
            {
                // Releases the replica token held for the whole enabled period; the sessions are
                // released with the nullable variant because the coroutine may end before it has
                // seen any.
                if(intReplicaConfigToken != null)
                {
                    releaseExclusiveConfigAccess("replica", fixReplicaConfigService, intReplicaConfigToken);
                }
                References.cleanupNullable(intPrimarySession);
                References.cleanupNullable(intReplicaSession);
                References.cleanup(fixRetryTimer);
                return true;
            }
            //
            // F I E L D S
            //
            private Timer fixRetryTimer = isTask.newTimer();
            private AcquireExclusiveConfigAccessCoroutine intAcquireExclusiveConfigAccess;
            /**
             * Held from the first successful acquisition until release or until a replication
             * reports NoExclusiveAccessException.
             */
            private ExclusiveAccessToken intReplicaConfigToken;
            /**
             * The last configurations seen; they persist across passes, and replications are built
             * from these cached values.
             */
            private AnynodeConfigSystemData intPrimaryConfig;
            private AnynodeConfigSystemData intReplicaConfig;
            private XzwoSystemSession intPrimarySession;
            private XzwoSystemSession intReplicaSession;
            private boolean intInitializationDone;
            private ReplicateCoroutine intReplicate;
            /**
             * The current pair is captured when a replication starts and copied into the last pair
             * only when it succeeds; the last pair is the baseline for deciding whether the
             * replica needs another write.
             */
            private PbIdentifier intCurrentReplicaSystemIdentifier;
            private ConfigStatusObjectTable intCurrentReplicaObjects;
            private PbIdentifier intLastReplicaSystemIdentifier;
            private ConfigStatusObjectTable intLastReplicaObjects;
        }


        /**
         * Top-level loop of the task: it waits once for startup, then alternates between adopting
         * options and running an enabled-replication coroutine until a halt or an exception ends
         * it.
         */
        private final class RunReplicationCoroutine
            extends Coroutine<PbVoid>
        {
            @Override
            protected void processImpl()
            {
                // Wait for startup has been completed
                if(!fixStartupCompletedSignal.isAsserted())
                {
                    // wait for startup
                    if(intWaitStartupCompleted == null)
                    {
                        // The whole startup wait is skipped once the signal is asserted, and this
                        // coroutine is the only place that asserts it.
                        intWaitStartupCompleted = new WaitStartupCompletedCoroutine();
                    }
                    if(!intWaitStartupCompleted.process())
                    {
                        // wait for coroutine end
                        return;
                    }

                    // transfer coroutine exception
                    try
                    {
                        intWaitStartupCompleted.getResult();
                    }
                    catch(PbException e)
                    {
                        // A halt during startup ends the run before the signal is asserted, so
                        // isStartupCompleted stays false.
                        setException(e);
                        return;
                    }
                    // Asserted only after the wait coroutine has succeeded, which notifies the
                    // signalables added through addStartupCompletedSignalable.
                    fixStartupCompletedSignal.setAsserted();
                }

                // loop
                while(true)
                {
                    // process enabled replication
                    if(intRunReplicationEnabled != null)
                    {
                        // While the enabled coroutine is waiting, the loop breaks before the halt
                        // and options checks, because that coroutine watches extHalt and
                        // extOptions itself and ends, after which this loop handles the change.
                        if(!intRunReplicationEnabled.process())
                        {
                            // wait for enabled replication to be disabled or halt
                            break;
                        }
                        try
                        {
                            intRunReplicationEnabled.getResult();
                        }
                        catch(PbException e)
                        {
                            // The enabled coroutine's exception, such as a halt, ends this
                            // coroutine, and runImpl then halts the task.
                            setException(e);
                            break;
                        }
                        finally
                        {
                            intRunReplicationEnabled = null;
                        }
                    }
                    PbAsserts.assertNull(intRunReplicationEnabled, "intRunReplicationEnabled");

                    // halt service
                    if(extHalt)
                    {
                        setHaltException();
                        break;
                    }

                    // apply options
                    if(!intOptions.equals(extOptions))
                    {
                        // Trace lines are written only when the enabled state changes; any other
                        // difference is adopted silently apart from the updated trace
                        // configuration.
                        if(!intOptions.isEnabled() && extOptions.isEnabled())
                        {
                            isTrs.append(getClass(), "processImpl", "Replication has been enabled.");
                        }
                        else if(intOptions.isEnabled() && !extOptions.isEnabled())
                        {
                            isTrs.append(getClass(), "processImpl", "Replication has been disabled.");
                        }
                        // Apart from the constructor, this is the only place intOptions changes,
                        // so the enabled coroutine's initial direction follows the options adopted
                        // here.
                        intOptions = extOptions;
                        isTrs.setConfiguration(intOptions.store());
                    }

                    // If we are no longer enabled, wait for options to be enabled.
                    if(!intOptions.isEnabled())
                    {
                        // Disabled, the coroutine returns without a result; setOptions wakes the
                        // task, and the next pass comes back here to adopt the new options.
                        break;
                    }
                    // Each enabled period gets a fresh coroutine, so the token, the caches and the
                    // initialization flag start over, and the loop goes straight on to process it.
                    intRunReplicationEnabled = new RunReplicationEnabledCoroutine();
                }
            }


            @Override
            protected boolean releaseImpl()
            {
                fixReplicaConfigService.config().removeUpdatedSignalable(isTask.asSignalable());
                return true;
            }
            //
            // F I E L D S
            //
            private WaitStartupCompletedCoroutine intWaitStartupCompleted;
            private RunReplicationEnabledCoroutine intRunReplicationEnabled;
        }


        //
        // C O N S T R U C T O R
        //
        private Imp
        (
            XzwoSystemSessionEstablisher srcSessionEstablisher,
            AnynodeConfigService srcConfigService,
            MonitorBackend localAnynodemonBackend,
            XzwoSystemSessionEstablisher dstSessionEstablisher,
            AnynodeConfigService dstConfigService,
            AnynodeConfigReplicationServiceOptions options,
            TraceAnchorFactory anchorFactory
        )
        {
            // Both option fields start with the same value, so the first pass finds no difference
            // to adopt, and the trace configuration is set before anything runs.
            super(SORT, AnynodeConfigReplicationService.class, anchorFactory);
            PbArguments.checkNotNull(srcSessionEstablisher, "srcSessionEstablisher");
            PbArguments.checkNotNull(srcConfigService, "srcConfigService");
            PbArguments.checkNotNull(localAnynodemonBackend, "localAnynodemonBackend");
            PbArguments.checkNotNull(dstSessionEstablisher, "dstSessionEstablisher");
            PbArguments.checkNotNull(dstConfigService, "dstConfigService");
            PbArguments.checkNotNull(options, "options");

            this.extOptions = options;
            this.intOptions = options;
            isTrs.setConfiguration(this.intOptions.store());

            // From here on the src collaborators are the primary side and the dst collaborators
            // the replica side; each is retained and released again in onReleaseImpl.
            this.fixPrimarySessionEstablisher = References.retain(srcSessionEstablisher);
            this.fixPrimaryConfigService = References.retain(srcConfigService);
            this.fixLocalAnynodemonBackend = References.retain(localAnynodemonBackend);
            this.fixReplicaSessionEstablisher = References.retain(dstSessionEstablisher);
            this.fixReplicaConfigService = References.retain(dstConfigService);

            // complete trace anchors
            TraceAnchorFactory primaryFactory = isTrs.newParentAnchorFactory("primary");
            // Each side's establisher and config service complete their trace anchors from one
            // parent factory named after the side, and the local factory reference is dropped
            // right afterwards.
            try
            {
                this.fixPrimarySessionEstablisher.completeAnchor(primaryFactory);
                this.fixPrimaryConfigService.completeAnchor(primaryFactory);
            }
            finally
            {
                References.cleanup(primaryFactory);
            }
            TraceAnchorFactory replicaFactory = isTrs.newParentAnchorFactory("replica");
            try
            {
                this.fixReplicaSessionEstablisher.completeAnchor(replicaFactory);
                this.fixReplicaConfigService.completeAnchor(replicaFactory);
            }
            finally
            {
                References.cleanup(replicaFactory);
            }
        }
        //
        // F I E L D S
        //
        private final XzwoSystemSessionEstablisher fixPrimarySessionEstablisher;
        private final AnynodeConfigService fixPrimaryConfigService;
        private final MonitorBackend fixLocalAnynodemonBackend;
        private final XzwoSystemSessionEstablisher fixReplicaSessionEstablisher;
        private final AnynodeConfigService fixReplicaConfigService;
        /**
         * Asserted once after startup and never cleared in this class; it backs isStartupCompleted
         * and the startup signalable methods.
         */
        private final Signal fixStartupCompletedSignal = Signal.newInstance();
        /**
         * The options the coroutines act on; changed only during the task's run when they differ
         * from extOptions.
         */
        private AnynodeConfigReplicationServiceOptions intOptions;
        /**
         * Created lazily on the first runImpl and resumed on every later run.
         */
        private RunReplicationCoroutine intRunReplication;
        /**
         * Written by setOptions under the monitor and read by the coroutines; the gap between this
         * field and intOptions is how option changes reach the task.
         */
        private AnynodeConfigReplicationServiceOptions extOptions;
        //
        // M E T H O D S
        //
        /** Gets the options. */
        public AnynodeConfigReplicationServiceOptions getOptions()
        {
            synchronized(isMonitor)
            {
                checkReleased();
                return extOptions;
            }
        }


        /** Sets the options.
            Returns <c>true</c> if the options were changed with this call, or <c>false</c> if they were already set to the specified value. */
        public boolean setOptions(AnynodeConfigReplicationServiceOptions options)
        {
            synchronized(isMonitor)
            {
                checkReleased();
                // Equal options are a no-op that returns false and does not wake the task.
                if(extOptions.equals(options))
                {
                    return false;
                }
                this.extOptions = options;
                // Wakes the task so that RunReplicationCoroutine, or an enabled coroutine reading
                // extOptions, sees the change during its next pass.
                isTask.schedule();
                return true;
            }
        }


        /** Determines whether the startup has been completed. */
        public final boolean isStartupCompleted()
        {
            synchronized(isMonitor)
            {
                checkReleased();
                return this.fixStartupCompletedSignal.isAsserted();
            }
        }


        /** Adds a signalable that is signaled when the startup has been completed. */
        public final void addStartupCompletedSignalable(Signalable signalable)
        {
            synchronized(this.isMonitor)
            {
                checkReleased();
                this.fixStartupCompletedSignal.addSignalable(signalable);
            }
        }


        /** Removes a signalable that is signaled when the startup has been completed. */
        public final void removeStartupCompletedSignalable(Signalable signalable)
        {
            synchronized(this.isMonitor)
            {
                checkReleased();
                this.fixStartupCompletedSignal.removeSignalable(signalable);
            }
        }

        @Override
        protected void startImpl()
        {
            // Starting only schedules a run; all the work happens in runImpl.
            isTask.schedule();
        }


        @Override
        protected void runImpl()
        {
            // runImpl is entered on every wake-up and only resumes the single
            // RunReplicationCoroutine until it ends.
            if(intRunReplication == null)
            {
                intRunReplication = new RunReplicationCoroutine();
            }
            if(!intRunReplication.process())
            {
                // wait for coroutine end
                return;
            }

            // transfer coroutine exception
            try
            {
                intRunReplication.getResult();
            }
            catch(PbException e)
            {
                // A halt is the normal way for the run coroutine to end, so only other exceptions
                // are traced as unexpected; either way the task halts itself afterwards.
                if(!(e instanceof PbHaltException))
                {
                    isTrs.appendExceptionNotable(getClass(), "runImpl", "Unexpected Exception.", e);
                }
            }

            // halt self
            haltTask();
        }


        @Override
        protected void onReleaseImpl()
        {
            // Drops the five references retained in the constructor before the base class's own
            // release runs.
            References.cleanup(fixPrimarySessionEstablisher);
            References.cleanup(fixPrimaryConfigService);
            References.cleanup(fixLocalAnynodemonBackend);
            References.cleanup(fixReplicaSessionEstablisher);
            References.cleanup(fixReplicaConfigService);
            super.onReleaseImpl();
        }

        /**
         * The comparison is built only when the trace accepts high-volume messages, because it
         * walks both stores; each line gets a trailing newline, and the text is added as one
         * compressed buffer.
         */
        private void traceStoreComparison(String trsOldQualifier, PbStore oldStore, String trsNewQualifier, PbStore newStore)
        {
            PbArguments.checkNotNull(oldStore, "oldStore");
            PbArguments.checkNotNull(newStore, "newStore");
            if(isTrs.isAcceptingHighVolumeMessages())
            {
                final ArrayList<String> result = new ArrayList<>();
                PbStore.logComparison(result, "", oldStore, newStore);

                final PbBuffer.Builder bufferBuilder = PbBuffer.Builder.newInstance();
                for(String line : result)
                {
                    bufferBuilder.appendUtf8(line + "\n");
                }

                isTrs.appendFmtBuffer
                (
                    getClass(),
                    "traceStoreComparison",
                    "Store comparison (Old: %s, New: %s).",
                    /* buffer */ bufferBuilder.build(),
                    /* compress */ true,
                    trsOldQualifier,
                    trsNewQualifier
                )
                ;
            }
        }


        /**
         * Param1 carries the readable text and param2 the identifier as a string; the three
         * event-log writers differ only in the event identifier.
         */
        private void writeStartToEventLog(PbIdentifier replicationIdentifier, String text)
        {
            fixLocalAnynodemonBackend.writeEventLog
            (
                AnynodeMonitorWriteEventLogRequestData
                .Builder
                .newInstance(AnmMonitorEventlogEventIdentifier.CONFIG_REPLICATION_STARTED)
                .setEventParam1(text)
                .setEventParam2(replicationIdentifier.toString())
                .build()
            )
            ;
        }


        /**
         * Used only after the configuration write has succeeded, so an end entry always means the
         * whole replication finished.
         */
        private void writeEndToEventLog(PbIdentifier replicationIdentifier, String text)
        {
            fixLocalAnynodemonBackend.writeEventLog
            (
                AnynodeMonitorWriteEventLogRequestData
                .Builder
                .newInstance(AnmMonitorEventlogEventIdentifier.CONFIG_REPLICATION_ENDED)
                .setEventParam1(text)
                .setEventParam2(replicationIdentifier.toString())
                .build()
            )
            ;
        }


        /**
         * Shared by every failed check and copy step and by the configuration write, each passing
         * the destination's identifier.
         */
        private void writeFailureToEventLog(PbIdentifier replicationIdentifier, String text)
        {
            fixLocalAnynodemonBackend.writeEventLog
            (
                AnynodeMonitorWriteEventLogRequestData
                .Builder
                .newInstance(AnmMonitorEventlogEventIdentifier.CONFIG_REPLICATION_FAILED)
                .setEventParam1(text)
                .setEventParam2(replicationIdentifier.toString())
                .build()
            )
            ;
        }


        /**
         * No value returned by releaseExclusiveAccess is used here, and the trace line is written
         * straight after the call.
         */
        private void releaseExclusiveConfigAccess(String trsConfigQualifier, AnynodeConfigService configService, ExclusiveAccessToken token)
        {
            PbArguments.checkNotNull(trsConfigQualifier, "trsConfigQualifier");
            PbArguments.checkNotNull(configService, "configService");
            PbArguments.checkNotNull(token, "token");
            configService.config().releaseExclusiveAccess(token);
            isTrs.appendFmt(getClass(), "releaseExclusiveConfigAccess", "Releasing exclusive %s config access done.", trsConfigQualifier);
        }
    }
}
