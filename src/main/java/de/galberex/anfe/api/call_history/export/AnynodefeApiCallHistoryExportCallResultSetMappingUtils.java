/*
 * Converts between this API's call result set and the monitor's
 * AnmMonitorCallHistoryCallResultSet. Each element is mapped through
 * AnynodefeApiCallHistoryExportCallResultMappingUtils and collected in the target type's builder.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryCallResult;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryCallResultSet;

public final class AnynodefeApiCallHistoryExportCallResultSetMappingUtils {

  public static AnmMonitorCallHistoryCallResultSet to(
    final AnynodefeApiCallHistoryExportCallResultSet resultSet) {

    PbArguments.checkNotNull(resultSet, "resultSet");

    final AnmMonitorCallHistoryCallResultSet.Builder builder = AnmMonitorCallHistoryCallResultSet.Builder.newInstance();

    // When a mapping comes back absent, the element is dropped silently, so the output can be
    // smaller than the input.
    for (final AnynodefeApiCallHistoryExportCallResult result : resultSet) {

      final PbOptional<AnmMonitorCallHistoryCallResult> callResult =
        AnynodefeApiCallHistoryExportCallResultMappingUtils.to(result);

      if (callResult.isPresent()) {

        builder.add(callResult.get());
      }
    }

    return builder.build();
  }

  public static AnynodefeApiCallHistoryExportCallResultSet from(
    final AnmMonitorCallHistoryCallResultSet resultSet) {

    PbArguments.checkNotNull(resultSet, "resultSet");

    final de.galberex.anfe.api.call_history.export.AnynodefeApiCallHistoryExportCallResultSet.Builder builder =
      de.galberex.anfe.api.call_history.export.AnynodefeApiCallHistoryExportCallResultSet.Builder.newInstance();

    // The reverse mapping returns a value directly, so nothing is filtered in this direction; the
    // builder's set semantics merge elements that map to the same value.
    for (final AnmMonitorCallHistoryCallResult result : resultSet) {

      builder.add(AnynodefeApiCallHistoryExportCallResultMappingUtils.from(result));
    }

    return builder.build();
  }

  /**
   * The private constructor keeps this holder of static methods from being instantiated.
   */
  private AnynodefeApiCallHistoryExportCallResultSetMappingUtils() {
  }
}
