/*
 * Lists the priorities of an exported call; UNKNOWN is what the mapping utilities in this package
 * return when no monitor priority is present.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnynodefeApiCallHistoryExportPriority {
  NORMAL,
  URGENT,
  EMERGENCY,
  UNKNOWN;

  public static PbOptional<AnynodefeApiCallHistoryExportPriority> fromString (final String value) {
    return Enums.fromString(value, values());
  }

  public static PbOptional<AnynodefeApiCallHistoryExportPriority> fromString (final PbOptional<String> value) {
    return Enums.fromString(value, values());
  }

}
