package de.galberex.anfe.web_backend.anfe_ipcx;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.anynodemon_config.AnynodemonPartitioning;
import de.galberex.anfe.anynodemon_config.DatabaseConnectionConfig;
import de.galberex.anfe.backend.LocalBackend;
import de.galberex.anfe.backend.anynode.AnynodeBackendException;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.configuration_backup.ConfigurationBackupDownloadOptions;
import de.galberex.anfe.configuration_backup.ConfigurationBackupIncludededDataSelection;
import de.galberex.anfe.configuration_backup.ConfigurationBackupInfo;
import de.galberex.anfe.configuration_backup.ConfigurationBundle;
import de.galberex.anfe.file_stream.ResourceFileStreamReadClient;
import de.galberex.anfe.file_stream.ResourceFileStreamReadIpcOptions;
import de.galberex.anfe.monitor.MonitorBackendException;
import de.galberex.cry.vault.CryVaultItemConfig;
import de.galberex.cry.vault.CryVaultUtils;
import de.galberex.xzwo.cs.CsConfigUtils;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.anm_monitor.module.AnmMonitorModuleDatabaseType;
import de.galberex.ipcx.IpcxBufferQueue;
import de.galberex.ipcx.IpcxInternalServerException;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbConversionException;
import de.galberex.base.Coroutine;
import de.galberex.base.DateTime;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbStoreEncode;
import de.galberex.pb.PbStoreEncoding;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.ReferenceCountedFutureResult;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo.res.ResDirectory;
import de.galberex.xzwo.res.ResDirectoryEntry;
import de.galberex.xzwo.res.ResDirectoryEntryMap;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.res.ResNameComponentList;
import de.galberex.xzwo.res.ResRoot;
import de.galberex.task.AsyncHaltTaskTemplate;
import de.galberex.task.Timer;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorSuspendCallHistoryResponseData;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEventIdentifier;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorSuspendEventLogResponseData;
import de.galberex.xzwo.anm_monitor.eventlog.AnynodeMonitorWriteEventLogRequestData;
import de.galberex.xzwo.anm_monitor.message_history.AnmMonitorSuspendMessageHistoryResponseData;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.object.HttpServerTable;
import de.galberex.xzwo.http.server.HttpServer;
import de.galberex.xzwo.http.server.HttpServerOptions;
import de.galberex.xzwo_system.cry.CryVaultConfigService;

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
 * Thin public handle over Imp. Each instance method takes isMonitor and calls checkReleased, so
 * any use after release is rejected, and then forwards to the matching Imp method. Apart from what
 * AsyncHaltTaskTemplate provides, the handle keeps no state of its own.
 */
public class IpcxBackupDownloadService extends AsyncHaltTaskTemplate {

    /**
     * Builds the Imp from all inputs and wraps it in the handle. Callers then watch the end and
     * error signals to learn whether the zip stream was fully offered to bufferQueue or failed.
     * Section choice and password come from backupOptions; the section contents come from
     * configurationBundle.
     */
    public static IpcxBackupDownloadService newInstance(final IpcxBufferQueue bufferQueue,
            final ConfigurationBackupDownloadOptions backupOptions,
            final ConfigurationBundle configurationBundle, final LocalBackend backend,
            final String initiatingUser, final String remoteAddress,
            final TraceAnchorFactory anchorFactory) {
        final Imp imp = new Imp(bufferQueue, backupOptions, configurationBundle, backend,
                initiatingUser, remoteAddress, anchorFactory);
        // The finally cleans up the local Imp reference whether the constructor returns or throws,
        // so a failing constructor does not leave that reference held here.
        try {
            return new IpcxBackupDownloadService(imp);
        } finally {
            References.cleanup(imp);
        }
    }

    /**
     * Sort tag for the reference-counted handle, registered under AnfeModule.INSTANCE; Imp has its
     * own separate SORT.
     */
    private static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(AnfeModule.INSTANCE, IpcxBackupDownloadService.class);

    /**
     * Protected, so creation goes through newInstance, which also takes care of the local Imp
     * reference.
     */
    protected IpcxBackupDownloadService(final Imp imp) {
        super(SORT, imp);
    }

