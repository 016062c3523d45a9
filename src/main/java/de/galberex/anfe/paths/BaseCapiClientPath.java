/*
 * Combines the CapiClient path type with the generic object child path, with CapiClient as element
 * type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseCapiClientPath<RE, PE> extends CapiClientPath<RE, CapiClient, PE>, BaseObjectChildPath<RE, PE, CapiClient> {
    /**
     * Narrows relocate's return type to this interface.
     */
    @Override
    BaseCapiClientPath<RE, PE> relocate(CsObjectRecordName targetName, ConfigStatusConfiguration sourceConfiguration);
}
