/*
 * Holds the monitor's local options as an immutable value and moves them between three forms: a
 * persisted PbStore, the monitor module's AnmMonitorModuleConfig inside a ModuleTable, and this
 * object. Instances come only from the nested Builder, which starts from defaults taken mostly
 * from the module configuration. restore fills the Builder from a store and keeps the entries it
 * did not recognise as unknown options; extractFromModuleTable fills it from the module
 * configuration and then clears that configuration from the table. store and insertIntoModules
 * write the values back out, and on the way to the module they turn empty optionals into 0 and
 * gigabyte sizes into megabytes. The two enums hold the persisted key of each option, split by
 * whether store writes a plain value or a nested store, because restore removes the two kinds with
 * different calls.
 */
package de.galberex.anfe.anynodemon_config;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.condition_event.AmnMonitorConditionEventList;
import de.galberex.xzwo.anm_monitor.module.AnmMonitorModuleConfigCallHistoryMaxRecordsValue;
import de.galberex.xzwo.anm_monitor.module.AnmMonitorModuleConfigTraceLevel;
import de.galberex.xzwo.anm_monitor.module.AnmMonitorModuleDatabaseConfig;
import de.galberex.xzwo.cs.module.AnmMonitorModule;
import de.galberex.xzwo.cs.module.AnmMonitorModuleConfig;
import de.galberex.xzwo.cs.module.ModuleTable;

/**
 * Every field is final, so an instance does not change after build; the only mutable member is the
 * hash cache. To change a value, take newBuilder, call the setter and build a new instance; the
 * existing object and anything sharing it keep the old values.
 */
public final class AnynodemonConfig {
    /**
     * The default comes from the module-level default, converted through fromInt. If fromInt
     * yields nothing for that value, the fixed 500000 is used instead. This keeps the static
     * default non-null, which the Builder and the hash and equality code rely on.
     */
    private static final AnynodemonConfigCallHistoryMaxRecordsValue MONITOR_CONFIG_CALL_HISTORY_MAX_RECORDS_DEFAULT =
            AnynodemonConfigCallHistoryMaxRecordsValue.fromInt(AnmMonitorModuleConfig.getCallHistoryMaxRecordsDefault().intValue()).orElse(AnynodemonConfigCallHistoryMaxRecordsValue.valueOf(500000));
    /**
     * An empty default means no age limit is written to the store, and 0 is sent to the module.
     */
    private static final PbOptional<PbIntPositive> CALL_HISTORY_DELETE_OLDER_DAYS_DEFAULT =
            PbOptional.empty();
    /**
     * Like the call-history age default above, this empty default means store() writes no key for
     * recorded files and insertIntoModules passes 0 to the module in its place.
     * extractFromModuleTable maps a module value of 0 back to this empty state by leaving the
     * field untouched.
     */
    private static final PbOptional<PbIntPositive> CALL_HISTORY_RECORDED_FILES_DELETE_OLDER_DAYS_DEFAULT =
            PbOptional.empty();

    /**
     * This must stay below the three default constants above it. Static fields are initialised in
     * source order, and the Builder reads those constants through the default getters. If this
     * line moved above them, the default instance would be built while they are still null, and
     * the constructor does not check for that.
     */
    private static final AnynodemonConfig DEFAULT_INSTANCE =
            new AnynodemonConfig(Builder.newInstance());

    /**
     * Gibt die Default-Instanz von {@link AnynodemonConfig} zurueck.
     *
     * @return die Default-Instanz von {@link AnynodemonConfig}
     */
    public static AnynodemonConfig getDefaultInstance() {
        // Each call returns the one instance created during class initialisation. Its fields are
        // final, so callers can share it instead of building their own. It equals any
        // configuration built from an unchanged Builder.newInstance(), because both take their
        // values from the same default getters.
        return DEFAULT_INSTANCE;
    }

    /**
     * Most defaults below delegate to the module configuration, so both layers share one source
     * for their initial values.
     */
    public static String getCallHistoryDirectoryDefault() {
        // The returned directory string is used as it is by the Builder; this class makes no path
        // checks, neither here nor in the setter.
        return AnmMonitorModuleConfig.getCallHistoryDirectoryDefault();
    }

    public static boolean getCallHistoryDisableDefault() {
        return AnmMonitorModuleConfig.getCallHistoryDisableDefault();
    }

    /**
     * This flag only seeds the Builder. extractFromModuleTable can still set noCleanup to true
     * when the module's record limit is zero, whatever this default is.
     */
    public static boolean getCallHistoryNoCleanupDefault() {
        return AnmMonitorModuleConfig.getCallHistoryNoCleanupDefault();
    }

    /**
     * Unlike its neighbours this does not call the module. The module default was converted into
     * this class's own max-records type once, in the static field, so every call returns that same
     * object.
     */
    public static AnynodemonConfigCallHistoryMaxRecordsValue getCallHistoryMaxRecordsDefault() {
        return MONITOR_CONFIG_CALL_HISTORY_MAX_RECORDS_DEFAULT;
    }

    /**
     * Returns the shared empty optional, so a fresh Builder has no call-history age limit, store()
     * leaves the key out and insertIntoModules sends 0.
     */
    public static PbOptional<PbIntPositive> getCallHistoryDeleteOlderDaysDefault() {
        return CALL_HISTORY_DELETE_OLDER_DAYS_DEFAULT;
    }

    public static PbOptional<PbIntPositive> getCallHistoryRecordedFilesDeleteOlderDaysDefault() {
        return CALL_HISTORY_RECORDED_FILES_DELETE_OLDER_DAYS_DEFAULT;
    }

    /**
     * The cleanup interval is a PbIntPositive that is always present, unlike the two optional age
     * limits above; store() writes it unconditionally and restore() replaces it only when fromInt
     * yields a value.
     */
    public static PbIntPositive getCallHistoryCleanupIntervalDefault() {
        return AnmMonitorModuleConfig.getCallHistoryCleanupIntervalDefault();
    }

    /**
     * The call-history and event-log database configurations share this default.
     */
    public static DatabaseConnectionConfig getAnynodeDatabaseConfigDefault() {
        // The Builder assigns this single instance to all three database fields, for call history,
        // event log and message history. They therefore start as the same object, and each is
        // written under its own nested key by store() with the same two flags.
        return DatabaseConnectionConfig.getDefaultInstance();
    }

    /**
     * Read by the Builder constructor for anonymizeAddressDigits; the PbIntUnsigned value is
     * written to the store as an int and handed to the module without conversion.
     */
    public static PbIntUnsigned getAnonymizeAddressDigitsDefault() {
        return AnmMonitorModuleConfig.getAnonymizeAddressDigitsDefault();
    }

    public static String getEventLogDirectoryDefault() {
        return AnmMonitorModuleConfig.getEventLogDirectoryDefault();
    }

    /**
     * The event-log size is kept in megabytes here as in the module, so unlike the message-history
     * sizes it needs no unit conversion on either path.
     */
    public static PbIntUnsigned getEventLogMaxMBytesDefault() {
        return AnmMonitorModuleConfig.getEventLogMaxMBytesDefault();
    }

    public static boolean getEventLogEnabledDefault() {
        return AnmMonitorModuleConfig.getEventLogEnabledDefault();
    }

    /**
     * The system-event flag is independent of eventLogEnabled in this class; both are stored,
     * compared and passed to the module as separate values.
     */
    public static boolean getEventLogSystemEnabledDefault() {
        return AnmMonitorModuleConfig.getEventLogSystemEnabledDefault();
    }

    public static boolean getEventOnCallNoLicenseDefault() {
        return AnmMonitorModuleConfig.getEventOnCallNoLicenseDefault();
    }

    /**
     * Both call-event flags take their defaults from the module; restore() and
     * extractFromModuleTable override them only when their source holds a value.
     */
    public static boolean getEventOnCallNoRouteDefault() {
        return AnmMonitorModuleConfig.getEventOnCallNoRouteDefault();
    }

    /**
     * No ordering between the warning, critical and repeat values is enforced in this class; each
     * of the three license thresholds is stored, compared and forwarded on its own.
     */
    public static PbIntUnsigned getLicenseExpiresWarningDaysDefault() {
        return AnmMonitorModuleConfig.getLicenseExpiresWarningDaysDefault();
    }

    public static PbIntUnsigned getLicenseExpiresCriticalDaysDefault() {
        return AnmMonitorModuleConfig.getLicenseExpiresCriticalDaysDefault();
    }

    public static PbIntUnsigned getLicenseRepeatWarningDaysDefault() {
        return AnmMonitorModuleConfig.getLicenseRepeatWarningDaysDefault();
    }

    /**
     * The certificate thresholds follow the same pattern as the license ones: three independent
     * unsigned values with no cross-check in this class.
     */
    public static PbIntUnsigned getCertificateExpiresWarningDaysDefault() {
        return AnmMonitorModuleConfig.getCertificateExpiresWarningDaysDefault();
    }

    public static PbIntUnsigned getCertificateExpiresCriticalDaysDefault() {
        return AnmMonitorModuleConfig.getCertificateExpiresCriticalDaysDefault();
    }

    public static PbIntUnsigned getCertificateRepeatWarningDaysDefault() {
        return AnmMonitorModuleConfig.getCertificateRepeatWarningDaysDefault();
    }

    /**
     * The value is written to the store as its int and passed to the module without conversion.
     */
    public static PbIntUnsigned getKeepDisconnectedCallsSecondsDefault() {
        return AnmMonitorModuleConfig.getKeepDisconnectedCallsSecondsDefault();
    }

    /**
     * The disk-space warning and critical levels are likewise not checked against each other here;
     * any pair of unsigned values is accepted.
     */
    public static PbIntUnsigned getDiskSpaceWarningLevelDefault() {
        return AnmMonitorModuleConfig.getDiskSpaceWarningLevelDefault();
    }

    public static PbIntUnsigned getDiskSpaceCriticalLevelDefault() {
        return AnmMonitorModuleConfig.getDiskSpaceCriticalLevelDefault();
    }

    public static PbIntUnsigned getDiskSpaceRepeatDaysDefault() {
        return AnmMonitorModuleConfig.getDiskSpaceRepeatDaysDefault();
    }

    public static String getTraceFilenameDefault() {
        return AnmMonitorModuleConfig.getTraceFilenameDefault();
    }

    /**
     * The trace level is the module's own type, so no conversion is needed toward the module. On
     * the store path it is written as a value and restore() parses it back with fromString.
     */
    public static AnmMonitorModuleConfigTraceLevel getTraceLevelDefault() {
        return AnmMonitorModuleConfig.getTraceLevelDefault();
    }

    public static String getCaptureStreamFilenameDefault() {
        return AnmMonitorModuleConfig.getCaptureStreamFilenameDefault();
    }

    /**
     * The capture-stream flag and its filename are independent fields; the filename is kept and
     * written by store() even while capture is disabled.
     */
    public static boolean getCaptureStreamEnabledDefault() {
        return AnmMonitorModuleConfig.getCaptureStreamEnabledDefault();
    }

    /**
     * Rekonstruiert ein {@link AnynodemonConfig} aus einem {@link Store}.
     *
     * @param store der {@link Store}
     * @return das rekonstruierte {@link AnynodemonConfig}
     * @see #store(boolean, boolean)
     */
    public static AnynodemonConfig restore(final PbStore store) {
        // Options not recognised while restoring are kept and written back by store().
        return Builder.restore(store).build();
    }

    /**
     * Extrahiert Local-Config-Optionen aus einer Table von
     * Modul-Konfigurationen.
     *
     * @param moduleTable die Modul-Konfiguration-Table
     * @return die extrahierten Optionen
     */
    public static AnynodemonConfig extractFromModuleTable(
            final ModuleTable.Builder moduleTable) {
        // This removes the monitor configuration from the given table as a side effect.
        return Builder.extractFromModuleTable(moduleTable).build();
    }

    /**
     * Directory path for call history. store() always writes it and insertIntoModules passes it to
     * the module as a string.
     */
    private final String callHistoryDirectory;
    /**
     * Empty means no custom header names. When present, the list is written as a nested store
     * under its own Stores key rather than as a plain value.
     */
    private final PbOptional<PbStringList> callHistoryCustomHeaderNames;
    private final boolean callHistoryDisable;
    /**
     * Set either directly or, in extractFromModuleTable, as the translation of a module record
     * limit of zero.
     */
    private final boolean callHistoryNoCleanup;
    /**
     * Written to the store as its int value; insertIntoModules re-wraps that int in the module's
     * own max-records type.
     */
    private final AnynodemonConfigCallHistoryMaxRecordsValue callHistoryMaxRecords;
    /**
     * Empty means no age limit. store() omits the key and the module receives 0 in its place.
     */
    private final PbOptional<PbIntPositive> callHistoryDeleteOlderDays;
    /**
     * The field name is used as it stands throughout the class; the getter and setter use the full
     * spelling.
     */
    private final PbOptional<PbIntPositive> callHistorRecordedFilesDeleteOlderDays;
    /**
     * Unlike the age fields this value is required; fresh Builders take the module default.
     */
    private final PbIntPositive callHistoryCleanupInterval;
    /**
     * Nested configuration written under the callHistoryDataBaseOptions key, converted with
     * toDbOptions for the module and back with fromDbOptions.
     */
    private final DatabaseConnectionConfig callHistoryDatabaseConfig;
    private final PbIntUnsigned anonymizeAddressDigits;
    private final String eventLogDirectory;
    /**
     * Size limit in megabytes, passed to the module in the same unit.
     */
    private final PbIntUnsigned eventLogMaxMBytes;
    private final boolean eventLogEnabled;
    private final boolean eventLogSystemEnabled;
    /**
     * An absent filter is left out of the store; a present one is written as a plain string value
     * under its own key.
     */
    private final PbOptional<String> eventLogIncludeFilter;
    private final PbOptional<String> eventLogExcludeFilter;
    private final DatabaseConnectionConfig eventLogDatabaseConfig;

