/*
 * Adapts the proxy server configuration service to the HTTP client's domain proxy options
 * provider. Each getValue converts the service's current options anew, and value-update
 * signalables are handed straight to the service's options-updated notifications, so subscribers
 * hear of each proxy configuration change. Every public method holds the object monitor and checks
 * that the object is not released; release drops the trace stream and the service reference.
 */
package de.galberex.anfe.web_backend;

import de.galberex.anfe.AnfeModule;
import de.galberex.anfe.proxy_server.ProxyServerConfigurationService;
import de.galberex.anfe.proxy_server.ProxyServerOptionsUtils;
import de.galberex.http.client.HttpClientDomainProxyOptions;
import de.galberex.http.client.HttpClientDomainProxyOptionsProvider;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbSignalable;
import de.galberex.pb.rc.PbRcBaseObject;
import de.galberex.pb.rc.PbRcObjectSort;
import de.galberex.pb.rc.PbRcReferences;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * Implements an {@link HttpClientDomainProxyOptionsProvider}, backed by the
 * {@link ProxyServerConfigurationService}, mapping the values to
 * {@link HttpClientDomainProxyOptions}.
 */
public final class WebBackendHttpClientDomainProxyOptionsProviderImpl extends PbRcBaseObject
        implements HttpClientDomainProxyOptionsProvider {

    public static final PbRcObjectSort SORT = PbRcObjectSort.newInstance(AnfeModule.INSTANCE,
            WebBackendHttpClientDomainProxyOptionsProviderImpl.class);

    private final TraceStream isTrs = Trace.newStream(WebBackendHttpClientDomainProxyOptionsProviderImpl.class);

    private final ProxyServerConfigurationService fixProxyServerConfigurationService;

    public static WebBackendHttpClientDomainProxyOptionsProviderImpl newInstance(
            ProxyServerConfigurationService proxyServerConfigurationService, TraceAnchorFactory anchorFactory) {
        return new WebBackendHttpClientDomainProxyOptionsProviderImpl(proxyServerConfigurationService, anchorFactory);
    }

    private WebBackendHttpClientDomainProxyOptionsProviderImpl(
            ProxyServerConfigurationService proxyServerConfigurationService, TraceAnchorFactory anchorFactory) {
        super(SORT);
        // The trace stream is anchored at construction; completeAnchor can anchor it again under
        // another factory later.
        anchorFactory.createAndComplete(isTrs);
        fixProxyServerConfigurationService = PbRcReferences.retain(proxyServerConfigurationService);
    }

    public final void completeAnchor(TraceAnchorFactory traceAnchorFactory) {
        PbArguments.checkNotNull(traceAnchorFactory, "anchor");
        synchronized (isMonitor) {
            checkReleased();

            traceAnchorFactory.createAndComplete(isTrs);
        }
    }

    @Override
    public HttpClientDomainProxyOptions getValue() {
        synchronized (isMonitor) {
            checkReleased();

            // No value is cached here, so every call reflects the service's options at that
            // moment.
            return ProxyServerOptionsUtils
                    .toHttpClientDomainProxyOptions(fixProxyServerConfigurationService.getOptions());
        }
    }

    public void addValueUpdatedSignalable(PbSignalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            // Registration is delegated to the service, so it can be undone only through
            // removeValueUpdatedSignalable with the same signalable.
            fixProxyServerConfigurationService.addOptionsUpdatedSignalable(signalable);
        }
    }

    public void removeValueUpdatedSignalable(PbSignalable signalable) {
        synchronized (isMonitor) {
            checkReleased();

            fixProxyServerConfigurationService.removeOptionsUpdatedSignalable(signalable);
        }
    }

    @Override
    protected void onRelease() {
        // Releases the trace stream and the service reference retained in the constructor.
        PbRcReferences.cleanup(isTrs);
        PbRcReferences.cleanup(fixProxyServerConfigurationService);
    }

}
