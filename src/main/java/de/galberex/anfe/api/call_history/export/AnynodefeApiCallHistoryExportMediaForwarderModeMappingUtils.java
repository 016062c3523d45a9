/*
 * Converts media forwarder modes both ways between the call history export enum and the monitor
 * enum. `to` and `from` are exact inverses over the four shown constants. Each switch ends in an
 * UnimplementedEnumError, so a constant that is added to either enum without a case fails at run
 * time instead of mapping silently.
 */
package de.galberex.anfe.api.call_history.export;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.AnmMonitorMediaForwarderMode;

public final class AnynodefeApiCallHistoryExportMediaForwarderModeMappingUtils {

  private AnynodefeApiCallHistoryExportMediaForwarderModeMappingUtils () {
  }

  public static AnmMonitorMediaForwarderMode to (final AnynodefeApiCallHistoryExportMediaForwarderMode mode) {
    checkNotNull(mode, "mode");
    switch (mode) {
      // Names do not carry over: export BYPASS is monitor PASSTHROUGH, and export PASSTHROUGH is
      // monitor TERMINATE, so match by case, not by name.
      case BYPASS:
        return AnmMonitorMediaForwarderMode.PASSTHROUGH;
      case PASSTHROUGH_BYPASS:
        return AnmMonitorMediaForwarderMode.TERMINATE_PASSTHROUGH;
      case PASSTHROUGH:
        return AnmMonitorMediaForwarderMode.TERMINATE;
      case MEDIA_TRANSCODING:
        return AnmMonitorMediaForwarderMode.MEDIA;
    }
    throw new UnimplementedEnumError(mode);
  }

  public static AnynodefeApiCallHistoryExportMediaForwarderMode from (final AnmMonitorMediaForwarderMode mode) {
    checkNotNull(mode, "mode");
    switch (mode) {
      case PASSTHROUGH:
        return AnynodefeApiCallHistoryExportMediaForwarderMode.BYPASS;
      case TERMINATE_PASSTHROUGH:
        return AnynodefeApiCallHistoryExportMediaForwarderMode.PASSTHROUGH_BYPASS;
      case TERMINATE:
        return AnynodefeApiCallHistoryExportMediaForwarderMode.PASSTHROUGH;
      case MEDIA:
        return AnynodefeApiCallHistoryExportMediaForwarderMode.MEDIA_TRANSCODING;
    }
    throw new UnimplementedEnumError(mode);
  }

}
