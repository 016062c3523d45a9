/*
 * Resolves which kind of route a SiplbTarget sub-object refers to, for a path that hangs below an
 * object-based parent path. routePath tests four typed route views against one configuration and
 * returns the first whose element is present. Each view comes from a routeAs factory that wraps
 * this path in a nested SiplbTargetPath implementation. The probing and the factories are final,
 * so subclasses supply only relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.siplb.SiplbTarget;

public abstract class SiplbTargetPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SubObjectBasedChildPathImpl<RE, BOE, PE, SiplbTarget> implements SiplbTargetPath<RE, BOE, PE> {

    SiplbTargetPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath);
    }

    /**
     * Kept abstract, with a narrowed return type, so that a relocated target path is still of this
     * class and can test routes again.
     */
    @Override
    public abstract SiplbTargetPathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    /**
     * The order of the tests decides ties: if both the plain route view and the load balancing
     * stack view resolve, the plain route view is returned. Every test runs against the given
     * configuration, and an empty result means none of the four kinds resolves there.
     */
    @SuppressWarnings("null")
    @Override
    public final PbOptional<? extends SubSipRoutesRoutePath<RE, BOE, SiplbTarget, ?>> routePath(
            ConfigStatusConfiguration configuration) {
        SubSipRoutesRoutePath<RE, BOE, SiplbTarget, ?> result = routeAsSipRoutesPlainRoutePath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }
        result = routeAsSipUserAgentRegistrationPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }
        result = routeAsStandardTransportConnectionPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }
        result = routeAsSipLoadBalancingStackPath();
        if (result.getElement(configuration).isPresent()) {
            return PbOptional.of(result);
        }
        return PbOptional.empty();
    }

    @SuppressWarnings("null")
    @Override
    public final SubSipRoutesPlainRoutePath<RE, BOE, SiplbTarget> routeAsSipRoutesPlainRoutePath() {
        return new SiplbTargetPath.RouteAsSipRoutesPlainRoutePathImpl<>(this);
    }

    @SuppressWarnings("null")
    @Override
    public final SubSipUserAgentRegistrationPath<RE, BOE, SiplbTarget> routeAsSipUserAgentRegistrationPath() {
        return new SiplbTargetPath.RouteAsSipUserAgentRegistrationPathImpl<>(this);
    }

    @SuppressWarnings("null")
    @Override
    public final SubStandardTransportConnectionPath<RE, BOE, SiplbTarget> routeAsStandardTransportConnectionPath() {
        return new SiplbTargetPath.RouteAsStandardTransportConnectionPathImpl<>(this);
    }

    @SuppressWarnings("null")
    @Override
    public final SubSipLoadBalancingStackPath<RE, BOE, SiplbTarget> routeAsSipLoadBalancingStackPath() {
        return new SiplbTargetPath.RouteAsSipLoadBalancingStackPathImpl<>(this);
    }

}
