package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Marks path, that is subordinated to {@link LdapDirectory}.
 *
 * @param <RE>  the root ITEM type
 * @param <BOE> the root OBJECT_RECORD type
 * @param <PE>  the parent ITEM type
 */
public interface SubLdapDirectoryPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
      extends LdapDirectoryPath<RE, BOE, PbOptional<PE>>,
              SubDirectoryPath<RE, BOE, PE, LdapDirectory>
{
    /**
     * {@inheritDoc}
     */
    @Override
    SubLdapDirectoryPath<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName,
                                               final ConfigStatusConfiguration configStatusConfiguration);
}
