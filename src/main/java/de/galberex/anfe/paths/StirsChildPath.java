/*
 * Child path for the Stir sort, whose objectPath yields base Stir paths over the object table. The
 * nested StirPathImpl resolves its parent path to get that table, and it relocates by keeping the
 * parent and taking a new base object name.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.stir.Stir;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface StirsChildPath<RE, PE>
		extends ObjectSortChildPath<RE, PE, Stir> {

	@Override
	BaseStirPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

	final class StirPathImpl<RE>
			extends BaseStirPathImpl<RE, ConfigStatusObjectTable>
	{
		StirPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath,
					   final CsObjectRecordName baseObjectName) {
			super(parentPath, baseObjectName);
		}

		@Override
		public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
			// A null configuration fails here, before the parent path is asked for its element.
			PbArguments.checkNotNull(configuration, "configuration");
			return parentPath.getElement(configuration);
		}

		@Override
		public StirPathImpl<RE> relocate(final CsObjectRecordName baseObjectName,
											   final ConfigStatusConfiguration configuration) {
			return new StirPathImpl<>(parentPath, baseObjectName);
		}
	}
}
