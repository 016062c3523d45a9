/*
 * Navigation paths from a request router config object to the objects it names: its condition, and
 * on each of its primary and secondary sides a SIP stack and a route. Each nested class wraps a
 * parent RequestRouterPath and reads one name field from the router's config. It then looks that
 * name up in one object table of a ConfigStatusConfiguration. A side has a single route-name
 * field, so five nested classes per side read that same field and differ only in which table they
 * search. Lookups always go through the parent first, so if the router itself is not found, the
 * child's name is empty. Relocation rebuilds a child over its relocated parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.anfe.config.request_router.RequestRouterOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.sippx.SippxSideOptions;

/**
 * RE and BOE pass on unchanged to every child path below, while the children put RequestRouter in
 * the parent-element slot, making this router the element their names are read from.
 */
public interface RequestRouterPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends
    ObjectChildPath<RE, BOE, PE, RequestRouter> {
  /**
   * Narrows the inherited return type so that a relocated router path still offers the child
   * accessors declared here; every nested class calls it when relocating itself.
   */
  @Override
  RequestRouterPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

  /**
   * The condition is named directly in the router's config rather than per side, so it has one
   * accessor instead of a primary and secondary pair.
   */
  SubConditionPath<RE, BOE, RequestRouter> csConditionPath();

  /**
   * Primary-side accessors start here; each has a secondary-side twin further down that reads the
   * other side's options instead.
   */
  SubSipStackPath<RE, BOE, RequestRouter> primarySideSipStackPath();

  /**
   * Unlike the typed route accessors, this one takes a configuration and yields an optional path
   * with a wildcard route type, so its outcome can differ from one configuration to another.
   */
  PbOptional<? extends SubSipRoutesRoutePath<RE, BOE, RequestRouter, ?>> primarySideExplicitRoutePath(
      ConfigStatusConfiguration configuration);

  /**
   * The five RouteAs accessors that follow take no arguments, and each fixes one target table for
   * the same primary route name, leaving the caller to pick the interpretation that applies.
   */
  SubSipRoutesPlainRoutePath<RE, BOE, RequestRouter> primarySideRouteAsSipRoutesPlainRoute();

  SubSipUserAgentRegistrationPath<RE, BOE, RequestRouter> primarySideRouteAsSipUserAgentRegistration();

  SubSipLoadBalancingStackPath<RE, BOE, RequestRouter> primarySideRouteAsSipLoadBalancingStack();

  SubSrvLoadBalancerPath<RE, BOE, RequestRouter> primarySideRouteAsSrvLoadBalancer();

  SubStandardTransportConnectionPath<RE, BOE, RequestRouter> primarySideRouteAsStandardTransportConnection();

  /**
   * Mirrors the primary stack accessor, but for the secondary side's stack name.
   */
  SubSipStackPath<RE, BOE, RequestRouter> secondarySideSipStackPath();

  /**
   * Secondary-side counterpart of the configuration-dependent explicit route accessor above.
   */
  PbOptional<? extends SubSipRoutesRoutePath<RE, BOE, RequestRouter, ?>> secondarySideExplicitRoutePath(
      ConfigStatusConfiguration configuration);

  /**
   * The secondary RouteAs accessors repeat the primary group: one route name, five candidate
   * tables.
   */
  SubSipRoutesPlainRoutePath<RE, BOE, RequestRouter> secondarySideRouteAsSipRoutesPlainRoute();

  SubSipUserAgentRegistrationPath<RE, BOE, RequestRouter> secondarySideRouteAsSipUserAgentRegistration();

  SubSipLoadBalancingStackPath<RE, BOE, RequestRouter> secondarySideRouteAsSipLoadBalancingStack();

  SubSrvLoadBalancerPath<RE, BOE, RequestRouter> secondarySideRouteAsSrvLoadBalancer();

  SubStandardTransportConnectionPath<RE, BOE, RequestRouter> secondarySideRouteAsStandardTransportConnection();

  /**
   * Resolves the condition named directly in the router's config; it is the only path here that
   * does not go through a side-options store.
   */
  final class CsConditionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends
      SubConditionPathImpl<RE, BOE, RequestRouter> {
    /**
     * The side paths join a store address and a value name with an underscore, but this qualifier
     * is the condition value's address alone.
     */
    public static final String QUALIFIER = RequestRouterOptions.Values.CS_CONDITION_NAME.getAddress().toString();

    /**
     * Package-private, so only code in this package can create one; the parent given here is the
     * only constructor input.
     */
    CsConditionPathImpl(RequestRouterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    /**
     * Narrows the stored parent back to RequestRouterPath, the type the constructor accepts, so
     * getName can read RequestRouter config and relocate can call the narrowed relocate.
     */
    @Override
    public RequestRouterPath<RE, BOE, ?> getParentPath() {
      return (RequestRouterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Two-step lookup: resolve the name through the parent router, then fetch it from the
     * conditions table. The same configuration feeds both steps. The possibly empty name goes
     * straight to the table's get, so this method does no empty check of its own.
     */
    @Override
    public PbOptional<Condition> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).conditions().get(getName(configuration));
    }

    /**
     * Returns the fixed static qualifier; it does not vary with the parent or the configuration.
     */
    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Empty when the parent router is missing from the given configuration; otherwise the router
     * config's condition name, which is itself optional and can be empty.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<RequestRouter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getConfig().getCsConditionName();
      }
      else {
        return PbOptional.empty();
      }
    }

    /**
     * Moves the path under a new base object. The parent router path is relocated first, then a
     * fresh child is built on it. The constructor takes only the parent, so rebuilding over the
     * relocated parent is enough.
     */
    @Override
    public CsConditionPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      RequestRouterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new CsConditionPathImpl<>(newParentPath);
    }
  }

  /**
   * Follows the router's primary side options to the SIP stack they name and resolves it in the
   * sipStacks table.
   */
  final class PrimarySideSipStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends
      SubSipStackPathImpl<RE, BOE, RequestRouter> {
    /**
     * Joins the primary store address and the stack-name value with an underscore; the secondary
     * stack path uses the same value name under the other store, so the two qualifiers differ only
     * in the store part.
     */
    public static final String QUALIFIER = RequestRouterOptions.Stores.PRIMARY_SIDE_OPTIONS.getAddress().toString() + "_"
        + SippxSideOptions.Values.SIPST_STACK_NAME.toString();

    PrimarySideSipStackPathImpl(RequestRouterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public RequestRouterPath<RE, BOE, ?> getParentPath() {
      return (RequestRouterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * One configuration goes to both the name lookup and the table lookup, so the name comes from
     * the router as it stands in that same configuration.
     */
    @Override
    public PbOptional<SipStack> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).sipStacks().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Example: if the router is present and its primary options name stack S, the result is S; if
     * the router is absent, the primary options are never read and the result is empty.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<RequestRouter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getConfig().getPrimarySideOptions().getSipstStackName();
      }
      else {
        return PbOptional.empty();
      }
    }

    /**
     * Relocation keeps the side: the rebuilt path still reads primary options, now from the router
     * under the new base.
     */
    @Override
    public PrimarySideSipStackPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      RequestRouterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new PrimarySideSipStackPathImpl<>(newParentPath);
    }
  }

  /**
   * Treats the primary route name as a plain route and looks it up in the sipRoutesPlainRoutes
   * table.
   */
  final class PrimarySideRouteAsSipRoutesPlainRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends
      SubSipRoutesPlainRoutePathImpl<RE, BOE, RequestRouter> {
    /**
     * Built from the route-name value, like the other four primary RouteAs qualifiers, so the
     * qualifier alone does not tell these five paths apart; their class and target table do.
     */
    public static final String QUALIFIER = RequestRouterOptions.Stores.PRIMARY_SIDE_OPTIONS.getAddress().toString() + "_"
        + SippxSideOptions.Values.SIPRT_ROUTE_NAME.toString();

    PrimarySideRouteAsSipRoutesPlainRoutePathImpl(RequestRouterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public RequestRouterPath<RE, BOE, ?> getParentPath() {
      return (RequestRouterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Only the table differs between the RouteAs classes: given primary route name R, this
     * searches plain routes for R, while its siblings search their own tables for the same R.
     */
    @Override
    public PbOptional<SipRoutesPlainRoute> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).sipRoutesPlainRoutes().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Reads getSiprtRouteName from the primary options, the same field that each primary RouteAs
     * path reads.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<RequestRouter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getConfig().getPrimarySideOptions().getSiprtRouteName();
      }
      else {
        return PbOptional.empty();
      }
    }

    /**
     * Rebuilds over the relocated parent, keeping the plain-route interpretation and the primary
     * side.
     */
    @Override
    public PrimarySideRouteAsSipRoutesPlainRoutePathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      RequestRouterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new PrimarySideRouteAsSipRoutesPlainRoutePathImpl<>(newParentPath);
    }
  }

  /**
   * Interprets the primary route name as a SIP user agent registration and resolves it in
   * sipUserAgentRegistrations.
   */
  final class PrimarySideRouteAsSipUserAgentRegistrationPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends
      SubSipUserAgentRegistrationPathImpl<RE, BOE, RequestRouter> {
    /**
     * Equal in value to the plain-route qualifier above, since both come from the primary store
     * address and the route-name value.
     */
    public static final String QUALIFIER = RequestRouterOptions.Stores.PRIMARY_SIDE_OPTIONS.getAddress().toString() + "_"
        + SippxSideOptions.Values.SIPRT_ROUTE_NAME.toString();

    PrimarySideRouteAsSipUserAgentRegistrationPathImpl(RequestRouterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public RequestRouterPath<RE, BOE, ?> getParentPath() {
      return (RequestRouterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Example: if route name R is a key in sipUserAgentRegistrations, that registration is looked
     * up; if R exists only in another table, this lookup runs against a table without R.
     */
    @Override
    public PbOptional<SipUserAgentRegistration> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).sipUserAgentRegistrations().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Returns the primary route name without checking which kind of object it names; the type
     * question is settled only by the table lookup in getElement.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<RequestRouter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getConfig().getPrimarySideOptions().getSiprtRouteName();
      }
      else {
        return PbOptional.empty();
      }
    }

    @Override
    public PrimarySideRouteAsSipUserAgentRegistrationPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      RequestRouterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new PrimarySideRouteAsSipUserAgentRegistrationPathImpl<>(newParentPath);
    }
  }

  /**
   * Interprets the primary route name as a SIP load-balancing stack, resolved in
   * sipLoadBalancingStacks.
   */
  final class PrimarySideRouteAsSipLoadBalancingStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends
      SubSipLoadBalancingStackPathImpl<RE, BOE, RequestRouter> {
    /**
     * Shares its value with the other primary RouteAs qualifiers.
     */
    public static final String QUALIFIER = RequestRouterOptions.Stores.PRIMARY_SIDE_OPTIONS.getAddress().toString() + "_"
        + SippxSideOptions.Values.SIPRT_ROUTE_NAME.toString();

    PrimarySideRouteAsSipLoadBalancingStackPathImpl(RequestRouterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public RequestRouterPath<RE, BOE, ?> getParentPath() {
      return (RequestRouterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Lookup order is parent router, then route name, then the sipLoadBalancingStacks table, each
     * step against the one configuration passed in.
     */
    @Override
    public PbOptional<SipLoadBalancingStack> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).sipLoadBalancingStacks().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Same field as its siblings, so for one router all five primary RouteAs paths report the same
     * name.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<RequestRouter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getConfig().getPrimarySideOptions().getSiprtRouteName();
      }
      else {
        return PbOptional.empty();
      }
    }

    @Override
    public PrimarySideRouteAsSipLoadBalancingStackPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      RequestRouterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new PrimarySideRouteAsSipLoadBalancingStackPathImpl<>(newParentPath);
    }
  }

  /**
   * Interprets the primary route name as an SRV load balancer, resolved in srvLoadBalancers.
   */
  final class PrimarySideRouteAsSrvLoadBalancerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends
      SubSrvLoadBalancerPathImpl<RE, BOE, RequestRouter> {
    public static final String QUALIFIER = RequestRouterOptions.Stores.PRIMARY_SIDE_OPTIONS.getAddress().toString() + "_"
        + SippxSideOptions.Values.SIPRT_ROUTE_NAME.toString();

    PrimarySideRouteAsSrvLoadBalancerPathImpl(RequestRouterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public RequestRouterPath<RE, BOE, ?> getParentPath() {
      return (RequestRouterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Resolves the shared primary route name against the srvLoadBalancers table only.
     */
    @Override
    public PbOptional<SrvLoadBalancer> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).srvLoadBalancers().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<RequestRouter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getConfig().getPrimarySideOptions().getSiprtRouteName();
      }
      else {
        return PbOptional.empty();
      }
    }

    /**
     * A relocated copy still targets SRV load balancers on the primary side.
     */
    @Override
    public PrimarySideRouteAsSrvLoadBalancerPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      RequestRouterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new PrimarySideRouteAsSrvLoadBalancerPathImpl<>(newParentPath);
    }
  }

  /**
   * Last primary interpretation: the route name as a standard transport connection, resolved in
   * standardTransportConnections.
   */
  final class PrimarySideRouteAsStandardTransportConnectionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends
      SubStandardTransportConnectionPathImpl<RE, BOE, RequestRouter> {
    public static final String QUALIFIER = RequestRouterOptions.Stores.PRIMARY_SIDE_OPTIONS.getAddress().toString() + "_"
        + SippxSideOptions.Values.SIPRT_ROUTE_NAME.toString();

    PrimarySideRouteAsStandardTransportConnectionPathImpl(RequestRouterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public RequestRouterPath<RE, BOE, ?> getParentPath() {
      return (RequestRouterPath<RE, BOE, ?>) super.getParentPath();
    }

    /**
     * Searches standardTransportConnections for the primary route name produced by getName.
     */
    @Override
    public PbOptional<StandardTransportConnection> getElement(ConfigStatusConfiguration configuration) {
      return getObjectTable(configuration).standardTransportConnections().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<RequestRouter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getConfig().getPrimarySideOptions().getSiprtRouteName();
      }
      else {
        return PbOptional.empty();
      }
    }

    /**
     * Relocates the router path, then wraps it in a new transport-connection path.
     */
    @Override
    public PrimarySideRouteAsStandardTransportConnectionPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      RequestRouterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new PrimarySideRouteAsStandardTransportConnectionPathImpl<>(newParentPath);
    }
  }

  /**
   * Secondary-side counterpart of the primary stack path, reading the stack name from the router's
   * secondary side options.
   */
  final class SecondarySideSipStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends
      SubSipStackPathImpl<RE, BOE, RequestRouter> {
    /**
     * Same value name as the primary stack qualifier under the secondary store address, which
     * keeps primary and secondary stack qualifiers distinct.
     */
    public static final String QUALIFIER = RequestRouterOptions.Stores.SECONDARY_SIDE_OPTIONS.getAddress().toString() + "_"
        + SippxSideOptions.Values.SIPST_STACK_NAME.toString();

    SecondarySideSipStackPathImpl(RequestRouterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public RequestRouterPath<RE, BOE, ?> getParentPath() {
      return (RequestRouterPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<SipStack> getElement(ConfigStatusConfiguration configuration) {
      // Uses the same sipStacks table as the primary stack path; only the name source differs.
      return getObjectTable(configuration).sipStacks().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    /**
     * Primary and secondary options are read independently, so a router may name different stacks,
     * or a stack on one side only, and each path reports its own side.
     */
    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<RequestRouter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        return parentObject.get().getConfig().getSecondarySideOptions().getSipstStackName();
      }
      else {
        return PbOptional.empty();
      }
    }

    /**
     * Relocation keeps the secondary side.
     */
    @Override
    public SecondarySideSipStackPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      RequestRouterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new SecondarySideSipStackPathImpl<>(newParentPath);
    }
  }

  /**
   * Secondary-side plain-route path; the secondary classes from here on mirror the primary RouteAs
   * group, reading getSiprtRouteName from the secondary options.
   */
  final class SecondarySideRouteAsSipRoutesPlainRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends
      SubSipRoutesPlainRoutePathImpl<RE, BOE, RequestRouter> {
    /**
     * Each of the five secondary RouteAs classes builds this same qualifier value.
     */
    public static final String QUALIFIER = RequestRouterOptions.Stores.SECONDARY_SIDE_OPTIONS.getAddress().toString() + "_"
        + SippxSideOptions.Values.SIPRT_ROUTE_NAME.toString();

    SecondarySideRouteAsSipRoutesPlainRoutePathImpl(RequestRouterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public RequestRouterPath<RE, BOE, ?> getParentPath() {
      return (RequestRouterPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<SipRoutesPlainRoute> getElement(ConfigStatusConfiguration configuration) {
      // Looks up the secondary route name among plain routes.
      return getObjectTable(configuration).sipRoutesPlainRoutes().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<RequestRouter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        // The secondary options are reached only after the parent router is found.
        return parentObject.get().getConfig().getSecondarySideOptions().getSiprtRouteName();
      }
      else {
        return PbOptional.empty();
      }
    }

    @Override
    public SecondarySideRouteAsSipRoutesPlainRoutePathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      RequestRouterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new SecondarySideRouteAsSipRoutesPlainRoutePathImpl<>(newParentPath);
    }
  }

  /**
   * Interprets the secondary route name as a SIP user agent registration.
   */
  final class SecondarySideRouteAsSipUserAgentRegistrationPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends
      SubSipUserAgentRegistrationPathImpl<RE, BOE, RequestRouter> {
    public static final String QUALIFIER = RequestRouterOptions.Stores.SECONDARY_SIDE_OPTIONS.getAddress().toString() + "_"
        + SippxSideOptions.Values.SIPRT_ROUTE_NAME.toString();

    SecondarySideRouteAsSipUserAgentRegistrationPathImpl(RequestRouterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public RequestRouterPath<RE, BOE, ?> getParentPath() {
      return (RequestRouterPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<SipUserAgentRegistration> getElement(ConfigStatusConfiguration configuration) {
      // Resolves the secondary route name in sipUserAgentRegistrations.
      return getObjectTable(configuration).sipUserAgentRegistrations().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<RequestRouter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        // Secondary route name, the same value the other secondary RouteAs paths return.
        return parentObject.get().getConfig().getSecondarySideOptions().getSiprtRouteName();
      }
      else {
        return PbOptional.empty();
      }
    }

    @Override
    public SecondarySideRouteAsSipUserAgentRegistrationPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      RequestRouterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new SecondarySideRouteAsSipUserAgentRegistrationPathImpl<>(newParentPath);
    }
  }

  /**
   * Interprets the secondary route name as a SIP load-balancing stack.
   */
  final class SecondarySideRouteAsSipLoadBalancingStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends
      SubSipLoadBalancingStackPathImpl<RE, BOE, RequestRouter> {
    public static final String QUALIFIER = RequestRouterOptions.Stores.SECONDARY_SIDE_OPTIONS.getAddress().toString() + "_"
        + SippxSideOptions.Values.SIPRT_ROUTE_NAME.toString();

    SecondarySideRouteAsSipLoadBalancingStackPathImpl(RequestRouterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public RequestRouterPath<RE, BOE, ?> getParentPath() {
      return (RequestRouterPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<SipLoadBalancingStack> getElement(ConfigStatusConfiguration configuration) {
      // Resolves the secondary route name in sipLoadBalancingStacks.
      return getObjectTable(configuration).sipLoadBalancingStacks().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<RequestRouter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        // Not checked against any table here; the table lookup in getElement does that.
        return parentObject.get().getConfig().getSecondarySideOptions().getSiprtRouteName();
      }
      else {
        return PbOptional.empty();
      }
    }

    @Override
    public SecondarySideRouteAsSipLoadBalancingStackPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      RequestRouterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new SecondarySideRouteAsSipLoadBalancingStackPathImpl<>(newParentPath);
    }
  }

  /**
   * Interprets the secondary route name as an SRV load balancer.
   */
  final class SecondarySideRouteAsSrvLoadBalancerPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends
      SubSrvLoadBalancerPathImpl<RE, BOE, RequestRouter> {
    public static final String QUALIFIER = RequestRouterOptions.Stores.SECONDARY_SIDE_OPTIONS.getAddress().toString() + "_"
        + SippxSideOptions.Values.SIPRT_ROUTE_NAME.toString();

    SecondarySideRouteAsSrvLoadBalancerPathImpl(RequestRouterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public RequestRouterPath<RE, BOE, ?> getParentPath() {
      return (RequestRouterPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<SrvLoadBalancer> getElement(ConfigStatusConfiguration configuration) {
      // Resolves the secondary route name in srvLoadBalancers.
      return getObjectTable(configuration).srvLoadBalancers().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<RequestRouter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        // Empty router lookup short-circuits to an empty name.
        return parentObject.get().getConfig().getSecondarySideOptions().getSiprtRouteName();
      }
      else {
        return PbOptional.empty();
      }
    }

    @Override
    public SecondarySideRouteAsSrvLoadBalancerPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      RequestRouterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new SecondarySideRouteAsSrvLoadBalancerPathImpl<>(newParentPath);
    }
  }

  /**
   * Last secondary interpretation: the route name as a standard transport connection.
   */
  final class SecondarySideRouteAsStandardTransportConnectionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
      extends
      SubStandardTransportConnectionPathImpl<RE, BOE, RequestRouter> {
    public static final String QUALIFIER = RequestRouterOptions.Stores.SECONDARY_SIDE_OPTIONS.getAddress().toString() + "_"
        + SippxSideOptions.Values.SIPRT_ROUTE_NAME.toString();

    SecondarySideRouteAsStandardTransportConnectionPathImpl(RequestRouterPath<RE, BOE, ?> parentPath) {
      super(parentPath);
    }

    @Override
    public RequestRouterPath<RE, BOE, ?> getParentPath() {
      return (RequestRouterPath<RE, BOE, ?>) super.getParentPath();
    }

    @Override
    public PbOptional<StandardTransportConnection> getElement(ConfigStatusConfiguration configuration) {
      // Resolves the secondary route name in standardTransportConnections.
      return getObjectTable(configuration).standardTransportConnections().get(getName(configuration));
    }

    @Override
    public String getQualification() {
      return QUALIFIER;
    }

    @Override
    public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
      PbOptional<RequestRouter> parentObject = getParentPath().getElement(configuration);
      if (parentObject.isPresent()) {
        // Reads the secondary route name, shared with the four secondary siblings.
        return parentObject.get().getConfig().getSecondarySideOptions().getSiprtRouteName();
      }
      else {
        return PbOptional.empty();
      }
    }

    @Override
    public SecondarySideRouteAsStandardTransportConnectionPathImpl<RE, BOE> relocate(
        CsObjectRecordName baseObjectName,
        ConfigStatusConfiguration configuration) {
      // Relocating the parent first keeps this child pointing at the router under the new base.
      RequestRouterPath<RE, BOE, ?> newParentPath = getParentPath().relocate(baseObjectName, configuration);
      return new SecondarySideRouteAsStandardTransportConnectionPathImpl<>(newParentPath);
    }
  }
}
