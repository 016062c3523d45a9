/*
 * Interface for a SIP user agent registration path nested under another object. It uses PbOptional
 * element type and also acts as a nested route path over SipUserAgentRegistration.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubSipUserAgentRegistrationPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SipUserAgentRegistrationPath<RE, BOE, PbOptional<PE>>, SubSipRoutesRoutePath<RE, BOE, PE, SipUserAgentRegistration> {

    /**
     * Relocating keeps the registration-specific nested type.
     */
    @Override// type compatibility
    SubSipUserAgentRegistrationPath<RE, BOE, PE> relocate(CsObjectRecordName rootRecord, ConfigStatusConfiguration configStatusConfiguration);
}
