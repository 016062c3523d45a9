/*
 * Abstract sub path whose element is a NetworkStaticMapping record below an object-based parent.
 * It fixes the record sort and leaves relocation to concrete subclasses.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubNetworkStaticMappingPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectChildPathImpl<RE, BOE, PE, NetworkStaticMapping>
    implements SubNetworkStaticMappingPath<RE, BOE, PE> {

  /**
   * Package-private, so only classes in this package can extend it. The parent's element type PE
   * reappears here as the optional parent element PbOptional<PE>.
   */
  SubNetworkStaticMappingPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
    super(parentPath, NetworkStaticMapping.SORT);
  }

  /**
   * Redeclared abstract with a narrower return type, so subclasses must return this sub-path type.
   */
  @Override
  public abstract SubNetworkStaticMappingPathImpl<RE, BOE, PE> relocate(CsObjectRecordName newname,
                                                                        ConfigStatusConfiguration statusConf);

}