    /**
     * Becomes true only after Imp asserts extEndSignal. runImpl does that after the zip stream is
     * closed, its last bytes have been accepted by the queue and bufferQueue has been closed.
     */
    public boolean isEnd() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().isEnd();
        }
    }

    /**
     * Registers on Imp's end signal and should be paired with removeEndSignalable. The null check
     * for signalable is done in Imp, not here, unlike the section-written variants.
     */
    public void addEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addEndSignalable(signalable);
        }
    }

    public void removeEndSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeEndSignalable(signalable);
        }
    }

    /**
     * Returns the stored failure, or empty if none has happened. Every failure path sets it before
     * asserting the error signal, so it is present whenever isError returns true.
     */
    public PbOptional<PbException> getException() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().getException();
        }
    }

    /**
     * True once any failure path has asserted extErrorSignal. The signal is never de-asserted
     * anywhere in this class.
     */
    public boolean isError() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().isError();
        }
    }

    /**
     * Error listeners should be registered alongside end listeners: a failed export asserts only
     * the error signal, never the end signal.
     */
    public void addErrorSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().addErrorSignalable(signalable);
        }
    }

    public void removeErrorSignalable(final Signalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            imp().removeErrorSignalable(signalable);
        }
    }

    /**
     * True once the anynode configuration entry is finished. The coroutine asserts the signal when
     * it closes the entry, and runImpl asserts it again after getResult succeeds.
     */
    public boolean isAnynodeConfigWritten() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().isAnynodeConfigWritten();
        }
    }

    /**
     * Unlike the end and error variants, this checks signalable for null before taking the lock,
     * so a null argument is rejected even on a released handle.
     */
    public void addAnynodeConfigWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().addAnynodeConfigWrittenSignalable(signalable);
        }
    }

    public void removeAnynodeConfigWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().removeAnynodeConfigWrittenSignalable(signalable);
        }
    }

    /**
     * writeCryVault is copied from writeAnynodeConfig, so the cry vault is scheduled only when the
     * bundle holds an anynode configuration; otherwise this stays false for the whole export.
     */
    public boolean isCryVaultWritten() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().isCryVaultWritten();
        }
    }

    public void addCryVaultWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().addCryVaultWrittenSignalable(signalable);
        }
    }

    public void removeCryVaultWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().removeCryVaultWrittenSignalable(signalable);
        }
    }

    /**
     * Set once the monitor configuration entry has been compressed. The call history, event log
     * and message history sections run later and read the same bundle configuration to decide
     * whether their database is SQLite.
     */
    public boolean isAnynodemonConfigWritten() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().isAnynodemonConfigWritten();
        }
    }

    public void addAnynodemonConfigWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().addAnynodemonConfigWrittenSignalable(signalable);
        }
    }

    public void removeAnynodemonConfigWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().removeAnynodemonConfigWrittenSignalable(signalable);
        }
    }

    /**
     * Covers the configuration from getAnynodefeConfiguration(), which is written under
     * anynode_frontend/ in the zip.
     */
    public boolean isAnynodefeConfigWritten() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().isAnynodefeConfigWritten();
        }
    }

    public void addAnynodefeConfigWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().addAnynodefeConfigWrittenSignalable(signalable);
        }
    }

    public void removeAnynodefeConfigWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().removeAnynodefeConfigWrittenSignalable(signalable);
        }
    }

    /**
     * Media files follow the MEDIA_FILES selection flag, not the bundle contents. If the media
     * directory listing returns no directory, the section still finishes and this becomes true
     * with no media entries.
     */
    public boolean isMediaFilesWritten() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().isMediaFilesWritten();
        }
    }

    public void addMediaFilesWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().addMediaFilesWrittenSignalable(signalable);
        }
    }

    public void removeMediaFilesWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().removeMediaFilesWrittenSignalable(signalable);
        }
    }

    /**
     * Recordings follow the RECORDINGS flag. Unlike media, a recording whose read cannot be opened
     * ends the section with an error, so this then stays false.
     */
    public boolean isRecordingsWritten() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().isRecordingsWritten();
        }
    }

    public void addRecordingsWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().addRecordingsWrittenSignalable(signalable);
        }
    }

    public void removeRecordingsWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().removeRecordingsWrittenSignalable(signalable);
        }
    }

    /**
     * True after every root resource directory of the configured HTTP servers, together with all
     * its subdirectories, has been listed and its files copied.
     */
    public boolean isHttpServerResourcesWritten() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().isHttpServerResourcesWritten();
        }
    }

    public void addHttpServerResourcesWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().addHttpServerResourcesWrittenSignalable(signalable);
        }
    }

    public void removeHttpServerResourcesWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().removeHttpServerResourcesWrittenSignalable(signalable);
        }
    }

    /**
     * Also becomes true when the call history database is not SQLite, because the section then
     * finishes without writing any entry.
     */
    public boolean isCallHistoryWritten() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().isCallHistoryWritten();
        }
    }

    public void addCallHistoryWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().addCallHistoryWrittenSignalable(signalable);
        }
    }

    public void removeCallHistoryWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().removeCallHistoryWrittenSignalable(signalable);
        }
    }

    /**
     * Asserted after the event log database entry is closed, or right away when the monitor
     * configuration puts the event log in a non-SQLite database.
     */
    public boolean isEventLogWritten() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().isEventLogWritten();
        }
    }

    public void addEventLogWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().addEventLogWrittenSignalable(signalable);
        }
    }

    public void removeEventLogWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().removeEventLogWrittenSignalable(signalable);
        }
    }

    /**
     * The message history section is the last one that runImpl processes before info.txt.
     */
    public boolean isMessageHistoryWritten() {
        synchronized (isMonitor) {
            checkReleased();

            return imp().isMessageHistoryWritten();
        }
    }

    public void addMessageHistoryWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().addMessageHistoryWrittenSignalable(signalable);
        }
    }

    public void removeMessageHistoryWrittenSignalable(final Signalable signalable) {
        PbArguments.checkNotNull(signalable, "signalable");

        synchronized (isMonitor) {
            checkReleased();

            imp().removeMessageHistoryWrittenSignalable(signalable);
        }
    }

    /**
     * Narrows the superclass imp field to this file's Imp; the only constructor takes an Imp, so
     * the cast holds.
     */
    private Imp imp() {
        return (Imp) imp;
    }

    /**
     * Holds all export state and runs the export as a task. runImpl is called repeatedly; each
     * pass moves the first unfinished section forward and then drains outputBuffer into
     * fixBufferQueue. The section coroutines are inner classes that share zipOutputStream,
     * outputBuffer, infoBuilder and the write flags with it.
     */
    private static class Imp extends AsyncHaltTaskTemplate.Imp {

        private static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
                .newInstance(AnfeModule.INSTANCE, Imp.class);

        /**
         * Upper bound on the bytes copied from an in-memory store into the zip per coroutine step.
         * It is also the block size requested from the file stream reads.
         */
        private static final int MAXIMUM_BLOCK_SIZE = 65536;
        /**
         * Soft limit of 1 MiB (1048576 bytes) of compressed output waiting in outputBuffer. At or
         * above it, runImpl stops feeding sections until the queue accepts the buffer.
         */
        private static final int TARGET_OUTPUT_BUFFER_SIZE = 1024 * 1024;

        /**
         * Receives the compressed zip bytes. It is closed at the end of a successful run, or in
         * onReleaseImpl if it is still open.
         */
        private final IpcxBufferQueue fixBufferQueue;
        /**
         * Retained in the constructor and cleaned up in onReleaseImpl. It supplies the anynode
         * backend for file reads and the anynodemon backend for history suspensions and the event
         * log.
         */
        private final LocalBackend fixBackend;
        /**
         * Source of the three configurations and of their file names inside the zip.
         */
        private final ConfigurationBundle configurationBackup;

        /**
         * Text list of the selected sections, built once by getLogMessages and used as the first
         * parameter of the CONFIGURATION_BACKUP_CREATED event.
         */
        private final String selectionName;
        private final String initiatingUser;
        /**
         * Remote address given at creation, passed as the third event parameter.
         */
        private final String initiatingUserHost;

        /**
         * Created in startImpl and set to null once closed. runImpl treats null together with an
         * empty outputBuffer as the sign that the archive is complete.
         */
        private ZipOutputStream zipOutputStream;
        /**
         * Collects the compressed bytes written through OutputBufferStream until runImpl hands
         * them to fixBufferQueue.
         */
        private final PbBuffer.Builder outputBuffer = PbBuffer.Builder.newInstance();

        /**
         * Failure reported through getException; it is always set before extErrorSignal is
         * asserted.
         */
        private PbOptional<PbException> extError = PbOptional.empty();
        private final Signal extErrorSignal = Signal.newInstance();
        /**
         * Asserted only on the success path, after bufferQueue has been closed.
         */
        private final Signal extEndSignal = Signal.newInstance();

        /**
         * Each section uses the same triple: a flag saying it still has to be written, a signal
         * asserted when it is done, and a coroutine created on first use. Clearing the flag moves
         * runImpl on to the next section.
         */
        private boolean writeAnynodeConfig;
        private final Signal extAnynodeConfigWrittenSignal;
        private ProcessAnynodeConfigCoroutine processAnynodeConfigCoroutine;

        /**
         * Starts out equal to writeAnynodeConfig. The vault data comes from the backend's
         * CryVaultConfigService, not from the bundle.
         */
        private boolean writeCryVault;
        private final Signal extCryVaultWrittenSignal;
        private ProcessCryVaultCoroutine processCryVaultCoroutine;

        private boolean writeAnynodemonConfig;
        private final Signal extAnynodemonConfigWrittenSignal;
        private ProcessAnynodemonConfigCoroutine processAnynodemonConfigCoroutine;

        private boolean writeAnynodefeConfig;
        private final Signal extAnynodefeConfigWrittenSignal;
        private ProcessAnynodefeConfigCoroutine processAnynodefeConfigCoroutine;

        /**
         * From here on the flags come from the selection in the download options rather than from
         * what the bundle contains.
         */
        private boolean writeMediaFiles;
        private final Signal extMediaFilesWrittenSignal;
        private ProcessMediaCoroutine processMediaCoroutine;

        private boolean writeRecordings;
        private final Signal extRecordingsWrittenSignal;
        private ProcessRecordingsCoroutine processRecordingsCoroutine;

        private boolean writeHttpServerResources;
        private final Signal extHttpServerResourcesWrittenSignal;
        private ProcessHttpServerResourcesCoroutine processHttpServerResourcesCoroutine;

        private boolean writeCallHistory;
        private final Signal extCallHistoryWrittenSignal;
        private ProcessCallHistoryCoroutine processCallHistoryCoroutine;

        private boolean writeEventLog;
        private final Signal extEventLogWrittenSignal;
        private ProcessEventLogCoroutine processEventLogCoroutine;

        private boolean writeMessageHistory;
        private final Signal extMessageHistoryWrittenSignal;
        private ProcessMessageHistoryCoroutine processMessageHistoryCoroutine;

        /**
         * Collects versions and entry paths while the sections run; it is encoded into info.txt as
         * the last entry.
         */
        private final ConfigurationBackupInfo.Builder infoBuilder;
        /**
         * Starts true and is cleared after info.txt has been written; until then the zip stream is
         * not closed.
         */
        private boolean writeInfo;

        /**
         * When set, the stream is opened with the password, and each section entry's parameters
         * request ZIP_STANDARD encryption. The info.txt parameters do not set encryption.
         */
        private final boolean encryptFiles;
        /**
         * Assigned only when a password is given; startImpl asserts it is non-null before opening
         * an encrypted stream.
         */
        private char[] password;

        /**
         * True only when the option is present and true. It switches the three configuration
         * stores to headerless legacy text encoding.
         */
        private final boolean useLegacyFormat;

        /**
         * Reads everything it needs from backupOptions and the bundle up front; backupOptions
         * itself is not kept after construction.
         */
        protected Imp(final IpcxBufferQueue bufferQueue,
                final ConfigurationBackupDownloadOptions backupOptions,
                final ConfigurationBundle configurationBundle,
                final LocalBackend backend, final String initiatingUser,
                final String remoteAddress, final TraceAnchorFactory anchorFactory) {
            super(SORT, IpcxBackupDownloadService.class, anchorFactory);

            infoBuilder = ConfigurationBackupInfo.Builder.newInstance();
            writeInfo = true;

            fixBufferQueue = bufferQueue;
            configurationBackup = configurationBundle;
            // Retained because the backend is used until release; onReleaseImpl balances this with
            // References.cleanup.
            fixBackend = References.retain(backend);
            this.initiatingUser = initiatingUser;
            initiatingUserHost = remoteAddress;
            // Computed here because the selection is not stored. Example: ANYNODE_CONFIG plus
            // RECORDINGS gives "anynode, recorded sessions".
            selectionName = getLogMessages(backupOptions.getSelection());

            isTrs.append(getClass(), "Imp", "Initializing config export...");
            isTrs.setProperty("backupOptions", backupOptions.store());

            // The configuration sections depend on what the bundle contains, not on the selection
            // flags.
            writeAnynodeConfig = configurationBackup.getAnynodeConfiguration().isPresent();
            extAnynodeConfigWrittenSignal = Signal.newInstance();

            writeCryVault = writeAnynodeConfig;
            extCryVaultWrittenSignal = Signal.newInstance();

            writeAnynodemonConfig = configurationBackup.getAnynodemonConfiguration().isPresent();
            extAnynodemonConfigWrittenSignal = Signal.newInstance();

            writeAnynodefeConfig = configurationBackup.getAnynodefeConfiguration().isPresent();
            extAnynodefeConfigWrittenSignal = Signal.newInstance();

            // Example: a selection of MEDIA_FILES and CALL_HISTORY sets writeMediaFiles and
            // writeCallHistory and leaves the other selection-driven flags false.
            writeMediaFiles = backupOptions.getSelection().getKnownFlags().contains(
                    ConfigurationBackupIncludededDataSelection.MEDIA_FILES);
            extMediaFilesWrittenSignal = Signal.newInstance();

            writeRecordings = backupOptions.getSelection().getKnownFlags().contains(
                    ConfigurationBackupIncludededDataSelection.RECORDINGS);
            extRecordingsWrittenSignal = Signal.newInstance();

            writeHttpServerResources = backupOptions.getSelection().getKnownFlags().contains(
                    ConfigurationBackupIncludededDataSelection.HTTP_SERVER_FILES);
            extHttpServerResourcesWrittenSignal = Signal.newInstance();

            writeCallHistory = backupOptions.getSelection().getKnownFlags().contains(
                    ConfigurationBackupIncludededDataSelection.CALL_HISTORY);
            extCallHistoryWrittenSignal = Signal.newInstance();

            writeEventLog = backupOptions.getSelection().getKnownFlags().contains(
                    ConfigurationBackupIncludededDataSelection.EVENT_LOG);
            extEventLogWrittenSignal = Signal.newInstance();

            writeMessageHistory = backupOptions.getSelection().getKnownFlags().contains(
                    ConfigurationBackupIncludededDataSelection.MESSAGE_HISTORY);
            extMessageHistoryWrittenSignal = Signal.newInstance();

            // The password is turned into a char array because the zip4j ZipOutputStream
            // constructor takes char[].
            if (backupOptions.getPassword().isPresent()) {
                encryptFiles = true;
                password = backupOptions.getPassword().get().toCharArray();
            } else {
                encryptFiles = false;
            }

            // An absent legacy option counts the same as false.
            if (backupOptions.getLegacyFormat().isPresent()
                    && backupOptions.getLegacyFormat().get()) {
                useLegacyFormat = true;
            } else {
                useLegacyFormat = false;
            }
        }

        /**
         * Imp's own accessors repeat the lock and the release check, so direct calls are guarded
         * the same way as calls through the handle.
         */
        public boolean isEnd() {
            synchronized (isMonitor) {
                checkReleased();

                return extEndSignal.isAsserted();
            }
        }

        public void addEndSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extEndSignal.addSignalable(signalable);
            }
        }

        public void removeEndSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extEndSignal.removeSignalable(signalable);
            }
        }

        /**
         * Returns the optional as it stands at the time of the call; it may still change while the
         * task is running.
         */
        public PbOptional<PbException> getException() {
            synchronized (isMonitor) {
                checkReleased();

                return extError;
            }
        }

        /**
         * There is no reset: once any failure has been recorded this stays true.
         */
        public boolean isError() {
            synchronized (isMonitor) {
                checkReleased();

                return extErrorSignal.isAsserted();
            }
        }

        public void addErrorSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extErrorSignal.addSignalable(signalable);
            }
        }

        public void removeErrorSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extErrorSignal.removeSignalable(signalable);
            }
        }

        public boolean isAnynodeConfigWritten() {
            synchronized (isMonitor) {
                checkReleased();

                return extAnynodeConfigWrittenSignal.isAsserted();
            }
        }

        public void addAnynodeConfigWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extAnynodeConfigWrittenSignal.addSignalable(signalable);
            }
        }

        public void removeAnynodeConfigWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extAnynodeConfigWrittenSignal.removeSignalable(signalable);
            }
        }

        public boolean isCryVaultWritten() {
            synchronized (isMonitor) {
                checkReleased();

                return extCryVaultWrittenSignal.isAsserted();
            }
        }

        public void addCryVaultWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extCryVaultWrittenSignal.addSignalable(signalable);
            }
        }

        public void removeCryVaultWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extCryVaultWrittenSignal.removeSignalable(signalable);
            }
        }

        public boolean isAnynodemonConfigWritten() {
            synchronized (isMonitor) {
                checkReleased();

                return extAnynodemonConfigWrittenSignal.isAsserted();
            }
        }

        public void addAnynodemonConfigWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extAnynodemonConfigWrittenSignal.addSignalable(signalable);
            }
        }

        public void removeAnynodemonConfigWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extAnynodemonConfigWrittenSignal.removeSignalable(signalable);
            }
        }

        public boolean isAnynodefeConfigWritten() {
            synchronized (isMonitor) {
                checkReleased();

                return extAnynodefeConfigWrittenSignal.isAsserted();
            }
        }

        public void addAnynodefeConfigWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extAnynodefeConfigWrittenSignal.addSignalable(signalable);
            }
        }

        public void removeAnynodefeConfigWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extAnynodefeConfigWrittenSignal.removeSignalable(signalable);
            }
        }

        public boolean isMediaFilesWritten() {
            synchronized (isMonitor) {
                checkReleased();

                return extMediaFilesWrittenSignal.isAsserted();
            }
        }

        public void addMediaFilesWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extMediaFilesWrittenSignal.addSignalable(signalable);
            }
        }

        public void removeMediaFilesWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extMediaFilesWrittenSignal.removeSignalable(signalable);
            }
        }

        public boolean isRecordingsWritten() {
            synchronized (isMonitor) {
                checkReleased();

                return extRecordingsWrittenSignal.isAsserted();
            }
        }

        public void addRecordingsWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extRecordingsWrittenSignal.addSignalable(signalable);
            }
        }

        public void removeRecordingsWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extRecordingsWrittenSignal.removeSignalable(signalable);
            }
        }

        public boolean isHttpServerResourcesWritten() {
            synchronized (isMonitor) {
                checkReleased();

                return extHttpServerResourcesWrittenSignal.isAsserted();
            }
        }

        public void addHttpServerResourcesWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extHttpServerResourcesWrittenSignal.addSignalable(signalable);
            }
        }

        public void removeHttpServerResourcesWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extHttpServerResourcesWrittenSignal.removeSignalable(signalable);
            }
        }

        public boolean isCallHistoryWritten() {
            synchronized (isMonitor) {
                checkReleased();

                return extCallHistoryWrittenSignal.isAsserted();
            }
        }

        public void addCallHistoryWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extCallHistoryWrittenSignal.addSignalable(signalable);
            }
        }

        public void removeCallHistoryWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extCallHistoryWrittenSignal.removeSignalable(signalable);
            }
        }

        public boolean isEventLogWritten() {
            synchronized (isMonitor) {
                checkReleased();

                return extEventLogWrittenSignal.isAsserted();
            }
        }

        public void addEventLogWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extEventLogWrittenSignal.addSignalable(signalable);
            }
        }

        public void removeEventLogWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extEventLogWrittenSignal.removeSignalable(signalable);
            }
        }

        public boolean isMessageHistoryWritten() {
            synchronized (isMonitor) {
                checkReleased();

                return extMessageHistoryWrittenSignal.isAsserted();
            }
        }

        public void addMessageHistoryWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extMessageHistoryWrittenSignal.addSignalable(signalable);
            }
        }

        public void removeMessageHistoryWrittenSignalable(final Signalable signalable) {
            PbArguments.checkNotNull(signalable, "signalable");

            synchronized (isMonitor) {
                checkReleased();

                extMessageHistoryWrittenSignal.removeSignalable(signalable);
            }
        }

        /**
         * Opens the zip stream over OutputBufferStream and schedules the first runImpl pass. No
         * entry has been written yet, so an IOException here comes from the stream constructor.
         */
        @Override
        protected void startImpl() {
            try {
                if (encryptFiles) {

                    // A password is assigned exactly when encryptFiles is true, so this holds for
                    // every Imp built by the constructor.
                    PbAsserts.assertNotNull(password, "password");

                    // All zip output is captured in memory through OutputBufferStream; runImpl
                    // later moves it to the queue.
                    zipOutputStream = new ZipOutputStream(new OutputBufferStream(), password);

                    isTrs.append(getClass(), "Imp", "Beginnging encrpyted config export...");

                } else {

                    zipOutputStream = new ZipOutputStream(new OutputBufferStream());

                    isTrs.append(getClass(), "Imp", "Beginnging config export...");

                }
            } catch (final IOException e) {
                extError = PbOptional.of(IpcxInternalServerException.newInstance(e));

                isTrs.setNotable();
                isTrs.appendBuffer(getClass(), "startImpl", "Error initializing zip stream", e,
                        false);

                extError = PbOptional.of(PbException.newInstance(e));
                // On failure the task is halted without being scheduled, so no section runs and
                // the end signal is never asserted.
                extErrorSignal.setAsserted();

                haltTask();

                return;
            }

            // Starts the runImpl loop. From here the task is rescheduled by runImpl and the
            // coroutines, or woken by signals and alertables.
            isTask.schedule();
        }

        /**
         * One step of the export. At most one section advances per pass, in this fixed order:
         * anynode config, cry vault, monitor config, frontend config, media, recordings, HTTP
         * server files, call history, event log, message history, then info.txt. The pass then
         * offers any buffered bytes to the queue and, once the stream has been closed and drained,
         * logs the event, closes the queue and asserts end.
         */
        @Override
        protected void runImpl() {

            final String method = "runImpl";

            // A requested halt does not return here; the pass goes on, and the active coroutine's
            // processImpl ends at once through its own extHalt check.
            if (extHalt) {

                haltTask();

            }

            // Backpressure: with 1048576 or more bytes waiting, no section runs in this pass. Only
            // the offer below is tried, and if the queue refuses, the can-offer alertable wakes
            // the task later.
            if (outputBuffer.size() >= TARGET_OUTPUT_BUFFER_SIZE) {

                isTrs.append(getClass(), method, "Outputbuffer full...");

            } else if (writeAnynodeConfig && !extAnynodeConfigWrittenSignal.isAsserted()) {

                // The coroutine is created on the first pass that reaches this section and reused
                // on later passes until it ends.
                if (processAnynodeConfigCoroutine == null) {

                    // Holds because writeAnynodeConfig was set from this same presence check in
                    // the constructor.
                    PbAsserts.assertPresent(configurationBackup.getAnynodeConfiguration(),
                            "configurationBackup.getAnynodeConfiguration()");

                    isTrs.append(getClass(), method, "Processing anynode config...");

                    processAnynodeConfigCoroutine = new ProcessAnynodeConfigCoroutine(
                            configurationBackup.getAnynodeConfiguration().get());

                }

                // A true return from process() is taken to mean the coroutine has ended, so
                // getResult can be read. While it is false, the coroutine has scheduled the task
                // itself or is waiting on a signal.
                if (processAnynodeConfigCoroutine.process()) {

                    try {

                        // Rethrows any exception the coroutine stored with setException; the
                        // PbVoid result itself is ignored.
                        processAnynodeConfigCoroutine.getResult();

                        isTrs.append(getClass(), method, "Processed anynode config");

                    } catch (final PbException e) {

                        // Both branches below store the same wrapped exception and halt; the cause
                        // only selects the trace text, an IOException meaning compression failed
                        // and anything else meaning reading failed.
                        extError = PbOptional.of(IpcxInternalServerException.newInstance(e));

                        if (e.getCause() instanceof IOException) {

                            isTrs.setNotable();
                            // The trace is marked notable for just this message and reset with
                            // delNotable right after.
                            isTrs.appendBuffer(getClass(), method,
                                    "Error compressing anynode config.", e, false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        } else {

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method, "Error reading anynode config",
                                    e, false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        }

                    }

                    // Clearing the flag moves later passes on to the next section. The explicit
                    // schedule makes that pass happen without waiting for an outside signal.
                    writeAnynodeConfig = false;
                    extAnynodeConfigWrittenSignal.setAsserted();

                    isTask.schedule();

                }

            } else if (writeCryVault && !extCryVaultWrittenSignal.isAsserted()) {

                if (processCryVaultCoroutine == null) {

                    isTrs.append(getClass(), method, "Processing cry vault...");

                    // The vault is taken from the live backend service rather than from the
                    // bundle; the coroutine retains the service for its lifetime.
                    processCryVaultCoroutine = new ProcessCryVaultCoroutine(
                            fixBackend.anynodeCryVaultConfigService());

                }

                if (processCryVaultCoroutine.process()) {

                    try {

                        processCryVaultCoroutine.getResult();

                        isTrs.append(getClass(), method, "Processed cry vault");

                    } catch (final PbException e) {

                        extError = PbOptional.of(IpcxInternalServerException.newInstance(e));

                        if (e.getCause() instanceof IOException) {

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method, "Error compressing cry vault.",
                                    e, false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        } else {

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method, "Error reading cry vault", e,
                                    false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        }
                    }

                    writeCryVault = false;
                    extCryVaultWrittenSignal.setAsserted();

                    isTask.schedule();

                }

            } else if (writeAnynodemonConfig && !extAnynodemonConfigWrittenSignal.isAsserted()) {

                if (processAnynodemonConfigCoroutine == null) {

                    // The monitor configuration presence is checked again when its coroutine is
                    // created; it drove writeAnynodemonConfig in the constructor.
                    PbAsserts.assertPresent(configurationBackup.getAnynodemonConfiguration(),
                            "configurationBackup.getAnynodemonConfiguration()");

                    isTrs.append(getClass(), method, "Processing anynode monitor config...");

                    processAnynodemonConfigCoroutine = new ProcessAnynodemonConfigCoroutine(
                            configurationBackup.getAnynodemonConfiguration().get());

                }

                if (processAnynodemonConfigCoroutine.process()) {

                    try {

                        processAnynodemonConfigCoroutine.getResult();

                        isTrs.append(getClass(), method, "Processed anynode monitor config.");

                    } catch (final PbException e) {

                        extError = PbOptional.of(IpcxInternalServerException.newInstance(e));

                        if (e.getCause() instanceof IOException) {

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method,
                                    "Error compressing anynode monitor config.", e, false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        } else {

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method,
                                    "Error reading anynode monitor config", e, false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        }
                    }

                    writeAnynodemonConfig = false;
                    extAnynodemonConfigWrittenSignal.setAsserted();

                    isTask.schedule();

                }

            } else if (writeAnynodefeConfig && !extAnynodefeConfigWrittenSignal.isAsserted()) {

                if (processAnynodefeConfigCoroutine == null) {

                    PbAsserts.assertPresent(configurationBackup.getAnynodefeConfiguration(),
                            "configurationBackup.getAnynodefeConfiguration()");

                    isTrs.append(getClass(), method, "Processing anynode frontend config...");

                    processAnynodefeConfigCoroutine = new ProcessAnynodefeConfigCoroutine(
                            configurationBackup.getAnynodefeConfiguration().get());

                }

                if (processAnynodefeConfigCoroutine.process()) {

                    try {

                        processAnynodefeConfigCoroutine.getResult();

                        isTrs.append(getClass(), method, "Processed anynode frontend config.");

                    } catch (final PbException e) {

                        extError = PbOptional.of(IpcxInternalServerException.newInstance(e));

                        if (e.getCause() instanceof IOException) {

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method,
                                    "Error compressing anynode frontend config.", e, false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        } else {

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method,
                                    "Error reading anynode frontend config", e, false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        }
                    }

                    writeAnynodefeConfig = false;
                    extAnynodefeConfigWrittenSignal.setAsserted();

                    isTask.schedule();

                }

            } else if (writeMediaFiles && !extMediaFilesWrittenSignal.isAsserted()) {

                if (processMediaCoroutine == null) {

                    // The assertion requires the anynode configuration in the bundle, although the
                    // media coroutine lists and reads files through the backend and does not use
                    // it.
                    PbAsserts.assertPresent(configurationBackup.getAnynodeConfiguration(),
                            "configurationBackup.getAnynodeConfiguration()");

                    processMediaCoroutine = new ProcessMediaCoroutine();

                }

                if (processMediaCoroutine.process()) {

                    try {

                        processMediaCoroutine.getResult();

                    } catch (final PbException e) {

                        extError = PbOptional.of(IpcxInternalServerException.newInstance(e));

                        if (e.getCause() instanceof IOException) {

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method, "Error compressing media files.",
                                    e, false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        } else {

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method, "Error reading media files", e,
                                    false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        }
                    }

                    // Also reached when the media listing returned no directory, in which case the
                    // section counts as written with no entries.
                    writeMediaFiles = false;
                    extMediaFilesWrittenSignal.setAsserted();

                    isTask.schedule();

                }

            } else if (writeRecordings && !extRecordingsWrittenSignal.isAsserted()) {

                if (processRecordingsCoroutine == null) {

                    // The recordings coroutine takes no input; it lists the recording directory
                    // itself.
                    processRecordingsCoroutine = new ProcessRecordingsCoroutine();

                }

                if (processRecordingsCoroutine.process()) {

                    try {

                        processRecordingsCoroutine.getResult();

                    } catch (final PbException e) {

                        extError = PbOptional.of(IpcxInternalServerException.newInstance(e));

                        if (e.getCause() instanceof IOException) {

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method,
                                    "Error compressing recording files.", e, false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        } else {

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method, "Error reading recording files",
                                    e, false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        }
                    }

                    writeRecordings = false;
                    extRecordingsWrittenSignal.setAsserted();

                    isTask.schedule();

                }

            } else if (writeHttpServerResources
                    && !extHttpServerResourcesWrittenSignal.isAsserted()) {

                // Checked on every pass through this branch, not only at creation, because the
                // HTTP server table is taken from the anynode configuration objects.
                PbAsserts.assertPresent(configurationBackup.getAnynodeConfiguration(),
                        "configurationBackup.getAnynodeConfiguration()");

                if (processHttpServerResourcesCoroutine == null) {

                    // Each HTTP server in this table that has a root resource contributes that
                    // root as a starting directory.
                    processHttpServerResourcesCoroutine = new ProcessHttpServerResourcesCoroutine(
                            configurationBackup.getAnynodeConfiguration().get().getObjects()
                                    .httpServers());

                }

                if (processHttpServerResourcesCoroutine.process()) {

                    try {

                        processHttpServerResourcesCoroutine.getResult();

                    } catch (final PbException e) {

                        extError = PbOptional.of(IpcxInternalServerException.newInstance(e));

                        if (e.getCause() instanceof IOException) {

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method,
                                    "Error compressing HTTP server resource files.", e, false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        } else {

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method,
                                    "Error reading HTTP server resource files", e, false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        }
                    }

                    writeHttpServerResources = false;
                    extHttpServerResourcesWrittenSignal.setAsserted();

                    isTask.schedule();

                }

            } else if (writeCallHistory && !extCallHistoryWrittenSignal.isAsserted()) {

                if (processCallHistoryCoroutine == null) {

                    // The call history, event log and message history coroutines each inspect the
                    // monitor configuration themselves and may finish without writing an entry.
                    processCallHistoryCoroutine = new ProcessCallHistoryCoroutine();

                }

                if (processCallHistoryCoroutine.process()) {

                    try {

                        processCallHistoryCoroutine.getResult();

                    } catch (final PbException e) {

                        extError = PbOptional.of(IpcxInternalServerException.newInstance(e));

                        if (e.getCause() instanceof IOException) {

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method, "Error compressing call history.",
                                    e, false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        } else {

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method, "Error reading call history", e,
                                    false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        }
                    }

                    writeCallHistory = false;
                    extCallHistoryWrittenSignal.setAsserted();

                    isTask.schedule();

                }

            } else if (writeEventLog && !extEventLogWrittenSignal.isAsserted()) {

                if (processEventLogCoroutine == null) {

                    processEventLogCoroutine = new ProcessEventLogCoroutine();

                }

                if (processEventLogCoroutine.process()) {

                    try {

                        processEventLogCoroutine.getResult();

                    } catch (final PbException e) {

                        extError = PbOptional.of(IpcxInternalServerException.newInstance(e));

                        if (e.getCause() instanceof IOException) {

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method, "Error compressing event log.", e,
                                    false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        } else {

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method, "Error reading event log", e,
                                    false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        }
                    }

                    writeEventLog = false;
                    extEventLogWrittenSignal.setAsserted();

                    isTask.schedule();

                }

            } else if (writeMessageHistory && !extMessageHistoryWrittenSignal.isAsserted()) {

                if (processMessageHistoryCoroutine == null) {

                    processMessageHistoryCoroutine = new ProcessMessageHistoryCoroutine();

                }

                if (processMessageHistoryCoroutine.process()) {

                    try {

                        processMessageHistoryCoroutine.getResult();

                    } catch (final PbException e) {

                        extError = PbOptional.of(IpcxInternalServerException.newInstance(e));

                        if (e.getCause() instanceof IOException) {

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method,
                                    "Error compressing message history.", e, false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        } else {

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method, "Error reading message history",
                                    e, false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            haltTask();

                            return;

                        }
                    }

                    writeMessageHistory = false;
                    extMessageHistoryWrittenSignal.setAsserted();

                    isTask.schedule();

                }

            } else if (writeInfo) {

                // info.txt is written after the sections so that it can list the versions and
                // paths the earlier coroutines added to infoBuilder.
                final ZipParameters fileParameters = new ZipParameters();
                // As with every entry here, the modification time is the moment the entry is
                // started, not the source data's own time.
                fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                fileParameters.setFileNameInZip("info.txt");

                // Always encoded as headerless legacy text, whatever useLegacyFormat says.
                final PbBuffer infoBuffer = PbStoreEncode.encodeHeaderless(infoBuilder.store(),
                        PbStoreEncoding.HEADERLESS_LEGACY_TEXT);

                try {
                    // Written in one call rather than in MAXIMUM_BLOCK_SIZE chunks like the
                    // configuration entries.
                    zipOutputStream.putNextEntry(fileParameters);
                    zipOutputStream.write(infoBuffer.toByteArray());
                    zipOutputStream.closeEntry();
                } catch (final IOException e) {

                    extError = PbOptional.of(IpcxInternalServerException.newInstance(e));

                    isTrs.setNotable();
                    isTrs.appendBuffer(getClass(), method, "Error closing output stream", e,
                            false);
                    isTrs.delNotable();

                    extErrorSignal.setAsserted();

                    return;

                }

                // Clearing writeInfo lets the closing check below go ahead.
                writeInfo = false;

                isTask.schedule();

            }

            // Drains the compressed bytes produced in this or earlier passes. If the queue refuses
            // them, they stay in outputBuffer, which is why section work pauses at
            // TARGET_OUTPUT_BUFFER_SIZE.
            if (!outputBuffer.isEmpty()) {

                // The builder is cleared only after offer returns true, so a refused offer keeps
                // the bytes for the next attempt.
                if (fixBufferQueue.offer(outputBuffer.build())) {

                    // Logs the size before clear(), which is the number of bytes just offered.
                    isTrs.appendFmt(getClass(), method, "Bytes written: %s", outputBuffer.size());
                    outputBuffer.clear();

                } else {

                    // Registers the task to be alerted when the queue can take data again; the
                    // finishing step and onReleaseImpl remove this alertable.
                    fixBufferQueue.addCanOfferAlertable(isTask.asAlertable());

                }

            }

            // The stream is closed only after the anynode, cry vault, monitor, frontend, media,
            // recordings, info, call history and event log flags are all cleared. The trailing zip
            // structures then go into outputBuffer and must be offered before the finishing step
            // below can run.
            if (!writeAnynodeConfig && !writeCryVault && !writeAnynodemonConfig
                    && !writeAnynodefeConfig && !writeMediaFiles && !writeRecordings && !writeInfo
                    && !writeCallHistory && !writeEventLog) {
                if (zipOutputStream != null) {
                    // Closing is held back while earlier bytes are still waiting for the queue.
                    if (outputBuffer.isEmpty()) {

                        try {

                            isTrs.append(getClass(), method, "closing zip stream");

                            // Closing finishes the archive; zip4j writes the remaining zip
                            // structures through OutputBufferStream into outputBuffer.
                            zipOutputStream.close();

                        } catch (final IOException e) {

                            extError = PbOptional.of(IpcxInternalServerException.newInstance(e));

                            isTrs.setNotable();
                            isTrs.appendBuffer(getClass(), method, "Error closing output stream", e,
                                    false);
                            isTrs.delNotable();

                            extErrorSignal.setAsserted();

                            return;

                        } finally {
                            // Set to null in every outcome, so a failed close is never attempted
                            // again.
                            zipOutputStream = null;

                        }

                    }
                }

            }

            // Success condition: the stream has been closed and all of its bytes have been
            // accepted by the queue.
            if (zipOutputStream == null && outputBuffer.isEmpty()) {

                // Records the export in the monitor event log, with the selection text, the user
                // and the host as its three parameters.
                final AnynodeMonitorWriteEventLogRequestData.Builder eventLogMessageBuilder = AnynodeMonitorWriteEventLogRequestData.Builder
                        .newInstance(AnmMonitorEventlogEventIdentifier.CONFIGURATION_BACKUP_CREATED);
                eventLogMessageBuilder.setEventParam1(selectionName);
                eventLogMessageBuilder.setEventParam2(initiatingUser);
                eventLogMessageBuilder.setEventParam3(initiatingUserHost);

                fixBackend.anynodemonBackend().writeEventLog(eventLogMessageBuilder.build());

                // The queue is closed only after the last offer has succeeded.
                fixBufferQueue.close();

                fixBufferQueue.removeCanOfferAlertable(isTask.asAlertable());

                // End is asserted only here, after the queue is closed, so end listeners see a
                // complete stream.
                extEndSignal.setAsserted();

                haltTask();

            }

        }

        /**
         * Runs on release. Each unfinished coroutine gets one last step, asserted to end it. Then
         * the queue alertable is removed, all three monitor histories are resumed, the backend
         * reference is cleaned up, and the queue is closed if still open.
         */
        @Override
        protected void onReleaseImpl() {

            // The assertion requires a single process() call to end the coroutine; each
            // processImpl ends immediately when extHalt is set.
            if (processAnynodeConfigCoroutine != null && !processAnynodeConfigCoroutine.isEnd()) {

                PbAsserts.assertTrue(processAnynodeConfigCoroutine.process(),
                        "processAnynodeConfigCoroutine.process()");

            }

            if (processCryVaultCoroutine != null && !processCryVaultCoroutine.isEnd()) {

                PbAsserts.assertTrue(processCryVaultCoroutine.process(),
                        "processCryVaultCoroutine.process()");

            }

            if (processAnynodemonConfigCoroutine != null && !processAnynodemonConfigCoroutine.isEnd()) {

                PbAsserts.assertTrue(processAnynodemonConfigCoroutine.process(),
                        "processAnynodemonConfigCoroutine.process()");

            }

            if (processAnynodefeConfigCoroutine != null && !processAnynodefeConfigCoroutine.isEnd()) {

                PbAsserts.assertTrue(processAnynodefeConfigCoroutine.process(),
                        "processAnynodefeConfigCoroutine.process()");

            }

            if (processMediaCoroutine != null && !processMediaCoroutine.isEnd()) {

                PbAsserts.assertTrue(processMediaCoroutine.process(),
                        "processMediaCoroutine.process()");

            }

            if (processRecordingsCoroutine != null && !processRecordingsCoroutine.isEnd()) {

                PbAsserts.assertTrue(processRecordingsCoroutine.process(),
                        "processRecordingsCoroutine.process()");

            }

            if (processHttpServerResourcesCoroutine != null
                    && !processHttpServerResourcesCoroutine.isEnd()) {

                PbAsserts.assertTrue(processHttpServerResourcesCoroutine.process(),
                        "processHttpServerResourcesCoroutine.process()");

            }

            if (processCallHistoryCoroutine != null && !processCallHistoryCoroutine.isEnd()) {

                PbAsserts.assertTrue(processCallHistoryCoroutine.process(),
                        "processCallHistoryCoroutine.process()");

            }

            if (processEventLogCoroutine != null && !processEventLogCoroutine.isEnd()) {

                PbAsserts.assertTrue(processEventLogCoroutine.process(),
                        "processEventLogCoroutine.process()");

            }

            if (processMessageHistoryCoroutine != null && !processMessageHistoryCoroutine.isEnd()) {

                PbAsserts.assertTrue(processMessageHistoryCoroutine.process(),
                        "processMessageHistoryCoroutine.process()");

            }

            // Removed here as well, because a failure or halt can leave the alertable registered.
            fixBufferQueue.removeCanOfferAlertable(isTask.asAlertable());

            // All three histories are resumed unconditionally, including any that this export
            // never suspended.
            fixBackend.anynodemonBackend().resumeCallHistory();
            fixBackend.anynodemonBackend().resumeEventLog();
            fixBackend.anynodemonBackend().resumeMessageHistory();

            // Balances the retain in the constructor; fixBackend must not be used after this line.
            References.cleanup(fixBackend);

            // Guards against closing twice, because the success path already closed the queue.
            if (!fixBufferQueue.isEnd()) {

                fixBufferQueue.close();

            }

            // The base release runs last, after the backend and the queue have been dealt with.
            super.onReleaseImpl();

        }

        /**
         * Streams one encoded configuration into a single zip entry. The constructor encodes the
         * configuration, records its version and opens the entry. Each step then copies up to
         * MAXIMUM_BLOCK_SIZE bytes, and the step that copies the last byte closes the entry and
         * sets the result.
         */
        private final class ProcessAnynodeConfigCoroutine extends Coroutine<PbVoid> {

            /**
             * Fully encoded store of the configuration, built once in the constructor.
             */
            private PbBuffer intConfigBuffer;
            /**
             * Offset of the next byte to copy; it never passes intConfigBuffer.size() because each
             * step copies at most the remainder.
             */
            private int intBytesWritten;

            /**
             * Must be created after startImpl has opened zipOutputStream, because the constructor
             * already calls putNextEntry on it.
             */
            public ProcessAnynodeConfigCoroutine(final CsConfiguration configuration) {
                super();

                intBytesWritten = 0;

                PbArguments.checkNotNull(configuration, "configuration");

                // Legacy format is headerless legacy text; otherwise the store is encoded with the
                // default store header from CsConfigUtils.
                if (useLegacyFormat) {

                    // The store arguments are the same in both branches; only the encoding
                    // differs.
                    intConfigBuffer = PbStoreEncode.encodeHeaderless(configuration.store(false,
                            true, true, CsObjectRecordNameSet.getEmptyInstance(),
                            CsConfigurationVariant.ANYNODE), PbStoreEncoding.HEADERLESS_LEGACY_TEXT);

                } else {

                    intConfigBuffer = PbStoreEncode.encode(
                            configuration.store(false, true, true,
                                    CsObjectRecordNameSet.getEmptyInstance(),
                                    CsConfigurationVariant.ANYNODE),
                            CsConfigUtils.getStoreHeaderDefault());

                }

                // Records the configuration's version for info.txt, or "missing" when the
                // configuration carries no info.
                if (configuration.getInfo().isPresent()) {

                    infoBuilder.setAnynodeVersion(configuration.getInfo().get().getVersion());

                } else {

                    infoBuilder.setAnynodeVersion("missing");

                }

                // The entry name is the bundle's anynode file name under anynode/; get() expects
                // the bundle to supply a file name whenever the configuration is present.
                final String fileNameInZip = "anynode/"
                        + configurationBackup.getAnynodeFilename().get();

                final ZipParameters fileParameters = new ZipParameters();
                fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                fileParameters.setFileNameInZip(fileNameInZip);
                // Encryption is chosen per entry; ZIP_STANDARD is zip4j's classic zip encryption
                // method.
                if (encryptFiles) {

                    fileParameters.setEncryptFiles(true);
                    fileParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);

                }

                // The entry is opened in the constructor; an IOException is stored with
                // setException for runImpl to read later.
                try {

                    zipOutputStream.putNextEntry(fileParameters);

                } catch (final IOException e) {

                    setException(PbException.newInstance(e));

                }
            }

            @Override
            protected void processImpl() {

                // On halt the coroutine ends with a normal result, leaving the entry open.
                if (extHalt) {

                    setResult(PbVoid.getInstance());

                    return;

                }

                // Example: a 150000-byte store is copied in steps of 65536, 65536 and 18928 bytes,
                // after which intBytesWritten equals 150000.
                final int bytesToRead = Math.min(intConfigBuffer.size() - intBytesWritten,
                        MAXIMUM_BLOCK_SIZE);

                try {

                    // Writes into zipOutputStream, which compresses and, if requested, encrypts
                    // the bytes on their way into outputBuffer.
                    intConfigBuffer.read(intBytesWritten, zipOutputStream, bytesToRead);
                    intBytesWritten += bytesToRead;

                } catch (final IOException e) {

                    setException(PbException.newInstance(e));

                    return;

                }

                // Keeps stepping while bytes remain to be copied.
                if (intConfigBuffer.size() == 0 || intConfigBuffer.size() != intBytesWritten) {

                    // DO NOTHING

                } else {

                    // The section is marked written from inside the coroutine, before runImpl does
                    // the same after getResult.
                    writeAnynodeConfig = false;
                    extAnynodeConfigWrittenSignal.setAsserted();

                    try {

                        // Closing the entry completes its compressed data before the next section
                        // opens a new entry.
                        zipOutputStream.closeEntry();

                    } catch (final IOException e) {

                        setException(PbException.newInstance(e));

                        return;

                    }

                    // Only this branch sets a result; the earlier steps return without one so that
                    // runImpl keeps calling process().
                    setResult(PbVoid.getInstance());

                }

                // Schedules the next runImpl pass 1 ms later. This keeps the copy loop going,
                // since the coroutine waits on no signal.
                isTask.schedule(1, TimeUnit.MILLISECONDS);

            }

        }

        /**
         * Like the configuration coroutines, but the store is fetched from the backend's
         * CryVaultConfigService on the first step and written to anynode/cry_vault.xzstore.
         */
        private final class ProcessCryVaultCoroutine extends Coroutine<PbVoid> {

            /**
             * Retained in the constructor and cleaned up in releaseImpl.
             */
            private CryVaultConfigService fixCryVaultConfigService;
            private CryVaultItemConfig intCryVaultItemConfig;
            private PbBuffer intCryVaultConfigBuffer;
            private int intBytesWritten;

            public ProcessCryVaultCoroutine(final CryVaultConfigService cryVaultConfigService) {
                super();

                intBytesWritten = 0;
                fixCryVaultConfigService = References.retain(
                        cryVaultConfigService);

                final String fileNameInZip = "anynode/cry_vault.xzstore";

                final ZipParameters fileParameters = new ZipParameters();
                fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                fileParameters.setFileNameInZip(fileNameInZip);

                // The entry path is recorded in infoBuilder as soon as the coroutine is created,
                // before any vault data is read.
                infoBuilder.setCryVault(fileNameInZip);

                if (encryptFiles) {

                    fileParameters.setEncryptFiles(true);
                    fileParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);

                }

                try {

                    zipOutputStream.putNextEntry(fileParameters);

                } catch (final IOException e) {

                    setException(PbException.newInstance(e));
                }

            }

            /**
             * Drops the retained service before the base release runs.
             */
            @Override
            protected boolean releaseImpl() {
                References.cleanup(fixCryVaultConfigService);

                return super.releaseImpl();
            }

            @Override
            protected void processImpl() {

                final String method = "processImpl";

                if (extHalt) {

                    setResult(PbVoid.getInstance());

                    return;

                }

                // The buffer stays null only until the first successful fetch, so the service is
                // queried once per export.
                if (intCryVaultConfigBuffer == null) {

                    try {
                        // getOrThrow() turns a failed config result into a thrown PbException,
                        // which is traced and stored as this coroutine's exception.
                        intCryVaultItemConfig = fixCryVaultConfigService.getConfig().getOrThrow();
                    } catch (final PbException e) {

                        final String message = "Unable to read cry_vault_store";

                        isTrs.appendBuffer(getClass(), method, message, e, false);

                        setException(e);

                        return;

                    }

                    // Serialized with PbStoreOptions.SERIALIZATION_INSTANCE and the vault store
                    // header from CryVaultUtils; the legacy format option does not apply here.
                    intCryVaultConfigBuffer = PbStoreEncode.encode(intCryVaultItemConfig
                            .store(PbStoreOptions.SERIALIZATION_INSTANCE),
                            CryVaultUtils.newStoreHeader());

                }

                final int bytesToRead = Math.min(intCryVaultConfigBuffer.size() - intBytesWritten,
                        MAXIMUM_BLOCK_SIZE);

                try {

                    intCryVaultConfigBuffer.read(intBytesWritten, zipOutputStream, bytesToRead);
                    intBytesWritten += bytesToRead;

                } catch (final IOException e) {

                    setException(PbException.newInstance(e));

                    return;

                }

                if (intCryVaultConfigBuffer.size() == 0
                        || intCryVaultConfigBuffer.size() != intBytesWritten) {

                    // DO NOTHING

                } else {

                    writeCryVault = false;
                    extCryVaultWrittenSignal.setAsserted();

                    try {

                        zipOutputStream.closeEntry();

                    } catch (final IOException e) {

                        setException(PbException.newInstance(e));

                        return;

                    }

                    setResult(PbVoid.getInstance());

                }

                // Same 1 ms reschedule as the configuration coroutines, which keeps the block copy
                // running.
                isTask.schedule(1, TimeUnit.MILLISECONDS);

            }

        }

        /**
         * Same copy loop as the anynode coroutine, applied to the monitor configuration. It writes
         * under anynodemon/ and records the version through setAnynodemonVersion.
         */
        private final class ProcessAnynodemonConfigCoroutine extends Coroutine<PbVoid> {

            private PbBuffer intConfigBuffer;
            private int intBytesWritten;

            public ProcessAnynodemonConfigCoroutine(final CsConfiguration configuration) {
                super();

                intBytesWritten = 0;

                PbArguments.checkNotNull(configuration, "configuration");

                if (useLegacyFormat) {

                    intConfigBuffer = PbStoreEncode.encodeHeaderless(configuration.store(false,
                            true, true, CsObjectRecordNameSet.getEmptyInstance(),
                            CsConfigurationVariant.ANYNODEMON),
                            PbStoreEncoding.HEADERLESS_LEGACY_TEXT);

                } else {

                    intConfigBuffer = PbStoreEncode.encode(
                            configuration.store(false, true, true,
                                    CsObjectRecordNameSet.getEmptyInstance(),
                                    CsConfigurationVariant.ANYNODEMON),
                            CsConfigUtils.getStoreHeaderDefault());

                }

                if (configuration.getInfo().isPresent()) {

                    infoBuilder.setAnynodemonVersion(configuration.getInfo().get().getVersion());

                } else {

                    infoBuilder.setAnynodemonVersion("missing");

                }

                final ZipParameters fileParameters = new ZipParameters();
                fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                // The entry name comes from the bundle's monitor file name.
                fileParameters
                        .setFileNameInZip("anynodemon/" + configurationBackup.getAnynodemonFilename().get());
                if (encryptFiles) {

                    fileParameters.setEncryptFiles(true);
                    fileParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);

                }

                try {

                    zipOutputStream.putNextEntry(fileParameters);

                } catch (final IOException e) {

                    setException(PbException.newInstance(e));

                }
            }

            @Override
            protected void processImpl() {

                if (extHalt) {

                    setResult(PbVoid.getInstance());

                    return;

                }

                final int bytesToRead = Math.min(intConfigBuffer.size() - intBytesWritten,
                        MAXIMUM_BLOCK_SIZE);

                try {

                    intConfigBuffer.read(intBytesWritten, zipOutputStream, bytesToRead);
                    intBytesWritten += bytesToRead;

                } catch (final IOException e) {

                    setException(PbException.newInstance(e));

                    return;

                }

                if (intConfigBuffer.size() == 0 || intConfigBuffer.size() != intBytesWritten) {

                    // DO NOTHING

                } else {

                    // Clears writeAnynodemonConfig; the history coroutines later read the monitor
                    // configuration from the bundle, not from this entry.
                    writeAnynodemonConfig = false;
                    extAnynodemonConfigWrittenSignal.setAsserted();

                    try {

                        zipOutputStream.closeEntry();

                    } catch (final IOException e) {

                        setException(PbException.newInstance(e));

                        return;

                    }

                    setResult(PbVoid.getInstance());

                }

                isTask.schedule(1, TimeUnit.MILLISECONDS);

            }

        }

        /**
         * Frontend variant of the copy loop, using CsConfigurationVariant.ANYNODEFE and the
         * anynode_frontend/ folder.
         */
        private final class ProcessAnynodefeConfigCoroutine extends Coroutine<PbVoid> {

            private PbBuffer intConfigBuffer;
            private int intBytesWritten;

            public ProcessAnynodefeConfigCoroutine(final CsConfiguration configuration) {
                super();

                intBytesWritten = 0;

                PbArguments.checkNotNull(configuration, "configuration");

                if (useLegacyFormat) {

                    intConfigBuffer = PbStoreEncode.encodeHeaderless(configuration.store(false,
                            true, true, CsObjectRecordNameSet.getEmptyInstance(),
                            CsConfigurationVariant.ANYNODEFE),
                            PbStoreEncoding.HEADERLESS_LEGACY_TEXT);

                } else {

                    intConfigBuffer = PbStoreEncode.encode(
                            configuration.store(false, true, true,
                                    CsObjectRecordNameSet.getEmptyInstance(),
                                    CsConfigurationVariant.ANYNODEFE),
                            CsConfigUtils.getStoreHeaderDefault());

                }

                if (configuration.getInfo().isPresent()) {

                    infoBuilder.setAnynodefeVersion(configuration.getInfo().get().getVersion());

                } else {

                    infoBuilder.setAnynodefeVersion("missing");

                }

                final ZipParameters fileParameters = new ZipParameters();
                fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                fileParameters.setFileNameInZip("anynode_frontend/"
                        + configurationBackup.getAnynodefeFilename().get());
                if (encryptFiles) {

                    fileParameters.setEncryptFiles(true);
                    fileParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);

                }

                try {

                    zipOutputStream.putNextEntry(fileParameters);

                } catch (final IOException e) {

                    setException(PbException.newInstance(e));

                }
            }

            @Override
            protected void processImpl() {

                if (extHalt) {

                    setResult(PbVoid.getInstance());

                    return;

                }

                final int bytesToRead = Math.min(intConfigBuffer.size() - intBytesWritten,
                        MAXIMUM_BLOCK_SIZE);

                try {

                    intConfigBuffer.read(intBytesWritten, zipOutputStream, bytesToRead);
                    intBytesWritten += bytesToRead;

                } catch (final IOException e) {

                    setException(PbException.newInstance(e));

                    return;

                }

                if (intConfigBuffer.size() == 0 || intConfigBuffer.size() != intBytesWritten) {

                    // DO NOTHING

                } else {

                    writeAnynodefeConfig = false;
                    extAnynodefeConfigWrittenSignal.setAsserted();

                    try {

                        zipOutputStream.closeEntry();

                    } catch (final IOException e) {

                        setException(PbException.newInstance(e));

                        return;

                    }

                    setResult(PbVoid.getInstance());

                }

                isTask.schedule(1, TimeUnit.MILLISECONDS);

            }

        }

        /**
         * Copies each file in the media sources directory into anynode/media/. The directory is
         * listed once; then, one file at a time, a stream read is opened, awaited and copied
         * buffer by buffer into a zip entry, which is closed when all data is read. Directories in
         * the listing are traced and skipped, and so are files whose read cannot be opened.
         */
        private class ProcessMediaCoroutine extends Coroutine<PbVoid> {

            /**
             * Pending directory listing; its end signal wakes the task.
             */
            private PbFutureResult<PbOptional<ResDirectory>, AnynodeBackendException> intListDirectoryResult;
            /**
             * Entries of the listed directory, looked up by name for each key the iterator
             * returns.
             */
            private ResDirectoryEntryMap intDirectoryMap;
            private Iterator<ResNameComponent> intDirectoryIterator;

            /**
             * Full resource name of the file being copied; its last component becomes the entry
             * name.
             */
            private ResName intResName;

            /**
             * Used as the entry comment when present; otherwise the comment is "Media File".
             */
            private PbOptional<String> intFilename = PbOptional.empty();
            /**
             * Whether the zip entry for the current file has been opened; the entry is opened on
             * the first buffer.
             */
            private boolean intCurrentFileAdded;

            /**
             * Pending open of the read client; it is non-null while a file is being copied.
             */
            private ReferenceCountedFutureResult<ResourceFileStreamReadClient, AnynodeBackendException> intOpenReadClientResult;
            private ResourceFileStreamReadClient intReadClient;

            /**
             * Each call resumes where the previous one stopped, using which fields are still null
             * to know its position in the sequence.
             */
            @Override
            protected void processImpl() {

                if (extHalt) {

                    setResult(PbVoid.getInstance());

                    return;

                }

                final String method = "processImpl";

                // Starts the listing only once; the task is signalled when the listing ends.
                if (intListDirectoryResult == null) {

                    intListDirectoryResult = fixBackend.anynodeBackend().resFileListDirectory(
                            ResNameUtils.getMediaSourcesDirectoryInstance());
                    intListDirectoryResult.addEndSignalable(isTask.asSignalable());

                }

                // Returning without a result keeps the coroutine alive; the end signal registered
                // above triggers the next pass.
                if (!intListDirectoryResult.isEnd()) {

                    return;

                }

                if (intDirectoryMap == null) {

                    PbOptional<ResDirectory> optDirectory = PbOptional.empty();

                    try {

                        optDirectory = intListDirectoryResult.get();

                    } catch (final AnynodeBackendException e) {

                        setException(PbException.newInstance("Error listing recordings", e));

                        return;

                    }

                    // An absent directory ends the section successfully with nothing written.
                    if (!optDirectory.isPresent()) {

                        isTrs.setNotable();
                        isTrs.append(getClass(), method, "No recordings found");
                        isTrs.delNotable();

                        setResult(PbVoid.getInstance());

                        return;

                    }

                    intDirectoryMap = optDirectory.get().getEntries();

                    // Files are taken in the order of the map's keys.
                    intDirectoryIterator = intDirectoryMap.keys().iterator();

                }

                if (intOpenReadClientResult == null) {

                    // When the iterator runs out, every file has been handled and the section
                    // finishes.
                    if (!intDirectoryIterator.hasNext()) {

                        setResult(PbVoid.getInstance());

                        return;

                    }

                    final ResNameComponent directoryComponent = intDirectoryIterator.next();
                    final PbOptional<ResDirectoryEntry> directoryEntry = intDirectoryMap
                            .get(directoryComponent);

                    // A key with no entry is skipped; scheduling the task makes the next pass take
                    // the next key.
                    if (!directoryEntry.isPresent()) {

                        isTask.schedule();

                        return;

                    }

                    // Subdirectories are not descended into here; they are only traced.
                    if (directoryEntry.get().isDirectory()) {

                        isTrs.appendFmt(getClass(), method, "Unexpected directory: %s",
                                directoryComponent.toString());

                        isTask.schedule();

                        return;

                    }

                    // The file name is built under ResRoot.STORAGE from the first component of the
                    // media directory name plus the listed component.
                    intResName = ResName.newInstance(ResRoot.STORAGE,
                            ResNameComponentList
                                    .of(ResNameUtils.getMediaSourcesDirectoryInstance()
                                            .getComponents().get(0), directoryComponent));

                    isTrs.append(getClass(), "processImpl", String.format(
                            "Processing media file: %s", intResName.encode()));

                    // Opens a stream read that asks for blocks of up to MAXIMUM_BLOCK_SIZE (65536)
                    // bytes.
                    intOpenReadClientResult = fixBackend.anynodeBackend().newFileStreamRead(
                            ResourceFileStreamReadIpcOptions.newInstance(intResName,
                                    PbIntPositive.valueOf(2),
                                    PbLongUnsigned.valueOf(MAXIMUM_BLOCK_SIZE)),
                            isTrs.parentAnchorFactory());

                    intOpenReadClientResult.addEndSignalable(isTask.asSignalable());

                    // Reset so that the first buffer of the new file opens a fresh entry.
                    intCurrentFileAdded = false;
                }

                if (!intOpenReadClientResult.isEnd()) {

                    return;

                }

                // The client is fetched once per file; its end and error signals wake the task as
                // data arrives or the read fails.
                if (intReadClient == null) {

                    try {

                        intReadClient = intOpenReadClientResult.get();
                        intReadClient.completeAnchor(isTrs.parentAnchorFactory());
                        intReadClient.addEndSignalable(isTask.asSignalable());
                        intReadClient.addErrorSignalable(isTask.asSignalable());

                    } catch (final AnynodeBackendException e) {

                        // On an open failure the pending result is released and the file is
                        // skipped; the scheduled pass moves on to the next name.
                        intOpenReadClientResult = References
                                .unsetNullable(intOpenReadClientResult);

                        // TODO error message
                        isTask.schedule();

                        return;

                    }

                }

                // The alertable is added again on every step, so the task is woken whenever the
                // client has more buffers.
                intReadClient.addBuffersAvailableAlertable(isTask.asAlertable());

                // An empty result means no buffer is ready yet; the step then ends and waits for
                // the alertable.
                final PbOptional<PbBuffer> optFileBuffer = intReadClient.read();

                if (optFileBuffer.isPresent()) {

                    // Because the entry is opened only when the first buffer arrives, infoBuilder
                    // lists only files that received an entry.
                    if (!intCurrentFileAdded) {

                        try {

                            final ZipParameters fileParameters = new ZipParameters();
                            fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                            // Only the last name component is used; for example, a resource ending
                            // in greeting.wav becomes anynode/media/greeting.wav.
                            fileParameters
                                    .setFileNameInZip("anynode/media/"
                                            + intResName.getComponents()
                                                    .get(intResName.getComponents().size() - 1)
                                                    .toString());
                            fileParameters.setFileComment(intFilename.orElse("Media File"));

                            // Records the full resource name, not the zip path, for info.txt.
                            infoBuilder.addMediaFile(intResName);

                            if (encryptFiles) {

                                fileParameters.setEncryptFiles(true);
                                fileParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);

                            }

                            zipOutputStream.putNextEntry(fileParameters);

                        } catch (final IOException e) {

                            setException(PbException.newInstance(e));

                            return;

                        }

                        intCurrentFileAdded = true;

                    }

                    try {

                        // Copies the whole buffer into the open entry in one call.
                        optFileBuffer.get().read(0, zipOutputStream, optFileBuffer.get().size());

                    } catch (final IOException e) {

                        setException(PbException.newInstance(e));

                        return;

                    }

                }

                // After the last buffer, the file's references are released and the entry is
                // closed. This leaves intOpenReadClientResult null, so the next step starts the
                // next file.
                if (intReadClient.isAllDataRead()) {

                    intOpenReadClientResult = References
                            .unsetNullable(intOpenReadClientResult);
                    intReadClient = References
                            .unsetNullable(intReadClient);

                    try {

                        zipOutputStream.closeEntry();

                    } catch (final IOException e) {

                        setException(PbException.newInstance(e));

                        return;

                    }

                    return;

                }

            }

            /**
             * Releases any file read still pending when the coroutine is released, for example
             * after a halt or an error in the middle of a file.
             */
            @Override
            protected boolean releaseImpl() {
                References.cleanupNullable(intOpenReadClientResult);
                References.cleanupNullable(intReadClient);

                return true;
            }

        }

        /**
         * Same per-file flow as the media coroutine, applied to the recording directory, with
         * entries under recordings/ and the comment "Recording". Unlike media, a failed open ends
         * the section with an exception.
         */
        private class ProcessRecordingsCoroutine extends Coroutine<PbVoid> {

            private ResName intResName;
            private boolean intCurrentFileAdded;

            private PbFutureResult<PbOptional<ResDirectory>, AnynodeBackendException> intListDirectoryResult;
            private ResDirectoryEntryMap intDirectoryMap;
            private Iterator<ResNameComponent> intDirectoryIterator;

            private ReferenceCountedFutureResult<ResourceFileStreamReadClient, AnynodeBackendException> intOpenReadClientResult;
            private ResourceFileStreamReadClient intReadClient;

            @Override
            protected void processImpl() {
                if (extHalt) {
                    setResult(PbVoid.getInstance());

                    return;

                }

                final String method = "processImpl";

                if (extHalt) {

                    setResult(PbVoid.getInstance());

                    return;

                }

                // The directory to list comes from ResNameUtils.getRecordingDirectoryInstance().
                if (intListDirectoryResult == null) {
                    intListDirectoryResult = fixBackend.anynodeBackend().resFileListDirectory(
                            ResNameUtils.getRecordingDirectoryInstance());
                    intListDirectoryResult.addEndSignalable(isTask.asSignalable());

                }

                if (!intListDirectoryResult.isEnd()) {

                    return;

                }

                if (intDirectoryMap == null) {

                    PbOptional<ResDirectory> optDirectory = PbOptional.empty();

                    try {

                        optDirectory = intListDirectoryResult.get();

                    } catch (final AnynodeBackendException e) {

                        // A failed listing ends the whole section with an exception, which runImpl
                        // turns into an export error.
                        setException(PbException.newInstance("Error listing recordings", e));

                        return;

                    }

                    if (!optDirectory.isPresent()) {

                        isTrs.setNotable();
                        isTrs.append(getClass(), method, "No recordings found");
                        isTrs.delNotable();

                        setResult(PbVoid.getInstance());

                        return;

                    }

                    intDirectoryMap = optDirectory.get().getEntries();

                    intDirectoryIterator = intDirectoryMap.keys().iterator();
                }

                if (intOpenReadClientResult == null) {

                    if (!intDirectoryIterator.hasNext()) {

                        setResult(PbVoid.getInstance());

                        return;

                    }

                    final ResNameComponent directoryComponent = intDirectoryIterator.next();
                    final PbOptional<ResDirectoryEntry> directoryEntry = intDirectoryMap
                            .get(directoryComponent);

                    if (!directoryEntry.isPresent()) {

                        isTask.schedule();

                        return;

                    }

                    if (directoryEntry.get().isDirectory()) {

                        isTrs.appendFmt(getClass(), method, "Unexpected directory: %s",
                                directoryComponent.toString());

                        isTask.schedule();

                        return;

                    }

                    intResName = ResName.newInstance(ResRoot.STORAGE,
                            ResNameComponentList.of(ResNameUtils.getRecordingDirectoryInstance()
                                    .getComponents().get(0), directoryComponent));

                    isTrs.append(getClass(), "processImpl", String.format(
                            "Processing recording file: %s", intResName.encode()));

                    intOpenReadClientResult = fixBackend.anynodeBackend().newFileStreamRead(
                            ResourceFileStreamReadIpcOptions.newInstance(intResName,
                                    PbIntPositive.valueOf(2),
                                    PbLongUnsigned.valueOf(MAXIMUM_BLOCK_SIZE)),
                            isTrs.parentAnchorFactory());

                    intOpenReadClientResult.addEndSignalable(isTask.asSignalable());

                    intCurrentFileAdded = false;
                }

                if (!intOpenReadClientResult.isEnd()) {

                    return;

                }

                if (intReadClient == null) {

                    try {

                        intReadClient = intOpenReadClientResult.get();
                        intReadClient.completeAnchor(isTrs.parentAnchorFactory());
                        intReadClient.addEndSignalable(isTask.asSignalable());
                        intReadClient.addErrorSignalable(isTask.asSignalable());

                    } catch (final AnynodeBackendException e) {

                        // A recording that cannot be opened fails the export at this point.
                        setException(PbException.newInstance(e));

                        return;

                    }

                }

                intReadClient.addBuffersAvailableAlertable(isTask.asAlertable());

                final PbOptional<PbBuffer> optFileBuffer = intReadClient.read();

                if (optFileBuffer.isPresent()) {

                    if (!intCurrentFileAdded) {

                        try {

                            final ZipParameters fileParameters = new ZipParameters();
                            fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                            // The entry name is recordings/ followed by the file's last name
                            // component.
                            fileParameters
                                    .setFileNameInZip("recordings/"
                                            + intResName.getComponents()
                                                    .get(intResName.getComponents().size() - 1)
                                                    .toString());
                            fileParameters
                                    .setFileComment("Recording");

                            // Each recording's resource name is listed in info.txt once its entry
                            // has been opened.
                            infoBuilder.addRecording(intResName);

                            if (encryptFiles) {

                                fileParameters.setEncryptFiles(true);
                                fileParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);

                            }
                            zipOutputStream.putNextEntry(fileParameters);

                        } catch (final IOException e) {

                            setException(PbException.newInstance(e));

                            return;

                        }

                        intCurrentFileAdded = true;

                    }

                    try {

                        optFileBuffer.get().read(0, zipOutputStream, optFileBuffer.get().size());

                    } catch (final IOException e) {

                        setException(PbException.newInstance(e));

                        return;

                    }

                }

                if (intReadClient.isAllDataRead()) {

                    intOpenReadClientResult = References
                            .unsetNullable(intOpenReadClientResult);
                    intReadClient = References
                            .unsetNullable(intReadClient);

                    try {

                        zipOutputStream.closeEntry();

                    } catch (final IOException e) {

                        setException(PbException.newInstance(e));

                        return;

                    }

                    return;

                }

            }

            @Override
            protected boolean releaseImpl() {
                References.cleanupNullable(intOpenReadClientResult);
                References.cleanupNullable(intReadClient);

                return true;
            }

        }

        /**
         * Copies the files under each HTTP server's root resource directory, including its
         * subdirectories, into the zip. Directories are handled breadth-first through
         * directoryQueue: each one is listed, its files are copied one by one, and its
         * subdirectories are appended to the queue. The per-directory fields are reset between
         * directories.
         */
        private class ProcessHttpServerResourcesCoroutine extends Coroutine<PbVoid> {

            /**
             * Table of configured HTTP servers; it is read only once, when directoryQueue is
             * built.
             */
            private HttpServerTable httpServers;
            /**
             * Directories still to be listed; it starts with the servers' roots and grows as
             * subdirectories are found.
             */
            private Queue<ResName> directoryQueue;

            /**
             * Directory currently being listed; used to build the names of its children.
             */
            private ResName intCurrentDirectory;
            private ResName intResName;
            private boolean intCurrentFileAdded;

            private PbFutureResult<PbOptional<ResDirectory>, AnynodeBackendException> intListDirectoryResult;
            private ResDirectoryEntryMap intDirectoryMap;
            private Iterator<ResNameComponent> intDirectoryIterator;

            private ReferenceCountedFutureResult<ResourceFileStreamReadClient, AnynodeBackendException> intOpenReadClientResult;
            private ResourceFileStreamReadClient intReadClient;

            /**
             * The table is only stored here; the queue is filled on the first step.
             */
            public ProcessHttpServerResourcesCoroutine(final HttpServerTable httpServers) {
                this.httpServers = httpServers;
            }

            @Override
            protected void processImpl() {

                if (extHalt) {

                    setResult(PbVoid.getInstance());

                    return;

                }

                final String method = "processImpl";

                // Servers without a root resource are skipped. Example: three servers, one of them
                // without a root resource, give a queue of two directories.
                if (directoryQueue == null) {

                    directoryQueue = new LinkedList<>();

                    for (final HttpServer httpServer : httpServers) {

                        final HttpServerOptions httpServerOptions = httpServer.getConfig();

                        if (!httpServerOptions.getRootResource().isPresent()) {
                            continue;
                            // TODO error/log
                        }

                        final ResName directory = httpServerOptions.getRootResource().get();

                        directoryQueue.add(directory);
                    }

                }

                if (intListDirectoryResult == null) {

                    // An empty queue means every directory, including the discovered
                    // subdirectories, has been handled.
                    if (directoryQueue.isEmpty()) {

                        setResult(PbVoid.getInstance());

                        return;

                    }

                    // poll() removes the head, so each queued directory is listed exactly once.
                    intCurrentDirectory = directoryQueue.poll();

                    intListDirectoryResult = fixBackend.anynodeBackend().resFileListDirectory(
                            intCurrentDirectory);
                    intListDirectoryResult.addEndSignalable(isTask.asSignalable());

                }

                if (!intListDirectoryResult.isEnd()) {

                    return;

                }

                if (intDirectoryMap == null) {

                    PbOptional<ResDirectory> optDirectory = PbOptional.empty();

                    try {

                        optDirectory = intListDirectoryResult.get();

                    } catch (final AnynodeBackendException e) {

                        setException(PbException.newInstance(
                                "Error listing http server resource files", e));

                        return;

                    }

                    // A missing directory is only traced; the per-directory state is reset and the
                    // next directory follows.
                    if (!optDirectory.isPresent()) {

                        isTrs.setNotable();
                        isTrs.appendFmt(getClass(), method,
                                "No http server resource files found in %s",
                                intCurrentDirectory.encode());
                        isTrs.delNotable();

                        intCurrentDirectory = null;
                        intListDirectoryResult = null;
                        intDirectoryMap = null;
                        intDirectoryIterator = null;

                        isTask.schedule();

                        return;

                    }

                    intDirectoryMap = optDirectory.get().getEntries();

                    intDirectoryIterator = intDirectoryMap.keys().iterator();

                }

                if (intOpenReadClientResult == null) {

                    // This directory is finished; clearing the listing fields makes the next step
                    // poll the queue again.
                    if (!intDirectoryIterator.hasNext()) {

                        intCurrentFileAdded = false;
                        intCurrentDirectory = null;
                        intListDirectoryResult = null;
                        intDirectoryMap = null;
                        intDirectoryIterator = null;

                        isTask.schedule();

                        return;

                    }

                    final ResNameComponent directoryComponent = intDirectoryIterator.next();
                    final PbOptional<ResDirectoryEntry> directoryEntry = intDirectoryMap
                            .get(directoryComponent);

                    if (!directoryEntry.isPresent()) {

                        isTask.schedule();

                        return;

                    }

                    // Subdirectories are queued under their full name, so each deeper level is
                    // reached in a later round of the queue.
                    if (directoryEntry.get().isDirectory()) {

                        directoryQueue.add(ResNameUtils.appendComponent(intCurrentDirectory,
                                directoryComponent));

                        isTask.schedule();

                        return;

                    }

                    intResName = ResNameUtils.appendComponent(intCurrentDirectory,
                            directoryComponent);

                    isTrs.append(getClass(), "processImpl", String.format(
                            "Processing HTTP-Server resource file: %s", intResName.encode()));

                    intOpenReadClientResult = fixBackend.anynodeBackend().newFileStreamRead(
                            ResourceFileStreamReadIpcOptions.newInstance(intResName,
                                    PbIntPositive.valueOf(2),
                                    PbLongUnsigned.valueOf(MAXIMUM_BLOCK_SIZE)),
                            isTrs.parentAnchorFactory());

                    intOpenReadClientResult.addEndSignalable(isTask.asSignalable());

                    intCurrentFileAdded = false;

                }

                if (!intOpenReadClientResult.isEnd()) {

                    return;

                }

                if (intReadClient == null) {

                    try {

                        intReadClient = intOpenReadClientResult.get();
                        intReadClient.completeAnchor(isTrs.parentAnchorFactory());
                        intReadClient.addEndSignalable(isTask.asSignalable());
                        intReadClient.addErrorSignalable(isTask.asSignalable());

                    } catch (final AnynodeBackendException e) {

                        setException(PbException.newInstance(e));

                        return;

                    }

                }

                intReadClient.addBuffersAvailableAlertable(isTask.asAlertable());

                final PbOptional<PbBuffer> optFileBuffer = intReadClient.read();

                if (optFileBuffer.isPresent()) {

                    if (!intCurrentFileAdded) {

                        try {

                            final ZipParameters fileParameters = new ZipParameters();
                            fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                            // The entry name is "anynode" followed by componentsToString of the
                            // full resource name, so the directory structure is kept in the zip.
                            fileParameters
                                    .setFileNameInZip("anynode"
                                            + ResNameUtils.componentsToString(intResName
                                                    .getComponents()));
                            fileParameters.setFileComment("HTTP server resource");

                            infoBuilder.addHttpServerResource(intResName);

                            if (encryptFiles) {

                                fileParameters.setEncryptFiles(true);
                                fileParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);

                            }

                            zipOutputStream.putNextEntry(fileParameters);

                        } catch (final IOException e) {

                            setException(PbException.newInstance(e));

                            return;

                        }

                        intCurrentFileAdded = true;

                    }

                    try {

                        optFileBuffer.get().read(0, zipOutputStream, optFileBuffer.get().size());

                    } catch (final IOException e) {

                        setException(PbException.newInstance(e));

                        return;

                    }

                }

                if (intReadClient.isAllDataRead()) {

                    intOpenReadClientResult = References
                            .unsetNullable(intOpenReadClientResult);
                    intReadClient = References
                            .unsetNullable(intReadClient);

                    try {

                        zipOutputStream.closeEntry();

                    } catch (final IOException e) {

                        setException(PbException.newInstance(e));

                        return;

                    }

                    return;

                }
            }

            @Override
            protected boolean releaseImpl() {
                References.cleanupNullable(intOpenReadClientResult);
                References.cleanupNullable(intReadClient);

                return true;
            }

        }

        /**
         * Copies the monitor's call history database into anynodemon/anynodeCallHistory.db. It
         * first checks in the bundle's monitor configuration that the call history uses SQLite,
         * and otherwise finishes with nothing written. It then asks the monitor backend to suspend
         * call history, renews that suspension by timer, and meanwhile streams the database file.
         */
        private class ProcessCallHistoryCoroutine extends Coroutine<PbVoid> {

            /**
             * Pending suspend request; set back to null after each answer, so the next renewal
             * issues a new request.
             */
            private PbFutureResult<AnmMonitorSuspendCallHistoryResponseData, ? extends MonitorBackendException> intSuspendCallHistoryResult;
            /**
             * Identifier returned by the backend; empty for the first request, then passed back on
             * each renewal.
             */
            private PbOptional<String> intSuspendCallHistoryIdentifier = PbOptional.empty();
            /**
             * Set to fire one second before the suspension expires; while it is scheduled, the
             * suspension is treated as still active.
             */
            private Timer intCallHistorySuspendedTimer = isTask.newTimer();

            private ReferenceCountedFutureResult<ResourceFileStreamReadClient, MonitorBackendException> intOpenReadClientResult;
            private ResourceFileStreamReadClient intReadClient;

            /**
             * Set once the SQLite check passes, so the configuration is parsed only once.
             */
            private boolean intCheckedIfInternalDatabase;
            /**
             * Set when the entry is opened; it goes into infoBuilder only after the entry is
             * complete.
             */
            private String intCallHistoryPathInZip = "";

            @Override
            protected void processImpl() {
                if (extHalt) {

                    setResult(PbVoid.getInstance());

                    return;

                }

                // Without a monitor configuration in the bundle the database cannot be located, so
                // the section fails.
                if (!intCheckedIfInternalDatabase) {

                    if (!configurationBackup.getAnynodemonConfiguration().isPresent()) {
                        setException(PbException.newInstance("Unable to locate call history database."));

                        return;
                    }

                    try {

                        // Parsing can throw PbConversionException, and a missing setting surfaces
                        // as NoSuchElementException; both become section errors.
                        final AnynodemonPartitioning partitioning = AnynodemonPartitioning.fromCsConfiguration(configurationBackup.getAnynodemonConfiguration()
                                .get());

                        final DatabaseConnectionConfig callHistoryDbOptions = partitioning.getMonitorConfig()
                                .getCallHistoryDatabaseConfig();

                        // Databases other than DB_TYPE_SQLITE are not copied. The section still
                        // completes, and no call history path is added to info.txt.
                        if (callHistoryDbOptions.getDatabaseType() != AnmMonitorModuleDatabaseType.DB_TYPE_SQLITE) {

                            setResult(PbVoid.getInstance());

                            return;

                        }

                        intCheckedIfInternalDatabase = true;
                    } catch (final PbConversionException e) {
                        // TODO error message
                        setException(PbException.newInstance(e));

                        return;
                    } catch (final NoSuchElementException e) {
                        // TODO error message
                        setException(PbException.newInstance("Unable to locate call history database."));

                        return;
                    }

                }

                // A scheduled timer means the current suspension is still valid; otherwise a new
                // or renewed suspension is requested before reading continues.
                if (!intCallHistorySuspendedTimer.isScheduled()) {

                    if (intSuspendCallHistoryResult == null) {

                        // Passes the previous identifier, which is empty on the first call.
                        intSuspendCallHistoryResult = fixBackend.anynodemonBackend()
                                .suspendCallHistory(intSuspendCallHistoryIdentifier);

                        intSuspendCallHistoryResult.addEndSignalable(isTask.asSignalable());

                    }

                    if (!intSuspendCallHistoryResult.isEnd()) {

                        return;

                    }

                    try {

                        final AnmMonitorSuspendCallHistoryResponseData suspendCallHistoryResponse = intSuspendCallHistoryResult
                                .get();

                        intSuspendCallHistoryIdentifier = suspendCallHistoryResponse.getIdentifier();

                        // Renews one second early: an expiresSeconds of 30 gives a delay of 29 s,
                        // and a missing value gives 0 - 1 = -1, which is clamped to 0.
                        int suspendCallHistoryDelay = suspendCallHistoryResponse.getExpiresSeconds()
                                .orElse(PbIntUnsigned.valueOf(0)).intValue() - 1;

                        suspendCallHistoryDelay = suspendCallHistoryDelay > 0 ? suspendCallHistoryDelay
                                : 0;

                        intCallHistorySuspendedTimer.schedule(suspendCallHistoryDelay,
                                TimeUnit.SECONDS);

                    } catch (final MonitorBackendException e) {
                        // TODO log error
                        setException(PbException.newInstance(e));

                        return;

                    }

                    // Cleared so that, once the timer has run out, the next check issues a fresh
                    // suspend request.
                    intSuspendCallHistoryResult = null;

                    // If the timer is not scheduled at this point, the step stops here and reading
                    // waits for a later wake-up.
                    if (!intCallHistorySuspendedTimer.isScheduled()) {

                        return;

                    }
                }

                if (intOpenReadClientResult == null) {

                    // The database is read through the monitor backend as a resource file stream.
                    intOpenReadClientResult = fixBackend.anynodemonBackend().newFileStreamRead(
                            ResourceFileStreamReadIpcOptions.newInstance(ResNameUtils
                                    .getCallHistoryInstance()), isTrs.parentAnchorFactory());

                    intOpenReadClientResult.addEndSignalable(isTask.asSignalable());

                }

                if (!intOpenReadClientResult.isEnd()) {

                    return;

                }

                // On the first step with the opened client, registers the wake-up signals and
                // opens the single zip entry for the database.
                if (intReadClient == null) {

                    try {

                        intReadClient = intOpenReadClientResult.get();

                    } catch (final MonitorBackendException e) {

                        setException(PbException.newInstance(e));

                        return;

                    }

                    intReadClient.addEndSignalable(isTask.asSignalable());
                    intReadClient.addErrorSignalable(isTask.asSignalable());

                    intCallHistoryPathInZip = "anynodemon/anynodeCallHistory.db";
                    final ZipParameters fileParameters = new ZipParameters();
                    fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                    fileParameters.setFileNameInZip(intCallHistoryPathInZip);
                    fileParameters.setFileComment("Call history database");

                    if (encryptFiles) {

                        fileParameters.setEncryptFiles(true);
                        fileParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                    }

                    try {
                        zipOutputStream.putNextEntry(fileParameters);
                    } catch (final IOException e) {
                        setException(PbException.newInstance(e));

                        return;

                    }
                }

                // A read error fails the section immediately; no second read is attempted.
                if (intReadClient.isError()) {
                    // TODO maybe implement restart read
                    setException(PbException.newInstance("Error reading call history."));

                    return;
                }

                // Added again on every step so that the task wakes when the client has more
                // buffers.
                intReadClient.addBuffersAvailableAlertable(isTask.asAlertable());

                final PbOptional<PbBuffer> buffer = intReadClient.read();
                if (buffer.isPresent()) {
                    try {
                        // Unlike the file coroutines, the buffer is turned into a byte array and
                        // passed to write().
                        zipOutputStream.write(buffer.get().toByteArray());
                    } catch (final IOException e) {
                        setException(PbException.newInstance(e));

                        return;
                    }
                }

                // The path goes into infoBuilder only after the entry is closed, so info.txt lists
                // the database only once it has been fully copied.
                if (intReadClient.isAllDataRead()) {

                    try {
                        zipOutputStream.closeEntry();
                    } catch (final IOException e) {
                        setException(PbException.newInstance(e));

                        return;
                    }

                    infoBuilder.setCallHistoryPath(intCallHistoryPathInZip);

                    setResult(PbVoid.getInstance());

                    return;
                }

            }

            /**
             * Releasing the coroutine ends the suspension through resumeCallHistory, then cleans
             * up the renewal timer and any stream read that is still held.
             */
            @Override
            protected boolean releaseImpl() {

                fixBackend.anynodemonBackend().resumeCallHistory();

                References.cleanup(intCallHistorySuspendedTimer);
                References.cleanupNullable(intOpenReadClientResult);
                References.cleanupNullable(intReadClient);

                return true;

            }

        }

        /**
         * Same check, suspend, renew and copy sequence as the call history coroutine, applied to
         * the event log database and stored as anynodemon/anynodeEvents.db.
         */
        private class ProcessEventLogCoroutine extends Coroutine<PbVoid> {

            private PbFutureResult<AnmMonitorSuspendEventLogResponseData, ? extends MonitorBackendException> intSuspendEventLogResult;
            private PbOptional<String> intSuspendEventLogIdentifier = PbOptional.empty();
            private Timer intEventLogSuspendedTimer = isTask.newTimer();

            private ReferenceCountedFutureResult<ResourceFileStreamReadClient, MonitorBackendException> intOpenReadClientResult;
            private ResourceFileStreamReadClient intReadClient;

            private boolean intCheckedIfInternalDatabase;
            private String intEventLogPathInZip = "";

            @Override
            protected void processImpl() {
                if (extHalt) {

                    setResult(PbVoid.getInstance());

                    return;

                }

                if (!intCheckedIfInternalDatabase) {

                    if (!configurationBackup.getAnynodemonConfiguration().isPresent()) {
                        setException(PbException.newInstance("Unable to locate event log database."));

                        return;
                    }

                    try {

                        final AnynodemonPartitioning partitioning = AnynodemonPartitioning.fromCsConfiguration(configurationBackup.getAnynodemonConfiguration()
                                .get());

                        // Uses the event log database settings from the monitor configuration's
                        // partitioning.
                        final DatabaseConnectionConfig eventLogDbOptions = partitioning
                                .getMonitorConfig().getEventLogDatabaseConfig();

                        if (eventLogDbOptions.getDatabaseType() != AnmMonitorModuleDatabaseType.DB_TYPE_SQLITE) {

                            setResult(PbVoid.getInstance());

                            return;

                        }

                        intCheckedIfInternalDatabase = true;
                    } catch (final PbConversionException e) {
                        // TODO error message
                        setException(PbException.newInstance(e));

                        return;
                    } catch (final NoSuchElementException e) {
                        // TODO error message
                        setException(PbException.newInstance("Unable to locate event log database."));

                        return;
                    }
                }

                if (!intEventLogSuspendedTimer.isScheduled()) {

                    if (intSuspendEventLogResult == null) {

                        intSuspendEventLogResult = fixBackend.anynodemonBackend().suspendEventLog(
                                intSuspendEventLogIdentifier);

                        intSuspendEventLogResult.addEndSignalable(isTask.asSignalable());

                    }

                    if (!intSuspendEventLogResult.isEnd()) {

                        return;

                    }

                    try {

                        final AnmMonitorSuspendEventLogResponseData suspendEventLogResponse = intSuspendEventLogResult
                                .get();

                        intSuspendEventLogIdentifier = suspendEventLogResponse.getIdentifier();

                        int suspendDelay = suspendEventLogResponse.getExpiresSeconds().orElse(
                                PbIntUnsigned.valueOf(0)).intValue() - 1;

                        suspendDelay = suspendDelay > 0 ? suspendDelay : 0;

                        // Example: an expiresSeconds of 1 gives 1 - 1 = 0, so the timer is
                        // scheduled with no delay.
                        intEventLogSuspendedTimer.schedule(suspendDelay, TimeUnit.SECONDS);

                    } catch (final MonitorBackendException e) {
                        // TODO log error
                        setException(PbException.newInstance(e));

                        return;

                    }

                    intSuspendEventLogResult = null;

                    if (!intEventLogSuspendedTimer.isScheduled()) {

                        return;

                    }
                }

                if (intOpenReadClientResult == null) {

                    intOpenReadClientResult = fixBackend.anynodemonBackend().newFileStreamRead(
                            ResourceFileStreamReadIpcOptions.newInstance(ResNameUtils
                                    .getEventLogInstance()), isTrs.parentAnchorFactory());

                    intOpenReadClientResult.addEndSignalable(isTask.asSignalable());

                }

                if (!intOpenReadClientResult.isEnd()) {

                    return;

                }

                if (intReadClient == null) {

                    try {

                        intReadClient = intOpenReadClientResult.get();

                    } catch (final MonitorBackendException e) {

                        setException(PbException.newInstance(e));

                        return;

                    }

                    intReadClient.addEndSignalable(isTask.asSignalable());
                    intReadClient.addErrorSignalable(isTask.asSignalable());

                    intEventLogPathInZip = "anynodemon/anynodeEvents.db";
                    final ZipParameters fileParameters = new ZipParameters();
                    fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                    fileParameters.setFileNameInZip(intEventLogPathInZip);
                    fileParameters.setFileComment("Event log database");

                    if (encryptFiles) {

                        fileParameters.setEncryptFiles(true);
                        fileParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                    }

                    try {
                        zipOutputStream.putNextEntry(fileParameters);
                    } catch (final IOException e) {
                        setException(PbException.newInstance(e));

                        return;

                    }

                }

                if (intReadClient.isError()) {
                    // TODO maybe implement restart read
                    setException(PbException.newInstance("Error reading event log."));

                    return;
                }

                intReadClient.addBuffersAvailableAlertable(isTask.asAlertable());

                final PbOptional<PbBuffer> buffer = intReadClient.read();

                if (buffer.isPresent()) {
                    try {
                        zipOutputStream.write(buffer.get().toByteArray());
                    } catch (final IOException e) {
                        setException(PbException.newInstance(e));

                        return;
                    }
                }

                if (intReadClient.isAllDataRead()) {

                    try {
                        zipOutputStream.closeEntry();
                    } catch (final IOException e) {
                        setException(PbException.newInstance(e));

                        return;
                    }

                    // The event log path goes into info.txt only after its entry is complete.
                    infoBuilder.setEventLogPath(intEventLogPathInZip);

                    setResult(PbVoid.getInstance());

                    return;
                }
            }

            /**
             * Resumes the event log and drops the timer and stream references when the coroutine
             * is released.
             */
            @Override
            protected boolean releaseImpl() {

                fixBackend.anynodemonBackend().resumeEventLog();

                References.cleanup(intEventLogSuspendedTimer);
                References.cleanupNullable(intOpenReadClientResult);
                References.cleanupNullable(intReadClient);

                return true;
            }

        }

        /**
         * Same check, suspend, renew and copy sequence for the message history database, stored as
         * anynodemon/anynodeMessages.db.
         */
        private class ProcessMessageHistoryCoroutine extends Coroutine<PbVoid> {

            private PbFutureResult<AnmMonitorSuspendMessageHistoryResponseData, ? extends MonitorBackendException> intSuspendMessageHistoryResult;
            private PbOptional<String> intSuspendMessageHistoryIdentifier = PbOptional.empty();
            private Timer intMessageHistorySuspendedTimer = isTask.newTimer();

            private ReferenceCountedFutureResult<ResourceFileStreamReadClient, MonitorBackendException> intOpenReadClientResult;
            private ResourceFileStreamReadClient intReadClient;

            private boolean intCheckedIfInternalDatabase;
            private String intMessageHistoryPathInZip = "";

            @Override
            protected void processImpl() {
                if (extHalt) {

                    setResult(PbVoid.getInstance());

                    return;

                }

                if (!intCheckedIfInternalDatabase) {

                    if (!configurationBackup.getAnynodemonConfiguration().isPresent()) {
                        setException(PbException.newInstance("Unable to locate message history database."));

                        return;
                    }

                    try {

                        final AnynodemonPartitioning partitioning = AnynodemonPartitioning.fromCsConfiguration(configurationBackup.getAnynodemonConfiguration()
                                .get());

                        // Message history settings come from getMessageHistoryDataBaseOptions on
                        // the monitor configuration.
                        final DatabaseConnectionConfig messageHistoryDbOptions = partitioning
                                .getMonitorConfig().getMessageHistoryDataBaseOptions();

                        if (messageHistoryDbOptions.getDatabaseType() != AnmMonitorModuleDatabaseType.DB_TYPE_SQLITE) {

                            setResult(PbVoid.getInstance());

                            return;

                        }

                        intCheckedIfInternalDatabase = true;
                    } catch (final PbConversionException e) {
                        // TODO error message
                        setException(PbException.newInstance(e));

                        return;
                    } catch (final NoSuchElementException e) {
                        // TODO error message
                        setException(PbException.newInstance("Unable to locate message history database."));

                        return;
                    }
                }

                if (!intMessageHistorySuspendedTimer.isScheduled()) {

                    if (intSuspendMessageHistoryResult == null) {

                        intSuspendMessageHistoryResult = fixBackend.anynodemonBackend()
                                .suspendMessageHistory(intSuspendMessageHistoryIdentifier);

                        intSuspendMessageHistoryResult.addEndSignalable(isTask.asSignalable());

                    }

                    if (!intSuspendMessageHistoryResult.isEnd()) {

                        return;

                    }

                    try {

                        final AnmMonitorSuspendMessageHistoryResponseData suspendMessageHistoryResponse = intSuspendMessageHistoryResult
                                .get();

                        intSuspendMessageHistoryIdentifier = suspendMessageHistoryResponse
                                .getIdentifier();

                        int suspendDelay = suspendMessageHistoryResponse.getExpiresSeconds().orElse(
                                PbIntUnsigned.valueOf(0)).intValue() - 1;

                        suspendDelay = suspendDelay > 0 ? suspendDelay : 0;

                        intMessageHistorySuspendedTimer.schedule(suspendDelay, TimeUnit.SECONDS);

                    } catch (final MonitorBackendException e) {
                        // TODO log error
                        setException(PbException.newInstance(e));

                        return;

                    }

                    intSuspendMessageHistoryResult = null;

                    if (!intMessageHistorySuspendedTimer.isScheduled()) {

                        return;

                    }
                }

                if (intOpenReadClientResult == null) {

                    intOpenReadClientResult = fixBackend.anynodemonBackend().newFileStreamRead(
                            ResourceFileStreamReadIpcOptions.newInstance(ResNameUtils
                                    .getMessageHistoryInstance()), isTrs.parentAnchorFactory());

                    intOpenReadClientResult.addEndSignalable(isTask.asSignalable());

                }

                if (!intOpenReadClientResult.isEnd()) {

                    return;

                }

                if (intReadClient == null) {

                    try {

                        intReadClient = intOpenReadClientResult.get();

                    } catch (final MonitorBackendException e) {

                        setException(PbException.newInstance(e));

                        return;

                    }

                    intReadClient.addEndSignalable(isTask.asSignalable());
                    intReadClient.addErrorSignalable(isTask.asSignalable());

                    // Fixed zip path, which is also the path reported to info.txt once the copy
                    // completes.
                    intMessageHistoryPathInZip = "anynodemon/anynodeMessages.db";
                    final ZipParameters fileParameters = new ZipParameters();
                    fileParameters.setLastModifiedFileTime(DateTime.newInstanceNow().getTimestamp());
                    fileParameters.setFileNameInZip(intMessageHistoryPathInZip);
                    fileParameters.setFileComment("Message history database");

                    if (encryptFiles) {

                        fileParameters.setEncryptFiles(true);
                        fileParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
                    }

                    try {
                        zipOutputStream.putNextEntry(fileParameters);
                    } catch (final IOException e) {
                        setException(PbException.newInstance(e));

                        return;

                    }

                }

                if (intReadClient.isError()) {
                    // TODO maybe implement restart read
                    setException(PbException.newInstance("Error reading message history."));

                    return;
                }

                final PbOptional<PbBuffer> buffer = intReadClient.read();

                intReadClient.addBuffersAvailableAlertable(isTask.asAlertable());

                if (buffer.isPresent()) {
                    try {
                        zipOutputStream.write(buffer.get().toByteArray());
                    } catch (final IOException e) {
                        setException(PbException.newInstance(e));

                        return;
                    }
                }

                if (intReadClient.isAllDataRead()) {

                    try {
                        zipOutputStream.closeEntry();
                    } catch (final IOException e) {
                        setException(PbException.newInstance(e));

                        return;
                    }

                    // Recorded only after a successful closeEntry.
                    infoBuilder.setMessageHistoryPath(intMessageHistoryPathInZip);

                    setResult(PbVoid.getInstance());

                    return;
                }
            }

            /**
             * Resumes message history and releases the timer and stream references held by this
             * coroutine.
             */
            @Override
            protected boolean releaseImpl() {

                fixBackend.anynodemonBackend().resumeMessageHistory();

                References.cleanup(intMessageHistorySuspendedTimer);
                References.cleanupNullable(intOpenReadClientResult);
                References.cleanupNullable(intReadClient);

                return true;
            }

        }

        /**
         * Adapter that lets zip4j write into outputBuffer. close() and flush() keep the
         * OutputStream defaults, which do nothing, so closing the zip stream leaves outputBuffer
         * untouched.
         */
        private final class OutputBufferStream extends OutputStream {

            /**
             * Hands the whole array to append.
             */
            @Override
            public void write(final byte[] b) throws IOException {

                outputBuffer.append(b);
            }

            /**
             * Appends len bytes starting at off.
             */
            @Override
            public void write(final byte[] b, final int off, final int len) throws IOException {

                outputBuffer.append(b, off, len);
            }

            /**
             * Per the OutputStream contract, only the low 8 bits of b are kept; for example, 0x1FF
             * is stored as 0xFF.
             */
            @Override
            public void write(final int b) throws IOException {

                outputBuffer.append((byte) b);
            }

        }

        /**
         * Builds the text for the event-log entry from the selection flags. Example:
         * ANYNODE_CONFIG, MEDIA_FILES, MONITOR_CONFIG, EVENT_LOG and RECORDINGS give "anynode
         * (including media files), anynode monitor (including event log), recorded sessions". An
         * empty selection gives an empty string.
         */
        private String getLogMessages(final PbFlagSet<ConfigurationBackupIncludededDataSelection> selection) {

            PbArguments.checkNotNull(selection, "selection");

            final StringBuilder builder = new StringBuilder();

            // Records whether an item has already been written, so that a separator is needed
            // before the next one.
            boolean leadingComma = false;

            if (selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.ANYNODE_CONFIG)) {

                builder.append("anynode");

                leadingComma = true;

                // The case with both flags must be tested first; otherwise the single-flag
                // branches would catch it.
                if (selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.MEDIA_FILES)
                        && selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.HTTP_SERVER_FILES)) {

                    builder.append(" (including media files and static HTTP server resources)");

                } else if (selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.MEDIA_FILES)) {

                    builder.append(" (including media files)");

                } else if (selection.getKnownFlags()
                        .contains(ConfigurationBackupIncludededDataSelection.HTTP_SERVER_FILES)) {

                    builder.append(" (including static HTTP server resources)");

                }
            }

            // Call history and event log are mentioned only under MONITOR_CONFIG; MESSAGE_HISTORY
            // does not appear in the text.
            if (selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.MONITOR_CONFIG)) {

                if (leadingComma) {

                    builder.append(", ");

                }

                leadingComma = true;

                builder.append("anynode monitor");

                if (selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.CALL_HISTORY)
                        && selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.EVENT_LOG)) {

                    builder.append(" (including call history and event log)");

                } else if (selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.CALL_HISTORY)) {

                    builder.append(" (including call history)");

                } else if (selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.EVENT_LOG)) {

                    builder.append(" (including event log)");

                }

            }

            if (selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.FRONTEND_CONFIG)) {

                if (leadingComma) {

                    builder.append(", ");

                }

                leadingComma = true;

                builder.append("anynode frontend");

            }

            // Recordings are the last item, so the flag is not updated after it.
            if (selection.getKnownFlags().contains(ConfigurationBackupIncludededDataSelection.RECORDINGS)) {

                if (leadingComma) {

                    builder.append(", ");

                }

                builder.append("recorded sessions");

            }

            return builder.toString();

        }
    }

}
