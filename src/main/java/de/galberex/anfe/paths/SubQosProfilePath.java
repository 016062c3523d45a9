/*
 * Interface for a QoS profile addressed as a sub path. It combines the QoS profile path, with its
 * parent element typed PbOptional<PE>, and the generic sub object child path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubQosProfilePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
  extends QosProfilePath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, QosProfile> {

  /**
   * Covariant override that keeps this type after relocation.
   */
  @Override
  SubQosProfilePath<RE, BOE, PE> relocate(CsObjectRecordName newname,
                                          ConfigStatusConfiguration statusConf);

}
