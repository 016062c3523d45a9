/*
 * Abstract base for route paths. It supplies the child-path factories, each making a new nested
 * path with this object as parent, and the filter count read from the resolved route. The
 * factories are final, so subclasses provide relocate and the route lookup and inherit navigation
 * unchanged.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class TelephonyRouterRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectBasedChildPathImpl<RE, BOE, PE, TelephonyRouterRoute>
    implements TelephonyRouterRoutePath<RE, BOE, PE> {

	TelephonyRouterRoutePathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
		super(parentPath);
	}

	@Override
	public abstract TelephonyRouterRoutePathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
	    ConfigStatusConfiguration configuration);

	@Override
	public final TelephonyRouterRouteFilterPath<RE, BOE, TelephonyRouterRoute> filterPath(int index) {
		// Builds a new path on each call, with no check against any configuration; only negative
		// indexes are rejected.
		return new TelephonyRouterRoutePath.FilterPathImpl<>(this, index);
	}

	@Override
	public final int filterPathCount(ConfigStatusConfiguration configuration) {
		// Returns 0 when the route is absent, so a loop over filterPath from 0 to count minus 1
		// does nothing.
		PbOptional<TelephonyRouterRoute> element = getElement(configuration);
		if (element.isPresent()) {
			return element.get().getFilters().size();
		}
		return 0;
	}

	@Override
	public final PbOptional<? extends SubRouteSupervisionPath<RE, BOE, TelephonyRouterRoute, ?>> supervisionPath(
	    ConfigStatusConfiguration configuration) {
		// Builds the REST-client variant and keeps it only if it resolves to a record. A name set
		// on the route that matches no record therefore also gives empty.
		SubRouteSupervisionPath<RE, BOE, TelephonyRouterRoute, ?> result = supervisionAsRestClientRouteSupervisionPath();
		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}
		return PbOptional.empty();
	}

	@Override
	public final SubRestClientRouteSupervisionPath<RE, BOE, TelephonyRouterRoute> supervisionAsRestClientRouteSupervisionPath() {
		return new TelephonyRouterRoutePath.SupervisionAsRestClientRouteSupervisionPathImpl<>(this);
	}

	@Override
	public final TelephonyRouterRouteEstablishPath<RE, BOE, TelephonyRouterRoute> establishPath() {
		return new TelephonyRouterRoutePath.EstablishPathImpl<>(this);
	}

	@Override
	public final TelephonyRouterRouteReplacePath<RE, BOE, TelephonyRouterRoute> replacePath() {
		return new TelephonyRouterRoutePath.ReplacePathImpl<>(this);
	}

}
