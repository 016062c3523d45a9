/*
 * Builds typed child paths beneath a user-agent registration element that hangs under an optional
 * parent. Each builder wraps this path in a nested implementation from
 * SipUserAgentRegistrationPath, so the child's parent is this path and the builders take no
 * configuration. Only sipRoutesRoutePath reads a configuration: it probes the four route branches
 * in a fixed order and returns the first whose element is present. Concrete subclasses must supply
 * relocate, which re-roots the path at another record.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Abstract base for user-agent registration paths under an optional parent.
 */
public abstract class SubSipUserAgentRegistrationPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectChildPathImpl<RE, BOE, PE, SipUserAgentRegistration> implements SubSipUserAgentRegistrationPath<RE, BOE, PE> {

    /**
     * Package-private, so only classes in this package can create these paths; the parent path
     * goes to the superclass together with the registration sort.
     */
    SubSipUserAgentRegistrationPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {

        // SORT identifies the registration element kind.
        super(parentPath, SipUserAgentRegistration.SORT);
    }

    // updates
    @Override
    abstract public SubSipUserAgentRegistrationPathImpl<RE, BOE, PE> relocate(CsObjectRecordName rootRecord, ConfigStatusConfiguration configStatusConfiguration);

    // path builders
    @Override
    final public SubConditionPath<RE, BOE, SipUserAgentRegistration> conditionPath() {

        return new SipUserAgentRegistrationPath.ConditionPathImpl<>(this);
    }

    @Override
    final public SubRateLimiterPath<RE, BOE, SipUserAgentRegistration> rateLimiterPath() {

        return new SipUserAgentRegistrationPath.RateLimiterPathImpl<>(this);
    }

    // 'choice' accessors
    @Override
    final public PbOptional<? extends SubSipRoutesRoutePath<RE, BOE, SipUserAgentRegistration, ?>> sipRoutesRoutePath(ConfigStatusConfiguration configStatusConfiguration) {


        // Each candidate is held as the common route supertype so that all four can be returned
        // through the same wildcard Optional.
        SubSipRoutesRoutePath<RE, BOE, SipUserAgentRegistration, ?> sipRoutesPlainRoute = this.sipRoutesRouteAsSipRoutesPlainRoutePath();

        // The probe order decides ties: if, say, both a plain route and a transport connection
        // resolve, the plain route is returned and the later branches are never checked.
        if (sipRoutesPlainRoute.getElement(configStatusConfiguration).isPresent()) {

            return PbOptional.of(sipRoutesPlainRoute);
        }


        // A registration may itself be the route of a registration, so the returned path can lead
        // one level deeper into the same element type.
        SubSipRoutesRoutePath<RE, BOE, SipUserAgentRegistration, ?> sipUserAgentRegistration = this.sipRoutesRouteAsSipUserAgentRegistrationPath();

        if (sipUserAgentRegistration.getElement(configStatusConfiguration).isPresent()) {

            return PbOptional.of(sipUserAgentRegistration);
        }


        // Reached only when neither a plain route nor a nested registration resolved.
        SubSipRoutesRoutePath<RE, BOE, SipUserAgentRegistration, ?> standardTransportConnection = this.sipRoutesRouteAsStandardTransportConnectionPath();

        if (standardTransportConnection.getElement(configStatusConfiguration).isPresent()) {

            return PbOptional.of(standardTransportConnection);
        }


        // Last branch; if it is absent too, the method falls through to an empty result.
        SubSipRoutesRoutePath<RE, BOE, SipUserAgentRegistration, ?> sipLoadBalancingStack = this.sipRoutesRouteAsSipLoadBalancingStackPath();

        if (sipLoadBalancingStack.getElement(configStatusConfiguration).isPresent()) {

            return PbOptional.of(sipLoadBalancingStack);
        }


        // Empty means none of the four route kinds resolved in this configuration.
        return PbOptional.empty();
    }

    /**
     * Typed accessor for one branch of the route choice; it always returns a path, whether or not
     * the branch is configured.
     */
    @Override
    final public SubSipRoutesPlainRoutePath<RE, BOE, SipUserAgentRegistration> sipRoutesRouteAsSipRoutesPlainRoutePath() {

        return new SipUserAgentRegistrationPath.SipRoutesRouteAsSipRoutesPlainRoutePathImpl<>(this);
    }

    /**
     * Like the other branch accessors, each call builds a new path object, so repeated calls give
     * distinct instances rather than a cached one.
     */
    @Override
    final public SubSipUserAgentRegistrationPath<RE, BOE, SipUserAgentRegistration> sipRoutesRouteAsSipUserAgentRegistrationPath() {

        return new SipUserAgentRegistrationPath.SipRoutesRouteAsSipUserAgentRegistrationPathImpl<>(this);
    }

    @Override
    final public SubStandardTransportConnectionPath<RE, BOE, SipUserAgentRegistration> sipRoutesRouteAsStandardTransportConnectionPath() {

        return new SipUserAgentRegistrationPath.SipRoutesRouteAsStandardTransportConnectionPathImpl<>(this);
    }

    @Override
    final public SubSipLoadBalancingStackPath<RE, BOE, SipUserAgentRegistration> sipRoutesRouteAsSipLoadBalancingStackPath() {

        return new SipUserAgentRegistrationPath.SipRoutesRouteAsSipLoadBalancingStackPathImpl<>(this);
    }

    /**
     * The user-agent stack is a plain child path, not part of the route choice.
     */
    @Override
    final public SubSipUserAgentStackPath<RE, BOE, SipUserAgentRegistration> sipUserAgentStackPath() {

        return new SipUserAgentRegistrationPath.SipUserAgentStackPathImpl<>(this);
    }

    @Override
    final public SipDialogsClientAuthenticationPolicyPath<RE, BOE, SipUserAgentRegistration> clientAuthenticationPolicyPath() {

        return new SipUserAgentRegistrationPath.ClientAuthenticationPolicyPathImpl<>(this);
    }

    /**
     * Shares its return type with the client policy above; the two are told apart only by the
     * nested implementation class chosen here.
     */
    @Override
    final public SipDialogsClientAuthenticationPolicyPath<RE, BOE, SipUserAgentRegistration> clientProxyAuthenticationPolicyPath() {

        return new SipUserAgentRegistrationPath.ClientProxyAuthenticationPolicyPathImpl<>(this);
    }
}
