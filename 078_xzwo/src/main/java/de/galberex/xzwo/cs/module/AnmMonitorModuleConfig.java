/*
 * Holds an immutable set of optional monitor-module settings and converts it to and from a
 * hierarchical PbStore. Builder collects values through its setters or through restore(). build()
 * hands the builder's field references to the private constructor, and newBuilder() copies them
 * back into a fresh Builder for edits. store() writes each present field under the address of a
 * Values or Stores constant, then merges back the entries that restore() read but does not model,
 * so unknown keys survive a round trip. The static get…Default methods expose fallback values;
 * nothing in this class applies them, so an unset field stays empty.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringList;
import de.galberex.xzwo.anm_monitor.condition_event.AmnMonitorConditionEventList;
import de.galberex.xzwo.anm_monitor.module.AnmMonitorModuleConfigCallHistoryMaxRecordsValue;
import de.galberex.xzwo.anm_monitor.module.AnmMonitorModuleConfigTraceLevel;
import de.galberex.xzwo.db.DbOptions;

/**
 * Final, with a private constructor, so instances come only from Builder.build() and the
 * NO_CHANGES_INSTANCE initialiser. Every instance field is final except the cached hash, and the
 * getters hand out the stored references as they are, with no wrapping.
 */
public final class AnmMonitorModuleConfig
{

    /**
     * Built from an empty Builder, so every optional field is empty, conditionEvents is the empty
     * list and unknownOptions is the empty store, and store() on it writes no known field.
     * Builder's field initialisers do not read the default constants declared below, so placing
     * this instance ahead of them leaves nothing uninitialised when it is built during class
     * loading.
     */
    private static final AnmMonitorModuleConfig NO_CHANGES_INSTANCE    = new AnmMonitorModuleConfig(Builder.newInstance());

    /**
     * Fallback values for the settings, each returned by the matching static getter below. In
     * every warning and critical pair declared here the warning default is the larger number: 15
     * over 7 for licenses, 30 over 14 for certificates, 2048 over 1024 for disk space.
     */
    private static final AnmMonitorModuleConfigCallHistoryMaxRecordsValue CALL_HISTORY_MAX_RECORDS_DEFAULT   = AnmMonitorModuleConfigCallHistoryMaxRecordsValue.valueOf(500000);
    private static final PbIntUnsigned                                    CALL_HISTORY_DELETE_OLDER_DAYS_DEFAULT = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned                                    CALL_HISTORY_RECORDED_FILES_DELETE_OLDER_DAYS_DEFAULT = PbIntUnsigned.valueOf(0);
    /**
     * Uses the same PbIntPositive type as the callHistoryCleanupInterval field rather than
     * PbIntUnsigned, so any replacement default has to be a value that PbIntPositive.valueOf
     * accepts.
     */
    private static final PbIntPositive                                    CALL_HISTORY_CLEANUP_INTERVAL_DEFAULT  = PbIntPositive.valueOf(1440);
    private static final PbIntUnsigned                                    ANONYMIZE_ADDRESS_DIGITS_DEFAULT       = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned                                    EVENT_LOG_MAX_MBYTES_DEFAULT           = PbIntUnsigned.valueOf(10);
    private static final PbIntUnsigned                                    LICENSE_EXPIRES_WARNING_DAYS_DEFAULT   = PbIntUnsigned.valueOf(15);
    private static final PbIntUnsigned                                    LICENSE_EXPIRES_CRITICAL_DAYS_DEFAULT  = PbIntUnsigned.valueOf(7);
    private static final PbIntUnsigned                                    LICENSE_REPEAT_WARNING_DAYS_DEFAULT    = PbIntUnsigned.valueOf(0);
    private static final PbIntUnsigned                                    CERTIFICATE_EXPIRES_WARNING_DAYS_DEFAULT = PbIntUnsigned.valueOf(30);
    private static final PbIntUnsigned                                    CERTIFICATE_EXPIRES_CRITICAL_DAYS_DEFAULT = PbIntUnsigned.valueOf(14);
    private static final PbIntUnsigned                                    CERTIFICATE_REPEAT_WARNING_DAYS_DEFAULT = PbIntUnsigned.valueOf(3);
    private static final PbIntUnsigned                                    KEEP_DISCONNECTED_CALLS_SECONDS_DEFAULT = PbIntUnsigned.valueOf(5);
    private static final PbIntUnsigned                                    DISK_SPACE_WARNING_LEVEL_DEFAULT       = PbIntUnsigned.valueOf(2048);
    private static final PbIntUnsigned                                    DISK_SPACE_CRITICAL_LEVEL_DEFAULT      = PbIntUnsigned.valueOf(1024);
    private static final PbIntUnsigned                                    DISK_SPACE_REPEAT_DAYS_DEFAULT         = PbIntUnsigned.valueOf(1);

    /**
     * Returns one shared object to every caller. This is safe to share because the class exposes
     * no setter and all of its setting fields are final.
     */
    public static AnmMonitorModuleConfig getNoChangesInstance()
    {

        return NO_CHANGES_INSTANCE;
    }

    /**
     * Returns a plain empty String rather than a PbOptional. A caller comparing it with
     * getCallHistoryDirectory() has to unwrap that optional first.
     */
    public static String getCallHistoryDirectoryDefault()
    {

        return "";
    }

    /**
     * Boolean defaults are returned as primitive literals, so unlike the numeric defaults they
     * need no shared constant.
     */
    public static boolean getCallHistoryDisableDefault()
    {

        return false;
    }

    /**
     * Defaults to false, the same as getCallHistoryDisableDefault().
     */
    public static boolean getCallHistoryNoCleanupDefault()
    {

        return false;
    }

    /**
     * Returns the shared constant built from 500000 through
     * AnmMonitorModuleConfigCallHistoryMaxRecordsValue.valueOf. That is the same conversion the
     * Builder's setCallHistoryMaxRecords(int) overload uses, so an int passed there is wrapped the
     * same way as this default.
     */
    public static AnmMonitorModuleConfigCallHistoryMaxRecordsValue getCallHistoryMaxRecordsDefault()
    {

        return CALL_HISTORY_MAX_RECORDS_DEFAULT;
    }

    /**
     * Both delete-older-days defaults are 0 and share the unsigned type. Each getter returns its
     * own constant object, so repeated calls yield the identical instance.
     */
    public static PbIntUnsigned getCallHistoryDeleteOlderDaysDefault()
    {

        return CALL_HISTORY_DELETE_OLDER_DAYS_DEFAULT;
    }

    public static PbIntUnsigned getCallHistoryRecordedFilesDeleteOlderDaysDefault()
    {

        return CALL_HISTORY_RECORDED_FILES_DELETE_OLDER_DAYS_DEFAULT;
    }

    /**
     * Returns the 1440 default for callHistoryCleanupInterval. restore() reads that field through
     * PbIntPositive.fromInt, so a stored value is taken only when that conversion yields a present
     * result.
     */
    public static PbIntPositive getCallHistoryCleanupIntervalDefault()
    {

        return CALL_HISTORY_CLEANUP_INTERVAL_DEFAULT;
    }

    /**
     * Defaults to 0, with the same unsigned type as the anonymizeAddressDigits field it stands in
     * for.
     */
    public static PbIntUnsigned getAnonymizeAddressDigitsDefault()
    {

        return ANONYMIZE_ADDRESS_DIGITS_DEFAULT;
    }

    /**
     * Like the call-history directory default, returns an empty string rather than a path.
     */
    public static String getEventLogDirectoryDefault()
    {

        return "";
    }

    /**
     * Returns 10 for eventLogMaxMBytes. store() writes that field with setValueInt, so a value set
     * in the builder ends up as a plain int in the store, with no record of the PbIntUnsigned
     * wrapper.
     */
    public static PbIntUnsigned getEventLogMaxMBytesDefault()
    {

        return EVENT_LOG_MAX_MBYTES_DEFAULT;
    }

    /**
     * eventLogEnabled defaults to true, while eventLogSystemEnabled below defaults to false. Both
     * stay empty in a built instance until a setter or restore() fills them.
     */
    public static boolean getEventLogEnabledDefault()
    {

        return true;
    }

    public static boolean getEventLogSystemEnabledDefault()
    {

        return false;
    }

    /**
     * Both call events default to true: this one for calls without a license, and the next for
     * calls without a route.
     */
    public static boolean getEventOnCallNoLicenseDefault()
    {

        return true;
    }

    public static boolean getEventOnCallNoRouteDefault()
    {

        return true;
    }

    /**
     * The license getters return shared constants: 15 for warning, 7 for critical and 0 for the
     * repeat interval.
     */
    public static PbIntUnsigned getLicenseExpiresWarningDaysDefault()
    {

        return LICENSE_EXPIRES_WARNING_DAYS_DEFAULT;
    }

    public static PbIntUnsigned getLicenseExpiresCriticalDaysDefault()
    {

        return LICENSE_EXPIRES_CRITICAL_DAYS_DEFAULT;
    }

    public static PbIntUnsigned getLicenseRepeatWarningDaysDefault()
    {

        return LICENSE_REPEAT_WARNING_DAYS_DEFAULT;
    }

    /**
     * The certificate thresholds default to 30 for warning, 14 for critical and 3 for repeat. The
     * repeat default here is nonzero, unlike the license repeat default of 0.
     */
    public static PbIntUnsigned getCertificateExpiresWarningDaysDefault()
    {

        return CERTIFICATE_EXPIRES_WARNING_DAYS_DEFAULT;
    }

    public static PbIntUnsigned getCertificateExpiresCriticalDaysDefault()
    {

        return CERTIFICATE_EXPIRES_CRITICAL_DAYS_DEFAULT;
    }

    public static PbIntUnsigned getCertificateRepeatWarningDaysDefault()
    {

        return CERTIFICATE_REPEAT_WARNING_DAYS_DEFAULT;
    }

    /**
     * Returns 5 for keepDisconnectedCallsSeconds.
     */
    public static PbIntUnsigned getKeepDisconnectedCallsSecondsDefault()
    {

        return KEEP_DISCONNECTED_CALLS_SECONDS_DEFAULT;
    }

    /**
     * The disk-space warning (2048) and critical (1024) defaults share the unsigned type, and
     * diskSpaceRepeatDays defaults to 1. The Builder accepts any pair of levels, so these defaults
     * are the only place where warning is shown above critical.
     */
    public static PbIntUnsigned getDiskSpaceWarningLevelDefault()
    {

        return DISK_SPACE_WARNING_LEVEL_DEFAULT;
    }

    public static PbIntUnsigned getDiskSpaceCriticalLevelDefault()
    {

        return DISK_SPACE_CRITICAL_LEVEL_DEFAULT;
    }

    public static PbIntUnsigned getDiskSpaceRepeatDaysDefault()
    {

        return DISK_SPACE_REPEAT_DAYS_DEFAULT;
    }

    /**
     * Returns a Windows-style path that starts with the %PROGRAMDATA% environment variable and
     * uses escaped backslash separators. The variable is left unexpanded in the returned text.
     */
    public static String getTraceFilenameDefault()
    {

        return "%PROGRAMDATA%\\TE-SYSTEMS\\anynode monitor\\anynodemon-trace.log";
    }

    /**
     * Tracing defaults to the NONE constant of AnmMonitorModuleConfigTraceLevel.
     */
    public static AnmMonitorModuleConfigTraceLevel getTraceLevelDefault()
    {

        return AnmMonitorModuleConfigTraceLevel.NONE;
    }

    /**
     * Points to the same directory as the trace file default, but with an .xzt extension instead
     * of .log. Stream capture itself defaults to disabled, as the next getter shows.
     */
    public static String getCaptureStreamFilenameDefault()
    {

        return "%PROGRAMDATA%\\TE-SYSTEMS\\anynode monitor\\anynodemon-stream.xzt";
    }

    public static boolean getCaptureStreamEnabledDefault()
    {

        return false;
    }

    /**
     * Shortcut for Builder.restore(store).build(). A null store fails in the checkNotNull call
     * inside Builder.restore before any field is read.
     */
    public static AnmMonitorModuleConfig restore(final PbStore store)
    {

        return Builder.restore(store)
                .build();
    }

