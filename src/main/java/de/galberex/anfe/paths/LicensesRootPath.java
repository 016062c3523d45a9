package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;

/**
 * Root {@linkplain Path Path expression} representing the licenses configuration.
 *
 * @see LicensesRootPathImpl
 */
public interface LicensesRootPath
	extends RootPath<ConfigStatusConfiguration> {

}
