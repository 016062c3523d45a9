/*
 * Describes a path to an LDAP directory and three sub-paths that follow names stored in the
 * directory's configuration: the LDAP client connection it uses, and the rewrite domains for
 * queries and for results. Each sub-path reads the parent directory through its parent path and
 * takes the matching optional name from the directory config. It then looks that name up in either
 * the connection table or the telephony rewrite domain table of the object table. Every relocate
 * relocates the parent directory path first and wraps it in a new sub-path of the same kind, so
 * the chain follows the new base object.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.ldap_client.LdapClientConnection;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.ldap_directory.LdapDirectoryOptions;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * {@linkplain Path Path expression} representing a {@link LdapDirectory}.
 *
 * @see LdapDirectoryPathImpl
 */
public interface LdapDirectoryPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
	extends DirectoryCollectionPath<RE, BOE, PE, LdapDirectory> {

	@Override
	LdapDirectoryPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
		ConfigStatusConfiguration configuration);

	SubLdapClientConnectionPath<RE, BOE, LdapDirectory> ldapClientConnectionPath();

	SubTelephonyRewriteDomainPath<RE, BOE, LdapDirectory> ldapRewriteTableQueryPath();

	SubTelephonyRewriteDomainPath<RE, BOE, LdapDirectory> ldapRewriteTableResultPath();

	final class LdapClientConnectionPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends SubLdapClientConnectionPathImpl<RE, BOE, LdapDirectory> {

		/**
		 * The qualification is the address of the directory's client connection name option.
		 */
		public static final String QUALIFIER = LdapDirectoryOptions.Values.LDAP_CLIENT_CONNECTION_NAME
			.getAddress().toString();

		LdapClientConnectionPathImpl(LdapDirectoryPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public LdapDirectoryPath<RE, BOE, ?> getParentPath() {
			// Narrows the inherited parent to the LdapDirectoryPath the constructor accepted,
			// which getName needs in order to read the directory config.
			return (LdapDirectoryPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<LdapClientConnection> getElement(ConfigStatusConfiguration configuration) {
			// Resolves through getName, so a missing directory reaches the table lookup as an
			// empty name.
			return getObjectTable(configuration).ldapClientConnections().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<LdapDirectory> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				// The config getter already yields an optional name, so it is returned unchanged.
				return parentObject.get().getConfig().getLdapClientConnectionName();
			}
			return PbOptional.empty();
		}

		@Override
		public LdapClientConnectionPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration) {
			LdapDirectoryPath<RE, BOE, ?> newParentPath =
				getParentPath().relocate(baseObjectName, configuration);
			return new LdapClientConnectionPathImpl<>(newParentPath);
		}

	}

	final class LdapTelephonyRewriteDomainQueryPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends SubTelephonyRewriteDomainPathImpl<RE, BOE, LdapDirectory> {

		/**
		 * Qualified by the query rewrite table option address. This keeps it apart from the result
		 * sub-path, which resolves into the same table.
		 */
		public static final String QUALIFIER = LdapDirectoryOptions.Values.LDAP_REWRITE_TABLE_QUERY
			.getAddress().toString();

		LdapTelephonyRewriteDomainQueryPathImpl(LdapDirectoryPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public LdapDirectoryPath<RE, BOE, ?> getParentPath() {
			return (LdapDirectoryPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<TelephonyRewriteDomain> getElement(ConfigStatusConfiguration configuration) {
			// Uses the same rewrite domain table as the result sub-path; only the name read in
			// getName differs.
			return getObjectTable(configuration).telephonyRewriteDomains().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<LdapDirectory> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				// Takes the query rewrite table name from the directory config. A missing
				// directory gives an empty name.
				return parentObject.get().getConfig().getLdapRewriteTableQuery();
			}
			return PbOptional.empty();
		}

		@Override
		public LdapTelephonyRewriteDomainQueryPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration) {
			LdapDirectoryPath<RE, BOE, ?> newParentPath =
				getParentPath().relocate(baseObjectName, configuration);
			return new LdapTelephonyRewriteDomainQueryPathImpl<>(newParentPath);
		}

	}

	final class LdapTelephonyRewriteDomainResultPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends SubTelephonyRewriteDomainPathImpl<RE, BOE, LdapDirectory> {

		/**
		 * Qualified by the result rewrite table option address.
		 */
		public static final String QUALIFIER = LdapDirectoryOptions.Values.LDAP_REWRITE_TABLE_RESULT
			.getAddress().toString();

		LdapTelephonyRewriteDomainResultPathImpl(LdapDirectoryPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public LdapDirectoryPath<RE, BOE, ?> getParentPath() {
			return (LdapDirectoryPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<TelephonyRewriteDomain> getElement(ConfigStatusConfiguration configuration) {
			return getObjectTable(configuration).telephonyRewriteDomains().get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<LdapDirectory> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				// Takes the result rewrite table name rather than the query one.
				return parentObject.get().getConfig().getLdapRewriteTableResult();
			}
			return PbOptional.empty();
		}

		@Override
		public LdapTelephonyRewriteDomainResultPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration) {
			// As in the other sub-paths, the parent is relocated first, so the name is read from
			// the new base object's directory.
			LdapDirectoryPath<RE, BOE, ?> newParentPath =
				getParentPath().relocate(baseObjectName, configuration);
			return new LdapTelephonyRewriteDomainResultPathImpl<>(newParentPath);
		}

	}

}
