/*
 * Interface for a SIP authentication stack addressed as a sub path. It combines the SIP
 * authentication stack path, with its parent element typed PbOptional<PE>, and the generic sub
 * object child path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubSipAuthenticationStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
  extends SipAuthenticationStackPath<RE, BOE, PbOptional<PE>>,
  SubObjectChildPath<RE, BOE, PE, SipAuthenticationStack> {

  /**
   * Narrows relocate's return type so callers keep the sub-path type after relocating.
   */
  @Override
  SubSipAuthenticationStackPath<RE, BOE, PE> relocate(CsObjectRecordName newname,
                                                      ConfigStatusConfiguration statusConf);



}
