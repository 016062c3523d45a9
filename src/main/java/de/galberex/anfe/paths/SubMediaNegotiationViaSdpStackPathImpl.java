/*
 * Base implementation of the nested SDP stack path: it binds the generic child path to
 * MediaNegotiationViaSdpStack.SORT and exposes the network options as a child path built on
 * itself.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubMediaNegotiationViaSdpStackPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectChildPathImpl<RE, BOE, PE, MediaNegotiationViaSdpStack> implements SubMediaNegotiationViaSdpStackPath<RE, BOE, PE> {
    SubMediaNegotiationViaSdpStackPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, MediaNegotiationViaSdpStack.SORT);
    }
    /**
     * Left abstract so each concrete subclass supplies relocation returning its own implementation
     * type.
     */
    @Override
    public abstract SubMediaNegotiationViaSdpStackPathImpl<RE, BOE, PE> relocate(CsObjectRecordName element, ConfigStatusConfiguration configuration);
    /**
     * Each call returns a new field path whose parent is this path.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final MediaNegotiationNetworkOptionsPath<RE, BOE, MediaNegotiationViaSdpStack> networkOptionsPath() {
        return new NetworkOptionsPathField<>(this);
    }
}
