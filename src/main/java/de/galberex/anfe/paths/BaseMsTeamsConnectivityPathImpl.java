/*
 * Resolves Teams connectivity objects by name and builds child paths into their cloud and SBA
 * sides. Each side has a SIP node path and an explicit route that can be viewed as one of four
 * typed route paths. The route resolvers probe those views in a fixed order against a given
 * configuration and return the first that has an element. Every child path is created fresh on
 * each call with this path as parent, so no state is shared between calls.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Path to Teams connectivity held as a base object; its explicit routes may point at one of four
 * kinds of route target.
 */
public abstract class BaseMsTeamsConnectivityPathImpl<RE, PE>
    extends BaseObjectChildPathImpl<RE, PE, MsTeamsConnectivity>
    implements BaseMsTeamsConnectivityPath<RE, PE> {

  /**
   * Package-private, so only classes in this package can create these paths; subclasses pass the
   * parent path and object name.
   */
  BaseMsTeamsConnectivityPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
    super(parentPath, baseObjectName, MsTeamsConnectivity.SORT);
  }

  @Override
  public final PbOptional<MsTeamsConnectivity> getElement(final ConfigStatusConfiguration configuration) {
    // A null configuration fails here before the lookup.
    PbArguments.checkNotNull(configuration, "configuration");
    // Empty when no connectivity of this name exists in the configuration.
    return getObjectTable(configuration).msTeamsConnectivitys().get(baseObjectName);
  }
  
  /**
   * The covariant return type lets callers keep using the relocated path as this base type without
   * a cast.
   */
  @Override
  public abstract BaseMsTeamsConnectivityPathImpl<RE, PE> relocate(final CsObjectRecordName objectName
      , final ConfigStatusConfiguration configuration);

  /**
   * Not final, unlike getElement, so subclasses may override how the SIP node child paths are
   * built.
   */
  @Override
  public SubTelephonyViaSipStackPath<RE, MsTeamsConnectivity, MsTeamsConnectivity> cloudSipNodePath() {
    return new MsTeamsConnectivityPath.CloudSipNodePathField<>(this);
  }

  @Override
  public SubTelephonyViaSipStackPath<RE, MsTeamsConnectivity, MsTeamsConnectivity> sbaSipNodePath() {
    return new MsTeamsConnectivityPath.SbaSipNodePathField<>(this);
  }

  /**
   * Probes plain route, then user agent registration, then standard transport connection, then
   * load balancing stack, and stops at the first whose getElement is present. If the cloud route
   * resolves only as a standard transport connection, the first two probes come back empty, the
   * third is returned, and the fourth is never built.
   */
  @Override
  public final PbOptional<? extends SubSipRoutesRoutePath<RE, MsTeamsConnectivity, MsTeamsConnectivity, ?>> cloudExplicitRoutePath(final ConfigStatusConfiguration configuration) {
    // One variable typed to the shared route-path supertype can hold each of the four typed views
    // in turn.
    SubSipRoutesRoutePath<RE, MsTeamsConnectivity, MsTeamsConnectivity, ?> result;
    
    // The probe order sets precedence: if more than one view resolves in the same configuration,
    // the earlier one wins.
    result = cloudExplicitRouteAsSipRoutesPlainRoutePath();
    if (result.getElement(configuration).isPresent()) {
      return PbOptional.of(result);
    }
    
    result = cloudExplicitRouteAsSipUserAgentRegistrationPath();
    if (result.getElement(configuration).isPresent()) {
      return PbOptional.of(result);
    }
    
    result = cloudExplicitRouteAsStandardTransportConnectionPath();
    if (result.getElement(configuration).isPresent()) {
      return PbOptional.of(result);
    }
    
    result = cloudExplicitRouteAsSipLoadBalancingStackPath();
    if (result.getElement(configuration).isPresent()) {
      return PbOptional.of(result);
    }
    
    // Empty when none of the four views finds an element, for example when the connectivity object
    // itself is missing.
    return PbOptional.empty();
  }

  /**
   * The resolver calls these overridable factories, so an override also changes what the resolver
   * probes.
   */
  @Override
  public SubSipRoutesPlainRoutePath<RE, MsTeamsConnectivity, MsTeamsConnectivity> cloudExplicitRouteAsSipRoutesPlainRoutePath() {
    return new MsTeamsConnectivityPath.CloudExplicitRouteAsSipRoutesPlainRoutePathImpl<>(this);
  }

  @Override
  public SubSipUserAgentRegistrationPath<RE, MsTeamsConnectivity, MsTeamsConnectivity> cloudExplicitRouteAsSipUserAgentRegistrationPath() {
    return new MsTeamsConnectivityPath.CloudExplicitRouteAsSipUserAgentRegistrationPathImpl<>(this);
  }

  @Override
  public SubStandardTransportConnectionPath<RE, MsTeamsConnectivity, MsTeamsConnectivity> cloudExplicitRouteAsStandardTransportConnectionPath() {
    return new MsTeamsConnectivityPath.CloudExplicitRouteAsStandardTransportConnectionPathImpl<>(this);
  }

  @Override
  public SubSipLoadBalancingStackPath<RE, MsTeamsConnectivity, MsTeamsConnectivity> cloudExplicitRouteAsSipLoadBalancingStackPath() {
    return new MsTeamsConnectivityPath.CloudExplicitRouteAsSipLoadBalancingStackPathImpl<>(this);
  }

  /**
   * Follows the same four-step probe order as the cloud resolver, but over the SBA route views.
   */
  @Override
  public final PbOptional<? extends SubSipRoutesRoutePath<RE, MsTeamsConnectivity, MsTeamsConnectivity, ?>> sbaExplicitRoutePath(final ConfigStatusConfiguration configuration) {
    SubSipRoutesRoutePath<RE, MsTeamsConnectivity, MsTeamsConnectivity, ?> result;
    
    result = sbaExplicitRouteAsSipRoutesPlainRoutePath();
    if (result.getElement(configuration).isPresent()) {
      return PbOptional.of(result);
    }
    
    result = sbaExplicitRouteAsSipUserAgentRegistrationPath();
    if (result.getElement(configuration).isPresent()) {
      return PbOptional.of(result);
    }
    
    result = sbaExplicitRouteAsStandardTransportConnectionPath();
    if (result.getElement(configuration).isPresent()) {
      return PbOptional.of(result);
    }
    
    result = sbaExplicitRouteAsSipLoadBalancingStackPath();
    if (result.getElement(configuration).isPresent()) {
      return PbOptional.of(result);
    }
    
    // Empty when no SBA route view finds an element in this configuration.
    return PbOptional.empty();
  }

  @Override
  public SubSipRoutesPlainRoutePath<RE, MsTeamsConnectivity, MsTeamsConnectivity> sbaExplicitRouteAsSipRoutesPlainRoutePath() {
    return new MsTeamsConnectivityPath.SbaExplicitRouteAsSipRoutesPlainRoutePathImpl<>(this);
  }

  @Override
  public SubSipUserAgentRegistrationPath<RE, MsTeamsConnectivity, MsTeamsConnectivity> sbaExplicitRouteAsSipUserAgentRegistrationPath() {
    return new MsTeamsConnectivityPath.SbaExplicitRouteAsSipUserAgentRegistrationPathImpl<>(this);
  }

  @Override
  public SubStandardTransportConnectionPath<RE, MsTeamsConnectivity, MsTeamsConnectivity> sbaExplicitRouteAsStandardTransportConnectionPath() {
    return new MsTeamsConnectivityPath.SbaExplicitRouteAsStandardTransportConnectionPathImpl<>(this);
  }

  @Override
  public SubSipLoadBalancingStackPath<RE, MsTeamsConnectivity, MsTeamsConnectivity> sbaExplicitRouteAsSipLoadBalancingStackPath() {
    return new MsTeamsConnectivityPath.SbaExplicitRouteAsSipLoadBalancingStackPathImpl<>(this);
  }



  
}
