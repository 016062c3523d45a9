/*
 * Interface for a SIP user agent stack path nested under another object. The element is PbOptional
 * of the parent element, and the object element type is SipUserAgentStack.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubSipUserAgentStackPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SipUserAgentStackPath<RE, BOE, PbOptional<PE>>, SubObjectChildPath<RE, BOE, PE, SipUserAgentStack> {


    /**
     * Relocating keeps the nested user agent stack type.
     */
    @Override// type compatibility
    SubSipUserAgentStackPath<RE, BOE, PE> relocate(CsObjectRecordName rootRecord, ConfigStatusConfiguration configStatusConfiguration);
}