    /**
     * Each setting is held in a PbOptional, so an absent value stays distinct from a value set
     * equal to its default. store() writes only present values, so a partial config writes only
     * the settings it holds.
     */
    private final PbOptional<String>                                       callHistoryDirectory;

    /**
     * A string list kept as a nested store rather than a single value. store() calls the list's
     * own store(), and restore() rebuilds it with PbStringList.restore.
     */
    private final PbOptional<PbStringList>                                 callHistoryCustomHeaderNames;

    private final PbOptional<Boolean>                                      callHistoryDisable;

    private final PbOptional<Boolean>                                      callHistoryNoCleanup;

    /**
     * Uses a dedicated value type rather than PbIntUnsigned. Reads and writes convert it through
     * that type's fromInt, valueOf and intValue methods.
     */
    private final PbOptional<AnmMonitorModuleConfigCallHistoryMaxRecordsValue> callHistoryMaxRecords;

    private final PbOptional<PbIntUnsigned>                                callHistoryDeleteOlderDays;

    private final PbOptional<PbIntUnsigned>                                callHistoryRecordedFilesDeleteOlderDays;

    /**
     * The only numeric setting typed PbIntPositive. Every other number here is PbIntUnsigned,
     * except the dedicated max-records value type.
     */
    private final PbOptional<PbIntPositive>                                callHistoryCleanupInterval;

    /**
     * Database options are nested stores. store() passes includeDefaults and includePrivateData
     * down to DbOptions.store for this field and for eventLogDatabaseConfig; no other field
     * receives those two flags.
     */
    private final PbOptional<DbOptions>                                    callHistoryDatabaseConfig;

    private final PbOptional<PbIntUnsigned>                                anonymizeAddressDigits;

    private final PbOptional<String>                                       eventLogDirectory;

    private final PbOptional<PbIntUnsigned>                                eventLogMaxMBytes;

    private final PbOptional<Boolean>                                      eventLogEnabled;

    private final PbOptional<Boolean>                                      eventLogSystemEnabled;

    /**
     * Kept as a raw PbStore with no typed wrapper. store() nests it unchanged, and restore() takes
     * the sub-store as it was read.
     */
    private final PbOptional<PbStore>                                      eventLogBackendNames;

    private final PbOptional<String>                                       eventLogIncludeFilter;

    private final PbOptional<String>                                       eventLogExcludeFilter;

    private final PbOptional<DbOptions>                                    eventLogDatabaseConfig;

    private final PbOptional<Boolean>                                      eventOnCallNoLicense;

    private final PbOptional<Boolean>                                      eventOnCallNoRoute;

    private final PbOptional<PbIntUnsigned>                                licenseExpiresWarningDays;

    private final PbOptional<PbIntUnsigned>                                licenseExpiresCriticalDays;

    private final PbOptional<PbIntUnsigned>                                licenseRepeatWarningDays;

    private final PbOptional<PbIntUnsigned>                                certificateExpiresWarningDays;

    private final PbOptional<PbIntUnsigned>                                certificateExpiresCriticalDays;

    private final PbOptional<PbIntUnsigned>                                certificateRepeatWarningDays;

    private final PbOptional<PbIntUnsigned>                                keepDisconnectedCallsSeconds;

    private final PbOptional<PbIntUnsigned>                                diskSpaceWarningLevel;

    private final PbOptional<PbIntUnsigned>                                diskSpaceCriticalLevel;

    private final PbOptional<PbIntUnsigned>                                diskSpaceRepeatDays;

    private final PbOptional<String>                                       traceFilename;

    private final PbOptional<AnmMonitorModuleConfigTraceLevel>             traceLevel;

    private final PbOptional<String>                                       captureStreamFilename;

    private final PbOptional<Boolean>                                      captureStreamEnabled;

    /**
     * Not optional: the empty list stands for "no condition events", and store() omits the
     * sub-store in that case.
     */
    private final AmnMonitorConditionEventList                             conditionEvents;

    /**
     * Holds the entries of a restored store whose addresses belong to no Values or Stores
     * constant. store() merges them back after writing the known fields.
     */
    private final PbStore                                                  unknownOptions;

    /**
     * Lazily computed hash, where 0 means "not yet computed". If the real hash happens to be 0, it
     * is recomputed on every call; the result stays correct but is never cached. The field is
     * written without synchronisation, so two threads may both compute it, storing equal values as
     * long as the fields' own hash codes are stable.
     */
    private int                                                            hash;

