/*
 * Contract for a routing domain reached as a sub-object, whose object element type is
 * TelephonyRouterStack. It joins the routing domain path, over an optional parent element, with
 * the sub-object child path, and narrows relocate to return this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubRoutingDomainPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends RoutingDomainPath<RE, BOE, PbOptional<PE>>,
				SubObjectChildPath<RE, BOE, PE, TelephonyRouterStack> {

	@Override
	SubRoutingDomainPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);
}
