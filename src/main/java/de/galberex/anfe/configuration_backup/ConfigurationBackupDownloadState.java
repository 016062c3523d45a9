/*
 * Lists the states a configuration backup download can report, each with the text name used for
 * it. toString and getName both return that name. The two fromString overloads look a value up
 * among all states through Enums.fromString and return the result as a PbOptional.
 */
package de.galberex.anfe.configuration_backup;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum ConfigurationBackupDownloadState {
  INITIALIZING("initializing"),
  ERROR("error"),
  DOWNLOADING("downloading"),
  ANYNODE_CONFIG_WRITTEN("anynodeConfigWritten"),
  ANYNODEFE_CONFIG_WRITTEN("anynodefeConfigWritten"),
  ANYNODEMON_CONFIG_WRITTEN("anynodemonConfigWritten"),
  MEDIA_FILES_WRITTEN("mediaFilesWritten"),
  RECORDINGS_WRITTEN("recordingsWritten"),
  HTTP_SERVER_RESOURCES_WRITTEN("httpServerResourcesWritten"),
  CALL_HISTORY_WRITTEN("callHistoryWritten"),
  EVENT_LOG_WRITTEN("eventLogWritten"),
  FINISHED("finished");

  private final String name;

  private ConfigurationBackupDownloadState(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }

  public String getName() {
    return name;
  }

  public static PbOptional<ConfigurationBackupDownloadState> fromString(String value) {
    return Enums.fromString(value, ConfigurationBackupDownloadState.values());
  }

  public static PbOptional<ConfigurationBackupDownloadState> fromString(PbOptional<String> value) {
    return Enums.fromString(value, ConfigurationBackupDownloadState.values());
  }

}
