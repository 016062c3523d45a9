/*
 * Narrows ReadOnlyOptionsProvider to HttpClientDomainProxyOptions as a named type, adding no
 * members of its own.
 */
package de.galberex.http.client;

import de.galberex.config_status.options_provider.ReadOnlyOptionsProvider;

public interface HttpClientDomainProxyOptionsProvider
        extends ReadOnlyOptionsProvider<HttpClientDomainProxyOptions> {
}
