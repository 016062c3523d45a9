/*
 * Abstract base for QoS profile sub paths. It binds the sort to QosProfile.SORT and leaves
 * relocate to concrete subclasses; everything else is inherited from SubObjectChildPathImpl.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubQosProfilePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
  extends SubObjectChildPathImpl<RE, BOE, PE, QosProfile>
  implements SubQosProfilePath<RE, BOE, PE> {

  /**
   * Package-private, so only classes in this package can subclass it.
   */
  SubQosProfilePathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
    super(parentPath, QosProfile.SORT);
  }

  @Override
  public abstract SubQosProfilePathImpl<RE, BOE, PE> relocate(CsObjectRecordName newname,
                                                              ConfigStatusConfiguration statusConf);

}
