/*
 * Provides the shared route-path behaviour: each factory method builds one of the nested child
 * paths with this path as its parent, and each query resolves the route through getElement.
 * Relocation stays abstract because only a subclass knows how its own parent chain is rebuilt.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRoute;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;

/**
 * Abstract base implementation of the {@link RoutingDomainRoutePath} interface.
 *
 * @param <RE> Result element type (bottom result value of the latest inner path).
 * @param <BOE> Config-status object element type (top path of the current path chain).
 * @param <PE> Parent element type (result of the super path).
 */
public abstract class RoutingDomainRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectBasedChildPathImpl<RE, BOE, PE, TelephonyRouterRoute>
        implements RoutingDomainRoutePath<RE, BOE, PE> {

    // Constructors

    RoutingDomainRoutePathImpl(
            final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath);
    }

    // RoutingDomainRoutePath

    @Override
    public abstract RoutingDomainRoutePathImpl<RE, BOE, PE> relocate(
            final CsObjectRecordName baseObjectName,
            final ConfigStatusConfiguration configuration);

    @Override
    public final RoutingDomainRouteFilterPath<RE, BOE, TelephonyRouterRoute> filterPath(
            final int index) {
        // A new child path is created on each call; FilterPathImpl compares by parent and index,
        // so repeated calls with the same index give equal paths.
        return new FilterPathImpl<>(this,
                index);
    }

    @Override
    public final int filterPathCount(
            final ConfigStatusConfiguration configuration) {
        // When the route does not resolve, the count is 0, so a loop over filterPath indexes runs
        // zero times.
        PbOptional<TelephonyRouterRoute> element = getElement(configuration);
        if (element.isPresent()) {
            return element.get().getFilters().size();
        }
        return 0;
    }

    @Override
    public final PbOptional<? extends SubRouteSupervisionPath<RE, BOE, TelephonyRouterRoute, ?>>
            supervisionPath(final ConfigStatusConfiguration configuration) {
        // The REST client supervision is the only supervision kind probed here; the path is
        // returned only when its element resolves, otherwise the result is empty.
        SubRouteSupervisionPath<RE, BOE, TelephonyRouterRoute, ?> result = supervisionAsRestClientRouteSupervisionPath();
        if (result.getElement(configuration).isPresent())
            return PbOptional.of(result);
        return PbOptional.empty();
    }

    @Override
    public final SubRestClientRouteSupervisionPath<RE, BOE, TelephonyRouterRoute>
            supervisionAsRestClientRouteSupervisionPath() {
        // Creates the path without resolving anything; supervisionPath uses it as a probe.
        return new SupervisionAsRestClientRouteSupervisionPathImpl<>(this);
    }

    @Override
    public final RoutingDomainRouteEstablishPath<RE, BOE, TelephonyRouterRoute>
            establishPath() {
        return new RoutingDomainRoutePath.EstablishPathImpl<>(this);
    }

    @Override
    public final RoutingDomainRouteReplacePath<RE, BOE, TelephonyRouterRoute>
            replacePath() {
        return new RoutingDomainRoutePath.ReplacePathImpl<>(this);
    }

}
