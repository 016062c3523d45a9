package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ldap_client.LdapClientConnection;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Marks path, that is subordinated to {@link LdapClientConnection}.
 *
 * @param <RE>  the root ITEM type
 * @param <BOE> the root OBJECT_RECORD type
 * @param <PE>  the parent ITEM type
 */
public interface SubLdapClientConnectionPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
      extends LdapClientConnectionPath<RE, BOE, PbOptional<PE>>,
              SubObjectChildPath<RE, BOE, PE, LdapClientConnection>
{
    /**
     * {@inheritDoc}
     */
    @Override
    SubLdapClientConnectionPath<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName,
                                                      final ConfigStatusConfiguration configStatusConfiguration);
}
