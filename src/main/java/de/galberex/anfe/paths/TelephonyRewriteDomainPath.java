/*
 * Marks an object child path whose element is a TelephonyRewriteDomain, and narrows relocate so
 * that a relocated path keeps this type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

//@formatter:off
public interface TelephonyRewriteDomainPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
extends ObjectChildPath<RE, BOE, PE, TelephonyRewriteDomain>
{

    @Override
    TelephonyRewriteDomainPath<RE, BOE, PE> relocate(final CsObjectRecordName baseObjectName, final ConfigStatusConfiguration
            configuration);

}
//@formatter:on
