/*
 * Types a SIP stack path as a stack path and as a named child of a base object; relocate is
 * narrowed to return the same type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseSipStackPath<RE, PE>
      extends SipStackPath<RE, SipStack, PE>, BaseObjectChildPath<RE, PE, SipStack> {

   @Override
   BaseSipStackPath<RE, PE> relocate(
         CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration);

}
