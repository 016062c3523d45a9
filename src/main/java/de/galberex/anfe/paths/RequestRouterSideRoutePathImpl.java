/*
 * Provides the shared implementation of the side route path, whose five typed accessors each build
 * a new child path around this instance. Concrete subclasses supply the parent wiring and
 * relocate. sipRoutesRoutePath probes the typed children in a fixed order against one
 * configuration and returns the first one whose element resolves.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.sippx.SippxSideRoute;

public abstract class RequestRouterSideRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectBasedChildPathImpl<RE, BOE, PE, SippxSideRoute> implements RequestRouterSideRoutePath<RE, BOE, PE> {

    /**
     * Package-private, so only classes in this package can create side route paths.
     */
    RequestRouterSideRoutePathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath);
    }

    @Override
    public abstract RequestRouterSideRoutePathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configurationOverlay);

    /**
     * Each probe builds a new child and calls its getElement, which re-reads the side route and
     * its name; a side route is therefore evaluated up to five times per call.
     */
    @Override
    public final PbOptional<? extends SubSipRoutesRoutePath<RE, BOE, SippxSideRoute, ?>> sipRoutesRoutePath(ConfigStatusConfiguration configuration) {
        SubSipRoutesRoutePath<RE, BOE, SippxSideRoute, ?> result;

        // Probing order sets precedence: if one name existed both as a plain route and as an SRV
        // load balancer, the plain-route path would be returned and the load balancer would never
        // be reached.
        result = sipRoutesRouteAsSipRoutesPlainRoutePath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }

        result = sipRoutesRouteAsSipUserAgentRegistrationPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }

        result = sipRoutesRouteAsSrvLoadBalancerPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }

        result = sipRoutesRouteAsStandardTransportConnectionPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }

        result = sipRoutesRouteAsSipLoadBalancingStackPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }

        // Reached when the side route is missing, has no route name, or its name is in none of the
        // five tables.
        return PbOptional.empty();
    }

    @Override
    public final SubSipRoutesPlainRoutePath<RE, BOE, SippxSideRoute> sipRoutesRouteAsSipRoutesPlainRoutePath() {
        // A new child is created on every call; children hold only this parent, so instances can
        // be created and discarded freely.
        return new SipRoutesRouteAsSipRoutesPlainRoutePathImpl<>(this);
    }

    @Override
    public final SubSipUserAgentRegistrationPath<RE, BOE, SippxSideRoute> sipRoutesRouteAsSipUserAgentRegistrationPath() {
        return new SipRoutesRouteAsSipUserAgentRegistrationPathImpl<>(this);
    }

    @Override
    public final SubSrvLoadBalancerPath<RE, BOE, SippxSideRoute> sipRoutesRouteAsSrvLoadBalancerPath() {
        return new SipRoutesRouteAsSrvLoadBalancerPathImpl<>(this);
    }

    @Override
    public final SubStandardTransportConnectionPath<RE, BOE, SippxSideRoute> sipRoutesRouteAsStandardTransportConnectionPath() {
        return new SipRoutesRouteAsStandardTransportConnectionPathImpl<>(this);
    }

    @Override
    public final SubSipLoadBalancingStackPath<RE, BOE, SippxSideRoute> sipRoutesRouteAsSipLoadBalancingStackPath() {
        return new SipRoutesRouteAsSipLoadBalancingStackPathImpl<>(this);
    }
}
