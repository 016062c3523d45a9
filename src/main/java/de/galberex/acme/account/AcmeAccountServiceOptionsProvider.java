/*
 * Supplies account service options, and creates order options providers from supplied order
 * options.
 */
package de.galberex.acme.account;

import de.galberex.acme.order.AcmeOrderServiceOptions;
import de.galberex.acme.order.AcmeOrderServiceOptionsProvider;
import de.galberex.config_status.options_provider.OptionsProvider;

public interface AcmeAccountServiceOptionsProvider extends OptionsProvider<AcmeAccountServiceOptions> {
	/**
	 * Implementations decide how the given order options become the returned provider.
	 */
	public AcmeOrderServiceOptionsProvider newOrderProvider(AcmeOrderServiceOptions options);
}
