/*
 * Collection path for network static mappings, narrowing objectPath to a base static mapping path
 * rooted at the object table. Its nested implementation reads that table from the parent path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface NetworkStaticMappingsChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, NetworkStaticMapping>
{
   @Override
   BaseNetworkStaticMappingPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

   final class NetworkStaticMappingPathImpl<RE> extends BaseNetworkStaticMappingPathImpl<RE, ConfigStatusObjectTable>
   {
      NetworkStaticMappingPathImpl(Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName)
      {
         super(parentPath, baseObjectName);
      }

      @Override
      public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration)
      {
         // The configuration is checked before the parent path is asked for its element.
         PbArguments.checkNotNull(configuration, "configuration");
         return parentPath.getElement(configuration);
      }

      @Override
      public NetworkStaticMappingPathImpl<RE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration)
      {
         // Relocation keeps the parent path and swaps only the record name, so the result
         // addresses another static mapping in the same table.
         return new NetworkStaticMappingPathImpl<>(parentPath, baseObjectName);
      }
   }

}
