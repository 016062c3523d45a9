/*
 * Walks from one SIP user agent registration to the objects it points at, one nested class per
 * reference. Each class first asks its parent path for the registration in the given
 * configuration, reads one entry from that registration's options, and returns the result. Named
 * references are resolved by looking the name up in the object table that getObjectTable supplies.
 * The two authentication policies are stored in the options and are returned directly. Each class
 * holds only its parent path, and relocate rebuilds the child on the relocated parent, so every
 * lookup repeats the whole walk from the parent down.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.rate_limiter.RateLimiter;
import de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to a SipUserAgentRegistration inside the config status tree, with one sub-path per object
 * the registration refers to by name or holds in a store. Each nested Impl below resolves its
 * target through this path, so relocating the parent moves every child with it.
 */
public interface SipUserAgentRegistrationPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends SipRoutesRoutePath<RE, BOE, PE, SipUserAgentRegistration> {

    /**
     * Narrows the return type so a relocated registration path can still hand out the
     * registration-specific sub-paths.
     */
    @Override
    SipUserAgentRegistrationPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

    /**
     * The third type argument, SipUserAgentRegistration, is the element the sub-path starts from.
     * It matches what ConditionPathImpl below passes to its superclass.
     */
    SubConditionPath<RE, BOE, SipUserAgentRegistration> conditionPath();

    /**
     * Empty when the route name cannot be resolved in the given configuration; the As-paths below
     * pick one concrete route type instead.
     */
    PbOptional<? extends SubSipRoutesRoutePath<RE, BOE, SipUserAgentRegistration, ?>> sipRoutesRoutePath(ConfigStatusConfiguration configuration);

    /**
     * The four SipRoutesRouteAs paths share one route name, so at most the one whose object table
     * holds that name yields an element; the others give empty.
     */
    SubSipRoutesPlainRoutePath<RE, BOE, SipUserAgentRegistration> sipRoutesRouteAsSipRoutesPlainRoutePath();

    /**
     * Returns a registration-typed sub-path, so a route that names another registration can be
     * walked further through that registration's own references.
     */
    SubSipUserAgentRegistrationPath<RE, BOE, SipUserAgentRegistration> sipRoutesRouteAsSipUserAgentRegistrationPath();

    /**
     * Reads the same route-name option as the other As-paths but treats it as the name of a
     * standard transport connection.
     */
    SubStandardTransportConnectionPath<RE, BOE, SipUserAgentRegistration> sipRoutesRouteAsStandardTransportConnectionPath();

    /**
     * Reads the same route-name option, treated as the name of a load-balancing stack.
     */
    SubSipLoadBalancingStackPath<RE, BOE, SipUserAgentRegistration> sipRoutesRouteAsSipLoadBalancingStackPath();

    /**
     * Reads the separate stack-name option, not the route name, so it can point somewhere
     * different from any As-path.
     */
    SubSipUserAgentStackPath<RE, BOE, SipUserAgentRegistration> sipUserAgentStackPath();

    /**
     * This method and the next return the same path type. Only the Stores entry behind each
     * qualifier tells them apart.
     */
    SipDialogsClientAuthenticationPolicyPath<RE, BOE, SipUserAgentRegistration> clientAuthenticationPolicyPath();

    /**
     * The proxy variant reads a second, independent store in the options. A registration may hold
     * either policy, both, or neither.
     */
    SipDialogsClientAuthenticationPolicyPath<RE, BOE, SipUserAgentRegistration> clientProxyAuthenticationPolicyPath();

    /**
     * Reads the rate-limiter-name option and resolves it in the rate limiters table.
     */
    SubRateLimiterPath<RE, BOE, SipUserAgentRegistration> rateLimiterPath();

    /**
     * Follows the condition named in the registration's options and looks it up in the object
     * table's conditions.
     */
    final class ConditionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubConditionPathImpl<RE, BOE, SipUserAgentRegistration> {

        /**
         * Qualifier is the option address of the condition name, so it identifies which reference
         * of the parent this path walks.
         */
        public static final String QUALIFIER
                = SipUserAgentRegistrationOptions.Values.CONDITION_NAME.getAddress().toString();

