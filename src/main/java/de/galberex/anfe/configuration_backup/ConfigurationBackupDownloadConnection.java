/*
 * Builds a ZIP archive from a configuration bundle and chosen data sets, optionally password
 * protected, and streams it to a file download connection in small pieces. The outer class is a
 * synchronized facade over Imp, which holds all state and runs as a rescheduled task. On each pass
 * runImpl advances one stage in a fixed order: anynode, monitor and frontend configurations, media
 * files, recordings, HTTP server resources, call history, event log, and finally info.txt. Every
 * stage writes through one shared ZipOutputStream into an in-memory buffer, which runImpl hands to
 * the connection whenever it can accept data. Per-stage signals report progress, and end or error
 * signals report the outcome.
 */
package de.galberex.anfe.configuration_backup;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.anynodemon_config.AnynodemonPartitioning;
import de.galberex.anfe.anynodemon_config.DatabaseConnectionConfig;
import de.galberex.anfe.backend.Backend;
import de.galberex.anfe.backend.anynode.AnynodeBackendException;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.file_download.BaseFileDownloadConnection;
import de.galberex.anfe.file_download.FileDownloadConnectionException;
import de.galberex.anfe.file_stream.FileStreamReadClient;
import de.galberex.anfe.file_stream.FileStreamReadOptions;
import de.galberex.anfe.file_stream.ResourceFileStreamReadClient;
import de.galberex.anfe.file_stream.ResourceFileStreamReadIpcOptions;
import de.galberex.anfe.monitor.MonitorBackendException;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbConversionException;
import de.galberex.base.Coroutine;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;
import de.galberex.xzwo.anm_monitor.module.AnmMonitorModuleDatabaseConfig;
import de.galberex.xzwo.anm_monitor.module.AnmMonitorModuleDatabaseType;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.cs.object.HttpServerTable;
import de.galberex.xzwo.http.server.HttpServer;
import de.galberex.xzwo.http.server.HttpServerOptions;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResDirectoryEntryMap;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResRoot;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Public handle for one backup download. Each method takes isMonitor, runs checkReleased so a
 * released handle is not used, and then delegates to Imp. Callers create it with newInstance, then
 * watch the end and error signals, or the per-stage signals, to follow the export.
 */
