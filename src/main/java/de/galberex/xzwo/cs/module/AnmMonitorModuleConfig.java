/*
 * Holds the monitor module's settings as an immutable value, paired with a mutable Builder, and
 * converts them to and from a PbStore key tree. Builder.restore reads each known key into the
 * builder, keeps every other key in unknownOptions, and build() hands the builder's references to
 * a new config. store() walks the fields in a fixed order and writes present optionals, non-empty
 * condition events, the three permission flags, the message-history database options and the
 * explicitly set PbDefaultable values, then merges unknownOptions last. The Values and Stores
 * enums supply the key addresses that both directions share. equals and hashCode cover every
 * field.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.db.DbOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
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

/**
 * Immutable module configuration. Most settings are PbOptional, where empty means "not
 * configured", so readers fall back to the get...Default() values. The wmi/snmp flags are plain
 * Booleans and always carry a value. The message-history flags and limits are PbDefaultable.
 * Settings this class does not know are kept in unknownOptions, so they survive a restore/store
 * round trip.
 */
public final class AnmMonitorModuleConfig
{

  /**
   * Built from an untouched Builder, so every PbOptional is empty, the PbDefaultable fields are at
   * their default, conditionEvents is the empty list and unknownOptions is empty. It is not free
   * of values: wmiPermitted and snmpPermitted are true and snmpFixedIndex is false, because those
   * fields are not optional.
   */
  private static final AnmMonitorModuleConfig
  NO_CHANGES_INSTANCE = new AnmMonitorModuleConfig(AnmMonitorModuleConfig.Builder.newInstance()); // No changes

  /**
   * Returns the single shared instance on each call, so no new object is created. A config is
   * equal to it only when every optional is empty, the PbDefaultable fields are unset, the flags
   * hold true, true and false, conditionEvents is empty and no unknown keys were kept. A restored
   * config that carries only these starting values compares equal to it as well.
   */
  public static final AnmMonitorModuleConfig
  getNoChangesInstance()
  {
    return NO_CHANGES_INSTANCE;
  }

  /**
   * Returned by getCallHistoryMaxRecordsDefault(). No field is given this value, so an empty
   * callHistoryMaxRecords stays empty and callers must apply the default themselves.
   */
  private static final AnmMonitorModuleConfigCallHistoryMaxRecordsValue
  CALL_HISTORY_MAX_RECORDS_DEFAULT = AnmMonitorModuleConfigCallHistoryMaxRecordsValue.valueOf(500000);

  /**
   * A constant that no field is filled from. An absent callHistoryDirectory stays absent in the
   * instance and in store() output, and the caller decides whether to use this value.
   */
  public static final String
  getCallHistoryDirectoryDefault()
  {
    return "";
  }

  /**
   * Like the other get...Default methods, this is only reported to callers. An empty
   * callHistoryDisable is left out by store() rather than being written as false.
   */
  public static final boolean
  getCallHistoryDisableDefault()
  {
    return false;
  }

  /**
   * The call-history flags both default to false here. Nothing in this class checks whether they
   * conflict with each other or with callHistoryDisable.
   */
  public static final boolean
  getCallHistoryNoCleanupDefault()
  {
    return false;
  }

  /**
   * Returns the cached constant, so repeated calls give the identical wrapper object rather than
   * building a fresh valueOf(500000) each time.
   */
  public static final AnmMonitorModuleConfigCallHistoryMaxRecordsValue
  getCallHistoryMaxRecordsDefault()
  {
    return CALL_HISTORY_MAX_RECORDS_DEFAULT;
  }

  /**
   * Zero is a legal PbIntUnsigned. A PbIntPositive could not hold it, which is why the cleanup
   * interval below uses a different type and a nonzero default.
   */
  private static final PbIntUnsigned CALL_HISTORY_DELETE_OLDER_DAYS_DEFAULT = PbIntUnsigned.valueOf(0);

  /**
   * The getter and its constant are paired, as for every numeric default in this class. Callers
   * get the shared object and cannot change it through this method.
   */
  public static final PbIntUnsigned
  getCallHistoryDeleteOlderDaysDefault()
  {
    return CALL_HISTORY_DELETE_OLDER_DAYS_DEFAULT;
  }

  /**
   * The recorded-files retention default is kept as a separate constant from
   * callHistoryDeleteOlderDays, even though both are 0. Changing one therefore does not affect the
   * other.
   */
  private static final PbIntUnsigned CALL_HISTORY_RECORDED_FILES_DELETE_OLDER_DAYS_DEFAULT = PbIntUnsigned.valueOf(0);

  public static final PbIntUnsigned
  getCallHistoryRecordedFilesDeleteOlderDaysDefault()
  {
    return CALL_HISTORY_RECORDED_FILES_DELETE_OLDER_DAYS_DEFAULT;
  }

  /**
   * 24 * 60 = 1440. PbIntPositive rejects zero, unlike the PbIntUnsigned settings around it.
   */
  private static final PbIntPositive
  CALL_HISTORY_CLEANUP_INTERVAL_DEFAULT = PbIntPositive.valueOf(24 * 60);

  /**
   * Returns the 1440 constant. A stored config without callHistoryCleanupInterval does not get
   * this number written back, because store() writes only present optionals.
   */
  public static final PbIntPositive
  getCallHistoryCleanupIntervalDefault()
  {
    return CALL_HISTORY_CLEANUP_INTERVAL_DEFAULT;
  }

  /**
   * The anonymizeAddressDigits setting defaults to 0 in the unsigned type. As with the other
   * defaults, the field itself stays empty until something sets it.
   */
  private static final PbIntUnsigned ANONYMIZE_ADDRESS_DIGITS_DEFAULT = PbIntUnsigned.valueOf(0);

  public static final PbIntUnsigned
  getAnonymizeAddressDigitsDefault()
  {
    return ANONYMIZE_ADDRESS_DIGITS_DEFAULT;
  }

  /**
   * Another default that is not applied inside the class. eventLogDirectory is written by store()
   * only when a value was set.
   */
  public static final String
  getEventLogDirectoryDefault()
  {
    return "";
  }

  /**
   * The default event log size is 10 in the unit the name gives. The int setter for
   * eventLogMaxMBytes goes through PbIntUnsigned.valueOf, which decides which ints are accepted.
   */
  private static final PbIntUnsigned
  EVENT_LOG_MAX_MBYTES_DEFAULT = PbIntUnsigned.valueOf(10);

  public static final PbIntUnsigned
  getEventLogMaxMBytesDefault()
  {
    return EVENT_LOG_MAX_MBYTES_DEFAULT;
  }

  /**
   * The event-log defaults differ from each other. eventLogEnabled defaults to true while
   * eventLogSystemEnabled below defaults to false, so a caller that falls back must use the
   * matching getter for each flag.
   */
  public static final boolean
  getEventLogEnabledDefault()
  {
    return true;
  }

  public static final boolean
  getEventLogSystemEnabledDefault()
  {
    return false;
  }

  /**
   * Both event-on-call defaults are true. An absent eventOnCallNoLicense therefore differs in
   * effect from an explicitly stored false, and store() preserves that difference by omitting the
   * key instead of writing the default.
   */
  public static final boolean
  getEventOnCallNoLicenseDefault()
  {
    return true;
  }

  public static final boolean
  getEventOnCallNoRouteDefault()
  {
    return true;
  }

  /**
   * The warning default of 15 sits above the critical default of 7. The class enforces no order
   * between the two, so a stored config may hold any pair of unsigned values.
   */
  private static final PbIntUnsigned LICENSE_EXPIRES_WARNING_DAYS_DEFAULT = PbIntUnsigned.valueOf(15);

  public static final PbIntUnsigned
  getLicenseExpiresWarningDaysDefault()
  {
    return LICENSE_EXPIRES_WARNING_DAYS_DEFAULT;
  }

  private static final PbIntUnsigned LICENSE_EXPIRES_CRITICAL_DAYS_DEFAULT = PbIntUnsigned.valueOf(7);

  public static final PbIntUnsigned
  getLicenseExpiresCriticalDaysDefault()
  {
    return LICENSE_EXPIRES_CRITICAL_DAYS_DEFAULT;
  }

  /**
   * The license repeat interval defaults to 0, unlike the certificate repeat interval, which
   * defaults to 3.
   */
  private static final PbIntUnsigned LICENSE_REPEAT_WARNING_DAYS_DEFAULT = PbIntUnsigned.valueOf(0);

  public static final PbIntUnsigned
  getLicenseRepeatWarningDaysDefault()
  {
    return LICENSE_REPEAT_WARNING_DAYS_DEFAULT;
  }

  /**
   * The certificate thresholds follow the same pattern as the license ones, with warning 30 and
   * critical 14, and again no order between them is checked.
   */
  private static final PbIntUnsigned CERTIFICATE_EXPIRES_WARNING_DAYS_DEFAULT = PbIntUnsigned.valueOf(30);

  public static final PbIntUnsigned
  getCertificateExpiresWarningDaysDefault()
  {
    return CERTIFICATE_EXPIRES_WARNING_DAYS_DEFAULT;
  }

  private static final PbIntUnsigned CERTIFICATE_EXPIRES_CRITICAL_DAYS_DEFAULT = PbIntUnsigned.valueOf(14);

  public static final PbIntUnsigned
  getCertificateExpiresCriticalDaysDefault()
  {
    return CERTIFICATE_EXPIRES_CRITICAL_DAYS_DEFAULT;
  }

  private static final PbIntUnsigned CERTIFICATE_REPEAT_WARNING_DAYS_DEFAULT = PbIntUnsigned.valueOf(3);

  public static final PbIntUnsigned
  getCertificateRepeatWarningDaysDefault()
  {
    return CERTIFICATE_REPEAT_WARNING_DAYS_DEFAULT;
  }

  /**
   * A plain unsigned count with a default of 5, stored through setValueInt like the other
   * PbIntUnsigned settings.
   */
  private static final PbIntUnsigned KEEP_DISCONNECTED_CALLS_SECONDS_DEFAULT = PbIntUnsigned.valueOf(5);

  public static final PbIntUnsigned
  getKeepDisconnectedCallsSecondsDefault()
  {
    return KEEP_DISCONNECTED_CALLS_SECONDS_DEFAULT;
  }

  /**
   * The warning default of 2048 is twice the critical default of 1024 below. As with the day
   * thresholds, the class checks no relation between the two levels.
   */
  private static final PbIntUnsigned DISK_SPACE_WARNING_LEVEL_DEFAULT = PbIntUnsigned.valueOf(2048);

  public static final PbIntUnsigned
  getDiskSpaceWarningLevelDefault()
  {
    return DISK_SPACE_WARNING_LEVEL_DEFAULT;
  }

  private static final PbIntUnsigned DISK_SPACE_CRITICAL_LEVEL_DEFAULT = PbIntUnsigned.valueOf(1024);

  public static final PbIntUnsigned
  getDiskSpaceCriticalLevelDefault()
  {
    return DISK_SPACE_CRITICAL_LEVEL_DEFAULT;
  }

  /**
   * The disk-space repeat interval defaults to 1. The other repeat settings have their own
   * constants and are not derived from this one.
   */
  private static final PbIntUnsigned DISK_SPACE_REPEAT_DAYS_DEFAULT = PbIntUnsigned.valueOf(1);

  public static final PbIntUnsigned
  getDiskSpaceRepeatDaysDefault()
  {
    return DISK_SPACE_REPEAT_DAYS_DEFAULT;
  }

  /**
   * The Java literal doubles each backslash, so the returned string contains single backslashes.
   * The %PROGRAMDATA% token is returned as plain text, and nothing in this class expands it.
   */
  public static final String
  getTraceFilenameDefault()
  {
    return "%PROGRAMDATA%\\EXAMPLE-VENDOR\\anynode monitor\\anynodemon-trace.log";
  }

  /**
   * The default trace level is the enum constant NONE. traceLevel itself stays an empty optional
   * until it is set or restored.
   */
  public static final AnmMonitorModuleConfigTraceLevel
  getTraceLevelDefault()
  {
    return AnmMonitorModuleConfigTraceLevel.NONE;
  }

  /**
   * The capture-stream path default uses the same %PROGRAMDATA% text form as the trace filename
   * and is likewise not expanded here.
   */
  public static final String
  getCaptureStreamFilenameDefault()
  {
    return "%PROGRAMDATA%\\EXAMPLE-VENDOR\\anynode monitor\\anynodemon-stream.xzt";
  }

  /**
   * Capture streaming defaults to off. An empty captureStreamEnabled is omitted from store()
   * output, while an explicit false is written.
   */
  public static final boolean
  getCaptureStreamEnabledDefault()
  {
    return false;
  }

  /**
   * Held as a boxed Boolean because it is passed to PbDefaultable.orDefault in store(), which
   * works on the boxed type.
   */
  private static final Boolean MESSAGE_HISTORY_ENABLED_DEFAULT = false;

  /**
   * Returns the boxed constant that store() passes to messageHistoryEnabled.orDefault. The written
   * value for an unset flag therefore comes from this getter.
   */
  public static final Boolean
  getMessageHistoryEnabledDefault()
  {
    return MESSAGE_HISTORY_ENABLED_DEFAULT;
  }

  /**
   * 0 for the maximum message length, passed by store() to orDefault when the value is unset and
   * includeDefaults is true.
   */
  private static final PbIntUnsigned MESSAGE_HISTORY_MESSAGE_MAX_LENGTH_DEFAULT = PbIntUnsigned.valueOf(0);

  public static final PbIntUnsigned
  getMessageHistoryMessageMaxLengthDefault()
  {
    return MESSAGE_HISTORY_MESSAGE_MAX_LENGTH_DEFAULT;
  }

  /**
   * The message-history retention default, also 0. store() uses it the same way as the max-length
   * default.
   */
  private static final PbIntUnsigned MESSAGE_HISTORY_DELETE_OLDER_DAYS_DEFAULT = PbIntUnsigned.valueOf(0);

  public static final PbIntUnsigned
  getMessageHistoryDeleteOlderDaysDefault()
  {
    return MESSAGE_HISTORY_DELETE_OLDER_DAYS_DEFAULT;
  }

  /**
   * 5 * 1024 = 5120 megabytes. Like the minimum below, this must be positive.
   */
  private static final PbIntPositive
  MESSAGE_HISTORY_MAX_FILE_SIZE_MBYTES_DEFAULT = PbIntPositive.valueOf(5 * 1024);

  /**
   * A PbIntPositive default of 5120. The field messageHistoryMaxFileSizeMBytes is a PbOptional, so
   * this value is never written by store() on its own.
   */
  public static final PbIntPositive
  getMessageHistoryMaxFileSizeMbytesDefault()
  {
    return MESSAGE_HISTORY_MAX_FILE_SIZE_MBYTES_DEFAULT;
  }

  /**
   * 10 * 1024 = 10240 megabytes.
   */
  private static final PbIntPositive
  MESSAGE_HISTORY_MIN_DISKSPACE_MBYTES_DEFAULT = PbIntPositive.valueOf(10 * 1024);

  /**
   * Returns the 10240 constant. Like the max file size, it is exposed for callers and is not
   * substituted into the optional field.
   */
  public static final PbIntPositive
  getMessageHistoryMinDiskspaceMbytesDefault()
  {
    return MESSAGE_HISTORY_MIN_DISKSPACE_MBYTES_DEFAULT;
  }

  /**
   * Goes through Builder.restore, so unknown keys in the store are kept in unknownOptions instead
   * of being dropped.
   */
  public static final AnmMonitorModuleConfig
  restore(PbStore store)
  {
    // The builder is used once and dropped. The returned config holds the same field references
    // the builder held at build time.
    return AnmMonitorModuleConfig.Builder.restore(store).build();
  }

  private final PbOptional<String> callHistoryDirectory;

  /**
   * Held as a PbStringList but persisted as a nested store, so its key appears under Stores rather
   * than Values.
   */
  private final PbOptional<PbStringList> callHistoryCustomHeaderNames;

  private final PbOptional<Boolean> callHistoryDisable;

  private final PbOptional<Boolean> callHistoryNoCleanup;

  /**
   * The wrapper type's valueOf and fromInt carry any range rule for this count. The class's 500000
   * default is not stored in this field.
   */
  private final PbOptional<AnmMonitorModuleConfigCallHistoryMaxRecordsValue> callHistoryMaxRecords;

