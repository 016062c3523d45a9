/*
 * Fixes LdapClientConnection as the element type of a path that is also a child of a named
 * configuration object, and narrows relocate so a moved path keeps this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.ldap_client.LdapClientConnection;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/** Generic base interface for LdapClientConnectionPaths. */
public interface BaseLdapClientConnectionPath<RE, PE> extends LdapClientConnectionPath<RE, LdapClientConnection, PE>, BaseObjectChildPath<RE, PE, LdapClientConnection> {

	@Override
	BaseLdapClientConnectionPath<RE, PE> relocate(final CsObjectRecordName objectName, final ConfigStatusConfiguration configuration);

}
