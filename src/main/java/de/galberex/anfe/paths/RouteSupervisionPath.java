/*
 * Path type for a route supervision object of kind OE under a base object record. Its relocate is
 * narrowed so that a moved path keeps the RouteSupervisionPath type.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.telephony_router.route.RouteSupervision;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface RouteSupervisionPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE, OE extends RouteSupervision<?, ?>>
        extends ObjectChildPath<RE, BOE, PE, OE> {
    
    @Override
    RouteSupervisionPath<RE, BOE, PE, OE> relocate(CsObjectRecordName baseObjectName,
            ConfigStatusConfiguration configuration);
    
}