  private final PbOptional<PbIntUnsigned> callHistoryDeleteOlderDays;

  private final PbOptional<PbIntUnsigned> callHistoryRecordedFilesDeleteOlderDays;

  /**
   * Declared as PbIntPositive, unlike the unsigned retention settings beside it, so a zero
   * interval cannot be represented.
   */
  private final PbOptional<PbIntPositive> callHistoryCleanupInterval;

  /**
   * Serialized through DbOptions.store(includeDefaults, includePrivateData), so what a stored copy
   * contains depends on both flags passed to store().
   */
  private final PbOptional<DbOptions> callHistoryDatabaseConfig;

  private final PbOptional<PbIntUnsigned> anonymizeAddressDigits;

  private final PbOptional<String> eventLogDirectory;

  private final PbOptional<PbIntUnsigned> eventLogMaxMBytes;

  private final PbOptional<Boolean> eventLogEnabled;

  private final PbOptional<Boolean> eventLogSystemEnabled;

  /**
   * Unlike the SIP-capture and CDR-export backend names, this is a raw PbStore with no typed
   * wrapper. store() and restore pass it through unchanged.
   */
  private final PbOptional<PbStore> eventLogBackendNames;

  private final PbOptional<String> eventLogIncludeFilter;

  private final PbOptional<String> eventLogExcludeFilter;

  /**
   * Parsed with CsObjectRecordNameSet.restore on the way in and written with its store() on the
   * way out. The CDR-export field below works the same way.
   */
  private final PbOptional<CsObjectRecordNameSet> sipCaptureBackendNames;

  private final PbOptional<CsObjectRecordNameSet> cdrExportBackendNames;

  /**
   * Unlike the neighbouring fields these have no "absent" state. The Builder starts them at true,
   * true and false, and store() writes all three every time.
   */
  private final Boolean wmiPermitted;

  /**
   * The getter returns this boxed value directly. It is not null because the builder starts it at
   * true and its setter checks for null.
   */
  private final Boolean snmpPermitted;

  /**
   * The builder starts this at false, the only one of the three plain flags that does not start at
   * true.
   */
  private final Boolean snmpFixedIndex;

  /**
   * A separate DbOptions from callHistoryDatabaseConfig and messageHistoryDataBaseOptions. Each is
   * serialized under its own key.
   */
  private final PbOptional<DbOptions> eventLogDatabaseConfig;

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

  /**
   * Persisted as a string and parsed back with AnmMonitorModuleConfigTraceLevel.fromString during
   * restore.
   */
  private final PbOptional<AnmMonitorModuleConfigTraceLevel> traceLevel;

  private final PbOptional<String> captureStreamFilename;

  private final PbOptional<Boolean> captureStreamEnabled;

  /**
   * Never null. When nothing is configured it is the empty list, not an absent optional, and
   * store() leaves it out when it is empty.
   */
  private final AmnMonitorConditionEventList conditionEvents;

  /**
   * Always present, starting as DbOptions.getDefaultInstance(). store() therefore writes it every
   * time, even when no options were set.
   */
  private final DbOptions messageHistoryDataBaseOptions;

  /**
   * PbDefaultable, not PbOptional. store() writes these only when they differ from the default, or
   * when includeDefaults is set, and it substitutes the class default for an unset value.
   */
  private final PbDefaultable<Boolean> messageHistoryEnabled;

  private final PbDefaultable<PbIntUnsigned> messageHistoryMessageMaxLength;

  private final PbDefaultable<PbIntUnsigned> messageHistoryDeleteOlderDays;

  /**
   * A PbOptional, not a PbDefaultable like the three message-history fields above, so store()
   * writes it only when present and includeDefaults has no effect on it.
   */
  private final PbOptional<PbIntPositive> messageHistoryMaxFileSizeMBytes;

  /**
   * Same handling as the max file size. An empty value is omitted from store() output regardless
   * of includeDefaults.
   */
  private final PbOptional<PbIntPositive> messageHistoryMinDiskSpaceMBytes;

  /**
   * Entries from a restored store whose addresses match none of the Values or Stores entries. They
   * are written back at the end of store().
   */
  private final PbStore unknownOptions;

  /**
   * Copies references from the builder without copying the objects. Later changes to the builder
   * do not affect this instance, because the builder's setters replace references rather than
   * mutating the shared objects.
   */
  private AnmMonitorModuleConfig(AnmMonitorModuleConfig.Builder builder)
  {

    // Checked before any field is read. The private constructor is reached only from
    // Builder.build(), so this guards against a null builder reaching it in some other way.
    PbArguments.checkNotNull(builder, "builder");

    // Fields are copied in declaration order. A new setting must be added here, in the Builder
    // fields and copy constructor, in store, restore, hashCode and equals. If one of these is
    // missed, the setting drops out of that path.
    callHistoryDirectory = builder.callHistoryDirectory;
    callHistoryCustomHeaderNames = builder.callHistoryCustomHeaderNames;
    callHistoryDisable = builder.callHistoryDisable;
    callHistoryNoCleanup = builder.callHistoryNoCleanup;
    callHistoryMaxRecords = builder.callHistoryMaxRecords;
    callHistoryDeleteOlderDays = builder.callHistoryDeleteOlderDays;
    callHistoryRecordedFilesDeleteOlderDays = builder.callHistoryRecordedFilesDeleteOlderDays;
    callHistoryCleanupInterval = builder.callHistoryCleanupInterval;
    callHistoryDatabaseConfig = builder.callHistoryDatabaseConfig;
    anonymizeAddressDigits = builder.anonymizeAddressDigits;
    eventLogDirectory = builder.eventLogDirectory;
    eventLogMaxMBytes = builder.eventLogMaxMBytes;
    eventLogEnabled = builder.eventLogEnabled;
    eventLogSystemEnabled = builder.eventLogSystemEnabled;
    eventLogBackendNames = builder.eventLogBackendNames;
    eventLogIncludeFilter = builder.eventLogIncludeFilter;
    eventLogExcludeFilter = builder.eventLogExcludeFilter;
    sipCaptureBackendNames = builder.sipCaptureBackendNames;
    cdrExportBackendNames = builder.cdrExportBackendNames;
    wmiPermitted = builder.wmiPermitted;
    snmpPermitted = builder.snmpPermitted;
    snmpFixedIndex = builder.snmpFixedIndex;
    eventLogDatabaseConfig = builder.eventLogDatabaseConfig;
    eventOnCallNoLicense = builder.eventOnCallNoLicense;
    eventOnCallNoRoute = builder.eventOnCallNoRoute;
    licenseExpiresWarningDays = builder.licenseExpiresWarningDays;
    licenseExpiresCriticalDays = builder.licenseExpiresCriticalDays;
    licenseRepeatWarningDays = builder.licenseRepeatWarningDays;
    certificateExpiresWarningDays = builder.certificateExpiresWarningDays;
    certificateExpiresCriticalDays = builder.certificateExpiresCriticalDays;
    certificateRepeatWarningDays = builder.certificateRepeatWarningDays;
    keepDisconnectedCallsSeconds = builder.keepDisconnectedCallsSeconds;
    diskSpaceWarningLevel = builder.diskSpaceWarningLevel;
    diskSpaceCriticalLevel = builder.diskSpaceCriticalLevel;
    diskSpaceRepeatDays = builder.diskSpaceRepeatDays;
    traceFilename = builder.traceFilename;
    traceLevel = builder.traceLevel;
    captureStreamFilename = builder.captureStreamFilename;
    captureStreamEnabled = builder.captureStreamEnabled;
    // Never null. The builder starts it at the empty instance and setConditionEvents checks for
    // null.
    conditionEvents = builder.conditionEvents;
    messageHistoryDataBaseOptions = builder.messageHistoryDataBaseOptions;
    messageHistoryEnabled = builder.messageHistoryEnabled;
    messageHistoryMessageMaxLength = builder.messageHistoryMessageMaxLength;
    messageHistoryDeleteOlderDays = builder.messageHistoryDeleteOlderDays;
    messageHistoryMaxFileSizeMBytes = builder.messageHistoryMaxFileSizeMBytes;
    messageHistoryMinDiskSpaceMBytes = builder.messageHistoryMinDiskSpaceMBytes;
    // Taken last, like the other fields, with no filtering. Whatever store the builder holds is
    // merged into the output of every store() call.
    unknownOptions = builder.unknownOptions;
  }

  /**
   * Returns the optional as held. An empty result means the setting was not configured, not that
   * it is the empty string.
   */
  public final PbOptional<String>
  getCallHistoryDirectory()
  {
    return callHistoryDirectory;
  }

  public final PbOptional<PbStringList>
  getCallHistoryCustomHeaderNames()
  {
    return callHistoryCustomHeaderNames;
  }

  public final PbOptional<Boolean>
  getCallHistoryDisable()
  {
    return callHistoryDisable;
  }

  public final PbOptional<Boolean>
  getCallHistoryNoCleanup()
  {
    return callHistoryNoCleanup;
  }

  public final PbOptional<AnmMonitorModuleConfigCallHistoryMaxRecordsValue>
  getCallHistoryMaxRecords()
  {
    return callHistoryMaxRecords;
  }

  public final PbOptional<PbIntUnsigned>
  getCallHistoryDeleteOlderDays()
  {
    return callHistoryDeleteOlderDays;
  }

  public final PbOptional<PbIntUnsigned>
  getCallHistoryRecordedFilesDeleteOlderDays()
  {
    return callHistoryRecordedFilesDeleteOlderDays;
  }

  public final PbOptional<PbIntPositive>
  getCallHistoryCleanupInterval()
  {
    return callHistoryCleanupInterval;
  }

  public final PbOptional<DbOptions>
  getCallHistoryDatabaseConfig()
  {
    return callHistoryDatabaseConfig;
  }

  public final PbOptional<PbIntUnsigned>
  getAnonymizeAddressDigits()
  {
    return anonymizeAddressDigits;
  }

  public final PbOptional<String>
  getEventLogDirectory()
  {
    return eventLogDirectory;
  }

  public final PbOptional<PbIntUnsigned>
  getEventLogMaxMBytes()
  {
    return eventLogMaxMBytes;
  }

  public final PbOptional<Boolean>
  getEventLogEnabled()
  {
    return eventLogEnabled;
  }

  public final PbOptional<Boolean>
  getEventLogSystemEnabled()
  {
    return eventLogSystemEnabled;
  }

  /**
   * Returns the raw nested store as it was restored or set. The caller must interpret its
   * contents, since no typed view is offered.
   */
  public final PbOptional<PbStore>
  getEventLogBackendNames()
  {
    return eventLogBackendNames;
  }

  public final PbOptional<String>
  getEventLogIncludeFilter()
  {
    return eventLogIncludeFilter;
  }

  public final PbOptional<String>
  getEventLogExcludeFilter()
  {
    return eventLogExcludeFilter;
  }

  public final PbOptional<CsObjectRecordNameSet>
  getSipCaptureBackendNames()
  {
    return sipCaptureBackendNames;
  }

  /**
   * The CDR hook clients the monitor hands its call detail records to.
   */
  public final PbOptional<CsObjectRecordNameSet>
  getCdrExportBackendNames()
  {
    return cdrExportBackendNames;
  }

  /**
   * Returns the boxed Boolean, which cannot be absent. Callers can unbox it directly, as store()
   * does with booleanValue().
   */
  public final Boolean
  getWmiPermitted()
  {
    return wmiPermitted;
  }

  public final Boolean
  getSnmpPermitted()
  {
    return snmpPermitted;
  }

  public final Boolean
  getSnmpFixedIndex()
  {
    return snmpFixedIndex;
  }

  public final PbOptional<DbOptions>
  getEventLogDatabaseConfig()
  {
    return eventLogDatabaseConfig;
  }

  public final PbOptional<Boolean>
  getEventOnCallNoLicense()
  {
    return eventOnCallNoLicense;
  }

  public final PbOptional<Boolean>
  getEventOnCallNoRoute()
  {
    return eventOnCallNoRoute;
  }

  public final PbOptional<PbIntUnsigned>
  getLicenseExpiresWarningDays()
  {
    return licenseExpiresWarningDays;
  }

  public final PbOptional<PbIntUnsigned>
  getLicenseExpiresCriticalDays()
  {
    return licenseExpiresCriticalDays;
  }

  public final PbOptional<PbIntUnsigned>
  getLicenseRepeatWarningDays()
  {
    return licenseRepeatWarningDays;
  }

  public final PbOptional<PbIntUnsigned>
  getCertificateExpiresWarningDays()
  {
    return certificateExpiresWarningDays;
  }

  public final PbOptional<PbIntUnsigned>
  getCertificateExpiresCriticalDays()
  {
    return certificateExpiresCriticalDays;
  }

  public final PbOptional<PbIntUnsigned>
  getCertificateRepeatWarningDays()
  {
    return certificateRepeatWarningDays;
  }

  public final PbOptional<PbIntUnsigned>
  getKeepDisconnectedCallsSeconds()
  {
    return keepDisconnectedCallsSeconds;
  }

  public final PbOptional<PbIntUnsigned>
  getDiskSpaceWarningLevel()
  {
    return diskSpaceWarningLevel;
  }

  public final PbOptional<PbIntUnsigned>
  getDiskSpaceCriticalLevel()
  {
    return diskSpaceCriticalLevel;
  }

  public final PbOptional<PbIntUnsigned>
  getDiskSpaceRepeatDays()
  {
    return diskSpaceRepeatDays;
  }

  public final PbOptional<String>
  getTraceFilename()
  {
    return traceFilename;
  }

  public final PbOptional<AnmMonitorModuleConfigTraceLevel>
  getTraceLevel()
  {
    return traceLevel;
  }

  public final PbOptional<String>
  getCaptureStreamFilename()
  {
    return captureStreamFilename;
  }

  public final PbOptional<Boolean>
  getCaptureStreamEnabled()
  {
    return captureStreamEnabled;
  }

  /**
   * Returns the list as held. An unconfigured config returns the shared empty instance rather than
   * an absent optional.
   */
  public final AmnMonitorConditionEventList
  getConditionEvents()
  {
    return conditionEvents;
  }

  /**
   * Not optional. A config built without setting it returns the builder's starting
   * DbOptions.getDefaultInstance().
   */
  public final DbOptions
  getMessageHistoryDataBaseOptions()
  {
    return messageHistoryDataBaseOptions;
  }

  /**
   * isDefault() tells whether the value was set explicitly.
   * orDefault(getMessageHistoryEnabledDefault()) gives the effective value, which is how store()
   * reads it.
   */
  public final PbDefaultable<Boolean>
  getMessageHistoryEnabled()
  {
    return messageHistoryEnabled;
  }

  public final PbDefaultable<PbIntUnsigned>
  getMessageHistoryMessageMaxLength()
  {
    return messageHistoryMessageMaxLength;
  }

  public final PbDefaultable<PbIntUnsigned>
  getMessageHistoryDeleteOlderDays()
  {
    return messageHistoryDeleteOlderDays;
  }

  public final PbOptional<PbIntPositive>
  getMessageHistoryMaxFileSizeMBytes()
  {
    return messageHistoryMaxFileSizeMBytes;
  }

  public final PbOptional<PbIntPositive>
  getMessageHistoryMinDiskSpaceMBytes()
  {
    return messageHistoryMinDiskSpaceMBytes;
  }

  /**
   * After a restore this holds only the keys that matched no Values or Stores address. A config
   * built from scratch returns the empty store.
   */
  public final PbStore
  getUnknownOptions()
  {
    return unknownOptions;
  }

  /**
   * Scalar keys in the persisted store. The address strings are the on-disk key names. Renaming
   * one makes existing stored configurations lose that setting: restore would not find it, and the
   * old key would fall into unknownOptions and be written back unchanged. Every scalar key read in
   * Builder.restore must be listed here, or it is also copied into unknownOptions.
   */
  private enum Values implements PbStoreField
  {

    /**
     * The string is the stored key name, and it matches the field name for this entry.
     */
    CALL_HISTORY_DIRECTORY("callHistoryDirectory"),

    CALL_HISTORY_DISABLE("callHistoryDisable"),

