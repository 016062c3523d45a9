/*
 * Resolves, from a path to a TelephonyViaSipRoute object, the object that the route's SIP route
 * name refers to, which may sit in any of five object tables. Each nested class is a typed view
 * for one table: getName reads the route name from the parent route as resolved in a given
 * configuration, and getElement looks that name up in the view's table. All five views share one
 * qualifier and the same name lookup, and differ only in the table they search and in their
 * element type. A view holds nothing but its parent path, so relocating it means rebuilding it
 * around a relocated parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Object path for object type {@link TelephonyViaSipRoute}.
 */
public interface TelephonyViaSipRoutePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectBasedChildPath<RE, BOE, PE, TelephonyViaSipRoute> {

  /**
   * Narrows the return type so a relocated route path still offers the five typed views and the
   * probing lookup below.
   */
  @Override
  TelephonyViaSipRoutePath<RE, BOE, PE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration);

  /**
   * Yields a typed view whose element exists in the given configuration, or empty when the route
   * name resolves in none of the five tables.
   */
  PbOptional<? extends SubSipRoutesRoutePath<RE, BOE, TelephonyViaSipRoute, ?>> sipRoutesRoutePath(final ConfigStatusConfiguration configuration);

  /**
   * These five accessors hand out a view whether or not its table holds the named object; callers
   * must check getElement themselves.
   */
  SubSipRoutesPlainRoutePath<RE, BOE, TelephonyViaSipRoute> sipRoutesRouteAsSipRoutesPlainRoutePath();

  SubSipUserAgentRegistrationPath<RE, BOE, TelephonyViaSipRoute> sipRoutesRouteAsSipUserAgentRegistrationPath();

  SubSrvLoadBalancerPath<RE, BOE, TelephonyViaSipRoute> sipRoutesRouteAsSrvLoadBalancerPath();

  SubStandardTransportConnectionPath<RE, BOE, TelephonyViaSipRoute> sipRoutesRouteAsStandardTransportConnectionPath();

  SubSipLoadBalancingStackPath<RE, BOE, TelephonyViaSipRoute> sipRoutesRouteAsSipLoadBalancingStackPath();

  /**
   * View that treats the route's SIP route name as naming a plain SIP route.
   */
  final class SipRoutesRouteAsSipRoutesPlainRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends SubSipRoutesPlainRoutePathImpl<RE, BOE, TelephonyViaSipRoute>
  {

    /**
     * Derived from the address of the route-name value, so all five views report the same
     * qualification string; it identifies the parent field they follow, not the table they search.
     */
    public static final String QUALIFIER = TelephonyViaSipRoute.Values.SIP_ROUTES_ROUTE_NAME.getAddress().toString();

    SipRoutesRouteAsSipRoutesPlainRoutePathImpl(final TelephonyViaSipRoutePath<RE, BOE, ?> parentPath)
    {
      super(parentPath);
    }

    @Override
    public TelephonyViaSipRoutePath<RE, BOE, ?> getParentPath()
    {
      // The cast relies on super.getParentPath() returning the parent given to the constructor,
      // which only accepts a TelephonyViaSipRoutePath.
      return (TelephonyViaSipRoutePath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<SipRoutesPlainRoute> getElement(final ConfigStatusConfiguration configuration) {
      // The name is resolved first and can be empty, for example when the parent route is missing;
      // the name is handed to the table's get exactly as resolved, empty or not.
      return getObjectTable(configuration).sipRoutesPlainRoutes().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
      // The parent is resolved afresh from the given configuration on every call, so the name
      // always reflects that configuration and nothing is cached between calls.
      final PbOptional<TelephonyViaSipRoute> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getSipRoutesRouteName();
      }
      // A missing parent route yields an empty name rather than an exception.
      return PbOptional.empty();
    }

    /**
     * Creates a copy of this path with a new base path named {@code baseObjectName}.
     *
     * @param baseObjectName Name of base path
     */
    @Override
    public SipRoutesRouteAsSipRoutesPlainRoutePathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
      // Only the parent needs relocating, since the view keeps no other state; wrapping the
      // relocated parent gives the same view under the new base object.
      final TelephonyViaSipRoutePath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new SipRoutesRouteAsSipRoutesPlainRoutePathImpl<>(newParentPath);
    }
  }

  /**
   * Same name lookup as the plain-route view, but the name is searched among SIP user agent
   * registrations.
   */
  final class SipRoutesRouteAsSipUserAgentRegistrationPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends SubSipUserAgentRegistrationPathImpl<RE, BOE, TelephonyViaSipRoute>
  {

    public static final String QUALIFIER = TelephonyViaSipRoute.Values.SIP_ROUTES_ROUTE_NAME.getAddress().toString();

    SipRoutesRouteAsSipUserAgentRegistrationPathImpl(final TelephonyViaSipRoutePath<RE, BOE, ?> parentPath)
    {
      super(parentPath);
    }

    @Override
    public TelephonyViaSipRoutePath<RE, BOE, ?> getParentPath()
    {
      return (TelephonyViaSipRoutePath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<SipUserAgentRegistration> getElement(final ConfigStatusConfiguration configuration) {
      // Searching only the registrations table is what lets the probing lookup tell this target
      // type apart from the other four.
      return getObjectTable(configuration).sipUserAgentRegistrations().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
      // Re-resolves the parent route on every call, just like the other views.
      final PbOptional<TelephonyViaSipRoute> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getSipRoutesRouteName();
      }
      return PbOptional.empty();
    }

    /**
     * Creates a copy of this path with a new base path named {@code baseObjectName}.
     *
     * @param baseObjectName Name of base path
     */
    @Override
    public TelephonyViaSipRoutePath.SipRoutesRouteAsSipUserAgentRegistrationPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
      // Builds a new view around the relocated parent instead of changing this one.
      final TelephonyViaSipRoutePath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new TelephonyViaSipRoutePath.SipRoutesRouteAsSipUserAgentRegistrationPathImpl<>(newParentPath);
    }
  }

  /**
   * Same name lookup, searching SRV load balancers.
   */
  final class SipRoutesRouteAsSrvLoadBalancerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends SubSrvLoadBalancerPathImpl<RE, BOE, TelephonyViaSipRoute>
  {

    public static final String QUALIFIER = TelephonyViaSipRoute.Values.SIP_ROUTES_ROUTE_NAME.getAddress().toString();

    SipRoutesRouteAsSrvLoadBalancerPathImpl(final TelephonyViaSipRoutePath<RE, BOE, ?> parentPath)
    {
      super(parentPath);
    }

    @Override
    public TelephonyViaSipRoutePath<RE, BOE, ?> getParentPath()
    {
      return (TelephonyViaSipRoutePath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<SrvLoadBalancer> getElement(final ConfigStatusConfiguration configuration) {
      // Only the SRV load balancer table is consulted for the resolved name.
      return getObjectTable(configuration).srvLoadBalancers().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
      // An absent parent route leads to an empty name.
      final PbOptional<TelephonyViaSipRoute> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getSipRoutesRouteName();
      }
      return PbOptional.empty();
    }

    /**
     * Creates a copy of this path with a new base path named {@code baseObjectName}.
     *
     * @param baseObjectName Name of base path
     */
    @Override
    public SipRoutesRouteAsSrvLoadBalancerPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
      // Relocation is delegated to the parent; this view is then rebuilt around the result.
      final TelephonyViaSipRoutePath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new SipRoutesRouteAsSrvLoadBalancerPathImpl<>(newParentPath);
    }
  }

  /**
   * Same name lookup, searching standard transport connections.
   */
  final class SipRoutesRouteAsStandardTransportConnectionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends SubStandardTransportConnectionPathImpl<RE, BOE, TelephonyViaSipRoute>
  {

    public static final String QUALIFIER = TelephonyViaSipRoute.Values.SIP_ROUTES_ROUTE_NAME.getAddress().toString();

    SipRoutesRouteAsStandardTransportConnectionPathImpl(final TelephonyViaSipRoutePath<RE, BOE, ?> parentPath)
    {
      super(parentPath);
    }

    @Override
    public TelephonyViaSipRoutePath<RE, BOE, ?> getParentPath()
    {
      return (TelephonyViaSipRoutePath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<StandardTransportConnection> getElement(final ConfigStatusConfiguration configuration) {
      // Only the standard transport connection table is consulted for the resolved name.
      return getObjectTable(configuration).standardTransportConnections().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
      // An absent parent route leads to an empty name.
      final PbOptional<TelephonyViaSipRoute> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getSipRoutesRouteName();
      }
      return PbOptional.empty();
    }

    /**
     * Creates a copy of this path with a new base path named {@code baseObjectName}.
     *
     * @param baseObjectName Name of base path
     */
    @Override
    public SipRoutesRouteAsStandardTransportConnectionPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
      // Relocation is delegated to the parent; this view is then rebuilt around the result.
      final TelephonyViaSipRoutePath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new SipRoutesRouteAsStandardTransportConnectionPathImpl<>(newParentPath);
    }
  }

  /**
   * Same name lookup, searching SIP load balancing stacks; this view is the last one probed by
   * sipRoutesRoutePath.
   */
  final class SipRoutesRouteAsSipLoadBalancingStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends SubSipLoadBalancingStackPathImpl<RE, BOE, TelephonyViaSipRoute>
  {

    public static final String QUALIFIER = TelephonyViaSipRoute.Values.SIP_ROUTES_ROUTE_NAME.getAddress().toString();

    SipRoutesRouteAsSipLoadBalancingStackPathImpl(final TelephonyViaSipRoutePath<RE, BOE, ?> parentPath)
    {
      super(parentPath);
    }

    @Override
    public TelephonyViaSipRoutePath<RE, BOE, ?> getParentPath()
    {
      return (TelephonyViaSipRoutePath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<SipLoadBalancingStack> getElement(final ConfigStatusConfiguration configuration) {
      // Only the SIP load balancing stack table is consulted for the resolved name.
      return getObjectTable(configuration).sipLoadBalancingStacks().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(final ConfigStatusConfiguration configuration) {
      // An absent parent route leads to an empty name.
      final PbOptional<TelephonyViaSipRoute> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getSipRoutesRouteName();
      }
      return PbOptional.empty();
    }

    /**
     * Creates a copy of this path with a new base path named {@code baseObjectName}.
     *
     * @param baseObjectName Name of base path
     */
    @Override
    public SipRoutesRouteAsSipLoadBalancingStackPathImpl<RE, BOE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration) {
      // Relocation is delegated to the parent; this view is then rebuilt around the result.
      final TelephonyViaSipRoutePath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new SipRoutesRouteAsSipLoadBalancingStackPathImpl<>(newParentPath);
    }
  }
}
