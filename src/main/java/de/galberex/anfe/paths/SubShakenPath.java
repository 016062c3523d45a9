/*
 * Types a path to a Shaken object nested in another object record, joining the Shaken path over
 * PbOptional of the parent element with a child path bound to Shaken.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.shaken.Shaken;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;

public interface SubShakenPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends ShakenPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, Shaken> {

  /**
   * The narrowed return type keeps a relocated path typed as a sub-Shaken path.
   */
  @Override
  SubShakenPath<RE, BOE, PE> relocate(CsObjectRecordName relocatedDataName, ConfigStatusConfiguration configStatus);

}
