/*
 * Abstract base for provisioning server sub paths. It fixes the sort to ProvisioningServer.SORT,
 * leaves relocate to subclasses and offers two child paths: SIP registrar and HTTP server.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.provisioning.ProvisioningServer;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubProvisioningServerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
  extends SubObjectChildPathImpl<RE, BOE, PE, ProvisioningServer>
  implements SubProvisioningServerPath<RE, BOE, PE> {

  /**
   * Package-private constructor taking the object-based parent.
   */
  SubProvisioningServerPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
    super(parentPath, ProvisioningServer.SORT);
  }

  @Override
  public abstract SubProvisioningServerPathImpl<RE, BOE, PE> relocate(CsObjectRecordName newname,
                                                                      ConfigStatusConfiguration statusConf);

  /**
   * Both accessors are final and build a new child path on each call, with this path as its
   * parent.
   */
  @Override
  public final SubSipRegistrarPath<RE, BOE, ProvisioningServer> sipRegistrarPath() {
    return new ProvisioningServerPath.SipRegistrarPathImpl<>(this);
  }

  @Override
  public final SubHttpServerPath<RE, BOE, ProvisioningServer> httpServerPath() {
    return new ProvisioningServerPath.HttpServerPathImpl<>(this);
  }

}