    CALL_HISTORY_NO_CLEANUP("callHistoryNoCleanup"),

    /**
     * Read back with the wrapper's fromInt and written with intValue(), so the stored form is a
     * plain int.
     */
    CALL_HISTORY_MAX_RECORDS("callHistoryMaxRecords"),

    CALL_HISTORY_DELETE_OLDER_DAYS("callHistoryDeleteOlderDays"),

    CALL_HISTORY_RECORDED_FILES_DELETE_OLDER_DAYS("callHistoryRecordedFilesDeleteOlderDays"),

    CALL_HISTORY_CLEANUP_INTERVAL("callHistoryCleanupInterval"),

    ANONYMIZE_ADDRESS_DIGITS("anonymizeAddressDigits"),

    EVENT_LOG_DIRECTORY("eventLogDirectory"),

    EVENT_LOG_MAX_MBYTES("eventLogMaxMBytes"),

    EVENT_LOG_ENABLED("eventLogEnabled"),

    EVENT_LOG_SYSTEM_ENABLED("eventLogSystemEnabled"),

    /**
     * The event-on-call keys are grouped here with the event-log keys. Their placement among the
     * enum entries does not affect the order store() writes them in.
     */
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

    /**
     * The three flag keys are read with getValueBool and applied unwrapped, because their builder
     * setters take a Boolean rather than an optional.
     */
    WMI_PERMITTED("wmiPermitted"),

    SNMP_PERMITTED("snmpPermitted"),

    SNMP_FIXED_INDEX("snmpFixedIndex"),

    TRACE_FILENAME("traceFilename"),

    /**
     * A scalar string key, so it is listed under Values even though it holds an enum. Its text
     * form must be one that AnmMonitorModuleConfigTraceLevel.fromString accepts.
     */
    TRACE_LEVEL("traceLevel"),

    CAPTURE_STREAM_FILENAME("captureStreamFilename"),

    CAPTURE_STREAM_ENABLED("captureStreamEnabled"),

    // Message history

    MESSAGE_HISTORY_ENABLED("messageHistoryEnabled"),

    /**
     * Kept under Values although it belongs to the message-history group. An entry's enum is
     * chosen by whether the key holds a scalar or a nested store, not by topic.
     */
    MESSAGE_HISTORY_MESSAGE_MAX_LENGTH("messageHistoryMessageMaxLength"),

    MESSAGE_HISTORY_DELETE_OLDER_DAYS("messageHistoryDeleteOlderDays"),

    /**
     * The key uses "MBytes" while the default getter is spelled
     * getMessageHistoryMaxFileSizeMbytesDefault. Only this string is used for persistence.
     */
    MESSAGE_HISTORY_MAX_FILE_SIZE_MBYTES("messageHistoryMaxFileSizeMBytes"),

    MESSAGE_HISTORY_MIN_DISK_SPACE_MBYTES("messageHistoryMinDiskSpaceMBytes");

    /**
     * Created once per constant and shared by every store and restore call.
     */
    private final PbStoreAddress address;

    /**
     * Runs once for each constant when the enum class initializes. The null check guards the
     * literal passed by each constant above.
     */
    Values(String address)
    {

      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    /**
     * Part of the PbStoreField contract, which lets restore loop over Values.values() and
     * Stores.values() through the shared interface.
     */
    @Override
    public final PbStoreAddress
    getAddress()
    {
      return address;
    }
  }

  /**
   * Nested-store keys in the persisted store, removed with delStore during restore. A sub-store
   * key listed under Values instead would not be removed, and would end up duplicated in
   * unknownOptions.
   */
  private enum Stores implements PbStoreField
  {

    /**
     * The header-name list is written as a nested store, so its address is removed with delStore
     * during restore.
     */
    CALL_HISTORY_CUSTOM_HEADER_NAMES("callHistoryCustomHeaderNames"),

    /**
     * Holds whatever PbStore was set, with no typed conversion in either direction.
     */
    EVENT_LOG_BACKEND_NAMES("eventLogBackendNames"),

    SIP_CAPTURE_BACKEND_NAMES("sipCaptureBackendNames"),

    CDR_EXPORT_BACKEND_NAMES("cdrExportBackendNames"),

    /**
     * The key is spelled "callHistoryDataBaseOptions" while the field is
     * callHistoryDatabaseConfig. The key string is what stored data uses, so it must stay as
     * written.
     */
    CALL_HISTORY_DATABASE_OPTIONS("callHistoryDataBaseOptions"),

    /**
     * As with the call-history entry, the key string "eventLogDataBaseOptions" differs in spelling
     * from the field name eventLogDatabaseConfig, and only the key string matters for persistence.
     */
    EVENT_LOG_DATABASE_OPTIONS("eventLogDataBaseOptions"),

    /**
     * Written only when the list is non-empty. A stored config without this key restores to the
     * empty list.
     */
    CONDITION_EVENTS("conditionEvents"),

    // Message history

    MESSAGE_HISTORY_DATABASE_OPTIONS("messageHistoryDataBaseOptions");

    /**
     * Same role as the address in Values. One address object is created per constant and reused.
     */
    private final PbStoreAddress address;

    /**
     * Mirrors the Values constructor. The two enums differ only in which deletion method restore
     * applies to their addresses.
     */
    Stores(String address)
    {

      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    /**
     * Supplies the nested-store address used by setStore in store() and by getStore and delStore
     * in restore.
     */
    @Override
    public final PbStoreAddress
    getAddress()
    {
      return address;
    }
  }

  /**
   * Serializes to a PbStore. Absent optionals are omitted, so a restore of the result gives back
   * an equal object. includeDefaults and includePrivateData are passed down to the nested
   * DbOptions stores. includeDefaults also forces the PbDefaultable message-history values to be
   * written. The other scalar settings are written only when present, whatever includeDefaults
   * says.
   */
  public final PbStore
  store(boolean includeDefaults, boolean includePrivateData)
  {

    // A fresh builder on each call. Nothing is cached, so calls with different flags produce
    // independent stores.
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // Each optional that follows uses the same pattern. It is tested for presence, then written
    // with the setter for its stored type: setValue for strings, setValueBool, setValueInt, or
    // setStore for nested data.
    if (callHistoryDirectory.isPresent()) {
      storeBuilder.setValue(Values.CALL_HISTORY_DIRECTORY.getAddress(),
                            callHistoryDirectory.get()
      );
    }

    if (callHistoryCustomHeaderNames.isPresent()) {
      // The list is written as a nested store. Builder.restore reads it back with
      // PbStringList.restore.
      storeBuilder.setStore(Stores.CALL_HISTORY_CUSTOM_HEADER_NAMES.getAddress(),
                            callHistoryCustomHeaderNames.get().store()
      );
    }

    // booleanValue() unboxes the value held in the optional. The key is written only when a value
    // is present, so true and false are both preserved as given.
    if (callHistoryDisable.isPresent()) {
      storeBuilder.setValueBool(Values.CALL_HISTORY_DISABLE.getAddress(),
                                callHistoryDisable.get().booleanValue()
      );
    }

    if (callHistoryNoCleanup.isPresent()) {
      storeBuilder.setValueBool(Values.CALL_HISTORY_NO_CLEANUP.getAddress(),
                                callHistoryNoCleanup.get().booleanValue()
      );
    }

    // intValue() flattens the wrapper to a plain int. restore rebuilds the wrapper with
    // AnmMonitorModuleConfigCallHistoryMaxRecordsValue.fromInt.
    if (callHistoryMaxRecords.isPresent()) {
      storeBuilder.setValueInt(Values.CALL_HISTORY_MAX_RECORDS.getAddress(),
                               callHistoryMaxRecords.get().intValue()
      );
    }

    if (callHistoryDeleteOlderDays.isPresent()) {
      storeBuilder.setValueInt(Values.CALL_HISTORY_DELETE_OLDER_DAYS.getAddress(),
                               callHistoryDeleteOlderDays.get().intValue()
      );
    }

    if (callHistoryRecordedFilesDeleteOlderDays.isPresent()) {
      storeBuilder.setValueInt(Values.CALL_HISTORY_RECORDED_FILES_DELETE_OLDER_DAYS.getAddress(),
                               callHistoryRecordedFilesDeleteOlderDays.get().intValue()
      );
    }

    // For example, a set interval of 1440 is written as the int 1440 and read back through
    // PbIntPositive.fromInt.
    if (callHistoryCleanupInterval.isPresent()) {
      storeBuilder.setValueInt(Values.CALL_HISTORY_CLEANUP_INTERVAL.getAddress(),
                               callHistoryCleanupInterval.get().intValue()
      );
    }

    // The nested DbOptions gets both flags passed down, so private data inside it is written only
    // when includePrivateData is true.
    if (callHistoryDatabaseConfig.isPresent()) {
      storeBuilder.setStore(Stores.CALL_HISTORY_DATABASE_OPTIONS.getAddress(),
                            callHistoryDatabaseConfig.get().store(includeDefaults, includePrivateData)
      );
    }

    if (anonymizeAddressDigits.isPresent()) {
      storeBuilder.setValueInt(Values.ANONYMIZE_ADDRESS_DIGITS.getAddress(),
                               anonymizeAddressDigits.get().intValue()
      );
    }

    // The string is written as given. An empty string that was explicitly set is still present and
    // is therefore written.
    if (eventLogDirectory.isPresent()) {
      storeBuilder.setValue(Values.EVENT_LOG_DIRECTORY.getAddress(),
                            eventLogDirectory.get()
      );
    }

    if (eventLogMaxMBytes.isPresent()) {
      storeBuilder.setValueInt(Values.EVENT_LOG_MAX_MBYTES.getAddress(),
                               eventLogMaxMBytes.get().intValue()
      );
    }

    if (eventLogEnabled.isPresent()) {
      storeBuilder.setValueBool(Values.EVENT_LOG_ENABLED.getAddress(),
                                eventLogEnabled.get().booleanValue()
      );
    }

    if (eventLogSystemEnabled.isPresent()) {
      storeBuilder.setValueBool(Values.EVENT_LOG_SYSTEM_ENABLED.getAddress(),
                                eventLogSystemEnabled.get().booleanValue()
      );
    }

    if (eventLogBackendNames.isPresent()) {
      // The PbStore is stored as held, with no conversion, matching how restore passes it through.
      storeBuilder.setStore(Stores.EVENT_LOG_BACKEND_NAMES.getAddress(),
                            eventLogBackendNames.get()
      );
    }

    if (eventLogIncludeFilter.isPresent()) {
      storeBuilder.setValue(Values.EVENT_LOG_INCLUDE_FILTER.getAddress(),
                            eventLogIncludeFilter.get()
      );
    }

    if (eventLogExcludeFilter.isPresent()) {
      storeBuilder.setValue(Values.EVENT_LOG_EXCLUDE_FILTER.getAddress(),
                            eventLogExcludeFilter.get()
      );
    }

    // CsObjectRecordNameSet serializes itself with a no-argument store(), so includeDefaults and
    // includePrivateData do not reach it.
    if (sipCaptureBackendNames.isPresent()) {
      storeBuilder.setStore(Stores.SIP_CAPTURE_BACKEND_NAMES.getAddress(),
                            sipCaptureBackendNames.get().store()
      );
    }

    if (cdrExportBackendNames.isPresent()) {
      storeBuilder.setStore(Stores.CDR_EXPORT_BACKEND_NAMES.getAddress(),
                            cdrExportBackendNames.get().store()
      );
    }

    // Written unconditionally because these fields have no absent state. A stored config therefore
    // always contains these three keys.
    storeBuilder.setValueBool(Values.WMI_PERMITTED.getAddress(),
                              wmiPermitted.booleanValue()
    );

    // The three flags are written unboxed in a fixed order. Their order in the output does not
    // matter to restore, which looks each up by address.
    storeBuilder.setValueBool(Values.SNMP_PERMITTED.getAddress(),
                              snmpPermitted.booleanValue()
    );

    storeBuilder.setValueBool(Values.SNMP_FIXED_INDEX.getAddress(),
                              snmpFixedIndex.booleanValue()
    );

    // Same handling as callHistoryDatabaseConfig, under its own key "eventLogDataBaseOptions".
    if (eventLogDatabaseConfig.isPresent()) {
      storeBuilder.setStore(Stores.EVENT_LOG_DATABASE_OPTIONS.getAddress(),
                            eventLogDatabaseConfig.get().store(includeDefaults, includePrivateData)
      );
    }

    if (eventOnCallNoLicense.isPresent()) {
      storeBuilder.setValueBool(Values.EVENT_ON_CALL_NO_LICENSE.getAddress(),
                                eventOnCallNoLicense.get().booleanValue()
      );
    }

    if (eventOnCallNoRoute.isPresent()) {
      storeBuilder.setValueBool(Values.EVENT_ON_CALL_NO_ROUTE.getAddress(),
                                eventOnCallNoRoute.get().booleanValue()
      );
    }

    // The license and certificate thresholds that follow are all written independently. A config
    // may carry a warning value without the matching critical value.
    if (licenseExpiresWarningDays.isPresent()) {
      storeBuilder.setValueInt(Values.LICENSE_EXPIRES_WARNING_DAYS.getAddress(),
                               licenseExpiresWarningDays.get().intValue()
      );
    }

    if (licenseExpiresCriticalDays.isPresent()) {
      storeBuilder.setValueInt(Values.LICENSE_EXPIRES_CRITICAL_DAYS.getAddress(),
                               licenseExpiresCriticalDays.get().intValue()
      );
    }

    if (licenseRepeatWarningDays.isPresent()) {
      storeBuilder.setValueInt(Values.LICENSE_REPEAT_WARNING_DAYS.getAddress(),
                               licenseRepeatWarningDays.get().intValue()
      );
    }

    if (certificateExpiresWarningDays.isPresent()) {
      storeBuilder.setValueInt(Values.CERTIFICATE_EXPIRES_WARNING_DAYS.getAddress(),
                               certificateExpiresWarningDays.get().intValue()
      );
    }

    if (certificateExpiresCriticalDays.isPresent()) {
      storeBuilder.setValueInt(Values.CERTIFICATE_EXPIRES_CRITICAL_DAYS.getAddress(),
                               certificateExpiresCriticalDays.get().intValue()
      );
    }

    if (certificateRepeatWarningDays.isPresent()) {
      storeBuilder.setValueInt(Values.CERTIFICATE_REPEAT_WARNING_DAYS.getAddress(),
                               certificateRepeatWarningDays.get().intValue()
      );
    }

    if (keepDisconnectedCallsSeconds.isPresent()) {
      storeBuilder.setValueInt(Values.KEEP_DISCONNECTED_CALLS_SECONDS.getAddress(),
                               keepDisconnectedCallsSeconds.get().intValue()
      );
    }

    // Disk-space levels are written as plain ints, like the day counts above, using the same
    // conditional pattern.
    if (diskSpaceWarningLevel.isPresent()) {
      storeBuilder.setValueInt(Values.DISK_SPACE_WARNING_LEVEL.getAddress(),
                               diskSpaceWarningLevel.get().intValue()
      );
    }

    if (diskSpaceCriticalLevel.isPresent()) {
      storeBuilder.setValueInt(Values.DISK_SPACE_CRITICAL_LEVEL.getAddress(),
                               diskSpaceCriticalLevel.get().intValue()
      );
    }

    if (diskSpaceRepeatDays.isPresent()) {
      storeBuilder.setValueInt(Values.DISK_SPACE_REPEAT_DAYS.getAddress(),
                               diskSpaceRepeatDays.get().intValue()
      );
    }

    // Written as stored text. The default path is never written here unless it was explicitly set.
    if (traceFilename.isPresent()) {
      storeBuilder.setValue(Values.TRACE_FILENAME.getAddress(),
                            traceFilename.get()
      );
    }

    if (traceLevel.isPresent()) {
      // The enum value is handed to setValue as is. restore parses it back with
      // AnmMonitorModuleConfigTraceLevel.fromString, so the two must agree on the text form.
      storeBuilder.setValue(Values.TRACE_LEVEL.getAddress(),
                            traceLevel.get()
      );
    }

    if (captureStreamFilename.isPresent()) {
      storeBuilder.setValue(Values.CAPTURE_STREAM_FILENAME.getAddress(),
                            captureStreamFilename.get()
      );
    }

    // An explicit false is written, while an empty optional is not. The two therefore remain
    // distinct after a round trip.
    if (captureStreamEnabled.isPresent()) {
      storeBuilder.setValueBool(Values.CAPTURE_STREAM_ENABLED.getAddress(),
                                captureStreamEnabled.get().booleanValue()
      );
    }

    // An empty list is omitted. restore then keeps the builder's empty instance, so the round trip
    // still compares equal.
    if (!conditionEvents.isEmpty()) {
      // The list serializes itself through its own no-argument store().
      storeBuilder.setStore(Stores.CONDITION_EVENTS.getAddress(),
                            conditionEvents.store()
      );
    }

    // Written even when it equals the default, because the field is never absent.
    storeBuilder.setStore(Stores.MESSAGE_HISTORY_DATABASE_OPTIONS.getAddress(),
                          messageHistoryDataBaseOptions.store(includeDefaults, includePrivateData)
    );

    // Skipped when the value is at its default and includeDefaults is false. With includeDefaults,
    // an unset value is written as getMessageHistoryEnabledDefault(), which is false.
    if (!messageHistoryEnabled.isDefault() || includeDefaults) {
      // Example: a fresh config writes false here when includeDefaults is true, and writes nothing
      // when it is false. After setMessageHistoryEnabled(false), false is written in both cases.
      storeBuilder.setValueBool(Values.MESSAGE_HISTORY_ENABLED.getAddress(),
                                messageHistoryEnabled.orDefault(getMessageHistoryEnabledDefault()).booleanValue()
      );
    }

    // The same rule as above. An unset value is written as the default of 0 when includeDefaults
    // is true.
    if (!messageHistoryMessageMaxLength.isDefault() || includeDefaults) {
      // intValue() converts the effective unsigned value, whether it was set explicitly or taken
      // from the 0 default.
      storeBuilder.setValueInt(Values.MESSAGE_HISTORY_MESSAGE_MAX_LENGTH.getAddress(),
                               messageHistoryMessageMaxLength.orDefault(getMessageHistoryMessageMaxLengthDefault()).intValue()
      );
    }

    // The same rule again. An unset value is written as the default of 0 when includeDefaults is
    // true.
    if (!messageHistoryDeleteOlderDays.isDefault() || includeDefaults) {
      // As with the two keys above, an explicitly set 0 is written even when includeDefaults is
      // false, because being set is what makes isDefault() false.
      storeBuilder.setValueInt(Values.MESSAGE_HISTORY_DELETE_OLDER_DAYS.getAddress(),
                               messageHistoryDeleteOlderDays.orDefault(getMessageHistoryDeleteOlderDaysDefault()).intValue()
      );
    }

    // A PbOptional, so includeDefaults does not force it out, and the 5120 default is not written
    // when it is empty.
    if (messageHistoryMaxFileSizeMBytes.isPresent()) {
      storeBuilder.setValueInt(Values.MESSAGE_HISTORY_MAX_FILE_SIZE_MBYTES.getAddress(),
                               messageHistoryMaxFileSizeMBytes.get().intValue()
      );
    }

    // Same as the max file size. The 10240 default never appears in the output unless it was
    // explicitly set.
    if (messageHistoryMinDiskSpaceMBytes.isPresent()) {
      storeBuilder.setValueInt(Values.MESSAGE_HISTORY_MIN_DISK_SPACE_MBYTES.getAddress(),
                               messageHistoryMinDiskSpaceMBytes.get().intValue()
      );
    }

    // Merged after all known fields. restore removed every known address from unknownOptions, so
    // under normal use the merge adds keys and does not meet known ones.
    storeBuilder.merge(unknownOptions, true);

    // The builder stays local, so the returned store cannot be changed through this config.
    return storeBuilder.build();
  }

