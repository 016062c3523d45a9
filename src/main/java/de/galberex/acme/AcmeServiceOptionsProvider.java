/*
 * Supplies AcmeServiceOptions through the generic OptionsProvider contract, and derives
 * account-level option providers from given account options.
 */
package de.galberex.acme;

import de.galberex.acme.account.AcmeAccountServiceOptions;
import de.galberex.acme.account.AcmeAccountServiceOptionsProvider;
import de.galberex.config_status.options_provider.OptionsProvider;

public interface AcmeServiceOptionsProvider
   extends
      OptionsProvider< AcmeServiceOptions >
{

  /**
   * Each call takes the account options to build from; nothing here states whether providers are
   * cached or shared.
   */
  public abstract AcmeAccountServiceOptionsProvider newAccountProvider( AcmeAccountServiceOptions options );

}
