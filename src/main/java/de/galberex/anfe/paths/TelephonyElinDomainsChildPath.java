/*
 * Defines the table-level path for telephony elin domains and the record path it hands out, whose
 * object table is whatever its parent table path resolves to in a configuration.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomain;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * A telephony elin domain table path.
 */
public interface TelephonyElinDomainsChildPath<RE, PE> extends ObjectSortChildPath<RE, PE, TelephonyElinDomain> {

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	BaseTelephonyElinDomainPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

	/**
	 * An object telephony elin domain path.
	 */
	final class TelephonyElinDomainPathImpl<RE>
			extends BaseTelephonyElinDomainPathImpl<RE, ConfigStatusObjectTable> {

		TelephonyElinDomainPathImpl(Path<RE, ConfigStatusObjectTable> parentPath, CsObjectRecordName baseObjectName) {
			super(parentPath, baseObjectName);
		}

		/**
		 * Rejects a null configuration, then resolves the table by evaluating the parent table
		 * path against that configuration.
		 */
		@Override
		public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
			PbArguments.checkNotNull(configuration, "configuration");
			return parentPath.getElement(configuration);
		}

		@Override
		public TelephonyElinDomainPathImpl<RE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// Relocation only swaps the base object name: the parent table path is reused and the
			// configuration argument is not used.
			return new TelephonyElinDomainPathImpl<>(parentPath, baseObjectName);
		}
	}
}
