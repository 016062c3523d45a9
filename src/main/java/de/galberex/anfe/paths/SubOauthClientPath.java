/*
 * Interface for an OAuth client addressed as a sub path. It types the parent element as
 * PbOptional<PE> and joins the OAuth client path with the generic sub object child path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubOauthClientPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
  extends OauthClientPath<RE, BOE, PbOptional<PE>>,
  SubObjectChildPath<RE, BOE, PE, OauthClient> {

  /**
   * Covariant override that keeps the sub-path type after relocation.
   */
  @Override
  SubOauthClientPath<RE, BOE, PE> relocate(CsObjectRecordName newname,
                                           ConfigStatusConfiguration statusConf);

}
