/*
 * Stand-in for the anynode monitor daemon's IPC functions (the host program is not here; the
 * server is StandInDaemon): its configuration store (StandInConfiguration) and resource files
 * (StandInResources). Add its functions in install (see StandInDaemon's top comment).
 */
package de.galberex.stand_in;

public final class StandInMonitor {

  public static final String PRODUCT = "anynodemon";
  public static final String FRIENDLY_NAME = "anynode monitor";

  public static void install(final StandInDaemon daemon) {
    StandInTrace.install(daemon, StandInConfiguration.install(daemon));
    StandInResources.install(daemon);
  }

  private StandInMonitor() {
  }
}
