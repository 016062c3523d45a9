/*
 * Base implementation of the nested MsTeamsExt path: it binds the generic child path to
 * MediaNegotiationMsTeamsExt.SORT and exposes the internal network options as a child path built
 * on itself.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public abstract class SubMediaNegotiationMsTeamsExtPathImpl<RE, BOE extends ConfigStatusObjectRecord<?, ?>, PE> extends SubObjectChildPathImpl<RE, BOE, PE, MediaNegotiationMsTeamsExt> implements SubMediaNegotiationMsTeamsExtPath<RE, BOE, PE> {
    SubMediaNegotiationMsTeamsExtPathImpl(ObjectBasedChildPath<RE, BOE, ?, PE> parentPath) {
        super(parentPath, MediaNegotiationMsTeamsExt.SORT);
    }
    /**
     * Left abstract so each concrete subclass supplies relocation returning its own implementation
     * type.
     */
    @Override
    public abstract SubMediaNegotiationMsTeamsExtPathImpl<RE, BOE, PE> relocate(CsObjectRecordName element, ConfigStatusConfiguration configuration);
    /**
     * Each call returns a new field path whose parent is this path.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final MediaNegotiationNetworkOptionsPath<RE, BOE, MediaNegotiationMsTeamsExt> internalNetworkOptionsPath() {
        return new InternalNetworkOptionsPathField<>(this);
    }
}
