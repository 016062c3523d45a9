/*
 * Defines the sort-level path for interprocess communication servers and the object path beneath
 * it. The nested implementation gets its object table from its parent path, which is typed to
 * yield a ConfigStatusObjectTable. Relocating swaps only the object name and keeps that parent.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServer;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * {@linkplain Path Path expression} representing a {@link InterprocessCommunicationServer}.
 *
 * @see InterprocessCommunicationServersChildPathImpl
 * @see InterprocessCommunicationServersChildPathImpl.InterprocessCommunicationServerPathImpl
 */
public interface InterprocessCommunicationServersChildPath<RE, PE>
	extends ObjectSortChildPath<RE, PE, InterprocessCommunicationServer> {

	/**
	 * Overrides only to narrow the return type to a base server path whose parent element is the
	 * object table.
	 */
	@Override
	BaseInterprocessCommunicationServerPath<RE, ConfigStatusObjectTable> objectPath(
		CsObjectRecordName baseObjectName);

	final class InterprocessCommunicationServerPathImpl<RE>
		extends BaseInterprocessCommunicationServerPathImpl<RE, ConfigStatusObjectTable> {

		InterprocessCommunicationServerPathImpl(Path<RE, ConfigStatusObjectTable> parentPath,
			CsObjectRecordName baseObjectName) {
			super(parentPath, baseObjectName);
		}

		@Override
		public ConfigStatusObjectTable getObjectTable(ConfigStatusConfiguration configuration) {
			// Rejects a null configuration here, before it reaches the parent path's getElement.
			PbArguments.checkNotNull(configuration, "configuration");
			return parentPath.getElement(configuration);
		}

		@Override
		public InterprocessCommunicationServerPathImpl<RE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration) {
			// The configuration is not read here. The parent is the sort-level path, which does
			// not depend on the base object, so only the name changes.
			return new InterprocessCommunicationServerPathImpl<>(parentPath, baseObjectName);
		}

	}

}
