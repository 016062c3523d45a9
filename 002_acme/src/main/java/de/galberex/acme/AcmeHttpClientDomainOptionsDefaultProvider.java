/*
 * Publishes HttpClientDomainOptions built from the ACME service options (server certificates and
 * the built-in certificates flag) and the proxy options, and rebuilds them when either source
 * signals an update. The public class is a locked wrapper that delegates to a private Imp, which
 * holds the value, the update signal and references to both source providers. The value is built
 * once in the Imp constructor. It is rebuilt in runImpl, which startImpl schedules. Listeners are
 * woken only when the rebuilt options differ from the current ones, by asserting the current
 * signal and swapping in a fresh one.
 */
package de.galberex.acme;

import de.galberex.http.HttpModule;
import de.galberex.http.client.HttpClientDomain;
import de.galberex.http.client.HttpClientDomainOptions;
import de.galberex.http.client.HttpClientDomainOptionsProvider;
import de.galberex.http.client.HttpClientDomainProxyOptions;
import de.galberex.http.client.HttpClientDomainProxyOptionsProvider;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbSignal;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.task.SyncHaltTaskTemplate;
import de.galberex.trace.TraceAnchorFactory;

public final class AcmeHttpClientDomainOptionsDefaultProvider extends SyncHaltTaskTemplate
        implements HttpClientDomainOptionsProvider {

  /**
   * Sort under which the wrapper is tracked for reference counting, filed under HttpModule with
   * HttpClientDomain as its class.
   */
  public static final PbRcObjectSort SORT =
          PbRcObjectSort.newInstance(HttpModule.INSTANCE, HttpClientDomain.class);

  // implementation
  // --------------

  public static AcmeHttpClientDomainOptionsDefaultProvider newInstance(
          AcmeServiceOptionsProvider acmeServiceOptionsProvider,
          HttpClientDomainProxyOptionsProvider httpClientDomainProxyOptionsProvider,
          TraceAnchorFactory anchorFactory) {
    Imp imp =
            new Imp(acmeServiceOptionsProvider, httpClientDomainProxyOptionsProvider,
                    anchorFactory);
    // The finally block drops this method's own reference to imp whether the wrapper constructor
    // returns or throws.
    try {
      return new AcmeHttpClientDomainOptionsDefaultProvider(imp);
    } finally {
      PbRcReferences.cleanup(imp);
    }
  }

  private AcmeHttpClientDomainOptionsDefaultProvider(Imp imp) {
    super(SORT, imp);
  }

  // HttpClientDomainOptionsProvider implementation
  // ----------------------------------------------

  @Override
  public HttpClientDomainOptions getValue() {
    // checkReleased runs under the same lock as the delegation, so a release cannot slip in
    // between the check and the Imp call.
    synchronized (isMonitor) {
      checkReleased();
      return imp().getValue();
    }
  }

  @Override
  public void addValueUpdatedSignalable(PbSignalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().addValueUpdatedSignalable(signalable);
    }
  }

  @Override
  public void removeValueUpdatedSignalable(PbSignalable signalable) {
    synchronized (isMonitor) {
      checkReleased();
      imp().removeValueUpdatedSignalable(signalable);
    }
  }

  // helper methods
  // --------------

  private Imp imp() {
    // The cast holds because the only constructor accepts an Imp.
    return (Imp) imp;
  }

  // Imp
  // ---

  private static final class Imp extends SyncHaltTaskTemplate.Imp {

    public static final PbRcObjectSort SORT =
            PbRcObjectSort.newInstance(HttpModule.INSTANCE, Imp.class);

    /**
     * Both providers are retained in the constructor and released in onReleaseImpl, after the
     * task's signalable has been removed from them.
     */
    private final AcmeServiceOptionsProvider fixAcmeServiceOptionsProvider;
    private final HttpClientDomainProxyOptionsProvider fixHttpClientDomainProxyOptionsProvider;

    // external state

    private HttpClientDomainOptions extValue;

    /**
     * Replaced with a new signal after each assertion, so a signalable added later waits for the
     * next change.
     */
    private PbSignal extValueUpdatedSignal;

    // constructor/destructor

    private Imp(AcmeServiceOptionsProvider acmeServiceOptionsProvider,
                HttpClientDomainProxyOptionsProvider httpClientDomainProxyOptionsProvider,
                TraceAnchorFactory anchorFactory) {
      super(SORT, AcmeHttpClientDomainOptionsDefaultProvider.class, anchorFactory);

      PbArguments.checkNotNull(acmeServiceOptionsProvider, "acmeServiceOptionsProvider");
      PbArguments.checkNotNull(httpClientDomainProxyOptionsProvider,
              "httpClientDomainProxyOptionsProvider");

      fixAcmeServiceOptionsProvider = PbRcReferences.retain(acmeServiceOptionsProvider);
      fixHttpClientDomainProxyOptionsProvider =
              PbRcReferences.retain(httpClientDomainProxyOptionsProvider);

      extValueUpdatedSignal = PbSignal.newInstance();
      // The first value is built synchronously, so getValue returns options before the task has
      // ever run.
      extValue = buildValue();
    }

    // value access
    // ------------

    public HttpClientDomainOptions getValue() {
      synchronized (isMonitor) {
        checkReleased();
        return extValue;
      }
    }

    public void addValueUpdatedSignalable(PbSignalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extValueUpdatedSignal.addSignalable(signalable);
      }
    }

    public void removeValueUpdatedSignalable(PbSignalable signalable) {
      synchronized (isMonitor) {
        checkReleased();
        extValueUpdatedSignal.removeSignalable(signalable);
      }
    }

    // SyncHaltTaskTemplate.Imp implementation
    // ---------------------------------------

    @Override
    protected void startImpl() {
      // Starting only schedules the task; subscribing to the providers happens in runImpl.
      isTask.schedule();
    }

    @Override
    protected void runImpl() {
      // The task's signalable is registered with both providers before their values are read in
      // buildValue, on every run.
      fixAcmeServiceOptionsProvider.addValueUpdatedSignalable(isTask.asSignalable());
      fixHttpClientDomainProxyOptionsProvider.addValueUpdatedSignalable(isTask.asSignalable());

      HttpClientDomainOptions newValue = buildValue();
      // When a source signals but the combined options are equal, for example a proxy update that
      // yields the same settings, no listener is woken.
      if (!newValue.equals(extValue)) {
        extValue = newValue;

        // The old signal is asserted for the current listeners and then replaced, so the next
        // change needs fresh registrations.
        extValueUpdatedSignal.setAsserted();
        extValueUpdatedSignal = PbSignal.newInstance();
      }
    }

    @Override
    protected void onReleaseImpl() {
      // Unsubscribes before the references are cleaned up, so neither provider keeps pointing at
      // this task afterwards.
      fixAcmeServiceOptionsProvider.removeValueUpdatedSignalable(isTask.asSignalable());
      fixHttpClientDomainProxyOptionsProvider.removeValueUpdatedSignalable(isTask.asSignalable());

      PbRcReferences.cleanup(fixAcmeServiceOptionsProvider);
      PbRcReferences.cleanup(fixHttpClientDomainProxyOptionsProvider);
    }

    // helper methods
    // --------------

    private HttpClientDomainOptions buildValue() {
      // Reads the current value of each provider at call time; the proxy options are passed
      // through unchanged as the proxy settings.
      final AcmeServiceOptions acmeServiceOptions = fixAcmeServiceOptionsProvider.getValue();

      final HttpClientDomainOptions httpClientDomainOptions =
              HttpClientDomainOptions.Builder.newInstance()
                      .setServerCertificates(acmeServiceOptions.getServerCertificates())
                      .setBuiltInServerCertificates(
                              acmeServiceOptions.isBuiltInServerCertificates())
                      .setProxySettings(fixHttpClientDomainProxyOptionsProvider.getValue())
                      .build();
      return httpClientDomainOptions;
    }
  }
}