public class ConfigurationBackupDownloadConnection
        extends AsyncHaltTaskTemplate
{
    /**
     * Reference-counting sort for instances of this outer class. Imp declares its own SORT, so the
     * wrapper and its implementation are counted separately within AnynodefeModule.
     */
    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
            AnynodefeModule.INSTANCE,
            ConfigurationBackupDownloadConnection.class);

    /**
     * Factory that builds the Imp with every argument and wraps it. The bundle, options and user
     * strings are only read or stored by Imp; the backend and the connection are retained there
     * and are released again in onReleaseImpl.
     */
    public static ConfigurationBackupDownloadConnection newInstance(
            TraceAnchorFactory anchorFactory,
            ConfigurationBackupDownloadOptions options,
            final ConfigurationBundle configurationBackup,
            Backend<?, ?> backend,
            BaseFileDownloadConnection connection,
            String initiatingUser,
            String initiatingUserHost)
    {
        // Imp's constructor does all of the setup: it retains the backend and the connection,
        // decides which stages run and sets the download file name. No data is written until the
        // task starts.
        Imp imp = new Imp(anchorFactory,
                options,
                configurationBackup,
                backend,
                connection,
                initiatingUser,
                initiatingUserHost);
        // The finally block drops this method's own reference to Imp on every path, including when
        // the wrapper constructor throws, so a failed construction does not leave Imp referenced
        // from here.
        try
        {
            return new ConfigurationBackupDownloadConnection(imp);
        }
        finally
        {
            References.cleanup(imp);
        }
    }

    /**
     * Hands the outer SORT and the Imp to AsyncHaltTaskTemplate. From then on, the imp() accessor
     * below reaches the implementation.
     */
    protected ConfigurationBackupDownloadConnection(Imp imp)
    {
        super(SORT, imp);
    }

    // ----------------------------------------------------------------------------

    public boolean isEnd()
    {
        // True once extEndSignal is asserted. runImpl does that after the archive is closed, the
        // last send has finished and the event log entry has been written. It also does it when
        // the download connection reports its end before the export finished.
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isEnd();
        }
    }

    /**
     * The signalable is woken when Imp asserts its end signal. Imp's own method rejects null, and
     * this call reaches it while isMonitor is held.
     */
    public void addEndSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addEndSignalable(signalable);
        }
    }

    /**
     * Detaches a signalable that was added through addEndSignalable. Imp's method rejects null.
     */
    public void removeEndSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeEndSignalable(signalable);
        }
    }

    // error

    public boolean isError()
    {
        // True after any failure: setting up the zip stream, a stage reporting an exception, an
        // error on the connection, or a failed send. Each of those paths in Imp asserts
        // extErrorSignal.
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isError();
        }
    }

    /**
     * The signalable is woken when Imp asserts extErrorSignal. That happens at most once per
     * failure path, and is usually followed by haltTask.
     */
    public void addErrorSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addErrorSignalable(signalable);
        }
    }

    /**
     * Removes an error signalable that was added earlier. It has no effect on the error state
     * itself.
     */
    public void removeErrorSignalable(Signalable signalable)
    {
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeErrorSignalable(signalable);
        }
    }

    /**
     * True once the anynode configuration entry has been fully copied into the archive. When the
     * bundle carries no anynode configuration, the stage never runs and this stays false.
     */
    public boolean isAnynodeConfigWritten()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isAnynodeConfigWritten();
        }
    }

    /**
     * The null check comes before the lock, so a null argument is rejected without taking
     * isMonitor.
     */
    public void addAnynodeConfigWrittenSignalable(Signalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addAnynodeConfigWrittenSignalable(signalable);
        }
    }

    /**
     * Detaches a signalable from the anynode-configuration-written signal. Null is rejected before
     * locking.
     */
    public void removeAnynodeConfigWrittenSignalable(Signalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeAnynodeConfigWrittenSignalable(signalable);
        }
    }

    /**
     * True once the monitor configuration entry is complete. It stays false when the bundle has no
     * monitor configuration, because writeAnynodemonConfig then starts false.
     */
    public boolean isAnynodemonConfigWritten()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isAnynodemonConfigWritten();
        }
    }

    /**
     * The signalable fires when ProcessAnynodemonConfigCoroutine finishes its last block and
     * closes the entry.
     */
    public void addAnynodemonConfigWrittenSignalable(Signalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addAnynodemonConfigWrittenSignalable(signalable);
        }
    }

    /**
     * Detaches a signalable from the monitor-configuration-written signal. Null is rejected before
     * locking.
     */
    public void removeAnynodemonConfigWrittenSignalable(Signalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeAnynodemonConfigWrittenSignalable(signalable);
        }
    }

    /**
     * True once the frontend configuration entry is complete. It never becomes true when the
     * bundle lacks that configuration.
     */
    public boolean isAnynodefeConfigWritten()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isAnynodefeConfigWritten();
        }
    }

    /**
     * The signalable fires when the frontend configuration stage completes in runImpl or in the
     * coroutine itself.
     */
    public void addAnynodefeConfigWrittenSignalable(Signalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addAnynodefeConfigWrittenSignalable(signalable);
        }
    }

    /**
     * Detaches a signalable from the frontend-configuration-written signal. Null is rejected
     * before locking.
     */
    public void removeAnynodefeConfigWrittenSignalable(Signalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeAnynodefeConfigWrittenSignalable(signalable);
        }
    }

    /**
     * True after the media stage has finished. That stage runs only when the MEDIA_FILES flag was
     * selected, and a missing media directory still counts as finished.
     */
    public boolean isMediaFilesWritten()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isMediaFilesWritten();
        }
    }

    /**
     * The signalable fires when runImpl marks the media stage complete after the coroutine reports
     * success.
     */
    public void addMediaFilesWrittenSignalable(Signalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addMediaFilesWrittenSignalable(signalable);
        }
    }

    /**
     * Detaches a signalable from the media-files-written signal. Null is rejected before locking.
     */
    public void removeMediaFilesWrittenSignalable(Signalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeMediaFilesWrittenSignalable(signalable);
        }
    }

    /**
     * True after the recordings stage has finished. It runs only when the RECORDINGS flag was set
     * in the options.
     */
    public boolean isRecordingsWritten()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isRecordingsWritten();
        }
    }

    /**
     * The signalable fires once every file in the recording directory has been copied, or when
     * that directory was not found.
     */
    public void addRecordingsWrittenSignalable(Signalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addRecordingsWrittenSignalable(signalable);
        }
    }

    /**
     * Detaches a signalable from the recordings-written signal. Null is rejected before locking.
     */
    public void removeRecordingsWrittenSignalable(Signalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeRecordingsWrittenSignalable(signalable);
        }
    }

    /**
     * True after every reachable file under the HTTP servers' root resources has been archived.
     * The stage runs only with the HTTP_SERVER_FILES flag.
     */
    public boolean isHttpServerResourcesWritten()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isHttpServerResourcesWritten();
        }
    }

    /**
     * The signalable fires when the directory queue of ProcessHttpServerResourcesCoroutine is
     * empty and runImpl marks the stage done.
     */
    public void addHttpServerResourcesWrittenSignalable(Signalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addHttpServerResourcesWrittenSignalable(signalable);
        }
    }

    /**
     * Detaches a signalable from the HTTP-resources-written signal. Null is rejected before
     * locking.
     */
    public void removeHttpServerResourcesWrittenSignalable(Signalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeHttpServerResourcesWrittenSignalable(signalable);
        }
    }

    /**
     * True after the call history stage has finished. This also happens when the configured call
     * history database is not SQLite, because the coroutine then completes without adding an
     * entry.
     */
    public boolean isCallHistoryWritten()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isCallHistoryWritten();
        }
    }

    /**
     * The signalable fires once the call history database file has been read to the end and its
     * entry closed, or once the stage was skipped for a non-SQLite database.
     */
    public void addCallHistoryWrittenSignalable(Signalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addCallHistoryWrittenSignalable(signalable);
        }
    }

    /**
     * Detaches a signalable from the call-history-written signal. Null is rejected before locking.
     */
    public void removeCallHistoryWrittenSignalable(Signalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeCallHistoryWrittenSignalable(signalable);
        }
    }

    /**
     * True after the event log stage has finished. As with call history, a non-SQLite event log
     * database completes the stage with nothing copied.
     */
    public boolean isEventLogWritten()
    {
        synchronized (isMonitor)
        {
            checkReleased();
            return imp().isEventLogWritten();
        }
    }

    /**
     * The signalable fires when runImpl marks the event log stage complete.
     */
    public void addEventLogWrittenSignalable(Signalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().addEventLogWrittenSignalable(signalable);
        }
    }

    /**
     * Detaches a signalable from the event-log-written signal. Null is rejected before locking.
     */
    public void removeEventLogWrittenSignalable(Signalable signalable)
    {
        PbArguments.checkNotNull(signalable, "signalable");
        synchronized (isMonitor)
        {
            checkReleased();
            imp().removeEventLogWrittenSignalable(signalable);
        }
    }

    /**
     * Casts the template's imp field back to Imp. Going through Object lets the cast compile
     * whatever static type the template declares for that field.
     */
    private Imp imp()
    {
        return (Imp) (Object) imp;
    }

    // ----------------------------------------------------------------------------

    private static final class Imp
            extends AsyncHaltTaskTemplate.Imp
    {
        /**
         * Reference-counting sort for the implementation object, registered under AnynodefeModule
         * alongside the outer class's own sort.
         */
        public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
                AnynodefeModule.INSTANCE,
                Imp.class);
        /**
         * 10,240 bytes. The configuration coroutines copy at most this much per pass, and the same
         * value goes into every resource read stream's options. For example, a 25,000-byte
         * configuration needs three passes: 10,240, then 10,240, then 4,520 bytes.
         */
        private static final int MAXIMUM_BLOCK_SIZE = 1024 * 10;
        /**
         * 1,048,576 bytes. runImpl skips stage work while outputBuffer holds at least this much.
         * It is a soft limit, because the check runs before a step: at 1,048,000 buffered bytes,
         * one more block is still written, plus any zip overhead.
         */
        private static final int TARGET_OUTPUT_BUFFER_SIZE = 1024 * 1024;

        /**
         * Retained in the constructor and released in onReleaseImpl. It provides the anynode
         * resource listing and reading calls, and the monitor backend used for suspending,
         * resuming and writing the event log.
         */
        private final Backend<?, ?> fixBackend;
        /**
         * Retained in the constructor and released in onReleaseImpl. It receives the file name and
         * every built chunk of outputBuffer, and its end, error and send-ready notifications drive
         * the task.
         */
        private final BaseFileDownloadConnection fixDownloadConnection;

        /**
         * Readable summary of the selected data built by getLogMessages. It becomes the first
         * parameter of the event log entry written on success.
         */
        private final String selectionName;

        /**
         * User recorded as the second parameter of the success event log entry. It is stored as
         * given, without checks.
         */
        private final String initiatingUser;

        /**
         * Host of the initiating user, stored unchecked and written as the third event log
         * parameter.
         */
        private final String initiatingUserHost;

        /**
         * Supplies the three configurations and their in-archive file names. Whether each
         * configuration is present decides whether its stage runs, and the media and HTTP stages
         * require the anynode configuration.
         */
        private final ConfigurationBundle configurationBackup;

        /**
         *  A zip stream we use to wrap our output packaged into a zip file and maybe password protected.
         */
        private ZipOutputStream zipOutputStream;

        /**
         * A buffer that buffers the output data from the writer above ZipOutputStream that directly writes into this buffer.
         */
        private final PbBuffer.Builder outputBuffer = PbBuffer.Builder.newInstance();

        /**
         * Asserted on any failure. The outer isError reads it, and there is no path that clears
         * it.
         */
        private final Signal extErrorSignal = Signal.newInstance();
        /**
         * Asserted on successful completion, or when the connection ends early. The outer isEnd
         * reads it.
         */
        private final Signal extEndSignal = Signal.newInstance();

        /**
         * Pending flag for the anynode configuration stage, true when the bundle contains that
         * configuration. The coroutine and runImpl both clear it on completion, and it feeds the
         * condition that closes the zip stream.
         */
        private boolean writeAnynodeConfig;

        /**
         * Completion signal for the anynode configuration stage. It also serves as the guard in
         * runImpl, so a finished stage is not entered again.
         */
        private final Signal extAnynodeConfigWrittenSignal;
        /**
         * Created lazily on the first pass of the stage and kept across passes, because it
         * remembers how many bytes have already been copied.
         */
        private ProcessAnynodeConfigCoroutine processAnynodeConfigCoroutine;

        /**
         * Pending flag for the monitor configuration, based on whether the bundle contains it.
         */
        private boolean writeAnynodemonConfig;

        private final Signal extAnynodemonConfigWrittenSignal;
        private ProcessAnynodemonConfigCoroutine processAnynodemonConfigCoroutine;

        /**
         * Pending flag for the frontend configuration, based on whether the bundle contains it.
         */
        private boolean writeAnynodefeConfig;

        private final Signal extAnynodefeConfigWrittenSignal;
        private ProcessAnynodefeConfigCoroutine processAnynodefeConfigCoroutine;

        /**
         * Pending flag from the MEDIA_FILES selection. It does not look at the bundle, but runImpl
         * asserts that the anynode configuration is present before the media stage starts.
         */
        private boolean writeMediaFiles;

        private final Signal extMediaFilesWrittenSignal;
        /**
         * Lazily created media coroutine that keeps the directory listing and the current read
         * stream between passes.
         */
        private ProcessMediaCoroutine processMediaCoroutine;

        /**
         * Pending flag from the RECORDINGS selection. No configuration is needed for this stage.
         */
        private boolean writeRecordings;

        private final Signal extRecordingsWrittenSignal;
        private ProcessRecordingsCoroutine processRecordingsCoroutine;

        /**
         * Pending flag from the HTTP_SERVER_FILES selection. The stage reads its root directories
         * from the anynode configuration's HTTP server table.
         */
        private boolean writeHttpServerResources;

        private final Signal extHttpServerResourcesWrittenSignal;
        private ProcessHttpServerResourcesCoroutine processHttpServerResourcesCoroutine;

        /**
         * Pending flag from the CALL_HISTORY selection. Its coroutine needs the monitor
         * configuration to find the database and fails the stage without it.
         */
        private boolean writeCallHistory;

        private final Signal extCallHistoryWrittenSignal;
        private ProcessCallHistoryCoroutine processCallHistoryCoroutine;

        /**
         * Pending flag from the EVENT_LOG selection. It mirrors the call history flag but targets
         * the event log database.
         */
        private boolean writeEventLog;

        private final Signal extEventLogWrittenSignal;
        private ProcessEventLogCoroutine processEventLogCoroutine;

        /**
         * Collects configuration versions, archived media, recording and HTTP resource names, and
         * database paths as the stages run. It is encoded into info.txt after the event log stage.
         */
        private final ConfigurationBackupInfo.Builder infoBuilder = ConfigurationBackupInfo.Builder.newInstance();
        /**
         * Starts true and is cleared once info.txt has been written. Because info.txt is the last
         * branch of runImpl's else-if chain, it is written only after every earlier pending stage
         * has finished.
         */
        private boolean writeInfo = true;

        /**
         * Download name, taken from the options or otherwise "configuration_backup.zip". It is
         * passed to the connection during construction.
         */
        private final String fileName;

        /**
         * Fixed at construction: true exactly when the options carry a password. Every stage entry
         * then sets encryption with ZIP_STANDARD.
         */
        private final boolean encryptFiles;

        /**
         * Password as a char array, the form ZipOutputStream takes. It stays null when no password
         * was given, and startImpl asserts it is non-null only on the encrypted path.
         */
        private char[] password;

        /**
         * internal state depicting the result of sending something to the network until that result is finished in which case we try to get its result and can then try to send other stuff.
         * {@link Optional#isPresent()} state depicts the fact if something is currently sent via the network.
         */
        private PbOptional<PbFutureResult<PbOptional<Void>, FileDownloadConnectionException>> intSendOutputResult = PbOptional.empty();

        /**
         * Captures everything the task needs before it starts. The order matters in one place: the
         * connection must be retained before completeAnchor and setFileName are called on it.
         */
        protected Imp(
                TraceAnchorFactory anchorFactory,
                ConfigurationBackupDownloadOptions options,
                final ConfigurationBundle configurationBackup,
                Backend<?, ?> backend,
                BaseFileDownloadConnection connection,
                String initiatingUser,
                String initiatingUserHost)
        {
            super(SORT,
                    ConfigurationBackupDownloadConnection.class,
                    anchorFactory);

            // Both retains pair with cleanup calls in onReleaseImpl, which keeps the backend and
            // the connection alive for as long as this Imp exists.
            fixBackend = References.retain(backend);
            fixDownloadConnection = References.retain(connection);
            // Links the connection's tracing to this task's parent anchor factory, so its trace
            // output appears under this export.
            fixDownloadConnection.completeAnchor(this.isTrs.parentAnchorFactory());

            this.configurationBackup = configurationBackup;

            // The summary is computed once from the selection flags, while nothing is running yet,
            // and reused for the event log entry.
            this.selectionName = getLogMessages(options.getSelection());

            this.initiatingUser = initiatingUser;
            this.initiatingUserHost = initiatingUserHost;

            this.isTrs.append(getClass(), "Imp", "Initializing config export...");

            // The three configuration stages depend only on presence in the bundle and not on the
            // selection flags. The later stages depend only on the flags.
            this.writeAnynodeConfig = this.configurationBackup.getAnynodeConfiguration().isPresent();
            this.extAnynodeConfigWrittenSignal = Signal.newInstance();

            this.writeAnynodemonConfig = this.configurationBackup.getAnynodemonConfiguration().isPresent();
            this.extAnynodemonConfigWrittenSignal = Signal.newInstance();

            this.writeAnynodefeConfig = this.configurationBackup.getAnynodefeConfiguration().isPresent();
            this.extAnynodefeConfigWrittenSignal = Signal.newInstance();

            // getKnownFlags is consulted for each data stage. Flags outside the known set have no
            // effect here.
            this.writeMediaFiles = options.getSelection().getKnownFlags().contains(
                    ConfigurationBackupIncludededDataSelection.MEDIA_FILES);
            this.extMediaFilesWrittenSignal = Signal.newInstance();

            this.writeRecordings = options.getSelection().getKnownFlags().contains(
                    ConfigurationBackupIncludededDataSelection.RECORDINGS);
            this.extRecordingsWrittenSignal = Signal.newInstance();

            this.writeHttpServerResources = options.getSelection().getKnownFlags().contains(
                    ConfigurationBackupIncludededDataSelection.HTTP_SERVER_FILES);
            this.extHttpServerResourcesWrittenSignal = Signal.newInstance();

            this.writeCallHistory = options.getSelection().getKnownFlags().contains(
                    ConfigurationBackupIncludededDataSelection.CALL_HISTORY);
            this.extCallHistoryWrittenSignal = Signal.newInstance();

            this.writeEventLog = options.getSelection().getKnownFlags().contains(
                    ConfigurationBackupIncludededDataSelection.EVENT_LOG);
            this.extEventLogWrittenSignal = Signal.newInstance();

            // orElse supplies the default name when the options leave the file name empty.
            this.fileName = options.getFilename().orElse("configuration_backup.zip");

            // The connection learns the file name before startImpl registers for its signals and
            // before any data is sent.
            this.fixDownloadConnection.setFileName(this.fileName);

            // A present password switches on encryption for every entry. Converting it to a char
            // array matches ZipOutputStream's constructor.
            if (options.getPassword().isPresent())
            {
                this.encryptFiles = true;
                this.password = options.getPassword().get().toCharArray();
            }
            else
            {
                this.encryptFiles = false;
            }
        }

        // ----------------------------------------------------------------------------

        public boolean isEnd()
        {
            // Reads extEndSignal under Imp's isMonitor. checkReleased guards against queries after
            // the object was released.
            synchronized (isMonitor)
            {
                checkReleased();
                return this.extEndSignal.isAsserted();
            }
        }

        /**
         * Adds an end listener. Null is rejected before locking, and the signal notifies the
         * listener once runImpl asserts it.
         */
        public void addEndSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extEndSignal.addSignalable(signalable);
            }
        }

        /**
         * Removes an end listener that was added through addEndSignalable.
         */
        public void removeEndSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extEndSignal.removeSignalable(signalable);
            }
        }

        // error

        public boolean isError()
        {
            // Reports whether extErrorSignal has been asserted by startImpl or runImpl.
            synchronized (isMonitor)
            {
                checkReleased();
                return this.extErrorSignal.isAsserted();
            }
        }

        /**
         * Adds an error listener, checked for null before locking.
         */
        public void addErrorSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extErrorSignal.addSignalable(signalable);
            }
        }

        public void removeErrorSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extErrorSignal.removeSignalable(signalable);
            }
        }

        /**
         * Reads the anynode stage's completion signal.
         */
        public boolean isAnynodeConfigWritten()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return this.extAnynodeConfigWrittenSignal.isAsserted();
            }
        }

        /**
         * Registers a listener on the anynode stage signal. It may fire from inside
         * ProcessAnynodeConfigCoroutine.processImpl, because that method asserts the signal
         * itself.
         */
        public void addAnynodeConfigWrittenSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extAnynodeConfigWrittenSignal.addSignalable(signalable);
            }
        }

        public void removeAnynodeConfigWrittenSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extAnynodeConfigWrittenSignal.removeSignalable(signalable);
            }
        }

        /**
         * Reads the monitor stage's completion signal.
         */
        public boolean isAnynodemonConfigWritten()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return this.extAnynodemonConfigWrittenSignal.isAsserted();
            }
        }

        /**
         * Registers a listener for monitor configuration completion.
         */
        public void addAnynodemonConfigWrittenSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extAnynodemonConfigWrittenSignal.addSignalable(signalable);
            }
        }

        public void removeAnynodemonConfigWrittenSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extAnynodemonConfigWrittenSignal.removeSignalable(signalable);
            }
        }

        /**
         * Reads the frontend stage's completion signal.
         */
        public boolean isAnynodefeConfigWritten()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return this.extAnynodefeConfigWrittenSignal.isAsserted();
            }
        }

        /**
         * Registers a listener for frontend configuration completion.
         */
        public void addAnynodefeConfigWrittenSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extAnynodefeConfigWrittenSignal.addSignalable(signalable);
            }
        }

        public void removeAnynodefeConfigWrittenSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extAnynodefeConfigWrittenSignal.removeSignalable(signalable);
            }
        }

        /**
         * Reads the media stage's completion signal.
         */
        public boolean isMediaFilesWritten()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return this.extMediaFilesWrittenSignal.isAsserted();
            }
        }

        /**
         * Registers a listener that runImpl notifies after the media coroutine succeeds.
         */
        public void addMediaFilesWrittenSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extMediaFilesWrittenSignal.addSignalable(signalable);
            }
        }

        public void removeMediaFilesWrittenSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extMediaFilesWrittenSignal.removeSignalable(signalable);
            }
        }

        /**
         * Reads the recordings stage's completion signal.
         */
        public boolean isRecordingsWritten()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return this.extRecordingsWrittenSignal.isAsserted();
            }
        }

        /**
         * Registers a listener for recordings completion.
         */
        public void addRecordingsWrittenSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extRecordingsWrittenSignal.addSignalable(signalable);
            }
        }

        public void removeRecordingsWrittenSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extRecordingsWrittenSignal.removeSignalable(signalable);
            }
        }

        /**
         * Reads the HTTP resources stage's completion signal.
         */
        public boolean isHttpServerResourcesWritten()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return this.extHttpServerResourcesWrittenSignal.isAsserted();
            }
        }

        /**
         * Registers a listener for HTTP resource completion.
         */
        public void addHttpServerResourcesWrittenSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extHttpServerResourcesWrittenSignal.addSignalable(signalable);
            }
        }

        public void removeHttpServerResourcesWrittenSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extHttpServerResourcesWrittenSignal.removeSignalable(signalable);
            }
        }

        /**
         * Reads the call history stage's completion signal.
         */
        public boolean isCallHistoryWritten()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return this.extCallHistoryWrittenSignal.isAsserted();
            }
        }

        /**
         * Registers a listener for call history completion.
         */
        public void addCallHistoryWrittenSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extCallHistoryWrittenSignal.addSignalable(signalable);
            }
        }

        public void removeCallHistoryWrittenSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extCallHistoryWrittenSignal.removeSignalable(signalable);
            }
        }

        /**
         * Reads the event log stage's completion signal.
         */
        public boolean isEventLogWritten()
        {
            synchronized (isMonitor)
            {
                checkReleased();
                return this.extEventLogWrittenSignal.isAsserted();
            }
        }

        /**
         * Registers a listener for event log completion.
         */
        public void addEventLogWrittenSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extEventLogWrittenSignal.addSignalable(signalable);
            }
        }

        public void removeEventLogWrittenSignalable(Signalable signalable)
        {
            PbArguments.checkNotNull(signalable, "signalable");
            synchronized (isMonitor)
            {
                checkReleased();
                this.extEventLogWrittenSignal.removeSignalable(signalable);
            }
        }

        // ----------------------------------------------------------------------------

        @Override
        protected void startImpl()
        {
            // Opens the zip stream over OutputBufferStream, so every compressed byte goes to
            // outputBuffer instead of a file or socket. On failure, the task halts before any
            // connection signal is registered.
            try
            {
                // The password constructor makes the stream able to write encrypted entries. Each
                // entry still has to request encryption through its own ZipParameters.
                if (this.encryptFiles)
                {
                    PbAsserts.assertNotNull(password, "password");
                    this.zipOutputStream = new ZipOutputStream(new OutputBufferStream(), password);
                    isTrs.append(getClass(), "Imp", "Beginnging encrpyted config export...");
                }
                else
                {
                    this.zipOutputStream = new ZipOutputStream(new OutputBufferStream());
                    isTrs.append(getClass(), "Imp", "Beginnging config export...");
                }
            }
            catch (IOException e)
            {
                // setNotable and delNotable bracket the error entry, so only that trace line is
                // flagged as notable.
                isTrs.setNotable();
                isTrs.appendBuffer(getClass(),
                                   "startImpl",
                                   "Error initializing zip stream",
                                   e,
                                   false);
                isTrs.delNotable();
                extErrorSignal.setAsserted();

                // The early return skips the signal registration and the schedule below, so a
                // broken stream never starts the export.
                haltTask();
                return;
            }

            // Registers the task on the connection's end, error and send-ready notifications, so
            // runImpl runs again when the connection closes, fails or can take the next chunk.
            this.fixDownloadConnection.addEndSignalable(this.isTask.asSignalable());
            this.fixDownloadConnection.addErrorSignalable(this.isTask.asSignalable());
            this.fixDownloadConnection.addSendReadyAlertable(this.isTask.asAlertable());

            // Starts the first pass. Every later pass comes from a signal, an alert or an explicit
            // schedule.
            this.isTask.schedule();
        }

        /**
         * Undoes what the task and its stages set up. Call history and event log are resumed on
         * every release, whether or not a stage suspended them, and then the backend reference is
         * dropped.
         */
        @Override
        protected void onReleaseImpl()
        {
            fixBackend.anynodemonBackend().resumeCallHistory();
            fixBackend.anynodemonBackend().resumeEventLog();
            References.cleanup(fixBackend);

            // Detaches the task from the connection before releasing the connection, so a late
            // notification cannot reach a released task.
            this.fixDownloadConnection.removeEndSignalable(this.isTask.asSignalable());
            this.fixDownloadConnection.removeErrorSignalable(this.isTask.asSignalable());
            this.fixDownloadConnection.removeSendReadyAlertable(this.isTask.asAlertable());
            References.cleanup(fixDownloadConnection);

            // A send that is still in flight keeps its end signalable. It is detached here so its
            // completion no longer schedules this task.
            if (this.intSendOutputResult.isPresent())
            {
                this.intSendOutputResult.get().removeEndSignalable(this.isTask.asSignalable());
            }

            super.onReleaseImpl();
        }

        /**
         * Runs one step of the export. It checks the connection, respects the output buffer limit,
         * advances exactly one stage through the else-if chain, then checks the last send, sends
         * buffered bytes, closes the archive once nothing is pending, and finishes when the final
         * send has completed.
         */
        @Override
        protected void runImpl()
        {
            final String method = "runImpl";

            // A requested halt is handed to haltTask.
            if (this.extHalt)
            {
                haltTask();
            }

            // A failed connection ends the export as an error. Nothing else in this pass runs.
            if (this.fixDownloadConnection.isError())
            {
                isTrs.setNotable();
                isTrs.append(getClass(), "run", "Webserver connection is in error state.");

                this.extErrorSignal.setAsserted();
                haltTask();
                return;
            }

            // If the connection ended first, extEndSignal is asserted rather than the error
            // signal, so isEnd can be true even though the archive is incomplete.
            if (this.fixDownloadConnection.isEnd())
            {
                isTrs.setNotable();
                isTrs.append(getClass(), "run", "Webserver connection is ended.");

                this.extEndSignal.setAsserted();
                haltTask();
                return;
            }

            // avoid filling up the output buffer
            if (this.outputBuffer.size() >= TARGET_OUTPUT_BUFFER_SIZE)
            {
                // No stage runs while the buffer is full. The send-ready alertable registered in
                // startImpl and again after each send triggers the next pass once the connection
                // drains.
                isTrs.append(getClass(), method, "Outputbuffer full...");
                return; // we will be rescheduled by the webserver connection
            }

            // Stages are tried in a fixed order and only the first pending one runs in a given
            // pass. A stage counts as pending while its flag is set and its written signal is not
            // yet asserted.
            if (this.writeAnynodeConfig && !this.extAnynodeConfigWrittenSignal.isAsserted())
            {
                // The coroutine is created on the stage's first pass only. Later passes reuse it,
                // because it holds the copy offset.
                if (this.processAnynodeConfigCoroutine == null)
                {
                    PbAsserts.assertPresent(this.configurationBackup.getAnynodeConfiguration(),
                                          "configurationBackup.getAnynodeConfiguration()");

                    isTrs.append(getClass(),
                                 method,
                                 "Processing anynode config...");

                    // Construction already encodes the full configuration and opens its zip entry.
                    // Any failure there is stored in the coroutine and surfaces through getResult.
                    this.processAnynodeConfigCoroutine = new ProcessAnynodeConfigCoroutine(
                            this.configurationBackup.getAnynodeConfiguration().get());
                }

                // process() returns true once the coroutine has a result or an exception. Before
                // that, its processImpl has rescheduled the task to copy the next block.
                if (this.processAnynodeConfigCoroutine.process())
                {
                    try
                    {
                        // getResult rethrows a stored failure as PbException. Success carries no
                        // data worth keeping.
                        this.processAnynodeConfigCoroutine.getResult();
                        isTrs.append(getClass(),
                                     method,
                                     "Processed anynode config");
                    }
                    catch (PbException e)
                    {
                        // An IOException cause means writing to the zip stream failed. Any other
                        // cause is treated as a read failure. The two branches differ only in the
                        // trace text; both assert the error and halt.
                        if (e.getCause() instanceof IOException)
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(),
                                               method,
                                               "Error compressing anynode config.",
                                               e,
                                               false);
                            isTrs.delNotable();
                            this.extErrorSignal.setAsserted();

                            haltTask();
                        }
                        else
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(),
                                               method,
                                               "Error reading anynode config",
                                               e,
                                               false);
                            isTrs.delNotable();
                            this.extErrorSignal.setAsserted();

                            haltTask();
                        }

                        // Returning here skips the send and close logic, so nothing more is sent
                        // after a stage failure.
                        return;
                    }

                    // The coroutine already set the flag and signal on its last block. Setting
                    // them here as well keeps the stage closed, and the immediate schedule lets
                    // the next stage start without waiting for an external signal.
                    this.writeAnynodeConfig = false;
                    this.extAnynodeConfigWrittenSignal.setAsserted();

                    this.isTask.schedule();
                }
            }
            else if (this.writeAnynodemonConfig && !this.extAnynodemonConfigWrittenSignal.isAsserted())
            {
                // The monitor stage starts only after the anynode stage is done or was not needed,
                // because of the else-if order.
                if (this.processAnynodemonConfigCoroutine == null)
                {
                    PbAsserts.assertPresent(this.configurationBackup.getAnynodemonConfiguration(),
                                          "configurationBackup.getAnynodemonConfiguration()");

                    isTrs.append(getClass(),
                                 method,
                                 "Processing anynode monitor config...");

                    // The monitor configuration is encoded and its entry opened in the coroutine's
                    // constructor.
                    this.processAnynodemonConfigCoroutine = new ProcessAnynodemonConfigCoroutine(
                            this.configurationBackup.getAnynodemonConfiguration().get());
                }

                // Completion and error handling match the anynode stage, with the trace text
                // naming the monitor configuration.
                if (this.processAnynodemonConfigCoroutine.process())
                {
                    try
                    {
                        this.processAnynodemonConfigCoroutine.getResult();
                        isTrs.append(getClass(),
                                     method,
                                     "Processed anynode monitor config.");
                    }
                    catch (PbException e)
                    {
                        if (e.getCause() instanceof IOException)
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(),
                                               method,
                                               "Error compressing anynode monitor config.",
                                               e,
                                               false);
                            isTrs.delNotable();
                            this.extErrorSignal.setAsserted();

                            haltTask();
                        }
                        else
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(),
                                               method,
                                               "Error reading anynode monitor config",
                                               e,
                                               false);
                            isTrs.delNotable();
                            this.extErrorSignal.setAsserted();

                            haltTask();
                        }

                        return;
                    }

                    // Marks the monitor stage done, so the next pass moves on to the frontend
                    // configuration.
                    this.writeAnynodemonConfig = false;
                    this.extAnynodemonConfigWrittenSignal.setAsserted();

                    this.isTask.schedule();
                }
            }
            else if (this.writeAnynodefeConfig && !this.extAnynodefeConfigWrittenSignal.isAsserted())
            {
                // The frontend stage follows the monitor stage.
                if (this.processAnynodefeConfigCoroutine == null)
                {
                    PbAsserts.assertPresent(this.configurationBackup.getAnynodefeConfiguration(),
                                          "configurationBackup.getAnynodefeConfiguration()");

                    isTrs.append(getClass(),
                                 method,
                                 "Processing anynode frontend config...");

                    this.processAnynodefeConfigCoroutine = new ProcessAnynodefeConfigCoroutine(
                            this.configurationBackup.getAnynodefeConfiguration().get());
                }

                // Completion is handled the same way as in the other configuration stages.
                if (this.processAnynodefeConfigCoroutine.process())
                {
                    try
                    {
                        this.processAnynodefeConfigCoroutine.getResult();
                        isTrs.append(getClass(),
                                     method,
                                     "Processed anynode frontend config.");
                    }
                    catch (PbException e)
                    {
                        if (e.getCause() instanceof IOException)
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(),
                                               method,
                                               "Error compressing anynode frontend config.",
                                               e,
                                               false);
                            isTrs.delNotable();
                            this.extErrorSignal.setAsserted();

                            haltTask();
                        }
                        else
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(),
                                               method,
                                               "Error reading anynode frontend config",
                                               e,
                                               false);
                            isTrs.delNotable();
                            this.extErrorSignal.setAsserted();

                            haltTask();
                        }

                        return;
                    }

                    // Marks the frontend stage done, so the next pass checks the media selection.
                    this.writeAnynodefeConfig = false;
                    this.extAnynodefeConfigWrittenSignal.setAsserted();

                    this.isTask.schedule();
                }
            }
            else if (this.writeMediaFiles && !this.extMediaFilesWrittenSignal.isAsserted())
            {
                // Before listing media, the stage asserts that the bundle contains the anynode
                // configuration.
                if (this.processMediaCoroutine == null)
                {
                    PbAsserts.assertPresent(this.configurationBackup.getAnynodeConfiguration(),
                                          "configurationBackup.getAnynodeConfiguration()");

                    this.processMediaCoroutine = new ProcessMediaCoroutine();
                }

                // The media coroutine completes after the whole media directory has been walked,
                // one file at a time across many passes.
                if (this.processMediaCoroutine.process())
                {
                    try
                    {
                        this.processMediaCoroutine.getResult();
                    }
                    catch (PbException e)
                    {
                        if (e.getCause() instanceof IOException)
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(),
                                               method,
                                               "Error compressing media files.",
                                               e,
                                               false);
                            isTrs.delNotable();
                            this.extErrorSignal.setAsserted();

                            haltTask();
                        }
                        else
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(),
                                               method,
                                               "Error reading media files",
                                               e,
                                               false);
                            isTrs.delNotable();
                            this.extErrorSignal.setAsserted();

                            haltTask();
                        }

                        return;
                    }

                    // Once media is done, the recordings stage is next.
                    this.writeMediaFiles = false;
                    this.extMediaFilesWrittenSignal.setAsserted();

                    this.isTask.schedule();
                }
            }
            else if (this.writeRecordings && !this.extRecordingsWrittenSignal.isAsserted())
            {
                // No configuration is needed; the coroutine lists the recording directory directly
                // from the backend.
                if (this.processRecordingsCoroutine == null)
                {
                    this.processRecordingsCoroutine = new ProcessRecordingsCoroutine();
                }

                // Completion is reported after every recording file has been copied, or when the
                // directory was missing.
                if (this.processRecordingsCoroutine.process())
                {
                    try
                    {
                        this.processRecordingsCoroutine.getResult();
                    }
                    catch (PbException e)
                    {
                        if (e.getCause() instanceof IOException)
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(),
                                               method,
                                               "Error compressing recording files.",
                                               e,
                                               false);
                            isTrs.delNotable();
                            this.extErrorSignal.setAsserted();

                            haltTask();
                        }
                        else
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(),
                                               method,
                                               "Error reading recording files",
                                               e,
                                               false);
                            isTrs.delNotable();
                            this.extErrorSignal.setAsserted();

                            haltTask();
                        }

                        return;
                    }

                    // The HTTP resource stage follows.
                    this.writeRecordings = false;
                    this.extRecordingsWrittenSignal.setAsserted();

                    this.isTask.schedule();
                }
            }
            else if (this.writeHttpServerResources && !this.extHttpServerResourcesWrittenSignal.isAsserted())
            {
                // This assertion runs on every pass of the stage, not only the first, because the
                // HTTP server table comes from the anynode configuration.
                PbAsserts.assertPresent(this.configurationBackup.getAnynodeConfiguration(),
                                      "configurationBackup.getAnynodeConfiguration()");

                if (this.processHttpServerResourcesCoroutine == null)
                {
                    // The coroutine receives the configuration's HTTP server table and builds its
                    // directory queue on its first pass.
                    this.processHttpServerResourcesCoroutine = new ProcessHttpServerResourcesCoroutine(
                            this.configurationBackup.getAnynodeConfiguration().get().getObjects().httpServers());
                }

                // Completion is reported once every queued directory, including discovered
                // subdirectories, has been processed.
                if (this.processHttpServerResourcesCoroutine.process())
                {
                    try
                    {
                        this.processHttpServerResourcesCoroutine.getResult();
                    }
                    catch (PbException e)
                    {
                        if (e.getCause() instanceof IOException)
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(),
                                               method,
                                               "Error compressing HTTP server resource files.",
                                               e,
                                               false);
                            isTrs.delNotable();
                            this.extErrorSignal.setAsserted();

                            haltTask();
                        }
                        else
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(),
                                               method,
                                               "Error reading HTTP server resource files",
                                               e,
                                               false);
                            isTrs.delNotable();
                            this.extErrorSignal.setAsserted();

                            haltTask();
                        }

                        return;
                    }

                    // Call history comes next.
                    this.writeHttpServerResources = false;
                    this.extHttpServerResourcesWrittenSignal.setAsserted();

                    this.isTask.schedule();
                }
            }
            else if (this.writeCallHistory && !this.extCallHistoryWrittenSignal.isAsserted())
            {
                // Call history needs the monitor configuration to locate its database. The
                // coroutine checks that itself and fails the stage when it is missing.
                if (this.processCallHistoryCoroutine == null)
                {
                    this.processCallHistoryCoroutine = new ProcessCallHistoryCoroutine();
                }

                // The coroutine suspends call history on the monitor backend before copying the
                // database file.
                if (this.processCallHistoryCoroutine.process())
                {
                    try
                    {
                        this.processCallHistoryCoroutine.getResult();
                    }
                    catch (PbException e)
                    {
                        if (e.getCause() instanceof IOException)
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(),
                                               method,
                                               "Error compressing call history.",
                                               e,
                                               false);
                            isTrs.delNotable();
                            this.extErrorSignal.setAsserted();

                            haltTask();
                        }
                        else
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(),
                                               method,
                                               "Error reading call history",
                                               e,
                                               false);
                            isTrs.delNotable();
                            this.extErrorSignal.setAsserted();

                            haltTask();
                        }

                        return;
                    }

                    // Call history is done, so the event log stage is next.
                    this.writeCallHistory = false;
                    this.extCallHistoryWrittenSignal.setAsserted();

                    this.isTask.schedule();
                }
            }
            else if (this.writeEventLog && !this.extEventLogWrittenSignal.isAsserted())
            {
                // The event log coroutine mirrors the call history one, using the event log
                // database settings.
                if (this.processEventLogCoroutine == null)
                {
                    this.processEventLogCoroutine = new ProcessEventLogCoroutine();
                }

                // Completion comes after the event log database has been copied, or after the
                // stage was skipped for a non-SQLite database.
                if (this.processEventLogCoroutine.process())
                {
                    try
                    {
                        this.processEventLogCoroutine.getResult();
                    }
                    catch (PbException e)
                    {
                        if (e.getCause() instanceof IOException)
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(),
                                               method,
                                               "Error compressing event log.",
                                               e,
                                               false);
                            isTrs.delNotable();
                            this.extErrorSignal.setAsserted();

                            haltTask();
                        }
                        else
                        {
                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(),
                                               method,
                                               "Error reading event log",
                                               e,
                                               false);
                            isTrs.delNotable();
                            this.extErrorSignal.setAsserted();

                            haltTask();
                        }

                        return;
                    }

                    // The event log is done, so only info.txt remains in the else-if chain.
                    this.writeEventLog = false;
                    this.extEventLogWrittenSignal.setAsserted();

                    this.isTask.schedule();
                }

            }
            else if (this.writeInfo)
            {
                // Runs only after every earlier stage has finished, so infoBuilder now holds the
                // versions, file lists and database paths those stages collected.
                ZipParameters fileParameters = new ZipParameters();
                fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                fileParameters.setFileNameInZip("info.txt");

                // The textual encoding keeps info.txt readable as plain text inside the archive.
                PbBuffer infoBuffer = this.infoBuilder.store()
                        .encodeToImmutableBuffer(PbStore.EncodingType.TEXTUAL_ENCODING);
                try
                {
                    // The info content is small, so opening, writing and closing its entry all
                    // happen in a single pass.
                    zipOutputStream.putNextEntry(fileParameters);
                    zipOutputStream.write(infoBuffer.toByteArray());
                    zipOutputStream.closeEntry();
                }
                catch (IOException e)
                {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(),
                                       method,
                                       "Error closing output stream",
                                       e,
                                       false);
                    isTrs.delNotable();
                    this.extErrorSignal.setAsserted();
                    return;
                }
                // Clearing writeInfo makes this branch run only once. The schedule triggers the
                // pass that closes the zip stream.
                this.writeInfo = false;
                this.isTask.schedule();

            }

            // check if an output operation succeeded/failed
            if (this.intSendOutputResult.isPresent() && this.intSendOutputResult.get().isEnd())
            {
                // Checks a send only after it has finished. An unfinished send stays pending and
                // its end signal triggers a later pass.
                try
                {
                    // get rethrows a failed send as FileDownloadConnectionException. A successful
                    // result is not needed beyond confirming that it completed.
                    this.intSendOutputResult.get().get();
                }
                catch (FileDownloadConnectionException e)
                {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(),
                                       method,
                                       "Error sending via webserver connection.",
                                       e,
                                       false);
                    isTrs.delNotable();
                    this.extErrorSignal.setAsserted();

                    haltTask();
                    return;
                }
            }

            // Sends only when the connection reports it can take data and the buffer holds bytes.
            // Otherwise, bytes accumulate until the send-ready alert fires.
            if (this.fixDownloadConnection.isSendReady() && !this.outputBuffer.isEmpty())
            {
                // build() captures the current contents as the chunk to send before clear()
                // empties the builder for the bytes the zip stream writes next.
                this.intSendOutputResult
                        = PbOptional.of(this.fixDownloadConnection.send(this.outputBuffer.build()));
                // The send-ready alertable is registered again after every send, so the task is
                // alerted when the connection can take the following chunk.
                this.fixDownloadConnection.addSendReadyAlertable(this.isTask.asAlertable());
                this.outputBuffer.clear();

                // The send result's end signal schedules the task, so the send result check and
                // the final completion check run once this send finishes.
                this.intSendOutputResult.get().addEndSignalable(this.isTask.asSignalable());
            }

            // When the listed stages and info.txt are no longer pending and the stream is still
            // open, closing it writes the archive's trailing directory records into outputBuffer,
            // and later passes send them.
            if (!this.writeAnynodeConfig
                    && !this.writeAnynodemonConfig
                    && !this.writeAnynodefeConfig
                    && !this.writeMediaFiles
                    && !this.writeRecordings
                    && !this.writeInfo
                    && !this.writeCallHistory
                    && !this.writeEventLog
                    && this.zipOutputStream != null)
            {
                try
                {
                    // Closing goes through OutputBufferStream, whose close is OutputStream's
                    // default that does nothing, so only the zip trailer reaches the buffer.
                    this.zipOutputStream.close();
                }
                catch (IOException e)
                {
                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(),
                                       method,
                                       "Error closing output stream",
                                       e,
                                       false);
                    isTrs.delNotable();
                    this.extErrorSignal.setAsserted();
                    return;
                }
                finally
                {
                    // The finally block nulls the stream even when close fails, so closing is
                    // attempted only once and the completion check below can tell that the archive
                    // is sealed.
                    this.zipOutputStream = null;
                }
            }

            // Finishes only when the archive is closed, the latest send has ended and nothing is
            // left in the buffer. If bytes remain, the next pass sends them first and this check
            // repeats after that send ends.
            if (this.zipOutputStream == null
                    && this.intSendOutputResult.isPresent()
                    && this.intSendOutputResult.get().isEnd()
                    && this.outputBuffer.isEmpty())
            {
                // Records a CONFIGURATION_BACKUP_CREATED event with the selection summary, the
                // user and the host as its three parameters.
                AnynodeMonitorWriteEventLogRequestData.Builder eventLogMessageBuilder
                        = AnynodeMonitorWriteEventLogRequestData.Builder.newInstance(
                        AnmMonitorEventlogEventIdentifier.CONFIGURATION_BACKUP_CREATED);

                eventLogMessageBuilder.setEventParam1(this.selectionName);
                eventLogMessageBuilder.setEventParam2(this.initiatingUser);
                eventLogMessageBuilder.setEventParam3(this.initiatingUserHost);

                this.fixBackend.anynodemonBackend().writeEventLog(eventLogMessageBuilder.build());

                // extEndSignal is asserted and the task halts only after the event log request has
                // been issued.
                this.extEndSignal.setAsserted();
                haltTask();
            }
        }

        /**
         * Builds a comma-separated summary of the selection. For example, with ANYNODE_CONFIG,
         * MEDIA_FILES, MONITOR_CONFIG, EVENT_LOG and RECORDINGS it yields "anynode (including
         * media files), anynode monitor (including event log), recorded sessions". An empty
         * selection yields "".
         */
        private String getLogMessages(PbFlagSet<ConfigurationBackupIncludededDataSelection> selection)
        {
            PbArguments.checkNotNull(selection, "selection");
            StringBuilder builder = new StringBuilder();
            // Tracks whether an earlier part was appended, so ", " goes between parts and never
            // before the first one.
            boolean leadingComma = false;
            // The media and HTTP details are mentioned only under the anynode part. With
            // MEDIA_FILES set but ANYNODE_CONFIG absent, media is not named.
            if (selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.ANYNODE_CONFIG))
            {
                builder.append("anynode");
                leadingComma = true;
                if (selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.MEDIA_FILES)
                        && selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.HTTP_SERVER_FILES))
                {
                    builder.append(" (including media files and static HTTP server resources)");
                }
                else if (selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.MEDIA_FILES))
                {
                    builder.append(" (including media files)");
                }
                else if (selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.HTTP_SERVER_FILES))
                {
                    builder.append(" (including static HTTP server resources)");
                }
            }

            // Call history and event log details appear only under the monitor part, with the same
            // both, either or neither choice as for media and HTTP.
            if (selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.MONITOR_CONFIG))
            {
                if (leadingComma)
                {
                    builder.append(", ");
                }

                leadingComma = true;

                builder.append("anynode monitor");

                if (selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.CALL_HISTORY)
                        && selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.EVENT_LOG))
                {
                    builder.append(" (including call history and event log)");
                }
                else if (selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.CALL_HISTORY))
                {
                    builder.append(" (including call history)");
                }
                else if (selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.EVENT_LOG))
                {
                    builder.append(" (including event log)");
                }
            }

            // The frontend part has no sub-details.
            if (selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.FRONTEND_CONFIG))
            {
                if (leadingComma)
                {
                    builder.append(", ");
                }

                leadingComma = true;

                builder.append("anynode frontend");
            }

            // Recordings come last, so leadingComma is not updated after them.
            if (selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.RECORDINGS))
            {
                if (leadingComma)
                {
                    builder.append(", ");
                }

                builder.append("recorded sessions");
            }

            return builder.toString();
        }

        /**
         * Sink for ZipOutputStream that appends every byte it receives to outputBuffer. flush and
         * close are inherited from OutputStream and do nothing, so outputBuffer is the only place
         * data goes until runImpl sends it.
         */
        private final class OutputBufferStream
                extends OutputStream
        {
            @Override
            public void write(byte[] b) throws IOException
            {
                // The whole array is appended. Its size is bounded only by what the zip stream
                // passes in one call.
                Imp.this.outputBuffer.append(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException
            {
                // Appends exactly len bytes starting at off.
                Imp.this.outputBuffer.append(b, off, len);
            }

            /**
             * <p>Write one specific byte into our buffer. YOU MUST ENSURE YOURSELF THAT THIS CALL DOES NOT
             * CAUSE THE OUTPUTBUFFER TO BECOME TOO BIG!</p>
             */
            @Override
            public void write(int b) throws IOException
            {
                // The cast keeps only the low eight bits, so 0x1FF is stored as 0xFF, as
                // OutputStream.write requires.
                Imp.this.outputBuffer.append((byte) b);
            }
        }

        /**
         * Copies the anynode configuration into the archive. The constructor serializes it,
         * records its version and opens the entry. Each processImpl pass copies one block, and the
         * final pass closes the entry and sets the result.
         */
        private final class ProcessAnynodeConfigCoroutine
                extends Coroutine<PbVoid>
        {
            /**
             * Encoded configuration, produced once in the constructor and read by offset on later
             * passes.
             */
            private PbBuffer intConfigBuffer;
            /**
             * Offset of the next byte to copy, advanced by the block size after every successful
             * copy.
             */
            private int intBytesWritten = 0;

            public ProcessAnynodeConfigCoroutine(CsConfiguration configuration)
            {
                PbArguments.checkNotNull(configuration, "configuration");

                // Serializes the whole configuration once with textual encoding, so later passes
                // only copy bytes.
                this.intConfigBuffer = configuration.store(
                        false,
                        true,
                        true,
                        CsObjectRecordNameSet.getEmptyInstance(),
                        CsConfigurationVariant.ANYNODE).encodeToImmutableBuffer(
                        PbStore.EncodingType.TEXTUAL_ENCODING);

                // The version goes into info.txt, with "missing" when the configuration carries no
                // info.
                if (configuration.getInfo().isPresent())
                {
                    Imp.this.infoBuilder.setAnynodeVersion(
                            configuration.getInfo().get().getVersion());
                }
                else
                {
                    Imp.this.infoBuilder.setAnynodeVersion("missing");
                }

                ZipParameters fileParameters = new ZipParameters();
                fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                // The entry is named "anynode/" followed by the bundle's anynode file name. That
                // name is read with get(), so the bundle must supply it whenever it has an anynode
                // configuration.
                fileParameters.setFileNameInZip(
                        "anynode"
                                + "/"
                                + Imp.this.configurationBackup.getAnynodeFilename().get());

                // With a password, the entry is encrypted using ZIP_STANDARD.
                if (encryptFiles)
                {
                    fileParameters.setEncryptFiles(true);
                    fileParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                }

                try
                {
                    // The entry is opened here, before any data is copied. A failure is stored
                    // with setException rather than thrown, so runImpl sees it through getResult.
                    zipOutputStream.putNextEntry(fileParameters);
                }
                catch (IOException e)
                {
                    setException(PbException.newInstance(e));
                }
            }

            @Override
            protected void processImpl()
            {
                // Copies at most one block. For example, with a size of 25,000 and 20,480 bytes
                // already written, this pass copies min(4,520, 10,240) = 4,520 bytes.
                int bytesToRead = Math.min(this.intConfigBuffer.size() - this.intBytesWritten,
                                           MAXIMUM_BLOCK_SIZE);

                try
                {
                    // Writes bytesToRead bytes starting at the current offset straight into the
                    // zip stream, and through it into outputBuffer.
                    this.intConfigBuffer.read(
                            this.intBytesWritten,
                            zipOutputStream,
                            bytesToRead);

                    // The offset is advanced only after the write succeeded, so after a failure it
                    // still marks the first byte not copied.
                    this.intBytesWritten += bytesToRead;
                }
                catch (IOException e)
                {
                    setException(PbException.newInstance(e));
                    return;
                }

                // Finishes once every byte has been copied. For a 25,000-byte buffer, that happens
                // on the third pass, when intBytesWritten reaches 25,000.
                if (this.intConfigBuffer.size() != 0 && this.intConfigBuffer.size() == this.intBytesWritten)
                {
                    // Marks the stage done on the outer object before closing the entry.
                    Imp.this.writeAnynodeConfig = false;
                    Imp.this.extAnynodeConfigWrittenSignal.setAsserted();

                    try
                    {
                        // closeEntry flushes the entry's remaining compressed, and possibly
                        // encrypted, data into the stream.
                        zipOutputStream.closeEntry();
                    }
                    catch (IOException e)
                    {
                        setException(PbException.newInstance(e));
                        return;
                    }
                    setResult(PbVoid.getInstance());
                }

                // Each pass copies one block and then reruns the task after 1 ms, so runImpl's
                // buffer limit and sending interleave with the copying.
                Imp.this.isTask.schedule(1L, TimeUnit.MILLISECONDS);
            }
        }

        /**
         * Same block-wise copy as the anynode stage, applied to the monitor configuration. The
         * entry goes under "anynodemon/", and the version goes to the monitor field of info.txt.
         */
        private final class ProcessAnynodemonConfigCoroutine
                extends Coroutine<PbVoid>
        {
            private PbBuffer intConfigBuffer;
            private int intBytesWritten = 0;

            public ProcessAnynodemonConfigCoroutine(CsConfiguration configuration)
            {
                PbArguments.checkNotNull(configuration, "configuration");

                // The configuration is encoded once here with the same store arguments as the
                // anynode stage.
                this.intConfigBuffer = configuration.store(
                        false,
                        true,
                        true,
                        CsObjectRecordNameSet.getEmptyInstance(),
                        CsConfigurationVariant.ANYNODE).encodeToImmutableBuffer(
                        PbStore.EncodingType.TEXTUAL_ENCODING);

                // Records the monitor version, or "missing" when the configuration has no info.
                if (configuration.getInfo().isPresent())
                {
                    Imp.this.infoBuilder.setAnynodemonVersion(
                            configuration.getInfo().get().getVersion());
                }
                else
                {
                    Imp.this.infoBuilder.setAnynodemonVersion("missing");
                }

                ZipParameters fileParameters = new ZipParameters();
                fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                // The entry name is "anynodemon/" followed by the bundle's monitor file name, read
                // with get().
                fileParameters.setFileNameInZip(
                        "anynodemon"
                                + "/"
                                + Imp.this.configurationBackup.getAnynodemonFilename().get());

                if (encryptFiles)
                {
                    fileParameters.setEncryptFiles(true);
                    fileParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                }

                try
                {
                    // A failure opening the entry is stored and reported through getResult.
                    zipOutputStream.putNextEntry(fileParameters);
                }
                catch (IOException e)
                {
                    setException(PbException.newInstance(e));
                }
            }

            @Override
            protected void processImpl()
            {
                // Same chunk calculation: the remaining bytes, capped at MAXIMUM_BLOCK_SIZE.
                int bytesToRead = Math.min(this.intConfigBuffer.size() - this.intBytesWritten,
                                           MAXIMUM_BLOCK_SIZE);

                try
                {
                    this.intConfigBuffer.read(
                            this.intBytesWritten,
                            zipOutputStream,
                            bytesToRead);

                    this.intBytesWritten += bytesToRead;
                }
                catch (IOException e)
                {
                    setException(PbException.newInstance(e));
                    return;
                }

                // Complete once every byte of the encoded monitor configuration has been copied.
                if (this.intConfigBuffer.size() != 0 && this.intConfigBuffer.size() == this.intBytesWritten)
                {
                    Imp.this.writeAnynodemonConfig = false;
                    Imp.this.extAnynodemonConfigWrittenSignal.setAsserted();

                    try
                    {
                        zipOutputStream.closeEntry();
                    }
                    catch (IOException e)
                    {
                        setException(PbException.newInstance(e));
                        return;
                    }
                    setResult(PbVoid.getInstance());
                }

                // Reschedules after 1 ms to copy the next block or, after completion, to let
                // runImpl pick up the result.
                Imp.this.isTask.schedule(1L, TimeUnit.MILLISECONDS);
            }
        }

        /**
         * Frontend counterpart of the configuration coroutines. It writes under
         * "anynode_frontend/" and records the frontend version.
         */
        private final class ProcessAnynodefeConfigCoroutine
                extends Coroutine<PbVoid>
        {
            private PbBuffer intConfigBuffer;
            private int intBytesWritten = 0;

            public ProcessAnynodefeConfigCoroutine(CsConfiguration configuration)
            {
                PbArguments.checkNotNull(configuration, "configuration");

                // Encodes the frontend configuration once, with textual encoding.
                this.intConfigBuffer = configuration.store(
                        false,
                        true,
                        true,
                        CsObjectRecordNameSet.getEmptyInstance(),
                        CsConfigurationVariant.ANYNODE).encodeToImmutableBuffer(
                        PbStore.EncodingType.TEXTUAL_ENCODING);

                // Records the frontend version, or "missing" when the configuration has no info.
                if (configuration.getInfo().isPresent())
                {
                    Imp.this.infoBuilder.setAnynodefeVersion(
                            configuration.getInfo().get().getVersion());
                }
                else
                {
                    Imp.this.infoBuilder.setAnynodefeVersion("missing");
                }

                ZipParameters fileParameters = new ZipParameters();
                fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                // The entry name is "anynode_frontend/" followed by the bundle's frontend file
                // name, read with get().
                fileParameters.setFileNameInZip(
                        "anynode_frontend"
                                + "/"
                                + Imp.this.configurationBackup.getAnynodefeFilename().get());

                if (encryptFiles)
                {
                    fileParameters.setEncryptFiles(true);
                    fileParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                }

                try
                {
                    // The entry is opened up front. Errors surface through getResult.
                    zipOutputStream.putNextEntry(fileParameters);
                }
                catch (IOException e)
                {
                    setException(PbException.newInstance(e));
                }
            }

            @Override
            protected void processImpl()
            {
                // Copies the remaining bytes, capped at one block per pass.
                int bytesToRead = Math.min(this.intConfigBuffer.size() - this.intBytesWritten,
                                           MAXIMUM_BLOCK_SIZE);

                try
                {
                    this.intConfigBuffer.read(
                            this.intBytesWritten,
                            zipOutputStream,
                            bytesToRead);

                    this.intBytesWritten += bytesToRead;
                }
                catch (IOException e)
                {
                    setException(PbException.newInstance(e));
                    return;
                }

                // Complete once all encoded bytes have been copied.
                if (this.intConfigBuffer.size() != 0 && this.intConfigBuffer.size() == this.intBytesWritten)
                {
                    Imp.this.writeAnynodefeConfig = false;
                    Imp.this.extAnynodefeConfigWrittenSignal.setAsserted();

                    try
                    {
                        zipOutputStream.closeEntry();
                    }
                    catch (IOException e)
                    {
                        setException(PbException.newInstance(e));
                        return;
                    }
                    setResult(PbVoid.getInstance());
                }

                // Paces the copy with a 1 ms reschedule per block.
                Imp.this.isTask.schedule(1L, TimeUnit.MILLISECONDS);
            }
        }

        /**
         * Copies every file of the media sources directory into the archive. The steps run across
         * passes: list the directory once, take the next entry, open a read stream, copy the
         * buffers as they arrive, close the entry, then move to the next entry. Subdirectories are
         * skipped.
         */
        private class ProcessMediaCoroutine
                extends Coroutine<PbVoid>
        {
            /**
             * Pending listing of the media directory. It is requested on the first pass, and its
             * end signal wakes the task.
             */
            private PbFutureResult<PbOptional<ResDirectory>, AnynodeBackendException> intListDirectoryResult;
            /**
             * Directory entries keyed by name. They are filled once the listing completes and used
             * to look up each key from the iterator.
             */
            private ResDirectoryEntryMap intDirectoryMap;
            /**
             * Walks the listing's keys. Its position is how the coroutine remembers which files
             * are done.
             */
            private Iterator<ResNameComponent> intDirectoryIterator;

            /**
             * Full storage name of the file currently being copied. It is used for the entry name
             * and for infoBuilder.
             */
            private ResName intResName;
            /**
             * The <code>Optional</code> will be the current filename that is used for the current file, if present.
             */
            private PbOptional<String> intFilename = PbOptional.empty();
            /**
             * whether we already created the entry within the zip stream for the current file.
             */
            private boolean intCurrentFileAdded;

            /**
             * Pending opening of the current file's read stream. It is null between files, which
             * is the signal to take the next directory entry.
             */
            private ReferenceCountedFutureResult<ResourceFileStreamReadClient, AnynodeBackendException> intOpenReadClientResult;
            /**
             * Open stream for the current file. It is released and nulled once all of its data has
             * been read.
             */
            private ResourceFileStreamReadClient intReadClient;

            @Override
            protected void processImpl()
            {
                final String method = "processImpl";

                // Requests the listing once. Later passes only check whether it has finished.
                if (this.intListDirectoryResult == null)
                {
                    this.intListDirectoryResult = Imp.this.fixBackend.anynodeBackend().resFileListDirectory(
                            ResNameUtils.getMediaSourcesDirectoryInstance());
                    this.intListDirectoryResult.addEndSignalable(Imp.this.isTask.asSignalable());
                }

                // Waits for the listing. Its end signal schedules the task again.
                if (!this.intListDirectoryResult.isEnd())
                {
                    return;
                }

                // Runs once, right after the listing finishes, to turn it into the map and
                // iterator.
                if (this.intDirectoryMap == null)
                {
                    PbOptional<ResDirectory> optDirectory = PbOptional.empty();
                    try
                    {
                        optDirectory = this.intListDirectoryResult.get();
                    }
                    catch (AnynodeBackendException e)
                    {
                        setException(PbException.newInstance("Error listing recordings",
                                                                     e));
                        return;
                    }

                    // An absent directory ends the stage successfully, with no media entries.
                    if (!optDirectory.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(),
                                     method,
                                     "No recordings found");
                        isTrs.delNotable();

                        setResult(PbVoid.getInstance());
                        return;
                    }

                    this.intDirectoryMap = optDirectory.get().getEntries();
                    this.intDirectoryIterator = this.intDirectoryMap.keys().iterator();
                }

                // No file is open, so the coroutine advances to the next directory entry.
                if (this.intOpenReadClientResult == null)
                {
                    // Every entry has been visited, so the stage completes.
                    if (!this.intDirectoryIterator.hasNext())
                    {
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    ResNameComponent directoryComponent = this.intDirectoryIterator.next();
                    PbOptional<ResDirectoryEntry> directoryEntry = this.intDirectoryMap.get(directoryComponent);
                    // A key with no entry is skipped. Rescheduling moves on to the next key in a
                    // fresh pass.
                    if (!directoryEntry.isPresent())
                    {
                        Imp.this.isTask.schedule();
                        return;
                    }

                    // Subdirectories are not descended into. They are logged and skipped.
                    if (directoryEntry.get().isDirectory())
                    {
                        isTrs.appendFmt(getClass(),
                                        method,
                                        "Unexpected directory: %s",
                                        directoryComponent.toString());
                        Imp.this.isTask.schedule();
                        return;
                    }

                    // Builds the storage name from the first component of the media directory name
                    // plus this entry's name.
                    this.intResName = ResName.newInstance(
                            ResRoot.STORAGE,
                            ResNameComponentList.of(
                                    ResNameUtils.getMediaSourcesDirectoryInstance().getComponents().get(0),
                                    directoryComponent));

                    isTrs.append(getClass(),
                                 "processImpl",
                                 String.format("Processing media file: %s",
                                               this.intResName.encode()));

                    // Opens a read stream on the file, passing a count of 2 and MAXIMUM_BLOCK_SIZE
                    // as its options. The end signal of the result wakes the task.
                    this.intOpenReadClientResult = Imp.this.fixBackend.anynodeBackend()
                            .newFileStreamRead(
                                    ResourceFileStreamReadIpcOptions.newInstance(
                                            this.intResName,
                                            PbIntPositive.valueOf(2),
                                            PbLongUnsigned.valueOf(MAXIMUM_BLOCK_SIZE)),
                                    isTrs.parentAnchorFactory());
                    this.intOpenReadClientResult.addEndSignalable(isTask.asSignalable());
                    // A new file has no zip entry yet. The entry is created when its first buffer
                    // arrives.
                    this.intCurrentFileAdded = false;
                }

                // Waits for the stream to open.
                if (!this.intOpenReadClientResult.isEnd())
                {
                    return;
                }

                // Runs once per file, when the stream has just opened.
                if (this.intReadClient == null)
                {
                    try
                    {
                        this.intReadClient = this.intOpenReadClientResult.get();

                        // Traces the client under this task and wakes the task when the stream
                        // ends or fails.
                        this.intReadClient.completeAnchor(isTrs.parentAnchorFactory());
                        this.intReadClient.addEndSignalable(isTask.asSignalable());
                        this.intReadClient.addErrorSignalable(isTask.asSignalable());
                    }
                    catch (AnynodeBackendException e)
                    {
                        // If the file cannot be opened, it is skipped: the result is released, and
                        // the next pass takes the next directory entry without failing the stage.
                        this.intOpenReadClientResult = References.unsetNullable(this.intOpenReadClientResult);
                        Imp.this.isTask.schedule();
                        return;
                    }
                }

                // read returns an empty optional when no buffer is ready. The buffers-available
                // alertable is registered again on each pass, so the task wakes when more data
                // arrives.
                PbOptional<PbBuffer> optFileBuffer = this.intReadClient.read();
                this.intReadClient.addBuffersAvailableAlertable(Imp.this.isTask.asAlertable());

                if (optFileBuffer.isPresent())
                {

                    // The zip entry is opened lazily on the first buffer, and only once per file.
                    if (!this.intCurrentFileAdded)
                    {
                        try
                        {
                            ZipParameters fileParameters = new ZipParameters();
                            fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                            // The entry name is "anynode/media/" followed by the last component of
                            // the file's storage name.
                            fileParameters.setFileNameInZip(
                                    "anynode"
                                            + "/"
                                            + "media"
                                            + "/"
                                            + this.intResName.getComponents().get(
                                            this.intResName.getComponents().size() - 1).toString());
                            fileParameters.setFileComment(this.intFilename.orElse("Media File"));

                            // Lists the file in info.txt as a media file.
                            infoBuilder.addMediaFile(this.intResName);
                            if (encryptFiles)
                            {
                                fileParameters.setEncryptFiles(true);
                                fileParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                            }
                            zipOutputStream.putNextEntry(fileParameters);
                        }
                        catch (IOException e)
                        {
                            setException(PbException.newInstance(e));
                            return;
                        }

                        this.intCurrentFileAdded = true;
                    }

                    try
                    {
                        // Writes the whole buffer from offset 0 into the zip stream, and through
                        // it into outputBuffer.
                        optFileBuffer.get().read(0, zipOutputStream, optFileBuffer.get().size());
                    }
                    catch (IOException e)
                    {
                        setException(PbException.newInstance(e));
                        return;
                    }
                }

                // At the end of the file, the stream and its open result are released and the
                // fields cleared, so the next pass opens the next directory entry. Then the entry
                // is closed.
                if (this.intReadClient.isAllDataRead())
                {
                    this.intOpenReadClientResult = References.unsetNullable(this.intOpenReadClientResult);
                    this.intReadClient = References.unsetNullable(this.intReadClient);

                    try
                    {
                        zipOutputStream.closeEntry();
                    }
                    catch (IOException e)
                    {
                        setException(PbException.newInstance(e));
                        return;
                    }

                }
            }

            /**
             * Releases a stream that is still open if the coroutine is released in the middle of a
             * file.
             */
            @Override
            protected boolean releaseImpl()
            {
                References.cleanupNullable(this.intOpenReadClientResult);
                References.cleanupNullable(this.intReadClient);
                return true;
            }
        }

        /**
         * Copies every file of the recording directory into the archive under "recordings/". It
         * follows the same steps as the media coroutine, except that a file whose stream cannot be
         * opened fails the whole stage instead of being skipped.
         */
        private class ProcessRecordingsCoroutine
                extends Coroutine<PbVoid>
        {
            private ResName intResName;
            private boolean intCurrentFileAdded;

            private PbFutureResult<PbOptional<ResDirectory>, AnynodeBackendException> intListDirectoryResult;
            private ResDirectoryEntryMap intDirectoryMap;
            private Iterator<ResNameComponent> intDirectoryIterator;

            private ReferenceCountedFutureResult<ResourceFileStreamReadClient, AnynodeBackendException> intOpenReadClientResult;
            private ResourceFileStreamReadClient intReadClient;

            @Override
            protected void processImpl()
            {
                final String method = "processImpl";

                // Requests the recording directory listing once, with the end signal waking the
                // task.
                if (this.intListDirectoryResult == null)
                {
                    this.intListDirectoryResult = Imp.this.fixBackend.anynodeBackend().resFileListDirectory(
                            ResNameUtils.getRecordingDirectoryInstance());
                    this.intListDirectoryResult.addEndSignalable(Imp.this.isTask.asSignalable());
                }

                if (!this.intListDirectoryResult.isEnd())
                {
                    return;
                }

                // Turns the finished listing into the map and the key iterator.
                if (this.intDirectoryMap == null)
                {
                    PbOptional<ResDirectory> optDirectory = PbOptional.empty();
                    try
                    {
                        optDirectory = this.intListDirectoryResult.get();
                    }
                    catch (AnynodeBackendException e)
                    {
                        setException(PbException.newInstance("Error listing recordings",
                                                                     e));
                        return;
                    }

                    // A missing recording directory completes the stage with no entries.
                    if (!optDirectory.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.append(getClass(),
                                     method,
                                     "No recordings found");
                        isTrs.delNotable();

                        setResult(PbVoid.getInstance());
                        return;
                    }

                    this.intDirectoryMap = optDirectory.get().getEntries();
                    this.intDirectoryIterator = this.intDirectoryMap.keys().iterator();
                }

                if (this.intOpenReadClientResult == null)
                {
                    // The stage completes once every key has been visited.
                    if (!this.intDirectoryIterator.hasNext())
                    {
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    ResNameComponent directoryComponent = this.intDirectoryIterator.next();
                    PbOptional<ResDirectoryEntry> directoryEntry = this.intDirectoryMap.get(directoryComponent);
                    if (!directoryEntry.isPresent())
                    {
                        Imp.this.isTask.schedule();
                        return;
                    }

                    // Nested directories are not descended into. They are logged and skipped.
                    if (directoryEntry.get().isDirectory())
                    {
                        isTrs.appendFmt(getClass(),
                                        method,
                                        "Unexpected directory: %s",
                                        directoryComponent.toString());
                        Imp.this.isTask.schedule();
                        return;
                    }

                    // The storage name is the recording directory's first component plus the entry
                    // name.
                    this.intResName = ResName.newInstance(
                            ResRoot.STORAGE,
                            ResNameComponentList.of(
                                    ResNameUtils.getRecordingDirectoryInstance().getComponents().get(0),
                                    directoryComponent));

                    isTrs.append(getClass(),
                                 "processImpl",
                                 String.format("Processing recording file: %s",
                                               this.intResName.encode()));

                    // Opens a read stream on the recording with the same options as the media
                    // files.
                    this.intOpenReadClientResult = Imp.this.fixBackend.anynodeBackend()
                            .newFileStreamRead(
                                    ResourceFileStreamReadIpcOptions.newInstance(
                                            this.intResName,
                                            PbIntPositive.valueOf(2),
                                            PbLongUnsigned.valueOf(MAXIMUM_BLOCK_SIZE)),
                                    isTrs.parentAnchorFactory());
                    this.intOpenReadClientResult.addEndSignalable(isTask.asSignalable());
                    this.intCurrentFileAdded = false;
                }

                if (!this.intOpenReadClientResult.isEnd())
                {
                    return;
                }

                // Takes the opened client and subscribes the task to its end and error.
                if (this.intReadClient == null)
                {
                    try
                    {
                        this.intReadClient = this.intOpenReadClientResult.get();

                        this.intReadClient.completeAnchor(isTrs.parentAnchorFactory());
                        this.intReadClient.addEndSignalable(isTask.asSignalable());
                        this.intReadClient.addErrorSignalable(isTask.asSignalable());
                    }
                    catch (AnynodeBackendException e)
                    {
                        // Unlike the media stage, a recording that cannot be opened fails the
                        // stage.
                        setException(PbException.newInstance(e));
                        return;
                    }
                }

                // Reads whatever buffer is ready and asks to be alerted when more arrives.
                PbOptional<PbBuffer> optFileBuffer = this.intReadClient.read();
                this.intReadClient.addBuffersAvailableAlertable(Imp.this.isTask.asAlertable());

                if (optFileBuffer.isPresent())
                {

                    // Opens the recording's entry on its first buffer and records it in
                    // infoBuilder.
                    if (!this.intCurrentFileAdded)
                    {
                        try
                        {
                            ZipParameters fileParameters = new ZipParameters();
                            fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                            // The entry name is "recordings/" followed by the last component of
                            // the storage name.
                            fileParameters.setFileNameInZip(
                                    "recordings"
                                            + "/"
                                            + this.intResName.getComponents().get(
                                            this.intResName.getComponents().size() - 1).toString());
                            fileParameters.setFileComment("Recording");

                            infoBuilder.addRecording(this.intResName);
                            if (encryptFiles)
                            {
                                fileParameters.setEncryptFiles(true);
                                fileParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                            }
                            zipOutputStream.putNextEntry(fileParameters);
                        }
                        catch (IOException e)
                        {
                            setException(PbException.newInstance(e));
                            return;
                        }

                        this.intCurrentFileAdded = true;
                    }

                    try
                    {
                        // Copies the buffer into the zip stream.
                        optFileBuffer.get().read(0, zipOutputStream, optFileBuffer.get().size());
                    }
                    catch (IOException e)
                    {
                        setException(PbException.newInstance(e));
                        return;
                    }
                }

                // At the end of the file, the read resources are released and the entry is closed,
                // so the next pass moves on.
                if (this.intReadClient.isAllDataRead())
                {
                    this.intOpenReadClientResult = References.unsetNullable(this.intOpenReadClientResult);
                    this.intReadClient = References.unsetNullable(this.intReadClient);

                    try
                    {
                        zipOutputStream.closeEntry();
                    }
                    catch (IOException e)
                    {
                        setException(PbException.newInstance(e));
                        return;
                    }

                }
            }

            /**
             * Releases any stream left open when the coroutine is released.
             */
            @Override
            protected boolean releaseImpl()
            {
                References.cleanupNullable(this.intOpenReadClientResult);
                References.cleanupNullable(this.intReadClient);
                return true;
            }
        }

        /**
         * Archives the files under each HTTP server's root resource, walking subdirectories
         * breadth-first through directoryQueue. Each directory is listed, its files are streamed
         * one at a time, its subdirectories are queued, and the per-directory state is reset
         * before the next queued directory is taken.
         */
        private class ProcessHttpServerResourcesCoroutine
                extends Coroutine<PbVoid>
        {
            /**
             * HTTP server table from the anynode configuration. It is read once, when the queue is
             * built.
             */
            private HttpServerTable httpServers;

            /**
             * Directories (recursively) we need to process.
             */
            private Queue<ResName> directoryQueue;

            /**
             * Directory being listed or walked. Queued subdirectory names are built by appending
             * an entry's name to it.
             */
            private ResName intCurrentDirectory;

            private ResName intResName;
            private boolean intCurrentFileAdded;

            private PbFutureResult<PbOptional<ResDirectory>, AnynodeBackendException> intListDirectoryResult;
            private ResDirectoryEntryMap intDirectoryMap;
            private Iterator<ResNameComponent> intDirectoryIterator;

            private ReferenceCountedFutureResult<ResourceFileStreamReadClient, AnynodeBackendException> intOpenReadClientResult;
            private ResourceFileStreamReadClient intReadClient;

            public ProcessHttpServerResourcesCoroutine(HttpServerTable httpServers)
            {
                // The queue is not built here but on the first processImpl pass.
                this.httpServers = httpServers;
            }

            @Override
            protected void processImpl()
            {
                final String method = "processImpl";

                // A null queue marks the first pass. Afterwards the queue may be empty but is
                // never null.
                if (this.directoryQueue == null)
                {
                    // initialize the list of paths we need to parse.
                    this.directoryQueue = new LinkedList<>();
                    for (HttpServer httpServer : this.httpServers)
                    {
                        HttpServerOptions httpServerOptions = httpServer.getConfig();
                        // Servers without a root resource add nothing. If no server has one, the
                        // next check finds the queue empty and the stage completes at once.
                        if (!httpServerOptions.getRootResource().isPresent())
                        {
                            continue;
                        }

                        ResName directory = httpServerOptions.getRootResource().get();
                        this.directoryQueue.add(directory);
                    }
                }

                if (this.intListDirectoryResult == null)
                {
                    // With no directory in progress and none queued, the walk is finished.
                    if (this.directoryQueue.isEmpty())
                    {
                        setResult(PbVoid.getInstance());
                        return;
                    }

                    // Takes the oldest queued directory and requests its listing. The end signal
                    // wakes the task.
                    this.intCurrentDirectory = this.directoryQueue.poll();
                    this.intListDirectoryResult = Imp.this.fixBackend.anynodeBackend().resFileListDirectory(
                            this.intCurrentDirectory);
                    this.intListDirectoryResult.addEndSignalable(Imp.this.isTask.asSignalable());
                }

                // Waits for the current directory's listing.
                if (!this.intListDirectoryResult.isEnd())
                {
                    return;
                }

                if (this.intDirectoryMap == null)
                {
                    PbOptional<ResDirectory> optDirectory = PbOptional.empty();
                    try
                    {
                        optDirectory = this.intListDirectoryResult.get();
                    }
                    catch (AnynodeBackendException e)
                    {
                        setException(PbException.newInstance("Error listing http server resource files",
                                                                     e));
                        return;
                    }

                    // A directory that does not exist is logged. Its per-directory state is reset,
                    // and the next pass takes the next queued directory.
                    if (!optDirectory.isPresent())
                    {
                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(),
                                        method,
                                        "No http server resource files found in %s",
                                        this.intCurrentDirectory.encode());
                        isTrs.delNotable();

                        this.intCurrentDirectory = null;
                        this.intListDirectoryResult = null;
                        this.intDirectoryMap = null;
                        this.intDirectoryIterator = null;
                        Imp.this.isTask.schedule();
                        return;
                    }

                    // Keeps the entries so that each key from the iterator can be looked up.
                    this.intDirectoryMap = optDirectory.get().getEntries();

                    this.intDirectoryIterator = this.intDirectoryMap.keys().iterator();
                }

                if (this.intOpenReadClientResult == null)
                {
                    // The current directory is exhausted. Clearing its state makes the next pass
                    // poll the queue again.
                    if (!this.intDirectoryIterator.hasNext())
                    {
                        this.intCurrentFileAdded = false;

                        this.intCurrentDirectory = null;
                        this.intListDirectoryResult = null;
                        this.intDirectoryMap = null;
                        this.intDirectoryIterator = null;

                        Imp.this.isTask.schedule();
                        return;
                    }

                    ResNameComponent directoryComponent = this.intDirectoryIterator.next();
                    PbOptional<ResDirectoryEntry> directoryEntry = this.intDirectoryMap.get(directoryComponent);
                    // A key with no entry is skipped by rescheduling.
                    if (!directoryEntry.isPresent())
                    {
                        Imp.this.isTask.schedule();
                        return;
                    }

                    // Subdirectories go to the back of the queue. With roots A and B, where A
                    // holds file x and directory c, the order is x, then B's contents, then c's
                    // contents.
                    if (directoryEntry.get().isDirectory())
                    {
                        this.directoryQueue.add(ResNameUtils.appendComponent(
                                this.intCurrentDirectory, directoryComponent));
                        Imp.this.isTask.schedule();
                        return;
                    }

                    // The file's full name is the current directory with the entry's component
                    // appended.
                    this.intResName = ResNameUtils.appendComponent(this.intCurrentDirectory, directoryComponent);

                    isTrs.append(getClass(),
                                 "processImpl",
                                 String.format("Processing HTTP-Server resource file: %s",
                                               this.intResName.encode()));

                    // Opens a read stream on the resource with the same options as the other file
                    // stages.
                    this.intOpenReadClientResult = Imp.this.fixBackend.anynodeBackend()
                            .newFileStreamRead(
                                    ResourceFileStreamReadIpcOptions.newInstance(
                                            this.intResName,
                                            PbIntPositive.valueOf(2),
                                            PbLongUnsigned.valueOf(MAXIMUM_BLOCK_SIZE)),
                                    isTrs.parentAnchorFactory());
                    this.intOpenReadClientResult.addEndSignalable(isTask.asSignalable());
                    this.intCurrentFileAdded = false;
                }

                if (!this.intOpenReadClientResult.isEnd())
                {
                    return;
                }

                // Takes the opened client. An open failure fails the whole stage.
                if (this.intReadClient == null)
                {
                    try
                    {
                        this.intReadClient = this.intOpenReadClientResult.get();

                        this.intReadClient.completeAnchor(isTrs.parentAnchorFactory());
                        this.intReadClient.addEndSignalable(isTask.asSignalable());
                        this.intReadClient.addErrorSignalable(isTask.asSignalable());
                    }
                    catch (AnynodeBackendException e)
                    {
                        setException(PbException.newInstance(e));
                        return;
                    }
                }

                // Reads a ready buffer, if any, and registers for the next buffers-available
                // alert.
                PbOptional<PbBuffer> optFileBuffer = this.intReadClient.read();
                this.intReadClient.addBuffersAvailableAlertable(Imp.this.isTask.asAlertable());

                if (optFileBuffer.isPresent())
                {

                    // Opens the resource's entry once, on its first buffer.
                    if (!this.intCurrentFileAdded)
                    {
                        try
                        {
                            ZipParameters fileParameters = new ZipParameters();
                            fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                            // The entry name is "anynode" followed by the resource's components as
                            // rendered by ResNameUtils.componentsToString.
                            fileParameters.setFileNameInZip(
                                    "anynode"
                                            + ResNameUtils.componentsToString(this.intResName.getComponents()));
                            fileParameters.setFileComment("HTTP server resource");
                            // Records the resource in info.txt before its entry is opened.
                            infoBuilder.addHttpServerResource(this.intResName);
                            if (encryptFiles)
                            {
                                fileParameters.setEncryptFiles(true);
                                fileParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                            }
                            zipOutputStream.putNextEntry(fileParameters);
                        }
                        catch (IOException e)
                        {
                            setException(PbException.newInstance(e));
                            return;
                        }

                        this.intCurrentFileAdded = true;
                    }

                    try
                    {
                        // Copies the buffer into the zip stream.
                        optFileBuffer.get().read(0, zipOutputStream, optFileBuffer.get().size());
                    }
                    catch (IOException e)
                    {
                        setException(PbException.newInstance(e));
                        return;
                    }
                }

                // At the end of the file, the read resources are released and the entry is closed,
                // so the next pass takes the next key of the current directory.
                if (this.intReadClient.isAllDataRead())
                {
                    this.intOpenReadClientResult = References.unsetNullable(this.intOpenReadClientResult);
                    this.intReadClient = References.unsetNullable(this.intReadClient);

                    try
                    {
                        zipOutputStream.closeEntry();
                    }
                    catch (IOException e)
                    {
                        setException(PbException.newInstance(e));
                        return;
                    }
                }
            }

            /**
             * Releases an open stream or pending open when the coroutine is released mid-file.
             */
            @Override
            protected boolean releaseImpl()
            {
                References.cleanupNullable(this.intOpenReadClientResult);
                References.cleanupNullable(this.intReadClient);
                return true;
            }
        }

        /**
         * Copies the call history database file into the archive. It works out the file path from
         * the monitor configuration, suspends call history on the monitor backend, streams the
         * file into an "anynodemon/" entry, and records that entry's path in info.txt. releaseImpl
         * resumes call history.
         */
        private class ProcessCallHistoryCoroutine
                extends Coroutine<PbVoid>
        {
            /**
             * Pending suspend request. It is issued once the path is known, and reading starts
             * only after it succeeds.
             */
            private PbFutureResult<PbVoid, ? extends MonitorBackendException> intSuspendCallHistoryResult;
            private FileStreamReadClient intReadClient;

            /**
             * An empty string means the path has not been worked out yet, so that step runs on the
             * first pass only.
             */
            private String intCallHistoryPath = "";
            private String intCallHistoryPathInZip = "";

            @Override
            protected void processImpl()
            {
                if (this.intCallHistoryPath.isEmpty())
                {
                    // Without a monitor configuration, the database cannot be located and the
                    // stage fails.
                    if (!Imp.this.configurationBackup.getAnynodemonConfiguration().isPresent())
                    {
                        setException(PbException.newInstance("Unable to locate call history database."));
                        return;
                    }
                    try
                    {
                        // Reads the monitor's database settings from the configuration. A failed
                        // conversion fails the stage.
                        AnynodemonPartitioning partitioning = AnynodemonPartitioning
                                .fromCsConfiguration(Imp.this.configurationBackup.getAnynodemonConfiguration().get());
                        DatabaseConnectionConfig callHistoryDbConfig = partitioning.getMonitorConfig()
                                .getCallHistoryDatabaseConfig();

                        // Only an SQLite database is a file that can be copied. Any other type
                        // completes the stage with no entry and no path in info.txt.
                        if (callHistoryDbConfig.getDatabaseType() != AnmMonitorModuleDatabaseType.DB_TYPE_SQLITE)
                        {
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        // Location, database name (or the default call history name) and ".db" are
                        // joined with no separator added. For example, "db/" plus "ch" gives
                        // "db/ch.db".
                        this.intCallHistoryPath = callHistoryDbConfig.getFileLocation().get()
                                + callHistoryDbConfig.getDatabaseName().orDefault(
                                        AnmMonitorModuleDatabaseConfig.getDatabaseNameCallhistoryDefault())
                                + ".db";
                    }
                    catch (PbConversionException e)
                    {
                        setException(PbException.newInstance(e));
                        return;
                    }
                    catch (NoSuchElementException e)
                    {
                        setException(PbException.newInstance("Unable to locate call history database."));
                        return;
                    }
                    if (this.intCallHistoryPath.isEmpty())
                    {
                        setException(PbException.newInstance("Unable to locate call history database."));
                        return;
                    }
                }

                // Suspends call history once, before the file is read.
                if (this.intSuspendCallHistoryResult == null)
                {
                    this.intSuspendCallHistoryResult = Imp.this.fixBackend.anynodemonBackend().suspendCallHistory();

                    this.intSuspendCallHistoryResult.addEndSignalable(Imp.this.isTask.asSignalable());
                }

                // Waits for the suspend request to finish.
                if (!this.intSuspendCallHistoryResult.isEnd())
                {
                    return;
                }

                try
                {
                    // A failed suspend fails the stage before the file is opened.
                    this.intSuspendCallHistoryResult.get();
                }
                catch (MonitorBackendException e)
                {
                    setException(PbException.newInstance(e));
                    return;
                }

                if (this.intReadClient == null)
                {
                    // Reads the database through a file-path stream rather than the anynode
                    // resource interface. The end signal wakes the task.
                    this.intReadClient = FileStreamReadClient.newInstance(
                            FileStreamReadOptions.newInstance(this.intCallHistoryPath),
                            isTrs.parentAnchorFactory());
                    this.intReadClient.addEndSignalable(Imp.this.isTask.asSignalable());

                    // The entry name keeps only the last path segment, so "db/ch.db" becomes
                    // "anynodemon/ch.db".
                    String[] pathComponents = this.intCallHistoryPath.split("/");
                    this.intCallHistoryPathInZip = "anynodemon" + "/" + pathComponents[pathComponents.length - 1];

                    ZipParameters fileParameters = new ZipParameters();
                    fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                    fileParameters.setFileNameInZip(this.intCallHistoryPathInZip);
                    fileParameters.setFileComment("Call history database");
                    if (encryptFiles)
                    {
                        fileParameters.setEncryptFiles(true);
                        fileParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                    }
                    try
                    {
                        // The entry is opened as soon as the reader exists, before any data has
                        // arrived.
                        zipOutputStream.putNextEntry(fileParameters);
                    }
                    catch (IOException e)
                    {
                        setException(PbException.newInstance(e));
                        return;
                    }
                }

                // A read error fails the stage before any further read is attempted.
                if (this.intReadClient.isError())
                {
                    setException(PbException.newInstance("Error reading call history."));
                    return;
                }

                // Reads a ready buffer, if any, and registers the task to be alerted when more
                // becomes available.
                PbOptional<PbBuffer> buffer = this.intReadClient.read();

                this.intReadClient.addBuffersAvailableAlertable(Imp.this.isTask.asAlertable());

                if (buffer.isPresent())
                {
                    try
                    {
                        // Writes a byte-array copy of the buffer into the zip stream.
                        zipOutputStream.write(buffer.get().toByteArray());
                    }
                    catch (IOException e)
                    {
                        setException(PbException.newInstance(e));
                        return;
                    }
                }

                // At the end of the file, the entry is closed and its path in the archive is
                // recorded for info.txt.
                if (this.intReadClient.isAllDataRead())
                {
                    try
                    {
                        zipOutputStream.closeEntry();
                    }
                    catch (IOException e)
                    {
                        setException(PbException.newInstance(e));
                        return;
                    }

                    infoBuilder.setCallHistoryPath(this.intCallHistoryPathInZip);

                    setResult(PbVoid.getInstance());
                }
            }

            /**
             * Resumes call history whenever the coroutine is released, then frees the file reader.
             * onReleaseImpl also resumes it.
             */
            @Override
            protected boolean releaseImpl()
            {
                Imp.this.fixBackend.anynodemonBackend().resumeCallHistory();
                References.cleanupNullable(this.intReadClient);
                return true;
            }
        }

        /**
         * Event log counterpart of the call history coroutine. It finds the event log database,
         * suspends the event log, copies the file into "anynodemon/", records the path, and
         * resumes the event log on release.
         */
        private class ProcessEventLogCoroutine
                extends Coroutine<PbVoid>
        {
            /**
             * Pending suspend request for the event log. It must succeed before the file is
             * opened.
             */
            private PbFutureResult<PbVoid, ? extends MonitorBackendException> intSuspendEventLogResult;
            private FileStreamReadClient intReadClient;

            /**
             * Stays empty until the database path has been worked out on the first pass.
             */
            private String intEventLogPath = "";
            private String intEventLogPathInZip = "";

            @Override
            protected void processImpl()
            {
                if (this.intEventLogPath.isEmpty())
                {
                    // The stage fails when the bundle has no monitor configuration to read the
                    // database settings from.
                    if (!Imp.this.configurationBackup.getAnynodemonConfiguration().isPresent())
                    {
                        setException(PbException.newInstance("Unable to locate event log database."));
                        return;
                    }
                    try
                    {
                        AnynodemonPartitioning partitioning = AnynodemonPartitioning
                                .fromCsConfiguration(Imp.this.configurationBackup.getAnynodemonConfiguration().get());
                        DatabaseConnectionConfig eventLogDbConfig = partitioning.getMonitorConfig()
                                .getEventLogDatabaseConfig();

                        // A non-SQLite event log database completes the stage without adding an
                        // entry.
                        if (eventLogDbConfig.getDatabaseType() != AnmMonitorModuleDatabaseType.DB_TYPE_SQLITE)
                        {
                            setResult(PbVoid.getInstance());
                            return;
                        }

                        // Joins location, database name (or the event log default) and ".db" with
                        // no separator added.
                        this.intEventLogPath = eventLogDbConfig.getFileLocation().get()
                                + eventLogDbConfig.getDatabaseName().orDefault(
                                        AnmMonitorModuleDatabaseConfig.getDatabaseNameEventlogDefault())
                                + ".db";
                    }
                    catch (PbConversionException e)
                    {
                        setException(PbException.newInstance(e));
                        return;
                    }
                    catch (NoSuchElementException e)
                    {
                        setException(PbException.newInstance("Unable to locate event log database."));
                        return;
                    }
                    if (this.intEventLogPath.isEmpty())
                    {
                        setException(PbException.newInstance("Unable to locate event log database."));
                        return;
                    }
                }

                // Suspends the event log once the path is known.
                if (this.intSuspendEventLogResult == null)
                {
                    this.intSuspendEventLogResult = Imp.this.fixBackend.anynodemonBackend().suspendEventLog();

                    this.intSuspendEventLogResult.addEndSignalable(Imp.this.isTask.asSignalable());
                }

                if (!this.intSuspendEventLogResult.isEnd())
                {
                    return;
                }

                // A failed suspend fails the stage.
                try
                {
                    this.intSuspendEventLogResult.get();
                }
                catch (MonitorBackendException e)
                {
                    setException(PbException.newInstance(e));
                    return;
                }

                if (this.intReadClient == null)
                {
                    // Opens the database file by path and wakes the task when the reader ends.
                    this.intReadClient = FileStreamReadClient.newInstance(
                            FileStreamReadOptions.newInstance(this.intEventLogPath),
                            isTrs.parentAnchorFactory());
                    this.intReadClient.addEndSignalable(Imp.this.isTask.asSignalable());

                    // Keeps only the last path segment and places it under "anynodemon/".
                    String[] pathComponents = this.intEventLogPath.split("/");
                    this.intEventLogPathInZip = "anynodemon" + "/" + pathComponents[pathComponents.length - 1];

                    ZipParameters fileParameters = new ZipParameters();
                    fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                    fileParameters.setFileNameInZip(this.intEventLogPathInZip);
                    fileParameters.setFileComment("Event log database");
                    if (encryptFiles)
                    {
                        fileParameters.setEncryptFiles(true);
                        fileParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                    }
                    // Opens the entry right after creating the reader.
                    try
                    {
                        zipOutputStream.putNextEntry(fileParameters);
                    }
                    catch (IOException e)
                    {
                        setException(PbException.newInstance(e));
                        return;
                    }
                }

                if (this.intReadClient.isError())
                {
                    setException(PbException.newInstance("Error reading call history."));
                    return;
                }

                // Reads a ready buffer and registers for the next one.
                PbOptional<PbBuffer> buffer = this.intReadClient.read();

                this.intReadClient.addBuffersAvailableAlertable(Imp.this.isTask.asAlertable());

                if (buffer.isPresent())
                {
                    try
                    {
                        // Writes the buffer's bytes into the zip stream.
                        zipOutputStream.write(buffer.get().toByteArray());
                    }
                    catch (IOException e)
                    {
                        setException(PbException.newInstance(e));
                        return;
                    }
                }

                // At the end of the file, the entry is closed and its archive path is stored in
                // infoBuilder.
                if (this.intReadClient.isAllDataRead())
                {
                    try
                    {
                        zipOutputStream.closeEntry();
                    }
                    catch (IOException e)
                    {
                        setException(PbException.newInstance(e));
                        return;
                    }

                    infoBuilder.setEventLogPath(this.intEventLogPathInZip);

                    setResult(PbVoid.getInstance());
                }
            }

            /**
             * Resumes the event log and frees the reader when the coroutine is released.
             */
            @Override
            protected boolean releaseImpl()
            {
                Imp.this.fixBackend.anynodemonBackend().resumeEventLog();
                References.cleanupNullable(this.intReadClient);
                return true;
            }
        }
    }

}
