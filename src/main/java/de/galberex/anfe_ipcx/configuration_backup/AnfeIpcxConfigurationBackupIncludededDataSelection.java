/*
 * Lists the kinds of data a configuration backup can include, each carrying a text name and a
 * numeric id. The text name is what toString returns, and the selection list writes that string
 * into stores. Both fromString overloads hand matching to Enums.fromString over all constants.
 */
package de.galberex.anfe_ipcx.configuration_backup;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbOptional;

/** Configuration backup values */
public enum AnfeIpcxConfigurationBackupIncludededDataSelection implements PbIdEnum {
  /**
   * Each name equals its constant's name, and ids run from 0 to 8 in declaration order.
   */
  ANYNODE_CONFIG("ANYNODE_CONFIG", 0),
  FRONTEND_CONFIG("FRONTEND_CONFIG", 1),
  MONITOR_CONFIG("MONITOR_CONFIG", 2),
  MEDIA_FILES("MEDIA_FILES", 3),
  RECORDINGS("RECORDINGS", 4),
  HTTP_SERVER_FILES("HTTP_SERVER_FILES", 5),
  CALL_HISTORY("CALL_HISTORY", 6),
  EVENT_LOG("EVENT_LOG", 7),
  MESSAGE_HISTORY("MESSAGE_HISTORY", 8);

  /** {@return a new {@code PbOptional} containing the optional with {@code value}} */
  public static PbOptional<AnfeIpcxConfigurationBackupIncludededDataSelection> fromString(String value) {
    PbArguments.checkNotNull(value, "value");
    return Enums.fromString(value, values());
  }

  /** {@return a new {@code PbOptional} containing the optional with {@code value}} */
  public static PbOptional<AnfeIpcxConfigurationBackupIncludededDataSelection> fromString(PbOptional<String> value) {
    PbArguments.checkNotNull(value, "value");
    return Enums.fromString(value, values());
  }

  private final String name;
  private final int id;

  private AnfeIpcxConfigurationBackupIncludededDataSelection(String name, int id) {
    this.name = name;
    this.id = id;
  }

  @Override
  public long id() {
    // The int id is widened to long because the interface method returns long.
    return id;
  }

  @Override
  public String toString() {
    return name;
  }
}
