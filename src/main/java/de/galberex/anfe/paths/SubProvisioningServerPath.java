/*
 * Interface for a provisioning server addressed as a sub path. It joins the provisioning server
 * path, whose parent element is PbOptional<PE>, with the generic sub object child path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.provisioning.ProvisioningServer;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubProvisioningServerPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
  extends ProvisioningServerPath<RE, BOE, PbOptional<PE>>,
  SubObjectChildPath<RE, BOE, PE, ProvisioningServer> {

  /**
   * Covariant override so that relocation keeps this type.
   */
  @Override
  SubProvisioningServerPath<RE, BOE, PE> relocate(CsObjectRecordName newname,
                                                  ConfigStatusConfiguration statusConf);

}
