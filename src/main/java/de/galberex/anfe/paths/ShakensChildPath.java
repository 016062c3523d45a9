/*
 * Child path for the Shaken sort, whose objectPath yields base Shaken paths over the object table.
 * The nested ShakenPathImpl reads that table from its parent path and relocates by swapping only
 * the base object name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.shaken.Shaken;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface ShakensChildPath<RE, PE>
		extends ObjectSortChildPath<RE, PE, Shaken> {

	@Override
	BaseShakenPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

	final class ShakenPathImpl<RE>
			extends BaseShakenPathImpl<RE, ConfigStatusObjectTable>
	{
		ShakenPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath,
					   final CsObjectRecordName baseObjectName) {
			super(parentPath, baseObjectName);
		}

		@Override
		public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
			// A null configuration is rejected here; otherwise the table is whatever the parent
			// path resolves for that configuration.
			PbArguments.checkNotNull(configuration, "configuration");
			return parentPath.getElement(configuration);
		}

		@Override
		public ShakenPathImpl<RE> relocate(final CsObjectRecordName baseObjectName,
										   final ConfigStatusConfiguration configuration) {
			// The parent path is reused as it is, so relocation changes only the named object and
			// does not read the configuration argument.
			return new ShakenPathImpl<>(parentPath, baseObjectName);
		}
	}
}
