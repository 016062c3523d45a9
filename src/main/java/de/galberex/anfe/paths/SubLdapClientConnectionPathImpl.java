/*
 * Places an LDAP client connection path beneath another object-based path and gives it one child,
 * the digital identity and trust path. The constructor forwards the parent and
 * LdapClientConnection.SORT to the shared base class, and concrete subclasses in this package
 * implement relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ldap_client.LdapClientConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Implementation of {@link SubLdapClientConnectionPath}.
 *
 * @param <RE>  the root ITEM type
 * @param <BOE> the root OBJECT_RECORD type
 * @param <PE>  the parent ITEM type
 */
public abstract class SubLdapClientConnectionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
      extends SubObjectChildPathImpl<RE, BOE, PE, LdapClientConnection>
      implements SubLdapClientConnectionPath<RE, BOE, PE>
{
    SubLdapClientConnectionPathImpl(final ObjectBasedChildPath<RE, BOE, ?, PE> parentPath)
    {
        super(parentPath,
              LdapClientConnection.SORT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public abstract SubLdapClientConnectionPathImpl<RE, BOE, PE> relocate(final CsObjectRecordName objectRecordName,
                                                                          final ConfigStatusConfiguration configStatusConfiguration);

    /**
     * {@inheritDoc}
     */
    @Override
    public final SubDigitalIdentityAndTrustPath<RE, BOE, LdapClientConnection> digitalIdentityAndTrustPath()
    {
        // Every call creates a new child whose parent is this path, keeping RE and BOE and using
        // LdapClientConnection as the child's parent type.
        return new LdapClientConnectionPath.DigitalIdentityAndTrustPathImpl<>(this);
    }
}
