/*
 * Sort-level node for Shaken objects, registered under Shaken.SORT. objectPath pairs this node
 * with a base object name to form a ShakenPathImpl, and it is final so subclasses cannot swap in
 * another implementation.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.shaken.Shaken;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class ShakensChildPathImpl<RE, PE>
		extends ObjectSortChildPathImpl<RE, PE, Shaken>
		implements ShakensChildPath<RE, PE> {

	ShakensChildPathImpl(final Path<RE, PE> parentPath) {
		super(parentPath, Shaken.SORT);
	}

	@Override
	public final BaseShakenPath<RE, ConfigStatusObjectTable> objectPath(final CsObjectRecordName baseObjectName) {
		return new ShakenPathImpl<>(this, baseObjectName);
	}
}
