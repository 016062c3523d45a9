/*
 * Contract for a RequestRouter reached as a sub-object. It joins the request router path, over an
 * optional parent element, with the sub-object child path, and narrows relocate to return this
 * type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubRequestRouterPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends RequestRouterPath<RE, BOE, PbOptional<PE>>,
				SubObjectChildPath<RE, BOE, PE, RequestRouter> {

	@Override
	SubRequestRouterPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
}
