/*
 * Defines a child path for SIP user-agent registration objects, whose per-object paths read their
 * object table from the parent path. The nested implementation gets the table by asking the parent
 * path for its element in the given configuration. Relocating builds a new path on the same parent
 * with another base object name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SipUserAgentRegistrationsChildPath<RE, PE>
        extends ObjectSortChildPath<RE, PE, SipUserAgentRegistration> {

    @Override
    BaseSipUserAgentRegistrationPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

    final class SipUserAgentRegistrationPathImpl<RE>
            extends BaseSipUserAgentRegistrationPathImpl<RE, ConfigStatusObjectTable> {

        SipUserAgentRegistrationPathImpl(Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName) {
            super(parentPath, baseObjectName);
        }

        @Override
        public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
            // A null configuration is rejected here, before the parent path is asked for its
            // element.
            PbArguments.checkNotNull(configuration, "configuration");
            return parentPath.getElement(configuration);
        }

        @Override
        public SipUserAgentRegistrationPathImpl<RE> relocate(
                CsObjectRecordName baseObjectName, ConfigStatusConfiguration configuration) {
            // The configuration argument goes unused, so the relocated path still reads the same
            // parent table.
            return new SipUserAgentRegistrationPathImpl<>(parentPath, baseObjectName);
        }
    }
}
