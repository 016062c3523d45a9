/*
 * Provides the shared behaviour of paths to TelephonyViaSipRoute objects: factories for the five
 * typed views of the route's SIP route name, and a probe that finds which view actually resolves.
 * Subclasses supply only relocation.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class TelephonyViaSipRoutePathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
    extends SubObjectBasedChildPathImpl<RE, BOE, PE, TelephonyViaSipRoute>
    implements TelephonyViaSipRoutePath<RE, BOE, PE>
{

  TelephonyViaSipRoutePathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath)
  {
    super(parentPath);
  }

  /**
   * Left abstract; the covariant return keeps the factories and the probe available on the
   * relocated path.
   */
  @Override
  public abstract TelephonyViaSipRoutePathImpl<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName, final ConfigStatusConfiguration configuration);

  /**
   * Probes the views in a fixed order (plain route, user agent registration, SRV load balancer,
   * standard transport connection, load balancing stack) and returns the first whose element
   * exists, so a name found in several tables resolves to the earliest. Each probe resolves the
   * parent route again, so a miss costs up to five parent lookups.
   */
  @Override
  public final PbOptional<? extends SubSipRoutesRoutePath<RE, BOE, TelephonyViaSipRoute, ?>> sipRoutesRoutePath(final ConfigStatusConfiguration configuration) {
    SubSipRoutesRoutePath<RE, BOE, TelephonyViaSipRoute, ?> result;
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
    // Reached when no view yields an element in this configuration.
    return PbOptional.empty();
  }

  /**
   * Each factory builds a fresh view bound to this path and nothing is cached, so two calls give
   * distinct views that behave the same.
   */
  @Override
  public final SubSipRoutesPlainRoutePath<RE, BOE, TelephonyViaSipRoute> sipRoutesRouteAsSipRoutesPlainRoutePath()
  {
    return new SipRoutesRouteAsSipRoutesPlainRoutePathImpl<>(this);
  }

  @Override
  public final SubSipUserAgentRegistrationPath<RE, BOE, TelephonyViaSipRoute> sipRoutesRouteAsSipUserAgentRegistrationPath()
  {
    return new SipRoutesRouteAsSipUserAgentRegistrationPathImpl<>(this);
  }

  @Override
  public final SubSrvLoadBalancerPath<RE, BOE, TelephonyViaSipRoute> sipRoutesRouteAsSrvLoadBalancerPath()
  {
    return new SipRoutesRouteAsSrvLoadBalancerPathImpl<>(this);
  }

  @Override
  public final SubStandardTransportConnectionPath<RE, BOE, TelephonyViaSipRoute> sipRoutesRouteAsStandardTransportConnectionPath()
  {
    return new SipRoutesRouteAsStandardTransportConnectionPathImpl<>(this);
  }

  @Override
  public final SubSipLoadBalancingStackPath<RE, BOE, TelephonyViaSipRoute> sipRoutesRouteAsSipLoadBalancingStackPath()
  {
    return new SipRoutesRouteAsSipLoadBalancingStackPathImpl<>(this);
  }
}
