/*
 * Options provider for WebBackendOptions that also creates providers for the CA options and for an
 * ACME table.
 */
package de.galberex.anfe.web_backend;

import de.galberex.acme.AcmeTableProvider;
import de.galberex.config_status.options_provider.OptionsProvider;

/**
 * Provides {@link WebBackendOptions}.
 */
public interface WebBackendOptionsProvider extends OptionsProvider<WebBackendOptions> {

    WebBackendCaOptionsProvider newCaOptionsProvider();

    AcmeTableProvider newAcmeServiceProvider();
}
