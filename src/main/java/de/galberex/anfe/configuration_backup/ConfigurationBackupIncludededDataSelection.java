/*
 * Names the kinds of data a configuration backup can include, each with a text name and a numeric
 * id from 0 to 8 in declaration order. It implements PbIdEnum, and the download options keep a
 * selection of these values in a PbFlagSet. toString returns the text name. Both fromString
 * overloads reject a null argument before searching all values through Enums.fromString.
 */
package de.galberex.anfe.configuration_backup;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbOptional;

public enum ConfigurationBackupIncludededDataSelection implements PbIdEnum {
  // @formatter:off
  ANYNODE_CONFIG("ANYNODE_CONFIG", 0),
  FRONTEND_CONFIG("FRONTEND_CONFIG", 1),
  MONITOR_CONFIG("MONITOR_CONFIG", 2),
  MEDIA_FILES("MEDIA_FILES", 3),
  RECORDINGS("RECORDINGS", 4),
  HTTP_SERVER_FILES("HTTP_SERVER_FILES", 5),
  CALL_HISTORY("CALL_HISTORY", 6),
  EVENT_LOG("EVENT_LOG", 7),
  MESSAGE_HISTORY("MESSAGE_HISTORY", 8);
  // @formatter:on

  private final int id;
  private final String name;

  private ConfigurationBackupIncludededDataSelection(String name, int id) {
    this.name = name;
    this.id = id;
  }

  /**
   * The int id is widened to long on return, so ids 0 to 8 come back unchanged.
   */
  public long id() {
    return id;
  }

  @Override
  public String toString() {
    return name;
  }

  public static PbOptional<ConfigurationBackupIncludededDataSelection> fromString(String value) {
    PbArguments.checkNotNull(value, "value");
    return Enums.fromString(value, ConfigurationBackupIncludededDataSelection.values());
  }

  public static PbOptional<ConfigurationBackupIncludededDataSelection> fromString(PbOptional<String> value) {
    PbArguments.checkNotNull(value, "value");
    return Enums.fromString(value, ConfigurationBackupIncludededDataSelection.values());
  }

}
