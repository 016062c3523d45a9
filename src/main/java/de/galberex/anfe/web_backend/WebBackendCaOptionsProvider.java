package de.galberex.anfe.web_backend;

import de.galberex.config_status.options_provider.OptionsProvider;

/**
 * State machine which represents the {@code WebBackendCaOptions} settings of a {@code WebBackend}.
 */
public interface WebBackendCaOptionsProvider extends OptionsProvider<WebBackendCaOptions> {

}
