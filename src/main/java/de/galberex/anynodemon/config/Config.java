package de.galberex.anynodemon.config;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.condition_event.AmnMonitorConditionEventList;

/**
 * Immutable set of monitor options. Every option is an Optional, so "not set" stays distinct from
 * "set to the default". Defaults are returned only by the static get...Default methods and are
 * never filled in by restore, store or the builder. A new option needs a field here and in
 * Builder, an entry in Values or Stores, and matching lines in the constructor, the copy
 * constructor, store, restore, hashCode and equals. A place that is skipped drops the option
 * silently or breaks equality.
 */
public final class Config {
    /**
     * Built from an empty builder, so every option is empty, conditionEvents is the empty list and
     * unknownOptions is the empty store. The constructor reads only builder fields and no static
     * defaults, so it does not matter that this constant is created before the defaults below.
     */
    private static final Config NO_CHANGES_INSTANCE = new Config(Config.Builder.newInstance());
    /**
     * The default values are shared constants. Callers get the same instance each time rather than
     * a fresh one.
     */
    private static final ConfigCallHistoryMaxRecordsValue CALL_HISTORY_MAX_RECORDS_DEFAULT = ConfigCallHistoryMaxRecordsValue.valueOf(500000);
    private static final PbIntUnsigned CALL_HISTORY_DELETE_OLDER_DAYS_DEFAULT = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned CALL_HISTORY_RECORDED_FILES_DELETE_OLDER_DAYS_DEFAULT = PbIntUnsigned.valueOf(0);
    /**
     * Stored and restored as a plain int through Increment. The unit is not fixed here.
     */
    private static final PbIntPositive CALL_HISTORY_CLEANUP_INTERVAL_DEFAULT = PbIntPositive.valueOf(1440);
    private static final PbIntUnsigned ANONYMIZE_ADDRESS_DIGITS_DEFAULT = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned EVENT_LOG_MAX_MBYTES_DEFAULT = PbIntUnsigned.valueOf(10);
    private static final PbIntUnsigned LICENSE_EXPIRES_WARNING_DAYS_DEFAULT = PbIntUnsigned.valueOf(15);
    private static final PbIntUnsigned LICENSE_EXPIRES_CRITICAL_DAYS_DEFAULT = PbIntUnsigned.valueOf(7);
    private static final PbIntUnsigned LICENSE_REPEAT_WARNING_DAYS_DEFAULT = PbIntUnsigned.valueOf(0);
    /**
     * With these defaults the warning period (30) is longer than the critical one (14). The
     * license defaults follow the same pattern (15 and 7). This class enforces neither ordering.
     */
    private static final PbIntUnsigned CERTIFICATE_EXPIRES_WARNING_DAYS_DEFAULT = PbIntUnsigned.valueOf(30);
    private static final PbIntUnsigned CERTIFICATE_EXPIRES_CRITICAL_DAYS_DEFAULT = PbIntUnsigned.valueOf(14);
    private static final PbIntUnsigned CERTIFICATE_REPEAT_WARNING_DAYS_DEFAULT = PbIntUnsigned.valueOf(3);
    private static final PbIntUnsigned KEEP_DISCONNECTED_CALLS_SECONDS_DEFAULT = PbIntUnsigned.valueOf(5);
    /**
     * With these defaults the warning level (2048) is above the critical level (1024). Nothing in
     * this class checks that the two stay in that order when they are set or restored.
     */
    private static final PbIntUnsigned DISK_SPACE_WARNING_LEVEL_DEFAULT = PbIntUnsigned.valueOf(2048);
    private static final PbIntUnsigned DISK_SPACE_CRITICAL_LEVEL_DEFAULT = PbIntUnsigned.valueOf(1024);
    private static final PbIntUnsigned DISK_SPACE_REPEAT_DAYS_DEFAULT = PbIntUnsigned.valueOf(1);

    /**
     * An instance of this class with all optional values set to {@link Optional#empty()}.
     */
    public static Config getNoChangesInstance() {
        return NO_CHANGES_INSTANCE;
    }

    /**
     * @return the call history directory option default value.
     */
    public static String getCallHistoryDirectoryDefault() {
        // The directory defaults are empty strings, unlike the trace and capture filenames, which
        // default to full paths.
        return "";
    }

    /**
     * @return the disable call history option default value.
     */
    public static boolean getCallHistoryDisableDefault() {
        return false;
    }

    /**
     * @return the call history no cleanup option default value.
     */
    public static boolean getCallHistoryNoCleanupDefault() {
        return false;
    }

    /**
     * @return the call history max records option default value.
     */
    public static ConfigCallHistoryMaxRecordsValue getCallHistoryMaxRecordsDefault() {
        return CALL_HISTORY_MAX_RECORDS_DEFAULT;
    }

    /**
     * @return the call history delete older days option default value.
     */
    public static PbIntUnsigned getCallHistoryDeleteOlderDaysDefault() {
        return CALL_HISTORY_DELETE_OLDER_DAYS_DEFAULT;
    }

    /**
     * @return the call history recorded files delete older days option default value.
     */
    public static PbIntUnsigned getCallHistoryRecordedFilesDeleteOlderDaysDefault() {
        return CALL_HISTORY_RECORDED_FILES_DELETE_OLDER_DAYS_DEFAULT;
    }

    /**
     * @return the call history cleanup interval option default value.
     */
    public static PbIntPositive getCallHistoryCleanupIntervalDefault() {
        return CALL_HISTORY_CLEANUP_INTERVAL_DEFAULT;
    }

    /**
     * @return the anonymize address digits option default value.
     */
    public static PbIntUnsigned getAnonymizeAddressDigitsDefault() {
        return ANONYMIZE_ADDRESS_DIGITS_DEFAULT;
    }

    /**
     * @return the event log directory option default value.
     */
    public static String getEventLogDirectoryDefault() {
        return "";
    }

    /**
     * @return the event log max megabytes option default value.
     */
    public static PbIntUnsigned getEventLogMaxMBytesDefault() {
        return EVENT_LOG_MAX_MBYTES_DEFAULT;
    }

    /**
     * @return the event log enabled option default value.
     */
    public static boolean getEventLogEnabledDefault() {
        return true;
    }

    /**
     * @return the event log system enabled option default value.
     */
    public static boolean getEventLogSystemEnabledDefault() {
        return false;
    }

    /**
     * @return the event on call no license option default value.
     */
    public static boolean getEventOnCallNoLicenseDefault() {
        return true;
    }

    /**
     * @return the event on call no route option default value.
     */
    public static boolean getEventOnCallNoRouteDefault() {
        return true;
    }

    /**
     * @return the license expires warning days option default value.
     */
    public static PbIntUnsigned getLicenseExpiresWarningDaysDefault() {
        return LICENSE_EXPIRES_WARNING_DAYS_DEFAULT;
    }

    /**
     * @return the license expires critical days option default value.
     */
    public static PbIntUnsigned getLicenseExpiresCriticalDaysDefault() {
        return LICENSE_EXPIRES_CRITICAL_DAYS_DEFAULT;
    }

    /**
     * @return the license repeat warning days option default value.
     */
    public static PbIntUnsigned getLicenseRepeatWarningDaysDefault() {
        return LICENSE_REPEAT_WARNING_DAYS_DEFAULT;
    }

    /**
     * @return the certificate expires warning days option default value.
     */
    public static PbIntUnsigned getCertificateExpiresWarningDaysDefault() {
        return CERTIFICATE_EXPIRES_WARNING_DAYS_DEFAULT;
    }

    /**
     * @return the certificate expires critical days option default value.
     */
    public static PbIntUnsigned getCertificateExpiresCriticalDaysDefault() {
        return CERTIFICATE_EXPIRES_CRITICAL_DAYS_DEFAULT;
    }

    /**
     * @return the certificate repeat warning days option default value.
     */
    public static PbIntUnsigned getCertificateRepeatWarningDaysDefault() {
        return CERTIFICATE_REPEAT_WARNING_DAYS_DEFAULT;
    }

    /**
     * @return the keep disconnected calls seconds option default value.
     */
    public static PbIntUnsigned getKeepDisconnectedCallsSecondsDefault() {
        return KEEP_DISCONNECTED_CALLS_SECONDS_DEFAULT;
    }

    /**
     * @return the disk space warning level option default value.
     */
    public static PbIntUnsigned getDiskSpaceWarningLevelDefault() {
        return DISK_SPACE_WARNING_LEVEL_DEFAULT;
    }

    /**
     * @return the disk space critical level option default value.
     */
    public static PbIntUnsigned getDiskSpaceCriticalLevelDefault() {
        return DISK_SPACE_CRITICAL_LEVEL_DEFAULT;
    }

    /**
     * @return the disk space repeat days option default value.
     */
    public static PbIntUnsigned getDiskSpaceRepeatDaysDefault() {
        return DISK_SPACE_REPEAT_DAYS_DEFAULT;
    }

    /**
     * @return the trace filename option default value.
     */
    public static String getTraceFilenameDefault() {
        // The path is returned as written, with the environment variable still in it. Expanding it
        // is left to whoever opens the file.
        return "%PROGRAMDATA%\\TE-SYSTEMS\\anynode monitor\\anynodemon-trace.log";
    }

    /**
     * @return the trace level option default value.
     */
    public static TraceLevel getTraceLevelDefault() {
        return TraceLevel.NONE;
    }

    /**
     * @return the capture stream filename option default value.
     */
    public static String getCaptureStreamFilenameDefault() {
        return "%PROGRAMDATA%\\TE-SYSTEMS\\anynode monitor\\anynodemon-stream.xzt";
    }

    /**
     * @return the capture stream enabled option default value.
     */
    public static boolean getCaptureStreamEnabledDefault() {
        return false;
    }

    /**
     * Restores a configuration from its store representation.<br>
     * This method does NOT fill in default values. All value with no known representation in the given store stay unset.<br>
     * All unknown values are stored as {@link Config#getUnknownOptions()}.
     *
     * @param store The store to restore from.
     * @return a new {@link Config} instance with the given options and all unknown values set to unknown options.
     * @throws IllegalArgumentException if <code>store</code> is <code>null</code>.
     */
    public static Config restore(final PbStore store) {
        // Shortcut for Builder.restore(store).build(). Null and missing-value handling are as
        // described there.
        return Builder.restore(store).build();
    }

    private final PbOptional<String> callHistoryDirectory;
    private final PbOptional<PbStringList> callHistoryCustomHeaderNames;
    private final PbOptional<Boolean> callHistoryDisable;
    private final PbOptional<Boolean> callHistoryNoCleanup;
    private final PbOptional<ConfigCallHistoryMaxRecordsValue> callHistoryMaxRecords;
    private final PbOptional<PbIntUnsigned> callHistoryDeleteOlderDays;
    private final PbOptional<PbIntUnsigned> callHistoryRecordedFilesDeleteOlderDays;
    private final PbOptional<PbIntPositive> callHistoryCleanupInterval;
    private final PbOptional<PbIntUnsigned> anonymizeAddressDigits;
    private final PbOptional<String> eventLogDirectory;
    private final PbOptional<PbIntUnsigned> eventLogMaxMBytes;
    private final PbOptional<Boolean> eventLogEnabled;
    private final PbOptional<Boolean> eventLogSystemEnabled;
    private final PbOptional<Boolean> eventOnCallNoLicense;
    private final PbOptional<Boolean> eventOnCallNoRoute;
    private final PbOptional<PbIntUnsigned> licenseExpiresWarningDays;
    private final PbOptional<PbIntUnsigned> licenseExpiresCriticalDays;
    private final PbOptional<PbIntUnsigned> licenseRepeatWarningDays;
    private final PbOptional<PbIntUnsigned> certificateExpiresWarningDays;
    private final PbOptional<PbIntUnsigned> certificateExpiresCriticalDays;
    private final PbOptional<PbIntUnsigned> certificateRepeatWarningDays;
    private final PbOptional<PbIntUnsigned> keepDisconnectedCallsSeconds;
    private final PbOptional<PbIntUnsigned> diskSpaceWarningLevel;
    private final PbOptional<PbIntUnsigned> diskSpaceCriticalLevel;
    private final PbOptional<PbIntUnsigned> diskSpaceRepeatDays;
    private final PbOptional<String> traceFilename;
    private final PbOptional<TraceLevel> traceLevel;
    private final PbOptional<String> captureStreamFilename;
    private final PbOptional<Boolean> captureStreamEnabled;
    private final AmnMonitorConditionEventList conditionEvents;
    private final PbStore unknownOptions;
    /**
     * Lazily cached result of hashCode, where 0 means "not computed yet". This is the only field
     * that is not final.
     */
    private int hash;