    /** Message history (SIP message flow): whether it is recorded and how it is kept. */
    private final boolean messageHistoryEnabled;
    private final PbOptional<PbIntPositive> messageHistoryMessageMaxLength;
    private final PbOptional<PbIntPositive> messageHistoryDeleteOlderDays;
    /**
     * Kept in whole gigabytes. insertIntoModules multiplies by 1024 for the module's megabyte
     * field, and extractFromModuleTable divides by 1024 with a floor of 1.
     */
    private final PbIntPositive messageHistoryMaxFileSizeGBytes;
    /**
     * Uses the same gigabyte-to-megabyte handling as the maximum file size above.
     */
    private final PbIntPositive messageHistoryMinDiskSpaceGBytes;
    /**
     * Third database configuration, written under the messageHistoryDataBaseOptions key.
     */
    private final DatabaseConnectionConfig messageHistoryDatabaseConfig;
    private final boolean eventOnCallNoLicense;
    private final boolean eventOnCallNoRoute;
    private final PbIntUnsigned licenseExpiresWarningDays;
    private final PbIntUnsigned licenseExpiresCriticalDays;
    private final PbIntUnsigned licenseRepeatWarningDays;
    private final PbIntUnsigned certificateExpiresWarningDays;
    private final PbIntUnsigned certificateExpiresCriticalDays;
    private final PbIntUnsigned certificateRepeatWarningDays;
    private final PbIntUnsigned keepDisconnectedCallsSeconds;
    private final PbIntUnsigned diskSpaceWarningLevel;
    private final PbIntUnsigned diskSpaceCriticalLevel;
    private final PbIntUnsigned diskSpaceRepeatDays;
    private final String traceFilename;
    /**
     * The module's own trace-level type, held without conversion.
     */
    private final AnmMonitorModuleConfigTraceLevel traceLevel;
    private final String captureStreamFilename;
    private final boolean captureStreamEnabled;
    /**
     * Written as a nested store only when the list is not empty; restore() and the Builder both
     * use the empty list for the missing case.
     */
    private final AmnMonitorConditionEventList conditionEvents;
    /**
     * Holds entries that restore() or the module configuration did not recognise, so they are not
     * lost when the configuration is written again.
     */
    private final PbStore unknownOptions;
    /**
     * This is the only non-final field; it is a cache that hashCode fills.
     */
    private int hash;

    /**
     * Enum mit Value-Adressen.
     */
    private enum Values implements PbStoreField {
        // @formatter:off

        CALL_HISTORY_DIRECTORY("callHistoryDirectory"), //$NON-NLS-1$
        /**
         * Constant order has no effect on the stored layout: store() writes keys in its own
         * sequence, and restore() loops over the constants only to delete them from the unknown
         * options.
         */
        CALL_HISTORY_DISABLE("callHistoryDisable"), //$NON-NLS-1$
        CALL_HISTORY_NO_CLEANUP("callHistoryNoCleanup"), //$NON-NLS-1$
        /**
         * Written with setValueInt; restore() reads it back as an int and converts it through the
         * max-records type's fromInt.
         */
        CALL_HISTORY_MAX_RECORDS("callHistoryMaxRecords"), //$NON-NLS-1$
        CALL_HISTORY_DELETE_OLDER_DAYS("callHistoryDeleteOlderDays"), //$NON-NLS-1$
        CALL_HISTORY_RECORDED_FILES_DELETE_OLDER_DAYS("callHistoryRecordedFilesDeleteOlderDays"), //$NON-NLS-1$
        CALL_HISTORY_CLEANUP_INTERVAL("callHistoryCleanupInterval"), //$NON-NLS-1$
        ANONYMIZE_ADDRESS_DIGITS("anonymizeAddressDigits"), //$NON-NLS-1$
        EVENT_LOG_DIRECTORY("eventLogDirectory"), //$NON-NLS-1$
        EVENT_LOG_MAX_MBYTES("eventLogMaxMBytes"), //$NON-NLS-1$
        MESSAGE_HISTORY_ENABLED("messageHistoryEnabled"), //$NON-NLS-1$
        MESSAGE_HISTORY_MESSAGE_MAX_LENGTH("messageHistoryMessageMaxLength"), //$NON-NLS-1$
        MESSAGE_HISTORY_DELETE_OLDER_DAYS("messageHistoryDeleteOlderDays"), //$NON-NLS-1$
        MESSAGE_HISTORY_MAX_FILE_SIZE_GBYTES("messageHistoryMaxFileSizeGBytes"), //$NON-NLS-1$
        MESSAGE_HISTORY_MIN_DISK_SPACE_GBYTES("messageHistoryMinDiskSpaceGBytes"), //$NON-NLS-1$
        EVENT_LOG_ENABLED("eventLogEnabled"), //$NON-NLS-1$
        EVENT_LOG_SYSTEM_ENABLED("eventLogSystemEnabled"), //$NON-NLS-1$
        /**
         * Both filter keys may be absent from a stored configuration, since store() writes them
         * only when the filter is present.
         */
        EVENT_LOG_INCLUDE_FILTER("eventLogIncludeFilter"), //$NON-NLS-1$
        EVENT_LOG_EXCLUDE_FILTER("eventLogExcludeFilter"), //$NON-NLS-1$
        EVENT_ON_CALL_NO_LICENSE("eventOnCallNoLicense"), //$NON-NLS-1$
        EVENT_ON_CALL_NO_ROUTE("eventOnCallNoRoute"), //$NON-NLS-1$
        LICENSE_EXPIRES_WARNING_DAYS("licenseExpiresWarningDays"), //$NON-NLS-1$
        LICENSE_EXPIRES_CRITICAL_DAYS("licenseExpiresCriticalDays"), //$NON-NLS-1$
        LICENSE_REPEAT_WARNING_DAYS("licenseRepeatWarningDays"), //$NON-NLS-1$
        CERTIFICATE_EXPIRES_WARNING_DAYS("certificateExpiresWarningDays"), //$NON-NLS-1$
        CERTIFICATE_EXPIRES_CRITICAL_DAYS("certificateExpiresCriticalDays"), //$NON-NLS-1$
        CERTIFICATE_REPEAT_WARNING_DAYS("certificateRepeatWarningDays"), //$NON-NLS-1$
        KEEP_DISCONNECTED_CALLS_SECONDS("keepDisconnectedCallsSeconds"), //$NON-NLS-1$
        DISK_SPACE_WARNING_LEVEL("diskSpaceWarningLevel"), //$NON-NLS-1$
        DISK_SPACE_CRITICAL_LEVEL("diskSpaceCriticalLevel"), //$NON-NLS-1$
        DISK_SPACE_REPEAT_DAYS("diskSpaceRepeatDays"), //$NON-NLS-1$
        TRACE_FILENAME("traceFilename"), //$NON-NLS-1$
        /**
         * store() passes the trace-level object to setValue, while restore() reads this key as a
         * string for fromString, so both sides depend on the same textual form of the level.
         */
        TRACE_LEVEL("traceLevel"), //$NON-NLS-1$
        CAPTURE_STREAM_FILENAME("captureStreamFilename"), //$NON-NLS-1$
        CAPTURE_STREAM_ENABLED("captureStreamEnabled"); //$NON-NLS-1$

        // @formatter:on

        private final PbStoreAddress address;

