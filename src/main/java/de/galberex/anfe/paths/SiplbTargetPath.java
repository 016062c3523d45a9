/*
 * Describes a path to a SIP load-balancing target and the paths reached through its route name. A
 * target holds a single route name. Each of the four route paths reads that same name from the
 * resolved parent target, then looks it up in a different object table: plain routes, user agent
 * registrations, standard transport connections or load-balancing stacks. So all four share one
 * qualifier and differ only in which table they search. Relocating a route path relocates the
 * target path and rebuilds the child around it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.siplb.SiplbTarget;

/**
 * Extends SubObjectBasedChildPath; every route child fixes its PE to SiplbTarget.
 */
public interface SiplbTargetPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
  extends SubObjectBasedChildPath<RE, BOE, PE, SiplbTarget> {

  @Override
  SiplbTargetPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
                                      ConfigStatusConfiguration configuration);

  /**
   * Unlike the four fixed accessors below, this one needs a configuration and may return empty;
   * its wildcard return type leaves open which kind of route path comes back.
   */
  PbOptional<? extends SubSipRoutesRoutePath<RE, BOE, SiplbTarget, ?>> routePath(
    ConfigStatusConfiguration configuration);

  SubSipRoutesPlainRoutePath<RE, BOE, SiplbTarget> routeAsSipRoutesPlainRoutePath();

  SubSipUserAgentRegistrationPath<RE, BOE, SiplbTarget> routeAsSipUserAgentRegistrationPath();

  SubStandardTransportConnectionPath<RE, BOE, SiplbTarget> routeAsStandardTransportConnectionPath();

  SubSipLoadBalancingStackPath<RE, BOE, SiplbTarget> routeAsSipLoadBalancingStackPath();

  /**
   * Treats the target's route name as the name of a plain SIP route.
   */
  final class RouteAsSipRoutesPlainRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubSipRoutesPlainRoutePathImpl<RE, BOE, SiplbTarget> {
    /**
     * All four route paths use this same ROUTE_NAME address, so the qualification alone does not
     * tell them apart.
     */
    public static final String QUALIFIER = SiplbTarget.Values.ROUTE_NAME.getAddress().toString();

    RouteAsSipRoutesPlainRoutePathImpl(final SiplbTargetPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public SiplbTargetPath<RE, BOE, ?> getParentPath() {
      return (SiplbTargetPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<SipRoutesPlainRoute> getElement(ConfigStatusConfiguration configuration) {
      // The name from getName is looked up only in the plain routes table; the tables of the other
      // three kinds are not consulted here.
      return getObjectTable(configuration).sipRoutesPlainRoutes().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      final PbOptional<SiplbTarget> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        // Unlike the user agent stack children, the name is read directly from the target rather
        // than from a nested config.
        return parentObject.get().getRouteName();
      }
      // With no target there is no route name, so the result is empty.
      return PbOptional.empty();
    }

    @Override
    public RouteAsSipRoutesPlainRoutePathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                                                                   ConfigStatusConfiguration configuration) {
      // The target path is relocated first, then a new route path is built on top of it.
      SiplbTargetPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
      return new RouteAsSipRoutesPlainRoutePathImpl<>(newParentPath);
    }
  }

  /**
   * Reads the same route name, this time as a user agent registration.
   */
  final class RouteAsSipUserAgentRegistrationPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubSipUserAgentRegistrationPathImpl<RE, BOE, SiplbTarget> {
    public static final String QUALIFIER = SiplbTarget.Values.ROUTE_NAME.getAddress().toString();

    RouteAsSipUserAgentRegistrationPathImpl(final SiplbTargetPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public SiplbTargetPath<RE, BOE, ?> getParentPath() {
      return (SiplbTargetPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<SipUserAgentRegistration> getElement(ConfigStatusConfiguration configuration) {
      // Looks the route name up among the user agent registrations.
      return getObjectTable(configuration).sipUserAgentRegistrations().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      final PbOptional<SiplbTarget> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getRouteName();
      }
      return PbOptional.empty();
    }

    @Override
    public RouteAsSipUserAgentRegistrationPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                                                                      ConfigStatusConfiguration configuration) {
      SiplbTargetPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
      return new RouteAsSipUserAgentRegistrationPathImpl<>(newParentPath);
    }
  }

  /**
   * Reads the same route name, this time as a standard transport connection.
   */
  final class RouteAsStandardTransportConnectionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubStandardTransportConnectionPathImpl<RE, BOE, SiplbTarget> {
    public static final String QUALIFIER = SiplbTarget.Values.ROUTE_NAME.getAddress().toString();

    RouteAsStandardTransportConnectionPathImpl(final SiplbTargetPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public SiplbTargetPath<RE, BOE, ?> getParentPath() {
      return (SiplbTargetPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<StandardTransportConnection> getElement(ConfigStatusConfiguration configuration) {
      // Looks the route name up among the standard transport connections.
      return getObjectTable(configuration).standardTransportConnections().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      final PbOptional<SiplbTarget> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getRouteName();
      }
      return PbOptional.empty();
    }

    @Override
    public RouteAsStandardTransportConnectionPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                                                                                  ConfigStatusConfiguration configuration) {
      SiplbTargetPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
      return new RouteAsStandardTransportConnectionPathImpl<>(newParentPath);
    }
  }

  /**
   * Reads the same route name as a load-balancing stack, so a target's route can point at a
   * load-balancing stack record.
   */
  final class RouteAsSipLoadBalancingStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
    extends SubSipLoadBalancingStackPathImpl<RE, BOE, SiplbTarget> {
    public static final String QUALIFIER = SiplbTarget.Values.ROUTE_NAME.getAddress().toString();

    RouteAsSipLoadBalancingStackPathImpl(final SiplbTargetPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public SiplbTargetPath<RE, BOE, ?> getParentPath() {
      return (SiplbTargetPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<SipLoadBalancingStack> getElement(ConfigStatusConfiguration configuration) {
      // Looks the route name up among the SIP load-balancing stacks.
      return getObjectTable(configuration).sipLoadBalancingStacks().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      final PbOptional<SiplbTarget> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getRouteName();
      }
      return PbOptional.empty();
    }

    @Override
    public RouteAsSipLoadBalancingStackPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
                                                                            ConfigStatusConfiguration configuration) {
      // Rebuilt around the relocated target path, as in the other three route paths.
      SiplbTargetPath<RE, BOE, ?> newParentPath = this.getParentPath().relocate(baseObjectName, configuration);
      return new RouteAsSipLoadBalancingStackPathImpl<>(newParentPath);
    }
  }
}
