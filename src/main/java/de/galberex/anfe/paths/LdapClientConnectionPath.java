/*
 * Describes a path to an LDAP client connection and a nested sub-path that follows the
 * connection's digital identity and trust setting to the record it references. The sub-path
 * resolves in two steps: getName reads the parent connection through the parent path, and
 * getElement looks that name up among the digital identities and trusts of the object table.
 * Relocating the sub-path relocates its parent first.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.digital_identity_and_trust.DigitalIdentityAndTrust;
import de.galberex.anfe.config.ldap_client.LdapClientConnection;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionDigitalIdentityAndTrust;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionDigitalIdentityAndTrustMode;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionDigitalIdentityAndTrustReferenced;
import de.galberex.anfe.config.ldap_client.LdapClientConnectionOptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStrings;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * {@linkplain Path Path expression} representing a {@link LdapClientConnection}.
 *
 * @see LdapClientConnectionPathImpl
 */
public interface LdapClientConnectionPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
	extends ObjectChildPath<RE, BOE, PE, LdapClientConnection> {

	SubDigitalIdentityAndTrustPath<RE, BOE, LdapClientConnection> digitalIdentityAndTrustPath();

	@Override
	LdapClientConnectionPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
		ConfigStatusConfiguration configuration);

	final class DigitalIdentityAndTrustPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>>
		extends SubDigitalIdentityAndTrustPathImpl<RE, BOE, LdapClientConnection> {

		/**
		 * Joins the store address with the referenced-name address, whose first character is
		 * upper-cased, so the qualification names the nested field as one token.
		 */
		public static final String QUALIFIER =
			LdapClientConnectionOptions.Stores.DIGITAL_IDENTITY_AND_TRUST.getAddress().toString()
				+ PbStrings.firstCharToUpperCase(
				LdapClientConnectionDigitalIdentityAndTrustReferenced.Values.NAME.getAddress().toString());

		DigitalIdentityAndTrustPathImpl(LdapClientConnectionPath<RE, BOE, ?> parentPath) {
			super(parentPath);
		}

		@Override
		public LdapClientConnectionPath<RE, BOE, ?> getParentPath() {
			// Narrows the inherited parent to the LdapClientConnectionPath the constructor
			// accepted, so getName can read an LdapClientConnection.
			return (LdapClientConnectionPath<RE, BOE, ?>) super.getParentPath();
		}

		@Override
		public PbOptional<DigitalIdentityAndTrust> getElement(ConfigStatusConfiguration configuration) {
			// The optional name from getName goes straight to the table lookup without being
			// checked here.
			return getObjectTable(configuration).digitalIdentityAndTrusts()
				.get(getName(configuration));
		}

		@Override
		public String getQualification() {
			return QUALIFIER;
		}

		@Override
		public PbOptional<CsObjectRecordName> getName(ConfigStatusConfiguration configuration) {
			PbOptional<LdapClientConnection> parentObject = getParentPath().getElement(configuration);
			if (parentObject.isPresent()) {
				LdapClientConnectionDigitalIdentityAndTrust record =
					parentObject.get().getConfig().getDigitalIdentityAndTrust();
				// Only the REFERENCED mode carries a record name. Any other mode, or a missing
				// connection, gives an empty result.
				if (record.getMode() == LdapClientConnectionDigitalIdentityAndTrustMode.REFERENCED) {
					return PbOptional.of(record.asReferenced().getName());
				}
			}
			return PbOptional.empty();
		}

		@Override
		public DigitalIdentityAndTrustPathImpl<RE, BOE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration) {
			// Relocating the parent connection path first makes the new sub-path read the
			// connection of the new base object.
			LdapClientConnectionPath<RE, BOE, ?> newParentPath =
				getParentPath().relocate(baseObjectName, configuration);
			return new DigitalIdentityAndTrustPathImpl<>(newParentPath);
		}

	}

}
