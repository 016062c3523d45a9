/*
 * Abstract sort-level path for LDAP client connections. It hands the connection sort to its
 * superclass and creates a new object path for each requested name, with itself as the parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.ldap_client.LdapClientConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Base implementation of {@link LdapClientConnectionsChildPath}.
 *
 * @see LdapClientConnectionsChildPath
 */
public abstract class LdapClientConnectionsChildPathImpl<RE, PE>
	extends ObjectSortChildPathImpl<RE, PE, LdapClientConnection>
	implements LdapClientConnectionsChildPath<RE, PE> {

	LdapClientConnectionsChildPathImpl(Path<RE, PE> parentPath) {
		super(parentPath, LdapClientConnection.SORT);
	}

	@Override
	public final BaseLdapClientConnectionPath<RE, ConfigStatusObjectTable> objectPath(
		CsObjectRecordName baseObjectName) {
		// Uses the object path class nested in the implemented interface.
		return new LdapClientConnectionPathImpl<>(this, baseObjectName);
	}

}
