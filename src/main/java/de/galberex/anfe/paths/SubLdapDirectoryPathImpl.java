/*
 * Places an LDAP directory path beneath another object-based path and lets it branch into a client
 * connection path and two rewrite-domain paths, one for the query and one for the result. The
 * constructor forwards the parent and LdapDirectory.SORT to the shared base class, and concrete
 * subclasses in this package implement relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link SubLdapDirectoryPath}.
 *
 * @param <RE>  the root ITEM type
 * @param <BOE> the root OBJECT_RECORD type
 * @param <PE>  the parent ITEM type
 */
public abstract class SubLdapDirectoryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
      extends SubObjectChildPathImpl<RE, BOE, PE, LdapDirectory>
      implements SubLdapDirectoryPath<RE, BOE, PE>
{
    SubLdapDirectoryPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath)
    {
        super(parentPath,
              LdapDirectory.SORT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract SubLdapDirectoryPathImpl<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName,
                                                                   final ConfigStatusConfiguration configStatusConfiguration);

    /**
     * {@inheritDoc}
     */
    @Override
    public final SubLdapClientConnectionPath<RE, BOE, LdapDirectory> ldapClientConnectionPath()
    {
        // Final; it builds a new child on each call with this path as parent and LdapDirectory as
        // its parent type.
        return new LdapDirectoryPath.LdapClientConnectionPathImpl<>(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SubTelephonyRewriteDomainPath<RE, BOE, LdapDirectory> ldapRewriteTableQueryPath()
    {
        // Not final, so subclasses may override it. The query and result methods share a return
        // type but use separate nested implementations.
        return new LdapDirectoryPath.LdapTelephonyRewriteDomainQueryPathImpl<>(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SubTelephonyRewriteDomainPath<RE, BOE, LdapDirectory> ldapRewriteTableResultPath()
    {
        return new LdapDirectoryPath.LdapTelephonyRewriteDomainResultPathImpl<>(this);
    }
}
