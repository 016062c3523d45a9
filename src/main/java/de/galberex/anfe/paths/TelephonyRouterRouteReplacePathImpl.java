/*
 * Abstract base for replace-part paths: it supplies a final factory for the forwarding-stack step,
 * so subclasses only provide relocate and the lookup of the replace part.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;

public abstract class TelephonyRouterRouteReplacePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectBasedChildPathImpl<RE, BOE, PE, TelrtRouteReplace>
    implements TelephonyRouterRouteReplacePath<RE, BOE, PE> {

	TelephonyRouterRouteReplacePathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
		super(parentPath);
	}

	@Override
	public abstract TelephonyRouterRouteReplacePathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
	    ConfigStatusConfiguration configuration);

	@Override
	public final SubTelephonyForwardingStackPath<RE, BOE, TelrtRouteReplace> acceptForwarderDomainPath() {
		// Creates a new step on each call, with this object as parent.
		return new TelephonyRouterRouteReplacePath.AcceptForwarderDomainPathImpl<>(this);
	}

}
