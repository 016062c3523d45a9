/*
 * Root path marker type whose element type is the configuration itself.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;

public interface NetworkInterfacesRootPath extends RootPath<ConfigStatusConfiguration>
{

}
