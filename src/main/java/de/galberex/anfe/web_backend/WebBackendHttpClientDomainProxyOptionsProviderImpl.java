/*
 * Adapts the proxy server configuration to an HTTP client domain proxy options provider. getValue
 * converts the service's current options through ProxyServerOptionsUtils on each call. Update
 * signalables are passed straight to the service's options-updated notifications. The retained
 * service and the trace stream are released together in onRelease, and the monitor-guarded methods
 * fail once the object is released.
 */
package de.galberex.anfe.web_backend;

import de.galberex.anfe.AnynodefeModule;
import de.galberex.anfe.proxy_server.ProxyServerConfigurationService;
import de.galberex.anfe.proxy_server.ProxyServerOptionsUtils;
import de.galberex.pb.PbArguments;
import de.galberex.base.Signalable;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.http.client.HttpClientDomainProxyOptions;
import de.galberex.http.client.HttpClientDomainProxyOptionsProvider;
import de.galberex.trace.Trace;
import de.galberex.trace.TraceAnchorFactory;
import de.galberex.trace.TraceStream;

/**
 * Implementation of {@link HttpClientDomainProxyOptionsProvider} using
 * {@link ProxyServerConfigurationService}.
 */
public final class WebBackendHttpClientDomainProxyOptionsProviderImpl extends BaseReferenceCountedObject implements
		HttpClientDomainProxyOptionsProvider {
	public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort.newInstance(
		AnynodefeModule.INSTANCE, WebBackendHttpClientDomainProxyOptionsProviderImpl.class);

	private final TraceStream isTrs = Trace.newStream(WebBackendHttpClientDomainProxyOptionsProviderImpl.class);

	private final ProxyServerConfigurationService fixProxyServerConfigurationService;
	
	public static WebBackendHttpClientDomainProxyOptionsProviderImpl newInstance(
		final ProxyServerConfigurationService proxyServerConfigurationService, final TraceAnchorFactory anchor) {
		return new WebBackendHttpClientDomainProxyOptionsProviderImpl(proxyServerConfigurationService, anchor);
	}


	private WebBackendHttpClientDomainProxyOptionsProviderImpl(	
		final ProxyServerConfigurationService proxyServerConfigurationService, final TraceAnchorFactory anchor) {
		super(SORT);
		
		// The trace stream is anchored first; completeAnchor can anchor it again later under a
		// parent's anchor factory.
		anchor.createAndComplete(isTrs);
		
		// Retained so the service stays usable until onRelease balances this.
		this.fixProxyServerConfigurationService = References.retain(proxyServerConfigurationService);
	}

	
	/**
	 * Fix up missing anchor information during construction.
	 * 
	 * @param anchor  the anchor of the parent object (not null)
	 */
	public final void completeAnchor(final TraceAnchorFactory anchor) {
		PbArguments.checkNotNull(anchor, "anchor");
		synchronized (isMonitor) {
			checkReleased();
			anchor.createAndComplete(isTrs);
		}
	}

	
	@Override
	public HttpClientDomainProxyOptions getValue() {
		synchronized (isMonitor) {
			checkReleased();
			// Nothing is cached: each call converts the options the service holds at that moment,
			// so it reflects the latest configuration.
			return ProxyServerOptionsUtils.toHttpClientDomainProxyOptions(
				fixProxyServerConfigurationService.getOptions());
		}
	}

	
	public void addValueUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			// The signalable is registered on the service itself. To stop notifications, the same
			// object must be passed to removeValueUpdatedSignalable.
			fixProxyServerConfigurationService.addOptionsUpdatedSignalable(signalable);
		}
	}

	
	public void removeValueUpdatedSignalable(final Signalable signalable) {
		synchronized (isMonitor) {
			checkReleased();
			fixProxyServerConfigurationService.removeOptionsUpdatedSignalable(signalable);
		}
	}

	
	@Override
	protected void onRelease() {
		/* Release all references */
		References.cleanup(isTrs);
		References.cleanup(fixProxyServerConfigurationService);
	}
}
