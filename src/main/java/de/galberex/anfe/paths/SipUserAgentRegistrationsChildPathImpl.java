/*
 * Serves as the base for path nodes that hold SIP user-agent registrations, fixing the object sort
 * to the registration sort and creating per-object paths.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SipUserAgentRegistrationsChildPathImpl<RE, PE>
        extends ObjectSortChildPathImpl<RE, PE, SipUserAgentRegistration>
        implements SipUserAgentRegistrationsChildPath<RE, PE> {

    SipUserAgentRegistrationsChildPathImpl(Path<RE, PE> parentPath) {
        super(parentPath, SipUserAgentRegistration.SORT);
    }

    @Override
    public final BaseSipUserAgentRegistrationPath<RE, ConfigStatusObjectTable>
            objectPath(CsObjectRecordName baseObjectName) {
        // Passes this node as the parent, so the new path's getObjectTable resolves the table
        // through this node's element.
        return new SipUserAgentRegistrationPathImpl<>(this, baseObjectName);
    }
}
