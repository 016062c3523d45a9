/*
 * Resolves a named LDAP directory from a configuration's object table and hands out child paths
 * for its client connection and two rewrite-domain references. Subclasses supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/** Generic base class that implements the BaseLdapDirectoryPathImpl concept. */
public abstract class BaseLdapDirectoryPathImpl<RE, PE> extends
		BaseObjectChildPathImpl<RE, PE, LdapDirectory> implements BaseLdapDirectoryPath<RE, PE> {

	/** Constructor */
	BaseLdapDirectoryPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
		// LdapDirectory.SORT tells the inherited base which kind of object the stored name refers
		// to.
		super(parentPath, baseObjectName, LdapDirectory.SORT);
	}

	@Override
	public final PbOptional<LdapDirectory> getElement(final ConfigStatusConfiguration configuration) {
		PbArguments.checkNotNull(configuration, "configuration");
		
		// Empty when the configuration's LDAP directories hold nothing under baseObjectName.
		return getObjectTable(configuration).ldapDirectories().get(baseObjectName);
	}

	@Override
	public abstract BaseLdapDirectoryPathImpl<RE, PE> relocate(final CsObjectRecordName objectName, final ConfigStatusConfiguration configuration);

	@Override
	public final SubLdapClientConnectionPath<RE, LdapDirectory, LdapDirectory> ldapClientConnectionPath() {
		// Returns a new child path rooted at this one on every call and is final.
		return new LdapClientConnectionPathImpl<RE, LdapDirectory>(this);
	}

	@Override
	public SubTelephonyRewriteDomainPath<RE, LdapDirectory, LdapDirectory> ldapRewriteTableQueryPath() {
		// The query and result methods share a return type but use different implementation
		// classes, so each selects its own rewrite domain. Unlike ldapClientConnectionPath, both
		// are not final, so subclasses may override them.
		return new LdapTelephonyRewriteDomainQueryPathImpl<RE, LdapDirectory>(this);
	}

	@Override
	public SubTelephonyRewriteDomainPath<RE, LdapDirectory, LdapDirectory> ldapRewriteTableResultPath() {
		return new LdapTelephonyRewriteDomainResultPathImpl<RE, LdapDirectory>(this);
	}

}