    /**
     * Copies each builder field reference into the matching final field. Later builder changes do
     * not reach this instance, because the builder's setters replace references rather than
     * editing the objects they hold. Adding a setting needs matching lines here, in the Builder
     * copy constructor, in store, restore, hashCode and equals, and a Values or Stores constant.
     */
    private AnmMonitorModuleConfig(final Builder builder)
    {

        // Fails on null before any field is read. Within this class, the only callers are
        // Builder.build() and the NO_CHANGES_INSTANCE initialiser, and both pass a real builder.
        PbArguments.checkNotNull(builder, "builder");
        this.callHistoryDirectory = builder.callHistoryDirectory;
        this.callHistoryCustomHeaderNames = builder.callHistoryCustomHeaderNames;
        this.callHistoryDisable = builder.callHistoryDisable;
        this.callHistoryNoCleanup = builder.callHistoryNoCleanup;
        this.callHistoryMaxRecords = builder.callHistoryMaxRecords;
        this.callHistoryDeleteOlderDays = builder.callHistoryDeleteOlderDays;
        this.callHistoryRecordedFilesDeleteOlderDays = builder.callHistoryRecordedFilesDeleteOlderDays;
        this.callHistoryCleanupInterval = builder.callHistoryCleanupInterval;
        this.callHistoryDatabaseConfig = builder.callHistoryDatabaseConfig;
        this.anonymizeAddressDigits = builder.anonymizeAddressDigits;
        this.eventLogDirectory = builder.eventLogDirectory;
        this.eventLogMaxMBytes = builder.eventLogMaxMBytes;
        this.eventLogEnabled = builder.eventLogEnabled;
        this.eventLogSystemEnabled = builder.eventLogSystemEnabled;
        this.eventLogBackendNames = builder.eventLogBackendNames;
        this.eventLogIncludeFilter = builder.eventLogIncludeFilter;
        this.eventLogExcludeFilter = builder.eventLogExcludeFilter;
        this.eventLogDatabaseConfig = builder.eventLogDatabaseConfig;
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
     * The PbOptional getters return the stored optional itself. Builder fields start as
     * PbOptional.empty(), and every PbOptional-typed setter rejects null, so these getters never
     * return null.
     */
    public PbOptional<String> getCallHistoryDirectory()
    {

        return this.callHistoryDirectory;
    }

    public PbOptional<PbStringList> getCallHistoryCustomHeaderNames()
    {

        return this.callHistoryCustomHeaderNames;
    }

    public PbOptional<Boolean> getCallHistoryDisable()
    {

        return this.callHistoryDisable;
    }

    public PbOptional<Boolean> getCallHistoryNoCleanup()
    {

        return this.callHistoryNoCleanup;
    }

    public PbOptional<AnmMonitorModuleConfigCallHistoryMaxRecordsValue> getCallHistoryMaxRecords()
    {

        return this.callHistoryMaxRecords;
    }

    public PbOptional<PbIntUnsigned> getCallHistoryDeleteOlderDays()
    {

        return this.callHistoryDeleteOlderDays;
    }

    public PbOptional<PbIntUnsigned> getCallHistoryRecordedFilesDeleteOlderDays()
    {

        return this.callHistoryRecordedFilesDeleteOlderDays;
    }

    public PbOptional<PbIntPositive> getCallHistoryCleanupInterval()
    {

        return this.callHistoryCleanupInterval;
    }

    /**
     * Returns the DbOptions exactly as set or restored. The includeDefaults and includePrivateData
     * flags take effect only when store() serialises it.
     */
    public PbOptional<DbOptions> getCallHistoryDatabaseConfig()
    {

        return this.callHistoryDatabaseConfig;
    }

    public PbOptional<PbIntUnsigned> getAnonymizeAddressDigits()
    {

        return this.anonymizeAddressDigits;
    }

    public PbOptional<String> getEventLogDirectory()
    {

        return this.eventLogDirectory;
    }

    public PbOptional<PbIntUnsigned> getEventLogMaxMBytes()
    {

        return this.eventLogMaxMBytes;
    }

    public PbOptional<Boolean> getEventLogEnabled()
    {

        return this.eventLogEnabled;
    }

    public PbOptional<Boolean> getEventLogSystemEnabled()
    {

        return this.eventLogSystemEnabled;
    }

    /**
     * Returns the raw nested store, since this class gives no typed meaning to its entries.
     */
    public PbOptional<PbStore> getEventLogBackendNames()
    {

        return this.eventLogBackendNames;
    }

    public PbOptional<String> getEventLogIncludeFilter()
    {

        return this.eventLogIncludeFilter;
    }

    public PbOptional<String> getEventLogExcludeFilter()
    {

        return this.eventLogExcludeFilter;
    }

    public PbOptional<DbOptions> getEventLogDatabaseConfig()
    {

        return this.eventLogDatabaseConfig;
    }

    public PbOptional<Boolean> getEventOnCallNoLicense()
    {

        return this.eventOnCallNoLicense;
    }

    public PbOptional<Boolean> getEventOnCallNoRoute()
    {

        return this.eventOnCallNoRoute;
    }

    public PbOptional<PbIntUnsigned> getLicenseExpiresWarningDays()
    {

        return this.licenseExpiresWarningDays;
    }

    public PbOptional<PbIntUnsigned> getLicenseExpiresCriticalDays()
    {

        return this.licenseExpiresCriticalDays;
    }

    public PbOptional<PbIntUnsigned> getLicenseRepeatWarningDays()
    {

        return this.licenseRepeatWarningDays;
    }

    public PbOptional<PbIntUnsigned> getCertificateExpiresWarningDays()
    {

        return this.certificateExpiresWarningDays;
    }

    public PbOptional<PbIntUnsigned> getCertificateExpiresCriticalDays()
    {

        return this.certificateExpiresCriticalDays;
    }

    public PbOptional<PbIntUnsigned> getCertificateRepeatWarningDays()
    {

        return this.certificateRepeatWarningDays;
    }

    public PbOptional<PbIntUnsigned> getKeepDisconnectedCallsSeconds()
    {

        return this.keepDisconnectedCallsSeconds;
    }

    public PbOptional<PbIntUnsigned> getDiskSpaceWarningLevel()
    {

        return this.diskSpaceWarningLevel;
    }

    public PbOptional<PbIntUnsigned> getDiskSpaceCriticalLevel()
    {

        return this.diskSpaceCriticalLevel;
    }

    public PbOptional<PbIntUnsigned> getDiskSpaceRepeatDays()
    {

        return this.diskSpaceRepeatDays;
    }

    public PbOptional<String> getTraceFilename()
    {

        return this.traceFilename;
    }

    public PbOptional<AnmMonitorModuleConfigTraceLevel> getTraceLevel()
    {

        return this.traceLevel;
    }

    public PbOptional<String> getCaptureStreamFilename()
    {

        return this.captureStreamFilename;
    }

    public PbOptional<Boolean> getCaptureStreamEnabled()
    {

        return this.captureStreamEnabled;
    }

    /**
     * Returns the list directly. It is never null, because Builder starts from the empty instance
     * and setConditionEvents rejects null.
     */
    public AmnMonitorConditionEventList getConditionEvents()
    {

        return this.conditionEvents;
    }

    /**
     * Returns whatever restore() left after deleting the known addresses, or the empty store for
     * configs built by hand without setUnknownOptions.
     */
    public PbStore getUnknownOptions()
    {

        return this.unknownOptions;
    }

    /**
     * Builds a fresh store and writes each present field under its address. Strings go through
     * setValue, booleans through setValueBool, and numeric wrappers are unwrapped with intValue()
     * into setValueInt. Nested types go under their Stores address. For example, a config holding
     * only callHistoryDisable=true and eventLogMaxMBytes=20 produces a store with two values, at
     * callHistoryDisable and eventLogMaxMBytes, plus whatever unknownOptions holds. Missing fields
     * are never filled with defaults.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData)
    {

        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The fields are written in declaration order. Each write is guarded by isPresent(), so
        // calling get() on an empty optional never happens here.
        if (this.callHistoryDirectory.isPresent())
        {
            storeBuilder.setValue(Values.CALL_HISTORY_DIRECTORY.getAddress(), this.callHistoryDirectory.get());
        }
        if (this.callHistoryCustomHeaderNames.isPresent())
        {
            // Written under a Stores address, so restore() has to look it up with getStore rather
            // than getValue, or it would come back missing.
            storeBuilder.setStore(Stores.CALL_HISTORY_CUSTOM_HEADER_NAMES.getAddress(), this.callHistoryCustomHeaderNames.get()
                    .store());
        }
        if (this.callHistoryDisable.isPresent())
        {
            // booleanValue() unboxes the Boolean held in the optional, and setValueBool then
            // stores the plain boolean.
            storeBuilder.setValueBool(Values.CALL_HISTORY_DISABLE.getAddress(), this.callHistoryDisable.get()
                    .booleanValue());
        }
        if (this.callHistoryNoCleanup.isPresent())
        {
            storeBuilder.setValueBool(Values.CALL_HISTORY_NO_CLEANUP.getAddress(), this.callHistoryNoCleanup.get()
                    .booleanValue());
        }
        if (this.callHistoryMaxRecords.isPresent())
        {
            // Unwraps the value type to a plain int. restore() wraps it again with
            // AnmMonitorModuleConfigCallHistoryMaxRecordsValue.fromInt, so the two conversions
            // must accept the same range for a value to survive a round trip.
            storeBuilder.setValueInt(Values.CALL_HISTORY_MAX_RECORDS.getAddress(), this.callHistoryMaxRecords.get()
                    .intValue());
        }
        if (this.callHistoryDeleteOlderDays.isPresent())
        {
            storeBuilder.setValueInt(Values.CALL_HISTORY_DELETE_OLDER_DAYS.getAddress(), this.callHistoryDeleteOlderDays.get()
                    .intValue());
        }
        if (this.callHistoryRecordedFilesDeleteOlderDays.isPresent())
        {
            storeBuilder.setValueInt(Values.CALL_HISTORY_RECORDED_FILES_DELETE_OLDER_DAYS.getAddress(), this.callHistoryRecordedFilesDeleteOlderDays.get()
                    .intValue());
        }
        if (this.callHistoryCleanupInterval.isPresent())
        {
            // PbIntPositive unwraps to an int just like the unsigned fields, so the store itself
            // does not record which wrapper was used. restore() chooses PbIntPositive.fromInt
            // because of the field's type, not because of anything in the stored data.
            storeBuilder.setValueInt(Values.CALL_HISTORY_CLEANUP_INTERVAL.getAddress(), this.callHistoryCleanupInterval.get()
                    .intValue());
        }
        if (this.callHistoryDatabaseConfig.isPresent())
        {
            // This is where includeDefaults and includePrivateData reach DbOptions. The event-log
            // database options further down receive the same two flags.
            storeBuilder.setStore(Stores.CALL_HISTORY_DATABASE_OPTIONS.getAddress(), this.callHistoryDatabaseConfig.get()
                    .store(includeDefaults, includePrivateData));
        }
        if (this.anonymizeAddressDigits.isPresent())
        {
            storeBuilder.setValueInt(Values.ANONYMIZE_ADDRESS_DIGITS.getAddress(), this.anonymizeAddressDigits.get()
                    .intValue());
        }
        if (this.eventLogDirectory.isPresent())
        {
            // Strings are written as they are, including an empty string, since only the
            // optional's presence is checked.
            storeBuilder.setValue(Values.EVENT_LOG_DIRECTORY.getAddress(), this.eventLogDirectory.get());
        }
        if (this.eventLogMaxMBytes.isPresent())
        {
            storeBuilder.setValueInt(Values.EVENT_LOG_MAX_MBYTES.getAddress(), this.eventLogMaxMBytes.get()
                    .intValue());
        }
        if (this.eventLogEnabled.isPresent())
        {
            storeBuilder.setValueBool(Values.EVENT_LOG_ENABLED.getAddress(), this.eventLogEnabled.get()
                    .booleanValue());
        }
        if (this.eventLogSystemEnabled.isPresent())
        {
            storeBuilder.setValueBool(Values.EVENT_LOG_SYSTEM_ENABLED.getAddress(), this.eventLogSystemEnabled.get()
                    .booleanValue());
        }
        if (this.eventLogBackendNames.isPresent())
        {
            // Nested as it is, with no conversion. This mirrors restore(), which passes the
            // sub-store it reads straight to the setter.
            storeBuilder.setStore(Stores.EVENT_LOG_BACKEND_NAMES.getAddress(), this.eventLogBackendNames.get());
        }
        if (this.eventLogIncludeFilter.isPresent())
        {
            storeBuilder.setValue(Values.EVENT_LOG_INCLUDE_FILTER.getAddress(), this.eventLogIncludeFilter.get());
        }
        if (this.eventLogExcludeFilter.isPresent())
        {
            storeBuilder.setValue(Values.EVENT_LOG_EXCLUDE_FILTER.getAddress(), this.eventLogExcludeFilter.get());
        }
        if (this.eventLogDatabaseConfig.isPresent())
        {
            // The second and last place where the two flags are passed on. Every other branch
            // ignores them.
            storeBuilder.setStore(Stores.EVENT_LOG_DATABASE_OPTIONS.getAddress(), this.eventLogDatabaseConfig.get()
                    .store(includeDefaults, includePrivateData));
        }
        if (this.eventOnCallNoLicense.isPresent())
        {
            storeBuilder.setValueBool(Values.EVENT_ON_CALL_NO_LICENSE.getAddress(), this.eventOnCallNoLicense.get()
                    .booleanValue());
        }
        if (this.eventOnCallNoRoute.isPresent())
        {
            storeBuilder.setValueBool(Values.EVENT_ON_CALL_NO_ROUTE.getAddress(), this.eventOnCallNoRoute.get()
                    .booleanValue());
        }
        if (this.licenseExpiresWarningDays.isPresent())
        {
            // The license and certificate thresholds follow the same pattern, each unwrapped to an
            // int under its own Values address.
            storeBuilder.setValueInt(Values.LICENSE_EXPIRES_WARNING_DAYS.getAddress(), this.licenseExpiresWarningDays.get()
                    .intValue());
        }
        if (this.licenseExpiresCriticalDays.isPresent())
        {
            storeBuilder.setValueInt(Values.LICENSE_EXPIRES_CRITICAL_DAYS.getAddress(), this.licenseExpiresCriticalDays.get()
                    .intValue());
        }
        if (this.licenseRepeatWarningDays.isPresent())
        {
            storeBuilder.setValueInt(Values.LICENSE_REPEAT_WARNING_DAYS.getAddress(), this.licenseRepeatWarningDays.get()
                    .intValue());
        }
        if (this.certificateExpiresWarningDays.isPresent())
        {
            storeBuilder.setValueInt(Values.CERTIFICATE_EXPIRES_WARNING_DAYS.getAddress(), this.certificateExpiresWarningDays.get()
                    .intValue());
        }
        if (this.certificateExpiresCriticalDays.isPresent())
        {
            storeBuilder.setValueInt(Values.CERTIFICATE_EXPIRES_CRITICAL_DAYS.getAddress(), this.certificateExpiresCriticalDays.get()
                    .intValue());
        }
        if (this.certificateRepeatWarningDays.isPresent())
        {
            storeBuilder.setValueInt(Values.CERTIFICATE_REPEAT_WARNING_DAYS.getAddress(), this.certificateRepeatWarningDays.get()
                    .intValue());
        }
        if (this.keepDisconnectedCallsSeconds.isPresent())
        {
            storeBuilder.setValueInt(Values.KEEP_DISCONNECTED_CALLS_SECONDS.getAddress(), this.keepDisconnectedCallsSeconds.get()
                    .intValue());
        }
        if (this.diskSpaceWarningLevel.isPresent())
        {
            // The two disk-space levels are written independently, so a store may hold either one
            // without the other.
            storeBuilder.setValueInt(Values.DISK_SPACE_WARNING_LEVEL.getAddress(), this.diskSpaceWarningLevel.get()
                    .intValue());
        }
        if (this.diskSpaceCriticalLevel.isPresent())
        {
            storeBuilder.setValueInt(Values.DISK_SPACE_CRITICAL_LEVEL.getAddress(), this.diskSpaceCriticalLevel.get()
                    .intValue());
        }
        if (this.diskSpaceRepeatDays.isPresent())
        {
            storeBuilder.setValueInt(Values.DISK_SPACE_REPEAT_DAYS.getAddress(), this.diskSpaceRepeatDays.get()
                    .intValue());
        }
        if (this.traceFilename.isPresent())
        {
            // The trace filename is written as given. Any %PROGRAMDATA% placeholder in it stays
            // unexpanded in the store.
            storeBuilder.setValue(Values.TRACE_FILENAME.getAddress(), this.traceFilename.get());
        }
        if (this.traceLevel.isPresent())
        {
            // Passes the enum value itself to setValue, while restore() reads the level back as a
            // string through AnmMonitorModuleConfigTraceLevel.fromString. The text form on both
            // sides has to match for the level to survive a round trip.
            storeBuilder.setValue(Values.TRACE_LEVEL.getAddress(), this.traceLevel.get());
        }
        if (this.captureStreamFilename.isPresent())
        {
            storeBuilder.setValue(Values.CAPTURE_STREAM_FILENAME.getAddress(), this.captureStreamFilename.get());
        }
        if (this.captureStreamEnabled.isPresent())
        {
            // Capture enablement and its filename are written separately, so either can appear in
            // the store without the other.
            storeBuilder.setValueBool(Values.CAPTURE_STREAM_ENABLED.getAddress(), this.captureStreamEnabled.get()
                    .booleanValue());
        }
        // An empty list writes nothing. When the sub-store is missing, restore() leaves
        // conditionEvents at the empty instance, so emptiness survives a round trip either way.
        if (!this.conditionEvents.isEmpty())
        {
            storeBuilder.setStore(Stores.CONDITION_EVENTS.getAddress(), this.conditionEvents.store());
        }
        // Merged last, so entries that restore() kept from its input reappear in the output.
        // restore() removed known addresses from unknownOptions, but a store given to
        // setUnknownOptions may still contain them. In that case they meet the fields written
        // above, and the second argument to merge decides which value wins.
        storeBuilder.merge(this.unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Starts a Builder holding the same references as this instance, for changing a few fields and
     * building a new config. This instance is left untouched.
     */
    public Builder newBuilder()
    {

        return Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {

        // Reads the cached value into a local once, so the zero check and the return use the same
        // value even if another thread writes the field in between.
        int result = this.hash;
        if (result == 0)
        {
            // Uses the usual base-31 combination. Starting from 1, the first two fields give
            // 31*(31*1 + h1) + h2 = 961 + 31*h1 + h2, and int overflow wraps silently. The field
            // order fixes the result, so reordering the lines changes every hash but not its
            // consistency with equals.
            final int prime = 31;
            result = 1;
            result = prime * result + this.callHistoryDirectory.hashCode();
            result = prime * result + this.callHistoryCustomHeaderNames.hashCode();
            result = prime * result + this.callHistoryDisable.hashCode();
            result = prime * result + this.callHistoryNoCleanup.hashCode();
            result = prime * result + this.callHistoryMaxRecords.hashCode();
            result = prime * result + this.callHistoryDeleteOlderDays.hashCode();
            result = prime * result + this.callHistoryRecordedFilesDeleteOlderDays.hashCode();
            result = prime * result + this.callHistoryCleanupInterval.hashCode();
            result = prime * result + this.callHistoryDatabaseConfig.hashCode();
            result = prime * result + this.anonymizeAddressDigits.hashCode();
            result = prime * result + this.eventLogDirectory.hashCode();
            result = prime * result + this.eventLogMaxMBytes.hashCode();
            result = prime * result + this.eventLogEnabled.hashCode();
            result = prime * result + this.eventLogSystemEnabled.hashCode();
            result = prime * result + this.eventLogBackendNames.hashCode();
            result = prime * result + this.eventLogIncludeFilter.hashCode();
            result = prime * result + this.eventLogExcludeFilter.hashCode();
            result = prime * result + this.eventLogDatabaseConfig.hashCode();
            result = prime * result + this.eventOnCallNoLicense.hashCode();
            result = prime * result + this.eventOnCallNoRoute.hashCode();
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
            result = prime * result + this.captureStreamEnabled.hashCode();
            // conditionEvents and unknownOptions are hashed like the optionals. They are never
            // null, so calling hashCode on them directly cannot fail.
            result = prime * result + this.conditionEvents.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            // Caches the result. When the result is 0, the field keeps its "not computed" value
            // and the next call recomputes it.
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {

        // Returns immediately for the same instance. The instanceof test below also rejects null,
        // and because the class is final no subclass can make the comparison asymmetric.
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof AnmMonitorModuleConfig))
        {
            return false;
        }
        final AnmMonitorModuleConfig other = (AnmMonitorModuleConfig) obj;
        // Rejects early only when both hashes are already cached. Equal configs always have equal
        // hashes, so two different cached values prove the configs differ. If either hash is still
        // 0, the method moves on to the field comparison without forcing a hash computation.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
        {
            return false;
        }

        // Compares fields in the same order as hashCode(). A field added to the class has to be
        // added here too, or two configs that differ only in that field would compare equal.
        if (!this.callHistoryDirectory.equals(other.callHistoryDirectory))
        {
            return false;
        }
        if (!this.callHistoryCustomHeaderNames.equals(other.callHistoryCustomHeaderNames))
        {
            return false;
        }
        if (!this.callHistoryDisable.equals(other.callHistoryDisable))
        {
            return false;
        }
        if (!this.callHistoryNoCleanup.equals(other.callHistoryNoCleanup))
        {
            return false;
        }
        if (!this.callHistoryMaxRecords.equals(other.callHistoryMaxRecords))
        {
            return false;
        }
        if (!this.callHistoryDeleteOlderDays.equals(other.callHistoryDeleteOlderDays))
        {
            return false;
        }
        if (!this.callHistoryRecordedFilesDeleteOlderDays.equals(other.callHistoryRecordedFilesDeleteOlderDays))
        {
            return false;
        }
        if (!this.callHistoryCleanupInterval.equals(other.callHistoryCleanupInterval))
        {
            return false;
        }
        // DbOptions is compared through its own equals, so two database configs count as equal
        // only on that class's terms.
        if (!this.callHistoryDatabaseConfig.equals(other.callHistoryDatabaseConfig))
        {
            return false;
        }
        if (!this.anonymizeAddressDigits.equals(other.anonymizeAddressDigits))
        {
            return false;
        }
        if (!this.eventLogDirectory.equals(other.eventLogDirectory))
        {
            return false;
        }
        if (!this.eventLogMaxMBytes.equals(other.eventLogMaxMBytes))
        {
            return false;
        }
        if (!this.eventLogEnabled.equals(other.eventLogEnabled))
        {
            return false;
        }
        if (!this.eventLogSystemEnabled.equals(other.eventLogSystemEnabled))
        {
            return false;
        }
        if (!this.eventLogBackendNames.equals(other.eventLogBackendNames))
        {
            return false;
        }
        if (!this.eventLogIncludeFilter.equals(other.eventLogIncludeFilter))
        {
            return false;
        }
        if (!this.eventLogExcludeFilter.equals(other.eventLogExcludeFilter))
        {
            return false;
        }
        if (!this.eventLogDatabaseConfig.equals(other.eventLogDatabaseConfig))
        {
            return false;
        }
        if (!this.eventOnCallNoLicense.equals(other.eventOnCallNoLicense))
        {
            return false;
        }
        if (!this.eventOnCallNoRoute.equals(other.eventOnCallNoRoute))
        {
            return false;
        }
        if (!this.licenseExpiresWarningDays.equals(other.licenseExpiresWarningDays))
        {
            return false;
        }
        if (!this.licenseExpiresCriticalDays.equals(other.licenseExpiresCriticalDays))
        {
            return false;
        }
        if (!this.licenseRepeatWarningDays.equals(other.licenseRepeatWarningDays))
        {
            return false;
        }
        if (!this.certificateExpiresWarningDays.equals(other.certificateExpiresWarningDays))
        {
            return false;
        }
        if (!this.certificateExpiresCriticalDays.equals(other.certificateExpiresCriticalDays))
        {
            return false;
        }
        if (!this.certificateRepeatWarningDays.equals(other.certificateRepeatWarningDays))
        {
            return false;
        }
        if (!this.keepDisconnectedCallsSeconds.equals(other.keepDisconnectedCallsSeconds))
        {
            return false;
        }
        if (!this.diskSpaceWarningLevel.equals(other.diskSpaceWarningLevel))
        {
            return false;
        }
        if (!this.diskSpaceCriticalLevel.equals(other.diskSpaceCriticalLevel))
        {
            return false;
        }
        if (!this.diskSpaceRepeatDays.equals(other.diskSpaceRepeatDays))
        {
            return false;
        }
        if (!this.traceFilename.equals(other.traceFilename))
        {
            return false;
        }
        if (!this.traceLevel.equals(other.traceLevel))
        {
            return false;
        }
        if (!this.captureStreamFilename.equals(other.captureStreamFilename))
        {
            return false;
        }
        if (!this.captureStreamEnabled.equals(other.captureStreamEnabled))
        {
            return false;
        }
        // conditionEvents and unknownOptions both take part in equality. Two configs restored from
        // stores that differ only in an unmodelled key are therefore not equal.
        if (!this.conditionEvents.equals(other.conditionEvents))
        {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions))
        {
            return false;
        }
        // Reached only after every field has matched.
        return true;
    }

    @Override
    public String toString()
    {

        // Passes false for both flags, so DbOptions.store is asked to leave out defaults and
        // private data. Whatever that method omits stays out of the text.
        return this.store(false, false)
                .toString();
    }

    /**
     * Mutable, unsynchronised collector for the same fields. Every setter returns this for
     * chaining, and build() may be called repeatedly, with each call yielding a new config from
     * the current state.
     */
    public static final class Builder
    {

        public static Builder newInstance()
        {

            return new Builder();
        }

        /**
         * The new builder shares its references with source. A null source fails in the copy
         * constructor's checkNotNull.
         */
        public static Builder copyOf(final AnmMonitorModuleConfig source)
        {

            return new Builder(source);
        }

        /**
         * Reads every known address from the store into a new builder, in field declaration order.
         * Each value is set only when its read, plus any conversion such as PbIntUnsigned.fromInt,
         * gives a present result, so an absent key leaves the field empty. For example, a store
         * with callHistoryDisable=true and an extra key customKey restores to a builder whose
         * callHistoryDisable is true and whose unknownOptions holds only customKey.
         */
        public static Builder restore(final PbStore store)
        {

            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();
            // Whatever remains after removing all known fields is kept as unknown options.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            // The loops cover every constant of both enums, so a setting is excluded from unknown
            // options only once it has an enum constant; without one, its key would also be kept
            // as unknown.
            for (PbStoreField field : Values.values())
            {
                // Deletes by address whether or not the key is present. A Values address is
                // removed only as a value, and a Stores address only as a nested store.
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (PbStoreField field : Stores.values())
            {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // If a known key is present but its read or conversion gives empty, the entry is lost:
            // it is not set here, and its address was already deleted from unknownOptionsBuilder
            // above.
            final PbOptional<String> callHistoryDirectory = store.getValue(Values.CALL_HISTORY_DIRECTORY.getAddress());
            if (callHistoryDirectory.isPresent())
            {
                builder.setCallHistoryDirectory(callHistoryDirectory);
            }
            // Nested entries are read with getStore, matching the setStore call that store() uses
            // for them.
            final PbOptional<PbStore> callHistoryCustomHeaderNamesStore = store.getStore(Stores.CALL_HISTORY_CUSTOM_HEADER_NAMES.getAddress());
            if (callHistoryCustomHeaderNamesStore.isPresent())
            {
                // Rebuilds the list with PbStringList.restore. The unwrapped overload then wraps
                // it with PbOptional.of.
                builder.setCallHistoryCustomHeaderNames(PbStringList.restore(callHistoryCustomHeaderNamesStore.get()));
            }
            final PbOptional<Boolean> callHistoryDisable = store.getValueBool(Values.CALL_HISTORY_DISABLE.getAddress());
            if (callHistoryDisable.isPresent())
            {
                // Passes the PbOptional itself, so the compiler picks the PbOptional-typed setter
                // rather than the Boolean or boolean overloads.
                builder.setCallHistoryDisable(callHistoryDisable);
            }
            final PbOptional<Boolean> callHistoryNoCleanup = store.getValueBool(Values.CALL_HISTORY_NO_CLEANUP.getAddress());
            if (callHistoryNoCleanup.isPresent())
            {
                builder.setCallHistoryNoCleanup(callHistoryNoCleanup);
            }
            // fromInt receives the optional read result directly, so the presence check below
            // covers both a missing key and a conversion that yields empty.
            final PbOptional<AnmMonitorModuleConfigCallHistoryMaxRecordsValue> callHistoryMaxRecords = AnmMonitorModuleConfigCallHistoryMaxRecordsValue.fromInt(store.getValueInt(Values.CALL_HISTORY_MAX_RECORDS.getAddress()));
            if (callHistoryMaxRecords.isPresent())
            {
                builder.setCallHistoryMaxRecords(callHistoryMaxRecords);
            }
            // Each unsigned setting below repeats this read, convert and guard sequence, each with
            // its own Values address.
            final PbOptional<PbIntUnsigned> callHistoryDeleteOlderDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CALL_HISTORY_DELETE_OLDER_DAYS.getAddress()));
            if (callHistoryDeleteOlderDays.isPresent())
            {
                builder.setCallHistoryDeleteOlderDays(callHistoryDeleteOlderDays);
            }
            final PbOptional<PbIntUnsigned> callHistoryRecordedFilesDeleteOlderDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CALL_HISTORY_RECORDED_FILES_DELETE_OLDER_DAYS.getAddress()));
            if (callHistoryRecordedFilesDeleteOlderDays.isPresent())
            {
                builder.setCallHistoryRecordedFilesDeleteOlderDays(callHistoryRecordedFilesDeleteOlderDays);
            }
            // Uses PbIntPositive.fromInt, matching the field's type, unlike the PbIntUnsigned
            // conversions around it.
            final PbOptional<PbIntPositive> callHistoryCleanupInterval = PbIntPositive.fromInt(store.getValueInt(Values.CALL_HISTORY_CLEANUP_INTERVAL.getAddress()));
            if (callHistoryCleanupInterval.isPresent())
            {
                builder.setCallHistoryCleanupInterval(callHistoryCleanupInterval);
            }
            final PbOptional<PbStore> callHistoryDatabaseConfig = store.getStore(Stores.CALL_HISTORY_DATABASE_OPTIONS.getAddress());
            if (callHistoryDatabaseConfig.isPresent())
            {
                // Rebuilds DbOptions from the sub-store at the callHistoryDataBaseOptions address,
                // whose spelling differs from the field name.
                builder.setCallHistoryDatabaseConfig(DbOptions.restore(callHistoryDatabaseConfig.get()));
            }
            final PbOptional<PbIntUnsigned> anonymizeAddressDigits = PbIntUnsigned.fromInt(store.getValueInt(Values.ANONYMIZE_ADDRESS_DIGITS.getAddress()));
            if (anonymizeAddressDigits.isPresent())
            {
                builder.setAnonymizeAddressDigits(anonymizeAddressDigits);
            }
            // Directory and filter strings are taken as they are read, with no conversion step.
            final PbOptional<String> eventLogDirectory = store.getValue(Values.EVENT_LOG_DIRECTORY.getAddress());
            if (eventLogDirectory.isPresent())
            {
                builder.setEventLogDirectory(eventLogDirectory);
            }
            final PbOptional<PbIntUnsigned> eventLogMaxMBytes = PbIntUnsigned.fromInt(store.getValueInt(Values.EVENT_LOG_MAX_MBYTES.getAddress()));
            if (eventLogMaxMBytes.isPresent())
            {
                builder.setEventLogMaxMBytes(eventLogMaxMBytes);
            }
            // Boolean settings use getValueBool, the counterpart of the setValueBool calls in
            // store().
            final PbOptional<Boolean> eventLogEnabled = store.getValueBool(Values.EVENT_LOG_ENABLED.getAddress());
            if (eventLogEnabled.isPresent())
            {
                builder.setEventLogEnabled(eventLogEnabled);
            }
            final PbOptional<Boolean> eventLogSystemEnabled = store.getValueBool(Values.EVENT_LOG_SYSTEM_ENABLED.getAddress());
            if (eventLogSystemEnabled.isPresent())
            {
                builder.setEventLogSystemEnabled(eventLogSystemEnabled);
            }
            final PbOptional<PbStore> eventLogBackendNames = store.getStore(Stores.EVENT_LOG_BACKEND_NAMES.getAddress());
            if (eventLogBackendNames.isPresent())
            {
                // The raw sub-store becomes the field value without any typed restore step.
                builder.setEventLogBackendNames(eventLogBackendNames);
            }
            final PbOptional<String> eventLogIncludeFilter = store.getValue(Values.EVENT_LOG_INCLUDE_FILTER.getAddress());
            if (eventLogIncludeFilter.isPresent())
            {
                builder.setEventLogIncludeFilter(eventLogIncludeFilter);
            }
            final PbOptional<String> eventLogExcludeFilter = store.getValue(Values.EVENT_LOG_EXCLUDE_FILTER.getAddress());
            if (eventLogExcludeFilter.isPresent())
            {
                builder.setEventLogExcludeFilter(eventLogExcludeFilter);
            }
            final PbOptional<PbStore> eventLogDatabaseConfig = store.getStore(Stores.EVENT_LOG_DATABASE_OPTIONS.getAddress());
            if (eventLogDatabaseConfig.isPresent())
            {
                // Reads the sub-store at the eventLogDataBaseOptions address and rebuilds it
                // through DbOptions.restore, just like the call-history database options.
                builder.setEventLogDatabaseConfig(DbOptions.restore(eventLogDatabaseConfig.get()));
            }
            final PbOptional<Boolean> eventOnCallNoLicense = store.getValueBool(Values.EVENT_ON_CALL_NO_LICENSE.getAddress());
            if (eventOnCallNoLicense.isPresent())
            {
                builder.setEventOnCallNoLicense(eventOnCallNoLicense);
            }
            final PbOptional<Boolean> eventOnCallNoRoute = store.getValueBool(Values.EVENT_ON_CALL_NO_ROUTE.getAddress());
            if (eventOnCallNoRoute.isPresent())
            {
                builder.setEventOnCallNoRoute(eventOnCallNoRoute);
            }
            // The license thresholds are restored independently, so a store may set the warning
            // level without the critical level.
            final PbOptional<PbIntUnsigned> licenseExpiresWarningDays = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSE_EXPIRES_WARNING_DAYS.getAddress()));
            if (licenseExpiresWarningDays.isPresent())
            {
                builder.setLicenseExpiresWarningDays(licenseExpiresWarningDays);
            }
            final PbOptional<PbIntUnsigned> licenseExpiresCriticalDays = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSE_EXPIRES_CRITICAL_DAYS.getAddress()));
            if (licenseExpiresCriticalDays.isPresent())
            {
                builder.setLicenseExpiresCriticalDays(licenseExpiresCriticalDays);
            }
            final PbOptional<PbIntUnsigned> licenseRepeatWarningDays = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSE_REPEAT_WARNING_DAYS.getAddress()));
            if (licenseRepeatWarningDays.isPresent())
            {
                builder.setLicenseRepeatWarningDays(licenseRepeatWarningDays);
            }
            final PbOptional<PbIntUnsigned> certificateExpiresWarningDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATE_EXPIRES_WARNING_DAYS.getAddress()));
            if (certificateExpiresWarningDays.isPresent())
            {
                builder.setCertificateExpiresWarningDays(certificateExpiresWarningDays);
            }
            final PbOptional<PbIntUnsigned> certificateExpiresCriticalDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATE_EXPIRES_CRITICAL_DAYS.getAddress()));
            if (certificateExpiresCriticalDays.isPresent())
            {
                builder.setCertificateExpiresCriticalDays(certificateExpiresCriticalDays);
            }
            final PbOptional<PbIntUnsigned> certificateRepeatWarningDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATE_REPEAT_WARNING_DAYS.getAddress()));
            if (certificateRepeatWarningDays.isPresent())
            {
                builder.setCertificateRepeatWarningDays(certificateRepeatWarningDays);
            }
            final PbOptional<PbIntUnsigned> keepDisconnectedCallsSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.KEEP_DISCONNECTED_CALLS_SECONDS.getAddress()));
            if (keepDisconnectedCallsSeconds.isPresent())
            {
                builder.setKeepDisconnectedCallsSeconds(keepDisconnectedCallsSeconds);
            }
            // The disk-space levels restore separately, and no ordering between them is checked.
            final PbOptional<PbIntUnsigned> diskSpaceWarningLevel = PbIntUnsigned.fromInt(store.getValueInt(Values.DISK_SPACE_WARNING_LEVEL.getAddress()));
            if (diskSpaceWarningLevel.isPresent())
            {
                builder.setDiskSpaceWarningLevel(diskSpaceWarningLevel);
            }
            final PbOptional<PbIntUnsigned> diskSpaceCriticalLevel = PbIntUnsigned.fromInt(store.getValueInt(Values.DISK_SPACE_CRITICAL_LEVEL.getAddress()));
            if (diskSpaceCriticalLevel.isPresent())
            {
                builder.setDiskSpaceCriticalLevel(diskSpaceCriticalLevel);
            }
            final PbOptional<PbIntUnsigned> diskSpaceRepeatDays = PbIntUnsigned.fromInt(store.getValueInt(Values.DISK_SPACE_REPEAT_DAYS.getAddress()));
            if (diskSpaceRepeatDays.isPresent())
            {
                builder.setDiskSpaceRepeatDays(diskSpaceRepeatDays);
            }
            final PbOptional<String> traceFilename = store.getValue(Values.TRACE_FILENAME.getAddress());
            if (traceFilename.isPresent())
            {
                builder.setTraceFilename(traceFilename);
            }
            // Reads the level as a string and maps it through fromString. The field is set only
            // when that mapping yields a present level.
            final PbOptional<AnmMonitorModuleConfigTraceLevel> traceLevel = AnmMonitorModuleConfigTraceLevel.fromString(store.getValue(Values.TRACE_LEVEL.getAddress()));
            if (traceLevel.isPresent())
            {
                builder.setTraceLevel(traceLevel);
            }
            final PbOptional<String> captureStreamFilename = store.getValue(Values.CAPTURE_STREAM_FILENAME.getAddress());
            if (captureStreamFilename.isPresent())
            {
                builder.setCaptureStreamFilename(captureStreamFilename);
            }
            // The last boolean setting; after it, only the condition events remain.
            final PbOptional<Boolean> captureStreamEnabled = store.getValueBool(Values.CAPTURE_STREAM_ENABLED.getAddress());
            if (captureStreamEnabled.isPresent())
            {
                builder.setCaptureStreamEnabled(captureStreamEnabled);
            }
            final PbOptional<PbStore> conditionEventsStore = store.getStore(Stores.CONDITION_EVENTS.getAddress());
            if (conditionEventsStore.isPresent())
            {
                // Replaces the empty default list only when the sub-store exists.
                builder.setConditionEvents(AmnMonitorConditionEventList.restore(conditionEventsStore.get()));
            }
            // The deletions finished before the reads began, so building the store here gives the
            // same result as building it earlier.
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Every optional starts empty, so a fresh builder holds no settings. The two non-optional
         * fields start from the shared empty list and the shared empty store.
         */
        private PbOptional<String>                                            callHistoryDirectory                    = PbOptional.empty();

        private PbOptional<PbStringList>                                      callHistoryCustomHeaderNames            = PbOptional.empty();

        private PbOptional<Boolean>                                           callHistoryDisable                      = PbOptional.empty();

        private PbOptional<Boolean>                                           callHistoryNoCleanup                    = PbOptional.empty();

        private PbOptional<AnmMonitorModuleConfigCallHistoryMaxRecordsValue>  callHistoryMaxRecords                   = PbOptional.empty();

        private PbOptional<PbIntUnsigned>                                     callHistoryDeleteOlderDays              = PbOptional.empty();

        private PbOptional<PbIntUnsigned>                                     callHistoryRecordedFilesDeleteOlderDays = PbOptional.empty();

        private PbOptional<PbIntPositive>                                     callHistoryCleanupInterval              = PbOptional.empty();

        private PbOptional<DbOptions>                                         callHistoryDatabaseConfig               = PbOptional.empty();

        private PbOptional<PbIntUnsigned>                                     anonymizeAddressDigits                  = PbOptional.empty();

        private PbOptional<String>                                            eventLogDirectory                       = PbOptional.empty();

        private PbOptional<PbIntUnsigned>                                     eventLogMaxMBytes                       = PbOptional.empty();

        private PbOptional<Boolean>                                           eventLogEnabled                         = PbOptional.empty();

        private PbOptional<Boolean>                                           eventLogSystemEnabled                   = PbOptional.empty();

        private PbOptional<PbStore>                                           eventLogBackendNames                    = PbOptional.empty();

        private PbOptional<String>                                            eventLogIncludeFilter                   = PbOptional.empty();

        private PbOptional<String>                                            eventLogExcludeFilter                   = PbOptional.empty();

        private PbOptional<DbOptions>                                         eventLogDatabaseConfig                  = PbOptional.empty();

        private PbOptional<Boolean>                                           eventOnCallNoLicense                    = PbOptional.empty();

        private PbOptional<Boolean>                                           eventOnCallNoRoute                      = PbOptional.empty();

        private PbOptional<PbIntUnsigned>                                     licenseExpiresWarningDays               = PbOptional.empty();

        private PbOptional<PbIntUnsigned>                                     licenseExpiresCriticalDays              = PbOptional.empty();

        private PbOptional<PbIntUnsigned>                                     licenseRepeatWarningDays                = PbOptional.empty();

        private PbOptional<PbIntUnsigned>                                     certificateExpiresWarningDays           = PbOptional.empty();

        private PbOptional<PbIntUnsigned>                                     certificateExpiresCriticalDays          = PbOptional.empty();

        private PbOptional<PbIntUnsigned>                                     certificateRepeatWarningDays            = PbOptional.empty();

        private PbOptional<PbIntUnsigned>                                     keepDisconnectedCallsSeconds            = PbOptional.empty();

        private PbOptional<PbIntUnsigned>                                     diskSpaceWarningLevel                   = PbOptional.empty();

        private PbOptional<PbIntUnsigned>                                     diskSpaceCriticalLevel                  = PbOptional.empty();

        private PbOptional<PbIntUnsigned>                                     diskSpaceRepeatDays                     = PbOptional.empty();

        private PbOptional<String>                                            traceFilename                           = PbOptional.empty();

        private PbOptional<AnmMonitorModuleConfigTraceLevel>                  traceLevel                              = PbOptional.empty();

        private PbOptional<String>                                            captureStreamFilename                   = PbOptional.empty();

        private PbOptional<Boolean>                                           captureStreamEnabled                    = PbOptional.empty();

        private AmnMonitorConditionEventList                                  conditionEvents                         = AmnMonitorConditionEventList.getEmptyInstance();

        private PbStore                                                       unknownOptions                          = PbStore.getEmptyInstance();

        /**
         * Used by newInstance(); the fields keep their empty initialisers.
         */
        private Builder()
        {

            super();
        }

        /**
         * Copies source's references field by field. The initialisers above run first and are then
         * overwritten, so every field must appear here, or newBuilder() would silently reset it to
         * empty.
         */
        private Builder(final AnmMonitorModuleConfig source)
        {

            super();

            // The null check runs before any field is copied, so a null source leaves no
            // half-filled builder behind.
            PbArguments.checkNotNull(source, "source");
            this.callHistoryDirectory = source.callHistoryDirectory;
            this.callHistoryCustomHeaderNames = source.callHistoryCustomHeaderNames;
            this.callHistoryDisable = source.callHistoryDisable;
            this.callHistoryNoCleanup = source.callHistoryNoCleanup;
            this.callHistoryMaxRecords = source.callHistoryMaxRecords;
            this.callHistoryDeleteOlderDays = source.callHistoryDeleteOlderDays;
            this.callHistoryRecordedFilesDeleteOlderDays = source.callHistoryRecordedFilesDeleteOlderDays;
            this.callHistoryCleanupInterval = source.callHistoryCleanupInterval;
            this.callHistoryDatabaseConfig = source.callHistoryDatabaseConfig;
            this.anonymizeAddressDigits = source.anonymizeAddressDigits;
            this.eventLogDirectory = source.eventLogDirectory;
            this.eventLogMaxMBytes = source.eventLogMaxMBytes;
            this.eventLogEnabled = source.eventLogEnabled;
            this.eventLogSystemEnabled = source.eventLogSystemEnabled;
            this.eventLogBackendNames = source.eventLogBackendNames;
            this.eventLogIncludeFilter = source.eventLogIncludeFilter;
            this.eventLogExcludeFilter = source.eventLogExcludeFilter;
            this.eventLogDatabaseConfig = source.eventLogDatabaseConfig;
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

        public PbOptional<String> getCallHistoryDirectory()
        {

            return this.callHistoryDirectory;
        }

        /**
         * The PbOptional setters reject a null PbOptional but accept an empty one, which is how a
         * setting is cleared back to unset.
         */
        public Builder setCallHistoryDirectory(final PbOptional<String> callHistoryDirectory)
        {

            PbArguments.checkNotNull(callHistoryDirectory, "callHistoryDirectory");
            this.callHistoryDirectory = callHistoryDirectory;
            return this;
        }

        /**
         * Wraps the plain value with PbOptional.of and delegates, so the null check and the
         * assignment live in one place.
         */
        public Builder setCallHistoryDirectory(final String callHistoryDirectory)
        {

            return this.setCallHistoryDirectory(PbOptional.of(callHistoryDirectory));
        }

        public PbOptional<PbStringList> getCallHistoryCustomHeaderNames()
        {

            return this.callHistoryCustomHeaderNames;
        }

        /**
         * Replaces the list reference as a whole; individual names cannot be added through this
         * builder.
         */
        public Builder setCallHistoryCustomHeaderNames(final PbOptional<PbStringList> callHistoryCustomHeaderNames)
        {

            PbArguments.checkNotNull(callHistoryCustomHeaderNames, "callHistoryCustomHeaderNames");
            this.callHistoryCustomHeaderNames = callHistoryCustomHeaderNames;
            return this;
        }

        public Builder setCallHistoryCustomHeaderNames(final PbStringList callHistoryCustomHeaderNames)
        {

            return this.setCallHistoryCustomHeaderNames(PbOptional.of(callHistoryCustomHeaderNames));
        }

        public PbOptional<Boolean> getCallHistoryDisable()
        {

            return this.callHistoryDisable;
        }

        public Builder setCallHistoryDisable(final PbOptional<Boolean> callHistoryDisable)
        {

            PbArguments.checkNotNull(callHistoryDisable, "callHistoryDisable");
            this.callHistoryDisable = callHistoryDisable;
            return this;
        }

        /**
         * The Boolean overload wraps the boxed value as it is, while the primitive overload below
         * boxes through Boolean.valueOf first.
         */
        public Builder setCallHistoryDisable(final Boolean callHistoryDisable)
        {

            return this.setCallHistoryDisable(PbOptional.of(callHistoryDisable));
        }

        /**
         * A call with a literal true or false picks this primitive overload rather than the
         * Boolean one.
         */
        public Builder setCallHistoryDisable(final boolean callHistoryDisable)
        {

            return this.setCallHistoryDisable(PbOptional.of(Boolean.valueOf(callHistoryDisable)));
        }

        public PbOptional<Boolean> getCallHistoryNoCleanup()
        {

            return this.callHistoryNoCleanup;
        }

        public Builder setCallHistoryNoCleanup(final PbOptional<Boolean> callHistoryNoCleanup)
        {

            PbArguments.checkNotNull(callHistoryNoCleanup, "callHistoryNoCleanup");
            this.callHistoryNoCleanup = callHistoryNoCleanup;
            return this;
        }

        public Builder setCallHistoryNoCleanup(final Boolean callHistoryNoCleanup)
        {

            return this.setCallHistoryNoCleanup(PbOptional.of(callHistoryNoCleanup));
        }

        public Builder setCallHistoryNoCleanup(final boolean callHistoryNoCleanup)
        {

            return this.setCallHistoryNoCleanup(PbOptional.of(Boolean.valueOf(callHistoryNoCleanup)));
        }

        public PbOptional<AnmMonitorModuleConfigCallHistoryMaxRecordsValue> getCallHistoryMaxRecords()
        {

            return this.callHistoryMaxRecords;
        }

        /**
         * Takes the dedicated value type; the int overload below converts into it.
         */
        public Builder setCallHistoryMaxRecords(final PbOptional<AnmMonitorModuleConfigCallHistoryMaxRecordsValue> callHistoryMaxRecords)
        {

            PbArguments.checkNotNull(callHistoryMaxRecords, "callHistoryMaxRecords");
            this.callHistoryMaxRecords = callHistoryMaxRecords;
            return this;
        }

        public Builder setCallHistoryMaxRecords(final AnmMonitorModuleConfigCallHistoryMaxRecordsValue callHistoryMaxRecords)
        {

            return this.setCallHistoryMaxRecords(PbOptional.of(callHistoryMaxRecords));
        }

        /**
         * Converts the int with AnmMonitorModuleConfigCallHistoryMaxRecordsValue.valueOf, the same
         * conversion used for the 500000 default, before delegating.
         */
        public Builder setCallHistoryMaxRecords(final int callHistoryMaxRecords)
        {

            return this.setCallHistoryMaxRecords(AnmMonitorModuleConfigCallHistoryMaxRecordsValue.valueOf(callHistoryMaxRecords));
        }

        public PbOptional<PbIntUnsigned> getCallHistoryDeleteOlderDays()
        {

            return this.callHistoryDeleteOlderDays;
        }

        public Builder setCallHistoryDeleteOlderDays(final PbOptional<PbIntUnsigned> callHistoryDeleteOlderDays)
        {

            PbArguments.checkNotNull(callHistoryDeleteOlderDays, "callHistoryDeleteOlderDays");
            this.callHistoryDeleteOlderDays = callHistoryDeleteOlderDays;
            return this;
        }

        public Builder setCallHistoryDeleteOlderDays(final PbIntUnsigned callHistoryDeleteOlderDays)
        {

            return this.setCallHistoryDeleteOlderDays(PbOptional.of(callHistoryDeleteOlderDays));
        }

        /**
         * The int overloads convert with PbIntUnsigned.valueOf before delegating, so any rejection
         * by valueOf happens before the field changes.
         */
        public Builder setCallHistoryDeleteOlderDays(final int callHistoryDeleteOlderDays)
        {

            return this.setCallHistoryDeleteOlderDays(PbIntUnsigned.valueOf(callHistoryDeleteOlderDays));
        }

        public PbOptional<PbIntUnsigned> getCallHistoryRecordedFilesDeleteOlderDays()
        {

            return this.callHistoryRecordedFilesDeleteOlderDays;
        }

        public Builder setCallHistoryRecordedFilesDeleteOlderDays(final PbOptional<PbIntUnsigned> callHistoryRecordedFilesDeleteOlderDays)
        {

            PbArguments.checkNotNull(callHistoryRecordedFilesDeleteOlderDays, "callHistoryRecordedFilesDeleteOlderDays");
            this.callHistoryRecordedFilesDeleteOlderDays = callHistoryRecordedFilesDeleteOlderDays;
            return this;
        }

        public Builder setCallHistoryRecordedFilesDeleteOlderDays(final PbIntUnsigned callHistoryRecordedFilesDeleteOlderDays)
        {

            return this.setCallHistoryRecordedFilesDeleteOlderDays(PbOptional.of(callHistoryRecordedFilesDeleteOlderDays));
        }

        public Builder setCallHistoryRecordedFilesDeleteOlderDays(final int callHistoryRecordedFilesDeleteOlderDays)
        {

            return this.setCallHistoryRecordedFilesDeleteOlderDays(PbIntUnsigned.valueOf(callHistoryRecordedFilesDeleteOlderDays));
        }

        public PbOptional<PbIntPositive> getCallHistoryCleanupInterval()
        {

            return this.callHistoryCleanupInterval;
        }

        /**
         * Only accepts the PbIntPositive type, so a value from a PbIntUnsigned field cannot be
         * passed here without converting it.
         */
        public Builder setCallHistoryCleanupInterval(final PbOptional<PbIntPositive> callHistoryCleanupInterval)
        {

            PbArguments.checkNotNull(callHistoryCleanupInterval, "callHistoryCleanupInterval");
            this.callHistoryCleanupInterval = callHistoryCleanupInterval;
            return this;
        }

        public Builder setCallHistoryCleanupInterval(final PbIntPositive callHistoryCleanupInterval)
        {

            return this.setCallHistoryCleanupInterval(PbOptional.of(callHistoryCleanupInterval));
        }

        public PbOptional<DbOptions> getCallHistoryDatabaseConfig()
        {

            return this.callHistoryDatabaseConfig;
        }

        /**
         * Replaces the whole DbOptions reference; the nested options cannot be edited through this
         * builder.
         */
        public Builder setCallHistoryDatabaseConfig(final PbOptional<DbOptions> callHistoryDatabaseConfig)
        {

            PbArguments.checkNotNull(callHistoryDatabaseConfig, "callHistoryDatabaseConfig");
            this.callHistoryDatabaseConfig = callHistoryDatabaseConfig;
            return this;
        }

        public Builder setCallHistoryDatabaseConfig(final DbOptions callHistoryDatabaseConfig)
        {

            return this.setCallHistoryDatabaseConfig(PbOptional.of(callHistoryDatabaseConfig));
        }

        /**
         * Declared apart from the other cleanup-interval setters but follows the same pattern,
         * converting with PbIntPositive.valueOf before delegating.
         */
        public Builder setCallHistoryCleanupInterval(final int callHistoryCleanupInterval)
        {

            return this.setCallHistoryCleanupInterval(PbIntPositive.valueOf(callHistoryCleanupInterval));
        }

        public PbOptional<PbIntUnsigned> getAnonymizeAddressDigits()
        {

            return this.anonymizeAddressDigits;
        }

        /**
         * The anonymize-digits count follows the unsigned pattern: PbOptional, PbIntUnsigned and
         * int overloads.
         */
        public Builder setAnonymizeAddressDigits(final PbOptional<PbIntUnsigned> anonymizeAddressDigits)
        {

            PbArguments.checkNotNull(anonymizeAddressDigits, "anonymizeAddressDigits");
            this.anonymizeAddressDigits = anonymizeAddressDigits;
            return this;
        }

        public Builder setAnonymizeAddressDigits(final PbIntUnsigned anonymizeAddressDigits)
        {

            return this.setAnonymizeAddressDigits(PbOptional.of(anonymizeAddressDigits));
        }

        public Builder setAnonymizeAddressDigits(final int anonymizeAddressDigits)
        {

            return this.setAnonymizeAddressDigits(PbIntUnsigned.valueOf(anonymizeAddressDigits));
        }

        public PbOptional<String> getEventLogDirectory()
        {

            return this.eventLogDirectory;
        }

        /**
         * String setters have only two overloads, PbOptional and plain String, since there is no
         * primitive form to box.
         */
        public Builder setEventLogDirectory(final PbOptional<String> eventLogDirectory)
        {

            PbArguments.checkNotNull(eventLogDirectory, "eventLogDirectory");
            this.eventLogDirectory = eventLogDirectory;
            return this;
        }

        public Builder setEventLogDirectory(final String eventLogDirectory)
        {

            return this.setEventLogDirectory(PbOptional.of(eventLogDirectory));
        }

        public PbOptional<PbIntUnsigned> getEventLogMaxMBytes()
        {

            return this.eventLogMaxMBytes;
        }

        public Builder setEventLogMaxMBytes(final PbOptional<PbIntUnsigned> eventLogMaxMBytes)
        {

            PbArguments.checkNotNull(eventLogMaxMBytes, "eventLogMaxMBytes");
            this.eventLogMaxMBytes = eventLogMaxMBytes;
            return this;
        }

        public Builder setEventLogMaxMBytes(final PbIntUnsigned eventLogMaxMBytes)
        {

            return this.setEventLogMaxMBytes(PbOptional.of(eventLogMaxMBytes));
        }

        public Builder setEventLogMaxMBytes(final int eventLogMaxMBytes)
        {

            return this.setEventLogMaxMBytes(PbIntUnsigned.valueOf(eventLogMaxMBytes));
        }

        public PbOptional<Boolean> getEventLogEnabled()
        {

            return this.eventLogEnabled;
        }

        /**
         * Replacing eventLogEnabled does not touch eventLogSystemEnabled; the two flags are
         * independent fields.
         */
        public Builder setEventLogEnabled(final PbOptional<Boolean> eventLogEnabled)
        {

            PbArguments.checkNotNull(eventLogEnabled, "eventLogEnabled");
            this.eventLogEnabled = eventLogEnabled;
            return this;
        }

        public Builder setEventLogEnabled(final Boolean eventLogEnabled)
        {

            return this.setEventLogEnabled(PbOptional.of(eventLogEnabled));
        }

        public Builder setEventLogEnabled(final boolean eventLogEnabled)
        {

            return this.setEventLogEnabled(PbOptional.of(Boolean.valueOf(eventLogEnabled)));
        }

        public PbOptional<Boolean> getEventLogSystemEnabled()
        {

            return this.eventLogSystemEnabled;
        }

        public Builder setEventLogSystemEnabled(final PbOptional<Boolean> eventLogSystemEnabled)
        {

            PbArguments.checkNotNull(eventLogSystemEnabled, "eventLogSystemEnabled");
            this.eventLogSystemEnabled = eventLogSystemEnabled;
            return this;
        }

        public Builder setEventLogSystemEnabled(final Boolean eventLogSystemEnabled)
        {

            return this.setEventLogSystemEnabled(PbOptional.of(eventLogSystemEnabled));
        }

        public PbOptional<DbOptions> getEventLogDatabaseConfig()
        {

            return this.eventLogDatabaseConfig;
        }

        /**
         * Declared between the eventLogSystemEnabled setters, but it concerns only the event-log
         * database options.
         */
        public Builder setEventLogDatabaseConfig(final PbOptional<DbOptions> eventLogDatabaseConfig)
        {

            PbArguments.checkNotNull(eventLogDatabaseConfig, "eventLogDatabaseConfig");
            this.eventLogDatabaseConfig = eventLogDatabaseConfig;
            return this;
        }

        public Builder setEventLogDatabaseConfig(final DbOptions eventLogDatabaseConfig)
        {

            return this.setEventLogDatabaseConfig(PbOptional.of(eventLogDatabaseConfig));
        }

        /**
         * The primitive overload for eventLogSystemEnabled, declared apart from its Boolean
         * sibling; it boxes through Boolean.valueOf.
         */
        public Builder setEventLogSystemEnabled(final boolean eventLogSystemEnabled)
        {

            return this.setEventLogSystemEnabled(PbOptional.of(Boolean.valueOf(eventLogSystemEnabled)));
        }

        public PbOptional<PbStore> getEventLogBackendNames()
        {

            return this.eventLogBackendNames;
        }

        /**
         * Accepts any PbStore without checking its layout, and store() nests it as given.
         */
        public Builder setEventLogBackendNames(final PbOptional<PbStore> eventLogBackendNames)
        {

            PbArguments.checkNotNull(eventLogBackendNames, "eventLogBackendNames");
            this.eventLogBackendNames = eventLogBackendNames;
            return this;
        }

        public Builder setEventLogBackendNames(final PbStore eventLogBackendNames)
        {

            return this.setEventLogBackendNames(PbOptional.of(eventLogBackendNames));
        }

        public PbOptional<String> getEventLogIncludeFilter()
        {

            return this.eventLogIncludeFilter;
        }

        /**
         * The include and exclude filters are separate fields; setting one leaves the other as it
         * was.
         */
        public Builder setEventLogIncludeFilter(final PbOptional<String> eventLogIncludeFilter)
        {

            PbArguments.checkNotNull(eventLogIncludeFilter, "eventLogIncludeFilter");
            this.eventLogIncludeFilter = eventLogIncludeFilter;
            return this;
        }

        public Builder setEventLogIncludeFilter(final String eventLogIncludeFilter)
        {

            return this.setEventLogIncludeFilter(PbOptional.of(eventLogIncludeFilter));
        }

        public PbOptional<String> getEventLogExcludeFilter()
        {

            return this.eventLogExcludeFilter;
        }

        public Builder setEventLogExcludeFilter(final PbOptional<String> eventLogExcludeFilter)
        {

            PbArguments.checkNotNull(eventLogExcludeFilter, "eventLogExcludeFilter");
            this.eventLogExcludeFilter = eventLogExcludeFilter;
            return this;
        }

        public Builder setEventLogExcludeFilter(final String eventLogExcludeFilter)
        {

            return this.setEventLogExcludeFilter(PbOptional.of(eventLogExcludeFilter));
        }

        public PbOptional<Boolean> getEventOnCallNoLicense()
        {

            return this.eventOnCallNoLicense;
        }

        /**
         * The event flags follow the three-overload boolean pattern: PbOptional, Boolean and
         * boolean.
         */
        public Builder setEventOnCallNoLicense(final PbOptional<Boolean> eventOnCallNoLicense)
        {

            PbArguments.checkNotNull(eventOnCallNoLicense, "eventOnCallNoLicense");
            this.eventOnCallNoLicense = eventOnCallNoLicense;
            return this;
        }

        public Builder setEventOnCallNoLicense(final Boolean eventOnCallNoLicense)
        {

            return this.setEventOnCallNoLicense(PbOptional.of(eventOnCallNoLicense));
        }

        public Builder setEventOnCallNoLicense(final boolean eventOnCallNoLicense)
        {

            return this.setEventOnCallNoLicense(PbOptional.of(Boolean.valueOf(eventOnCallNoLicense)));
        }

        public PbOptional<Boolean> getEventOnCallNoRoute()
        {

            return this.eventOnCallNoRoute;
        }

        public Builder setEventOnCallNoRoute(final PbOptional<Boolean> eventOnCallNoRoute)
        {

            PbArguments.checkNotNull(eventOnCallNoRoute, "eventOnCallNoRoute");
            this.eventOnCallNoRoute = eventOnCallNoRoute;
            return this;
        }

        public Builder setEventOnCallNoRoute(final Boolean eventOnCallNoRoute)
        {

            return this.setEventOnCallNoRoute(PbOptional.of(eventOnCallNoRoute));
        }

        public Builder setEventOnCallNoRoute(final boolean eventOnCallNoRoute)
        {

            return this.setEventOnCallNoRoute(PbOptional.of(Boolean.valueOf(eventOnCallNoRoute)));
        }

        public PbOptional<PbIntUnsigned> getLicenseExpiresWarningDays()
        {

            return this.licenseExpiresWarningDays;
        }

        /**
         * The warning, critical and repeat setters for licenses and certificates all share the
         * unsigned pattern, with an int overload converting through PbIntUnsigned.valueOf.
         */
        public Builder setLicenseExpiresWarningDays(final PbOptional<PbIntUnsigned> licenseExpiresWarningDays)
        {

            PbArguments.checkNotNull(licenseExpiresWarningDays, "licenseExpiresWarningDays");
            this.licenseExpiresWarningDays = licenseExpiresWarningDays;
            return this;
        }

        public Builder setLicenseExpiresWarningDays(final PbIntUnsigned licenseExpiresWarningDays)
        {

            return this.setLicenseExpiresWarningDays(PbOptional.of(licenseExpiresWarningDays));
        }

        public Builder setLicenseExpiresWarningDays(final int licenseExpiresWarningDays)
        {

            return this.setLicenseExpiresWarningDays(PbIntUnsigned.valueOf(licenseExpiresWarningDays));
        }

        public PbOptional<PbIntUnsigned> getLicenseExpiresCriticalDays()
        {

            return this.licenseExpiresCriticalDays;
        }

        public Builder setLicenseExpiresCriticalDays(final PbOptional<PbIntUnsigned> licenseExpiresCriticalDays)
        {

            PbArguments.checkNotNull(licenseExpiresCriticalDays, "licenseExpiresCriticalDays");
            this.licenseExpiresCriticalDays = licenseExpiresCriticalDays;
            return this;
        }

        public Builder setLicenseExpiresCriticalDays(final PbIntUnsigned licenseExpiresCriticalDays)
        {

            return this.setLicenseExpiresCriticalDays(PbOptional.of(licenseExpiresCriticalDays));
        }

        public Builder setLicenseExpiresCriticalDays(final int licenseExpiresCriticalDays)
        {

            return this.setLicenseExpiresCriticalDays(PbIntUnsigned.valueOf(licenseExpiresCriticalDays));
        }

        public PbOptional<PbIntUnsigned> getLicenseRepeatWarningDays()
        {

            return this.licenseRepeatWarningDays;
        }

        public Builder setLicenseRepeatWarningDays(final PbOptional<PbIntUnsigned> licenseRepeatWarningDays)
        {

            PbArguments.checkNotNull(licenseRepeatWarningDays, "licenseRepeatWarningDays");
            this.licenseRepeatWarningDays = licenseRepeatWarningDays;
            return this;
        }

        public Builder setLicenseRepeatWarningDays(final PbIntUnsigned licenseRepeatWarningDays)
        {

            return this.setLicenseRepeatWarningDays(PbOptional.of(licenseRepeatWarningDays));
        }

        public Builder setLicenseRepeatWarningDays(final int licenseRepeatWarningDays)
        {

            return this.setLicenseRepeatWarningDays(PbIntUnsigned.valueOf(licenseRepeatWarningDays));
        }

        public PbOptional<PbIntUnsigned> getCertificateExpiresWarningDays()
        {

            return this.certificateExpiresWarningDays;
        }

        public Builder setCertificateExpiresWarningDays(final PbOptional<PbIntUnsigned> certificateExpiresWarningDays)
        {

            PbArguments.checkNotNull(certificateExpiresWarningDays, "certificateExpiresWarningDays");
            this.certificateExpiresWarningDays = certificateExpiresWarningDays;
            return this;
        }

        public Builder setCertificateExpiresWarningDays(final PbIntUnsigned certificateExpiresWarningDays)
        {

            return this.setCertificateExpiresWarningDays(PbOptional.of(certificateExpiresWarningDays));
        }

        public Builder setCertificateExpiresWarningDays(final int certificateExpiresWarningDays)
        {

            return this.setCertificateExpiresWarningDays(PbIntUnsigned.valueOf(certificateExpiresWarningDays));
        }

        public PbOptional<PbIntUnsigned> getCertificateExpiresCriticalDays()
        {

            return this.certificateExpiresCriticalDays;
        }

        public Builder setCertificateExpiresCriticalDays(final PbOptional<PbIntUnsigned> certificateExpiresCriticalDays)
        {

            PbArguments.checkNotNull(certificateExpiresCriticalDays, "certificateExpiresCriticalDays");
            this.certificateExpiresCriticalDays = certificateExpiresCriticalDays;
            return this;
        }

        public Builder setCertificateExpiresCriticalDays(final PbIntUnsigned certificateExpiresCriticalDays)
        {

            return this.setCertificateExpiresCriticalDays(PbOptional.of(certificateExpiresCriticalDays));
        }

        public Builder setCertificateExpiresCriticalDays(final int certificateExpiresCriticalDays)
        {

            return this.setCertificateExpiresCriticalDays(PbIntUnsigned.valueOf(certificateExpiresCriticalDays));
        }

        public PbOptional<PbIntUnsigned> getCertificateRepeatWarningDays()
        {

            return this.certificateRepeatWarningDays;
        }

        public Builder setCertificateRepeatWarningDays(final PbOptional<PbIntUnsigned> certificateRepeatWarningDays)
        {

            PbArguments.checkNotNull(certificateRepeatWarningDays, "certificateRepeatWarningDays");
            this.certificateRepeatWarningDays = certificateRepeatWarningDays;
            return this;
        }

        public Builder setCertificateRepeatWarningDays(final PbIntUnsigned certificateRepeatWarningDays)
        {

            return this.setCertificateRepeatWarningDays(PbOptional.of(certificateRepeatWarningDays));
        }

        public Builder setCertificateRepeatWarningDays(final int certificateRepeatWarningDays)
        {

            return this.setCertificateRepeatWarningDays(PbIntUnsigned.valueOf(certificateRepeatWarningDays));
        }

        public PbOptional<PbIntUnsigned> getKeepDisconnectedCallsSeconds()
        {

            return this.keepDisconnectedCallsSeconds;
        }

        /**
         * The disconnected-call duration follows the same unsigned pattern, with no upper bound
         * enforced here.
         */
        public Builder setKeepDisconnectedCallsSeconds(final PbOptional<PbIntUnsigned> keepDisconnectedCallsSeconds)
        {

            PbArguments.checkNotNull(keepDisconnectedCallsSeconds, "keepDisconnectedCallsSeconds");
            this.keepDisconnectedCallsSeconds = keepDisconnectedCallsSeconds;
            return this;
        }

        public Builder setKeepDisconnectedCallsSeconds(final PbIntUnsigned keepDisconnectedCallsSeconds)
        {

            return this.setKeepDisconnectedCallsSeconds(PbOptional.of(keepDisconnectedCallsSeconds));
        }

        public Builder setKeepDisconnectedCallsSeconds(final int keepDisconnectedCallsSeconds)
        {

            return this.setKeepDisconnectedCallsSeconds(PbIntUnsigned.valueOf(keepDisconnectedCallsSeconds));
        }

        public PbOptional<PbIntUnsigned> getDiskSpaceWarningLevel()
        {

            return this.diskSpaceWarningLevel;
        }

        /**
         * Nothing here compares the warning level with diskSpaceCriticalLevel, so the two can be
         * set in either order or to any pair of values.
         */
        public Builder setDiskSpaceWarningLevel(final PbOptional<PbIntUnsigned> diskSpaceWarningLevel)
        {

            PbArguments.checkNotNull(diskSpaceWarningLevel, "diskSpaceWarningLevel");
            this.diskSpaceWarningLevel = diskSpaceWarningLevel;
            return this;
        }

        public Builder setDiskSpaceWarningLevel(final PbIntUnsigned diskSpaceWarningLevel)
        {

            return this.setDiskSpaceWarningLevel(PbOptional.of(diskSpaceWarningLevel));
        }

        public Builder setDiskSpaceWarningLevel(final int diskSpaceWarningLevel)
        {

            return this.setDiskSpaceWarningLevel(PbIntUnsigned.valueOf(diskSpaceWarningLevel));
        }

        public PbOptional<PbIntUnsigned> getDiskSpaceCriticalLevel()
        {

            return this.diskSpaceCriticalLevel;
        }

        public Builder setDiskSpaceCriticalLevel(final PbOptional<PbIntUnsigned> diskSpaceCriticalLevel)
        {

            PbArguments.checkNotNull(diskSpaceCriticalLevel, "diskSpaceCriticalLevel");
            this.diskSpaceCriticalLevel = diskSpaceCriticalLevel;
            return this;
        }

        public Builder setDiskSpaceCriticalLevel(final PbIntUnsigned diskSpaceCriticalLevel)
        {

            return this.setDiskSpaceCriticalLevel(PbOptional.of(diskSpaceCriticalLevel));
        }

        public Builder setDiskSpaceCriticalLevel(final int diskSpaceCriticalLevel)
        {

            return this.setDiskSpaceCriticalLevel(PbIntUnsigned.valueOf(diskSpaceCriticalLevel));
        }

        public PbOptional<PbIntUnsigned> getDiskSpaceRepeatDays()
        {

            return this.diskSpaceRepeatDays;
        }

        public Builder setDiskSpaceRepeatDays(final PbOptional<PbIntUnsigned> diskSpaceRepeatDays)
        {

            PbArguments.checkNotNull(diskSpaceRepeatDays, "diskSpaceRepeatDays");
            this.diskSpaceRepeatDays = diskSpaceRepeatDays;
            return this;
        }

        public Builder setDiskSpaceRepeatDays(final PbIntUnsigned diskSpaceRepeatDays)
        {

            return this.setDiskSpaceRepeatDays(PbOptional.of(diskSpaceRepeatDays));
        }

        public Builder setDiskSpaceRepeatDays(final int diskSpaceRepeatDays)
        {

            return this.setDiskSpaceRepeatDays(PbIntUnsigned.valueOf(diskSpaceRepeatDays));
        }

        public PbOptional<String> getTraceFilename()
        {

            return this.traceFilename;
        }

        /**
         * Takes the path text as it is; placeholders such as %PROGRAMDATA% are not expanded here.
         */
        public Builder setTraceFilename(final PbOptional<String> traceFilename)
        {

            PbArguments.checkNotNull(traceFilename, "traceFilename");
            this.traceFilename = traceFilename;
            return this;
        }

        public Builder setTraceFilename(final String traceFilename)
        {

            return this.setTraceFilename(PbOptional.of(traceFilename));
        }

        public PbOptional<AnmMonitorModuleConfigTraceLevel> getTraceLevel()
        {

            return this.traceLevel;
        }

        /**
         * There is no int or string overload for the trace level; callers pass an
         * AnmMonitorModuleConfigTraceLevel or a PbOptional of one.
         */
        public Builder setTraceLevel(final PbOptional<AnmMonitorModuleConfigTraceLevel> traceLevel)
        {

            PbArguments.checkNotNull(traceLevel, "traceLevel");
            this.traceLevel = traceLevel;
            return this;
        }

        public Builder setTraceLevel(final AnmMonitorModuleConfigTraceLevel traceLevel)
        {

            return this.setTraceLevel(PbOptional.of(traceLevel));
        }

        public PbOptional<String> getCaptureStreamFilename()
        {

            return this.captureStreamFilename;
        }

        /**
         * Independent of captureStreamEnabled; a filename may be set while capture stays disabled.
         */
        public Builder setCaptureStreamFilename(final PbOptional<String> captureStreamFilename)
        {

            PbArguments.checkNotNull(captureStreamFilename, "captureStreamFilename");
            this.captureStreamFilename = captureStreamFilename;
            return this;
        }

        public Builder setCaptureStreamFilename(final String captureStreamFilename)
        {

            return this.setCaptureStreamFilename(PbOptional.of(captureStreamFilename));
        }

        public PbOptional<Boolean> getCaptureStreamEnabled()
        {

            return this.captureStreamEnabled;
        }

        public Builder setCaptureStreamEnabled(final PbOptional<Boolean> captureStreamEnabled)
        {

            PbArguments.checkNotNull(captureStreamEnabled, "captureStreamEnabled");
            this.captureStreamEnabled = captureStreamEnabled;
            return this;
        }

        public Builder setCaptureStreamEnabled(final Boolean captureStreamEnabled)
        {

            return this.setCaptureStreamEnabled(PbOptional.of(captureStreamEnabled));
        }

        public Builder setCaptureStreamEnabled(final boolean captureStreamEnabled)
        {

            return this.setCaptureStreamEnabled(PbOptional.of(Boolean.valueOf(captureStreamEnabled)));
        }

        /**
         * Returns the list reference that build() will pass to the config.
         */
        public AmnMonitorConditionEventList getConditionEvents()
        {

            return this.conditionEvents;
        }

        /**
         * Takes the list directly rather than a PbOptional. Pass the empty list to clear it, since
         * null is rejected.
         */
        public Builder setConditionEvents(final AmnMonitorConditionEventList conditionEvents)
        {

            PbArguments.checkNotNull(conditionEvents, "conditionEvents");
            this.conditionEvents = conditionEvents;
            return this;
        }

        public PbStore getUnknownOptions()
        {

            return this.unknownOptions;
        }

        /**
         * Replacing unknownOptions drops whatever restore() kept; store() merges the new entries
         * back after the known fields.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions)
        {

            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call makes a new config from the current fields. Setter calls made later do not
         * reach configs already built.
         */
        public AnmMonitorModuleConfig build()
        {

            return new AnmMonitorModuleConfig(this);
        }

        /**
         * Builds a throwaway config and stores it, so the output matches what build().store would
         * give at that moment.
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData)
        {

            return this.build()
                    .store(includeDefaults, includePrivateData);
        }

        /**
         * Builds a config on each call and takes its hash, so the result changes whenever a setter
         * changes the builder. A builder used as a map key must not be modified while it is
         * stored.
         */
        @Override
        public int hashCode()
        {

            return this.build()
                    .hashCode();
        }

        /**
         * Two builders are equal when the configs they would build are equal, so the comparison
         * depends on their current fields rather than identity.
         */
        @Override
        public boolean equals(final Object obj)
        {

            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof Builder))
            {
                return false;
            }
            final Builder other = (Builder) obj;
            // Builds two configs on every comparison, so equals costs as much as two build() calls
            // plus the field comparison.
            return this.build()
                    .equals(other.build());
        }

        @Override
        public String toString()
        {

            // Produces the same store-based text as the built config's toString(), with both store
            // flags false.
            return this.build()
                    .toString();
        }

    }

    /**
     * Addresses of the scalar settings. restore() deletes each of them from unknown options, so
     * every scalar field that store() writes needs a constant here. The address strings are the
     * keys that stored data is read by, so renaming one breaks reading stores written with the old
     * name.
     */
    private static enum Values implements PbStoreField
    {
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
        EVENT_LOG_INCLUDE_FILTER("eventLogIncludeFilter"),
        EVENT_LOG_EXCLUDE_FILTER("eventLogExcludeFilter"),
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
        /**
         * The last scalar constant. Its terminating semicolon separates the constant list from the
         * field and constructor below.
         */
        CAPTURE_STREAM_ENABLED("captureStreamEnabled");

        /**
         * Built once per constant in the constructor and shared by every store() and restore()
         * call.
         */
        private final PbStoreAddress address;

        /**
         * Converts each name once, through PbStoreAddress.newInstance, when the enum initialises;
         * a name that method rejects fails when the enum class first loads.
         */
        private Values(final String address)
        {

            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Returns the address built once in the constructor, so each lookup in store() and
         * restore() reuses the same object.
         */
        @Override
        public PbStoreAddress getAddress()
        {

            return this.address;
        }

    }

    /**
     * Addresses of the nested settings, read with getStore, written with setStore and removed with
     * delStore. The two database addresses spell DataBase with a capital B, unlike the field
     * names; they are the keys in stored data, so they must keep that spelling.
     */
    private static enum Stores implements PbStoreField
    {
        CALL_HISTORY_CUSTOM_HEADER_NAMES("callHistoryCustomHeaderNames"),
        EVENT_LOG_BACKEND_NAMES("eventLogBackendNames"),
        CALL_HISTORY_DATABASE_OPTIONS("callHistoryDataBaseOptions"),
        EVENT_LOG_DATABASE_OPTIONS("eventLogDataBaseOptions"),
        /**
         * Condition events live under this address only when the list is non-empty.
         */
        CONDITION_EVENTS("conditionEvents");

        private final PbStoreAddress address;

        /**
         * Same conversion as in Values. The two enums are kept apart because restore() removes
         * their addresses with different calls, delValue for Values and delStore for Stores.
         */
        private Stores(final String address)
        {

            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Returns the address built once in the constructor, reused by every nested read, write
         * and deletion.
         */
        @Override
        public PbStoreAddress getAddress()
        {

            return this.address;
        }

    }

}
