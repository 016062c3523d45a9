/*
 * Joins the aggregate directory path and the base directory path with AggregateDirectory as the
 * element type, and narrows relocation so it keeps returning this combined path type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface BaseAggregateDirectoryPath<RE, PE>
		extends AggregateDirectoryPath<RE, AggregateDirectory, PE>,
		BaseDirectoryPath<RE, PE, AggregateDirectory> {

	@Override
	BaseAggregateDirectoryPath<RE, PE> relocate(CsObjectRecordName baseObjectName,
												ConfigStatusConfiguration configuration);
}
