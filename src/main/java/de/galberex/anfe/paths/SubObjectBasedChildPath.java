/*
 * Interface for object-based child paths whose parent element type is PbOptional<PE>, for any
 * element type E. It narrows relocate so that relocating keeps this sub-path type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubObjectBasedChildPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE, E>
  extends ObjectBasedChildPath<RE, BOE, PbOptional<PE>, E> {

  @Override
  SubObjectBasedChildPath<RE, BOE, PE, E> relocate(CsObjectRecordName newname,
                                                   ConfigStatusConfiguration statusConf);

}
