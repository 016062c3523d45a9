/*
 * Resolves a SIP user agent registration by name under a parent path and creates child paths for
 * its condition, rate limiter, user agent stack, authentication policies and route. Because the
 * route may be one of four route kinds, sipRoutesRoutePath checks a typed candidate for each kind
 * against a configuration and returns the first that resolves. The sipRoutesRouteAs methods build
 * those candidates without consulting configuration. Subclasses supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseSipUserAgentRegistrationPathImpl<RE, PE>
      extends BaseObjectChildPathImpl<RE, PE, SipUserAgentRegistration>
      implements BaseSipUserAgentRegistrationPath<RE, PE> {

   BaseSipUserAgentRegistrationPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
      super(parentPath, baseObjectName,SipUserAgentRegistration.SORT);
   }

   @Override
   public final PbOptional<SipUserAgentRegistration> getElement(ConfigStatusConfiguration configuration) {
      PbArguments.checkNotNull(configuration, "configuration");
      return getObjectTable(configuration).sipUserAgentRegistrations().get(baseObjectName);
   }

   @Override
   public abstract BaseSipUserAgentRegistrationPathImpl<RE, PE>
   relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

   @Override
   public final SubConditionPath<RE, SipUserAgentRegistration, SipUserAgentRegistration> conditionPath() {
      return new ConditionPathImpl<>(this);
   }

   @Override
   public final SubRateLimiterPath<RE, SipUserAgentRegistration, SipUserAgentRegistration> rateLimiterPath() {
      return new RateLimiterPathImpl<>(this);
   }

   @Override
   public final PbOptional<? extends SubSipRoutesRoutePath<RE, SipUserAgentRegistration, SipUserAgentRegistration, ?>>
   sipRoutesRoutePath(ConfigStatusConfiguration configuration) {
      SubSipRoutesRoutePath<RE, SipUserAgentRegistration, SipUserAgentRegistration, ?> result;
      result = sipRoutesRouteAsSipRoutesPlainRoutePath();
      // Every candidate is checked against the same configuration, and a new path object is
      // created for each attempt.
      if (result.getElement(configuration).isPresent()) {
         return PbOptional.of(result);
      }
      result = sipRoutesRouteAsSipUserAgentRegistrationPath();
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
      // Empty only when none of the four candidates resolves, so callers must handle the case
      // where no route path exists.
      return PbOptional.empty();
   }

   @Override
   public final SubSipRoutesPlainRoutePath<RE, SipUserAgentRegistration, SipUserAgentRegistration>
   sipRoutesRouteAsSipRoutesPlainRoutePath() {
      return new SipRoutesRouteAsSipRoutesPlainRoutePathImpl<>(this);
   }

   @Override
   public final SubSipUserAgentRegistrationPath<RE, SipUserAgentRegistration, SipUserAgentRegistration>
   sipRoutesRouteAsSipUserAgentRegistrationPath() {
      return new SipRoutesRouteAsSipUserAgentRegistrationPathImpl<>(this);
   }


   @Override
   public final SubStandardTransportConnectionPath<RE, SipUserAgentRegistration, SipUserAgentRegistration>
   sipRoutesRouteAsStandardTransportConnectionPath() {
      return new SipRoutesRouteAsStandardTransportConnectionPathImpl<>(this);
   }

   @Override
   public final SubSipLoadBalancingStackPath<RE, SipUserAgentRegistration, SipUserAgentRegistration>
   sipRoutesRouteAsSipLoadBalancingStackPath() {
      return new SipRoutesRouteAsSipLoadBalancingStackPathImpl<>(this);
   }

   @Override
   public final SubSipUserAgentStackPath<RE, SipUserAgentRegistration, SipUserAgentRegistration>
   sipUserAgentStackPath() {
      return new SipUserAgentStackPathImpl<>(this);
   }

   @Override
   public final SipDialogsClientAuthenticationPolicyPath<RE, SipUserAgentRegistration, SipUserAgentRegistration>
   clientAuthenticationPolicyPath() {
      return new ClientAuthenticationPolicyPathImpl<>(this);
   }

   @Override
   public final SipDialogsClientAuthenticationPolicyPath<RE, SipUserAgentRegistration, SipUserAgentRegistration>
   clientProxyAuthenticationPolicyPath() {
      return new ClientProxyAuthenticationPolicyPathImpl<>(this);
   }
}
