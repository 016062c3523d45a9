/*
 * Resolves a SIP plain route by name under a parent path and creates child paths for its SIP stack
 * and its two client authentication policies. Subclasses supply relocate; the child paths resolve
 * through getElement here.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseSipRoutesPlainRoutePathImpl<RE, PE>
      extends BaseObjectChildPathImpl<RE, PE, SipRoutesPlainRoute> implements BaseSipRoutesPlainRoutePath<RE, PE> {

   BaseSipRoutesPlainRoutePathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
      super(parentPath, baseObjectName,SipRoutesPlainRoute.SORT);
   }

   @Override
   public final PbOptional<SipRoutesPlainRoute> getElement(ConfigStatusConfiguration configuration) {
      PbArguments.checkNotNull(configuration, "configuration");
      return getObjectTable(configuration).sipRoutesPlainRoutes().get(baseObjectName);
   }

   @Override
   public abstract BaseSipRoutesPlainRoutePathImpl<RE, PE>
   relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

   @Override
   public final SubSipStackPath<RE, SipRoutesPlainRoute, SipRoutesPlainRoute> sipStackPath() {
      return new SipStackPathImpl<>(this);
   }

   @Override
   public final SipDialogsClientAuthenticationPolicyPath<RE, SipRoutesPlainRoute, SipRoutesPlainRoute>
   clientAuthenticationPolicyPath() {
      return new ClientAuthenticationPolicyPathImpl<>(this);
   }

   @Override
   public final SipDialogsClientAuthenticationPolicyPath<RE, SipRoutesPlainRoute, SipRoutesPlainRoute>
   clientProxyAuthenticationPolicyPath() {
      return new ClientProxyAuthenticationPolicyPathImpl<>(this);
   }
}
