/*
 * Path to a network static mapping object reached from a base object record. The only override
 * narrows relocate, so callers keep the static mapping path type after moving to another base
 * object.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface NetworkStaticMappingPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends ObjectChildPath<RE, BOE, PE, NetworkStaticMapping>
{

   @Override
   NetworkStaticMappingPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

}
