/*
 * Common path contract for route objects of any SipRoutesRoute kind, with the element type left
 * open so that plain and other route paths can share it.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SipRoutesRoutePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>,
        PE, OE extends SipRoutesRoute<?, ?>>
        extends ObjectChildPath<RE, BOE, PE, OE> {
    /**
     * Covariant override so that relocating a route path keeps its route-path type and element
     * type OE instead of falling back to the generic child path.
     */
    @Override
    SipRoutesRoutePath<RE, BOE, PE, OE> relocate(final CsObjectRecordName baseObjectName,
                                                 final ConfigStatusConfiguration configuration);
}
