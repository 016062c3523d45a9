/*
 * Declares the path to a telephony elin domain record below a base object record, and narrows
 * relocate so that moving the path to another base object keeps this path type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface TelephonyElinDomainPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
		extends ObjectChildPath<RE, BOE, PE, TelephonyElinDomain> {

	@Override
	TelephonyElinDomainPath<RE, BOE, PE> relocate(CsObjectRecordName baseObjectName,
			ConfigStatusConfiguration configuration);

}
