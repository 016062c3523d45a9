/*
 * Abstract collection node for network mapping objects below a parent path. It hands the
 * NetworkMapping sort to its base class and turns a record name into a path to one mapping.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class NetworkMappingsChildPathImpl<RE, PE> extends ObjectSortChildPathImpl<RE, PE, NetworkMapping> implements NetworkMappingsChildPath<RE, PE>
{

   NetworkMappingsChildPathImpl(Path<RE, PE> parentPath)
   {
      super(parentPath, NetworkMapping.SORT);
   }

   @Override
   public final BaseNetworkMappingPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName)
   {
      // Each call builds a new path whose parent is this collection node, so the mapping is
      // resolved against whatever table this node yields.
      return new NetworkMappingPathImpl<>(this, baseObjectName);
   }

}
