/*
 * Resolves a SIP load-balancing stack by name under a parent path and creates child paths for its
 * redirect SIP stack, its redirect condition and its indexed targets. Subclasses supply relocate.
 * Child paths take this path as their parent, so they resolve through getElement here.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseSipLoadBalancingStackPathImpl<RE, PE>
      extends BaseObjectChildPathImpl<RE, PE, SipLoadBalancingStack>
      implements BaseSipLoadBalancingStackPath<RE, PE> {

   BaseSipLoadBalancingStackPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
      super(parentPath, baseObjectName,SipLoadBalancingStack.SORT);
   }

   @Override
   public final PbOptional<SipLoadBalancingStack> getElement(ConfigStatusConfiguration configuration) {
      PbArguments.checkNotNull(configuration, "configuration");
      return getObjectTable(configuration).sipLoadBalancingStacks().get(baseObjectName);
   }

   @Override
   public abstract BaseSipLoadBalancingStackPathImpl<RE, PE>
   relocate(CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

   @Override
   public final SubSipStackPath<RE, SipLoadBalancingStack, SipLoadBalancingStack> redirectSipStackPath() {
      return new RedirectSipStackPathImpl<>(this);
   }

   @Override
   public final SubConditionPath<RE, SipLoadBalancingStack, SipLoadBalancingStack> redirectConditionPath() {
      return new RedirectConditionPathImpl<>(this);
   }

   @Override
   public final SiplbTargetPath<RE, SipLoadBalancingStack, SipLoadBalancingStack> targetPath(int index) {
      return new TargetPathImpl<>(this, index);
   }
}
