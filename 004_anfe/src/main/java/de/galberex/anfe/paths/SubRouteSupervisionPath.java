/*
 * Path contract for a RouteSupervision object reached as a sub-object. It combines the route
 * supervision path, with the parent element wrapped as PbOptional<PE>, and the sub-object child
 * path, and narrows relocate to return this same type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.routing_domain.route.RouteSupervision;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubRouteSupervisionPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE, OE extends RouteSupervision<?, ?>>
		extends RouteSupervisionPath<RE, BOE, PbOptional<PE>, OE>,
				SubObjectChildPath<RE, BOE, PE, OE> {

	@Override
	SubRouteSupervisionPath<RE, BOE, PE, OE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
}