        /**
         * The constructor is package-private and takes the narrowed parent type, so the cast in
         * getParentPath rests on this signature.
         */
        ConditionPathImpl(SipUserAgentRegistrationPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        /**
         * The return type is narrowed here so that getName and relocate can use
         * registration-specific calls on the parent without casting each time.
         */
        @Override
        public SipUserAgentRegistrationPath<RE, BOE, ?> getParentPath() {
            // The constructor only accepts a SipUserAgentRegistrationPath, so this cast cannot
            // fail for instances built here.
            return (SipUserAgentRegistrationPath<RE, BOE, ?>) super.getParentPath();
        }

        /**
         * The whole PbOptional from getName is passed to get as the key, not an unwrapped name.
         * getObjectTable is inherited and decides which table the conditions come from.
         */
        @Override
        public PbOptional<Condition> getElement(ConfigStatusConfiguration configuration) {
            // An empty name gives an empty element, so a missing parent or unset option never
            // reaches the table as a lookup key.
            return getObjectTable(configuration).conditions().get(getName(configuration));
        }

        /**
         * The qualification is the same constant for every instance. It identifies which reference
         * is walked, not which parent it starts from.
         */
        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        /**
         * Empty when the parent registration is absent or when its options leave the condition
         * name unset.
         */
        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            // The cast targets a generic optional type, so it is not checked at run time. It holds
            // only because the parent is a registration path.
            PbOptional<SipUserAgentRegistration> parentObject
                    = (PbOptional<SipUserAgentRegistration>) getParentPath().getElement(configuration);
            // Options exist only on a present registration. An absent parent has nothing to read.
            if (parentObject.isPresent()) {
                SipUserAgentRegistrationOptions options
                        = parentObject.get().getConfig();
                // The option's optional is returned as is, so an unset condition name stays empty
                // instead of becoming a default.
                return options.getConditionName();
            }
            // For example, if the parent's record name is not in the registrations of this
            // configuration, the parent element is empty and this branch is taken.
            return PbOptional.empty();
        }

