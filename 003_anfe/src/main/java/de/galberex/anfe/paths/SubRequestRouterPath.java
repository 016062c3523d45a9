/*
 * Types a path to a RequestRouter nested in another object record, joining the request-router path
 * over PbOptional of the parent element with a child path bound to RequestRouter.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;

public interface SubRequestRouterPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends RequestRouterPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, RequestRouter> {

  /**
   * The narrowed return type keeps a relocated path typed as a sub-request-router path.
   */
  @Override
  SubRequestRouterPath<RE, BOE, PE> relocate(CsObjectRecordName relocatedDataName, ConfigStatusConfiguration configStatus);

}
