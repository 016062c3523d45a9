/*
 * Maps call history export priorities to and from the monitor priority, which is optional. The
 * export side's UNKNOWN corresponds to an empty optional. A round trip keeps every value, because
 * `to` returns empty for UNKNOWN and the optional overload of `from` returns UNKNOWN for empty.
 */
package de.galberex.anfe.api.call_history.export;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.AnmMonitorPriority;

public final class AnynodefeApiCallHistoryExportPriorityMappingUtils {

  private AnynodefeApiCallHistoryExportPriorityMappingUtils () {
  }

  public static PbOptional<AnmMonitorPriority> to (final AnynodefeApiCallHistoryExportPriority priority) {
    checkNotNull(priority, "priority");
    switch (priority) {
      case NORMAL:
        return PbOptional.of(AnmMonitorPriority.NORMAL);
      case URGENT:
        return PbOptional.of(AnmMonitorPriority.URGENT);
      case EMERGENCY:
        return PbOptional.of(AnmMonitorPriority.EMERGENCY);
      // UNKNOWN yields empty rather than a constant, so callers of `to` must handle an absent
      // monitor priority.
      case UNKNOWN:
        return PbOptional.empty();
    }
    throw new UnimplementedEnumError(priority);
  }

  public static AnynodefeApiCallHistoryExportPriority from (final PbOptional<AnmMonitorPriority> priority) {
    checkNotNull(priority, "priority");
    if (priority.isPresent()) {
      return from(priority.get());
    } else {
      return AnynodefeApiCallHistoryExportPriority.UNKNOWN;
    }
  }

  /**
   * Only the three concrete priorities reach this switch; UNKNOWN never comes from here, only from
   * the optional overload when it is given an empty value.
   */
  public static AnynodefeApiCallHistoryExportPriority from (final AnmMonitorPriority priority) {
    checkNotNull(priority, "priority");
    switch (priority) {
      case NORMAL:
        return AnynodefeApiCallHistoryExportPriority.NORMAL;
      case URGENT:
        return AnynodefeApiCallHistoryExportPriority.URGENT;
      case EMERGENCY:
        return AnynodefeApiCallHistoryExportPriority.EMERGENCY;
    }
    throw new UnimplementedEnumError(priority);
  }

}