        /**
         * Each constant's name string is the persisted key in the Store. Renaming a string makes
         * existing stores unreadable for that option, and the old entry then ends up among the
         * unknown options.
         */
        Values(final String address) {
            // A null name is rejected here during enum initialisation, before any configuration
            // can use the constant.
            PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
            // The address object is created once per constant and reused by every store, restore
            // and delete call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    // Ende der internen Enum Values

    /**
     * Enum mit Store-Adressen.
     */
    private enum Stores implements PbStoreField {
        // @formatter:off

        CALL_HISTORY_CUSTOM_HEADER_NAMES("callHistoryCustomHeaderNames"), //$NON-NLS-1$
        /**
         * Persisted key names. They must not be changed to match the field names, or stored
         * database options would no longer be found.
         */
        CALL_HISTORY_DATABASE_OPTIONS("callHistoryDataBaseOptions"), //$NON-NLS-1$
        EVENT_LOG_DATABASE_OPTIONS("eventLogDataBaseOptions"), //$NON-NLS-1$
        MESSAGE_HISTORY_DATABASE_OPTIONS("messageHistoryDataBaseOptions"), //$NON-NLS-1$
        /**
         * Condition events form a nested store that may be missing, because store() skips an empty
         * list.
         */
        CONDITION_EVENTS("conditionEvents"); //$NON-NLS-1$

        // @formatter:on

        private final PbStoreAddress address;

        /**
         * Built the same way as in Values; the split between the two enums only decides whether
         * restore() removes the key with delValue or delStore.
         */
        Stores(final String address) {
            PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    // Ende der internen Enum Stores

    /**
     * Konstruktor.
     *
     * @param builder der {@link Builder}
     */
    private AnynodemonConfig(final Builder builder) {
        // Fields are taken over from the Builder without further checks. Non-null values are
        // guaranteed only because every Builder constructor and every object-typed setter enforces
        // them.
        PbArguments.checkNotNull(builder, "builder"); //$NON-NLS-1$
        this.callHistoryDirectory = builder.callHistoryDirectory;
        this.callHistoryCustomHeaderNames = builder.callHistoryCustomHeaderNames;
        this.callHistoryDisable = builder.callHistoryDisable;
        this.callHistoryNoCleanup = builder.callHistoryNoCleanup;
        // The max-records value is taken over as the Builder holds it; its range rules are those
        // of its own type.
        this.callHistoryMaxRecords = builder.callHistoryMaxRecords;
        this.callHistoryDeleteOlderDays = builder.callHistoryDeleteOlderDays;
        this.callHistorRecordedFilesDeleteOlderDays = builder.callHistorRecordedFilesDeleteOlderDays;
        this.callHistoryCleanupInterval = builder.callHistoryCleanupInterval;
        this.callHistoryDatabaseConfig = builder.callHistoryDatabaseConfig;
        this.anonymizeAddressDigits = builder.anonymizeAddressDigits;
        this.eventLogDirectory = builder.eventLogDirectory;
        this.eventLogMaxMBytes = builder.eventLogMaxMBytes;
        this.eventLogEnabled = builder.eventLogEnabled;
        this.eventLogSystemEnabled = builder.eventLogSystemEnabled;
        this.eventLogIncludeFilter = builder.eventLogIncludeFilter;
        this.eventLogExcludeFilter = builder.eventLogExcludeFilter;
        this.eventLogDatabaseConfig = builder.eventLogDatabaseConfig;
        this.messageHistoryEnabled = builder.messageHistoryEnabled;
        this.messageHistoryMessageMaxLength = builder.messageHistoryMessageMaxLength;
        this.messageHistoryDeleteOlderDays = builder.messageHistoryDeleteOlderDays;
        this.messageHistoryMaxFileSizeGBytes = builder.messageHistoryMaxFileSizeGBytes;
        this.messageHistoryMinDiskSpaceGBytes = builder.messageHistoryMinDiskSpaceGBytes;
        this.messageHistoryDatabaseConfig = builder.messageHistoryDatabaseConfig;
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
        // The hash field is not assigned, so it keeps Java's default 0, which hashCode reads as
        // "not computed yet".
        this.unknownOptions = builder.unknownOptions;
    }

    public String getCallHistoryDirectory() {
        return this.callHistoryDirectory;
    }

    /**
     * Returns the optional itself, not its content; an empty optional means no custom header names
     * are configured.
     */
    public PbOptional<PbStringList> getCallHistoryCustomHeaderNames() {
        return this.callHistoryCustomHeaderNames;
    }

    public boolean isCallHistoryDisable() {
        return this.callHistoryDisable;
    }

    public boolean isCallHistoryNoCleanup() {
        return this.callHistoryNoCleanup;
    }

    public AnynodemonConfigCallHistoryMaxRecordsValue getCallHistoryMaxRecords() {
        return this.callHistoryMaxRecords;
    }

    public PbOptional<PbIntPositive> getCallHistoryDeleteOlderDays() {
        return this.callHistoryDeleteOlderDays;
    }

    public PbOptional<PbIntPositive> getCallHistoryRecordedFilesDeleteOlderDays() {
        return this.callHistorRecordedFilesDeleteOlderDays;
    }

    public PbIntPositive getCallHistoryCleanupInterval() {
        return this.callHistoryCleanupInterval;
    }

    /**
     * Returns the database configuration as held, without a copy.
     */
    public DatabaseConnectionConfig getCallHistoryDatabaseConfig() {
        return this.callHistoryDatabaseConfig;
    }

    public PbIntUnsigned getAnonymizeAddressDigits() {
        return this.anonymizeAddressDigits;
    }

    public String getEventLogDirectory() {
        return this.eventLogDirectory;
    }

    public PbIntUnsigned getEventLogMaxMBytes() {
        return this.eventLogMaxMBytes;
    }

    public boolean isEventLogEnabled() {
        return this.eventLogEnabled;
    }

    public boolean isEventLogSystemEnabled() {
        return this.eventLogSystemEnabled;
    }

    /**
     * Empty when no include filter is set; store() then leaves the key out and the module receives
     * the empty optional.
     */
    public PbOptional<String> getEventLogIncludeFilter() {
        return this.eventLogIncludeFilter;
    }

    public PbOptional<String> getEventLogExcludeFilter() {
        return this.eventLogExcludeFilter;
    }

    public DatabaseConnectionConfig getEventLogDatabaseConfig() {
        return this.eventLogDatabaseConfig;
    }

    public boolean getMessageHistoryEnabled() {
        return this.messageHistoryEnabled;
    }

    /** The longest message that is recorded in full; empty for no limit. */
    public PbOptional<PbIntPositive> getMessageHistoryMessageMaxLength() {
        return this.messageHistoryMessageMaxLength;
    }

    /** After how many days recorded messages are deleted; empty to keep them. */
    public PbOptional<PbIntPositive> getMessageHistoryDeleteOlderDays() {
        return this.messageHistoryDeleteOlderDays;
    }

    /**
     * Value in gigabytes; the module receives this number times 1024.
     */
    public PbIntPositive getMessageHistoryMaxFileSizeGBytes() {
        return this.messageHistoryMaxFileSizeGBytes;
    }

    public PbIntPositive getMessageHistoryMinDiskSpaceGBytes() {
        return this.messageHistoryMinDiskSpaceGBytes;
    }

    /**
     * Returns the message-history database configuration held in the messageHistoryDatabaseConfig
     * field.
     */
    public DatabaseConnectionConfig getMessageHistoryDataBaseOptions() {
        return this.messageHistoryDatabaseConfig;
    }

    public boolean isEventOnCallNoLicense() {
        return this.eventOnCallNoLicense;
    }

    public boolean isEventOnCallNoRoute() {
        return this.eventOnCallNoRoute;
    }

    public PbIntUnsigned getLicenseExpiresWarningDays() {
        return this.licenseExpiresWarningDays;
    }

    public PbIntUnsigned getLicenseExpiresCriticalDays() {
        return this.licenseExpiresCriticalDays;
    }

    public PbIntUnsigned getLicenseRepeatWarningDays() {
        return this.licenseRepeatWarningDays;
    }

    public PbIntUnsigned getCertificateExpiresWarningDays() {
        return this.certificateExpiresWarningDays;
    }

    public PbIntUnsigned getCertificateExpiresCriticalDays() {
        return this.certificateExpiresCriticalDays;
    }

    public PbIntUnsigned getCertificateRepeatWarningDays() {
        return this.certificateRepeatWarningDays;
    }

    public PbIntUnsigned getKeepDisconnectedCallsSeconds() {
        return this.keepDisconnectedCallsSeconds;
    }

    public PbIntUnsigned getDiskSpaceWarningLevel() {
        return this.diskSpaceWarningLevel;
    }

    public PbIntUnsigned getDiskSpaceCriticalLevel() {
        return this.diskSpaceCriticalLevel;
    }

    public PbIntUnsigned getDiskSpaceRepeatDays() {
        return this.diskSpaceRepeatDays;
    }

    public String getTraceFilename() {
        return this.traceFilename;
    }

    public AnmMonitorModuleConfigTraceLevel getTraceLevel() {
        return this.traceLevel;
    }

    public String getCaptureStreamFilename() {
        return this.captureStreamFilename;
    }

    public boolean isCaptureStreamEnabled() {
        return this.captureStreamEnabled;
    }

    /**
     * An empty list here means store() writes no condition-event entry.
     */
    public AmnMonitorConditionEventList getConditionEvents() {
        return this.conditionEvents;
    }

    /**
     * Holds the store entries restore() did not map to a field, or the module's unknown options
     * after extractFromModuleTable; store() merges them into its output and insertIntoModules
     * hands them to the module configuration.
     */
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Konvertiert diese Konfiguration inkl. der unbekannten Optionen in einen
     * {@link Store}.
     *
     * @param includeDefaults ob Standardwerte im {@link Store} enthalten sein sollen
     * @param includePrivateData ob private Daten im {@link Store} enthalten sein sollen
     * @return der {@link Store}
     *
     * @see #restore(Store)
     */
    public PbStore store(
            final boolean includeDefaults,
            final boolean includePrivateData) {
        // All options are written into a fresh store builder, unknown options are merged in at the
        // end, and the store is built once; this object is not changed.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Strings go through setValue, booleans through setValueBool and numbers through
        // setValueInt with intValue(); restore() must read each key with the matching getter, or
        // the value is not found.
        storeBuilder.setValue(Values.CALL_HISTORY_DIRECTORY.getAddress(), this.callHistoryDirectory);
        // Empty optional fields are left out of the store entirely rather than written as a marker
        // value. restore() treats a missing key as "keep the default", and for these fields the
        // default is empty.
        if (this.callHistoryCustomHeaderNames.isPresent()) {
            storeBuilder.setStore(Stores.CALL_HISTORY_CUSTOM_HEADER_NAMES.getAddress(), this.callHistoryCustomHeaderNames.get().store());
        }
        storeBuilder.setValueBool(Values.CALL_HISTORY_DISABLE.getAddress(), this.callHistoryDisable);
        storeBuilder.setValueBool(Values.CALL_HISTORY_NO_CLEANUP.getAddress(), this.callHistoryNoCleanup);
        // The record limit is written even when it equals the default, since includeDefaults is
        // not consulted for it.
        storeBuilder.setValueInt(Values.CALL_HISTORY_MAX_RECORDS.getAddress(), this.callHistoryMaxRecords.intValue());
        if (this.callHistoryDeleteOlderDays.isPresent()) {
            storeBuilder.setValueInt(Values.CALL_HISTORY_DELETE_OLDER_DAYS.getAddress(), this.callHistoryDeleteOlderDays.get().intValue());
        }
        if (this.callHistorRecordedFilesDeleteOlderDays.isPresent()) {
            storeBuilder.setValueInt(Values.CALL_HISTORY_RECORDED_FILES_DELETE_OLDER_DAYS.getAddress(), this.callHistorRecordedFilesDeleteOlderDays.get().intValue());
        }
        // The cleanup interval is required, so it is written without a presence check.
        storeBuilder.setValueInt(Values.CALL_HISTORY_CLEANUP_INTERVAL.getAddress(), this.callHistoryCleanupInterval.intValue());
        // includeDefaults and includePrivateData are forwarded only to the two database
        // configurations. Every other option here is always written, whatever the flags say.
        storeBuilder.setStore(Stores.CALL_HISTORY_DATABASE_OPTIONS.getAddress(), this.callHistoryDatabaseConfig.store(includeDefaults, includePrivateData));
        storeBuilder.setValueInt(Values.ANONYMIZE_ADDRESS_DIGITS.getAddress(), this.anonymizeAddressDigits.intValue());
        storeBuilder.setValue(Values.EVENT_LOG_DIRECTORY.getAddress(), this.eventLogDirectory);
        storeBuilder.setValueInt(Values.EVENT_LOG_MAX_MBYTES.getAddress(), this.eventLogMaxMBytes.intValue());
        storeBuilder.setValueBool(Values.EVENT_LOG_ENABLED.getAddress(), this.eventLogEnabled);
        storeBuilder.setValueBool(Values.EVENT_LOG_SYSTEM_ENABLED.getAddress(), this.eventLogSystemEnabled);
        if (this.eventLogIncludeFilter.isPresent()) {
            storeBuilder.setValue(Values.EVENT_LOG_INCLUDE_FILTER.getAddress(), this.eventLogIncludeFilter.get());
        }
        if (this.eventLogExcludeFilter.isPresent()) {
            storeBuilder.setValue(Values.EVENT_LOG_EXCLUDE_FILTER.getAddress(), this.eventLogExcludeFilter.get());
        }
        // The event-log and message-history database configurations receive the same two flags as
        // the call-history one; their output is nested under separate keys.
        storeBuilder.setStore(Stores.EVENT_LOG_DATABASE_OPTIONS.getAddress(), this.eventLogDatabaseConfig.store(includeDefaults, includePrivateData));
        storeBuilder.setValueBool(Values.MESSAGE_HISTORY_ENABLED.getAddress(), this.messageHistoryEnabled);
        if (this.messageHistoryMessageMaxLength.isPresent()) {
            // Only a present limit is written. On restore a missing key gives fromInt an absent
            // value, so the field comes back empty.
            storeBuilder.setValueInt(Values.MESSAGE_HISTORY_MESSAGE_MAX_LENGTH.getAddress(), this.messageHistoryMessageMaxLength.get().intValue());
        }
        if (this.messageHistoryDeleteOlderDays.isPresent()) {
            storeBuilder.setValueInt(Values.MESSAGE_HISTORY_DELETE_OLDER_DAYS.getAddress(), this.messageHistoryDeleteOlderDays.get().intValue());
        }
        // The stored number is in gigabytes, the unit of the field, not the module's megabytes.
        storeBuilder.setValueInt(Values.MESSAGE_HISTORY_MAX_FILE_SIZE_GBYTES.getAddress(), this.messageHistoryMaxFileSizeGBytes.intValue());
        storeBuilder.setValueInt(Values.MESSAGE_HISTORY_MIN_DISK_SPACE_GBYTES.getAddress(), this.messageHistoryMinDiskSpaceGBytes.intValue());
        storeBuilder.setStore(Stores.MESSAGE_HISTORY_DATABASE_OPTIONS.getAddress(), this.messageHistoryDatabaseConfig.store(includeDefaults, includePrivateData));
        storeBuilder.setValueBool(Values.EVENT_ON_CALL_NO_LICENSE.getAddress(), this.eventOnCallNoLicense);
        storeBuilder.setValueBool(Values.EVENT_ON_CALL_NO_ROUTE.getAddress(), this.eventOnCallNoRoute);
        // The threshold values are written unconditionally, each as its plain int.
        storeBuilder.setValueInt(Values.LICENSE_EXPIRES_WARNING_DAYS.getAddress(), this.licenseExpiresWarningDays.intValue());
        storeBuilder.setValueInt(Values.LICENSE_EXPIRES_CRITICAL_DAYS.getAddress(), this.licenseExpiresCriticalDays.intValue());
        storeBuilder.setValueInt(Values.LICENSE_REPEAT_WARNING_DAYS.getAddress(), this.licenseRepeatWarningDays.intValue());
        storeBuilder.setValueInt(Values.CERTIFICATE_EXPIRES_WARNING_DAYS.getAddress(), this.certificateExpiresWarningDays.intValue());
        storeBuilder.setValueInt(Values.CERTIFICATE_EXPIRES_CRITICAL_DAYS.getAddress(), this.certificateExpiresCriticalDays.intValue());
        storeBuilder.setValueInt(Values.CERTIFICATE_REPEAT_WARNING_DAYS.getAddress(), this.certificateRepeatWarningDays.intValue());
        storeBuilder.setValueInt(Values.KEEP_DISCONNECTED_CALLS_SECONDS.getAddress(), this.keepDisconnectedCallsSeconds.intValue());
        storeBuilder.setValueInt(Values.DISK_SPACE_WARNING_LEVEL.getAddress(), this.diskSpaceWarningLevel.intValue());
        storeBuilder.setValueInt(Values.DISK_SPACE_CRITICAL_LEVEL.getAddress(), this.diskSpaceCriticalLevel.intValue());
        storeBuilder.setValueInt(Values.DISK_SPACE_REPEAT_DAYS.getAddress(), this.diskSpaceRepeatDays.intValue());
        storeBuilder.setValue(Values.TRACE_FILENAME.getAddress(), this.traceFilename);
        // Passes the trace-level object itself rather than a string; restore() reads this key back
        // as a string for fromString.
        storeBuilder.setValue(Values.TRACE_LEVEL.getAddress(), this.traceLevel);
        storeBuilder.setValue(Values.CAPTURE_STREAM_FILENAME.getAddress(), this.captureStreamFilename);
        storeBuilder.setValueBool(Values.CAPTURE_STREAM_ENABLED.getAddress(), this.captureStreamEnabled);
        // An empty condition-event list is not written at all. restore() maps a missing entry back
        // to the empty list.
        if (!this.conditionEvents.isEmpty()) {
            storeBuilder.setStore(Stores.CONDITION_EVENTS.getAddress(), this.conditionEvents.store());
        }
        // Unknown options are merged in last, on top of the known values written above. The merge
        // flag is passed as true. restore() strips every known address from unknownOptions, so in
        // a round trip no known key should be present in both.
        storeBuilder.merge(this.unknownOptions, true);
        // Each call returns a newly built store, so toString and Builder.store produce new output
        // every time.
        return storeBuilder.build();
    }

    /**
     * uebertraegt die Optionswerte dieser {@link AnynodemonConfig} in die
     * uebergebene {@link ModuleTable} des Anynode Monitors.
     *
     * @param modules der {@link ModuleTable.Builder}
     */
    public void insertIntoModules(final ModuleTable.Builder modules) {
        // A null table is rejected before anything is built.
        PbArguments.checkNotNull(modules, "modules"); //$NON-NLS-1$
        // Modul-spezifische Optionen in AnmMonitorModuleConfig setzen
        final AnmMonitorModuleConfig.Builder builder =
                AnmMonitorModuleConfig.Builder.newInstance();
        // Each field is mapped to the module builder. Empty age and length optionals become 0: an
        // empty callHistoryDeleteOlderDays sends 0, a present 30 sends 30. Gigabyte sizes are
        // multiplied by 1024, so 2 GB becomes 2048 MB. The record limit is re-wrapped with the
        // module type's valueOf, and each database configuration is converted with toDbOptions.
        // Condition events and unknown options are handed over as held.
        builder
                .setCallHistoryDirectory(this.callHistoryDirectory)
                .setCallHistoryDisable(this.callHistoryDisable)
                .setCallHistoryCustomHeaderNames(this.callHistoryCustomHeaderNames)
                .setCallHistoryNoCleanup(this.callHistoryNoCleanup)
                .setCallHistoryMaxRecords(AnmMonitorModuleConfigCallHistoryMaxRecordsValue.valueOf(this.callHistoryMaxRecords.intValue()))
                .setCallHistoryDeleteOlderDays(this.callHistoryDeleteOlderDays.isPresent() ? this.callHistoryDeleteOlderDays.get().intValue() : 0)
                .setCallHistoryRecordedFilesDeleteOlderDays((this.callHistorRecordedFilesDeleteOlderDays.isPresent() ? this.callHistorRecordedFilesDeleteOlderDays.get().intValue() : 0))
                .setCallHistoryCleanupInterval(this.callHistoryCleanupInterval)
                .setCallHistoryDatabaseConfig(this.callHistoryDatabaseConfig.toDbOptions())
                .setAnonymizeAddressDigits(this.anonymizeAddressDigits)
                .setEventLogDirectory(this.eventLogDirectory)
                .setEventLogMaxMBytes(this.eventLogMaxMBytes)
                .setEventLogEnabled(this.eventLogEnabled)
                .setEventLogSystemEnabled(this.eventLogSystemEnabled)
                .setEventLogIncludeFilter(this.eventLogIncludeFilter)
                .setEventLogExcludeFilter(this.eventLogExcludeFilter)
                .setEventLogDatabaseConfig(this.eventLogDatabaseConfig.toDbOptions())
                .setMessageHistoryEnabled(this.messageHistoryEnabled)
                .setMessageHistoryMessageMaxLength(this.messageHistoryMessageMaxLength.isPresent() ? this.messageHistoryMessageMaxLength.get().intValue() : 0)
                .setMessageHistoryDeleteOlderDays(this.messageHistoryDeleteOlderDays.isPresent() ? this.messageHistoryDeleteOlderDays.get().intValue() : 0)
                .setMessageHistoryMaxFileSizeMBytes(this.messageHistoryMaxFileSizeGBytes.intValue() * 1024)
                .setMessageHistoryMinDiskSpaceMBytes(this.messageHistoryMinDiskSpaceGBytes.intValue() * 1024)
                .setMessageHistoryDataBaseOptions(this.messageHistoryDatabaseConfig.toDbOptions())
                .setEventOnCallNoLicense(this.eventOnCallNoLicense)
                .setEventOnCallNoRoute(this.eventOnCallNoRoute)
                .setLicenseExpiresWarningDays(this.licenseExpiresWarningDays)
                .setLicenseExpiresCriticalDays(this.licenseExpiresCriticalDays)
                .setLicenseRepeatWarningDays(this.licenseRepeatWarningDays)
                .setCertificateExpiresWarningDays(this.certificateExpiresWarningDays)
                .setCertificateExpiresCriticalDays(this.certificateExpiresCriticalDays)
                .setCertificateRepeatWarningDays(this.certificateRepeatWarningDays)
                .setKeepDisconnectedCallsSeconds(this.keepDisconnectedCallsSeconds)
                .setDiskSpaceWarningLevel(this.diskSpaceWarningLevel)
                .setDiskSpaceCriticalLevel(this.diskSpaceCriticalLevel)
                .setDiskSpaceRepeatDays(this.diskSpaceRepeatDays)
                .setTraceFilename(this.traceFilename)
                .setTraceLevel(this.traceLevel)
                .setCaptureStreamFilename(this.captureStreamFilename)
                .setCaptureStreamEnabled(this.captureStreamEnabled)
                .setConditionEvents(this.conditionEvents)
                .setUnknownOptions(this.unknownOptions);
        // Konfiguration in das AnmMonitor-Modul einpflegen
        AnmMonitorModule anmMonitor = modules.getAnmMonitor().orElse(AnmMonitorModule.getDefaultInstance());
        // Module settings other than the configuration are kept through newBuilder; when the table
        // has no monitor module yet, the module default is the base. setConfig replaces any
        // configuration the module already had.
        anmMonitor = anmMonitor
                .newBuilder()
                .setConfig(builder.build())
                .build();
        // This writes into the caller's table; the method changes its argument and returns
        // nothing.
        modules.setAnmMonitor(anmMonitor);
    }

    /**
     * Erzeugt einen {@link Builder}, der auf diesem {@link AnynodemonConfig}
     * basiert.
     *
     * @return der {@link Builder}
     */
    public Builder newBuilder() {
        // The returned Builder starts with this object's values, and changes to it do not affect
        // this object.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Lazy hash cache in which zero means "not computed". The field is neither volatile nor
        // synchronised. A race only makes two threads compute the same value from the final
        // fields. A configuration whose hash happens to be zero is simply recomputed on every
        // call.
        int result = this.hash;
        // Only a zero cache leads to the computation below; a non-zero cache is returned at once.
        if (result == 0) {
            // Standard 31-based folding: each step computes 31 * result + fieldHash and wraps on
            // int overflow. For two fields hashing to 5 and 7, starting at 1, the result is 31 + 5
            // = 36, then 31 * 36 + 7 = 1123.
            final int prime = 31;
            result = 1;
            // Every field that takes part in equals must be folded in here, and the reverse also
            // holds. When adding a field, update the constructor, both Builder constructors,
            // store, restore, equals and this method together.
            result = prime * result + this.callHistoryDirectory.hashCode();
            result = prime * result + this.callHistoryCustomHeaderNames.hashCode();
            // Booleans.hashCode turns each primitive flag into an int so it can be folded like the
            // object fields.
            result = prime * result + Booleans.hashCode(this.callHistoryDisable);
            result = prime * result + Booleans.hashCode(this.callHistoryNoCleanup);
            result = prime * result + this.callHistoryMaxRecords.hashCode();
            result = prime * result + this.callHistoryDeleteOlderDays.hashCode();
            result = prime * result + this.callHistorRecordedFilesDeleteOlderDays.hashCode();
            result = prime * result + this.callHistoryCleanupInterval.hashCode();
            // Database configurations contribute their own hashCode, so a change inside one
            // changes the input here.
            result = prime * result + this.callHistoryDatabaseConfig.hashCode();
            result = prime * result + this.anonymizeAddressDigits.hashCode();
            result = prime * result + this.eventLogDirectory.hashCode();
            result = prime * result + this.eventLogMaxMBytes.hashCode();
            result = prime * result + Booleans.hashCode(this.eventLogEnabled);
            result = prime * result + Booleans.hashCode(this.eventLogSystemEnabled);
            result = prime * result + this.eventLogIncludeFilter.hashCode();
            result = prime * result + this.eventLogExcludeFilter.hashCode();
            result = prime * result + this.eventLogDatabaseConfig.hashCode();
            result = prime * result + Booleans.hashCode(this.messageHistoryEnabled);
            result = prime * result + this.messageHistoryMessageMaxLength.hashCode();
            result = prime * result + this.messageHistoryDeleteOlderDays.hashCode();
            result = prime * result + this.messageHistoryMaxFileSizeGBytes.hashCode();
            result = prime * result + this.messageHistoryMinDiskSpaceGBytes.hashCode();
            result = prime * result + this.messageHistoryDatabaseConfig.hashCode();
            result = prime * result + Booleans.hashCode(this.eventOnCallNoLicense);
            result = prime * result + Booleans.hashCode(this.eventOnCallNoRoute);
            result = prime * result + this.licenseExpiresWarningDays.hashCode();
            result = prime * result + this.licenseExpiresCriticalDays.hashCode();
            result = prime * result + this.licenseRepeatWarningDays.hashCode();
            result = prime * result + this.certificateExpiresWarningDays.hashCode();
            result = prime * result + this.certificateExpiresCriticalDays.hashCode();
            result = prime * result + this.certificateRepeatWarningDays.hashCode();
            result = prime * result + this.keepDisconnectedCallsSeconds.hashCode();
            result = prime * result + this.diskSpaceWarningLevel.hashCode();
            result = prime * result + this.diskSpaceCriticalLevel.hashCode();
            result = prime * result + this.diskSpaceRepeatDays.hashCode();
            result = prime * result + this.traceFilename.hashCode();
            result = prime * result + this.traceLevel.hashCode();
            result = prime * result + this.captureStreamFilename.hashCode();
            result = prime * result + Booleans.hashCode(this.captureStreamEnabled);
            result = prime * result + this.conditionEvents.hashCode();
            // Unknown options are folded in last, matching equals, which compares them as well;
            // entries left over from restore() therefore take part in both.
            result = prime * result + this.unknownOptions.hashCode();
            // The cache is written only after the full computation. An int write is atomic in
            // Java, so a concurrent reader sees either 0 or the finished value.
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        // Identity check first; the shared default instance compared with itself returns here
        // without reading any field.
        if (this == obj) {
            return true;
        }
        // instanceof also rejects null. The class is final, so no subclass can make the relation
        // asymmetric.
        if (!(obj instanceof AnynodemonConfig)) {
            return false;
        }
        final AnynodemonConfig other = (AnynodemonConfig) obj;
        // This shortcut uses the cached hashes only when both objects have already computed
        // theirs. Zero means "not computed yet", so an uncached side never causes a false
        // negative. Equal configurations always have equal hashes, so differing cached values
        // prove inequality.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        // The comparison order differs from hashCode, but both cover the same set of fields.
        // Reordering these checks does not change the result.
        if (!this.callHistoryDirectory.equals(other.callHistoryDirectory)) {
            // Checks return false at the first difference; String.equals compares the directory
            // text exactly, including case.
            return false;
        }
        if (!this.callHistoryCustomHeaderNames.equals(other.callHistoryCustomHeaderNames)) {
            return false;
        }
        // Primitive flags are compared with != directly, while object fields use their own equals.
        if (this.callHistoryDisable != other.callHistoryDisable) {
            return false;
        }
        if (this.callHistoryNoCleanup != other.callHistoryNoCleanup) {
            return false;
        }
        if (!this.callHistoryMaxRecords.equals(other.callHistoryMaxRecords)) {
            return false;
        }
        if (!this.callHistoryDeleteOlderDays.equals(other.callHistoryDeleteOlderDays)) {
            return false;
        }
        if (!this.callHistorRecordedFilesDeleteOlderDays.equals(other.callHistorRecordedFilesDeleteOlderDays)) {
            return false;
        }
        if (!this.callHistoryCleanupInterval.equals(other.callHistoryCleanupInterval)) {
            return false;
        }
        // An empty and a present optional are unequal, so a filter holding some string differs
        // from no filter at all.
        if (!this.eventLogIncludeFilter.equals(other.eventLogIncludeFilter)) {
            return false;
        }
        if (!this.eventLogExcludeFilter.equals(other.eventLogExcludeFilter)) {
            return false;
        }
        if (!this.callHistoryDatabaseConfig.equals(other.callHistoryDatabaseConfig)) {
            return false;
        }
        if (!this.anonymizeAddressDigits.equals(other.anonymizeAddressDigits)) {
            return false;
        }
        if (!this.eventLogDirectory.equals(other.eventLogDirectory)) {
            return false;
        }
        if (!this.eventLogMaxMBytes.equals(other.eventLogMaxMBytes)) {
            return false;
        }
        if (this.eventLogEnabled != other.eventLogEnabled) {
            return false;
        }
        if (!this.eventLogDatabaseConfig.equals(other.eventLogDatabaseConfig)) {
            return false;
        }
        // The six message-history fields are checked in one combined condition; any single
        // difference makes it true and returns false.
        if (this.messageHistoryEnabled != other.messageHistoryEnabled
                || !this.messageHistoryMessageMaxLength.equals(other.messageHistoryMessageMaxLength)
                || !this.messageHistoryDeleteOlderDays.equals(other.messageHistoryDeleteOlderDays)
                || !this.messageHistoryMaxFileSizeGBytes.equals(other.messageHistoryMaxFileSizeGBytes)
                || !this.messageHistoryMinDiskSpaceGBytes.equals(other.messageHistoryMinDiskSpaceGBytes)
                || !this.messageHistoryDatabaseConfig.equals(other.messageHistoryDatabaseConfig)) {
            return false;
        }
        if (this.eventLogSystemEnabled != other.eventLogSystemEnabled) {
            return false;
        }
        if (this.eventOnCallNoLicense != other.eventOnCallNoLicense) {
            return false;
        }
        if (this.eventOnCallNoRoute != other.eventOnCallNoRoute) {
            return false;
        }
        if (!this.licenseExpiresWarningDays.equals(other.licenseExpiresWarningDays)) {
            return false;
        }
        if (!this.licenseExpiresCriticalDays.equals(other.licenseExpiresCriticalDays)) {
            return false;
        }
        if (!this.licenseRepeatWarningDays.equals(other.licenseRepeatWarningDays)) {
            return false;
        }
        if (!this.certificateExpiresWarningDays.equals(other.certificateExpiresWarningDays)) {
            return false;
        }
        if (!this.certificateExpiresCriticalDays.equals(other.certificateExpiresCriticalDays)) {
            return false;
        }
        if (!this.certificateRepeatWarningDays.equals(other.certificateRepeatWarningDays)) {
            return false;
        }
        if (!this.keepDisconnectedCallsSeconds.equals(other.keepDisconnectedCallsSeconds)) {
            return false;
        }
        if (!this.diskSpaceWarningLevel.equals(other.diskSpaceWarningLevel)) {
            return false;
        }
        if (!this.diskSpaceCriticalLevel.equals(other.diskSpaceCriticalLevel)) {
            return false;
        }
        if (!this.diskSpaceRepeatDays.equals(other.diskSpaceRepeatDays)) {
            return false;
        }
        if (!this.traceFilename.equals(other.traceFilename)) {
            return false;
        }
        if (!this.traceLevel.equals(other.traceLevel)) {
            return false;
        }
        if (!this.captureStreamFilename.equals(other.captureStreamFilename)) {
            return false;
        }
        if (this.captureStreamEnabled != other.captureStreamEnabled) {
            return false;
        }
        if (!this.conditionEvents.equals(other.conditionEvents)) {
            return false;
        }
        // Unknown options are compared last; PbStore.equals decides whether two leftover stores
        // match.
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        // Reached only when every field matched; by the contract kept with hashCode, both objects
        // then hash equally.
        return true;
    }

    /**
     * The text is that of the PbStore returned by store(), so its format is whatever
     * PbStore.toString produces.
     */
    @Override
    public String toString() {
        // This passes false for both defaults and private data. The text therefore holds only what
        // the database configurations emit when asked to leave private data out, and it can be
        // logged.
        return store(false, false).toString();
    }

    /**
     * Builder fuer {@link AnynodemonConfig}.
     * Dient der Erzeugung und Modifikation von {@link AnynodemonConfig}.
     */
    public static final class Builder {
        /**
         * Erzeugt einen {@link AnynodemonConfig.Builder}, welcher mit den Default-Optionen
         * von {@link AnynodemonConfig} initialisiert ist.
         *
         * @return der {@link Builder}
         */
        public static Builder newInstance() {
            // Each call returns a new Builder seeded with the defaults; Builders are not shared.
            return new Builder();
        }

        /**
         * Erzeugt einen {@link AnynodemonConfig.Builder}, welcher mit den Optionen von
         * {@link AnynodemonConfig} initialisiert ist.
         *
         * @param source die Quell-{@link AnynodemonConfig}
         * @return der {@link Builder}
         */
        public static Builder copyOf(final AnynodemonConfig source) {
            // Used by newBuilder. The Builder receives references to the source's values, and a
            // null source is rejected in the constructor.
            return new Builder(source);
        }

        /**
         * Rekonstruiert einen {@link Builder} aus einem {@link Store}.
         *
         * @param store der {@link Store}
         * @return der {@link Builder}
         */
        public static Builder restore(final PbStore store) {
            // Rejects a null store before the copy for unknown options is made.
            PbArguments.checkNotNull(store, "store"); //$NON-NLS-1$
            // The restore starts from the defaults, which is what a missing key falls back to.
            final Builder builder = newInstance();
            // @formatter:off

            // alle bekannten Attribute aus dem Store entfernen!
            // Damit bekommen wir dann nur die unbekannten Optionen im
            // unknownOptionsBuilder
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // The unknown-options builder starts as a full copy of the input. Every address the
            // class knows is then deleted from it, so only unrecognised entries remain. These are
            // stored as unknownOptions and written back by store(), so options this version does
            // not understand survive a load-and-save cycle.
            for (final PbStoreField field : Values.values()) {
                final PbStoreAddress address = field.getAddress();
                // delValue clears the plain value at each known Values address from the copy.
                unknownOptionsBuilder.delValue(address);
            }
            // Nested stores are removed with delStore, not delValue. A new option must be added to
            // Values or Stores according to how it is written in store(); otherwise it is not
            // removed here and appears twice after the merge in store().
            for (final PbStoreField field : Stores.values()) {
                final PbStoreAddress address = field.getAddress();
                // delStore clears each nested store known through Stores, including the three
                // database configurations, the header list and the condition events.
                unknownOptionsBuilder.delStore(address);
            }

            // die bekannten Attribute setzen, soweit vorhanden
            PbOptional<String> callHistoryDirectory = store.getValue(Values.CALL_HISTORY_DIRECTORY.getAddress());
            // Each block below sets a field only when its key exists, so a store holding just one
            // option restores that option and keeps defaults for all others.
            if (callHistoryDirectory.isPresent()) {
                builder.setCallHistoryDirectory(callHistoryDirectory.get());
            }
            // The header-name list is rebuilt from its nested store with PbStringList.restore and
            // given to the Builder through the list overload, which makes the optional present.
            PbOptional<PbStore> callHistoryCustomHeaderNamesStore = store.getStore(Stores.CALL_HISTORY_CUSTOM_HEADER_NAMES.getAddress());
            if (callHistoryCustomHeaderNamesStore.isPresent()) {
                builder.setCallHistoryCustomHeaderNames(PbStringList.restore(callHistoryCustomHeaderNamesStore.get()));
            }
            PbOptional<Boolean> callHistoryDisable = store.getValueBool(Values.CALL_HISTORY_DISABLE.getAddress());
            if (callHistoryDisable.isPresent()) {
                builder.setCallHistoryDisable(callHistoryDisable.get());
            }
            PbOptional<Boolean> callHistoryNoCleanup = store.getValueBool(Values.CALL_HISTORY_NO_CLEANUP.getAddress());
            if (callHistoryNoCleanup.isPresent()) {
                builder.setCallHistoryNoCleanup(callHistoryNoCleanup.get());
            }
            // fromInt is given the Optional from the store directly. An absent value therefore
            // stays absent, and the Builder default applies.
            PbOptional<AnynodemonConfigCallHistoryMaxRecordsValue> callHistoryMaxRecords = AnynodemonConfigCallHistoryMaxRecordsValue.fromInt(store.getValueInt(Values.CALL_HISTORY_MAX_RECORDS.getAddress()));
            if (callHistoryMaxRecords.isPresent()) {
                builder.setCallHistoryMaxRecords(callHistoryMaxRecords.get());
            }
            // Here the Optional itself is handed to the setter, not its content. The stored
            // Optional is therefore always present when it is set.
            PbOptional<PbIntPositive> callHistoryDeleteOlderDays = PbIntPositive.fromInt(store.getValueInt(Values.CALL_HISTORY_DELETE_OLDER_DAYS.getAddress()));
            if (callHistoryDeleteOlderDays.isPresent()) {
                builder.setCallHistoryDeleteOlderDays(callHistoryDeleteOlderDays);
            }
            PbOptional<PbIntPositive> callHistorRecordedFilesDeleteOlderDays = PbIntPositive.fromInt(store.getValueInt(Values.CALL_HISTORY_RECORDED_FILES_DELETE_OLDER_DAYS.getAddress()));
            if (callHistorRecordedFilesDeleteOlderDays.isPresent()) {
                builder.setCallHistoryRecordedFilesDeleteOlderDays(callHistorRecordedFilesDeleteOlderDays);
            }
            // The cleanup interval uses the positive type's fromInt; whenever it returns empty,
            // the default interval stays.
            PbOptional<PbIntPositive> callHistoryCleanupInterval = PbIntPositive.fromInt(store.getValueInt(Values.CALL_HISTORY_CLEANUP_INTERVAL.getAddress()));
            if (callHistoryCleanupInterval.isPresent()) {
                builder.setCallHistoryCleanupInterval(callHistoryCleanupInterval.get());
            }
            PbOptional<PbStore> callHistoryDatabaseConfig = store.getStore(Stores.CALL_HISTORY_DATABASE_OPTIONS.getAddress());
            // Each database configuration is rebuilt from its own nested store by
            // DatabaseConnectionConfig.restore; a missing nested store keeps the shared default.
            if (callHistoryDatabaseConfig.isPresent()) {
                builder.setCallHistoryDatabaseConfig(DatabaseConnectionConfig.restore(callHistoryDatabaseConfig.get()));
            }
            // Unsigned counts go through PbIntUnsigned.fromInt; an empty result keeps the default,
            // as with each count read below.
            PbOptional<PbIntUnsigned> anonymizeAddressDigits = PbIntUnsigned.fromInt(store.getValueInt(Values.ANONYMIZE_ADDRESS_DIGITS.getAddress()));
            if (anonymizeAddressDigits.isPresent()) {
                builder.setAnonymizeAddressDigits(anonymizeAddressDigits.get());
            }
            PbOptional<String> eventLogDirectory = store.getValue(Values.EVENT_LOG_DIRECTORY.getAddress());
            if (eventLogDirectory.isPresent()) {
                builder.setEventLogDirectory(eventLogDirectory.get());
            }
            PbOptional<PbIntUnsigned> eventLogMaxMBytes = PbIntUnsigned.fromInt(store.getValueInt(Values.EVENT_LOG_MAX_MBYTES.getAddress()));
            if (eventLogMaxMBytes.isPresent()) {
                builder.setEventLogMaxMBytes(eventLogMaxMBytes.get());
            }
            PbOptional<Boolean> eventLogEnabled = store.getValueBool(Values.EVENT_LOG_ENABLED.getAddress());
            if (eventLogEnabled.isPresent()) {
                builder.setEventLogEnabled(eventLogEnabled.get());
            }
            PbOptional<Boolean> eventLogSystemEnabled = store.getValueBool(Values.EVENT_LOG_SYSTEM_ENABLED.getAddress());
            if (eventLogSystemEnabled.isPresent()) {
                builder.setEventLogSystemEnabled(eventLogSystemEnabled.get());
            }
            PbOptional<String> eventLogIncludeFilter = store.getValue(Values.EVENT_LOG_INCLUDE_FILTER.getAddress());
            // The filter optional from the store is passed on whole; the presence check above
            // means the field only ever receives a present filter here.
            if (eventLogIncludeFilter.isPresent()) {
                builder.setEventLogIncludeFilter(eventLogIncludeFilter);
            }
            PbOptional<String> eventLogExcludeFilter = store.getValue(Values.EVENT_LOG_EXCLUDE_FILTER.getAddress());
            if (eventLogExcludeFilter.isPresent()) {
                builder.setEventLogExcludeFilter(eventLogExcludeFilter);
            }
            PbOptional<PbStore> eventLogDatabaseConfig = store.getStore(Stores.EVENT_LOG_DATABASE_OPTIONS.getAddress());
            if (eventLogDatabaseConfig.isPresent()) {
                builder.setEventLogDatabaseConfig(DatabaseConnectionConfig.restore(eventLogDatabaseConfig.get()));
            }
            PbOptional<Boolean> messageHistoryEnabled = store.getValueBool(Values.MESSAGE_HISTORY_ENABLED.getAddress());
            if (messageHistoryEnabled.isPresent()) {
                builder.setMessageHistoryEnabled(messageHistoryEnabled.get());
            }
            // These two fields are set without a presence check. The fromInt result is stored as
            // it is, so a missing key gives an empty optional, the same as the Builder default.
            builder.setMessageHistoryMessageMaxLength(PbIntPositive.fromInt(store.getValueInt(Values.MESSAGE_HISTORY_MESSAGE_MAX_LENGTH.getAddress())));
            builder.setMessageHistoryDeleteOlderDays(PbIntPositive.fromInt(store.getValueInt(Values.MESSAGE_HISTORY_DELETE_OLDER_DAYS.getAddress())));
            // Sizes are read back in gigabytes, matching what store() wrote, so no unit conversion
            // happens on this path.
            PbOptional<PbIntPositive> messageHistoryMaxFileSizeGBytes = PbIntPositive.fromInt(store.getValueInt(Values.MESSAGE_HISTORY_MAX_FILE_SIZE_GBYTES.getAddress()));
            if (messageHistoryMaxFileSizeGBytes.isPresent()) {
                builder.setMessageHistoryMaxFileSizeGBytes(messageHistoryMaxFileSizeGBytes.get());
            }
            PbOptional<PbIntPositive> messageHistoryMinDiskSpaceGBytes = PbIntPositive.fromInt(store.getValueInt(Values.MESSAGE_HISTORY_MIN_DISK_SPACE_GBYTES.getAddress()));
            if (messageHistoryMinDiskSpaceGBytes.isPresent()) {
                builder.setMessageHistoryMinDiskSpaceGBytes(messageHistoryMinDiskSpaceGBytes.get());
            }
            PbOptional<PbStore> messageHistoryDatabaseConfig = store.getStore(Stores.MESSAGE_HISTORY_DATABASE_OPTIONS.getAddress());
            if (messageHistoryDatabaseConfig.isPresent()) {
                builder.setMessageHistoryDatabaseConfig(DatabaseConnectionConfig.restore(messageHistoryDatabaseConfig.get()));
            }
            PbOptional<Boolean> eventOnCallNoLicense = store.getValueBool(Values.EVENT_ON_CALL_NO_LICENSE.getAddress());
            if (eventOnCallNoLicense.isPresent()) {
                builder.setEventOnCallNoLicense(eventOnCallNoLicense.get());
            }
            PbOptional<Boolean> eventOnCallNoRoute = store.getValueBool(Values.EVENT_ON_CALL_NO_ROUTE.getAddress());
            if (eventOnCallNoRoute.isPresent()) {
                builder.setEventOnCallNoRoute(eventOnCallNoRoute.get());
            }
            PbOptional<PbIntUnsigned> licenseExpiresWarningDays = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSE_EXPIRES_WARNING_DAYS.getAddress()));
            if (licenseExpiresWarningDays.isPresent()) {
                builder.setLicenseExpiresWarningDays(licenseExpiresWarningDays.get());
            }
            PbOptional<PbIntUnsigned> licenseExpiresCriticalDays = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSE_EXPIRES_CRITICAL_DAYS.getAddress()));
            if (licenseExpiresCriticalDays.isPresent()) {
                builder.setLicenseExpiresCriticalDays(licenseExpiresCriticalDays.get());
            }
            PbOptional<PbIntUnsigned> licenseRepeatWarningDays = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSE_REPEAT_WARNING_DAYS.getAddress()));
            if (licenseRepeatWarningDays.isPresent()) {
                builder.setLicenseRepeatWarningDays(licenseRepeatWarningDays.get());
            }
            PbOptional<PbIntUnsigned> certificateExpiresWarningDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATE_EXPIRES_WARNING_DAYS.getAddress()));
            if (certificateExpiresWarningDays.isPresent()) {
                builder.setCertificateExpiresWarningDays(certificateExpiresWarningDays.get());
            }
            PbOptional<PbIntUnsigned> certificateExpiresCriticalDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATE_EXPIRES_CRITICAL_DAYS.getAddress()));
            if (certificateExpiresCriticalDays.isPresent()) {
                builder.setCertificateExpiresCriticalDays(certificateExpiresCriticalDays.get());
            }
            PbOptional<PbIntUnsigned> certificateRepeatWarningDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATE_REPEAT_WARNING_DAYS.getAddress()));
            if (certificateRepeatWarningDays.isPresent()) {
                builder.setCertificateRepeatWarningDays(certificateRepeatWarningDays.get());
            }
            PbOptional<PbIntUnsigned> keepDisconnectedCallsSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.KEEP_DISCONNECTED_CALLS_SECONDS.getAddress()));
            if (keepDisconnectedCallsSeconds.isPresent()) {
                builder.setKeepDisconnectedCallsSeconds(keepDisconnectedCallsSeconds.get());
            }
            PbOptional<PbIntUnsigned> diskSpaceWarningLevel = PbIntUnsigned.fromInt(store.getValueInt(Values.DISK_SPACE_WARNING_LEVEL.getAddress()));
            if (diskSpaceWarningLevel.isPresent()) {
                builder.setDiskSpaceWarningLevel(diskSpaceWarningLevel.get());
            }
            PbOptional<PbIntUnsigned> diskSpaceCriticalLevel = PbIntUnsigned.fromInt(store.getValueInt(Values.DISK_SPACE_CRITICAL_LEVEL.getAddress()));
            if (diskSpaceCriticalLevel.isPresent()) {
                builder.setDiskSpaceCriticalLevel(diskSpaceCriticalLevel.get());
            }
            PbOptional<PbIntUnsigned> diskSpaceRepeatDays = PbIntUnsigned.fromInt(store.getValueInt(Values.DISK_SPACE_REPEAT_DAYS.getAddress()));
            if (diskSpaceRepeatDays.isPresent()) {
                builder.setDiskSpaceRepeatDays(diskSpaceRepeatDays.get());
            }
            PbOptional<String> traceFilename = store.getValue(Values.TRACE_FILENAME.getAddress());
            if (traceFilename.isPresent()) {
                builder.setTraceFilename(traceFilename.get());
            }
            // A trace-level string that fromString does not recognise leaves the default trace
            // level in place.
            PbOptional<AnmMonitorModuleConfigTraceLevel> traceLevel = AnmMonitorModuleConfigTraceLevel.fromString(store.getValue(Values.TRACE_LEVEL.getAddress()));
            if (traceLevel.isPresent()) {
                builder.setTraceLevel(traceLevel.get());
            }
            PbOptional<String> captureStreamFilename = store.getValue(Values.CAPTURE_STREAM_FILENAME.getAddress());
            if (captureStreamFilename.isPresent()) {
                builder.setCaptureStreamFilename(captureStreamFilename.get());
            }
            PbOptional<Boolean> captureStreamEnabled = store.getValueBool(Values.CAPTURE_STREAM_ENABLED.getAddress());
            if (captureStreamEnabled.isPresent()) {
                builder.setCaptureStreamEnabled(captureStreamEnabled.get());
            }
            // store() omits this nested store when the condition-event list is empty. An absent
            // entry therefore restores as the empty list the Builder starts with.
            PbOptional<PbStore> conditionEventsStore = store.getStore(Stores.CONDITION_EVENTS.getAddress());
            if (conditionEventsStore.isPresent()) {
                builder.setConditionEvents(AmnMonitorConditionEventList.restore(conditionEventsStore.get()));
            }

            // @formatter:on
            // die unbekannten Optionen auffuellen
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            // Unknown options are set last, from the copy stripped of every known address. The
            // Builder is returned unbuilt so callers can adjust it before build().
            return builder;
        }

        /**
         * Extrahiert Local-Config-Optionen aus einer Table von
         * Modul-Konfigurationen.
         *
         * @param moduleTable der {@link ModuleTable.Builder}
         * @return der {@link Builder} mit den extrahierten Optionen
         */
        public static Builder extractFromModuleTable(final ModuleTable.Builder moduleTable) {
            // A null table is rejected first; the table is modified in place further down.
            PbArguments.checkNotNull(moduleTable, "moduleTable");
            // Starting from defaults means any option the module configuration lacks keeps its
            // default here.
            final Builder builder = newInstance();
            // Without a monitor module or its configuration, the Builder stays at the defaults and
            // the table is not touched.
            if (moduleTable.getAnmMonitor().isPresent() && moduleTable.getAnmMonitor().get().getConfig().isPresent()) {
                // The module configuration is read once into a local. After all fields are copied,
                // the table's monitor module is replaced by a copy with an empty config and its
                // other settings kept, so a later insertIntoModules on the same table puts a
                // configuration back.
                final AnmMonitorModuleConfig config = moduleTable.getAnmMonitor().get().getConfig().get();
                // String and flag options copy the module value only when present and leave the
                // default otherwise.
                if (config.getCallHistoryDirectory().isPresent()) {
                    builder.setCallHistoryDirectory(config.getCallHistoryDirectory().get());
                }
                if (config.getCallHistoryCustomHeaderNames().isPresent()) {
                    // The module's optional is passed whole, so a present header list arrives as a
                    // present optional.
                    builder.setCallHistoryCustomHeaderNames(config.getCallHistoryCustomHeaderNames());
                }
                if (config.getCallHistoryDisable().isPresent()) {
                    builder.setCallHistoryDisable(config.getCallHistoryDisable().get());
                }
                if (config.getCallHistoryNoCleanup().isPresent()) {
                    builder.setCallHistoryNoCleanup(config.getCallHistoryNoCleanup().get());
                }
                // A module value of 0 is not taken as a record limit. It sets callHistoryNoCleanup
                // instead and leaves maxRecords at its default. This overrides any noCleanup flag
                // read just above, because it runs afterwards.
                if (config.getCallHistoryMaxRecords().isPresent()) {
                    // Example: a module limit of 0 sets noCleanup to true and keeps the default
                    // record limit; a limit of 1000 sets callHistoryMaxRecords to 1000 through the
                    // int overload.
                    if (config.getCallHistoryMaxRecords().get().isZero()) {
                        builder.setCallHistoryNoCleanup(true);
                    }
                    else {
                        builder.setCallHistoryMaxRecords(config.getCallHistoryMaxRecords().get().intValue());
                    }
                }
                // A module value of 0 means "not set", so the field stays empty. This is the
                // reverse of the 0 written by insertIntoModules.
                if (config.getCallHistoryDeleteOlderDays().isPresent() && !config.getCallHistoryDeleteOlderDays().get().isZero()) {
                    // A positive module value such as 30 becomes a present 30 through the int
                    // setter, which wraps it with PbIntPositive.valueOf.
                    builder.setCallHistoryDeleteOlderDays(config.getCallHistoryDeleteOlderDays().get().intValue());
                }
                if (config.getCallHistoryRecordedFilesDeleteOlderDays().isPresent() && !config.getCallHistoryRecordedFilesDeleteOlderDays().get().isZero()) {
                    builder.setCallHistoryRecordedFilesDeleteOlderDays(config.getCallHistoryRecordedFilesDeleteOlderDays().get().intValue());
                }
                if (config.getCallHistoryDatabaseConfig().isPresent()) {
                    // Module database options are converted back with fromDbOptions, the reverse
                    // of the toDbOptions call in insertIntoModules.
                    builder.setCallHistoryDatabaseConfig(DatabaseConnectionConfig.fromDbOptions(config.getCallHistoryDatabaseConfig().get()));
                }
                if (config.getCallHistoryCleanupInterval().isPresent()) {
                    builder.setCallHistoryCleanupInterval(config.getCallHistoryCleanupInterval().get());
                }
                if (config.getAnonymizeAddressDigits().isPresent()) {
                    builder.setAnonymizeAddressDigits(config.getAnonymizeAddressDigits().get());
                }
                if (config.getEventLogDirectory().isPresent()) {
                    builder.setEventLogDirectory(config.getEventLogDirectory().get());
                }
                if (config.getEventLogMaxMBytes().isPresent()) {
                    builder.setEventLogMaxMBytes(config.getEventLogMaxMBytes().get());
                }
                if (config.getEventLogEnabled().isPresent()) {
                    builder.setEventLogEnabled(config.getEventLogEnabled().get());
                }
                if (config.getEventLogSystemEnabled().isPresent()) {
                    builder.setEventLogSystemEnabled(config.getEventLogSystemEnabled().get());
                }
                // These filters are copied as Optionals without a presence check, so an empty
                // module value replaces the Builder default with empty.
                builder.setEventLogIncludeFilter(config.getEventLogIncludeFilter());
                builder.setEventLogExcludeFilter(config.getEventLogExcludeFilter());
                if (config.getEventLogDatabaseConfig().isPresent()) {
                    builder.setEventLogDatabaseConfig(DatabaseConnectionConfig.fromDbOptions(config.getEventLogDatabaseConfig().get()));
                }
                // The module counts in megabytes and takes 0 for "no limit"; here it is whole
                // gigabytes and an empty value.
                if (!config.getMessageHistoryEnabled().isDefault()) {
                    // Only a module value not marked as default overrides the Builder; otherwise
                    // the Builder keeps its own default, which it took from the same module
                    // default.
                    builder.setMessageHistoryEnabled(config.getMessageHistoryEnabled().get().booleanValue());
                }
                // A missing module length falls back to the module default before conversion, so
                // this field is overwritten on every extraction with the fromInt result of either
                // the configured value or that default.
                builder.setMessageHistoryMessageMaxLength(PbIntPositive.fromInt(config.getMessageHistoryMessageMaxLength().orDefault(AnmMonitorModuleConfig.getMessageHistoryMessageMaxLengthDefault()).intValue()));
                // The age in days follows the same pattern: module value or module default,
                // converted through PbIntPositive.fromInt.
                builder.setMessageHistoryDeleteOlderDays(PbIntPositive.fromInt(config.getMessageHistoryDeleteOlderDays().orDefault(AnmMonitorModuleConfig.getMessageHistoryDeleteOlderDaysDefault()).intValue()));
                if (config.getMessageHistoryMaxFileSizeMBytes().isPresent()) {
                    // Megabytes are divided by 1024 with integer division and raised to at least
                    // 1: 4096 MB gives 4, 1536 MB gives 1, and 500 MB gives 0 before the floor
                    // lifts it to 1. A round trip through insertIntoModules therefore turns 1536
                    // MB into 1024 MB.
                    builder.setMessageHistoryMaxFileSizeGBytes(PbIntPositive.valueOf(Math.max(1, config.getMessageHistoryMaxFileSizeMBytes().get().intValue() / 1024)));
                }
                if (config.getMessageHistoryMinDiskSpaceMBytes().isPresent()) {
                    // The minimum disk space uses the same division and floor of 1.
                    builder.setMessageHistoryMinDiskSpaceGBytes(PbIntPositive.valueOf(Math.max(1, config.getMessageHistoryMinDiskSpaceMBytes().get().intValue() / 1024)));
                }
                // Unlike the other two database configurations, this one is taken without a
                // presence check; the module getter's result goes straight to fromDbOptions.
                builder.setMessageHistoryDatabaseConfig(DatabaseConnectionConfig.fromDbOptions(config.getMessageHistoryDataBaseOptions()));
                if (config.getEventOnCallNoLicense().isPresent()) {
                    builder.setEventOnCallNoLicense(config.getEventOnCallNoLicense().get());
                }
                if (config.getEventOnCallNoRoute().isPresent()) {
                    builder.setEventOnCallNoRoute(config.getEventOnCallNoRoute().get());
                }
                if (config.getLicenseExpiresWarningDays().isPresent()) {
                    builder.setLicenseExpiresWarningDays(config.getLicenseExpiresWarningDays().get());
                }
                if (config.getLicenseExpiresCriticalDays().isPresent()) {
                    builder.setLicenseExpiresCriticalDays(config.getLicenseExpiresCriticalDays().get());
                }
                if (config.getLicenseRepeatWarningDays().isPresent()) {
                    builder.setLicenseRepeatWarningDays(config.getLicenseRepeatWarningDays().get());
                }
                if (config.getCertificateExpiresWarningDays().isPresent()) {
                    builder.setCertificateExpiresWarningDays(config.getCertificateExpiresWarningDays().get());
                }
                if (config.getCertificateExpiresCriticalDays().isPresent()) {
                    builder.setCertificateExpiresCriticalDays(config.getCertificateExpiresCriticalDays().get());
                }
                if (config.getCertificateRepeatWarningDays().isPresent()) {
                    builder.setCertificateRepeatWarningDays(config.getCertificateRepeatWarningDays().get());
                }
                if (config.getKeepDisconnectedCallsSeconds().isPresent()) {
                    builder.setKeepDisconnectedCallsSeconds(config.getKeepDisconnectedCallsSeconds().get());
                }
                if (config.getDiskSpaceWarningLevel().isPresent()) {
                    builder.setDiskSpaceWarningLevel(config.getDiskSpaceWarningLevel().get());
                }
                if (config.getDiskSpaceCriticalLevel().isPresent()) {
                    builder.setDiskSpaceCriticalLevel(config.getDiskSpaceCriticalLevel().get());
                }
                if (config.getDiskSpaceRepeatDays().isPresent()) {
                    builder.setDiskSpaceRepeatDays(config.getDiskSpaceRepeatDays().get());
                }
                if (config.getTraceFilename().isPresent()) {
                    builder.setTraceFilename(config.getTraceFilename().get());
                }
                // The trace level is the module's own type and is copied without conversion.
                if (config.getTraceLevel().isPresent()) {
                    builder.setTraceLevel(config.getTraceLevel().get());
                }
                if (config.getCaptureStreamFilename().isPresent()) {
                    builder.setCaptureStreamFilename(config.getCaptureStreamFilename().get());
                }
                if (config.getCaptureStreamEnabled().isPresent()) {
                    builder.setCaptureStreamEnabled(config.getCaptureStreamEnabled().get());
                }
                // Condition events and unknown options are copied unconditionally. The module
                // configuration is expected to supply non-null values, because these setters
                // reject null.
                builder.setConditionEvents(config.getConditionEvents());
                // per Builder muessen die unbekannten Optionen hier zunaechst
                // zur Serialisierung bereitgestellt werden!
                builder.setUnknownOptions(config.getUnknownOptions());
                // Konfiguration aus dem AnmMonitor-Modul entfernen
                moduleTable.setAnmMonitor(moduleTable
                        .getAnmMonitor()
                        .get()
                        .newBuilder()
                        // Unbekannte Optionen der Module bleiben erhalten!
                        .setConfig(PbOptional.empty())
                        .build());
            }
            // The Builder holds the extracted values; when a configuration was present, the table
            // has already been changed by this point.
            return builder;
        }

        /**
         * Mutable counterparts of the configuration fields. Both constructors fill every one, and
         * build() copies them into the immutable class.
         */
        private String callHistoryDirectory;
        private PbOptional<PbStringList> callHistoryCustomHeaderNames;
        private boolean callHistoryDisable;
        private boolean callHistoryNoCleanup;
        private AnynodemonConfigCallHistoryMaxRecordsValue callHistoryMaxRecords;
        private PbOptional<PbIntPositive> callHistoryDeleteOlderDays;
        private PbOptional<PbIntPositive> callHistorRecordedFilesDeleteOlderDays;
        private PbIntPositive callHistoryCleanupInterval;
        private DatabaseConnectionConfig callHistoryDatabaseConfig;
        private PbIntUnsigned anonymizeAddressDigits;
        private String eventLogDirectory;
        private PbIntUnsigned eventLogMaxMBytes;
        private boolean eventLogEnabled;
        private boolean eventLogSystemEnabled;
        private PbOptional<String> eventLogIncludeFilter;
        private PbOptional<String> eventLogExcludeFilter;
        private DatabaseConnectionConfig eventLogDatabaseConfig;
        private boolean messageHistoryEnabled;
        private PbOptional<PbIntPositive> messageHistoryMessageMaxLength;
        private PbOptional<PbIntPositive> messageHistoryDeleteOlderDays;
        /**
         * Gigabytes, as in the built configuration.
         */
        private PbIntPositive messageHistoryMaxFileSizeGBytes;
        private PbIntPositive messageHistoryMinDiskSpaceGBytes;
        private DatabaseConnectionConfig messageHistoryDatabaseConfig;
        private boolean eventOnCallNoLicense;
        private boolean eventOnCallNoRoute;
        private PbIntUnsigned licenseExpiresWarningDays;
        private PbIntUnsigned licenseExpiresCriticalDays;
        private PbIntUnsigned licenseRepeatWarningDays;
        private PbIntUnsigned certificateExpiresWarningDays;
        private PbIntUnsigned certificateExpiresCriticalDays;
        private PbIntUnsigned certificateRepeatWarningDays;
        private PbIntUnsigned keepDisconnectedCallsSeconds;
        private PbIntUnsigned diskSpaceWarningLevel;
        private PbIntUnsigned diskSpaceCriticalLevel;
        private PbIntUnsigned diskSpaceRepeatDays;
        private String traceFilename;
        private AnmMonitorModuleConfigTraceLevel traceLevel;
        private String captureStreamFilename;
        private boolean captureStreamEnabled;
        private AmnMonitorConditionEventList conditionEvents;
        private PbStore unknownOptions;

        /**
         * A fresh Builder takes every value from the static defaults. Optional fields start empty,
         * the condition-event list starts as the empty instance, and unknownOptions starts as the
         * empty store. Each field is therefore non-null from the start.
         */
        private Builder() {
            this.callHistoryDirectory = getCallHistoryDirectoryDefault();
            // The header list and both event-log filters have no default getter and start as empty
            // optionals.
            this.callHistoryCustomHeaderNames = PbOptional.empty();
            this.callHistoryDisable = getCallHistoryDisableDefault();
            this.callHistoryNoCleanup = getCallHistoryNoCleanupDefault();
            this.callHistoryMaxRecords = getCallHistoryMaxRecordsDefault();
            this.callHistoryDeleteOlderDays = getCallHistoryDeleteOlderDaysDefault();
            this.callHistorRecordedFilesDeleteOlderDays = getCallHistoryRecordedFilesDeleteOlderDaysDefault();
            this.callHistoryCleanupInterval = getCallHistoryCleanupIntervalDefault();
            // Both database configurations start from the same default instance.
            this.callHistoryDatabaseConfig = getAnynodeDatabaseConfigDefault();
            this.anonymizeAddressDigits = getAnonymizeAddressDigitsDefault();
            this.eventLogDirectory = getEventLogDirectoryDefault();
            this.eventLogMaxMBytes = getEventLogMaxMBytesDefault();
            this.eventLogEnabled = getEventLogEnabledDefault();
            this.eventLogSystemEnabled = getEventLogSystemEnabledDefault();
            this.eventLogIncludeFilter = PbOptional.empty();
            this.eventLogExcludeFilter = PbOptional.empty();
            this.eventLogDatabaseConfig = getAnynodeDatabaseConfigDefault();
            // The module default is a Boolean, unwrapped with booleanValue for the primitive
            // field.
            this.messageHistoryEnabled = AnmMonitorModuleConfig.getMessageHistoryEnabledDefault().booleanValue();
            this.messageHistoryMessageMaxLength = PbOptional.empty();
            this.messageHistoryDeleteOlderDays = PbOptional.empty();
            // The module's megabyte default is divided by 1024 with integer division; a module
            // default of 10240 MB, for instance, would give 10 GB. PbIntPositive.valueOf then
            // decides whether the quotient is accepted.
            this.messageHistoryMaxFileSizeGBytes = PbIntPositive.valueOf(AnmMonitorModuleConfig.getMessageHistoryMaxFileSizeMbytesDefault().intValue() / 1024);
            // The minimum disk space uses the same megabyte-to-gigabyte division.
            this.messageHistoryMinDiskSpaceGBytes = PbIntPositive.valueOf(AnmMonitorModuleConfig.getMessageHistoryMinDiskspaceMbytesDefault().intValue() / 1024);
            // The message-history database configuration also takes the shared default instance,
            // so all three database fields start as the same object.
            this.messageHistoryDatabaseConfig = getAnynodeDatabaseConfigDefault();
            this.eventOnCallNoLicense = getEventOnCallNoLicenseDefault();
            this.eventOnCallNoRoute = getEventOnCallNoRouteDefault();
            this.licenseExpiresWarningDays = getLicenseExpiresWarningDaysDefault();
            this.licenseExpiresCriticalDays = getLicenseExpiresCriticalDaysDefault();
            this.licenseRepeatWarningDays = getLicenseRepeatWarningDaysDefault();
            this.certificateExpiresWarningDays = getCertificateExpiresWarningDaysDefault();
            this.certificateExpiresCriticalDays = getCertificateExpiresCriticalDaysDefault();
            this.certificateRepeatWarningDays = getCertificateRepeatWarningDaysDefault();
            this.keepDisconnectedCallsSeconds = getKeepDisconnectedCallsSecondsDefault();
            this.diskSpaceWarningLevel = getDiskSpaceWarningLevelDefault();
            this.diskSpaceCriticalLevel = getDiskSpaceCriticalLevelDefault();
            this.diskSpaceRepeatDays = getDiskSpaceRepeatDaysDefault();
            this.traceFilename = getTraceFilenameDefault();
            this.traceLevel = getTraceLevelDefault();
            this.captureStreamFilename = getCaptureStreamFilenameDefault();
            this.captureStreamEnabled = getCaptureStreamEnabledDefault();
            // The list type's empty instance; store() omits it and equals compares it like any
            // other list.
            this.conditionEvents = AmnMonitorConditionEventList.getEmptyInstance();
            // A new configuration carries no unknown options until restore() or extraction
            // supplies some.
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * This copies references only; no new objects are made for the Optionals, lists or stores
         * taken from the source.
         */
        private Builder(final AnynodemonConfig source) {
            // A null source is rejected before any field is read.
            PbArguments.checkNotNull(source, "source"); //$NON-NLS-1$
            // Every value field of the source is copied, including unknownOptions. The hash cache
            // is not, because it belongs to the built object and a new build starts with 0.
            this.callHistoryDirectory = source.callHistoryDirectory;
            this.callHistoryCustomHeaderNames = source.callHistoryCustomHeaderNames;
            this.callHistoryDisable = source.callHistoryDisable;
            this.callHistoryNoCleanup = source.callHistoryNoCleanup;
            this.callHistoryMaxRecords = source.callHistoryMaxRecords;
            this.callHistoryDeleteOlderDays = source.callHistoryDeleteOlderDays;
            this.callHistorRecordedFilesDeleteOlderDays = source.callHistorRecordedFilesDeleteOlderDays;
            this.callHistoryCleanupInterval = source.callHistoryCleanupInterval;
            this.callHistoryDatabaseConfig = source.callHistoryDatabaseConfig;
            this.anonymizeAddressDigits = source.anonymizeAddressDigits;
            this.eventLogDirectory = source.eventLogDirectory;
            this.eventLogMaxMBytes = source.eventLogMaxMBytes;
            this.eventLogEnabled = source.eventLogEnabled;
            this.eventLogSystemEnabled = source.eventLogSystemEnabled;
            this.eventLogIncludeFilter = source.eventLogIncludeFilter;
            this.eventLogExcludeFilter = source.eventLogExcludeFilter;
            this.eventLogDatabaseConfig = source.eventLogDatabaseConfig;
            this.messageHistoryEnabled = source.messageHistoryEnabled;
            this.messageHistoryMessageMaxLength = source.messageHistoryMessageMaxLength;
            this.messageHistoryDeleteOlderDays = source.messageHistoryDeleteOlderDays;
            this.messageHistoryMaxFileSizeGBytes = source.messageHistoryMaxFileSizeGBytes;
            this.messageHistoryMinDiskSpaceGBytes = source.messageHistoryMinDiskSpaceGBytes;
            this.messageHistoryDatabaseConfig = source.messageHistoryDatabaseConfig;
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

        public String getCallHistoryDirectory() {
            return this.callHistoryDirectory;
        }

        /**
         * Object setters in this Builder reject null through checkNotNull and return this, so
         * calls can be chained.
         */
        public Builder setCallHistoryDirectory(
                final String callHistoryDirectory) {
            PbArguments.checkNotNull(callHistoryDirectory, "callHistoryDirectory"); //$NON-NLS-1$
            this.callHistoryDirectory = callHistoryDirectory;
            return this;
        }

        public PbOptional<PbStringList> getCallHistoryCustomHeaderNames() {
            return this.callHistoryCustomHeaderNames;
        }

        /**
         * This overload takes the optional itself; passing PbOptional.empty() clears the header
         * names.
         */
        public Builder setCallHistoryCustomHeaderNames(
                final PbOptional<PbStringList> callHistoryCustomHeaderNames) {
            PbArguments.checkNotNull(callHistoryCustomHeaderNames, "callHistoryCustomHeaderNames"); //$NON-NLS-1$
            this.callHistoryCustomHeaderNames = callHistoryCustomHeaderNames;
            return this;
        }

        public Builder setCallHistoryCustomHeaderNames(
                final PbStringList callHistoryCustomHeaderNames) {
            // Optional.of is applied to the argument, so null is not accepted as "clear". To empty
            // the field, call the Optional overload with an empty Optional.
            return setCallHistoryCustomHeaderNames(PbOptional.of(callHistoryCustomHeaderNames));
        }

        public boolean isCallHistoryDisable() {
            return this.callHistoryDisable;
        }

        /**
         * Primitive setters need no null check and simply assign.
         */
        public Builder setCallHistoryDisable(final boolean callHistoryDisable) {
            this.callHistoryDisable = callHistoryDisable;
            return this;
        }

        public boolean isCallHistoryNoCleanup() {
            return this.callHistoryNoCleanup;
        }

        public Builder setCallHistoryNoCleanup(final boolean callHistoryNoCleanup) {
            this.callHistoryNoCleanup = callHistoryNoCleanup;
            return this;
        }

        public AnynodemonConfigCallHistoryMaxRecordsValue getCallHistoryMaxRecords() {
            return this.callHistoryMaxRecords;
        }

        /**
         * The max-records type is this class's own; the module later receives its int value
         * re-wrapped in the module's type.
         */
        public Builder setCallHistoryMaxRecords(final AnynodemonConfigCallHistoryMaxRecordsValue callHistoryMaxRecords) {
            PbArguments.checkNotNull(callHistoryMaxRecords, "callHistoryMaxRecords");
            this.callHistoryMaxRecords = callHistoryMaxRecords;
            return this;
        }

        public Builder setCallHistoryMaxRecords(final int callHistoryMaxRecords) {
            // The int is wrapped with valueOf, so any range rule of that type is enforced there,
            // not in this class.
            return this.setCallHistoryMaxRecords(AnynodemonConfigCallHistoryMaxRecordsValue.valueOf(callHistoryMaxRecords));
        }

        public PbOptional<PbIntPositive> getCallHistoryDeleteOlderDays() {
            return this.callHistoryDeleteOlderDays;
        }

        /**
         * Accepts an empty optional to remove the age limit; null is rejected.
         */
        public Builder setCallHistoryDeleteOlderDays(final PbOptional<PbIntPositive> callHistoryDeleteOlderDays) {
            PbArguments.checkNotNull(callHistoryDeleteOlderDays, "callHistoryDeleteOlderDays");
            this.callHistoryDeleteOlderDays = callHistoryDeleteOlderDays;
            return this;
        }

        public Builder setCallHistoryDeleteOlderDays(final PbIntPositive callHistoryDeleteOlderDays) {
            // Optional.of wraps the argument; use the Optional overload to clear the value.
            return this.setCallHistoryDeleteOlderDays(PbOptional.of(callHistoryDeleteOlderDays));
        }

        public Builder setCallHistoryDeleteOlderDays(final int callHistoryDeleteOlderDays) {
            // Increment.valueOf decides which ints are accepted here.
            return this.setCallHistoryDeleteOlderDays(PbIntPositive.valueOf(callHistoryDeleteOlderDays));
        }

        public PbOptional<PbIntPositive> getCallHistoryRecordedFilesDeleteOlderDays() {
            return this.callHistorRecordedFilesDeleteOlderDays;
        }

        /**
         * The recorded-files age has the same three overloads as the call-history age: optional,
         * positive value and int.
         */
        public Builder setCallHistoryRecordedFilesDeleteOlderDays(final PbOptional<PbIntPositive> callHistorRecordedFilesDeleteOlderDays) {
            PbArguments.checkNotNull(callHistorRecordedFilesDeleteOlderDays, "callHistorRecordedFilesDeleteOlderDays");
            this.callHistorRecordedFilesDeleteOlderDays = callHistorRecordedFilesDeleteOlderDays;
            return this;
        }

        /**
         * Wraps the value in PbOptional.of before delegating to the optional overload.
         */
        public Builder setCallHistoryRecordedFilesDeleteOlderDays(final PbIntPositive callHistorRecordedFilesDeleteOlderDays) {
            return this.setCallHistoryRecordedFilesDeleteOlderDays(PbOptional.of(callHistorRecordedFilesDeleteOlderDays));
        }

        public Builder setCallHistoryRecordedFilesDeleteOlderDays(final int callHistorRecordedFilesDeleteOlderDays) {
            // Increment.valueOf decides which ints are accepted here.
            return this.setCallHistoryRecordedFilesDeleteOlderDays(PbIntPositive.valueOf(callHistorRecordedFilesDeleteOlderDays));
        }

        public PbIntPositive getCallHistoryCleanupInterval() {
            return this.callHistoryCleanupInterval;
        }

        public Builder setCallHistoryCleanupInterval(final PbIntPositive callHistoryCleanupInterval) {
            PbArguments.checkNotNull(callHistoryCleanupInterval, "callHistoryCleanupInterval");
            this.callHistoryCleanupInterval = callHistoryCleanupInterval;
            return this;
        }

        /**
         * The int is wrapped with PbIntPositive.valueOf, which decides which numbers are accepted.
         */
        public Builder setCallHistoryCleanupInterval(final int callHistoryCleanupInterval) {
            return this.setCallHistoryCleanupInterval(PbIntPositive.valueOf(callHistoryCleanupInterval));
        }

        public DatabaseConnectionConfig getCallHistoryDatabaseConfig() {
            return this.callHistoryDatabaseConfig;
        }

        /**
         * Replaces the whole call-history database configuration; there is no setter for a single
         * database option.
         */
        public Builder setCallHistoryDatabaseConfig(
                final DatabaseConnectionConfig callHistoryDatabaseConfig) {
            PbArguments.checkNotNull(callHistoryDatabaseConfig, "callHistoryDatabaseConfig");
            this.callHistoryDatabaseConfig = callHistoryDatabaseConfig;
            return this;
        }

        public PbIntUnsigned getAnonymizeAddressDigits() {
            return this.anonymizeAddressDigits;
        }

        public Builder setAnonymizeAddressDigits(final PbIntUnsigned anonymizeAddressDigits) {
            PbArguments.checkNotNull(anonymizeAddressDigits, "anonymizeAddressDigits"); //$NON-NLS-1$
            this.anonymizeAddressDigits = anonymizeAddressDigits;
            return this;
        }

        public Builder setAnonymizeAddressDigits(final int anonymizeAddressDigits) {
            // Count.valueOf decides which ints are accepted; the same holds for every int overload
            // taking a Count below.
            return this.setAnonymizeAddressDigits(PbIntUnsigned.valueOf(anonymizeAddressDigits));
        }

        public String getEventLogDirectory() {
            return this.eventLogDirectory;
        }

        public Builder setEventLogDirectory(final String eventLogDirectory) {
            PbArguments.checkNotNull(eventLogDirectory, "eventLogDirectory"); //$NON-NLS-1$
            this.eventLogDirectory = eventLogDirectory;
            return this;
        }

        public PbIntUnsigned getEventLogMaxMBytes() {
            return this.eventLogMaxMBytes;
        }

        public Builder setEventLogMaxMBytes(final PbIntUnsigned eventLogMaxMBytes) {
            PbArguments.checkNotNull(eventLogMaxMBytes, "eventLogMaxMBytes"); //$NON-NLS-1$
            this.eventLogMaxMBytes = eventLogMaxMBytes;
            return this;
        }

        /**
         * PbIntUnsigned.valueOf wraps the int before the null-checking setter runs.
         */
        public Builder setEventLogMaxMBytes(final int eventLogMaxMBytes) {
            return this.setEventLogMaxMBytes(PbIntUnsigned.valueOf(eventLogMaxMBytes));
        }

        public boolean isEventLogEnabled() {
            return this.eventLogEnabled;
        }

        public Builder setEventLogEnabled(final boolean eventLogEnabled) {
            this.eventLogEnabled = eventLogEnabled;
            return this;
        }

        public boolean isEventLogSystemEnabled() {
            return this.eventLogSystemEnabled;
        }

        public Builder setEventLogSystemEnabled(final boolean eventLogSystemEnabled) {
            this.eventLogSystemEnabled = eventLogSystemEnabled;
            return this;
        }

        public PbOptional<String> getEventLogIncludeFilter() {
            return this.eventLogIncludeFilter;
        }

        /**
         * Optional overload; an empty optional removes the include filter.
         */
        public Builder setEventLogIncludeFilter(final PbOptional<String> eventLogIncludeFilter) {
            PbArguments.checkNotNull(eventLogIncludeFilter, "eventLogIncludeFilter"); //$NON-NLS-1$
            this.eventLogIncludeFilter = eventLogIncludeFilter;
            return this;
        }

        public Builder setEventLogIncludeFilter(final String eventLogIncludeFilter) {
            // This always makes the filter present. Pass an empty Optional to the other overload
            // to remove it.
            return setEventLogIncludeFilter(PbOptional.of(eventLogIncludeFilter));
        }

        public PbOptional<String> getEventLogExcludeFilter() {
            return this.eventLogExcludeFilter;
        }

        /**
         * Optional overload for the exclude filter, with the same rule that an empty optional
         * removes it.
         */
        public Builder setEventLogExcludeFilter(final PbOptional<String> eventLogExcludeFilter) {
            PbArguments.checkNotNull(eventLogExcludeFilter, "eventLogExcludeFilter"); //$NON-NLS-1$
            this.eventLogExcludeFilter = eventLogExcludeFilter;
            return this;
        }

        public Builder setEventLogExcludeFilter(final String eventLogExcludeFilter) {
            // This always makes the filter present. Pass an empty Optional to the other overload
            // to remove it.
            return setEventLogExcludeFilter(PbOptional.of(eventLogExcludeFilter));
        }

        public DatabaseConnectionConfig getEventLogDatabaseConfig() {
            return this.eventLogDatabaseConfig;
        }

        public Builder setEventLogDatabaseConfig(final DatabaseConnectionConfig eventLogDatabaseConfig) {
            PbArguments.checkNotNull(eventLogDatabaseConfig, "eventLogDatabaseConfig");
            this.eventLogDatabaseConfig = eventLogDatabaseConfig;
            return this;
        }

        public boolean getMessageHistoryEnabled() {
            return this.messageHistoryEnabled;
        }

        public Builder setMessageHistoryEnabled(final boolean messageHistoryEnabled) {
            this.messageHistoryEnabled = messageHistoryEnabled;
            return this;
        }

        public PbOptional<PbIntPositive> getMessageHistoryMessageMaxLength() {
            return this.messageHistoryMessageMaxLength;
        }

        /**
         * This field and the next have only an optional overload; restore() and
         * extractFromModuleTable both supply the result of PbIntPositive.fromInt.
         */
        public Builder setMessageHistoryMessageMaxLength(final PbOptional<PbIntPositive> messageHistoryMessageMaxLength) {
            PbArguments.checkNotNull(messageHistoryMessageMaxLength, "messageHistoryMessageMaxLength");
            this.messageHistoryMessageMaxLength = messageHistoryMessageMaxLength;
            return this;
        }

        public PbOptional<PbIntPositive> getMessageHistoryDeleteOlderDays() {
            return this.messageHistoryDeleteOlderDays;
        }

        public Builder setMessageHistoryDeleteOlderDays(final PbOptional<PbIntPositive> messageHistoryDeleteOlderDays) {
            PbArguments.checkNotNull(messageHistoryDeleteOlderDays, "messageHistoryDeleteOlderDays");
            this.messageHistoryDeleteOlderDays = messageHistoryDeleteOlderDays;
            return this;
        }

        public PbIntPositive getMessageHistoryMaxFileSizeGBytes() {
            return this.messageHistoryMaxFileSizeGBytes;
        }

        /**
         * Takes gigabytes; there is no int or megabyte overload.
         */
        public Builder setMessageHistoryMaxFileSizeGBytes(final PbIntPositive messageHistoryMaxFileSizeGBytes) {
            PbArguments.checkNotNull(messageHistoryMaxFileSizeGBytes, "messageHistoryMaxFileSizeGBytes");
            this.messageHistoryMaxFileSizeGBytes = messageHistoryMaxFileSizeGBytes;
            return this;
        }

        public PbIntPositive getMessageHistoryMinDiskSpaceGBytes() {
            return this.messageHistoryMinDiskSpaceGBytes;
        }

        public Builder setMessageHistoryMinDiskSpaceGBytes(final PbIntPositive messageHistoryMinDiskSpaceGBytes) {
            PbArguments.checkNotNull(messageHistoryMinDiskSpaceGBytes, "messageHistoryMinDiskSpaceGBytes");
            this.messageHistoryMinDiskSpaceGBytes = messageHistoryMinDiskSpaceGBytes;
            return this;
        }

        public DatabaseConnectionConfig getMessageHistoryDataBaseOptions() {
            return this.messageHistoryDatabaseConfig;
        }

        public Builder setMessageHistoryDatabaseConfig(final DatabaseConnectionConfig messageHistoryDatabaseConfig) {
            PbArguments.checkNotNull(messageHistoryDatabaseConfig, "messageHistoryDatabaseConfig");
            this.messageHistoryDatabaseConfig = messageHistoryDatabaseConfig;
            return this;
        }

        public boolean isEventOnCallNoLicense() {
            return this.eventOnCallNoLicense;
        }

        public Builder setEventOnCallNoLicense(final boolean eventOnCallNoLicense) {
            this.eventOnCallNoLicense = eventOnCallNoLicense;
            return this;
        }

        public boolean isEventOnCallNoRoute() {
            return this.eventOnCallNoRoute;
        }

        public Builder setEventOnCallNoRoute(final boolean eventOnCallNoRoute) {
            this.eventOnCallNoRoute = eventOnCallNoRoute;
            return this;
        }

        public PbIntUnsigned getLicenseExpiresWarningDays() {
            return this.licenseExpiresWarningDays;
        }

        /**
         * The license, certificate, keep-disconnected and disk-space setters below share one
         * pattern: a null-checked PbIntUnsigned overload plus an int overload that wraps with
         * PbIntUnsigned.valueOf.
         */
        public Builder setLicenseExpiresWarningDays(final PbIntUnsigned licenseExpiresWarningDays) {
            PbArguments.checkNotNull(licenseExpiresWarningDays, "licenseExpiresWarningDays"); //$NON-NLS-1$
            this.licenseExpiresWarningDays = licenseExpiresWarningDays;
            return this;
        }

        public Builder setLicenseExpiresWarningDays(final int licenseExpiresWarningDays) {
            return this.setLicenseExpiresWarningDays(PbIntUnsigned.valueOf(licenseExpiresWarningDays));
        }

        public PbIntUnsigned getLicenseExpiresCriticalDays() {
            return this.licenseExpiresCriticalDays;
        }

        public Builder setLicenseExpiresCriticalDays(final PbIntUnsigned licenseExpiresCriticalDays) {
            PbArguments.checkNotNull(licenseExpiresCriticalDays, "licenseExpiresCriticalDays"); //$NON-NLS-1$
            this.licenseExpiresCriticalDays = licenseExpiresCriticalDays;
            return this;
        }

        public Builder setLicenseExpiresCriticalDays(final int licenseExpiresCriticalDays) {
            return this.setLicenseExpiresCriticalDays(PbIntUnsigned.valueOf(licenseExpiresCriticalDays));
        }

        public PbIntUnsigned getLicenseRepeatWarningDays() {
            return this.licenseRepeatWarningDays;
        }

        public Builder setLicenseRepeatWarningDays(final PbIntUnsigned licenseRepeatWarningDays) {
            PbArguments.checkNotNull(licenseRepeatWarningDays, "licenseRepeatWarningDays"); //$NON-NLS-1$
            this.licenseRepeatWarningDays = licenseRepeatWarningDays;
            return this;
        }

        public Builder setLicenseRepeatWarningDays(final int licenseRepeatWarningDays) {
            return this.setLicenseRepeatWarningDays(PbIntUnsigned.valueOf(licenseRepeatWarningDays));
        }

        public PbIntUnsigned getCertificateExpiresWarningDays() {
            return this.certificateExpiresWarningDays;
        }

        public Builder setCertificateExpiresWarningDays(
                final PbIntUnsigned certificateExpiresWarningDays) {
            PbArguments.checkNotNull(certificateExpiresWarningDays, "certificateExpiresWarningDays"); //$NON-NLS-1$
            this.certificateExpiresWarningDays = certificateExpiresWarningDays;
            return this;
        }

        public Builder setCertificateExpiresWarningDays(final int certificateExpiresWarningDays) {
            return this.setCertificateExpiresWarningDays(PbIntUnsigned.valueOf(certificateExpiresWarningDays));
        }

        public PbIntUnsigned getCertificateExpiresCriticalDays() {
            return this.certificateExpiresCriticalDays;
        }

        public Builder setCertificateExpiresCriticalDays(final PbIntUnsigned certificateExpiresCriticalDays) {
            PbArguments.checkNotNull(certificateExpiresCriticalDays, "certificateExpiresCriticalDays"); //$NON-NLS-1$
            this.certificateExpiresCriticalDays = certificateExpiresCriticalDays;
            return this;
        }

        public Builder setCertificateExpiresCriticalDays(final int certificateExpiresCriticalDays) {
            return this.setCertificateExpiresCriticalDays(PbIntUnsigned.valueOf(certificateExpiresCriticalDays));
        }

        public PbIntUnsigned getCertificateRepeatWarningDays() {
            return this.certificateRepeatWarningDays;
        }

        public Builder setCertificateRepeatWarningDays(
                final PbIntUnsigned certificateRepeatWarningDays) {
            PbArguments.checkNotNull(certificateRepeatWarningDays, "certificateRepeatWarningDays"); //$NON-NLS-1$
            this.certificateRepeatWarningDays = certificateRepeatWarningDays;
            return this;
        }

        public Builder setCertificateRepeatWarningDays(final int certificateRepeatWarningDays) {
            return this.setCertificateRepeatWarningDays(PbIntUnsigned.valueOf(certificateRepeatWarningDays));
        }

        public PbIntUnsigned getKeepDisconnectedCallsSeconds() {
            return this.keepDisconnectedCallsSeconds;
        }

        public Builder setKeepDisconnectedCallsSeconds(
                final PbIntUnsigned keepDisconnectedCallsSeconds) {
            PbArguments.checkNotNull(keepDisconnectedCallsSeconds, "keepDisconnectedCallsSeconds"); //$NON-NLS-1$
            this.keepDisconnectedCallsSeconds = keepDisconnectedCallsSeconds;
            return this;
        }

        public Builder setKeepDisconnectedCallsSeconds(final int keepDisconnectedCallsSeconds) {
            return this.setKeepDisconnectedCallsSeconds(PbIntUnsigned.valueOf(keepDisconnectedCallsSeconds));
        }

        public PbIntUnsigned getDiskSpaceWarningLevel() {
            return this.diskSpaceWarningLevel;
        }

        public Builder setDiskSpaceWarningLevel(
                final PbIntUnsigned diskSpaceWarningLevel) {
            PbArguments.checkNotNull(diskSpaceWarningLevel, "diskSpaceWarningLevel"); //$NON-NLS-1$
            this.diskSpaceWarningLevel = diskSpaceWarningLevel;
            return this;
        }

        public Builder setDiskSpaceWarningLevel(final int diskSpaceWarningLevel) {
            return this.setDiskSpaceWarningLevel(PbIntUnsigned.valueOf(diskSpaceWarningLevel));
        }

        public PbIntUnsigned getDiskSpaceCriticalLevel() {
            return this.diskSpaceCriticalLevel;
        }

        public Builder setDiskSpaceCriticalLevel(
                final PbIntUnsigned diskSpaceCriticalLevel) {
            PbArguments.checkNotNull(diskSpaceCriticalLevel, "diskSpaceCriticalLevel"); //$NON-NLS-1$
            this.diskSpaceCriticalLevel = diskSpaceCriticalLevel;
            return this;
        }

        public Builder setDiskSpaceCriticalLevel(final int diskSpaceCriticalLevel) {
            return this.setDiskSpaceCriticalLevel(PbIntUnsigned.valueOf(diskSpaceCriticalLevel));
        }

        public PbIntUnsigned getDiskSpaceRepeatDays() {
            return this.diskSpaceRepeatDays;
        }

        public Builder setDiskSpaceRepeatDays(final PbIntUnsigned diskSpaceRepeatDays) {
            PbArguments.checkNotNull(diskSpaceRepeatDays, "diskSpaceRepeatDays"); //$NON-NLS-1$
            this.diskSpaceRepeatDays = diskSpaceRepeatDays;
            return this;
        }

        public Builder setDiskSpaceRepeatDays(final int diskSpaceRepeatDays) {
            return this.setDiskSpaceRepeatDays(PbIntUnsigned.valueOf(diskSpaceRepeatDays));
        }

        public String getTraceFilename() {
            return this.traceFilename;
        }

        /**
         * Filename setters accept any non-null string; no path or name validation happens here.
         */
        public Builder setTraceFilename(final String traceFilename) {
            PbArguments.checkNotNull(traceFilename, "traceFilename"); //$NON-NLS-1$
            this.traceFilename = traceFilename;
            return this;
        }

        public AnmMonitorModuleConfigTraceLevel getTraceLevel() {
            return this.traceLevel;
        }

        public Builder setTraceLevel(final AnmMonitorModuleConfigTraceLevel traceLevel) {
            PbArguments.checkNotNull(traceLevel, "traceLevel"); //$NON-NLS-1$
            this.traceLevel = traceLevel;
            return this;
        }

        public String getCaptureStreamFilename() {
            return this.captureStreamFilename;
        }

        public Builder setCaptureStreamFilename(final String captureStreamFilename) {
            PbArguments.checkNotNull(captureStreamFilename, "captureStreamFilename"); //$NON-NLS-1$
            this.captureStreamFilename = captureStreamFilename;
            return this;
        }

        public boolean isCaptureStreamEnabled() {
            return this.captureStreamEnabled;
        }

        public Builder setCaptureStreamEnabled(final boolean captureStreamEnabled) {
            this.captureStreamEnabled = captureStreamEnabled;
            return this;
        }

        public AmnMonitorConditionEventList getConditionEvents() {
            return this.conditionEvents;
        }

        /**
         * Replaces the whole condition-event list; pass the empty instance to clear it.
         */
        public Builder setConditionEvents(final AmnMonitorConditionEventList conditionEvents) {
            PbArguments.checkNotNull(conditionEvents, "conditionEvents");
            this.conditionEvents = conditionEvents;
            return this;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces all unknown options at once; whatever is set here is merged into the output of
         * store() after the known values.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions"); //$NON-NLS-1$
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Erzeugt eine {@link AnynodemonConfig} mit den gegenwaertigen
         * Einstellungen dieses {@link Builder}.
         *
         * @return die {@link AnynodemonConfig}
         */
        public AnynodemonConfig build() {
            // Every call creates a new immutable configuration from the current values.
            return new AnynodemonConfig(this);
        }

        /**
         * Konvertiert diese Konfiguration inkl. der unbekannten Optionen in
         * einen {@link Store}.
         *
         * @param includeDefaults ob Standardwerte im {@link Store} enthalten
         *            sein sollen
         * @param includePrivateData ob private Daten im {@link Store} enthalten
         *            sein sollen
         * @return der {@link Store}
         * @see #restore(Store)
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            // This builds a snapshot first, so the Builder itself is not changed.
            return build().store(includeDefaults, includePrivateData);
        }

        @Override
        public int hashCode() {
            // The Builder is mutable and builds a fresh configuration for each call, so its hash
            // changes whenever a setter runs. Do not keep a Builder in a hash-based collection
            // while changing it.
            return build().hashCode();
        }

        /**
         * Comparison goes through built configurations, so it covers the same fields as
         * AnynodemonConfig.equals.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            // A Builder never equals a built configuration, even one with the same values, because
            // this check requires another Builder.
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two Builders are equal when they would build equal configurations. Each call builds
            // two new objects.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // The text is that of a freshly built configuration, with defaults and private data
            // left out as in its toString.
            return build().toString();
        }
    }
}
