/*
 * Interface for a plain SIP routes route path nested under another object. It uses PbOptional
 * element type and also counts as a nested route path over SipRoutesPlainRoute, so it shares that
 * type with other route kinds.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public interface SubSipRoutesPlainRoutePath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SipRoutesPlainRoutePath<RE, BOE, PbOptional<PE>>, SubSipRoutesRoutePath<RE, BOE, PE, SipRoutesPlainRoute> {

    /**
     * Relocating keeps the plain-route nested type.
     */
    @Override// type compatibility
    SubSipRoutesPlainRoutePath<RE, BOE, PE> relocate(CsObjectRecordName rootRecord, ConfigStatusConfiguration configStatusConfiguration);
}
