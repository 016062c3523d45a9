/*
 * Abstract collection node for network static mappings. It registers the NetworkStaticMapping sort
 * with its base class and builds mapping paths beneath itself.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class NetworkStaticMappingsChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, NetworkStaticMapping> implements NetworkStaticMappingsChildPath<RE, PE>
{

   NetworkStaticMappingsChildPathImpl(Path<RE, PE> parentPath)
   {
      super(parentPath, NetworkStaticMapping.SORT);
   }

   @Override
   public final BaseNetworkStaticMappingPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName)
   {
      // A new path is created on every call, with this node as its parent.
      return new NetworkStaticMappingPathImpl<>(this, baseObjectName);
   }

}