  /**
   * Starts a builder from this instance's current values, which can then be changed to derive a
   * new config.
   */
  public final AnmMonitorModuleConfig.Builder
  newBuilder()
  {
    // Builder.copyOf copies references, so build() on an unchanged result gives a config equal to
    // this one.
    return AnmMonitorModuleConfig.Builder.copyOf(this);
  }

  /**
   * Cached hash. 0 means "not yet computed". A config whose real hash is 0 is recomputed on every
   * call, which is harmless. Two racing threads both compute and store the same value, and int
   * writes are atomic, so no synchronization is needed.
   */
  private int hash;

  @Override
  public final int
  hashCode()
  {
    //
    // Lazy initialization is okay.
    //
    int result = hash;

    // The local copy, not the field, is returned. A concurrent write to hash cannot change the
    // value this call gives back.
    if (result == 0) {

      // Every field that equals() compares must be mixed in here too, or equal objects could get
      // different hashes.
      final int prime = 31;

      // Seeded with 1, and 31 is used as the multiplier, in the usual Java pattern.
      result = 1;

      // Each step multiplies by 31 and adds the next field's hash, and int overflow wraps
      // silently. Reordering these lines changes the resulting numbers but not whether equal
      // objects agree.
      result = prime * result + callHistoryDirectory.hashCode();
      result = prime * result + callHistoryCustomHeaderNames.hashCode();
      result = prime * result + callHistoryDisable.hashCode();
      result = prime * result + callHistoryNoCleanup.hashCode();
      result = prime * result + callHistoryMaxRecords.hashCode();
      result = prime * result + callHistoryDeleteOlderDays.hashCode();
      result = prime * result + callHistoryRecordedFilesDeleteOlderDays.hashCode();
      result = prime * result + callHistoryCleanupInterval.hashCode();
      result = prime * result + callHistoryDatabaseConfig.hashCode();
      result = prime * result + anonymizeAddressDigits.hashCode();
      result = prime * result + eventLogDirectory.hashCode();
      result = prime * result + eventLogMaxMBytes.hashCode();
      result = prime * result + eventLogEnabled.hashCode();
      result = prime * result + eventLogSystemEnabled.hashCode();
      result = prime * result + eventLogBackendNames.hashCode();
      result = prime * result + eventLogIncludeFilter.hashCode();
      result = prime * result + eventLogExcludeFilter.hashCode();
      result = prime * result + sipCaptureBackendNames.hashCode();
      result = prime * result + cdrExportBackendNames.hashCode();
      // The plain flags use Boolean.hashCode, which gives 1231 for true and 1237 for false.
      result = prime * result + wmiPermitted.hashCode();
      result = prime * result + snmpPermitted.hashCode();
      result = prime * result + snmpFixedIndex.hashCode();
      result = prime * result + eventLogDatabaseConfig.hashCode();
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
      result = prime * result + messageHistoryDataBaseOptions.hashCode();
      result = prime * result + messageHistoryEnabled.hashCode();
      result = prime * result + messageHistoryMessageMaxLength.hashCode();
      result = prime * result + messageHistoryDeleteOlderDays.hashCode();
      result = prime * result + messageHistoryMaxFileSizeMBytes.hashCode();
      result = prime * result + messageHistoryMinDiskSpaceMBytes.hashCode();
      // unknownOptions is mixed in last. Configs that differ only in unknown keys therefore
      // usually hash differently.
      result = prime * result + unknownOptions.hashCode();

      // Written only after the full computation, so another thread never reads a partly built
      // hash.
      hash = result;
    }
    return result;
  }

  @Override
  public boolean
  equals(Object obj)
  {
    // Identity shortcut, which also skips computing or comparing cached hashes.
    if (this == obj) {
      return true;
    }

    // instanceof is false for null, so equals(null) returns false here without a separate null
    // check.
    if (!(obj instanceof AnmMonitorModuleConfig)) {
      return false;
    }

    // Fast rejection: when both hashes are already cached and differ, the objects cannot be equal.
    // A hash of 0 means "not cached", so in that case the full comparison runs.
    AnmMonitorModuleConfig other = (AnmMonitorModuleConfig)obj;

    //
    // Check hash.
    //
    if (hash != 0 && other.hash != 0) {
      // Only reached when both hashes are cached. Equal cached hashes do not prove equality, so
      // the field checks still run.
      if (hash != other.hash) {
        return false;
      }
    }

    // The compared fields must match those used in hashCode(), including unknownOptions. Two
    // configs that differ only in unknown keys are therefore not equal.
    if (!callHistoryDirectory.equals(other.callHistoryDirectory)) {
      // Checks run in the same field order as hashCode and stop at the first difference.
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
    if (!callHistoryDatabaseConfig.equals(other.callHistoryDatabaseConfig)) {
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
    if (!eventLogBackendNames.equals(other.eventLogBackendNames)) {
      return false;
    }
    if (!eventLogIncludeFilter.equals(other.eventLogIncludeFilter)) {
      return false;
    }
    if (!eventLogExcludeFilter.equals(other.eventLogExcludeFilter)) {
      return false;
    }
    if (!sipCaptureBackendNames.equals(other.sipCaptureBackendNames)) {
      return false;
    }
    if (!cdrExportBackendNames.equals(other.cdrExportBackendNames)) {
      return false;
    }
    // Boolean.equals compares values, not identity, so two separately boxed true values are equal.
    if (!wmiPermitted.equals(other.wmiPermitted)) {
      return false;
    }
    if (!snmpPermitted.equals(other.snmpPermitted)) {
      return false;
    }
    if (!snmpFixedIndex.equals(other.snmpFixedIndex)) {
      return false;
    }
    if (!eventLogDatabaseConfig.equals(other.eventLogDatabaseConfig)) {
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
    // Compared by the list's own equals. The empty instance and any other empty list are equal
    // only if that equals says so.
    if (!conditionEvents.equals(other.conditionEvents)) {
      return false;
    }
    if (!messageHistoryDataBaseOptions.equals(other.messageHistoryDataBaseOptions)) {
      return false;
    }
    if (!messageHistoryEnabled.equals(other.messageHistoryEnabled)) {
      return false;
    }
    if (!messageHistoryMessageMaxLength.equals(other.messageHistoryMessageMaxLength)) {
      return false;
    }
    if (!messageHistoryDeleteOlderDays.equals(other.messageHistoryDeleteOlderDays)) {
      return false;
    }
    if (!messageHistoryMaxFileSizeMBytes.equals(other.messageHistoryMaxFileSizeMBytes)) {
      return false;
    }
    if (!messageHistoryMinDiskSpaceMBytes.equals(other.messageHistoryMinDiskSpaceMBytes)) {
      return false;
    }
    if (!unknownOptions.equals(other.unknownOptions)) {
      return false;
    }

    // Reached only when every field matched, including unknownOptions.
    return true;
  }

  /**
   * Uses store(false, false), so the text leaves out defaults and private data held in the nested
   * DbOptions.
   */
  @Override
  public String
  toString()
  {
    // Builds a new store on each call, so toString is as costly as a full serialization.
    return store(false, false).toString();
  }

  /**
   * Builder class for creating instances.
   */
  public static final class Builder
  {

    /**
     * Starts from the field initializers below: empty optionals, the three flag values, unset
     * PbDefaultable values, the empty condition list, default database options and empty unknown
     * options.
     */
    public static final Builder
    newInstance()
    {
      return new Builder();
    }

    /**
     * The null check happens in the private constructor it calls.
     */
    public static final Builder
    copyOf(AnmMonitorModuleConfig source)
    {
      return new Builder(source);
    }

    /**
     * Builds a builder from a persisted store. Every known key is read into its field, and
     * whatever remains is kept as unknownOptions.
     */
    public static final Builder
    restore(PbStore store)
    {

      // Checked before any copy or lookup, so a null store fails before the builder is created.
      PbArguments.checkNotNull(store, "store");

      // A plain new builder, so every key missing from the store keeps the starting value set by
      // the field initializers.
      Builder builder = Builder.newInstance();

      // Starts from a full copy of the store, then deletes all known addresses. What is left over
      // are the keys this class does not understand.
      PbStore.Builder unknownOptionsBuilder = store.newBuilder();

      //
      // Remove known options.
      //
      for (PbStoreField field : Values.values()) {
        // Values entries are scalar keys, so they are removed with delValue. Stores entries are
        // removed with delStore below.
        unknownOptionsBuilder.delValue(field.getAddress());
      }
      // Nested-store addresses are removed separately, because the Values loop above only deletes
      // scalar entries.
      for (PbStoreField field : Stores.values()) {
        unknownOptionsBuilder.delStore(field.getAddress());
      }

      {
        //
        // callHistoryDirectory
        //
        PbOptional<String> callHistoryDirectory = store.getValue(Values.CALL_HISTORY_DIRECTORY.getAddress());

        // Reads use the store argument, not unknownOptionsBuilder, so the deletions above do not
        // hide known keys. Only a present key reaches the setter, which receives the optional
        // unchanged.
        if (callHistoryDirectory.isPresent()) {
          builder.setCallHistoryDirectory(callHistoryDirectory);
        }

        //
        // callHistoryCustomHeaderNames
        //
        PbOptional<PbStore> callHistoryCustomHeaderNamesStore = store.getStore(Stores.CALL_HISTORY_CUSTOM_HEADER_NAMES.getAddress());

        // A present nested store is converted with PbStringList.restore before it reaches the
        // setter. An absent one leaves the field empty.
        if (callHistoryCustomHeaderNamesStore.isPresent()) {
          builder.setCallHistoryCustomHeaderNames(PbStringList.restore(callHistoryCustomHeaderNamesStore.get()));
        }

        //
        // callHistoryDisable
        //
        PbOptional<Boolean> callHistoryDisable = store.getValueBool(Values.CALL_HISTORY_DISABLE.getAddress());

        if (callHistoryDisable.isPresent()) {
          builder.setCallHistoryDisable(callHistoryDisable);
        }

        //
        // callHistoryNoCleanup
        //
        PbOptional<Boolean> callHistoryNoCleanup = store.getValueBool(Values.CALL_HISTORY_NO_CLEANUP.getAddress());

        if (callHistoryNoCleanup.isPresent()) {
          builder.setCallHistoryNoCleanup(callHistoryNoCleanup);
        }

        //
        // callHistoryMaxRecords
        //
        PbOptional<AnmMonitorModuleConfigCallHistoryMaxRecordsValue> callHistoryMaxRecords = AnmMonitorModuleConfigCallHistoryMaxRecordsValue.fromInt(store.getValueInt(Values.CALL_HISTORY_MAX_RECORDS.getAddress()));

        // getValueInt returns an optional int, and fromInt turns it into the wrapper type. An
        // absent key therefore gives an empty result and the setter is skipped.
        if (callHistoryMaxRecords.isPresent()) {
          builder.setCallHistoryMaxRecords(callHistoryMaxRecords);
        }

        //
        // callHistoryDeleteOlderDays
        //
        PbOptional<PbIntUnsigned> callHistoryDeleteOlderDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CALL_HISTORY_DELETE_OLDER_DAYS.getAddress()));

        if (callHistoryDeleteOlderDays.isPresent()) {
          builder.setCallHistoryDeleteOlderDays(callHistoryDeleteOlderDays);
        }

        //
        // callHistoryRecordedFilesDeleteOlderDays
        //
        PbOptional<PbIntUnsigned> callHistoryRecordedFilesDeleteOlderDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CALL_HISTORY_RECORDED_FILES_DELETE_OLDER_DAYS.getAddress()));

        if (callHistoryRecordedFilesDeleteOlderDays.isPresent()) {
          builder.setCallHistoryRecordedFilesDeleteOlderDays(callHistoryRecordedFilesDeleteOlderDays);
        }

        //
        // callHistoryCleanupInterval
        //
        PbOptional<PbIntPositive> callHistoryCleanupInterval = PbIntPositive.fromInt(store.getValueInt(Values.CALL_HISTORY_CLEANUP_INTERVAL.getAddress()));

        // For example, a stored 1440 becomes PbIntPositive 1440. Whatever fromInt does with a
        // value outside its range decides whether anything is set.
        if (callHistoryCleanupInterval.isPresent()) {
          builder.setCallHistoryCleanupInterval(callHistoryCleanupInterval);
        }

        //
        // callHistoryDatabaseConfig
        //
        PbOptional<PbStore> callHistoryDatabaseConfig = store.getStore(Stores.CALL_HISTORY_DATABASE_OPTIONS.getAddress());

        if (callHistoryDatabaseConfig.isPresent()) {
          // The nested store is parsed with DbOptions.restore, mirroring the DbOptions.store call
          // used when writing.
          builder.setCallHistoryDatabaseConfig(DbOptions.restore(callHistoryDatabaseConfig.get()));
        }

        //
        // anonymizeAddressDigits
        //
        PbOptional<PbIntUnsigned> anonymizeAddressDigits = PbIntUnsigned.fromInt(store.getValueInt(Values.ANONYMIZE_ADDRESS_DIGITS.getAddress()));

        if (anonymizeAddressDigits.isPresent()) {
          builder.setAnonymizeAddressDigits(anonymizeAddressDigits);
        }

        //
        // eventLogDirectory
        //
        PbOptional<String> eventLogDirectory = store.getValue(Values.EVENT_LOG_DIRECTORY.getAddress());

        if (eventLogDirectory.isPresent()) {
          builder.setEventLogDirectory(eventLogDirectory);
        }

        //
        // eventLogMaxMBytes
        //
        PbOptional<PbIntUnsigned> eventLogMaxMBytes = PbIntUnsigned.fromInt(store.getValueInt(Values.EVENT_LOG_MAX_MBYTES.getAddress()));

        if (eventLogMaxMBytes.isPresent()) {
          builder.setEventLogMaxMBytes(eventLogMaxMBytes);
        }

        //
        // eventLogEnabled
        //
        PbOptional<Boolean> eventLogEnabled = store.getValueBool(Values.EVENT_LOG_ENABLED.getAddress());

        if (eventLogEnabled.isPresent()) {
          builder.setEventLogEnabled(eventLogEnabled);
        }

        //
        // eventLogSystemEnabled
        //
        PbOptional<Boolean> eventLogSystemEnabled = store.getValueBool(Values.EVENT_LOG_SYSTEM_ENABLED.getAddress());

        if (eventLogSystemEnabled.isPresent()) {
          builder.setEventLogSystemEnabled(eventLogSystemEnabled);
        }

        //
        // eventLogBackendNames
        //
        PbOptional<PbStore> eventLogBackendNames = store.getStore(Stores.EVENT_LOG_BACKEND_NAMES.getAddress());

        if (eventLogBackendNames.isPresent()) {
          // Passed through as the raw optional store, matching store(), which writes the held
          // PbStore unchanged.
          builder.setEventLogBackendNames(eventLogBackendNames);
        }

        //
        // eventLogIncludeFilter
        //
        PbOptional<String> eventLogIncludeFilter = store.getValue(Values.EVENT_LOG_INCLUDE_FILTER.getAddress());

        if (eventLogIncludeFilter.isPresent()) {
          builder.setEventLogIncludeFilter(eventLogIncludeFilter);
        }

        //
        // eventLogExcludeFilter
        //
        PbOptional<String> eventLogExcludeFilter = store.getValue(Values.EVENT_LOG_EXCLUDE_FILTER.getAddress());

        if (eventLogExcludeFilter.isPresent()) {
          builder.setEventLogExcludeFilter(eventLogExcludeFilter);
        }

        //
        // sipCaptureBackendNames
        //
        PbOptional<PbStore> sipCaptureBackendNamesStore = store.getStore(Stores.SIP_CAPTURE_BACKEND_NAMES.getAddress());

        if (sipCaptureBackendNamesStore.isPresent()) {
          // Converted with CsObjectRecordNameSet.restore. The CDR-export entry below follows the
          // same path.
          builder.setSipCaptureBackendNames(CsObjectRecordNameSet.restore(sipCaptureBackendNamesStore.get()));
        }

        //
        // cdrExportBackendNames
        //
        PbOptional<PbStore> cdrExportBackendNamesStore = store.getStore(Stores.CDR_EXPORT_BACKEND_NAMES.getAddress());

        if (cdrExportBackendNamesStore.isPresent()) {
          builder.setCdrExportBackendNames(CsObjectRecordNameSet.restore(cdrExportBackendNamesStore.get()));
        }

        //
        // wmiPermitted
        //
        PbOptional<Boolean> wmiPermitted = store.getValueBool(Values.WMI_PERMITTED.getAddress());

        if (wmiPermitted.isPresent()) {
          // These fields are not optional, so the unwrapped Boolean is passed. A missing key
          // leaves the builder's starting value, true, true or false.
          builder.setWmiPermitted(wmiPermitted.get());
        }

        //
        // snmpPermitted
        //
        PbOptional<Boolean> snmpPermitted = store.getValueBool(Values.SNMP_PERMITTED.getAddress());

        if (snmpPermitted.isPresent()) {
          // Unwrapped with get() for the same reason as wmiPermitted, because the setter takes a
          // Boolean.
          builder.setSnmpPermitted(snmpPermitted.get());
        }

        //
        // snmpFixedIndex
        //
        PbOptional<Boolean> snmpFixedIndex = store.getValueBool(Values.SNMP_FIXED_INDEX.getAddress());

        if (snmpFixedIndex.isPresent()) {
          // A present false replaces the starting false with an equal value, so the built config
          // is the same either way.
          builder.setSnmpFixedIndex(snmpFixedIndex.get());
        }

        //
        // eventLogDatabaseConfig
        //
        PbOptional<PbStore> eventLogDatabaseConfig = store.getStore(Stores.EVENT_LOG_DATABASE_OPTIONS.getAddress());

        if (eventLogDatabaseConfig.isPresent()) {
          builder.setEventLogDatabaseConfig(DbOptions.restore(eventLogDatabaseConfig.get()));
        }

        //
        // eventOnCallNoLicense
        //
        PbOptional<Boolean> eventOnCallNoLicense = store.getValueBool(Values.EVENT_ON_CALL_NO_LICENSE.getAddress());

        if (eventOnCallNoLicense.isPresent()) {
          builder.setEventOnCallNoLicense(eventOnCallNoLicense);
        }

        //
        // eventOnCallNoRoute
        //
        PbOptional<Boolean> eventOnCallNoRoute = store.getValueBool(Values.EVENT_ON_CALL_NO_ROUTE.getAddress());

        if (eventOnCallNoRoute.isPresent()) {
          builder.setEventOnCallNoRoute(eventOnCallNoRoute);
        }

        //
        // licenseExpiresWarningDays
        //
        PbOptional<PbIntUnsigned> licenseExpiresWarningDays = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSE_EXPIRES_WARNING_DAYS.getAddress()));

