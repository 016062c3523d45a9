/*
 * Tells which side ended a call, ANYNODE or PEER; both parsers delegate to Enums.fromString over
 * all constants and return an optional rather than the constant itself.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnynodefeApiCallHistoryExportCallTerminationOriginator {
  ANYNODE,
  PEER;

  public static PbOptional<AnynodefeApiCallHistoryExportCallTerminationOriginator> fromString(
    final String value) {

    return Enums.fromString(value, AnynodefeApiCallHistoryExportCallTerminationOriginator.values());
  }

  public static PbOptional<AnynodefeApiCallHistoryExportCallTerminationOriginator> fromString(
    final PbOptional<String> value) {

    return Enums.fromString(value, AnynodefeApiCallHistoryExportCallTerminationOriginator.values());
  }
}
