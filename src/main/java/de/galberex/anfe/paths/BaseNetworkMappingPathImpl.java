/*
 * Resolves a named NetworkMapping from a configuration and exposes its backend stack, viewed as a
 * static network mapping, as a child path built fresh with this path as parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseNetworkMappingPathImpl<RE, PE>
    extends BaseObjectChildPathImpl<RE, PE, NetworkMapping>
    implements BaseNetworkMappingPath<RE, PE> {

  BaseNetworkMappingPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
    // NetworkMapping.SORT tells the parent class which object kind baseObjectName names.
    super(parentPath, baseObjectName, NetworkMapping.SORT);
  }

  @Override
  public final PbOptional<NetworkMapping> getElement(final ConfigStatusConfiguration configuration) {
    PbArguments.checkNotNull(configuration, "configuration");
    return getObjectTable(configuration).networkMappings().get(baseObjectName);
  }
  
  @Override
  public abstract BaseNetworkMappingPathImpl<RE, PE> relocate(final CsObjectRecordName objectName
      , final ConfigStatusConfiguration configuration);

  /**
   * Not final, unlike getElement, so a subclass may override which child path is returned.
   */
  @Override
  public SubNetworkStaticMappingPath<RE, NetworkMapping, NetworkMapping> backendStackAsNetworkStaticMappingPath() {
    return new NetworkMappingPath.BackendStackAsNetworkStaticMappingPathImpl<>(this);
  }



  
}
