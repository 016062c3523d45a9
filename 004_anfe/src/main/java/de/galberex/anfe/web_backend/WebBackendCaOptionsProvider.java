package de.galberex.anfe.web_backend;

import de.galberex.config_status.options_provider.OptionsProvider;

/**
 * Provides {@link WebBackendCaOptions}.
 */
public interface WebBackendCaOptionsProvider extends OptionsProvider<WebBackendCaOptions> {
}
