package de.galberex.http.client;

import de.galberex.config_status.options_provider.ReadOnlyOptionsProvider;

/**
 * Read-only source of the current client domain options.
 */
public interface HttpClientDomainOptionsProvider
        extends ReadOnlyOptionsProvider<HttpClientDomainOptions> {
}
