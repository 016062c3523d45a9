/*
 * Declares an OptionsProvider fixed to AcmeOrderServiceOptions, adding no members of its own.
 */
package de.galberex.acme.order;

import de.galberex.config_status.options_provider.OptionsProvider;

public interface AcmeOrderServiceOptionsProvider extends OptionsProvider<AcmeOrderServiceOptions> {
}
