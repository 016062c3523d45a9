/*
 * Generic nested route path interface, with OE bounded to SipRoutesRoute. The load-balancing
 * stack, plain route and user agent registration nested paths all extend it, so code can treat any
 * of these route kinds uniformly.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubSipRoutesRoutePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE, OE extends SipRoutesRoute<?, ?>> extends SipRoutesRoutePath<RE, BOE, PbOptional<PE>, OE>, SubObjectChildPath<RE, BOE, PE, OE> {

    /**
     * Relocating keeps the route type with the same OE.
     */
    @Override// type compatibility
    SubSipRoutesRoutePath<RE, BOE, PE, OE> relocate(CsObjectRecordName rootRecord, ConfigStatusConfiguration configStatusConfiguration);
}
