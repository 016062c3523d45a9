/*
 * Base for telephony elin domain table paths: it fixes the sort to TelephonyElinDomain.SORT and
 * creates record paths that hang below this table path.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class TelephonyElinDomainsChildPathImpl<RE, PE>
		extends ObjectSortChildPathImpl<RE, PE, TelephonyElinDomain> implements TelephonyElinDomainsChildPath<RE, PE> {

	TelephonyElinDomainsChildPathImpl(Path<RE, PE> parentPath) {
		super(parentPath, TelephonyElinDomain.SORT);
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public final BaseTelephonyElinDomainPath<RE, ConfigStatusObjectTable> objectPath(CsObjectRecordName baseObjectName) {
		// Passing this as parent makes the record path's getObjectTable resolve through this table
		// path.
		return new TelephonyElinDomainsChildPath.TelephonyElinDomainPathImpl<>(this, baseObjectName);
	}
}
