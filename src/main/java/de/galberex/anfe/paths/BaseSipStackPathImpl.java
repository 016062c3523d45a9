/*
 * Resolves a SIP stack by name under a parent path and creates child paths for its transport
 * options and for its three conditions: up, medium load and high load. All children take this path
 * as their parent and are rebuilt on each call.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class BaseSipStackPathImpl<RE, PE> extends BaseObjectChildPathImpl<RE, PE, SipStack>
      implements BaseSipStackPath<RE, PE> {

   BaseSipStackPathImpl(Path<RE, PE> parentPath, CsObjectRecordName baseObjectName) {
      super(parentPath, baseObjectName,SipStack.SORT);
   }

   @Override
   public final PbOptional<SipStack> getElement(ConfigStatusConfiguration configuration) {
      PbArguments.checkNotNull(configuration, "configuration");
      return getObjectTable(configuration).sipStacks().get(baseObjectName);
   }

   @Override
   public abstract BaseSipStackPathImpl<RE, PE> relocate(CsObjectRecordName baseObjectName,
                                                         ConfigStatusConfiguration configuration);


   @Override
   public final SubConditionPath<RE, SipStack, SipStack> upConditionPath() {
      return new UpConditionPathImpl<>(this);
   }

   @Override
   public final SipTransportOptionsPath<RE, SipStack, SipStack> transportOptionsPath() {
      return new TransportOptionsPathImpl<>(this);
   }

   @Override
   public final SubConditionPath<RE, SipStack, SipStack> loadMediumConditionPath() {
      return new LoadMediumConditionPathImpl<>(this);
   }

   @Override
   public final SubConditionPath<RE, SipStack, SipStack> loadHighConditionPath() {
      return new LoadHighConditionPathImpl<>(this);
   }
}
