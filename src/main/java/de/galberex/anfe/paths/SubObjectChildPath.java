/*
 * Interface for object child paths whose element is a ConfigStatusObjectRecord and whose parent
 * element is typed PbOptional<PE>. The record-specific sub-path interfaces here extend it,
 * directly or through SubRouteSupervisionPath.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubObjectChildPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE, OE extends ConfigStatusObjectRecord<?, ?>>
    extends ObjectChildPath<RE, BOE, PbOptional<PE>, OE> {

  @Override
  SubObjectChildPath<RE, BOE, PE, OE> relocate(CsObjectRecordName newname,
                                               ConfigStatusConfiguration statusConf);

}
