/*
 * Stand-in for the anynode administration daemon's IPC functions (the host program is not here;
 * the server is StandInDaemon): its configuration store (StandInConfiguration) and resource files
 * (StandInResources), its certificate stores (StandInCertificateStores). Add its functions in
 * install (see StandInDaemon's top comment).
 */
package de.galberex.stand_in;

public final class StandInAdministration {

  public static final String PRODUCT = "anynodead";
  public static final String FRIENDLY_NAME = "anynode administration";

  public static void install(final StandInDaemon daemon) {
    StandInConfiguration.install(daemon);
    StandInResources.install(daemon);
    StandInCertificateStores.install(daemon);
  }

  private StandInAdministration() {
  }
}
