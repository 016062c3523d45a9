package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * The base implementation of {@link TelephonyStacksChildPath}.
 *
 * @param <RE> root object type
 * @param <PE> parent object type
 */
public abstract class TelephonyStacksChildPathImpl<RE, PE>
		extends ObjectSortChildPathImpl<RE, PE, TelephonyStack>
		implements TelephonyStacksChildPath<RE, PE> {

	/**
	 * Fixes the sort to TelephonyStack so every child resolves within telephony stack records.
	 */
	TelephonyStacksChildPathImpl(Path<RE, PE> parentPath) {
		super(parentPath, TelephonyStack.SORT);
	}


	@Override
	public final BaseTelephonyStackPath<RE, ConfigStatusObjectTable> objectPath(
			CsObjectRecordName baseObjectName) {
		// Builds a new path object on each call; this container becomes the parent that supplies
		// the object table.
		return new TelephonyStacksChildPath.TelephonyStackPathImpl<>(this,
				baseObjectName);
	}
}
