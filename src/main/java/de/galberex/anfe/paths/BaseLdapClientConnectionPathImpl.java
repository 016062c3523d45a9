/*
 * Resolves a named LDAP client connection from a configuration's object table and hands out a
 * child path for its digital identity and trust settings; subclasses supply relocate.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.ldap_client.LdapClientConnection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/** Generic base class that implements the BaseLdapClientConnectionPathImpl concept. */
public abstract class BaseLdapClientConnectionPathImpl<RE, PE> extends
		BaseObjectChildPathImpl<RE, PE, LdapClientConnection> implements BaseLdapClientConnectionPath<RE, PE> {

	/** Constructor */
	BaseLdapClientConnectionPathImpl(final Path<RE, PE> parentPath, final CsObjectRecordName baseObjectName) {
		super(parentPath, baseObjectName, LdapClientConnection.SORT);
	}

	@Override
	public final PbOptional<LdapClientConnection> getElement(final ConfigStatusConfiguration configuration) {
		PbArguments.checkNotNull(configuration, "configuration");
		
		// Empty when the configuration's LDAP client connections hold nothing under
		// baseObjectName.
		return getObjectTable(configuration).ldapClientConnections().get(baseObjectName);
	}

	@Override
	public abstract BaseLdapClientConnectionPathImpl<RE, PE> relocate(final CsObjectRecordName objectName, final ConfigStatusConfiguration configuration);

	@Override
	public final SubDigitalIdentityAndTrustPath<RE, LdapClientConnection, LdapClientConnection> digitalIdentityAndTrustPath() {
		// Returns a new child path rooted at this one on every call; being final, subclasses
		// cannot replace it.
		return new DigitalIdentityAndTrustPathImpl<RE, LdapClientConnection>(this);
	}

}
