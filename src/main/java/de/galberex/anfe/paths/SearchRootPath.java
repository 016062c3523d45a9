/*
 * Root path type whose element is the whole ConfigStatusConfiguration.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;

public interface SearchRootPath
        extends RootPath<ConfigStatusConfiguration> {
    
}
