/*
 * Stand-in for the anynode monitor daemon's IPC functions (the host program is not here; the
 * server is StandInDaemon): its configuration store (StandInConfiguration: the settings of its
 * SMTP clients, event transports and CDR export live there), tracing (StandInTrace) and resource
 * files (StandInResources), its change notification (StandInMonitorChanges), status queries
 * (StandInMonitorStatus), event log (StandInMonitorEventLog), call and message histories
 * (StandInMonitorCallHistory) and probes (StandInMonitorProbes).
 */
package de.galberex.stand_in;

public final class StandInMonitor {

  public static final String PRODUCT = "anynodemon";
  public static final String FRIENDLY_NAME = "anynode monitor";

  public static void install(final StandInDaemon daemon) {
    final StandInConfiguration configuration = StandInConfiguration.install(daemon);
    StandInTrace.install(daemon, configuration);
    StandInResources.install(daemon);
    final StandInMonitorChanges changes = new StandInMonitorChanges(daemon);
    StandInMonitorStatus.install(daemon);
    StandInMonitorEventLog.install(daemon, changes, configuration.systemIdentifier());
    StandInMonitorCallHistory.install(daemon, changes, configuration.systemIdentifier());
    StandInMonitorProbes.install(daemon);
  }

  private StandInMonitor() {
  }
}
