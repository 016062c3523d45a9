/*
 * Models a navigation path from a parent configuration object to one of its SippxSideRoute
 * sub-objects, and from there to the SIP route that the side route refers to by name. The route
 * can live in one of five object tables, so there is one typed child path per table, plus a
 * runtime lookup that picks the matching table. Every typed child holds only its parent path. It
 * resolves lazily against a configuration overlay: the parent side route is read, its route name
 * is taken, and the name is looked up in that child's table. Relocating a child relocates the
 * parent and wraps the result in a new child.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.sippx.SippxSideRoute;

/**
 * Represents a path to a request router side route.<br>
 * The SIP route referenced by the side route can be of several types; one of the route type paths can be used to access it.
 * To select a route type, use one of the route-type-specific path methods (eg {@link #sipRoutesRouteAsSipRoutesPlainRoutePath()}).
 * If the route type is unknown / to be determined at runtime, you may also use {@link #sipRoutesRoutePath(ConfigStatusConfiguration)}.
 *
 * @param <RE> result type of parent Path
 * @param <BOE> base object element type
 * @param <PE> parent element type
 */
public interface RequestRouterSideRoutePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectBasedChildPath<RE, BOE, PE, SippxSideRoute> {

	/**
	 * {@inheritDoc}
	 */
    @Override
    RequestRouterSideRoutePath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configurationOverlay);

    /**
     * Resolution depends on the configuration passed in, so the same side route path can yield a
     * different typed path, or none, under different overlays; the result is empty when no typed
     * path finds an element.
     */
    PbOptional<? extends SubSipRoutesRoutePath<RE, BOE, SippxSideRoute, ?>> sipRoutesRoutePath(ConfigStatusConfiguration configuration);

    /**
     * The typed accessors do not check which table the route name actually belongs to; a path of
     * the wrong type simply resolves to an empty element.
     */
    SubSipRoutesPlainRoutePath<RE, BOE, SippxSideRoute> sipRoutesRouteAsSipRoutesPlainRoutePath();

    SubSipUserAgentRegistrationPath<RE, BOE, SippxSideRoute> sipRoutesRouteAsSipUserAgentRegistrationPath();

    SubSrvLoadBalancerPath<RE, BOE, SippxSideRoute> sipRoutesRouteAsSrvLoadBalancerPath();

    SubStandardTransportConnectionPath<RE, BOE, SippxSideRoute> sipRoutesRouteAsStandardTransportConnectionPath();

    SubSipLoadBalancingStackPath<RE, BOE, SippxSideRoute> sipRoutesRouteAsSipLoadBalancingStackPath();

    /**
     * Child path that treats the side route's route name as the name of a plain SIP route; the
     * four sibling classes below follow the same scheme and differ only in the element type and
     * the object table they search.
     */
    final class SipRoutesRouteAsSipRoutesPlainRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubSipRoutesPlainRoutePathImpl<RE, BOE, SippxSideRoute> {

        /**
         * All five child classes share this qualifier because they all reach their target through
         * the same route-name field of the side route; only the table searched differs.
         */
        public static final String QUALIFIER = SippxSideRoute.Values.SIPRT_ROUTE_NAME.getAddress().toString();

        /**
         * Accepts only a RequestRouterSideRoutePath as parent, which is what lets getParentPath
         * narrow the type without a runtime check failing.
         */
        SipRoutesRouteAsSipRoutesPlainRoutePathImpl(RequestRouterSideRoutePath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public RequestRouterSideRoutePath<RE, BOE, ?> getParentPath() {
            // The cast cannot fail, since the constructor is the only way the parent is set and it
            // only takes this parent type.
            return (RequestRouterSideRoutePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        @SuppressWarnings({
         "squid:S00122"
        })
        public PbOptional<SipRoutesPlainRoute> getElement(ConfigStatusConfiguration configurationOverlay) {
            // Both the name and the object table are resolved against the same overlay, so the
            // lookup sees the configuration that the caller asked for; sipRoutesRoutePath tests
            // whether this yields a value to decide the route type.
            return getObjectTable(configurationOverlay).sipRoutesPlainRoutes().get(getName(configurationOverlay));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configurationOverlay) {
            // The parent side route is re-read on every call, nothing is cached, so the result
            // always reflects the overlay passed in.
            PbOptional<SippxSideRoute> parentObject = getParentPath().getElement(configurationOverlay);

            if (parentObject.isPresent()) {
                // The route name is itself optional, so a present side route without a route name
                // also yields an empty name.
                return parentObject.get().getSiprtRouteName();
            } else {
                // A missing side route is reported as an empty name rather than an error, and the
                // element lookup then finds nothing.
                return PbOptional.empty();
            }
        }

		@Override
		public SipRoutesRouteAsSipRoutesPlainRoutePathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configurationOverlay) {
			// The child keeps no state besides its parent, so relocation means relocating the
			// parent to the new base object and building a fresh child around it; the original
			// path stays unchanged.
			RequestRouterSideRoutePath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configurationOverlay);
			return new SipRoutesRouteAsSipRoutesPlainRoutePathImpl<>(newParentPath);
		}
    }

    /**
     * Same scheme as the plain-route child, but the route name is looked up among SIP user agent
     * registrations.
     */
    final class SipRoutesRouteAsSipUserAgentRegistrationPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubSipUserAgentRegistrationPathImpl<RE, BOE, SippxSideRoute> {

        public static final String QUALIFIER = SippxSideRoute.Values.SIPRT_ROUTE_NAME.getAddress().toString();

        SipRoutesRouteAsSipUserAgentRegistrationPathImpl(RequestRouterSideRoutePath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public RequestRouterSideRoutePath<RE, BOE, ?> getParentPath() {
            return (RequestRouterSideRoutePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        @SuppressWarnings({
         "squid:S00122"
        })
        public PbOptional<SipUserAgentRegistration> getElement(ConfigStatusConfiguration configurationOverlay) {
            // Empty when the route name is absent or names no user agent registration under this
            // overlay.
            return getObjectTable(configurationOverlay).sipUserAgentRegistrations().get(getName(configurationOverlay));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configurationOverlay) {
            PbOptional<SippxSideRoute> parentObject = getParentPath().getElement(configurationOverlay);

            if (parentObject.isPresent()) {
                return parentObject.get().getSiprtRouteName();
            } else {
                return PbOptional.empty();
            }
        }

		@Override
		public RequestRouterSideRoutePath.SipRoutesRouteAsSipUserAgentRegistrationPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configurationOverlay) {
			// The parent is relocated first so that the new child resolves its route name from the
			// side route under the new base object.
			RequestRouterSideRoutePath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configurationOverlay);
			return new RequestRouterSideRoutePath.SipRoutesRouteAsSipUserAgentRegistrationPathImpl<>(newParentPath);
		}
    }

    /**
     * Same scheme, with the route name looked up among SRV load balancers.
     */
    final class SipRoutesRouteAsSrvLoadBalancerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubSrvLoadBalancerPathImpl<RE, BOE, SippxSideRoute> {

        public static final String QUALIFIER = SippxSideRoute.Values.SIPRT_ROUTE_NAME.getAddress().toString();

        SipRoutesRouteAsSrvLoadBalancerPathImpl(RequestRouterSideRoutePath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public RequestRouterSideRoutePath<RE, BOE, ?> getParentPath() {
            return (RequestRouterSideRoutePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        @SuppressWarnings({
         "squid:S00122"
        })
        public PbOptional<SrvLoadBalancer> getElement(ConfigStatusConfiguration configurationOverlay) {
            // Empty when the route name is absent or names no SRV load balancer under this
            // overlay.
            return getObjectTable(configurationOverlay).srvLoadBalancers().get(getName(configurationOverlay));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configurationOverlay) {
            PbOptional<SippxSideRoute> parentObject = getParentPath().getElement(configurationOverlay);

            if (parentObject.isPresent()) {
                return parentObject.get().getSiprtRouteName();
            } else {
                return PbOptional.empty();
            }
        }

		@Override
		public SipRoutesRouteAsSrvLoadBalancerPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configurationOverlay) {
			RequestRouterSideRoutePath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configurationOverlay);
			return new SipRoutesRouteAsSrvLoadBalancerPathImpl<>(newParentPath);
		}
    }

    /**
     * Same scheme, with the route name looked up among standard transport connections.
     */
    final class SipRoutesRouteAsStandardTransportConnectionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubStandardTransportConnectionPathImpl<RE, BOE, SippxSideRoute> {

        public static final String QUALIFIER = SippxSideRoute.Values.SIPRT_ROUTE_NAME.getAddress().toString();

        SipRoutesRouteAsStandardTransportConnectionPathImpl(RequestRouterSideRoutePath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public RequestRouterSideRoutePath<RE, BOE, ?> getParentPath() {
            return (RequestRouterSideRoutePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        @SuppressWarnings({
         "squid:S00122"
        })
        public PbOptional<StandardTransportConnection> getElement(ConfigStatusConfiguration configurationOverlay) {
            // Empty when the route name is absent or names no standard transport connection under
            // this overlay.
            return getObjectTable(configurationOverlay).standardTransportConnections().get(getName(configurationOverlay));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configurationOverlay) {
            PbOptional<SippxSideRoute> parentObject = getParentPath().getElement(configurationOverlay);

            if (parentObject.isPresent()) {
                return parentObject.get().getSiprtRouteName();
            } else {
                return PbOptional.empty();
            }
        }

		@Override
		public SipRoutesRouteAsStandardTransportConnectionPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configurationOverlay) {
			RequestRouterSideRoutePath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configurationOverlay);
			return new SipRoutesRouteAsStandardTransportConnectionPathImpl<>(newParentPath);
		}
    }

    /**
     * Same scheme, with the route name looked up among SIP load balancing stacks.
     */
    final class SipRoutesRouteAsSipLoadBalancingStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>> extends SubSipLoadBalancingStackPathImpl<RE, BOE, SippxSideRoute> {

        public static final String QUALIFIER = SippxSideRoute.Values.SIPRT_ROUTE_NAME.getAddress().toString();

        SipRoutesRouteAsSipLoadBalancingStackPathImpl(RequestRouterSideRoutePath<RE, BOE, ?> parentPath) {
            super(parentPath);
        }

        @Override
        public RequestRouterSideRoutePath<RE, BOE, ?> getParentPath() {
            return (RequestRouterSideRoutePath<RE, BOE, ?>) super.getParentPath();
        }

        @Override
        @SuppressWarnings({
         "squid:S00122"
        })
        public PbOptional<SipLoadBalancingStack> getElement(ConfigStatusConfiguration configurationOverlay) {
            // Empty when the route name is absent or names no SIP load balancing stack under this
            // overlay.
            return getObjectTable(configurationOverlay).sipLoadBalancingStacks().get(getName(configurationOverlay));
        }

        @Override
        public String getQualification() {
            return QUALIFIER;
        }

        @Override
        public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configurationOverlay) {
            PbOptional<SippxSideRoute> parentObject = getParentPath().getElement(configurationOverlay);

            if (parentObject.isPresent()) {
                return parentObject.get().getSiprtRouteName();
            } else {
                return PbOptional.empty();
            }
        }

		@Override
		public SipRoutesRouteAsSipLoadBalancingStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configurationOverlay) {
			RequestRouterSideRoutePath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configurationOverlay);
			// As in the other children, only the parent is relocated; the qualifier and the table
			// choice come from the class itself.
			return new SipRoutesRouteAsSipLoadBalancingStackPathImpl<>(newParentPath);
		}
   }

}
