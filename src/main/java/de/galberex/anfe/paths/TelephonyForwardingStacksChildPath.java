/*
 * Defines the table-level path for telephony forwarding stacks and the record path it creates.
 * That record path takes its object table from its parent table path. Relocating the record path
 * only replaces the base object name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * A telephony forwarding stack table path.
 */
public interface TelephonyForwardingStacksChildPath<RE, PE>
		extends ObjectSortChildPath<RE, PE, TelephonyForwardingStack> {

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	BaseTelephonyForwardingStackPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

	/**
	 * An object telephony forwarding stack path.
	 */
	final class TelephonyForwardingStackPathImpl<RE>
			extends BaseTelephonyForwardingStackPathImpl<RE, ConfigStatusObjectTable> {

		TelephonyForwardingStackPathImpl(Path<RE, ConfigStatusObjectTable> parentPath,
				CsObjectRecordName baseObjectName) {
			super(parentPath, baseObjectName);
		}

		/**
		 * Rejects a null configuration, then returns the table that the parent table path resolves
		 * to in that configuration.
		 */
		@Override
		public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
			PbArguments.checkNotNull(configuration, "configuration");
			return parentPath.getElement(configuration);
		}

		@Override
		public TelephonyForwardingStackPathImpl<RE> relocate(CsObjectRecordName baseObjectName,
				ConfigStatusConfiguration configuration) {
			// Keeps the same parent table path and changes only the base object name; the
			// configuration argument is not used.
			return new TelephonyForwardingStackPathImpl<>(parentPath, baseObjectName);
		}
	}
}
