/*
 * Fixes LdapDirectory as the element type of an LDAP directory path that is also a directory path,
 * and narrows relocate so a moved path keeps this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/** Generic base interface for LdapDirectoryPaths. */
public interface BaseLdapDirectoryPath<RE, PE> extends LdapDirectoryPath<RE, LdapDirectory, PE>, BaseDirectoryPath<RE, PE, LdapDirectory> {

	@Override
	BaseLdapDirectoryPath<RE, PE> relocate(final CsObjectRecordName objectName, final ConfigStatusConfiguration configuration);

}
