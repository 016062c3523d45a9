/*
 * Path type for steps that end at a CAPI client; relocate is narrowed so that moving such a path
 * to another base object keeps the CAPI client type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface CapiClientPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends ObjectChildPath<RE, BOE, PE, CapiClient>
{
    @Override
    public CapiClientPath<RE, BOE, PE> relocate( CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration );
}
