/*
 * Sort-level node for Stir objects, registered under Stir.SORT. The final objectPath combines this
 * node and a base name into a StirPathImpl, which reads its object table through this node.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.stir.Stir;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class StirsChildPathImpl<RE, PE>
		extends ObjectSortChildPathImpl<RE, PE, Stir>
		implements StirsChildPath<RE, PE> {

	StirsChildPathImpl(final Path<RE, PE> parentPath) {
		super(parentPath, Stir.SORT);
	}

	@Override
	public final BaseStirPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName) {
		return new StirPathImpl<>(this, baseObjectName);
	}
}