        /**
         * Rebuilds on the relocated parent rather than the old one; this path holds no state of
         * its own, so that is all a move needs.
         */
        @Override
        public ConditionPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
            // The parent relocates first and decides how the base object name and configuration
            // apply. For example, moving to registration "b" makes this child read b's condition
            // name.
            SipUserAgentRegistrationPath<RE, BOE, ?> newParentPath
                    = getParentPath().relocate(baseObjectName, configuration);
            // A fresh instance is built rather than mutating this one, so the old path keeps
            // resolving against its old parent.
            return new ConditionPathImpl<>(newParentPath);
        }
    }

    /**
     * Reads the route name as a plain route; the same name is tried as other route types by the
     * three classes that follow.
     */
    final class SipRoutesRouteAsSipRoutesPlainRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipRoutesPlainRoutePathImpl<RE, BOE, SipUserAgentRegistration> {

        /**
         * Equal to the qualifier of the other SipRoutesRouteAs classes, since they all walk the
         * same option.
         */
        public static final String QUALIFIER
                = SipUserAgentRegistrationOptions.Values.SIP_ROUTES_ROUTE_NAME.getAddress().toString();

        /**
         * As with the other classes here, only a registration path is accepted as the parent.
         */
        SipRoutesRouteAsSipRoutesPlainRoutePathImpl(SipUserAgentRegistrationPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipUserAgentRegistrationPath<RE, BOE, ?> getParentPath() {
            // This is the same narrowing as in ConditionPathImpl, needed so relocate returns a
            // registration path.
            return (SipUserAgentRegistrationPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipRoutesPlainRoute> getElement(ConfigStatusConfiguration configuration) {
            // Whether this variant or one of the other three yields an element depends only on
            // which table holds the route name in this configuration.
            return getObjectTable(configuration).sipRoutesPlainRoutes().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        /**
         * The body matches the other three As-classes line for line, since all read
         * getSipRoutesRouteName. A change to how the route name is read must be made in all four.
         */
        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            PbOptional<SipUserAgentRegistration> parentObject
                    = (PbOptional<SipUserAgentRegistration>) getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                SipUserAgentRegistrationOptions options
                        = parentObject.get().getConfig();
                // The route name is taken from the parent registration, not from the route being
                // resolved.
                return options.getSipRoutesRouteName();
            }
            // An absent parent gives an empty name. The table lookup in getElement then receives
            // that empty key.
            return PbOptional.empty();
        }

        /**
         * The return type is narrowed to this class so callers keep the plain-route typed path
         * after a move.
         */
        @Override
        public SipRoutesRouteAsSipRoutesPlainRoutePathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            SipUserAgentRegistrationPath<RE, BOE, ?> newParentPath
                    = getParentPath().relocate(baseObjectName, configuration);
            // Rebuilding on the new parent is all a move needs, because the only state is the
            // parent path.
            return new SipRoutesRouteAsSipRoutesPlainRoutePathImpl<>(newParentPath);
        }
    }

    /**
     * Route name read as another registration; the chain can thus lead from one registration to
     * the next.
     */
    final class SipRoutesRouteAsSipUserAgentRegistrationPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipUserAgentRegistrationPathImpl<RE, BOE, SipUserAgentRegistration> {

        /**
         * This is the same option address as the plain-route qualifier, so the four As-classes
         * report identical qualifications.
         */
        public static final String QUALIFIER
                = SipUserAgentRegistrationOptions.Values.SIP_ROUTES_ROUTE_NAME.getAddress().toString();

        SipRoutesRouteAsSipUserAgentRegistrationPathImpl(SipUserAgentRegistrationPath<RE, BOE, ?> parentPath) {
            // The parent is stored by the superclass, and getParentPath here casts it back.
            super(parentPath);
        }

        @Override
        public SipUserAgentRegistrationPath<RE, BOE, ?> getParentPath() {
            // The cast is safe only because the constructor above accepts nothing but a
            // registration path.
            return (SipUserAgentRegistrationPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipUserAgentRegistration> getElement(ConfigStatusConfiguration configuration) {
            // The lookup goes to the registrations table, which is where the parent itself came
            // from.
            return getObjectTable(configuration).sipUserAgentRegistrations().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        /**
         * The name is read from the parent registration's options. The lookup in getElement then
         * finds another record in the same registrations table.
         */
        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            PbOptional<SipUserAgentRegistration> parentObject
                    = (PbOptional<SipUserAgentRegistration>) getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                SipUserAgentRegistrationOptions options
                        = parentObject.get().getConfig();
                // If the parent's route name equals its own record name, getElement resolves to
                // the parent again.
                return options.getSipRoutesRouteName();
            }
            // An empty result here also makes getElement empty, so walking further down this chain
            // stops.
            return PbOptional.empty();
        }

        @Override
        public SipRoutesRouteAsSipUserAgentRegistrationPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            SipUserAgentRegistrationPath<RE, BOE, ?> newParentPath
                    = getParentPath().relocate(baseObjectName, configuration);
            // The relocated parent supplies the new starting registration, and the child's own
            // table lookup is unchanged.
            return new SipRoutesRouteAsSipUserAgentRegistrationPathImpl<>(newParentPath);
        }
    }

    /**
     * Route name read as a standard transport connection.
     */
    final class SipRoutesRouteAsStandardTransportConnectionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubStandardTransportConnectionPathImpl<RE, BOE, SipUserAgentRegistration> {

        public static final String QUALIFIER
                = SipUserAgentRegistrationOptions.Values.SIP_ROUTES_ROUTE_NAME.getAddress().toString();

        SipRoutesRouteAsStandardTransportConnectionPathImpl(SipUserAgentRegistrationPath<RE, BOE, ?> parentPath) {
            // The constructor passes the parent to the superclass without checks, like every
            // constructor in this interface.
            super(parentPath);
        }

        @Override
        public SipUserAgentRegistrationPath<RE, BOE, ?> getParentPath() {
            return (SipUserAgentRegistrationPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<StandardTransportConnection> getElement(ConfigStatusConfiguration configuration) {
            // The name is looked up among standard transport connections only, so names from other
            // route types do not match here.
            return getObjectTable(configuration).standardTransportConnections().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            // The parent lookup is repeated on every call. Nothing is cached, so a changed
            // configuration is seen at once.
            PbOptional<SipUserAgentRegistration> parentObject
                    = (PbOptional<SipUserAgentRegistration>) getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                SipUserAgentRegistrationOptions options
                        = parentObject.get().getConfig();
                // This is the same route-name option as the other As-classes.
                return options.getSipRoutesRouteName();
            }
            return PbOptional.empty();
        }

        @Override
        public SipRoutesRouteAsStandardTransportConnectionPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            SipUserAgentRegistrationPath<RE, BOE, ?> newParentPath
                    = getParentPath().relocate(baseObjectName, configuration);
            // A new instance is built on the relocated parent, and this object is left unchanged.
            return new SipRoutesRouteAsStandardTransportConnectionPathImpl<>(newParentPath);
        }
    }

    /**
     * Route name read as a load-balancing stack.
     */
    final class SipRoutesRouteAsSipLoadBalancingStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipLoadBalancingStackPathImpl<RE, BOE, SipUserAgentRegistration> {

        public static final String QUALIFIER
                = SipUserAgentRegistrationOptions.Values.SIP_ROUTES_ROUTE_NAME.getAddress().toString();

        SipRoutesRouteAsSipLoadBalancingStackPathImpl(SipUserAgentRegistrationPath<RE, BOE, ?> parentPath) {
            // The constructor has the same contract as the other children: the parent must be a
            // registration path.
            super(parentPath);
        }

        @Override
        public SipUserAgentRegistrationPath<RE, BOE, ?> getParentPath() {
            return (SipUserAgentRegistrationPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipLoadBalancingStack> getElement(ConfigStatusConfiguration configuration) {
            // The name is resolved against the load-balancing stacks table only.
            return getObjectTable(configuration).sipLoadBalancingStacks().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            // The parent's element is fetched and cast the same way as in the sibling classes.
            PbOptional<SipUserAgentRegistration> parentObject
                    = (PbOptional<SipUserAgentRegistration>) getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                SipUserAgentRegistrationOptions options
                        = parentObject.get().getConfig();
                // The route-name option is read again here, so this variant shares its key with
                // the other three.
                return options.getSipRoutesRouteName();
            }
            return PbOptional.empty();
        }

        @Override
        public SipRoutesRouteAsSipLoadBalancingStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                ConfigStatusConfiguration configuration) {
            SipUserAgentRegistrationPath<RE, BOE, ?> newParentPath
                    = getParentPath().relocate(baseObjectName, configuration);
            // Relocation keeps the path type, so the load-balancing typed sub-path survives a
            // move.
            return new SipRoutesRouteAsSipLoadBalancingStackPathImpl<>(newParentPath);
        }
    }

    /**
     * Follows the stack name option to the user agent stacks table.
     */
    final class SipUserAgentStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubSipUserAgentStackPathImpl<RE, BOE, SipUserAgentRegistration> {

        /**
         * The qualifier comes from the stack-name option in Values, which is distinct from the
         * route-name address.
         */
        public static final String QUALIFIER
                = SipUserAgentRegistrationOptions.Values.SIP_USER_AGENT_STACK_NAME.getAddress().toString();

        SipUserAgentStackPathImpl(SipUserAgentRegistrationPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipUserAgentRegistrationPath<RE, BOE, ?> getParentPath() {
            return (SipUserAgentRegistrationPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipUserAgentStack> getElement(ConfigStatusConfiguration configuration) {
            // The stack name is looked up in the user agent stacks table of the same object table
            // used by the other references.
            return getObjectTable(configuration).sipUserAgentStacks().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            PbOptional<SipUserAgentRegistration> parentObject
                    = (PbOptional<SipUserAgentRegistration>) getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                SipUserAgentRegistrationOptions options
                        = parentObject.get().getConfig();
                // An unset stack name yields empty, so no stack is resolved for this registration.
                return options.getSipUserAgentStackName();
            }
            return PbOptional.empty();
        }

        @Override
        public SipUserAgentStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
            SipUserAgentRegistrationPath<RE, BOE, ?> newParentPath
                    = getParentPath().relocate(baseObjectName, configuration);
            // The rebuild follows the same pattern as the other named references.
            return new SipUserAgentStackPathImpl<>(newParentPath);
        }
    }

    /**
     * Unlike the named references above, the policy is stored inside the registration's options,
     * so no table lookup or getName is needed.
     */
    final class ClientAuthenticationPolicyPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SipDialogsClientAuthenticationPolicyPathImpl<RE, BOE, SipUserAgentRegistration> {

        /**
         * Taken from Stores, not Values, because the policy is held in place rather than
         * referenced by name.
         */
        public static final String QUALIFIER
                = SipUserAgentRegistrationOptions.Stores.CLIENT_AUTHENTICATION_POLICY.getAddress().toString();

        /**
         * This class extends the policy base class rather than a Sub-prefixed one, and it defines
         * no getName.
         */
        ClientAuthenticationPolicyPathImpl(SipUserAgentRegistrationPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipUserAgentRegistrationPath<RE, BOE, ?> getParentPath() {
            // This is the same cast as elsewhere, used by getElement and relocate.
            return (SipUserAgentRegistrationPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipDialogsClientAuthenticationPolicy> getElement(ConfigStatusConfiguration configuration) {
            // The element is empty when the parent is absent or the options hold no policy.
            PbOptional<SipUserAgentRegistration> parentObject = (PbOptional<SipUserAgentRegistration>) getParentPath().getElement(configuration);
            // An absent parent or an unset store both end in empty. Callers cannot tell the two
            // apart from this result.
            if (parentObject.isPresent()) {
                SipUserAgentRegistrationOptions options = parentObject.get().getConfig();
                // The policy object comes straight from the options, and no object table is
                // consulted.
                return options.getClientAuthenticationPolicy();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public String getQualification() {
            // The Stores address distinguishes this path from the proxy policy path, which has the
            // same type.
            return QUALIFIER;
        }

        @Override
        public ClientAuthenticationPolicyPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
            // The policy is re-read from the relocated parent's options on the next getElement
            // call.
            SipUserAgentRegistrationPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new ClientAuthenticationPolicyPathImpl<>(newParentPath);
        }
    }

    /**
     * Same as the class above but for the proxy authentication policy, a separate store with its
     * own qualifier.
     */
    final class ClientProxyAuthenticationPolicyPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SipDialogsClientAuthenticationPolicyPathImpl<RE, BOE, SipUserAgentRegistration> {

        /**
         * The qualifier uses the proxy store's address, which is the only field that sets it apart
         * from the class above.
         */
        public static final String QUALIFIER
                = SipUserAgentRegistrationOptions.Stores.CLIENT_PROXY_AUTHENTICATION_POLICY.getAddress().toString();

        ClientProxyAuthenticationPolicyPathImpl(SipUserAgentRegistrationPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipUserAgentRegistrationPath<RE, BOE, ?> getParentPath() {
            return (SipUserAgentRegistrationPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<SipDialogsClientAuthenticationPolicy> getElement(ConfigStatusConfiguration configuration) {
            // The parent element is read the same way as for the non-proxy policy.
            PbOptional<SipUserAgentRegistration> parentObject = (PbOptional<SipUserAgentRegistration>) getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                SipUserAgentRegistrationOptions options = parentObject.get().getConfig();
                // Here the proxy store is read instead of the client authentication store.
                return options.getClientProxyAuthenticationPolicy();
            } else {
                return PbOptional.empty();
            }
        }

        @Override
        public String getQualification() {
            // This qualifier is what separates the two policy paths, which share a type.
            return QUALIFIER;
        }

        @Override
        public ClientProxyAuthenticationPolicyPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
            // The relocation mirrors the non-proxy class.
            SipUserAgentRegistrationPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
            return new ClientProxyAuthenticationPolicyPathImpl<>(newParentPath);
        }
    }

    /**
     * Follows the rate limiter name option to the rate limiters table.
     */
    final class RateLimiterPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
            extends SubRateLimiterPathImpl<RE, BOE, SipUserAgentRegistration> {

        /**
         * The qualifier comes from the rate-limiter-name option in Values, because the limiter is
         * referenced by name.
         */
        public static final String QUALIFIER
                = SipUserAgentRegistrationOptions.Values.RATE_LIMITER_NAME.getAddress().toString();

        RateLimiterPathImpl(SipUserAgentRegistrationPath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public SipUserAgentRegistrationPath<RE, BOE, ?> getParentPath() {
            return (SipUserAgentRegistrationPath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        public PbOptional<RateLimiter> getElement(ConfigStatusConfiguration configuration) {
            // The name is resolved in the rate limiters table, and an empty name from getName is
            // passed through unchanged.
            return getObjectTable(configuration).rateLimiters().get(getName(configuration));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
            PbOptional<SipUserAgentRegistration> parentObject
                    = (PbOptional<SipUserAgentRegistration>) getParentPath().getElement(configuration);
            if (parentObject.isPresent()) {
                SipUserAgentRegistrationOptions options
                        = parentObject.get().getConfig();
                // The optional rate limiter name is returned without further checks.
                return options.getRateLimiterName();
            }
            return PbOptional.empty();
        }

        @Override
        public RateLimiterPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
            SipUserAgentRegistrationPath<RE, BOE, ?> newParentPath
                    = getParentPath().relocate(baseObjectName, configuration);
            // This is the last child. Like the others it holds only the parent path, so rebuilding
            // on the relocated parent completes the move.
            return new RateLimiterPathImpl<>(newParentPath);
        }
    }
}
