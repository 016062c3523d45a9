/*
 * Declares the child path that lists provisioning servers by name and the per-object path it hands
 * out. ProvisioningServerPathImpl treats its parent path's element as the object table, so a
 * provisioning server is looked up in whatever table the parent resolves for a configuration.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.provisioning.ProvisioningServer;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface ProvisioningServersChildPath<RE, PE> //
    extends
      ObjectSortChildPath<RE, PE, ProvisioningServer> {

  @Override
  BaseProvisioningServerPath<RE, ConfigStatusObjectTable> objectPath(
      CsObjectRecordName baseObjectName);

  final class ProvisioningServerPathImpl<RE> //
      extends
        BaseProvisioningServerPathImpl<RE, ConfigStatusObjectTable> {

    ProvisioningServerPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath,
        final CsObjectRecordName baseObjectName) {
      super(parentPath, baseObjectName);
    }

    /**
     * No further navigation is needed, because the parent path's element already is the object
     * table.
     */
    @Override
    public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
      PbArguments.checkNotNull(configuration, "configuration");
      return parentPath.getElement(configuration);
    }

    @Override
    public ProvisioningServerPathImpl<RE> relocate(final CsObjectRecordName baseObjectName,
        final ConfigStatusConfiguration configuration) {
      // Relocation ignores the configuration: it keeps the same parent and only swaps the base
      // object name.
      return new ProvisioningServerPathImpl<>(parentPath, baseObjectName);
    }

  }

}
