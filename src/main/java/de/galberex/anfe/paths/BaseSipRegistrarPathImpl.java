/*
 * Resolves a SIP registrar by name under a parent path and creates child paths for its up
 * condition, SIP stack, server authentication policy and rewrite domain. Every child path is built
 * on each call with this path as its parent, and none of them touches configuration when it is
 * created.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseSipRegistrarPathImpl<RE, PE> extends BaseObjectChildPathImpl<RE, PE, SipRegistrar>
      implements BaseSipRegistrarPath<RE, PE> {

   BaseSipRegistrarPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
      super(parentPath, baseObjectName,SipRegistrar.SORT);
   }

   @Override
   public final PbOptional<SipRegistrar> getElement(ConfigStatusConfiguration configuration) {
      PbArguments.checkNotNull(configuration, "configuration");
      return getObjectTable(configuration).sipRegistrars().get(baseObjectName);
   }

   @Override
   public abstract BaseSipRegistrarPathImpl<RE, PE> relocate(CsObjectRecordName baseObjectName,
         ConfigStatusConfiguration configuration);

   @Override
   public final SubConditionPath<RE, SipRegistrar, SipRegistrar> upCsConditionPath() {
      return new UpCsConditionPathImpl<>(this);
   }

   @Override
   public final SubSipStackPath<RE, SipRegistrar, SipRegistrar> sipStackPath() {
      return new SipStackPathImpl<>(this);
   }

   @Override
   public final SipDialogsServerAuthenticationPolicyPath<RE, SipRegistrar, SipRegistrar> serverAuthenticationPolicyPath() {
      return new ServerAuthenticationPolicyPathImpl<>(this);
   }

   @Override
   public SubTelephonyRewriteDomainPath<RE, SipRegistrar, SipRegistrar> rewriteDomainPath() {
      return new TelephonyRewriteDomainResultPathImpl<>(this);
   }
}
