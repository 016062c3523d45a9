/*
 * Path interface for a StandardTransportConnection under a parent, typed both as a
 * StandardTransportConnectionPath with PbOptional-wrapped PE and as a SIP routes route child of
 * PE.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

@SuppressWarnings("WeakerAccess")
public interface SubStandardTransportConnectionPath<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE>
        extends StandardTransportConnectionPath<RE, BOE, PbOptional<PE>>,
        SubSipRoutesRoutePath<RE, BOE, PE, StandardTransportConnection> {

    /**
     * Narrowed so relocation keeps the StandardTransportConnection sub-path type and its
     * accessors.
     */
    @Override
    SubStandardTransportConnectionPath<RE, BOE, PE> relocate(CsObjectRecordName name,
                                                             ConfigStatusConfiguration configurationContext);
}
