/*
 * Base for telephony forwarding stack table paths: it fixes the sort to
 * TelephonyForwardingStack.SORT and creates record paths for named stacks.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class TelephonyForwardingStacksChildPathImpl<RE, PE>
		extends ObjectSortChildPathImpl<RE, PE, TelephonyForwardingStack>
		implements TelephonyForwardingStacksChildPath<RE, PE> {

	TelephonyForwardingStacksChildPathImpl(Path<RE, PE> parentPath) {
		super(parentPath, TelephonyForwardingStack.SORT);
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final BaseTelephonyForwardingStackPath<RE, ConfigStatusObjectTable> objectPath(
			CsObjectRecordName baseObjectName) {
		// Passing this as parent makes the new record path read its object table through this
		// table path.
		return new TelephonyForwardingStacksChildPath.TelephonyForwardingStackPathImpl<>(this, baseObjectName);
	}
}
