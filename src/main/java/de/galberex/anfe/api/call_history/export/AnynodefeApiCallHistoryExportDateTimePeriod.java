/*
 * Names the calendar periods an export can be limited to, from TODAY through LAST_MONTH; both
 * parsers delegate to Enums.fromString over all constants and return an optional.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum AnynodefeApiCallHistoryExportDateTimePeriod {
  TODAY,
  YESTERDAY,
  THIS_WEEK,
  LAST_WEEK,
  THIS_MONTH,
  LAST_MONTH;

  public static PbOptional<AnynodefeApiCallHistoryExportDateTimePeriod> fromString(
    final String value) {

    return Enums.fromString(value, AnynodefeApiCallHistoryExportDateTimePeriod.values());
  }

  public static PbOptional<AnynodefeApiCallHistoryExportDateTimePeriod> fromString(
    final PbOptional<String> value) {

    return Enums.fromString(value, AnynodefeApiCallHistoryExportDateTimePeriod.values());
  }
}
