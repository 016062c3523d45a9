/*
 * Maps termination originators one-to-one between this API's enum and
 * AnmMonitorCallTerminationOriginator, with an explicit case for each constant in each direction.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.pb.PbArguments;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.AnmMonitorCallTerminationOriginator;

public final class AnynodefeApiCallHistoryExportCallTerminationOriginatorMappingUtils {

  public static AnmMonitorCallTerminationOriginator to(
    final AnynodefeApiCallHistoryExportCallTerminationOriginator terminationOriginator) {

    PbArguments.checkNotNull(terminationOriginator, "terminationOriginator");

    // Constants are matched by explicit cases, not by name; a constant added to this enum without
    // a case reaches default and throws UnimplementedEnumError.
    switch (terminationOriginator) {

      case ANYNODE:
        return AnmMonitorCallTerminationOriginator.ANYNODE;
      case PEER:
        return AnmMonitorCallTerminationOriginator.PEER;
      default:
        throw new UnimplementedEnumError(terminationOriginator);
    }
  }

  public static AnynodefeApiCallHistoryExportCallTerminationOriginator from(
    final AnmMonitorCallTerminationOriginator terminationOriginator) {

    PbArguments.checkNotNull(terminationOriginator, "terminationOriginator");

    // The reverse direction works the same way; a new monitor-side constant without a case throws
    // here too instead of being mapped silently.
    switch (terminationOriginator) {

      case ANYNODE:
        return AnynodefeApiCallHistoryExportCallTerminationOriginator.ANYNODE;
      case PEER:
        return AnynodefeApiCallHistoryExportCallTerminationOriginator.PEER;
      default:
        throw new UnimplementedEnumError(terminationOriginator);
    }
  }

  private AnynodefeApiCallHistoryExportCallTerminationOriginatorMappingUtils() {
  }
}