        if (licenseExpiresWarningDays.isPresent()) {
          builder.setLicenseExpiresWarningDays(licenseExpiresWarningDays);
        }

        //
        // licenseExpiresCriticalDays
        //
        PbOptional<PbIntUnsigned> licenseExpiresCriticalDays = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSE_EXPIRES_CRITICAL_DAYS.getAddress()));

        if (licenseExpiresCriticalDays.isPresent()) {
          builder.setLicenseExpiresCriticalDays(licenseExpiresCriticalDays);
        }

        //
        // licenseRepeatWarningDays
        //
        PbOptional<PbIntUnsigned> licenseRepeatWarningDays = PbIntUnsigned.fromInt(store.getValueInt(Values.LICENSE_REPEAT_WARNING_DAYS.getAddress()));

        if (licenseRepeatWarningDays.isPresent()) {
          builder.setLicenseRepeatWarningDays(licenseRepeatWarningDays);
        }

        //
        // certificateExpiresWarningDays
        //
        PbOptional<PbIntUnsigned> certificateExpiresWarningDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATE_EXPIRES_WARNING_DAYS.getAddress()));

        if (certificateExpiresWarningDays.isPresent()) {
          builder.setCertificateExpiresWarningDays(certificateExpiresWarningDays);
        }

        //
        // certificateExpiresCriticalDays
        //
        PbOptional<PbIntUnsigned> certificateExpiresCriticalDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATE_EXPIRES_CRITICAL_DAYS.getAddress()));

        if (certificateExpiresCriticalDays.isPresent()) {
          builder.setCertificateExpiresCriticalDays(certificateExpiresCriticalDays);
        }

        //
        // certificateRepeatWarningDays
        //
        PbOptional<PbIntUnsigned> certificateRepeatWarningDays = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATE_REPEAT_WARNING_DAYS.getAddress()));

        if (certificateRepeatWarningDays.isPresent()) {
          builder.setCertificateRepeatWarningDays(certificateRepeatWarningDays);
        }

        //
        // keepDisconnectedCallsSeconds
        //
        PbOptional<PbIntUnsigned> keepDisconnectedCallsSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.KEEP_DISCONNECTED_CALLS_SECONDS.getAddress()));

        if (keepDisconnectedCallsSeconds.isPresent()) {
          builder.setKeepDisconnectedCallsSeconds(keepDisconnectedCallsSeconds);
        }

        //
        // diskSpaceWarningLevel
        //
        PbOptional<PbIntUnsigned> diskSpaceWarningLevel = PbIntUnsigned.fromInt(store.getValueInt(Values.DISK_SPACE_WARNING_LEVEL.getAddress()));

        if (diskSpaceWarningLevel.isPresent()) {
          builder.setDiskSpaceWarningLevel(diskSpaceWarningLevel);
        }

        //
        // diskSpaceCriticalLevel
        //
        PbOptional<PbIntUnsigned> diskSpaceCriticalLevel = PbIntUnsigned.fromInt(store.getValueInt(Values.DISK_SPACE_CRITICAL_LEVEL.getAddress()));

        if (diskSpaceCriticalLevel.isPresent()) {
          builder.setDiskSpaceCriticalLevel(diskSpaceCriticalLevel);
        }

        //
        // diskSpaceRepeatDays
        //
        PbOptional<PbIntUnsigned> diskSpaceRepeatDays = PbIntUnsigned.fromInt(store.getValueInt(Values.DISK_SPACE_REPEAT_DAYS.getAddress()));

        if (diskSpaceRepeatDays.isPresent()) {
          builder.setDiskSpaceRepeatDays(diskSpaceRepeatDays);
        }

        //
        // traceFilename
        //
        PbOptional<String> traceFilename = store.getValue(Values.TRACE_FILENAME.getAddress());

        if (traceFilename.isPresent()) {
          builder.setTraceFilename(traceFilename);
        }

        //
        // traceLevel
        //
        PbOptional<AnmMonitorModuleConfigTraceLevel> traceLevel = AnmMonitorModuleConfigTraceLevel.fromString(store.getValue(Values.TRACE_LEVEL.getAddress()));

        // fromString receives the optional string. Text it cannot map leaves traceLevel at its
        // empty starting value, provided it returns an empty optional.
        if (traceLevel.isPresent()) {
          builder.setTraceLevel(traceLevel);
        }

        //
        // captureStreamFilename
        //
        PbOptional<String> captureStreamFilename = store.getValue(Values.CAPTURE_STREAM_FILENAME.getAddress());

        if (captureStreamFilename.isPresent()) {
          builder.setCaptureStreamFilename(captureStreamFilename);
        }

        //
        // captureStreamEnabled
        //
        PbOptional<Boolean> captureStreamEnabled = store.getValueBool(Values.CAPTURE_STREAM_ENABLED.getAddress());

        if (captureStreamEnabled.isPresent()) {
          builder.setCaptureStreamEnabled(captureStreamEnabled);
        }

        //
        // conditionEvents
        //
        PbOptional<PbStore> conditionEventsStore = store.getStore(Stores.CONDITION_EVENTS.getAddress());

        if (conditionEventsStore.isPresent()) {
          // Parsed with the list's own restore. A key holding an empty list gives whatever that
          // method returns for it, which may not be the shared empty instance.
          builder.setConditionEvents(AmnMonitorConditionEventList.restore(conditionEventsStore.get()));
        }

        //
        // messageHistoryDatabaseOptions
        //
        PbOptional<PbStore> messageHistoryDatabaseOptionsStore = store.getStore(Stores.MESSAGE_HISTORY_DATABASE_OPTIONS.getAddress());

        if (messageHistoryDatabaseOptionsStore.isPresent()) {
          // Replaces the default instance only when the key exists. Otherwise store() later writes
          // the default options back under this key.
          builder.setMessageHistoryDataBaseOptions(DbOptions.restore(messageHistoryDatabaseOptionsStore.get()));
        }

        //
        // messageHistoryEnabled
        //
        PbOptional<Boolean> messageHistoryEnabled = store.getValueBool(Values.MESSAGE_HISTORY_ENABLED.getAddress());

        if (messageHistoryEnabled.isPresent()) {
          // Only a present key is applied. An absent key keeps the value at its default, so
          // store() without includeDefaults omits it again.
          builder.setMessageHistoryEnabled(messageHistoryEnabled.get());
        }

        //
        // messageHistoryMessageMaxLength
        //
        PbOptional<PbIntUnsigned> messageHistoryMessageMaxLength = PbIntUnsigned.fromInt(store.getValueInt(Values.MESSAGE_HISTORY_MESSAGE_MAX_LENGTH.getAddress()));

        if (messageHistoryMessageMaxLength.isPresent()) {
          // get() unwraps the value because this setter overload takes a bare PbIntUnsigned and
          // wraps it with PbDefaultable.of, marking it as set.
          builder.setMessageHistoryMessageMaxLength(messageHistoryMessageMaxLength.get());
        }

        //
        // messageHistoryDeleteOlderDays
        //
        PbOptional<PbIntUnsigned> messageHistoryDeleteOlderDays = PbIntUnsigned.fromInt(store.getValueInt(Values.MESSAGE_HISTORY_DELETE_OLDER_DAYS.getAddress()));

        if (messageHistoryDeleteOlderDays.isPresent()) {
          builder.setMessageHistoryDeleteOlderDays(messageHistoryDeleteOlderDays.get());
        }

        //
        // messageHistoryMaxFileSizeMBytes
        //
        PbOptional<PbIntPositive> messageHistoryMaxFileSize = PbIntPositive.fromInt(store.getValueInt(Values.MESSAGE_HISTORY_MAX_FILE_SIZE_MBYTES.getAddress()));

        if (messageHistoryMaxFileSize.isPresent()) {
          // The local names drop the "MBytes" suffix, but the address and setter are the
          // message-history max-file-size ones.
          builder.setMessageHistoryMaxFileSizeMBytes(messageHistoryMaxFileSize);
        }

        //
        // messageHistoryMinDiskSpaceMBytes
        //
        PbOptional<PbIntPositive> messageHistoryMinDiskspace = PbIntPositive.fromInt(store.getValueInt(Values.MESSAGE_HISTORY_MIN_DISK_SPACE_MBYTES.getAddress()));

        if (messageHistoryMinDiskspace.isPresent()) {
          builder.setMessageHistoryMinDiskSpaceMBytes(messageHistoryMinDiskspace);
        }
      }

      // Set last, after the known keys were deleted from this copy at the start of the method.
      builder.setUnknownOptions(unknownOptionsBuilder.build());

      // Returned unbuilt, so callers may change settings before build(). The static
      // AnmMonitorModuleConfig.restore builds it right away.
      return builder;
    }

    /**
     * Every optional starts empty, matching what NO_CHANGES_INSTANCE holds and what a restore of
     * an empty store produces.
     */
    private PbOptional<String> callHistoryDirectory = PbOptional.empty();

    private PbOptional<PbStringList> callHistoryCustomHeaderNames = PbOptional.empty();

    private PbOptional<Boolean> callHistoryDisable = PbOptional.empty();

    private PbOptional<Boolean> callHistoryNoCleanup = PbOptional.empty();

    private PbOptional<AnmMonitorModuleConfigCallHistoryMaxRecordsValue> callHistoryMaxRecords = PbOptional.empty();

    private PbOptional<PbIntUnsigned> callHistoryDeleteOlderDays = PbOptional.empty();

    private PbOptional<PbIntUnsigned> callHistoryRecordedFilesDeleteOlderDays = PbOptional.empty();

    private PbOptional<PbIntPositive> callHistoryCleanupInterval = PbOptional.empty();

    private PbOptional<DbOptions> callHistoryDatabaseConfig = PbOptional.empty();

    private PbOptional<PbIntUnsigned> anonymizeAddressDigits = PbOptional.empty();

    private PbOptional<String> eventLogDirectory = PbOptional.empty();

    private PbOptional<PbIntUnsigned> eventLogMaxMBytes = PbOptional.empty();

    private PbOptional<Boolean> eventLogEnabled = PbOptional.empty();

    private PbOptional<Boolean> eventLogSystemEnabled = PbOptional.empty();

    private PbOptional<PbStore> eventLogBackendNames = PbOptional.empty();

    private PbOptional<String> eventLogIncludeFilter = PbOptional.empty();

    private PbOptional<String> eventLogExcludeFilter = PbOptional.empty();

    private PbOptional<CsObjectRecordNameSet> sipCaptureBackendNames = PbOptional.empty();

    private PbOptional<CsObjectRecordNameSet> cdrExportBackendNames = PbOptional.empty();

    /**
     * Starting values for the non-optional flags. These are what NO_CHANGES_INSTANCE and restore
     * fall back to when the keys are missing.
     */
    private Boolean wmiPermitted = true;

    /**
     * Starts at true like wmiPermitted. restore keeps this value when the snmpPermitted key is
     * missing.
     */
    private Boolean snmpPermitted = true;

    private Boolean snmpFixedIndex = false;

    private PbOptional<DbOptions> eventLogDatabaseConfig = PbOptional.empty();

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

    private PbOptional<AnmMonitorModuleConfigTraceLevel> traceLevel = PbOptional.empty();

    private PbOptional<String> captureStreamFilename = PbOptional.empty();

    private PbOptional<Boolean> captureStreamEnabled = PbOptional.empty();

    /**
     * Shared empty list. It is replaced, not mutated, by setConditionEvents.
     */
    private AmnMonitorConditionEventList conditionEvents = AmnMonitorConditionEventList.getEmptyInstance();

    /**
     * A shared default instance. setMessageHistoryDataBaseOptions replaces the reference rather
     * than changing it.
     */
    private DbOptions messageHistoryDataBaseOptions = DbOptions.getDefaultInstance();

    /**
     * Unset state. store() omits the key while it stays like this, unless includeDefaults is true.
     */
    private PbDefaultable<Boolean> messageHistoryEnabled = PbDefaultable.getDefault();

    private PbDefaultable<PbIntUnsigned> messageHistoryMessageMaxLength = PbDefaultable.getDefault();

    private PbDefaultable<PbIntUnsigned> messageHistoryDeleteOlderDays = PbDefaultable.getDefault();

    /**
     * Empty, so store() writes nothing for it until a value is set.
     */
    private PbOptional<PbIntPositive> messageHistoryMaxFileSizeMBytes = PbOptional.empty();

    private PbOptional<PbIntPositive> messageHistoryMinDiskSpaceMBytes = PbOptional.empty();

    /**
     * The empty store, so a builder that was never restored contributes no extra keys in store().
     */
    private PbStore unknownOptions = PbStore.getEmptyInstance();

    /**
     * Private, so instances come only from newInstance, copyOf or restore.
     */
    private Builder()
    {
    }

    /**
     * Copies references only. It is used by newBuilder() to start from an existing config.
     */
    private Builder(AnmMonitorModuleConfig source)
    {

      // A null source would otherwise fail on the first field read below, with a less clear error.
      PbArguments.checkNotNull(source, "source");

      // Copies references in the same order as the config constructor. The two lists must stay in
      // step when fields are added.
      callHistoryDirectory = source.callHistoryDirectory;
      callHistoryCustomHeaderNames = source.callHistoryCustomHeaderNames;
      callHistoryDisable = source.callHistoryDisable;
      callHistoryNoCleanup = source.callHistoryNoCleanup;
      callHistoryMaxRecords = source.callHistoryMaxRecords;
      callHistoryDeleteOlderDays = source.callHistoryDeleteOlderDays;
      callHistoryRecordedFilesDeleteOlderDays = source.callHistoryRecordedFilesDeleteOlderDays;
      callHistoryCleanupInterval = source.callHistoryCleanupInterval;
      callHistoryDatabaseConfig = source.callHistoryDatabaseConfig;
      anonymizeAddressDigits = source.anonymizeAddressDigits;
      eventLogDirectory = source.eventLogDirectory;
      eventLogMaxMBytes = source.eventLogMaxMBytes;
      eventLogEnabled = source.eventLogEnabled;
      eventLogSystemEnabled = source.eventLogSystemEnabled;
      eventLogBackendNames = source.eventLogBackendNames;
      eventLogIncludeFilter = source.eventLogIncludeFilter;
      eventLogExcludeFilter = source.eventLogExcludeFilter;
      sipCaptureBackendNames = source.sipCaptureBackendNames;
      cdrExportBackendNames = source.cdrExportBackendNames;
      wmiPermitted = source.wmiPermitted;
      snmpPermitted = source.snmpPermitted;
      snmpFixedIndex = source.snmpFixedIndex;
      eventLogDatabaseConfig = source.eventLogDatabaseConfig;
      eventOnCallNoLicense = source.eventOnCallNoLicense;
      eventOnCallNoRoute = source.eventOnCallNoRoute;
      licenseExpiresWarningDays = source.licenseExpiresWarningDays;
      licenseExpiresCriticalDays = source.licenseExpiresCriticalDays;
      licenseRepeatWarningDays = source.licenseRepeatWarningDays;
      certificateExpiresWarningDays = source.certificateExpiresWarningDays;
      certificateExpiresCriticalDays = source.certificateExpiresCriticalDays;
      certificateRepeatWarningDays = source.certificateRepeatWarningDays;
      keepDisconnectedCallsSeconds = source.keepDisconnectedCallsSeconds;
      diskSpaceWarningLevel = source.diskSpaceWarningLevel;
      diskSpaceCriticalLevel = source.diskSpaceCriticalLevel;
      diskSpaceRepeatDays = source.diskSpaceRepeatDays;
      traceFilename = source.traceFilename;
      traceLevel = source.traceLevel;
      captureStreamFilename = source.captureStreamFilename;
      captureStreamEnabled = source.captureStreamEnabled;
      conditionEvents = source.conditionEvents;
      messageHistoryDataBaseOptions = source.messageHistoryDataBaseOptions;
      messageHistoryEnabled = source.messageHistoryEnabled;
      messageHistoryMessageMaxLength = source.messageHistoryMessageMaxLength;
      messageHistoryDeleteOlderDays = source.messageHistoryDeleteOlderDays;
      messageHistoryMaxFileSizeMBytes = source.messageHistoryMaxFileSizeMBytes;
      messageHistoryMinDiskSpaceMBytes = source.messageHistoryMinDiskSpaceMBytes;
      // Unknown keys carry over, so a config restored from a store and then edited through
      // newBuilder still writes them back.
      unknownOptions = source.unknownOptions;
    }

    public final PbOptional<String>
    getCallHistoryDirectory()
    {
      return callHistoryDirectory;
    }

    /**
     * Setters return this, so calls can be chained before build().
     */
    public final Builder
    setCallHistoryDirectory(PbOptional<String> callHistoryDirectory)
    {

      // Checks the optional wrapper only. An empty PbOptional passes the check and clears the
      // setting.
      PbArguments.checkNotNull(callHistoryDirectory, "callHistoryDirectory");

      this.callHistoryDirectory = callHistoryDirectory;

      return this;
    }

    /**
     * Convenience overload that wraps the value with PbOptional.of. Passing an empty PbOptional
     * through the other overload is how a setting is cleared.
     */
    public final Builder
    setCallHistoryDirectory(String callHistoryDirectory)
    {
      // Wraps with PbOptional.of. What that does with a null string depends on PbOptional.of, not
      // on this class.
      return setCallHistoryDirectory(PbOptional.of(callHistoryDirectory));
    }

    public final PbOptional<PbStringList>
    getCallHistoryCustomHeaderNames()
    {
      return callHistoryCustomHeaderNames;
    }

    public final Builder
    setCallHistoryCustomHeaderNames(PbOptional<PbStringList> callHistoryCustomHeaderNames)
    {

      PbArguments.checkNotNull(callHistoryCustomHeaderNames, "callHistoryCustomHeaderNames");

      this.callHistoryCustomHeaderNames = callHistoryCustomHeaderNames;

      return this;
    }

    public final Builder
    setCallHistoryCustomHeaderNames(PbStringList callHistoryCustomHeaderNames)
    {
      // The list is wrapped as given, with no copy.
      return setCallHistoryCustomHeaderNames(PbOptional.of(callHistoryCustomHeaderNames));
    }

    public final PbOptional<Boolean>
    getCallHistoryDisable()
    {
      return callHistoryDisable;
    }

    public final Builder
    setCallHistoryDisable(PbOptional<Boolean> callHistoryDisable)
    {

      PbArguments.checkNotNull(callHistoryDisable, "callHistoryDisable");

      this.callHistoryDisable = callHistoryDisable;

      return this;
    }

    public final Builder
    setCallHistoryDisable(Boolean callHistoryDisable)
    {
      // The boxed overload. The primitive overload below boxes with Boolean.valueOf first and then
      // follows the same path.
      return setCallHistoryDisable(PbOptional.of(callHistoryDisable));
    }

    /**
     * Primitive overload. The boolean is boxed with Boolean.valueOf before it is wrapped.
     */
    public final Builder
    setCallHistoryDisable(boolean callHistoryDisable)
    {
      // Both boolean overloads end in the optional setter, so its null check is the only check
      // applied.
      return setCallHistoryDisable(PbOptional.of(Boolean.valueOf(callHistoryDisable)));
    }

    public final PbOptional<Boolean>
    getCallHistoryNoCleanup()
    {
      return callHistoryNoCleanup;
    }

    public final Builder
    setCallHistoryNoCleanup(PbOptional<Boolean> callHistoryNoCleanup)
    {

      PbArguments.checkNotNull(callHistoryNoCleanup, "callHistoryNoCleanup");

      this.callHistoryNoCleanup = callHistoryNoCleanup;

      return this;
    }

    public final Builder
    setCallHistoryNoCleanup(Boolean callHistoryNoCleanup)
    {
      return setCallHistoryNoCleanup(PbOptional.of(callHistoryNoCleanup));
    }

    public final Builder
    setCallHistoryNoCleanup(boolean callHistoryNoCleanup)
    {
      return setCallHistoryNoCleanup(PbOptional.of(Boolean.valueOf(callHistoryNoCleanup)));
    }

    public final PbOptional<AnmMonitorModuleConfigCallHistoryMaxRecordsValue>
    getCallHistoryMaxRecords()
    {
      return callHistoryMaxRecords;
    }

    public final Builder
    setCallHistoryMaxRecords(PbOptional<AnmMonitorModuleConfigCallHistoryMaxRecordsValue> callHistoryMaxRecords)
    {

      PbArguments.checkNotNull(callHistoryMaxRecords, "callHistoryMaxRecords");

      this.callHistoryMaxRecords = callHistoryMaxRecords;

      return this;
    }

    public final Builder
    setCallHistoryMaxRecords(AnmMonitorModuleConfigCallHistoryMaxRecordsValue callHistoryMaxRecords)
    {
      // Wraps an already built value object. No range check is done here beyond what the type
      // itself enforced.
      return setCallHistoryMaxRecords(PbOptional.of(callHistoryMaxRecords));
    }

    /**
     * Converts through AnmMonitorModuleConfigCallHistoryMaxRecordsValue.valueOf. Any range rule is
     * enforced there.
     */
    public final Builder
    setCallHistoryMaxRecords(int callHistoryMaxRecords)
    {
      return setCallHistoryMaxRecords(AnmMonitorModuleConfigCallHistoryMaxRecordsValue.valueOf(callHistoryMaxRecords));
    }

    public final PbOptional<PbIntUnsigned>
    getCallHistoryDeleteOlderDays()
    {
      return callHistoryDeleteOlderDays;
    }

    public final Builder
    setCallHistoryDeleteOlderDays(PbOptional<PbIntUnsigned> callHistoryDeleteOlderDays)
    {

      PbArguments.checkNotNull(callHistoryDeleteOlderDays, "callHistoryDeleteOlderDays");

      this.callHistoryDeleteOlderDays = callHistoryDeleteOlderDays;

      return this;
    }

    public final Builder
    setCallHistoryDeleteOlderDays(PbIntUnsigned callHistoryDeleteOlderDays)
    {
      // Delegates to the optional setter, which holds the single place where this field is
      // assigned.
      return setCallHistoryDeleteOlderDays(PbOptional.of(callHistoryDeleteOlderDays));
    }

    public final Builder
    setCallHistoryDeleteOlderDays(int callHistoryDeleteOlderDays)
    {
      // Converts through PbIntUnsigned.valueOf. Any range rule for the int is enforced there.
      return setCallHistoryDeleteOlderDays(PbIntUnsigned.valueOf(callHistoryDeleteOlderDays));
    }

    public final PbOptional<PbIntUnsigned>
    getCallHistoryRecordedFilesDeleteOlderDays()
    {
      return callHistoryRecordedFilesDeleteOlderDays;
    }

    public final Builder
    setCallHistoryRecordedFilesDeleteOlderDays(PbOptional<PbIntUnsigned> callHistoryRecordedFilesDeleteOlderDays)
    {

      PbArguments.checkNotNull(callHistoryRecordedFilesDeleteOlderDays, "callHistoryRecordedFilesDeleteOlderDays");

      this.callHistoryRecordedFilesDeleteOlderDays = callHistoryRecordedFilesDeleteOlderDays;

      return this;
    }

    public final Builder
    setCallHistoryRecordedFilesDeleteOlderDays(PbIntUnsigned callHistoryRecordedFilesDeleteOlderDays)
    {
      return setCallHistoryRecordedFilesDeleteOlderDays(PbOptional.of(callHistoryRecordedFilesDeleteOlderDays));
    }

    public final Builder
    setCallHistoryRecordedFilesDeleteOlderDays(int callHistoryRecordedFilesDeleteOlderDays)
    {
      // Example: setCallHistoryRecordedFilesDeleteOlderDays(0) wraps PbIntUnsigned 0 and makes the
      // field present, so store() writes 0 even though it equals the default.
      return setCallHistoryRecordedFilesDeleteOlderDays(PbIntUnsigned.valueOf(callHistoryRecordedFilesDeleteOlderDays));
    }

    public final PbOptional<PbIntPositive>
    getCallHistoryCleanupInterval()
    {
      return callHistoryCleanupInterval;
    }

    public final Builder
    setCallHistoryCleanupInterval(PbOptional<PbIntPositive> callHistoryCleanupInterval)
    {

      PbArguments.checkNotNull(callHistoryCleanupInterval, "callHistoryCleanupInterval");

      this.callHistoryCleanupInterval = callHistoryCleanupInterval;

      return this;
    }

    public final Builder
    setCallHistoryCleanupInterval(PbIntPositive callHistoryCleanupInterval)
    {
      // Any PbIntPositive is accepted. For example, 1 and the 1440 default are both stored
      // unchanged.
      return setCallHistoryCleanupInterval(PbOptional.of(callHistoryCleanupInterval));
    }

    public final PbOptional<DbOptions>
    getCallHistoryDatabaseConfig()
    {
      return callHistoryDatabaseConfig;
    }

    public final Builder
    setCallHistoryDatabaseConfig(PbOptional<DbOptions> callHistoryDatabaseConfig)
    {

      PbArguments.checkNotNull(callHistoryDatabaseConfig, "callHistoryDatabaseConfig");

      this.callHistoryDatabaseConfig = callHistoryDatabaseConfig;

      return this;
    }

    public final Builder
    setCallHistoryDatabaseConfig(DbOptions callHistoryDatabaseConfig)
    {
      // The DbOptions instance is shared by reference with the caller and with any configs built
      // afterwards.
      return setCallHistoryDatabaseConfig(PbOptional.of(callHistoryDatabaseConfig));
    }

    public final Builder
    setCallHistoryCleanupInterval(int callHistoryCleanupInterval)
    {
      // Converts through PbIntPositive.valueOf, which enforces the positive range.
      return setCallHistoryCleanupInterval(PbIntPositive.valueOf(callHistoryCleanupInterval));
    }

    public final PbOptional<PbIntUnsigned>
    getAnonymizeAddressDigits()
    {
      return anonymizeAddressDigits;
    }

    public final Builder
    setAnonymizeAddressDigits(PbOptional<PbIntUnsigned> anonymizeAddressDigits)
    {

      PbArguments.checkNotNull(anonymizeAddressDigits, "anonymizeAddressDigits");

      this.anonymizeAddressDigits = anonymizeAddressDigits;

      return this;
    }

    public final Builder
    setAnonymizeAddressDigits(PbIntUnsigned anonymizeAddressDigits)
    {
      return setAnonymizeAddressDigits(PbOptional.of(anonymizeAddressDigits));
    }

    public final Builder
    setAnonymizeAddressDigits(int anonymizeAddressDigits)
    {
      // Converts through PbIntUnsigned.valueOf, which handles negative input in its own way.
      return setAnonymizeAddressDigits(PbIntUnsigned.valueOf(anonymizeAddressDigits));
    }

    public final PbOptional<String>
    getEventLogDirectory()
    {
      return eventLogDirectory;
    }

    public final Builder
    setEventLogDirectory(PbOptional<String> eventLogDirectory)
    {

      PbArguments.checkNotNull(eventLogDirectory, "eventLogDirectory");

      this.eventLogDirectory = eventLogDirectory;

      return this;
    }

    public final Builder
    setEventLogDirectory(String eventLogDirectory)
    {
      return setEventLogDirectory(PbOptional.of(eventLogDirectory));
    }

    public final PbOptional<PbIntUnsigned>
    getEventLogMaxMBytes()
    {
      return eventLogMaxMBytes;
    }

    public final Builder
    setEventLogMaxMBytes(PbOptional<PbIntUnsigned> eventLogMaxMBytes)
    {

      PbArguments.checkNotNull(eventLogMaxMBytes, "eventLogMaxMBytes");

      this.eventLogMaxMBytes = eventLogMaxMBytes;

      return this;
    }

    public final Builder
    setEventLogMaxMBytes(PbIntUnsigned eventLogMaxMBytes)
    {
      return setEventLogMaxMBytes(PbOptional.of(eventLogMaxMBytes));
    }

    public final Builder
    setEventLogMaxMBytes(int eventLogMaxMBytes)
    {
      // The int is converted with PbIntUnsigned.valueOf and then wrapped as a present optional.
      return setEventLogMaxMBytes(PbIntUnsigned.valueOf(eventLogMaxMBytes));
    }

    public final PbOptional<Boolean>
    getEventLogEnabled()
    {
      return eventLogEnabled;
    }

    public final Builder
    setEventLogEnabled(PbOptional<Boolean> eventLogEnabled)
    {

      PbArguments.checkNotNull(eventLogEnabled, "eventLogEnabled");

      this.eventLogEnabled = eventLogEnabled;

      return this;
    }

    public final Builder
    setEventLogEnabled(Boolean eventLogEnabled)
    {
      return setEventLogEnabled(PbOptional.of(eventLogEnabled));
    }

    public final Builder
    setEventLogEnabled(boolean eventLogEnabled)
    {
      return setEventLogEnabled(PbOptional.of(Boolean.valueOf(eventLogEnabled)));
    }

    public final PbOptional<Boolean>
    getEventLogSystemEnabled()
    {
      return eventLogSystemEnabled;
    }

    public final Builder
    setEventLogSystemEnabled(PbOptional<Boolean> eventLogSystemEnabled)
    {

      PbArguments.checkNotNull(eventLogSystemEnabled, "eventLogSystemEnabled");

      this.eventLogSystemEnabled = eventLogSystemEnabled;

      return this;
    }

    public final Builder
    setEventLogSystemEnabled(Boolean eventLogSystemEnabled)
    {
      return setEventLogSystemEnabled(PbOptional.of(eventLogSystemEnabled));
    }

    public final PbOptional<DbOptions>
    getEventLogDatabaseConfig()
    {
      return eventLogDatabaseConfig;
    }

    public final Builder
    setEventLogDatabaseConfig(PbOptional<DbOptions> eventLogDatabaseConfig)
    {

      PbArguments.checkNotNull(eventLogDatabaseConfig, "eventLogDatabaseConfig");

      this.eventLogDatabaseConfig = eventLogDatabaseConfig;

      return this;
    }

    public final Builder
    setEventLogDatabaseConfig(DbOptions eventLogDatabaseConfig)
    {
      // The event-log database setters sit between the two eventLogSystemEnabled overloads. Their
      // position has no effect on behavior.
      return setEventLogDatabaseConfig(PbOptional.of(eventLogDatabaseConfig));
    }

    public final Builder
    setEventLogSystemEnabled(boolean eventLogSystemEnabled)
    {
      // The primitive overload of setEventLogSystemEnabled, boxed with Boolean.valueOf.
      return setEventLogSystemEnabled(PbOptional.of(Boolean.valueOf(eventLogSystemEnabled)));
    }

    public final PbOptional<PbStore>
    getEventLogBackendNames()
    {
      return eventLogBackendNames;
    }

    public final Builder
    setEventLogBackendNames(PbOptional<PbStore> eventLogBackendNames)
    {

      PbArguments.checkNotNull(eventLogBackendNames, "eventLogBackendNames");

      this.eventLogBackendNames = eventLogBackendNames;

      return this;
    }

    public final Builder
    setEventLogBackendNames(PbStore eventLogBackendNames)
    {
      // Stored as the given PbStore, with no conversion. store() later writes this same object as
      // a nested store.
      return setEventLogBackendNames(PbOptional.of(eventLogBackendNames));
    }

    public final PbOptional<String>
    getEventLogIncludeFilter()
    {
      return eventLogIncludeFilter;
    }

    public final Builder
    setEventLogIncludeFilter(PbOptional<String> eventLogIncludeFilter)
    {

      PbArguments.checkNotNull(eventLogIncludeFilter, "eventLogIncludeFilter");

      this.eventLogIncludeFilter = eventLogIncludeFilter;

      return this;
    }

    public final Builder
    setEventLogIncludeFilter(String eventLogIncludeFilter)
    {
      return setEventLogIncludeFilter(PbOptional.of(eventLogIncludeFilter));
    }

    public final PbOptional<String>
    getEventLogExcludeFilter()
    {
      return eventLogExcludeFilter;
    }

    public final Builder
    setEventLogExcludeFilter(PbOptional<String> eventLogExcludeFilter)
    {

      PbArguments.checkNotNull(eventLogExcludeFilter, "eventLogExcludeFilter");

      this.eventLogExcludeFilter = eventLogExcludeFilter;

      return this;
    }

    public final Builder
    setEventLogExcludeFilter(String eventLogExcludeFilter)
    {
      return setEventLogExcludeFilter(PbOptional.of(eventLogExcludeFilter));
    }

    public final PbOptional<CsObjectRecordNameSet>
    getSipCaptureBackendNames()
    {
      return sipCaptureBackendNames;
    }

    public final Builder
    setSipCaptureBackendNames(PbOptional<CsObjectRecordNameSet> sipCaptureBackendNames)
    {

      PbArguments.checkNotNull(sipCaptureBackendNames, "sipCaptureBackendNames");

      this.sipCaptureBackendNames = sipCaptureBackendNames;

      return this;
    }

    public final Builder
    setSipCaptureBackendNames(CsObjectRecordNameSet sipCaptureBackendNames)
    {
      return setSipCaptureBackendNames(PbOptional.of(sipCaptureBackendNames));
    }

    public final PbOptional<CsObjectRecordNameSet>
    getCdrExportBackendNames()
    {
      return cdrExportBackendNames;
    }

    public final Builder
    setCdrExportBackendNames(PbOptional<CsObjectRecordNameSet> cdrExportBackendNames)
    {

      PbArguments.checkNotNull(cdrExportBackendNames, "cdrExportBackendNames");

      this.cdrExportBackendNames = cdrExportBackendNames;

      return this;
    }

    public final Builder
    setCdrExportBackendNames(CsObjectRecordNameSet cdrExportBackendNames)
    {
      return setCdrExportBackendNames(PbOptional.of(cdrExportBackendNames));
    }

    public final Boolean
    getWmiPermitted()
    {
      return wmiPermitted;
    }

    /**
     * No optional overload exists here, because the field always has a value. null is rejected.
     */
    public final Builder
    setWmiPermitted(Boolean wmiPermitted)
    {

      // The check runs before the assignment. A rejected call therefore does not change the
      // earlier value, and store() can unbox this field without a null test.
      PbArguments.checkNotNull(wmiPermitted, "wmiPermitted");

      this.wmiPermitted = wmiPermitted;

      return this;
    }

    public final Boolean
    getSnmpPermitted()
    {
      return snmpPermitted;
    }

    public final Builder
    setSnmpPermitted(Boolean snmpPermitted)
    {

      PbArguments.checkNotNull(snmpPermitted, "snmpPermitted");

      this.snmpPermitted = snmpPermitted;

      return this;
    }

    public final Boolean
    getSnmpFixedIndex()
    {
      return snmpFixedIndex;
    }

    public final Builder
    setSnmpFixedIndex(Boolean snmpFixedIndex)
    {

      PbArguments.checkNotNull(snmpFixedIndex, "snmpFixedIndex");

      // The same null rule as for the other two flags. Because of it, the config's equals and
      // hashCode can call methods on this field directly.
      this.snmpFixedIndex = snmpFixedIndex;

      return this;
    }

    public final PbOptional<Boolean>
    getEventOnCallNoLicense()
    {
      return eventOnCallNoLicense;
    }

    public final Builder
    setEventOnCallNoLicense(PbOptional<Boolean> eventOnCallNoLicense)
    {

      PbArguments.checkNotNull(eventOnCallNoLicense, "eventOnCallNoLicense");

      this.eventOnCallNoLicense = eventOnCallNoLicense;

      return this;
    }

    public final Builder
    setEventOnCallNoLicense(Boolean eventOnCallNoLicense)
    {
      return setEventOnCallNoLicense(PbOptional.of(eventOnCallNoLicense));
    }

    public final Builder
    setEventOnCallNoLicense(boolean eventOnCallNoLicense)
    {
      // Boxes and wraps the value. An explicit true is stored and written even though it matches
      // getEventOnCallNoLicenseDefault().
      return setEventOnCallNoLicense(PbOptional.of(Boolean.valueOf(eventOnCallNoLicense)));
    }

    public final PbOptional<Boolean>
    getEventOnCallNoRoute()
    {
      return eventOnCallNoRoute;
    }

    public final Builder
    setEventOnCallNoRoute(PbOptional<Boolean> eventOnCallNoRoute)
    {

      PbArguments.checkNotNull(eventOnCallNoRoute, "eventOnCallNoRoute");

      this.eventOnCallNoRoute = eventOnCallNoRoute;

      return this;
    }

    public final Builder
    setEventOnCallNoRoute(Boolean eventOnCallNoRoute)
    {
      return setEventOnCallNoRoute(PbOptional.of(eventOnCallNoRoute));
    }

    public final Builder
    setEventOnCallNoRoute(boolean eventOnCallNoRoute)
    {
      return setEventOnCallNoRoute(PbOptional.of(Boolean.valueOf(eventOnCallNoRoute)));
    }

    public final PbOptional<PbIntUnsigned>
    getLicenseExpiresWarningDays()
    {
      return licenseExpiresWarningDays;
    }

    public final Builder
    setLicenseExpiresWarningDays(PbOptional<PbIntUnsigned> licenseExpiresWarningDays)
    {

      PbArguments.checkNotNull(licenseExpiresWarningDays, "licenseExpiresWarningDays");

      this.licenseExpiresWarningDays = licenseExpiresWarningDays;

      return this;
    }

    public final Builder
    setLicenseExpiresWarningDays(PbIntUnsigned licenseExpiresWarningDays)
    {
      return setLicenseExpiresWarningDays(PbOptional.of(licenseExpiresWarningDays));
    }

    public final Builder
    setLicenseExpiresWarningDays(int licenseExpiresWarningDays)
    {
      // The three license threshold setters follow the same int-to-PbIntUnsigned path. None of
      // them compares its value with the other two.
      return setLicenseExpiresWarningDays(PbIntUnsigned.valueOf(licenseExpiresWarningDays));
    }

    public final PbOptional<PbIntUnsigned>
    getLicenseExpiresCriticalDays()
    {
      return licenseExpiresCriticalDays;
    }

    public final Builder
    setLicenseExpiresCriticalDays(PbOptional<PbIntUnsigned> licenseExpiresCriticalDays)
    {

      PbArguments.checkNotNull(licenseExpiresCriticalDays, "licenseExpiresCriticalDays");

      this.licenseExpiresCriticalDays = licenseExpiresCriticalDays;

      return this;
    }

    public final Builder
    setLicenseExpiresCriticalDays(PbIntUnsigned licenseExpiresCriticalDays)
    {
      return setLicenseExpiresCriticalDays(PbOptional.of(licenseExpiresCriticalDays));
    }

    public final Builder
    setLicenseExpiresCriticalDays(int licenseExpiresCriticalDays)
    {
      return setLicenseExpiresCriticalDays(PbIntUnsigned.valueOf(licenseExpiresCriticalDays));
    }

    public final PbOptional<PbIntUnsigned>
    getLicenseRepeatWarningDays()
    {
      return licenseRepeatWarningDays;
    }

    public final Builder
    setLicenseRepeatWarningDays(PbOptional<PbIntUnsigned> licenseRepeatWarningDays)
    {

      PbArguments.checkNotNull(licenseRepeatWarningDays, "licenseRepeatWarningDays");

      this.licenseRepeatWarningDays = licenseRepeatWarningDays;

      return this;
    }

    public final Builder
    setLicenseRepeatWarningDays(PbIntUnsigned licenseRepeatWarningDays)
    {
      return setLicenseRepeatWarningDays(PbOptional.of(licenseRepeatWarningDays));
    }

    public final Builder
    setLicenseRepeatWarningDays(int licenseRepeatWarningDays)
    {
      return setLicenseRepeatWarningDays(PbIntUnsigned.valueOf(licenseRepeatWarningDays));
    }

    public final PbOptional<PbIntUnsigned>
    getCertificateExpiresWarningDays()
    {
      return certificateExpiresWarningDays;
    }

    public final Builder
    setCertificateExpiresWarningDays(PbOptional<PbIntUnsigned> certificateExpiresWarningDays)
    {

      PbArguments.checkNotNull(certificateExpiresWarningDays, "certificateExpiresWarningDays");

      this.certificateExpiresWarningDays = certificateExpiresWarningDays;

      return this;
    }

    public final Builder
    setCertificateExpiresWarningDays(PbIntUnsigned certificateExpiresWarningDays)
    {
      return setCertificateExpiresWarningDays(PbOptional.of(certificateExpiresWarningDays));
    }

    public final Builder
    setCertificateExpiresWarningDays(int certificateExpiresWarningDays)
    {
      return setCertificateExpiresWarningDays(PbIntUnsigned.valueOf(certificateExpiresWarningDays));
    }

    public final PbOptional<PbIntUnsigned>
    getCertificateExpiresCriticalDays()
    {
      return certificateExpiresCriticalDays;
    }

    public final Builder
    setCertificateExpiresCriticalDays(PbOptional<PbIntUnsigned> certificateExpiresCriticalDays)
    {

      PbArguments.checkNotNull(certificateExpiresCriticalDays, "certificateExpiresCriticalDays");

      this.certificateExpiresCriticalDays = certificateExpiresCriticalDays;

      return this;
    }

    public final Builder
    setCertificateExpiresCriticalDays(PbIntUnsigned certificateExpiresCriticalDays)
    {
      return setCertificateExpiresCriticalDays(PbOptional.of(certificateExpiresCriticalDays));
    }

    public final Builder
    setCertificateExpiresCriticalDays(int certificateExpiresCriticalDays)
    {
      return setCertificateExpiresCriticalDays(PbIntUnsigned.valueOf(certificateExpiresCriticalDays));
    }

    public final PbOptional<PbIntUnsigned>
    getCertificateRepeatWarningDays()
    {
      return certificateRepeatWarningDays;
    }

    public final Builder
    setCertificateRepeatWarningDays(PbOptional<PbIntUnsigned> certificateRepeatWarningDays)
    {

      PbArguments.checkNotNull(certificateRepeatWarningDays, "certificateRepeatWarningDays");

      this.certificateRepeatWarningDays = certificateRepeatWarningDays;

      return this;
    }

    public final Builder
    setCertificateRepeatWarningDays(PbIntUnsigned certificateRepeatWarningDays)
    {
      return setCertificateRepeatWarningDays(PbOptional.of(certificateRepeatWarningDays));
    }

    public final Builder
    setCertificateRepeatWarningDays(int certificateRepeatWarningDays)
    {
      return setCertificateRepeatWarningDays(PbIntUnsigned.valueOf(certificateRepeatWarningDays));
    }

    public final PbOptional<PbIntUnsigned>
    getKeepDisconnectedCallsSeconds()
    {
      return keepDisconnectedCallsSeconds;
    }

    public final Builder
    setKeepDisconnectedCallsSeconds(PbOptional<PbIntUnsigned> keepDisconnectedCallsSeconds)
    {

      PbArguments.checkNotNull(keepDisconnectedCallsSeconds, "keepDisconnectedCallsSeconds");

      this.keepDisconnectedCallsSeconds = keepDisconnectedCallsSeconds;

      return this;
    }

    public final Builder
    setKeepDisconnectedCallsSeconds(PbIntUnsigned keepDisconnectedCallsSeconds)
    {
      return setKeepDisconnectedCallsSeconds(PbOptional.of(keepDisconnectedCallsSeconds));
    }

    public final Builder
    setKeepDisconnectedCallsSeconds(int keepDisconnectedCallsSeconds)
    {
      return setKeepDisconnectedCallsSeconds(PbIntUnsigned.valueOf(keepDisconnectedCallsSeconds));
    }

    public final PbOptional<PbIntUnsigned>
    getDiskSpaceWarningLevel()
    {
      return diskSpaceWarningLevel;
    }

    public final Builder
    setDiskSpaceWarningLevel(PbOptional<PbIntUnsigned> diskSpaceWarningLevel)
    {

      PbArguments.checkNotNull(diskSpaceWarningLevel, "diskSpaceWarningLevel");

      this.diskSpaceWarningLevel = diskSpaceWarningLevel;

      return this;
    }

    public final Builder
    setDiskSpaceWarningLevel(PbIntUnsigned diskSpaceWarningLevel)
    {
      return setDiskSpaceWarningLevel(PbOptional.of(diskSpaceWarningLevel));
    }

    public final Builder
    setDiskSpaceWarningLevel(int diskSpaceWarningLevel)
    {
      // Converts an int level through PbIntUnsigned.valueOf. The warning and critical levels are
      // set independently.
      return setDiskSpaceWarningLevel(PbIntUnsigned.valueOf(diskSpaceWarningLevel));
    }

    public final PbOptional<PbIntUnsigned>
    getDiskSpaceCriticalLevel()
    {
      return diskSpaceCriticalLevel;
    }

    public final Builder
    setDiskSpaceCriticalLevel(PbOptional<PbIntUnsigned> diskSpaceCriticalLevel)
    {

      PbArguments.checkNotNull(diskSpaceCriticalLevel, "diskSpaceCriticalLevel");

      this.diskSpaceCriticalLevel = diskSpaceCriticalLevel;

      return this;
    }

    public final Builder
    setDiskSpaceCriticalLevel(PbIntUnsigned diskSpaceCriticalLevel)
    {
      return setDiskSpaceCriticalLevel(PbOptional.of(diskSpaceCriticalLevel));
    }

    public final Builder
    setDiskSpaceCriticalLevel(int diskSpaceCriticalLevel)
    {
      return setDiskSpaceCriticalLevel(PbIntUnsigned.valueOf(diskSpaceCriticalLevel));
    }

    public final PbOptional<PbIntUnsigned>
    getDiskSpaceRepeatDays()
    {
      return diskSpaceRepeatDays;
    }

    public final Builder
    setDiskSpaceRepeatDays(PbOptional<PbIntUnsigned> diskSpaceRepeatDays)
    {

      PbArguments.checkNotNull(diskSpaceRepeatDays, "diskSpaceRepeatDays");

      this.diskSpaceRepeatDays = diskSpaceRepeatDays;

      return this;
    }

    public final Builder
    setDiskSpaceRepeatDays(PbIntUnsigned diskSpaceRepeatDays)
    {
      return setDiskSpaceRepeatDays(PbOptional.of(diskSpaceRepeatDays));
    }

    public final Builder
    setDiskSpaceRepeatDays(int diskSpaceRepeatDays)
    {
      // Completes the disk-space group. Each of the three values can be set, cleared or left
      // absent on its own.
      return setDiskSpaceRepeatDays(PbIntUnsigned.valueOf(diskSpaceRepeatDays));
    }

    public final PbOptional<String>
    getTraceFilename()
    {
      return traceFilename;
    }

    public final Builder
    setTraceFilename(PbOptional<String> traceFilename)
    {

      PbArguments.checkNotNull(traceFilename, "traceFilename");

      this.traceFilename = traceFilename;

      return this;
    }

    public final Builder
    setTraceFilename(String traceFilename)
    {
      return setTraceFilename(PbOptional.of(traceFilename));
    }

    public final PbOptional<AnmMonitorModuleConfigTraceLevel>
    getTraceLevel()
    {
      return traceLevel;
    }

    public final Builder
    setTraceLevel(PbOptional<AnmMonitorModuleConfigTraceLevel> traceLevel)
    {

      PbArguments.checkNotNull(traceLevel, "traceLevel");

      this.traceLevel = traceLevel;

      return this;
    }

    public final Builder
    setTraceLevel(AnmMonitorModuleConfigTraceLevel traceLevel)
    {
      // The enum constant is wrapped directly. store() later writes it as text through setValue.
      return setTraceLevel(PbOptional.of(traceLevel));
    }

    public final PbOptional<String>
    getCaptureStreamFilename()
    {
      return captureStreamFilename;
    }

    public final Builder
    setCaptureStreamFilename(PbOptional<String> captureStreamFilename)
    {

      PbArguments.checkNotNull(captureStreamFilename, "captureStreamFilename");

      this.captureStreamFilename = captureStreamFilename;

      return this;
    }

    public final Builder
    setCaptureStreamFilename(String captureStreamFilename)
    {
      return setCaptureStreamFilename(PbOptional.of(captureStreamFilename));
    }

    public final PbOptional<Boolean>
    getCaptureStreamEnabled()
    {
      return captureStreamEnabled;
    }

    public final Builder
    setCaptureStreamEnabled(PbOptional<Boolean> captureStreamEnabled)
    {

      PbArguments.checkNotNull(captureStreamEnabled, "captureStreamEnabled");

      this.captureStreamEnabled = captureStreamEnabled;

      return this;
    }

    public final Builder
    setCaptureStreamEnabled(Boolean captureStreamEnabled)
    {
      return setCaptureStreamEnabled(PbOptional.of(captureStreamEnabled));
    }

    public final Builder
    setCaptureStreamEnabled(boolean captureStreamEnabled)
    {
      // Primitive overload for capture streaming, with the same boxing path as the other boolean
      // setters.
      return setCaptureStreamEnabled(PbOptional.of(Boolean.valueOf(captureStreamEnabled)));
    }

    public final AmnMonitorConditionEventList
    getConditionEvents()
    {
      return conditionEvents;
    }

    /**
     * null is rejected. Use the empty instance to mean "no events".
     */
    public final Builder
    setConditionEvents(AmnMonitorConditionEventList conditionEvents)
    {

      // The null check runs before the assignment, so the earlier list stays in place if it fails.
      PbArguments.checkNotNull(conditionEvents, "conditionEvents");

      this.conditionEvents = conditionEvents;

      return this;
    }

    public final DbOptions
    getMessageHistoryDataBaseOptions()
    {
      return messageHistoryDataBaseOptions;
    }

    public final Builder
    setMessageHistoryDataBaseOptions(DbOptions messageHistoryDataBaseOptions)
    {
      PbArguments.checkNotNull(this.messageHistoryDataBaseOptions, "this.messageHistoryDataBaseOptions");
      // Replaces the reference. store() writes whatever is held here on every call, because this
      // field has no absent state.
      this.messageHistoryDataBaseOptions = messageHistoryDataBaseOptions;
      return this;
    }

    public final PbDefaultable<Boolean>
    getMessageHistoryEnabled()
    {
      return messageHistoryEnabled;
    }

    public final Builder
    setMessageHistoryEnabled(PbDefaultable<Boolean> messageHistoryEnabled)
    {
      PbArguments.checkNotNull(this.messageHistoryEnabled, "this.messageHistoryEnabled");
      // Passing PbDefaultable.getDefault() returns the field to the unset state, so store() omits
      // it again unless includeDefaults is set.
      this.messageHistoryEnabled = messageHistoryEnabled;
      return this;
    }

    public final Builder
    setMessageHistoryEnabled(Boolean messageHistoryEnabled)
    {
      // Wraps the value with PbDefaultable.of, which marks it as explicitly set. From then on
      // store() writes it even when it equals the default.
      return setMessageHistoryEnabled(PbDefaultable.of(messageHistoryEnabled));
    }

    public final PbDefaultable<PbIntUnsigned>
    getMessageHistoryMessageMaxLength()
    {
      return messageHistoryMessageMaxLength;
    }

    public final Builder
    setMessageHistoryMessageMaxLength(PbDefaultable<PbIntUnsigned> messageHistoryMessageMaxLength)
    {
      PbArguments.checkNotNull(this.messageHistoryMessageMaxLength, "this.messageHistoryMessageMaxLength");
      this.messageHistoryMessageMaxLength = messageHistoryMessageMaxLength;
      return this;
    }

    public final Builder
    setMessageHistoryMessageMaxLength(PbIntUnsigned messageHistoryMessageMaxLength)
    {
      // PbDefaultable.of marks the value as set, so even the 0 default is written after this call.
      return setMessageHistoryMessageMaxLength(PbDefaultable.of(messageHistoryMessageMaxLength));
    }

    public final Builder
    setMessageHistoryMessageMaxLength(int messageHistoryMessageMaxLength)
    {
      // Converts through PbIntUnsigned.valueOf and then marks the value as set through the
      // overload above.
      return setMessageHistoryMessageMaxLength(PbIntUnsigned.valueOf(messageHistoryMessageMaxLength));
    }

    public final PbDefaultable<PbIntUnsigned>
    getMessageHistoryDeleteOlderDays()
    {
      return messageHistoryDeleteOlderDays;
    }

    public final Builder
    setMessageHistoryDeleteOlderDays(PbDefaultable<PbIntUnsigned> messageHistoryDeleteOlderDays)
    {
      PbArguments.checkNotNull(this.messageHistoryDeleteOlderDays, "this.messageHistoryDeleteOlderDays");
      this.messageHistoryDeleteOlderDays = messageHistoryDeleteOlderDays;
      return this;
    }

    public final Builder
    setMessageHistoryDeleteOlderDays(PbIntUnsigned messageHistoryDeleteOlderDays)
    {
      // Same marking rule as the max-length setter. After this call, isDefault() is false for the
      // field.
      return setMessageHistoryDeleteOlderDays(PbDefaultable.of(messageHistoryDeleteOlderDays));
    }

    public final Builder
    setMessageHistoryDeleteOlderDays(int messageHistoryDeleteOlderDays)
    {
      // The int path for message-history retention, converted with PbIntUnsigned.valueOf.
      return setMessageHistoryDeleteOlderDays(PbIntUnsigned.valueOf(messageHistoryDeleteOlderDays));
    }

    public final PbOptional<PbIntPositive>
    getMessageHistoryMaxFileSizeMBytes()
    {
      return messageHistoryMaxFileSizeMBytes;
    }

    public final Builder
    setMessageHistoryMaxFileSizeMBytes(PbOptional<PbIntPositive> messageHistoryMaxFileSizeMBytes)
    {

      PbArguments.checkNotNull(messageHistoryMaxFileSizeMBytes, "messageHistoryMaxFileSizeMBytes");

      this.messageHistoryMaxFileSizeMBytes = messageHistoryMaxFileSizeMBytes;

      return this;
    }

    public final Builder
    setMessageHistoryMaxFileSizeMBytes(PbIntPositive messageHistoryMaxFileSizeMBytes)
    {
      // Wraps as a present optional. After this call, store() writes the value regardless of
      // includeDefaults.
      return setMessageHistoryMaxFileSizeMBytes(PbOptional.of(messageHistoryMaxFileSizeMBytes));
    }

    public final Builder
    setMessageHistoryMaxFileSizeMBytes(int messageHistoryMaxFileSizeMBytes)
    {
      // Converts through PbIntPositive.valueOf, which enforces the positive range.
      return setMessageHistoryMaxFileSizeMBytes(PbIntPositive.valueOf(messageHistoryMaxFileSizeMBytes));
    }

    public final PbOptional<PbIntPositive>
    getMessageHistoryMinDiskSpaceMBytes()
    {
      return messageHistoryMinDiskSpaceMBytes;
    }

    public final Builder
    setMessageHistoryMinDiskSpaceMBytes(PbOptional<PbIntPositive> messageHistoryMinDiskSpaceMBytes)
    {

      PbArguments.checkNotNull(messageHistoryMinDiskSpaceMBytes, "messageHistoryMinDiskSpaceMBytes");

      this.messageHistoryMinDiskSpaceMBytes = messageHistoryMinDiskSpaceMBytes;

      return this;
    }

    public final Builder
    setMessageHistoryMinDiskSpaceMBytes(PbIntPositive messageHistoryMinDiskSpaceMBytes)
    {
      // Wraps the given PbIntPositive, for example the 10240 default, which then appears in
      // store() output.
      return setMessageHistoryMinDiskSpaceMBytes(PbOptional.of(messageHistoryMinDiskSpaceMBytes));
    }

    public final Builder
    setMessageHistoryMinDiskSpaceMBytes(int messageHistoryMinDiskSpaceMBytes)
    {
      // Converts through PbIntPositive.valueOf, which decides what happens for zero or negative
      // ints.
      return setMessageHistoryMinDiskSpaceMBytes(PbIntPositive.valueOf(messageHistoryMinDiskSpaceMBytes));
    }

    public final PbStore
    getUnknownOptions()
    {
      // Returns the held store. After restore, this is the remainder left once the known addresses
      // were deleted.
      return unknownOptions;
    }

    /**
     * Replaces all pass-through keys at once. Keys that match known addresses would collide with
     * the known fields when store() merges them.
     */
    public final Builder
    setUnknownOptions(PbStore unknownOptions)
    {

      PbArguments.checkNotNull(unknownOptions, "unknownOptions");

      // The replacement is taken as given. Nothing here removes keys that match Values or Stores
      // addresses.
      this.unknownOptions = unknownOptions;

      return this;
    }

    /**
     * Every call returns a new instance that does not share later builder changes.
     */
    public final AnmMonitorModuleConfig
    build()
    {
      // The builder stays usable after the call. Further setter calls replace its references
      // without affecting configs already built.
      return new AnmMonitorModuleConfig(this);
    }

    /**
     * Builds a throwaway instance and serializes it. It follows the same rules as
     * AnmMonitorModuleConfig.store.
     */
    public final PbStore
    store(boolean includeDefaults, boolean includePrivateData)
    {
      // The throwaway config is discarded after serialization, so repeated calls rebuild it each
      // time.
      return build().store(includeDefaults, includePrivateData);
    }

    /**
     * Builds a new instance on each call, so the hash follows the builder's current values. A
     * builder that is changed while used as a hash key is lost from the collection.
     */
    @Override
    public final int
    hashCode()
    {
      // A builder with unchanged settings returns the same hash as the config it builds, because
      // the value comes from that config's hashCode.
      return build().hashCode();
    }

    /**
     * Builders are equal when the configs they would build are equal. This costs two builds per
     * call.
     */
    @Override
    public final boolean
    equals(Object obj)
    {

      // The identity check avoids the two builds that the comparison below costs.
      if (this == obj) {
        return true;
      }

      if (!(obj instanceof Builder)) {
        return false;
      }

      Builder other = (Builder)obj;

      // Each side is built separately, so two builders holding equal references compare equal.
      return build().equals(other.build());
    }

    @Override
    public final String
    toString()
    {
      // Builds and serializes on each call, with defaults and private data left out as in the
      // config's own toString.
      return build().toString();
    }
  }
}
