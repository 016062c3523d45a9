/*
 * Child path for the StirDomain sort, whose objectPath yields base StirDomain paths over the
 * object table. The nested StirDomainPathImpl gets that table by resolving its parent path with a
 * non-null configuration. Its relocate builds a new instance on the same parent, with only the
 * base object name changed.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.stir_domain.StirDomain;
import de.galberex.pb.PbArguments;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface StirDomainsChildPath<RE, PE>
		extends ObjectSortChildPath<RE, PE, StirDomain> {

	@Override
	BaseStirDomainPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName);

	final class StirDomainPathImpl<RE>
			extends BaseStirDomainPathImpl<RE, ConfigStatusObjectTable>
	{
		StirDomainPathImpl(final Path<RE, ConfigStatusObjectTable> parentPath,
						   final CsObjectRecordName baseObjectName) {
			super(parentPath, baseObjectName);
		}

		@Override
		public ConfigStatusObjectTable getObjectTable(final ConfigStatusConfiguration configuration) {
			// A null configuration is rejected here, before the parent lookup ever receives it.
			PbArguments.checkNotNull(configuration, "configuration");
			return parentPath.getElement(configuration);
		}

		@Override
		public StirDomainPathImpl<RE> relocate(final CsObjectRecordName baseObjectName,
											   final ConfigStatusConfiguration configuration) {
			return new StirDomainPathImpl<>(parentPath, baseObjectName);
		}
	}
}
