package de.galberex.anfe.proxy_server;

import de.galberex.pb.PbArguments;
import de.galberex.http.client.HttpClientDomainProxyCredentials;
import de.galberex.http.client.HttpClientDomainProxyOptions;
import de.galberex.xzwo.ana_admin.AnaAdminProxyData;
import de.galberex.xzwo.ana_admin.AnaAdminRepositoryProxyData;
import de.galberex.xzwo.in.InAddressOrDomainNameHost;

/**
 * Utility methods to help converting the {@link ProxyServerOptions} into different forms.
 */
public class ProxyServerOptionsUtils {

	/**
	 * Creates HTTP client domain proxy options from the given options.
	 * 
	 * @param proxyOptions The proxy server options (the UI settings). Must not be null.
	 * @return The HTTP client domain proxy options with the given settings.
	 */
	public static HttpClientDomainProxyOptions toHttpClientDomainProxyOptions(ProxyServerOptions proxyOptions) {
		PbArguments.checkNotNull(proxyOptions, "options");

		HttpClientDomainProxyOptions.Builder optionsBuilder = HttpClientDomainProxyOptions.Builder.newInstance();
		// Host, port and trusted certificates are copied even when the proxy is deactivated; the
		// activation flag is passed on alongside them.
		optionsBuilder.setProxyServerActivated(proxyOptions.isProxyServerActivated())
				.setHost(proxyOptions.getHost()).setPort(proxyOptions.getPort())
				.setTrustedCertificates(proxyOptions.getTrustedCertificates());

		// Only HTTP and SOCKS are mapped; any other proxy type leaves the builder's type unset.
		if (proxyOptions.getProxyType() == ProxyType.HTTP) {
			optionsBuilder.setProxyType(de.galberex.http.ProxyType.HTTP);
		}
		else if (proxyOptions.getProxyType() == ProxyType.SOCKS) {
			optionsBuilder.setProxyType(de.galberex.http.ProxyType.SOCKS);
		}

		// Without credentials none are set on the builder, so the resulting options carry no
		// credentials object at all.
		if (proxyOptions.getCredentials().isPresent()) {
			HttpClientDomainProxyCredentials.Builder credentialsBuilder = HttpClientDomainProxyCredentials.Builder
					.newInstance();
			credentialsBuilder.setUsername(proxyOptions.getCredentials().get().getUsername());
			credentialsBuilder.setPassword(proxyOptions.getCredentials().get().getPassword());

			optionsBuilder.setCredentials(credentialsBuilder.build());
		}

		return optionsBuilder.build();
	}

	/**
	 * Creates a new {@link AnaAdminRepositoryProxyData} instance based on the given {@link ProxyServerOptions}.
	 * 
	 * @param proxyOptions The proxy server options (the UI settings). Must not be null.
	 * @return The proxy server data based on the given settings.
	 */
	public static AnaAdminRepositoryProxyData toAnynodeAd(ProxyServerOptions proxyOptions) {
		PbArguments.checkNotNull(proxyOptions, "options");

		AnaAdminRepositoryProxyData.Builder builder = AnaAdminRepositoryProxyData.Builder.newInstance();

		// A deactivated proxy yields repository data with neither an HTTP nor an HTTPS entry.
		if (proxyOptions.isProxyServerActivated()) {
			AnaAdminProxyData.Builder proxyDataBuilder = AnaAdminProxyData.Builder.newInstance();
			// Without a host only the port is set, so the data may carry a port with no hostname.
			if (proxyOptions.getHost().isPresent()) {
				proxyDataBuilder.setHostname(proxyOptions.getHost().get().toString());
			}
			proxyDataBuilder.setPort(proxyOptions.getPort());

			if (proxyOptions.getCredentials().isPresent()) {
				proxyDataBuilder.setUsername(proxyOptions.getCredentials().get().getUsername());
				proxyDataBuilder.setPassword(proxyOptions.getCredentials().get().getPassword());
			}

			// The same builder is built twice, so the HTTP and HTTPS entries always hold identical
			// settings.
			builder.setHttp(proxyDataBuilder.build());
			builder.setHttps(proxyDataBuilder.build());
		}

		return builder.build();
	}
}
