/*
 * Path node for a RequestRouter object under a parent object-based path, keyed by
 * RequestRouter.SORT. It hands out child paths for the condition, the primary and secondary SIP
 * stacks, and five route variants per side; each is a new object with this node as its parent. The
 * two explicit-route methods test those variants against a given configuration in a fixed order
 * and return the first one whose element exists. Callers therefore learn which route kind is set
 * without checking each variant themselves.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubRequestRouterPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends SubObjectChildPathImpl<RE, BOE, PE, RequestRouter>
		implements SubRequestRouterPath<RE, BOE, PE> {

	SubRequestRouterPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
		super(parentPath, RequestRouter.SORT);
	}

	/**
	 * Redeclared abstract with a narrowed return type, so callers of this class get a
	 * SubRequestRouterPathImpl back. Each concrete subclass must build its own relocated copy.
	 */
	@Override
	public abstract SubRequestRouterPathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

	@Override
	public SubConditionPath<RE, BOE, RequestRouter> csConditionPath() {
		return new CsConditionPathImpl<>(this);
	}

	@Override
	public SubSipStackPath<RE, BOE, RequestRouter> primarySideSipStackPath() {
		return new PrimarySideSipStackPathImpl<>(this);
	}

	// Returns the first route variant whose element is present in the configuration.
	@Override
	public final PbOptional<? extends SubSipRoutesRoutePath<RE, BOE, RequestRouter, ?>>
	primarySideExplicitRoutePath(final ConfigStatusConfiguration configuration) {
		// The order sets the priority: plain route, user agent registration, load-balancing stack,
		// SRV load balancer, then standard transport connection. If the configuration holds both a
		// plain route and an SRV load balancer, the plain route path is returned and the later
		// variants are never checked. The variable has the common route-path type so that each
		// variant can be assigned to it in turn.
		SubSipRoutesRoutePath<RE, BOE, RequestRouter, ?> result = primarySideRouteAsSipRoutesPlainRoute();
		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}
		result = primarySideRouteAsSipUserAgentRegistration();
		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}
		result = primarySideRouteAsSipLoadBalancingStack();
		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}
		result = primarySideRouteAsSrvLoadBalancer();
		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}
		result = primarySideRouteAsStandardTransportConnection();
		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}
		// Reached only when all five getElement calls come back empty for this configuration.
		return PbOptional.empty();
	}

	/**
	 * Each route variant accessor returns a new path object per call. The explicit-route methods
	 * therefore build fresh instances on every check and do not reuse earlier ones.
	 */
	@Override
	public SubSipRoutesPlainRoutePath<RE, BOE, RequestRouter> primarySideRouteAsSipRoutesPlainRoute() {
		return new PrimarySideRouteAsSipRoutesPlainRoutePathImpl<>(this);
	}

	@Override
	public SubSipUserAgentRegistrationPath<RE, BOE, RequestRouter> primarySideRouteAsSipUserAgentRegistration() {
		return new PrimarySideRouteAsSipUserAgentRegistrationPathImpl<>(this);
	}

	@Override
	public SubSipLoadBalancingStackPath<RE, BOE, RequestRouter> primarySideRouteAsSipLoadBalancingStack() {
		return new PrimarySideRouteAsSipLoadBalancingStackPathImpl<>(this);
	}

	@Override
	public SubSrvLoadBalancerPath<RE, BOE, RequestRouter> primarySideRouteAsSrvLoadBalancer() {
		return new PrimarySideRouteAsSrvLoadBalancerPathImpl<>(this);
	}

	@Override
	public SubStandardTransportConnectionPath<RE, BOE, RequestRouter> primarySideRouteAsStandardTransportConnection() {
		return new PrimarySideRouteAsStandardTransportConnectionPathImpl<>(this);
	}

	@Override
	public SubSipStackPath<RE, BOE, RequestRouter> secondarySideSipStackPath() {
		return new SecondarySideSipStackPathImpl<>(this);
	}

	// Returns the first route variant whose element is present in the configuration.
	@Override
	public final PbOptional<? extends SubSipRoutesRoutePath<RE, BOE, RequestRouter, ?>>
	secondarySideExplicitRoutePath(final ConfigStatusConfiguration configuration) {
		// Uses the same order and first-present rule as the primary side, but over the
		// secondary-side variants. The two sides are checked independently, so they may resolve to
		// different route kinds.
		SubSipRoutesRoutePath<RE, BOE, RequestRouter, ?> result = secondarySideRouteAsSipRoutesPlainRoute();
		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}
		result = secondarySideRouteAsSipUserAgentRegistration();
		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}
		result = secondarySideRouteAsSipLoadBalancingStack();
		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}
		result = secondarySideRouteAsSrvLoadBalancer();
		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}
		result = secondarySideRouteAsStandardTransportConnection();
		if (result.getElement(configuration).isPresent()) {
			return PbOptional.of(result);
		}
		return PbOptional.empty();
	}

	@Override
	public SubSipRoutesPlainRoutePath<RE, BOE, RequestRouter> secondarySideRouteAsSipRoutesPlainRoute() {
		return new SecondarySideRouteAsSipRoutesPlainRoutePathImpl<>(this);
	}

	@Override
	public SubSipUserAgentRegistrationPath<RE, BOE, RequestRouter> secondarySideRouteAsSipUserAgentRegistration() {
		return new SecondarySideRouteAsSipUserAgentRegistrationPathImpl<>(this);
	}

	@Override
	public SubSipLoadBalancingStackPath<RE, BOE, RequestRouter> secondarySideRouteAsSipLoadBalancingStack() {
		return new SecondarySideRouteAsSipLoadBalancingStackPathImpl<>(this);
	}

	@Override
	public SubSrvLoadBalancerPath<RE, BOE, RequestRouter> secondarySideRouteAsSrvLoadBalancer() {
		return new SecondarySideRouteAsSrvLoadBalancerPathImpl<>(this);
	}

	@Override
	public SubStandardTransportConnectionPath<RE, BOE, RequestRouter> secondarySideRouteAsStandardTransportConnection() {
		return new SecondarySideRouteAsStandardTransportConnectionPathImpl<>(this);
	}
}
