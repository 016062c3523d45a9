/*
 * Sort-level path for LDAP client connections, together with its object path implementation. The
 * object path null-checks the configuration and then gets its object table from the parent path.
 * Relocation keeps the same parent and swaps only the object name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.ldap_client.LdapClientConnection;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * {@linkplain Path Path expression} representing a {@link LdapClientConnection}.
 *
 * @see LdapClientConnectionsChildPathImpl
 * @see LdapClientConnectionsChildPathImpl.LdapClientConnectionPathImpl
 */
public interface LdapClientConnectionsChildPath<RE, PE>
	extends ObjectSortChildPath<RE, PE, LdapClientConnection> {

	/**
	 * Overrides only to narrow the return type to a base connection path rooted at the object
	 * table.
	 */
	@Override
	BaseLdapClientConnectionPath<RE, ConfigStatusObjectTable> objectPath(
		CsObjectRecordName baseObjectName);

	final class LdapClientConnectionPathImpl<RE>
		extends BaseLdapClientConnectionPathImpl<RE, ConfigStatusObjectTable> {

		LdapClientConnectionPathImpl(Path<RE, ConfigStatusObjectTable> parentPath,
			CsObjectRecordName baseObjectName) {
			super(parentPath, baseObjectName);
		}

		@Override
		public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
			PbArguments.checkNotNull(configuration, "configuration");
			return parentPath.getElement(configuration);
		}

		@Override
		public LdapClientConnectionPathImpl<RE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration) {
			// The configuration is unused because the parent sort path is the same for every
			// connection name.
			return new LdapClientConnectionPathImpl<>(parentPath, baseObjectName);
		}

	}

}
