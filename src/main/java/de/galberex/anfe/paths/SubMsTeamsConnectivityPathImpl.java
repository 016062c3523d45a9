/*
 * Partial base for MsTeamsConnectivity sub paths, built on SubObjectChildPathImpl with the
 * MsTeamsConnectivity sort. Every child accessor creates a new nested path with this instance as
 * parent. The cloud and SBA sides each have four typed explicit-route paths. The two
 * explicit-route resolvers probe those four against a given configuration and return the first one
 * whose element exists.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Unified partial implementation of {@link SubMsTeamsConnectivityPath}.
 * 
 */
public abstract class SubMsTeamsConnectivityPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> 
    extends SubObjectChildPathImpl<RE, BOE, PE, MsTeamsConnectivity> 
    implements SubMsTeamsConnectivityPath<RE, BOE, PE> {
	
  /**
   * Package-private, so only this package can subclass it; the sort handed up is always
   * MsTeamsConnectivity.SORT.
   */
  SubMsTeamsConnectivityPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
    super(parentPath, MsTeamsConnectivity.SORT);
  }

  /**
   * Left abstract with a narrowed return type, so concrete subclasses return their own type after
   * relocation.
   */
  @Override
  public abstract SubMsTeamsConnectivityPathImpl<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName, ConfigStatusConfiguration configurationAtTarget);

  /**
   * Unlike most accessors here this one is not final, so a subclass may override it. By default it
   * returns a new path on each call.
   */
  @Override
  public SubTelephonyViaSipStackPath<RE, BOE, MsTeamsConnectivity> cloudSipNodePath() {
    return new MsTeamsConnectivityPath.CloudSipNodePathField<RE, BOE>(this);
  }

  /**
   * Mirrors cloudSipNodePath for the SBA node and is likewise overridable.
   */
  @Override
  public SubTelephonyViaSipStackPath<RE, BOE, MsTeamsConnectivity> sbaSipNodePath() {
    return new MsTeamsConnectivityPath.SbaSipNodePathField<RE, BOE>(this);
  }

  /**
   * Resolves which of the four typed cloud explicit-route paths actually has an element in config,
   * by calling getElement on each candidate in a fixed order. The order is plain route, user agent
   * registration, standard transport connection, then load-balancing stack. The first present one
   * wins. For example, if config holds only a load-balancing stack element, the first three probes
   * come back empty and the fourth path is returned. If several are present, the earliest in that
   * order is returned.
   */
  @Override
  public final PbOptional<? extends SubSipRoutesRoutePath<RE, BOE, MsTeamsConnectivity, ?>> cloudExplicitRoutePath(ConfigStatusConfiguration config) {
    // Each probe creates a new candidate through the overridable accessor, so a subclass override
    // of that accessor also changes what is probed here.
    SubSipRoutesRoutePath<RE, BOE, MsTeamsConnectivity, ?> p = cloudExplicitRouteAsSipRoutesPlainRoutePath();
    if (p.getElement(config).isPresent()) {
      return PbOptional.of(p);
    }
    p = cloudExplicitRouteAsSipUserAgentRegistrationPath();
    if (p.getElement(config).isPresent()) {
      return PbOptional.of(p);
    }
    p = cloudExplicitRouteAsStandardTransportConnectionPath();
    if (p.getElement(config).isPresent()) {
      return PbOptional.of(p);
    }
    p = cloudExplicitRouteAsSipLoadBalancingStackPath();
    if (p.getElement(config).isPresent()) {
      return PbOptional.of(p);
    }
    // No candidate has an element in config, so the result is empty rather than a path to a
    // missing element.
    return PbOptional.empty();
  }

  /**
   * Typed view of the cloud explicit route as a plain SIP route, returned whether or not config
   * holds such an element; cloudExplicitRoutePath does that check.
   */
  @Override
  public SubSipRoutesPlainRoutePath<RE, BOE, MsTeamsConnectivity> cloudExplicitRouteAsSipRoutesPlainRoutePath() {
    return new MsTeamsConnectivityPath.CloudExplicitRouteAsSipRoutesPlainRoutePathImpl<RE, BOE>(this);
  }

  /**
   * Cloud explicit route viewed as a SIP user agent registration; not final, and it is the second
   * candidate probed by cloudExplicitRoutePath.
   */
  @Override
  public SubSipUserAgentRegistrationPath<RE, BOE, MsTeamsConnectivity> cloudExplicitRouteAsSipUserAgentRegistrationPath() {
    return new MsTeamsConnectivityPath.CloudExplicitRouteAsSipUserAgentRegistrationPathImpl<RE, BOE>(this);
  }

  /**
   * Cloud explicit route viewed as a standard transport connection, which cloudExplicitRoutePath
   * probes third.
   */
  @Override
  public SubStandardTransportConnectionPath<RE, BOE, MsTeamsConnectivity> cloudExplicitRouteAsStandardTransportConnectionPath() {
    return new MsTeamsConnectivityPath.CloudExplicitRouteAsStandardTransportConnectionPathImpl<RE, BOE>(this);
  }

  /**
   * Cloud explicit route viewed as a SIP load-balancing stack, which cloudExplicitRoutePath probes
   * last.
   */
  @Override
  public SubSipLoadBalancingStackPath<RE, BOE, MsTeamsConnectivity> cloudExplicitRouteAsSipLoadBalancingStackPath() {
    return new MsTeamsConnectivityPath.CloudExplicitRouteAsSipLoadBalancingStackPathImpl<RE, BOE>(this);
  }

  /**
   * Same resolution as cloudExplicitRoutePath, applied to the four SBA explicit-route paths in the
   * same order. It returns the first whose getElement(config) is present, or empty when none is.
   */
  @Override
  public final PbOptional<? extends SubSipRoutesRoutePath<RE, BOE, MsTeamsConnectivity, ?>> sbaExplicitRoutePath(ConfigStatusConfiguration config) {
    SubSipRoutesRoutePath<RE, BOE, MsTeamsConnectivity, ?> p = sbaExplicitRouteAsSipRoutesPlainRoutePath();
    if (p.getElement(config).isPresent()) {
      return PbOptional.of(p);
    }
    p = sbaExplicitRouteAsSipUserAgentRegistrationPath();
    if (p.getElement(config).isPresent()) {
      return PbOptional.of(p);
    }
    p = sbaExplicitRouteAsStandardTransportConnectionPath();
    if (p.getElement(config).isPresent()) {
      return PbOptional.of(p);
    }
    p = sbaExplicitRouteAsSipLoadBalancingStackPath();
    if (p.getElement(config).isPresent()) {
      return PbOptional.of(p);
    }
    // Reached only when all four SBA candidates are absent in config.
    return PbOptional.empty();
  }

  /**
   * First SBA candidate, probed before the other three by sbaExplicitRoutePath.
   */
  @Override
  public SubSipRoutesPlainRoutePath<RE, BOE, MsTeamsConnectivity> sbaExplicitRouteAsSipRoutesPlainRoutePath() {
    return new MsTeamsConnectivityPath.SbaExplicitRouteAsSipRoutesPlainRoutePathImpl<RE, BOE>(this);
  }

  /**
   * Second SBA candidate in the sbaExplicitRoutePath order.
   */
  @Override
  public SubSipUserAgentRegistrationPath<RE, BOE, MsTeamsConnectivity> sbaExplicitRouteAsSipUserAgentRegistrationPath() {
    return new MsTeamsConnectivityPath.SbaExplicitRouteAsSipUserAgentRegistrationPathImpl<RE, BOE>(this);
  }

  /**
   * Third SBA candidate in the sbaExplicitRoutePath order.
   */
  @Override
  public SubStandardTransportConnectionPath<RE, BOE, MsTeamsConnectivity> sbaExplicitRouteAsStandardTransportConnectionPath() {
    return new MsTeamsConnectivityPath.SbaExplicitRouteAsStandardTransportConnectionPathImpl<RE, BOE>(this);
  }

  /**
   * Last SBA candidate, checked only when the other three have no element.
   */
  @Override
  public SubSipLoadBalancingStackPath<RE, BOE, MsTeamsConnectivity> sbaExplicitRouteAsSipLoadBalancingStackPath() {
    return new MsTeamsConnectivityPath.SbaExplicitRouteAsSipLoadBalancingStackPathImpl<RE, BOE>(this);
  }
}