    /**
     * Copies references from the builder without cloning them. Later setter calls on the builder
     * replace its fields and do not affect this instance.
     */
    private Config(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.callHistoryDirectory = builder.callHistoryDirectory;
        this.callHistoryCustomHeaderNames = builder.callHistoryCustomHeaderNames;
        this.callHistoryDisable = builder.callHistoryDisable;
        this.callHistoryNoCleanup = builder.callHistoryNoCleanup;
        this.callHistoryMaxRecords = builder.callHistoryMaxRecords;
        this.callHistoryDeleteOlderDays = builder.callHistoryDeleteOlderDays;
        this.callHistoryRecordedFilesDeleteOlderDays = builder.callHistoryRecordedFilesDeleteOlderDays;
        this.callHistoryCleanupInterval = builder.callHistoryCleanupInterval;
        this.anonymizeAddressDigits = builder.anonymizeAddressDigits;
        this.eventLogDirectory = builder.eventLogDirectory;
        this.eventLogMaxMBytes = builder.eventLogMaxMBytes;
        this.eventLogEnabled = builder.eventLogEnabled;
        this.eventLogSystemEnabled = builder.eventLogSystemEnabled;
        this.eventOnCallNoLicense = builder.eventOnCallNoLicense;
        this.eventOnCallNoRoute = builder.eventOnCallNoRoute;
        this.licenseExpiresWarningDays = builder.licenseExpiresWarningDays;
        this.licenseExpiresCriticalDays = builder.licenseExpiresCriticalDays;
        this.licenseRepeatWarningDays = builder.licenseRepeatWarningDays;
        this.certificateExpiresWarningDays = builder.certificateExpiresWarningDays;
        this.certificateExpiresCriticalDays = builder.certificateExpiresCriticalDays;
        this.certificateRepeatWarningDays = builder.certificateRepeatWarningDays;
        this.keepDisconnectedCallsSeconds = builder.keepDisconnectedCallsSeconds;
        this.diskSpaceWarningLevel = builder.diskSpaceWarningLevel;
        this.diskSpaceCriticalLevel = builder.diskSpaceCriticalLevel;
        this.diskSpaceRepeatDays = builder.diskSpaceRepeatDays;
        this.traceFilename = builder.traceFilename;
        this.traceLevel = builder.traceLevel;
        this.captureStreamFilename = builder.captureStreamFilename;
        this.captureStreamEnabled = builder.captureStreamEnabled;
        this.conditionEvents = builder.conditionEvents;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * The directory to write the call history files.
     *
     * @return The call history directory option. Value is <code>empty</code> if not set.
     */
    public PbOptional<String> getCallHistoryDirectory() {
        return callHistoryDirectory;
    }

    /**
     * @return The call history custom header names option. Value is <code>empty</code> if not set.
     */
    public PbOptional<PbStringList> getCallHistoryCustomHeaderNames() {
        return callHistoryCustomHeaderNames;
    }

    /**
     * If true, call history files are not written.
     *
     * @return The disable call history option. Value is <code>empty</code> if not set.
     */
    public PbOptional<Boolean> getCallHistoryDisable() {
        return callHistoryDisable;
    }

    /**
     * @return The call history no cleanup option. Value is <code>empty</code> if not set.
     */
    public PbOptional<Boolean> getCallHistoryNoCleanup() {
        return callHistoryNoCleanup;
    }

    /**
     * @return The call history max records option. Value is <code>empty</code> if not set.
     */
    public PbOptional<ConfigCallHistoryMaxRecordsValue> getCallHistoryMaxRecords() {
        return callHistoryMaxRecords;
    }

    /**
     * @return The call history delete older days option. Value is <code>empty</code> if not set.
     */
    public PbOptional<PbIntUnsigned> getCallHistoryDeleteOlderDays() {
        return callHistoryDeleteOlderDays;
    }

    /**
     * Deletes recorded files that are older then the given number of days.
     *
     * @return The call history recorded files delete older days option. Value is <code>empty</code> if not set.
     */
    public PbOptional<PbIntUnsigned> getCallHistoryRecordedFilesDeleteOlderDays() {
        return callHistoryRecordedFilesDeleteOlderDays;
    }

    /**
     * @return The call history cleanup interval option. Value is <code>empty</code> if not set.
     */
    public PbOptional<PbIntPositive> getCallHistoryCleanupInterval() {
        return callHistoryCleanupInterval;
    }

    /**
     * @return The anonymize address digits option. Value is <code>empty</code> if not set.
     */
    public PbOptional<PbIntUnsigned> getAnonymizeAddressDigits() {
        return anonymizeAddressDigits;
    }

    /**
     * If specified, event log files are written to this directory.
     *
     * @return The event log directory option. Value is <code>empty</code> if not set.
     */
    public PbOptional<String> getEventLogDirectory() {
        return eventLogDirectory;
    }

    /**
     * @return The maximum size of the event log in megabytes. Value is <code>empty</code> if not set.
     */
    public PbOptional<PbIntUnsigned> getEventLogMaxMBytes() {
        return eventLogMaxMBytes;
    }

    /**
     * Controls if event logging is enabled.
     *
     * @return The event log enabled option. Value is <code>empty</code> if not set.
     */
    public PbOptional<Boolean> getEventLogEnabled() {
        return eventLogEnabled;
    }

    /**
     * @return The event log system enabled option. Value is <code>empty</code> if not set.
     */
    public PbOptional<Boolean> getEventLogSystemEnabled() {
        return eventLogSystemEnabled;
    }

    /**
     * Generates an event if a call has no license.
     *
     * @return The event on call no license option. Value is <code>empty</code> if not set.
     */
    public PbOptional<Boolean> getEventOnCallNoLicense() {
        return eventOnCallNoLicense;
    }

    /**
     * Generates an event if a call cannot be routed.
     *
     * @return The event on call no route option. Value is <code>empty</code> if not set.
     */
    public PbOptional<Boolean> getEventOnCallNoRoute() {
        return eventOnCallNoRoute;
    }

    /**
     * @return The license expires warning days option. Value is <code>empty</code> if not set.
     */
    public PbOptional<PbIntUnsigned> getLicenseExpiresWarningDays() {
        return licenseExpiresWarningDays;
    }

    /**
     * @return The license expires critical days option. Value is <code>empty</code> if not set.
     */
    public PbOptional<PbIntUnsigned> getLicenseExpiresCriticalDays() {
        return licenseExpiresCriticalDays;
    }

    /**
     * @return The license repeat warning days option. Value is <code>empty</code> if not set.
     */
    public PbOptional<PbIntUnsigned> getLicenseRepeatWarningDays() {
        return licenseRepeatWarningDays;
    }

    /**
     * @return The certificate expires warning days option. Value is <code>empty</code> if not set.
     */
    public PbOptional<PbIntUnsigned> getCertificateExpiresWarningDays() {
        return certificateExpiresWarningDays;
    }

    /**
     * @return The certificate expires critical days option. Value is <code>empty</code> if not set.
     */
    public PbOptional<PbIntUnsigned> getCertificateExpiresCriticalDays() {
        return certificateExpiresCriticalDays;
    }

    /**
     * @return The certificate repeat warning days option. Value is <code>empty</code> if not set.
     */
    public PbOptional<PbIntUnsigned> getCertificateRepeatWarningDays() {
        return certificateRepeatWarningDays;
    }

    /**
     * @return The keep disconnected calls seconds option. Value is <code>empty</code> if not set.
     */
    public PbOptional<PbIntUnsigned> getKeepDisconnectedCallsSeconds() {
        return keepDisconnectedCallsSeconds;
    }

    /**
     * @return The disk space warning level option. Value is <code>empty</code> if not set.
     */
    public PbOptional<PbIntUnsigned> getDiskSpaceWarningLevel() {
        return diskSpaceWarningLevel;
    }

    /**
     * @return The disk space critical level option. Value is <code>empty</code> if not set.
     */
    public PbOptional<PbIntUnsigned> getDiskSpaceCriticalLevel() {
        return diskSpaceCriticalLevel;
    }

    /**
     * @return The disk space repeat days option. Value is <code>empty</code> if not set.
     */
    public PbOptional<PbIntUnsigned> getDiskSpaceRepeatDays() {
        return diskSpaceRepeatDays;
    }

    /**
     * The filename of the trace file.
     *
     * @return The trace filename option. Value is <code>empty</code> if not set.
     */
    public PbOptional<String> getTraceFilename() {
        return traceFilename;
    }

    /**
     * The level of trace to write into the trace file.
     *
     * @return The trace level option. Value is <code>empty</code> if not set.
     */
    public PbOptional<TraceLevel> getTraceLevel() {
        return traceLevel;
    }

    /**
     * The filename of the stream file to write if stream capture is enabled.
     *
     * @return The capture stream filename option. Value is <code>empty</code> if not set.
     */
    public PbOptional<String> getCaptureStreamFilename() {
        return captureStreamFilename;
    }

    /**
     * If true, the stream is written into the capture stream file.
     *
     * @return The capture stream enabled option. Value is <code>empty</code> if not set.
     */
    public PbOptional<Boolean> getCaptureStreamEnabled() {
        return captureStreamEnabled;
    }

    /**
     * @return The options of the restored store that are unknown to this configuration.
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * @return The condition events.
     */
    public AmnMonitorConditionEventList getConditionEvents() {
        return conditionEvents;
    }

    /**
     * @return A store representation of this configuration.<br>
     * All optional values with <code>empty</code> values are skipped and filled with {@link Config#getUnknownOptions()} if possible.
     */
    public PbStore store() {
        // Only options that are present are written, so a restored Config stores back only what it
        // read, plus its unknown options.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (callHistoryDirectory.isPresent()) {
            storeBuilder.setValue(Values.CALL_HISTORY_DIRECTORY.getAddress(), callHistoryDirectory.get());
        }

        if (callHistoryCustomHeaderNames.isPresent()) {
            storeBuilder.setStore(Stores.CALL_HISTORY_CUSTOM_HEADER_NAMES.getAddress(), callHistoryCustomHeaderNames.get().store());
        }

        if (callHistoryDisable.isPresent()) {
            storeBuilder.setValueBool(Values.CALL_HISTORY_DISABLE.getAddress(), callHistoryDisable.get());
        }

        if (callHistoryNoCleanup.isPresent()) {
            storeBuilder.setValueBool(Values.CALL_HISTORY_NO_CLEANUP.getAddress(), callHistoryNoCleanup.get());
        }

        if (callHistoryMaxRecords.isPresent()) {
            storeBuilder.setValueInt(Values.CALL_HISTORY_MAX_RECORDS.getAddress(), callHistoryMaxRecords.get().intValue());
        }

        if (callHistoryDeleteOlderDays.isPresent()) {
            storeBuilder.setValueInt(Values.CALL_HISTORY_DELETE_OLDER_DAYS.getAddress(), callHistoryDeleteOlderDays.get().intValue());
        }

        if (callHistoryRecordedFilesDeleteOlderDays.isPresent()) {
            storeBuilder.setValueInt(Values.CALL_HISTORY_RECORDED_FILES_DELETE_OLDER_DAYS.getAddress(), callHistoryRecordedFilesDeleteOlderDays.get().intValue());
        }

        if (callHistoryCleanupInterval.isPresent()) {
            storeBuilder.setValueInt(Values.CALL_HISTORY_CLEANUP_INTERVAL.getAddress(), callHistoryCleanupInterval.get().intValue());
        }

        if (anonymizeAddressDigits.isPresent()) {
            storeBuilder.setValueInt(Values.ANONYMIZE_ADDRESS_DIGITS.getAddress(), anonymizeAddressDigits.get().intValue());
        }

        if (eventLogDirectory.isPresent()) {
            storeBuilder.setValue(Values.EVENT_LOG_DIRECTORY.getAddress(), eventLogDirectory.get());
        }

        if (eventLogMaxMBytes.isPresent()) {
            storeBuilder.setValueInt(Values.EVENT_LOG_MAX_MBYTES.getAddress(), eventLogMaxMBytes.get().intValue());
        }

        if (eventLogEnabled.isPresent()) {
            storeBuilder.setValueBool(Values.EVENT_LOG_ENABLED.getAddress(), eventLogEnabled.get());
        }

        if (eventLogSystemEnabled.isPresent()) {
            storeBuilder.setValueBool(Values.EVENT_LOG_SYSTEM_ENABLED.getAddress(), eventLogSystemEnabled.get());
        }

        if (eventOnCallNoLicense.isPresent()) {
            storeBuilder.setValueBool(Values.EVENT_ON_CALL_NO_LICENSE.getAddress(), eventOnCallNoLicense.get());
        }

        if (eventOnCallNoRoute.isPresent()) {
            storeBuilder.setValueBool(Values.EVENT_ON_CALL_NO_ROUTE.getAddress(), eventOnCallNoRoute.get());
        }

        if (licenseExpiresWarningDays.isPresent()) {
            storeBuilder.setValueInt(Values.LICENSE_EXPIRES_WARNING_DAYS.getAddress(), licenseExpiresWarningDays.get().intValue());
        }

        if (licenseExpiresCriticalDays.isPresent()) {
            storeBuilder.setValueInt(Values.LICENSE_EXPIRES_CRITICAL_DAYS.getAddress(), licenseExpiresCriticalDays.get().intValue());
        }

        if (licenseRepeatWarningDays.isPresent()) {
            storeBuilder.setValueInt(Values.LICENSE_REPEAT_WARNING_DAYS.getAddress(), licenseRepeatWarningDays.get().intValue());
        }

        if (certificateExpiresWarningDays.isPresent()) {
            storeBuilder.setValueInt(Values.CERTIFICATE_EXPIRES_WARNING_DAYS.getAddress(), certificateExpiresWarningDays.get().intValue());
        }

        if (certificateExpiresCriticalDays.isPresent()) {
            storeBuilder.setValueInt(Values.CERTIFICATE_EXPIRES_CRITICAL_DAYS.getAddress(), certificateExpiresCriticalDays.get().intValue());
        }

        if (certificateRepeatWarningDays.isPresent()) {
            storeBuilder.setValueInt(Values.CERTIFICATE_REPEAT_WARNING_DAYS.getAddress(), certificateRepeatWarningDays.get().intValue());
        }

        if (keepDisconnectedCallsSeconds.isPresent()) {
            storeBuilder.setValueInt(Values.KEEP_DISCONNECTED_CALLS_SECONDS.getAddress(), keepDisconnectedCallsSeconds.get().intValue());
        }

        if (diskSpaceWarningLevel.isPresent()) {
            storeBuilder.setValueInt(Values.DISK_SPACE_WARNING_LEVEL.getAddress(), diskSpaceWarningLevel.get().intValue());
        }

        if (diskSpaceCriticalLevel.isPresent()) {
            storeBuilder.setValueInt(Values.DISK_SPACE_CRITICAL_LEVEL.getAddress(), diskSpaceCriticalLevel.get().intValue());
        }

        if (diskSpaceRepeatDays.isPresent()) {
            storeBuilder.setValueInt(Values.DISK_SPACE_REPEAT_DAYS.getAddress(), diskSpaceRepeatDays.get().intValue());
        }

        if (traceFilename.isPresent()) {
            storeBuilder.setValue(Values.TRACE_FILENAME.getAddress(), traceFilename.get());
        }

        if (traceLevel.isPresent()) {
            storeBuilder.setValue(Values.TRACE_LEVEL.getAddress(), traceLevel.get());
        }

        if (captureStreamFilename.isPresent()) {
            storeBuilder.setValue(Values.CAPTURE_STREAM_FILENAME.getAddress(), captureStreamFilename.get());
        }

        if (captureStreamEnabled.isPresent()) {
            storeBuilder.setValueBool(Values.CAPTURE_STREAM_ENABLED.getAddress(), captureStreamEnabled.get());
        }

        // An empty condition event list is left out. On restore a missing conditionEvents store
        // leaves the builder's empty instance, so an empty list round-trips to an equal Config.
        if (!conditionEvents.isEmpty()) {
            storeBuilder.setStore(Stores.CONDITION_EVENTS.getAddress(), conditionEvents.store());
        }

        // Merge unknown options to the store representation
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * @return A new {@link Config.Builder} instance initialized with the configuration of this {@link Config} instance.
     */
    public Config.Builder newBuilder() {
        return Config.Builder.copyOf(this);
    }

    /**
     * @return A hash code of this {@link Config}.
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        // A 0 cached by a call on another thread only leads to a recomputation, because every
        // field that goes into the hash is final.
        int result = hash;

        // Standard 31-multiplier combination over every field, in declaration order. It must cover
        // exactly the fields that equals compares.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + callHistoryDirectory.hashCode();
            result = prime * result + callHistoryCustomHeaderNames.hashCode();
            result = prime * result + callHistoryDisable.hashCode();
            result = prime * result + callHistoryNoCleanup.hashCode();
            result = prime * result + callHistoryMaxRecords.hashCode();
            result = prime * result + callHistoryDeleteOlderDays.hashCode();
            result = prime * result + callHistoryRecordedFilesDeleteOlderDays.hashCode();
            result = prime * result + callHistoryCleanupInterval.hashCode();
            result = prime * result + anonymizeAddressDigits.hashCode();
            result = prime * result + eventLogDirectory.hashCode();
            result = prime * result + eventLogMaxMBytes.hashCode();
            result = prime * result + eventLogEnabled.hashCode();
            result = prime * result + eventLogSystemEnabled.hashCode();
            result = prime * result + eventOnCallNoLicense.hashCode();
            result = prime * result + eventOnCallNoRoute.hashCode();
            result = prime * result + licenseExpiresWarningDays.hashCode();
            result = prime * result + licenseExpiresCriticalDays.hashCode();
            result = prime * result + licenseRepeatWarningDays.hashCode();
            result = prime * result + certificateExpiresWarningDays.hashCode();
            result = prime * result + certificateExpiresCriticalDays.hashCode();
            result = prime * result + certificateRepeatWarningDays.hashCode();
            result = prime * result + keepDisconnectedCallsSeconds.hashCode();
            result = prime * result + diskSpaceWarningLevel.hashCode();
            result = prime * result + diskSpaceCriticalLevel.hashCode();
            result = prime * result + diskSpaceRepeatDays.hashCode();
            result = prime * result + traceFilename.hashCode();
            result = prime * result + traceLevel.hashCode();
            result = prime * result + captureStreamFilename.hashCode();
            result = prime * result + captureStreamEnabled.hashCode();
            result = prime * result + conditionEvents.hashCode();
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }

        return result;
    }

    /**
     * Checks if two configurations have the same configuration.
     *
     * @param obj The object to compare to.
     * @return <code>true</code> if the <code>obj</code> parameter is a {@link Config} instance and represents the same configuration as this one. Otherwise <code>false</code>.
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Config)) {
            return false;
        }

        final Config other = (Config) obj;

        // Quick rejection that is used only when both hashes are already cached. A 0 means "not
        // computed", so it cannot be used to compare.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!callHistoryDirectory.equals(other.callHistoryDirectory)) {
            return false;
        }

        if (!callHistoryCustomHeaderNames.equals(other.callHistoryCustomHeaderNames)) {
            return false;
        }

        if (!callHistoryDisable.equals(other.callHistoryDisable)) {
            return false;
        }

        if (!callHistoryNoCleanup.equals(other.callHistoryNoCleanup)) {
            return false;
        }

        if (!callHistoryMaxRecords.equals(other.callHistoryMaxRecords)) {
            return false;
        }

        if (!callHistoryDeleteOlderDays.equals(other.callHistoryDeleteOlderDays)) {
            return false;
        }

        if (!callHistoryRecordedFilesDeleteOlderDays.equals(other.callHistoryRecordedFilesDeleteOlderDays)) {
            return false;
        }

        if (!callHistoryCleanupInterval.equals(other.callHistoryCleanupInterval)) {
            return false;
        }

        if (!anonymizeAddressDigits.equals(other.anonymizeAddressDigits)) {
            return false;
        }

        if (!eventLogDirectory.equals(other.eventLogDirectory)) {
            return false;
        }

        if (!eventLogMaxMBytes.equals(other.eventLogMaxMBytes)) {
            return false;
        }

        if (!eventLogEnabled.equals(other.eventLogEnabled)) {
            return false;
        }

        if (!eventLogSystemEnabled.equals(other.eventLogSystemEnabled)) {
            return false;
        }

        if (!eventOnCallNoLicense.equals(other.eventOnCallNoLicense)) {
            return false;
        }

        if (!eventOnCallNoRoute.equals(other.eventOnCallNoRoute)) {
            return false;
        }

        if (!licenseExpiresWarningDays.equals(other.licenseExpiresWarningDays)) {
            return false;
        }

        if (!licenseExpiresCriticalDays.equals(other.licenseExpiresCriticalDays)) {
            return false;
        }

        if (!licenseRepeatWarningDays.equals(other.licenseRepeatWarningDays)) {
            return false;
        }

        if (!certificateExpiresWarningDays.equals(other.certificateExpiresWarningDays)) {
            return false;
        }

        if (!certificateExpiresCriticalDays.equals(other.certificateExpiresCriticalDays)) {
            return false;
        }

        if (!certificateRepeatWarningDays.equals(other.certificateRepeatWarningDays)) {
            return false;
        }

        if (!keepDisconnectedCallsSeconds.equals(other.keepDisconnectedCallsSeconds)) {
            return false;
        }

        if (!diskSpaceWarningLevel.equals(other.diskSpaceWarningLevel)) {
            return false;
        }

        if (!diskSpaceCriticalLevel.equals(other.diskSpaceCriticalLevel)) {
            return false;
        }

        if (!diskSpaceRepeatDays.equals(other.diskSpaceRepeatDays)) {
            return false;
        }

        if (!traceFilename.equals(other.traceFilename)) {
            return false;
        }

        if (!traceLevel.equals(other.traceLevel)) {
            return false;
        }

        if (!captureStreamFilename.equals(other.captureStreamFilename)) {
            return false;
        }

        if (!captureStreamEnabled.equals(other.captureStreamEnabled)) {
            return false;
        }

        if (!conditionEvents.equals(other.conditionEvents)) {
            return false;
        }

        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    /**
     * @return a String representation of this {@link Config}.
     * @see Object#toString()
     */
    @Override
    public String toString() {
        // The text includes unknown options and leaves out unset options, because it is built from
        // store().
        return store().toString();
    }

    /**
     * Represents all options to configure an anynodemon instance.<br>
     * Use {@link Builder#build()} or {@link Builder#store()} methods to obtain a {@link Config} instance and a store representation of the configuration.
     *
     * @see Config#newBuilder()
     */
    public static final class Builder {
        /**
         * @return A new {@link Builder} instance with all optional configuration values set to {@link Optional#empty()}.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * @param source The {@link Config} instance to create a clone for this {@link Builder}.
         * @return a new {@link Builder} instance with the configured option and unknown values of the given {@link Config}.
         * @throws IllegalArgumentException if <code>source</code> is <code>null</code>.
         */
        public static Builder copyOf(final Config source) {
            // The new builder starts with the same references as source, including its unknown
            // options. Building it unchanged gives a Config equal to source.
            return new Builder(source);
        }

        /**
         * Restores a configuration from its store representation.<br>
         * This method does NOT fill in default values. All value with no known representation in the given store stay unset.<br>
         * All unknown values are stored as {@link Config#getUnknownOptions()}.
         *
         * @param store The store to restore from.
         * @return a new {@link Builder} instance with the given options and all unknown values set to unknown options.
         * @throws IllegalArgumentException if <code>store</code> is <code>null</code>.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // Starts from a full copy of the input. Every address listed in Values and Stores is
            // then removed, so only the remainder is kept as unknown options.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Only the entries in Values and Stores are removed here. An option that is left out of
            // both enums is kept both as a known option and as an unknown option.
            for (PbStoreField field: Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (PbStoreField field: Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // The isPresent checks keep the builder's Optional.empty() instead of replacing it
            // with another empty value. The result is the same either way.
            final PbOptional<String> callHistoryDirectory = store.getValue(Values.CALL_HISTORY_DIRECTORY.getAddress());

            if (callHistoryDirectory.isPresent()) {
                builder.setCallHistoryDirectory(callHistoryDirectory);
            }

            final PbOptional<PbStore> callHistoryCustomHeaderNamesStore = store.getStore(Stores.CALL_HISTORY_CUSTOM_HEADER_NAMES.getAddress());

            if (callHistoryCustomHeaderNamesStore.isPresent()) {
                builder.setCallHistoryCustomHeaderNames(PbStringList.restore(callHistoryCustomHeaderNamesStore.get()));
            }

            final PbOptional<Boolean> callHistoryDisable = store.getValueBool(Values.CALL_HISTORY_DISABLE.getAddress());

            if (callHistoryDisable.isPresent()) {
                builder.setCallHistoryDisable(callHistoryDisable);
            }

            final PbOptional<Boolean> callHistoryNoCleanup = store.getValueBool(Values.CALL_HISTORY_NO_CLEANUP.getAddress());

            if (callHistoryNoCleanup.isPresent()) {
                builder.setCallHistoryNoCleanup(callHistoryNoCleanup);
            }

            // Integer options go through fromInt on the Optional that the store returns. How
            // out-of-range integers are handled is decided by each value type.
            final PbOptional<ConfigCallHistoryMaxRecordsValue> callHistoryMaxRecords = ConfigCallHistoryMaxRecordsValue.fromInt(store.getValueInt(Values.CALL_HISTORY_MAX_RECORDS.getAddress()));

            if (callHistoryMaxRecords.isPresent()) {
                builder.setCallHistoryMaxRecords(callHistoryMaxRecords);
            }

            final PbOptional<PbIntUnsigned> callHistoryDeleteOlderDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CALL_HISTORY_DELETE_OLDER_DAYS.getAddress()));

            if (callHistoryDeleteOlderDays.isPresent()) {
                builder.setCallHistoryDeleteOlderDays(callHistoryDeleteOlderDays);
            }

            final PbOptional<PbIntUnsigned> callHistoryRecordedFilesDeleteOlderDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CALL_HISTORY_RECORDED_FILES_DELETE_OLDER_DAYS.getAddress()));

            if (callHistoryRecordedFilesDeleteOlderDays.isPresent()) {
                builder.setCallHistoryRecordedFilesDeleteOlderDays(callHistoryRecordedFilesDeleteOlderDays);
            }

            final PbOptional<PbIntPositive> callHistoryCleanupInterval = PbIntPositive.fromInt(store.getValueInt(Values.CALL_HISTORY_CLEANUP_INTERVAL.getAddress()));

            if (callHistoryCleanupInterval.isPresent()) {
                builder.setCallHistoryCleanupInterval(callHistoryCleanupInterval);
            }

            final PbOptional<PbIntUnsigned> anonymizeAddressDigits = PbIntUnsigned.fromInt(store.getValueInt(Values.ANONYMIZE_ADDRESS_DIGITS.getAddress()));

            if (anonymizeAddressDigits.isPresent()) {
                builder.setAnonymizeAddressDigits(anonymizeAddressDigits);
            }

            final PbOptional<String> eventLogDirectory = store.getValue(Values.EVENT_LOG_DIRECTORY.getAddress());

            if (eventLogDirectory.isPresent()) {
                builder.setEventLogDirectory(eventLogDirectory);
            }

            final PbOptional<PbIntUnsigned> eventLogMaxMBytes = PbIntUnsigned.fromInt(store.getValueInt(Values.EVENT_LOG_MAX_MBYTES.getAddress()));

            if (eventLogMaxMBytes.isPresent()) {
                builder.setEventLogMaxMBytes(eventLogMaxMBytes);
            }

            final PbOptional<Boolean> eventLogEnabled = store.getValueBool(Values.EVENT_LOG_ENABLED.getAddress());

            if (eventLogEnabled.isPresent()) {
                builder.setEventLogEnabled(eventLogEnabled);
            }

            final PbOptional<Boolean> eventLogSystemEnabled = store.getValueBool(Values.EVENT_LOG_SYSTEM_ENABLED.getAddress());

            if (eventLogSystemEnabled.isPresent()) {
                builder.setEventLogSystemEnabled(eventLogSystemEnabled);
            }

            final PbOptional<Boolean> eventOnCallNoLicense = store.getValueBool(Values.EVENT_ON_CALL_NO_LICENSE.getAddress());

            if (eventOnCallNoLicense.isPresent()) {
                builder.setEventOnCallNoLicense(eventOnCallNoLicense);
            }

            final PbOptional<Boolean> eventOnCallNoRoute = store.getValueBool(Values.EVENT_ON_CALL_NO_ROUTE.getAddress());

            if (eventOnCallNoRoute.isPresent()) {
                builder.setEventOnCallNoRoute(eventOnCallNoRoute);
            }

            final PbOptional<PbIntUnsigned> licenseExpiresWarningDays = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSE_EXPIRES_WARNING_DAYS.getAddress()));

            if (licenseExpiresWarningDays.isPresent()) {
                builder.setLicenseExpiresWarningDays(licenseExpiresWarningDays);
            }

            final PbOptional<PbIntUnsigned> licenseExpiresCriticalDays = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSE_EXPIRES_CRITICAL_DAYS.getAddress()));

            if (licenseExpiresCriticalDays.isPresent()) {
                builder.setLicenseExpiresCriticalDays(licenseExpiresCriticalDays);
            }

            final PbOptional<PbIntUnsigned> licenseRepeatWarningDays = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSE_REPEAT_WARNING_DAYS.getAddress()));

            if (licenseRepeatWarningDays.isPresent()) {
                builder.setLicenseRepeatWarningDays(licenseRepeatWarningDays);
            }

            final PbOptional<PbIntUnsigned> certificateExpiresWarningDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATE_EXPIRES_WARNING_DAYS.getAddress()));

            if (certificateExpiresWarningDays.isPresent()) {
                builder.setCertificateExpiresWarningDays(certificateExpiresWarningDays);
            }

            final PbOptional<PbIntUnsigned> certificateExpiresCriticalDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATE_EXPIRES_CRITICAL_DAYS.getAddress()));

            if (certificateExpiresCriticalDays.isPresent()) {
                builder.setCertificateExpiresCriticalDays(certificateExpiresCriticalDays);
            }

            final PbOptional<PbIntUnsigned> certificateRepeatWarningDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATE_REPEAT_WARNING_DAYS.getAddress()));

            if (certificateRepeatWarningDays.isPresent()) {
                builder.setCertificateRepeatWarningDays(certificateRepeatWarningDays);
            }

            final PbOptional<PbIntUnsigned> keepDisconnectedCallsSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.KEEP_DISCONNECTED_CALLS_SECONDS.getAddress()));

            if (keepDisconnectedCallsSeconds.isPresent()) {
                builder.setKeepDisconnectedCallsSeconds(keepDisconnectedCallsSeconds);
            }

            final PbOptional<PbIntUnsigned> diskSpaceWarningLevel = PbIntUnsigned.fromInt(store.getValueInt(Values.DISK_SPACE_WARNING_LEVEL.getAddress()));

            if (diskSpaceWarningLevel.isPresent()) {
                builder.setDiskSpaceWarningLevel(diskSpaceWarningLevel);
            }

            final PbOptional<PbIntUnsigned> diskSpaceCriticalLevel = PbIntUnsigned.fromInt(store.getValueInt(Values.DISK_SPACE_CRITICAL_LEVEL.getAddress()));

            if (diskSpaceCriticalLevel.isPresent()) {
                builder.setDiskSpaceCriticalLevel(diskSpaceCriticalLevel);
            }

            final PbOptional<PbIntUnsigned> diskSpaceRepeatDays = PbIntUnsigned.fromInt(store.getValueInt(Values.DISK_SPACE_REPEAT_DAYS.getAddress()));

            if (diskSpaceRepeatDays.isPresent()) {
                builder.setDiskSpaceRepeatDays(diskSpaceRepeatDays);
            }

            final PbOptional<String> traceFilename = store.getValue(Values.TRACE_FILENAME.getAddress());

            if (traceFilename.isPresent()) {
                builder.setTraceFilename(traceFilename);
            }

            // An unrecognised trace level string, as judged by TraceLevel.fromString, leaves the
            // trace level unset.
            final PbOptional<TraceLevel> traceLevel = TraceLevel.fromString(store.getValue(Values.TRACE_LEVEL.getAddress()));

            if (traceLevel.isPresent()) {
                builder.setTraceLevel(traceLevel);
            }

            final PbOptional<String> captureStreamFilename = store.getValue(Values.CAPTURE_STREAM_FILENAME.getAddress());

            if (captureStreamFilename.isPresent()) {
                builder.setCaptureStreamFilename(captureStreamFilename);
            }

            final PbOptional<Boolean> captureStreamEnabled = store.getValueBool(Values.CAPTURE_STREAM_ENABLED.getAddress());

            if (captureStreamEnabled.isPresent()) {
                builder.setCaptureStreamEnabled(captureStreamEnabled);
            }

            // Parse conditionEvents
            final PbOptional<PbStore> conditionEventsStore = store.getStore(Stores.CONDITION_EVENTS.getAddress());

            if (conditionEventsStore.isPresent()) {
                builder.setConditionEvents(AmnMonitorConditionEventList.restore(conditionEventsStore.get()));
            }

            // Set last, after all known options have been read. This avoids any later step reading
            // a half-built unknown store.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbOptional<String> callHistoryDirectory = PbOptional.empty();
        private PbOptional<PbStringList> callHistoryCustomHeaderNames = PbOptional.empty();
        private PbOptional<Boolean> callHistoryDisable = PbOptional.empty();
        private PbOptional<Boolean> callHistoryNoCleanup = PbOptional.empty();
        private PbOptional<ConfigCallHistoryMaxRecordsValue> callHistoryMaxRecords = PbOptional.empty();
        private PbOptional<PbIntUnsigned> callHistoryDeleteOlderDays = PbOptional.empty();
        private PbOptional<PbIntUnsigned> callHistoryRecordedFilesDeleteOlderDays = PbOptional.empty();
        private PbOptional<PbIntPositive> callHistoryCleanupInterval = PbOptional.empty();
        private PbOptional<PbIntUnsigned> anonymizeAddressDigits = PbOptional.empty();
        private PbOptional<String> eventLogDirectory = PbOptional.empty();
        private PbOptional<PbIntUnsigned> eventLogMaxMBytes = PbOptional.empty();
        private PbOptional<Boolean> eventLogEnabled = PbOptional.empty();
        private PbOptional<Boolean> eventLogSystemEnabled = PbOptional.empty();
        private PbOptional<Boolean> eventOnCallNoLicense = PbOptional.empty();
        private PbOptional<Boolean> eventOnCallNoRoute = PbOptional.empty();
        private PbOptional<PbIntUnsigned> licenseExpiresWarningDays = PbOptional.empty();
        private PbOptional<PbIntUnsigned> licenseExpiresCriticalDays = PbOptional.empty();
        private PbOptional<PbIntUnsigned> licenseRepeatWarningDays = PbOptional.empty();
        private PbOptional<PbIntUnsigned> certificateExpiresWarningDays = PbOptional.empty();
        private PbOptional<PbIntUnsigned> certificateExpiresCriticalDays = PbOptional.empty();
        private PbOptional<PbIntUnsigned> certificateRepeatWarningDays = PbOptional.empty();
        private PbOptional<PbIntUnsigned> keepDisconnectedCallsSeconds = PbOptional.empty();
        private PbOptional<PbIntUnsigned> diskSpaceWarningLevel = PbOptional.empty();
        private PbOptional<PbIntUnsigned> diskSpaceCriticalLevel = PbOptional.empty();
        private PbOptional<PbIntUnsigned> diskSpaceRepeatDays = PbOptional.empty();
        private PbOptional<String> traceFilename = PbOptional.empty();
        private PbOptional<TraceLevel> traceLevel = PbOptional.empty();
        private PbOptional<String> captureStreamFilename = PbOptional.empty();
        private PbOptional<Boolean> captureStreamEnabled = PbOptional.empty();
        /**
         * Condition events and unknown options are never Optional. Their "unset" state is the
         * shared empty instance, and build never sees null because every setter checks for it.
         */
        private AmnMonitorConditionEventList conditionEvents = AmnMonitorConditionEventList.getEmptyInstance();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {

        }

        /**
         * Copies references. Source is immutable, so later changes to this builder cannot reach
         * it.
         */
        private Builder(final Config source) {
            PbArguments.checkNotNull(source, "source");

            this.callHistoryDirectory = source.callHistoryDirectory;
            this.callHistoryCustomHeaderNames = source.callHistoryCustomHeaderNames;
            this.callHistoryDisable = source.callHistoryDisable;
            this.callHistoryNoCleanup = source.callHistoryNoCleanup;
            this.callHistoryMaxRecords = source.callHistoryMaxRecords;
            this.callHistoryDeleteOlderDays = source.callHistoryDeleteOlderDays;
            this.callHistoryRecordedFilesDeleteOlderDays = source.callHistoryRecordedFilesDeleteOlderDays;
            this.callHistoryCleanupInterval = source.callHistoryCleanupInterval;
            this.anonymizeAddressDigits = source.anonymizeAddressDigits;
            this.eventLogDirectory = source.eventLogDirectory;
            this.eventLogMaxMBytes = source.eventLogMaxMBytes;
            this.eventLogEnabled = source.eventLogEnabled;
            this.eventLogSystemEnabled = source.eventLogSystemEnabled;
            this.eventOnCallNoLicense = source.eventOnCallNoLicense;
            this.eventOnCallNoRoute = source.eventOnCallNoRoute;
            this.licenseExpiresWarningDays = source.licenseExpiresWarningDays;
            this.licenseExpiresCriticalDays = source.licenseExpiresCriticalDays;
            this.licenseRepeatWarningDays = source.licenseRepeatWarningDays;
            this.certificateExpiresWarningDays = source.certificateExpiresWarningDays;
            this.certificateExpiresCriticalDays = source.certificateExpiresCriticalDays;
            this.certificateRepeatWarningDays = source.certificateRepeatWarningDays;
            this.keepDisconnectedCallsSeconds = source.keepDisconnectedCallsSeconds;
            this.diskSpaceWarningLevel = source.diskSpaceWarningLevel;
            this.diskSpaceCriticalLevel = source.diskSpaceCriticalLevel;
            this.diskSpaceRepeatDays = source.diskSpaceRepeatDays;
            this.traceFilename = source.traceFilename;
            this.traceLevel = source.traceLevel;
            this.captureStreamFilename = source.captureStreamFilename;
            this.captureStreamEnabled = source.captureStreamEnabled;
            this.conditionEvents = source.conditionEvents;
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * The directory to write the call history files.
         *
         * @return The call history directory option. Value is <code>empty</code> if not set.
         */
        public PbOptional<String> getCallHistoryDirectory() {
            return callHistoryDirectory;
        }

        /**
         * The directory to write the call history files.
         *
         * @param callHistoryDirectory The call history directory option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'callHistoryDirectory' value.
         * @throws IllegalArgumentException if <code>callHistoryDirectory</code> is <code>null</code>.
         */
        public Builder setCallHistoryDirectory(final PbOptional<String> callHistoryDirectory) {
            PbArguments.checkNotNull(callHistoryDirectory, "callHistoryDirectory");
            this.callHistoryDirectory = callHistoryDirectory;
            return this;
        }

        /**
         * The directory to write the call history files.
         *
         * @param callHistoryDirectory The call history directory option.
         * @return this {@link Builder} instance with the given 'callHistoryDirectory' value.
         * @throws IllegalArgumentException if <code>callHistoryDirectory</code> is <code>null</code>.
         */
        public Builder setCallHistoryDirectory(final String callHistoryDirectory) {
            // Wraps the value with Optional.of. To clear the option, pass Optional.empty() to the
            // Optional overload.
            return setCallHistoryDirectory(PbOptional.of(callHistoryDirectory));
        }

        /**
         * @return The call history custom header names option. Value is <code>empty</code> if not set.
         */
        public PbOptional<PbStringList> getCallHistoryCustomHeaderNames() {
            return callHistoryCustomHeaderNames;
        }

        /**
         * @param callHistoryCustomHeaderNames The call history custom header names option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'callHistoryCustomHeaderNames' value.
         * @throws IllegalArgumentException if <code>callHistoryCustomHeaderNames</code> is <code>null</code>.
         */
        public Builder setCallHistoryCustomHeaderNames(final PbOptional<PbStringList> callHistoryCustomHeaderNames) {
            PbArguments.checkNotNull(callHistoryCustomHeaderNames, "callHistoryCustomHeaderNames");
            this.callHistoryCustomHeaderNames = callHistoryCustomHeaderNames;
            return this;
        }

        /**
         * @param callHistoryCustomHeaderNames The call history custom header names option.
         * @return this {@link Builder} instance with the given 'callHistoryCustomHeaderNames' value.
         * @throws IllegalArgumentException if <code>callHistoryCustomHeaderNames</code> is <code>null</code>.
         */
        public Builder setCallHistoryCustomHeaderNames(final PbStringList callHistoryCustomHeaderNames) {
            return setCallHistoryCustomHeaderNames(PbOptional.of(callHistoryCustomHeaderNames));
        }

        /**
         * If true, call history files are not written.
         *
         * @return The disable call history option. Value is <code>empty</code> if not set.
         */
        public PbOptional<Boolean> getCallHistoryDisable() {
            return callHistoryDisable;
        }

        /**
         * If true, call history files are not written.
         *
         * @param callHistoryDisable The disable call history option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'callHistoryDisable' value.
         * @throws IllegalArgumentException if <code>callHistoryDisable</code> is <code>null</code>.
         */
        public Builder setCallHistoryDisable(final PbOptional<Boolean> callHistoryDisable) {
            PbArguments.checkNotNull(callHistoryDisable, "callHistoryDisable");
            this.callHistoryDisable = callHistoryDisable;
            return this;
        }

        /**
         * If true, call history files are not written.
         *
         * @param callHistoryDisable The disable call history option.
         * @return this {@link Builder} instance with the given 'callHistoryDisable' value.
         * @throws IllegalArgumentException if <code>callHistoryDisable</code> is <code>null</code>.
         */
        public Builder setCallHistoryDisable(final Boolean callHistoryDisable) {
            return setCallHistoryDisable(PbOptional.of(callHistoryDisable));
        }

        /**
         * If true, call history files are not written.
         *
         * @param callHistoryDisable The disable call history option.
         * @return this {@link Builder} instance with the given 'callHistoryDisable' value.
         */
        public Builder setCallHistoryDisable(final boolean callHistoryDisable) {
            // The primitive overload needs no null check because it is boxed before wrapping.
            return setCallHistoryDisable(PbOptional.of(callHistoryDisable));
        }

        /**
         * @return The call history no cleanup option. Value is <code>empty</code> if not set.
         */
        public PbOptional<Boolean> getCallHistoryNoCleanup() {
            return callHistoryNoCleanup;
        }

        /**
         * @param callHistoryNoCleanup The call history no cleanup option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'callHistoryNoCleanup' value.
         * @throws IllegalArgumentException if <code>callHistoryNoCleanup</code> is <code>null</code>.
         */
        public Builder setCallHistoryNoCleanup(final PbOptional<Boolean> callHistoryNoCleanup) {
            PbArguments.checkNotNull(callHistoryNoCleanup, "callHistoryNoCleanup");
            this.callHistoryNoCleanup = callHistoryNoCleanup;
            return this;
        }

        /**
         * @param callHistoryNoCleanup The call history no cleanup option.
         * @return this {@link Builder} instance with the given 'callHistoryNoCleanup' value.
         * @throws IllegalArgumentException if <code>callHistoryNoCleanup</code> is <code>null</code>.
         */
        public Builder setCallHistoryNoCleanup(final Boolean callHistoryNoCleanup) {
            return setCallHistoryNoCleanup(PbOptional.of(callHistoryNoCleanup));
        }

        /**
         * @param callHistoryNoCleanup The call history no cleanup option.
         * @return this {@link Builder} instance with the given 'callHistoryNoCleanup' value.
         */
        public Builder setCallHistoryNoCleanup(final boolean callHistoryNoCleanup) {
            return setCallHistoryNoCleanup(PbOptional.of(callHistoryNoCleanup));
        }

        /**
         * @return The call history max records option. Value is <code>empty</code> if not set.
         */
        public PbOptional<ConfigCallHistoryMaxRecordsValue> getCallHistoryMaxRecords() {
            return callHistoryMaxRecords;
        }

        /**
         * @param callHistoryMaxRecords The call history max records option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'callHistoryMaxRecords' value.
         * @throws IllegalArgumentException if <code>callHistoryMaxRecords</code> is <code>null</code>.
         */
        public Builder setCallHistoryMaxRecords(final PbOptional<ConfigCallHistoryMaxRecordsValue> callHistoryMaxRecords) {
            PbArguments.checkNotNull(callHistoryMaxRecords, "callHistoryMaxRecords");
            this.callHistoryMaxRecords = callHistoryMaxRecords;
            return this;
        }

        /**
         * @param callHistoryMaxRecords The call history max records option.
         * @return this {@link Builder} instance with the given 'callHistoryMaxRecords' value.
         * @throws IllegalArgumentException if <code>callHistoryMaxRecords</code> is <code>null</code>.
         */
        public Builder setCallHistoryMaxRecords(final ConfigCallHistoryMaxRecordsValue callHistoryMaxRecords) {
            return setCallHistoryMaxRecords(PbOptional.of(callHistoryMaxRecords));
        }

        /**
         * @param callHistoryMaxRecords The call history max records option.
         * @return this {@link Builder} instance with the given 'callHistoryMaxRecords' value.
         */
        public Builder setCallHistoryMaxRecords(final int callHistoryMaxRecords) {
            // Goes through ConfigCallHistoryMaxRecordsValue.valueOf, so any range check on the int
            // comes from that type and not from this builder.
            return setCallHistoryMaxRecords(ConfigCallHistoryMaxRecordsValue.valueOf(callHistoryMaxRecords));
        }

        /**
         * @return The call history delete older days option. Value is <code>empty</code> if not set.
         */
        public PbOptional<PbIntUnsigned> getCallHistoryDeleteOlderDays() {
            return callHistoryDeleteOlderDays;
        }

        /**
         * @param callHistoryDeleteOlderDays The call history delete older days option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'callHistoryDeleteOlderDays' value.
         * @throws IllegalArgumentException if <code>callHistoryDeleteOlderDays</code> is <code>null</code>.
         */
        public Builder setCallHistoryDeleteOlderDays(final PbOptional<PbIntUnsigned> callHistoryDeleteOlderDays) {
            PbArguments.checkNotNull(callHistoryDeleteOlderDays, "callHistoryDeleteOlderDays");
            this.callHistoryDeleteOlderDays = callHistoryDeleteOlderDays;
            return this;
        }

        /**
         * @param callHistoryDeleteOlderDays The call history delete older days option.
         * @return this {@link Builder} instance with the given 'callHistoryDeleteOlderDays' value.
         * @throws IllegalArgumentException if <code>callHistoryDeleteOlderDays</code> is <code>null</code>.
         */
        public Builder setCallHistoryDeleteOlderDays(final PbIntUnsigned callHistoryDeleteOlderDays) {
            return setCallHistoryDeleteOlderDays(PbOptional.of(callHistoryDeleteOlderDays));
        }

        /**
         * @param callHistoryDeleteOlderDays The call history delete older days option.
         * @return this {@link Builder} instance with the given 'callHistoryDeleteOlderDays' value.
         */
        public Builder setCallHistoryDeleteOlderDays(final int callHistoryDeleteOlderDays) {
            // Count.valueOf decides whether a negative int is accepted.
            return setCallHistoryDeleteOlderDays(PbIntUnsigned.valueOf(callHistoryDeleteOlderDays));
        }

        /**
         * Deletes recorded files that are older then the given number of days.
         *
         * @return The call history recorded files delete older days option. Value is <code>empty</code> if not set.
         */
        public PbOptional<PbIntUnsigned> getCallHistoryRecordedFilesDeleteOlderDays() {
            return callHistoryRecordedFilesDeleteOlderDays;
        }

        /**
         * Deletes recorded files that are older then the given number of days.
         *
         * @param callHistoryRecordedFilesDeleteOlderDays The call history recorded files delete older days option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'callHistoryRecordedFilesDeleteOlderDays' value.
         * @throws IllegalArgumentException if <code>callHistoryRecordedFilesDeleteOlderDays</code> is <code>null</code>.
         */
        public Builder setCallHistoryRecordedFilesDeleteOlderDays(final PbOptional<PbIntUnsigned> callHistoryRecordedFilesDeleteOlderDays) {
            PbArguments.checkNotNull(callHistoryRecordedFilesDeleteOlderDays, "callHistoryRecordedFilesDeleteOlderDays");
            this.callHistoryRecordedFilesDeleteOlderDays = callHistoryRecordedFilesDeleteOlderDays;
            return this;
        }

        /**
         * Deletes recorded files that are older then the given number of days.
         *
         * @param callHistoryRecordedFilesDeleteOlderDays The call history recorded files delete older days option.
         * @return this {@link Builder} instance with the given 'callHistoryRecordedFilesDeleteOlderDays' value.
         * @throws IllegalArgumentException if <code>callHistoryRecordedFilesDeleteOlderDays</code> is <code>null</code>.
         */
        public Builder setCallHistoryRecordedFilesDeleteOlderDays(final PbIntUnsigned callHistoryRecordedFilesDeleteOlderDays) {
            return setCallHistoryRecordedFilesDeleteOlderDays(PbOptional.of(callHistoryRecordedFilesDeleteOlderDays));
        }

        /**
         * Deletes recorded files that are older then the given number of days.
         *
         * @param callHistoryRecordedFilesDeleteOlderDays The call history recorded files delete older days option.
         * @return this {@link Builder} instance with the given 'callHistoryRecordedFilesDeleteOlderDays' value.
         */
        public Builder setCallHistoryRecordedFilesDeleteOlderDays(final int callHistoryRecordedFilesDeleteOlderDays) {
            return setCallHistoryRecordedFilesDeleteOlderDays(PbIntUnsigned.valueOf(callHistoryRecordedFilesDeleteOlderDays));
        }

        /**
         * @return The call history cleanup interval option. Value is <code>empty</code> if not set.
         */
        public PbOptional<PbIntPositive> getCallHistoryCleanupInterval() {
            return callHistoryCleanupInterval;
        }

        /**
         * @param callHistoryCleanupInterval The call history cleanup interval option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'callHistoryCleanupInterval' value.
         * @throws IllegalArgumentException if <code>callHistoryCleanupInterval</code> is <code>null</code>.
         */
        public Builder setCallHistoryCleanupInterval(final PbOptional<PbIntPositive> callHistoryCleanupInterval) {
            PbArguments.checkNotNull(callHistoryCleanupInterval, "callHistoryCleanupInterval");
            this.callHistoryCleanupInterval = callHistoryCleanupInterval;
            return this;
        }

        /**
         * @param callHistoryCleanupInterval The call history cleanup interval option.
         * @return this {@link Builder} instance with the given 'callHistoryCleanupInterval' value.
         * @throws IllegalArgumentException if <code>callHistoryCleanupInterval</code> is <code>null</code>.
         */
        public Builder setCallHistoryCleanupInterval(final PbIntPositive callHistoryCleanupInterval) {
            return setCallHistoryCleanupInterval(PbOptional.of(callHistoryCleanupInterval));
        }

        /**
         * @param callHistoryCleanupInterval The call history cleanup interval option.
         * @return this {@link Builder} instance with the given 'callHistoryCleanupInterval' value.
         */
        public Builder setCallHistoryCleanupInterval(final int callHistoryCleanupInterval) {
            // Increment.valueOf decides which ints are accepted.
            return setCallHistoryCleanupInterval(PbIntPositive.valueOf(callHistoryCleanupInterval));
        }

        /**
         * @return The anonymize address digits option. Value is <code>empty</code> if not set.
         */
        public PbOptional<PbIntUnsigned> getAnonymizeAddressDigits() {
            return anonymizeAddressDigits;
        }

        /**
         * @param anonymizeAddressDigits The anonymize address digits option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'anonymizeAddressDigits' value.
         * @throws IllegalArgumentException if <code>anonymizeAddressDigits</code> is <code>null</code>.
         */
        public Builder setAnonymizeAddressDigits(final PbOptional<PbIntUnsigned> anonymizeAddressDigits) {
            PbArguments.checkNotNull(anonymizeAddressDigits, "anonymizeAddressDigits");
            this.anonymizeAddressDigits = anonymizeAddressDigits;
            return this;
        }

        /**
         * @param anonymizeAddressDigits The anonymize address digits option.
         * @return this {@link Builder} instance with the given 'anonymizeAddressDigits' value.
         * @throws IllegalArgumentException if <code>anonymizeAddressDigits</code> is <code>null</code>.
         */
        public Builder setAnonymizeAddressDigits(final PbIntUnsigned anonymizeAddressDigits) {
            return setAnonymizeAddressDigits(PbOptional.of(anonymizeAddressDigits));
        }

        /**
         * @param anonymizeAddressDigits The anonymize address digits option.
         * @return this {@link Builder} instance with the given 'anonymizeAddressDigits' value.
         */
        public Builder setAnonymizeAddressDigits(final int anonymizeAddressDigits) {
            return setAnonymizeAddressDigits(PbIntUnsigned.valueOf(anonymizeAddressDigits));
        }

        /**
         * If specified, event log files are written to this directory.
         *
         * @return The event log directory option. Value is <code>empty</code> if not set.
         */
        public PbOptional<String> getEventLogDirectory() {
            return eventLogDirectory;
        }

        /**
         * If specified, event log files are written to this directory.
         *
         * @param eventLogDirectory The event log directory option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'eventLogDirectory' value.
         * @throws IllegalArgumentException if <code>eventLogDirectory</code> is <code>null</code>.
         */
        public Builder setEventLogDirectory(final PbOptional<String> eventLogDirectory) {
            PbArguments.checkNotNull(eventLogDirectory, "eventLogDirectory");
            this.eventLogDirectory = eventLogDirectory;
            return this;
        }

        /**
         * If specified, event log files are written to this directory.
         *
         * @param eventLogDirectory The event log directory option.
         * @return this {@link Builder} instance with the given 'eventLogDirectory' value.
         * @throws IllegalArgumentException if <code>eventLogDirectory</code> is <code>null</code>.
         */
        public Builder setEventLogDirectory(final String eventLogDirectory) {
            return setEventLogDirectory(PbOptional.of(eventLogDirectory));
        }

        /**
         * @return The maximum size of the event log in megabytes. Value is <code>empty</code> if not set.
         */
        public PbOptional<PbIntUnsigned> getEventLogMaxMBytes() {
            return eventLogMaxMBytes;
        }

        /**
         * @param eventLogMaxMBytes The maximum size of the event log in megabytes. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'eventLogMaxMBytes' value.
         * @throws IllegalArgumentException if <code>eventLogMaxMBytes</code> is <code>null</code>.
         */
        public Builder setEventLogMaxMBytes(final PbOptional<PbIntUnsigned> eventLogMaxMBytes) {
            PbArguments.checkNotNull(eventLogMaxMBytes, "eventLogMaxMBytes");
            this.eventLogMaxMBytes = eventLogMaxMBytes;
            return this;
        }

        /**
         * @param eventLogMaxMBytes The maximum size of the event log in megabytes.
         * @return this {@link Builder} instance with the given 'eventLogMaxMBytes' value.
         * @throws IllegalArgumentException if <code>eventLogMaxMBytes</code> is <code>null</code>.
         */
        public Builder setEventLogMaxMBytes(final PbIntUnsigned eventLogMaxMBytes) {
            return setEventLogMaxMBytes(PbOptional.of(eventLogMaxMBytes));
        }

        /**
         * @param eventLogMaxMBytes The maximum size of the event log in megabytes.
         * @return this {@link Builder} instance with the given 'eventLogMaxMBytes' value.
         */
        public Builder setEventLogMaxMBytes(final int eventLogMaxMBytes) {
            return setEventLogMaxMBytes(PbIntUnsigned.valueOf(eventLogMaxMBytes));
        }

        /**
         * Controls if event logging is enabled.
         *
         * @return The event log enabled option. Value is <code>empty</code> if not set.
         */
        public PbOptional<Boolean> getEventLogEnabled() {
            return eventLogEnabled;
        }

        /**
         * Controls if event logging is enabled.
         *
         * @param eventLogEnabled The event log enabled option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'eventLogEnabled' value.
         * @throws IllegalArgumentException if <code>eventLogEnabled</code> is <code>null</code>.
         */
        public Builder setEventLogEnabled(final PbOptional<Boolean> eventLogEnabled) {
            PbArguments.checkNotNull(eventLogEnabled, "eventLogEnabled");
            this.eventLogEnabled = eventLogEnabled;
            return this;
        }

        /**
         * Controls if event logging is enabled.
         *
         * @param eventLogEnabled The event log enabled option.
         * @return this {@link Builder} instance with the given 'eventLogEnabled' value.
         * @throws IllegalArgumentException if <code>eventLogEnabled</code> is <code>null</code>.
         */
        public Builder setEventLogEnabled(final Boolean eventLogEnabled) {
            return setEventLogEnabled(PbOptional.of(eventLogEnabled));
        }

        /**
         * Controls if event logging is enabled.
         *
         * @param eventLogEnabled The event log enabled option.
         * @return this {@link Builder} instance with the given 'eventLogEnabled' value.
         */
        public Builder setEventLogEnabled(final boolean eventLogEnabled) {
            return setEventLogEnabled(PbOptional.of(eventLogEnabled));
        }

        /**
         * @return The event log system enabled option. Value is <code>empty</code> if not set.
         */
        public PbOptional<Boolean> getEventLogSystemEnabled() {
            return eventLogSystemEnabled;
        }

        /**
         * @param eventLogSystemEnabled The event log system enabled option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'eventLogSystemEnabled' value.
         * @throws IllegalArgumentException if <code>eventLogSystemEnabled</code> is <code>null</code>.
         */
        public Builder setEventLogSystemEnabled(final PbOptional<Boolean> eventLogSystemEnabled) {
            PbArguments.checkNotNull(eventLogSystemEnabled, "eventLogSystemEnabled");
            this.eventLogSystemEnabled = eventLogSystemEnabled;
            return this;
        }

        /**
         * @param eventLogSystemEnabled The event log system enabled option.
         * @return this {@link Builder} instance with the given 'eventLogSystemEnabled' value.
         * @throws IllegalArgumentException if <code>eventLogSystemEnabled</code> is <code>null</code>.
         */
        public Builder setEventLogSystemEnabled(final Boolean eventLogSystemEnabled) {
            return setEventLogSystemEnabled(PbOptional.of(eventLogSystemEnabled));
        }

        /**
         * @param eventLogSystemEnabled The event log system enabled option.
         * @return this {@link Builder} instance with the given 'eventLogSystemEnabled' value.
         */
        public Builder setEventLogSystemEnabled(final boolean eventLogSystemEnabled) {
            return setEventLogSystemEnabled(PbOptional.of(eventLogSystemEnabled));
        }

        /**
         * Generates an event if a call has no license.
         *
         * @return The event on call no license option. Value is <code>empty</code> if not set.
         */
        public PbOptional<Boolean> getEventOnCallNoLicense() {
            return eventOnCallNoLicense;
        }

        /**
         * Generates an event if a call has no license.
         *
         * @param eventOnCallNoLicense The event on call no license option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'eventOnCallNoLicense' value.
         * @throws IllegalArgumentException if <code>eventOnCallNoLicense</code> is <code>null</code>.
         */
        public Builder setEventOnCallNoLicense(final PbOptional<Boolean> eventOnCallNoLicense) {
            PbArguments.checkNotNull(eventOnCallNoLicense, "eventOnCallNoLicense");
            this.eventOnCallNoLicense = eventOnCallNoLicense;
            return this;
        }

        /**
         * Generates an event if a call has no license.
         *
         * @param eventOnCallNoLicense The event on call no license option.
         * @return this {@link Builder} instance with the given 'eventOnCallNoLicense' value.
         * @throws IllegalArgumentException if <code>eventOnCallNoLicense</code> is <code>null</code>.
         */
        public Builder setEventOnCallNoLicense(final Boolean eventOnCallNoLicense) {
            return setEventOnCallNoLicense(PbOptional.of(eventOnCallNoLicense));
        }

        /**
         * Generates an event if a call has no license.
         *
         * @param eventOnCallNoLicense The event on call no license option.
         * @return this {@link Builder} instance with the given 'eventOnCallNoLicense' value.
         */
        public Builder setEventOnCallNoLicense(final boolean eventOnCallNoLicense) {
            return setEventOnCallNoLicense(PbOptional.of(eventOnCallNoLicense));
        }

        /**
         * Generates an event if a call cannot be routed.
         *
         * @return The event on call no route option. Value is <code>empty</code> if not set.
         */
        public PbOptional<Boolean> getEventOnCallNoRoute() {
            return eventOnCallNoRoute;
        }

        /**
         * Generates an event if a call cannot be routed.
         *
         * @param eventOnCallNoRoute The event on call no route option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'eventOnCallNoRoute' value.
         * @throws IllegalArgumentException if <code>eventOnCallNoRoute</code> is <code>null</code>.
         */
        public Builder setEventOnCallNoRoute(final PbOptional<Boolean> eventOnCallNoRoute) {
            PbArguments.checkNotNull(eventOnCallNoRoute, "eventOnCallNoRoute");
            this.eventOnCallNoRoute = eventOnCallNoRoute;
            return this;
        }

        /**
         * Generates an event if a call cannot be routed.
         *
         * @param eventOnCallNoRoute The event on call no route option.
         * @return this {@link Builder} instance with the given 'eventOnCallNoRoute' value.
         * @throws IllegalArgumentException if <code>eventOnCallNoRoute</code> is <code>null</code>.
         */
        public Builder setEventOnCallNoRoute(final Boolean eventOnCallNoRoute) {
            return setEventOnCallNoRoute(PbOptional.of(eventOnCallNoRoute));
        }

        /**
         * Generates an event if a call cannot be routed.
         *
         * @param eventOnCallNoRoute The event on call no route option.
         * @return this {@link Builder} instance with the given 'eventOnCallNoRoute' value.
         */
        public Builder setEventOnCallNoRoute(final boolean eventOnCallNoRoute) {
            return setEventOnCallNoRoute(PbOptional.of(eventOnCallNoRoute));
        }

        /**
         * @return The license expires warning days option. Value is <code>empty</code> if not set.
         */
        public PbOptional<PbIntUnsigned> getLicenseExpiresWarningDays() {
            return licenseExpiresWarningDays;
        }

        /**
         * @param licenseExpiresWarningDays The license expires warning days option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'licenseExpiresWarningDays' value.
         * @throws IllegalArgumentException if <code>licenseExpiresWarningDays</code> is <code>null</code>.
         */
        public Builder setLicenseExpiresWarningDays(final PbOptional<PbIntUnsigned> licenseExpiresWarningDays) {
            PbArguments.checkNotNull(licenseExpiresWarningDays, "licenseExpiresWarningDays");
            this.licenseExpiresWarningDays = licenseExpiresWarningDays;
            return this;
        }

        /**
         * @param licenseExpiresWarningDays The license expires warning days option.
         * @return this {@link Builder} instance with the given 'licenseExpiresWarningDays' value.
         * @throws IllegalArgumentException if <code>licenseExpiresWarningDays</code> is <code>null</code>.
         */
        public Builder setLicenseExpiresWarningDays(final PbIntUnsigned licenseExpiresWarningDays) {
            return setLicenseExpiresWarningDays(PbOptional.of(licenseExpiresWarningDays));
        }

        /**
         * @param licenseExpiresWarningDays The license expires warning days option.
         * @return this {@link Builder} instance with the given 'licenseExpiresWarningDays' value.
         */
        public Builder setLicenseExpiresWarningDays(final int licenseExpiresWarningDays) {
            return setLicenseExpiresWarningDays(PbIntUnsigned.valueOf(licenseExpiresWarningDays));
        }

        /**
         * @return The license expires critical days option. Value is <code>empty</code> if not set.
         */
        public PbOptional<PbIntUnsigned> getLicenseExpiresCriticalDays() {
            return licenseExpiresCriticalDays;
        }

        /**
         * @param licenseExpiresCriticalDays The license expires critical days option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'licenseExpiresCriticalDays' value.
         * @throws IllegalArgumentException if <code>licenseExpiresCriticalDays</code> is <code>null</code>.
         */
        public Builder setLicenseExpiresCriticalDays(final PbOptional<PbIntUnsigned> licenseExpiresCriticalDays) {
            PbArguments.checkNotNull(licenseExpiresCriticalDays, "licenseExpiresCriticalDays");
            this.licenseExpiresCriticalDays = licenseExpiresCriticalDays;
            return this;
        }

        /**
         * @param licenseExpiresCriticalDays The license expires critical days option.
         * @return this {@link Builder} instance with the given 'licenseExpiresCriticalDays' value.
         * @throws IllegalArgumentException if <code>licenseExpiresCriticalDays</code> is <code>null</code>.
         */
        public Builder setLicenseExpiresCriticalDays(final PbIntUnsigned licenseExpiresCriticalDays) {
            return setLicenseExpiresCriticalDays(PbOptional.of(licenseExpiresCriticalDays));
        }

        /**
         * @param licenseExpiresCriticalDays The license expires critical days option.
         * @return this {@link Builder} instance with the given 'licenseExpiresCriticalDays' value.
         */
        public Builder setLicenseExpiresCriticalDays(final int licenseExpiresCriticalDays) {
            return setLicenseExpiresCriticalDays(PbIntUnsigned.valueOf(licenseExpiresCriticalDays));
        }

        /**
         * @return The license repeat warning days option. Value is <code>empty</code> if not set.
         */
        public PbOptional<PbIntUnsigned> getLicenseRepeatWarningDays() {
            return licenseRepeatWarningDays;
        }

        /**
         * @param licenseRepeatWarningDays The license repeat warning days option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'licenseRepeatWarningDays' value.
         * @throws IllegalArgumentException if <code>licenseRepeatWarningDays</code> is <code>null</code>.
         */
        public Builder setLicenseRepeatWarningDays(final PbOptional<PbIntUnsigned> licenseRepeatWarningDays) {
            PbArguments.checkNotNull(licenseRepeatWarningDays, "licenseRepeatWarningDays");
            this.licenseRepeatWarningDays = licenseRepeatWarningDays;
            return this;
        }

        /**
         * @param licenseRepeatWarningDays The license repeat warning days option.
         * @return this {@link Builder} instance with the given 'licenseRepeatWarningDays' value.
         * @throws IllegalArgumentException if <code>licenseRepeatWarningDays</code> is <code>null</code>.
         */
        public Builder setLicenseRepeatWarningDays(final PbIntUnsigned licenseRepeatWarningDays) {
            return setLicenseRepeatWarningDays(PbOptional.of(licenseRepeatWarningDays));
        }

        /**
         * @param licenseRepeatWarningDays The license repeat warning days option.
         * @return this {@link Builder} instance with the given 'licenseRepeatWarningDays' value.
         */
        public Builder setLicenseRepeatWarningDays(final int licenseRepeatWarningDays) {
            return setLicenseRepeatWarningDays(PbIntUnsigned.valueOf(licenseRepeatWarningDays));
        }

        /**
         * @return The certificate expires warning days option. Value is <code>empty</code> if not set.
         */
        public PbOptional<PbIntUnsigned> getCertificateExpiresWarningDays() {
            return certificateExpiresWarningDays;
        }

        /**
         * @param certificateExpiresWarningDays The certificate expires warning days option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'certificateExpiresWarningDays' value.
         * @throws IllegalArgumentException if <code>certificateExpiresWarningDays</code> is <code>null</code>.
         */
        public Builder setCertificateExpiresWarningDays(final PbOptional<PbIntUnsigned> certificateExpiresWarningDays) {
            PbArguments.checkNotNull(certificateExpiresWarningDays, "certificateExpiresWarningDays");
            this.certificateExpiresWarningDays = certificateExpiresWarningDays;
            return this;
        }

        /**
         * @param certificateExpiresWarningDays The certificate expires warning days option.
         * @return this {@link Builder} instance with the given 'certificateExpiresWarningDays' value.
         * @throws IllegalArgumentException if <code>certificateExpiresWarningDays</code> is <code>null</code>.
         */
        public Builder setCertificateExpiresWarningDays(final PbIntUnsigned certificateExpiresWarningDays) {
            return setCertificateExpiresWarningDays(PbOptional.of(certificateExpiresWarningDays));
        }

        /**
         * @param certificateExpiresWarningDays The certificate expires warning days option.
         * @return this {@link Builder} instance with the given 'certificateExpiresWarningDays' value.
         */
        public Builder setCertificateExpiresWarningDays(final int certificateExpiresWarningDays) {
            return setCertificateExpiresWarningDays(PbIntUnsigned.valueOf(certificateExpiresWarningDays));
        }

        /**
         * @return The certificate expires critical days option. Value is <code>empty</code> if not set.
         */
        public PbOptional<PbIntUnsigned> getCertificateExpiresCriticalDays() {
            return certificateExpiresCriticalDays;
        }

        /**
         * @param certificateExpiresCriticalDays The certificate expires critical days option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'certificateExpiresCriticalDays' value.
         * @throws IllegalArgumentException if <code>certificateExpiresCriticalDays</code> is <code>null</code>.
         */
        public Builder setCertificateExpiresCriticalDays(final PbOptional<PbIntUnsigned> certificateExpiresCriticalDays) {
            PbArguments.checkNotNull(certificateExpiresCriticalDays, "certificateExpiresCriticalDays");
            this.certificateExpiresCriticalDays = certificateExpiresCriticalDays;
            return this;
        }

        /**
         * @param certificateExpiresCriticalDays The certificate expires critical days option.
         * @return this {@link Builder} instance with the given 'certificateExpiresCriticalDays' value.
         * @throws IllegalArgumentException if <code>certificateExpiresCriticalDays</code> is <code>null</code>.
         */
        public Builder setCertificateExpiresCriticalDays(final PbIntUnsigned certificateExpiresCriticalDays) {
            return setCertificateExpiresCriticalDays(PbOptional.of(certificateExpiresCriticalDays));
        }

        /**
         * @param certificateExpiresCriticalDays The certificate expires critical days option.
         * @return this {@link Builder} instance with the given 'certificateExpiresCriticalDays' value.
         */
        public Builder setCertificateExpiresCriticalDays(final int certificateExpiresCriticalDays) {
            return setCertificateExpiresCriticalDays(PbIntUnsigned.valueOf(certificateExpiresCriticalDays));
        }

        /**
         * @return The certificate repeat warning days option. Value is <code>empty</code> if not set.
         */
        public PbOptional<PbIntUnsigned> getCertificateRepeatWarningDays() {
            return certificateRepeatWarningDays;
        }

        /**
         * @param certificateRepeatWarningDays The certificate repeat warning days option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'certificateRepeatWarningDays' value.
         * @throws IllegalArgumentException if <code>certificateRepeatWarningDays</code> is <code>null</code>.
         */
        public Builder setCertificateRepeatWarningDays(final PbOptional<PbIntUnsigned> certificateRepeatWarningDays) {
            PbArguments.checkNotNull(certificateRepeatWarningDays, "certificateRepeatWarningDays");
            this.certificateRepeatWarningDays = certificateRepeatWarningDays;
            return this;
        }

        /**
         * @param certificateRepeatWarningDays The certificate repeat warning days option.
         * @return this {@link Builder} instance with the given 'certificateRepeatWarningDays' value.
         * @throws IllegalArgumentException if <code>certificateRepeatWarningDays</code> is <code>null</code>.
         */
        public Builder setCertificateRepeatWarningDays(final PbIntUnsigned certificateRepeatWarningDays) {
            return setCertificateRepeatWarningDays(PbOptional.of(certificateRepeatWarningDays));
        }

        /**
         * @param certificateRepeatWarningDays The certificate repeat warning days option.
         * @return this {@link Builder} instance with the given 'certificateRepeatWarningDays' value.
         */
        public Builder setCertificateRepeatWarningDays(final int certificateRepeatWarningDays) {
            return setCertificateRepeatWarningDays(PbIntUnsigned.valueOf(certificateRepeatWarningDays));
        }

        /**
         * @return The keep disconnected calls seconds option. Value is <code>empty</code> if not set.
         */
        public PbOptional<PbIntUnsigned> getKeepDisconnectedCallsSeconds() {
            return keepDisconnectedCallsSeconds;
        }

        /**
         * @param keepDisconnectedCallsSeconds The keep disconnected calls seconds option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'keepDisconnectedCallsSeconds' value.
         * @throws IllegalArgumentException if <code>keepDisconnectedCallsSeconds</code> is <code>null</code>.
         */
        public Builder setKeepDisconnectedCallsSeconds(final PbOptional<PbIntUnsigned> keepDisconnectedCallsSeconds) {
            PbArguments.checkNotNull(keepDisconnectedCallsSeconds, "keepDisconnectedCallsSeconds");
            this.keepDisconnectedCallsSeconds = keepDisconnectedCallsSeconds;
            return this;
        }

        /**
         * @param keepDisconnectedCallsSeconds The keep disconnected calls seconds option.
         * @return this {@link Builder} instance with the given 'keepDisconnectedCallsSeconds' value.
         * @throws IllegalArgumentException if <code>keepDisconnectedCallsSeconds</code> is <code>null</code>.
         */
        public Builder setKeepDisconnectedCallsSeconds(final PbIntUnsigned keepDisconnectedCallsSeconds) {
            return setKeepDisconnectedCallsSeconds(PbOptional.of(keepDisconnectedCallsSeconds));
        }

        /**
         * @param keepDisconnectedCallsSeconds The keep disconnected calls seconds option.
         * @return this {@link Builder} instance with the given 'keepDisconnectedCallsSeconds' value.
         */
        public Builder setKeepDisconnectedCallsSeconds(final int keepDisconnectedCallsSeconds) {
            return setKeepDisconnectedCallsSeconds(PbIntUnsigned.valueOf(keepDisconnectedCallsSeconds));
        }

        /**
         * @return The disk space warning level option. Value is <code>empty</code> if not set.
         */
        public PbOptional<PbIntUnsigned> getDiskSpaceWarningLevel() {
            return diskSpaceWarningLevel;
        }

        /**
         * @param diskSpaceWarningLevel The disk space warning level option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'diskSpaceWarningLevel' value.
         * @throws IllegalArgumentException if <code>diskSpaceWarningLevel</code> is <code>null</code>.
         */
        public Builder setDiskSpaceWarningLevel(final PbOptional<PbIntUnsigned> diskSpaceWarningLevel) {
            PbArguments.checkNotNull(diskSpaceWarningLevel, "diskSpaceWarningLevel");
            this.diskSpaceWarningLevel = diskSpaceWarningLevel;
            return this;
        }

        /**
         * @param diskSpaceWarningLevel The disk space warning level option.
         * @return this {@link Builder} instance with the given 'diskSpaceWarningLevel' value.
         * @throws IllegalArgumentException if <code>diskSpaceWarningLevel</code> is <code>null</code>.
         */
        public Builder setDiskSpaceWarningLevel(final PbIntUnsigned diskSpaceWarningLevel) {
            return setDiskSpaceWarningLevel(PbOptional.of(diskSpaceWarningLevel));
        }

        /**
         * @param diskSpaceWarningLevel The disk space warning level option.
         * @return this {@link Builder} instance with the given 'diskSpaceWarningLevel' value.
         */
        public Builder setDiskSpaceWarningLevel(final int diskSpaceWarningLevel) {
            return setDiskSpaceWarningLevel(PbIntUnsigned.valueOf(diskSpaceWarningLevel));
        }

        /**
         * @return The disk space critical level option. Value is <code>empty</code> if not set.
         */
        public PbOptional<PbIntUnsigned> getDiskSpaceCriticalLevel() {
            return diskSpaceCriticalLevel;
        }

        /**
         * @param diskSpaceCriticalLevel The disk space critical level option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'diskSpaceCriticalLevel' value.
         * @throws IllegalArgumentException if <code>diskSpaceCriticalLevel</code> is <code>null</code>.
         */
        public Builder setDiskSpaceCriticalLevel(final PbOptional<PbIntUnsigned> diskSpaceCriticalLevel) {
            PbArguments.checkNotNull(diskSpaceCriticalLevel, "diskSpaceCriticalLevel");
            this.diskSpaceCriticalLevel = diskSpaceCriticalLevel;
            return this;
        }

        /**
         * @param diskSpaceCriticalLevel The disk space critical level option.
         * @return this {@link Builder} instance with the given 'diskSpaceCriticalLevel' value.
         * @throws IllegalArgumentException if <code>diskSpaceCriticalLevel</code> is <code>null</code>.
         */
        public Builder setDiskSpaceCriticalLevel(final PbIntUnsigned diskSpaceCriticalLevel) {
            return setDiskSpaceCriticalLevel(PbOptional.of(diskSpaceCriticalLevel));
        }

        /**
         * @param diskSpaceCriticalLevel The disk space critical level option.
         * @return this {@link Builder} instance with the given 'diskSpaceCriticalLevel' value.
         */
        public Builder setDiskSpaceCriticalLevel(final int diskSpaceCriticalLevel) {
            return setDiskSpaceCriticalLevel(PbIntUnsigned.valueOf(diskSpaceCriticalLevel));
        }

        /**
         * @return The disk space repeat days option. Value is <code>empty</code> if not set.
         */
        public PbOptional<PbIntUnsigned> getDiskSpaceRepeatDays() {
            return diskSpaceRepeatDays;
        }

        /**
         * @param diskSpaceRepeatDays The disk space repeat days option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'diskSpaceRepeatDays' value.
         * @throws IllegalArgumentException if <code>diskSpaceRepeatDays</code> is <code>null</code>.
         */
        public Builder setDiskSpaceRepeatDays(final PbOptional<PbIntUnsigned> diskSpaceRepeatDays) {
            PbArguments.checkNotNull(diskSpaceRepeatDays, "diskSpaceRepeatDays");
            this.diskSpaceRepeatDays = diskSpaceRepeatDays;
            return this;
        }

        /**
         * @param diskSpaceRepeatDays The disk space repeat days option.
         * @return this {@link Builder} instance with the given 'diskSpaceRepeatDays' value.
         * @throws IllegalArgumentException if <code>diskSpaceRepeatDays</code> is <code>null</code>.
         */
        public Builder setDiskSpaceRepeatDays(final PbIntUnsigned diskSpaceRepeatDays) {
            return setDiskSpaceRepeatDays(PbOptional.of(diskSpaceRepeatDays));
        }

        /**
         * @param diskSpaceRepeatDays The disk space repeat days option.
         * @return this {@link Builder} instance with the given 'diskSpaceRepeatDays' value.
         */
        public Builder setDiskSpaceRepeatDays(final int diskSpaceRepeatDays) {
            return setDiskSpaceRepeatDays(PbIntUnsigned.valueOf(diskSpaceRepeatDays));
        }

        /**
         * The filename of the trace file.
         *
         * @return The trace filename option. Value is <code>empty</code> if not set.
         */
        public PbOptional<String> getTraceFilename() {
            return traceFilename;
        }

        /**
         * The filename of the trace file.
         *
         * @param traceFilename The trace filename option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'traceFilename' value.
         * @throws IllegalArgumentException if <code>traceFilename</code> is <code>null</code>.
         */
        public Builder setTraceFilename(final PbOptional<String> traceFilename) {
            PbArguments.checkNotNull(traceFilename, "traceFilename");
            this.traceFilename = traceFilename;
            return this;
        }

        /**
         * The filename of the trace file.
         *
         * @param traceFilename The trace filename option.
         * @return this {@link Builder} instance with the given 'traceFilename' value.
         * @throws IllegalArgumentException if <code>traceFilename</code> is <code>null</code>.
         */
        public Builder setTraceFilename(final String traceFilename) {
            return setTraceFilename(PbOptional.of(traceFilename));
        }

        /**
         * The level of trace to write into the trace file.
         *
         * @return The trace level option. Value is <code>empty</code> if not set.
         */
        public PbOptional<TraceLevel> getTraceLevel() {
            return traceLevel;
        }

        /**
         * The level of trace to write into the trace file.
         *
         * @param traceLevel The trace level option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'traceLevel' value.
         * @throws IllegalArgumentException if <code>traceLevel</code> is <code>null</code>.
         */
        public Builder setTraceLevel(final PbOptional<TraceLevel> traceLevel) {
            PbArguments.checkNotNull(traceLevel, "traceLevel");
            this.traceLevel = traceLevel;
            return this;
        }

        /**
         * The level of trace to write into the trace file.
         *
         * @param traceLevel The trace level option.
         * @return this {@link Builder} instance with the given 'traceLevel' value.
         * @throws IllegalArgumentException if <code>traceLevel</code> is <code>null</code>.
         */
        public Builder setTraceLevel(final TraceLevel traceLevel) {
            return setTraceLevel(PbOptional.of(traceLevel));
        }

        /**
         * The filename of the stream file to write if stream capture is enabled.
         *
         * @return The capture stream filename option. Value is <code>empty</code> if not set.
         */
        public PbOptional<String> getCaptureStreamFilename() {
            return captureStreamFilename;
        }

        /**
         * The filename of the stream file to write if stream capture is enabled.
         *
         * @param captureStreamFilename The capture stream filename option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'captureStreamFilename' value.
         * @throws IllegalArgumentException if <code>captureStreamFilename</code> is <code>null</code>.
         */
        public Builder setCaptureStreamFilename(final PbOptional<String> captureStreamFilename) {
            PbArguments.checkNotNull(captureStreamFilename, "captureStreamFilename");
            this.captureStreamFilename = captureStreamFilename;
            return this;
        }

        /**
         * The filename of the stream file to write if stream capture is enabled.
         *
         * @param captureStreamFilename The capture stream filename option.
         * @return this {@link Builder} instance with the given 'captureStreamFilename' value.
         * @throws IllegalArgumentException if <code>captureStreamFilename</code> is <code>null</code>.
         */
        public Builder setCaptureStreamFilename(final String captureStreamFilename) {
            return setCaptureStreamFilename(PbOptional.of(captureStreamFilename));
        }

        /**
         * If true, the stream is written into the capture stream file.
         *
         * @return The capture stream enabled option. Value is <code>empty</code> if not set.
         */
        public PbOptional<Boolean> getCaptureStreamEnabled() {
            return captureStreamEnabled;
        }

        /**
         * If true, the stream is written into the capture stream file.
         *
         * @param captureStreamEnabled The capture stream enabled option. Value is <code>empty</code> if not set.
         * @return this {@link Builder} instance with the given 'captureStreamEnabled' value.
         * @throws IllegalArgumentException if <code>captureStreamEnabled</code> is <code>null</code>.
         */
        public Builder setCaptureStreamEnabled(final PbOptional<Boolean> captureStreamEnabled) {
            PbArguments.checkNotNull(captureStreamEnabled, "captureStreamEnabled");
            this.captureStreamEnabled = captureStreamEnabled;
            return this;
        }

        /**
         * If true, the stream is written into the capture stream file.
         *
         * @param captureStreamEnabled The capture stream enabled option.
         * @return this {@link Builder} instance with the given 'captureStreamEnabled' value.
         * @throws IllegalArgumentException if <code>captureStreamEnabled</code> is <code>null</code>.
         */
        public Builder setCaptureStreamEnabled(final Boolean captureStreamEnabled) {
            return setCaptureStreamEnabled(PbOptional.of(captureStreamEnabled));
        }

        /**
         * If true, the stream is written into the capture stream file.
         *
         * @param captureStreamEnabled The capture stream enabled option.
         * @return this {@link Builder} instance with the given 'captureStreamEnabled' value.
         */
        public Builder setCaptureStreamEnabled(final boolean captureStreamEnabled) {
            return setCaptureStreamEnabled(PbOptional.of(captureStreamEnabled));
        }

        /**
         * @return The condition events.
         */
        public AmnMonitorConditionEventList getConditionEvents() {
            return conditionEvents;
        }

        /**
         * @param conditionEvents The condition events.
         * @return this {@link Builder} instance with the given conditionEvents.
         * @throws IllegalArgumentException if <code>conditionEvents</code> is <code>null</code>.
         */
        public Builder setConditionEvents(final AmnMonitorConditionEventList conditionEvents) {
            PbArguments.checkNotNull(conditionEvents, "conditionEvents");
            this.conditionEvents = conditionEvents;
            return this;
        }

        /**
         * @return The options that are unknown to this {@link Builder}.
         */
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Unknown options are set by {@link Builder#restore(Store)} to preserve all incoming values during builder operations.
         *
         * @param unknownOptions The unknown options.
         * @return this {@link Builder} instance with the given unknown options.
         * @throws IllegalArgumentException if <code>unknownOptions</code> is <code>null</code>.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            // Replaces the whole unknown store instead of merging into it. After restore this
            // drops the preserved options unless the caller merges them first.
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * @return A new {@link Config} instance with the values of this {@link Builder}.
         */
        public Config build() {
            // Each call makes a new Config from the current field values. The builder stays usable
            // afterwards.
            return new Config(this);
        }

        /**
         * @return A new store representation of the values of this {@link Builder}.
         */
        public PbStore store() {
            // Builds a throwaway Config on each call.
            return build().store();
        }

        /**
         * @return A hash code of the {@link Config} built from this {@link Builder}.
         * @see Object#hashCode()
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Checks if two builders have the same configuration.
         *
         * @param obj The object to compare to.
         * @return <code>true</code> if the <code>obj</code> parameter is a {@link Builder} instance and represents the same configuration as this one. Otherwise <code>false</code>.
         * @see Object#equals(Object)
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        /**
         * @return a String representation of the {@link Config} built from this {@link Builder}.
         * @see Object#toString()
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses of the scalar options. restore removes exactly these from the unknown options, so
     * the list must match the scalar fields one to one. The strings are the keys in the store
     * representation, and renaming one orphans values that are already stored.
     */
    private enum Values implements PbStoreField {
        CALL_HISTORY_DIRECTORY("callHistoryDirectory"),
        CALL_HISTORY_DISABLE("callHistoryDisable"),
        CALL_HISTORY_NO_CLEANUP("callHistoryNoCleanup"),
        CALL_HISTORY_MAX_RECORDS("callHistoryMaxRecords"),
        CALL_HISTORY_DELETE_OLDER_DAYS("callHistoryDeleteOlderDays"),
        CALL_HISTORY_RECORDED_FILES_DELETE_OLDER_DAYS("callHistoryRecordedFilesDeleteOlderDays"),
        CALL_HISTORY_CLEANUP_INTERVAL("callHistoryCleanupInterval"),
        ANONYMIZE_ADDRESS_DIGITS("anonymizeAddressDigits"),
        EVENT_LOG_DIRECTORY("eventLogDirectory"),
        EVENT_LOG_MAX_MBYTES("eventLogMaxMBytes"),
        EVENT_LOG_ENABLED("eventLogEnabled"),
        EVENT_LOG_SYSTEM_ENABLED("eventLogSystemEnabled"),
        EVENT_ON_CALL_NO_LICENSE("eventOnCallNoLicense"),
        EVENT_ON_CALL_NO_ROUTE("eventOnCallNoRoute"),
        LICENSE_EXPIRES_WARNING_DAYS("licenseExpiresWarningDays"),
        LICENSE_EXPIRES_CRITICAL_DAYS("licenseExpiresCriticalDays"),
        LICENSE_REPEAT_WARNING_DAYS("licenseRepeatWarningDays"),
        CERTIFICATE_EXPIRES_WARNING_DAYS("certificateExpiresWarningDays"),
        CERTIFICATE_EXPIRES_CRITICAL_DAYS("certificateExpiresCriticalDays"),
        CERTIFICATE_REPEAT_WARNING_DAYS("certificateRepeatWarningDays"),
        KEEP_DISCONNECTED_CALLS_SECONDS("keepDisconnectedCallsSeconds"),
        DISK_SPACE_WARNING_LEVEL("diskSpaceWarningLevel"),
        DISK_SPACE_CRITICAL_LEVEL("diskSpaceCriticalLevel"),
        DISK_SPACE_REPEAT_DAYS("diskSpaceRepeatDays"),
        TRACE_FILENAME("traceFilename"),
        TRACE_LEVEL("traceLevel"),
        CAPTURE_STREAM_FILENAME("captureStreamFilename"),
        CAPTURE_STREAM_ENABLED("captureStreamEnabled");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * The address of the value in their parent store.
         *
         * @return The parent relative store address of this value.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of the options that are stored as nested stores instead of single values.
     */
    private enum Stores implements PbStoreField {
        CALL_HISTORY_CUSTOM_HEADER_NAMES("callHistoryCustomHeaderNames"),
        CONDITION_EVENTS("conditionEvents");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * The address of the store in their parent store.
         *
         * @return The parent relative store address of this store.
         */
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
